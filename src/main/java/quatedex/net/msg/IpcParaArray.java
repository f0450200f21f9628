package quatedex.net.msg;

public class IpcParaArray extends IpcParaSet {

	/**
	 * Type 6 is assigned after the superclass constructor runs.
	 */
	public IpcParaArray() { type = 6; }
	public IpcParaArray(String tag) { super(tag); type = 6; }	
	public IpcParaArray(byte[] msg, int moffset) { super(msg, moffset); }	

}
