/*
 * Stand-in for the Douyin open SDK, which is not served here. The Douyin app is not on this
 * device: a share is never sent. A reply Intent (built with Share.Response.toBundle) still reaches
 * the handler through DouYinOpenApi.handleIntent.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {

    DouYinOpenApi(Activity activity) {
    }

    /** Hands the request to the Douyin app; answers false, as the app is not installed here. */
    public boolean share(Share.Request request) {
        return false;
    }

    /** Turns a reply Intent into onResp; anything else goes to onErrorIntent. */
    public void handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.getInt(Share.KEY_TYPE) == Share.TYPE) {
            handler.onResp(Share.Response.fromBundle(extras));
        } else {
            handler.onErrorIntent(intent);
        }
    }
}
