/*
 * Keeps an ordered list of child paras under one tag, looks them up by tag ignoring case, and
 * converts the whole tree to and from the binary record layout used by XmlTlv. getSize serializes
 * every child into the inherited val buffer and sets cnt, and toBytes then writes that header and
 * buffer, so getSize has to run before toBytes. toObject reverses this: it parses the header, then
 * walks val cnt times, choosing a set, array or plain para from each record's leading type byte.
 * Lookups by tag return the first match, and the typed getters fall back to 0 or "" on a miss.
 */
package quatedex.net.msg;

import quatedex.net.tools.BigEndian;

import java.util.Vector;

public class XmlParaSet extends XmlPara {
	/**
	 * Children in insertion order; every lookup walks it from the front, so the first matching tag
	 * wins.
	 */
	private Vector myVec;

	public XmlParaSet() {
		super();
		myVec = new Vector();
		type = TYPE_SET;
	}

	public XmlParaSet(String tag) {
		super(tag);
		myVec = new Vector();
		type = TYPE_SET;
	}

	/**
	 * Type, tag and children all come from the bytes, so no type code is set here.
	 */
	public XmlParaSet(byte[] msg, int pos) {
		myVec = new Vector();
		toObject(msg, pos);
	}

	public void addPara(XmlPara para) {
		para.setParent(this);
		myVec.add(para);
	}

	public void addPara(int idx, XmlPara para) {
		para.setParent(this);
		myVec.add(idx, para);
	}

	public void addPara(XmlPara[] para) {
		for (int i = 0; i < para.length; i++)
			this.addPara(para[i]);
	}

	/**
	 * Removes only the first child whose tag matches ignoring case and returns it, or null if none
	 * matches.
	 */
	public XmlPara delPara(String tag) {
		for (int i = 0; i < myVec.size(); i++) {
			if (tag.equalsIgnoreCase(((XmlPara) myVec.get(i)).getTag())) {
				return (XmlPara) myVec.remove(i);
			}
		}
		return null;
	}

	/**
	 * Only indexes at or past the end return null; a negative index still reaches Vector.remove,
	 * which throws.
	 */
	public XmlPara delPara(int i) {
		if (i < myVec.size())
			return (XmlPara) myVec.remove(i);
		return null;
	}

	public XmlPara[] getParas() {
		XmlPara[] paras = new XmlPara[size()];
		for (int i = 0; i < size(); i++)
			paras[i] = this.get(i);
		return paras;
	}
	/**
	 * Collects every matching child in order; no match yields an empty array, not null.
	 */
	public XmlPara[] getParas(String tag) {
		Vector vec=new Vector();
		for (int i = 0; i < size(); i++) {
			XmlPara para=this.get(i);
			if (tag.equalsIgnoreCase(para.getTag()))
				vec.add(para);
		}
		return (XmlPara[])vec.toArray(new XmlPara[vec.size()]);
	}

	public XmlPara getPara(String tag) {
		for (int i = 0; i < myVec.size(); i++) {
			XmlPara para = (XmlPara) myVec.get(i);
			if (tag.equalsIgnoreCase(para.getTag()))
				return para;
		}
		// The miss is logged with a tag path before null is returned; the tag-based setValue and
		// typed getters call this, so their misses log too.
		if(this.hasParent())
			debug("INVALID tag=["+getParentTag()+"/"+getTag()+"/"+tag+"]");
		else
			debug("INVALID tag=["+getTag()+"/"+tag+"]");
		return null;
	}
	/**
	 * A set replaces the match at the same index; a leaf instead copies value bytes and type into
	 * the existing child, which keeps its own tag and attributes. A missing tag appends para.
	 */
	public void setPara(String tag, XmlPara para){
		XmlPara p=getPara(tag);
		if(p!=null) {
			if(para instanceof XmlParaSet) {
				para.setParent(this);
				myVec.set(myVec.indexOf(p), para);
			}
			else {
				p.setValue(para.getByteValue());
				p.type=para.getType();
			}
		}
		else {
			this.addPara(para);
		}
	}
	/**
	 * Replaces the first match with the whole array at its position; inserting from the last
	 * element back at index i keeps array order: [a, X, b] with [p, q] becomes [a, p, q, b]. An
	 * empty array only removes X; no match appends all.
	 */
	public void setPara(String tag, XmlPara[] para) {
		boolean found=false;
		int i=0;
		while(i< myVec.size()) {
			XmlPara p= (XmlPara) myVec.get(i);
			if(tag.equalsIgnoreCase(p.getTag())) {
				found=true;
				break;
			}
			else 
				i++;
		}
		if(found) {
			myVec.remove(i);
			for(int idx=para.length; idx >0 ;idx--)
				addPara(i, para[idx-1]);
		}
		else
			this.addPara(para);
	}

