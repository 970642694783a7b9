/*
 * Reads frame lengths for the socket codec: every frame has a 14-byte header, and the body length
 * is the int at offset 10, after the 2-byte command, 4-byte header and 4-byte message id that
 * SocketMessageProtocol.pack writes.
 */
package com.beldano.sdk.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import protocol.PacketCodec;

public class SocketMessageLengthProtocol implements PacketCodec {
    public SocketMessageLengthProtocol() {
    }

    @Override
    public int getHeaderLength() {
        return 14;
    }

    @Override
    public byte[] pack(byte[] body) {
        // Adds no framing; the bytes pass through unchanged.
        return body;
    }

    @Override
    public int getBodyLength(byte[] header, ByteOrder byteOrder) {
        // A null or short header reads as length 0.
        if (header == null || header.length < getHeaderLength()) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(header);
        // pack writes with ByteBuffer's default big-endian order, so lengths only match when the
        // caller passes BIG_ENDIAN.
        buffer.order(byteOrder);
        // body长度位于header偏移10处
        return buffer.getInt(10);
    }
}
