package quatedex.net.msg;

import quatedex.net.tools.BigEndian;

import java.util.Vector;

/**
 * XML tag parameter set.
 * The value of a set holds the binary messages of its child parameters.
 * <pre>
 * Parameter Type 
 *   0  TYPE_STR   : 문자열형
 *   1  TYPE_HEX   : 16진형
 *   2  TYPE_INT   : 정수형
 *   4  TYPE_SET   : TLV Set형
 *   5  TYPE_ATT   : Attribute 
 * </pre>
 */
public class IpcParaSet extends IpcPara {

    private Vector myVec = new Vector();

    /**
     * Generates a new instance of Parameter Message.
     */
    public IpcParaSet() {
        super();
        type = IpcTlv.TYPE_SET;
    }

    /**
     * Generates a new instance of Parameter Message.
     * @param tag Parameter Tag
     */
    public IpcParaSet(String tag) {
        super(tag);
        type = IpcTlv.TYPE_SET;
    }

    /**
     * Generate a new instance from binary message.
     * @param msg Binary message
     * @param offset Offset
     */
    public IpcParaSet(byte[] msg, int offset) {
        super();
        toObject(msg, offset);
    }

    /**
     * Add parameter.
     * @param para Paramer Object
     */
    public void addPara(IpcPara para) {
        para.setParent(this);
        myVec.add(para);
    }

    /**
     * Add parameter.
     * @param pos 
     * @param para Paramer Object
     */
    public void addPara(int pos, IpcPara para) {
        para.setParent(this);
        myVec.add(pos, para);
    }

    /**
     * Add parameters.
     * @param pararray
     */
    public void addPara(IpcPara[] pararray) {
        for (int x = 0; x < pararray.length; x++) {
            addPara(pararray[x]);
        }
    }

    /**
     * Delete parameter
     * @param tag
     * @return Deleted Parameter
     */
    public IpcPara delPara(String tag) {
        for (int x = 0; x < myVec.size(); x++) {
            if (tag.equalsIgnoreCase(((IpcPara) myVec.get(x)).getTag())) {
                return (IpcPara) myVec.remove(x);
            }
        }
        return null;
    }
    
    /**
     * Delete parameter
     * @param pos
     * @return Deleted Parameter
     */
    public IpcPara delPara(int pos) {
        if (pos < myVec.size()) {
            return (IpcPara) myVec.remove(pos);
        }
        return null;
    }

    /**
     * Get parameters.
     * @return parameter array
     */
    public IpcPara[] getParas() {
        IpcPara[] tlvarray = new IpcPara[size()];
        for (int x = 0; x < size(); x++) {
            tlvarray[x] = get(x);
        }
        return tlvarray;
    }

    /**
     * Get parameters of same tag.
     * @param tag Parameter Tag
     * @return Paramter Object array
     */
    public IpcPara[] getParas(String tag) {
        Vector vec = new Vector();
        for (int x = 0; x < size(); x++) {
            IpcPara tlv = get(x);
            if (tag.equalsIgnoreCase(tlv.getTag())) {
                vec.add(tlv);
            }
        }
        return (IpcPara[]) vec.toArray(new IpcPara[vec.size()]);
    }

    /**
     * Get a parameters of same tag.
     * @param tag Parameter Tag
     * @return Parameter Object
     */
    public IpcPara getPara(String tag) {

        for (int x = 0; x < myVec.size(); x++) {
            IpcPara para = (IpcPara) myVec.get(x);
            if (tag.equalsIgnoreCase(para.getTag())) {
                return para;
            }
        }

        if (hasParent()) {
            debug("INVALID tag=["
                    + getParentTag() + "/" + getTag() + "/" + tag + "]");
        } else {
            debug("INVALID tag=["
                    + getTag() + "/" + tag + "]");
        }

        return null;
    }

    /**
     * Set a parameter. Overwrite if exists.
     * @param tag Parameter Tag
     * @param para Parameter Object
     */
    public void setPara(String tag, IpcPara para) {
        IpcPara tlv = getPara(tag);
        if (tlv != null) {
            if (para instanceof IpcParaSet) {
                para.setParent(this);
                myVec.set(myVec.indexOf(tlv), para);
            } else {
                tlv.setValue(para.getByteValue());
                tlv.type = para.getType();
            }
        } else {
            addPara(para);
        }
    }
    
