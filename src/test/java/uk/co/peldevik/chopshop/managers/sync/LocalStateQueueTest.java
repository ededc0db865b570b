/*
 * Checks that pushes to the state queue merge by key and that a pop returns everything queued and
 * leaves the queue empty.
 */
package uk.co.peldevik.chopshop.managers.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;

public class LocalStateQueueTest {

    @Before
    public void clear() {
        // Clears the singleton so that pushes from an earlier test are not popped here.
        LocalStateQueue.clearInstance();
    }

    @Test
    public void pushesMergeByGroupAndPopEmptiesTheQueue() {
        LocalStateQueue queue = LocalStateQueue.getInstance();
        Set<Object> first = new HashSet<>(Set.of("a"));
        queue.pushState("capture_read", first);
        queue.pushState("capture_read", Set.of("b"));
        queue.pushState("dealerships_awake", Set.of());

        // The first push is copied: merging "b" leaves the caller's set alone.
        assertEquals(Set.of("a"), first);
        assertTrue(queue.hasPendingState());
        Map<String, Set<Object>> popped = queue.popStateQueue();
        assertEquals(Set.of("a", "b"), popped.get("capture_read"));
        // An empty-set push still creates its key.
        assertEquals(Set.of(), popped.get("dealerships_awake"));
        assertFalse(queue.hasPendingState());
        // An empty queue pops null, not an empty map.
        assertNull(queue.popStateQueue());
    }
}
