/*
 * Runs, as a Robolectric test that main can also launch, the direct SDK flow against local
 * servers. A game-data server starts first, its port is handed to the game server, and SdkFacade
 * overrides point the SDK at the game server. GameActivity is then built, and the player accepts
 * privacy, grants permissions, logs in by quick play, buys gems with Alipay, closes the pay
 * dialog, presses Back and cancels the exit. Finally it prints, in hex, the command codes the
 * game-data server received.
 */
package example;

import static example.Player.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import app.sdk.SdkFacade;
import gameserver.GameDataServer;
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
        GameDataServer gameData = new GameDataServer();
        // This server starts first because the game server needs its port in tcpPort before it
        // starts itself.
        server.tcpPort = gameData.start(0);
        int port = server.start(0);
        // The SDK's own settings: app id, key and the server it talks to.
        SdkFacade.overrideAppId = "example_app";
        SdkFacade.overrideAppKey = "example_key";
        SdkFacade.overrideSwitchIp = "http://127.0.0.1:" + port + "/";
        SdkFacade.overrideServerType = "";
        // setup() runs GameActivity.onCreate, whose init call brings up the privacy dialog waited
        // for next.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Dialog privacy = waitForDialog("PrivacyDialog");
        System.out.println("player: agrees to the privacy dialog");
        click(privacy, "tv_agree");
        idle(1);
        System.out.println("player: allows the phone and storage permissions");
        shadowOf(game.get().getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pause and resume rerun the resume path after the grant, so the SDK goes on to the
        // login chooser.
        game.pause().resume();
        Dialog chooser = waitForDialog("MainLoginDialog");
        System.out.println("player: ticks the agreement and chooses quick play");
        click(chooser, "iv_select");
        click(chooser, "tv_more_login_type");
        // The quick-play entry is labelled aw_fast_game only while more than one login type is
        // listed, as PortraitLoginTypeAdapter shows.
        pickLoginType(chooser, "aw_fast_game");
        idle(3);
        System.out.println("player: taps the game's buy button");
        // buyGems reads the account stored by onLoggedIn, so the quick-play login above must have
        // completed during the preceding idle.
        game.get().buyGems();
        Dialog payChoice = waitForDialog("PayTypeDialog");
        System.out.println("player: chooses Alipay");
        click(payChoice, "rl_alipay");
        click(payChoice, "bt_gopay");
        // Shows whatever message the SDK raised as a toast after the pay button was tapped.
        System.out.println("sdk says: " + ShadowToast.getTextOfLatestToast());
        System.out.println("player: closes the pay dialog");
        click(payChoice, "iv_close");
        System.out.println("player: presses Back");
        game.get().onBackPressed();
        // Cancelling the exit dialog leaves the Activity running; the game's ExitListener prints
        // onCancel.
        click(waitForDialog("ExitGameDialog"), "tv_cancel");
        idle(1);
        // Each received frame's cmd is shown in hex, in arrival order.
        System.out.println("game-data server got cmds " + gameData.frames.stream()
                .map(f -> Integer.toHexString(f.cmd)).collect(Collectors.toList()));
        gameData.stop();
        server.stop();
    }
}
