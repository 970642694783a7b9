/*
 * Builds Retrofit proxies for three service interfaces, for users, pay and version, each against
 * its own static base URL and all sharing one OkHttpClient. init picks the first base from
 * Constants and gives it to all three. Every accessor builds a fresh Retrofit, so a later change
 * to a URL field takes effect on the next call. Each endpoint is a form POST returned as an
 * Observable by the local call adapter, with bodies parsed by the local fastjson converter; an
 * HTTP error reply becomes an HttpError carrying the parsed envelope.
 */
package api;

import com.alibaba.fastjson.JSON;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PcRechargeGearsBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.WXConfigBean;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import http.HttpError;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The SDK server's HTTP API: one interface per service, each call a form POST answered with a
 * JSON envelope (BaseHttpResult). The base URLs start as built in (or IS_SWITCH_IP) and are
 * replaced by the config's domain block (ConfigLoader.applyConfigData).
 */
public class ApiService {

    /**
     * Each base is read by a single accessor: apiBaseUrlPhp by userApi, payUrl by payApi and
     * apiBaseUrlGo by versionApi.
     */
    public static String apiBaseUrlPhp;
    public static String payUrl;
    public static String apiBaseUrlGo;
    public static String channelReportUrl;
    /** The v2 data centre host; reports go to dcV2Host + "/api/v1/event". */
    public static String dcV2Host;
    /** The v3 data centre URL. */
    public static String dcV3Url;
    /** The app id the share calls ask the WeChat app id with; empty until init. */
    public static String shareAppId;
    /** The logged-in user's token; empty while logged out (LoginManager). */
    public static String token;

    /**
     * One client for every Retrofit instance, so connections and threads are shared across all
     * services.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Sets the first base URL from SERVER_TYPE ("" production, "1" pre-release, "2" test), or
     * from IS_SWITCH_IP when that holds a server's base URL, e.g. "http://127.0.0.1:8080/".
     */
    public static void init() {
        String base;
        if (Constants.IS_SWITCH_IP != null && Constants.IS_SWITCH_IP.startsWith("http")) {
            base = Constants.IS_SWITCH_IP;
        } else if ("1".equals(Constants.SERVER_TYPE)) {
            base = "https://pre-sdkapi.gamehub.example/";
        } else if ("2".equals(Constants.SERVER_TYPE)) {
            base = "https://test-sdkapi.gamehub.example/";
        } else {
            base = "https://sdkapi.gamehub.example/";
        }
        // init sets only these three URLs; the data-centre and channel fields are left for the
        // config to fill.
        apiBaseUrlPhp = payUrl = apiBaseUrlGo = base;
        shareAppId = Constants.APP_ID;
    }

    public static UserApi userApi() {
        return create(apiBaseUrlPhp, UserApi.class);
    }

    /**
     * get and getApi are aliases for userApi; each call returns a new proxy.
     */
    public static UserApi get() {
        return userApi();
    }

    public static UserApi getApi() {
        return userApi();
    }

    public static PayApi payApi() {
        return create(payUrl, PayApi.class);
    }

    public static VersionApi versionApi() {
        return create(apiBaseUrlGo, VersionApi.class);
    }

    /**
     * Retrofit rejects a null base URL or one without a trailing "/", so the accessors must run
     * after init or after the config has set a usable URL.
     */
    private static <S> S create(String baseUrl, Class<S> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addCallAdapterFactory(new ObservableCallAdapterFactory())
                .addConverterFactory(new FastJsonConverterFactory())
                .build()
                .create(service);
    }

