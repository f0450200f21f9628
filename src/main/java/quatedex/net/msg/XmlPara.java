package quatedex.net.msg;

import quatedex.net.tools.Logger;
import quatedex.net.tools.TextFormer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * XML parameter with attributes.
 */
public class XmlPara extends XmlTlv {
    
    static protected boolean isDebugging = false;

    /**
     * delimiter.
     */
    protected final static String DELIMITER = "/";

    /**
     * Tags whose values are masked in debug output.
     */
    static Hashtable maskTags = new Hashtable();
    static {
        String[] tagarray = {
            "account_no", "no_account", "virtual_account", "virtual_bank_num",
            "resno", "card_no", "card_num", "card_pwd_head", 
            "no_card", "ctz_num", "min_no",
            "passwd", "pswd", "drw_bank_num",
            "dpst_bank_num", "user_reg_num", "ctz_rgst_num",
            "resno_tail"
            
        };
        for (int x = 0; x < tagarray.length; x++) {
            maskTags.put(tagarray[x], "");
        }
    }

    private Vector myAttr = new Vector();
    private XmlParaSet myParent = null;
    
    /**
     * Empty Constructor. 
     */
    public XmlPara() {
        super();
    }

    /**
     * Constructor with tag value.
     *  @param tag tag
     */
    public XmlPara(String tag) {
        super(tag);
    }

    /**
     * Constructor with binary message.
     * @param buffer binary message
     * @param offset offset
     */
    public XmlPara(byte[] buffer, int offset) {
        toObject(buffer, offset);
    }

    /**
     * Add attribute.
     * @param attr Attribute
     */
    public void addAttr(XmlTlv attr) {
        myAttr.add(attr);
    }

    /**
     * Add attribute.
     * @param attrArray Attribute Array
     */
    public void addAttr(XmlTlv[] attrArray) {
        for (int x = 0; x < attrArray.length; x++) {
            addAttr(attrArray[x]);
        }
    }

    /**
     * Get attribute.
     * @param tag Attribute Tag
     */
    public XmlTlv getTlv(String tag) {
        for (int x = 0; x < myAttr.size(); x++) {
            XmlTlv tlv = (XmlTlv) myAttr.get(x);
            if (tag.equalsIgnoreCase(tlv.getTag())) {
                return tlv;
            }
        }

        debug("INVALID attr=[" + getTag() + "#" + tag + "]");
        return null;
    }

    /**
     * Get number of attribute.
     * @return number of attribute
     */
    public int getAttrCnt() {
        return myAttr.size();
    }

    /**
     * Get attribute of given sequence number.
     * @param seq Sequence Number (Zero Based)
     * @return Attribute
     */
    public XmlTlv getAttr(int seq) {
        return (XmlTlv) myAttr.get(seq);
    }

    /**
     * Set text attribute value.
     * @param tag Attribute Tag
     * @param value Text Value
     */
    public void setAttr(String tag, String value) {
        XmlTlv tlv = getTlv(tag);
        if (tlv == null) {
            tlv = new XmlTlv(tag);
            addAttr(tlv);
        }
        tlv.setValue(value);
    }
    
    /**
     * Set numeric string attribute value.
     * @param tag Attribute Tag
     * @param value Integer Value
     */
    public void setAttr(String tag, int value) {
        setAttr(tag, Integer.toString(value));
    }

    /**
     * Set numeric string attribute value.
     * @param tag Attribute Tag
     * @param value Long Integer Value
     */
    public void setAttr(String tag, long value) {
        setAttr(tag, Long.toString(value));
    }

    /**
     * Get attribute value of tag as a string.
     * @param tag Attribute Tag
     * @return Attribute Value
     */
    public String getAttr(String tag) {
        XmlTlv tlv = getTlv(tag);
        if (tlv == null) {
            return "";
        }
        return tlv.getValue();
    }
    
    /**
     * Get Integer attribute value of tag.
     * @param tag Attribute Tag
     * @return Attribute Value
     */
    public int getIntAttr(String tag) {
        XmlTlv tlv = getTlv(tag);
        if (tlv == null) {
            return 0;
        }
        return tlv.getIntValue();
    }

    /**
     * Get long attribute value of tag.
     * @param tag Attribute Tag
     * @return Attribute Value
     */
    public long getLongAttr(String tag) {
        XmlTlv tlv = getTlv(tag);
        if (tlv == null) {
            return 0L;
        }
        return tlv.getLongValue();
    }

    // ---------------------------------------------------------------------
    //  Set/Get Parent 
    // ---------------------------------------------------------------------

