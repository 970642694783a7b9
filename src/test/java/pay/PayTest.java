package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.SdkHarness.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

/**
 * AwSDK.pay through PayTypeDialog to the game's PayListener / PayFinishListener against the server
 * stand-in: WeChat Pay and Alipay end unpaid; a paid Alipay stand-in (set here, in test code)
 * ends in onSuccess; platform coins pay, and top up through RechargeDialog when short; a coupon
 * cuts the amount sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    static final String ID_CARD = "110105199003071239";
    static GameServer.Account me;

    @Test
    public void payJobs() throws Exception {
        startLoggedIn();
        // A coupon, held before the coin gears are fetched again (they tell whether coupons show).
        me.coupons.add(new JSONObject().fluentPut("id", "1").fluentPut("cdkey", "C5").fluentPut("full", "6")
                .fluentPut("reduce", "5").fluentPut("status", "0").fluentPut("is_enable", "1").fluentPut("type", "PLATFORM"));
        // One that leaves is_enable out, with a cut of 16.1; and a cut of 4.1 for the coin top-up.
        me.coupons.add(new JSONObject().fluentPut("id", "2").fluentPut("cdkey", "C16").fluentPut("full", "20")
                .fluentPut("reduce", "16.1").fluentPut("status", "0").fluentPut("type", "PLATFORM"));
        me.coupons.add(new JSONObject().fluentPut("id", "3").fluentPut("cdkey", "C4").fluentPut("full", "6")
                .fluentPut("reduce", "4.1").fluentPut("status", "0").fluentPut("is_enable", "1").fluentPut("type", "PLATFORM"));

        closeChoice();
        noWeChat();
        weChatAfterRealName();
        alipayUnpaidAndPaid();
        coins();
        coupon();
    }

    /** The player closes the pay choice: onCancel. */
    void closeChoice() throws Exception {
        tap(pay("x0", "6"), "iv_close");
        assertEquals("onCancel x0", last());
    }

    /** Without WeChat the choice stays open with its hint, and nothing is ordered. */
    void noWeChat() throws Exception {
        shadowOf(AwSDK.mActivity.getPackageManager()).removePackage("com.tencent.mm");
        BaseDialog choice = pay("wx0", "6");
        tap(choice, "bt_gopay");
        assertEquals(ResourceUtil.getString("aw_no_install_wechat_hint"), ShadowToast.getTextOfLatestToast());
        assertTrue(choice.isShowing());
        assertNull(order("wx0"));
        tap(choice, "iv_close");
        installPayApps(AwSDK.mActivity);
    }

    /** Without real name the order is refused (407); after the auth dialog it goes on, and WeChat is not there. */
    void weChatAfterRealName() throws Exception {
        BaseDialog choice = pay("wx1", "6");
        tap(choice, "bt_gopay");
        waitFor(() -> has("onFail wx1  PAY_WEIXIN 根据国家规定"));
        BaseDialog auth = dialog("RealNameAuthHelper");
        type(auth, "et_name", "张三");
        type(auth, "et_idcard", ID_CARD);
        tap(auth, "tv_certification");
        waitFor(() -> has("onFail wx1 SDK"));
        assertEquals("您还未安装微信", last().substring(last().lastIndexOf(' ') + 1));
        assertEquals("431", order("wx1").channel);
        tap(dialog("PayQueryDialog"), "tv_confirm");
        waitFor(() -> events.contains("onFinish") && "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The Alipay stand-in answers unpaid (cancel); set paid by this test, it ends in onSuccess. */
    void alipayUnpaidAndPaid() throws Exception {
        BaseDialog choice = pay("ali1", "6");
        tap(choice, "rl_alipay");
        tap(choice, "bt_gopay");
        waitFor(() -> events.contains("onCancel ali1"));
        tap(dialog("PayQueryDialog"), "tv_cancel");
        waitFor(() -> events.contains("onFinish"));

        PayTask.resultStatus = "9000";
        try {
            choice = pay("ali2", "6");
            tap(choice, "bt_gopay");
            waitFor(() -> has("onSuccess ali2 SDK"));
            assertEquals("onSuccess ali2 " + order("ali2").orderNo + " PAY_ALIPAY", last());
            order("ali2").paid = true;
            tap(dialog("PayQueryDialog"), "tv_confirm");
            waitFor(() -> events.contains("onFinish") && "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.resultStatus = "6001";
        }
    }

    /** Enough coins: confirm and pay. Too few: RechargeDialog, with a coupon; a paid top-up refreshes the balance. */
    void coins() throws Exception {
        me.coins = 100;
        BaseDialog choice = pay("pc1", "6");
        tap(choice, "rl_awcoin");
        waitFor(() -> "（余额100）".equals(text(choice, "aw_coin_balance")));
        tap(choice, "bt_gopay");
        BaseDialog confirm = dialog("PayDialog");
        assertEquals("确认支付（60i币）", text(confirm, "bt_gopay"));
        tap(confirm, "bt_gopay");
        waitFor(() -> has("onSuccess pc1 SDK") && events.contains("onFinish"));
        assertEquals(40, me.coins);

        BaseDialog choice2 = pay("pc2", "6");
        waitFor(() -> "（余额40）".equals(text(choice2, "aw_coin_balance")));
        tap(choice2, "bt_gopay");
        BaseDialog recharge = dialog("RechargeDialog");
        RecyclerView levels = view(recharge, "recharge_level");
        idle(0.5);
        tap(levels.getChildAt(0), "bt_money");
        waitFor(() -> "2张可用 >".equals(text(recharge, "tv_send")));
        tap(recharge, "et_verify");
        RecyclerView coupons = view(dialog("CouponDialog"), "recyclerView");
        idle(0.5);
        tap(coupons.getChildAt(1), "rl_coupon");
        tap(recharge, "ll_recharge");
        tap(recharge, "rl_alipay");
        PayTask.resultStatus = "9000";
        try {
            tap(recharge, "tv_register");
            waitFor(() -> "（余额100）".equals(text(choice2, "aw_coin_balance")));
        } finally {
            PayTask.resultStatus = "6001";
        }
        // The top-up's payment notice reaches the server (test code): paid, coins credited.
        GameServer.Order topUp = order("sdk");
        assertEquals("1.9", topUp.amount); // 6.0 less the coupon's 4.1
        topUp.paid = true;
        me.coins += 60;
        tap(choice2, "bt_gopay");
        tap(dialog("PayDialog"), "bt_gopay");
        waitFor(() -> has("onSuccess pc2 SDK"));
        assertEquals(40, me.coins);
    }

    /**
     * The coupon picked in CouponDialog cuts the amount sent and is used up. One without is_enable
     * is picked by its tick or its area; 30 less 16.1 is sent as 13.9.
     */
    void coupon() throws Exception {
        BaseDialog choice = pay("cp1", "30");
        tap(choice, "rl_wx");
        waitFor(() -> "2张可用 >".equals(text(choice, "cash_coupon_num")));
        String[][] picks = {{"0", "rl_coupon", "25.0"}, {"1", "rb_check", "13.9"}, {"1", "rl_coupon", "13.9"}};
        for (String[] pick : picks) {
            tap(choice, "rl_cash_coupon");
            RecyclerView list = view(dialog("CouponDialog"), "recyclerView");
            idle(0.5);
            tap(list.getChildAt(Integer.parseInt(pick[0])), pick[1]);
            assertEquals("立即支付￥" + pick[2], text(choice, "bt_gopay"));
        }
        tap(choice, "bt_gopay");
        waitFor(() -> has("onFail cp1 SDK"));
        assertEquals("13.9", order("cp1").amount);
        assertEquals("1", me.coupons.get(1).getString("status"));
    }

    /** Starts the SDK with the game's pay listeners (into events), and logs in as a visitor. */
    static void startLoggedIn() throws Exception {
        Activity activity = start();
        AwSDK.getInstance().setLoginListener(new LoginListener() {
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                events.add("login");
            }

            public void onLogout(int code) {
            }
        });
        AwSDK.getInstance().setPayListener(new PayListener() {
            public void onSuccess(String cpOrderNum, String orderNum, String payType) {
                events.add("onSuccess " + cpOrderNum + " " + orderNum + " " + payType);
            }

            public void onFail(String cpOrderNum, String orderNum, String payType, String errMsg) {
                events.add("onFail " + cpOrderNum + " " + orderNum + " " + payType + " " + errMsg);
            }

            public void onCancel(String cpOrderNum) {
                events.add("onCancel " + cpOrderNum);
            }
        });
        AwSDK.getInstance().setPayFinishListener(() -> events.add("onFinish"));
        AwSDK.getInstance().fastLogin();
        waitFor(() -> events.contains("login"));
        me = server.accounts.values().iterator().next();
        installPayApps(activity);
    }

    /** An app that calls itself WeChat (not signed as WeChat), and one that takes alipays: links. */
    static void installPayApps(Activity activity) {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature("0102")};
        shadowOf(activity.getPackageManager()).installPackage(wx);
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "PayEntry";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    static BaseDialog pay(String orderNum, String amount) throws Exception {
        events.clear();
        Thread.sleep(1100); // AwSDK.pay drops a call within 1 s of the last tap
        PayData data = new PayData();
        data.amount = amount;
        data.goodsName = "gems";
        data.goodsId = "g1";
        data.orderNum = orderNum;
        data.site_uid = me.account;
        AwSDK.getInstance().pay(data);
        return dialog("PayTypeDialog");
    }

    /** A player's tap, 0.5 s after the last one (the SDK drops faster taps). */
    static void tap(Dialog dialog, String id) throws Exception {
        tap(dialog.getWindow().getDecorView(), id);
    }

    static void tap(android.view.View root, String id) throws Exception {
        Thread.sleep(600);
        root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName())).performClick();
        idle(0.2);
    }

    static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    static GameServer.Order order(String outTradeNo) { // a top-up's starts with "sdk"
        return server.orders.values().stream().filter(o -> o.outTradeNo.startsWith(outTradeNo)).findFirst().orElse(null);
    }

    static boolean has(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    static String last() {
        return events.get(events.size() - 1);
    }
}
