/*
 * Tests DateFormer's text forms of a millisecond time and its parser. Also tests TextFormer
 * padding and indenting, and TextLineParser's splitting of text into lines.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import org.junit.Test;

public class DateFormerTest {

    @Test
    public void formatsAndParsesDates() {
        long t = DateFormer.toTimeMillis("2024-03-05 13:45:59");
        assertEquals("2024-03-05 13:45:59", DateFormer.toDtString(t));
        assertEquals("2024-03-05 13:45:59 Tue", DateFormer.toDtwString(t));
        // The Dtzs form zeroes the seconds.
        assertEquals("2024-03-05 13:45:00", DateFormer.toDtzsString(t));
        assertEquals("2024-03-05", DateFormer.toDateString(t));
        // toTimeString takes whole seconds, not milliseconds.
        assertEquals("13:45:59", DateFormer.toTimeString((int) (t / 1000)));
        // Zero or negative times print as all-zero dates, and unparsable text parses to 0.
        assertEquals("0000-00-00 00:00:00", DateFormer.toDtString(0L));
        assertEquals("0000-00-00", DateFormer.toDateString(-5L));
        assertEquals(0, DateFormer.toTimeMillis("junk"));
    }

    @Test
    public void padsAndSplitsText() {
        String ln = TextFormer.ln();
        assertEquals("   42", TextFormer.toRight(5, "42"));
        // toRight pads on the left but never truncates text longer than the width.
        assertEquals("toolong", TextFormer.toRight(3, "toolong"));
        assertEquals("7   ", TextFormer.toLeft(4, 7));
        assertEquals("000123", TextFormer.fillZero(6, 123));
        // Each line is indented and followed by a line ending, including the last line.
        assertEquals("  a" + ln + "  b" + ln, TextFormer.indent(2, "a" + ln + "b"));

        // The blank middle line comes back as an empty string, and reading past the end gives
        // null.
        TextLineParser parser = new TextLineParser("a" + ln + ln + "c" + ln);
        assertEquals("a", parser.nextLine());
        assertEquals("", parser.nextLine());
        assertEquals("c", parser.nextLine());
        assertFalse(parser.hasMoreLines());
        assertNull(parser.nextLine());
    }
}
