/*
 * Shows a gift dialog, choosing a landscape or portrait layout. The code text comes from
 * Constants.GIFT_CODE and the image is loaded by Glide from Constants.GIFT_IMG_URL. The receive
 * button only closes the dialog. The switch account button records an event, closes the dialog and
 * calls LoginManager.resetLoginState(3).
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.reward.LoginManager;
import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

public class RetainGiftDialog {

    /**
     * Read when the instance is created; through the static show, that happens inside the posted
     * runnable on the main thread.
     */
    public final Activity activity = AwSDK.mActivity;
    public BaseDialog dialog;

    public static void show(){
        MainLooper.getInstance().post(() -> new RetainGiftDialog().showDialog());
    }

    public final void showDialog() {
        dismissDialog();
        String resId = Constants.IS_LANDSCAPE ? "aw_dialog_retain_gift_landscape" : "aw_dialog_retain_gift";

        dialog = new BaseDialog.Builder(activity, resId, RetainGiftDialog.class.getName())
                .widthDp(320)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_receive_gift"), this::onReceiveGiftClick)
                .addViewOnclick(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClick)
                .build();
        dialog.show();
        TextView giftCode = dialog.findViewById(ResourceUtil.getId(activity,"tv_gift_code"));
        giftCode.setText(Constants.GIFT_CODE);
        ImageView imageView = dialog.findViewById(ResourceUtil.getId(activity,"iv_gift_code"));
        if (Constants.IS_LANDSCAPE){
            // With adjusted view bounds the image keeps its aspect ratio while its height is
            // capped at 180dp in landscape.
            imageView.setAdjustViewBounds(true);
            imageView.setMaxHeight(DensityUtil.dp2px(180));
        }
        Glide.with(activity).load(Constants.GIFT_IMG_URL).into(imageView);

    }

    public final void dismissDialog() {
        if (dialog != null){
            dialog.dismiss();
        }
    }

    //点击领取
    private void onReceiveGiftClick(View v){
        dismissDialog();
    }

    private void onSwitchAccountClick(View v) {
        MMKVUtils.saveEventData("app_realname_switch");
        dismissDialog();
        LoginManager.resetLoginState(3);
    }


}
