/*
 * Shows saved login accounts as a list whose rows display the account text, an icon picked from
 * the account's login type, and a delete icon. onBindViewHolder fills each row from the inherited
 * data list and wires two taps to the inherited recItemClick callback. That callback receives the
 * row position, its bean, an action code telling a row tap (clickActionDefault, 0) from a delete
 * tap (clickActionSecondary, 1), and the holder.
 */
package app.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.base.BaseAdapter;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

public class AccountAdapter extends BaseAdapter<LoginResultBean.DataBean, AccountAdapter.AccountViewHolder> {
    /** 条目点击 **/
    public static int clickActionDefault = 0;
    /** 删除按钮点击 **/
    public static int clickActionSecondary = 1;

    public AccountAdapter(Context context) {
        super(context);
    }

    @Override
    public void addData(List<LoginResultBean.DataBean> dataList) {
        super.addData(dataList);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_accoun_item";
    }

    @Override
    public AccountAdapter.AccountViewHolder newViewHolder(View view) {
        return new AccountAdapter.AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountAdapter.AccountViewHolder holder, int position) {
        LoginResultBean.DataBean data = this.data.get(position);
        holder.deleteIcon.setVisibility(this.data.size()>1 ? View.VISIBLE : View.GONE);//最后时只剩一条不允许删除
        holder.accountText.setText(data.show_account);
        // The icon is chosen by exact match on the type string; a type other than the four listed
        // sets no image here.
        switch (data.type) {
            case "LOGIN_USER":
                holder.typeIcon.setImageResource(ResourceUtil.getDrawableId(context,"aw_icon_account_user"));
                break;
            case "LOGIN_PHONE":
                holder.typeIcon.setImageResource(ResourceUtil.getDrawableId(context,"aw_icon_account_phone"));
                break;
            case "LOGIN_VISITOR":
                holder.typeIcon.setImageResource(ResourceUtil.getDrawableId(context,"aw_icon_account_visitor"));
                break;
            case "LOGIN_WEIXIN":
                holder.typeIcon.setImageResource(ResourceUtil.getDrawableId(context,"aw_icon_account_weixin"));
                break;
        }
        // Both listeners capture the position and bean of this bind, so they are set again on
        // every bind of a recycled holder; they do nothing while no callback is set.
        holder.deleteIcon.setOnClickListener(view -> {
            if (recItemClick != null) {
                recItemClick.onItemClick(position,data, clickActionSecondary,holder);
            }
        });

        holder.itemView.setOnClickListener(view -> {
            if (recItemClick != null) {
                recItemClick.onItemClick(position,data, clickActionDefault,holder);
            }
        });

    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public final ImageView typeIcon;
        public final View deleteIcon;
        public final TextView accountText;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            // Child views are looked up by resource name through ResourceUtil, and the names must
            // exist in the layout named by getLayoutName.
            typeIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"iv_login_type"));
            accountText = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"tv_account"));
            deleteIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"iv_delete"));
        }
    }
}
