/*
 * Callback that TimeoutManager invokes with each entry it expires.
 */
package quatedex.net.tools;

public interface TimeoutListener {
    public void timeout(TimedTrans trans);
}
