package quatedex.net.tools;

 /**
 *  ¼ø¼­ : [¹Ù»ç¸ñ]->[½Ç¼ö]->[Á¤¼ö]->[¹®ÀÚ¿­]
 *         [½Ç¼ö]<=>[Á¤¼ö]
 *
 */

/**
 * 	BigEndian
 * 
 *	¹ÙÀÌÆ® ¹è¿­-¼ýÀÚ, ¹ÙÀÌÆ® ¹è¿­-¹®ÀÚ¿­ °£ÀÇ º¯È¯À» Çü½Ä¿¡ ¸ÂÃç ref-°ªÀ¸·Î ¹Ýº¹
 */
public class BigEndian {

	/**
	 *	Default character set : UTF-8
	 */
	public static final String CHARSET = "UTF-8";

	
	/**
	 * 	ºüÁø °ÍÀÌ ¾ø´Â Á¤¼ö¸¦ ¹ÙÀÌÆ® ¹è¿­·Î º¯È¯ÇÑ´Ù.(position ±âÁØÀÌ ¾Æ´Ô)
	 * @param r : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @param start : ¹è¿­ÀÇ ½ÃÀÛ À§Ä¡
	 * @param length : ¹è¿­ ½ÃÀÛ À§Ä¡ ÀÌÈÄÀÇ ±æÀÌ
	 * @param value : ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static void toBytes(byte[] r, int start, int length, int value){
		// Masking to an unsigned long keeps a negative int from sign-extending, so -1 is written
		// as 0xffffffff, not as all-ones across a wider field.
		toBytes( r, start, length, (long) value & 0xffffffffL );
	}
	
	/**
	 * 	ºüÁø °ÍÀÌ ¾ø´Â Á¤¼ö¸¦ ¹ÙÀÌÆ® ¹è¿­·Î º¯È¯ÇÑ´Ù.(position ±âÁØÀÌ ¾Æ´Ô)
	 * @param r : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @param start : ¹è¿­ÀÇ ½ÃÀÛ À§Ä¡
	 * @param length : ¹è¿­ ½ÃÀÛ À§Ä¡ ÀÌÈÄÀÇ ±æÀÌ
	 * @param value : ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static void toBytes(byte[] r, int start, int length, long value){
		// Shift for the first, most significant byte: length 4 gives 24, then 16, 8 and 0. Only
		// lengths 1 to 8 give a plain big-endian layout, since long shift counts are taken mod 64.
		int n = (length-1) << 3; // ((length-1)*8)
		// The byte cast keeps the low 8 bits of each shifted value, so only the low length bytes
		// of value are written and higher ones are dropped.
		for(int i=0; i<length; i++, n-=8) r[start+i] = (byte) (value >> n);
	}

	/**
	 * 	¹®ÀÚ¿­À» ¹ÙÀÌÆ® ¹è¿­·Î º¯È¯ÇÑ´Ù.
	 * @param r : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @param start : ¹è¿­ÀÇ ½ÃÀÛ À§Ä¡
	 * @param length : ¹è¿­ ½ÃÀÛ À§Ä¡ ÀÌÈÄÀÇ ±æÀÌ
	 * @param data : ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static void toBytes(byte[] r, int start, int length, String data) {
		// A null string leaves r untouched, so the field keeps whatever bytes it already held.
		if(data==null) return;
		try {
			byte[] bytes = data.getBytes();
			int len = length;
			if(bytes.length < len) len = bytes.length; // copy no more bytes than the string has
			System.arraycopy(bytes, 0, r, start, len);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * 	¹®ÀÚ¿­À» ¹ÙÀÌÆ® ¹è¿­·Î º¯È¯ÇÑ´Ù.
	 * @param r : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @param start : ¹è¿­ÀÇ ½ÃÀÛ À§Ä¡
	 * @param data : ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static void toBytes(byte[] r, int start, String data) {
		if(data==null) return;
		toBytes(r, start, data.getBytes().length, data); // the byte count, not the char count
	}

	/**
	 * 	¹ÙÀÌÆ®¿­À» Á¤¼ö·Î º¯È¯ÇÑ´Ù.
	 * @param r : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @param start : ¹è¿­ÀÇ ½ÃÀÛ À§Ä¡
	 * @param length : ¹è¿­ ½ÃÀÛ À§Ä¡ ÀÌÈÄÀÇ ±æÀÌ
	 * @return	: ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static int toInt(byte[] r, int start, int length) {
		// Keeps the low 32 bits, so with length above 4 the leading bytes are lost, and 4 bytes
		// with the top bit set give a negative int.
		return (int)(toLong(r, start, length) & 0xffffffffL);
	}
	
	/**
	 * 	¹ÙÀÌÆ®¿­À» Á¤¼ö·Î º¯È¯ÇÑ´Ù.
	 * @param r : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @param start : ¹è¿­ÀÇ ½ÃÀÛ À§Ä¡
	 * @param length : ¹è¿­ ½ÃÀÛ À§Ä¡ ÀÌÈÄÀÇ ±æÀÌ
	 * @return	: ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static long toLong(byte[] r, int start, int length) {
		long result = 0L;
		byte[] bytes = new byte[length];
		System.arraycopy(r, start, bytes, 0, length);
		long mask=0xffL;
		int n= (bytes.length-1) << 3;
		for(int i=0; i<bytes.length; i++, n-=8) {
			// Masking with the shifted 0xff removes the sign bits a negative byte brings, e.g.
			// byte 0x80 at n=0 adds 128, not -128.
			result += ((long)bytes[i] << n) & (mask << n);
		}
		return result;
	}

	/**
	 * 	¹ÙÀÌÆ®¿­À» ¹®ÀÚ¿­·Î º¯È¯ÇÑ´Ù.
	 * @param r : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @param start : ¹è¿­ÀÇ ½ÃÀÛ À§Ä¡
	 * @param length : ¹è¿­ ½ÃÀÛ À§Ä¡ ÀÌÈÄÀÇ ±æÀÌ
	 * @return	: ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static String toString(byte[] r, int start, int length) {
		try {
			String data = new String(r, start, length);
			// Padding on either side is trimmed; an all-blank field returns null rather than an
			// empty string.
			if(data == null || data.trim().equals("")) return null;
			return data.trim();
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}
	
	/**
	 * 	¹ÙÀÌÆ®¸¦ HEX °ªÀÇ ¹®ÀÚ¿­·Î º¯È¯ÇÑ´Ù.
	 * @param data	: HEX °ªÀÇ ¹®ÀÚ¿­·Î º¯È¯µÈ °ø
	 * @return	: ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static String toHexString(byte data) {
		char[] result = new char[2];
		// Masking before the shift keeps a negative byte's sign out of the high digit; forDigit
		// gives lowercase a-f, e.g. -1 becomes "ff".
		result[0] = Character.forDigit((0xf0 & data) >> 4, 16);
		result[1] = Character.forDigit((0x0f & data), 16);
		return new String(result);
	}

	/**
	 * 	¹ÙÀÌÆ®¿­À» HEX °ªÀÇ ¹®ÀÚ¿­·Î º¯È¯ÇÑ´Ù.
	 * @param src : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @param start : ¹è¿­ÀÇ ½ÃÀÛ À§Ä¡
	 * @param length : ¹è¿­ ½ÃÀÛ À§Ä¡ ÀÌÈÄÀÇ ±æÀÌ
	 * @return	: ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static String toHexString(byte[] src, int start, int length) {
		StringBuffer buf = new StringBuffer();
		for (int i=start; i < start+length; i++) buf.append(toHexString(src[i]));
		return buf.toString();
	}

	/**
	 * 	¹ÙÀÌÆ®¿­À» HEX °ªÀÇ ¹®ÀÚ¿­·Î º¯È¯ÇÑ´Ù.
	 * @param src : Çü½ÄÀÌ Áö°¡Áø ¹ÙÀÌÆ®¿­
	 * @return	: ¹ÙÀÌÆ®¿­·Î º¯È¯µÈ °ø
	 */
	public static String toHexString(byte[] src) {
		return toHexString(src, 0, src.length);
	}
	

}
