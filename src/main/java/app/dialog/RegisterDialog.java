/*
 * Account registration dialog with a password visibility toggle. show inflates the layout, keeps
 * the account, password and toggle views, and starts with the password masked. The register button
 * checks the input locally and hands the account and an MD5 hash of the password to
 * LoginHelper.register. The close button only dismisses the dialog.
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
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class RegisterDialog {

    public BaseDialog dialog;
    public EditText accountEdit;
    public EditText passwordEdit;
    public ImageView passwordToggle;
    /**
     * Starts false to match the masking transformation that show applies.
     */
    public boolean passwordVisible;
    /**
     * Both transformation methods are framework singletons that the toggle swaps on the password
     * field.
     */
    public final HideReturnsTransformationMethod showPasswordMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePasswordMethod = PasswordTransformationMethod.getInstance();

    //显示账号注册界面
    public void show(@NonNull Activity activity){
        // 1.dump统计信息
        MMKVUtils.saveEventData("app_register_account");

        dismissDialog();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_account_register", RegisterDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), this::onCloseClick)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_show"), v->onTogglePasswordClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_register"), this::onRegisterClick)
                .build();
        dialog.show();

        accountEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        passwordEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        passwordToggle = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        passwordEdit.setTransformationMethod(hidePasswordMethod);
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void onTogglePasswordClick(Activity activity, View v){
        passwordVisible = !passwordVisible;
        passwordEdit.setTransformationMethod(passwordVisible ? showPasswordMethod : hidePasswordMethod);
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text; for "abc" the cursor goes to position 3.
        passwordEdit.setSelection(passwordEdit.getText().length());
        passwordToggle.setImageResource(ResourceUtil.getDrawableId(activity, passwordVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
    }

    private void onRegisterClick(View v) {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (Kits.Empty.check(account)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_account"));
            return;
        }
        // Accounts need at least four characters: "abc" is rejected, while "abcd" goes on to the
        // password check.
        if (account.length() < 4){
            ToastUtil.toast(ResourceUtil.getString("aw_account_lenght_hint"));
            return;
        }
        // The fast-click check comes after validation, so taps rejected above never reach it.
        if (Kits.checkPW(password)){
            if (ClickUtils.isFastClick()) {
                LogTool.e("快速登录防爆点击");
                return;
            }

            // Only the MD5 hash of the password leaves this dialog, and the login type is fixed to
            // LOGIN_USER.
            LoginHelper.register(account, MD5Util.md5Encode(password), null, null, "LOGIN_USER", false);
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
