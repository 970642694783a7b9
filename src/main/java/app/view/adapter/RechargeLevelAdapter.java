/*
 * Lists recharge amounts: each bean with a non-empty level is shown as a preset button, and a bean
 * with an empty level as an input box for a custom amount. Picking a row calls selectItem, which
 * leaves isSelect set on that bean only. It then reports to the inherited recItemClick callback
 * with clickActionDefault for buttons or clickActionSecondary for the input. selectedPosition
 * tracks the last row chosen by button or by focus. Typing in the box sends the trimmed text to
 * amountListener after every change.
 */
package app.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldano.sdk.base.BaseAdapter;
import com.beldano.sdk.bean.RechargeLevelBean;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

/***
 * @description: 充值等级
 ***/
public class RechargeLevelAdapter extends BaseAdapter<RechargeLevelBean, RechargeLevelAdapter.RechargeViewHolder> {
    public int selectedPosition;
    /** 输入框点击或获得焦点 **/
    public static int clickActionSecondary = 1;
    /** 档位按钮点击 **/
    public static int clickActionDefault = 0;
    public RechargeAmountListener amountListener;//输入的金额监听

    public RechargeLevelAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<RechargeLevelBean> dataList) {
        super.addData(dataList);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_recharge_level";
    }

    @Override
    public RechargeViewHolder newViewHolder(View view) {
        return new RechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeViewHolder holder, @SuppressLint("RecyclerView") int position) {
        RechargeLevelBean data = this.data.get(position);
        String text = data.level + " i币";
        holder.levelButton.setText(text);
        // The empty level marks the input row; the button text set just above is hidden there.
        if (data.level.isEmpty()) {
            //输入框
            holder.levelButton.setVisibility(View.GONE);
            holder.amountInput.setVisibility(View.VISIBLE);
            holder.amountInput.setSelected(data.isSelect == 1);
            // Clearing unselected input rows means a typed amount is dropped once another level is
            // chosen and that row is rebound.
            if (!holder.amountInput.isSelected())
                holder.amountInput.setText("");
        } else {
            //按钮
            holder.levelButton.setVisibility(View.VISIBLE);
            holder.amountInput.setVisibility(View.GONE);
            holder.levelButton.setSelected(data.isSelect == 1);
        }
        // Listeners are attached again on each bind so they capture the current position and bean
        // of a recycled holder.
        holder.levelButton.setOnClickListener(view -> onLevelClick(position,data,holder,view));
        holder.amountInput.setOnClickListener(view -> onAmountButtonClick(position,data,holder,view));
        holder.amountInput.setOnFocusChangeListener((view, hasFocus) -> onAmountFocusChange(position,data,holder,view,hasFocus));
        // One watcher per row: the one added at the last bind is removed first.
        holder.amountInput.removeTextChangedListener(holder.amountWatcher);
        holder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (amountListener != null)
                    amountListener.onAmountChanged(holder.amountInput.getText().toString().trim());
            }
        };
        holder.amountInput.addTextChangedListener(holder.amountWatcher);
    }

    /**
     * Updates the beans and selectedPosition but requests no redraw here, so the new state appears
     * after rows are rebound.
     */
    private void onLevelClick(int position, RechargeLevelBean data, RechargeViewHolder holder, View view) {
        selectItem(position);
        selectedPosition = position;
        recItemClick.onItemClick(position,data,clickActionDefault,holder);
    }

    private void onAmountButtonClick(int position, RechargeLevelBean data, RechargeViewHolder holder, View view) {
        selectItem(position);
        recItemClick.onItemClick(position,data,clickActionSecondary,holder);
    }

    /**
     * On gaining focus, both the focused row and the previously selected row are rebound, and
     * selectedPosition is overwritten only after the old value was notified. Example: with
     * previous 1, focus on 4 rebinds 4 and 1, then selectedPosition is 4. Losing focus does
     * nothing.
     */
    private void onAmountFocusChange(int position, RechargeLevelBean data, RechargeViewHolder holder, View view, boolean hasFocus) {
        if (hasFocus) {
            selectItem(position);
            notifyItemChanged(position);
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            recItemClick.onItemClick(position,data,clickActionSecondary,holder);
        }
    }
    /**
     * Example: position 1 in three rows leaves isSelect 0,1,0; a position past the end clears
     * every row.
     */
    public final void selectItem(int position) {
        if (this.data != null && this.data.size() > 0) {
            for (int i = 0; i < this.data.size(); i++) {
                if (i == position)
                    this.data.get(i).isSelect = 1;
                else
                    this.data.get(i).isSelect = 0;
            }
        }
    }

    public static class RechargeViewHolder extends RecyclerView.ViewHolder {
        public final Button levelButton;
        public final EditText amountInput;
        public TextWatcher amountWatcher;
        public RechargeViewHolder(@NonNull View itemView) {
            super(itemView);
            levelButton = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"bt_money"));
            amountInput = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"et_money"));
        }
    }

    public void setAmountListener(RechargeAmountListener listener) {
        this.amountListener = listener;
    }

    /**
     * 输入框输入回调接口
     */
    public interface RechargeAmountListener {
        /**
         * Called with the current trimmed text of the amount box after each edit.
         */
        void onAmountChanged(String amount);
    }
}
