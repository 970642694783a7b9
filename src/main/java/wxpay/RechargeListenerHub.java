/*
 * Launches a WeChat payment from an order's PAY_INFO JSON and sends the outcome either to the
 * game's payment callbacks or to the platform-coin listener. attach must run before pay, because
 * the stored activity is the context used to create the WeChat API. addListener sets the coin
 * listener that pay and onResp pass on when results are delivered. pay stores the order and
 * PayData in static fields only after the request is built and WeChat is found installed. onResp,
 * called from the WeChat callback activity, hands them to onPayResult and clears them, so a
 * repeated response is ignored. onPayResult takes the pay type and listener as parameters, so
 * other payment paths can report through it.
 */
package wxpay;

import android.app.Activity;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.callback.RechargeCoinListener;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import app.dialog.PayTypeDialog;

/**
 * 微信支付，并把支付结果交给支付监听；平台币充值的结果交给充值监听。
 */
public class RechargeListenerHub {
    //支付结果
    public static final int PAID = 0;
    /**
     * Result codes for onPayResult: only PAID takes the success branch. For non-coin orders CANCEL
     * and FAIL choose the cancel or the fail callback, and only FAIL toasts msg.
     */
    public static final int CANCEL = 1;
    public static final int FAIL = 2;

    /**
     * pay uses this as the context for WXAPIFactory, so attach must be called first.
     */
    private static Activity activity;
    //平台币充值成功监听
    private static RechargeCoinListener listener;
    //等待微信回调的订单
    private static PayResultBean.DataBean order;
    /**
     * Non-null only between a sendReq and its onResp; onResp treats null as "nothing pending".
     */
    private static PayData payData;

    public static void attach(Activity a) {
        activity = a;
    }

    public static void addListener(RechargeCoinListener l) {
        listener = l;
    }

    /**
     * 用下单返回的 PAY_INFO（appid、partnerid、prepayid、noncestr、timestamp、package、sign）拉起微信支付
     */
    public static void pay(PayResultBean.DataBean data, PayData pd) {
        PayReq req = new PayReq();
        try {
            // Malformed PAY_INFO or any missing key throws here and is reported as FAIL with the
            // generic failure text. This happens before WeChat is contacted and before order and
            // payData are stored.
            JSONObject json = new JSONObject(data.PAY_INFO);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
        } catch (Exception e) {
            LogTool.e(e);
            onPayResult(data, pd, "PAY_WEIXIN", FAIL, ResourceUtil.getString("aw_pay_fail"), listener);
            return;
        }
        // The app id comes from the order itself and is used both to create and to register the
        // API.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled()) {
            onPayResult(data, pd, "PAY_WEIXIN", FAIL, ResourceUtil.getString("aw_no_install_wechat_hint"), listener);
            return;
        }
        // Stored only after both checks pass, so the early FAIL returns leave an earlier pending
        // order in place; a new pay overwrites an unanswered one.
        order = data;
        payData = pd;
        api.sendReq(req);
    }

    /**
     * 微信支付回调入口（wxapi.WXPayEntryActivity 的 onResp）调用
     */
    public static void onResp(BaseResp resp) {
        // Drops a response with nothing pending, whether already handled or from a pay that never
        // reached sendReq.
        if (payData == null) return;
        // ERR_OK maps to PAID and ERR_USER_CANCEL to CANCEL; any other errCode becomes FAIL and
        // toasts the generic failure text.
        int result = resp.errCode == BaseResp.ErrCode.ERR_OK ? PAID
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? CANCEL : FAIL;
        onPayResult(order, payData, "PAY_WEIXIN", result, ResourceUtil.getString("aw_pay_fail"), listener);
        // Cleared after delivery so a repeated callback stops at the null check above.
        order = null;
        payData = null;
    }

    /**
     * 微信、支付宝共用：成功时上报渠道并通知支付监听（平台币充值则通知充值监听），
     * 取消或失败时通知支付监听（平台币充值则清零待加余额），失败时提示 msg
     */
    public static void onPayResult(PayResultBean.DataBean order, PayData payData, String payType, int result, String msg, RechargeCoinListener coinListener) {
        LogTool.d("支付结果 payType:" + payType + "，result:" + result);
        if (result == PAID) {
            ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
            // Success is reported to the channel before either listener is told.
            ChannelManage.payChannelReport(payData);
            if (payData.isCoin()) {
                if (coinListener != null) coinListener.onSuccess();
            } else {
                AwSDKNotifier.paySuccessListener(payData.orderNum, order.ORDER_NO, payType);
            }
            return;
        }
        if (payData.isCoin()) {
            // A cancelled or failed coin recharge only resets the dialog's pending balance;
            // neither game callback fires, though FAIL still toasts below.
            PayTypeDialog.pendingBalance = 0.0; // 重置pendingBalance
        } else if (result == CANCEL) {
            AwSDKNotifier.payCancelListener(payData.orderNum);
        } else {
            AwSDKNotifier.payFailListener(payData.orderNum, order.ORDER_NO, payType, msg);
        }
        // Only FAIL shows msg; a cancel ends without a toast.
        if (result == FAIL) ToastUtil.toast(msg);
    }
}
