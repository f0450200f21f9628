/*
 * Checks that XmlDocument loads a file by path, from bytes and from a URL, and reads and edits
 * element text and attributes by slash-separated paths. It also checks that each load validates
 * against the inline DTD only when that load asks for it.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlDocumentTest {
    /**
     * Internal DTD prefixed to every file: cfg holds one db, db holds one host, and port is an
     * optional attribute of db.
     */
    private static final String DTD = "<?xml version=\"1.0\"?><!DOCTYPE cfg [<!ELEMENT cfg (db)><!ELEMENT db (host)>"
        + "<!ATTLIST db port CDATA #IMPLIED><!ELEMENT host (#PCDATA)>]>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Prepends the DTD so each written file carries its own grammar.
     */
    private File write(String name, String body) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), (DTD + body).getBytes("UTF-8"));
        return f;
    }

    @Test
    public void readsAndChangesByPath() throws Exception {
        File good = write("good.xml", "<cfg><db port=\"5432\"><host>localhost</host></db></cfg>");
        XmlDocument doc = new XmlDocument(good.getPath());
        assertEquals("localhost", doc.getElementText("db/host"));
        assertEquals("5432", doc.getAttributeText("db", "port"));
        assertTrue(doc.setElementText("db/host", "127.0.0.1"));
        assertTrue(doc.setAttributeText("db", "port", "6543"));
        // A path that matches no element makes the setter return false.
        assertFalse(doc.setElementText("db/none", "x"));
        assertTrue(doc.toString().contains("<db port=\"6543\">"));

        // Reloading from toBytes keeps the in-memory edit.
        assertEquals("127.0.0.1", new XmlDocument(doc.toBytes()).getElementText("db/host"));
        // Reading the untouched file through its URL still gives 5432, because the edits above
        // were never written back.
        assertEquals("5432", new XmlDocument(good.toURI().toURL()).getAttributeText("db", "port"));

        assertTrue(doc.setElementText("db/host", "caf\u00e9"));
        // é fits in ISO-8859-1, so it shows as the plain character rather than an escape.
        assertTrue(doc.toString("ISO-8859-1").contains("<host>caf\u00e9</host>"));
    }

    @Test
    public void eachLoadValidatesByItsOwnFlag() throws Exception {
        File good = write("good.xml", "<cfg><db><host>localhost</host></db></cfg>");
        // db holds user instead of host, which breaks the DTD rule for db.
        File bad = write("bad.xml", "<cfg><db><user/></db></cfg>");
        XmlDocument doc = new XmlDocument(good.getPath());
        // A failed validating load returns false and leaves the earlier content readable.
        assertFalse(doc.load(bad.getPath(), true));
        assertEquals("localhost", doc.getElementText("db/host"));
        // The same file loads once validation is turned off.
        assertTrue(doc.load(bad.getPath(), false));
        assertNotNull(doc.getElement("db/user"));
    }
}
