/*
 * Drives the SDK's first-start privacy dialog under Robolectric. The test launches the game
 * without agreeing, then checks that the hint's clickable links cover its 《…》 labels. It follows
 * the last link to the agreement page, then rejects. Rejecting must reach the game's listener as
 * one onReject, save no config, and call System.exit(0), which the harness stops.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import api.ApiService;
import testutil.SdkHarness;

/** The first-start privacy dialog as a player reads it, then rejects it. */
@RunWith(RobolectricTestRunner.class)
public class RejectTest {

    @Test
    public void rejectingPrivacyTellsTheGameAndEndsTheProcess() throws Exception {
        // launch rather than start, since start would press agree on this dialog.
        SdkHarness.launch();
        BaseDialog dialog = SdkHarness.dialog("PrivacyDialog");

        // The four links sit exactly on the four 《…》 labels of the hint, in order.
        Spanned hint = (Spanned) SdkHarness.<TextView>view(dialog, "tv_hint").getText();
        ClickableSpan[] links = hint.getSpans(0, hint.length(), ClickableSpan.class);
        // Sorting by span start makes each array index follow the label's position in the text, so
        // links[3] is the rightmost label.
        Arrays.sort(links, Comparator.comparingInt(hint::getSpanStart));
        List<String> labels = new ArrayList<>();
        for (ClickableSpan link : links) labels.add(hint.subSequence(hint.getSpanStart(link), hint.getSpanEnd(link)).toString());
        assertEquals(4, labels.size());
        assertEquals(dialog.getContext().getString(com.beldano.sdk.R.string.aw_child_privacy_agreement), labels.get(0));
        // One bracketed label with no inner brackets, so a span that is cut short or runs over two
        // labels fails; the message lists every label.
        for (String label : labels) assertTrue(labels.toString(), label.matches("《[^《》]+》"));

        // The last link opens the third-party list from the config.
        links[3].onClick(SdkHarness.view(dialog, "tv_hint"));
        BaseDialog page = SdkHarness.dialog("AgreementDialog");
        WebView web = SdkHarness.view(page, "webView");
        assertEquals(ApiService.apiBaseUrlPhp + "page/threeshare", shadowOf(web).getLastLoadedUrl());
        SdkHarness.click(page, "tv_agree");

        SdkHarness.click(dialog, "tv_reject");
        assertEquals(List.of("onReject"), SdkHarness.events);
        assertNull("the config is kept only on agreeing", MMKVUtils.getSdkConfig());
        // exitWithin gives the status passed to System.exit within 3 s, or null if exit was never
        // called.
        assertEquals(Integer.valueOf(0), SdkHarness.exitWithin(3));
    }
}
