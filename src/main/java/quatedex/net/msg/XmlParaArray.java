/*
 * A child list that constructors tag with the array type code; the parsing constructor reads its
 * type from the bytes instead.
 */
package quatedex.net.msg;

public class XmlParaArray extends XmlParaSet {
	public XmlParaArray(){
		super();
		type=TYPE_ARR;
	}
	
	public XmlParaArray(String tag){
		super(tag);
		type=TYPE_ARR;
	}

	public XmlParaArray(byte[] msg, int pos) {
		super(msg, pos);
	}
}
