/*
 * Tests JSONFormer, which turns a JSON object into an XmlParaSet tagged "root". It also fills an
 * existing set from JSON values and indents JSON text.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

import quatedex.net.msg.XmlPara;
import quatedex.net.msg.XmlParaArray;
import quatedex.net.msg.XmlParaSet;

public class JSONFormerTest {

    /**
     * Mixes strings, a leading-zero string, a long-fraction float, an int, a value beyond int
     * range, a boolean, an object and an array.
     */
    private static final String JSON = "{\"name\":\"kim\",\"code\":\"007\",\"pi\":3.14159265358979,\"age\":42,\"big\":3000000000,\"rate\":1.5,\"ok\":true,"
        + "\"addr\":{\"city\":\"Seoul\"},\"items\":[{\"no\":1},{\"no\":2}]}";

    @Test
    public void convertsObjectsArraysAndValues() throws Exception {
        XmlParaSet set = JSONFormer.jsonToXmlParaSet(JSON);
        assertEquals("root", set.getTag());
        assertEquals("kim", set.getValue("name"));
        assertEquals("007", set.getValue("code"));
        // The float is kept as its full text rather than cut to float precision.
        assertEquals("3.14159265358979", set.getValue("pi"));
        assertEquals(42, set.getIntValue("age"));
        assertEquals(3000000000L, set.getLongValue("big"));
        assertEquals(1.5f, set.getFloatValue("rate"), 0f);
        assertEquals("true", set.getValue("ok"));
        assertEquals("Seoul", ((XmlParaSet) set.getPara("addr")).getValue("city"));
        XmlParaSet items = (XmlParaSet) set.getPara("items");
        assertTrue(items instanceof XmlParaArray);
        // Array elements are tagged by their index, so the second item is "1".
        assertEquals("1", items.get(1).getTag());
        assertEquals(2, ((XmlParaSet) items.get(1)).getIntValue("no"));

        // A top-level JSON array is not converted and gives null.
        assertNull(JSONFormer.jsonToXmlParaSet("[{\"a\":1}]"));

        XmlParaSet params = new XmlParaSet("p");
        params.addPara(new XmlPara[] { new XmlPara("name"), new XmlPara("missing") });
        params.setValue("missing", "old");
        // Names found in the JSON take its values, and names missing from it are set to empty
        // strings.
        JSONFormer.setJsonParams(params, (JSONObject) new JSONParser().parse(JSON));
        assertEquals("kim", params.getValue("name"));
        assertEquals("", params.getValue("missing"));
    }

    @Test
    public void stylesWithIndent() {
        // Styled output indents by three spaces and writes " : " between key and value.
        assertEquals("{\n   \"a\" : [\n      1,\n      2\n   ]\n}", JSONFormer.toStyledString("{\"a\":[1,2]}"));
    }
}
