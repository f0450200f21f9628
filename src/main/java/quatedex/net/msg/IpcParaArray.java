package quatedex.net.msg;

public class IpcParaArray extends IpcParaSet {

	/**
	 * TYPE_ARR is assigned after the superclass constructor runs.
	 */
	public IpcParaArray() { type = TYPE_ARR; }
	public IpcParaArray(String tag) { super(tag); type = TYPE_ARR; }	
	public IpcParaArray(byte[] msg, int moffset) { super(msg, moffset); }	

}
