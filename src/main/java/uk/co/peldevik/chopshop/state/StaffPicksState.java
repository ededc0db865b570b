/*
 * Keeps a process-wide cache of staff picks keyed by id, filled from a server JSON array or from a
 * persisted store, and tells weakly held listeners when the set changes. receiveState merges
 * incoming picks, keeping the copy with the later update date, and drops ids the server no longer
 * sends; receiveJsonStore only adds or overwrites. Every read and write of the pick map happens
 * under a lock on that map. Listener callbacks run on the calling thread after that lock is
 * released. getPicks returns a sorted copy, so callers never hold the live map.
 */
package uk.co.peldevik.chopshop.state;

import androidx.collection.SparseArrayCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.StaffPick;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class StaffPicksState extends State implements PersistableState {
    private static final String TAG = "CS:StaffPicksState";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile StaffPicksState instance;

    /**
     * SparseArrayCompat keeps keys in ascending order, and the keyAt and valueAt walks follow that
     * order. The map also serves as the lock object for all access to it.
     */
    private final SparseArrayCompat<StaffPick> picks = new SparseArrayCompat<>();

    /**
     * WeakReference does not override equals, so registering the same holder twice stores two
     * entries and it is notified twice until unregisterHolder removes both.
     */
    private CopyOnWriteArraySet<WeakReference<StaffPicksHolder>> picksViewHolders = new CopyOnWriteArraySet<>();

    public interface StaffPicksHolder {
        void onStaffPicksInvalidated();
    }

    public static StaffPicksState getInstance() {
        if (instance == null) {
            synchronized (StaffPicksState.class) {
                if (instance == null) {
                    instance = new StaffPicksState();
                }
            }
        }

        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            // Clearing under the map lock keeps a concurrent receiveState or getPicks from seeing
            // a half-cleared map; listeners are dropped too, so they must register again.
            synchronized (instance.picks) {
                instance.picks.clear();
            }
            instance.picksViewHolders.clear();
        }
    }

    private StaffPicksState() {

    }

    public void receiveState(JSONArray picksJson) {
        boolean staffPicksInvalidated = false;

        // One slot per incoming element; a slot whose element fails to parse stays 0.
        int[] picksIncoming = new int[picksJson.length()];

        synchronized (picks) {
            for (int i = 0; i < picksJson.length(); i++) {
                try {
                    StaffPick newPick = StaffPick.fromResponse(picksJson.getJSONObject(i));
                    StaffPick existingPick = picks.get(newPick.id);

                    // New item or a more up to date version of it
                    if (existingPick == null ||
                            existingPick.dateUpdated.before(newPick.dateUpdated)) {
                        // An equal update date keeps the stored copy and does not trigger a
                        // notification.
                        picks.put(newPick.id, newPick);
                        staffPicksInvalidated = true;
                    }

                    picksIncoming[i] = newPick.id;
                } catch (JSONException e) {
                    ChopshopUtils.reportException(e);
                }
            }

            // Clear anything removed
            Arrays.sort(picksIncoming);
            // Walk backwards so removing an entry does not shift the indices still to visit; the
            // sort above is what binarySearch needs. Example: incoming ids 7 and 3 sort to [3, 7],
            // stored keys 3, 5, 7 are checked from 7 down, and only 5 misses the search and is
            // removed.
            for (int i = picks.size() - 1; i >= 0; i--) {
                int viewId = picks.keyAt(i);

                if (Arrays.binarySearch(picksIncoming, viewId) < 0) {
                    picks.remove(viewId);
                    staffPicksInvalidated = true;
                }
            }
        }

        // Notify at most once per call, outside the lock, so holders can call getPicks or getPick
        // from the callback without waiting.
        if (staffPicksInvalidated) {
            notifyPicksInvalidated();
        }
        StateCoordinator.log(getClass(), "Full staffpicks state");
    }

    public int getPickCount() {
        synchronized (picks) {
            return picks.size();
        }
    }

    public ArrayList<StaffPick> getPicks() {
        ArrayList<StaffPick> picksList = new ArrayList<>();

        synchronized (picks) {
            for (int i = 0; i < picks.size(); i++) {
                int key = picks.keyAt(i);
                StaffPick pick = picks.get(key);
                picksList.add(pick);
            }
        }

        // Comparing the second argument to the first sorts by dateForSorting descending, so the
        // latest pick comes first; the sort runs on the copy after the lock is released.
        Collections.sort(picksList, (staffPick, staffPick2) -> staffPick2.dateForSorting.compareTo(staffPick.dateForSorting));
        return picksList;
    }

    public StaffPick getPick(int pickId) {
        synchronized (picks) {
            return picks.get(pickId);
        }
    }

    private void notifyPicksInvalidated() {
        // The copy-on-write set iterates a snapshot, so holders may register or unregister inside
        // the callback; cleared references are skipped here, not removed.
        for (WeakReference<StaffPicksHolder> item : picksViewHolders) {
            StaffPicksHolder holder = item.get();
            if (holder != null) {
                holder.onStaffPicksInvalidated();
            }
        }
    }

    public void registerHolder(StaffPicksHolder pickHolder) {
        picksViewHolders.add(new WeakReference<StaffPicksHolder>(pickHolder));
    }

    public void unregisterHolder(StaffPicksHolder pickHolder) {
        ArrayList<WeakReference<StaffPicksHolder>> itemsToRemove = new ArrayList<>();

        for (WeakReference<StaffPicksHolder> item : picksViewHolders) {
            StaffPicksHolder holder = item.get();

            // Matches the given holder by identity and prunes cleared references in the same pass.
            if (holder == null || holder == pickHolder) {
                itemsToRemove.add(item);
            }
        }

        if (itemsToRemove.size() != 0) {
            picksViewHolders.removeAll(itemsToRemove);
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject resultObject = new JSONObject();

        JSONArray picksArray = new JSONArray();
        synchronized (picks) {
            for(int i = 0; i < picks.size(); i++) {
                // Entries are written in ascending id order, which does not matter to readers
                // because getPicks re-sorts.
                picksArray.put(picks.valueAt(i).getJsonStore());
            }
        }
        resultObject.put("picks", picksArray);

        return resultObject;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        JSONArray picksArray = json.getJSONArray("picks");

        // Picks are added or overwritten by id without removing existing ones, and listeners are
        // notified even for an empty array. The lock is taken per item, so a concurrent reader may
        // see a partly restored map.
        for (int i = 0; i < picksArray.length(); i++) {
            JSONObject itemJson = picksArray.getJSONObject(i);

            StaffPick item = new StaffPick();
            item.receiveJsonStore(itemJson);

            synchronized (picks) {
                picks.put(item.id, item);
            }
        }

        notifyPicksInvalidated();
    }
}
