/*
 * Runs a reset-password flow: a dialog collects a phone number, a verification code and a new
 * password typed twice, asks the server to send a code, then submits the new password. The stored
 * is_bind_mobile value decides which phone is used: bound accounts see their saved number with the
 * phone field hidden, and others type one. View fields are set only once show builds the dialog,
 * so sendVerifyCode and submitNewPassword depend on show having succeeded. On success, the stored
 * user info is replaced, this dialog and the one registered under AlterPasswordHelper's name
 * close, and the float ball web view reloads.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.SdkApiClient;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;
import dialog.DialogManager;

public class ForgetPasswordDialog {
    public BaseDialog dialog;
    /**
     * Read from AwSDK.mActivity when the object is constructed, so an existing instance keeps that
     * activity.
     */
    public final Activity activity = AwSDK.mActivity;
    public final HideReturnsTransformationMethod showTransform = HideReturnsTransformationMethod.getInstance();
    /**
     * Both shared instances are swapped into the password fields by togglePasswordVisibility.
     */
    public final TransformationMethod passwordTransform = PasswordTransformationMethod.getInstance();

    // UI组件
    public ImageView newShowIcon, confirmShowIcon;
    public EditText phoneInput, verifyCodeInput, newPasswordInput, confirmPasswordInput;
    public SendVerifyCodeUtil verifyCodeSender;

    // 状态变量
    public boolean newPasswordVisible = false;
    /**
     * Both flags start false to match the password transform set in show. Each icon click flips
     * one flag and then applies it.
     */
    public boolean confirmPasswordVisible = false;
    /**
     * True only when the stored is_bind_mobile equals 1. It decides which views show and is sent
     * with both requests.
     */
    public boolean isBindMobile;

    public static void showFromMain() {
        // Defers both construction and show to MainLooper.
        MainLooper.getInstance().post(() -> new ForgetPasswordDialog().show());
    }

    public final void show() {
        // Closes a dialog held by this instance without the success side effects. On a fresh
        // instance dialog is null and this does nothing.
        dismiss(false);
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        // With no stored user info, or an is_bind_mobile that Kits reports empty, no dialog is
        // built and every view field stays null.
        if (dataBean != null && !Kits.Empty.check(dataBean.is_bind_mobile)) {
            isBindMobile = dataBean.is_bind_mobile == 1;
            dialog = new BaseDialog.Builder(activity, "aw_dialog_forget_pw", ForgetPasswordDialog.class.getName())
                    .widthDp(320)
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_new_show"), this::onNewShowClick)
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_again_show"), this::onConfirmShowClick)
                    .addViewOnclick(ResourceUtil.getId(activity, "tv_send"), this::onSendClick)
                    .addViewOnclick(ResourceUtil.getId(activity, "tv_alter"), this::onAlterClick)
                    .build();
            dialog.show();

            // 密码可见性切换图标
            newShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
            confirmShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));

            // 密码输入框
            newPasswordInput = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
            confirmPasswordInput = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));

            // 设置默认隐藏密码
            newPasswordInput.setTransformationMethod(passwordTransform);
            confirmPasswordInput.setTransformationMethod(passwordTransform);

            phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
            verifyCodeInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
            TextView tvHint = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
            LinearLayout llMyPhone = dialog.findViewById(ResourceUtil.getId(activity, "ll_my_phone"));
            TextView tvMyPhone = dialog.findViewById(ResourceUtil.getId(activity, "tv_my_phone"));
            tvHint.setVisibility(isBindMobile ? View.GONE : View.VISIBLE);
            llMyPhone.setVisibility(isBindMobile ? View.VISIBLE : View.GONE);
            // The stored number is set even when its row is hidden for unbound accounts.
            tvMyPhone.setText(dataBean.mobile);

            // For a bound account the hidden phone field stays empty, and that empty text is what
            // both requests send along with isBindMobile true.
            phoneInput.setVisibility(isBindMobile ? View.GONE : View.VISIBLE);

            TextView tvSend = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
            // 初始化验证码发送工具
            verifyCodeSender = new SendVerifyCodeUtil(tvSend);
        }
    }


    private void onNewShowClick(View view) {
        newPasswordVisible = !newPasswordVisible;
        togglePasswordVisibility(newPasswordInput, newPasswordVisible, newShowIcon);
    }

    private void onConfirmShowClick(View view) {
        confirmPasswordVisible = !confirmPasswordVisible;
        togglePasswordVisibility(confirmPasswordInput, confirmPasswordVisible, confirmShowIcon);
    }

    private void onSendClick(View view) {
        sendVerifyCode();
    }

    private void onAlterClick(View view) {
        submitNewPassword();
    }


    /**
     * 发送验证码
     */
    public final void sendVerifyCode() {
        String phone = phoneInput.getText().toString();
        // Only onNext is overridden, so the countdown and toast follow success alone; other
        // outcomes go to BaseHttpListener's own handling.
        SdkApiClient.sendFindPwdCode(activity, isBindMobile, phone, "forgetPwd", new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult data) {
                super.onNext(data);
                verifyCodeSender.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }

    private void onBackClick(View view) {
        dismiss(false);
    }

    /**
     * 切换密码可见性
     */
    public final void togglePasswordVisibility(EditText editText, boolean visible, ImageView imageView) {
        if (editText != null) {
            editText.setTransformationMethod(visible ? showTransform : passwordTransform);
            // Places the cursor after the last character once the transformation changes.
            editText.setSelection(editText.getText().length());
        }
        if (imageView != null) {
            // The icon follows the same flag: aw_icon_pw_show when the password is visible,
            // aw_icon_pw_hint when it is hidden.
            imageView.setImageResource(ResourceUtil.getDrawableId(activity, visible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
        }
    }

    /**
     * 提交新密码
     */
    public final void submitNewPassword() {
        String phone = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // 验证输入
        if (Kits.checkVerifyCode(verifyCode)
                && Kits.checkPW(newPassword)
                && Kits.checkPW(confirmPassword)) {
            // 检查两次输入密码是否一致
            if (!newPassword.equals(confirmPassword)) {
                ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
                return;
            }
            // confirmPassword is sent; at this point it equals newPassword.
            SdkApiClient.forgetPassword(activity, isBindMobile, phone, confirmPassword, verifyCode, new BaseHttpListener<LoginResultBean>() {
                @Override
                public void onNext(LoginResultBean data) {
                    super.onNext(data);
                    // The response's data replaces the stored user info before the dialogs close.
                    MMKVUtils.saveUserInfo(data.data);
                    ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
                    dismiss(true);
                    //浮球刷新
                    FloatBallHelper.get().webViewReLoad();

                }
            });
        }
    }

    public final void dismiss(boolean isSuccess) {
        // 密码修改成功
        if (isSuccess) {
            // A successful change also closes the dialog DialogManager tracks under
            // AlterPasswordHelper's class name. false, as passed by back and show, closes only
            // this one.
            DialogManager.dismissDialog(AlterPasswordHelper.class.getName());
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
