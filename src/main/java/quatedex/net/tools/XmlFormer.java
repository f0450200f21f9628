/*
 * Converts XML text into XmlParaSet or FixedParaSet trees, and renders such trees back to indented
 * XML text. Each parser encodes the string, reads it through XmlDocument and walks the JDOM
 * elements recursively. An element with child elements becomes a set; any other element becomes a
 * leaf holding its trimmed text. In the XmlPara variants, that text and every attribute value are
 * typed by checkTypeValue, and the Upper and Lower variants also convert tag and attribute names
 * but not values. Each renderer writes the prolog and root tag itself, resets the shared
 * currentIndent to zero, then passes each child to a recursive method that raises and lowers
 * currentIndent to indent nested tags. Parsers log and return null on failure.
 */
package quatedex.net.tools;

import quatedex.net.msg.FixedPara;
import quatedex.net.msg.FixedParaSet;
import quatedex.net.msg.XmlPara;
import quatedex.net.msg.XmlParaArray;
import quatedex.net.msg.XmlParaSet;
import quatedex.net.msg.XmlTlv;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * All members are static, so callers need no instance and every call works on the same
 * currentIndent.
 */
public class XmlFormer {
    /**
     * INDENT is the number of spaces per nesting level. currentIndent is the depth used while
     * rendering: every setXmlString variant raises it on entry and lowers it on exit, so a call
     * that returns normally leaves it where it found it. It is one field shared by every caller of
     * this class, so the public renderers are synchronized and render one at a time.
     */
    private static int INDENT = 2, currentIndent = 0;

    public static XmlParaSet toXmlParaSet(String strXml) {
        // Defaults to UTF-8 for turning the string into the bytes the parser reads.
        return toXmlParaSet(strXml, "UTF-8");
    }

