/*
 * Adds nothing to FixedParaSet beyond a distinct type with matching constructors.
 */
package quatedex.net.msg;

public class FixedParaArray extends FixedParaSet {
	
	public FixedParaArray() {}
	
	public FixedParaArray(String tag) { super(tag); }
}
