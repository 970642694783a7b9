/*
 * Shows a confirm dialog for switching accounts: confirm calls SdkApiClient.logout(1) and closes
 * the dialog, and cancel just closes it. The logo is hidden when LOGO_RES is empty, and it also
 * works as a hidden switch: five taps within 3000 ms of the first tap flip LogTool.isDebug and log
 * the new state.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import api.SdkApiClient;

/**
 * 描述：切换账号对话框
 */
public class SwitchAccountDialog {

    /**
     * Read when the instance is created, which showSwitchDialog does inside the posted task.
     */
    public final Activity activity = AwSDK.mActivity;
    public BaseDialog dialog;

    public int clickCount = 0;
    public long lastClickTime = 0;

    public static void showSwitchDialog() {
        // A new instance per call means the tap counter starts fresh for each showing.
        MainLooper.getInstance().post(() -> new SwitchAccountDialog().showDialog());
    }

    public final void showDialog() {
        dismissDialog();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_switch_account", SwitchAccountDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> onConfirmClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "switch_iv_logo"), v -> onLogoClick(v))
                .build();
        dialog.show();

        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "switch_iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity,
                    ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    /* ---- 按钮事件 ---- */

    private void onCancelClick(View view) {
        dismissDialog();
    }

    private void onConfirmClick(View view) {
        // Logout is requested before the dialog closes.
        SdkApiClient.logout(1);
        dismissDialog();
    }

    /* ---- Logo 5 击切换 Debug ---- */

    private void onLogoClick(View view) {
        long now = System.currentTimeMillis();
        // lastClickTime marks the first tap of a run, not the latest, so all five taps must fall
        // within 3000 ms of the first; e.g. taps at 0, 500, 1000, 1500 and 2000 ms toggle, while a
        // tap at 3500 ms starts a new run at count 1.
        if (lastClickTime == 0 || now - lastClickTime > 3000) {
            clickCount = 1;
            lastClickTime = now;
        } else {
            clickCount++;
        }
        // Counter and start time reset after the toggle, so the next five-tap run flips the flag
        // back.
        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
