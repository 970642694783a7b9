/*
 * Relays SDK results to the static listener fields kept on AwSDK. Each public method posts a
 * lambda through MainLooper.getInstance(). When that lambda runs, it reads the matching AwSDK
 * field and calls it only if it is non-null. Because the field is read inside the posted task, the
 * listener registered when the task runs is the one that gets the event. An event sent while no
 * listener is set is dropped; only notifyUserInfo logs that case. The device-ID notifiers take no
 * arguments and read the IDs from Constants when the task runs.
 */
package com.beldano.sdk;

import android.support.annotation.Keep;
import android.util.Log;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

@Keep
public class AwSDKNotifier {

    /**
     * 通知调用者实名认证结果
     *
     * @param isAdult       是否成年
     * @param sex           性别
     * @param age           年龄
     * @param birthDate     出生日期
     */
    public static void notifyAuth(final int isAdult, final int sex, final int age, final String birthDate) {

        MainLooper.getInstance().post(() -> {
            if (AwSDK.userAuthListener != null) {

                // The log sits inside the null check, so nothing is logged when no auth listener
                // is registered.
                LogTool.e("isAdult：" + isAdult + ",sex:" + sex + ",age:" + age + ",birthDate:" + birthDate);

                //通知到调用者
                AwSDK.userAuthListener.isAuth(isAdult, sex, age, birthDate);
            }
        });
    }

    /**
     * 自定义sdk隐私声明监听，agree == true，已同意隐私声明
     *
     * @param agree 是否同意
     */
    public static void notifyAwPrivacy(boolean agree) {
        // Unlike the other notifiers, this one logs on the calling thread before posting, so the
        // line appears even when no privacy listener is set.
        LogTool.e(agree + "");
        MainLooper.getInstance().post(() -> {
            if (AwSDK.awPrivacyListener != null) {
                if (agree) {
                    AwSDK.awPrivacyListener.onAgree();
                } else {
                    AwSDK.awPrivacyListener.onReject();
                }
            }
        });
    }

