/*
 * Static client through which the game calls the platform back end. It covers login refresh,
 * rolling messages, notices and ranking, account and phone operations, sharing setup, payment,
 * order queries and data-center event upload. Most requests follow the same path: build a string
 * map, sign it where required, call an ApiService endpoint, pass the observable through
 * RxSchedulers.ioToMain and handleResult, and deliver the result to a BaseHttpListener. Several
 * callbacks write static fields on dialog classes and start the next prompt, so notice leads to
 * ranking and then to the bind-phone check. Event upload works apart from this path: a fixed-delay
 * task and the shared reporting counter decide when stored events are posted synchronously on a
 * network executor.
 */
package api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import http.HttpError;
import http.RxSchedulers;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PcRechargeGearsBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.WXConfigBean;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Base64Util;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.xxeta.XXTeaUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.reward.LoginManager;
import app.ads.reward.NetworkWatcher;
import app.ads.reward.UserEventStore;
import app.ads.reward.UserEventV3Store;

import app.dialog.BindPhoneDialog;
import app.dialog.CouponDialog;
import app.dialog.NoticeDialog;
import app.dialog.PayTypeDialog;
import app.dialog.PayQueryDialog;
import app.dialog.RankBannerDialog;
import app.dialog.RealNameAuthHelper;
import app.dialog.RechargeDialog;
import app.dialog.UpdateDialog;
import app.dialog.UpgradeHelper;

import dialog.DialogManager;

import alipay.AlipayHandler;
import wechat.WeChatLogin;
import wxpay.RechargeListenerHub;
import floatmenu.FloatManager;

/**
 * SDK统一客户端
 * <p>
 * 以静态方法提供登录、支付、分享、公告、数据中心上报等网络请求。
 */
public class SdkApiClient {

    /**
     * Lets the data-center 2.0 success message be logged once: reportV2Events clears it after its
     * first accepted upload.
     */
    public static boolean v2IsOn = true;

    /**
     * Gates the 3.0 success logs; it is cleared only after a system-event batch is accepted, so
     * the main-batch success message can repeat until then.
     */
    public static boolean v3IsOn = true;

    /**
     * Runs on the calling thread, since HttpUtil.sendPost returns the response code as a string;
     * reportEvents calls it on a network executor. It posts the app batch first and, only if that
     * is accepted, the system batch under separate credentials. It then hands the app batch to the
     * store for removal. System events are not removed here.
     */
    public static void reportV3Events(SdkConfigBean.DataBean.DCBean dcBean, final List<EventV3Data> awEvents, final List<EventV3Data> sysEvents) {
        // dcBean is dereferenced, so the caller must pass a non-null data-center config; an unset
        // v3 URL or a zero flag skips upload entirely.
        if (dcBean.is_report_to_dc_v3 == 0 || Kits.Empty.check(ApiService.dcV3Url) ) {
            return;
        }
        if (Kits.Empty.check(awEvents)) {
            return;
        }
        // A list whose entries all have empty event lists is not worth sending, so at least one
        // entry must carry events before anything is serialized.
        boolean isAwSdkEvents = false;
        for(EventV3Data event : awEvents){
            if(!Kits.Empty.check(event.events)){
                isAwSdkEvents = true;
                break;
            }
        }
        if (!isAwSdkEvents) return;

        // The whole list is serialized, including entries whose events are empty, and the same
        // JSON text is both signed and sent as the body.
        String eventsJson = FastJsonUtils.toJson(awEvents);
        if (Kits.Empty.check(eventsJson)) {
            LogTool.e("json is null!");
            return;
        }
        LogTool.v("aw_event_v3", "数据中心3.0开始上报数据：" + eventsJson);
        // Seconds, not milliseconds, unlike the timestamps used in the signed API requests further
        // down.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Prefix of the form alias_seconds_, e.g. alias "g1" at second 1000 gives "g1_1000_"; it
        // is part of both the hashed text and the Base64 header value.
        String dataSource = dcBean.alias + "_" + timestamp + "_";
        // The key is stored encrypted and is decrypted with APP_KEY before use; the hash covers
        // prefix, body, an underscore and the key, so changing any of them changes the signature.
        String sign = MD5Util.md5Encode(dataSource + eventsJson + "_" + XXTeaUtil.decryptBase64StringToString(dcBean.key, Constants.APP_KEY));
        String reportUrl = ApiService.dcV3Url;
        // The second argument is Base64 of the prefix followed by the MD5 hex, so alias, timestamp
        // and signature travel together alongside the JSON body.
        String code = HttpUtil.sendPost(reportUrl, Base64Util.encode(dataSource + sign), eventsJson);
        LogTool.v("aw_event_v3", "数据中心3.0上报请求返回code:" + code);
        // Only the exact string "200" counts as accepted; any other result leaves the events
        // stored, and the next scheduled tick loads and sends them again.
        if (code.equals("200")) {
            if(v3IsOn){
                LogTool.w("aw_event_v3", "数据中心3.0上报成功");
            }
            // System events are sent only after the app batch was accepted, and they never trigger
            // an upload on their own.
            if(!Kits.Empty.check(sysEvents)){//awsdk系统事件
                String eventsJsonAwSdk = FastJsonUtils.toJson(sysEvents);
                boolean isAwSdkEvents2 = false;
                for(EventV3Data event : sysEvents){
                    if(!Kits.Empty.check(event.events)){
                        isAwSdkEvents2 = true;
                        break;
                    }
                }
                if (isAwSdkEvents2){
                    LogTool.v("aw_event_v3", "数据中心3.0开始上报SYS数据：" + eventsJsonAwSdk);
                    String timestamp2 = String.valueOf(System.currentTimeMillis() / 1000);
                    // Same URL and signing scheme as the app batch, but with awsdk_alias and
                    // awsdk_key, and a fresh timestamp taken after the first post.
                    String dataSource2 = dcBean.awsdk_alias + "_" + timestamp2 + "_";
                    String sign2 = MD5Util.md5Encode(dataSource2 + eventsJsonAwSdk + "_" + XXTeaUtil.decryptBase64StringToString(dcBean.awsdk_key, Constants.APP_KEY));
                    String code2 = HttpUtil.sendPost(reportUrl, Base64Util.encode(dataSource2 + sign2), eventsJsonAwSdk);
                    // Whether this second post succeeds does not affect removal of the app batch
                    // below.
                    if(code2.equals("200")){
                        if(v3IsOn){
                            v3IsOn = false;
                            LogTool.w("aw_event_v3", "数据中心3.0上报awsdk sys事件成功");
                        }
                    }
                }
            }

            // Reached only after an accepted app batch; the exact list that was uploaded is passed
            // back to the store.
            UserEventV3Store.removeDuplicateV3Events(awEvents);
        }

    }

