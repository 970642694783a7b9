/*
 * Pins down the behaviour that callers of the SDK's utilities depend on. This covers resource
 * lookup by name, MD5 and Base64 output, XXTEA decryption of the config-key format, BigDecimal
 * rounding, and SettingsStore's encrypted preferences and external JSON file. It also covers Kits
 * URL editing, the network pool under a burst, the loading dialog across activities, and the
 * full-screen countdown. The encrypt helper is an independent XXTEA encryptor, so the SDK's
 * decryptor is tested against ciphertext the SDK did not make. AwSDK.mApplication is set before
 * the tests that use ResourceUtil.getString, which is given no context.
 */
package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.R;
import com.beldano.sdk.ui.activity.FullScreenActivity;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Base64Util;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.xxeta.XXTeaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.settings.SettingsStore;
import crypto.CipherUtils;

/** The rules the utils' callers rest on, and SettingsStore's write then read. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesAreFoundByNameInTheAppPackage() {
        AwSDK.mApplication = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.aw_dialog_first_start, ResourceUtil.getLayoutId(context, "aw_dialog_first_start"));
        assertEquals(R.id.tv_agree, ResourceUtil.getId(context, "tv_agree"));
        assertEquals(R.color.aw_theme_color, ResourceUtil.getColorId(context, "aw_theme_color"));
        assertEquals("同意", ResourceUtil.getString("aw_agree"));
        // Lookups by name return 0 for a missing resource rather than throwing.
        assertEquals("a missing name gives 0", 0, ResourceUtil.getDrawableId(context, "aw_no_such_drawable"));
    }

    @Test
    public void md5AndBase64GiveTheKnownValues() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5Encode(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5Encode("abc"));
        // UTF-8, lower case, leading zeros kept (32 digits).
        assertEquals(md5Jdk("中文"), MD5Util.md5Encode("中文"));
        assertEquals("5Lit5paH", Base64Util.encode("中文"));
        // A header value: one line however long.
        String longText = "test_app_1700000000_" + "0123456789abcdef0123456789abcdef" + "0123456789abcdef0123456789abcdef";
        // The 84-character text encodes to 112 characters, more than a 76-character line, so any
        // line break in the output would fail against the JDK's unwrapped encoder.
        assertEquals(Base64.getEncoder().encodeToString(longText.getBytes(StandardCharsets.UTF_8)), Base64Util.encode(longText));
    }

    @Test
    public void xxteaDecryptsTheConfigKeyFormat() {
        // A published vector of the common XXTEA string format (length word last, key zero-padded to 16).
        assertEquals("Hello World! 你好，中国！",
                XXTeaUtil.decryptBase64StringToString("QncB1C0rHQoZ1eRiPM4dsZtRi9pNrp7sqvX76cFXvrrIHXL6", "1234567890"));
        // Every length round-trips through a textbook encryptor.
        String text = "dc-key-0123456789-密钥-abcdefghijklmnopqrstuvwxyz";
        // Every prefix length is tried, so the byte count modulo 4 takes each value and the last
        // data word is padded in every way.
        for (int n = 1; n <= text.length(); n++) {
            String plain = text.substring(0, n);
            assertEquals(plain, XXTeaUtil.decryptBase64StringToString(encrypt(plain, "test_key"), "test_key"));
        }
        // Decrypting with a key other than the one used to encrypt must give an empty string
        // rather than garbage or an exception.
        assertEquals("a wrong key gives empty", "", XXTeaUtil.decryptBase64StringToString(encrypt("secret", "test_key"), "other_key"));
        assertEquals("", XXTeaUtil.decryptBase64StringToString("", "test_key"));
        assertEquals("", XXTeaUtil.decryptBase64StringToString("not base64!", "test_key"));
    }

    @Test
    public void bigDecimalUtilIsExactAndRoundsHalfUp() {
        // With delta 0 the results must be exact: 0.1 * 3 in plain double arithmetic gives
        // 0.30000000000000004, and 1.1 - 0.2 gives 0.9000000000000001.
        assertEquals(0.3, BigDecimalUtil.mul(0.1, 3), 0);
        assertEquals(0.9, BigDecimalUtil.subDouble(1.1, 0.2), 0);
        // 1572864 / 1048576 is exactly 1.5; 2 / 3 at scale 2 rounds to 0.67.
        assertEquals(1.5, BigDecimalUtil.div(1572864, 1024 * 1024, 2), 0);
        assertEquals(0.67, BigDecimalUtil.div(2, 3, 2), 0);
        // 0.125 at scale 2 sits exactly halfway; half-up gives 0.13 where half-even would give
        // 0.12.
        assertEquals(0.13, BigDecimalUtil.div(0.125, 1, 2), 0);
    }

    @Test
    public void settingsAreKeptEncryptedAndReadBack() throws Exception {
        SettingsStore.saveStoredValue(context, "aw_settings", "device", "值-123");
        assertEquals("值-123", SettingsStore.readStoredValue(context, "aw_settings", "device"));
        String raw = context.getSharedPreferences("aw_settings", Context.MODE_PRIVATE).getString("device", "");
        // The raw preference must be non-empty and must not contain "123", so the plain value is
        // not what is stored.
        assertFalse("stored encrypted", raw.isEmpty() || raw.contains("123"));
        // A key never saved reads as null, not as an empty string.
        assertNull(SettingsStore.readStoredValue(context, "aw_settings", "other"));

        // The config file copy on external storage is read; writeJsonValue adds to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/aw_settings");
        file.getParentFile().mkdirs();
        // The file is seeded with a value encrypted under CipherUtils' default key, the form
        // readJsonValue decrypts.
        Files.write(file.toPath(), ("{\"device\":\"" + CipherUtils.encrypt(CipherUtils.defaultKey(), "abc") + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("abc", SettingsStore.readJsonValue("aw_settings", "device"));
        SettingsStore.writeJsonValue("aw_settings", "device", "xyz");
        // The second write adds a new key while the first replaces device, so both reads below
        // check that the file is updated rather than overwritten.
        SettingsStore.writeJsonValue("aw_settings", "name", "名");
        assertEquals("xyz", SettingsStore.readJsonValue("aw_settings", "device"));
        assertEquals("名", SettingsStore.readJsonValue("aw_settings", "name"));
    }

    /** A page link keeps its other parameters; a bad image link gives no picture. */
    @Test
    public void kitsChangeOnlyTheNamedParameterAndGiveNoBitmapForABadLink() {
        // Only token changes to 9; access_token also ends in "token" and must keep a, and x=1 must
        // survive.
        assertEquals("http://h/p?access_token=a&token=9&x=1",
                Kits.changeParamForKey("http://h/p?access_token=a&token=1&x=1", "token", "9"));
        assertNull(Kits.urlToBitmap("not a url"));
    }

    /** A burst bigger than the network pool's threads and queue still runs every task. */
    @Test
    public void everyTaskOfANetworkBurstRuns() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        List<Future<?>> tasks = new ArrayList<>();
        // The burst is twice the processor count plus 8 (16 tasks on 4 processors), and every task
        // blocks on the latch, so the pool cannot finish any of them before countDown.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors() * 2 + 8; i++) {
            tasks.add(AppExecutors.getInstance().networkIO().submit(() -> hold.await(5, TimeUnit.SECONDS)));
        }
        hold.countDown();
        // get with a 5-second timeout throws if a task was dropped or never started, which fails
        // the test.
        for (Future<?> task : tasks) task.get(5, TimeUnit.SECONDS);
    }

    /** The loading dialog of an activity that is gone is not reused for the next one. */
    @Test
    public void loadingDialogShowsOnTheCurrentActivity() {
        AwSDK.mApplication = RuntimeEnvironment.getApplication();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ProgressDialogUtil.getInstance().show(first.get());
        Dialog old = ShadowDialog.getLatestDialog();
        // Destroying the first activity leaves its dialog behind; the next show must build a new
        // one for the second activity.
        first.pause().stop().destroy();
        ProgressDialogUtil.getInstance().show(Robolectric.buildActivity(Activity.class).setup().get());
        assertNotSame(old, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The shared dialog is closed so that later tests start without one showing.
        ProgressDialogUtil.getInstance().close();
    }

    /** A second full-screen page within the countdown counts its own 4 s, then closes at 0. */
    @Test
    public void fullScreenCountdownRunsOnceForASecondPage() {
        AwSDK.mApplication = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(FullScreenActivity.class).setup();
        // The second page opens 1.5 s into the first page's countdown.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        FullScreenActivity second = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds after the second page opens it is still open; had it shared the first's 4
        // s, it would have closed 2.5 s after opening.
        assertFalse(second.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Five seconds after opening, its own 4 s have run out and it is finishing.
        assertTrue(second.isFinishing());
        TextView skip = second.findViewById(ResourceUtil.getId(second, "tv_skip"));
        // The skip label ends at the jump text followed by " 0".
        assertEquals(ResourceUtil.getString("aw_jump") + " 0", skip.getText().toString());
    }

    private static String md5Jdk(String s) {
        try {
            // The JDK digest of the UTF-8 bytes, as a positive BigInteger, is the reference value.
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, d));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Textbook XXTEA (Wheeler and Needham's corrected block TEA) encryption, with the byte length as the last word. */
    static String encrypt(String text, String key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // One int per 4 bytes, rounded up, plus a final word for the byte length: 6 bytes give 2 +
        // 1 = 3 words.
        int[] v = new int[(data.length + 3) / 4 + 1];
        // Bytes are packed little-endian, so byte i goes to bits 8*(i%4) of word i/4.
        for (int i = 0; i < data.length; i++) v[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        v[v.length - 1] = data.length;
        int[] k = new int[4];
        byte[] kb = key.getBytes(StandardCharsets.UTF_8);
        // At most 16 key bytes are used; a shorter key leaves the remaining key words zero.
        for (int i = 0; i < Math.min(16, kb.length); i++) k[i >>> 2] |= (kb[i] & 0xff) << ((i & 3) << 3);
        // The round count falls as the block grows: 3 words give 6 + 17 = 23 rounds.
        int n = v.length, rounds = 6 + 52 / n, sum = 0, z = v[n - 1], y, p;
        do {
            sum += 0x9E3779B9;
            int e = (sum >>> 2) & 3;
            for (p = 0; p < n - 1; p++) {
                y = v[p + 1];
                z = v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            }
            y = v[0];
            // When the inner loop ends, p equals n-1, so the last word is mixed with that
            // position's key word and wraps to y = v[0].
            z = v[n - 1] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
        } while (--rounds > 0);
        byte[] out = new byte[n * 4];
        // The words are unpacked little-endian into n*4 bytes, including the length word, and then
        // Base64-encoded.
        for (int i = 0; i < out.length; i++) out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        return Base64.getEncoder().encodeToString(out);
    }
}
