package quatedex.net.msg;

import quatedex.net.tools.HexaFormer;
import quatedex.net.tools.LittleEndian;

/**
 * Typical XML Tag Type/Length/Value Format.
 * 
 * <pre>
 *                     Element 
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * |  Type  | TagCnt |TagLen  |                         Tag                         |
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 *           Value 
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * |         Val Len            Value Bytes ..
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * 
 *           Attribute
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * |    AttrLen      |    Attribute List...
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * 
 *   Attribute List: each attribute has the same element format.
 * </pre>
 * <UL>
 * <LI><CODE>Parameter Type </CODE></LI> 
 * <LI><CODE>TYPE_STR</CODE> : 문자열형 </LI>
 * <LI> <CODE>TYPE_HEX</CODE> : 16진형 </LI>
 * <LI> <CODE>TYPE_INT</CODE> : 정수형 </LI>
 * <LI> <CODE>TYPE_SET</CODE> : TLV Set형 </LI>
 * <LI> <CODE>TYPE_ATT</CODE> : Attribute</LI>
 * </UL>
 */
public class IpcTlv implements MsgResult {
    protected final static int TYPE_STR = 0;
    protected final static int TYPE_HEX = 1;
    protected final static int TYPE_INT = 2;
    protected final static int TYPE_LNG = 3;
    protected final static int TYPE_SET = 4; // Nested TLV
    protected final static int TYPE_ATT = 5; // Attribute
    protected final static int TYPE_ARR = 6; // Array
    protected final static int TYPE_FLT = 7; // Float

    protected int type;
    protected int cnt;  
    protected int tlen;

    protected String tag;
    protected int vlen;
    protected byte[] val = new byte[0];
    protected int alen;             // Attribute Length
    protected byte[] attr = new byte[0];
    
    /**
     * Empty Constructor of IpcTlv Class
     */
    public IpcTlv() {
        super();
    }

    /**
     * Constructor of IpcTlv Class
     * @param tag
     */
    public IpcTlv( String tag) {
        setTag( tag);
    }

    /**
     * Constructor of IpcTlv Class
     * @param msg
     * @param pos
     */
    public IpcTlv( byte[] msg, int pos) {
        toObject( msg, pos);
    }

    /**
     * Set Tag
     * @param tag 
     */
    public void setTag(String tag) {
        this.tag = tag;
        tlen = tag.getBytes().length;
    }

    /**
     * Set binary array to parameter
     * @param bytes
     */
    public void setValue(byte bytes[]) {
        type = TYPE_HEX;
        vlen = bytes.length;
        val = new byte[vlen];
        
        System.arraycopy( bytes, 0, val, 0, vlen);
    }

    /**
     * Set Integer 
     * @param integer
     */
    public void setValue(int integer) {
        type = TYPE_INT;
        vlen = 4;
        val = new byte[ vlen];
        LittleEndian.toBytes( val, 0, vlen, integer);
    }

    /**
     * Set Long Integer 
     * @param longInt
     */
    public void setValue(long longInt) {
        type = TYPE_LNG;
        vlen = 8;
        val = new byte[vlen];
        
        LittleEndian.toBytes( val, 0, vlen, longInt);
    }

    /**
     * Set Float 
     * @param floating
     */
    public void setValue(float floating) {
        type = TYPE_FLT;
        vlen = 4;
        val = new byte[vlen];

        LittleEndian.toBytes( val, 0, vlen, floating);
    }

    /**
     * Set String
     * @param str
     */
    public void setValue(String str) {
        setValue( str.getBytes());
        type = TYPE_STR;
    }

    /**
     * Set Attribute
     * @param value
     */
    protected void setAttr(byte[] value) {
        alen = value.length;
        attr = new byte[alen];
        System.arraycopy( value, 0, attr, 0, alen);
    }

    /**
     * Get Attribute
     * @return Attribute
     */
    protected byte[] getAttr() {
        return attr;
    }

    /**
     * Get Tag
     * @return Tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * Get Value as a String.
     * @return String Value
     */
    public String getStringValue() {
        if( vlen > 0) {
            switch( type) {
            case TYPE_HEX:
            case TYPE_SET:
                return HexaFormer.toString( val, 0, vlen);
            case TYPE_INT: {
                return Integer.toString( LittleEndian.toInt( val, 0, vlen));
            }
            case TYPE_LNG: {
                return Long.toString( LittleEndian.toLong( val, 0, vlen));
            }
            case TYPE_FLT: {
                return Float.toString( LittleEndian.toFloat( val, 0, vlen));
            }
            default: {
                String result = LittleEndian.toString( val, 0, vlen);
                if( result == null) {
                    return "";
                }
                return result;
            }
            }
        }
        return "";
    }

    /**
     * Get Value String.
     * @return Value String
     */
    public String getValue() { 
        return getStringValue();
    }

