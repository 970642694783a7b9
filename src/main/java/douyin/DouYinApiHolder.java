/*
 * Holds a Douyin OpenApi client created from an activity and uses it to send share requests for
 * local media files.
 */
package douyin;

import android.app.Activity;

import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;

import java.util.ArrayList;

/**
 * 抖音分享：持有抖音 OpenApi，分享结果回到 AwDYEntryActivity
 */
public class DouYinApiHolder {
    /**
     * Set only after api is assigned, so a true value means init has completed.
     */
    public static volatile boolean initialized;
    public static DouYinOpenApi api;

    public static void init(Activity activity) {
        api = DouYinOpenApiFactory.create(activity);
        initialized = true;
    }

    /**
     * 分享本地图片或视频到抖音
     *
     * @param mediaPaths 本地文件路径
     * @param mediaType  媒体类型，由游戏传入
     */
    public static void onPermissionsResult(ArrayList<String> mediaPaths, int mediaType) {
        // Needs init to have run first, because api stays null until then.
        Share.Request request = new Share.Request();
        request.mediaPaths = mediaPaths;
        request.mediaType = mediaType;
        // share returns false when the request cannot be sent; that failure is logged and shown as
        // the aw_send_fail string, which is looked up by name.
        if (!api.share(request)) {
            LogTool.e("抖音分享失败");
            ToastUtil.toast(ResourceUtil.getString("aw_send_fail"));
        }
    }
}
