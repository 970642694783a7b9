/*
 * Stand-in for the Douyin open SDK, which is not served here. The Douyin app is not on this
 * device: a share is never sent. A reply Intent (built with Share.Response.toBundle) still reaches
 * the handler through DouYinOpenApi.handleIntent.
 */
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    /** The Intent held no reply. */
    void onErrorIntent(Intent intent);
}
