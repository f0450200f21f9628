/*
 * Reads a file in one of two ways: an instance that keeps one stream open between open() and
 * close(), or static helpers that open, read once and close within each call. The instance path
 * expects open() before read(int) and close() at the end; each read returns a new array sized to
 * the bytes actually read, or null at end of file or on error. The record reader treats the file
 * as back-to-back records of event.getSize() bytes, numbered from 1.
 */
package quatedex.net.tools;

import quatedex.net.msg.MsgInterface;

import java.io.File;
import java.io.FileInputStream;

/**
 * [ DataReader ]
 */
public class DataReader {
	private FileInputStream reader;
	private String bin;

	/**
	 * Constructor
	 */
	public DataReader(String name) {
		bin = name;
	}

	/**
	 * Constructor
	 */
	public DataReader(String path, String name) {
		this(path + "/" + name);
	}

	/**
	 * 파일 사이즈 값을 모난 long값을 int형으로 변형시킨다.
	 */
	public synchronized int size() {
		File file = new File(bin);
		if (file.exists())	return (int) file.length(); // getting size 몇 byte이냐
		else         			return 0;
	}

	/**
	 * 파일을 오픈한다.
	 */
	public synchronized boolean open() {
		try {
			if (!(new File(bin)).exists())	return false;
			reader = new FileInputStream(bin);
			return true;
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}

	/**
	 * 파일을 블록단위로 읽어들인다.
	 */
	public synchronized byte[] read(int blockSize) {
		try {
			byte[] block = new byte[blockSize];
			int count = reader.read(block, 0, blockSize);
			// A count of 0 or -1 means end of file; it becomes null, so callers can loop until
			// read returns null.
			if (count <= 0) return null;
			byte[] ret = new byte[count];
			System.arraycopy(block, 0, ret, 0, count);
			return ret;
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	/**
	 * 파일을 닫는다.
	 */
	public synchronized boolean close() {
		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
			return true;
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}
	
	
	/**
	 * get size of file
	 */
	public static int size(String file) {
		File f = new File(file);
		if(f.exists()) return (int)f.length();
		else return 0;
	}

	/**
	 * read block of file
	 */
	public static boolean read(String file, byte[] block, int offset, int length) {
		try (FileInputStream inStrm = new FileInputStream(file)) {
			int count = inStrm.read(block, offset, length);
			// Returns false unless a single read call fills exactly length bytes at offset.
			if(count != length) return false;
			else return true;
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}

	/**
	 * read the seq-th record of file into event
	 */
	public static boolean read(String file, MsgInterface event, int seq) {
		try (FileInputStream inStrm = new FileInputStream(file)) {
			byte[] block = new byte[event.getSize()];
			// Records are numbered from 1, so seq 3 with 100-byte records skips 200 bytes. A seq
			// of 0 or less reads the first record.
			if(seq>0) inStrm.skip(block.length * (seq-1));
			int count = inStrm.read(block, 0, block.length);
			if(count != block.length) return false;
			else {
				event.toObject(block, 0);
				return true;
			}
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}
	
}
