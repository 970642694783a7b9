/*
 * Shows an account-and-password login dialog, wires its back, register, show-password and login
 * buttons, and sends accepted input to LoginHelper.login with type LOGIN_USER. show() builds and
 * displays the dialog, then stores the input views in fields that the toggle and login handlers
 * read, so those handlers depend on show() having run. The passwordVisible flag lives on the
 * instance and chooses between the two transformation methods held in fields.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.ads.reward.LoginHelper;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class AccountLoginDialog {

    public BaseDialog dialog;
    public EditText accountEdit;
    public EditText passwordEdit;
    public ImageView passwordToggle;
    public boolean passwordVisible;
    public final HideReturnsTransformationMethod showPasswordMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePasswordMethod = PasswordTransformationMethod.getInstance();

    //显示账号密码登录界面
    public void show(@NonNull Activity activity){
        // Closes a dialog this instance already shows, so calling show() twice does not leave two
        // open.
        dismissDialog();

        dialog = new BaseDialog.Builder(activity, "aw_dialog_account_login", AccountLoginDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), this::onCloseClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_register"), v -> new RegisterDialog().show(activity))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_show"), v->onTogglePasswordClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_login"), this::onLoginClick)
                .build();
        dialog.show();

        // The views are looked up only after show(); onTogglePasswordClick and onLoginClick read
        // these fields, so they rely on this step.
        accountEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        passwordEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        passwordToggle = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        passwordEdit.setTransformationMethod(hidePasswordMethod);
    }

    private void onTogglePasswordClick(Activity activity, View v){
        passwordVisible = !passwordVisible;
        passwordEdit.setTransformationMethod(passwordVisible ? showPasswordMethod : hidePasswordMethod);
        // Puts the cursor back at the end of the text after the transformation swap, so typing
        // continues after the last character.
        passwordEdit.setSelection(passwordEdit.getText().length());
        passwordToggle.setImageResource(ResourceUtil.getDrawableId(activity, passwordVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
    }

    private void onLoginClick(View v){
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // An empty account stops here with a toast, and the password is checked only after that.
        if (Kits.Empty.check(account)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_account"));
            return;
        }
        // Login goes on only when Kits.checkPW accepts the password; otherwise this method does
        // nothing more.
        if (Kits.checkPW(password)){
            // The throttle is consulted only for input that passed both checks.
            if (ClickUtils.isFastClick()) {
                LogTool.e("登录防爆点击");
                return;
            }

            // The typed password goes through MD5Util.md5Encode before LoginHelper.login; the two
            // null arguments and LOGIN_USER match the saved-password path in LoginDialog.login.
            LoginHelper.login(account, MD5Util.md5Encode(password), null, null, "LOGIN_USER");
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    /**
     * With no dialog yet, as before the first show(), this does nothing.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
