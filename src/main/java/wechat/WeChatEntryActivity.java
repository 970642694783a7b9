/*
 * Receives WeChat SDK callback intents, lets the SDK parse them and routes the responses: payment
 * results to RechargeListenerHub, all others to WeChatLogin.onResp. The activity finishes after
 * each response, after any request, and after an intent the SDK cannot handle.
 */
package wechat;

import android.content.Intent;
import android.os.Bundle;

import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import wxpay.RechargeListenerHub;

/**
 * 微信回调入口：游戏的 wxapi.WXEntryActivity 和 wxapi.WXPayEntryActivity（activity-alias）指向这里。
 * 支付结果交给 RechargeListenerHub，其它（授权、分享）交给 WeChatLogin。
 */
public class WeChatEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback instead of the one that created the
        // activity.
        setIntent(intent);
        dispatchIntent(intent);
    }

    private void dispatchIntent(Intent intent) {
        // handleIntent returns false when it cannot parse the intent; no callback would follow, so
        // the activity finishes here.
        if (!WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            RechargeListenerHub.onResp(baseResp);
        } else {
            WeChatLogin.onResp(baseResp);
        }
        finish();
    }
}
