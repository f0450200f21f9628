/*
 * Tests XmlParaSet round trips through bytes. It also covers value typing, password masking in
 * debug text, and deep copy. Further checks cover clearing values and getValuedSet, which keeps
 * only the parts that carry values.
 */
package quatedex.net.msg;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmlParaSetTest {

    @Test
    public void roundTripsThroughBytes() {
        XmlParaSet root = new XmlParaSet("req");
        root.setAttr("ver", "1");
        XmlParaSet addr = new XmlParaSet("addr");
        addr.addPara(new XmlPara("city"));
        addr.setValue("city", "Seoul");
        XmlParaArray items = new XmlParaArray("items");
        // Adds two array items whose "no" values are 1 and 2, so the second item can be told apart
        // after decoding.
        for (int i = 1; i <= 2; i++) {
            XmlParaSet item = new XmlParaSet("item");
            item.addPara(new XmlPara("no"));
            item.setValue("no", i);
            items.addPara(item);
        }
        root.addPara(new XmlPara[] { new XmlPara("name"), new XmlPara("age"), new XmlPara("id"), new XmlPara("rate"),
            new XmlPara("passwd"), addr, items });
        root.setValue("name", "kim");
        root.getPara("name").setAttr("lang", "ko");
        root.setValue("age", "42");
        // 3000000000 exceeds the int range and comes back typed as a long.
        root.setValue("id", 3000000000L);
        root.setValue("rate", 1.5f);
        root.setValue("passwd", "secret");

        // Decoding starts at offset 0 of the encoded buffer.
        byte[] bytes = root.getBytes();
        XmlParaSet back = new XmlParaSet(bytes, 0);

        assertEquals("req", back.getTag());
        assertEquals("1", back.getAttr("ver"));
        assertEquals("kim", back.getValue("name"));
        assertEquals(XmlTlv.TYPE_STR, back.getPara("name").getType());
        assertEquals("ko", back.getPara("name").getAttr("lang"));
        assertEquals(XmlTlv.TYPE_INT, back.getPara("age").getType());
        assertEquals(42, back.getIntValue("age"));
        assertEquals(XmlTlv.TYPE_LNG, back.getPara("id").getType());
        assertEquals(3000000000L, back.getLongValue("id"));
        assertEquals(XmlTlv.TYPE_FLT, back.getPara("rate").getType());
        assertEquals(1.5f, back.getFloatValue("rate"), 0f);
        assertEquals("Seoul", ((XmlParaSet) back.getPara("addr")).getValue("city"));
        XmlParaSet arr = (XmlParaSet) back.getPara("items");
        assertTrue(arr instanceof XmlParaArray);
        assertEquals(2, arr.size());
        assertEquals(2, ((XmlParaSet) arr.get(1)).getIntValue("no"));

        // Debug text masks passwd with one star per character, six for "secret", and never shows
        // the value.
        assertTrue(back.toDebug().contains("[passwd=******]"));
        assertFalse(back.toDebug().contains("secret"));

        XmlParaSet copy = new XmlParaSet();
        XmlParaSet.copy(back, copy);
        // The copy re-encodes to the same bytes, which shows that copy carries tags, attributes,
        // types and order.
        assertArrayEquals(bytes, copy.getBytes());

        // clear empties values at every depth but keeps the structure, so nested "city" reads as
        // an empty string.
        XmlParaSet.clear(copy);
        assertEquals("", copy.getValue("name"));
        assertEquals("", ((XmlParaSet) copy.getPara("addr")).getValue("city"));
        copy.setValue("age", 7);
        XmlParaSet valued = XmlParaSet.getValuedSet(copy);
        // After clear, only "age" holds a value, so the valued set has one child but still carries
        // the root's "ver" attribute.
        assertEquals(1, valued.size());
        assertEquals("7", valued.getValue("age"));
        assertEquals("1", valued.getAttr("ver"));

        ((XmlParaSet) ((XmlParaSet) copy.getPara("items")).get(0)).setValue("no", 9);
        // Once an array item has a value, the valued set keeps "items" as an XmlParaArray.
        valued = XmlParaSet.getValuedSet(copy);
        assertEquals(7, valued.getIntValue("age"));
        assertTrue(valued.getPara("items") instanceof XmlParaArray);
    }
}
