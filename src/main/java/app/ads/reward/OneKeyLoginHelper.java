/*
 * Runs phone-number one-key login through PhoneNumberAuthHelper and falls back to the phone or
 * main login dialogs. initOneKeyLogin creates the shared helper once, and only when a server
 * login-type list contains "LOGIN_ONEKEY". It registers a token listener that calls
 * LoginHelper.login with "LOGIN_ONEKEY" when a login token arrives. requestLoginToken configures
 * the auth page and asks for a token, or opens PhoneLoginDialog when the helper is null or
 * oneKeyEnabled is false. prefetchLoginPage and configureAuthUi use authHelper directly, so
 * initOneKeyLogin must have created it first.
 */
package app.ads.reward;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.R;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import app.dialog.MainLoginDialog;
import app.dialog.PhoneLoginDialog;
import dialog.DialogManager;

//手机号一键登录
public class OneKeyLoginHelper {
    /**
     * Null until initOneKeyLogin passes its checks; hideLoading, requestLoginToken and
     * quitLoginPage test it for null before use.
     */
    public static PhoneNumberAuthHelper authHelper;
    /**
     * Set when the auth page is requested and cleared when a prefetch succeeds or one-key is
     * unavailable; a prefetch failure while it is set opens MainLoginDialog.
     */
    public static boolean oneKeyFlag; //一键登录开启标记
    /**
     * Any token or prefetch failure clears it, and a token success sets it again.
     */
    public static boolean oneKeyEnabled = true; //false走账号登录
    /**
     * Set before the helper is created, so a second call returns early; volatile makes the write
     * visible to other threads.
     */
    public static volatile boolean initialized;

    /**
     * Returns the value it just stored.
     */
    public static boolean setOneKeyFlag(boolean oneKeyFlag) {
        OneKeyLoginHelper.oneKeyFlag = oneKeyFlag;
        return oneKeyFlag;
    }

    //重新预取号
    public static void retryPrefetchLoginPage() {
        prefetchLoginPage();
    }

    //判断是否在一键登录进度中
    public static boolean isOneKeyFlag() {
        return oneKeyFlag;
    }

    /**
     * 隐藏loading
     */
    public static void hideLoading() {
        if (authHelper != null) {
            authHelper.hideLoginLoading();
        }
    }

