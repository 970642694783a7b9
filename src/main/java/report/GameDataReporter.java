/*
 * Keeps one TCP connection to the host in the stored SDK config and sends framed report messages
 * over it. connect runs on the network pool: it connects, writes a login frame, replays cached
 * frames, schedules heartbeats, then blocks in read, which dispatches replies by cmd. On any
 * failure it closes and, while running, retries five seconds later. Public methods build JSON
 * bodies and queue sends on one single-thread executor, so frames keep call order. write and close
 * synchronize on the class, as do connect's blocks, and a failed write with cache set stores the
 * frame in MMKV for replay.
 */
package report;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.ActiveReportData;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.FirstStartData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.bean.SocketReportData;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.SocketUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import protocol.PacketCodec;

/**
 * 游戏数据 Socket 上报：连上配置下发的 tcp 地址后先发登录包，再定时发心跳；上报帧发不出去时缓存到
 * MMKV，重连登录后补发。服务端的回包按 cmd 分发给游戏回调。
 */
public class GameDataReporter {
    private static final String TAG = "aw_socket";
    //心跳间隔、重连间隔（秒）
    private static final int HEARTBEAT_SECONDS = 30;
    /**
     * Delay between the end of one connection attempt and the next.
     */
    private static final int RECONNECT_SECONDS = 5;

    /**
     * Sequence shared by every frame; each message takes a fresh number with incrementAndGet.
     */
    private static final AtomicInteger seq = new AtomicInteger();
    /**
     * Gates reconnection. init sets it; release clears it, and so does connect when no config
     * exists. It is volatile because several threads read it.
     */
    private static volatile boolean running;
    /**
     * socket and out are guarded by the class lock; a null out means not connected, and write then
     * returns false.
     */
    private static Socket socket;
    private static OutputStream out;
    private static ScheduledFuture<?> heartbeat;

    /**
     * 开始连接，并发送激活、首次启动上报（各只一次）
     */
    public static void init() {
        // A repeated init while running does nothing, so only one connection loop exists.
        if (running) return;
        running = true;
        // connect blocks in the socket connect and the read loop, so it runs on the network pool
        // rather than on the sender thread.
        AppExecutors.getInstance().networkIO().execute(GameDataReporter::connect);
        // Both reports are sent with cache true, so if the socket is not up yet they are saved and
        // replayed after login. Each flag is cleared right after its send, whether the frame was
        // written or cached.
        execute(() -> {
            if (MMKVUtils.isNeedActiveReport()) {
                ActiveReportData data = new ActiveReportData();
                // Uses IMEI as the device id, or OAID when IMEI is empty.
                data.device_id = Kits.Empty.check(Constants.IMEI) ? Constants.OAID : Constants.IMEI;
                send(new SocketMessageEnums.ActiveReportMsg(seq.incrementAndGet(), FastJsonUtils.toJson(data)), true);
                MMKVUtils.setNotNeedActiveReport();
            }
            if (MMKVUtils.isNeedFirstStartReport()) {
                FirstStartData data = new FirstStartData();
                data.event_name = "first_start";
                data.channel_id = ChannelManage.channelId;
                send(new SocketMessageEnums.FirstStartReportMsg(seq.incrementAndGet(), FastJsonUtils.toJson(data)), true);
                MMKVUtils.setNoFirstStartReport();
            }
        });
    }

    /**
     * 用户登录后重发登录包，带上新的 token 和 openid
     */
    public static void report() {
        SocketReportData data = new SocketReportData();
        // Not cached, so it is dropped while disconnected; every new connection sends its own
        // login frame.
        execute(() -> send(new SocketMessageEnums.LoginMsg(seq.incrementAndGet(), FastJsonUtils.toJson(data)), false));
    }

    /**
     * 断开连接，不再重连
     */
    public static void release() {
        running = false;
        close();
    }

    public static void reportGameData(GameReportData gameReportData) {
        String json = toJson(new SocketReportData(FastJsonUtils.toJson(gameReportData)));
        // The sequence number is taken on the caller's thread, so numbers follow call order. The
        // same value is passed as both constructor arguments.
        int n = seq.incrementAndGet();
        execute(() -> send(new SocketMessageEnums.GameReportMsg(n, n, json), true));
    }

