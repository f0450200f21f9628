/*
 * Tests IpcParaSet, a tree of tagged values with attributes that is encoded to bytes and decoded
 * back. The tests check the value types chosen on decode, the masking of card numbers in debug
 * text, and how setters treat missing, plain and nested names.
 */
package quatedex.net.msg;

import static org.junit.Assert.*;

import org.junit.Test;

public class IpcParaSetTest {

    @Test
    public void roundTripsThroughBytes() {
        IpcParaSet root = new IpcParaSet("req");
        root.setAttr("ver", 1);
        IpcParaSet addr = new IpcParaSet("addr");
        addr.addPara(new IpcPara("city"));
        addr.setValue("city", "Seoul");
        IpcParaArray items = new IpcParaArray("items");
        IpcParaSet item = new IpcParaSet("item");
        item.addPara(new IpcPara("no"));
        item.setValue("no", 2);
        items.addPara(item);
        // Adds several children at once, including a nested set and an array of sets.
        root.addPara(new IpcPara[] { new IpcPara("name"), new IpcPara("age"), new IpcPara("id"), new IpcPara("rate"),
            new IpcPara("card_no"), addr, items });
        root.setValue("name", "kim");
        root.getPara("name").setAttr("lang", "ko");
        // The digit string "42" comes back typed as an int after the round trip.
        root.setValue("age", "42");
        // 3000000000 does not fit in an int, so it is stored and decoded as a long.
        root.setValue("id", 3000000000L);
        root.setValue("rate", 1.5f);
        root.setValue("card_no", "1234");

        IpcParaSet back = new IpcParaSet(root.getBytes(), 0);

        assertEquals("req", back.getTag());
        assertEquals(1, back.getIntAttr("ver"));
        assertEquals("kim", back.getValue("name"));
        assertEquals("ko", back.getPara("name").getAttr("lang"));
        assertEquals(IpcTlv.TYPE_INT, back.getPara("age").getType());
        assertEquals(42, back.getIntValue("age"));
        assertEquals(IpcTlv.TYPE_LNG, back.getPara("id").getType());
        assertEquals(3000000000L, back.getLongValue("id"));
        assertEquals(IpcTlv.TYPE_FLT, back.getPara("rate").getType());
        assertEquals(1.5f, back.getFloatValue("rate"), 0f);
        assertEquals("Seoul", ((IpcParaSet) back.getPara("addr")).getValue("city"));
        IpcParaSet arr = (IpcParaSet) back.getPara("items");
        assertTrue(arr instanceof IpcParaArray);
        assertEquals(2, ((IpcParaSet) arr.get(0)).getIntValue("no"));
        // Debug text replaces a card_no value with one star per character, here four.
        assertTrue(back.toDebug().contains("[card_no=****]"));
    }

    @Test
    public void settersKeepTextAndTypesAndReplaceSets() {
        IpcParaSet root = new IpcParaSet("req");
        root.addPara(new IpcPara[] { new IpcPara("code"), new IpcPara("n"), new IpcPara("flat") });
        // Setting a name that the set does not hold is ignored for both text and int values.
        root.setValue("missing", "x");
        root.setValue("missing", 1);
        // Text values keep their leading zeros, so "007" is not read as the number 7.
        root.setValue("code", "007");
        assertEquals("007", root.getValue("code"));

        IpcPara n = new IpcPara("n");
        n.setValue(5);
        root.setPara("n", n);
        assertEquals(5, root.getIntValue("n"));

        IpcParaSet sub = new IpcParaSet("sub");
        sub.addPara(new IpcPara("a"));
        root.setPara("sub", sub);
        IpcParaSet again = new IpcParaSet("sub");
        again.addPara(new IpcPara("a"));
        // A second set under the same name replaces the first instead of adding to it, so "sub"
        // still holds one child.
        root.setPara("sub", again);
        assertEquals(1, ((IpcParaSet) root.getPara("sub")).size());
        IpcParaSet flat = new IpcParaSet("flat");
        // A set given for a name that holds a plain value is stored as that very object.
        root.setPara("flat", flat);
        assertSame(flat, root.getPara("flat"));

        IpcParaArray items = new IpcParaArray("items");
        IpcParaSet item = new IpcParaSet("item");
        item.addPara(n);
        items.addPara(item);
        root.addPara(items);
        // getValuedSet keeps the parts that hold values, and an array stays an IpcParaArray in the
        // result.
        IpcParaSet valued = IpcParaSet.getValuedSet(root);
        assertTrue(valued.getPara("items") instanceof IpcParaArray);
        assertEquals(5, valued.getIntValue("n"));
    }
}
