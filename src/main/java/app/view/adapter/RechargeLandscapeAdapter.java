/*
 * Shows recharge amounts on a landscape screen: rows with a non-empty level are preset buttons
 * labelled with the amount, and a row with an empty level is a free-amount input box. Selection is
 * one-of-many, kept in each bean's isSelect flag and set by selectItem. selectedPosition remembers
 * the last row picked by a button or by input focus. Button taps, input clicks and input focus
 * each report to the inherited recItemClick callback with clickActionDefault or
 * clickActionSecondary. Text typed in the input is sent, trimmed, to amountListener after each
 * change.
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

public class RechargeLandscapeAdapter extends BaseAdapter<RechargeLevelBean, RechargeLandscapeAdapter.RechargeLandscapeViewHolder> {
    public int selectedPosition;
    /** 输入框点击或获得焦点 **/
    public static int clickActionSecondary = 1;
    /** 档位按钮点击 **/
    public static int clickActionDefault = 0;
    public RechargeLandscapeAdapter.RechargeLandscapeAmountListener amountListener;//输入的金额监听

    public RechargeLandscapeAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<RechargeLevelBean> dataList) {
        super.addData(dataList);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_recharge_level_landscape";
    }

    @Override
    public RechargeLandscapeAdapter.RechargeLandscapeViewHolder newViewHolder(View view) {
        return new RechargeLandscapeAdapter.RechargeLandscapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeLandscapeAdapter.RechargeLandscapeViewHolder holder, @SuppressLint("RecyclerView") int position) {
        RechargeLevelBean data = this.data.get(position);
        // The label is the level followed by the currency suffix, e.g. level "6" shows "6 i币"; it
        // is set even on the input row, where the button is then hidden.
        String text = data.level + " i币";
        holder.levelButton.setText(text);
        if (data.level.isEmpty()) {
            //输入框
            holder.levelButton.setVisibility(View.GONE);
            holder.amountInput.setVisibility(View.VISIBLE);
            holder.amountInput.setSelected(data.isSelect == 1);
            // An input row that is not the selected one is emptied, so a typed amount stays only
            // while that row is selected.
            if (!holder.amountInput.isSelected())
                holder.amountInput.setText("");
        } else {
            //按钮
            holder.levelButton.setVisibility(View.VISIBLE);
            holder.amountInput.setVisibility(View.GONE);
            holder.levelButton.setSelected(data.isSelect == 1);
        }
        holder.levelButton.setSelected(data.isSelect == 1);
        holder.levelButton.setOnClickListener(view -> onLevelClick(position,data,holder,view));
        holder.amountInput.setOnClickListener(view -> onAmountButtonClick(position,data,holder,view));
        holder.amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus counts. The row selected before is rebound along with this
                // one so both redraw their selected state. selectedPosition must still hold the
                // old row when it is notified, so it is updated afterwards. Example: with
                // selectedPosition 2, focus on the input at 5 rebinds rows 5 and 2, then
                // selectedPosition becomes 5.
                if (hasFocus) {
                    selectItem(position);
                    notifyItemChanged(position);
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    recItemClick.onItemClick(position,data,clickActionSecondary,holder);
                }
            }
        });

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
                // Reports the whole current text of the box, trimmed, not just the changed part;
                // nothing is sent while no amount listener is set.
                if (amountListener != null)
                    amountListener.onAmountChanged(holder.amountInput.getText().toString().trim());
            }
        };
        holder.amountInput.addTextChangedListener(holder.amountWatcher);
    }

    private void onLevelClick(int position, RechargeLevelBean data, RechargeLandscapeAdapter.RechargeLandscapeViewHolder holder, View view) {
        selectItem(position);
        selectedPosition = position;
        recItemClick.onItemClick(position,data,clickActionDefault,holder);
    }

    private void onAmountButtonClick(int position, RechargeLevelBean data, RechargeLandscapeAdapter.RechargeLandscapeViewHolder holder, View view) {
        selectItem(position);
        recItemClick.onItemClick(position,data,clickActionSecondary,holder);
    }

    /**
     * Sets isSelect to 1 at position and 0 on every other row; it redraws nothing itself, and a
     * null or empty list is left alone.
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

    public static class RechargeLandscapeViewHolder extends RecyclerView.ViewHolder {
        public final Button levelButton;
        public final EditText amountInput;
        /**
         * Holds the watcher added at the last bind so the next bind can remove it.
         */
        public TextWatcher amountWatcher;
        public RechargeLandscapeViewHolder(@NonNull View itemView) {
            super(itemView);
            levelButton = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"bt_money"));
            amountInput = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"et_money"));
        }
    }

    public void setAmountListener(RechargeLandscapeAdapter.RechargeLandscapeAmountListener listener) {
        this.amountListener = listener;
    }

    /**
     * 输入框输入回调接口
     */
    public interface RechargeLandscapeAmountListener {
        void onAmountChanged(String amount);
    }
}
