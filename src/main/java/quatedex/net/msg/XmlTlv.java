/*
 * Models one tagged record and reads or writes it in a fixed layout: type, count and tag length in
 * one byte each, the tag, a four-byte value length, the value, a two-byte attribute length and the
 * attributes. The typed setValue overloads encode the value little-endian and set the type code
 * that getStringValue and the numeric getters use to decode it. getSize must equal what toBytes
 * writes, since callers size buffers from it.
 */
package quatedex.net.msg;

import quatedex.net.tools.HexaFormer;
import quatedex.net.tools.LittleEndian;

public class XmlTlv implements MsgResult {	
	protected static final int TYPE_STR=0;
	protected static final int TYPE_HEX=1;
	protected static final int TYPE_INT=2;
	protected static final int TYPE_LNG=3;
	protected static final int TYPE_SET=4;
	protected static final int TYPE_ATT=5;
	protected static final int TYPE_ARR=6;
	protected static final int TYPE_FLT=7;
	/**
	 * One of the TYPE_ codes, written as the record's first byte and used to pick how val is
	 * decoded.
	 */
	protected int type;
	/**
	 * Child count for the header's second byte; XmlParaSet sets it to its number of children.
	 */
	protected int cnt;
	protected int tlen;

	protected String tag;
	protected int vlen;
	protected byte[] val = new byte[0];
	protected int alen;
	protected byte[] attr = new byte[0];

	public XmlTlv() {

	}

	public XmlTlv(String tag) {
		this.setTag(tag);
	}
	public XmlTlv(byte[] msg, int pos){
		toObject(msg, pos);
	}
	

	public void setTag(String tag) {
		this.tag = tag;
		// Counts encoded bytes rather than characters, since the header stores byte lengths.
		this.tlen = tag.getBytes().length;
	}
	/**
	 * Copies the array, so later changes to the caller's array do not alter this record.
	 */
	public void setValue(byte[] value) {
		type=TYPE_HEX;
		this.vlen = value.length;
		val = new byte[vlen];
		System.arraycopy(value, 0, val, 0, vlen);
	}
	public void setValue(int value) {
		type=TYPE_INT;
		this.vlen = 4;
		val = new byte[vlen];
		LittleEndian.toBytes(val, 0, vlen, value);
	}
	public void setValue(long value) {
		type=TYPE_LNG;
		this.vlen = 8;
		val = new byte[vlen];
		LittleEndian.toBytes(val, 0, vlen, value);
	}
	public void setValue(float value) {
		type=TYPE_FLT;
		this.vlen = 4;
		val = new byte[vlen];
		LittleEndian.toBytes(val, 0, vlen, value);
	}

	public void setValue(String value) {
		setValue(value.getBytes());
		// Overrides the hex type that setValue(byte[]) just set.
		type=TYPE_STR;
	}

	protected void setAttr(byte[] a) {
		this.alen = a.length;
		attr = new byte[alen];
		System.arraycopy(a, 0, attr, 0, alen);
	}