    /**
     * Set Parent Object.
     * @param parent Parent Object
     */
    public void setParent(XmlParaSet parent) {
        myParent = parent;
    }

    /**
     * Get Parent Object.
     * @return Parent Object
     */
    public XmlParaSet getParent() {
        return myParent;
    }

    /**
     * If Parent object exists, return true.
     * @return true if parent exists.
     */
    public boolean hasParent() {
        if (myParent == null) {
            return false;
        }
        return true;
    }

    /**
     * Get full tag path.
     * @return Full Tag Path
     */
    public String getParentTag() {
        StringBuffer parentTag = new StringBuffer();
        if (hasParent()) {
            XmlParaSet parent = getParent();
            if (parent.hasParent()) {
                parentTag.append( parent.getParentTag() + DELIMITER);
            }
            parentTag.append(parent.getTag());
        }
        return parentTag.toString();
    }

    /**
     * Get size of attributes.
     * @return Size of attributes
     */
    protected int getAttrSize() {
        int size = 0;
        for (int x = 0; x < myAttr.size(); x++) {
            size += ((XmlTlv) myAttr.get(x)).getSize();
        }
        return size;
    }

    // ---------------------------------------------------------------------
    //  Serialize Attribute 
    // ---------------------------------------------------------------------

    /**
     * Get attribute byte array.
     */
    private byte[] getAttrBytes() {

        byte[] bytes = new byte[getAttrSize()];
        int offset = 0;
        for (int x = 0; x < myAttr.size(); x++) {
            XmlTlv tlv = (XmlTlv) myAttr.get(x);
            tlv.toBytes(bytes, offset);
            offset += tlv.getSize();
        }
        return bytes;
    }

    /**
     * Get formatted attribute string.
     */
    public String getAttrString() {
        StringBuffer strTlv = new StringBuffer();
        for (int x = 0; x < myAttr.size(); x++) {
             XmlTlv tlv = (XmlTlv) myAttr.get(x);
            strTlv.append("#");
            strTlv.append(tlv.toDebug());
        }
        return strTlv.toString();
    }

    /**
     * Get binary message size.
     * @return XmlTlv Message byte size
     */
    public int getSize() {
        super.setAttr(getAttrBytes());
        return super.getSize();
    }

    /**
     * Get type of this object in binary format.
     * @return Type of Object
     */
    public int getType() {
        return super.getType();
    }

    /**
     * Create XML formatted data from binary datagram.
     * @param binary binary datagram
     * @param offset buffer offset
     */
    public void toObject(byte[] binary, int offset) {
        super.toObject(binary, offset);
        myAttr.clear();
        int pos = 0;
        while (pos < alen) {
            XmlTlv ae = new XmlTlv(attr, pos);
            pos += ae.getSize();
            myAttr.add(ae);
        }
    }

    /**
     * Get binary message of XmlParaSet Object.
     * @param binary Buffer for storing binary message
     * @param offset Buffer offset
     */
    public void toBytes(byte[] binary, int offset) {
        super.toBytes(binary, offset);
    }

    // ---------------------------------------------------------------------
    //  Debug String 
    // ---------------------------------------------------------------------

    /**
     * Return String for debugging.
     * @return Debugging string
     */
    public String toDebug() {
        StringBuffer bufTlv = new StringBuffer();
        bufTlv.append("[");
        bufTlv.append(tag);
        if (myAttr.size() > 0) {
            bufTlv.append(getAttrString());
            bufTlv.append("#");
        }
        bufTlv.append("=");
        if ( maskTags.containsKey( tag.toLowerCase())) {
            bufTlv.append(TextFormer.toLine( vlen,'*'));
        } else if (vlen > 1024) {
            bufTlv.append("HUGE_DATA_HIDDEN(" + vlen + ")");
        } else {
            bufTlv.append(getStringValue());
        }
        bufTlv.append("]");
        return bufTlv.toString();
    }

    /**
     * Return String for debugging.
     * @return Debugging string
     */
    public String toString() {
        StringBuffer bufTlv = new StringBuffer();
        bufTlv.append("<");
        bufTlv.append(tag);
        for (int x = 0; x < myAttr.size(); x++) {
            XmlTlv tlv = (XmlTlv) myAttr.get(x);
            bufTlv.append(" ");
            bufTlv.append(tlv.toString());
        }
        bufTlv.append(">");
        bufTlv.append(getValue());
        return bufTlv.toString();
    }
    
    /**
     * Print debugging log.
     */
    protected static void debug(String msg) {
        if (isDebugging) {
            Logger.print("XmlParaSet: " + msg);
        }
    }
    
    public static void setDebugging(boolean debug) {
        XmlPara.isDebugging = debug;
    }
}
