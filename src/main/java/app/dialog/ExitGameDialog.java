/*
 * Shows a 300 dp exit confirmation with an optional logo and routes its two buttons to an
 * ExitListener. Cancel dismisses and calls onCancel. Confirm dismisses, calls onSuccess and then
 * ends the process and task through Kits.killProcessAndTask.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

public class ExitGameDialog {
    public BaseDialog dialog;

    public void show(@NonNull Activity activity, ExitListener listener) {
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_exit_game", ExitGameDialog.class.getName())
                .widthDp(300)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), view -> onCancelClick(listener, view))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), view -> onConfirmClick(listener, view))
                .build();
        dialog.show();
        // Back is consumed, so only the two buttons close this dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        ImageView iv_logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no logo resource name configured, the image view is hidden instead of loaded.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            iv_logo.setVisibility(View.GONE);
        } else {
            iv_logo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    private void onCancelClick(ExitListener listener, View view) {
        // 取消退出游戏操作
        dismiss();
        // listener may be null; the dialog still closes.
        if (listener != null) {
            listener.onCancel();
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onConfirmClick(ExitListener listener, View view) {
        // 确认退出游戏
        dismiss();
        if (listener != null) {
            listener.onSuccess();
        }
        // This runs after onSuccess, so the callback gets its turn before the process is ended.
        Kits.killProcessAndTask();
    }
}
