/*
 * Checks that XmlFormer turns XML into an XmlParaSet with typed getters, attributes and repeated
 * tags. It also checks that rendering gives back the same structure, and that the upper and lower
 * case variants change only tag and attribute names, never values.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import org.junit.Test;

import quatedex.net.msg.XmlPara;
import quatedex.net.msg.XmlParaSet;

public class XmlFormerTest {

    /**
     * The fixture covers an int, a value past int range, a float, an escaped ampersand, leading
     * zeros, a long decimal and a repeated tag with attributes.
     */
    private static final String XML = "<msg ver=\"2\"><head><id>42</id><big>3000000000</big><rate>1.5</rate>"
        + "<name>kim &amp; lee</name><code>007</code><pi>3.14159265358979</pi></head><item n=\"1\">a</item><item n=\"2\">b</item></msg>";

    @Test
    public void parsesTypesAndRendersBack() {
        XmlParaSet set = XmlFormer.toXmlParaSet(XML);
        assertEquals("msg", set.getTag());
        assertEquals(2, set.getIntAttr("ver"));
        XmlParaSet head = (XmlParaSet) set.getPara("head");
        assertEquals(42, head.getIntValue("id"));
        assertEquals(3000000000L, head.getLongValue("big"));
        assertEquals(1.5f, head.getFloatValue("rate"), 0f);
        assertEquals("kim & lee", head.getValue("name"));
        // Non-numeric text reads as 0 from getIntValue.
        assertEquals(0, head.getIntValue("name"));
        XmlPara[] items = set.getParas("item");
        assertEquals(2, items.length);
        assertEquals("b", items[1].getValue());
        assertEquals("2", items[1].getAttr("n"));

        String xml = XmlFormer.toXmlString(set);
        assertTrue(xml.contains("<name>kim &amp; lee</name>"));
        // Leading zeros and every decimal digit come back exactly as written.
        assertTrue(xml.contains("<code>007</code>") && xml.contains("<pi>3.14159265358979</pi>"));
        assertTrue(xml.contains("<item n=\"2\">b</item>"));
        // Comparing toDebug output checks that the rendered XML parses back to the same set.
        assertEquals(set.toDebug(), XmlFormer.toXmlParaSet(xml).toDebug());

        // Mismatched tags make the parse return null.
        assertNull(XmlFormer.toXmlParaSet("<a><b></a>"));
    }

    @Test
    public void upperAndLowerCaseTheNamesOnly() {
        XmlParaSet upper = XmlFormer.toUpperXmlParaSet(XML);
        assertEquals("MSG", upper.getTag());
        assertEquals("HEAD", upper.get(0).getTag());
        assertEquals("VER", upper.getAttr(0).getTag());
        // Children are head(0), item(1) and item(2), so index 2 is the second item and its value
        // "b" keeps its case.
        assertEquals("b", upper.get(2).getValue());

        XmlParaSet lower = XmlFormer.toLowerXmlParaSet("<MSG A=\"X\"><B>Y</B></MSG>");
        assertEquals("msg", lower.getTag());
        assertEquals("b", lower.get(0).getTag());
        assertEquals("Y", lower.getValue("b"));

        XmlParaSet set = XmlFormer.toXmlParaSet(XML);
        // The upper case writer capitalizes tag and attribute names but leaves the value "a"
        // alone.
        assertTrue(XmlFormer.toUpperXmlString(set).contains("<ITEM N=\"1\">a</ITEM>"));
        assertTrue(XmlFormer.toLowerXmlString(upper).contains("<item n=\"1\">a</item>"));
    }
}
