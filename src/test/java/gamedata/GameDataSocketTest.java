package gamedata;

import static gamedata.GameData.await;
import static gamedata.GameData.frame;
import static gamedata.GameData.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gameserver.GameDataServer;
import gameserver.GameDataServer.Frame;

/** The reporter's socket: framing of what the server sends, and reports made while it is down. */
@RunWith(RobolectricTestRunner.class)
public class GameDataSocketTest {
    /**
     * Copy-on-write so await can read the list while the listener appends to it.
     */
    private final List<String> issued = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Only the first GameData.start in the JVM applies its argument, so the 0 holds only if
        // this class starts the session; GameDataTest passes 1.
        GameData.start(0); // is_client_ad_report off
        // Re-registered before each test, since JUnit builds a new instance and a new issued list
        // per test.
        AwSDK.getInstance().setGameIssuedListener(issued::add);
    }

    /** An acknowledgement and a push in one read: only the push reaches the game, decoded. */
    @Test
    public void twoFramesInOneRead() throws Exception {
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        // The 0xca frame plays an acknowledgement. The assertion expects only the 0xd3 body, so
        // the acknowledgement must not reach the game.
        both.write(GameDataServer.frame(0xca, 7, 7, "{\"code\":200}"));
        both.write(GameDataServer.frame(0xd3, 0x0102, 0, "活动开始"));
        server.send(both.toByteArray());
        await(() -> !issued.isEmpty());
        assertEquals("[活动开始]", issued.toString());
    }

    @Test
    public void aHeaderSplitAcrossReads() throws Exception {
        byte[] push = GameDataServer.frame(0xd3, 0x0304, 0, "{\"gift\":1}");
        // Sends the first 5 bytes, then the rest 300 ms later, so one frame arrives over two reads
        // and must be reassembled.
        server.send(Arrays.copyOf(push, 5));
        Thread.sleep(300);
        server.send(Arrays.copyOfRange(push, 5, push.length));
        await(() -> !issued.isEmpty());
        assertEquals("[{\"gift\":1}]", issued.toString());
    }

    /** A report made while the connection is down goes out after the reconnect's login. */
    @Test
    public void aReportMadeOfflineIsSentAfterReconnecting() throws Exception {
        // Frames before this index came from the earlier connection; the login searched for below
        // must come at or after it.
        int before = server.frames.size();
        server.disconnect();
        Thread.sleep(500);
        AwSDK.getInstance().gameReport(role("offline"));
        Frame report = frame(0xca, f -> f.json().getString("data").contains("offline"));
        Frame login = frame(0xc9, f -> server.frames.indexOf(f) >= before);
        // The report held while offline must be sent after the reconnect's login, not before it.
        assertTrue(server.frames.indexOf(login) < server.frames.indexOf(report));
    }

    @Test
    public void adReportIsNotSentWhenTheConfigIsOff() throws Exception {
        // With client ad reporting off, no 0xcb frame may appear. The following game report is
        // awaited first, so an ad frame sent ahead of it would already be in the list.
        AwSDK.getInstance().adReport(new AdReportData());
        AwSDK.getInstance().gameReport(role("after-ad"));
        frame(0xca, f -> f.json().getString("data").contains("after-ad"));
        assertFalse(server.frames.stream().anyMatch(f -> f.cmd == 0xcb));
    }

    private static GameReportData role(String id) {
        GameReportData role = new GameReportData();
        role.roleId = id;
        return role;
    }
}
