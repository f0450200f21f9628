/*
 * Tests HexaFormer's hex text to byte and number conversions and its offset-labelled dump. Also
 * tests BigEndian and LittleEndian conversions of integers, floats and strings at given offsets
 * and widths.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class HexaFormerTest {

    @Test
    public void convertsHexTextAndBytes() {
        byte[] b = new byte[3];
        // Odd-length "0xABC" is right-aligned in 3 bytes as 00 0A BC.
        HexaFormer.toBytes(b, 0, 3, "0xABC");
        assertArrayEquals(new byte[] { 0, 0x0A, (byte) 0xBC }, b);
        assertEquals("000ABC", HexaFormer.toString(b));
        // Without a width, "h'123" takes two bytes from offset 1, 01 23, and byte 0 is left as it
        // was.
        HexaFormer.toBytes(b, 1, "h'123");
        assertArrayEquals(new byte[] { 0, 0x01, 0x23 }, b);
        assertEquals(31, HexaFormer.toInt("0x1F"));
        assertEquals(0xFFFFFFFFL, HexaFormer.toLong("FFFFFFFF"));
        // fill0 drops the 0x prefix and left-pads with zeros, while appendF right-pads with F.
        assertEquals("0000AB", HexaFormer.fill0(6, "0xAB"));
        assertEquals("ABFF", HexaFormer.appendF(4, "AB"));

        byte[] data = new byte[21];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        String dump = HexaFormer.dump(data, data.length);
        assertTrue(dump.contains("[00000] 00 01 02 "));
        // Byte 20, value 0x14, starts a row labelled [00020] and ends the dump.
        assertTrue(dump.contains("[00020] 14 " + TextFormer.ln()));
    }

    @Test
    public void convertsBigAndLittleEndian() {
        byte[] b = new byte[8];
        BigEndian.toBytes(b, 0, 4, 0x01020304);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Arrays.copyOf(b, 4));
        BigEndian.toBytes(b, 0, 4, -1);
        assertEquals(-1, BigEndian.toInt(b, 0, 4));
        // The same four FF bytes read as -1 by toInt but as 0xFFFFFFFF by toLong, with no sign
        // extension.
        assertEquals(0xFFFFFFFFL, BigEndian.toLong(b, 0, 4));
        BigEndian.toBytes(b, 0, 8, 0x0102030405060708L);
        assertEquals(0x0102030405060708L, BigEndian.toLong(b, 0, 8));

        LittleEndian.toBytes(b, 0, 2, 0x0102);
        // Little endian puts the low byte first, so 0x0102 is stored as 02 01.
        assertArrayEquals(new byte[] { 2, 1 }, Arrays.copyOf(b, 2));
        assertEquals(0x0102, LittleEndian.toInt(b, 0, 2));
        LittleEndian.toBytes(b, 0, 8, -2L);
        assertEquals(-2L, LittleEndian.toLong(b, 0, 8));
        LittleEndian.toBytes(b, 0, 4, 1.5f);
        assertEquals(1.5f, LittleEndian.toFloat(b, 0, 4), 0f);

        byte[] s = new byte[6];
        BigEndian.toBytes(s, 1, 4, "ab");
        // Text written at offset 1 reads back as "ab" from the full 6 bytes, with the zero bytes
        // around it dropped.
        assertEquals("ab", BigEndian.toString(s, 0, 6));
        LittleEndian.toBytes(s, 0, "      ");
        // Text made only of spaces reads back as null.
        assertNull(LittleEndian.toString(s, 0, 6));
        BigEndian.toBytes(s, 0, "\u00e9\u00e9");
        LittleEndian.toBytes(s, 4, "\u00e9");
        // Each é takes two bytes, so writes at offsets 0 and 4 fill all six bytes and read back as
        // three é.
        assertEquals("\u00e9\u00e9\u00e9", BigEndian.toString(s, 0, 6));
    }
}
