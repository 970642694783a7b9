/*
 * Builds and runs a platform-coin top-up dialog: show() posts to the main looper, and showDialog()
 * inflates a portrait or landscape layout through BaseDialog, binds its views and fills a
 * three-column grid of preset amounts plus one custom-amount cell. Picking or typing an amount
 * sets the shared amount field (in coins, priced at one tenth in CNY) and clears any coupon. It
 * then either asks SdkApiClient for coupons, whose answer comes back through couponListener into
 * updateCouponView, or writes the price straight onto the confirm button. onConfirm checks amount
 * and payType, then pay() builds a PayData order, applies the coupon discount, logs an event and
 * hands the order to SdkApiClient.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.RechargeLevelBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.ui.view.recycler.SyGridLayoutManager;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.KeyBoardUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.StringZipUtil;
import com.beldano.sdk.util.ToastUtil;

import app.view.adapter.RechargeLandscapeAdapter;
import app.view.adapter.RechargeLevelAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>desc: 整合支付对话框 </p>
 */
public class RechargeDialog {
    /**
     * Static settings shared by every instance and read on each show; couponVisible decides
     * whether the coupon row appears and whether an amount change triggers a coupon fetch.
     */
    public static boolean couponVisible;
    /**
     * Preset coin amounts as text; each one becomes the amount field when its cell is tapped.
     */
    public static List<String> rechargeLevels;
    /**
     * Copied into each PayData order built by pay().
     */
    public static String notifyUrl;
    public static int maxCount;
    public final Activity activity = AwSDK.mActivity;
    /**
     * Holds "PAY_ALIPAY" or "PAY_WEIXIN" once restorePaySelection has run; pay() and the event's
     * pay_type label depend on it.
     */
    public String payType;
    /**
     * Last coupon list received; the et_verify click opens CouponDialog only when this is
     * non-null.
     */
    public CouponBean coupon;
    /**
     * Coupon reduction in CNY, subtracted from amount / 10; zero means no coupon applies.
     */
    public double discount;
    /**
     * cdkey of the chosen coupon; pay() attaches a coupon to the order only when this is
     * non-empty.
     */
    public String couponKey;
    public EditText amountInput;
    public CheckBox alipayCheck, wxCheck;
    public TextView confirmText, couponText;
    public RechargeLevelAdapter portraitAdapter;
    public RechargeLandscapeAdapter landscapeAdapter;
    public RelativeLayout couponLayout, alipayLayout, wxLayout;
    public BaseDialog dialog;
    public CouponDialog couponDialog;
    public CouponDialog.CouponSelectListener couponListener;
    /**
     * Selected coin count as text; the price in CNY is amount divided by 10, so "100" costs 10.0.
     */
    public String amount;
    /**
     * Set when a preset cell is tapped, so the text-change callback fired while the custom cell is
     * cleared does not overwrite amount.
     */
    public boolean ignoreInput;

    /**
     * Each call builds a new instance on the main looper, so payType, coupon and amount start
     * empty every time the dialog opens.
     */
    public static void show() {
        MainLooper.getInstance().post(() -> {
            new RechargeDialog().showDialog();
        });
    }

