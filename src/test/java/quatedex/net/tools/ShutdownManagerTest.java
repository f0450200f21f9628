/*
 * Checks that ShutdownManager registers itself as a JVM shutdown hook on construction and calls
 * its listener's shutdown when run.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import org.junit.Test;

public class ShutdownManagerTest {

    @Test
    public void registersAsAHookAndRunsTheListener() {
        final boolean[] called = { false };
        ShutdownManager manager = new ShutdownManager(new ShutdownListener() {
            public void shutdown() {
                called[0] = true;
            }
        });
        // removeShutdownHook returns true only for a registered hook, and removing it keeps the
        // JVM exit from running it again.
        assertTrue(Runtime.getRuntime().removeShutdownHook(manager));
        manager.run();
        assertTrue(called[0]);
    }
}
