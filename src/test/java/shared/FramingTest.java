/*
 * Checks the game-socket frame format. A message packed by SocketMessageProtocol is split back
 * with the length reader: a 14-byte header (a type short, two ints, then whatever gives the body
 * length) and a body keyed by two header bytes. A heartbeat is a header alone. A short or missing
 * header yields no body length.
 */
package shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.util.SocketUtils;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import protocol.PacketCodec;

/** A game-socket frame as SocketMessageProtocol packs it and the reader (SocketMessageLengthProtocol) splits it. */
public class FramingTest {

    /**
     * Held through the PacketCodec interface, so the calls below are the ones a frame reader
     * makes.
     */
    private final PacketCodec codec = new SocketMessageLengthProtocol();

    @Test
    public void aPackedFrameSplitsBackIntoHeaderAndBody() {
        String json = "{\"role\":\"knight\",\"level\":12}";
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        // The header int 0x01020304 has four distinct bytes, so the key check below can tell which
        // two bytes are used.
        SocketMessageProtocol message = new SocketMessageEnums.GameReportMsg(0x01020304, 77, json);
        byte[] frame = message.pack();

        int headerLength = codec.getHeaderLength();
        assertEquals(14, headerLength);
        // The body adds exactly the plain UTF-8 length to the header, so the keying keeps the
        // body's size.
        assertEquals(headerLength + plain.length, frame.length);
        byte[] header = Arrays.copyOf(frame, headerLength);
        assertEquals(plain.length, codec.getBodyLength(header, ByteOrder.BIG_ENDIAN));
        ByteBuffer head = ByteBuffer.wrap(header);
        assertEquals(0xca, head.getShort());
        // After the 2-byte type 0xca, the next four bytes hold the first constructor argument.
        assertEquals(0x01020304, head.getInt());
        assertEquals(77, head.getInt());

        // (msg.getBytes() takes the default charset, UTF-8 on Android: ASCII here keeps it out.)
        // The body is keyed with the low two bytes of the header field; the same call decodes it.
        byte[] body = Arrays.copyOfRange(frame, headerLength, frame.length);
        // The key bytes are 0x03 and 0x04, the two low bytes of 0x01020304.
        assertArrayEquals(plain, SocketUtils.encodeBody(body, (byte) 0x03, (byte) 0x04));
    }

    @Test
    public void heartbeatIsAHeaderAlone() {
        byte[] frame = new SocketMessageEnums.HeartBeatMsg().pack();
        assertEquals(14, frame.length);
        // The type short of a heartbeat is 0x64.
        assertEquals(0x64, ByteBuffer.wrap(frame).getShort());
        assertEquals(0, codec.getBodyLength(frame, ByteOrder.BIG_ENDIAN));
    }

    @Test
    public void aShortOrMissingHeaderGivesNoBody() {
        // Thirteen bytes is one short of the 14-byte header, so no length is read.
        assertEquals(0, codec.getBodyLength(new byte[13], ByteOrder.BIG_ENDIAN));
        assertEquals(0, codec.getBodyLength(null, ByteOrder.BIG_ENDIAN));
        byte[] data = {1, 2, 3};
        // This codec's pack returns the same bytes as its input.
        assertArrayEquals(data, codec.pack(data));
    }
}
