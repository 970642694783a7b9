package ingame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.SdkHarness.click;
import static testutil.SdkHarness.dialog;
import static testutil.SdkHarness.idle;
import static testutil.SdkHarness.server;
import static testutil.SdkHarness.view;
import static testutil.SdkHarness.waitFor;
import static testutil.SdkHarness.waitForReal;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.InstallApkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import api.SdkApiClient;
import app.dialog.NoticeDialog;
import app.sdk.SdkFacade;
import testutil.SdkHarness;

/** An update found at login, downloaded in the game with a resumed range, checked and installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void updateDownloadResumesAndInstalls() throws Exception {
        // The update is a real APK (the one this build packs), offered to version code 1.
        byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        server.updateFile = apk;
        server.latestVersionCode = 2;
        server.noticeMode = 1;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity game = SdkHarness.start();
        // An earlier run stopped halfway: the file holds the first half, the progress row says so.
        int half = apk.length / 2;
        File file = new File(Environment.getExternalStorageDirectory() + "/awsdk/download", "update_2.apk");
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(apk.length);
            out.write(apk, 0, half);
        }
        ProgressBean saved = new ProgressBean();
        saved.setFileName(file.getName());
        saved.setUrl(SdkFacade.overrideSwitchIp + "download/update.apk");
        saved.setPath(file.getAbsolutePath());
        saved.setProgress(half);
        saved.setSize(apk.length);
        saved.setIsRunning(1);
        new DownloadDbHelper(game).insertOrReplace(saved);

        AwSDK.getInstance().fastLogin();
        BaseDialog update = dialog("UpdateDialog");
        assertEquals("发现新版本：v2", ((TextView) view(update, "tv_title")).getText().toString());
        assertEquals(View.VISIBLE, view(update, "tv_cancel").getVisibility());
        TextView button = view(update, "tv_update");
        assertEquals("立即更新", button.getText().toString());

        // Update: the rest is fetched from where it stopped, checked, and handed to the installer
        // once the player allows installing unknown apps.
        click(update, "tv_update");
        waitFor(() -> "去安装".equals(button.getText().toString()));
        assertEquals(Collections.singletonList("bytes=" + half + "-" + apk.length), server.downloadRanges);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(InstallApkUtil.CODE_APPLY_INSTALL_UNKNOWN_APP, settings.requestCode);
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.beldano.sdk.fileprovider/aw_download/update_2.apk", install.getData().toString());

        // Closing the dialog lets the game go on.
        NoticeDialog.dataLoaded = false;
        click(update, "tv_cancel");
        assertTrue(NoticeDialog.dataLoaded);

        // notice_mode 1: asked again within the day, the player is not prompted.
        NoticeDialog.dataLoaded = false;
        SdkApiClient.checkVersion();
        waitFor(() -> NoticeDialog.dataLoaded);
        idle(0.3);
        assertNull(SdkHarness.showing("UpdateDialog"));

        // A day later, a forced update has no cancel, and the finished file installs at once.
        MMKVUtils.resetShowVersionDialogTime(System.currentTimeMillis() / 1000 - 2 * 24 * 3600);
        server.updateType = 2;
        SdkApiClient.checkVersion();
        update = dialog("UpdateDialog");
        assertEquals(View.GONE, view(update, "tv_cancel").getVisibility());
        assertEquals("去安装", ((TextView) view(update, "tv_update")).getText().toString());
        idle(1);
        click(update, "tv_update");
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(1, server.downloadRanges.size());

        // Version 3: the line stalls before the first byte. The player is told and continues; the
        // file, already at full size but empty, is fetched again from the start, not taken as done.
        update = nextUpdateDialog(update, 3);
        server.downloadPace = (out, part) -> {
            server.downloadPace = null;
            Thread.sleep(2000);
        };
        TextView button3 = view(update, "tv_update");
        View buttons3 = view(update, "layout_button");
        click(update, "tv_update");
        waitForReal(() -> buttons3.getVisibility() == View.VISIBLE);
        assertEquals("继续更新", button3.getText().toString());
        idle(1);
        click(update, "tv_update");
        waitForReal(() -> buttons3.getVisibility() == View.VISIBLE);
        assertEquals("去安装", button3.getText().toString());
        String whole = "bytes=0-" + apk.length;
        assertEquals(Arrays.asList("", whole, whole), server.downloadRanges);
        assertArrayEquals(apk, Files.readAllBytes(new File(file.getParentFile(), "update_3.apk").toPath()));

        // Version 4 on a slow line, near-still seconds between bursts: no second download is started.
        update = nextUpdateDialog(update, 4);
        server.downloadPace = (out, part) -> {
            for (int at = 0; at < part.length; ) {
                int n = Math.min(40 * 1024, part.length - at);
                out.write(part, at, n);
                out.flush();
                at += n;
                for (int i = 0; i < 5 && at < part.length; i++, at++) {
                    Thread.sleep(500);
                    out.write(part[at]);
                    out.flush();
                }
            }
        };
        View buttons4 = view(update, "layout_button");
        click(update, "tv_update");
        waitForReal(() -> buttons4.getVisibility() == View.VISIBLE);
        assertEquals("去安装", ((TextView) view(update, "tv_update")).getText().toString());
        assertEquals(Arrays.asList("", whole), server.downloadRanges);
    }

    /** Two days on, the server offers the given version code: its update dialog, over the one showing. */
    private static BaseDialog nextUpdateDialog(BaseDialog showing, int code) throws InterruptedException {
        MMKVUtils.resetShowVersionDialogTime(System.currentTimeMillis() / 1000 - 2 * 24 * 3600);
        server.latestVersionCode = code;
        server.updateType = 1;
        server.downloadPace = null;
        server.downloadRanges.clear();
        SdkApiClient.checkVersion();
        waitFor(() -> SdkHarness.showing("UpdateDialog") != showing);
        idle(1);
        Thread.sleep(500); // ClickUtils drops a click within 0.5 s of the last
        return SdkHarness.showing("UpdateDialog");
    }
}
