/*
 * Asks the user whether to continue after a payment attempt, reports that choice as an event, and
 * asks the server for the order's status. showPayQueryDialog either builds the confirm/cancel
 * dialog or, when alipayFlag is set, skips it and goes straight to handlePayResult as a
 * "continue". Both buttons lead to handlePayResult. It dismisses the dialog, which fires the
 * dismiss listener that notifies pay-finish, and then queries the order. queryPayIndent is a
 * separate static path that rechecks the order saved in MMKV and keeps a retry count on it.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.Map;

import api.SdkApiClient;
import http.HttpError;

/**
 * 查询支付订单
 */

public class PayQueryDialog {
    public BaseDialog dialog;
    /**
     * Captured once, when the object is built, from whatever AwSDK.mActivity holds at that moment.
     */
    public final Activity activity = AwSDK.mActivity;

    public void showPayQueryDialog(@NonNull PayData payData, boolean alipayFlag) {
        dismissDialog();

        // Without a login token nothing happens, not even the pay-finish notification.
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        if (alipayFlag) {
            // No dialog exists on this path, so pay-finish is notified here directly instead of by
            // the dismiss listener.
            AwSDKNotifier.payFinishListener();
            handlePayResult(payData, true, alipayFlag);
            Constants.H5_PAY_RESULT = null;
            return;
        }

        dialog = new BaseDialog.Builder(activity, "aw_dialog_query_pay_indent", PayQueryDialog.class.getName())
                .widthDp(320)//宽度
                .addViewOnclick(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(payData, alipayFlag,v))
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> onConfirmClick(payData, alipayFlag,v))
                .build();
        dialog.show();
        // The back key is consumed, so pressing back does not close the dialog.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    //屏蔽返回键
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }
                    return false;
                }
        );
        // Runs on every dismissal, including the one handlePayResult triggers, so each button
        // press notifies pay-finish once.
        dialog.setOnDismissListener(dialogInterface -> {
            //在dialog关闭时要进行的操作
            LogTool.e("AwSDK.mPayFinishListener==" + AwSDK.mPayFinishListener);
            AwSDKNotifier.payFinishListener();
        });
        ImageView logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no logo resource name configured, the logo view is hidden rather than left empty.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logo.setVisibility(View.GONE);
        } else {
            logo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    /**
     * 查询本地保存的订单，未支付时累计查询次数，超过3次后清除
     */
    public static void queryPayIndent() {
        PayData payIndent = MMKVUtils.getPayIndent();
        if (payIndent == null) {
            return;
        }
        // A status other than 0 means paid and the order is reported to the channel. Anything
        // else, or a failed request, goes to retryQuery.
        SdkApiClient.querySdkIndent2(payIndent.getSdkOrderNum(), new BaseHttpListener<IndentStatusBean>() {
            @Override
            public void onNext(IndentStatusBean alipayResult) {
                if (alipayResult.data != null && alipayResult.data.status != 0) {
                    ChannelManage.payChannelReport(payIndent);
                } else {
                    retryQuery(payIndent);
                }
            }

            @Override
            public void onFail(HttpError e) {
                retryQuery(payIndent);
            }

            public void retryQuery(PayData payIndent) {
                if (payIndent == null) return;
                int queryNum = payIndent.getQueryNum();
                // The count only grows while it is below 3, and the next miss clears the saved
                // order. Example: a count of 0 becomes 1, 2 and then 3 after three misses, and a
                // fourth miss deletes the order.
                if (queryNum >= 3) {
                    MMKVUtils.savePayIndent(null);
                } else {
                    queryNum++;
                    payIndent.setQueryNum(queryNum);
                    MMKVUtils.savePayIndent(payIndent);
                }
            }
        });
    }


    /**
     * 继续支付
     */
    private void onConfirmClick(PayData payData, boolean alipayFlag, View v) {
        handlePayResult(payData, true, alipayFlag);
    }

    /**
     * 取消继续，直接验证一次数据
     */
    private void onCancelClick(PayData payData, boolean alipayFlag, View v) {
        handlePayResult(payData, false, alipayFlag);
    }

    public void handlePayResult(@NonNull PayData pd, boolean isContinue, boolean alipayFlag) {
        //上报用户选择事件
        if (!alipayFlag) {
            EventData.EventsBean desc = new EventData.EventsBean();
            desc.event = isContinue ? "app_pay_user_ok" : "app_pay_user_cancel";
            Map<String, Object> properties = desc.properties;
            properties.put("goods_name", pd.goodsName);
            properties.put("goods", pd.goodsId);
            properties.put("amount", pd.getAmountDouble());
            // Any pay type other than "PAY_WEIXIN" is labelled with the Alipay text.
            properties.put("pay_type", pd.getPayType().equals("PAY_WEIXIN") ? "微信" : "支付宝");
            MMKVUtils.saveEventData(desc);
        }

        dismissDialog();
        //加载动画
        if (isContinue){
            // The progress indicator appears only for "continue"; a cancel checks the order
            // silently.
            ProgressDialogUtil.getInstance().show(activity);
        }
        SdkApiClient.querySdkIndent2(pd.getSdkOrderNum(), new BaseHttpListener<IndentStatusBean>() {
            @Override
            public void onNext(IndentStatusBean alipayResult) {
                super.onNext(alipayResult);
                // Paid means data is present and status is non-zero. A status of 0 or missing data
                // counts as unpaid.
                if (alipayResult.data != null && alipayResult.data.status != 0) {
                    //如果订单状态支付成功
                    if (alipayFlag) {
                        AwSDKNotifier.paySuccessListener(pd.orderNum, pd.getSdkOrderNum(), pd.getPayType());
                    }
                    ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));

                } else {
                    //订单未支付成功
                    if (isContinue) {
                        if (alipayFlag) {
                            AwSDKNotifier.payFailListener(pd.orderNum, pd.getSdkOrderNum(), pd.getPayType(), "支付失败");
                        }
                        ToastUtil.toast(ResourceUtil.getString("aw_pay_fail"));
                    }
                }
            }

            @Override
            public void onFail(HttpError e) {

                //订单查询失败回调
                if (isContinue) {
                    super.onFail(e);

                }
            }
        });

    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