    public static void reportAdData(AdReportData adReportData) {
        String json = toJson(new SocketReportData(FastJsonUtils.toJson(adReportData)));
        int n = seq.incrementAndGet();
        execute(() -> send(new SocketMessageEnums.AdReportMsg(n, n, json), true));
    }

    /**
     * 保存游戏的用户数据
     */
    public static void reportEvent(String data) {
        String json = toJson(new SocketReportData(data));
        execute(() -> send(new SocketMessageEnums.SaveUserInfoMsg(seq.incrementAndGet(), json), true));
    }

    /**
     * 查询游戏的用户数据，回包交给 notifyGameUserInfo
     */
    public static void requestGameUserData() {
        String json = toJson(new SocketReportData());
        execute(() -> send(new SocketMessageEnums.GetUserGameMsg(seq.incrementAndGet(), json), true));
    }

    /**
     * 保存游戏配置 key -> value
     */
    public static void submitRecord(String key, String value) {
        // The key/value pair is serialized to JSON first, then nested as a string inside
        // SocketReportData.
        Map<String, String> record = new HashMap<>();
        record.put("key", key);
        record.put("value", value);
        String json = toJson(new SocketReportData(FastJsonUtils.toJson(record)));
        execute(() -> send(new SocketMessageEnums.SaveGameConfigMsg(seq.incrementAndGet(), json), true));
    }

    /**
     * 查询游戏配置，回包交给 notifyGameConfigInfo
     */
    public static void requestGameConfig(String key) {
        String json = toJson(new SocketReportData(key));
        execute(() -> send(new SocketMessageEnums.GetGameConfigMsg(seq.incrementAndGet(), json), true));
    }

    /**
     * 积分兑换道具，回包交给 notifyExchangeGameProp
     */
    public static void exchangeGameProp(String key) {
        String json = toJson(new SocketReportData(key));
        execute(() -> send(new SocketMessageEnums.ExchangeGameProp(seq.incrementAndGet(), json), true));
    }

    /**
     * 前后台切换时恢复或停止在线计时，只在连接中发送
     */
    public static void reportOnlineTime(boolean online) {
        String json = toJson(new SocketReportData());
        int n = seq.incrementAndGet();
        // Not cached, so a state change made while disconnected is dropped instead of replayed
        // later.
        execute(() -> send(online ? new SocketMessageEnums.resumeOnlineTime(n, json) : new SocketMessageEnums.stopOnlineTime(n, json), false));
    }

    private static String toJson(SocketReportData data) {
        return FastJsonUtils.toJson(data);
    }

    //Socket 读写不能在主线程；单线程发送，保持调用顺序（先保存再查询）
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * Every public call goes through this one thread, so frames from different calls never
     * interleave.
     */
    private static void execute(Runnable runnable) {
        sender.execute(runnable);
    }