	public int size() {
		return myVec.size();
	}
	public int getCount(String tag) {
		int count=0;
		for (int i = 0; i < myVec.size(); i++) {
			XmlPara para = (XmlPara) myVec.get(i);
			if(tag.equalsIgnoreCase(para.getTag()))
				count++;
		}
		return count;
	}

	public XmlPara get(int i) {
		return (XmlPara) myVec.get(i);
	}


	public void setValue(String tag, byte[] value) {
		XmlPara p=getPara(tag);
		if(p!=null) p.setValue(value);
	}

	/**
	 * Unlike the other overloads, text goes through checkTypeValue, so numeric text is stored with
	 * a numeric type.
	 */
	public void setValue(String tag, String value) {
		XmlPara p=getPara(tag);
		if(p!=null) checkTypeValue(p, value);
	}
	public void setValue(String tag, int value) {
		XmlPara p=getPara(tag);
		if(p!=null) p.setValue(value);
	}
	public void setValue(String tag, long value) {
		XmlPara p=getPara(tag);
		if(p!=null) p.setValue(value);
	}
	public void setValue(String tag, float value) {
		XmlPara p=getPara(tag);
		if(p!=null) p.setValue(value);
	}
	public String getStringValue(String tag){
		XmlPara p=getPara(tag);
		if(p==null) return "";
		else return p.getStringValue();
	}
	public String getValue(String tag) {
		XmlPara p = getPara(tag);		
		if(p==null) return "";
		else return p.getValue();
	}
	
	/**
	 * Returns the first matching value containing prefix anywhere, else the first non-empty
	 * matching value, else "". Example: values "", "ab", "xcd" give "xcd" for prefix "c" and "ab"
	 * for prefix "z".
	 */
	public String getPrefixValue(String tag, String prefix) {
		String value="";
		for (int i = 0; i < myVec.size(); i++) {
			XmlPara para = (XmlPara) myVec.get(i);
			if(para.getTag().equalsIgnoreCase(tag)) {
				if(value.equalsIgnoreCase(""))
					value=para.getValue();
				if(para.getValue().indexOf(prefix)>=0)
					return para.getValue();
			}
		}
		return value;
	}

	/**
	 * getPara only detects and logs a miss; the loop returns the first matching child with a
	 * numeric type, skipping string or hex ones, else 0. Floats truncate toward zero: 2.9 gives 2,
	 * -2.9 gives -2.
	 */
	public int getIntValue(String tag) {
		if(getPara(tag)==null)
			return 0;
		for (int i = 0; i < myVec.size(); i++) {
			XmlPara para = (XmlPara) myVec.get(i);
			if (para.getTag().equalsIgnoreCase(tag)) {
				if (para.getType() == XmlPara.TYPE_INT || para.getType() == XmlPara.TYPE_LNG)
					return para.getIntValue();
				else if (para.getType() == XmlPara.TYPE_FLT)
					return (int) para.getFloatValue();
			}
		}
		return 0;
	}
	public long getLongValue(String tag) {
		if(getPara(tag)==null)
			return 0;
		for (int i = 0; i < myVec.size(); i++) {
			XmlPara para = (XmlPara) myVec.get(i);
			if (para.getTag().equalsIgnoreCase(tag)) {
				if (para.getType() == XmlPara.TYPE_LNG || para.getType() == XmlPara.TYPE_INT)
					return para.getLongValue();
				else if (para.getType() == XmlPara.TYPE_FLT)
					return (long) para.getFloatValue();
			}
		}
		return 0;
	}

