/*
 * Pads strings and numbers to a fixed width with spaces or zeros, draws lines of a repeated
 * character, and indents multi-line text. Widths are counted with getBytes() in the platform
 * default charset. Lines are split and ended with the platform line separator, so results depend
 * on the running JVM. indent() uses TextLineParser to cut its input into lines.
 */
package quatedex.net.tools;

public class TextFormer {
    public static String space(int len) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<len; i++) {
            buf.append(" ");
        }
        return buf.toString();
    }
    
    /**
     * Pads on the left to len bytes, so toRight(5, "42") gives three spaces then "42". A string
     * already at or over len comes back unchanged, because space() of a zero or negative count is
     * empty.
     */
    public static String toRight(int len, String str) {
        if (str == null) str = "";
        StringBuffer buf = new StringBuffer();
        buf.append(TextFormer.space(len - str.getBytes().length));
        buf.append(str);
        return buf.toString();
    }
    public static String toRight(int len, int val) {
        return TextFormer.toRight(len, Integer.toString(val));
    }
    public static String toRight(int len, long val) {
        return TextFormer.toRight(len, Long.toString(val));
    }
    
    public static String toLeft(int len, String str) {
        if (str == null) str = "";
        StringBuffer buf = new StringBuffer();
        buf.append(str);
        buf.append(TextFormer.space(len - str.getBytes().length));
        return buf.toString();
    }
    public static String toLeft(int len, int val) {
        return TextFormer.toLeft(len, Integer.toString(val));
    }
    public static String toLeft(int len, long val) {
        return TextFormer.toLeft(len, Long.toString(val));
    }
    
    public static String ln() {
        return System.getProperty("line.separator");
    }
    public static String ln(String str) {
        return str +TextFormer.ln();
    }
    
    public static String toLine(int len, char c) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<len; i++) {
            buf.append(Character.toString(c));
        }
        return buf.toString();
    }
    public static String toLine(int len) {
        return TextFormer.toLine(len, '=');
    }
    /**
     * Underlines the first line of str, measured in chars up to the first separator: for "Title" +
     * ln() + "body" it returns "=====". str must not be null.
     */
    public static String toLine(String str, char c) {
        int pos = str.indexOf(TextFormer.ln());
        if (pos < 0) pos = str.length();
        return TextFormer.toLine(pos, c);
    }
    public static String toLine(String str) {
        return TextFormer.toLine(str, '=');
    }

    /**
     * Every line, the last one included, gets indent spaces in front and a line separator after.
     * With indent 2, "a" becomes "  a" plus ln(). An empty string gives an empty result.
     */
    public static String indent(int indent, String str) {
        TextLineParser reader = new TextLineParser(str);
        StringBuffer buf = new StringBuffer();
        while(reader.hasMoreLines()) {
            buf.append(TextFormer.space(indent));
            buf.append(TextFormer.ln(reader.nextLine()));
        }
        return buf.toString();
    }
    
    public static String zero(int len) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<len; i++) {
            buf.append("0");
        }
        return buf.toString();
    }
    /**
     * Zero-pads on the left to len bytes, so fillZero(4, 7) gives "0007". Longer input is returned
     * as is.
     */
    public static String fillZero(int len, String str) {
        StringBuffer buf = new StringBuffer();
        buf.append(zero(len - str.getBytes().length));
        buf.append(str);
        return buf.toString();
    }
    public static String fillZero(int len, int val) {
        return TextFormer.fillZero(len, Integer.toString(val));
    }
    public static String fillZero(int len, long val) {
        return TextFormer.fillZero(len, Long.toString(val));
    }
}
