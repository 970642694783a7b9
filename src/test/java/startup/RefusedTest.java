package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.sdk.SdkFacade;
import testutil.SdkHarness;

/** The server refuses an app id it does not know (405): its message shows and the process ends. */
@RunWith(RobolectricTestRunner.class)
public class RefusedTest {

    @Test
    public void anUnknownAppIdShowsTheRefusalAndEndsTheProcess() throws Exception {
        SdkHarness.launch();
        // The SDK reads the overrides when init runs on the main looper, after launch returns.
        SdkFacade.overrideAppId = "unknown_app";
        assertEquals(Integer.valueOf(0), SdkHarness.exitWithin(15));
        assertEquals("该游戏未开通，请联系客服", ShadowToast.getTextOfLatestToast());
        assertNull(SdkHarness.showing("PrivacyDialog"));
        assertTrue(SdkHarness.events.isEmpty());
    }
}
