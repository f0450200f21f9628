/*
 * Extends IpcTlv with a list of attribute TLVs and a link to an enclosing IpcParaSet. getSize
 * flattens the attribute list into the superclass's attribute bytes. toObject does the reverse: it
 * decodes the superclass fields and then splits those bytes back into IpcTlv entries. toDebug and
 * toString render the tag, attributes and value for logs, and toDebug hides the values of tags
 * listed in maskTags.
 */
package quatedex.net.msg;

import quatedex.net.tools.Logger;
import quatedex.net.tools.TextFormer;

import java.util.Hashtable;
import java.util.Vector;

public class IpcPara extends IpcTlv {
	protected static boolean isDebugging = false;
	protected static final String DELIMITER = "/";
	
	/**
	 * Keys are lowercase and toDebug lowercases the tag before lookup, so matching ignores case;
	 * only the keys are used.
	 */
	static Hashtable maskTags = new Hashtable();
	static {
		String[] tags = {  // case insensitive!
			"account_no", "no_account", "virtual_account", "virtual_bank_num",
			"resno", "card_no", "card_num", "card_pwd_head", "no_card", "ctz_num",
			"min_no", "passwd", "pswd", "drw_bank_num", "dpst_bank_num",
			"user_reg_num", "ctz_rgst_num",
			"resno_tail",
		};
		for(int i=0;i<tags.length;i++)
			maskTags.put(tags[i], "");
	}

	private Vector myAttr = new Vector();
		
	private IpcParaSet myParent = null;

	public IpcPara() {}

	public IpcPara(String tag) {
		super(tag); 
	}
	
	public IpcPara(byte[] msg, int moffset) {
		toObject(msg, moffset); 
	}
		
	public void addAttr(IpcTlv tlv) {
		myAttr.add(tlv);
	}
	
	public void addAttr(IpcTlv[] tlv) {
		for(int i=0;i<tlv.length;i++)
			addAttr(tlv[i]);
	}	
	
	/**
	 * Returns the first attribute whose tag matches ignoring case; a miss goes to debug and gives
	 * null, which the helpers below handle.
	 */
	public IpcTlv getTlv(String tag) {
		for(int i=0;i<myAttr.size();i++) {
			IpcTlv tlv = (IpcTlv)myAttr.get(i);
			if(tag.equalsIgnoreCase(tlv.getTag()))
				return tlv;	
		}
		debug("INVALID attr=["+getTag()+"#"+tag+"]");
		return null;
	}	

	public int getAttrCnt() { return myAttr.size();  }
	public IpcTlv getAttr(int i) { return (IpcTlv)myAttr.get(i); }
	
	
	/**
	 * An existing attribute keeps its position and takes the new value; a new one is appended.
	 * Numbers are stored as decimal text.
	 */
	public void setAttr(String tag, String value) {
		IpcTlv tlv = getTlv(tag);
		if(tlv == null) {
			tlv = new IpcTlv(tag);
			addAttr(tlv);
		}
		tlv.setValue(value);
	}
	public void setAttr(String tag, int value) { setAttr(tag, Integer.toString(value)); }
	public void setAttr(String tag, long value) { setAttr(tag, Long.toString(value)); }
	
	
	public String getAttr(String tag) { 
		IpcTlv tlv = getTlv(tag);
		if(tlv == null) return "";
		return tlv.getValue(); 
	}
	
	public int getIntAttr(String tag) { 
		IpcTlv tlv = getTlv(tag);
		if(tlv == null) return 0;
		return tlv.getIntValue(); 
	}
	
	public long getLongAttr(String tag) { 
		IpcTlv tlv = getTlv(tag);
		if(tlv == null) return 0;
		return tlv.getLongValue(); 
	}	
	
