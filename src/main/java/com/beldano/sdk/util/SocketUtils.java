package com.beldano.sdk.util;

/**
 * Byte helpers for the game socket frames (SocketMessageProtocol).
 */
public class SocketUtils {

    /** The int in big-endian order, the order the frame header is written in. */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * XORs the body with the two key bytes in turn (k1 on even offsets, k2 on odd). The key is
     * the low two bytes of the frame's header (seq) field, so the receiver decodes with the same
     * call. A null body stays null.
     */
    public static byte[] encodeBody(byte[] body, byte k1, byte k2) {
        if (body == null) {
            return null;
        }
        byte[] out = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            out[i] = (byte) (body[i] ^ (i % 2 == 0 ? k1 : k2));
        }
        return out;
    }
}
