/*
 * Shows customer service contacts taken from Constants.KEFU_BEAN. show records a usage event, then
 * toasts and stops if no contact data is configured. Otherwise it fills the qq, weixin and phone
 * rows and hides each row whose value is empty. Tapping the qq number opens the contact_kefu link
 * in a browser, and tapping the phone number opens the dialer with that number.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class ContactServiceDialog {

    public BaseDialog dialog;

    //显示联系客服界面
    public void show(@NonNull Activity activity){
        // 1.dump统计信息
        MMKVUtils.saveEventData("app_contact_service");

        // The event above is saved before the null check, so it is counted even when no contact
        // data exists.
        dismissDialog();

        SdkConfigBean.DataBean.KefuBean kefuBean = Constants.KEFU_BEAN;
        if (kefuBean == null){
            ToastUtil.toast(ResourceUtil.getString("aw_not_has_server_msg"));
            return;
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_service", ContactServiceDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "iv_back"), this::onCloseClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_qq_number"), v -> {
                    // The click handlers read Constants.KEFU_BEAN at tap time, not the kefuBean
                    // captured when the dialog was shown, and do nothing when their value is
                    // empty.
                    String contact_kefu = Constants.KEFU_BEAN.contact_kefu;
                    if (Kits.Empty.check(contact_kefu)){
                        return;
                    }
                    Kits.App.openBrowser(activity, contact_kefu);
                })
                .addViewOnclick(ResourceUtil.getId(activity, "tv_phone_number"), v -> {
                    String phone = Constants.KEFU_BEAN.phone;
                    if (Kits.Empty.check(phone)){
                        return;
                    }
                    // ACTION_DIAL only fills the number into the dialer; the user must still start
                    // the call.
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                })
                .build();
        dialog.show();

        RelativeLayout qqRl = dialog.findViewById(ResourceUtil.getId(activity, "qq"));
        RelativeLayout wxRl = dialog.findViewById(ResourceUtil.getId(activity, "wx"));
        RelativeLayout phoneRl = dialog.findViewById(ResourceUtil.getId(activity, "phone"));

        TextView qqNum = dialog.findViewById(ResourceUtil.getId(activity, "tv_qq_number"));
        TextView wxNum = dialog.findViewById(ResourceUtil.getId(activity, "tv_wx_number"));
        TextView phoneNum = dialog.findViewById(ResourceUtil.getId(activity, "tv_phone_number"));


        // A null value shows as empty text, and the matching row is then hidden by the checks
        // below.
        qqNum.setText(kefuBean.qq);
        wxNum.setText(kefuBean.weixin);
        phoneNum.setText(kefuBean.phone);


        if (Kits.Empty.check(kefuBean.qq)){
            qqRl.setVisibility(View.GONE);
        }
        if (Kits.Empty.check(kefuBean.weixin)){
            wxRl.setVisibility(View.GONE);
        }
        if (Kits.Empty.check(kefuBean.phone)){
            phoneRl.setVisibility(View.GONE);
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
