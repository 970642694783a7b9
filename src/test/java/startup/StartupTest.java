package startup;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.SdkHarness;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void agreeingToPrivacyStartsTheSdk() throws Exception {
        SdkHarness.start();
        assertTrue(SdkHarness.events.contains("onAgree"));
    }
}
