/*
 * Holds the id, start time and own timeout that TimeoutManager tracks.
 */
package quatedex.net.tools;

public abstract class TimedTrans {
    public int tid;
    public long stime;
    public long etime;
    public abstract String toDebug();
}
