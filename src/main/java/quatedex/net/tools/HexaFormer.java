/*
 * Converts between bytes or numbers and hexadecimal text, pads hex strings to a width and renders
 * byte dumps; before parsing, removePrefix strips a leading "0x" or "H'" from the input.
 */
package quatedex.net.tools;

// 2 hex characters = 1 byte

public class HexaFormer {

	//
	// byte -> string
	//
	public static String toString(byte aValue) {
		char[] raw = new char[2];
		// The byte is sign-extended to an int and the masks keep only its two nibbles, so
		// (byte)0xAB gives "AB" and -1 gives "FF".
		raw[0] = Character.forDigit((0xF0 & aValue) >> 4, 16);
		raw[1] = Character.forDigit(0x0F & aValue, 16);
		return new String(raw).toUpperCase();
	}

	//
	// int/long -> string
	//
	public static String toString(int aValue) {
		// The result is lowercase and unpadded; a negative value gives its two's-complement form,
		// so -1 gives "ffffffff".
		return Integer.toHexString(aValue);
	}

	public static String toString(long aValue) {
		return Long.toHexString(aValue);
	}

	//
	// byte[] -> string
	//
	public static String toString(byte[] aBuffer, int aOffset, int aSize) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < aSize; i++) {
			result.append(toString(aBuffer[aOffset + i]));
		}
		return result.toString();
	}

	public static String toString(byte[] aBuffer) {
		return toString(aBuffer, 0, aBuffer.length);
	}

	//
	// hexa string -> int/long
	//
	public static int toInt(String aHexa) {
		// Integer.parseInt rejects values above int's signed range, so "FFFFFFFF" throws
		// NumberFormatException here, while toLong accepts it.
		return Integer.parseInt(removePrefix(aHexa), 16);
	}

	public static long toLong(String aHexa) {
		return Long.parseLong(removePrefix(aHexa), 16);
	}

	//
	// hexa string -> byte[]
	//
	// left-pads with '0' up to the specified size; extra trailing characters are ignored.
	public static void toBytes(byte[] aBuffer, int aOffset, int aSize, String aHexa) {
		StringBuffer temp = new StringBuffer();
		String hexa = removePrefix(aHexa);
		// Pads the digits on the left to aSize*2 characters: with aSize 2, "H'ABC" becomes "0ABC"
		// and writes 0x0A, 0xBC; with aSize 1, "ABCD" gets no padding and only "AB" is written.
		for (int length = hexa.length(); length < aSize * 2; length++) {
			temp.append("0");
		}
		temp.append(hexa);
		String data = temp.toString();
		int size = data.length() / 2;
		if (size > aSize) {
			size = aSize;
		}
		for (int i = 0; i < size; i++) {
			aBuffer[aOffset + i] = (byte) toInt(data.substring(2 * i, 2 * i + 2));
		}
	}

	public static void toBytes(byte[] aBuffer, int aOffset, String aHexa) {
		// hexa = 123 -> 0123
		String temp = removePrefix(aHexa);
		if (temp.length() % 2 != 0) {
			temp = "0" + temp;
		}
		// The original string is passed on because the callee strips the prefix again; "123" pads
		// to length 4, which gives two bytes, 0x01 and 0x23.
		toBytes(aBuffer, aOffset, temp.length() / 2, aHexa);
	}

	//
	// remove hexa leading format
	//
	public static String removePrefix(String aHexa) {
		// The prefix test ignores case, so "h'" and "0x" are removed too.
		return (aHexa.toUpperCase().startsWith("H'") || aHexa.toUpperCase().startsWith("0X"))
			? aHexa.substring(2)
			: aHexa;
	}

	//
	// fill / append character + hexa string -> hexa string, it must be unpacked.
	//
	public static String fill(int aSize, char aChar, String aHexa) {
		String temp = removePrefix(aHexa);
		// When the text already has aSize characters or more, the count is zero or negative and
		// the text comes back unchanged, not cut; fill(4, 'F', "0x12") gives "FF12".
		int size = aSize - temp.length();
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < size; i++) {
			result.append(Character.toString(aChar));
		}
		result.append(temp);
		return result.toString();
	}

	public static String append(int aSize, char aChar, String aHexa) {
		String temp = removePrefix(aHexa);
		int size = aSize - temp.length();
		StringBuffer result = new StringBuffer();
		result.append(temp);
		for (int i = 0; i < size; i++) {
			result.append(Character.toString(aChar));
		}
		return result.toString();
	}

	//
	// fillBCDCharacter + hexa string -> hexa string, it must be unpacked.
	//
	public static String fill0(int aSize, String aHexa) {
		return fill(aSize, '0', aHexa);
	}

	public static String fillF(int aSize, String aHexa) {
		return fill(aSize, 'F', aHexa);
	}

	public static String append0(int aSize, String aHexa) {
		return append(aSize, '0', aHexa);
	}

	public static String appendF(int aSize, String aHexa) {
		return append(aSize, 'F', aHexa);
	}

	//
	// dump
	//
	public static String dump(byte[] aBuffer, int aSize) {

		// A null buffer or a zero size gives an empty string.
		if (aBuffer == null || aSize == 0) {
			return "";
		}

		StringBuffer result = new StringBuffer();
		String title = "[INDEX] 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19";

		result.append(TextFormer.toLine(title));result.append(TextFormer.ln());
		result.append(TextFormer.ln(title));result.append(TextFormer.toLine(title, '-'));result.append(TextFormer.ln());

		int i = 0;
		for (i = 0; i < aSize; i++) {
			// Twenty bytes go on each row, and each row starts with the index of its first byte as
			// a five-digit label from TextFormer.fillZero.
			if (i % 20 == 0) {
				result.append("[" + TextFormer.fillZero(5, i) + "] ");
			}
			result.append(toString(aBuffer[i]) + " ");
			if (i % 20 == 19) {
				result.append(TextFormer.ln());
			}
		}
		// The closing newline is added only for a partial last row, since a full row already ended
		// with one.
		if (i % 20 != 0) {
			result.append(TextFormer.ln());
		}

		result.append(TextFormer.toLine(title));

		return result.toString();
	}
}
