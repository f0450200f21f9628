/*
 * Writes timestamped, level-tagged lines for the whole process through static state, and uses
 * standard output until init opens a file. In daily mode, files are named by date and a
 * three-digit sequence. A new file opens when the date changes or the size count passes MAX_SIZE.
 * Otherwise a single file named after the process is renamed to a timestamped backup and restarted
 * once it passes ONE_FILE_MAX_SIZE. Most public entry points build a message and hand it to log,
 * which filters and formats it, then to logln, which writes it and rolls the file over. Each
 * opened file also replaces System.err, so stray stack traces land in it.
 */
package quatedex.net.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

public class Logger {
    /**
     * Lower numbers are more verbose, and a line passes when its level is at least myLevel. LOG
     * and INFO share 2, and setLevel never goes above LOG, so INFO, WARNING and FATAL lines always
     * pass.
     */
    private static final int TRACE = 0;
    private static final int DEBUG = 1;
    private static final int LOG = 2;
    private static final int INFO = 2;
    private static final int WARNING = 3;
    private static final int FATAL = 4;

    /**
     * These are limits on the running character count mySize: 50,000,000 for a dated file and
     * 73,400,320 (70 MiB) for the single file.
     */
    private static final int MAX_SIZE = 50*1000*1000;
    private static final int ONE_FILE_MAX_SIZE = 70*1024*1024;

    /**
     * myToday holds the day of month of the open dated file and mySeq its sequence; mySize counts
     * the characters in the current file, starting from its length when opened.
     */
    private static int myToday = 0;
    private static int myLevel = LOG;
    /**
     * Only the five-argument init sets this; it picks dated files or the one process file in logln
     * and error.
     */
    private static boolean isDaily = false;
    private static File myPath = null;
    private static PrintStream myLogger = null;
    private static int mySeq = 0;
    private static int mySize = 0;
    /**
     * Used as the bracketed tag when no thread name is given, and as the single file's name.
     */
    private static String myProc = null;