    //初始化一键登录
    public static void initOneKeyLogin() {
        if (initialized) {
            return;
        }
        // Returns without setting initialized, so a later call can try again once the server lists
        // arrive.
        if (Kits.Empty.check(Constants.LOGIN_TYPE_LIST1) && Kits.Empty.check(Constants.LOGIN_TYPE_LIST2)) {
            return;
        }
        boolean oneKeyInList1 = !Kits.Empty.check(Constants.LOGIN_TYPE_LIST1) && Constants.LOGIN_TYPE_LIST1.contains("LOGIN_ONEKEY");
        boolean oneKeyInList2 = !Kits.Empty.check(Constants.LOGIN_TYPE_LIST2) && Constants.LOGIN_TYPE_LIST2.contains("LOGIN_ONEKEY");
        if (!oneKeyInList1 && !oneKeyInList2) {
            LogTool.e("服务端接口未配置手机一键登录");
            return;
        }
        initialized = true;
        // Each callback parses the JSON result with TokenRet.fromJson and branches on its code;
        // parse errors are caught and printed.
        authHelper = PhoneNumberAuthHelper.getInstance(AwSDK.mActivity, new TokenResultListener() {
            @Override
            public void onTokenFailed(String s) {
                LogTool.e("获取token失败：" + s);
                // After any token failure, the next requestLoginToken goes straight to
                // PhoneLoginDialog.
                oneKeyEnabled = false;
                try {
                    TokenRet ret = TokenRet.fromJson(s);
                    // The page is closed with tryFallback true, so no MainLoginDialog opens alongside
                    // the phone login dialog.
                    if ("600002".equals(ret.getCode())) {
                        //关闭一键登录页面
                        quitLoginPage(true);

                        //账号登录
                        new PhoneLoginDialog().show(AwSDK.mActivity);
                    }
                    // This code shows the SDK message and hides the loading, but leaves the auth
                    // page open.
                    if ("600011".equals(ret.getCode())) {
                        ToastUtil.toast(ret.getMsg());
                        hideLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet ret = TokenRet.fromJson(s);
                    //本机终端网络环境支持一键登录
                    if ("600024".equals(ret.getCode())) {
                        LogTool.e("\u672c\u673a\u7ec8\u7aef\u2f79\u7edc\u73af\u5883\u2f40\u6301\u2f00\u952e\u767b\u5f55" + s);
                        //重新调用预取号和加速
                        retryPrefetchLoginPage();
                    }
                    //唤起授权页成功
                    if ("600001".equals(ret.getCode())) {
                        LogTool.e("唤起授权页成功：" + s);
                    }
                    //获取loginToken成功
                    if ("600000".equals(ret.getCode())) {
                        LogTool.e("获取token成功");
                        oneKeyEnabled = true;

                        // A fast repeat click drops this token: no login request is sent and the
                        // page stays open.
                        if (ClickUtils.isFastClick()) {
                            LogTool.e("登录防爆点击");
                            return;
                        }
                        // Only the loading is hidden here; LoginHelper.login's callbacks close the
                        // page, with true on success and false on failure.
                        hideLoading();
                        // 登录操作
                        LoginHelper.login(null, null, null, ret.getToken(), "LOGIN_ONEKEY");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The environment check's outcome comes back through the token listener above, which may
        // retry the prefetch.
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(Constants.PHONE_ONE_KEY_SECRET);
        // 检测一键登录是否可用
        authHelper.checkEnvAvailable(2);
    }

    /**
     * Both configs are removed first, so repeated calls from requestLoginToken don't stack a
     * second action bar or switch view.
     */
    public final void configureAuthUi() {
        // 如果之前配置过，先清除之前设置
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();

        // Locks the auth page to the game's orientation from IS_LANDSCAPE.
        int orientation = Constants.IS_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        WindowManager wm = (WindowManager) AwSDK.mActivity.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.aw_custom_port_dialog_action_bar, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {

                        View dialogCancel = findViewById(R.id.iv_back);
                        dialogCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passing false shows MainLoginDialog when no other dialog is open.
                                quitLoginPage(false);
                            }
                        });
                    }
                })
                .build());
        // "切换账号"
        authHelper.addAuthRegistViewConfig("aw_switch_mobile", new AuthRegisterViewConfig.Builder()
                .setView(createSwitchMobileView(154))
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        // 关闭一键登录（只关闭，不另弹登录框）
                        quitLoginPage(true);
                        // 账号登录
                        new PhoneLoginDialog().show(AwSDK.mActivity);

                    }
                }).build());
        // Sizes and offsets are plain numbers: a 320 by 280 dialog, a 280 by 42 button with 30
        // side margins, and the button, number, slogan and privacy offsets given here.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavColor(Color.parseColor("#ff7A0f"))
                .setLogoHidden(false) //true则隐藏logo

                .setAppPrivacyOne(ResourceUtil.getString("aw_user_agreement"), Constants.AGREEMENT_URL)
                .setAppPrivacyTwo(ResourceUtil.getString("aw_privacy_tactics"), Constants.PRIVACY_URL)
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#ff7A0f"))
                .setPrivacyOffsetY(182)
                .setWebNavColor(Color.parseColor("#ff7A0f"))
                .setSwitchAccHidden(true)//切换到其他按钮 true隐藏，false显示
                .setLogBtnToastHidden(false)
                .setNumFieldOffsetY(14) //设置电话号码控件的y偏移
                .setNumberSizeDp(20)
                .setLogBtnWidth(280)
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnHeight(42)
                .setLogBtnTextSizeDp(16)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnOffsetY(84)//设置登录按钮y偏移
                .setSloganOffsetY(42)
                .setSloganTextSizeDp(12)
                .setAuthPageActIn("aw_in_activity", "aw_out_activity")
                .setAuthPageActOut("aw_in_activity", "aw_out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogWidth(320)
                .setDialogHeight(280)
                .setScreenOrientation(orientation) //屏幕方向
                .create());
    }

    /**
     * On failure, one-key is turned off and, if a page request is pending through oneKeyFlag,
     * MainLoginDialog opens. On success, oneKeyFlag is cleared.
     */
    public static void prefetchLoginPage() {
        // 预取号
        authHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenFailed(String vendor, String ret) {
                LogTool.e("预取号失败：, " + ret);
                oneKeyEnabled = false;

                if (isOneKeyFlag()) {
                    new MainLoginDialog().show(AwSDK.mActivity);
                }

            }

            @Override
            public void onTokenSuccess(String vendor) {
                LogTool.e("预取号成功: " + vendor);
                setOneKeyFlag(false);
            }
        });

    }

    //手动拉起一键登录页面
    public void requestLoginToken(int timeout) {
        // Example: after a token failure oneKeyEnabled is false, so the flag is cleared and
        // PhoneLoginDialog opens instead of the auth page.
        if (authHelper != null && oneKeyEnabled) {
            setOneKeyFlag(true);
            // The UI is registered before getLoginToken, so the page opens with the custom action
            // bar and switch view.
            configureAuthUi();
            authHelper.getLoginToken(AwSDK.mActivity, timeout);
        } else {
            setOneKeyFlag(false);
            //走账号登录，弹出账号登录页面
            new PhoneLoginDialog().show(AwSDK.mActivity);
        }
    }

    /**
     * Builds a TextView 50dp tall, centered horizontally, with a top margin of offsetY dp in 13sp
     * accent-colored text. configureAuthUi passes 154, which places it 154dp down.
     */
    public View createSwitchMobileView(int offsetY) {
        TextView textView = new TextView(AwSDK.mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(50));
        layoutParams.setMargins(0, DensityUtil.dp2px(offsetY), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textView.setText(R.string.aw_switch_mobile);
        textView.setTextColor(Color.parseColor("#ff7A0f"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * With true, the page is only closed. With false, MainLoginDialog opens too, but only when
     * DialogManager holds no dialogs.
     */
    public static void quitLoginPage(boolean tryFallback) {
        // With a null helper, only the fallback step below runs.
        if (authHelper != null) {
            authHelper.hideLoginLoading();
            //关闭授权页
            authHelper.quitLoginPage();
        }
        // The token-failure path and the switch button pass true and open PhoneLoginDialog
        // themselves, so MainLoginDialog does not open over it.
        if (tryFallback) {
            return;
        }
        // 没有其他弹框时显示登录弹框
        if (Kits.Empty.check(DialogManager.getDialogs())) {
            new MainLoginDialog().show(AwSDK.mActivity);
        }
    }
}