    /**
     * Because && binds tighter than ||, this is off when both endpoints are unset, when config or
     * dc is null, or when both flags are 0. Example: v2 host empty, v3 URL set, v2 flag 1, v3 flag
     * 0 gives false, so reporting runs, and reportV2Events then returns early on its empty host.
     */
    public static boolean isReportingOff(SdkConfigBean.DataBean sdkConfig) {
        return Kits.Empty.check(ApiService.dcV2Host) && Kits.Empty.check(ApiService.dcV3Url) || sdkConfig == null || sdkConfig.dc == null || sdkConfig.dc.is_report_to_dc_v2 == 0 && sdkConfig.dc.is_report_to_dc_v3 == 0;
    }

    /**
     * Each call schedules another periodic task whose future is not kept, so the task runs for as
     * long as the scheduled executor does.
     */
    public static void scheduledReportData(SdkConfigBean.DataBean sdkConfig) {
        if(isReportingOff(sdkConfig))return;
        //设置定时任务，3秒执行一次；上报未结束时跳过，以免同一批数据重复上报
        AppExecutors.getInstance().scheduledExecutor()
                .scheduleWithFixedDelay(() -> {
                    // The counter is non-zero while a batch is in flight; skipping then keeps one
                    // batch from being loaded and posted twice before it is removed from the
                    // stores.
                    if (reporting.get() == 0) reportEvents(sdkConfig);
                },0, 3000, TimeUnit.MILLISECONDS);
    }

    //进行中的上报数
    private static final AtomicInteger reporting = new AtomicInteger();

