package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static pay.PayTest.me;
import static testutil.SdkHarness.*;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.ui.activity.WebPayActivity;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.ads.reward.JsBridge;
import gameserver.GameServer;

/**
 * Order checks (queryGameIndent, indentCheck), the H5 cashier (WebPayActivity, JsBridge, and
 * AwSDK.onActivityResult with its result) and the pending-order query on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void orderJobs() throws Exception {
        AwSDK.getInstance().queryGameIndent("none", r -> events.add("indent " + r));
        assertEquals("indent 0", events.remove(0)); // the SDK is not started yet
        server.payTypes.add("PAY_H5");
        // A channel build: only there the SDK keeps the order it waits for.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("AW_SDK_CHANNEL_TYPE", "toutiao");
        PayTest.startLoggedIn();

        indentChecks();
        h5Cashier();
        pendingOrderOnResume();
    }

    /** queryGameIndent: 1 paid, 2 unpaid, 0 failed; indentCheck: 407 opens real-name auth. */
    void indentChecks() throws Exception {
        order("g-paid", "SDK-1").paid = true;
        order("g-unpaid", "SDK-2");
        for (String cp : new String[]{"g-paid", "g-unpaid", "g-none"}) {
            AwSDK.getInstance().queryGameIndent(cp, r -> events.add(cp + " " + r));
        }
        waitFor(() -> events.containsAll(java.util.Arrays.asList("g-paid 1", "g-unpaid 2", "g-none 0")));

        AwSDK.getInstance().indentCheck("6", () -> events.add("checked"));
        dialog("RealNameAuthHelper").dismiss();
        assertFalse(events.contains("checked"));
        me.idCard = PayTest.ID_CARD;
        AwSDK.getInstance().indentCheck("6", () -> events.add("checked"));
        waitFor(() -> events.contains("checked"));
    }

    /**
     * With PAY_H5 the game's payment opens WebPayActivity; the page reads the order, places it and
     * reports it (setPayDataResult), then closes; AwSDK.onActivityResult queries it. A page closed
     * without an order ends in onCancel.
     */
    void h5Cashier() throws Exception {
        h5Pay("h5a", page -> {
            order("h5a", "SDK-3");
            page.setPayDataResult("{\"orderNum\":\"h5a\",\"sdkOrderNum\":\"SDK-3\",\"payType\":\"wechat\",\"amount\":\"6\"}");
        });
        waitFor(() -> events.contains("onFail h5a SDK-3 PAY_WEIXIN 支付失败") && events.contains("onFinish"));

        h5Pay("h5b", page -> {
            order("h5b", "SDK-4").paid = true; // paid by test code
            page.setPayDataResult("{\"orderNum\":\"h5b\",\"sdkOrderNum\":\"SDK-4\",\"payType\":\"alipay\",\"amount\":\"6\"}");
        });
        waitFor(() -> events.contains("onSuccess h5b SDK-4 PAY_ALIPAY"));

        // This page only buys platform coins (with Alipay), and places no order for the game.
        h5Pay("h5c", page -> {
            Thread.sleep(1100);
            page.awCoinRecharge("{\"amount\":\"6\",\"orderNum\":\"h5r\",\"payType\":\"PAY_ALIPAY\",\"coin\":true}");
            waitFor(() -> server.orders.values().stream().anyMatch(o -> o.outTradeNo.equals("h5r") && o.channel.equals("265")));
        });
        waitFor(() -> events.contains("onCancel h5c"));
    }

    /** On resume the saved order is queried; unpaid, it is dropped after three more tries. */
    void pendingOrderOnResume() throws Exception {
        h5Pay("h5d", page -> {
            order("h5d", "SDK-5");
            page.setPayDataResult("{\"orderNum\":\"h5d\",\"sdkOrderNum\":\"SDK-5\",\"payType\":\"wechat\",\"amount\":\"6\"}");
        });
        waitFor(() -> events.contains("onFinish"));
        for (int i = 1; i <= 3; i++) {
            game.pause().resume();
            int tries = i;
            waitFor(() -> MMKVUtils.getPayIndent().getQueryNum() == tries);
        }
        game.pause().resume();
        waitFor(() -> MMKVUtils.getPayIndent() == null);
    }

    interface Page {
        void act(JsBridge page) throws Exception;
    }

    /** The game pays; the cashier page (played by this test through JsBridge) acts and closes. */
    static void h5Pay(String orderNum, Page page) throws Exception {
        events.clear();
        Thread.sleep(1100); // AwSDK.pay drops a call within 1 s of the last one
        PayData data = new PayData();
        data.amount = "6";
        data.orderNum = orderNum;
        data.site_uid = me.account;
        AwSDK.getInstance().pay(data);
        idle(0.3);
        ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(66637, started.requestCode);
        Activity web = Robolectric.buildActivity(WebPayActivity.class, started.intent).setup().get();
        JsBridge bridge = new JsBridge(web);
        assertEquals(orderNum, JSONObject.parseObject(JsBridge.getPayData()).getString("orderNum"));
        page.act(bridge);
        bridge.payActivityClose();
        shadowOf(game.get()).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle(0.3);
    }

    static GameServer.Order order(String outTradeNo, String orderNo) {
        GameServer.Order o = new GameServer.Order();
        o.outTradeNo = outTradeNo;
        o.orderNo = orderNo;
        o.account = me.account;
        o.amount = "6";
        server.orders.put(orderNo, o);
        return o;
    }
}
