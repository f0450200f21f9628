package quatedex.net.msg;

/**
 * Message Body Interface.
 * It is extends MsgInterface and be implemented by
 * all XML body.
 */
public interface MsgBody extends MsgInterface {
    /**
     * Get message content string for debugging.
     * @return debug string
     */
    public String toDebug();
}
