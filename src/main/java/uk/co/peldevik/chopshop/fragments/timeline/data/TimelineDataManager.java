/*
 * A process-wide hub that relays timeline changes made by one observer to every other registered
 * observer. Observers register and unregister themselves and are held only through weak
 * references, so one that never unregisters can still be collected. Each notify method takes a
 * snapshot of the live observers and calls every one except the sender, which is taken to have
 * applied the change itself.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class TimelineDataManager {
    /**
     * volatile lets the double-checked locking in getInstance work, so that no thread sees a
     * partly built instance.
     */
    private static volatile TimelineDataManager instance;

    /**
     * Copy-on-write lets observers register or unregister during a notify loop without breaking
     * that iteration.
     */
    private CopyOnWriteArraySet<WeakReference<Observer>> observerList = new CopyOnWriteArraySet<>();

    public static TimelineDataManager getInstance() {
        if (instance == null) {
            synchronized (TimelineDataManager.class) {
                if (instance == null) {
                    instance = new TimelineDataManager();
                }
            }
        }
        return instance;
    }

    public void notifyObserversOfReplacementEntry(Object sender, TimelinePublicEntry entry) {
        for (Observer observer : getObservers()) {
            // Skipping any observer equal to the sender keeps a change from being echoed back to
            // the object that made it.
            if (observer.equals(sender)) {
                continue;
            }
            observer.receiveTimelineReplacementEntryFromExternalUpdate(entry);
        }
    }

    public void notifyObserversOfLikeStatusUpdate(Object sender, int entryCid, int viewpointItemId, boolean isLiked, int likeCount) {
        for (Observer observer : getObservers()) {
            if (observer.equals(sender)) {
                continue;
            }
            observer.receiveTimelineLikeStatusUpdateFromExternalUpdate(entryCid, viewpointItemId, isLiked, likeCount);
        }
    }

    public void notifyObserversOfResponse(Object sender, JSONObject response) {
        for (Observer observer : getObservers()) {
            if (observer.equals(sender)) {
                continue;
            }
            observer.receiveTimelineResponseFromExternalUpdate(response);
        }
    }

    /**
     * Copies the referents into a strong list and drops collected ones, so no observer can be
     * collected partway through a notification.
     */
    private List<Observer> getObservers() {
        List<Observer> observers = new ArrayList<>();
        for (WeakReference<Observer> wr : observerList) {
            Observer observer = wr != null ? wr.get() : null;
            if (observer != null) {
                observers.add(observer);
            }
        }
        return observers;
    }

    public void registerObserver(Observer observer) {
        // WeakReference does not override equals, so the set cannot spot duplicates itself; this
        // scan by referent stops the same observer being added twice.
        for (WeakReference<Observer> wr : observerList) {
            if (wr != null && observer.equals(wr.get())) {
                return;
            }
        }

        observerList.add(new WeakReference<>(observer));
    }

    public void unregisterObserver(Observer observer) {
        // Matching here is by identity, and all matches are removed together in one removeAll
        // call.
        List<WeakReference<Observer>> removeList = new ArrayList<>();
        for (WeakReference<Observer> wr : observerList) {
            Observer current = wr.get();
            // Also drop references whose observer has been collected
            if (current == null || current == observer) {
                removeList.add(wr);
            }
        }

        if (removeList.size() != 0) {
            observerList.removeAll(removeList);
        }
    }

    public interface Observer {
        void receiveTimelineReplacementEntryFromExternalUpdate(TimelinePublicEntry entry);
        void receiveTimelineLikeStatusUpdateFromExternalUpdate(int entryCid, int viewpointItemId, boolean isLiked, int likeCount);
        void receiveTimelineResponseFromExternalUpdate(JSONObject response);
    }
}
