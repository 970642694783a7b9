/*
 * Runs a Robolectric test, which main can also launch through JUnitCore, covering the
 * host-framework flow end to end. It seeds one account on a game server listening on a free local
 * port, then points both the SDK overrides and the host's HTTP layer at that port. It installs the
 * channel plug-in in DcInit and builds the host Activity, whose lifecycle calls go to that
 * plug-in. The Player helpers then accept the privacy dialog, grant permissions, log in through
 * the chooser and the account form, print the host's login state and log out. Result codes from
 * the plug-in reach the JyslSDK result callback and are printed.
 */
package example;

import static example.Player.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.beldano.sdk.util.MD5Util;
import com.dcproxy.framework.DcInit;
import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.funHttp.httputil.DcHttp;
import com.dcproxy.framework.util.PlatformConfig;
import com.dcproxy.framework.util.x_2;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.AiWan.plugin.ProxyUserPlugin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sdk.SdkFacade;
import gameserver.GameServer;

/**
 * The host's part: a host framework loads the channel plug-in com.prilelor.AiWan, which drives the
 * SDK; the host prints the result codes it gets back (1 init, 7 logout, 9/11/13 pay).
 */
@RunWith(RobolectricTestRunner.class)
public class HostMain {

    public static void main(String[] args) {
        // Every failure trace is printed before the exit, and the process exits with status 0 only
        // when all tests pass.
        Result result = new JUnitCore().run(HostMain.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host game's Activity: it hands its calls to the plug-in. */
    public static class HostGameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // DcInit.userPlugin must already be set before this Activity is built, as run does, or
            // these forwards have no plug-in to call.
            JyslSDK.getInstance().setActivity(this);
            DcInit.userPlugin.IninSDK();
        }

        @Override
        protected void onResume() {
            super.onResume();
            DcInit.userPlugin.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            DcInit.userPlugin.onPause();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            DcInit.userPlugin.onDestroy();
        }
    }

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer("example_app", "example_key");
        GameServer.Account account = new GameServer.Account();
        account.account = "player1";
        account.type = "LOGIN_USER";
        // The account keeps the MD5 of the plain password that the player later types into the
        // form; the server compares against this stored form.
        account.pwd = MD5Util.md5Encode("secret1");
        // Accounts are keyed by account name, so a duplicate name replaces the earlier entry.
        server.accounts.put(account.account, account);
        // Port 0 lets the server pick any free port; the one it returns is used for every URL
        // below.
        int port = server.start(0);
        SdkFacade.overrideAppId = "example_app";
        SdkFacade.overrideAppKey = "example_key";
        // Because this value starts with "http", ApiService.init takes it as the base URL whatever
        // SERVER_TYPE holds; the trailing slash is needed for Retrofit's relative paths.
        SdkFacade.overrideSwitchIp = "http://127.0.0.1:" + port + "/";
        SdkFacade.overrideServerType = "";
        // The host's own settings: its server (the stand-in answers partner/*) and its ids.
        DcHttp.server = "http://127.0.0.1:" + port;
        PrileLorConfig.JYSL_GAMEID = "461";
        PlatformConfig.getInstance().setData("JYSL_GAME_PKG", "example_pkg");
        JyslSDK.getInstance().setResultCallback((code, data) -> System.out.println("host: result " + code + " " + data));

        ProxyUserPlugin plugin = new ProxyUserPlugin();
        DcInit.userPlugin = plugin;
        // The application is set before applicationOnCreate so that x_2.app() returns it there.
        x_2.setApp(RuntimeEnvironment.getApplication());
        plugin.applicationOnCreate(x_2.app());
        // setup() runs create, start and resume, so the plug-in's IninSDK runs here and brings up
        // the privacy dialog.
        ActivityController<HostGameActivity> host = Robolectric.buildActivity(HostGameActivity.class).setup();

        System.out.println("player: agrees to the privacy dialog and allows the permissions");
        click(waitForDialog("PrivacyDialog"), "tv_agree");
        // Permissions are granted after the dialog is accepted; pause and resume then rerun the
        // resume path so it sees them, and idle gives the follow-up work time.
        shadowOf(host.get().getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.pause().resume();
        idle(3);

        System.out.println("host: login");
        plugin.login();
        Dialog chooser = waitForDialog("MainLoginDialog");
        System.out.println("player: logs in with account player1");
        // The agreement box is ticked before a login type is picked, as in the direct flow.
        click(chooser, "iv_select");
        pickLoginType(chooser, "aw_account_login");
        Dialog form = waitForDialog("AccountLoginDialog");
        ((TextView) view(form, "et_account")).setText("player1");
        ((TextView) view(form, "et_pw")).setText("secret1");
        click(form, "tv_login");
        idle(3);
        // Reads the host's own login state and uid, which the plug-in fills in once login
        // succeeds.
        System.out.println("host: isLogin " + PrileLorConfig.getInstance().isLogin() + ", uid " + PrileLorConfig.sUid);

        System.out.println("host: logout");
        plugin.logout();
        // The idle lets the logout request finish before the server shuts down.
        idle(2);
        server.stop();
    }
}
