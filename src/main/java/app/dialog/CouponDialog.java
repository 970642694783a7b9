/*
 * Shows a coupon picker and reports the outcome through CouponSelectListener. show builds the
 * dialog and its RecyclerView adapter, so showCoupons must run after show; before that
 * couponAdapter is null and incoming data is ignored. With a listener set, picking a row, tapping
 * the no-use row or box, or tapping the close icon calls onSelect and then dismisses.
 * selectedCoupon and the selected state of noUseCheckBox move together: a chosen coupon clears the
 * box, and clearing the choice sets it.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import app.view.adapter.CouponAdapter;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

public class CouponDialog {
    public BaseDialog dialog;
    public CouponAdapter couponAdapter;
    public CouponSelectListener listener;
    public CheckBox noUseCheckBox;
    /**
     * Holds the coupon reported when the close icon is tapped. It is set by a row click or
     * preselected by showCoupons, and null means no coupon.
     */
    public CouponBean.DataBean selectedCoupon;

    public void show(@NonNull Activity activity) {
        // Closes any dialog left from an earlier show, so a second call replaces it instead of
        // stacking another one.
        dismiss();
        // Landscape gets a wider dialog: 400 dp instead of 340 dp.
        int widthDp = Constants.IS_LANDSCAPE ? 400 : 340;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_use_crash", CouponDialog.class.getName())
                .widthDp(widthDp)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), this::onConfirmClick)
                .addViewOnclick(ResourceUtil.getId(activity, "rl_no_use_crash"), this::onNoUseRowClick)
                .addViewOnclick(ResourceUtil.getId(activity, "no_use_crash"), this::onNoUseCheckClick)
                .build();
        dialog.show();
        noUseCheckBox = dialog.findViewById(ResourceUtil.getId(activity, "no_use_crash"));
        // Returning true for KEYCODE_BACK consumes the back key, so back does not close the
        // dialog; its own views do.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        setupRecycler(activity);
    }


    private void onNoUseCheckClick(View view) {
        // 处理选择框点击
        clearSelection();
    }

    private void onConfirmClick(View view) {
        // 处理关闭点击，返回当前选择
        if (listener != null) {
            // The close icon reports whatever coupon is held, possibly null, with an empty
            // message, so closing keeps the preselection made by showCoupons.
            listener.onSelect(selectedCoupon, null, "");
        }
        dismiss();
    }

    private void onNoUseRowClick(View view) {
        // 处理不使用代金券点击
        clearSelection();
    }

    /**
     * Unmarks every coupon, forgets selectedCoupon, sets the no-use box and reports null with the
     * no-use label. All of this is skipped when no listener is set, but the dialog is dismissed
     * either way.
     */
    public final void clearSelection() {
        // 清除选择状态
        if (listener != null) {
            // couponAdapter must already exist, since show runs setupRecycler first. Its data
            // source may still be null before showCoupons, and then only the list refresh is
            // skipped.
            if (couponAdapter.getDataSource() != null) {
                for (CouponBean.DataBean item : couponAdapter.getDataSource()) {
                    item.isSelect = 0;
                }
                couponAdapter.notifyDataSetChanged();
            }
            selectedCoupon = null;
            noUseCheckBox.setSelected(true);
            listener.onSelect(null, null, "不使用代金券 >");
        }
        dismiss();
    }

    public final void setupRecycler(@NonNull Activity activity) {
        RecyclerView recyclerView = dialog.findViewById(ResourceUtil.getId(activity, "recyclerView"));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        couponAdapter = new CouponAdapter(activity);

        couponAdapter.setRecItemClick(new RecyclerItemCallback<CouponBean.DataBean, CouponAdapter.CouponViewHolder>() {
            @Override
            public void onItemClick(int position, CouponBean.DataBean model, int tag, CouponAdapter.CouponViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                // Without a listener, a row tap does nothing here and the dialog stays open.
                if (listener != null) {
                    // 选中代金券并返回
                    selectedCoupon = model;
                    listener.onSelect(model, null, "");
                    noUseCheckBox.setSelected(false);
                    dismiss();
                }
            }
        });
        recyclerView.setAdapter(couponAdapter);
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示可用代金券列表
     */
    public void showCoupons(CouponBean response) {
        if (couponAdapter != null && response != null && response.data != null) {
            // The progress indicator is closed only on this path, when the adapter, the response
            // and its data are all present.
            ProgressDialogUtil.getInstance().close();
            couponAdapter.setData(response.data);
            boolean hasCheckedItem = false;
            // If several items carry isSelect == 1, the last one becomes selectedCoupon. When none
            // does, selectedCoupon is null.
            selectedCoupon = null;
            for (CouponBean.DataBean item : response.data) {
                if (item.isSelect == 1) {
                    selectedCoupon = item;
                    hasCheckedItem = true;
                }
            }
            // Example: isSelect values 0,1,0 make the second item selectedCoupon and leave the box
            // unselected. All zeros select the box.
            noUseCheckBox.setSelected(!hasCheckedItem);
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 内部监听器接口
     */
    public interface CouponSelectListener {
        /**
         * 选择代金券
         *
         * @param couponItem 选择的代金券，null表示不选择
         */
        void onSelect(CouponBean.DataBean couponItem, CouponBean coupons, String msg);
    }
}
