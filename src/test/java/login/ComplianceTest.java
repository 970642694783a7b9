package login;

import static login.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.SdkHarness.*;

import android.app.Dialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import app.dialog.RealNameAuthHelper;

/**
 * Real-name authentication and anti-addiction under the GOV strategy, in one start of the SDK:
 * the auth dialog and API with the game's listeners, the retain-gift offer on switching account,
 * a minor over the play-time limit, and an emulator the config does not allow.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplianceTest {

    private static final String ADULT_ID = "110101199003071233", MINOR_ID = "110101201501011233";

    @Test
    public void complianceJobs() throws Exception {
        account("kid01", "secret2");
        account("alice", "secret1");
        server.configHook = data -> data.getJSONObject("name_auth").fluentPut("change_type", "GIFT")
                .fluentPut("gift_code", "GIFT2024").fluentPut("gift_img", data.getString("menu"));
        start();
        listen();
        AwSDK.getInstance().setUserAuthListener((adult, sex, age, birth) -> events.add("auth:" + adult + "," + sex + "," + age + "," + birth));
        AwSDK.getInstance().startLogin();

        authDialog();
        hostShowsAuth();
        retainGiftOnSwitch();
        minorOverLimit();
        emulatorNotAllowed();
    }

    private void authDialog() throws Exception {
        visitor();
        AwSDK.getInstance().showAuthNameDialog();
        Dialog form = dialog("RealNameAuthHelper");
        assertEquals("根据国家防沉迷规定，请先完成实名认证", text(form, "tv_msg"));
        submit(form, "tv_certification");
        assertEquals(str("aw_please_input_idcard_and_name"), toast());
        type(form, "et_name", "张三");
        type(form, "et_idcard", "11010119900307");
        submit(form, "tv_certification");
        assertEquals(str("aw_please_input_idcard_number_correct"), toast());
        type(form, "et_idcard", ADULT_ID);
        submit(form, "tv_certification");
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("auth:1,1,") && e.endsWith(",1990-03-07")));
        assertEquals("1", MMKVUtils.getUserInfo().is_cert);
        assertFalse(form.isShowing());

        AwSDK.getInstance().showAuthNameDialog();
        waitToast(str("aw_is_real_name"));
        assertNull(showing("RealNameAuthHelper"));
    }

    /** With a ShowAuthNameListener the game shows its own auth page instead of the dialog. */
    private void hostShowsAuth() throws Exception {
        logout();
        login("kid01", "secret2");
        AwSDK.getInstance().setShowAuthNameListener((show, bonus) -> events.add("showAuth:" + show + "," + bonus));
        AwSDK.getInstance().showAuthNameDialog();
        waitFor(() -> events.contains("showAuth:true,false"));
        assertNull(showing("RealNameAuthHelper"));
        AwSDK.getInstance().setShowAuthNameListener(null);
    }

    /**
     * Switching account from the auth dialog offers the config's gift first. The dialog, asked for
     * while the game's activity was gone, still comes on the recreated one.
     */
    private void retainGiftOnSwitch() throws Exception {
        game.pause().stop().destroy();
        new RealNameAuthHelper().showAuthNameDialog(null, false, "", true);
        game = Robolectric.buildActivity(TestGame.class).setup();
        AwSDK.getInstance().showAuthNameDialog();
        click(dialog("RealNameAuthHelper"), "tv_switch_account");
        Dialog gift = dialog("RetainGiftDialog");
        assertEquals("GIFT2024", text(gift, "tv_gift_code"));
        assertFalse(events.contains("logout:3"));
        click(gift, "tv_switch_account");
        waitFor(() -> events.contains("logout:3"));
        dialog(".LoginDialog");
    }

    /**
     * A minor with no play time left: certifying through AwSDK.applyAuthName brings the hint at
     * once (switch account logs out); at the next login it comes again, and its confirm exits.
     */
    private void minorOverLimit() throws Exception {
        login("kid01", "secret2");
        server.minorSeconds = 0;
        AwSDK.getInstance().applyAuthName(AwSDK.mActivity, "李四", MINOR_ID);
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("auth:0,1,")));
        Dialog hint = dialog("IndulgeHintDialog");
        assertEquals("根据国家防沉迷规定，未成年人每日仅可游戏1小时", text(hint, "tv_msg"));
        int logouts = (int) events.stream().filter("logout:3"::equals).count();
        click(hint, "tv_switch_account");
        waitFor(() -> events.stream().filter("logout:3"::equals).count() > logouts);

        login("kid01", "secret2");
        assertTrue("confirm exits", exits(dialog("IndulgeHintDialog"), "tv_confirm"));
    }

    private void emulatorNotAllowed() throws Exception {
        logout();
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15/test-keys");
        server.allowSimulator = 0;
        login("alice", "secret1");
        assertTrue("exit exits", exits(dialog("ExitPromptDialog"), "tv_exit"));
    }
}
