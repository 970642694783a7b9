/*
 * Message that the socket layer packs into bytes. The constructors set the command, header and
 * optional message id and keep a raw body. pack then encodes the body through SocketUtils using
 * two bytes of the header, stores the encoded bytes back into body, and writes a 14-byte
 * big-endian header (command, header, message id, body length) followed by the body.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.util.SocketUtils;

import packet.BasePacket;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SocketMessageProtocol extends BasePacket implements Serializable {
    public byte[] body;              //数据body
    public short cmd;               //消息类型
    public int header;    //字符串htoi
    public int msgId;               //消息ID
    public int bodyLength;          //body长度

    public SocketMessageProtocol() {
    }

    public SocketMessageProtocol(short cmd, int header, byte[] body) {
        this.cmd = cmd;
        this.header = header;
        this.body = body;
    }

    public SocketMessageProtocol(short cmd, int header, int msgId, byte[] body) {
        this.cmd = cmd;
        this.header = header;
        this.msgId = msgId;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    @Override
    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    @Override
    public byte[] pack() {
        byte[] header = SocketUtils.intToByteArray(getHeader());
        // Bytes 2 and 3 of the array made from the header int are passed as the encoding inputs.
        byte[] body = SocketUtils.encodeBody(getBody(), header[2], header[3]);
        // Overwrites the raw body, so a second call to pack encodes the already-encoded bytes
        // again.
        this.body = body;

        // The size is the body length plus 14; e.g. a 20-byte encoded body gives a 34-byte frame:
        // cmd at 0–1, header 2–5, msgId 6–9, length 10–13, body 14–33.
        ByteBuffer bb = ByteBuffer.allocate(body != null ? body.length + 14 : 14);
        ((Buffer) bb).clear();
        bb.putShort(cmd);
        // Writes the raw header int, not the byte array derived from it above.
        bb.putInt(getHeader());
        bb.putInt(getMsgId());
        // With a null body, bodyLength keeps its earlier value, such as one set through
        // setBodyLength.
        if (this.body != null) {
            bodyLength = this.body.length;
        }
        bb.putInt(bodyLength);
        bb.put(this.body);
        return bb.array();
    }
}
