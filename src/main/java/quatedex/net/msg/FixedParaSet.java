/*
 * Groups FixedPara children in insertion order and encodes them as one contiguous block. The total
 * size is the sum of the children's sizes, recomputed into len on every getSize call. toObject and
 * toBytes walk the children in the same order, advancing the offset by each child's size, so the
 * order of addPara calls fixes the byte layout. Tag lookups ignore case and take the first match.
 * The tag-based getters return an empty or zero default when nothing matches.
 */
package quatedex.net.msg;

import quatedex.net.tools.Logger;

import java.util.Vector;

public class FixedParaSet extends FixedPara {
	private Vector myVec = new Vector();
	
	public FixedParaSet() { }
	public FixedParaSet(String tag) { setTag(tag); }
	
	/**
	 * Unlike the inherited setTag, this leaves len and val untouched; the set's size comes only
	 * from its children.
	 */
	public void setTag(String tag) { typ = SET; this.tag = tag; }
	public void addPara(FixedPara para) { myVec.add(para); }
	public void addPara(FixedPara[] paras) { for(int i=0;i<paras.length;i++) addPara(paras[i]); }
	public FixedPara[] getParas() { 
		FixedPara[] paras = new FixedPara[size()]; 
		for(int i=0;i<size();i++) paras[i] = get(i);
		return paras;
	}
	/**
	 * Collects every child whose tag matches, ignoring case, in insertion order; no match gives an
	 * empty array.
	 */
	public FixedPara[] getParas(String tag) { 
		Vector vec = new Vector(); 
		for(int i=0;i<size();i++) {
			FixedPara para = get(i);
			if(tag.equalsIgnoreCase(para.getTag())) vec.add(para);
		}
		return (FixedPara[])vec.toArray(new FixedPara[vec.size()]);
	}
	
	/**
	 * Only direct children are searched, not nested sets; a miss is logged and yields null, which
	 * the tag-based setters and getters below check.
	 */
	public FixedPara getPara(String tag) {
		for(int i=0;i<myVec.size();i++) {
			FixedPara para = (FixedPara)myVec.get(i);
			if(tag.equalsIgnoreCase(para.getTag()))
				return para;
		}
		Logger.error("FixedParaSet.getPara: invalid tag=["+tag+"]");
		return null;
		
	}
	
	public int size() { return myVec.size(); }
	
	public int getCount(String tag) {
		int count = 0;
		for(int i=0;i<myVec.size();i++) {
			FixedPara para = (FixedPara)myVec.get(i);
			if(tag.equalsIgnoreCase(para.getTag()))
				count++;
		}
		return count;
	}
	
	public FixedPara get(int i) {
		return (FixedPara)myVec.get(i);
	}
	
	public void setPara(String tag, FixedPara para) {
		FixedPara my = getPara(tag);
		// A set's children are appended to the existing ones, not swapped in. A plain field takes
		// para's bytes through its own setValue, truncated or zero-padded, even when para is a set.
		if(para instanceof FixedParaSet && my instanceof FixedParaSet) {
			((FixedParaSet)my).addPara(((FixedParaSet)para).getParas());
		}
		else my.setValue(para.getBytes());
	}
	public void setValue(String tag, byte[] value) { FixedPara para = getPara(tag); if(para != null) para.setValue(value); }
	public void setValue(String tag, String value) { FixedPara para = getPara(tag); if(para != null) para.setValue(value); }
	public void setValue(String tag, int value) { FixedPara para = getPara(tag); if(para != null) para.setValue(value); }
	public void setValue(String tag, long value) { FixedPara para = getPara(tag); if(para != null) para.setValue(value); }
	
	public String getValue(String tag) { 
		FixedPara para = getPara(tag);
		if(para == null) return "";
		return para.getValue(); 
	}
	public int getIntValue(String tag) { 
		FixedPara para = getPara(tag);
		if(para == null) return 0;
		return para.getIntValue(); 
	}
	public long getLongValue(String tag) { 
		FixedPara para = getPara(tag);
		if(para == null) return 0;
		return para.getLongValue(); 
	}
	public byte[] getBytes(String tag) { 
		FixedPara para = getPara(tag);
		if(para == null) return new byte[0];
		return para.getBytes(); 
	}
	public String toHexString(String tag) {
		FixedPara para = getPara(tag);
		if(para == null) return "";
		return para.toHexString();
	}
	
	/**
	 * Overwrites len with the sum of child sizes, and nested sets recurse through their own
	 * getSize; e.g. children of 4 and 6 bytes give 10.
	 */
	public int getSize() {
		len = 0;
		for(int i=0;i<myVec.size();i++) {
			FixedPara para = (FixedPara)myVec.get(i);
			len += para.getSize();	
		}
		
		return len;	
	}
	/**
	 * msg must hold getSize() bytes from offset; with child sizes 4 and 6 at offset 2, the
	 * children read from 2 and 6.
	 */
	public void toObject(byte[] msg, int offset) {		
		for(int i=0;i<size();i++) {
			FixedPara para = get(i);
			para.toObject(msg, offset);
			offset += para.getSize();
		}
	}
	public void toBytes(byte[] msg, int offset) {		
		for(int i=0;i<size();i++) {
			FixedPara para = get(i);
			para.toBytes(msg, offset);
			offset += para.getSize();
		}
	}
	/**
	 * Unlike the inherited getBytes, this builds a new array from the children on each call.
	 */
	public byte[] getBytes() {
		byte[] msg = new byte[getSize()]; toBytes(msg, 0); return msg; 
	}

	public String toDebug() {
		StringBuffer sb = new StringBuffer();
		
		int depth=1;
		// depth starts at 1, so the header is indented two spaces and each child four; nested sets
		// indent their children two more per level.
		INDENT(sb, depth++);
		sb.append("[");
		sb.append(tag);
		sb.append(":");
		sb.append(getSize());
		sb.append("H(");
		sb.append(size());
		sb.append(")");
		sb.append("]");
		
		for(int i=0;i<size();i++) {
			INDENT(sb, depth);
			FixedPara para = get(i);
			if(para instanceof FixedParaSet) 
				((FixedParaSet)para).toDebug(sb, depth+1);
			else sb.append(para.toDebug());
		}
		return sb.toString();	
	}
	
	/**
	 * Writes no leading newline because the caller has already indented this line.
	 */
	private void toDebug(StringBuffer sb, int depth) {
		sb.append("[");
		sb.append(tag);
		sb.append(":");
		sb.append(getSize());
		sb.append("H(");
		sb.append(size());
		sb.append(")");
		sb.append("]");
		
		for(int i=0;i<size();i++) {
			INDENT(sb, depth);
			FixedPara para = get(i);
			if(para instanceof FixedParaSet) 
				((FixedParaSet)para).toDebug(sb, depth+1);
			else sb.append(para.toDebug());
		}
	}
	private void INDENT(StringBuffer sb, int depth) {
		sb.append("\n");
		for(int i=0;i<depth;i++)
			sb.append("  ");
	}

}
