package ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.LoginListener;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.ads.reward.RewardAdManager;
import testutil.SdkHarness;

/** Rewarded video from AwSDK through RewardAdManager and the ad SDK stand-in to the game's AwAdListener. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    private final List<String> events = SdkHarness.events;

    @Test
    public void rewardedVideo() throws Exception {
        // The game's manifest carries the ad app id.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("AW_CHANNEL_AD_APP_ID", "5001");
        // The player agrees to the privacy terms but refuses the permissions: no ads start with the SDK.
        Activity game = SdkHarness.launch();
        SdkHarness.click(SdkHarness.dialog("PrivacyDialog"), "tv_agree");
        SdkHarness.game.pause().resume();
        SdkHarness.waitFor(() -> events.contains("onAgree"));
        AwSDK.getInstance().setLoginListener(new LoginListener() {
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                events.add("login");
            }

            public void onLogout(int code) {
            }
        });
        AwSDK.getInstance().fastLogin();
        SdkHarness.waitFor(() -> events.contains("login"));
        AwSDK.getInstance().setAwAdListener(new AwAdListener() {
            public void initSuccess() {
                events.add("initSuccess");
            }

            public void initFailed(String msg) {
                events.add("initFailed " + msg);
            }

            public void loadSuccess() {
                events.add("loadSuccess");
            }

            public void loadFailed(String msg) {
                events.add("loadFailed");
            }

            public void onVideoStart() {
                events.add("onVideoStart");
            }

            public void onVideoClosed() {
                events.add("onVideoClosed");
            }

            public void onRewardVerify() {
                events.add("onRewardVerify");
            }

            public void onVideoError(String msg) {
                events.add("onVideoError " + msg);
            }
        });

        // The first ad asks for the phone permission, starts the ad SDK, waits for the ad SDK's
        // config, loads and shows.
        GMMediationAdSdk.configLate = true;
        events.clear();
        AwSDK.getInstance().showAd(game, "reward_video", "level_3", "");
        SdkHarness.idle(0.5);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SdkHarness.game.pause().resume();
        SdkHarness.waitFor(() -> events.contains("onVideoClosed"));
        assertEquals(Arrays.asList("initSuccess", "loadSuccess", "onVideoStart", "onRewardVerify", "onVideoClosed"), events);
        // The show is reported with the game's extra as its level.
        SdkHarness.waitFor(() -> SdkHarness.server.dcV2Posts.stream().anyMatch(p -> p.body.contains("\"level\":\"level_3\"")));

        // An ad loaded ahead is shown from the cache.
        events.clear();
        AwSDK.getInstance().loadAd(game, "reward_video", "level_4", "");
        SdkHarness.waitFor(() -> events.contains("loadSuccess"));
        AwSDK.getInstance().showAd(game, "reward_video", "level_4", "");
        SdkHarness.waitFor(() -> events.contains("onVideoClosed"));
        assertEquals(Arrays.asList("loadSuccess", "onVideoStart", "onRewardVerify", "onVideoClosed"), events);

        // A cached ad that has expired: the game hears of it, and the next show loads a fresh one.
        events.clear();
        AwSDK.getInstance().loadAd(game, "reward_video", "level_5", "");
        SdkHarness.waitFor(() -> events.contains("loadSuccess"));
        RewardAdManager.rewardAd.expire();
        AwSDK.getInstance().showAd(game, "reward_video", "level_5", "");
        SdkHarness.idle(0.5);
        AwSDK.getInstance().showAd(game, "reward_video", "level_5", "");
        SdkHarness.waitFor(() -> events.contains("onVideoClosed"));
        assertEquals(Arrays.asList("loadSuccess", "onVideoError ", "loadSuccess", "onVideoStart", "onRewardVerify", "onVideoClosed"), events);

        // A unit the config's channel_ad has no slot for fails to load.
        events.clear();
        AwSDK.getInstance().showAd(game, "no_such_unit", "level_5", "");
        SdkHarness.idle(0.5);
        assertEquals(Arrays.asList("loadFailed"), events);
    }
}
