/*
 * Runs a phone login dialog with two modes, verification code and password, switched by two tab
 * buttons. show builds the dialog, binds every view into the public fields and starts in code
 * mode. The click handlers depend on those fields, so they work only after show has run. The
 * selected state of verifyLoginButton is the single record of the current mode. onLoginClick reads
 * it to decide between a code login and a password login, and the password is sent as an MD5 hash.
 * sendVerifyCode requests a login code for the typed phone number.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import api.SdkApiClient;
import app.ads.reward.LoginHelper;

/**
 * 手机登录弹窗
 */

public class PhoneLoginDialog {

    public BaseDialog dialog;
    public SendVerifyCodeUtil sendCodeUtil;
    public EditText phoneInput;
    public EditText verifyInput;
    public Button verifyLoginButton;
    public RelativeLayout verifyLayout;
    public EditText pwInput;
    public Button pwLoginButton;
    public RelativeLayout pwLayout;
    public ImageView showPwIcon;
    public boolean pwVisible;
    /**
     * Shared transformation instances that are swapped on pwInput. pwVisible starts false to match
     * the hidden transform applied in show.
     */
    public final HideReturnsTransformationMethod showPwTransform = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePwTransform = PasswordTransformationMethod.getInstance();


    public void show(@NonNull Activity activity) {
        dismissDialog();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_phone_login", PhoneLoginDialog.class.getName())
                .widthDp(320)//宽度
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_send"), v -> onSendClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_login"),this:: onLoginClick)
                .addViewOnclick(ResourceUtil.getId(activity, "bt_verify_login"), v -> onVerifyTabClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "bt_pd_login"), v -> onPwTabClick(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_show"), v -> onShowPwClick(activity, v))
                .build();
        dialog.show();
        phoneInput =dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        verifyInput =dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView sendBtn = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // Wraps the send button so it can be updated by sendCodeUtil.send() once a code request
        // succeeds.
        sendCodeUtil=new SendVerifyCodeUtil(sendBtn);
        showPwIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        pwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        // The password starts masked, which agrees with pwVisible being false.
        pwInput.setTransformationMethod(hidePwTransform);
        verifyLoginButton =dialog.findViewById(ResourceUtil.getId(activity, "bt_verify_login"));
        pwLoginButton =dialog.findViewById(ResourceUtil.getId(activity, "bt_pd_login"));
        verifyLayout =dialog.findViewById(ResourceUtil.getId(activity, "rl_verify_layout"));
        pwLayout =dialog.findViewById(ResourceUtil.getId(activity, "rl_pw_layout"));
        // Sets the initial mode: code tab selected in the theme colour with its layout shown, and
        // the password tab grey with its layout gone.
        updateTabState(activity, true, "aw_theme_color", false, "aw_color_5d5d5d", View.VISIBLE, View.GONE);
    }

    private void onBackClick(View view) {
        dismissDialog();
    }

    private void onSendClick(Activity activity, View view) {
        sendVerifyCode(activity);
    }

    private void onLoginClick(View view) {
        String number = phoneInput.getText().toString();
        // An invalid phone number stops the login before either mode is checked.
        if (!Kits.checkPhone(number)) {
            return;
        }
        // The mode comes from the tab's selected state, which only updateTabState sets.
        if (verifyLoginButton.isSelected()) {
            String verifyCode = verifyInput.getText().toString();
            if (!Kits.checkVerifyCode(verifyCode)) return;
            //防止重复点击
            if (ClickUtils.isFastClick()) {
                LogTool.e("登录防爆点击");
                return;
            }
            // Code login passes the raw code and no password, tagged "LOGIN_PHONE".
            LoginHelper.login(null, null, number, verifyCode, "LOGIN_PHONE");
        } else {
            String pw = pwInput.getText().toString();
            if (!Kits.checkPW(pw)) return;
            //防止重复点击
            if (ClickUtils.isFastClick()) {
                LogTool.e("登录防爆点击");
                return;
            }
            // Password login passes the MD5 of the typed password and no code, tagged
            // "LOGIN_PHONE_PWD".
            LoginHelper.login(null, MD5Util.md5Encode(pw), number, null, "LOGIN_PHONE_PWD");
        }
    }

    private void onVerifyTabClick(Activity activity, View view) {
        // Tapping the tab that is already active does nothing, so the views are not redrawn again.
        if (verifyLoginButton.isSelected()) return;
        updateTabState(activity,true, "aw_theme_color", false, "aw_color_5d5d5d", View.VISIBLE, View.GONE);
    }

    private void onPwTabClick(Activity activity, View view) {
        if (pwLoginButton.isSelected()) return;
        updateTabState(activity,false, "aw_color_5d5d5d", true, "aw_theme_color", View.GONE, View.VISIBLE);
    }

    /**
     * 更新登录页面状态
     *
     * @param verifyBtnSelect        验证码登录按钮是否选中
     * @param verifyBtnColor         验证码登录按钮文字颜色资源名
     * @param pwBtnSelect            密码登录按钮是否选中
     * @param pwBtnColor             密码登录按钮文字颜色资源名
     * @param verifyLayoutVisibility 验证码布局的可见性
     * @param pwLayoutVisibility     密码布局的可见性
     */
    public void updateTabState(@NonNull Activity activity, boolean verifyBtnSelect, String verifyBtnColor, boolean pwBtnSelect, String pwBtnColor, int verifyLayoutVisibility, int pwLayoutVisibility) {

        // Callers must pass a matching set: the selected tab gets "aw_theme_color" and a VISIBLE
        // layout, the other gets "aw_color_5d5d5d" and GONE. onLoginClick trusts the selected flag
        // alone.
        verifyLoginButton.setSelected(verifyBtnSelect);
        verifyLoginButton.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, verifyBtnColor)));
        pwLoginButton.setSelected(pwBtnSelect);
        pwLoginButton.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, pwBtnColor)));
        verifyLayout.setVisibility(verifyLayoutVisibility);
        pwLayout.setVisibility(pwLayoutVisibility);
    }

    private void onShowPwClick(Activity activity, View view) {
        // Each tap flips the flag, so the first tap reveals the password and the second masks it
        // again.
        pwVisible = !pwVisible;
        pwInput.setTransformationMethod(pwVisible ? showPwTransform : hidePwTransform);
        // Moves the caret to the end of the text after the transformation is swapped.
        pwInput.setSelection(pwInput.getText().length());
        showPwIcon.setImageResource(ResourceUtil.getDrawableId(activity, pwVisible
                ? "aw_icon_pw_show"
                : "aw_icon_pw_hint"));
    }

    public final void sendVerifyCode(@NonNull Activity activity) {
        String phone = phoneInput.getText().toString();
        // Nothing is requested for an invalid number, and the send button is left as it is.
        if (!Kits.checkPhone(phone)) return;

        // sendCodeUtil.send() and the toast run only when the request succeeds. Failures go to the
        // base listener's handling.
        SdkApiClient.sendRegisterCode(activity, phone, "login", new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onNext(BaseHttpResult baseHttpResult) {
                super.onNext(baseHttpResult);
                sendCodeUtil.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }


    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
