/*
 * Tests DataReader both as an open-read-close stream of byte blocks and as a one-call reader that
 * fills a fixed record by its record number.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quatedex.net.msg.FixedPara;
import quatedex.net.msg.FixedParaSet;

public class DataReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsBlocksAndRecords() throws Exception {
        File file = tmp.newFile("data.bin");
        Files.write(file.toPath(), "AAAABBBBCCCC".getBytes());

        DataReader reader = new DataReader(tmp.getRoot().getPath(), "data.bin");
        assertEquals(12, reader.size());
        assertTrue(reader.open());
        // Of the 12 bytes, two reads of 5 leave 2, so the third read returns the short block "CC"
        // and the fourth returns null.
        assertEquals(5, reader.read(5).length);
        assertEquals(5, reader.read(5).length);
        assertEquals("CC", new String(reader.read(5)));
        assertNull(reader.read(5));
        assertTrue(reader.close());

        FixedParaSet record = new FixedParaSet("rec");
        record.addPara(new FixedPara("v", 4, FixedPara.ASC));
        // Record numbers count from 1, so record 2 of 4-byte records starts at byte 4 and holds
        // "BBBB".
        assertTrue(DataReader.read(file.getPath(), record, 2));
        assertEquals("BBBB", record.getValue("v"));
        // Record 4 would start at byte 12, past the end of the file, so the read fails.
        assertFalse(DataReader.read(file.getPath(), record, 4));
    }
}
