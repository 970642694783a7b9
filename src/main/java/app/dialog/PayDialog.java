/*
 * Shows a confirmation dialog for paying with platform coins, logs a show event and a start event,
 * and sends the payment through SdkApiClient.pay. The dialog consumes the back key, so it closes
 * only through the close icon or the pay button. The pay button calls startPay with isRecharge
 * true and type "PAY_PC". startPay drops fast repeat clicks, closes the dialog, and then
 * dispatches the payment.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.math.BigDecimal;
import java.util.Map;

import api.SdkApiClient;

public class PayDialog {
    /**
     * Holds the current dialog, so dismissDialog and a later showConfirm can close it.
     */
    public BaseDialog dialog;

    public void showConfirm(final @NonNull PayData payData) {
        //===== 日志 =====
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_coin_pay_confirm_show";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        properties.put("amount", payData.getAmountDouble());
        MMKVUtils.saveEventData(eventsBean);
        //=== 正常 ===
        Activity activity = AwSDK.mActivity;
        // Closes any earlier dialog before the field is overwritten.
        dismissDialog();
        // The width is 320dp in portrait and 340dp in landscape.
        int width = 320;
        if (Constants.IS_LANDSCAPE) {
            width = 340;
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_coin_pay", PayDialog.class.getName())
                .widthDp(width)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), (v) -> onCloseClick(v))
                .addViewOnclick(ResourceUtil.getId(activity, "bt_gopay"), (v) -> onPayClick(payData, v))
                .build();
        dialog.show();
        //屏蔽返回键
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        TextView tvCashNum = dialog.findViewById(ResourceUtil.getId(activity, "tv_cash_num"));
        Button btGoPay = dialog.findViewById(ResourceUtil.getId(activity, "bt_gopay"));

        tvCashNum.setText("￥" + payData.amount);
        //金额 * 10 得出i币数量
        double coins = Double.parseDouble(payData.amount) * 10;

        // stripTrailingZeros plus toPlainString removes the ".0": 65.0 prints as "65", and an
        // amount of "0.01" prints as "0.1".
        btGoPay.setText(String.format("确认支付（%si币）", BigDecimal.valueOf(coins).stripTrailingZeros().toPlainString()));
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void onPayClick(PayData payData, View v) {
        startPay(payData, true, "PAY_PC");
    }

    public void startPay(@NonNull PayData payData, boolean isRecharge, String rechargeType) {
        // When isRecharge is false nothing happens; the pay button always passes true.
        if (!isRecharge) {
            return;
        }

        // The fast-click check comes before dismissDialog, so a rejected rapid click leaves the
        // dialog open.
        if (ClickUtils.isFastClick()) {
            return;
        }
        dismissDialog();

        //===== 日志 =====
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_pay_start";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        properties.put("amount", payData.getAmountDouble());
        properties.put("pay_type", "平台币");
        MMKVUtils.saveEventData(eventsBean);
        //=== 正常 ===
        SdkApiClient.pay(rechargeType, payData);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