    /**
     * 游戏兑换游戏虚拟道具
     *
     * @param info 要返回的数据
     */
    public static void notifyExchangeGameProp(final String info) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.exchangeGamePropCallback != null) {
                //通知到调用者
                AwSDK.exchangeGamePropCallback.onSuccessResult(info);
                // The listener is called before the log line, so if the listener throws, the log
                // is skipped; notifyGameIssued logs first instead.
                Log.d(LogTool.TAG_PUBLIC, "notifyExchangeGameProp：" + info);
            }
        });
    }

    /**
     * 游戏配置数据
     *
     * @param info 要返回的数据
     */
    public static void notifyGameConfigInfo(final String info) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.gameConfigDataCallback != null) {
                //通知到调用者
                AwSDK.gameConfigDataCallback.onSuccessResult(info);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameConfigInfo：" + info);
            }
        });
    }

    /**
     * 游戏发行信息监听
     *
     * @param info 要返回的数据
     */
    public static void notifyGameIssued(final String info) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.gameIssuedListener != null) {
                //通知到调用者
                Log.d(LogTool.TAG_PUBLIC, "gameIssued：" + info);
                // Logged before the call here, so the info is recorded even if issued() throws.
                AwSDK.gameIssuedListener.issued(info);
            }
        });
    }

    /**
     * 游戏保存自身信息
     *
     * @param info 要返回的数据
     */
    public static void notifyGameUserInfo(final String info) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.gameUserDataCallback != null) {
                //通知到调用者
                AwSDK.gameUserDataCallback.onSuccessResult(info);
                Log.d(LogTool.TAG_PUBLIC, "notifyGameUseInfo：" + info);
            }
        });
    }

    /**
     * IMEI 设备ID回调
     */
    public static void notifyIMEI() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.deviceCodeCallback != null) {
                // Both IMEI values are read when the posted task runs, not when notifyIMEI is
                // called, so a later write to Constants before the task runs is what gets
                // delivered.
                final String imei = Constants.IMEI, iMei2 = Constants.IMEI2;
                //通知到调用者
                AwSDK.deviceCodeCallback.onResultIMEI(imei, iMei2);
                Log.d(LogTool.TAG_PUBLIC, "notifyIMEI：" + imei + "，imei2：" + iMei2);
            }
        });
    }

    /**
     * OAID 设备ID回调
     */
    public static void notifyOAId() {
        MainLooper.getInstance().post(() -> {
            // notifyIMEI and notifyOAId share deviceCodeCallback but call different methods on it,
            // so one listener receives the two results separately and in posting order.
            if (AwSDK.deviceCodeCallback != null) {
                final String oAId = Constants.OAID;
                //通知到调用者
                AwSDK.deviceCodeCallback.onResultOAId(oAId);
                Log.d(LogTool.TAG_PUBLIC, "notifyOAId：" + oAId);
            }
        });
    }

    /**
     * 刷新token失败
     */
    public static void notifyRefreshTokenFailListener() {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.refreshTokenFailListener != null) {
                //通知到调用者
                AwSDK.refreshTokenFailListener.onFail();
            }
        });
    }

    /**
     * 把登录用户信息传递给调用者，为空时通知登出
     *
     * @param dataBean 登录后的用户信息
     * @param code     登出时传递的代码
     */
    public static void notifyUserInfo(LoginResultBean.DataBean dataBean, int code) {
        MainLooper.getInstance().post(() -> {
            if (AwSDK.mLoginListener != null) {
                //通知到调用者
                if (dataBean != null) {
                    AwSDK.mLoginListener.onLoginSuccess(dataBean);
                } else {
                    AwSDK.mLoginListener.onLogout(code);
                }
            } else {
                // This is the only notifier that logs a missing listener, since a lost login or
                // logout leaves the caller's state stale.
                LogTool.e("LoginCallback is null !!!");
            }
        });
    }

    /**
     * sdk支付取消了
     *
     * @param orderNum 订单号
     */
    public static void payCancelListener(final String orderNum) {
        MainLooper.getInstance().post(() -> {
            // The field is copied into a local so that the null check and the call use the same
            // reference, even if AwSDK.mPayListener is reassigned in between.
            PayListener payListener = AwSDK.mPayListener;
            if (payListener != null) {
                //通知到调用者
                payListener.onCancel(orderNum);
            }
        });
    }

    /**
     * sdk支付失败了
     *
     * @param orderNum    订单号
     * @param sdkOrderNum SDK 订单号
     */
    public static void payFailListener(final String orderNum, String sdkOrderNum, final String payType, String errMsg) {
        // sdkOrderNum and errMsg are not declared final but are never reassigned, which is what
        // lets the lambda capture them.
        MainLooper.getInstance().post(() -> {
            PayListener payListener = AwSDK.mPayListener;
            if (payListener != null) {
                //通知到调用者
                payListener.onFail(orderNum, sdkOrderNum, payType, errMsg);
            }
        });
    }

    /**
     * 支付调用完毕
     */
    public static void payFinishListener() {
        // This uses the separate mPayFinishListener, so the finish signal is independent of
        // whichever success, fail or cancel callback went to mPayListener.
        MainLooper.getInstance().post(() -> {
            PayFinishListener payFinishListener = AwSDK.mPayFinishListener;
            if (payFinishListener != null) {
                //通知到调用者
                payFinishListener.onFinish();
            }
        });
    }

    /**
     * sdk支付成功了
     *
     * @param orderNum    订单号
     * @param sdkOrderNum SDK 订单号
     */
    public static void paySuccessListener(final String orderNum, final String sdkOrderNum, final String payType) {
        MainLooper.getInstance().post(() -> {
            PayListener payListener = AwSDK.mPayListener;
            if (payListener != null) {
                //通知到调用者
                payListener.onSuccess(orderNum, sdkOrderNum, payType);
            }
        });
    }
}
