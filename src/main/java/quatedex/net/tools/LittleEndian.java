/*
 * Converts between numbers or strings and little-endian byte fields at an offset in a caller's
 * array, and renders bytes as hex text. The long forms of toBytes and toLong do the work for
 * fields of 1 to 8 bytes. Failures in the string helpers go to Logger and are swallowed.
 */
package quatedex.net.tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LittleEndian {
   public final static String CHARSET = "UTF-8";

   public static void toBytes(byte[] buffer, int offset, int byteSize, int num) {
      // Masking to unsigned keeps sign bits out of wider fields: -1 with byteSize 8 writes FF FF
      // FF FF 00 00 00 00.
      toBytes(buffer, offset, byteSize, (long) num & 0xFFFFFFFFL);
   }

   public static void toBytes(byte[] buffer, int offset, int byteSize, float num) {
      int code = Float.floatToIntBits(num);
      toBytes(buffer, offset, byteSize, code);
   }

   public static void toBytes(byte[] buffer, int offset, int byteSize, long num) {
      // Byte i counted from the top lands at the end of the field, so 0x1234 with byteSize 2
      // writes 34 then 12; bits above byteSize*8 are dropped.
      int power = (byteSize - 1) * 8;
      for (int i = 0; i < byteSize; i++) {
         buffer[offset + byteSize - i - 1] = (byte) (num >> (power - 8 * i));
      }
   }

   public static void toBytes(byte[] buffer, int offset, int len, String msg) {
      if (msg == null)
         return;
      try {
         byte[] copy = msg.getBytes();
         // At most len bytes are copied, and nothing pads or terminates the rest of the field.
         if (copy.length < len)
            len = copy.length;
         System.arraycopy(copy, 0, buffer, offset, len);
      } catch (Exception e) {
         Logger.error(e);
      }
   }

   public static void toBytes(byte[] buffer, int offset, String msg) {
      if (msg == null)
         return;

      // len counts the encoded bytes, so a message with multi-byte chars is written whole.
      int len = msg.getBytes().length;
      toBytes(buffer, offset, len, msg);
   }

   public static int toInt(byte[] buffer, int offset, int byteSize) {
      return (int) (toLong(buffer, offset, byteSize) & 0xFFFFFFFFL);
   }

   public static float toFloat(byte[] buffer, int offset, int byteSize) {
      return ByteBuffer.wrap(buffer, offset, byteSize).order(ByteOrder.LITTLE_ENDIAN).getFloat();
   }

   public static long toLong(byte[] buffer, int offset, int byteSize) {
      long value = 0;
      byte[] array = new byte[byteSize];
      int j = 0;
      for (int i = byteSize - 1; i >= 0; i--)
         array[j++] = buffer[offset + i];

      // The reversal put the most significant byte first; masking each shifted byte undoes sign
      // extension, so bytes 34 12 give 0x1234.
      int power = (byteSize - 1) * 8;
      long mask = 0xFF;
      for (int i = 0; i < byteSize; i++) {
         value += (long) array[i] << power & (mask << power);
         power -= 8;
      }
      return value;
   }

   public static String toString(byte[] buffer, int offset, int len) {
      try {
         String msg = new String(buffer, offset, len);
         // Blank text, such as a zero-filled field, comes back as null rather than as an empty
         // string.
         if (msg == null || msg.trim().equals(""))
            return null;
         return msg.trim();
      } catch (Exception e) {
         Logger.error(e);
         return null;
      }
   }

   public static String toHexString(byte b) {
      char[] buf = new char[2];
      // Digits are lowercase, so (byte) 0xAB gives "ab".
      buf[0] = Character.forDigit((0xF0 & b) >> 4, 16);
      buf[1] = Character.forDigit((0xF & b), 16);
      return new String(buf);
   }

   public static String toHexString(byte[] message, int offset, int byteSize) {
      StringBuffer sb = new StringBuffer();
      for (int i = offset; i < offset + byteSize; i++) {
         sb.append(toHexString(message[i]));
      }
      return sb.toString();
   }

   public static String toHexString(byte[] message) {
      return toHexString(message, 0, message.length);
   }

}
