package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.util.ResourceUtil;
import com.dcproxy.framework.DcInit;
import com.dcproxy.framework.funHttp.httputil.DcHttp;
import com.dcproxy.framework.plugin.IUserPlugin;
import com.dcproxy.framework.util.x_2;
import com.dcproxy.openapi.JyslSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.sdk.SdkFacade;
import example.HostMain.HostGameActivity;
import gameserver.GameServer;

/**
 * Runs the SDK as a game does, against the game server stand-in on 127.0.0.1, under Robolectric.
 * The SDK keeps its state in statics, and surefire runs each test class in a fresh JVM: a class
 * starts the SDK once (its tests share that start-up) or has one test.
 */
public final class SdkHarness {

    public static final String APP_ID = "test_app";
    public static final String APP_KEY = "test_key";
    /** The server stand-in; configure it before start(). */
    public static final GameServer server = new GameServer(APP_ID, APP_KEY);
    /** What the game's listeners received, in order (e.g. "onAgree"). */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static ActivityController<TestGame> game;

    /** The game's Activity: it hands its lifecycle to the SDK. */
    public static class TestGame extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AwSDK.getInstance().initApplication(getApplication());
            AwSDK.getInstance().onCreate(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            AwSDK.getInstance().onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            AwSDK.getInstance().onPause(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            AwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    private SdkHarness() {
    }

    /** Starts the server and the game, and calls AwSDK.init; returns before the config arrives. */
    public static Activity launch() throws Exception {
        int port = server.start(0);
        SdkFacade.overrideAppId = APP_ID;
        SdkFacade.overrideAppKey = APP_KEY;
        SdkFacade.overrideSwitchIp = "http://127.0.0.1:" + port + "/";
        SdkFacade.overrideServerType = "";
        game = Robolectric.buildActivity(TestGame.class).setup();
        AwSDK.getInstance().init(game.get(), new AwPrivacyListener() {
            @Override
            public void onAgree() {
                events.add("onAgree");
            }

            @Override
            public void onReject() {
                events.add("onReject");
            }
        });
        return game.get();
    }

    /** launch(), then the player agrees to the privacy dialog and allows the permissions. */
    public static Activity start() throws Exception {
        Activity activity = launch();
        click(dialog("PrivacyDialog"), "tv_agree");
        idle(0.5);
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.pause().resume();
        waitFor(() -> events.contains("onAgree"));
        return activity;
    }

    /** Runs the main looper for the given seconds while background work goes on. */
    public static void idle(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) idle(0.1);
        if (!condition.getAsBoolean()) throw new AssertionError("timed out; events: " + events);
    }

    /** The showing SDK dialog whose class name ends with name, waiting for it. */
    public static BaseDialog dialog(String name) throws InterruptedException {
        BaseDialog[] found = new BaseDialog[1];
        waitFor(() -> (found[0] = showing(name)) != null);
        return found[0];
    }

    public static BaseDialog showing(String name) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof BaseDialog && ((BaseDialog) d).className.endsWith(name)) {
                return (BaseDialog) d;
            }
        }
        return null;
    }

    public static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    public static void click(Dialog dialog, String id) throws InterruptedException {
        view(dialog, id).performClick();
        idle(0.2);
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static ActivityController<HostGameActivity> host;

    /**
     * Starts the server and a host game that loads the channel plug-in, whose results reach events
     * as "code:json"; the player agrees to the privacy dialog and the host waits for result 1.
     */
    public static Activity startHost(IUserPlugin plugin) throws Exception {
        int port = server.start(0);
        SdkFacade.overrideAppId = APP_ID;
        SdkFacade.overrideAppKey = APP_KEY;
        SdkFacade.overrideSwitchIp = "http://127.0.0.1:" + port + "/";
        SdkFacade.overrideServerType = "";
        DcHttp.server = "http://127.0.0.1:" + port;
        DcInit.userPlugin = plugin;
        JyslSDK.getInstance().setResultCallback((code, data) -> events.add(code + ":" + data));
        x_2.setApp(RuntimeEnvironment.getApplication());
        plugin.applicationOnCreate(x_2.app());
        host = Robolectric.buildActivity(HostGameActivity.class).setup();
        click(dialog("PrivacyDialog"), "tv_agree");
        idle(0.5);
        shadowOf(host.get().getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.pause().resume();
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("1:")));
        return host.get();
    }

    /** The player logs in from the SDK's login dialog with an account and its password. */
    public static void logInWithAccount(String account, String password) throws InterruptedException {
        BaseDialog main = dialog("MainLoginDialog");
        click(main, "iv_select");
        ViewGroup types = view(main, "recyclerView");
        for (int i = 0; i < types.getChildCount(); i++) {
            TextView button = types.getChildAt(i).findViewById(ResourceUtil.getId(main.getContext(), "bt_login_type"));
            if (button.getText().toString().equals(ResourceUtil.getString("aw_account_login"))) button.performClick();
        }
        BaseDialog form = dialog("AccountLoginDialog");
        type(form, "et_account", account);
        type(form, "et_pw", password);
        click(form, "tv_login");
    }

    /**
     * Runs the main looper for up to the given seconds (looper time and real time alike) and returns
     * the status that System.exit was called with (on any thread), or null. The exit itself is
     * stopped, so the test JVM lives on.
     */
    public static Integer exitWithin(double seconds) throws InterruptedException {
        Integer[] status = new Integer[1];
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ") stopped by the test");
            }
        });
        try {
            for (int i = 0; i < seconds * 10 && status[0] == null; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (RuntimeException e) {
                    if (status[0] == null) throw e;
                }
                Thread.sleep(100);
            }
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /**
     * waitFor with up to 30 s of real time, the main looper kept level with it: for work on
     * real-time executors (the data-centre reporter every 3 s, the offline watch every 1 s).
     */
    public static void waitForReal(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out; events: " + events);
    }
}
