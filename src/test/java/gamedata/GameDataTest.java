package gamedata;

import static gamedata.GameData.await;
import static gamedata.GameData.frame;
import static gamedata.GameData.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.ApiService;
import app.ads.reward.UserEventStore;
import app.ads.reward.UserEventV3Store;

/** The game-data jobs, from AwSDK to the game-data server stand-in and back to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    /**
     * Collects callback answers; copy-on-write because await reads it while callbacks append.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Only the first start in the JVM applies its argument; later calls return at once.
        GameData.start(1);
    }

    @Test
    public void gameReportSendsTheRoleWithTheLoginToken() throws Exception {
        GameReportData role = new GameReportData();
        role.roleId = "r7";
        role.serverId = "s1";
        role.nickName = "勇者";
        role.reportType = "levelup";
        AwSDK.getInstance().gameReport(role);
        // The body's data field holds the role as a JSON string, which is parsed back into
        // GameReportData below.
        JSONObject body = frame(0xca, f -> f.json().getString("data").contains("\"r7\"")).json();
        GameReportData sent = JSON.parseObject(body.getString("data"), GameReportData.class);
        assertEquals("勇者", sent.nickName);
        assertEquals("s1", sent.serverId);
        // The token and openid come from the stored login, so the report carries the session from
        // the fastLogin in GameData.start.
        assertEquals(MMKVUtils.getToken(), body.getString("token"));
        assertEquals(MMKVUtils.getUserInfo().account, body.getString("openid"));
    }

    @Test
    public void adReportIsSentWhenTheConfigAsksForIt() throws Exception {
        AwSDK.getInstance().adReport(new AdReportData());
        // Any 0xcb frame matches; its data must be {}, the serialised empty AdReportData.
        assertEquals("{}", frame(0xcb, f -> true).json().getString("data"));
    }

    /** A fresh install reports its activation, then marks it done. */
    @Test
    public void activationIsReportedOnAFreshInstall() throws Exception {
        // The activation frame is sent at SDK start, so it is already listed. Afterwards the
        // need-active flag reads false.
        assertEquals(10088, frame(0xd0, f -> true).msgId);
        assertFalse(MMKVUtils.isNeedActiveReport());
    }

    @Test
    public void savedGameConfigComesBackByKey() throws Exception {
        // Two keys are saved, so getting back only stage's value shows the lookup selects by key.
        AwSDK.getInstance().saveGameConfigData("stage", "{\"max\":9}");
        AwSDK.getInstance().saveGameConfigData("other", "x");
        AwSDK.getInstance().getGameConfigData("stage", got::add);
        await(() -> !got.isEmpty());
        assertEquals("[{\"max\":9}]", got.toString());
    }

    @Test
    public void savedUserDataComesBack() throws Exception {
        AwSDK.getInstance().saveUserGameData("coins=5");
        AwSDK.getInstance().getUserGameData(got::add);
        await(() -> !got.isEmpty());
        assertEquals("[coins=5]", got.toString());
        // The save itself went out as a 0xcd frame with msgId 10086.
        assertEquals(10086, frame(0xcd, f -> true).msgId);
    }

    @Test
    public void exchangeGamePropAnswersWithTheProp() throws Exception {
        server.props.put("vip2", "{\"prop\":\"sword\"}");
        AwSDK.getInstance().exchangeGameProp("vip2", got::add);
        await(() -> !got.isEmpty());
        assertEquals("[{\"prop\":\"sword\"}]", got.toString());
    }

    /**
     * The game id goes nowhere on the socket: it stands for the user in the data-centre records,
     * and only for the placeholder app id.
     */
    @Test
    public void reportGameIdIsTheDataCentreUserOfThePlaceholderApp() {
        String appId = Constants.APP_ID;
        List<EventData> v2 = new ArrayList<>();
        List<EventV3Data> v3 = new ArrayList<>();
        try {
            // The placeholder app id is set only around the two record calls and restored in
            // finally, so later tests see the real one.
            Constants.APP_ID = "YOUR_APP_ID";
            AwSDK.getInstance().setReportGameId("g42");
            UserEventStore.createEventRecord(MMKVUtils.getUserInfo(), v2, new EventData.EventsBean());
            UserEventV3Store.createV3Record(MMKVUtils.getUserInfo(), v3, new EventV3Data.EventsBean());
        } finally {
            Constants.APP_ID = appId;
        }
        // The game id set above becomes unique_id in the v2 record and user_id in the v3 record.
        assertEquals("g42", v2.get(0).unique_id);
        assertEquals("g42", v3.get(0).user_id);
    }

    /** Over 50 stored records: the logged-in user's event drops the oldest 5 and is kept in both stores. */
    @Test
    public void anEventPastTheRecordLimitIsKept() throws Exception {
        String v2Host = ApiService.dcV2Host, v3Url = ApiService.dcV3Url;
        try {
            // Emptying both data-centre endpoints keeps the reporter from draining the stores
            // while records are counted.
            ApiService.dcV2Host = ""; // the data-centre reporter leaves the stores alone
            ApiService.dcV3Url = "";
            Thread.sleep(200);
            List<EventData> v2 = new ArrayList<>();
            List<EventV3Data> v3 = new ArrayList<>();
            // 51 records with no user, one past the limit of 50, in each store.
            for (int i = 0; i < 51; i++) {
                UserEventStore.createEventRecord(null, v2, new EventData.EventsBean());
                UserEventV3Store.createV3Record(null, v3, new EventV3Data.EventsBean());
            }
            UserEventStore.saveEvents(v2);
            UserEventV3Store.saveV3Events(v3);
            EventData.EventsBean event = new EventData.EventsBean();
            event.event = "past_limit";
            // With 51 stored, saving one event drops the oldest 5, leaving 46; the new event makes
            // 47. It sits last, at index 46, in both stores.
            MMKVUtils.saveEventData(event);
            v2 = UserEventStore.loadEvents();
            v3 = UserEventV3Store.loadV3Events();
            assertEquals(47, v2.size());
            assertEquals("past_limit", v2.get(46).events.get(0).event);
            assertEquals(47, v3.size());
            assertEquals("past_limit", v3.get(46).events.get(0).event_id);
        } finally {
            // Restored so the data-centre reporter works again for later tests.
            ApiService.dcV2Host = v2Host;
            ApiService.dcV3Url = v3Url;
        }
    }
}
