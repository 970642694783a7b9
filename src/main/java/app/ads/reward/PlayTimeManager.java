/*
 * Decides which play-time limit applies to the stored user after login and schedules the follow-up
 * on the shared scheduled executor. The entry point is verifyEmulatorStatus, which cancels any
 * pending task and may consult the remote red/white config when EmulatorDetectUtil.a returns true.
 * It then reaches applyPlayLimit through refreshPlayState. applyPlayLimit picks handleGovLimit,
 * scheduleDailyLimit or scheduleExpiry from the certification flags and
 * Constants.NAME_AUTH_STRATEGY, and these store any scheduled future in timerTask. The query that
 * scheduleExpiry triggers feeds certification results into applyCertInfo, which saves them and
 * restarts the whole chain.
 */
package app.ads.reward;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import api.SdkApiClient;
import app.dialog.ExitPromptDialog;
import app.dialog.IndulgeHintDialog;
import app.dialog.RealNameAuthHelper;
import app.dialog.UpdateDialog;
import http.HttpError;

/**
 * PlayTimeManager: 防沉迷与在线时长管理
 * 负责模拟器检测、实名认证状态、在线时长计算和防沉迷时间控制逻辑。
 */
public class PlayTimeManager {

    /** 当前的防沉迷定时任务 */
    public static volatile ScheduledFuture<?> timerTask = null;


    /**
     * 检测模拟器和设备状态并应用
     */
    public static void verifyEmulatorStatus() {
        // The previous task is cancelled, with interruption, before a new decision is made,
        // because each scheduler below overwrites timerTask.
        if (timerTask != null) {
            timerTask.cancel(true);
            timerTask = null;
        }

        // With no stored user nothing is rescheduled, and the old task stays cancelled.
        if (MMKVUtils.getUserInfo() == null) return;

        if (EmulatorDetectUtil.a(AwSDK.mActivity)) {
            SdkApiClient.fetchRedWhiteConfig(new BaseHttpListener<RedWhiteConfigBean>() {
                @Override
                public void onNext(RedWhiteConfigBean baseEntity) {
                    // Only an explicit is_allow_simulator of 0 blocks play; a null body, missing
                    // data or a request failure all continue to the normal limit check.
                    if (baseEntity != null && baseEntity.data != null && baseEntity.data.is_allow_simulator == 0) {
                        new ExitPromptDialog().showExitPrompt();
                    } else {
                        refreshPlayState();
                    }
                }

                @Override
                public void onFail(HttpError error) {
                    refreshPlayState();
                }
            });
            // This return keeps refreshPlayState from also running now; in this branch it runs
            // from the callback instead.
            return;
        }
        refreshPlayState();
    }


    /**
     * 应用实名认证和防沉迷判断
     */
    public static void applyPlayLimit() {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();

        if (userInfo == null) return;


        // Certified users have their profile pushed to listeners first; certified adults then get
        // only the version check and no timer.
        if (userInfo.is_cert.equals("1")) {
            AwSDKNotifier.notifyAuth(userInfo.is_adult, userInfo.sex, userInfo.age, userInfo.birth_date);

            // 已认证成人直接检查版本更新
            if (userInfo.is_adult == 1) {
                UpdateDialog.checkVersion();
                return;
            }
        }

        // 获取基础时长数据
        int todayOnlineSeconds = userInfo.online_time;
        LogTool.e("当天在线时间online_time:" + todayOnlineSeconds);

        // For certified users, GOV uses the server's left_play_time and NORMAL uses the local
        // daily limit; uncertified users under either get the trial countdown. LOWFREQ, DEFAULT
        // and any other value leave certified users, minors included, without a timer.
        switch (Constants.NAME_AUTH_STRATEGY) {
            case "GOV":
            case "NORMAL":
                // 有认证处理
                if (userInfo.is_cert.equals("1")) {
                    if (Constants.NAME_AUTH_STRATEGY.equals("GOV")) {
                        handleGovLimit(userInfo.is_adult, userInfo.left_play_time, userInfo.msg, true);
                    } else {
                        scheduleDailyLimit(todayOnlineSeconds);
                    }
                } else {
                    scheduleExpiry(todayOnlineSeconds);
                }
                break;
            case "LOWFREQ":
            case "DEFAULT":
            default:
                if (userInfo.is_cert.equals("1")) {
                    return;
                }
                scheduleExpiry(todayOnlineSeconds);
                break;
        }
    }


    public static void queryUserInfo() {
        // Without a token nothing is requested, so the next query never gets the chance to update
        // certification.
        if (Kits.Empty.check(MMKVUtils.getToken())) return;

        SdkApiClient.queryUserInfo(new BaseHttpListener<QueryUserInfoBean>() {
            @Override
            public void onNext(QueryUserInfoBean baseEntity) {
                // A certified result updates the local profile and restarts the checks; anything
                // else, including an empty body, shows the real-name prompt again.
                if (baseEntity != null && baseEntity.data != null && baseEntity.data.is_cert == 1) {
                    applyCertInfo(baseEntity.data.is_adult, baseEntity.data.sex, baseEntity.data.age, baseEntity.data.birth_date, baseEntity.data.left_play_time, baseEntity.data.msg);
                } else {
                    RealNameAuthHelper.checkAndShowAuth();
                }
            }

            @Override
            public void onFail(HttpError error) {
                handleFail(error, false);
            }
        });
    }


