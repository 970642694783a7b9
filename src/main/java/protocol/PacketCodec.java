package protocol;

import java.nio.ByteOrder;

/**
 * Frames a message as a fixed-length header followed by a body whose length the header encodes.
 */
public interface PacketCodec {

    /**
     * 输入包头获取包体长度.
     *
     * @param header 包头字节流
     * @param order  字节序
     * @return 包体的长度
     */
    int getBodyLength(byte[] header, ByteOrder order);

    /**
     * 包头长度, 固定长度.
     *
     * @return 包头的固定长度
     */
    int getHeaderLength();

    /**
     * 组包.
     *
     * @param data 数据
     * @return data(带包头)
     */
    byte[] pack(byte[] data);

}
