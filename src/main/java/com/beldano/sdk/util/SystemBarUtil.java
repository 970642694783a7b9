/*
 * Hides the navigation and status bars in immersive sticky mode, for an activity and for each
 * dialog that DialogManager reports. Each window change is posted through MainLooper rather than
 * applied on the caller's thread. Each posted task checks that its target still exists and still
 * has a window before setting the flags.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.beldano.sdk.base.BaseDialog;

import java.util.List;

import dialog.DialogManager;

/**
 * 系统UI工具类
 */
public class SystemBarUtil {

    /**
     * 隐藏当前页面及所有已显示的弹窗的虚拟导航按钮
     */
    public static void hideAllBottomUIMenu(@NonNull Activity activity) {
        // The activity is handled first, then each dialog in the list. Each call only queues a
        // task, so no window has changed when this method returns.
        hideBottomUIMenu(activity);
        List<BaseDialog> dialogs = DialogManager.getDialogs();
        for (BaseDialog dialog : dialogs) {
            hideBottomUIMenu(dialog);
        }

    }

    public static void hideBottomUIMenu(final Activity activity) {
        MainLooper.getInstance().post(() -> {
            // The task runs later than the call, so the activity may have been destroyed in
            // between; ContextUtil.isDestroy makes the task skip it in that case.
            if (ContextUtil.isDestroy(activity)) {
                return;
            }
            Window dialogWindow = activity.getWindow();
            if (dialogWindow == null) {
                return;
            }
            // IMMERSIVE_STICKY lets a swipe show the bars for a short time, after which they hide
            // again without this code running again.
            int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    //全屏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            dialogWindow.getDecorView().setSystemUiVisibility(uiFlags);
        });
    }

    public static void hideBottomUIMenu(final Dialog dialog) {
        MainLooper.getInstance().post(() -> {
            if (dialog == null) {
                return;
            }
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow == null) {
                return;
            }
            // Dialog windows also get LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION, which the activity
            // variant leaves out. Their content is laid out as if the navigation bar were hidden,
            // and the insets stay stable while bars appear and disappear.
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    //全屏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            dialogWindow.getDecorView().setSystemUiVisibility(uiFlags);
        });
    }
}