	/**
	 * Int and long children are converted through their decimal text, so an int 42 becomes 42.0.
	 */
	public float getFloatValue(String tag) {
		if(getPara(tag)==null)
			return 0;
		for (int i = 0; i < myVec.size(); i++) {
			XmlPara para = (XmlPara) myVec.get(i);
			if (para.getTag().equalsIgnoreCase(tag)){
				if(para.getType()==XmlPara.TYPE_FLT)
					return para.getFloatValue();
				else if(para.getType()==XmlPara.TYPE_INT || para.getType()==XmlPara.TYPE_LNG)
					return Float.parseFloat(para.getValue());
					
			}
		}
		return 0;
	}

	/**
	 * Calling getSize on each child also makes nested sets re-serialize their own children first.
	 */
	private int getSubSize() {
		int length = 0;
		for (int i = 0; i < myVec.size(); i++) {
			XmlPara para = (XmlPara) myVec.get(i);
			length += para.getSize();
		}
		return length;
	}

	// serializes all child paras into this node's value buffer
	private void setValue() {
		vlen = getSubSize();
		val = new byte[vlen];

		int pos = 0;
		// Each child's getSize refreshes a nested set's buffer right before toBytes copies it.
		for (int i = 0; i < myVec.size(); i++) {
			XmlPara para = (XmlPara) myVec.get(i);
			int size = para.getSize();
			para.toBytes(val, pos);
			pos += size;
		}
		// toObject uses this count to know how many child records to read back from val.
		cnt = myVec.size();
	}

	/**
	 * Rebuilds val, vlen and cnt from the current children; getBytes and copy call it before
	 * toBytes.
	 */
	public int getSize() {
		setValue();
		return super.getSize();
	}

	public int getType() {
		return super.getType();
	}

	public void toObject(byte[] msg, int pos) {
		// Clearing first makes re-parsing a used set replace its children instead of appending.
		myVec.clear();
		super.toObject(msg, pos);
		int current = 0;
		for (int i = 0; i < cnt; i++) {
			XmlPara para = null;
			int type=BigEndian.toInt(val, current, 1);
			if(type==TYPE_SET)
				para=new XmlParaSet(val, current);
			else if(type==TYPE_ARR)
				para=new XmlParaArray(val, current);
			else
				para = new XmlPara(val, current);
			// The child's serialized size gives the offset of the next record inside val.
			current += para.getSize();
			addPara(para);
		}
	}

	public byte[] getBytes() {
		byte[] msg = new byte[getSize()];
		toBytes(msg, 0);
		return msg;
	}

	public void toBytes(byte[] msg, int pos) {
		super.toBytes(msg, pos);
	}

	/**
	 * Header reads [tag(n)] with child count n, attributes and "#" going before the count;
	 * children go one level deeper on new lines, nested sets through the private variant, which
	 * omits the "#".
	 */
	public String toDebug() {
		StringBuffer sb = new StringBuffer();
		int level=1;
		INDENT(sb, level++);
		sb.append("[");
		sb.append(tag);
		if (super.getAttrSize() > 0) {
			sb.append(getAttrString());
			sb.append("#");
		}
		sb.append("(");
		sb.append(myVec.size());
		sb.append(")]");
		for (int i = 0; i < myVec.size(); i++) {
			INDENT(sb, level);
			XmlPara para = (XmlPara) myVec.get(i);
			if (para instanceof XmlParaSet) {
				((XmlParaSet) para).toDebug(sb, level+1);
			} else
				sb.append(para.toDebug());
		}
		return sb.toString();
	}

