/*
 * Tests ConfigHandler on a key=value file and on a line array. The file case covers
 * case-insensitive lookup, trimming around "=", comment lines and typed getters. It also covers
 * setValue, which rewrites the file so a new handler sees the change while other lines stay as
 * they were.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsLooksUpAndRewrites() throws Exception {
        File file = tmp.newFile("app.cfg");
        // The "#" line is a comment, "Host = db.local" has spaces around "=", and "empty=" has no
        // value.
        Files.write(file.toPath(), "# port=1\nHost = db.local\nempty=\nport=5432\nbig=3000000000\n".getBytes());
        ConfigHandler cfg = new ConfigHandler(tmp.getRoot().getPath(), "app.cfg");
        assertEquals("db.local", cfg.getValue("HOST"));
        // A commented-out key is not loaded.
        assertFalse(cfg.hasValue("# port"));
        assertEquals("", cfg.getValue("empty"));
        assertEquals(5432, cfg.getIntValue("Port"));
        assertEquals(3000000000L, cfg.getLongValue("big"));
        // A missing key gives null, while a key with no value gives an empty string.
        assertNull(cfg.getValue("missing"));

        // Key case does not matter when setting, and the new value is written back to the file.
        assertTrue(cfg.setValue("PORT", 6543));
        assertEquals(6543, cfg.getIntValue("port"));
        assertEquals(6543, new ConfigHandler(file.getPath()).getIntValue("port"));
        // The comment line survives the rewrite at the start of the file.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("# port=1\n"));
        // setValue returns false for a key that is not already present.
        assertFalse(cfg.setValue("nokey", "1"));
    }

    @Test
    public void linesFormIsReadOnly() {
        // Built from lines rather than a file, the handler refuses setValue and keeps the old
        // value.
        ConfigHandler cfg = new ConfigHandler(new String[] { "a=1" });
        assertEquals("1", cfg.getValue("A"));
        assertFalse(cfg.setValue("a", "2"));
        assertEquals("1", cfg.getValue("a"));
    }
}
