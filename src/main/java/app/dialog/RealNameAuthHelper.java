/*
 * Drives the real-name verification dialog. A static entry posts work through MainLooper, where a
 * fresh instance checks splash completion, login and stored certification state. It then either
 * hands off to an external listener or fetches a config whose name_auth_repacket flag decides
 * bonus mode before showing the dialog. Static flags coordinate with other dialogs: while the
 * indulge hint or update dialog is up, the request is marked pending instead of shown, and
 * isAuthShowing blocks a second copy. Field watchers give live pass/error icons. Submitting
 * validates name and ID number, calls the certify API, applies the result to play-time state and
 * resumes a saved payment.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.SdkApiClient;
import app.ads.reward.LoginManager;
import app.ads.reward.PlayTimeManager;
import http.HttpError;
import text.SimpleTextWatcher;

/**
 * 描述：实名认证对话框
 */
public class RealNameAuthHelper {

    /**
     * Set per instance in showAuthNameDialog; dismissDialog only closes a dialog built by the same
     * instance.
     */
    public BaseDialog dialog;

    /* ---- 静态状态 ---- */

    /** 实名认证对话框显示中的标记 */
    public static volatile boolean isAuthShowing = false;
    /** 其他弹窗显示时被推迟的实名弹窗标记 */
    public static volatile boolean pendingAuthDialog = false;
    /** 实名弹窗是否隐藏切换账号按钮 */
    public static volatile boolean hideSwitchAccount = false;
    /**
     * Rendered as HTML into the message view each time the dialog is built; it is read here but
     * not assigned in this class.
     */
    public static String authMsg;
    /**
     * This field and the two below are saved before the mutual-exclusion checks, so a deferred
     * request keeps its payment, bonus mode and bonus text for a later showing.
     */
    public static PayHandData pendingPayData;
    public static boolean isBonusAuth;
    public static String bonusMsg;

    /* ---- 实名认证输入 ---- */

    public Drawable passIcon;
    public Drawable errorIcon;
    public EditText nameEdit;
    public ImageView nameHintIcon;
    public EditText idCardEdit;
    public ImageView idCardHintIcon;
    /**
     * Hold the last submitted values, with the name's dot variants already mapped to the middle
     * dot.
     */
    public String name;
    public String idCard;

    /* ================================================================
     * 静态入口
     * ================================================================ */

    public static void checkAndShowAuth() {
        // Does nothing while DialogFlags.payInProgress is set; otherwise asks for the non-bonus
        // dialog with no payment to resume.
        if (DialogFlags.payInProgress) return;
        showAuthDialog(false, null);
    }

    public static void showAuthDialog(boolean isBonus, PayHandData payHandData) {
        // A new instance is made per request and the work is posted through MainLooper, so
        // instances share state only through the static fields.
        MainLooper.getInstance().post(() -> new RealNameAuthHelper().requestAuth(isBonus, payHandData));
    }

    /* ---- 内部方法 ---- */