    /**
     * Get Value as a integer
     * @return Integer Value
     */
    public int getIntValue() {
        if( vlen > 0) {
            if( type == TYPE_STR) {
                return Integer.parseInt( getValue());
            } else {
                return LittleEndian.toInt( val, 0, vlen);
            }
        }
        return 0;
    }
    
    /**
     * Get Value as a long integer
     * @return Long Value
     */
    public long getLongValue() {
        if( vlen > 0) {
            if( type == TYPE_STR) {
                return Long.parseLong( getValue());
            } else {
                return LittleEndian.toLong( val, 0, vlen);
            }
        }
        return 0;
    }
    
    /**
     * Get Value as a float
     * @return Float Value
     */
    public float getFloatValue() {
        if( vlen > 0) {
            if( type == TYPE_STR) {
                return Float.parseFloat( getValue());
            } else {
                return LittleEndian.toFloat( val, 0, vlen);
            }
        }
        return 0;
    }

    /**
     * Get Value as a byte buffer
     * @return Value Array
     */
    public byte[] getByteValue() {
        return val;
    }

    /**
     * Get size of this Object
     * @return size of this Object
     */
    public int getSize() {
        return 9 + tlen + vlen + alen;  // type, cnt, tlen: 1 each; vlen: 4; alen: 2
    }

    /**
     * Get Type
     * @return Object type.
     */
    public int getType() {
        return type;
    }

    /**
     * Fetch a Object from binary format
     * @param msg
     * @param pos
     */
    public void toObject(byte[] msg, int pos) {
        type = LittleEndian.toInt( msg, pos + 0, 1);  //  1
        cnt  = LittleEndian.toInt( msg, pos + 1, 1);  //  1
        tlen = LittleEndian.toInt( msg, pos + 2, 1);  //  1, 3
        tag  = LittleEndian.toString( msg, pos + 3, tlen);    

        // value Length: 4 Bytes
        vlen  = LittleEndian.toInt( msg, pos + 3 + tlen, 4); // 7 + tlen

        if( vlen > 0) {
            val = new byte[vlen];
            System.arraycopy( msg, pos + 3 + tlen + 4, val, 0, vlen);
        } else {
            vlen = 0;
            val = new byte[0];
        }

        alen = LittleEndian.toInt( msg, pos + 3 + tlen + 4 + vlen, 2); // 7 + tlen + vlen
        if( alen > 0) {
            attr = new byte[alen];  
            System.arraycopy( msg, pos + 3 + tlen + 4 + vlen + 2, attr, 0, alen);
        } else {
            alen = 0;
            attr = new byte[0];
        }
    }

    /**
     * Get a binary message of IpcTlv
     * @param msg message buffer
     * @param pos Offset to store binary message.
     */
    public void toBytes(byte[] msg, int pos) {
        LittleEndian.toBytes( msg, pos + 0, 1, type);
        LittleEndian.toBytes( msg, pos + 1, 1, cnt);
        
        // Tag length and Tag
        LittleEndian.toBytes( msg, pos + 2, 1, tlen);
        LittleEndian.toBytes( msg, pos + 3, tlen, tag);
        
        // Value length and Value
        LittleEndian.toBytes( msg, pos + 3 + tlen, 4, vlen);
        System.arraycopy( val, 0, msg, pos + 3 + tlen + 4, vlen);
        
        // Attribute Length and Attribute
        LittleEndian.toBytes( msg, pos + 3 + tlen + 4 + vlen, 2, alen);
        System.arraycopy( attr, 0, msg, pos + 3 + tlen + 4 + vlen + 2, alen);
    }

    /**
     * Return String Object representing this object
     * @return String Object
     */
    public String toDebug() {
        StringBuffer buffer = new StringBuffer();
        buffer.append( tag).append( "=").append( getStringValue());
        return buffer.toString();
    }

    /**
     * Get a format string to align
     * @return format string
     */
    public String getAlign() {
        return "%-" + getAlignSize() + "s ";
    }

    /**
     * Get size of digits to align
     * @return size
     */
    public int getAlignSize() {
        int tmp = vlen;
        switch( type) {
        case TYPE_HEX:
        case TYPE_SET: {
            tmp = vlen*2 ;
            break;
        }
        case TYPE_INT:{
            tmp = 10;
            break;
        }
        case TYPE_LNG:{
            tmp = 20;
            break;
        }
        }
        if( tlen > tmp) {
            tmp = tlen;
        }
        return tmp+2;
    }

    /**
     * Return Title string.
     * @return Title
     */
    public String toTitle() {
        return "";
    }

    /**
     * Return String for User Display.
     * @return display String
     */
    public String toText() {
        return "";
    }

    /**
     * String format of XML.
     * @return String 
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append( tag);
        if( !getStringValue().equals( "")) {
            buffer.append( "=\"");
            buffer.append( getStringValue());
            buffer.append( "\"");
        }
        return buffer.toString();
    }
}
