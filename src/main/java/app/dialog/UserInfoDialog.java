/*
 * Shows diagnostic details: user ID, channel ID, device identifiers, version and package name.
 * Each value is appended to the label text already in its layout TextView. The user ID comes from
 * the cached login info, or from the ID passed to showWithUserId when nothing is cached. The back
 * key is ignored, so only the close button dismisses the dialog; the copy button puts all the
 * lines on the clipboard.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class UserInfoDialog {

    public final Activity activity = AwSDK.mActivity;
    public TextView userIdText;
    public TextView channelIdText;
    public TextView imeiText;
    public TextView imei2Text;
    public TextView oaIdText;
    public TextView versionText;
    public TextView packageNameText;
    public BaseDialog dialog;
    /**
     * Used only when MMKVUtils holds no user info. It is set by showWithUserId and kept for later
     * show calls on this instance.
     */
    public String fallbackUserId;

    public void showWithUserId(String userId) {
        this.fallbackUserId = userId;
        show();
    }

    @SuppressLint("SetTextI18n")
    public void show() {
        dismissDialog();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_show_hint_msg", UserInfoDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity,"iv_close"), this::onCloseClick)
                .addViewOnclick(ResourceUtil.getId(activity,"tv_copy"), this::onCopyClick)
                .build();
        dialog.show();

        // Consuming the back key leaves the close icon as the only way to dismiss the dialog.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });

        userIdText = dialog.findViewById(ResourceUtil.getId(activity,"tv_userid"));
        channelIdText = dialog.findViewById(ResourceUtil.getId(activity,"tv_channel_id"));
        imeiText = dialog.findViewById(ResourceUtil.getId(activity,"tv_imei"));
        imei2Text = dialog.findViewById(ResourceUtil.getId(activity,"tv_imei2"));
        oaIdText = dialog.findViewById(ResourceUtil.getId(activity,"tv_oa_id"));
        versionText = dialog.findViewById(ResourceUtil.getId(activity,"tv_version_name"));
        packageNameText = dialog.findViewById(ResourceUtil.getId(activity,"tv_package_name"));


        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null){
            // Appends to the layout's label: a label "ID: " with account "abc" becomes "ID: abc".
            // Each show builds a fresh dialog, so values do not pile up across calls.
            userIdText.setText(userIdText.getText()+""+dataBean.account);
        }else {
            if (!Kits.Empty.check(fallbackUserId)) {
                userIdText.setText(userIdText.getText() + "" + fallbackUserId);
            } else {
                userIdText.setVisibility(View.GONE);
            }
        }

        channelIdText.setText(channelIdText.getText() + ChannelManage.channelId);

        imeiText.setText(imeiText.getText()+Constants.IMEI);
        // The text is set even when the value is empty, so a hidden line still holds its label.
        imeiText.setVisibility(Kits.Empty.check(Constants.IMEI) ? View.GONE : View.VISIBLE);
        imei2Text.setText(imei2Text.getText()+Constants.IMEI2);
        imei2Text.setVisibility(Kits.Empty.check(Constants.IMEI2) ? View.GONE : View.VISIBLE);

        oaIdText.setText(oaIdText.getText()+Constants.OAID);
        oaIdText.setVisibility(Kits.Empty.check(Constants.OAID) ? View.GONE : View.VISIBLE);

        // 3. 动态设置版本号和包名
        versionText.setText(versionText.getText() + Kits.Package.getVersionName() + "&" + Kits.Package.getVersionCode() + "&3.2.2");

        packageNameText.setText(packageNameText.getText() + DeviceUtil.getPackageName());
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onCopyClick(View v){
        // Copies every line, hidden ones included, each ending in a newline. The version line
        // reads name&code&3.2.2. The order puts OAID before the second IMEI, unlike the order on
        // screen.
        String info = userIdText.getText().toString() + "\n"
                + channelIdText.getText().toString() + "\n"
                + imeiText.getText().toString() + "\n"
                + oaIdText.getText().toString() + "\n"
                + imei2Text.getText().toString() + "\n"
                + versionText.getText().toString() + "\n"
                + packageNameText.getText().toString() + "\n";
        Kits.App.copyClipboard(activity,info);
        ToastUtil.toast(ResourceUtil.getString("aw_clipboard_is_copy"));
    }
}