    /**
     * Add a parameter list having its tag.
     * @param tag Parameter Tag
     * @param pararray Parmeter Objects
     */
    public void setPara(String tag, IpcPara[] pararray) {
        boolean found = false;
        int pos = 0;

        for (pos = 0; pos < myVec.size(); pos++) {
            IpcPara para = (IpcPara) myVec.get(pos);
            if (tag.equalsIgnoreCase(para.getTag())) {
                found = true;
                break;
            }
        }
        if (found) {
            myVec.remove(pos);
            int num = pararray.length;
            for ( ; num > 0; num--) {
                addPara(pos, pararray[num - 1]);
            }
        } else {
            addPara(pararray);
        }
    }

    /**
     * Get parameter number.
     * @return Parameter Number
     */
    public int size() {
        return myVec.size();
    }

    /**
     * Get number of same tag parameters.
     * @param tag Parameter Tag
     * @return Number of same tag parameters.
     */
    public int getCount(String tag) {
        int cnt = 0;
        int x   = 0;
        for (x = 0; x < myVec.size(); x++) {
            IpcPara tlv = (IpcPara) myVec.get(x);
            if( tag.equalsIgnoreCase( tlv.getTag())) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Get a parameter.
     * @param pos Parameter Sequence Number
     * @return Object Parameter
     */
    public IpcPara get(int pos) {
        return (IpcPara) myVec.get(pos);
    }

    /**
     * Set binary array to parameter.
     * @param tag Tag
     * @param byteValue Binary Array
     */
    public void setValue(String tag, byte byteValue[]) {
        IpcPara tlv = getPara(tag);
        if (tlv != null) tlv.setValue(byteValue);
    }

    /**
     * Set string
     * @param tag Tag
     * @param strValue String
     */
    public void setValue(String tag, String strValue) {
        IpcPara tlv = getPara(tag);
        if (tlv != null) checkTypeValue( tlv, strValue);
    }

    /**
     * Set number.
     * @param tag Tag
     * @param data Number
     */
    public void setValue(String tag, int data) {
        IpcPara tlv = getPara(tag);
        if (tlv != null) tlv.setValue(data);
    }

    /**
     * Set number.
     * @param tag Tag
     * @param data Number
     */
    public void setValue(String tag, long data) {
        IpcPara tlv = getPara(tag);
        if (tlv != null) tlv.setValue(data);
    }
    
    /**
     * Set number.
     * @param tag Tag
     * @param data Number
     */
    public void setValue(String tag, float data) {
        IpcPara tlv = getPara(tag);
        if (tlv != null) tlv.setValue(data);
    }

    /**
     * Get string value from parameter tag.
     * @param tag Tag
     * @return String value
     */
    public String getStringValue(String tag) {
        IpcPara tlv = getPara(tag);
        if (tlv == null) {
            return "";
        }
        return tlv.getStringValue();
    }

    /**
     * Get string value from parameters of the tag.
     * @param tag Tag
     * @return String value
     */
    public String getValue(String tag) {
        IpcPara tlv = getPara(tag);
        if (tlv == null) {
            return "";
        }
        return tlv.getValue();
    }

    /**
     * Get string value from tag or partial values of tag.
     * @param tag Tag
     * @param prefix Partial Value to find
     * @return String value
     */
    public String getPrefixValue(String tag, String prefix) {
        String result = "";

        for (int x = 0; x < myVec.size(); x++) {
            IpcPara para = (IpcPara) myVec.get(x);
            if (para.getTag().equalsIgnoreCase(tag)) {
                if ( result.equalsIgnoreCase("")){
                    result = para.getValue();
                }
                if (para.getValue().indexOf(prefix) >= 0) {
                    return para.getValue();
                }

            }
        }
        return result;
    }

    /**
     * Get integer from tag
     * @param tag
     * @return integer value
     */
    public int getIntValue(String tag) {
        if (getPara(tag) == null) {
            return 0;
        }
        for (int x = 0; x < myVec.size(); x++) {
            IpcPara para = (IpcPara) myVec.get(x);
            if (para.getTag().equalsIgnoreCase(tag)) {
                if ((para.getType() == IpcTlv.TYPE_INT) 
                    || (para.getType() == IpcTlv.TYPE_LNG)) {
                    return para.getIntValue();
                } else if( para.getType() == IpcTlv.TYPE_FLT) {
                    return (int) para.getFloatValue();
                }
            }
        }
        return 0;
    }

    /**
     * Get long number from tag
     * @param tag String
     * @return long number
     */
    public long getLongValue(String tag) {
        if (getPara(tag) == null) {
            return 0L;
        }
        for (int x = 0; x < myVec.size(); x++) {
            IpcPara para = (IpcPara) myVec.get(x);
            if (para.getTag().equalsIgnoreCase(tag)) {
                if (para.getType() == IpcTlv.TYPE_LNG 
                    || para.getType() == IpcTlv.TYPE_INT) {
                    return para.getLongValue();
                }  else if( para.getType() == IpcTlv.TYPE_FLT) {
                    return (long) para.getFloatValue();
                }
            }
        }
        return 0L;
    }
    
    /**
     * Get float number from tag
     * @param tag String
     * @return float
     */
    public float getFloatValue(String tag) {
        if (getPara(tag) == null) {
            return 0f;
        }
        for (int x = 0; x < myVec.size(); x++) {
            IpcPara para = (IpcPara) myVec.get(x);
            if (para.getTag().equalsIgnoreCase(tag)) {
                if (para.getType() == IpcTlv.TYPE_FLT) {
                    return para.getFloatValue();
                }  else if( para.getType() == IpcTlv.TYPE_INT 
                    || para.getType() == IpcTlv.TYPE_LNG) {
                    return Float.parseFloat( para.getValue());
                }
            }
        }
        return 0f;
    }

    /**
     * Get size of parameters value.
     * @return Size
     */
    private int getSubSize() {
        int length = 0;

        for (int x = 0; x < myVec.size(); x++) {
            length += ((IpcPara) myVec.get(x)).getSize();
        }

        return length;
    }

    /**
     * Generate Parameter message array containg parameter messages.
     */
    private void setValue() {
        val = new byte[getSubSize()];
        vlen = val.length;
        int offset = 0;

        for (int x = 0; x < myVec.size(); x++) {
            IpcPara para = (IpcPara) myVec.get(x);
            int size = para.getSize();
            para.toBytes(val, offset);
            offset += size;
        }
        cnt = myVec.size();
    }

    /**
     * Get binary message size.
     * @return binary message size.
     */
    public int getSize() {
        setValue();

        return super.getSize();
    }

    /**
     * Get type of this object.
     * @return type of this object.
     */
    public int getType() {
        return super.getType();
    }

    /**
     * Fetch parameters having binary format.
     * @param msg binary message
     * @param offset offset
     */
    public void toObject(byte[] msg, int offset) {
        myVec.clear();

        super.toObject(msg, offset);

        int pos = 0;
        
        for (int x = 0; x < cnt; x++) {
            IpcPara tlv = null;

            int subType = BigEndian.toInt(val, pos, 1);
            if( subType == IpcTlv.TYPE_SET) {
                tlv = new IpcParaSet( val, pos);
            } else if( subType == IpcTlv.TYPE_ARR) {
                tlv = new IpcParaArray( val, pos);
            } else {
                tlv = new IpcPara( val, pos);
            }
            
            pos += tlv.getSize();
            addPara(tlv);
        }
    }

    /**
     * Get binary array of XML message.
     * @return binary array.
     */
    public byte[] getBytes() {
        byte[] bytes = new byte[getSize()];
        toBytes(bytes, 0);
        return bytes;
    }

    /**
     * Set binary array of XML message.
     * @param tlvstr Buffer to store binary message.
     * @param offset Offset
     */
    public void toBytes(byte[] tlvstr, int offset) {
        super.toBytes(tlvstr, offset);
    }

    /**
     * Return String Object representing this object.
     * @return String object representing this object.
     */
    public String toDebug() {
        StringBuffer bufTlv = new StringBuffer();
        int indent = 1;
        INDENT(bufTlv, indent++);
        bufTlv.append("[");
        bufTlv.append(tag);
        if (getAttrSize() > 0) {
            bufTlv.append(getAttrString());
            bufTlv.append("#");
        }
        bufTlv.append("(");
        bufTlv.append(myVec.size());
        bufTlv.append(")]");

        for (int x = 0; x < myVec.size(); x++) {
            INDENT(bufTlv, indent);
            IpcPara para = (IpcPara) myVec.get(x);

            if (para instanceof IpcParaSet) {
                ((IpcParaSet) para).toDebug(bufTlv, indent + 1);
            } else {
                bufTlv.append(para.toDebug());
            }
        }

        return bufTlv.toString();
    }

    /**
     * Return String Object representing this object.
     * @param bufTlv Buffer to store String.
     * @param indent Indent level
     */
    private void toDebug(StringBuffer bufTlv, int indent) {
        bufTlv.append("[");
        bufTlv.append(tag);
        if (getAttrSize() > 0) {
            bufTlv.append(getAttrString());
        }
        bufTlv.append("(");
        bufTlv.append(myVec.size());
        bufTlv.append(")]");

        for (int x = 0; x < myVec.size(); x++) {
            INDENT(bufTlv, indent);
            IpcPara tlv = (IpcPara) myVec.get(x);

            if (tlv instanceof IpcParaSet) {
                ((IpcParaSet) tlv).toDebug(bufTlv, indent + 1);
            } else {
                bufTlv.append(tlv.toDebug());
            }
        }
    }

    /**
     * Get indent
     * @param buffer StringBuffer
     * @param indent Indent level
     */
    protected void INDENT(StringBuffer buffer, int indent) {
        buffer.append("\n");
        for (int x = 0; x < indent; x++) {
            buffer.append("  ");
        }
    }


    /**
     * Copy Parameter Set Object.
     * @param src Source Parameter Object
     * @param dst Destination Parameter Object
     * 
     */
    public static void copy(IpcParaSet src, IpcParaSet dst) {
        if( src.getSize() > 0) {
            byte[] bytes = new byte[ src.getSize()];
            src.toBytes( bytes, 0);
            dst.toObject( bytes, 0);
        }
    }

    /**
     * Clear all parameter values.
     * @param src Parameter Set Object
     */
    public static void clear(IpcParaSet src) {
        for( int p = 0; p < src.size(); p++) {
            IpcPara para = src.get( p);
            if( para instanceof IpcParaSet) {
                clear( (IpcParaSet) para);
            } else {
                para.setValue( "");
            }
        }
    }

    /**
     * Create a set has values.
     * @param src
     * @return New Set 
     */
    public static IpcParaSet getValuedSet(IpcParaSet src) {
        IpcParaSet result = src instanceof IpcParaArray ? new IpcParaArray( src.getTag()) : new IpcParaSet( src.getTag());
        copyAttr( src, result);

        for( int p = 0; p < src.size(); p++) {
            IpcPara para = src.get( p);
            if( para instanceof IpcParaSet) {
                IpcParaSet newset = getValuedSet( (IpcParaSet)para);
                if( newset.size() > 0) {
                    result.addPara( newset);
                }
            } else {
                String value = para.getValue();
                if( !value.equals( "")) {
                    IpcPara newpara = new IpcPara( para.getTag());
                    newpara.setValue( para.getByteValue());
                    newpara.type = para.getType();
                    copyAttr( para, newpara);
                    result.addPara( newpara);
                }
            }
        }
        return result;
    }

    /**
     * Copy XML attribute
     * @param src
     * @param dst
     */
    private static void copyAttr( IpcPara src, IpcPara dst) {
        for( int a = 0; a < src.getAttrCnt(); a++) {
            IpcTlv srcTlv = src.getAttr( a);
            IpcTlv dstTlv = new IpcTlv( srcTlv.getTag());
            dstTlv.setValue( srcTlv.getValue());
            dst.addAttr( dstTlv);
        }
    }
    
    /**
     * Check value and set type automatically. A number is taken only when it reads back as the
     * same text, so "007" or "1.50" stays a string.
     * @param tlv
     * @param strValue
     */
    private static IpcPara checkTypeValue( IpcPara tlv, String strValue) {
        try {
            tlv.setValue( Integer.parseInt( strValue));
            if( tlv.getValue().equals( strValue)) return tlv;
        } catch( NumberFormatException ex) {
        }
        try {
            tlv.setValue( Long.parseLong( strValue));
            if( tlv.getValue().equals( strValue)) return tlv;
        } catch( NumberFormatException ex) {
        }
        try {
            tlv.setValue( Float.parseFloat( strValue));
            if( tlv.getValue().equals( strValue)) return tlv;
        } catch( NumberFormatException ex) {
        }
        tlv.setValue( strValue);
        return tlv;
    }
}
