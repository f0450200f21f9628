/*
 * Callback that ShutdownManager runs once the JVM begins shutting down.
 */
package quatedex.net.tools;

public interface ShutdownListener {

    public abstract void shutdown();

}
