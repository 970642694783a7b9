package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.SdkHarness.click;
import static testutil.SdkHarness.dialog;
import static testutil.SdkHarness.idle;
import static testutil.SdkHarness.view;
import static testutil.SdkHarness.waitFor;

import android.app.Activity;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import app.ads.reward.JsBridge;
import app.ads.reward.LoginManager;
import app.sdk.SdkFacade;
import dialog.DialogManager;
import lifecycle.ActivityLifecycleTracker;
import testutil.SdkHarness;

/** The float ball, its web panel and the page's bridge, other in-game pages, exit and teardown. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    static final FloatBallHelper helper = FloatBallHelper.get();

    static int ball() {
        return helper.floatBall.getVisibility();
    }

    static WebView panelWeb() throws InterruptedException {
        return view(dialog("FloatBallHelper"), "web_game_view");
    }

    static void touch(int action, float x, float y) {
        helper.floatBall.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatBallPanelAndExit() throws Exception {
        SdkHarness.server.docking = false;
        Activity game = SdkHarness.start();
        String base = SdkFacade.overrideSwitchIp;
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        RollMsgView[] rollBar = new RollMsgView[1];
        decor.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof RollMsgView) rollBar[0] = (RollMsgView) child;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        AwSDK.getInstance().fastLogin();
        waitFor(() -> LoginManager.loggedIn && helper.floatBall != null && ball() == View.VISIBLE);
        String token = MMKVUtils.getToken();
        String account = MMKVUtils.getUserInfo().account;
        assertSame(decor, helper.floatBall.getParent());
        assertNotNull(helper.floatBall.getDrawable());

        // The roll bar rolls the stand-in's welcome line over the game.
        waitFor(() -> rollBar[0] != null);
        TextView rollText = rollBar[0].findViewById(ResourceUtil.getId(game, "tv_roll_msg"));
        assertTrue(rollText.getText().toString().contains(account));

        // Dragged past the middle, the ball docks at the right edge.
        ViewGroup.MarginLayoutParams at = helper.getLayoutParams();
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 260);
        touch(MotionEvent.ACTION_UP, 250, 260);
        assertEquals(decor.getWidth() - helper.floatBall.getWidth(), at.leftMargin);
        assertEquals(View.VISIBLE, ball());

        // The game hides and shows the ball.
        AwSDK.getInstance().hintFloatBall();
        idle(0.2);
        assertEquals(View.GONE, ball());
        AwSDK.getInstance().showFloatBall();
        idle(0.2);
        assertEquals(View.VISIBLE, ball());

        // A tap opens the panel on the config's menu page with the player's token; the ball hides.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        WebView web = panelWeb();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith(base + "page/menu?token=" + token + "&gravity=bottom&standard=1"));
        assertEquals(View.GONE, ball());
        // The game opens the same page again: it is reloaded, and the log hides the token.
        ShadowLog.clear();
        AwSDK.getInstance().showWebViewDialog("home");
        idle(0.2);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));

        // The page calls the bridge: it closes the ball and the panel; the ball stays away until
        // the page shows it again.
        BaseDialog panel = dialog("FloatBallHelper");
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("awsdk");
        bridge.closeFloatBall();
        bridge.closeWebView();
        idle(0.3);
        assertFalse(panel.isShowing());
        assertEquals(View.GONE, ball());
        bridge.showFloatBall();
        assertEquals(View.VISIBLE, ball());

        // The game opens a page of the config's menu by its key.
        AwSDK.getInstance().showWebViewDialog("gift");
        idle(0.3);
        web = panelWeb();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base + "page/gift?token=" + token));

        // Pausing hides the SDK's dialogs, regaining focus shows them again.
        panel = dialog("FloatBallHelper");
        AwSDK.getInstance().onWindowFocusChanged(true);
        SdkHarness.game.pause().resume();
        idle(0.2);
        assertFalse(panel.isShowing());
        AwSDK.getInstance().onWindowFocusChanged(true);
        idle(0.2);
        assertTrue(panel.isShowing());
        // Touching outside the panel closes it, and the ball comes back.
        click(panel, "float_layout");
        assertFalse(panel.isShowing());
        assertEquals(View.VISIBLE, ball());

        // The player opens the privacy policy from the game.
        AwSDK.getInstance().showAgreementDialog("PRIVACY");
        BaseDialog agreement = dialog("AgreementDialog");
        assertEquals(base + "page/privacy", shadowOf((WebView) view(agreement, "webView")).getLastLoadedUrl());
        click(agreement, "tv_agree");
        assertFalse(agreement.isShowing());

        // A recreated game activity (the old one destroyed) gets its own ball (AwSDK.onCreate), the
        // SDK still follows the game to the foreground, and, as the cached config says the SDK is
        // not docked, a hint the player can close.
        SdkHarness.game.pause().stop();
        AwSDK.getInstance().onDestroy(game);
        SdkHarness.game.destroy();
        Activity game2 = Robolectric.buildActivity(SdkHarness.TestGame.class).setup().get();
        assertTrue(ActivityLifecycleTracker.isForeground);
        ViewGroup decor2 = (ViewGroup) game2.getWindow().getDecorView();
        AwSDK.getInstance().showFloatBall();
        idle(0.2);
        assertSame(decor2, helper.floatBall.getParent());
        assertEquals(View.VISIBLE, ball());
        TextView dockHint = decor2.findViewById(ResourceUtil.getId(game, "tv_hint"));
        assertEquals("未对接SDK", dockHint.getText().toString());
        ((View) dockHint.getParent()).findViewById(ResourceUtil.getId(game, "iv_close")).performClick();
        assertNull(decor2.findViewById(ResourceUtil.getId(game, "tv_hint")));

        // Exit: cancel keeps the game, confirm tells the game and ends the process.
        ExitListener exitListener = new ExitListener() {
            @Override
            public void onSuccess() {
                SdkHarness.events.add("exit");
            }

            @Override
            public void onCancel() {
                SdkHarness.events.add("stay");
            }
        };
        AwSDK.getInstance().exit(game2, exitListener);
        BaseDialog exit = dialog("ExitGameDialog");
        click(exit, "tv_cancel");
        assertFalse(exit.isShowing());
        assertTrue(SdkHarness.events.contains("stay"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        AwSDK.getInstance().exit(game2, exitListener);
        click(dialog("ExitGameDialog"), "tv_confirm");
        assertTrue(SdkHarness.events.contains("exit"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // onDestroy closes the SDK's dialogs and floats.
        AwSDK.getInstance().showAgreementDialog("AGREEMENT");
        agreement = dialog("AgreementDialog");
        AwSDK.getInstance().showWebViewDialog("gift");
        panel = dialog("FloatBallHelper");
        web = view(panel, "web_game_view");
        AwSDK.getInstance().onDestroy(game2);
        idle(0.3);
        assertFalse(panel.isShowing() || agreement.isShowing());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertTrue(DialogManager.dialogs.isEmpty());
        // The next game activity's panel has a new WebView, not the destroyed one.
        Robolectric.buildActivity(SdkHarness.TestGame.class).setup();
        AwSDK.getInstance().showWebViewDialog("gift");
        idle(0.3);
        assertFalse(shadowOf(panelWeb()).wasDestroyCalled());
    }
}
