package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.beldano.sdk.base.BaseDialog;

import app.sdk.SdkFacade;
import gameserver.GameServer;

/**
 * Starts the game server stand-in on 127.0.0.1, then the example game under Robolectric, the
 * Android host on this machine, and plays the player's part: it agrees to the privacy dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Main.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer("example_app", "example_key");
        int port = server.start(0);
        // The SDK's own settings: app id, key and the server it talks to.
        SdkFacade.overrideAppId = "example_app";
        SdkFacade.overrideAppKey = "example_key";
        SdkFacade.overrideSwitchIp = "http://127.0.0.1:" + port + "/";
        SdkFacade.overrideServerType = "";
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Dialog privacy = waitForDialog("PrivacyDialog");
        System.out.println("player: agrees to the privacy dialog");
        privacy.findViewById(privacy.getContext().getResources()
                .getIdentifier("tv_agree", "id", privacy.getContext().getPackageName())).performClick();
        idle(1);
        System.out.println("player: allows the phone and storage permissions");
        shadowOf(game.get().getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.pause().resume();
        idle(8);
        server.stop();
    }

    /** Waits for the SDK's dialog of the given class to show. */
    private static Dialog waitForDialog(String name) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof BaseDialog && ((BaseDialog) d).className.endsWith(name)) return d;
            }
            idle(0.1);
        }
        throw new AssertionError(name + " did not show");
    }

    /** Lets the SDK's main-thread work and its background requests run for the given seconds. */
    private static void idle(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
