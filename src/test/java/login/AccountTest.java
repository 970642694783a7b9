/*
 * Runs one start of the SDK through a fixed chain of account jobs that share the page bridge and
 * the account field, so their order matters. phoneLogin registers PHONE and records the account;
 * forgetPassword sets its password to phonepw1, changePassword moves it to phonepw3, and
 * phoneLoginWithPassword then proves only phonepw3 works. The last step logs out and works on a
 * separate visitor account, whose registration time it moves back so the bind prompt appears.
 */
package login;

import static login.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.SdkHarness.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.reward.JsBridge;
import gameserver.GameServer;

/**
 * The account jobs of a logged-in player, opened as the float ball's web page opens them (the
 * "awsdk" JsBridge), and customer service and the bind-phone prompt, in one start of the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The number phoneLogin signs up with; forgetPassword expects it back masked as 139****0001,
     * and the server's smsCodes map is keyed by it.
     */
    private static final String PHONE = "13900000001";
    /**
     * Bridge built on the started activity; calling its methods stands in for the float ball's web
     * page.
     */
    private JsBridge page;
    /**
     * Set by phoneLogin from the saved user info; later steps look the server's account record up
     * by it, so phoneLogin must run before them.
     */
    private String account;

    @Test
    public void accountJobs() throws Exception {
        // Only qq and phone are filled in the kefu config, so customerService can check that the
        // WeChat row stays hidden.
        server.configHook = data -> data.getJSONObject("kefu").fluentPut("qq", "800123").fluentPut("phone", "4000000000");
        page = new JsBridge(start());
        listen();
        AwSDK.getInstance().startLogin();

        // Each step starts from the dialogs and login state the previous one leaves.
        customerService();
        phoneLogin();
        forgetPassword();
        changePassword();
        phoneLoginWithPassword();
        aliasAndUserInfo();
        bindPhonePromptAfterLogin();
    }

    /** The chooser's service link: the rows the config fills are shown, the empty one hidden. */
    private void customerService() throws Exception {
        click(chooser(), "tv_service");
        Dialog service = dialog("ContactServiceDialog");
        assertEquals("800123", text(service, "tv_qq_number"));
        assertEquals(View.VISIBLE, view(service, "phone").getVisibility());
        assertEquals(View.GONE, view(service, "wx").getVisibility());
        click(service, "iv_back");
        assertFalse(service.isShowing());
    }

    private void phoneLogin() throws Exception {
        pick(chooser(), str("aw_phone_number_login"));
        Dialog form = dialog("PhoneLoginDialog");
        type(form, "et_phone", PHONE);
        click(form, "tv_send");
        waitFor(() -> server.smsCodes.containsKey(PHONE));
        type(form, "et_verify", server.smsCodes.get(PHONE));
        submit(form, "tv_login");
        // Waits until the newest event is a login, and more than one event exists, before reading
        // the saved account.
        waitFor(() -> events.size() > 1 && events.get(events.size() - 1).startsWith("login:"));
        account = MMKVUtils.getUserInfo().account;
    }

    /** From the change-password dialog: a code to the bound phone sets a new password. */
    private void forgetPassword() throws Exception {
        page.changePassword();
        Dialog alter = dialog("AlterPasswordHelper");
        click(alter, "tv_forget_pw");
        Dialog form = dialog("ForgetPasswordDialog");
        assertEquals("139****0001", text(form, "tv_my_phone"));
        assertEquals(View.GONE, view(form, "et_phone").getVisibility());
        click(form, "tv_send");
        waitFor(() -> server.smsCodes.containsKey(PHONE));
        String code = server.smsCodes.get(PHONE);
        type(form, "et_verify", code);
        type(form, "et_new_pw", "phonepw1");
        type(form, "et_again_pw", "phonepw2");
        click(form, "tv_alter");
        assertEquals(str("aw_pw_disagree_hint"), toast());
        // A code that cannot match the real one: 111111 if the server sent 000000, else 000000;
        // the confirmation is corrected at the same time so only the code is wrong.
        type(form, "et_verify", code.equals("000000") ? "111111" : "000000");
        type(form, "et_again_pw", "phonepw1");
        click(form, "tv_alter");
        waitToast("验证码错误");
        type(form, "et_verify", code);
        click(form, "tv_alter");
        waitToast(str("aw_alter_pw_success"));
        // The server stores the MD5 of the password, so the new one is compared hashed.
        assertEquals(MD5Util.md5Encode("phonepw1"), server.accounts.get(account).pwd);
        idle(0.5);
        assertFalse(form.isShowing());
        // A successful reset from the forget-password form also closes the change-password dialog
        // it was opened from.
        assertFalse("the change-password dialog closes too", alter.isShowing());
    }

    private void changePassword() throws Exception {
        page.changePassword();
        Dialog form = dialog("AlterPasswordHelper");
        // A wrong old password must be refused first; phonepw1 is the one forgetPassword just set.
        type(form, "et_old_pw", "wrongpw");
        type(form, "et_new_pw", "phonepw3");
        type(form, "et_again_pw", "phonepw3");
        click(form, "tv_alter");
        waitToast("原密码错误");
        type(form, "et_old_pw", "phonepw1");
        click(form, "tv_alter");
        waitToast(str("aw_alter_pw_success"));
        assertEquals(MD5Util.md5Encode("phonepw3"), server.accounts.get(account).pwd);
        idle(0.3);
        assertFalse(form.isShowing());
    }

    private void phoneLoginWithPassword() throws Exception {
        logout();
        pick(chooser(), str("aw_phone_number_login"));
        Dialog form = dialog("PhoneLoginDialog");
        // Switches the form from the verification-code layout to the password layout.
        click(form, "bt_pd_login");
        assertEquals(View.VISIBLE, view(form, "rl_pw_layout").getVisibility());
        assertEquals(View.GONE, view(form, "rl_verify_layout").getVisibility());
        type(form, "et_phone", PHONE);
        type(form, "et_pw", "phonepw1");
        submit(form, "tv_login");
        // phonepw1 is refused because changePassword replaced it with phonepw3.
        waitToast("密码错误");
        type(form, "et_pw", "phonepw3");
        // Counts events now so only a login after this submit satisfies the wait.
        int before = events.size();
        submit(form, "tv_login");
        waitFor(() -> events.subList(before, events.size()).contains("login:" + account));
    }

    private void aliasAndUserInfo() throws Exception {
        page.setAccountAlias();
        Dialog form = dialog("AccountAliasDialog");
        // Three characters get the length hint; hero01 is then accepted and becomes both the saved
        // show_account and the server's alias.
        type(form, "et_account_alias", "abc");
        click(form, "tv_alter");
        assertEquals(str("aw_alias_length_hint"), toast());
        type(form, "et_account_alias", "hero01");
        click(form, "tv_alter");
        waitToast(str("aw_account_alias_set_success"));
        assertEquals("hero01", MMKVUtils.getUserInfo().show_account);
        assertEquals("hero01", server.accounts.get(account).alias);

        page.showHintMsg();
        Dialog info = dialog("UserInfoDialog");
        assertTrue(text(info, "tv_userid").endsWith(account));
        click(info, "tv_copy");
        ClipboardManager clipboard = (ClipboardManager) AwSDK.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts text containing the account id on the clipboard.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(account));
        click(info, "iv_close");
    }

    /**
     * A visitor registered more days ago than the config's reg_after_day, without a phone, is
     * asked to bind one when entering the game; binding marks the saved user bound.
     */
    private void bindPhonePromptAfterLogin() throws Exception {
        logout();
        String visitor = visitor();
        logout();
        GameServer.Account a = server.accounts.get(visitor);
        // regTime is in milliseconds: 5 × 24 × 3600 × 1000 = 432,000,000 ms moves registration
        // five days back.
        a.regTime -= 5L * 24 * 3600 * 1000;
        // Logging in as a visitor again returns the same account, now with the older registration
        // time.
        assertEquals(visitor, visitor());
        AwSDK.getInstance().enterGameMain();
        Dialog bind = dialog("BindPhoneDialog");
        assertEquals(View.VISIBLE, view(bind, "iv_close").getVisibility());
        type(bind, "et_phone", "13900000002");
        click(bind, "tv_send");
        waitFor(() -> server.smsCodes.containsKey("13900000002"));
        String code = server.smsCodes.get("13900000002");
        // Same wrong-code choice as in forgetPassword, so the bind fails once before succeeding.
        type(bind, "et_verify", code.equals("000000") ? "111111" : "000000");
        click(bind, "tv_bind");
        waitToast("验证码错误");
        type(bind, "et_verify", code);
        click(bind, "tv_bind");
        waitToast(str("aw_bind_success"));
        assertEquals(1, MMKVUtils.getUserInfo().is_bind_mobile);
        assertEquals("13900000002", a.phone);
        idle(0.3);
        assertNull(showing("BindPhoneDialog"));

        // With the phone now bound, the bridge's bind request only shows a toast and opens no
        // dialog.
        page.bindPhone();
        waitToast(str("aw_phone_is_bind"));
        assertNull(showing("BindPhoneDialog"));
    }
}
