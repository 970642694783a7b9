/*
 * Lets a WebView open the system file picker. attach installs a chrome client that keeps the
 * page's callback and starts the picker from AwSDK.mActivity under a fixed request code. dispatch,
 * fed from onActivityResult, hands the parsed URIs to that callback and then clears it. Only one
 * pending callback is held, so a new picker replaces the old one.
 */
package app.ads.reward;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.LogTool;

/**
 * 网页选择文件：WebView 打开系统文件选择，选中的文件在 onActivityResult 时交回网页
 */
public class ActivityResultDispatcher {
    public static final int REQUEST_CODE_FILE_CHOOSER = 66640;

    private static ValueCallback<Uri[]> filePathCallback;

    public static void attach(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The callback is stored before the picker starts, because its result can only
                // arrive later through dispatch.
                filePathCallback = callback;
                try {
                    AwSDK.mActivity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    LogTool.e(e);
                    filePathCallback = null;
                    // Returning false tells the WebView that no chooser was shown; the callback is
                    // dropped first so dispatch ignores any later result.
                    return false;
                }
                return true;
            }
        });
    }

    public static void dispatch(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, as is a result when no callback is
        // pending.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) return;
        // parseResult gives null when the picker was cancelled, and that null is still passed so
        // the page's request is answered.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Cleared so that a repeated result cannot reach the same callback twice.
        filePathCallback = null;
    }
}
