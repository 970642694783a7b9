/*
 * Pays an order through Alipay's PayTask on the network executor and maps resultStatus to one of
 * three hub codes. The outcome is posted back to the main thread, where
 * RechargeListenerHub.onPayResult receives the order data, the pay type "PAY_ALIPAY", the code, a
 * failure message and the registered coin listener.
 */
package alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.callback.RechargeCoinListener;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Map;

import wxpay.RechargeListenerHub;

/**
 * 支付宝支付：用下单返回的 PAY_INFO（订单串）调起支付，结果按 resultStatus 处理
 */
public class AlipayHandler {
    //平台币充值成功监听
    private static RechargeCoinListener listener;

    public static void addListener(RechargeCoinListener l) {
        // Only one listener is kept; each call replaces the previous one.
        listener = l;
    }

    public static void pay(PayResultBean.DataBean data, PayData payData) {
        // The Activity is read once, before the task is queued, so the payment runs against the
        // Activity that was current at call time.
        Activity activity = AwSDK.mActivity;
        // PayTask 会阻塞，不能在主线程
        AppExecutors.getInstance().networkIO().execute(() -> {
            Map<String, String> result = new PayTask(activity).payV2(data.PAY_INFO, true);
            String status = result.get("resultStatus");
            // 9000 成功，6001 用户取消，其它失败
            int code = "9000".equals(status) ? RechargeListenerHub.PAID
                    : "6001".equals(status) ? RechargeListenerHub.CANCEL : RechargeListenerHub.FAIL;
            // The failure text is passed with every code, success included.
            MainLooper.getInstance().post(() -> RechargeListenerHub.onPayResult(data, payData, "PAY_ALIPAY", code,
                    ResourceUtil.getString("aw_pay_fail"), listener));
        });
    }
}
