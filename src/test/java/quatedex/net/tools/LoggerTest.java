/*
 * Tests the static Logger writing to standard output, to one file and to numbered daily files. The
 * tests cover level filtering, line format, rollover of a full file to a .bak file and resuming
 * today's highest-numbered daily file. Each test leaves global state for the next, so restore
 * resets it.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The real streams, saved before any test replaces them.
     */
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;

    // Logger is static and a file logger takes System.err: point both back for the next test.
    @After
    public void restore() throws Exception {
        // Clearing the private static myPath through reflection lets the next init start with no
        // open log path.
        Field path = Logger.class.getDeclaredField("myPath");
        path.setAccessible(true);
        path.set(null, null);
        Logger.setLevel("LOG");
        System.setOut(out);
        System.setErr(err);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void writesToStandardOutputWithTheSecondsFraction() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        Logger.init("LOG", "std");
        long before = System.currentTimeMillis();
        Logger.print("hello");
        long after = System.currentTimeMillis();
        Logger.debug("hidden");

        String line = buf.toString().trim();
        // The line holds milliseconds padded with 000, the tag, a level padded to seven characters
        // and a six-wide field showing 0. The debug call at level LOG prints nothing.
        assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}000 \\[std\\] \\[INFO   \\] \\[     0\\] hello"));
        // The first 23 characters parse back to a time between the calls before and after print.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(line.substring(0, 23)).getTime();
        assertTrue(before <= at && at <= after);
    }

    @Test
    public void oneFileFiltersByLevel() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        Logger.init(null, tmp.getRoot().getPath(), "app", "TRACE", false);
        // init at TRACE reports the level change as a DEBUG line on standard output.
        assertTrue(buf.toString(), buf.toString().contains("[app] [DEBUG  ] [     0] Logger.setLevel: level=TRACE"));
        Logger.trace("t1");
        Logger.debug("d1");
        Logger.inform("i1");
        Logger.detail("x1");
        Logger.setLevel("DEBUG");
        Logger.trace("t2");
        Logger.detail("x2");
        Logger.setLevel("LOG");
        Logger.debug("d3");
        Logger.detail("x3");
        Logger.inform("i3");
        Logger.print("dump", new byte[] { 0x0A, (byte) 0xFF });

        File file = new File(tmp.getRoot(), "app.log");
        List<String> lines = Files.readAllLines(file.toPath());
        String log = read(file);
        assertTrue(log.contains("] t1") && log.contains("] d1"));
        // inform and detail lines appear as the bare message with no prefix.
        assertTrue(lines.contains("i1") && lines.contains("x1") && lines.contains("x2") && lines.contains("i3"));
        // At DEBUG, trace is dropped but detail kept, while at LOG, debug and detail are dropped.
        assertFalse(log.contains("t2") || log.contains("d3") || log.contains("x3"));
        // Printing bytes writes a hex dump with offset labels.
        assertTrue(log.contains("[00000] 0A FF"));
    }

    // An app.log that already holds length bytes, opened as the one log file.
    private File openOneFileHolding(long length) throws Exception {
        File file = new File(tmp.getRoot(), "app.log");
        RandomAccessFile existing = new RandomAccessFile(file, "rw");
        existing.setLength(length);
        existing.close();
        Logger.init(null, tmp.getRoot().getPath(), "app", "LOG", false);
        return file;
    }

    @Test
    public void oneFileCountsWhatItHoldsAndMovesAFullOneToBak() throws Exception {
        // A file already holding 73,500,000 bytes is moved to one .bak file, and the next line
        // starts a new small app.log.
        File file = openOneFileHolding(73500000);
        Logger.print("first");
        Logger.print("second");

        assertEquals(1, tmp.getRoot().list((dir, name) -> name.startsWith("app.log.") && name.endsWith(".bak")).length);
        assertTrue(file.length() < 1000);
        assertTrue(read(file).contains("] second"));
    }

    @Test
    public void oneFileKeepsAnExceptionPastTheDailyLimit() throws Exception {
        // At 60,000,000 bytes, an exception is still appended to the same file, and no .bak file
        // is made.
        File file = openOneFileHolding(60000000);
        Logger.error(new IllegalStateException("boom"));

        assertArrayEquals(new String[] { "app.log" }, tmp.getRoot().list());
        RandomAccessFile log = new RandomAccessFile(file, "r");
        // Reads only what was written after the existing 60,000,000 bytes.
        byte[] tail = new byte[(int) (log.length() - 60000000)];
        log.seek(60000000);
        log.readFully(tail);
        log.close();
        assertTrue(new String(tail).contains("IllegalStateException: boom"));
    }

    @Test
    public void dailyResumesAtTodaysHighestNumber() throws Exception {
        String today = DateFormer.toString("yyyyMMdd");
        File dir = tmp.getRoot();
        Files.write(new File(dir, today + "-002.log").toPath(), "two\n".getBytes());
        Files.write(new File(dir, today + "-004.log").toPath(), "four\n".getBytes());

        // Daily mode appends to today's highest-numbered file, 004, instead of making 005.
        Logger.init(null, dir.getPath(), "d", "LOG", true);
        Logger.print("daily");

        String log = read(new File(dir, today + "-004.log"));
        assertTrue(log.startsWith("four\n") && log.contains("] daily"));
        assertFalse(new File(dir, today + "-005.log").exists());
    }
}
