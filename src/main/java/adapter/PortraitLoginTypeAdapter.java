/*
 * Binds each login type code in the adapter's data list to one button. The code picks both the
 * label string and a start icon sized to 24dp square. A tap passes the position, the code, the
 * static action value and the holder to the item-click listener kept by the base adapter. Codes
 * outside the four cases set no text and get no icon.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.beldano.sdk.base.BaseAdapter;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Portrait twin of LoginTypeAdapter: one full-width button per login type, stacked vertically,
 * with the same texts and icons (icon at the start of the button).
 */
public class PortraitLoginTypeAdapter extends BaseAdapter<String, PortraitLoginTypeAdapter.ViewHolder> {
    /** 登录方式点击 **/
    public static int clickActionDefault = 0;

    public PortraitLoginTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "aw_adapter_login_type_item";
    }

    @Override
    public ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Stays null for unknown codes, so setCompoundDrawables below also clears any icon left on
        // a recycled holder.
        Drawable icon = null;
        String data = this.data.get(position);
        switch (data) {
            case "LOGIN_USER":
                holder.loginButton.setText(ResourceUtil.getString("aw_account_login"));
                icon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_account"));
                break;
            case "LOGIN_PHONE":
                holder.loginButton.setText(ResourceUtil.getString("aw_phone_number_login"));
                icon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_phone"));
                break;
            case "LOGIN_VISITOR":
                // Visitor as the only option reads as "enter game".
                holder.loginButton.setText(ResourceUtil.getString(this.data.size() == 1 ? "aw_click_enter_game" : "aw_fast_game"));
                icon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_visitor"));
                break;
            case "LOGIN_WEIXIN":
                holder.loginButton.setText(ResourceUtil.getString("aw_wx_login"));
                icon = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "aw_icon_login_weixin"));
                break;
        }
        if (icon != null) {
            // setCompoundDrawables draws with the bounds as given, so they must be set here; at
            // density 3, 24dp is 72px.
            int width = DensityUtil.dp2px(24f);
            icon.setBounds(0, 0, width, width);
        }
        // The first argument is the left (start) slot; the other three stay empty.
        holder.loginButton.setCompoundDrawables(icon, null, null, null);
        // The position and code are fixed when the row is bound, while clickActionDefault is read
        // only when the tap happens.
        holder.loginButton.setOnClickListener(view -> {
            // If no item-click listener has been set, the tap does nothing.
            if (recItemClick != null) {
                recItemClick.onItemClick(position, data, clickActionDefault, holder);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final Button loginButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The id is looked up by name at runtime; Player.pickLoginType looks up the same
            // bt_login_type id to find these buttons.
            loginButton = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "bt_login_type"));
        }
    }
}
