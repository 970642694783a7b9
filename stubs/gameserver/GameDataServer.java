/*
 * Stand-in for the SDK maker's game-data server (the config's `tcp` address), which is not rebuilt
 * here: a plain TCP server on 127.0.0.1 that reads the SDK's socket frames with the SDK's own framing
 * (SocketMessageLengthProtocol, bodies decoded with SocketUtils.encodeBody), keeps them for tests,
 * and answers each frame in the same layout: the query commands from what it was sent (game config
 * saved with 0xce comes back on 0xcf, user data saved with 0xcc on 0xcd, by openid) or from the props
 * it holds (0xd2), the others with an acknowledgement.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.util.SocketUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import protocol.PacketCodec;

public class GameDataServer {

    /** A frame as received, its body decoded. */
    public static final class Frame {
        public final int cmd, header, msgId;
        public final String body;

        Frame(int cmd, int header, int msgId, String body) {
            this.cmd = cmd;
            this.header = header;
            this.msgId = msgId;
            this.body = body;
        }

        /** The body as JSON (SocketReportData for 0xc9-0xd2); null for an empty body. */
        public JSONObject json() {
            return JSON.parseObject(body);
        }
    }

    /** What the server received, and what it keeps; tests may read and change them. */
    public final List<Frame> frames = new CopyOnWriteArrayList<>();
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    public final Map<String, String> userData = new ConcurrentHashMap<>();
    /** The answer to an exchange (0xd2), by the key the game sends. */
    public final Map<String, String> props = new ConcurrentHashMap<>();

    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /** Listens on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    clients.add(client);
                    daemon(() -> serve(client));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        disconnect();
    }

    /** Closes the open connections (the SDK reconnects). */
    public void disconnect() throws IOException {
        for (Socket client : clients) client.close();
    }

    /** Writes raw bytes to every connected client, e.g. frames made with frame(). */
    public void send(byte[] bytes) throws IOException {
        for (Socket client : clients) write(client, bytes);
    }

    /** A frame in the SDK's layout; the body is encoded with the header's key. */
    public static byte[] frame(int cmd, int header, int msgId, String body) {
        return new SocketMessageProtocol((short) cmd, header, msgId, body.getBytes(StandardCharsets.UTF_8)).pack();
    }

    private void serve(Socket client) {
        PacketCodec codec = new SocketMessageLengthProtocol();
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                byte[] head = new byte[codec.getHeaderLength()];
                in.readFully(head);
                byte[] body = new byte[codec.getBodyLength(head, ByteOrder.BIG_ENDIAN)];
                in.readFully(body);
                ByteBuffer h = ByteBuffer.wrap(head);
                Frame f = new Frame(h.getShort() & 0xffff, h.getInt(), h.getInt(),
                        new String(SocketUtils.encodeBody(body, head[4], head[5]), StandardCharsets.UTF_8));
                frames.add(f);
                write(client, frame(f.cmd, f.header, f.msgId, answer(f)));
            }
        } catch (IOException closed) {
            clients.remove(client);
        }
    }

    private String answer(Frame f) {
        JSONObject r = f.json();
        String data = r == null ? null : r.getString("data");
        switch (f.cmd) {
            case 0xcc:
                userData.put(r.getString("openid"), data);
                break;
            case 0xcd:
                return userData.getOrDefault(r.getString("openid"), "");
            case 0xce:
                JSONObject record = JSON.parseObject(data);
                configs.put(record.getString("key"), record.getString("value"));
                break;
            case 0xcf:
                return configs.getOrDefault(data, "");
            case 0xd2:
                return props.getOrDefault(data, "");
        }
        return "{\"code\":200}";
    }

    private static void write(Socket client, byte[] bytes) throws IOException {
        synchronized (client) {
            OutputStream out = client.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "game-data-server");
        thread.setDaemon(true);
        thread.start();
    }
}
