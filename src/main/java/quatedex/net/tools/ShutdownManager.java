/*
 * Registers itself as a JVM shutdown hook when constructed; at shutdown it calls the listener's
 * shutdown between two TRACE lines.
 */
package quatedex.net.tools;

public class ShutdownManager extends Thread {
    private ShutdownListener listener = null;

    public ShutdownManager(ShutdownListener listener) {
        Runtime.getRuntime().addShutdownHook(this);
        this.listener = listener;
    }

    public void run() {
        Logger.trace("ShutdownManager.run: started");
        listener.shutdown();
        Logger.trace("ShutdownManager.run: finished");
    }

}
