/*
 * Holds one fixed-width message field: a tag, a declared byte length, a type code and a value
 * buffer kept at that length. The setValue overloads fill the buffer from bytes, text or numbers.
 * toObject and toBytes copy exactly len bytes between the buffer and a message buffer at a given
 * offset. getValue and toDebug render the field as text or hex by type. setTag, or the
 * three-argument constructor, must run first, since it sets len and allocates val.
 */
package quatedex.net.msg;

import quatedex.net.tools.BigEndian;
import quatedex.net.tools.HexaFormer;
import quatedex.net.tools.Logger;

public class FixedPara implements MsgBody {
	public final static int ASC = 0; 
	public final static int HEX = 1;
	public final static int SET = 2;
	
	protected int typ;    // type
	protected String tag; // tag
	protected int len;    // length
	protected byte[] val; // value
	
	public FixedPara() {}
	
	public FixedPara(String tag, int len, int typ) { setTag(tag, len, typ); }
	
	/**
	 * Reallocates val as len zero bytes, so any earlier value is dropped.
	 */
	public void setTag(String tag, int len, int typ) {
		this.typ = typ;
		this.tag = tag;
		this.len = len;
		val = new byte[len];
	}
	public void setValue(byte[] v) { 
		// A fresh zeroed buffer means shorter input leaves trailing zero bytes; e.g. len 4 and
		// "AB" gives A, B, 0, 0.
		val = new byte[len]; 
		if(v.length > len) {
			Logger.error("["+tag+"] is oversized..truncating to its size="+len);
			System.arraycopy(v, 0, val, 0, len);
		}
		else System.arraycopy(v, 0, val, 0, v.length); 
	}
	public void setValue(String value) { 
		// Text starting with 0x or H' in any case is handed to HexaFormer to write into the
		// existing buffer; other text is stored as its platform-default bytes.
		if(value.toUpperCase().startsWith("0X") || value.toUpperCase().startsWith("H'"))
			HexaFormer.toBytes(val, 0, len, value);
		else setValue(value.getBytes());
	}
	public void setValue(int value) {
		BigEndian.toBytes(val, 0, len, value);
	}
	public void setValue(long value) {
		BigEndian.toBytes(val, 0, len, value);
	}
	
	public int getTyp() { return typ; }
	public String getTag() { return tag; }
	public int getLen() { return len; }
	public byte[] getVal() { return val; }
	
	public String getType() {
		// Any typ other than HEX, SET included, reports ASC.
		if(typ == HEX) return "HEX";
		else return "ASC";
	}
	
	public String getValue() { return getValue("0x"); }
	public String getValue(String prefix) { 
		if(typ == HEX) {
			StringBuffer sb = new StringBuffer();
			sb.append(prefix);
			sb.append(HexaFormer.toString(val));
			return sb.toString();
		}
		else return new String(val); 
	}
	public int getIntValue() { return BigEndian.toInt(val, 0, len); }
	public long getLongValue() { return BigEndian.toLong(val, 0, len); }
	
	public byte[] getBytes() { return val; }
	
	public int getSize() { return len; }
	public String toHexString() {return HexaFormer.toString(val); }
	public void toObject(byte[] data, int offset) {
		// Replaces val with a new len-byte copy, so data must hold at least offset+len bytes.
		val = new byte[len];
		System.arraycopy(data, offset, val, 0, len);
	}
	public void toBytes(byte[] data, int offset) {
		System.arraycopy(val, 0, data, offset, len);
	}

	public String toDebug() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		
		sb.append(tag);
		sb.append(":");
		sb.append(len);
		if(typ == ASC) {
			sb.append("A=");
			sb.append(getValue());
		}
		if(typ == HEX) {
			sb.append("H=");
			sb.append(toHexString());
		}
		sb.append("]");
		
		return sb.toString();	
	}
}
