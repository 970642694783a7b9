/*
 * Shows a change-password dialog with three masked fields: old, new and repeat. Each field has an
 * eye icon that flips its own visibility flag and swaps the field's transformation method and
 * icon. showDialog must run before any click handler or submitPassword, because it builds the
 * dialog and fills the EditText and ImageView fields they read. Submitting checks all three inputs
 * with Kits.checkPW and requires the new and repeated passwords to match. It then sends them
 * through SdkApiClient.changePassword, and on a successful reply saves the returned user data and
 * closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.SdkApiClient;

/**
 * 描述：修改密码对话框
 */
public class AlterPasswordHelper {

    /**
     * Captured once in the constructor from AwSDK.mActivity and used to build the dialog and
     * resolve resource ids, so a later change to that static field is not seen by this instance.
     */
    public final Activity activity;
    public BaseDialog dialog;

    /* ---- 密码可见性状态 ---- */
    public final HideReturnsTransformationMethod showPwMethod;
    /**
     * Masking method shared by all three fields: each starts masked in showDialog and returns to
     * it whenever its flag flips back to false.
     */
    public final TransformationMethod hidePwMethod;
    /**
     * Visibility flags start false, matching the masked state set in showDialog; each toggle flips
     * one flag and then applies it.
     */
    public boolean oldPwVisible;
    public boolean newPwVisible;
    public boolean againPwVisible;

    /* ---- EditText / ImageView ---- */
    public EditText oldPwEdit;
    public ImageView oldPwEye;
    public EditText newPwEdit;
    public ImageView newPwEye;
    public EditText againPwEdit;
    public ImageView againPwEye;

    /**
     * Both transformation methods come from the platform's getInstance() singletons, so every
     * helper holds the same shared instances.
     */
    public AlterPasswordHelper() {
        showPwMethod = HideReturnsTransformationMethod.getInstance();
        hidePwMethod = PasswordTransformationMethod.getInstance();
        activity = AwSDK.mActivity;
    }

    public void showDialog() {
        // Closes a dialog this same instance built earlier before the reference is replaced, so
        // repeated calls on one instance leave only one dialog open.
        dismissDialog();
        // Click targets are registered by resource name and resolved at runtime; the
        // forgot-password link opens a separate dialog without closing this one.
        dialog = new BaseDialog.Builder(activity, "aw_dialog_alter_pw", AlterPasswordHelper.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_old_show"), v -> toggleOldPw(v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_new_show"), v -> toggleNewPw(v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_again_show"), v -> toggleAgainPw(v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_forget_pw"), v -> ForgetPasswordDialog.showFromMain())
                .addViewOnclick(ResourceUtil.getId(activity, "tv_alter"), v -> onSubmitClick(v))
                .build();
        dialog.show();
        // Stored in fields read later by the toggle handlers and submitPassword; setPwVisible
        // skips a null view, but submitPassword reads all three edits directly.
        oldPwEye = dialog.findViewById(ResourceUtil.getId(activity, "iv_old_show"));
        newPwEye = dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
        againPwEye = dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));
        oldPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_old_pw"));
        newPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        againPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));
        // All three fields start masked, matching the initial false visibility flags.
        oldPwEdit.setTransformationMethod(hidePwMethod);
        newPwEdit.setTransformationMethod(hidePwMethod);
        againPwEdit.setTransformationMethod(hidePwMethod);
    }

    /* ---- 按钮事件 ---- */

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void toggleOldPw(View v) {
        // Flip first, then apply, so the field and icon always show the new flag value; the first
        // tap on a masked field reveals it.
        oldPwVisible = !oldPwVisible;
        setPwVisible(oldPwEdit, oldPwVisible, oldPwEye);
    }

    private void toggleNewPw(View v) {
        newPwVisible = !newPwVisible;
        setPwVisible(newPwEdit, newPwVisible, newPwEye);
    }

    private void toggleAgainPw(View v) {
        againPwVisible = !againPwVisible;
        setPwVisible(againPwEdit, againPwVisible, againPwEye);
    }

    private void onSubmitClick(View v) {
        submitPassword();
    }

    /* ---- 工具 ---- */

    public final void setPwVisible(EditText et, boolean visible, ImageView eye) {
        // After the method switch the cursor is put back after the last character, e.g. at index 6
        // for "abc123", so typing continues at the end.
        if (et != null) {
            et.setTransformationMethod(visible ? showPwMethod : hidePwMethod);
            et.setSelection(et.getText().length());
        }
        if (eye != null) {
            eye.setImageResource(ResourceUtil.getDrawableId(activity,
                    visible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
        }
    }

    /**
     * Null check lets this run before any dialog exists, as showDialog does on its first call.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /* ---- 提交 ---- */

    public final void submitPassword() {
        String oldPw = oldPwEdit.getText().toString();
        String newPw = newPwEdit.getText().toString();
        String againPw = againPwEdit.getText().toString();
        // Any input failing Kits.checkPW ends the submit without a request, and this method itself
        // shows no message for that case; the old password is checked first.
        if (!Kits.checkPW(oldPw)
                || !Kits.checkPW(newPw)
                || !Kits.checkPW(againPw)) {
            return;
        }
        // The match check runs only after all three pass the format check; e.g. "abc123" against
        // "abc124" shows the mismatch toast and sends nothing.
        if (!newPw.equals(againPw)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }
        // Both the new password and its repeat are sent. Only onNext is overridden, so when the
        // request fails the dialog stays open and the base listener's handling applies.
        SdkApiClient.changePassword(activity, oldPw, newPw, againPw,
                new BaseHttpListener<LoginResultBean>() {
                    @Override
                    public void onNext(LoginResultBean result) {
                        super.onNext(result);
                        // The reply's user data replaces the stored login info before the success
                        // toast and close.
                        MMKVUtils.saveUserInfo(result.data);
                        ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
                        dismissDialog();
                    }
                });
    }
}
