/*
 * Checks what AwSDK does when a game shares to QQ, Weibo, WeChat and Douyin. One test drives it
 * all from the game activity that SdkHarness.start returns, in order. The sharing apps are shown
 * as installed or absent through Robolectric's package manager. WeChat's API is replaced by a
 * recording proxy in the shared field WeChatLogin.api, so each SendMessageToWX.Req the SDK builds
 * can be inspected. The picture and douyinReply helpers turn a recorded request into a
 * size-and-scene string and build the reply intent that the SDK's Douyin entry activity receives.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.douyinapi.AwDYEntryActivity;
import com.beldano.sdk.util.ResourceUtil;
import com.bytedance.sdk.open.aweme.share.Share;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testutil.SdkHarness;
import wechat.WeChatLogin;

/** Sharing from AwSDK: text to QQ, Weibo and WeChat; WeChat pictures and links; Douyin and its reply. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shares() throws Exception {
        Activity game = SdkHarness.start();
        AwSDK sdk = AwSDK.getInstance();

        // Text to QQ: the text is copied and QQ opens.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package with the shadow package manager is what lets the SDK find QQ
        // installed; Weibo and WeChat are never registered, which is why their shares below end in
        // toasts.
        shadowOf(game.getPackageManager()).installPackage(qq);
        sdk.shareText(game, "qq", "come play");
        SdkHarness.idle(0.2);
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The shared text must be the first item of the primary clip.
        assertEquals("come play", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The expected component is the package plus the activity's short name, as
        // flattenToShortString writes it.
        assertEquals("com.tencent.mobileqq/.activity.SplashActivity",
                shadowOf(game).getNextStartedActivity().getComponent().flattenToShortString());
        // Weibo is not installed.
        sdk.shareText(game, "weibo", "come play");
        SdkHarness.idle(0.2);
        // The expected toast is three resource strings joined with a full-width comma, so the
        // check follows the resources rather than fixed text.
        assertEquals(ResourceUtil.getString("aw_you_no_install") + ResourceUtil.getString("aw_sina_weibo") + "，"
                + ResourceUtil.getString("aw_please_install"), ShadowToast.getTextOfLatestToast());
        // WeChat: the SDK asks the server for the WeChat app id first; WeChat is not installed.
        sdk.shareText(game, "weixin", "come play");
        // The WeChat branch only reaches its install check once the app id has arrived, so the
        // toast is read after waitFor and a short idle.
        SdkHarness.waitFor(() -> !Constants.WX_APP_ID.isEmpty());
        SdkHarness.idle(0.2);
        assertEquals(ResourceUtil.getString("aw_no_install_wechat_hint"), ShadowToast.getTextOfLatestToast());

        // WeChat installed (its API stood in by a recorder): pictures and links go to WeChat.
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The proxy records the argument of every sendReq call and answers TRUE to every method
        // returning boolean, so both the install check and the send succeed; every other method
        // returns null.
        WeChatLogin.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) args[0]);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // A bitmap with an empty URL is recorded at once, with no wait: width 4, height 3 and
        // scene 1 become "4x3 scene 1".
        sdk.weChatSharePicture(game, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), "", 1);
        assertEquals("4x3 scene 1", picture(sent.get(0)));
        // A picture by URL is downloaded first.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free loopback port, which is read back when the URL is
        // built.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/share.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        sdk.weChatSharePicture(game, null, "http://127.0.0.1:" + images.getAddress().getPort() + "/share.png", 0);
        // The download runs off the test thread, so the test waits for the second recorded request
        // before stopping the server.
        SdkHarness.waitFor(() -> sent.size() == 2);
        images.stop(0);
        // The bitmap decoded from the request must match the 5x2 PNG that was served, proving the
        // downloaded image was used.
        assertEquals("5x2 scene 0", picture(sent.get(1)));
        sdk.weChatShareUrl(game, "http://127.0.0.1/invite", "Join me", "A new season", 0);
        // The link share is recorded at once, as the third request.
        SendMessageToWX.Req link = sent.get(2);
        assertEquals("http://127.0.0.1/invite", ((WXWebpageObject) link.message.mediaObject).webpageUrl);
        assertEquals("Join me|A new season", link.message.title + "|" + link.message.description);

        // Douyin is not installed.
        sdk.shareDY(new ArrayList<>(Arrays.asList("/sdcard/clip.mp4")), 1);
        SdkHarness.idle(0.2);
        assertEquals(ResourceUtil.getString("aw_send_fail"), ShadowToast.getTextOfLatestToast());
        // Douyin's reply reaches the SDK's entry activity, which closes; with the game gone it starts the game again.
        shadowOf(game.getApplication()).clearNextStartedActivities();
        // The reply intent is built with error code 0, which the entry activity treats as a
        // successful share.
        AwDYEntryActivity entry = Robolectric.buildActivity(AwDYEntryActivity.class, douyinReply(0)).setup().get();
        SdkHarness.idle(0.2);
        assertEquals(ResourceUtil.getString("aw_share_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // While the game activity is still alive, the entry activity only finishes and starts
        // nothing.
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
        // The game is destroyed through the harness's controller so that the next reply finds no
        // running game.
        SdkHarness.game.pause().stop().destroy();
        entry = Robolectric.buildActivity(AwDYEntryActivity.class, douyinReply(0)).setup().get();
        assertEquals(SdkHarness.TestGame.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Decodes the shared image bytes back into a bitmap and returns "widthxheight scene n", so one
     * string checks the size and the scene together.
     */
    private static String picture(SendMessageToWX.Req req) {
        byte[] data = ((WXImageObject) req.message.mediaObject).imageData;
        Bitmap shared = BitmapFactory.decodeByteArray(data, 0, data.length);
        return shared.getWidth() + "x" + shared.getHeight() + " scene " + req.scene;
    }

    /**
     * Writes a Share.Response with the given error code into a bundle and puts it on an intent as
     * extras, the form in which the entry activity reads the reply.
     */
    private static Intent douyinReply(int errorCode) {
        Share.Response response = new Share.Response();
        response.errorCode = errorCode;
        Bundle extras = new Bundle();
        response.toBundle(extras);
        return new Intent().putExtras(extras);
    }
}
