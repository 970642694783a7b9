/*
 * Runs the start-up splash ad and marks its end through splashDone, which RealNameAuthHelper
 * checks before showing verification. With no stored config it hands off to DefaultPayHandler.
 * With no ad, or an ad marked hidden, it finishes at once. Otherwise a full-screen dialog shows an
 * ad image chosen by screen aspect ratio, with a skip view driven by SplashTimingUtil, and closing
 * that dialog marks the flow done and calls LoginManager.tryStartLogin().
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SplashTimingUtil;
import com.beldano.sdk.util.ToastUtil;

import app.ads.reward.LoginManager;

/**
 * 描述：开屏广告管理器 — 管理开屏广告显示和状态。
 */
public class SplashAdHelper {

    /** 开屏广告流程已结束标记。 */
    public static volatile boolean splashDone = false;
    public static volatile boolean isSplashShowing = false;
    public static volatile boolean isAdShowing = false;
    public static volatile boolean isSplashReady = false;

    public BaseDialog dialog;

    /**
     * 展示开屏广告。流程：
     * 1. 读配置 → 配置为空 → 提示并交给 DefaultPayHandler 处理
     * 2. 无广告或不显示广告 → splashDone=true → 调 LoginManager.tryStartLogin()
     * 3. 有广告 → 全屏 Dialog → 监听 dismiss → splashDone=true → tryStartLogin()
     */
    public static void showSplash() {
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        if (config == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
            DefaultPayHandler.handleEmptyConfig();
            return;
        }
        SdkConfigBean.DataBean.AdvBean adv = config.adv;
        // A hidden or absent ad completes the flow right inside this call, while the dialog path
        // completes only on dismiss.
        if (adv == null || !adv.is_show) {
            splashDone = true;
            LoginManager.tryStartLogin();
            return;
        }
        new SplashAdHelper().showAdDialog(adv);
    }

    public void showAdDialog(SdkConfigBean.DataBean.AdvBean adv) {
        dismissDialog();
        final Activity activity = AwSDK.mActivity;
        // Returns without showing when the activity is destroyed; on this path splashDone is set
        // only by the dismiss listener below.
        if (ContextUtil.isDestroy(activity)) return;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_splash", SplashAdHelper.class.getName())
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .height(WindowManager.LayoutParams.MATCH_PARENT)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_skip"), v -> onSkipClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_splash"), v -> {
                    String url = adv.jump_url;
                    MMKVUtils.saveEventData("app_open_adv");
                    Kits.App.startApplication(activity, adv.package_name, url);
                })
                .build();
        dialog.show();
        // Every dismissal of this dialog ends the flow here, whatever closed it.
        dialog.setOnDismissListener(dialog1 -> {
            splashDone = true;
            LoginManager.tryStartLogin();
        });
        ImageView imageSplash = dialog.findViewById(ResourceUtil.getId(activity, "iv_splash"));

        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Height over width, rounded to two decimals: a 1080x2340 screen gives 2.17 and takes the
        // full-screen image, while 1080x1920 gives 1.78 and takes the normal one.
        double ratio = BigDecimalUtil.div(metrics.heightPixels, metrics.widthPixels, 2);

        if (ratio >= 1.97) {
            // ============ 全面屏（高宽比高）============
            Glide.with(activity).load(adv.img_full).into(imageSplash);
        } else {
            // ============ 普通屏 ============
            Glide.with(activity).load(adv.img_normal).into(imageSplash);
        }
        // The dialog and skip view are handed to SplashTimingUtil through static fields before
        // send() starts it; dismissDialog clears them again.
        SplashTimingUtil.mDialog = dialog;
        SplashTimingUtil.tvSkip = dialog.findViewById(ResourceUtil.getId(activity, "tv_skip"));
        SplashTimingUtil.send();
    }

    private void onSkipClick(View view) {
        dismissDialog();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared only when this instance's dialog exists, so the static references do not
            // outlive the dismissed dialog.
            SplashTimingUtil.tvSkip = null;
            SplashTimingUtil.mDialog = null;
        }
    }
}
