/*
 * Checks that a TimeoutManager built around a listener holds at most three entries and reports
 * only the entry that expires. Three entries are added, and a fourth add must throw. The test then
 * waits for the listener and checks that the expired entry has left the table while the others
 * stay until removed.
 */
package quatedex.net.tools;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeoutManagerTest {

    /**
     * Sets etime directly, so each entry's expiry is fixed when it is built.
     */
    static class Trans extends TimedTrans {
        Trans(long etime) {
            this.etime = etime;
        }

        public String toDebug() {
            return "tid=" + tid;
        }
    }

    @Test
    public void callsTheListenerForTheExpiredEntryOnly() throws Exception {
        // The listener may be called off the test thread, so the list is synchronized and the
        // latch lets the test wait for the first call.
        final List<Integer> expired = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch latch = new CountDownLatch(1);
        TimeoutManager manager = new TimeoutManager(new TimeoutListener() {
            public void timeout(TimedTrans trans) {
                expired.add(trans.tid);
                latch.countDown();
            }
        }, 0, 3);

        manager.add(7, new Trans(60000));
        // An entry added without an explicit id is handed tid 0 here.
        assertEquals(0, manager.add(new Trans(60000)));
        manager.add(9, 1);
        assertEquals(3, manager.count());
        try {
            manager.add(new Trans(60000));
            fail("a full table takes no entry");
        } catch (Exception e) {
        }

        // The latch counts down once, so the next check also proves that no 60000 entry was
        // reported.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(9), expired);
        assertNull(manager.get(9));
        assertNotNull(manager.get(0));
        assertEquals(7, manager.remove(7).tid);
        // A second remove of the same id finds nothing, leaving only entry 0.
        assertNull(manager.remove(7));
        assertEquals(1, manager.count());
    }
}