	public void setParent(IpcParaSet parent) { myParent = parent; }
	public IpcParaSet getParent() { return myParent; }
	public boolean hasParent() {
		if(myParent == null) return false;
		else return true;
	}
	/**
	 * Joins ancestor tags with "/", outermost first, excluding this tag; e.g. a parent B whose own
	 * getParentTag gives A yields A/B, and no parent gives "".
	 */
	public String getParentTag() {
		StringBuffer sb = new StringBuffer();
		if(hasParent()) {
			IpcParaSet parent = getParent();
			if(parent.hasParent()) {
				sb.append(parent.getParentTag()+DELIMITER);
			}
			sb.append(parent.getTag());
		}
		return sb.toString();
	}
	
	
	protected int getAttrSize() {
		int size = 0;
		for(int i=0;i<myAttr.size();i++) 
			size += ((IpcTlv)myAttr.get(i)).getSize();
		return size;
	}
	
	private byte[] getAttrBytes() {
		byte[] msg = new byte[getAttrSize()];
		int offset = 0;
		for(int i=0;i<myAttr.size();i++) {
			IpcTlv tlv = (IpcTlv)myAttr.get(i);
			tlv.toBytes(msg, offset);
			offset += tlv.getSize();
		}
		return msg;
	}
	
	public String getAttrString() {
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<myAttr.size();i++) {
			IpcTlv tlv = (IpcTlv)myAttr.get(i);
			sb.append("#");
			sb.append(tlv.toDebug());
		}
		return sb.toString();
	}
	
	public int getSize() {
		// Re-encodes the current attribute list into the superclass before measuring, so
		// attributes changed since the last call are counted.
		super.setAttr(getAttrBytes());
		return super.getSize();
	}
	
	public int getType() {	
		return super.getType();
	}
	
	public void toObject(byte[] msg, int offset) {
		super.toObject(msg, offset);
		
		myAttr.clear();
		int aoffset = 0;
		// Each IpcTlv decodes itself from attr at aoffset and reports its size, which moves
		// aoffset to the next entry until alen bytes are consumed; the clear above keeps earlier
		// attributes out.
		while(aoffset < alen) {
			IpcTlv tlv = new IpcTlv(attr, aoffset);
			aoffset += tlv.getSize();
			myAttr.add(tlv);
		}
    }

    public void toBytes(byte[] msg, int offset) {
        super.toBytes(msg, offset);
    }

    public String toDebug() {
  		StringBuffer sb = new StringBuffer();
  		sb.append("[");
  		sb.append(tag);
  		if(myAttr.size() > 0) {
  			sb.append(getAttrString());
  			sb.append("#");
  		}
  		sb.append("=");
  		
  		// Masked tags show one asterisk per value byte, e.g. a 6-byte passwd prints ******; values
  		// over 1024 bytes show only their length.
  		if(maskTags.containsKey(tag.toLowerCase())) {
  			sb.append(TextFormer.toLine(vlen, '*'));
  		}
  		else if(vlen > 1024) {
        	sb.append("HUGE_DATA_HIDDEN("+vlen+")");
        }
  		else sb.append(getStringValue());
  		
        sb.append("]");
        return sb.toString();	
    }
    
	// DO NOT USE \n nor \r\n
	public String toString() {
  		// Produces <tag attr attr>value on one line, with no closing tag.
  		StringBuffer sb = new StringBuffer();
  		sb.append("<");
  		sb.append(tag);
  		for(int i=0;i<myAttr.size();i++) {
  			IpcTlv tlv = (IpcTlv)myAttr.get(i);
  			sb.append(" ");
  			sb.append(tlv.toString());
  		}
  		sb.append(">");
  		sb.append(getValue());
  		return sb.toString();	
	}
    
    protected static void debug(String msg) { 
		// Prints only while the class-wide isDebugging flag is set, which setDebugging changes for
		// every instance.
		if(isDebugging) Logger.print("IpcParaSet: "+msg); 
	}
	public static void setDebugging(boolean flag) { isDebugging = flag; }
}
