/*
 * Tracks pending TimedTrans entries by integer id and expires them on a background thread. That
 * thread starts in the constructor and wakes once a second. An entry expires when more than its
 * timeout has passed since add() stamped its start time; it is then removed from the table and
 * handed to the listener. All table access is synchronized on the manager. The listener therefore
 * runs with the lock held, and other threads' add, get and remove calls wait until it returns.
 */
package quatedex.net.tools;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimeoutManager extends Thread {
    private TimeoutListener listener;
    private int maxTimer;
    private int maxCount = 100;
    private int myTid = 0;
    private Hashtable table = new Hashtable();

    private String className = "TimeoutManager";

    public TimeoutManager(TimeoutListener aobj, int atimer, int acount) {
        listener = aobj;
        // Converts seconds to milliseconds. A value of 0 means each entry's own etime is used
        // instead.
        maxTimer = atimer * 1000;
        // 0 selects the default of 100. A negative count disables the size limit, because add()
        // only checks when maxCount is positive.
        maxCount = (acount == 0) ? 100 : acount;
        start();
    }

    public TimeoutManager(TimeoutListener aobj, int atimer) {
        this(aobj, atimer, 0);
    }

    public TimeoutManager(TimeoutListener aobj) {
        this(aobj, 0, 0);
    }

    public void run() {
        String method = className + ".run";
        Logger.trace(method + ": started");
        // Loops for the life of the process. An exception from check() is logged, and the next
        // pass still runs.
        while (true) {
            try {
                Thread.sleep(1000);
                check();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private synchronized void check() {
        TimedTrans trans;
        long cur = System.currentTimeMillis();
        Enumeration entries = table.elements();
        while (entries.hasMoreElements()) {
            trans = (TimedTrans) entries.nextElement();
            // Example: with maxTimer 0 and etime 5000, an entry stamped at 10000 ms expires on the
            // first check after 15000 ms. An entry whose etime was never set keeps 0 and expires
            // on the first check that sees any elapsed time.
            long timeout = maxTimer == 0 ? trans.etime : maxTimer;
            if (cur - trans.stime > timeout) {
                String method = className + ".run";
                Logger.trace(method + ": timeout..." + "trans=" + trans.toDebug());
                table.remove(new Integer(trans.tid));
                listener.timeout(trans);
            }
        }
    }

    public synchronized int count() {
        return table.size();
    }

    /**
     * Stores the entry under the caller's id. An existing entry with that id is replaced, and its
     * start time is not kept. The full check counts the current size, so even a replacement is
     * refused when the table is full.
     */
    public synchronized void add(int atid, TimedTrans atrans) throws Exception {
        String method = className + ".add";
        Logger.trace(method + ": trans=" + atrans.toDebug());
        if (maxCount > 0 && table.size() >= maxCount) {
            Logger.trace(method + ": Transaction table full");
            throw new Exception("Transaction table has bean full.");
        }
        atrans.tid = atid;
        atrans.stime = System.currentTimeMillis();
        table.put(new Integer(atid), atrans);
    }

    public synchronized int add(TimedTrans atrans) throws Exception {
        String method = className + ".add";
        Logger.trace(method + ": trans=" + atrans.toDebug());
        if (maxCount > 0 && table.size() >= maxCount) {
            Logger.trace(method + ": Transaction table full");
            throw new Exception("Transaction table has bean full.");
        }
        // Automatic ids run from 0 to 65534 and then wrap. If a wrapped id is still held by a live
        // entry, that entry is replaced.
        if (myTid >= 0xffff) {
            myTid = 0;
        }
        atrans.tid = myTid;
        atrans.stime = System.currentTimeMillis();
        table.put(new Integer(atrans.tid), atrans);
        myTid++;
        return atrans.tid;
    }

    /**
     * Registers a bare entry with its own timeout of atimer seconds. check() honours that timeout
     * only when the manager was built with a timer of 0.
     */
    public synchronized void add(int atid, int atimer) throws Exception {
        String method = className + ".add";

        TimedTrans atrans = new TimedTrans() {
            public String toDebug() {
                return "TimedTrans Debug String: " + 
                    "{tid: " + tid + 
                    ", stime: " + stime + 
                    ", etime: " + etime + "}";
            }
        };

        if (maxCount > 0 && table.size() >= maxCount) {
            Logger.trace(method + ": Transaction table full");
            throw new Exception("Transaction table has bean full.");
        }
        atrans.tid = atid;
        atrans.stime = System.currentTimeMillis();
        atrans.etime = atimer * 1000;
        table.put(new Integer(atid), atrans);
        Logger.trace(method + ": trans=" + atrans.toDebug());
    }

    public synchronized TimedTrans get(int atid) {
        String method = className + ".get";
        TimedTrans trans;
        Integer key = new Integer(atid);
        if (!table.containsKey(key)) {
            Logger.trace(method + ": no matching tid=" + atid);
            return null;
        }
        trans = (TimedTrans) table.get(key);
        Logger.trace(method + ": trans=" + trans.toDebug());
        return trans;
    }

    public synchronized TimedTrans remove(int atid) {
        String method = className + ".remove";
        TimedTrans trans;
        Integer key = new Integer(atid);
        if (!table.containsKey(key)) {
            Logger.trace(method + ": no matching tid=" + atid);
            return null;
        }
        trans = (TimedTrans) table.remove(key);
        Logger.trace(method + ": trans=" + trans.toDebug());
        return trans;
    }

    /**
     * Drops every entry without calling the listener.
     */
    public synchronized void clear() {
        String method = className + ".clear";
        Logger.trace(method + ": size=" + table.size());
        table.clear();
    }

}
