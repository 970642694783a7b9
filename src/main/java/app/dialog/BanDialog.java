/*
 * Shows a ban notice with the message, ban time and account on the SDK's current activity, and
 * keeps Constants.IS_BAN_USER true while it is open. The contact button opens the service menu web
 * page when one is configured, and a ContactServiceDialog otherwise.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 账号封禁提示（登录接口返回410）：提示信息、封禁时间和账号，可联系客服。
 * 显示期间 Constants.IS_BAN_USER 为 true，客服页面的地址因此带上 banned=1。
 */
public class BanDialog {

    public BaseDialog dialog;

    /**
     * Each call builds a fresh instance with no dialog yet, so an earlier ban dialog is not closed
     * by it.
     */
    public static void show(String msg, String banTime, String account) {
        new BanDialog().showDialog(msg, banTime, account);
    }

    public final void showDialog(String msg, String banTime, String account) {
        final Activity activity = AwSDK.mActivity;
        // A destroyed activity returns before the flag is set, so IS_BAN_USER stays unchanged.
        if (ContextUtil.isDestroy(activity)) return;
        Constants.IS_BAN_USER = true;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_ban", BanDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_confirm"), v -> dialog.dismiss())
                .addViewOnclick(ResourceUtil.getId(activity, "contact_service"), v -> {
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    else new ContactServiceDialog().show(activity);
                })
                .build();
        dialog.show();
        // Set after show(); any dismissal, including the confirm button, clears the ban flag.
        dialog.setOnDismissListener(d -> Constants.IS_BAN_USER = false);
        ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"))).setText(msg);
        ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_ban_time"))).setText(String.format(ResourceUtil.getString("aw_ban_time"), banTime));
        ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "tv_account"))).setText(String.format(ResourceUtil.getString("aw_ban_account"), account));
        // Hidden only when there is no menu URL and IS_SHOW_SERVICE_DIALOG is false; for example
        // an empty URL with the flag true still shows it, and a tap then opens
        // ContactServiceDialog.
        dialog.findViewById(ResourceUtil.getId(activity, "contact_service")).setVisibility(
                Kits.Empty.check(Constants.KEFU_MENU_URL) && !Constants.IS_SHOW_SERVICE_DIALOG ? View.GONE : View.VISIBLE);
    }
}
