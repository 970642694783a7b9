/*
 * Lists coupons for a single-choice picker: each row shows amount, usage condition, expiry, type
 * label and a check mark, and coupons flagged unavailable get a gray look. Tapping the check box
 * or the row runs the same steps: an unavailable coupon only shows a toast. Otherwise selectCoupon
 * makes that coupon the only selected bean, and the inherited recItemClick callback is called with
 * action code 0. The check mark is drawn from each bean's isSelect flag, so a new choice shows
 * once rows are rebound.
 */
package app.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.base.BaseAdapter;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.List;

public class CouponAdapter extends BaseAdapter<CouponBean.DataBean, CouponAdapter.CouponViewHolder> {

    public CouponAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<CouponBean.DataBean> dataList) {
        super.addData(dataList);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_cash_coupon_item";
    }

    @Override
    public CouponViewHolder newViewHolder(View view) {
        return new CouponAdapter.CouponViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CouponBean.DataBean data = this.data.get(position);

        // Each text field is written only when its value is not empty.
        if (!Kits.Empty.check(data.expire))
            holder.timeText.setText("有效期至" + data.expire);
        if (!Kits.Empty.check(data.full) && !Kits.Empty.check(data.reduce)) {
            // The condition text is built from data.full, e.g. full "100" gives 满100元可用, while the
            // reduce amount goes to the large number view.
            String couponName = String.format("满%1s元可用" , data.full,data.reduce);
            holder.numText.setText(data.reduce);
            holder.nameText.setText(couponName);
        }
        if (!Kits.Empty.check(data.is_enable)) {
            // is_enable "0" marks an unavailable coupon and gets the gray background; any other
            // non-empty value counts as available; an empty value sets neither look.
            if (data.is_enable.equals("0")) {
                //优惠券不可用
                holder.cashNumLayout.setBackgroundResource(ResourceUtil.getDrawableId(this.context,"aw_adapter_cash_num_gray_bg"));
                holder.nameText.setTextColor(ContextCompat.getColor(context, ResourceUtil.getColorId(context, "aw_color_80E76A59")));
            } else {
                //优惠券可用
                holder.cashNumLayout.setBackgroundResource(ResourceUtil.getDrawableId(context,"aw_adapter_cash_num_bg"));
                holder.nameText.setTextColor(ContextCompat.getColor(context, ResourceUtil.getColorId(context, "aw_color_E76A59")));
            }
        }
        // Only the type PLATFORM gets the platform label; any other type, and an empty one, is
        // shown as a limited coupon.
        if (!Kits.Empty.check(data.type)) {
            //优惠券类型
            if ("PLATFORM".equals(data.type))
                holder.typeText.setText("平台券");
            else
                holder.typeText.setText("限定券");
        } else {
            holder.typeText.setText("限定券");
        }
        // The choice is shown through the view's selected state, not its checked state, so it
        // follows isSelect on every bind.
        holder.checkBox.setSelected(data.isSelect == 1);
        holder.checkBox.setOnClickListener(view ->
                onCouponCheckClick(data,position,holder,view));
        holder.couponLayout.setOnClickListener(view ->
                onCouponItemClick(data,position,holder,view));

    }


    private void onCouponCheckClick(CouponBean.DataBean data, int position, CouponViewHolder holder, View view) {
        if ("0".equals(data.is_enable)) {
            ToastUtil.toast("此代金券不可用");
        } else {
            selectCoupon(position);
            recItemClick.onItemClick(position,data,0,holder);
        }
    }

    private void onCouponItemClick(CouponBean.DataBean data, int position, CouponViewHolder holder, View view) {
        if ("0".equals(data.is_enable)) {
            ToastUtil.toast("此代金券不可用");
        } else {
            selectCoupon(position);
            recItemClick.onItemClick(position,data,0,holder);
        }
    }


    /**
     * Sets isSelect to 1 at position and 0 everywhere else, e.g. position 2 in a list of 4 gives
     * 0,0,1,0. A position outside the list clears every row; a null or empty list is left alone.
     * No redraw is requested here.
     */
    public final void selectCoupon(int position) {
        if (this.data != null && this.data.size() > 0) {
            for (int i = 0; i < this.data.size(); i++) {
                if (i == position)
                    this.data.get(i).isSelect = 1;
                else
                    this.data.get(i).isSelect = 0;
            }
        }
    }

    /**
     * rl_crash_num is the block whose background switches between the available and unavailable
     * drawables.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        public final TextView numText, nameText, timeText, typeText;
        public final CheckBox checkBox;
        public final RelativeLayout couponLayout,cashNumLayout;

        public CouponViewHolder(@NonNull View itemView) {
            super(itemView);
            numText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"cash_coupon_num"));
            nameText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"cash_coupon_name"));
            timeText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"cash_coupon_time"));
            typeText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"cash_coupon_type"));
            checkBox = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"rb_check"));
            couponLayout = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"rl_coupon"));
            cashNumLayout = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"rl_crash_num"));
        }
    }
}