    public final void showDialog() {
        // Closes any dialog this instance already shows before building a new one.
        dismissDialog();
        Activity activity = AwSDK.mActivity;
        MMKVUtils.saveEventData("app_recharge_pay_window_show");
        String layoutName = "aw_dialog_pc_pay_recharge_vertical";
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Width is 80% of the screen in dp, e.g. a 360dp-wide screen gives 288dp; landscape
        // instead uses a fixed 400dp and the other layout.
        int dialogWidth = (int) BigDecimalUtil.mul(DensityUtil.px2dip(outMetrics.widthPixels), 0.8);
        if (Constants.IS_LANDSCAPE) {
            dialogWidth = 400;
            layoutName = "aw_dialog_pc_pay_recharge";
        }
        dialog = new BaseDialog.Builder(activity, layoutName, RechargeDialog.class.getName())
                .widthDp(dialogWidth)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_register"), this::onConfirm)
                .addViewOnclick(ResourceUtil.getId(activity, "rl_alipay"), v -> selectAlipay(activity, v))
                .addViewOnclick(ResourceUtil.getId(activity, "rl_wx"), v -> selectWeixin(activity, v))
                .addViewCheckBoxChange(ResourceUtil.getId(activity, "rb_alipay"),
                        (buttonView, isChecked) -> selectAlipayChecked(activity, buttonView, isChecked))
                .addViewCheckBoxChange(ResourceUtil.getId(activity, "rb_wx"),
                        (buttonView, isChecked) -> selectWeixinChecked(activity, buttonView, isChecked))
                .addViewOnclick(ResourceUtil.getId(activity, "ll_recharge"), this::clearAmount)
                .addViewOnclick(ResourceUtil.getId(activity, "et_verify"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a coupon list from an earlier fetch there is nothing to pick, so
                        // only a toast is shown.
                        if (coupon == null) {
                            ToastUtil.toast("您当前没有可用代金劵哦");
                            return;
                        }
                        // CouponDialog is created once and reused; it reports its choice through
                        // couponListener, which is assigned at the end of showDialog, before any
                        // click can reach this handler.
                        if (couponDialog == null) {
                            couponDialog = new CouponDialog();
                            couponDialog.setListener(couponListener);
                        }
                        couponDialog.show(activity);
                        couponDialog.showCoupons(coupon);
                    }
                })
                .build();
        dialog.show();
        // These fields are filled after dialog.show(); the click handlers above read them only
        // when they run.
        amountInput = dialog.findViewById(ResourceUtil.getId(activity, "et_money"));
        alipayCheck = dialog.findViewById(ResourceUtil.getId(activity, "rb_alipay"));
        wxCheck = dialog.findViewById(ResourceUtil.getId(activity, "rb_wx"));
        confirmText = dialog.findViewById(ResourceUtil.getId(activity, "tv_register"));
        couponText = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        couponLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_coupon"));
        alipayLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_alipay"));
        wxLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_wx"));
        //如果显示 代金券
        if (couponVisible) {
            couponLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the check boxes are bound, since it sets one of them.
        restorePaySelection();
        initLevelList(activity);
        // Assigned last; the level callbacks and CouponDialog read this field when they fire, not
        // when they are registered.
        couponListener = (dataBean, couponBean, msg) -> {
            updateCouponView(activity, dataBean, couponBean, msg);
        };
    }

    private void onConfirm(View view) {
        // An empty amount means no preset is picked and the custom cell is blank.
        if (Kits.Empty.check(amount)) {
            ToastUtil.toast("请选择充值金额");
            return;
        }
        // The minimum is 10 coins, which costs 1.0 CNY.
        if (!Kits.Empty.check(amount) && Integer.parseInt(amount) < 10) {
            ToastUtil.toast("平台币需10个起充");
            return;
        }
        if (Kits.Empty.check(payType)) {
            ToastUtil.toast("请选择充值方式");
            return;
        }
        pay(payType);
    }

    private void onCloseClick(View view) {
        // Records the close event before dismissing.
        MMKVUtils.saveEventData("app_recharge_pay_window_close");
        dismissDialog();
    }

    /**
     * Tapping the ll_recharge area drops focus from et_money and hides the soft keyboard.
     */
    private void clearAmount(View view) {
        amountInput.clearFocus();
        KeyBoardUtil.closeKeyboard(amountInput);
    }

    /**
     * Highlights the tapped row with the selected background, dims the other row and records the
     * payment type; selectWeixin mirrors this for the other option.
     */
    private void selectAlipay(Activity activity, View v) {
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        alipayCheck.setSelected(true);
        payType = "PAY_ALIPAY";
        wxCheck.setSelected(false);
    }

    private void selectWeixin(Activity activity, View v) {
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        wxCheck.setSelected(true);
        payType = "PAY_WEIXIN";
        alipayCheck.setSelected(false);
    }

    //选中支付宝触发
    private void selectAlipayChecked(Activity activity, CompoundButton buttonView, boolean isChecked) {
        // Same effect as selectAlipay; isChecked is not read, so any change of the rb_alipay box
        // selects this option.
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        alipayCheck.setSelected(true);
        payType = "PAY_ALIPAY";
        wxCheck.setSelected(false);
    }

    //选中微信触发
    private void selectWeixinChecked(Activity activity, CompoundButton buttonView, boolean isChecked) {
        // Same effect as selectWeixin; isChecked is not read here either.
        wxLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button"));
        alipayLayout.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_pay_dialog_item_button2"));
        wxCheck.setSelected(true);
        payType = "PAY_WEIXIN";
        alipayCheck.setSelected(false);
    }

