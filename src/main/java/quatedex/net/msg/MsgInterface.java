package quatedex.net.msg;

/**
 * Message Interface.
 */
public interface MsgInterface {
    /**
     * Get size of message.
     * @return message size
     */
    public int getSize();

    /**
     * Create Object from binary message.
     * @param buffer binary message
     * @param offset offset
     */
    public void toObject(byte[] buffer, int offset);

    /**
     * Store message into buffer.
     * @param buffer Buffer to store message
     * @param offset offset
     */
    public void toBytes(byte[] buffer, int offset);
}
