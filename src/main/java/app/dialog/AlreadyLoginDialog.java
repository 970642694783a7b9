/*
 * Shows a brief "already logged in" hint with the stored account name and an icon for the login
 * type, then closes itself. The back key cannot close the hint. After 1.5 seconds on the main
 * looper it is dismissed, the float ball is shown and PlayTimeManager.verifyEmulatorStatus is
 * called, in that order.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.reward.PlayTimeManager;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

public class AlreadyLoginDialog {

    public BaseDialog dialog;

    //已登录的还原界面
    public void show(@NonNull Activity activity){
        dismissDialog();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_already_login_hint", AlreadyLoginDialog.class.getName())
                .widthDp(320)
                .build();
        dialog.show();

        // Returning true for the back key consumes it, so the hint stays up until the delayed step
        // closes it.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });

        ImageView ivHead = dialog.findViewById(ResourceUtil.getId(activity,"iv_head"));

        TextView tvAccount = dialog.findViewById(ResourceUtil.getId(activity,"tv_account"));
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo != null){
            String account = userInfo.show_account;
            // An empty show_account falls back to the raw account name.
            if (Kits.Empty.check(account)){
                account = userInfo.account;
            }
            if (tvAccount != null) {
                tvAccount.setText(account);
            }
            // Both views are null-checked, so a layout without them is tolerated. An unrecognised
            // type leaves the layout's default head image.
            if (ivHead != null && !Kits.Empty.check(userInfo.type)){
                switch (userInfo.type){
                    case "LOGIN_USER":
                        ivHead.setImageResource(ResourceUtil.getDrawableId(activity,"aw_icon_account_user_selected"));
                        break;
                    case "LOGIN_PHONE":
                        ivHead.setImageResource(ResourceUtil.getDrawableId(activity,"aw_icon_account_phone_selected"));
                        break;
                    case "LOGIN_VISITOR":
                        ivHead.setImageResource(ResourceUtil.getDrawableId(activity,"aw_icon_account_visitor_selected"));
                        break;
                }
            }
        }



        // The delay is in milliseconds, and the posted method reference keeps this instance alive
        // until it runs.
        MainLooper.getInstance().postDelayed(this::continueAfterHint, 1500);
    }

    private void continueAfterHint() {
        dismissDialog();
        FloatBallHelper.get().showFloatBall();
        PlayTimeManager.verifyEmulatorStatus();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