    public interface UserApi {
        @FormUrlEncoded
        @POST("sdk/config")
        Observable<SdkConfigBean> getSdkConfig(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/login")
        Observable<LoginResultBean> getLoginResult(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/register")
        Observable<LoginResultBean> getRegisterResult(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/wx_bind_phone")
        Observable<LoginResultBean> WXLoginBindPhone(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/refresh_token")
        Observable<LoginResultBean> refreshToken(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/logout")
        Observable<BaseHttpResult> logout(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/info")
        Observable<QueryUserInfoBean> queryUserInfo(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/certification")
        Observable<AuthNameBean> certification(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/alter_pwd")
        Observable<LoginResultBean> alterPW(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/forget_pwd")
        Observable<LoginResultBean> forgetPwd(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/alias")
        Observable<BaseHttpResult> setAlias(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/bind_phone")
        Observable<BaseHttpResult> bindPhone(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/bind_wx")
        Observable<BindWXBean> bindWX(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("user/red_white")
        Observable<RedWhiteConfigBean> getRedWhiteConfig(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sms/register")
        Observable<BaseHttpResult> sendVerifyCodePhoneRegister(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sms/bind_phone")
        Observable<BaseHttpResult> sendVerifyCodeBindPhone(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sms/wx_bind_phone")
        Observable<BaseHttpResult> sendWXLoginVerifyCodeBindPhone(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sms/find_pwd")
        Observable<BaseHttpResult> sendVerifyCodeFindPwd(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("content/roll_msg")
        Observable<RollMsgBean> getRollMsg(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("content/ranking")
        Observable<RankingBean> getRanking(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("content/notice")
        Observable<NoticeBean> getNotice(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("share/wx_config")
        Observable<WXConfigBean> getWXAppId(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("coin/balance")
        Observable<BalanceBean> getPcBalance(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("coin/coupon")
        Observable<CouponBean> getPcCoupon(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("coin/gears")
        Observable<PcRechargeGearsBean> getPcRechargeGears(@FieldMap Map<String, String> params);
    }

    /**
     * The pay endpoints use payUrl, which can differ from the user base once the config replaces
     * it.
     */
    public interface PayApi {
        @FormUrlEncoded
        @POST("pay/create_order")
        Observable<PayResultBean> getPayResult(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("pay/query_sdk_order")
        Observable<IndentStatusBean> querySdkIndent(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("pay/query_game_order")
        Observable<IndentStatusBean> queryGameIndent(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("pay/check")
        Observable<BaseHttpResult> indentCheck(@FieldMap Map<String, String> params);
    }

    /**
     * Version checks go to apiBaseUrlGo.
     */
    public interface VersionApi {
        @FormUrlEncoded
        @POST("version/check")
        Observable<CheckVersionBean> checkVersion(@FieldMap Map<String, String> params);
    }

    /**
     * Makes each call an Observable that runs the blocking request when subscribed (on the io
     * scheduler by the chain's RxSchedulers). A reply with an error status becomes an HttpError from the
     * envelope in its body.
     */
    static final class ObservableCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try other factories; since there are none, a service
            // method with any other return type fails when its proxy method is first called.
            if (getRawType(returnType) != Observable.class) {
                return null;
            }
            // For example, Observable<LoginResultBean> gives LoginResultBean, the type the
            // converter parses the body into.
            Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, Observable<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public Observable<Object> adapt(Call<Object> call) {
                    return Observable.create(emitter -> {
                        // A Retrofit Call can be executed only once, so the clone gives each
                        // subscription its own request; execute blocks the subscribing thread, and
                        // exceptions thrown here reach the subscriber as onError.
                        Response<Object> response = call.clone().execute();
                        // Only the HTTP status is checked here; the body of a 2xx reply is passed
                        // on whatever its envelope says.
                        if (response.isSuccessful()) {
                            emitter.onNext(response.body());
                            emitter.onComplete();
                        } else {
                            // The error body is parsed as the same envelope type, so its fields
                            // travel inside the HttpError.
                            emitter.onError(new HttpError(JSON.parseObject(response.errorBody().string(), BaseHttpResult.class)));
                        }
                    });
                }
            };
        }
    }

    /** Reads a reply body as JSON into the bean type. */
    static final class FastJsonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Serves every response type: the whole body is read as a string and then parsed into
            // the declared type.
            return body -> JSON.parseObject(body.string(), type);
        }
    }
}
