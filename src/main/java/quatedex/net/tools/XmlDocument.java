/*
 * Wraps a JDOM document loaded from a file, URL or byte array and serializes it back to
 * pretty-printed bytes or text. It also reads and writes element text and attributes by
 * slash-separated child paths. Every load goes through the single SAXBuilder, with validation and
 * entity restrictions set just before building. A successful load replaces the held document. Path
 * lookups start below the root element and follow the first child with each name.
 */
package quatedex.net.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.Charset;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.JDOMParseException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlDocument {
    private Document myDoc;
    private SAXBuilder mySax = new SAXBuilder();
    // The builder makes a new parser for every build, so each load takes its own settings.
    { mySax.setReuseParser(false); }

    public XmlDocument() {
    }

    /**
     * The constructors only call load and ignore its result, so a failed load leaves the document
     * null.
     */
    public XmlDocument(String path, boolean valid) {
        load(path, valid);
    }

    public XmlDocument(String path) {
        this(path, false);
    }

    public XmlDocument(URL url, boolean valid) {
        load(url, valid);
    }

    public XmlDocument(URL url) {
        this(url, false);
    }

    public XmlDocument(byte[] srcBytes, boolean valid) {
        load(srcBytes, valid);
    }

    public XmlDocument(byte[] srcBytes) {
        load(srcBytes, false);
    }

    // Blocks external entities; the external DTD is only read when validating.
    private void restrictEntities(boolean valid) {
        mySax.setFeature("http://xml.org/sax/features/external-general-entities", false);
        mySax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        mySax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", valid);
    }

    /**
     * Validation and entity settings are set on each load, and the builder reuses no parser, so
     * each load validates exactly when valid is true. On failure this returns false and keeps the
     * previously loaded document.
     */
    public boolean load(String path, boolean valid) {
        try (FileInputStream in = new FileInputStream(path)) {
            mySax.setValidation(valid);
            restrictEntities(valid);
            myDoc = mySax.build(in);
            return true;
        } catch (JDOMParseException e) {
            Logger.print(e.getMessage());
        } catch (Exception e) {
            Logger.print(e);
        }
        return false;
    }

    /**
     * Same contract as the file load, but the builder opens the URL itself.
     */
    public boolean load(URL url, boolean valid) {
        try {
            mySax.setValidation(valid);
            restrictEntities(valid);
            myDoc = mySax.build(url);
            return true;
        } catch (JDOMParseException e) {
            Logger.print(e.getMessage());
        } catch (Exception e) {
            Logger.print(e);
        }
        return false;
    }

    public boolean load(byte[] srcBytes, boolean valid) {
        try {
            mySax.setValidation(valid);
            restrictEntities(valid);
            myDoc = mySax.build(new ByteArrayInputStream(srcBytes));
            return true;
        } catch (JDOMParseException e) {
            Logger.print(e.getMessage());
        } catch (Exception e) {
            Logger.print(e);
        }
        return false;
    }

    private ByteArrayOutputStream getByteArrayOutputStream(String encoding) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The pretty format indents the output. The chosen encoding is written into the XML
            // declaration and is also used for the bytes.
            Format format = Format.getPrettyFormat().setEncoding(encoding);
            XMLOutputter out = new XMLOutputter(format);
            out.output(myDoc, bout);
            return bout;
        } catch (Exception e) {
            Logger.print(e);
            // Any output failure is logged and reported as null, which toBytes and toString pass
            // on to their callers.
            return null;
        }
    }

    public byte[] toBytes(String encoding) {
        ByteArrayOutputStream bout = getByteArrayOutputStream(encoding);
        return bout == null ? null : bout.toByteArray();
    }

    public byte[] toBytes() {
        return toBytes("UTF-8");
    }

    // Decoded with the same encoding the bytes were written in; null when output fails.
    public String toString(String encoding) {
        byte[] bytes = toBytes(encoding);
        return bytes == null ? null : new String(bytes, Charset.forName(encoding));
    }

    public String toString() {
        return toString("UTF-8");
    }

    public Document getDocument() {
        return myDoc;
    }

    public Element getRootElement() {
        return myDoc != null ? myDoc.getRootElement() : null;
    }

    /**
     * Walks down from the root, taking the first child with each name in turn. The root's own name
     * is not part of the path, so "a/b" means the root's child a, then its child b. If a name is
     * missing partway, getChild returns null and the next step throws; the exception is logged and
     * null is returned. If only the last name is missing, null is returned without logging.
     */
    public Element getElement(String[] xpaths) {
        try {
            Element elm = myDoc.getRootElement();
            for(int i=0; i<xpaths.length; i++) {
                elm = elm.getChild(xpaths[i]);
            }
            return elm;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    private static final String DELIMITER = "/";

    public Element getElement(String xpath) {
        // Example: "a/b" splits into {"a", "b"}; a leading slash would add an empty first name.
        return getElement(xpath.split(DELIMITER));
    }

    public String getElementText(String[] xpaths) {
        Element elm = getElement(xpaths);
        return elm == null ? null : elm.getText();
    }

    public String getElementText(String xpath) {
        return getElementText(xpath.split(DELIMITER));
    }

    public boolean setElementText(String[] xpaths, String text) {
        Element elm = getElement(xpaths);
        // Returns false only when the path is not found. The new text replaces the element's
        // existing content.
        if (elm == null) return false;
        elm.setText(text);
        return true;
    }

    public boolean setElementText(String xpath, String text) {
        return setElementText(xpath.split(DELIMITER), text);
    }

    public String getAttributeText(String[] xpaths, String attName) {
        // The element and the attribute must both exist; otherwise a NullPointerException reaches
        // the caller.
        return getElement(xpaths).getAttribute(attName).getValue();
    }

    public String getAttributeText(String xpath, String attName) {
        return getAttributeText(xpath.split(DELIMITER), attName);
    }

    public boolean setAttributeText(String[] xpaths, String attName, String text) {
        Element elm = getElement(xpaths);
        if (elm == null) return false;
        // The attribute must already exist on the element. A false return covers only a missing
        // element.
        elm.getAttribute(attName).setValue(text);
        return true;
    }

    public boolean setAttributeText(String xpath, String attName, String text) {
        return setAttributeText(xpath.split(DELIMITER), attName, text);
    }

    public static String readFile(String path) {
        return readFile(path, "UTF-8");
    }

    /**
     * Reads size() bytes through DataReader and decodes them with the given charset name. Any
     * failure, including an unknown encoding, is logged and gives null.
     */
    public static String readFile(String path, String encoding) {
        try {
            DataReader reader = new DataReader(path);
            reader.open();
            byte[] bytes = reader.read(reader.size());
            reader.close();
            return new String(bytes, encoding);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }
}
