package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.beldano.sdk.ui.view.progress.TranslucentLoadingDialog;

/**
 * A singleton that holds at most one loading dialog. The dialog is reused across calls, so the
 * style picked when it is first built stays until close() or until its activity is gone.
 */
public class ProgressDialogUtil {
    private final String DEFAULT = "default";
    private final String TRANSLUCENT = "translucant";
    private static final ProgressDialogUtil INSTANCE = new ProgressDialogUtil();//单例模式

    private Dialog loadingDialog;
    private TranslucentLoadingDialog translucentLoadingDialog;

    private ProgressDialogUtil() {
    }

    public static ProgressDialogUtil getInstance() {
        return INSTANCE;
    }

    /**
     * References are dropped even when the context is already destroyed and dismiss is skipped.
     * translucentLoadingDialog is always set together with loadingDialog in show, so it is
     * non-null here.
     */
    public void close() {
        if (loadingDialog != null) {
            if (!ContextUtil.isDestroy(loadingDialog.getContext())) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    LogTool.e("ProgressDialogUtil", e);
                }
            }
            loadingDialog = null;
            translucentLoadingDialog.stop();
            translucentLoadingDialog = null;
        }
    }

    public void setDismissListener(DismissListener listener) {
        // Safe to cast: every dialog built in show is a TranslucentLoadingDialog.
        if (loadingDialog != null) {
            ((TranslucentLoadingDialog) loadingDialog).setDismissListener(listener);
        }
    }

    public interface DismissListener {
        void dismiss();
    }

    /**
     * Calls from other threads are posted to the main looper, because dialogs must be shown from
     * it.
     */
    public void show(final Context context) {
        if (Kits.isOnMainThread()) {
            this.show(context, true);
        } else {
            MainLooper.getInstance().post(() -> show(context, true));
        }
    }

    public void show(final Context context, boolean cancelable) {
        this.show(context, null, cancelable, cancelable, DEFAULT, null);
    }

    /**
     * Can be cancelled with back, but not by a touch outside. Uses the default style so extraText is
     * shown.
     */
    public void show(final Context context, String message, String extraText) {
        this.show(context, message, true, false, DEFAULT, extraText);
    }

    public void show(final Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        this.show(context, null, cancelable, canceledOnTouchOutside, TRANSLUCENT, null);
    }

    public void show(final Context context, String text) {
        this.show(context, text, true, true, TRANSLUCENT, null);
    }

    public void show(final Context context, String text, boolean cancelable, boolean canceledOnTouchOutside) {
        this.show(context, text, cancelable, canceledOnTouchOutside, TRANSLUCENT, null);
    }

    public void show(final Context context, boolean cancelable, String style) {
        this.show(context, null, cancelable, cancelable, style, null);
    }

    /**
     * @param context              上下文
     * @param text                 要显示的加载文本
     * @param cancelable           是否可以取消
     * @param canceledOnTouchOutside 是否点击屏幕取消
     * @param style                样式(translucant:透明背景样式；其它: 默认样式)
     * @param extraText            附加显示的文本
     */
    public void show(final Context context, String text, boolean cancelable, boolean canceledOnTouchOutside, String style, String extraText) {
        // Does nothing for a destroyed context, and only an Activity context gets a dialog. A null
        // style means the default style.
        if (ContextUtil.isDestroy(context)) {
            //当前页面不可用
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (style == null) {
                style = DEFAULT;
            }

            // A dialog left over from an activity that is gone is built anew for this one.
            if (loadingDialog == null || ContextUtil.isDestroy(loadingDialog.getOwnerActivity())) {
                if (style.equals(TRANSLUCENT)) {
                    //透明样式背景
                    loadingDialog = new TranslucentLoadingDialog(activity);
                } else {
                    loadingDialog = new TranslucentLoadingDialog(activity,
                            ResourceUtil.getStyleId(activity, "aw_dialog_custom_no_black_bg"));
                }
                loadingDialog.setOwnerActivity(activity);
            }
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            translucentLoadingDialog = (TranslucentLoadingDialog) loadingDialog;
            if (style.equals(TRANSLUCENT)) {
                translucentLoadingDialog.setNewTextGone(true);
            }
            // Text equal to the style name "translucant" is shown as empty.
            if (!TextUtils.isEmpty(text) && !text.equals(TRANSLUCENT)) {
                translucentLoadingDialog.setText(text);
            } else {
                translucentLoadingDialog.setText("");
            }

            // The extraText line appears only in the default style.
            if (!TextUtils.isEmpty(extraText) && !style.equals(TRANSLUCENT)) {
                translucentLoadingDialog.setNewText(extraText);
            } else {
                translucentLoadingDialog.setNewText("");
            }

            if (!activity.isFinishing()) {
                try {
                    loadingDialog.show();
                } catch (Exception e) {
                    LogTool.e(e.getMessage());
                }
            }
        }
    }
}
