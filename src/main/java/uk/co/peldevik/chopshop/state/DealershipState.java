/*
 * Holds the app-wide dealerships, their display order, which ones are waiting, a pending-request
 * counter and the report reasons, and tells registered list holders when these change. Server data
 * comes in through receiveState (the full list: adds, updates, removes and reorders),
 * receivePartialState (updates known dealerships and merges the waiting set),
 * receiveNewDealershipOrder and receiveWaitingDealerships. Most of these compare old and new
 * values and notify holders only on a real change. Holders are held by weak references in a
 * copy-on-write set, so the notify loops skip holders that have been collected. getJsonStore and
 * receiveJsonStore save and restore the dealerships, report reasons and order, but not the waiting
 * list or the pending counter.
 */
package uk.co.peldevik.chopshop.state;

import androidx.collection.SparseArrayCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.Dealership;
import uk.co.peldevik.chopshop.models.DealershipReportReason;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class DealershipState extends State implements PersistableState {

    private static final String TAG = "CS:DealershipState";
    /**
     * volatile is needed by the double-checked locking in getInstance so that other threads see a
     * fully built instance.
     */
    private static volatile DealershipState instance = null;

    /**
     * Keyed by dealership id; the values are live models that updates change in place.
     */
    private SparseArrayCompat<Dealership> dealerships;
    /**
     * Ids in display order; getDealerships reads this array, so an id with no entry in dealerships
     * comes back as a null element.
     */
    private int[] dealershipOrder;
    /**
     * Kept sorted ascending because dealershipIsWaiting uses a binary search on it.
     */
    private int[] waitingDealerships;
    /**
     * A counter rather than a flag: overlapping requests keep requestIsPending true until each
     * true call has had its matching false call.
     */
    private int stateChangePending;

    private CopyOnWriteArraySet<WeakReference<DealershipListHolder>> dealershipListViewHolders;
    private ArrayList<DealershipReportReason> reportReasons;

    /**
     * The outer check avoids locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static DealershipState getInstance() {
        if (instance == null) {
            synchronized (DealershipState.class) {
                if (instance == null) {
                    instance = new DealershipState();
                }
            }
        }
        return instance;
    }

    /**
     * Empties the existing instance rather than discarding it, so callers that kept the reference
     * keep working; all registered holders are dropped too.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.dealerships.clear();
            instance.dealershipOrder = new int[0];
            instance.waitingDealerships = new int[0];
            instance.dealershipListViewHolders = new CopyOnWriteArraySet<>();
            instance.stateChangePending = 0;
            instance.reportReasons.clear();
        }
    }

    public List<Dealership> getDealerships() {
        List<Dealership> dealerships = new ArrayList<>();

        for(int dealershipId : dealershipOrder) {
            dealerships.add(this.dealerships.get(dealershipId));
        }

        return dealerships;
    }

    public Dealership getDealership(int id) {
        return dealerships.get(id);
    }

    /**
     * Holders get onChildrenInvalidatedPending on every call, even when the counter stays above
     * zero.
     */
    public void setRequestPending(boolean isPending) {
        if (isPending){
            stateChangePending += 1;
        } else {
            stateChangePending -= 1;
        }

        notifyDealershipListInvalidatedPending();
    }

    public boolean requestIsPending() {
        return stateChangePending > 0;
    }

    /**
     * Returns the live list, not a copy; receiveNewDealershipReportReasons swaps in a new list, so
     * a reference taken earlier does not see later lists.
     */
    public ArrayList<DealershipReportReason> getReportReasons() {
        return reportReasons;
    }

    /**
     * Linear search by id; returns null when no reason matches.
     */
    public DealershipReportReason getReportReason(int id) {
        for (DealershipReportReason rr : reportReasons) {
            if (rr.id == id) {
                return rr;
            }
        }

        return null;
    }

    private DealershipState() {
        dealerships = new SparseArrayCompat<>();
        dealershipOrder = new int[0];
        waitingDealerships = new int[0];
        stateChangePending = 0;
        dealershipListViewHolders = new CopyOnWriteArraySet<>();
        reportReasons = new ArrayList<>();
    }

    /**
     * Only dealerships already in the map are updated; ids the map does not hold are not added but
     * still take part in the waiting merge. The local array keeps the old waiting list for the
     * comparison at the end.
     */
    public void receivePartialState(JSONArray response) {
        Dealership dealership;
        boolean changed = false;
        List<Integer> activeUpdatedDealerships = new ArrayList<>();
        List<Integer> waitingUpdatedDealerships = new ArrayList<>();
        int[] waitingDealerships = this.waitingDealerships;

        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject resDealership = response.getJSONObject(i);
                boolean isWaiting = resDealership.getBoolean("waiting");

                dealership = Dealership.fromRequest(resDealership);

                if (this.dealerships.indexOfKey(dealership.getId()) >= 0) {
                    if (this.dealerships.get(dealership.getId()).updateFromModel(dealership)) changed = true;
                }

                if (isWaiting){
                    waitingUpdatedDealerships.add(dealership.getId());
                } else {
                    activeUpdatedDealerships.add(dealership.getId());
                }

                StateCoordinator.log(this.getClass(), "Dealership #" + dealership.getId());
            }
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }

        // Keep previously waiting dealerships unless they were reported as active
        final Set<Integer> newWaitingDealerships = new HashSet<>(waitingUpdatedDealerships);
        // Example: old waiting [3, 7] with a response marking 7 active and 9 waiting gives the set
        // {9, 3}, then [3, 9] after sorting.
        for(int dealership_id : waitingDealerships) {
            if (!activeUpdatedDealerships.contains(dealership_id)) {
                newWaitingDealerships.add(dealership_id);
            }
        }

        waitingDealerships = new int[newWaitingDealerships.size()];
        int index = 0;
        for (int dealership_id : newWaitingDealerships) {
            waitingDealerships[index] = dealership_id;
            index++;
        }
        // HashSet order is unspecified, and both binarySearch and the Arrays.equals check need a
        // sorted array.
        Arrays.sort(waitingDealerships);

        if (changed) {
            notifyDealershipListInvalidated();
        }

        if (!Arrays.equals(waitingDealerships, this.waitingDealerships)) {
            this.waitingDealerships = waitingDealerships;
            notifyDealershipsWaitingInvalidated();
        }

    }

    /**
     * Treats the response as the complete list: its ids and order replace what is held.
     */
    public void receiveState(JSONArray response) {
        List<Integer> updatedDealerships = new ArrayList<>();
        int[] updatedDealershipOrder = new int[response.length()];
        boolean changed = false;

        try {
            JSONObject dealership_obj;
            Dealership dealership;
            for (int i = 0; i < response.length(); i++) {
                dealership_obj = response.getJSONObject(i);

                dealership = Dealership.fromRequest(dealership_obj);

                updatedDealerships.add(dealership.getId());

                // New ids are inserted, while known ones are updated in place so Dealership
                // objects held elsewhere stay current.
                if (dealerships.indexOfKey(dealership.getId()) < 0) {
                    dealerships.put(dealership.getId(), dealership);
                    changed = true;
                } else {
                    if (dealerships.get(dealership.getId()).updateFromModel(dealership)) changed = true;
                }

                updatedDealershipOrder[i] = dealership.getId();
            }
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
            if (changed) notifyDealershipListInvalidated();
            return;
        }

        // Get rid of dealerships that no longer exist
        for (int i = dealerships.size() - 1; i >= 0; i--) {
            int dealership_id = dealerships.keyAt(i);
            if (!updatedDealerships.contains(dealership_id)) {
                disposeDealership(dealerships.get(dealership_id));
                changed = true;
            }
        }

        // Example: order [4, 2] with a response of [2, 4] swaps in the new array and notifies even
        // if no dealership changed.
        if (!Arrays.equals(dealershipOrder, updatedDealershipOrder)) {
            dealershipOrder = updatedDealershipOrder;
            changed = true;
        }

        if (changed) notifyDealershipListInvalidated();
        StateCoordinator.log(this.getClass(), "List");
    }

    /**
     * Ignored unless it has one id per known dealership and each id is in the map; the caller's
     * array is stored as is.
     */
    public void receiveNewDealershipOrder(int[] dealershipOrder) {
        if (dealershipOrder.length == dealerships.size()) {
            for (int dealership : dealershipOrder) {
                if (dealerships.indexOfKey(dealership) < 0) return;
            }

            boolean changed = false;

            if (!Arrays.equals(this.dealershipOrder, dealershipOrder)) {
                this.dealershipOrder = dealershipOrder;
                changed = true;
            }

            if (changed) notifyDealershipListInvalidated();
            StateCoordinator.log(this.getClass(), "Order");
        }
    }

    /**
     * Sorts the caller's array in place, stores it, and notifies even when the contents are
     * unchanged.
     */
    public void receiveWaitingDealerships(int[] waitingDealerships) {
        Arrays.sort(waitingDealerships);
        this.waitingDealerships = waitingDealerships;
        notifyDealershipsWaitingInvalidated();
        StateCoordinator.log(this.getClass(), "Waiting list");
    }

    public boolean dealershipIsWaiting(int dealership_id) {
        // binarySearch returns a negative number when the id is absent, so any index of zero or
        // more means waiting.
        return Arrays.binarySearch(waitingDealerships, dealership_id) > -1;
    }

    /**
     * The field is replaced only after every entry parses, so on failure the previous reasons are
     * kept.
     */
    public void receiveNewDealershipReportReasons(JSONArray response) {
        try {
            ArrayList<DealershipReportReason> list = new ArrayList<>(response.length());

            for (int i = 0; i < response.length(); i++) {
                list.add(DealershipReportReason.fromServer(response.getJSONObject(i)));
            }

            this.reportReasons = list;
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }

        StateCoordinator.log(this.getClass(), "Report reason list");
    }

    private void disposeDealership(Dealership dealership) {
        dealerships.remove(dealership.getId());
    }

    /**
     * Collected holders are skipped here but stay in the set until unregisterHolder sweeps them
     * out.
     */
    private void notifyDealershipListInvalidatedPending() {
        for (WeakReference<DealershipListHolder> holder_ref : dealershipListViewHolders) {
            DealershipListHolder holder = holder_ref.get();
            if (holder != null) {
                holder.onChildrenInvalidatedPending();
            }
        }
    }

    private void notifyDealershipListInvalidated() {
         for (WeakReference<DealershipListHolder> holder_ref : dealershipListViewHolders) {
            DealershipListHolder holder = holder_ref.get();
            if (holder != null) {
                holder.onChildrenInvalidated();
            }
        }
    }

    private void notifyDealershipsWaitingInvalidated() {
        for (WeakReference<DealershipListHolder> holder_ref : dealershipListViewHolders) {
            DealershipListHolder holder = holder_ref.get();
            if (holder != null) {
                holder.onChildrenWaitingInvalidated();
            }
        }
    }

    /**
     * Each call adds a new WeakReference, and WeakReference compares by identity, so registering
     * the same holder twice gives two entries and two callbacks.
     */
    public void registerHolder(DealershipListHolder holder) {
        dealershipListViewHolders.add(new WeakReference<>(holder));
    }

    /**
     * Matches are gathered first and removed in one removeAll call after the loop.
     */
    public void unregisterHolder(DealershipListHolder holder) {
        // Also drops references whose holders have been collected
        List<WeakReference<DealershipListHolder>> removedHolders = new ArrayList<>();
        for (WeakReference<DealershipListHolder> holderRef : dealershipListViewHolders) {
            DealershipListHolder uh = holderRef.get();
            if (uh == null || uh == holder) {
                removedHolders.add(holderRef);
            }
        }

        if (removedHolders.size() != 0) {
            dealershipListViewHolders.removeAll(removedHolders);
        }
    }

    /**
     * Dealerships are written in key order because SparseArrayCompat keeps its keys sorted; the
     * display order is saved separately under dealershipOrder.
     */
    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject object = new JSONObject();

        JSONArray dealershipArray = new JSONArray();
        for(int i = 0; i < dealerships.size(); i++) {
            dealershipArray.put(dealerships.valueAt(i).getJsonStore());
        }
        object.put("dealerships", dealershipArray);

        JSONArray reportReasonArray = new JSONArray();
        for(int i = 0; i < reportReasons.size(); i++) {
            reportReasonArray.put(reportReasons.get(i).getJsonStore());
        }
        object.put("reportReasons", reportReasonArray);

        JSONArray dealershipOrderArray = new JSONArray();
        for(int i = 0; i < dealershipOrder.length; i++) {
            dealershipOrderArray.put(dealershipOrder[i]);
        }
        object.put("dealershipOrder", dealershipOrderArray);

        return object;
    }

    /**
     * Adds to what is already held rather than replacing it: report reasons are appended and
     * dealerships with the same id are overwritten. A JSONException partway leaves the earlier
     * sections already applied.
     */
    @Override
    public void receiveJsonStore(JSONObject version) throws JSONException {
        JSONArray dealershipArray = version.getJSONArray("dealerships");
        for(int i = 0; i < dealershipArray.length(); i++) {
            JSONObject dealershipObj = dealershipArray.getJSONObject(i);
            Dealership dealership = new Dealership();
            dealership.receiveJsonStore(dealershipObj);
            dealerships.put(dealership.getId(), dealership);
        }

        JSONArray reportReasonArray = version.getJSONArray("reportReasons");
        for(int i = 0; i < reportReasonArray.length(); i++) {
            JSONObject reportReasonObj = reportReasonArray.getJSONObject(i);
            DealershipReportReason dealershipReportReason = new DealershipReportReason();
            dealershipReportReason.receiveJsonStore(reportReasonObj);
            reportReasons.add(dealershipReportReason);
        }

        JSONArray dealershipOrderArray = version.getJSONArray("dealershipOrder");
        int[] orderedDealerships = new int[dealershipOrderArray.length()];
        for(int i = 0; i < dealershipOrderArray.length(); i++) {
            orderedDealerships[i] = dealershipOrderArray.getInt(i);
        }
        dealershipOrder = orderedDealerships;
        notifyDealershipListInvalidated();
    }

    /**
     * onChildrenInvalidated signals content or order changes, onChildrenInvalidatedPending signals
     * counter changes, and onChildrenWaitingInvalidated signals waiting-set changes.
     */
    public interface DealershipListHolder {
        void onChildrenInvalidated();

        void onChildrenInvalidatedPending();

        void onChildrenWaitingInvalidated();
    }
}
