package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.SdkHarness.click;
import static testutil.SdkHarness.dialog;
import static testutil.SdkHarness.server;
import static testutil.SdkHarness.view;
import static testutil.SdkHarness.waitFor;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.reward.JsBridge;
import app.ads.reward.LoginManager;
import app.sdk.SdkFacade;
import testutil.SdkHarness;

/** Entering the game: the mini game, then the notices, then the ranking banners. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void miniGameThenNoticesThenBanners() throws Exception {
        server.miniGame = true;
        SdkHarness.start();
        String base = SdkFacade.overrideSwitchIp;
        server.notices.add(new JSONObject().fluentPut("type", "COMMON").fluentPut("content", "<p>新区开启</p>"));
        server.notices.add(new JSONObject().fluentPut("type", "COMMON").fluentPut("title", "维护公告")
                .fluentPut("content", "<p>今晚<b>维护</b></p>").fluentPut("freq", "ONCE_PER_DAY"));
        server.notices.add(new JSONObject().fluentPut("type", "IMAGE").fluentPut("pic", base + "img/n1.png"));
        server.notices.add(new JSONObject().fluentPut("type", "IMAGE").fluentPut("pic", base + "img/n2.png")
                .fluentPut("jump_menu", base + "page/menu"));
        for (String id : new String[]{"b1", "b2"}) {
            server.banners.add(new JSONObject().fluentPut("banner_id", id).fluentPut("img_normal", base + "img/" + id + ".png")
                    .fluentPut("jump_url", base + "page/" + id));
        }
        AwSDK.getInstance().fastLogin();
        waitFor(() -> LoginManager.loggedIn);

        // The first entry to a server opens its mini game, with the server and the role.
        AwSDK.getInstance().enterGameMain("s1", "role1");
        BaseDialog miniGame = dialog("GameWebDialog");
        String url = shadowOf((WebView) view(miniGame, "webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "page/minigame?token=") && url.endsWith("&server_id=s1&role_id=role1&at=1"));

        // The game page leaves through the bridge; the notices follow, one with no frequency first.
        ((JsBridge) shadowOf((WebView) view(miniGame, "webView")).getJavascriptInterface("awsdk")).exit();
        click(dialog("NoticeDialog"), "tv_exit");
        BaseDialog notice = dialog("NoticeDialog");
        assertFalse(miniGame.isShowing());
        assertEquals("维护公告", ((TextView) view(notice, "tv_title")).getText().toString());
        assertEquals("今晚维护", ((TextView) view(notice, "tv_msg")).getText().toString().trim());
        assertEquals("我知道了", ((TextView) view(notice, "tv_exit")).getText().toString());
        assertEquals(View.GONE, view(notice, "layout_not_show").getVisibility());

        // Closing it skips the picture notice with nothing to open and brings the one with only a
        // menu, then the banners with their pictures, one after the other.
        click(notice, "tv_exit");
        click(dialog("NoticeDialog"), "iv_close");
        BaseDialog banner = dialog("RankBannerDialog");
        waitFor(() -> ((ImageView) view(banner, "iv_rank")).getDrawable() != null);
        click(banner, "iv_close");
        BaseDialog banner2 = dialog("RankBannerDialog");
        assertNotSame(banner, banner2);
        waitFor(() -> ((ImageView) view(banner2, "iv_rank")).getDrawable() != null);

        // A banner tap opens its page in the panel, which offers the mini game again by its icon.
        click(banner2, "iv_rank");
        BaseDialog panel = dialog("FloatBallHelper");
        assertFalse(banner2.isShowing());
        assertTrue(shadowOf((WebView) view(panel, "web_game_view")).getLastLoadedUrl().startsWith(base + "page/b2?token="));
        click(panel, "iv_mini_game");
        BaseDialog miniGame2 = dialog("GameWebDialog");
        assertNotSame(miniGame, miniGame2);
        url = shadowOf((WebView) view(miniGame2, "webView")).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&server_id=s1&role_id=role1&at=2"));
    }
}