    /**
     * 防沉迷提示弹窗
     */
    public static void notifyIndulgeHint() {

        IndulgeHintDialog.showHint(ResourceUtil.getString("aw_indulge_hint"));

    }


    /**
     * 应用实名认证回调信息
     */
    public static void applyCertInfo(int isAdult, int sex, int age, String birth_date, int left_play_time, String msg) {
        // 更新本地认证状态
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (null != userInfo) {
            // 补定时器期间的差值
            long newEndTime = System.currentTimeMillis() / 1000;
            long onlineTime = newEndTime - LoginManager.loginTimeSeconds;
            userInfo.online_time = (int) (userInfo.online_time + onlineTime);
            userInfo.is_cert = "1";
            userInfo.is_adult = isAdult;
            userInfo.sex = sex;
            userInfo.age = age;
            userInfo.birth_date = birth_date;
            userInfo.left_play_time = left_play_time;
            userInfo.msg = msg;
            MMKVUtils.saveUserInfo(userInfo);

            // 重新开始模拟器检测
            PlayTimeManager.verifyEmulatorStatus();
        }
    }


    /**
     * 政策限制逻辑
     */
    public static boolean handleGovLimit(int isAdult, int leftPlayTime, String msg, boolean allowUpdate) {
        // Only minors under the GOV strategy are limited; in every other case it returns false
        // without scheduling anything.
        if (isAdult != 1 && Constants.NAME_AUTH_STRATEGY.equals("GOV")) {
            // Under 30 seconds left, the hint shows now and true is returned with no timer. For
            // example, 20 shows it immediately, while 3600 schedules it an hour later.
            if (leftPlayTime < 30) {
                IndulgeHintDialog.showHint(msg);
                return true;
            }

            // allowUpdate only gates the version check; the timer is scheduled either way.
            if (allowUpdate) {
                UpdateDialog.checkVersion();
            }
            timerTask = AppExecutors.getInstance().scheduledExecutor().schedule(() -> {
                IndulgeHintDialog.showHint(msg);
            }, leftPlayTime, TimeUnit.SECONDS);
        }
        return false;
    }


    /**
     * 按体验时长安排实名状态查询
     */
    public static void scheduleExpiry(int todayOnlineSeconds) {
        // For example, an EXP_LIMIT of 3600 with 3580 played leaves 20 seconds. That is at most
        // 30, so the prompt shows now and the next query waits EXPIRE_GUIDE seconds instead.
        int expireLeftSeconds = Constants.EXP_LIMIT - todayOnlineSeconds;
        boolean triggeredAuth = false;

        if (expireLeftSeconds <= 30) {
            triggeredAuth = true;
            RealNameAuthHelper.checkAndShowAuth();

            expireLeftSeconds = Constants.EXPIRE_GUIDE;
        }

        // If EXPIRE_GUIDE is at most 30, the query runs once and is not repeated, and after an
        // immediate prompt nothing is scheduled at all. Otherwise the query repeats every
        // EXPIRE_GUIDE seconds after the first delay.
        if (Constants.EXPIRE_GUIDE <= 30) {
            if (!triggeredAuth) {
                UpdateDialog.checkVersion();
                timerTask = AppExecutors.getInstance().scheduledExecutor().schedule(PlayTimeManager::queryUserInfo, expireLeftSeconds, TimeUnit.SECONDS);
            }
        } else {
            if (!triggeredAuth) {
                UpdateDialog.checkVersion();
            }
            timerTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(PlayTimeManager::queryUserInfo, expireLeftSeconds, Constants.EXPIRE_GUIDE, TimeUnit.SECONDS);
        }
    }

    /**
     * 已实名未成年用户的每日时长限制
     */
    public static void scheduleDailyLimit(int todayOnlineSeconds) {
        int loginElapsedSeconds = todayOnlineSeconds;
        // IS_HOLIDAY selects which allowance the played seconds are taken from; for example, a
        // limit of 5400 minus 5000 played leaves 400 seconds until the hint.
        int loginLeftSeconds = Constants.IS_HOLIDAY ? Constants.HOLIDAY_LIMIT - loginElapsedSeconds : Constants.WORKDAY_LIMIT - loginElapsedSeconds;

        // With 30 seconds or less left, the hint shows at once and neither a version check nor a
        // timer follows.
        if (loginLeftSeconds <= 30) {
            notifyIndulgeHint();
        } else {
            UpdateDialog.checkVersion();
            timerTask = AppExecutors.getInstance().scheduledExecutor().schedule(PlayTimeManager::notifyIndulgeHint,loginLeftSeconds, TimeUnit.SECONDS);
        }
    }


    /**
     * 刷新游戏状态
     */
    public static void refreshPlayState() {
        applyPlayLimit();
    }

}
