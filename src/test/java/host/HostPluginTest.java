package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.SdkHarness.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.bean.DcRoleParam;
import com.dcproxy.framework.plugin.DcPublicPlugin;
import com.dcproxy.framework.util.PlatformConfig;
import com.prilelor.AiWan.plugin.ProxyPayPlugin;
import com.prilelor.AiWan.plugin.ProxyUserPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** The channel plug-in as its host drives it: each job from the host's call to the result code. */
@RunWith(RobolectricTestRunner.class)
public class HostPluginTest {
    /**
     * Static so the one plug-in instance outlives the per-test instances JUnit creates.
     */
    static final ProxyUserPlugin plugin = new ProxyUserPlugin();
    static boolean started;

    /** Once for the class: the host starts the plug-in, and the player logs in. */
    @Before
    public void hostStartedAndLoggedIn() throws Exception {
        if (started) return;
        started = true;
        hostWithAccount();
        startHost(plugin);
        plugin.login();
        // Answers the login dialog with the account that hostWithAccount registered on the server.
        logInWithAccount("player1", "secret1");
        waitFor(() -> PrileLorConfig.getInstance().isLogin());
    }

    /** The host's ids, and a real-named account on the server. */
    static void hostWithAccount() {
        // These ids are echoed back in the init result that initAnswers1WithTheHostIds checks.
        PrileLorConfig.JYSL_GAMEID = "461";
        PrileLorConfig.JYSL_PARTNERID = "7";
        PrileLorConfig.JYSL_CHANNEL_ID = "3";
        PlatformConfig.getInstance().setData("JYSL_GAME_PKG", "pkg_test");
        GameServer.Account a = new GameServer.Account();
        a.account = "player1";
        a.type = "LOGIN_USER";
        // The server account holds the MD5 of secret1, the password typed at login.
        a.pwd = MD5Util.md5Encode("secret1");
        a.realName = "张三";
        a.idCard = "11010519491231002X";
        server.accounts.put(a.account, a);
    }

    static DcRoleParam role() {
        DcRoleParam role = new DcRoleParam();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setServerId("s1");
        role.setRoleCreateTime("1700000000");
        role.setRoleLevel(12);
        role.setRolePower("3400");
        // One role fills all three static role slots, so every role report in these tests carries
        // r1.
        PrileLorConfig.onCreateRoleInfo = PrileLorConfig.onEnterRoleInfo = PrileLorConfig.onLevelUpRoleInfo = role;
        return role;
    }

    /** The game pays through the plug-in; AwSDK.pay drops a second call within a second. */
    static void pay(int price) throws InterruptedException {
        // Sleeping first keeps pay calls from consecutive tests more than a second apart.
        Thread.sleep(1000);
        DcPayParam param = new DcPayParam();
        param.setPrice(price);
        param.setProductId("gem60");
        param.setProductName("60 gems");
        param.setServerId("s1");
        param.setRoleId("r1");
        param.setRoleName("Hero");
        param.setExtension("cp-ext");
        // A fresh pay plug-in for each call; the price becomes the order amount, e.g. pay(6) gives
        // amount "6".
        new ProxyPayPlugin().pay(param);
    }

    /**
     * from must be read before the action; returns the entry at that index, the first result after
     * it.
     */
    static String nextResult(int from) throws InterruptedException {
        waitFor(() -> events.size() > from);
        return events.get(from);
    }

    @Test
    public void initAnswers1WithTheHostIds() {
        // The init result is "1:" followed by JSON; substring(2) strips those two characters.
        String init = events.stream().filter(e -> e.startsWith("1:")).findFirst().get();
        JSONObject info = JSON.parseObject(init.substring(2));
        assertEquals("461", info.getString("game_id"));
        assertEquals("7", info.getString("partner_id"));
        assertEquals("3", info.getString("channel_id"));
        assertEquals("pkg_test", info.getString("game_pkg"));
        assertTrue(PrileLorConfig.getInstance().isInit());
    }

    @Test
    public void loginIsVerifiedByTheHostServer() {
        // The login verification post to partner/authlogin carries the channel account.
        JSONObject verify = server.partnerPosts.stream().filter(p -> p.getString("path").equals("partner/authlogin")).findFirst().get();
        assertEquals("player1", verify.getString("ay_account"));
        assertTrue(PrileLorConfig.getInstance().isLogin());
        // The host uid is the account with a dc prefix, e.g. player1 becomes dcplayer1.
        assertEquals("dcplayer1", PrileLorConfig.sUid);
        assertEquals(PrileLorConfig.sToken, DcPublicPlugin.getInstance().loginData.optString("token"));
    }

    @Test
    public void roleReportsReachTheSdkAndTheHostServer() throws Exception {
        role();
        plugin.createRole();
        // No game socket listens here, so the SDK keeps its report for the next connection.
        waitFor(() -> MMKVUtils.getSocketDataList().stream().anyMatch(m -> m.cmd == 0xca
                && JSON.parseObject(JSON.parseObject(new String(m.getBody())).getString("data")).getString("roleId").equals("r1")));
        // The wait below expects two data-report posts for player1's r1, and the asserts check one
        // levelup and one entersvr.
        plugin.enterGame();
        plugin.roleUpLevel();
        waitFor(() -> server.partnerPosts.stream().filter(p -> p.getString("path").equals("partner/data/report/461/pkg_test")
                && p.getString("account").equals("player1") && p.getString("role_id").equals("r1")).count() == 2);
        assertTrue(server.partnerPosts.stream().anyMatch(p -> "levelup".equals(p.getString("eventtype")) && "3400".equals(p.getString("rolepower"))));
        assertTrue(server.partnerPosts.stream().anyMatch(p -> "entersvr".equals(p.getString("eventtype"))));
    }

    @Test
    public void paidPaymentAnswers9() throws Exception {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "PayActivity";
        shadowOf(AwSDK.mApplication.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        PayTask.resultStatus = "9000";
        try {
            int from = events.size();
            pay(6);
            BaseDialog dialog = dialog("PayTypeDialog");
            click(dialog, "rl_alipay");
            Thread.sleep(500);
            click(dialog, "bt_gopay");
            assertEquals("9:{\"msg\":\"支付成功\"}", nextResult(from));
            // This plug-in's orders have out-trade numbers starting with DC; the order must carry
            // the player's account and the price.
            GameServer.Order order = server.orders.values().stream().filter(o -> o.outTradeNo.startsWith("DC")).findFirst().get();
            assertEquals("player1", order.account);
            assertEquals("6", order.amount);
        } finally {
            PayTask.resultStatus = "6001";
        }
    }

    @Test
    public void closingThePayDialogAnswers13() throws Exception {
        // Closing the pay dialog must answer 13 with the cancel message.
        int from = events.size();
        pay(6);
        click(dialog("PayTypeDialog"), "iv_close");
        assertEquals("13:{\"msg\":\"支付取消\"}", nextResult(from));
    }

    @Test
    public void refusedHostOrderAnswers11() throws Exception {
        int from = events.size();
        // A zero price is refused on the host side and answers 11 with an empty JSON body.
        pay(0);
        assertEquals("11:{}", nextResult(from));
    }

    @Test
    public void backOpensTheExitDialog() throws Exception {
        // true means the plug-in consumed back and opened the exit dialog; cancelling must leave
        // the host activity running.
        assertTrue(plugin.onBackPressed());
        BaseDialog exit = dialog("ExitGameDialog");
        click(exit, "tv_cancel");
        assertFalse(exit.isShowing());
        assertFalse(host.get().isFinishing());
    }
}
