package login;

import static login.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.SdkHarness.*;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.reward.LoginManager;
import app.ads.reward.OneKeyLoginHelper;
import app.dialog.SplashAdHelper;
import wechat.WeChatEntryActivity;

/**
 * The login jobs as a player meets them, from AwSDK.startLogin to the game's LoginListener, in one
 * start of the SDK. The config lists one-key login first, which the device cannot do.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginJobs() throws Exception {
        account("alice", "secret1");
        server.configHook = data -> data.put("login_type1", JSONArray.parseArray("[\"LOGIN_ONEKEY\",\"LOGIN_PHONE\",\"LOGIN_USER\"]"));
        start();
        listen();
        AwSDK.getInstance().startLogin();

        chooserAndAccountLogin();
        oneKeySwitchView();
        tokenLoginAfterRestart();
        logoutAndSavedAccounts();
        visitorAndSwitchAccount();
        register();
        phoneLoginWithSmsCode();
        bannedAccount();
        weChat();
    }

    /** One-key is unavailable, so the chooser shows the config's other types; account login. */
    private void chooserAndAccountLogin() throws Exception {
        Dialog chooser = dialog("MainLoginDialog");
        assertEquals(str("aw_phone_number_login") + "," + str("aw_account_login"), rows(chooser));
        assertTrue("one-key was set up", OneKeyLoginHelper.initialized);
        assertTrue("the config's list is left whole", Constants.LOGIN_TYPE_LIST1.contains("LOGIN_ONEKEY"));
        assertEquals(View.GONE, view(chooser, "iv_back").getVisibility());

        pick(chooser, str("aw_account_login"));
        assertEquals(str("aw_read_agree_agreement"), toast());
        assertNull(showing("AccountLoginDialog"));

        click(chooser, "iv_select");
        pick(chooser, str("aw_account_login"));
        Dialog form = dialog("AccountLoginDialog");
        submit(form, "tv_login");
        assertEquals(str("aw_please_input_account"), toast());
        type(form, "et_account", "alice");
        type(form, "et_pw", "wrong12");
        submit(form, "tv_login");
        waitToast("密码错误");
        assertFalse(events.contains("login:alice"));

        type(form, "et_pw", "secret1");
        submit(form, "tv_login");
        waitFor(() -> events.contains("login:alice"));
        idle(0.5);
        assertNull("login dialogs closed", showing("AccountLoginDialog"));
        assertNull(showing("MainLoginDialog"));
        assertTrue(LoginManager.loggedIn);
        assertEquals("alice", MMKVUtils.getUserInfo().account);
    }

    /** The one-key page's switch view, with no SDK dialog open: the page closes and phone login opens alone. */
    private void oneKeySwitchView() throws Exception {
        new OneKeyLoginHelper().configureAuthUi();
        OneKeyLoginHelper.authHelper.viewConfigs.get("aw_switch_mobile").customInterface.onClick(AwSDK.mActivity);
        Dialog phone = dialog("PhoneLoginDialog");
        assertNull(showing("MainLoginDialog"));
        click(phone, "iv_back");
    }

    /**
     * The game starts again with the token saved (statics as a new process has them): the token
     * logs in with the welcome-back dialog. A banned account's token shows the ban and keeps the
     * token. A token the server refuses (401) ends the login, and a normal login then works.
     */
    private void tokenLoginAfterRestart() throws Exception {
        String token = MMKVUtils.getLocalToken();
        restart();
        Dialog welcome = dialog("AlreadyLoginDialog");
        assertEquals("alice", text(welcome, "tv_account"));
        waitFor(() -> events.lastIndexOf("login:alice") > events.indexOf("login:alice"));
        idle(1.6);
        assertFalse(welcome.isShowing());
        assertTrue(LoginManager.loggedIn);

        server.accounts.get("alice").banTime = "2099-12-31 00:00:00";
        restart();
        Dialog ban = dialog("BanDialog");
        assertTrue(text(ban, "tv_ban_time").contains("2099-12-31 00:00:00"));
        assertTrue(text(ban, "tv_account").contains("alice"));
        assertFalse("no logout on 410", events.contains("logout:2"));
        assertEquals(token, MMKVUtils.getLocalToken());
        click(ban, "tv_confirm");
        server.accounts.get("alice").banTime = null;

        LoginResultBean.DataBean saved = MMKVUtils.getFirstUserInfo();
        saved.token = "stale";
        MMKVUtils.saveUserInfo(saved);
        restart();
        waitFor(() -> events.contains("logout:2"));
        assertEquals("", MMKVUtils.getLocalToken());
        login("alice", "secret1");
        assertTrue(LoginManager.loggedIn);
    }

    private void restart() {
        LoginManager.loggedIn = false;
        SplashAdHelper.isSplashReady = false;
        AwSDK.getInstance().startLogin();
    }

    /** Logout tells the game and opens the saved-account picker; deleting and picking accounts. */
    private void logoutAndSavedAccounts() throws Exception {
        logout();
        Dialog picker = dialog(".LoginDialog");
        RecyclerView list = view(picker, "recyclerView");
        assertEquals(1, list.getChildCount());
        assertEquals("alice", rowText(list.getChildAt(0), "tv_account"));
        assertEquals("one account cannot be deleted", View.GONE, child(list.getChildAt(0), "iv_delete").getVisibility());
        // alice was logged out (no token) and has no saved password: her row opens the chooser
        Thread.sleep(510);
        list.getChildAt(0).performClick();
        idle(0.3);
        assertShown("MainLoginDialog");
        assertEquals("with a saved account the chooser can go back", View.VISIBLE, view(dialog("MainLoginDialog"), "iv_back").getVisibility());
    }

    private static String rowText(View row, String id) {
        return ((TextView) child(row, id)).getText().toString();
    }

    /** Visitor login from the second list; switch account logs out with code 1. */
    private void visitorAndSwitchAccount() throws Exception {
        String visitor = visitor();
        assertEquals("LOGIN_VISITOR", MMKVUtils.getUserInfo().type);
        assertEquals(str("aw_reg") + str("aw_success"), toast());

        AwSDK.getInstance().showSwitchAccountDialog();
        click(dialog("SwitchAccountDialog"), "tv_confirm");
        waitFor(() -> events.contains("logout:1"));
        assertFalse(LoginManager.loggedIn);
        Dialog picker = dialog(".LoginDialog");
        RecyclerView list = view(picker, "recyclerView");
        assertEquals(2, list.getChildCount());
        assertEquals(visitor, rowText(list.getChildAt(0), "tv_account"));
        child(list.getChildAt(1), "iv_delete").performClick();
        idle(0.3);
        assertEquals(1, list.getChildCount());
        assertEquals(1, MMKVUtils.getUserInfoList().size());
        assertEquals(visitor, MMKVUtils.getUserInfoList().get(0).account);
    }

    private void register() throws Exception {
        pick(chooser(), str("aw_account_login"));
        click(dialog("AccountLoginDialog"), "tv_register");
        Dialog form = dialog("RegisterDialog");
        type(form, "et_account", "bob");
        type(form, "et_pw", "secret2");
        submit(form, "tv_register");
        assertEquals(str("aw_account_lenght_hint"), toast());
        type(form, "et_account", "alice");
        submit(form, "tv_register");
        waitToast("账号已存在");
        type(form, "et_account", "bob1");
        submit(form, "tv_register");
        waitFor(() -> events.contains("login:bob1"));
        assertEquals(MD5Util.md5Encode("secret2"), server.accounts.get("bob1").pwd);
        logout();
    }

    /** Phone login is one-key first; one-key is unavailable, so the SMS form opens. */
    private void phoneLoginWithSmsCode() throws Exception {
        pick(chooser(), str("aw_phone_number_login"));
        Dialog form = dialog("PhoneLoginDialog");
        type(form, "et_phone", "1380000");
        click(form, "tv_send");
        assertEquals(str("aw_please_input_phone"), toast());
        type(form, "et_phone", "13800000001");
        click(form, "tv_send");
        waitFor(() -> server.smsCodes.containsKey("13800000001"));
        String code = server.smsCodes.get("13800000001");
        type(form, "et_verify", code.equals("000000") ? "111111" : "000000");
        submit(form, "tv_login");
        waitToast("验证码错误");
        int before = events.size();
        type(form, "et_verify", code);
        submit(form, "tv_login");
        waitFor(() -> events.size() > before && events.get(events.size() - 1).startsWith("login:"));
        assertEquals("LOGIN_PHONE", MMKVUtils.getUserInfo().type);
        assertEquals(1, MMKVUtils.getUserInfo().is_bind_mobile);
        logout();
    }

    /** Login of a banned account: the ban dialog with message, time and account; no login. */
    private void bannedAccount() throws Exception {
        server.accounts.get("alice").banTime = "2099-12-31 00:00:00";
        int before = events.size();
        pick(chooser(), str("aw_account_login"));
        Dialog form = dialog("AccountLoginDialog");
        type(form, "et_account", "alice");
        type(form, "et_pw", "secret1");
        submit(form, "tv_login");
        Dialog ban = dialog("BanDialog");
        assertEquals("账号已被封禁", text(ban, "tv_msg"));
        assertTrue(text(ban, "tv_account").contains("alice"));
        assertEquals(before, events.size());
        click(ban, "tv_confirm");
        click(form, "iv_back");
    }

    /**
     * WeChat is not installed: the SDK says so. A reply handed to the entry Activity logs in; a new
     * WeChat user binds a phone first (the dialog cannot be closed). Binding WeChat to the account
     * works the same way.
     */
    private void weChat() throws Exception {
        Dialog chooser = chooser();
        click(chooser, "tv_more_login_type");
        pick(chooser, str("aw_wx_login"));
        waitToast(str("aw_no_install_wechat_hint"));

        int before = events.size();
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "wx-code-1";
        reply.state = "login";
        weChatReply(reply);
        Dialog bind = dialog("BindPhoneDialog");
        assertEquals(View.INVISIBLE, view(bind, "iv_close").getVisibility());
        type(bind, "et_phone", "13800000002");
        click(bind, "tv_send");
        waitFor(() -> server.smsCodes.containsKey("13800000002"));
        type(bind, "et_verify", server.smsCodes.get("13800000002"));
        submit(bind, "tv_bind");
        waitFor(() -> events.size() > before && events.get(events.size() - 1).startsWith("login:"));
        String account = events.get(events.size() - 1).substring(6);
        assertEquals("13800000002", server.accounts.get(account).phone);
        assertFalse(server.accounts.get(account).openId.isEmpty());
        idle(0.5);
        assertFalse(bind.isShowing());

        String[] bound = new String[1];
        AwSDK.getInstance().bindWeChat(info -> bound[0] = info);
        waitToast(str("aw_no_install_wechat_hint"));
        reply = new SendAuth.Resp();
        reply.code = "wx-code-2";
        reply.state = "authorize";
        weChatReply(reply);
        waitFor(() -> bound[0] != null);
        assertTrue(bound[0].startsWith("微信用户"));
    }

    /** WeChat's reply as it reaches the SDK: through the Activity the game's wxapi aliases name. */
    private static void weChatReply(BaseResp reply) {
        Robolectric.buildActivity(WeChatEntryActivity.class).setup().get().onResp(reply);
    }
}
