/*
 * Shows a dialog that collects a phone number and a verification code, asks the server to send the
 * code, and then binds the phone to the current account. checkBindPrompt opens the dialog
 * automatically at most once per calendar day. It does so only for unbound LOGIN_WEIXIN or
 * LOGIN_VISITOR accounts registered at least bindPromptDays ago. showBindDialog must run before
 * sendVerifyCode or bindPhone, because it assigns phoneInput, codeInput and codeSender, which
 * those methods read. In first-bind mode the close icon is hidden, the back key is consumed, and
 * binding goes through LoginHelper with the audit token; otherwise it goes through SdkApiClient
 * with the stored token.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.Date;

import api.SdkApiClient;
import app.ads.reward.LoginHelper;
import http.HttpError;

public class BindPhoneDialog {
    public final Activity activity;
    public BaseDialog dialog;
    public EditText phoneInput;
    public EditText codeInput;
    public SendVerifyCodeUtil codeSender;
    /**
     * Master switch for checkBindPrompt; while false, that method returns before reading any
     * stored data.
     */
    public static boolean shouldPromptBind;
    /**
     * Minimum number of whole days since new_game_user_regtime before the automatic prompt may
     * appear.
     */
    public static int bindPromptDays;

    /**
     * The activity is captured once here, so later changes to AwSDK.mActivity do not affect an
     * existing instance.
     */
    public BindPhoneDialog() {
        activity = AwSDK.mActivity;
    }

    public void showPhoneBinding() {
        showBindDialog(false, null);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Each check below returns early, so the dialog opens only when every condition passes.
     */
    public static void checkBindPrompt() {
        if (!shouldPromptBind) return;

        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) return;

        int isBindMobile = userInfo.is_bind_mobile;
        if (isBindMobile == 1) return;//已绑定手机号，不需要弹窗

        String type = userInfo.type;
        boolean isWechat = type.equals("LOGIN_WEIXIN");
        boolean isVisitor = type.equals("LOGIN_VISITOR");
        if (!isWechat && !isVisitor) return;//如果不是微信登录或游客登录，不显示弹窗

        //如果今天已经提示过了，就不需要再提示
        long lastEnterGameTime = MMKVUtils.getLastEnterGameTime();
        // The last-enter-game timestamp doubles as the last prompt time; it is written just before
        // the dialog opens below.
        Date lastPromptDate = new Date(lastEnterGameTime);
        if (Kits.isToday(lastPromptDate)) return;

        //注册天数达到指定天数才提示绑定
        long now = System.currentTimeMillis() / 1000;
        long newGameUserRegTime = userInfo.new_game_user_regtime;
        long diff = now - newGameUserRegTime;
        long diffDays = diff / (24 * 60 * 60);

        if (diffDays >= bindPromptDays) {
            MMKVUtils.setLastEnterGameTime(System.currentTimeMillis());
            new BindPhoneDialog().showPhoneBinding();
        }
    }

    public void showBindDialog(boolean isFirstBind, String auditToken) {
        // Closes any dialog this instance already holds, so calling this again replaces the dialog
        // instead of stacking a second one.
        dismissDialog();
        MMKVUtils.saveEventData("app_show_bind_phone");
        dialog = new BaseDialog.Builder(activity, "aw_dialog_bind_phone", BindPhoneDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_send"), v -> onSendClick(isFirstBind, v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_bind"), v -> onBindClick(isFirstBind, auditToken, v))
                .build();
        dialog.show();
        // The views are looked up after show() and kept in fields, because the click handlers read
        // them later.
        phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        codeInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tvSend = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // codeSender wraps the send button; send() is called on it only after the server accepts a
        // code request.
        codeSender = new SendVerifyCodeUtil(tvSend);
        //首次绑定：显示提示并禁止关闭
        if (isFirstBind) {
            TextView hintText = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
            hintText.setText(ResourceUtil.getString("aw_first_bind_phone_hint"));
            View ivClose = dialog.findViewById(ResourceUtil.getId(activity, "iv_close"));
            ivClose.setVisibility(View.INVISIBLE);
            //屏蔽返回键
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void onSendClick(boolean isFirstBind, View v) {
        sendVerifyCode(isFirstBind);
    }

    private void onBindClick(boolean isFirstBind, String auditToken, View v) {
        bindPhone(activity, isFirstBind, auditToken);
    }

    public final void sendVerifyCode(boolean isFirstBind) {
        String phone = phoneInput.getText().toString();
        // When the phone check fails, no request is made and codeSender is not started.
        if (!Kits.checkPhone(phone)) return;
        SdkApiClient.sendBindPhoneCode(activity, isFirstBind, phone, new BaseHttpListener<BaseHttpResult>() {
            @Override
            public void onFail(HttpError e) {
                super.onFail(e);
                // Error type 401 closes the dialog; any other failure leaves it open so the user
                // can retry.
                if (e.getType() == 401) {
                    dismissDialog();
                }
            }

            @Override
            public void onNext(BaseHttpResult result) {
                super.onNext(result);
                codeSender.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }

    public final void bindPhone(@NonNull Activity activity, boolean isFirstBind, String auditToken) {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (!Kits.checkPhone(phone)) {
            return;
        }
        if (!Kits.checkVerifyCode(code)) {
            return;
        }

        // This branch has no onFail override, so a failure leaves the dialog open. In first-bind
        // mode the close icon is hidden and back is blocked, so the user stays in the dialog.
        if (isFirstBind) {
            LoginHelper.bindPhoneForWeixin(phone, code, auditToken, new BaseHttpListener<LoginResultBean>() {
                @Override
                public void onNext(LoginResultBean loginResultBean) {
                    super.onNext(loginResultBean);
                    dismissDialog();
                }
            });
        } else {
            SdkApiClient.bindPhone(activity, phone, code, MMKVUtils.getToken(), new BaseHttpListener<BaseHttpResult>() {
                @Override
                public void onFail(HttpError e) {
                    super.onFail(e);
                    if (e.getType() == 401) {
                        dismissDialog();
                    }
                }

                @Override
                public void onNext(BaseHttpResult result) {
                    super.onNext(result);
                    // Marking the cached user as bound makes later checkBindPrompt calls return at
                    // the is_bind_mobile test.
                    LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                    if (userInfo != null) {
                        userInfo.is_bind_mobile = 1;
                        MMKVUtils.saveUserInfo(userInfo);
                    }
                    ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                    dismissDialog();
                    FloatBallHelper.get().webViewReLoad();
                }
            });
        }
    }
}
