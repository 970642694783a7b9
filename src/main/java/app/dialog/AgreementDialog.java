/*
 * Shows a user or privacy agreement page in a WebView inside a dialog. The static show posts the
 * work to the main looper and creates a new instance on each call. showAgreement stops early on a
 * destroyed activity or application or an empty URL. Otherwise it sizes the dialog to the screen
 * and orientation, sets the logo and loads the page; the agree button only closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

public class AgreementDialog {

    public BaseDialog dialog;

    //显示用户协议、隐私协议
    public static void show(@NonNull Activity activity, String url){
        // Posting lets callers on any thread open the dialog, since the views are built on the
        // main thread.
        MainLooper.getInstance().post(() -> new AgreementDialog().showAgreement(activity,url));
    }

    public final void showAgreement(@NonNull Activity activity, String url){
        dismissDialog();

        if (ContextUtil.isDestroy(activity)){
            return;
        }

        Application application = AwSDK.mApplication;
        if (ContextUtil.isDestroy(application)){
            return;
        }

        if (Kits.Empty.check(url)){
            ToastUtil.toast(ResourceUtil.getString("aw_url_empty"));
            return;
        }

        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point point=new Point();
        // The screen size comes from the application's default display, in pixels.
        wm.getDefaultDisplay().getSize(point);

        // Multiplying before dividing keeps integer precision. In landscape on a 1920x1080 screen
        // the width is 1280 and the height is 1080 minus 40dp; in portrait on a 1080x1920 screen
        // the width is 320dp and the height is 1280.
        int width = Constants.IS_LANDSCAPE ? (point.x * 2 / 3) : DensityUtil.dp2px(320);
        int height = Constants.IS_LANDSCAPE ? (point.y - DensityUtil.dp2px(40)) : (point.y * 2 / 3);

        dialog = new BaseDialog.Builder(activity, "aw_dialog_agreement", AgreementDialog.class.getName())
                .width(width)
                .height(height)
                .addViewOnclick(ResourceUtil.getId(activity,"tv_agree"),this::onAgreeClick)
                .build();
        dialog.show();

        ImageView logoImg = dialog.findViewById(ResourceUtil.getId(activity,"iv_logo"));
        // With no logo resource name configured, the logo view is hidden rather than left showing
        // the layout default.
        if (Kits.Empty.check(Constants.LOGO_RES)){
            logoImg.setVisibility(View.GONE);
        }else {
            logoImg.setImageDrawable(ContextCompat.getDrawable(activity,ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }

        WebView webView = dialog.findViewById(ResourceUtil.getId(activity, "webView"));

        // 初始化WebView
        WebViewConfigUtil.setWebViewConfig(webView);

        // The page loads only after WebViewConfigUtil has configured the view, so the settings
        // already apply to this first load.
        webView.loadUrl(url);
        LogTool.e("url:" + url);

    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onAgreeClick(View v){
        dismissDialog();
    }
}
