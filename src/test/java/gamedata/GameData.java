package gamedata;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.LoginListener;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import gameserver.GameDataServer;
import gameserver.GameDataServer.Frame;
import testutil.SdkHarness;

/** Starts the SDK against both stand-ins and logs a visitor in, once per JVM. */
final class GameData {
    static final GameDataServer server = new GameDataServer();
    private static boolean started;

    static void start(int clientAdReport) throws Exception {
        if (started) return;
        started = true;
        SdkHarness.server.tcpPort = server.start(0);
        SdkHarness.server.clientAdReport = clientAdReport;
        SdkHarness.start();
        AwSDK.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                SdkHarness.events.add("login");
            }

            @Override
            public void onLogout(int code) {
            }
        });
        AwSDK.getInstance().fastLogin();
        // after the SDK login the reporter logs in again, with the token
        frame(0xc9, f -> !f.json().getString("token").isEmpty());
    }

    /** The first frame of cmd that matches, waiting for it. */
    static Frame frame(int cmd, Predicate<Frame> match) throws InterruptedException {
        Frame[] found = new Frame[1];
        await(() -> (found[0] = server.frames.stream().filter(f -> f.cmd == cmd && match.test(f))
                .findFirst().orElse(null)) != null);
        return found[0];
    }

    /** Waits up to 15 s (the reporter reconnects after 5 s), running the main looper. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; events: " + SdkHarness.events);
            SdkHarness.idle(0.1);
        }
    }
}
