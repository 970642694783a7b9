/*
 * Puts a small strip with a close button onto AwSDK.parentLayout. It shows either a docking
 * notice, when the stored SDK config has is_docking equal to 0, or a pre-release or test server
 * notice chosen from Constants.SERVER_TYPE. Each static entry point builds an instance on
 * AwSDK.mActivity. The constructor measures the screen width first, then inflates aw_view_docking
 * and positions it from that width. The inflated view, not this FrameLayout, is what show() adds
 * and hint() removes.
 */
package com.beldano.sdk.ui.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Title: DockingView 对接提示视图
 * <p>Description: 对未对接的一些提示 测试服务、预发服务 等</p>
 */
public class DockingView extends FrameLayout {
    private View dockingView;
    public int mScreenWidth;
    /**
     * Fixed strip size, used both to place the docking hint and as the layout params in show().
     */
    private final int widthPx = DensityUtil.dip2px(125f);
    private final int heightPx = DensityUtil.dip2px(30f);


    private DockingView(@NonNull Activity context,String hint) {
        super(context);
        computeScreenSize(context);
        initView(context,hint);
    }


    /**
     * @Description: 显示对接提示
     */
    public static void showDockHint(){
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        if(config != null){
            // With no stored config, no hint is shown.
            if(config.is_docking==0){
                new DockingView(AwSDK.mActivity,ResourceUtil.getString("aw_docking_hint")).show();
            }
        }
    }


    /**
     * @Description: 服务类型提示 测试服or预发服
     */
    public static void showServerTypeHint(){
        String serverType = Constants.SERVER_TYPE;

        //默认
        if(Kits.Empty.check(serverType)){
            return;
        }
        //正式
        if(serverType.equals("0")){
            return;
        }
        String hint="";
        // "1" maps to the pre-release hint and "2" to the test hint; any other value shows
        // nothing.
        switch (serverType){
            case "1":
                hint=ResourceUtil.getString("aw_pre_server_hint");
                break;
            case "2":
                hint=ResourceUtil.getString("aw_test_server_hint");
                break;
            default:
                return;
        }
        new DockingView(AwSDK.mActivity,hint).show();
    }

    /** 计算屏幕尺寸
    * @explain 计入手机底部导航栏高度
    */
    public void computeScreenSize(@NonNull Activity context) {
        Application app = AwSDK.mApplication != null?AwSDK.mApplication : context.getApplication();
        if(ContextUtil.isDestroy(app)){
            return;
        }
        WindowManager windowManager = (WindowManager)app.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // The navigation bar height is added to the width in landscape and to the height in
        // portrait; for example, a 2200px landscape width with a 100px bar gives mScreenWidth
        // 2300.
        int navigationBarHeight = DeviceUtil.getNavigationBarHeight(context);
        if (Constants.IS_LANDSCAPE) {
            point.x = point.x + navigationBarHeight;
        } else {
            point.y = point.y + navigationBarHeight;
        }
        // Only the width is kept; if the application check returns early, mScreenWidth stays 0.
        mScreenWidth=point.x;
    }


    public void hint() {
        if (AwSDK.parentLayout != null && dockingView != null) {
            dockingView.setVisibility(GONE);
            AwSDK.parentLayout.removeView(dockingView);
        }
    }

    public void initView(@NonNull Activity context,String hint) {
        dockingView = View.inflate(context, ResourceUtil.getLayoutId(context,"aw_view_docking"), null);
        int padding = DensityUtil.dp2px(30f);
        // Placement depends on the text. The docking hint sits at the top right, so a screen of
        // 1080, a strip of 375 and padding of 90 give x = 615. Server hints sit at the top left.
        if(hint.equals(ResourceUtil.getString("aw_docking_hint"))){
            dockingView.setX(mScreenWidth - widthPx - padding);
        }else {
            dockingView.setX(padding);
        }
        dockingView.setY(padding);

        TextView tvHint =dockingView.findViewById(ResourceUtil.getId(context,"tv_hint"));
        tvHint.setText(hint);
        View ivClose=dockingView.findViewById(ResourceUtil.getId(context,"iv_close"));
        // Closing removes the strip from the parent layout instead of only hiding it.
        ivClose.setOnClickListener(v -> hint());
    }

    public void show() {
        if (AwSDK.parentLayout != null && dockingView != null) {
            ViewGroup.LayoutParams dockingParams = new ViewGroup.LayoutParams(widthPx, heightPx);
            AwSDK.parentLayout.addView(dockingView, dockingParams);
            dockingView.setVisibility(VISIBLE);
        }
    }
}
