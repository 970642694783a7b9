package packet;

/**
 * A message sent on the game socket: an id to match its reply, and its framed bytes.
 */
public abstract class BasePacket {

    public BasePacket() {
    }

    public abstract int getMsgId();

    public abstract byte[] pack();
}
