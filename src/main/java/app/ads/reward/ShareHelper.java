/*
 * Sharing helpers for text, links and images. Text is copied to the clipboard, and then the app
 * matching the given type is launched or the text share is triggered. Links and bitmaps go to
 * WeChatLogin when WX_APP_ID is set, and to SdkApiClient otherwise. shareImageUrl loads the image
 * on an IO thread and hands the bitmap to shareBitmap on the main thread.
 */
package app.ads.reward;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import api.SdkApiClient;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import wechat.WeChatLogin;

public class ShareHelper {
    /**
     * 分享到APP
     *
     * @param text 分享文字内容
     */
    public static void shareToApp(@NonNull Activity activity, String type, String text) {
        // The whole share runs on the main looper. An empty type returns before anything is
        // copied.
        MainLooper.getInstance().post(() -> {
            if (Kits.Empty.check(type)) return;
            // The text is copied for any non-empty type, including types the switch below ignores.
            if (!Kits.Empty.check(text)) {
                //把文字内容复制到剪切板
                Kits.App.copyClipboard(activity, text);
            }
            switch (type) {
                case "qq":
                    Kits.App.startApplication(activity, "com.tencent.mobileqq",
                            "com.tencent.mobileqq.activity.SplashActivity",
                            "QQ"
                    );
                    break;
                case "weixin":
                    // Neither weixin path receives the text itself; it reaches the user only
                    // through the clipboard copy above.
                    if (Kits.Empty.check(Constants.WX_APP_ID)) {
                        SdkApiClient.shareText(activity, "share_text");
                    } else {
                        WeChatLogin.shareText();
                    }
                    break;
                case "weibo":
                    Kits.App.startApplication(activity, "com.sina.weibo",
                            "com.sina.weibo.SplashActivity",
                            ResourceUtil.getString("aw_sina_weibo")
                    );
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 分享链接到微信
     *
     * @param url         链接地址
     * @param title       描述标题
     * @param description 消息内容
     * @param scene       分享场景
     */
    public static void shareUrl(@NonNull Activity activity, String url, String title, String description, int scene) {
        // An empty URL is logged and dropped, so no share call is made.
        if (Kits.Empty.check(url)) {
            LogTool.e("url不能为空！");
            return;
        }
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkApiClient.shareUrl(activity, "share_url", url, title, description, scene);
        } else {
            WeChatLogin.shareUrl(url, title, description, scene);
        }
    }

    /**
     * @param imgUrl 图片地址
     * @param scene  分享场景
     */
    public static void shareImageUrl(@NonNull Activity activity, String imgUrl, int scene) {
        // Loads the image with Kits.urlToBitmap and passes it to shareBitmap. An image that does
        // not load (null) ends the chain in an error, which the SDK's RxJava error handler logs.
        Observable.<Bitmap>create(emitter -> emitter.onNext(Kits.urlToBitmap(imgUrl)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(bitmap -> shareBitmap(activity, bitmap, scene));
    }

    /**
     * 分享图片到微信
     *
     * @param bitmap 图片对象
     * @param scene  分享场景
     */
    public static void shareBitmap(@NonNull Activity activity, Bitmap bitmap, int scene) {
        // A null bitmap, for example from an image that failed to load in shareImageUrl, is logged
        // and dropped.
        if (bitmap == null) {
            LogTool.e("微信分享图片bitmap不能为空！");
            return;
        }
        // This uses the same routing rule as shareUrl: an empty WX_APP_ID sends the share through
        // SdkApiClient.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkApiClient.sharePicture(activity, "share_picture", bitmap, scene);
        } else {
            WeChatLogin.sharePicture(bitmap, scene);
        }
    }
}