    public static XmlParaSet toXmlParaSet(String strXml, String charEncoding) {
        try {
            // The string is encoded with charEncoding first. An unknown encoding name or a null
            // strXml throws here, and the catch below turns that into a null result.
            XmlDocument doc = new XmlDocument(strXml.getBytes(charEncoding));
            Element root = doc.getRootElement();
            // A document with no root element is logged together with its full text and yields
            // null, not an empty set.
            if (root == null) {
                Logger.print("XmlFormer.toXmlParaSet: INVALID XML: \n" + strXml);
                return null;
            }

            // The root element becomes the returned set itself, so its name is the set's tag and
            // any text directly inside it is not kept.
            XmlParaSet parentSet = new XmlParaSet(root.getName());

            // Root attributes go through checkTypeValue like element text, so id="5" is set with
            // the int 5 and name="x" with the String.
            List<Attribute> attrList = root.getAttributes();
            Iterator<Attribute> itr = attrList.iterator();
            while (itr.hasNext()) {
                Attribute attr = itr.next();
                XmlTlv tlv = new XmlTlv(attr.getName());
                checkTypeValue(tlv, attr.getValue());
                parentSet.addAttr(tlv);
            }

            // Only element children are walked; each adds one entry to parentSet, in document
            // order.
            List<Element> elementList = root.getChildren();
            Iterator<Element> itr2 = elementList.iterator();
            while (itr2.hasNext()) {
                Element elem = itr2.next();
                setXmlPara(parentSet, elem);
            }

            return parentSet;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Adds one entry for elem to parentSet, recursing depth-first so a subtree is complete before
     * it is attached.
     */
    private static void setXmlPara(XmlParaSet parentSet, Element elem) {
        List<Element> children = elem.getChildren();
        XmlPara xmlPara = null;
        // An element with at least one child element becomes a set, and text mixed in beside its
        // children is dropped. An element with no child elements becomes a leaf even when empty,
        // and checkTypeValue then keeps the empty string as text.
        if (children.size() > 0) {
            XmlParaSet paraSet = new XmlParaSet(elem.getName());
            Iterator<Element> itr = children.iterator();
            while (itr.hasNext()) {
                Element sub = itr.next();
                setXmlPara(paraSet, sub);
            }
            xmlPara = paraSet;
        } else {
            xmlPara = new XmlPara(elem.getName());
            // getTextTrim strips surrounding whitespace, so "  12 " reaches checkTypeValue as "12"
            // and is set as an int.
            checkTypeValue(xmlPara, elem.getTextTrim());
        }

        // Attributes are attached after the value or children are built. This works in both
        // branches because a set is also an XmlPara.
        List<Attribute> attrList = elem.getAttributes();
        Iterator<Attribute> itr = attrList.iterator();
        while (itr.hasNext()) {
            Attribute attr = itr.next();
            XmlTlv tlv = new XmlTlv(attr.getName());
            checkTypeValue(tlv, attr.getValue());
            xmlPara.addAttr(tlv);
        }

        // The entry joins the parent only once it is complete. An exception deeper down leaves it
        // detached and propagates to the public parser's catch.
        parentSet.addPara(xmlPara);
    }

    /**
     * Same as toXmlParaSet, with tag and attribute names upper-cased; UTF-8 is the default
     * encoding.
     */
    public static XmlParaSet toUpperXmlParaSet(String strXml) {
        return toUpperXmlParaSet(strXml, "UTF-8");
    }

    /**
     * Follows the same path as toXmlParaSet, with names passed through toUpperCase. For example,
     * <Msg Id="7"> gives tag MSG with attribute ID set to 7, while text and attribute values keep
     * their case.
     */
    public static XmlParaSet toUpperXmlParaSet(String strXml, String charEncoding) {
        try {
            XmlDocument doc = new XmlDocument(strXml.getBytes(charEncoding));
            Element root = doc.getRootElement();
            if (root == null) {
                Logger.print("XmlFormer.toUpperXmlParaSet: INVALID XML: \n" + strXml);
                return null;
            }

            // The root name is converted too, so every tag and attribute name in the returned tree
            // is in upper case.
            XmlParaSet parentSet = new XmlParaSet(root.getName().toUpperCase());

            List<Attribute> attrList = root.getAttributes();
            Iterator<Attribute> itr = attrList.iterator();
            while (itr.hasNext()) {
                Attribute attr = itr.next();
                XmlTlv tlv = new XmlTlv(attr.getName().toUpperCase());
                checkTypeValue(tlv, attr.getValue());
                parentSet.addAttr(tlv);
            }

            List<Element> elementList = root.getChildren();
            Iterator<Element> itr2 = elementList.iterator();
            while (itr2.hasNext()) {
                Element elem = itr2.next();
                setUpperXmlPara(parentSet, elem);
            }

            return parentSet;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Upper-case twin of setXmlPara: the same set-or-leaf choice and value typing, with names
     * converted at each level.
     */
    private static void setUpperXmlPara(XmlParaSet parentSet, Element elem) {
        List<Element> children = elem.getChildren();
        XmlPara xmlPara = null;
        if (children.size() > 0) {
            XmlParaSet paraSet = new XmlParaSet(elem.getName().toUpperCase());
            Iterator<Element> itr = children.iterator();
            while (itr.hasNext()) {
                Element sub = itr.next();
                setUpperXmlPara(paraSet, sub);
            }
            xmlPara = paraSet;
        } else {
            xmlPara = new XmlPara(elem.getName().toUpperCase());
            // Text is typed but not case-converted; only the tag name above was changed.
            checkTypeValue(xmlPara, elem.getTextTrim());
        }

        List<Attribute> attrList = elem.getAttributes();
        Iterator<Attribute> itr = attrList.iterator();
        while (itr.hasNext()) {
            Attribute attr = itr.next();
            XmlTlv tlv = new XmlTlv(attr.getName().toUpperCase());
            checkTypeValue(tlv, attr.getValue());
            xmlPara.addAttr(tlv);
        }

        parentSet.addPara(xmlPara);
    }

    /**
     * Same as toXmlParaSet, with names lower-cased; UTF-8 is the default encoding.
     */
    public static XmlParaSet toLowerXmlParaSet(String strXml) {
        return toLowerXmlParaSet(strXml, "UTF-8");
    }

    /**
     * Mirrors toUpperXmlParaSet with toLowerCase. For example, <MSG ID="7"> gives tag msg with
     * attribute id set to 7.
     */
    public static XmlParaSet toLowerXmlParaSet(String strXml, String charEncoding) {
        try {
            XmlDocument doc = new XmlDocument(strXml.getBytes(charEncoding));
            Element root = doc.getRootElement();
            if (root == null) {
                Logger.print("XmlFormer.toLowerXmlParaSet: INVALID XML: \n" + strXml);
                return null;
            }

            // The root name is lowered as well, so no name in the tree keeps an upper-case letter.
            XmlParaSet parentSet = new XmlParaSet(root.getName().toLowerCase());

            List<Attribute> attrList = root.getAttributes();
            Iterator<Attribute> itr = attrList.iterator();
            while (itr.hasNext()) {
                Attribute attr = itr.next();
                XmlTlv tlv = new XmlTlv(attr.getName().toLowerCase());
                checkTypeValue(tlv, attr.getValue());
                parentSet.addAttr(tlv);
            }

            List<Element> elementList = root.getChildren();
            Iterator<Element> itr2 = elementList.iterator();
            while (itr2.hasNext()) {
                Element elem = itr2.next();
                setLowerXmlPara(parentSet, elem);
            }

            return parentSet;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Lower-case twin of setXmlPara; values and text keep their case.
     */
    private static void setLowerXmlPara(XmlParaSet parentSet, Element elem) {
        List<Element> children = elem.getChildren();
        XmlPara xmlPara = null;
        if (children.size() > 0) {
            XmlParaSet paraSet = new XmlParaSet(elem.getName().toLowerCase());
            Iterator<Element> itr = children.iterator();
            while (itr.hasNext()) {
                Element sub = itr.next();
                setLowerXmlPara(paraSet, sub);
            }
            xmlPara = paraSet;
        } else {
            // A leaf keeps its trimmed text typed by checkTypeValue; only its name is lowered.
            xmlPara = new XmlPara(elem.getName().toLowerCase());
            checkTypeValue(xmlPara, elem.getTextTrim());
        }

        List<Attribute> attrList = elem.getAttributes();
        Iterator<Attribute> itr = attrList.iterator();
        while (itr.hasNext()) {
            Attribute attr = itr.next();
            XmlTlv tlv = new XmlTlv(attr.getName().toLowerCase());
            checkTypeValue(tlv, attr.getValue());
            xmlPara.addAttr(tlv);
        }

        parentSet.addPara(xmlPara);
    }

    /**
     * Uses a UTF-8 declaration as the prolog. The result is a String, so encoding it to bytes is
     * the caller's job.
     */
    public static String toXmlString(XmlParaSet xmlSet) {
        return toXmlString(xmlSet, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * Being static synchronized, this takes the class lock shared by the other renderers, so no
     * two renderings interleave their changes to currentIndent.
     */
    public static synchronized String toXmlString(XmlParaSet xmlSet, String prolog) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(prolog + TextFormer.ln());
        // The root is always written as an open and close pair, even with no children, unlike the
        // empty nested sets handled in setXmlString.
        buffer.append("<" + xmlSet.getTag() + getAttrString(xmlSet) + ">" + TextFormer.ln());

        // Resetting at the start means a rendering that threw midway, before its decrements ran,
        // cannot shift the indentation of the next one.
        currentIndent = 0;
        for (int i = 0; i < xmlSet.size(); i++) {
            XmlPara xmlPara = xmlSet.get(i);
            // An array writes no tag of its own; setXmlString writes its members in its place.
            if (xmlPara instanceof XmlParaArray) {
                setXmlString(xmlPara, buffer);
            } else if (xmlPara instanceof XmlParaSet) {
                buffer.append(TextFormer.space(INDENT));
                buffer.append("<" + xmlPara.getTag() + getAttrString(xmlPara) + ">" + TextFormer.ln());

                setXmlString(xmlPara, buffer);

                buffer.append(TextFormer.space(INDENT));
                buffer.append("</" + xmlPara.getTag() + ">" + TextFormer.ln());
            } else {
                // A leaf child: setXmlString raises currentIndent to 1 and writes it at 1 * 2 = 2
                // spaces, level with child set tags.
                setXmlString(xmlPara, buffer);
            }
        }

        buffer.append("</" + xmlSet.getTag() + ">" + TextFormer.ln());

        return buffer.toString();
    }

    /**
     * Renders root into buf. For an array or set only its members are written, since the caller
     * writes a set's own tags; a leaf is written whole.
     */
    private static void setXmlString(XmlPara root, StringBuffer buf) {
        // Raised on entry and lowered at the end, so while this call runs currentIndent is its
        // nesting depth.
        currentIndent++;

        // Members of an array use the array's own depth: a member set's tags are indented by
        // currentIndent * INDENT, not by the (currentIndent + 1) used under a set.
        if (root instanceof XmlParaArray) {
            XmlParaArray paras = (XmlParaArray) root;
            for (int i = 0; i < paras.size(); i++) {
                XmlPara xmlPara = paras.get(i);
                // A nested array adds one level of depth but still writes no tag.
                if (xmlPara instanceof XmlParaArray) {
                    setXmlString(xmlPara, buf);
                } else {

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space(currentIndent * INDENT));
                        buf.append("<" + xmlPara.getTag() + getAttrString(xmlPara) + ">" + TextFormer.ln());
                    }

                    // Called for sets and leaves alike; for a set it writes only the children
                    // between the tags placed around it.
                    setXmlString(xmlPara, buf);

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space(currentIndent * INDENT));
                        buf.append("</" + xmlPara.getTag() + ">" + TextFormer.ln());
                    }
                }
            }
        } else if (root instanceof XmlParaSet) {
            XmlParaSet paraSet = (XmlParaSet) root;
            for (int i = 0; i < paraSet.size(); i++) {
                XmlPara xmlPara = paraSet.get(i);
                if (xmlPara instanceof XmlParaArray) {
                    setXmlString(xmlPara, buf);
                } else {
                    if (xmlPara instanceof XmlParaSet) {
                        // Child sets sit one level deeper than this set's own tags. At
                        // currentIndent 1, a child set is written at (1 + 1) * 2 = 4 spaces.
                        buf.append(TextFormer.space((currentIndent + 1) * INDENT));

                        // An empty child set becomes one self-closing tag such as <opt/>. continue
                        // skips both the recursive call and the closing tag.
                        if (((XmlParaSet) xmlPara).size() == 0) {
                            buf.append("<" + xmlPara.getTag() + getAttrString(xmlPara) + "/>" + TextFormer.ln());
                            continue;
                        }

                        buf.append("<" + xmlPara.getTag() + getAttrString(xmlPara) + ">" + TextFormer.ln());
                    }

                    // For a child set this writes its members; for a leaf, the whole leaf line at
                    // the raised depth.
                    setXmlString(xmlPara, buf);

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space((currentIndent + 1) * INDENT));
                        buf.append("</" + xmlPara.getTag() + ">" + TextFormer.ln());
                    }
                }
            }
        } else {
            // A leaf's depth is currentIndent after this call's increment, so a leaf directly
            // under the root gets 1 * 2 = 2 spaces.
            buf.append(TextFormer.space(currentIndent * INDENT));
            buf.append("<" + root.getTag() + getAttrString(root));

            // A null, empty or blank value gives <tag/>. Any other value is escaped but not
            // trimmed, so " a " keeps its spaces.
            if (root.getValue() == null || root.getValue().trim().length() == 0)
                buf.append("/>" + TextFormer.ln());
            else {
                buf.append(">");
                buf.append(escape(root.getValue()));
                buf.append("</" + root.getTag() + ">" + TextFormer.ln());
            }
        }

        // Restores the depth the caller had, so sibling elements line up.
        currentIndent--;
    }

    /**
     * Builds the text placed after a tag name, one leading space per attribute. Attributes id=7
     * and n=a give ' id="7" n="a"', and no attributes give the empty string, so the tag closes
     * right after its name.
     */
    private static String getAttrString(XmlPara xmlPara) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < xmlPara.getAttrCnt(); i++) {
            XmlTlv tlv = xmlPara.getAttr(i);
            buf.append(" ");
            buf.append(tlv.getTag());
            buf.append("=\"");
            // Values are escaped so that a quote or ampersand inside cannot end the attribute
            // early.
            buf.append(escape(tlv.getValue()));
            buf.append("\"");
        }
        return buf.toString();
    }

    /**
     * Replaces the five XML special characters with entities, so a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. String.valueOf turns a null into the text null.
     */
    private static String escape(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // Each character is read once from the input, so the entities added for other
                // characters are never escaped a second time.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Upper-case rendering with the default UTF-8 prolog.
     */
    public static String toUpperXmlString(XmlParaSet xmlSet) {
        return toUpperXmlString(xmlSet, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * Renders like toXmlString(XmlParaSet, String), but passes tag and attribute names through
     * toUpperCase at output; the stored tree is not changed.
     */
    public static synchronized String toUpperXmlString(XmlParaSet xmlSet, String prolog) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(prolog + TextFormer.ln());
        // Root attributes come from getUpperAttrString, so their names are upper-cased but their
        // values are not.
        buffer.append("<" + xmlSet.getTag().toUpperCase() + getUpperAttrString(xmlSet) + ">" + TextFormer.ln());

        // Reset for the same reason as in toXmlString: the shared depth must start at zero.
        currentIndent = 0;
        for (int i = 0; i < xmlSet.size(); i++) {
            XmlPara xmlPara = xmlSet.get(i);
            if (xmlPara instanceof XmlParaArray) {
                setUpperXmlString(xmlPara, buffer);
            } else if (xmlPara instanceof XmlParaSet) {
                buffer.append(TextFormer.space(INDENT));
                buffer.append("<" + xmlPara.getTag().toUpperCase() + getUpperAttrString(xmlPara) + ">"
                    + TextFormer.ln());

                setUpperXmlString(xmlPara, buffer);

                buffer.append(TextFormer.space(INDENT));
                buffer.append("</" + xmlPara.getTag().toUpperCase() + ">" + TextFormer.ln());
            } else {
                setUpperXmlString(xmlPara, buffer);
            }
        }

        buffer.append("</" + xmlSet.getTag().toUpperCase() + ">" + TextFormer.ln());

        return buffer.toString();
    }

    /**
     * Same depth rules as setXmlString, but with no empty-set shortcut: an empty child set gets an
     * open and close pair.
     */
    private static void setUpperXmlString(XmlPara root, StringBuffer buf) {
        currentIndent++;

        if (root instanceof XmlParaArray) {
            XmlParaArray paras = (XmlParaArray) root;
            for (int i = 0; i < paras.size(); i++) {
                XmlPara xmlPara = paras.get(i);
                if (xmlPara instanceof XmlParaArray) {
                    setUpperXmlString(xmlPara, buf);
                } else {

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space(currentIndent * INDENT));
                        buf.append("<" + xmlPara.getTag().toUpperCase() + getUpperAttrString(xmlPara) + ">"
                            + TextFormer.ln());
                    }

                    setUpperXmlString(xmlPara, buf);

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space(currentIndent * INDENT));
                        buf.append("</" + xmlPara.getTag().toUpperCase() + ">" + TextFormer.ln());
                    }
                }
            }
        } else if (root instanceof XmlParaSet) {
            XmlParaSet paraSet = (XmlParaSet) root;
            for (int i = 0; i < paraSet.size(); i++) {
                XmlPara xmlPara = paraSet.get(i);
                if (xmlPara instanceof XmlParaArray) {
                    setUpperXmlString(xmlPara, buf);
                } else {
                    if (xmlPara instanceof XmlParaSet) {
                        // Child set tags use (currentIndent + 1) * INDENT, as in setXmlString.
                        buf.append(TextFormer.space((currentIndent + 1) * INDENT));
                        buf.append("<" + xmlPara.getTag().toUpperCase() + getUpperAttrString(xmlPara) + ">"
                            + TextFormer.ln());
                    }

                    setUpperXmlString(xmlPara, buf);

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space((currentIndent + 1) * INDENT));
                        buf.append("</" + xmlPara.getTag().toUpperCase() + ">" + TextFormer.ln());
                    }
                }
            }
        } else {
            // A leaf is always an open and close pair around its escaped value, so an empty value
            // gives <TAG></TAG>, not a self-closing tag.
            buf.append(TextFormer.space(currentIndent * INDENT));
            buf.append("<" + root.getTag().toUpperCase() + getUpperAttrString(root) + ">");
            buf.append(escape(root.getValue()));
            buf.append("</" + root.getTag().toUpperCase() + ">" + TextFormer.ln());
        }

        currentIndent--;
    }

    /**
     * Same layout as getAttrString; only the attribute name is upper-cased.
     */
    private static String getUpperAttrString(XmlPara xmlPara) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < xmlPara.getAttrCnt(); i++) {
            XmlTlv tlv = xmlPara.getAttr(i);
            buf.append(" ");
            buf.append(tlv.getTag().toUpperCase());
            buf.append("=\"");
            buf.append(escape(tlv.getValue()));
            buf.append("\"");
        }
        return buf.toString();
    }

    /**
     * Lower-case rendering with the default UTF-8 prolog.
     */
    public static String toLowerXmlString(XmlParaSet xmlSet) {
        return toLowerXmlString(xmlSet, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * Mirror of toUpperXmlString using toLowerCase; it takes the same class lock.
     */
    public static synchronized String toLowerXmlString(XmlParaSet xmlSet, String prolog) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(prolog + TextFormer.ln());
        buffer.append("<" + xmlSet.getTag().toLowerCase() + getLowerAttrString(xmlSet) + ">" + TextFormer.ln());

        // Starts the shared depth at zero, as the other renderers do.
        currentIndent = 0;
        for (int i = 0; i < xmlSet.size(); i++) {
            XmlPara xmlPara = xmlSet.get(i);
            if (xmlPara instanceof XmlParaArray) {
                setLowerXmlString(xmlPara, buffer);
            } else if (xmlPara instanceof XmlParaSet) {
                buffer.append(TextFormer.space(INDENT));
                buffer.append("<" + xmlPara.getTag().toLowerCase() + getLowerAttrString(xmlPara) + ">"
                    + TextFormer.ln());

                setLowerXmlString(xmlPara, buffer);

                buffer.append(TextFormer.space(INDENT));
                buffer.append("</" + xmlPara.getTag().toLowerCase() + ">" + TextFormer.ln());
            } else {
                setLowerXmlString(xmlPara, buffer);
            }
        }

        buffer.append("</" + xmlSet.getTag().toLowerCase() + ">" + TextFormer.ln());

        return buffer.toString();
    }

    /**
     * Same shape as setUpperXmlString, with lower-cased names and no empty-set shortcut.
     */
    private static void setLowerXmlString(XmlPara root, StringBuffer buf) {
        currentIndent++;

        if (root instanceof XmlParaArray) {
            XmlParaArray paras = (XmlParaArray) root;
            for (int i = 0; i < paras.size(); i++) {
                XmlPara xmlPara = paras.get(i);
                if (xmlPara instanceof XmlParaArray) {
                    setLowerXmlString(xmlPara, buf);
                } else {

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space(currentIndent * INDENT));
                        buf.append("<" + xmlPara.getTag().toLowerCase() + getLowerAttrString(xmlPara) + ">"
                            + TextFormer.ln());
                    }

                    setLowerXmlString(xmlPara, buf);

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space(currentIndent * INDENT));
                        buf.append("</" + xmlPara.getTag().toLowerCase() + ">" + TextFormer.ln());
                    }
                }
            }
        } else if (root instanceof XmlParaSet) {
            XmlParaSet paraSet = (XmlParaSet) root;
            for (int i = 0; i < paraSet.size(); i++) {
                XmlPara xmlPara = paraSet.get(i);
                if (xmlPara instanceof XmlParaArray) {
                    setLowerXmlString(xmlPara, buf);
                } else {
                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space((currentIndent + 1) * INDENT));
                        buf.append("<" + xmlPara.getTag().toLowerCase() + getLowerAttrString(xmlPara) + ">"
                            + TextFormer.ln());
                    }

                    setLowerXmlString(xmlPara, buf);

                    if (xmlPara instanceof XmlParaSet) {
                        buf.append(TextFormer.space((currentIndent + 1) * INDENT));
                        buf.append("</" + xmlPara.getTag().toLowerCase() + ">" + TextFormer.ln());
                    }
                }
            }
        } else {
            // The leaf is written as an open and close pair even when its value is empty.
            buf.append(TextFormer.space(currentIndent * INDENT));
            buf.append("<" + root.getTag().toLowerCase() + getLowerAttrString(root) + ">");
            buf.append(escape(root.getValue()));
            buf.append("</" + root.getTag().toLowerCase() + ">" + TextFormer.ln());
        }

        currentIndent--;
    }

    /**
     * Same layout as getAttrString; only the attribute name is lower-cased.
     */
    private static String getLowerAttrString(XmlPara xmlPara) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < xmlPara.getAttrCnt(); i++) {
            XmlTlv tlv = xmlPara.getAttr(i);
            buf.append(" ");
            buf.append(tlv.getTag().toLowerCase());
            buf.append("=\"");
            buf.append(escape(tlv.getValue()));
            buf.append("\"");
        }
        return buf.toString();
    }

    /**
     * Defaults to UTF-8 for the fixed-length parse.
     */
    public static FixedParaSet toFixedParaSet(String strXml) {
        return toFixedParaSet(strXml, "UTF-8");
    }

    /**
     * Builds the fixed-length form. Leaves must carry len and typ attributes, and the root's
     * attributes are not read.
     */
    public static FixedParaSet toFixedParaSet(String strXml, String charEncoding) {
        try {
            XmlDocument doc = new XmlDocument(strXml.getBytes(charEncoding));
            Element root = doc.getRootElement();
            if (root == null) {
                Logger.print("XmlFormer.toFixedParaSet: INVALID XML: \n" + strXml);
                return null;
            }

            // The root becomes the returned set, named after the root element.
            FixedParaSet parentSet = new FixedParaSet(root.getName());

            List<Element> elementList = root.getChildren();
            Iterator<Element> itr2 = elementList.iterator();
            while (itr2.hasNext()) {
                Element elem = itr2.next();
                setFixedPara(parentSet, elem);
            }

            return parentSet;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Same set-or-leaf choice as setXmlPara, but a leaf's attributes describe the field rather
     * than being stored, and its value is not typed.
     */
    private static void setFixedPara(FixedParaSet parentSet, Element elem) {
        List<Element> children = elem.getChildren();
        FixedPara fixedPara = null;

        if (children.size() > 0) {
            FixedParaSet paraSet = new FixedParaSet(elem.getName());
            Iterator<Element> itr = children.iterator();
            while (itr.hasNext()) {
                Element sub = itr.next();
                setFixedPara(paraSet, sub);
            }
            fixedPara = paraSet;
        } else {
            String name = elem.getName();
            // A leaf without len gives null here and Integer.parseInt throws; a missing typ fails
            // at equalsIgnoreCase. Either way the whole toFixedParaSet call returns null.
            String strLen = elem.getAttributeValue("len");
            String type = elem.getAttributeValue("typ");

            int length = Integer.parseInt(strLen);
            // typ is compared ignoring case, so hex and HEX both give FixedPara.HEX and every
            // other value gives ASC.
            if (type.equalsIgnoreCase("HEX")) fixedPara = new FixedPara(name, length, FixedPara.HEX);
            else fixedPara = new FixedPara(name, length, FixedPara.ASC);
            // Set from the trimmed text once length and type are fixed.
            fixedPara.setValue(elem.getTextTrim());
        }

        parentSet.addPara(fixedPara);
    }

    /**
     * The default prolog here also declares standalone="yes", unlike the XmlParaSet renderers.
     */
    public static String toXmlString(FixedParaSet fixedSet) {
        return toXmlString(fixedSet, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
    }

    public static synchronized String toXmlString(FixedParaSet fixedSet, String prolog) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(prolog + TextFormer.ln());
        // Only this renderer puts an empty line between the prolog and the root tag.
        buffer.append(TextFormer.ln());
        // The root tag has no attributes, since only leaves carry len and typ in this form.
        buffer.append("<" + fixedSet.getTag() + ">" + TextFormer.ln());

        // Starts the shared depth at zero for this rendering.
        currentIndent = 0;
        for (int i = 0; i < fixedSet.size(); i++) {
            FixedPara fixedPara = fixedSet.get(i);
            // A child set gets its tags here at INDENT; any other child is a leaf written by
            // setXmlString at depth 1, also 2 spaces.
            if (fixedPara instanceof FixedParaSet) {
                buffer.append(TextFormer.space(INDENT));
                buffer.append("<" + fixedPara.getTag() + ">" + TextFormer.ln());

                setXmlString(fixedPara, buffer);

                buffer.append(TextFormer.space(INDENT));
                buffer.append("</" + fixedPara.getTag() + ">" + TextFormer.ln());
            } else {
                setXmlString(fixedPara, buffer);
            }
        }

        buffer.append("</" + fixedSet.getTag() + ">" + TextFormer.ln());

        return buffer.toString();
    }

    /**
     * Same depth rules as the XmlPara renderer, with no empty-set shortcut. A leaf writes len and
     * typ from getSize and getType next to its escaped value, trimmed of the zero bytes that pad a
     * short ASC value, since XML cannot hold them and toFixedParaSet trims the text anyway.
     */
    private static void setXmlString(FixedPara root, StringBuffer buf) {
        // Tracks nesting depth just as the XmlPara renderer does.
        currentIndent++;

        if (root instanceof FixedParaSet) {
            FixedParaSet paraSet = (FixedParaSet) root;
            for (int i = 0; i < paraSet.size(); i++) {
                FixedPara fixedPara = paraSet.get(i);
                if (fixedPara instanceof FixedParaSet) {
                    // Nested set tags go at (currentIndent + 1) * INDENT, which is 4 spaces for a
                    // set inside a top-level set.
                    buf.append(TextFormer.space((currentIndent + 1) * INDENT));
                    buf.append("<" + fixedPara.getTag() + ">" + TextFormer.ln());
                }

                setXmlString(fixedPara, buf);

                if (fixedPara instanceof FixedParaSet) {
                    buf.append(TextFormer.space((currentIndent + 1) * INDENT));
                    buf.append("</" + fixedPara.getTag() + ">" + TextFormer.ln());
                }
            }
        } else {
            buf.append(TextFormer.space(currentIndent * INDENT));
            buf.append("<" + root.getTag());
            // len and typ are the attribute names toFixedParaSet reads for a leaf.
            buf.append(" len=\"" + root.getSize() + "\"");
            buf.append(" typ=\"" + root.getType() + "\"");
            buf.append(">");
            // trim is called on getValue directly, so a leaf must hold a non-null value by this
            // point.
            buf.append(escape(root.getValue().trim()));
            buf.append("</" + root.getTag() + ">" + TextFormer.ln());
        }

        currentIndent--;
    }

    /**
     * Picks the narrowest numeric type that parses and reads back as the same text, otherwise
     * keeps the text. "42" becomes Integer 42, "3000000000" is above 2147483647 so it becomes
     * Long, "1.5" becomes Float, "abc" and "" stay String. A number that would not render as
     * written stays String too: "007", " 5", "1e3", "1.50", or a decimal with more digits than a
     * float holds. Used for attribute values and for element text alike.
     */
    private static XmlTlv checkTypeValue(XmlTlv tlv, String value) {
        try {
            // Integer.parseInt rejects out-of-range numbers and non-digits alike, which sends them
            // on to the Long attempt.
            int intValue = Integer.parseInt(value);
            tlv.setValue(intValue);
            // Throwing here reuses the catch below, so text whose read-back differs takes the same
            // path as text that failed to parse.
            if (!tlv.getValue().equals(value)) throw new NumberFormatException(value);
            return tlv;
        } catch (NumberFormatException numEx) {
            try {
                long longValue = Long.parseLong(value);
                tlv.setValue(longValue);
                // Each failed step has already called setValue; the next step overwrites it, so
                // only the final setValue stands.
                if (!tlv.getValue().equals(value)) throw new NumberFormatException(value);
                return tlv;
            } catch (NumberFormatException longEx) {
                try {
                    // Float.parseFloat accepts forms the integer parsers reject, such as decimals
                    // and exponents, so it is tried last among the numbers.
                    float floatValue = Float.parseFloat(value);
                    tlv.setValue(floatValue);
                    if (!tlv.getValue().equals(value)) throw new NumberFormatException(value);
                    return tlv;
                } catch (NumberFormatException flEx) {
                    // Fallback for text no numeric parser accepted with a matching read-back,
                    // including the empty text of an empty element.
                    tlv.setValue(value);
                    return tlv;
                }
            }
        }
    }
}
