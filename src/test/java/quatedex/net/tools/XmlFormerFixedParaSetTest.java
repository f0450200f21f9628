/*
 * Parses an XML record whose leaves carry len and typ into a FixedParaSet, then checks its bytes,
 * its rendering back to XML, padding and a rejected layout.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import org.junit.Test;

import quatedex.net.msg.FixedParaSet;

public class XmlFormerFixedParaSetTest {

    @Test
    public void parsesLayoutAndRendersBack() {
        String xml = "<rec><code len=\"4\" typ=\"ASC\">AB12</code>"
            + "<body><flag len=\"2\" typ=\"HEX\">0x0A0B</flag></body></rec>";
        FixedParaSet set = XmlFormer.toFixedParaSet(xml);
        // "AB12" as ASC gives four bytes, and "0x0A0B" as HEX gives two. The nested body leaf
        // follows code in document order.
        byte[] expected = { 'A', 'B', '1', '2', 0x0A, 0x0B };
        assertArrayEquals(expected, set.getBytes());

        String rendered = XmlFormer.toXmlString(set);
        assertTrue(rendered.contains("<code len=\"4\" typ=\"ASC\">AB12</code>"));
        assertTrue(rendered.contains("<flag len=\"2\" typ=\"HEX\">0x0A0B</flag>"));
        assertArrayEquals(expected, XmlFormer.toFixedParaSet(rendered).getBytes());

        set.setValue("code", "AB");
        // The two-character value is padded with zero bytes to the declared len of 4.
        assertArrayEquals(new byte[] { 'A', 'B', 0, 0 }, XmlFormer.toFixedParaSet(XmlFormer.toXmlString(set)).getBytes("code"));

        // A leaf without len makes the parse return null.
        assertNull(XmlFormer.toFixedParaSet("<rec><code typ=\"ASC\">AB</code></rec>"));
    }
}
