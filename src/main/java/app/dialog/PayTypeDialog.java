/*
 * Shows the payment-method dialog for one PayData order, records analytics events, and sends the
 * chosen method and any coupon to SdkApiClient.pay. show() builds the dialog, asks for the coin
 * balance, finds the views, shows the rows the configuration allows, and restores the last method.
 * Choosing WeChat or Alipay charges the amount minus the selected coupon's reduction. Choosing
 * coins charges the full amount and hides the coupon row. The static payType carries the last
 * choice from one dialog to the next, and the coupon callback and recharge listeners update the
 * shared amount, coupon and balance fields while the dialog is open.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.RechargeCoinListener;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.SdkApiClient;
import alipay.AlipayHandler;
import wxpay.RechargeListenerHub;

import java.math.BigDecimal;
import java.util.List;

public class PayTypeDialog {
    public BaseDialog dialog;
    /**
     * Clicks on these rows switch payType. Only the rows whose types appear in
     * Constants.PAY_TYPE_LIST are made visible by show().
     */
    public RelativeLayout wxLayout, alipayLayout, awcoinLayout;
    public CheckBox wxCheckBox, alipayCheckBox, coinCheckBox;
    public Button payButton;
    /**
     * Set by setCoinBalance and updateCoinBalance, which format the balance with trailing zeros
     * removed.
     */
    public TextView coinBalanceText;
    //可用平台币
    public double coinBalance;
    /**
     * The name reads inverted. Both setters store true when the balance falls short, and pay()
     * sends the coin path to recharge when it is true.
     */
    public boolean coinEnough;

    public RelativeLayout cashCouponLayout;
    public TextView cannotUseCashText, cashCouponNumText;
    //可用代金券列表
    public CouponBean selectedCoupon;
    /**
     * Zero when no coupon is chosen. Every WeChat or Alipay amount is computed as the order amount
     * minus this value.
     */
    public double couponReduce; //选中代金券的减免金额
    public String couponKey; //选中代金券的key
    /**
     * Static, so it outlives each dialog instance. restoreSelection reads it to re-check the last
     * method, and pay() branches on it.
     */
    public static String payType;
    //待加载的余额
    public static double pendingBalance;
    //待支付金额
    public double payAmount;
    public CouponDialog couponDialog;
    /**
     * Built in show() and passed both to the coupon fetch and to CouponDialog, so the first load
     * and later picks update the same fields.
     */
    public CouponDialog.CouponSelectListener couponCallback; //当选中或取消代金券后回调


    public PayTypeDialog() {
    }

    /**
     * Views are looked up only after the dialog is built and shown. Any handler that runs before
     * that point would see null view fields.
     */
    public void show(@NonNull final PayData data) { // 唤起
        // Logs the window-shown event with product name, id and amount before any UI is created.
        EventData.EventsBean event = new EventData.EventsBean();
        event.event = "app_pay_window_show";
        event.properties.put("goods_name", data.goodsName);
        event.properties.put("goods", data.goodsId);
        event.properties.put("amount", data.getAmountDouble());
        MMKVUtils.saveEventData(event);
        final Activity activity = AwSDK.mActivity;
        List<String> payList = Constants.PAY_TYPE_LIST;
        // Closes a dialog left from an earlier show() on this instance before replacing the dialog
        // field.
        dismissDialog();

        int dialogWidth;
        String layoutName = "aw_dialog_pay";
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Portrait width is 80% of the screen width in dp. For example, a screen 360 dp wide gives
        // a dialog 288 dp wide.
        int width = (int) BigDecimalUtil.mul(DensityUtil.px2dip(dm.widthPixels), 0.8);
        // Landscape uses its own layout at a fixed 380 dp, whatever the screen size.
        if (Constants.IS_LANDSCAPE) {
            dialogWidth = 380;
            layoutName = "aw_dialog_pay_landscape";
        } else {
            dialogWidth = width;
        }
        (dialog = new BaseDialog.Builder(activity, layoutName, PayTypeDialog.class.getName())
                .widthDp(dialogWidth)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> cancelPay(data, v))
                .addViewOnclick(ResourceUtil.getId(activity, "rl_cash_coupon"), v -> onCashCouponClicked(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "rl_alipay"), v -> selectAlipay(data, activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "rl_wx"), v -> selectWeixin(data, activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "rl_awcoin"), v -> selectCoin(data, activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "bt_gopay"), v -> pay(data, v))
                .addViewCheckBoxChange(ResourceUtil.getId(activity, "rb_alipay"), (v, check) -> onAlipayCheckChanged(data, activity, v, check))
                .addViewCheckBoxChange(ResourceUtil.getId(activity, "rb_wx"), new CompoundButton.OnCheckedChangeListener() {
                    // Same steps as selectWeixin. This handler fires on the check-state change,
                    // while selectWeixin handles a tap on the row.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        payAmount = RechargeDialog.subtract(data.getAmountDouble(), couponReduce);
                        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                        wxCheckBox.setSelected(true);
                        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        awcoinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        payType = "PAY_WEIXIN";
                        alipayCheckBox.setSelected(false);
                        coinCheckBox.setSelected(false);
                        cannotUseCashText.setVisibility(View.GONE);
                        cashCouponLayout.setVisibility(View.VISIBLE);
                    }
                })
                .addViewCheckBoxChange(ResourceUtil.getId(activity, "rb_awcoin"), new CompoundButton.OnCheckedChangeListener() {
                    // Same steps as selectCoin, run on the coin box's check-state change.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        payAmount = data.getAmountDouble();
                        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
                        wxCheckBox.setSelected(false);
                        alipayCheckBox.setSelected(false);
                        coinCheckBox.setSelected(true);
                        awcoinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
                        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
                        cannotUseCashText.setVisibility(View.VISIBLE);
                        cashCouponLayout.setVisibility(View.GONE);
                        payType = "PAY_PC";
                        cannotUseCashText.setVisibility(View.VISIBLE);
                        cashCouponLayout.setVisibility(View.GONE);
                    }
                })
                .build()).show();
        // Requests the coin balance by passing this instance. setCoinBalance checks
        // coinBalanceText for null because a reply can reach it before the lookup below runs.
        openPayChannel(data);
        // Returning true for the back key consumes it. The dialog then closes only through the
        // close icon or a payment path.
        dialog.setOnKeyListener((dialog, keyCode, event1) -> keyCode == KeyEvent.KEYCODE_BACK);
        wxLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_wx"));
        alipayLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_alipay"));
        awcoinLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_awcoin"));
        // Alipay only shows its own row and skips the rest of the loop. Each other entry also
        // shows the coin row when RechargeDialog.maxCount is 1, so the coin row appears only if
        // the list holds something besides Alipay.
        for (String type : payList) {
            if (type.equals("PAY_ALIPAY")) {
                alipayLayout.setVisibility(View.VISIBLE);
                continue;
            }
            if (type.equals("PAY_WEIXIN")) {
                wxLayout.setVisibility(View.VISIBLE);
            }
            if (RechargeDialog.maxCount == 1) {
                awcoinLayout.setVisibility(View.VISIBLE);
            }
        }
        alipayCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "rb_alipay"));
        wxCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "rb_wx"));
        coinCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "rb_awcoin"));
        cannotUseCashText = dialog.findViewById(ResourceUtil.getId(activity, "can_not_use_cash"));
        cashCouponLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_cash_coupon"));
        coinBalanceText = dialog.findViewById(ResourceUtil.getId(activity, "aw_coin_balance"));
        cashCouponNumText = dialog.findViewById(ResourceUtil.getId(activity, "cash_coupon_num"));
        payButton = dialog.findViewById(ResourceUtil.getId(activity, "bt_gopay"));
        // Starts from the full order amount. A coupon or method choice recomputes it later.
        payAmount = data.getAmountDouble();
        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);

        RelativeLayout payTip = dialog.findViewById(ResourceUtil.getId(activity, "pay_tip"));
        // Must run after the checkbox fields are assigned above, since it calls setChecked on
        // them.
        restoreSelection();

        // 充值平台币成功回调，刷新余额
        RechargeListenerHub.addListener(new RechargeCoinListener() {
            @Override
            public void onSuccess() {
                // Each show() registers another listener here and with AlipayHandler. A successful
                // coin recharge then folds pendingBalance into the shown balance.
                updateCoinBalance(data);
            }
        });
        // 充值平台币成功回调，刷新余额
        AlipayHandler.addListener(new RechargeCoinListener() {
            @Override
            public void onSuccess() {
                updateCoinBalance(data);
            }
        });

        // 代金券选择回调
        this.couponCallback = new CouponDialog.CouponSelectListener() {
            /**
             * @param item 选中的代金券
             * @param coupon 可用的代金券列表
             * @param msg 无可用提示信息
             */
            @Override
            public void onSelect(CouponBean.DataBean item, CouponBean coupon, String msg) {
                // When a coupon is picked, its reduction is applied and its key is kept for
                // submitPay. For example, a reduce of "5" on a 30 order makes payAmount 25.
                if (item != null) {
                    String text = String.format("-￥%s >", item.reduce);
                    cashCouponNumText.setText(text);
                    cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_f0534a")));
                    couponKey = item.cdkey;
                    // Throws NumberFormatException if reduce is not a number, which would leave
                    // couponKey set but the amount unchanged.
                    couponReduce = Double.parseDouble(item.reduce);
                    item.isSelect = 1;
                    if (coupon != null) {
                        selectedCoupon = coupon;
                    }
                    LogTool.d("代金券key：" + item.cdkey);
                } else if (coupon != null) {
                    String text = String.format("%s张可用 >", coupon.data.size());
                    cashCouponNumText.setText(text);
                    cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color")));
                    selectedCoupon = coupon;
                } else {
                    // Nothing is available, so any message is shown and the coupon is cleared. An
                    // empty message leaves the old label text in place.
                    if (!Kits.Empty.check(msg)) {
                        cashCouponNumText.setText(msg);
                        cashCouponNumText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
                    }
                    couponKey = "";
                    couponReduce = 0;
                }
                // Runs after all three branches, so the button always shows the amount after the
                // current reduction.
                payAmount = RechargeDialog.subtract(data.getAmountDouble(), couponReduce);
                payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
            }
        };

        // Coupons are fetched, and the pay tip shown, only when RechargeDialog enables coupons.
        // Otherwise selectedCoupon stays null.
        if (RechargeDialog.couponVisible) {
            // 查询代金券
            SdkApiClient.fetchPcCoupon(data.amount, couponCallback);
            payTip.setVisibility(View.VISIBLE);
        }
    }

    //取消支付
    private void cancelPay(PayData data, View v) {
        MMKVUtils.saveEventData("app_pay_window_close");
        // Reports the cancel with the order number only when a pay listener is registered. The
        // dialog is dismissed either way.
        if (AwSDK.mPayListener != null) {
            AwSDK.mPayListener.onCancel(data.orderNum);
        }
        this.dismissDialog();
    }

    private void onCashCouponClicked(Activity activity, View v) {
        // Null until the coupon fetch reports a list, so tapping before then, or with coupons
        // disabled, only shows a toast.
        if (selectedCoupon == null) {
            ToastUtil.toast("您当前没有可用代金劵哦");
            return;
        }
        // Created once and reused. The listener is set on each tap, as each show() makes a new one.
        if (couponDialog == null) {
            couponDialog = new CouponDialog();
        }
        couponDialog.setListener(this.couponCallback);
        couponDialog.show(activity);
        // Passes the cached list so the picker opens without another fetch.
        couponDialog.showCoupons(selectedCoupon);
    }

    //支付
    private void pay(PayData data, View v) {
        // payType is normally set by restoreSelection, so this guard applies only if payType was
        // cleared after show().
        if (Kits.Empty.check(payType)) {
            ToastUtil.toast("请选择充值方式");
            return;
        }
        switch (payType) {
            case "PAY_ALIPAY":
                // The installed check is passed through, and submitPay silently returns when the
                // app is missing.
                submitPay(data, Kits.Package.isAliPayInstalled(), "PAY_ALIPAY");
                break;
            case "PAY_WEIXIN":
                submitPay(data, Kits.Package.isWXInstalled(), "PAY_WEIXIN");
                break;
            case "PAY_PC":
                // When coinEnough is false, a PayDialog confirmation opens. When it is true, a
                // shortfall toast appears and recharge gears are fetched.
                if (!coinEnough) {
                    new PayDialog().showConfirm(data);
                } else {
                    ToastUtil.toast("平台币余额不足，请先充值");
                    SdkApiClient.fetchRechargeGears(true);
                }
                break;
            // Reached for any payType string other than the three known values.
            default:
                ToastUtil.toast("请选择支付方式");
        }
    }

    /**
     * Highlights the WeChat row, clears the other two boxes, and shows the coupon row again if the
     * coin path hid it.
     */
    private void selectWeixin(PayData data, Activity activity, View v) {
        payAmount = RechargeDialog.subtract(data.getAmountDouble(), couponReduce);
        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        wxCheckBox.setSelected(true);
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        awcoinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_WEIXIN";
        alipayCheckBox.setSelected(false);
        coinCheckBox.setSelected(false);
        cannotUseCashText.setVisibility(View.GONE);
        cashCouponLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Same as selectWeixin but for Alipay. The amount still subtracts the current coupon
     * reduction.
     */
    private void selectAlipay(PayData data, Activity activity, View v) {
        payAmount = RechargeDialog.subtract(data.getAmountDouble(), couponReduce);
        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        alipayCheckBox.setSelected(true);
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        awcoinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_ALIPAY";
        wxCheckBox.setSelected(false);
        coinCheckBox.setSelected(false);
        cannotUseCashText.setVisibility(View.GONE);
        cashCouponLayout.setVisibility(View.VISIBLE);
    }

    private void onAlipayCheckChanged(PayData data, Activity activity, CompoundButton buttonView, boolean isChecked) {
        payAmount = RechargeDialog.subtract(data.getAmountDouble(), couponReduce);
        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        alipayCheckBox.setSelected(true);
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        awcoinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        payType = "PAY_ALIPAY";
        wxCheckBox.setSelected(false);
        coinCheckBox.setSelected(false);
        cannotUseCashText.setVisibility(View.GONE);
        cashCouponLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Coin payment ignores coupons. The amount goes back to the full order value and the coupon
     * row is swapped for the cannot-use text.
     */
    private void selectCoin(PayData data, Activity activity, View v) {
        payAmount = data.getAmountDouble();
        payButton.setText(ResourceUtil.getString("aw_gopay") + payAmount);
        wxCheckBox.setSelected(false);
        alipayCheckBox.setSelected(false);
        coinCheckBox.setSelected(true);
        awcoinLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        cannotUseCashText.setVisibility(View.VISIBLE);
        cashCouponLayout.setVisibility(View.GONE);
        payType = "PAY_PC";
        cannotUseCashText.setVisibility(View.VISIBLE);
        cashCouponLayout.setVisibility(View.GONE);
    }

    //打开平台币支付通道
    public final void openPayChannel(@NonNull PayData data) {
        //更新平台币余额
        SdkApiClient.fetchPcBalance(data, this);
    }

    //回显上次选择的支付方式
    public final void restoreSelection() {
        // With no earlier choice, defaults to WeChat and sets payType directly. setChecked only
        // reaches a change listener when the box was unchecked before.
        if (Kits.Empty.check(payType)) {
            //默认选中微信充值
            wxCheckBox.setChecked(true);
            payType = "PAY_WEIXIN";
            return;
        }
        switch (payType) {
            case "PAY_WEIXIN":
                wxCheckBox.setChecked(true);
                break;
            case "PAY_ALIPAY":
                alipayCheckBox.setChecked(true);
                break;
            // Also sets the coupon visibility directly, so the coin layout shows even if the box
            // was already checked and no change event fires.
            case "PAY_PC":
                coinCheckBox.setChecked(true);
                cannotUseCashText.setVisibility(View.VISIBLE);
                cashCouponLayout.setVisibility(View.GONE);
                break;
            default: // do nothing
        }
    }

    /**
     * 刷新Coin余额信息
     */
    public final void updateCoinBalance(@NonNull PayData data) {
        // Adds the recharged amount held in the static pendingBalance, then clears it. For
        // example, a balance of 100 plus a pending 50 shows "（余额150）".
        coinBalance += pendingBalance;
        String value = String.format("（余额%s）", BigDecimal.valueOf(coinBalance).stripTrailingZeros().toPlainString());
        coinBalanceText.setText(value);
        pendingBalance = 0;
        // Same meaning as setCoinBalance and pay() use: true when the coins (10 per yuan) fall
        // short of the amount.
        this.coinEnough = coinBalance < data.getAmountDouble() * 10;
    }

    //隐藏弹窗
    public final void dismissDialog() {
        // The dialog is null before the first show(), so this is a no-op then.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * 提交支付
     *
     * @param data      支付数据
     * @param installed 应用是否安装
     * @param type      支付方式：PAY_WEIXIN, PAY_ALIPAY
     */
    public void submitPay(@NonNull PayData data, boolean installed, String type) {
        // Returns with no message when the payment app is missing, and the dialog stays open.
        if (!installed) {
            return;
        }

        // Drops rapid repeat taps before the dialog is closed or any request is sent.
        if (ClickUtils.isFastClick()) {
            return;
        }
        dismissDialog();
        EventData.EventsBean event = new EventData.EventsBean();
        event.event = "app_pay_start";
        event.properties.put("goods_name", data.goodsName);
        event.properties.put("goods", data.goodsId);
        event.properties.put("amount", data.getAmountDouble());
        // Any type other than PAY_WEIXIN is logged as Alipay.
        event.properties.put("pay_type", type.equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(event);
        // A coupon key is attached whenever one is set. The amount is rewritten only when the
        // reduction is positive, and the original is kept in original_amount.
        if (!Kits.Empty.check(couponKey)) {
            PayData.Coupon coupon = new PayData.Coupon();
            coupon.cdkey = couponKey;
            data.setCoupon(coupon);
            if (couponReduce > 0) {
                data.original_amount = data.amount;
                // Clamped at zero, and the double result gives strings like "25.0" or "0.0", e.g.
                // 30 - 50 gives "0.0". subtract keeps 30 - 16.1 at "13.9".
                data.amount = String.valueOf(data.getAmountDouble() - couponReduce < 0 ? 0 : RechargeDialog.subtract(data.getAmountDouble(), couponReduce));
            }
        }
        // Sends the order with any coupon and reduced amount set above. The dialog is already
        // closed by this point.
        SdkApiClient.pay(type, data);
    }


    /**
     * 设置Coin余额信息
     */
    public void setCoinBalance(final int balance, final boolean coinEnough) {
        // Stores the flag as the caller computed it. The shown balance is cleared of trailing
        // zeros, so 100 shows as "（余额100）".
        this.coinEnough = coinEnough;
        String value = String.format("（余额%s）", BigDecimal.valueOf(balance).stripTrailingZeros().toPlainString());
        this.coinBalance = balance;
        // Skips the view update when the balance arrives before show() has found the text view.
        // The values are still stored.
        if (null != this.coinBalanceText) {
            this.coinBalanceText.setVisibility(View.VISIBLE);
            this.coinBalanceText.setText(value);
        }
    }

}
