/*
 * Splits a string into lines on the platform line separator, one line per nextLine() call. A
 * cursor advances past each separator as lines are taken.
 */
package quatedex.net.tools;

public class TextLineParser {
    private String myText;
    private int myIndex;
    public TextLineParser(String str) {
        myText = str;
        myIndex = 0;
    }

    public boolean hasMoreLines() {
        if (myText.indexOf(TextFormer.ln(), myIndex) >= 0) return true;
        if (myText.length() > myIndex) return true;
        return false;
    }

    /**
     * Returns null once the text is used up. Text that ends in a separator yields no trailing
     * empty line.
     */
    public String nextLine() {
        String tmp = null;
        int pos = myText.indexOf(TextFormer.ln(), myIndex);
        if (pos >= 0) {
            tmp = myText.substring(myIndex, pos);
            myIndex = pos + TextFormer.ln().length();
        } else {
            if (myText.length() > myIndex) {
                tmp = myText.substring(myIndex);
                myIndex = myText.length();
            }
        }
        return tmp;
    }
}