	private void toDebug(StringBuffer sb, int level) {
		sb.append("[");
		sb.append(tag);
		if (super.getAttrSize() > 0) {
			sb.append(getAttrString());
		}
		sb.append("(");
		sb.append(myVec.size());
		sb.append(")]");
		for (int i = 0; i < myVec.size(); i++) {
			INDENT(sb, level);
			XmlPara para = (XmlPara) myVec.get(i);
			if (para instanceof XmlParaSet) {
				((XmlParaSet) para).toDebug(sb, level+1);
			} else
			sb.append(para.toDebug());
		}
	}
	
	/**
	 * Starts a new line indented by two spaces per level.
	 */
	protected void INDENT(StringBuffer sb, int level) {
		sb.append("\n");
		for(int i=0 ; i < level; i++)
			sb.append("  ");
	}

	/**
	 * tar is rebuilt by toObject from src's bytes, so its old children give way to parsed copies
	 * of src's.
	 */
	public static void copy(XmlParaSet src, XmlParaSet tar) {
		byte[] msg = new byte[src.getSize()];
		if(msg.length > 0) {
			src.toBytes(msg, 0);
			tar.toObject(msg, 0);
		}
	}

	/**
	 * Empties every leaf in place, recursing into nested sets; structure stays, but each leaf
	 * becomes string type.
	 */
	public static void clear(XmlParaSet paras) {
		for (int i = 0; i < paras.size(); i++) {
			XmlPara para = paras.get(i);
			if (para instanceof XmlParaSet) {
				XmlParaSet paraSet = (XmlParaSet) para;
				clear(paraSet);
			} else
				para.setValue("");
		}

	}

	/**
	 * Builds a copy of the same class, tag and attributes keeping only non-empty leaves and nested
	 * sets that still hold something. Example: a = "", b = 5 and an empty sub-set copy to a set
	 * holding only b.
	 */
	public static XmlParaSet getValuedSet(XmlParaSet paras) {
		XmlParaSet tar = paras instanceof XmlParaArray ? new XmlParaArray(paras.getTag()) : new XmlParaSet(paras.getTag());
		copyAttr(paras, tar);		
		for (int i = 0; i < paras.size(); i++) {
			XmlPara para = paras.get(i);
			if (para instanceof XmlParaSet) {
				XmlParaSet paraSet = (XmlParaSet) para;
				XmlParaSet p=getValuedSet(paraSet);
				if(p.size()>0)
					tar.addPara(p);
			} else {
				String value = para.getValue();
				if (!value.equals("")) {
					XmlPara p = new XmlPara(para.getTag());
					// setValue with bytes marks the copy as hex, so the source type is restored
					// right after.
					p.setValue(para.getByteValue());
					p.type=para.getType();
					copyAttr(para, p);
					tar.addPara(p);
				}
			}
		}
		return tar;
	}
	/**
	 * Attributes are copied through their string value, so each copy carries string type.
	 */
	private static void copyAttr(XmlPara src, XmlPara tar) {
		for (int j = 0; j < src.getAttrCnt(); j++) {
			XmlTlv tlv = src.getAttr(j);
			XmlTlv a = new XmlTlv(tlv.getTag());
			a.setValue(tlv.getValue());
			tar.addAttr(a);
		}
	}

	// A number is taken only when it reads back as the same text, so "007" or "1.50" stays a string.
	private static XmlPara checkTypeValue(XmlPara p, String value) {
		// Example: "3000000000" overflows int and is stored as a long; "1.5" reads back unchanged
		// and becomes a float.
		try {
			p.setValue(Integer.parseInt(value));
			if(!p.getValue().equals(value)) throw new NumberFormatException(value);
		} catch (NumberFormatException e1) {
			try {
				p.setValue(Long.parseLong(value));
				if(!p.getValue().equals(value)) throw new NumberFormatException(value);
			} catch (NumberFormatException e2) {
				try {
					p.setValue(Float.parseFloat(value));
					if(!p.getValue().equals(value)) throw new NumberFormatException(value);
				} catch (NumberFormatException e3) {
					p.setValue(value);
				}
			}
		}
		return p;
	}	    
}
