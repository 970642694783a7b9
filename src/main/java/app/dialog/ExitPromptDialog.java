/*
 * Shows a 340 dp dialog on AwSDK.mActivity whose only wired view, tv_exit, dismisses it and ends
 * the JVM with System.exit(0). The back key is consumed, so that view is the way out offered here.
 */
package app.dialog;

import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ResourceUtil;

public class ExitPromptDialog {
    public BaseDialog dialog;

    public void showExitPrompt() {
        dismiss();
        dialog = new BaseDialog.Builder(AwSDK.mActivity, "aw_dialog_exit", ExitPromptDialog.class.getName())
                .widthDp(340)
                .addViewOnclick(ResourceUtil.getId(AwSDK.mActivity, "tv_exit"), this::onExitClick)
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onExitClick(View view) {
        // 退出应用
        dismiss();
        System.exit(0);
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
