/*
 * Tests FixedParaSet, a record of fixed-width fields laid out back to back in declaration order. A
 * record is filled through setValue, turned into bytes and read back into a fresh record of the
 * same layout. Text fields are padded or cut to their width, and hex fields are written as
 * big-endian numbers.
 */
package quatedex.net.msg;

import static org.junit.Assert.*;

import org.junit.Test;

public class FixedParaSetTest {

    /**
     * Builds a 16-byte layout from four fields: 4 ASCII, 2 hex, 4 hex and 6 ASCII bytes.
     */
    private static FixedParaSet record() {
        FixedParaSet set = new FixedParaSet("rec");
        set.addPara(new FixedPara("code", 4, FixedPara.ASC));
        set.addPara(new FixedPara("flag", 2, FixedPara.HEX));
        set.addPara(new FixedPara("num", 4, FixedPara.HEX));
        set.addPara(new FixedPara("name", 6, FixedPara.ASC));
        return set;
    }

    @Test
    public void layoutRoundTripAndPadding() {
        FixedParaSet set = record();
        set.setValue("code", "AB");
        set.setValue("flag", "0x0A0B");
        set.setValue("num", 258);
        set.setValue("name", "TOOLONGNAME");

        byte[] bytes = set.getBytes();
        // "AB" is padded with zero bytes to width 4. 258 is 0x0102, so it becomes 00 00 01 02 in
        // four bytes. "TOOLONGNAME" is cut to its first six bytes.
        assertArrayEquals(new byte[] { 'A', 'B', 0, 0, 0x0A, 0x0B, 0, 0, 1, 2, 'T', 'O', 'O', 'L', 'O', 'N' }, bytes);

        FixedParaSet back = record();
        back.toObject(bytes, 0);
        assertEquals("0x0A0B", back.getValue("flag"));
        assertEquals(258, back.getIntValue("num"));
        assertEquals("TOOLON", back.getValue("name"));
        // An unknown name reads as an empty string, and setting it is ignored without an
        // exception.
        assertEquals("", back.getValue("missing"));
        back.setValue("missing", "x");
    }

    @Test
    public void setParaCopiesAFieldAndAppendsToASet() {
        FixedParaSet set = record();
        FixedParaSet sub = new FixedParaSet("sub");
        set.addPara(sub);

        FixedPara p = new FixedPara("code", 4, 0);
        p.setValue("0999");
        // Setting a plain field by name takes over the given field's value, "0999".
        set.setPara("code", p);
        assertEquals("0999", set.getValue("code"));

        FixedParaSet more = new FixedParaSet("sub");
        more.addPara(new FixedPara("x", 3, FixedPara.ASC));
        // Setting a nested set by name appends the given set's fields to the existing "sub", so
        // the record grows from 16 to 19 bytes.
        set.setPara("sub", more);
        assertEquals(1, sub.size());
        assertEquals(19, set.getSize());
    }
}
