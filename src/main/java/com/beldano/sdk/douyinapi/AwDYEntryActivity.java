/*
 * Receives the Douyin open SDK's callback intents in an activity and hands each one to a shared
 * API object. It turns share responses into toasts and then closes itself. onCreate and
 * onNewIntent both go through dispatchIntent, which creates the static DouYinApiHolder.api on
 * first use and lets it call back onResp on this activity. After a successful share,
 * restartHostActivity relaunches the game activity held in AwSDK.mActivity if that activity has
 * been destroyed.
 */
package com.beldano.sdk.douyinapi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseActivity;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import douyin.DouYinApiHolder;

public class AwDYEntryActivity extends BaseActivity implements IApiEventHandler {


    /**
     * Whichever entry path runs first creates the shared API, using this activity as context.
     * Later calls reuse that instance.
     */
    public void dispatchIntent(Intent intent) {
        if (DouYinApiHolder.api == null) {
            DouYinApiHolder.api = DouYinOpenApiFactory.create(this);
        }
        DouYinApiHolder.api.handleIntent(intent, this);
    }


    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntent(getIntent());
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, because this activity can be
        // reused instead of recreated.
        setIntent(intent);
        dispatchIntent(intent);
    }

    @Override
    public void onErrorIntent(Intent intent) {

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only responses whose type equals 4 are cast to Share.Response. Any other type skips the
        // switch and goes straight to finish.
        if (baseResp.getType() == 4) {
            Share.Response response = (Share.Response) baseResp;
            LogTool.d(FastJsonUtils.toJson(response));
            // Codes outside the six listed show no toast. For example, -2 shows the
            // aw_share_cancel text alone, while -3 appends errorMsg to the aw_send_fail text.
            switch (response.errorCode) {
                case 0:
                    ToastUtil.toast(ResourceUtil.getString("aw_share_success"));
                    restartHostActivity();//分享成功，切换前后台
                    break;
                case -1:
                    ToastUtil.toast(ResourceUtil.getString("aw_error_unknow") + response.errorMsg);
                    break;
                case -3:
                    ToastUtil.toast(ResourceUtil.getString("aw_send_fail") + response.errorMsg);
                    break;
                case -2:
                    ToastUtil.toast(ResourceUtil.getString("aw_share_cancel"));
                    break;
                case -4:
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_denied") + response.errorMsg);
                    break;
                case -5:
                    ToastUtil.toast(ResourceUtil.getString("aw_unsupport") + response.errorMsg);
                    break;
            }
        }

        // Runs for every response, whatever its type or code, so this activity never stays open
        // after handling one.
        finish();
    }

    // 游戏页面已销毁时重新拉起
    public final void restartHostActivity() {
        // Returns at once while the host activity is alive. Only when ContextUtil reports it
        // destroyed is its class name read from that instance and launched as an explicit
        // component in this package.
        if (!ContextUtil.isDestroy(AwSDK.mActivity)) {
            return;
        }
        String className = AwSDK.mActivity.getClass().getName();
        if (!className.isEmpty()) {
            ComponentName componentName = new ComponentName(getPackageName(), className);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            startActivity(intent);
        }
    }
}
