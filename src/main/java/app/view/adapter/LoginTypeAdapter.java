/*
 * Shows the available login methods as a row of buttons, one per type string, each with a
 * localized label and a 43dp icon above the text. Every button is sized to an equal share of the
 * parent's inner width, which is measured once after layout and kept in itemWidth. Taps go to the
 * inherited recItemClick callback with action code 0 and the type string as the data.
 */
package app.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beldano.sdk.base.BaseAdapter;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

public class LoginTypeAdapter extends BaseAdapter<String, LoginTypeAdapter.LoginTypeViewHolder> {
    /** 登录方式点击 **/
    public static int clickActionDefault = 0;
    public int itemWidth = 0;//父布局去掉内边距后的可用宽度

    @Override
    public String getLayoutName() {
        return "aw_adapter_login_type_item_horizontal";
    }

    public LoginTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public LoginTypeViewHolder newViewHolder(View view) {
        return new LoginTypeViewHolder(view);
    }

    @Override
    public void addData(List<String> dataList) {
        super.addData(dataList);
    }

    @Override
    public void onBindViewHolder(@NonNull LoginTypeAdapter.LoginTypeViewHolder holder, int position) {
        Drawable icon = null;
        String data = this.data.get(position);
        // An unknown type string leaves the label unset and icon null, so no drawable is attached
        // below.
        switch (data) {
            case "LOGIN_USER":
                holder.loginButton.setText(ResourceUtil.getString("aw_account_login"));
                icon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context,"aw_icon_login_account"));
                break;
            case "LOGIN_PHONE":
                holder.loginButton.setText(ResourceUtil.getString("aw_phone_number_login"));
                icon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context,"aw_icon_login_phone"));
                break;
            case "LOGIN_VISITOR":
                // When visitor login is the only method, its button reads as entering the game
                // directly instead of quick play.
                if (this.data.size() == 1)
                    holder.loginButton.setText(ResourceUtil.getString("aw_click_enter_game"));
                else
                    holder.loginButton.setText(ResourceUtil.getString("aw_fast_game"));
                icon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context,"aw_icon_login_visitor"));
                break;
            case "LOGIN_WEIXIN":
                holder.loginButton.setText(ResourceUtil.getString("aw_wx_login"));
                icon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context,"aw_icon_login_weixin"));
                break;
        }
        if (icon != null) {
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to a 43dp
            // square before the icon is placed on top of the text.
            int width = DensityUtil.dp2px(43f);
            icon.setBounds(0, 0, width, width);
            holder.loginButton.setCompoundDrawables(null,icon,null,null);
        }
        holder.loginButton.setOnClickListener(view -> {
            if (recItemClick != null) {
                recItemClick.onItemClick(position,data, clickActionDefault,holder);
            }
        });
        // Posted so it runs after layout, when the parent has a real width; the width is read only
        // while itemWidth is still 0 and then reused for every row. Example: a parent 1000px wide
        // with 20px padding on each side gives 960, and three methods give 320px per button.
        holder.loginButton.post(() -> {
            if (itemWidth == 0) {
                ViewGroup parent = (ViewGroup) holder.loginButton.getParent();
                itemWidth = parent.getWidth() - parent.getPaddingStart() - parent.getPaddingEnd();
            }
            int width = itemWidth / this.data.size();
            holder.loginButton.setWidth(width);
        });

    }



    public static class LoginTypeViewHolder extends RecyclerView.ViewHolder {
        public final Button loginButton;
        public LoginTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            loginButton = itemView.findViewById(ResourceUtil.getId(itemView.getContext(),"bt_login_type"));
        }
    }
}