    public final void requestAuth(boolean isBonus, PayHandData payHandData) {
        // Refuses with a wait-for-init toast until the splash flow has set splashDone.
        if (!SplashAdHelper.splashDone) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return;
        }
        if (LoginManager.checkLoggedIn()) return;
        dismissDialog();
        LoginResultBean.DataBean loginData = MMKVUtils.getUserInfo();
        // Stored user info with is_cert equal to "1" ends the request with an already-verified
        // toast; when no user info is stored, the request goes on to the dialog.
        if (loginData != null && loginData.is_cert.equals("1")) {
            ToastUtil.toast(ResourceUtil.getString("aw_is_real_name"));
            return;
        }
        // A registered external listener replaces the built-in dialog entirely: it receives true
        // and the caller's isBonus, and no config is fetched.
        if (AwSDK.showAuthNameListener != null) {
            AwSDK.showAuthNameListener.showAuthName(true, isBonus);
            return;
        }
        // Bonus mode and its message come from the fetched config, not from the isBonus argument:
        // only name_auth_repacket == 1 turns it on. A null reply and a failed request both fall
        // back to the plain dialog, so the dialog still shows when the config call fails.
        SdkApiClient.fetchRedWhiteConfig(new BaseHttpListener<RedWhiteConfigBean>() {
            @Override
            public void onNext(RedWhiteConfigBean o) {
                if (o != null && o.data != null && o.data.name_auth_repacket == 1)
                    showAuthNameDialog(payHandData, true, o.data.name_auth_repacket_msg, true);
                else showAuthNameDialog(payHandData, false, "", true);
            }

            @Override
            public void onFail(HttpError error) {
                showAuthNameDialog(payHandData, false, "", true);
            }
        });
    }

    /* ---- 实名认证 UI ---- */

    public void showAuthNameDialog(PayHandData payData, boolean isBonus, String bonus, boolean show) {

        // The open event is recorded on every call, including calls that are then deferred or
        // blocked below.
        MMKVUtils.saveEventData("app_realname_open");

        // With show false the earlier static payment and bonus state is kept; requestAuth always
        // passes true.
        if (show) {
            pendingPayData = payData;
            isBonusAuth = isBonus;
            bonusMsg = bonus;
        }

        /* ---- 互斥：其他弹窗仍显示时，推迟本弹窗 ---- */
        if (IndulgeHintDialog.hintShowing) {
            pendingAuthDialog = true;
            return;
        }
        if (UpdateDialog.dialogShowing) {
            pendingAuthDialog = true;
            return;
        }
        // Blocks a second auth dialog while one is open. The flag is cleared by the dismiss
        // listener below, or at once when there is no live activity to show the dialog on.
        if (isAuthShowing) {
            LogTool.e("正在显示实名弹窗");
            return;
        }
        isAuthShowing = true;
        // Clearing the pending mark here means a deferred request is consumed by whichever showing
        // happens next.
        pendingAuthDialog = false;

        final Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            isAuthShowing = false;
            return;
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_auth_name", RealNameAuthHelper.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_certification"), v -> onCertifyClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "contact_service"), v -> {
                    // A non-empty KEFU_MENU_URL opens in the float-ball web dialog; otherwise the
                    // contact dialog opens only when IS_SHOW_SERVICE_DIALOG is set.
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    else if (Constants.IS_SHOW_SERVICE_DIALOG) new ContactServiceDialog().show(activity);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_switch_account"), v -> onSwitchAccountClick(v))
                .build();
        dialog.show();
        // Consumes the back key so the dialog cannot be closed with it; all other keys pass
        // through.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) return true;
            return false;
        });
        dialog.setOnDismissListener(dialog1 -> isAuthShowing = false);
        dialog.findViewById(ResourceUtil.getId(activity, "contact_service")).setVisibility(Kits.Empty.check(Constants.KEFU_MENU_URL) ? View.GONE : View.VISIBLE);
        // Loaded once per showing and shared by both text watchers.
        passIcon = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_icon_pass"));
        errorIcon = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_icon_error"));
        ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"))).setText(Html.fromHtml(authMsg));
        nameEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_name"));
        nameHintIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_name_hint"));
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nameInput = s.toString();
                // Empty input hides the icon, so a cleared field shows neither pass nor error.
                if (Kits.Empty.check(nameInput)) {
                    nameHintIcon.setVisibility(View.GONE);
                } else {
                    // Bullet, full stop and ideographic stop are mapped to the middle dot before
                    // checking, the same mapping submitAuth applies; e.g. "a.b" is checked as
                    // "a·b". The field text itself is not changed.
                    nameInput = nameInput.replace("•", "·").replace(".", "·").replace("。", "·");
                    nameHintIcon.setVisibility(View.VISIBLE);
                    nameHintIcon.setImageDrawable(Kits.checkName(nameInput) ? passIcon : errorIcon);
                }
            }
        });
        idCardEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_idcard"));
        idCardHintIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_idcard_hint"));
        idCardEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String idCardInput = s.toString();
                if (Kits.Empty.check(idCardInput)) {
                    idCardHintIcon.setVisibility(View.GONE);
                } else {
                    idCardHintIcon.setVisibility(View.VISIBLE);
                    // The live check passes false as the second argument where submitAuth passes
                    // true; the icon only shows pass or fail.
                    idCardHintIcon.setImageDrawable(Kits.checkIdCard(idCardInput, false) ? passIcon : errorIcon);
                }
            }
        });
        // Bonus text shows only when bonus mode is on and the message is non-empty; e.g. bonus
        // mode with "" stays hidden because the empty check below overrides the first setting.
        TextView tvBonus = dialog.findViewById(ResourceUtil.getId(activity, "tv_auth_bonus"));
        tvBonus.setText(bonusMsg);
        tvBonus.setVisibility(isBonusAuth ? View.VISIBLE : View.GONE);
        if (Kits.Empty.check(bonusMsg)) tvBonus.setVisibility(View.GONE);
        ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_certification"))).setText(ResourceUtil.getString(isBonusAuth ? "aw_get_bonus" : "aw_promptly_auth"));
        // Static flag, so it applies to every later showing until it is reset.
        if (hideSwitchAccount) {
            View btnSwitch = dialog.findViewById(ResourceUtil.getId(activity, "tv_switch_account"));
            btnSwitch.setVisibility(View.GONE);
        }

    }

    private void onSwitchAccountClick(View v) {
        // When both a gift code and a gift image are configured, the retain-gift dialog opens and
        // this dialog stays up; otherwise the switch event is logged, the dialog closes and the
        // login state is reset.
        if (!Kits.Empty.check(Constants.GIFT_CODE) && !Kits.Empty.check(Constants.GIFT_IMG_URL)) {
            RetainGiftDialog.show();
        } else {
            MMKVUtils.saveEventData("app_realname_switch");
            dismissDialog();
            LoginManager.resetLoginState(3);
        }
    }

    private void onCertifyClick(View v) {
        // Reads the static pending payment and bonus mode; a later showAuthNameDialog call that
        // saved new values changes what this submit uses.
        submitAuth(pendingPayData, isBonusAuth);
    }

    public final void submitAuth(PayHandData payHandData, boolean isBonus) {
        // Rapid repeated taps are dropped before the fields are read, so a quick double tap sends
        // at most one request.
        if (ClickUtils.isFastClick()) return;
        name = nameEdit.getText().toString();
        idCard = idCardEdit.getText().toString();
        // Both fields empty gets a mode-specific toast; an empty name alone gets the name prompt
        // below.
        if (Kits.Empty.check(name) && Kits.Empty.check(idCard)) {
            if (isBonus) {
                ToastUtil.toast(ResourceUtil.getString("aw_real_hint_white_user"));
            } else {
                ToastUtil.toast(ResourceUtil.getString("aw_please_input_idcard_and_name"));
            }
            return;
        }
        if (Kits.Empty.check(name)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }
        // Same separator mapping as the live watcher, so a name accepted by the icon passes here,
        // and the mapped form is what gets sent.
        name = name.replace("•", "·").replace(".", "·").replace("。", "·");
        if (!Kits.checkName(name)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }
        // A failed ID check returns without any toast from this method.
        if (!Kits.checkIdCard(idCard, true)) {
            return;
        }

        // 提交实名认证
        MMKVUtils.saveEventData("app_realname_start");
        SdkApiClient.certify(AwSDK.mActivity, name, idCard, new BaseHttpListener<AuthNameBean>() {
            @Override
            public void onNext(AuthNameBean o) {
                super.onNext(o);
                // The dialog closes on any successful reply before the body is checked, so a reply
                // with null data closes it without a success toast.
                dismissDialog();
                if (o != null && o.data != null) {
                    // When handleGovLimit returns true, the cert info is not applied, no success
                    // toast shows and the pending payment is not resumed.
                    if (PlayTimeManager.handleGovLimit(o.data.is_adult, o.data.left_play_time, o.data.msg, false))
                        return;
                    PlayTimeManager.applyCertInfo(o.data.is_adult, o.data.sex, o.data.age, o.data.birth_date, o.data.left_play_time, o.data.msg);
                    FloatBallHelper.get().webViewReLoad();
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));
                    // Resumes the saved payment only when it carries payData; a plain verification
                    // has no payment to resume.
                    if (payHandData != null && payHandData.payData != null) {
                        SdkApiClient.pay(payHandData.payType, payHandData.payData);
                    }
                }
            }
        });
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