	protected byte[] getAttr() {
		return attr;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Hex and set values go through HexaFormer, numbers print in decimal, other types read as
	 * text; an empty value gives "".
	 */
	public String getStringValue() {
		if (this.vlen > 0) {
			switch(type) {
			case TYPE_HEX:
			case TYPE_SET:
				return HexaFormer.toString(val, 0, vlen);
			case TYPE_INT:
				return Integer.toString(LittleEndian.toInt(val, 0, vlen));
			case TYPE_LNG:
				return Long.toString(LittleEndian.toLong(val, 0, vlen));
			case TYPE_FLT:
				return Float.toString(LittleEndian.toFloat(val, 0, vlen));
			default:
			{
			String s= LittleEndian.toString(val, 0, vlen);
			if(s==null)	
				return "";
			else 
				return s;
			}
			}
		} else
			return "";
	}
	public String getValue() {
		return getStringValue();
	}
	/**
	 * A string value is parsed from its text, so non-numeric text throws NumberFormatException.
	 */
	public int getIntValue() {
		if(vlen>0) {
			if(type==TYPE_STR)
				return Integer.parseInt(getValue());
			else
				return LittleEndian.toInt(val, 0, vlen);
		} else 
			return 0;
	}
	public long getLongValue() {
		if(vlen>0) {			
			if(type==TYPE_STR)
				return Long.parseLong(getValue());
			else
				return LittleEndian.toLong(val, 0, vlen);
		} else
			return 0L;
	}
	
	public float getFloatValue() {
		if(vlen>0) {			
			if(type==TYPE_STR)
				return Float.parseFloat(getValue());
			else
				return LittleEndian.toFloat(val, 0, vlen);
		} else
			return 0.0f;
	}
	public byte[] getByteValue() {
		return val;
	}

	/**
	 * Example: tag "id", int value, no attributes: 1+1+1+2+4+4+2+0 = 15 bytes.
	 */
	public int getSize() {
		return 1+1+1+tlen+4+vlen+2+alen;
	}

	public int getType() {
		return type;
	}

	public void toObject(byte[] msg, int pos) {
		this.type=LittleEndian.toInt(msg, pos+0, 1);
		this.cnt = LittleEndian.toInt(msg, pos+1, 1);
		this.tlen = LittleEndian.toInt(msg, pos+2, 1);
		this.tag = LittleEndian.toString(msg, pos+3, tlen);
		this.vlen = LittleEndian.toInt(msg, pos+3+tlen, 4);
		// A non-positive length is read as an empty value, and likewise for attributes below.
		if (this.vlen > 0) {
			this.val = new byte[this.vlen];
			System.arraycopy(msg, pos+3+tlen+4, val, 0, this.vlen);
		} else {
			this.vlen = 0;
			this.val = new byte[0];
		}
		this.alen = LittleEndian.toInt(msg, pos+3+tlen+4+this.vlen, 2);
		if (this.alen > 0) {
			this.attr = new byte[this.alen];
			System.arraycopy(msg, pos+3+tlen+4+vlen+2, attr, 0, this.alen);
		} else {
			this.alen = 0;
			this.attr = new byte[0];
		}
	}

	public void toBytes(byte[] msg, int pos) {
		LittleEndian.toBytes(msg, pos+0, 1, this.type);
		LittleEndian.toBytes(msg, pos+1, 1, this.cnt);
		LittleEndian.toBytes(msg, pos+2, 1, this.tlen);
		LittleEndian.toBytes(msg, pos+3, this.tlen, this.tag);		
		LittleEndian.toBytes(msg, pos+3+tlen, 4, this.vlen);
		System.arraycopy(val, 0, msg, pos+3+tlen+4, this.vlen);
		LittleEndian.toBytes(msg, pos+3+tlen+4+this.vlen, 2, this.alen);
		System.arraycopy(attr, 0, msg, pos+3+tlen+4+vlen+2, this.alen);
	}
	
	public String toDebug() { 
		StringBuffer sb = new StringBuffer();
		sb.append(tag);
		sb.append("=");
		sb.append(getStringValue());
		return sb.toString();
	}
	public String getAlign() {
		return "%-" + getAlignSize() + "s ";
	}
	/**
	 * Width is twice vlen for hex and set, 10 for int, 20 for long, else vlen, raised to the tag
	 * length, plus 2. Example: an int tagged "quantity" gives 12, so getAlign returns "%-12s ".
	 */
	public int getAlignSize() {
		int maxlen=vlen;
		switch (type) {
		case TYPE_HEX:
		case TYPE_SET:
			maxlen=vlen*2;
			break;
		case TYPE_INT:
			maxlen=10;
			break;
		case TYPE_LNG:
			maxlen=20;
			break;
		case TYPE_FLT:
		default:
			break;
		}
		if(tlen>maxlen)
			maxlen=this.tlen;
		return maxlen+2;
	}

	public String toTitle() {
		return "";
	}
	public String toText() {
		return "";
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(tag);
		if(!getStringValue().equals("")) {
			sb.append("=");
			sb.append("\"");
			sb.append(getStringValue());
		
			sb.append("\"");
		}
		
		return sb.toString();
	}

}
