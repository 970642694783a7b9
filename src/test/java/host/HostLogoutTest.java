package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static testutil.SdkHarness.*;

import com.dcproxy.framework.PrileLorConfig;
import com.prilelor.AiWan.plugin.ProxyUserPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostLogoutTest {

    @Test
    public void logoutAnswers7AndTheAccountCallsWaitForALogin() throws Exception {
        ProxyUserPlugin plugin = new ProxyUserPlugin();
        HostPluginTest.hostWithAccount();
        startHost(plugin);
        plugin.login();
        logInWithAccount("player1", "secret1");
        waitFor(() -> PrileLorConfig.getInstance().isLogin());
        HostPluginTest.role();

        int from = events.size();
        plugin.logout();
        waitFor(() -> events.size() > from);
        assertEquals("7:{\"uid\":\"dcplayer1\",\"account\":\"dcplayer1\"}", events.get(from));
        assertFalse(PrileLorConfig.getInstance().isLogin());

        // Reports and pay need the channel account, which the logout cleared: nothing goes to the
        // host server and the login opens again.
        int posts = server.partnerPosts.size();
        plugin.enterGame();
        plugin.roleUpLevel();
        HostPluginTest.pay(6);
        idle(2);
        assertEquals(posts, server.partnerPosts.size());
        dialog("LoginDialog");

        // The host's onDestroy reaches the SDK, which closes its dialogs.
        host.pause().stop().destroy();
        idle(0.5);
        assertNull(showing("LoginDialog"));
    }
}