    /**
     * Handles the three outcomes of a coupon fetch or pick: a chosen coupon (dataBean set), a list
     * with nothing chosen (coupon set), or no coupons (only msg).
     */
    private void updateCouponView(Activity activity, CouponBean.DataBean dataBean, CouponBean coupon, String msg) {
        if (dataBean != null) {
            // A chosen coupon with reduce "3" and amount "100" shows "-￥3 >" and a confirm label
            // built from subtract(10.0, 3.0) = 7.0.
            String format = String.format("-￥%s >", dataBean.reduce);
            couponText.setText(format);
            couponText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_coupon_text_color")));
            RechargeDialog.this.couponKey = dataBean.cdkey;
            this.discount = Double.parseDouble(dataBean.reduce);
            confirmText.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract((Double.parseDouble(amount) / 10), discount))));
            confirmText.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
            dataBean.isSelect = 1;
            // coupon may be null here, in which case the list already held is kept.
            if (coupon != null) {
                this.coupon = coupon;
            }
            LogTool.d("代金券id：" + dataBean.id);
        } else {
            if (coupon != null) {
                // Shows the count of available coupons, e.g. "2张可用 >"; discount is left unchanged,
                // and the amount callbacks reset it to 0 before each fetch.
                String format = String.format("%s张可用 >", coupon.data.size());
                this.coupon = coupon;
                couponText.setText(format);
                couponText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color")));
                if (!Kits.Empty.check(amount)) {
                    confirmText.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract((Double.parseDouble(amount) / 10), discount))));
                    confirmText.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
                }
            } else {
                // With no coupons, the fetch message replaces the coupon text if there is one, and
                // the key and discount are cleared so pay() sends no coupon.
                if (!Kits.Empty.check(msg)) {
                    couponText.setText(msg);
                    couponText.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_text_000000")));
                }
                RechargeDialog.this.couponKey = "";
                this.discount = 0;
                if (!Kits.Empty.check(amount)) {
                    confirmText.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract((Double.parseDouble(amount) / 10), discount))));
                    confirmText.setBackgroundResource(ResourceUtil.getDrawableId(this.activity, "aw_bg_shape_theme_r20"));
                }
            }

        }
    }

    public final void dismissDialog() {
        // Nulling the reference makes a second call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void restorePaySelection() {
        // A new instance has no payType, so the rb_wx box is checked and PAY_WEIXIN is set here.
        if (!Kits.Empty.check(payType)) {
            switch (payType) {
                case "PAY_ALIPAY":
                    alipayCheck.setChecked(true);
                    break;
                case "PAY_WEIXIN":
                    wxCheck.setChecked(true);
                    break;
            }
        } else {
            this.wxCheck.setChecked(true);
            payType = "PAY_WEIXIN";
        }
    }

    /**
     * Building each BigDecimal from Double.toString keeps the decimal form, so subtract(0.3, 0.1)
     * gives 0.2 rather than the 0.19999999999999998 of plain double subtraction.
     */
    public static double subtract(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    public void pay(String payType) {
        if (ClickUtils.isFastClick()) return;//防止重复下单
        String format = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        long t = System.currentTimeMillis();
        String orderTime = sdf.format(new Date(t));
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        PayData payData = new PayData();
        // amount "100" gives a price of "10.0" CNY, goods name "平台币100.0" and goods id "pc_100.0".
        payData.amount = String.valueOf((Double.parseDouble(amount) / 10));
        payData.goodsName = "平台币" + Double.parseDouble(amount);
        payData.goodsId = "pc_" + Double.parseDouble(amount);
        payData.amount_unit = "CNY";
        payData.notify_url = notifyUrl;
        // The cast gives a random int from 1000 to 10998, appended after "sdk" and the
        // yyyyMMddHHmmss local time to form the order number.
        int number = (int) (Math.random() * 9999 + 1000);
        payData.orderNum = "sdk" + orderTime + number;
        payData.site_uid = userInfo.account;
        payData.setCoin(true);
        // A parse exception is swallowed and the order still goes ahead.
        try {
            payData.setAmountDouble(Double.parseDouble(payData.amount));
        } catch (Exception e) {
        }
        if (!Kits.Empty.check(couponKey)) {
            PayData.Coupon coupon = new PayData.Coupon();
            coupon.cdkey = couponKey;
            payData.setCoupon(coupon);
            // With a positive discount the undiscounted price is kept in original_amount and
            // amount is reduced, never below 0.0: price 10.0 and discount 3.0 give "7.0", discount
            // 12.0 gives "0.0".
            if (discount > 0) {
                payData.original_amount =payData.amount;
                double amount = payData.getAmountDouble() - discount < 0 ? 0.0d : subtract(payData.getAmountDouble(), discount);
                payData.amount=String.valueOf(Double.valueOf(amount));
            }
        }
        // Logs the start of payment, with goods, amount and a readable pay type label, before the
        // request is sent.
        EventData.EventsBean eventData = new EventData.EventsBean();
        eventData.event = "app_recharge_pay_start";
        Map<String, Object> eventProperties = eventData.properties;
        eventProperties.put("goods_name", payData.goodsName);
        eventProperties.put("goods", payData.goodsId);
        eventProperties.put("amount", payData.getAmountDouble());
        eventProperties.put("pay_type", payType.equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(eventData);
        // The coins bought, added to the pay dialog's balance once the top-up is paid.
        PayTypeDialog.pendingBalance = Double.parseDouble(amount);
        api.SdkApiClient.pay(payType, payData);
    }

    public final void initLevelList(@NonNull Activity activity) {
        RecyclerView rvLevel = dialog.findViewById(ResourceUtil.getId(activity, "recharge_level"));
        // Three cells per row.
        rvLevel.setLayoutManager(new SyGridLayoutManager(activity, 3));
        if (Constants.IS_LANDSCAPE) {
            this.landscapeAdapter = new RechargeLandscapeAdapter(activity);
        } else {
            this.portraitAdapter = new RechargeLevelAdapter(activity);
        }
        // The empty string becomes the custom-amount cell, flagged with isEditext = 1 in the loop
        // below. Added to a copy, so the shared list stays as the server sent it.
        List<String> levels = new ArrayList<>(rechargeLevels);
        levels.add("");


        List<RechargeLevelBean> levelBeans = new ArrayList<>();
        // e.g. rechargeLevels ["10","50","100"] yields four beans, the last flagged as the custom
        // cell.
        for (String level : levels) {
            RechargeLevelBean levelBean = new RechargeLevelBean();
            levelBean.level = level;
            if (level.isEmpty()) {
                levelBean.isEditext = 1;//是否是自定义金额
            }
            levelBeans.add(levelBean);
        }

        if (Constants.IS_LANDSCAPE) {
            setupLandscapeLevels(levelBeans);
        } else {
            setupPortraitLevels(levelBeans);
        }
        // Only the adapter for the current orientation was created, so the same check picks it.
        rvLevel.setAdapter(Constants.IS_LANDSCAPE ? landscapeAdapter : portraitAdapter);
    }

    public final void setupLandscapeLevels(List<RechargeLevelBean> levelBeans) {
        landscapeAdapter.setAmountListener(new RechargeLandscapeAdapter.RechargeLandscapeAmountListener() {
            @Override
            public void onAmountChanged(String inputAmount) {
                // While a preset cell is chosen, typing events from the cleared custom cell are
                // dropped.
                if (ignoreInput) return;
                // A lone "0" is rejected without changing amount.
                if (inputAmount.length() == 1 && "0".equals(inputAmount)) {
                    ToastUtil.toast("请输入正确的金额");
                    return;
                }
                RechargeDialog.this.amount = inputAmount.trim();
                // At 10 coins or more the coupon state is reset, because coupons depend on the
                // price; with coupons on, the label is left to updateCouponView via
                // couponListener.
                if (!Kits.Empty.check(inputAmount.trim()) && Integer.parseInt(amount) >= 10) {
                    RechargeDialog.this.coupon = null;
                    RechargeDialog.this.discount = 0;
                    RechargeDialog.this.couponKey = "";
                    if (couponVisible) {
                        api.SdkApiClient.fetchPcCoupon(String.valueOf(Double.parseDouble(amount) / 10), couponListener);
                        return;
                    }
                    confirmText.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract((Double.parseDouble(amount) / 10), discount))));
                    confirmText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                } else {
                    if (ignoreInput) {
                        ignoreInput = false;
                        return;
                    }
                    // Below 10 coins, or with the field empty, the button shows the minimum and
                    // the r21 background.
                    confirmText.setText("10个起购");
                    confirmText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                }
            }
        });

        landscapeAdapter.setRecItemClick(new RecyclerItemCallback<RechargeLevelBean, RechargeLandscapeAdapter.RechargeLandscapeViewHolder>() {
            @Override
            public void onItemClick(int position, RechargeLevelBean model, int tag, RechargeLandscapeAdapter.RechargeLandscapeViewHolder viewHolder) {
                super.onItemClick(position, model, tag, viewHolder);
                // The default tag is a tap on a cell; a preset empties the custom cell and sets
                // ignoreInput so the input event this causes is skipped.
                if (tag == RechargeLandscapeAdapter.clickActionDefault) {
                    if (!Kits.Empty.check(model.level)) {
                        ignoreInput = true;
                        for (RechargeLevelBean bean : landscapeAdapter.getDataSource()) {
                            if (bean.isEditext == 1) {
                                bean.level = "";
                                landscapeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Coupon state is reset on each pick; tapping the empty custom cell stops at
                    // the empty check, leaving amount empty until the user types.
                    discount = 0;
                    couponKey = "";
                    amount = model.level;
                    coupon = null;
                    if (Kits.Empty.check(amount)) return;
                    if (couponVisible) {
                        api.SdkApiClient.fetchPcCoupon(String.valueOf(Double.parseDouble(amount) / 10), couponListener);
                        return;
                    }
                    confirmText.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract((Double.parseDouble(amount) / 10), discount))));
                    confirmText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                } else {
                    // Any other tag turns input handling back on; if both the cell and amount are
                    // empty, the button shows a plain label with the r21 background.
                    ignoreInput = false;
                    if (Kits.Empty.check(model.level)&&Kits.Empty.check(amount)) {
                        confirmText.setText("确认充值");
                        confirmText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                    }
                }
            }
        });
        // Data is set only after both listeners are attached.
        landscapeAdapter.setData(levelBeans);
    }

    public final void setupPortraitLevels(List<RechargeLevelBean> levelBeans) {
        // Same flow as setupLandscapeLevels but with the portrait adapter; an amount of 10 or more
        // resets the coupon and either fetches coupons or prices the button directly.
        portraitAdapter.setAmountListener(new RechargeLevelAdapter.RechargeAmountListener() {
            @Override
            public void onAmountChanged(String inputAmount) {
                if (ignoreInput) return;
                if (inputAmount.length() == 1 && "0".equals(inputAmount)) {
                    ToastUtil.toast("请输入正确的金额");
                    return;
                }
                RechargeDialog.this.amount = inputAmount.trim();
                if (!Kits.Empty.check(amount) && Integer.parseInt(amount) >= 10) {
                    RechargeDialog.this.coupon = null;
                    RechargeDialog.this.discount = 0;
                    RechargeDialog.this.couponKey = "";
                    if (couponVisible) {
                        api.SdkApiClient.fetchPcCoupon(String.valueOf(Double.parseDouble(amount) / 10), couponListener);
                        return;
                    }
                    confirmText.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract((Double.parseDouble(amount) / 10), discount))));
                    confirmText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                } else {
                    confirmText.setText("10个起购");
                    confirmText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                }
            }
        });

        portraitAdapter.setRecItemClick(new RecyclerItemCallback<RechargeLevelBean, RechargeLevelAdapter.RechargeViewHolder>() {
            @Override
            public void onItemClick(int position, RechargeLevelBean model, int tag, RechargeLevelAdapter.RechargeViewHolder viewHolder) {
                super.onItemClick(position, model, tag, viewHolder);
                // A preset tap empties the custom cell and sets ignoreInput so its text change
                // does not replace the preset amount.
                if (tag == RechargeLevelAdapter.clickActionDefault) {
                    if (!Kits.Empty.check(model.level)) {
                        ignoreInput = true;
                        for (RechargeLevelBean bean : portraitAdapter.getDataSource()) {
                            if (bean.isEditext == 1) {
                                bean.level = "";
                                portraitAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Coupon state is cleared so a coupon chosen for an earlier amount is not
                    // applied to this one.
                    discount = 0;
                    couponKey = "";
                    amount = model.level;
                    coupon = null;
                    if (Kits.Empty.check(amount)) return;
                    if (couponVisible) {
                        api.SdkApiClient.fetchPcCoupon(String.valueOf(Double.parseDouble(amount) / 10), couponListener);
                        return;
                    }
                    confirmText.setText("确认充值￥" + StringZipUtil.checkPoint(String.valueOf(subtract((Double.parseDouble(amount) / 10), discount))));
                    confirmText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r20"));
                } else {
                    // Any other tag turns input handling back on; with both the cell and amount
                    // empty the button shows a plain label.
                    ignoreInput = false;
                    if (Kits.Empty.check(model.level)&&Kits.Empty.check(amount)) {
                        confirmText.setText("确认充值");
                        confirmText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "aw_bg_shape_theme_r21"));
                    }
                }
            }
        });
        // Data is set last, once both listeners are in place.
        portraitAdapter.setData(levelBeans);
    }
}
