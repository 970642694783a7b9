/*
 * Stand-in for the Douyin open SDK, which is not served here. The Douyin app is not on this
 * device: a share is never sent. A reply Intent (built with Share.Response.toBundle) still reaches
 * the handler through DouYinOpenApi.handleIntent.
 */
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static final int TYPE = 4;
    /** Bundle keys of a reply. */
    public static final String KEY_TYPE = "douyin_resp_type";
    static final String KEY_ERROR_CODE = "douyin_share_error_code";
    static final String KEY_ERROR_MSG = "douyin_share_error_msg";

    /** Media to share: local file paths, and what kind of media they are, as the game gives it. */
    public static class Request extends BaseReq {
        public ArrayList<String> mediaPaths;
        public int mediaType;
    }

    /** errorCode: 0 shared, -1 unknown error, -2 cancelled, -3 send failed, -4 denied, -5 unsupported. */
    public static class Response extends BaseResp {
        public int errorCode;
        public String errorMsg;

        @Override
        public int getType() {
            return TYPE;
        }

        public void toBundle(Bundle bundle) {
            bundle.putInt(KEY_TYPE, TYPE);
            bundle.putInt(KEY_ERROR_CODE, errorCode);
            bundle.putString(KEY_ERROR_MSG, errorMsg);
        }

        public static Response fromBundle(Bundle bundle) {
            Response response = new Response();
            response.errorCode = bundle.getInt(KEY_ERROR_CODE);
            response.errorMsg = bundle.getString(KEY_ERROR_MSG);
            return response;
        }
    }
}
