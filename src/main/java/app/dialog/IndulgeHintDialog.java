/*
 * Shows an indulgence hint with a message and two exits, switching account or quitting the app,
 * and coordinates with the update dialog through static flags. showHint stores the message and
 * posts showDialog to MainLooper. While UpdateDialog is showing, the hint is only marked pending.
 * Otherwise hintShowing is raised, and either AwSDK.showIndulgeHintListener takes over or a
 * built-in dialog shows the stored message.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import app.ads.reward.LoginManager;

public class IndulgeHintDialog {
    public BaseDialog dialog;
    public final Activity activity = AwSDK.mActivity;

    /**
     * 提示弹框是否正在显示
     */
    public static volatile boolean hintShowing = false;
    /**
     * 更新弹框显示时被推迟的提示
     */
    public static volatile boolean hintPending = false;
    /**
     * Shared across instances. showHint overwrites it only with a non-empty message, so a call
     * with an empty one reuses the previous text, or null if none was ever given.
     */
    public static volatile String hintMessage;

    public static void showHint(String message) {
        if (!Kits.Empty.check(message)) {
            IndulgeHintDialog.hintMessage = message;
        }
        MainLooper.getInstance().post(() -> new IndulgeHintDialog().showDialog());
    }

    public final void showDialog() {
        if (UpdateDialog.dialogShowing){
            //正在显示更新弹框，提示延后
            hintPending = true;
            return;
        }
        // This is set before the listener branch, and on that branch no dismiss listener is
        // attached here to lower it.
        hintShowing = true;
        dismiss();
        if (AwSDK.showIndulgeHintListener != null) {
            AwSDK.showIndulgeHintListener.showIndulgeHint();
        } else {
            // A destroyed activity gets no dialog, and the flag raised above is lowered again.
            if (ContextUtil.isDestroy(activity)) {
                hintShowing = false;
                return;
            }
            dialog = new BaseDialog.Builder(activity, "aw_dialog_indulge_hint", IndulgeHintDialog.class.getName())
                    .widthDp(320)
                    .addViewOnclick(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClick)
                    .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), this::onExitClick)
                    .build();
            dialog.show();
            dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            // hintShowing is cleared when this dialog is dismissed.
            dialog.setOnDismissListener(dialog -> hintShowing = false);
            ImageView iv_logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
            if (Kits.Empty.check(Constants.LOGO_RES)) {
                iv_logo.setVisibility(View.GONE);
            } else {
                iv_logo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
            }
            TextView tv_msg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            // The text comes from the static field, not from the call that posted this instance.
            tv_msg.setText(hintMessage);
        }
    }

    private void onSwitchAccountClick(View view) {
        // 切换账号
        dismiss();
        LoginManager.resetLoginState(3);
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onExitClick(View view) {
        // 退出应用
        dismiss();
        System.exit(0);
    }
}
