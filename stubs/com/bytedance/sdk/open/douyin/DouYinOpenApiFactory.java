/*
 * Stand-in for the Douyin open SDK, which is not served here. The Douyin app is not on this
 * device: a share is never sent. A reply Intent (built with Share.Response.toBundle) still reaches
 * the handler through DouYinOpenApi.handleIntent.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

public class DouYinOpenApiFactory {

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity);
    }
}
