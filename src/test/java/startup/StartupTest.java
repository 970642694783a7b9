package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.baidu.mobads.action.BaiduAction;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.ui.activity.WebPayActivity;
import com.beldano.sdk.util.CrashHandler;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import api.ApiService;
import app.ads.reward.ConfigLoader;
import gameserver.GameServer;
import testutil.SdkHarness;

/**
 * Start-up through AwSDK against the server stand-in, as a tencent-channel game: the config
 * applied, privacy agreed, and what start-up sets going (device ids, crash handler, channel
 * attribution, data-centre reports, the offline watch after login).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** XXTEA of "dc_secret" and "awsdk_secret" under the app key, as the config carries them. */
    static final String DC_KEY = "YlvBjKKa06rLTmYJY+ZpSQ==", AWSDK_KEY = "RDs9YO6ovJRiuDf59lRBzw==";

    private final List<String> device = new CopyOnWriteArrayList<>();

    @Test
    public void startUpAppliesTheConfigAndSetsItsPartsGoing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("AW_SDK_CHANNEL_TYPE", "tencent");
        meta.putString("AW_CHANNEL_ID", "1001");
        meta.putString("AW_CHANNEL_APP_ID", "gdt_key");
        meta.putString("AW_USER_ACTION_SET_ID", "gdt_set");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        GameServer server = SdkHarness.server;
        server.dcKey = DC_KEY;
        server.dcAwsdkKey = AWSDK_KEY;
        server.channelCallback = "SDK";
        server.noNetworkCheck = 1;
        AwSDK.getInstance().setDeviceCodeCallback(new DeviceCodeCallback() {
            @Override
            public void onResultIMEI(String imei, String imei2) {
                device.add("imei " + imei);
            }

            @Override
            public void onResultOAId(String oaid) {
                device.add("oaid " + oaid);
            }
        });

        Activity activity = SdkHarness.start();
        String base = ApiService.apiBaseUrlPhp;

        // The config reply is applied and kept.
        assertEquals(List.of("onAgree"), SdkHarness.events);
        assertTrue(base, base.startsWith("http://127.0.0.1:"));
        assertEquals(Arrays.asList("PAY_WEIXIN", "PAY_ALIPAY", "PAY_PC"), Constants.PAY_TYPE_LIST);
        assertEquals(base + "page/agreement", Constants.AGREEMENT_URL);
        assertEquals(base + "page/pay", WebPayActivity.webUrl);
        assertEquals(base + "api/v3/event", ApiService.dcV3Url);
        assertEquals("GOV", Constants.NAME_AUTH_STRATEGY);
        assertTrue(ConfigLoader.isRoleReport);
        assertNotNull("saved on agree", MMKVUtils.getSdkConfig());

        // Device ids: no OAID or IMEI here, so a random id, told to the game and kept.
        SdkHarness.waitFor(() -> !device.isEmpty());
        assertTrue(Constants.OAID, Constants.OAID.startsWith("awsdksdk"));
        assertEquals(List.of("oaid " + Constants.OAID), device);
        assertEquals(Constants.OAID, MMKVUtils.getRandomOaId());
        assertFalse(AwSDK.getInstance().isEmulator(activity));

        // The tencent channel: set up at application start, activation reported after agreeing.
        SdkHarness.waitFor(() -> GDTAction.calls.contains("logAction[START_APP]"));
        assertEquals("init[gdt_set, gdt_key, 1001]", GDTAction.calls.get(0));
        assertTrue(BaiduAction.calls.isEmpty());

        // Data-centre reports: v2 and v3 posts, signed with the dc keys from the config.
        SdkHarness.waitForReal(() -> posted(server.dcV2Posts, "app_agreement_privacy_click_agree")
                && posted(server.dcV2Posts, "\"report_type\":\"activate\"")
                && posted(server.dcV3Posts, "sys.startup") && posted(server.dcV3Posts, "awsdk_"));
        assertTrue(posted(server.dcV2Posts, "app_show_agreement_privacy"));
        for (GameServer.Post post : server.dcV2Posts) assertEquals("test_app", signer(post));
        // v3 sends the game's events under the game's alias, then the sys events again under the SDK's.
        for (GameServer.Post post : server.dcV3Posts) signer(post);

        // A crash in SDK code is recorded as sys.exception, reported, and ends the process.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread crash = new Thread(() -> Kits.sortMapByKey(map(null, "1", "b", "2")));
        crash.start();
        assertEquals(Integer.valueOf(0), SdkHarness.exitWithin(5));
        SdkHarness.waitForReal(() -> posted(server.dcV3Posts, "sys.exception"));
        // A handler the game had installed before the SDK's gets the crash next, in place of the exit.
        List<Throwable> gameCrashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> gameCrashes.add(e));
        CrashHandler.getInstance().init();
        new Thread(() -> Kits.sortMapByKey(map(null, "1", "b", "2"))).start();
        assertNull(SdkHarness.exitWithin(5));
        assertEquals(NullPointerException.class, gameCrashes.get(0).getClass());

        // The game's fast login: a new visitor, reported to the channel.
        List<String> logins = new CopyOnWriteArrayList<>();
        AwSDK.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                logins.add(data.account);
            }

            @Override
            public void onLogout(int code) {
            }
        });
        AwSDK.getInstance().fastLogin();
        SdkHarness.waitFor(() -> !Kits.Empty.check(MMKVUtils.getToken()));
        String account = MMKVUtils.getUserInfo().account;
        SdkHarness.waitFor(() -> !logins.isEmpty());
        assertEquals(List.of(account), logins);
        assertTrue(GDTAction.calls.toString(), GDTAction.calls.contains("setUserUniqueId[" + account + "]"));
        assertTrue(ActionUtils.calls.toString(), ActionUtils.calls.contains("onLogin[LOGIN_VISITOR, true]"));
        assertTrue(ActionUtils.calls.toString(), ActionUtils.calls.contains("onRegister[LOGIN_VISITOR, true]"));

        // Offline while logged in: after no_network_time ticks the hint shows; back online, it goes.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SdkHarness.waitForReal(() -> SdkHarness.showing("NetworkHintDialog") != null);
        shadowOf(cm).setActiveNetworkInfo(online);
        SdkHarness.waitForReal(() -> SdkHarness.showing("NetworkHintDialog") == null);

        // A slow data centre: an event whose post outlasts the 3 s round is not posted again.
        server.dcDelay = 4000;
        EventData.EventsBean slow = new EventData.EventsBean();
        slow.event = "slow_dc";
        MMKVUtils.saveEventData(slow);
        SdkHarness.waitForReal(() -> posted(server.dcV2Posts, "slow_dc"));
        Thread.sleep(4000);
        assertEquals(1, server.dcV2Posts.stream().filter(p -> p.body.contains("slow_dc")).count());

        // The game's activity is recreated: the next hint shows on the new one.
        SdkHarness.game.pause().stop().destroy();
        Activity game2 = Robolectric.buildActivity(SdkHarness.TestGame.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(null);
        SdkHarness.waitForReal(() -> SdkHarness.showing("NetworkHintDialog") != null);
        assertSame(game2, ((ContextWrapper) SdkHarness.showing("NetworkHintDialog").getContext()).getBaseContext());
    }

    /** Every signed call: MD5 of the params sorted by key as k=v&..., then the app key, as the server checks it. */
    @Test
    public void signIsMd5OfTheSortedParamsAndTheAppKey() throws Exception {
        Map<String, String> params = map("time", "1700000000", "app_id", "test_app", "os", "android", "channel_id", "0");
        String sign = MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + "test_key");
        assertEquals(md5("app_id=test_app&channel_id=0&os=android&time=1700000000test_key"), sign);
        // Upper case sorts before lower case (String order), as the server's TreeMap does.
        assertEquals("B=1&a=2", HttpUtil.getParamStr(Kits.sortMapByKey(map("a", "2", "B", "1"))));
    }

    /** A post whose body holds text, or whose Authorization names that alias ("alias_"). */
    private static boolean posted(List<GameServer.Post> posts, String text) {
        return posts.stream().anyMatch(p -> p.body.contains(text)
                || new String(Base64.getDecoder().decode(p.authorization), StandardCharsets.UTF_8).startsWith(text));
    }

    /**
     * Checks Authorization, Base64 of "alias_time_" + MD5("alias_time_" + body + "_" + key), with
     * the key the config gave that alias; returns the alias.
     */
    private static String signer(GameServer.Post post) throws Exception {
        String auth = new String(Base64.getDecoder().decode(post.authorization), StandardCharsets.UTF_8);
        int cut = auth.lastIndexOf('_') + 1;
        String alias = auth.replaceAll("_\\d+_[0-9a-f]{32}$", "");
        String key = alias.equals("awsdk") ? "awsdk_secret" : "dc_secret";
        assertEquals(post.body, md5(auth.substring(0, cut) + post.body + "_" + key), auth.substring(cut));
        return alias;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new java.math.BigInteger(1, d));
    }
}
