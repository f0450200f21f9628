package quatedex.net.msg;

/**
 * Message Result Interface.
 * This interface extends MsgBody interface and
 * will be implemented by all the XML response messages and data list messages.
 */
public interface MsgResult extends MsgBody {
    /**
     * Return Title.
     * @return title String
     */
    public String toTitle();

    /**
     * Return String for User Display.
     * @return display String
     */
    public String toText();
}
