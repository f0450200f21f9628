package quatedex.net.example;

import quatedex.net.msg.XmlParaSet;
import quatedex.net.tools.HexaFormer;
import quatedex.net.tools.JSONFormer;
import quatedex.net.tools.XmlDocument;
import quatedex.net.tools.XmlFormer;

/**
 * Reads an XML or JSON file into an XmlParaSet, prints it, its TLV bytes and the XML of the set
 * decoded back from those bytes.
 */
public class Example {
    public static void main(String[] args) {
        String text = XmlDocument.readFile(args[0]);
        XmlParaSet set = null;
        if (text != null)
            set = text.trim().startsWith("{") ? JSONFormer.jsonToXmlParaSet(text) : XmlFormer.toXmlParaSet(text);
        if (set == null) {
            System.err.println("Example: " + args[0] + " holds neither XML nor a JSON object");
            System.exit(1);
        }
        System.out.println(set.toDebug());
        byte[] bytes = set.getBytes();
        System.out.println(HexaFormer.dump(bytes, bytes.length));
        System.out.println(XmlFormer.toXmlString(new XmlParaSet(bytes, 0)));
    }
}
