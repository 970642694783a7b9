package login;

import static org.junit.Assert.assertTrue;
import static testutil.SdkHarness.*;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

/** What a player does in the login and account dialogs, for the tests of this package. */
final class Player {

    private Player() {
    }

    /** The game's LoginListener: events get "login:ACCOUNT" and "logout:CODE". */
    static void listen() {
        AwSDK.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                events.add("login:" + data.account);
            }

            @Override
            public void onLogout(int code) {
                events.add("logout:" + code);
            }
        });
    }

    static GameServer.Account account(String name, String password) {
        GameServer.Account a = new GameServer.Account();
        a.account = name;
        a.type = "LOGIN_USER";
        a.pwd = MD5Util.md5Encode(password);
        a.regTime = System.currentTimeMillis();
        server.accounts.put(name, a);
        return a;
    }

    static String str(String name) {
        return ResourceUtil.getString(name);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toast()));
    }

    static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** A click on a button the SDK guards against taps within 500 ms of the last one. */
    static void submit(Dialog dialog, String id) throws InterruptedException {
        Thread.sleep(510);
        click(dialog, id);
    }

    /** The rows' button texts of a login type list. */
    static String rows(Dialog dialog) {
        RecyclerView list = view(dialog, "recyclerView");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = child(list.getChildAt(i), "bt_login_type");
            sb.append(sb.length() == 0 ? "" : ",").append(button.getText());
        }
        return sb.toString();
    }

    /** Taps the login type whose button reads label. */
    static void pick(Dialog chooser, String label) throws InterruptedException {
        RecyclerView list = view(chooser, "recyclerView");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = child(list.getChildAt(i), "bt_login_type");
            if (button.getText().toString().equals(label)) {
                Thread.sleep(510);
                button.performClick();
                idle(0.3);
                return;
            }
        }
        throw new AssertionError(label + " not in " + rows(chooser));
    }

    static <T extends View> T child(View parent, String id) {
        return parent.findViewById(parent.getResources().getIdentifier(id, "id", parent.getContext().getPackageName()));
    }

    /** From the saved-account picker or the chooser: the chooser with the agreement ticked. */
    static Dialog chooser() throws InterruptedException {
        waitFor(() -> showing("MainLoginDialog") != null || showing(".LoginDialog") != null);
        if (showing("MainLoginDialog") == null) click(showing(".LoginDialog"), "tv_other_login");
        Dialog chooser = dialog("MainLoginDialog");
        if (!view(chooser, "iv_select").isSelected()) click(chooser, "iv_select");
        return chooser;
    }

    /** Account + password login from the chooser, waiting for the game's callback. */
    static void login(String account, String password) throws InterruptedException {
        pick(chooser(), str("aw_account_login"));
        Dialog form = dialog("AccountLoginDialog");
        type(form, "et_account", account);
        type(form, "et_pw", password);
        int before = events.size();
        submit(form, "tv_login");
        waitFor(() -> events.subList(before, events.size()).contains("login:" + account));
    }

    /** Visitor login from the chooser's second list; returns the account. */
    static String visitor() throws InterruptedException {
        Dialog chooser = chooser();
        click(chooser, "tv_more_login_type");
        int before = events.size();
        pick(chooser, str("aw_fast_game"));
        waitFor(() -> events.size() > before && events.get(events.size() - 1).startsWith("login:"));
        return events.get(events.size() - 1).substring(6);
    }

    static void logout() throws InterruptedException {
        int before = events.size();
        AwSDK.getInstance().logout();
        waitFor(() -> events.subList(before, events.size()).contains("logout:4"));
    }

    /** Runs a click that ends in System.exit, stopping the exit; true if it was called. */
    static boolean exits(Dialog dialog, String id) throws InterruptedException {
        View button = view(dialog, id);
        MainLooper.getInstance().post(button::performClick);
        return exitWithin(2) != null;
    }

    static void assertShown(String dialogName) {
        assertTrue(dialogName + " not shown", showing(dialogName) != null);
    }
}