    /**
     * Loads the stored v2 events, v3 app events and v3 system events on the caller's thread, then
     * posts them on the network executor. The counter is raised before the task is queued and
     * lowered in a finally block, so a failed upload cannot block later ticks.
     */
    public static void reportEvents(SdkConfigBean.DataBean sdkConfig) {
        if(isReportingOff(sdkConfig))return;
        final List<EventData> events = UserEventStore.loadEvents();
        final List<EventV3Data> awEventsV3 = UserEventV3Store.loadV3Events();
        final List<EventV3Data> sysEventsV3 = UserEventV3Store.loadSystemEvents();
        // Proceeds if either v2 events or v3 app events exist; system events alone never start an
        // upload.
        if (Kits.Empty.check(events)  &&  Kits.Empty.check(awEventsV3) ) {
            return;
        }
        final SdkConfigBean.DataBean.DCBean dcBean = sdkConfig.dc;
        // Incremented before execute, so a tick firing before the worker even starts still sees
        // the upload in progress.
        reporting.incrementAndGet();
        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                // v2 then v3 run in sequence on one worker; an exception in the v2 upload skips v3
                // for this round, but the finally still releases the counter.
                reportV2Events(dcBean, events);
                reportV3Events(dcBean, awEventsV3, sysEventsV3);
            } finally {
                reporting.decrementAndGet();
            }
        });
    }

    /**
     * 初始化滚动消息和网络监听
     */
    public static void init() {
        // The flag makes repeated calls harmless, so a second roll-message schedule or network
        // watcher is not started.
        if (initialized) return;
        initialized = true;
        scheduleRollMsg();
        NetworkWatcher.startNetworkWatch();
    }

    /**
     * Set by init before it schedules anything; nothing else in this class reads it.
     */
    public static boolean initialized;

    /**
     * 启动滚动消息定时任务
     */
    public static void scheduleRollMsg() {
        // When rolling messages are disabled no periodic fetch is scheduled, and fetchRollMsg runs
        // only if called directly.
        if (!RollMsgView.rollEnabled) return;
        // First fetch runs immediately, then every 600 seconds after the previous one ends; these
        // fetches pass false, so the "self" parameter is never sent from here.
        AppExecutors.getInstance().scheduledExecutor()
                .scheduleWithFixedDelay(() -> fetchRollMsg(false),0, 600, TimeUnit.SECONDS);
    }

    /**
     * 刷新登录状态
     */
    public static void refreshLogin(String token, @NonNull BaseHttpListener<LoginResultBean> listener) {
        // Sends the stored token together with device identifiers and app and SDK version fields;
        // the refreshed login result reaches the caller's listener on the main thread.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("machine_name", android.os.Build.MODEL);
        params.put("os", "android");
        params.put("imei", Constants.IMEI);
        params.put("imei2", Constants.IMEI2);
        params.put("oaid", Constants.OAID);
        params.put("android_id", DeviceUtil.getAndroidId());
        params.put("mac", DeviceUtil.getMac());
        params.put("app_id", Constants.APP_ID);
        params.put("sdk_version", "3.2.2");
        params.put("app_version", Kits.Package.getVersionName());
        params.put("is_simulator", EmulatorDetectUtil.a(AwSDK.mActivity) + "");
        ApiService.userApi().refreshToken(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * 获取滚动消息
     */
    public static void fetchRollMsg(final boolean isLook) {
        // Without a stored token nothing is requested, so rolling messages only load once the user
        // is logged in.
        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) return;
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Only a self lookup adds self=1; in that case selfPending is cleared when the response
        // arrives.
        if (isLook) params.put("self", "1");
        ApiService.userApi().getRollMsg(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<RollMsgBean>() {
                    @Override
                    public void onNext(RollMsgBean bean) {
                        // A response without data clears the list and hides the view, the same as
                        // a failure.
                        if (bean.data == null) {
                            clearRollMsg();
                            return;
                        }
                        // Replaces the whole list and restarts at index 0 so the display begins
                        // with the first new message.
                        RollMsgView.msgList = bean.data.list;
                        if (isLook) RollMsgView.selfPending = false;
                        RollMsgView.msgIndex = 0;
                        FloatManager.getInstance().showRollMsg( false);
                    }

                    @Override
                    public void onFail(HttpError e) {
                        // Failures also clear the list, so messages from an earlier fetch are not
                        // kept on screen.
                        clearRollMsg();
                    }

                    // Shared by the empty and failure paths: it drops the list and asks
                    // FloatManager to hide the rolling message view.
                    public void clearRollMsg() {
                        RollMsgView.msgList = null;
                        FloatManager.getInstance().hideRollMsg();
                    }
                });
    }

    /**
     * Same flow as reportV3Events but with one batch, the dc alias and key, and the URL built from
     * dcV2Host plus the event path; it runs synchronously on the caller's thread.
     */
    public static void reportV2Events(SdkConfigBean.DataBean.DCBean dcBean, List<EventData> awEvents) {
        if (dcBean.is_report_to_dc_v2 == 0 || Kits.Empty.check(ApiService.dcV2Host)) {
            return;
        }
        if (Kits.Empty.check(awEvents)) {
            return;
        }
        // At least one entry must carry events; otherwise no request is made and the stored events
        // remain.
        boolean isAwSdkEvents = false;
        for(EventData event : awEvents){
            if(!Kits.Empty.check(event.events)){
                isAwSdkEvents = true;
                break;
            }
        }
        if (!isAwSdkEvents) return;
        final String eventsJson = FastJsonUtils.toJson(awEvents);
        if (Kits.Empty.check(eventsJson)) {
            LogTool.e("json is null!");
            return;
        }
        LogTool.v("aw_event", "数据中心2.0开始上报数据：" + eventsJson);
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String datasource = dcBean.alias + "_" + timestamp + "_";
        // Signature is MD5 of prefix, JSON, underscore and the decrypted key; the header value is
        // Base64 of prefix plus that hash.
        final String sign = MD5Util.md5Encode(datasource + eventsJson + "_" + XXTeaUtil.decryptBase64StringToString(dcBean.key, Constants.APP_KEY));
        String reportUrl = ApiService.dcV2Host + "/api/v1/event";
        String code = HttpUtil.sendPost(reportUrl, Base64Util.encode(datasource + sign), eventsJson);
        LogTool.v("aw_event", "数据中心2.0上报请求返回code:" + code);
        // Any response other than "200" leaves the events in the store for the next round.
        if (code.equals("200")) {
            if(v2IsOn){
                LogTool.w("数据中心2.0上报成功");
                // Cleared after the first success, so later successful uploads no longer log this
                // message.
                v2IsOn = false;
            }
            // Only reached after acceptance; the exact list that was uploaded is passed back to
            // UserEventStore.
            UserEventStore.removeDuplicateEvents(awEvents);
        }
    }

    /**
     * Third step of the startup prompt chain after notices. The suppressed flag is set before the
     * token check, so the request runs at most once until something clears the flag, even when the
     * user is not logged in.
     */
    public static void fetchRanking() {
        if (RankBannerDialog.suppressed) return;
        RankBannerDialog.suppressed = true;
        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) {
            LogTool.e("未登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("os", "android");
        params.put("sdk_version", "3.2.2");
        ApiService.userApi().getRanking(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<RankingBean>() {
                    @Override
                    public void onNext(RankingBean bean) {
                        super.onNext(bean);
                        // No ranking data moves straight on to the bind-phone check; otherwise the
                        // list is stored and the first banner is shown.
                        if (bean == null || Kits.Empty.check(bean.data)) {
                            BindPhoneDialog.checkBindPrompt();
                            return;
                        }
                        RankBannerDialog.rankingList = bean.data;
                        RankBannerDialog.showBannerAt(0);
                    }

                    @Override
                    public void onFail(HttpError e) {
                        // On error the failure is passed to the base handler with false, and the
                        // bind-phone check still runs, so the chain continues after a network
                        // error.
                        handleFail(e, false);
                        BindPhoneDialog.checkBindPrompt();
                    }
                });
    }

    /**
     * Reads the token from MMKV at call time; if none is stored the request goes out with whatever
     * getToken returns, and the outcome is left to the caller's listener.
     */
    public static void queryUserInfo(@NonNull BaseHttpListener<QueryUserInfoBean> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        ApiService.userApi().queryUserInfo(map)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * First step of the notice, ranking and bind-phone chain. The blocked flag is set before the
     * login check, so a second call does nothing until the flag is cleared elsewhere.
     */
    public static void fetchNotice() {
        if (NoticeDialog.blocked) return;
        NoticeDialog.blocked = true;
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // Missing user info is treated as logged out: a toast, a full logout, and the chain stops
        // here.
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginManager.logout();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", userInfo.token);
        ApiService.userApi().getNotice(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<NoticeBean>() {
                    @Override
                    public void onNext(NoticeBean bean) {
                        super.onNext(bean);
                        // With no notices the chain moves on to ranking immediately; the failure
                        // path below does the same after the base handler runs.
                        if (bean == null || Kits.Empty.check(bean.data)) {
                            fetchRanking();
                            return;
                        }
                        // Stores the list and resets the index so the notice dialog starts from
                        // the first entry.
                        NoticeDialog.notices = bean.data;
                        NoticeDialog.noticeIndex = 0;
                        NoticeDialog.showNoticeAt(0);
                    }

                    @Override
                    public void onFail(HttpError e) {
                        handleFail(e, false);
                        fetchRanking();
                    }
                });
    }

    /**
     * Signed query: the map is sorted by key, turned into a parameter string, APP_KEY is appended
     * and the result hashed. The sign is computed before it is put into the map, so it does not
     * hash itself. For example app_id, order_no and time are hashed in that key order.
     */
    public static void querySdkIndent2(@NonNull String orderNo, @NonNull BaseHttpListener<IndentStatusBean> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", Constants.APP_ID);
        paramMap.put("order_no", orderNo);
        paramMap.put("time", String.valueOf(System.currentTimeMillis()));
        paramMap.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(paramMap)) + Constants.APP_KEY));
        ApiService.payApi().querySdkIndent(paramMap)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * Same sorted-key signature as the order queries, over phone, app_id, time and tpl; the
     * progress dialog is shown here and nothing in this method dismisses it.
     */
    public static void sendRegisterCode(@NonNull Activity activity, String phone, String tplId, BaseHttpListener<BaseHttpResult> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("app_id", Constants.APP_ID);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("tpl", tplId);
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi().sendVerifyCodePhoneRegister(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * Unsigned request; the token identifies the user, and the captcha is the code from
     * sendRegisterCode or sendBindPhoneCode.
     */
    public static void bindPhone(@NonNull Activity activity, String phone, String verCode, String token, BaseHttpListener<BaseHttpResult> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("captcha", verCode);
        map.put("token", token);
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi().bindPhone(map)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * Requires stored user info and logs out otherwise. The signature is computed before user_id
     * is added, so user_id is sent but not covered by the hash.
     */
    public static void checkVersion() {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            LoginManager.logout();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", Constants.APP_ID);
        params.put("channel_id", ChannelManage.channelId);
        params.put("version_code", Kits.Package.getVersionCode() + "");
        params.put("sdk_ver", "322");
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY));
        params.put("user_id", userInfo.account);
        ApiService.versionApi().checkVersion(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<CheckVersionBean>() {
                    @Override
                    public void onNext(CheckVersionBean bean) {
                        super.onNext(bean);
                        // An update is shown only with a non-empty URL and type 1 or 2. For
                        // example type 0 with a URL, or type 1 with an empty URL, falls through to
                        // NoticeDialog.onDataLoaded.
                        boolean hasUpdate = bean != null && bean.data != null
                                && !Kits.Empty.check(bean.data.update_url)
                                && (bean.data.update_type == 1 || bean.data.update_type == 2);
                        if (hasUpdate) UpdateDialog.showUpdateDialog(bean.data);
                        else NoticeDialog.onDataLoaded();
                    }

                    @Override
                    public void onFail(HttpError e) {
                        super.onFail(e);
                        // After the base handling, every error type except 401 shows the upgrade
                        // helper.
                        if (e.getType() != 401) new UpgradeHelper().show();
                    }
                });
    }

    /**
     * The session id comes from the caller; on success the user is told, the float ball web view
     * reloads, and the bind listener, if set, receives the returned account info. Errors get only
     * the default BaseHttpListener handling.
     */
    public static void bindWeChat(String sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("session_id", sessionId);
        params.put("package_name", DeviceUtil.getPackageName());
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiService.userApi().bindWX(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<BindWXBean>() {
                    @Override
                    public void onNext(BindWXBean bindWXBean) {
                        super.onNext(bindWXBean);
                        ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                        FloatBallHelper.get().webViewReLoad();
                        if (AwSDK.bindWeChatListener != null) {
                            AwSDK.bindWeChatListener.bindSuccess(bindWXBean.data.weixin_info);
                        }
                    }
                });
    }

    /**
     * 获取分享的APPID 分享文本
     */
    public static void shareText(@NonNull Activity activity, String shareType) {
        // Text sharing passes no bitmap, empty URL, title and content, and flag 0; shareByType
        // then dispatches on the type string.
        shareByType(activity, shareType, null, "", "", "", 0);
    }

    /**
     * 获取分享的APPID 分享图片
     */
    public static void sharePicture(@NonNull Activity activity, String shareType, Bitmap bitmap, int flag) {
        shareByType(activity, shareType, bitmap, "", "", "", flag);
    }

    /**
     * 获取分享的APPID 分享URL
     */
    public static void shareUrl(@NonNull Activity activity, String shareType, String shareUrl, String shareTitle, String shareContent, int flag) {
        shareByType(activity, shareType, null, shareUrl, shareTitle, shareContent, flag);
    }

    /**
     * 类别分享
     */
    public static void shareByType(@NonNull Activity activity, String shareType, Bitmap bitmap, String shareUrl, String shareTitle, String shareContent, int flag) {
        // Every share, login or authorize call first fetches the app id with a signed request,
        // stores it globally, initialises WeChatLogin and then dispatches on shareType. An
        // unrecognised type still sets the id and initialises, but does nothing more.
        Map<String, String> params = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("app_id", Constants.APP_ID);
        params.put("time", timestamp);
        params.put("channel_id", ChannelManage.channelId);
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi().getWXAppId(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<WXConfigBean>() {
                    @Override
                    public void onNext(WXConfigBean bean) {
                        super.onNext(bean);
                        // Without an app id, plain text sharing falls back to opening the
                        // messaging app's launcher activity; every other type just shows a toast.
                        if (bean.data == null || TextUtils.isEmpty(bean.data.weixin_appid)) {
                            if (shareType.equals("share_text")) {
                                Kits.App.startApplication(activity, "com.tencent.mm",
                                        "com.tencent.mm.ui.LauncherUI", ResourceUtil.getString("aw_wechat"));
                            } else {
                                ToastUtil.toast(ResourceUtil.getString("aw_get_wx_appid_empty"));
                            }
                        } else {
                            // Overwrites the global id on each successful call, so the most recent
                            // response is the one WeChatLogin uses.
                            Constants.WX_APP_ID = bean.data.weixin_appid;
                            LogTool.e("AppId：" + Constants.WX_APP_ID);
                            WeChatLogin.init(activity);
                            // The switch and the equals call above both dereference shareType, so
                            // it must not be null.
                            switch (shareType) {
                                case "share_text":
                                    WeChatLogin.shareText();
                                    break;
                                case "share_picture":
                                    WeChatLogin.sharePicture(bitmap, flag);
                                    break;
                                case "share_url":
                                    WeChatLogin.shareUrl(shareUrl, shareTitle, shareContent, flag);
                                    break;
                                case "start_mini_program":
                                    WeChatLogin.startMiniProgram(shareUrl, shareTitle, flag);
                                    break;
                                case "login":
                                    WeChatLogin.login();
                                    break;
                                case "authorize":
                                    WeChatLogin.authorize();
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * 支付
     */
    public static void pay(String payType, @NonNull PayData payData) {
        // Uses the SDK's stored activity for the progress dialog, not one passed by the caller.
        Activity activity = AwSDK.mActivity;
        ProgressDialogUtil.getInstance().show(activity);
        Map<String, String> params = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("app_id", Constants.APP_ID);

        // Each of the three known pay types maps to its channel number; any other type sends no
        // channel field but is still signed and requested.
        switch (payType) {
            case "PAY_PC":
                params.put("channel", Constants.PC_PAY_CHANNEL_NO + "");
                break;
            case "PAY_WEIXIN":
                params.put("channel", Constants.WX_PAY_CHANNEL_NO + "");
                break;
            case "PAY_ALIPAY":
                params.put("channel", Constants.ALI_PAY_CHANNEL_NO + "");
                break;
        }
        params.put("time", timestamp);
        params.put("amount", payData.amount);
        params.put("original_amount", payData.original_amount);
        params.put("amount_unit", payData.amount_unit);
        params.put("ext", payData.ext);
        params.put("item_id", payData.goodsId);
        params.put("item_name", payData.goodsName);
        params.put("notify_url", payData.notify_url);
        params.put("out_trade_no", payData.orderNum);
        params.put("site_uid", payData.site_uid);
        params.put("channel_id", ChannelManage.channelId);
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("app_ver", Kits.Package.getVersionName());
        params.put("sdk_ver", "3.2.2");
        // The coupon is sent as JSON only when both the coupon and its cdkey are non-empty, and,
        // being added before signing, it is covered by the hash.
        if (!Kits.Empty.check(payData.getCoupon()) && !Kits.Empty.check(payData.getCoupon().cdkey)){
            params.put("coupon", FastJsonUtils.toJson(payData.getCoupon()));
        }
        // Signed last, after every field including the optional coupon, using the same sorted-key
        // scheme as the other signed requests.
        String sign = MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY);
        params.put("sign", sign);

        ApiService.payApi().getPayResult(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<PayResultBean>() {
                    @Override
                    public void onNext(PayResultBean bean) {
                        super.onNext(bean);
                        // A response without data: coin purchases only reset pendingBalance; other
                        // purchases notify the fail listener unless the type is PAY_PC, which gets
                        // only the toast.
                        if (bean.data == null) {
                            String message = ResourceUtil.getString("aw_pay_interface_data_empty");
                            ToastUtil.toast(message);
                            if(payData.isCoin()){
                                PayTypeDialog.pendingBalance = 0.0; // 重置pendingBalance
                            }else if (!payType.equals("PAY_PC"))
                                AwSDKNotifier.payFailListener(payData.orderNum, "", payType, message);
                            return;
                        }
                        // Alipay and WeChat save the order and hand the server data to their
                        // payment handlers; PAY_PC completes at once, reporting to the channel and
                        // firing finish and success callbacks with the server's ORDER_NO.
                        switch (payType) {
                            case "PAY_ALIPAY":
                                handleSuccess(bean.data, "alipay", payData);
                                AlipayHandler.pay(bean.data, payData);
                                break;
                            case "PAY_WEIXIN":
                                handleSuccess(bean.data, "wechat", payData);
                                RechargeListenerHub.pay(bean.data, payData);
                                break;
                            case "PAY_PC":
                                ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
                                handleSuccess(bean.data, payType, payData);
                                payData.setPayType(payType);
                                ChannelManage.payChannelReport(payData);
                                AwSDKNotifier.payFinishListener();
                                AwSDKNotifier.paySuccessListener(payData.orderNum, bean.data.ORDER_NO, "PAY_PC");
                                break;
                        }
                    }

                    @Override
                    public void onFail(HttpError e) {
                        super.onFail(e);
                        // Non-PC, non-coin failures notify the fail listener and continue; coin
                        // failures reset pendingBalance, show the message and return, skipping the
                        // 407 and 409 handling; PAY_PC non-coin failures skip the listener and
                        // continue.
                        if (!payType.equals("PAY_PC") && !payData.isCoin()) {
                            AwSDKNotifier.payFailListener(payData.orderNum, "", payType, e.getMessage());
                        } else if (payData.isCoin()) {
                            PayTypeDialog.pendingBalance = 0.0; // 重置pendingBalance
                            ToastUtil.toast(e.getMessage());
                            return;
                        }

                        // 407 closes the pay dialogs and opens real-name auth carrying the payment
                        // so it can resume; 409 refetches recharge tiers with isCharge true, so
                        // the recharge dialog opens once they load.
                        if (e.getType() == 407)
                            v3SignInListener(payType, payData);
                        else{
                            //检查充值档位
                            if (e.getType() == 409)SdkApiClient.fetchRechargeGears(true);
                        }


                    }

                    // Wraps the pay type and data in PayHandData so the auth dialog has what it
                    // needs to retry the same payment after verification.
                    private void v3SignInListener(String payType, PayData payData) {
                        DialogManager.closePayDialogs(payData.isCoin());
                        final PayHandData handData = new PayHandData(payType, payData);
                        RealNameAuthHelper.showAuthDialog(true, handData);
                    }


                    // Coin purchases skip this entirely. Other purchases record the pay type and
                    // server order number and persist the order. The alipay and wechat branches
                    // pass lowercase names, not PAY_PC, so both schedule the status dialog 3000 ms
                    // later on the main looper.
                    public void handleSuccess(PayResultBean.DataBean data, String payType, @NonNull PayData payData) {
                        if(payData.isCoin()){
                            return;
                        }
                        payData.setPayType(payType);
                        payData.setSdkOrderNum(data.ORDER_NO);
                        MMKVUtils.savePayIndent(payData);
                        // 非平台币支付，3秒后查询订单状态
                        if (!payType.equals("PAY_PC"))
                            MainLooper.getInstance().postDelayed(() -> new PayQueryDialog().showPayQueryDialog(payData, false), 3000);

                    }
                });
    }

    /**
     * Same signed query as querySdkIndent2 but keyed by the game's own out_trade_no, not the SDK
     * order number.
     */
    public static void queryGameIndent2(@NonNull String indentNumber, @NonNull BaseHttpListener<IndentStatusBean> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", Constants.APP_ID);
        paramMap.put("out_trade_no", indentNumber);
        paramMap.put("time", String.valueOf(System.currentTimeMillis()));
        paramMap.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(paramMap)) + Constants.APP_KEY));
        ApiService.payApi().queryGameIndent(paramMap)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * Login-flow requests identify the app with app_id and a time in seconds; in-session requests
     * send the token instead. Unlike the order queries, getParamStr receives the map without
     * sorting it by key.
     */
    public static void sendBindPhoneCode(@NonNull Activity activity, boolean isLogin, String phone, BaseHttpListener<BaseHttpResult> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        if (isLogin) {
            map.put("app_id", Constants.APP_ID);
            map.put("time", System.currentTimeMillis() / 1000 + "");
        } else {
            map.put("token", MMKVUtils.getToken());
        }
        map.put("ipv4", Constants.IPV4);
        map.put("ipv6", Constants.IPV6);
        map.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(map) + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(activity);
        // The same signed map goes to a different endpoint depending on whether this is the login
        // flow.
        if (isLogin) {
            ApiService.userApi().sendWXLoginVerifyCodeBindPhone(map)
                    .compose(RxSchedulers.ioToMain())
                    .compose(RxSchedulers.handleResult())
                    .subscribe(listener);
        } else {
            ApiService.userApi().sendVerifyCodeBindPhone(map)
                    .compose(RxSchedulers.ioToMain())
                    .compose(RxSchedulers.handleResult())
                    .subscribe(listener);
        }
    }

    /**
     * 认证
     */
    public static void certify(@NonNull Activity activity, String realname, String idcard, BaseHttpListener<AuthNameBean> listener) {
        // Returns without any request whenever LoginManager.checkLoggedIn() returns true, so the
        // listener is not called in that case.
        if (LoginManager.checkLoggedIn()) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("realname", realname);
        map.put("idcard", idcard);
        map.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi().certification(map)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * 修改密码
     *
     */
    public static void changePassword(@NonNull Activity activity, String oldPwd, String newPwd, String rePwd, BaseHttpListener<LoginResultBean> listener) {
        // All three passwords are MD5-hashed on the client, so only hashes leave the device.
        HashMap<String, String> map = new HashMap<>();
        map.put("old_pwd", MD5Util.md5Encode(oldPwd));
        map.put("new_pwd", MD5Util.md5Encode(newPwd));
        map.put("re_pwd", MD5Util.md5Encode(rePwd));
        map.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi().alterPW(map)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * 设置昵称
     *
     */
    public static void setAlias(@NonNull Activity activity, String nickname, BaseHttpListener<BaseHttpResult> listener) {
        // Unsigned; the token identifies the user whose nickname changes.
        HashMap<String, String> map = new HashMap<>();
        map.put("alias", nickname);
        map.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi().setAlias(map)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * 查询下单信息
     */
    public static void checkIndent(String money, @NonNull IndentCheckListener listener) {
        // Checks an amount for the stored account before an order is placed. On success only
        // listener.onSuccess is called; 407 triggers the real-name check, and other errors get the
        // default handling alone.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginManager.logout();
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_id", Constants.APP_ID);
        paramMap.put("site_uid", userInfo.account);
        paramMap.put("amount", money);
        paramMap.put("time", String.valueOf(System.currentTimeMillis()));
        paramMap.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(paramMap)) + Constants.APP_KEY));
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiService.payApi().indentCheck(paramMap)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<BaseHttpResult>() {
                    @Override
                    public void onFail(HttpError e) {
                        super.onFail(e);
                        if (e.getType() == 407) RealNameAuthHelper.checkAndShowAuth();
                    }

                    @Override
                    public void onNext(BaseHttpResult result) {
                        super.onNext(result);
                        listener.onSuccess();
                    }
                });
    }

    /**
     * 红白名单 请求
     *
     */
    public static void fetchRedWhiteConfig(@NonNull BaseHttpListener<RedWhiteConfigBean> listener) {
        // Needs stored user info and logs out otherwise; the emulator check result is sent as text
        // next to the token.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginManager.logout();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", userInfo.token);
        params.put("is_simulator", EmulatorDetectUtil.a(AwSDK.mActivity) + "");
        ApiService.userApi().getRedWhiteConfig(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * 退出登录
     *
     */
    public static void logout(int type) {
        // The server call is made only when a token is stored, but the local reset below runs
        // either way.
        String token = MMKVUtils.getToken();
        if (!Kits.Empty.check(token)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            ApiService.userApi().logout(params)
                    .compose(RxSchedulers.ioToMain())
                    .compose(RxSchedulers.handleResult())
                    .subscribe(new BaseHttpListener<BaseHttpResult>() {
                        @Override
                        public void onFail(HttpError httpError) {
                            // Failures go to handleFail with false instead of the default onFail.
                            super.handleFail(httpError, false);
                        }

                        @Override
                        public void onNext(BaseHttpResult baseHttpResult) {
                            super.onNext(baseHttpResult);

                        }
                    });
        }
        // Runs right after the request is subscribed, without waiting for a response, so local
        // login state is cleared even offline.
        LoginManager.resetLoginState(type);
    }


    /**
     * 获取验证码
     */
    public static void sendFindPwdCode(@NonNull Activity activity, boolean isLogin, String phone, String tpl, BaseHttpListener<BaseHttpResult> listener) {
        // Outside the login flow the phone must pass checkPhone, or the method returns without a
        // request or progress dialog. Inside it no phone is sent and the token is used; the map is
        // signed without sorting.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());
        params.put("tpl", tpl);
        if (!isLogin) {
            if (!Kits.checkPhone(phone)) return;
            else params.put("phone", phone);
        }
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(params) + Constants.APP_KEY));

        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi().sendVerifyCodeFindPwd(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }

    /**
     * 找回密码
     *
     */
    public static void forgetPassword(@NonNull Activity activity, boolean isLogin, String phone, String pwd, String verCode, BaseHttpListener<LoginResultBean> listener) {
        // Same phone rule as sendFindPwdCode; the new password is MD5-hashed, and the map is
        // signed in its own iteration order.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        map.put("new_pwd", MD5Util.md5Encode(pwd));
        if (!isLogin) {
            if (!Kits.checkPhone(phone)) return;
            else map.put("phone", phone);
        }
        map.put("captcha", verCode);
        map.put("app_id", Constants.APP_ID);
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(map) + Constants.APP_KEY));

        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi().forgetPwd(map)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(listener);
    }


    /**
     * Passes the balance, plus whether the coins needed exceed it, to the pay dialog; for example
     * need 50 with balance 30 gives true. The empty onFail override keeps errors silent.
     */
    public static void fetchPcBalance(@NonNull PayData payData, PayTypeDialog payDialog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        map.put("amount", payData.amount);
        ApiService.userApi().getPcBalance(map)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<BalanceBean>() {
                    @Override
                    public void onNext(BalanceBean balanceBean) {
                        super.onNext(balanceBean);
                        if (balanceBean.data != null) {
                            payDialog.setCoinBalance(
                                    balanceBean.data.platform_balance,
                                    balanceBean.data.need_coin > balanceBean.data.platform_balance
                            );
                        }
                    }

                    @Override
                    public void onFail(HttpError httpError) {
                    }
                });
    }
    /**
     * Requests coupons with status "0" for the given amount. A non-empty list goes to the listener
     * with an empty label; an empty list sends a null bean and a fixed label; null data makes no
     * callback. Errors are silent.
     */
    public static void fetchPcCoupon(String originalAmount, CouponDialog.CouponSelectListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        map.put("status", "0");
        map.put("original_amount", originalAmount);
        ApiService.userApi().getPcCoupon(map)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<CouponBean>() {
                    @Override
                    public void onNext(CouponBean couponBean) {
                        super.onNext(couponBean);
                        if (couponBean != null) {
                            if (couponBean.data != null) {
                                if (couponBean.data.size() > 0) {

                                    listener.onSelect(null, couponBean, "");
                                } else {

                                    listener.onSelect(null, null, "暂无可用代金券 >");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(HttpError httpError) {
                    }
                });
    }
    /**
     * Loads recharge tiers into RechargeDialog's static fields and, when isCharge is true and data
     * is present, opens the dialog. Errors get only the default BaseHttpListener handling.
     */
    public static void fetchRechargeGears(boolean isCharge) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MMKVUtils.getToken());

        ApiService.userApi().getPcRechargeGears(params)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.handleResult())
                .subscribe(new BaseHttpListener<PcRechargeGearsBean>() {
                    @Override
                    public void onNext(PcRechargeGearsBean rechargeGearsBean) {
                        super.onNext(rechargeGearsBean);
                        PcRechargeGearsBean.DataBean data = rechargeGearsBean.data;
                        LogTool.d("pcRechargeGearsBean:" + FastJsonUtils.toJson(rechargeGearsBean));
                        if (data != null) {
                            if(data.platform!=null) {
                                PcRechargeGearsBean.DataBean.PlatformBean platform = data.platform;
                                RechargeDialog.rechargeLevels = platform.charge_item;
                                RechargeDialog.notifyUrl = platform.notify_url;
                                // This default covers values other than 0 and 1; the branches
                                // below only refine those two cases.
                                RechargeDialog.maxCount = platform.is_platform_coin;
                                if (platform.is_platform_coin == 0) {
                                    RechargeDialog.maxCount = platform.is_platform_coin;
                                } else if (platform.is_platform_coin == 1) {
                                    // With platform coin on: pay flag 1 gives 1, otherwise a
                                    // positive balance gives 1 and zero gives 0. For example flag
                                    // 0 with balance 12 gives 1.
                                    if (platform.is_pay_platform_coin == 1) {
                                        RechargeDialog.maxCount = platform.is_pay_platform_coin;
                                    } else {
                                        RechargeDialog.maxCount = platform.balance > 0 ? 1 : 0;
                                    }
                                }
                            }
                            // couponVisible changes only when a coupon block is present; otherwise
                            // it keeps its previous value.
                            if(data.coupon!=null) {
                                PcRechargeGearsBean.DataBean.Coupon coupon = data.coupon;
                                RechargeDialog.couponVisible = (coupon.is_coupon == 1);
                            }
                            // Shown only after the static fields above are set, so the dialog
                            // reads the new tiers.
                            if(isCharge) RechargeDialog.show();
                        }
                    }
                });
    }


}