    private static void connect() {
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        // Missing config ends the loop for good: running is cleared and no retry is scheduled,
        // until a later init starts it again.
        if (config == null || config.tcp == null || Kits.Empty.check(config.tcp.host)) {
            LogTool.e(TAG, "没有Socket配置");
            running = false;
            return;
        }
        // Published before connecting, so release can close it and abort a connect that is still
        // blocking.
        Socket s = new Socket();
        synchronized (GameDataReporter.class) {
            socket = s;
        }
        try {
            // Ten-second connect timeout; a failure goes to the catch and then to the retry path.
            s.connect(new InetSocketAddress(config.tcp.host, config.tcp.port), 10000);
            synchronized (GameDataReporter.class) {
                // release() 已关闭
                if (socket != s) throw new IOException("Socket已释放");
                out = s.getOutputStream();
                LogTool.d(TAG, "Socket已连接 " + config.tcp.host + ":" + config.tcp.port);
                // 先登录，再补发缓存
                if (!write(new SocketMessageEnums.LoginMsg(seq.incrementAndGet(), toJson(new SocketReportData())))) {
                    throw new IOException("登录包发送失败");
                }
                // Each cached frame is cleared only after its own write succeeds. A failure
                // part-way keeps it and the rest for the next connection.
                ArrayList<SocketMessageProtocol> list = MMKVUtils.getSocketDataList();
                if (!Kits.Empty.check(list)) {
                    for (SocketMessageProtocol message : list) {
                        if (!write(message)) throw new IOException("缓存补发失败");
                        MMKVUtils.clearSocketData(message.getMsgId());
                    }
                }
                // The first heartbeat comes 30 s after login and then 30 s after each one ends.
                // Heartbeats are not cached, and close cancels them.
                heartbeat = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(
                        () -> send(new SocketMessageEnums.HeartBeatMsg(), false),
                        HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
            }
            // Returns only by exception, such as end of stream or a closed socket, which leads to
            // the cleanup and retry below.
            read(new DataInputStream(s.getInputStream()));
        } catch (Exception e) {
            LogTool.e(TAG, "Socket断开：" + e);
        }
        synchronized (GameDataReporter.class) {
            // Closes only if this loop's socket is still current. A failed write or release may
            // already have closed it and nulled the field, and a newer connection must not be torn
            // down.
            if (socket == s) close();
        }
        if (running) {
            // The retry timer hands connect back to the network pool, so the scheduler thread
            // never blocks on a socket.
            AppExecutors.getInstance().scheduledExecutor().schedule(
                    () -> AppExecutors.getInstance().networkIO().execute(GameDataReporter::connect),
                    RECONNECT_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * 读取回包：14字节包头（cmd、header、msgId、body长度）+ 编码的 body
     */
    private static void read(DataInputStream in) throws IOException {
        // The codec gives the header length and reads the body length out of the header, in
        // big-endian order.
        PacketCodec codec = new SocketMessageLengthProtocol();
        while (true) {
            byte[] head = new byte[codec.getHeaderLength()];
            // readFully blocks until the whole header is in; a closed stream throws, which ends
            // the loop.
            in.readFully(head);
            byte[] body = new byte[codec.getBodyLength(head, ByteOrder.BIG_ENDIAN)];
            in.readFully(body);
            // cmd is the first two header bytes, read big-endian, which is ByteBuffer's default.
            short cmd = ByteBuffer.wrap(head).getShort();
            // 与发送相同：body 用包头 header 字段的第 3、4 字节异或编码，同一调用即解码
            String info = new String(SocketUtils.encodeBody(body, head[4], head[5]), StandardCharsets.UTF_8);
            LogTool.v(TAG, "收到 cmd:" + cmd + "，" + info);
            // Query replies go to their notifiers, the listed acknowledgements are dropped, and
            // any other cmd is passed on as data the server issued.
            switch (cmd) {
                case 0xcd:
                    AwSDKNotifier.notifyGameUserInfo(info);
                    break;
                case 0xcf:
                    AwSDKNotifier.notifyGameConfigInfo(info);
                    break;
                case 0xd2:
                    AwSDKNotifier.notifyExchangeGameProp(info);
                    break;
                // 心跳、登录和各上报的应答
                case 0x64:
                case 0xc9:
                case 0xca:
                case 0xcb:
                case 0xcc:
                case 0xce:
                case 0xd0:
                case 0xd1:
                case 0xd5:
                case 0xd6:
                    break;
                // 其它为服务端主动下发
                default:
                    AwSDKNotifier.notifyGameIssued(info);
                    break;
            }
        }
    }

    /**
     * 发送一帧；发送失败且 cache 为 true 时缓存，重连后补发
     */
    private static void send(SocketMessageProtocol message, boolean cache) {
        // write returns false both when not connected and when the write fails; only then, and
        // only with cache set, is the frame stored.
        if (!write(message) && cache) {
            MMKVUtils.saveSocketData(message);
        }
    }

    /**
     * Class-level lock serializes the sender and heartbeat threads. Because connect holds the same
     * lock while logging in and replaying, those frames go out before any others.
     */
    private static synchronized boolean write(SocketMessageProtocol message) {
        if (out == null) return false;
        // pack() 会把 body 换成编码后的内容，失败时还原，缓存里保存原始 body
        byte[] body = message.getBody();
        try {
            out.write(message.pack());
            out.flush();
            return true;
        } catch (IOException e) {
            LogTool.e(TAG, "Socket发送失败：" + e);
            message.setBody(body);
            // Closing on failure nulls out, so later writes fail fast until the next connection.
            // Closing the socket also breaks the read loop, which starts the retry.
            close();
            return false;
        }
    }

    private static synchronized void close() {
        if (heartbeat != null) {
            // cancel(false) lets a heartbeat already running finish; it then waits on this lock
            // and finds out null.
            heartbeat.cancel(false);
            heartbeat = null;
        }
        out = null;
        if (socket != null) {
            try {
                // Closing also unblocks a pending connect or read in connect with an exception,
                // which drives the retry path.
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