    public static void init(String system, String path, String procName, String level, boolean isDaily) {
        Logger.isDaily = isDaily;
        myProc = procName;
        setLevel(level);
        try {
            // A null system uses path alone; otherwise path is taken relative to system.
            if (system == null)
                myPath = new File(path);
            else
                myPath = new File(system + "/" + path);
            // mkdir creates only the last directory, so the parent must already exist.
            if (!myPath.isDirectory())
                myPath.mkdir();

            if (Logger.isDaily) {
                String today = DateFormer.toString(new Date(), "yyyyMMdd");
                // Resumes today's highest sequence: a name that starts with today's date and ends
                // "-007.log" yields 7 from the three characters before ".log", and
                // openLogger(true) then appends to that file.
                String[] files = myPath.list();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].startsWith(today))
                        continue;

                    int from = files[i].length();
                    String no = files[i].substring(from - 7, from - 4);
                    int value = Integer.parseInt(no);
                    if (value > mySeq)
                        mySeq = value;
                }
                myToday = getDay();
                openLogger(true);
            } else {
                openOneFileLog(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(String system, String path, String procName, String level) {
        init(system, path, procName, level, false);
    }

    /**
     * Sets only the name and the level; no file is opened, so output goes to standard output.
     */
    public static void init(String level, String procName) {
        myProc = procName;
        setLevel(level);
    }

    public static void setLevel(String level) {
        if (level == null) {
            myLevel = LOG;
            log(DEBUG, null, null, 0, "Logger.setLevel: set default level=LOG");
            return;
        }

        if (level.equalsIgnoreCase("TRACE"))
            myLevel = TRACE;
        else if (level.equalsIgnoreCase("DEBUG"))
            myLevel = DEBUG;
        else if (level.equalsIgnoreCase("LOG"))
            myLevel = LOG;
        else
            myLevel = LOG;
        // This note is logged at DEBUG, so it shows only when the new level is DEBUG or TRACE;
        // unknown names fall back to LOG.
        log(DEBUG, null, null, 0, "Logger.setLevel: level=" + level);
    }

    /**
     * Opens the dated file for the current sequence, appending when latest is true. With latest
     * false it advances the sequence first and truncates. A change of day resets the sequence to
     * 0.
     */
    private static void openLogger(boolean latest) {
        StringBuffer buf = null;
        try {
            mySize = 0;
            if (myLogger != null)
                myLogger.close();

            if (!latest)
                mySeq++;
            if (myToday != getDay()) {
                myToday = getDay();
                mySeq = 0;
            }

            buf = new StringBuffer();
            buf.append(myPath.getPath() + "/" + DateFormer.toString(new Date(), "yyyyMMdd") + "-");
            buf.append(TextFormer.fillZero(3, mySeq) + ".log");

            File file = new File(buf.toString());
            // Because the count starts from the existing length, a resumed file that is already
            // over MAX_SIZE rolls over at the first line, which is the log call below.
            if (file.exists())
                mySize = (int) file.length();
            myLogger = new PrintStream(new FileOutputStream(buf.toString(), latest));
            System.setErr(myLogger);

            log(LOG, null, null, 0, "Logger.openLogger: level=" + myLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With latest true it appends to <proc>.log; with latest false it closes the stream, renames
     * the file to <proc>.log.<yyyyMMddHHmmss>.bak and starts it empty.
     */
    private static void openOneFileLog(boolean latest) {
        StringBuffer buf = null;
        try {
            buf = new StringBuffer();
            buf.append(myPath.getPath() + "/" + myProc + ".log");
            if (!latest) {
                if (myLogger != null)
                    myLogger.close();
                File first = new File(buf.toString());
                File second = new File(buf.toString() + "." + DateFormer.toString(new Date(), "yyyyMMddHHmmss") + ".bak");
                first.renameTo(second);
            }
            myLogger = new PrintStream(new FileOutputStream(buf.toString(), latest));
            System.setErr(myLogger);
            // Counts the length already in the file, as openLogger does, so an appended file
            // still reaches the limit.
            mySize = (int) new File(buf.toString()).length();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens day-DD.log for the current day of month; myToday is updated even when opening fails.
     */
    private static void openDaily(boolean latest) {
        StringBuffer buf = null;
        try {
            if (myLogger != null)
                myLogger.close();
            buf = new StringBuffer();
            buf.append(myPath.getPath() + "/day-");
            buf.append(TextFormer.fillZero(2, getDay()));
            buf.append(".log");
            myLogger = new PrintStream(new FileOutputStream(buf.toString(), latest));
            System.setErr(myLogger);
        } catch (Exception e) {
            e.printStackTrace();
        }
        myToday = getDay();
    }

    /**
     * Returns the day of month, 1 to 31; only this number is compared to detect a new day.
     */
    private static int getDay() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DATE);
    }

    // logging a line; standard output also takes it when init opened no log file
    private static void logln(String message) {
        try {
            if (myPath == null || myLogger == null) {
                System.out.println(message);
            } else 
                if (isDaily) {
                    // The day check runs before writing, so a new day's first line goes into that
                    // day's file; the size check runs after, so the line that crosses the limit
                    // stays in the old file.
                    if (myToday != getDay())
                        openLogger(false);
                    myLogger.println(message);
                    // Sizes count the message's characters, not encoded bytes or the line break.
                    mySize += message.length();
                    if (mySize > MAX_SIZE)
                        openLogger(false);
                } else {
                    myLogger.println(message);
                    mySize += message.length();
                    if (mySize > ONE_FILE_MAX_SIZE)
                        openOneFileLog(false);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // make logging string
    private static void log(int level, Object object, String thread, int num, String message) {
        // This is the level filter for every formatted line, so a dropped line costs no
        // formatting.
        if (level < myLevel)
            return;
        StringBuffer msg = new StringBuffer();

        Date now = new Date();
        msg.append(DateFormer.toString(now, "yyyy-MM-dd HH:mm:ss"));
        // Six digits of the same instant's fraction of a second: milliseconds times 1000.
        msg.append("." + TextFormer.fillZero(6, (int) (now.getTime() % 1000) * 1000) + " ");

        if (thread != null)
            msg.append("[" + thread + "] ");
        else
            msg.append("[" + myProc + "] ");
        if (level == TRACE) {
            msg.append("[TRACE  ] ");
        } else if (level == DEBUG) {
            msg.append("[DEBUG  ] ");
        } else if (level == LOG || level == INFO) {
            msg.append("[INFO   ] ");
        } else if (level == WARNING) {
            msg.append("[WARNING] ");
        } else if (level == FATAL) {
            msg.append("[FATAL  ] ");
        }

        // The number is right-aligned in six columns, so 42 gives "[    42] ".
        msg.append(String.format("[%6d] ", num));

        // With an object, its fully qualified class name and a dot prefix the message.
        if (object != null) {
            msg.append(object.getClass().getName());
            msg.append(".");
        }
        msg.append(message);
        logln(msg.toString());
    }

    // exception logging
    private static synchronized void error(Object object, String thread, int num, Exception e) {

        // The header goes through log at INFO, which always passes, and the stack trace is then
        // printed raw.
        log(INFO, object, thread, num, "ERROR: " + "following exception occurred...");

        if (myLogger == null) {
            // Without a log file, the trace goes to System.err.
            e.printStackTrace();
        } else {
            // 512 is a flat estimate of the trace's size. It is added before the roll-over check,
            // so the trace starts in the new file once the limit is passed.
            mySize += 512;
            // Each mode rolls over by its own limit and to its own kind of file.
            if (isDaily && mySize > MAX_SIZE)
                openLogger(false);
            else if (!isDaily && mySize > ONE_FILE_MAX_SIZE)
                openOneFileLog(false);
            e.printStackTrace(myLogger);
        }
    }

    // exceptions
    public synchronized static void error(Exception e) {
        error(null, null, 0, e);
    }

    public synchronized static void error(String thread, int num, Exception e) {
        error(null, thread, num, e);
    }

    // error messages
    public synchronized static void error(String message) {
        // Error messages are written at INFO, so their tag reads INFO and only the "ERROR >"
        // prefix marks them.
        log(INFO, null, null, 0, "ERROR > " + message);
    }

    public synchronized static void error(Object object, String message) {
        log(INFO, object, null, 0, "ERROR > " + message);
    }

    public synchronized static void error(String thread, int num, String message) {
        log(INFO, null, thread, num, "ERROR > " + message);
    }

    // warning messages
    public synchronized static void warning(String thread, int num, String message) {
        log(WARNING, null, thread, num, "WARNING > " + message);
    }

    // fatal messages
    public synchronized static void fatal(String thread, int num, String message) {
        log(FATAL, null, thread, num, "FATAL > " + message);
    }

    // simple logging messages
    public synchronized static void print(Object object, String message) {
        log(INFO, object, null, 0, message);
    }

    public synchronized static void print(String message) {
        log(INFO, null, null, 0, message);
    }

    public synchronized static void print(String thread, int num, String message) {
        log(INFO, null, thread, num, message);
    }

    // exception messages
    public synchronized static void print(Object object, Exception e) {
        // Takes the same path as error(Exception): a header line, then the stack trace.
        error(object, null, 0, e);
    }

    public synchronized static void print(Exception e) {
        error(null, null, 0, e);
    }

    // hex logging
    public synchronized static void print(Object object, String message, byte[] data) {
        // The dump starts on its own line after message; null data logs message alone.
        StringBuffer msg = new StringBuffer();
        msg.append(message);
        msg.append(TextFormer.ln());
        if (data != null)
            msg.append(HexaFormer.dump(data, data.length));
        log(INFO, object, null, 0, msg.toString());
    }

    public synchronized static void print(String message, byte[] data) {
        StringBuffer msg = new StringBuffer();
        msg.append(message);
        msg.append(TextFormer.ln());
        if (data != null)
            msg.append(HexaFormer.dump(data, data.length));
        log(INFO, null, null, 0, msg.toString());
    }

    public synchronized static void print(byte[] data) {
        // Null data logs nothing at all.
        if (data != null) {
            StringBuffer msg = new StringBuffer();
            msg.append(TextFormer.ln());
            msg.append(HexaFormer.dump(data, data.length));
            log(INFO, null, null, 0, msg.toString());
        }
    }

    // debug messages
    public synchronized static void debug(Object object, String thread, int num, String message) {
        log(DEBUG, object, thread, num, message);
    }

    public synchronized static void debug(Object object, String message) {
        log(DEBUG, object, null, 0, message);
    }

    public synchronized static void debug(Object object, String message, byte[] data) {
        StringBuffer msg = new StringBuffer();
        msg.append(message);
        msg.append(TextFormer.ln());
        if (data != null)
            msg.append(HexaFormer.dump(data, data.length));
        log(DEBUG, object, null, 0, msg.toString());
    }

    public synchronized static void debug(String message) {
        log(DEBUG, null, null, 0, message);
    }

    public synchronized static void debug(String thread, int num, String message) {
        log(DEBUG, null, thread, num, message);
    }

    public synchronized static void debug(String message, byte[] data) {
        StringBuffer msg = new StringBuffer();
        msg.append(message);
        msg.append(TextFormer.ln());
        if (data != null)
            msg.append(HexaFormer.dump(data, data.length));
        log(DEBUG, null, null, 0, msg.toString());
    }

    public synchronized static void debug(byte[] data) {
        if (data != null) {
            StringBuffer msg = new StringBuffer();
            msg.append(TextFormer.ln());
            msg.append(HexaFormer.dump(data, data.length));
            log(DEBUG, null, null, 0, msg.toString());
        }
    }

    // trace messages
    public synchronized static void trace(Object object, String message) {
        log(TRACE, object, null, 0, message);
    }

    public synchronized static void trace(String message) {
        log(TRACE, null, null, 0, message);
    }

    public synchronized static void trace(String thread, int num, String message) {
        log(TRACE, null, thread, num, message);
    }

    public synchronized static void trace(Object object, String message, byte[] data) {
        StringBuffer msg = new StringBuffer();
        msg.append(message);
        msg.append(TextFormer.ln());
        if (data != null)
            msg.append(HexaFormer.dump(data, data.length));
        log(TRACE, object, null, 0, msg.toString());
    }

    public synchronized static void trace(String message, byte[] data) {
        StringBuffer msg = new StringBuffer();
        msg.append(message);
        msg.append(TextFormer.ln());
        if (data != null)
            msg.append(HexaFormer.dump(data, data.length));
        log(TRACE, null, null, 0, msg.toString());
    }

    public synchronized static void trace(byte[] data) {
        if (data != null) {
            StringBuffer msg = new StringBuffer();
            msg.append(TextFormer.ln());
            msg.append(HexaFormer.dump(data, data.length));
            log(TRACE, null, null, 0, msg.toString());
        }
    }

    // information logging
    public synchronized static void inform(String message) {
        // Writes a raw line without header, at the same rule as log: INFO passes at LOG, DEBUG
        // and TRACE.
        if (INFO >= myLevel)
            logln(message);
    }

    public synchronized static void inform(byte[] data, int len) {
        if (data != null)
            inform(HexaFormer.dump(data, len));
    }

    // detail logging
    public synchronized static void detail(String message) {
        // Writes a raw line at DEBUG or TRACE and skips it at LOG.
        if (DEBUG >= myLevel)
            logln(message);
    }

    public synchronized static void detail(byte[] data, int len) {
        if (data != null)
            detail(HexaFormer.dump(data, len));
    }

    /**
     * Returns the dump text without logging it; null gives an empty string.
     */
    public static String dump(byte[] buf) {
        if (buf != null)
            return HexaFormer.dump(buf, buf.length);
        return "";
    }

    /**
     * Left-pads with spaces to exactly fixed characters, or cuts longer text to its first fixed
     * characters: ("ab", 4) gives "  ab", and null counts as empty.
     */
    private static String fillSpace(String message, int fixed) {
        String temp = null;

        if (message == null)
            message = "";

        if (message.length() > fixed) {
            return message.substring(0, fixed);
        } else {
            temp = "";
            for (int i = 0; i < (fixed - message.length()); i++) {
                temp += " ";
            }

            return temp + message;
        }
    }
}
