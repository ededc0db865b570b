/*
 * Collects pending state objects under their state group name in one shared instance. pushState
 * merges each set into its group's set. popStateQueue returns a copy of all groups and empties the
 * queue, or returns null when nothing is pending. Both methods are synchronized on the instance,
 * so a pop never falls in the middle of a push.
 */
package uk.co.peldevik.chopshop.managers.sync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton queue of pending state, grouped by state group.
 */
public class LocalStateQueue {
    private static volatile LocalStateQueue instance;

    private ConcurrentHashMap<String, Set<Object>> stateQueue = new ConcurrentHashMap<>();

    public static LocalStateQueue getInstance() {
        if (instance == null) {
            synchronized (LocalStateQueue.class) {
                if (instance == null) {
                    instance = new LocalStateQueue();
                }
            }
        }

        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.stateQueue.clear();
        }
    }

    public boolean hasPendingState() {
        return !stateQueue.isEmpty();
    }

    public synchronized Map<String, Set<Object>> popStateQueue() {
        if (!stateQueue.isEmpty()) {
            final Map<String, Set<Object>> queue = new HashMap<String, Set<Object>>(stateQueue);

            stateQueue.clear();

            return queue;
        }

        return null;
    }

    public synchronized void pushState(String stateGroup, Set<Object> state) {
        if (stateQueue.containsKey(stateGroup)) {
            stateQueue.get(stateGroup).addAll(state);
        } else {
            // Stores a copy of the incoming set, so later changes to the caller's set do not reach
            // the queue, and later pushes add into this copy.
            stateQueue.put(stateGroup, new HashSet(state));
        }
    }
}
