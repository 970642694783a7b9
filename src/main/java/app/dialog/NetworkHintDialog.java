/*
 * Shows a network-error dialog that the back key cannot close; its retry button closes it only
 * once the network is back. The static show and dismiss go through one shared instance, and the
 * static volatile dialog field means every caller sees the same dialog. showDialog does nothing
 * while that dialog is showing, so repeated calls leave at most one visible from this class.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * <pre>
 *     desc   : 网络异常提示弹窗
 * </pre>
 */
public class NetworkHintDialog {

    public static volatile BaseDialog dialog;
    public Activity activity;
    /**
     * The single instance is built when the class loads. Each dialog takes AwSDK.mActivity as it
     * is when the hint is shown.
     */
    public static final NetworkHintDialog instance = new NetworkHintDialog();
    public NetworkHintDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void dismiss() {
        instance.dismissDialog();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void show() {
        instance.showDialog();
    }

    public final void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The activity is read again on each show, so the dialog attaches to the current
        // AwSDK.mActivity and onRegainClick checks connectivity against it.
        activity = AwSDK.mActivity;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_network_hint", NetworkHintDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_regain"), this::onRegainClick)
                .build();
        dialog.show();
        // Consuming back means only dismiss or a successful retry closes the dialog.
        dialog.setOnKeyListener((dialog2, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        ImageView image = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    private void onRegainClick(View v) {
        if (ClickUtils.isFastClick()) return;

        // With no connection the toast is shown and the dialog stays open for another try.
        if (!Kits.isNetConnected(activity)) {
            ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
            return;
        }

        dismissDialog();
    }

}
