/*
 * Keeps the app's in-memory garage data as a lazily created singleton: player garages and brand
 * garages keyed by integer id, an ordered list of item UUIDs per garage id, a UUID-to-item model
 * map, the display order of each garage kind, and the set of wanted-list capture ids. Server data
 * comes in through receiveState (full) and receivePartialState, which update known models in
 * place, rebuild each garage's item list, drop item models no garage still lists, and then notify
 * view holders registered through weak references. Smaller receive methods change the default
 * garage, delete a garage or reorder the lists. getJsonStore and receiveJsonStore write and
 * restore the same structures, and isExpectingState caches its scan until a receive path marks it
 * DIRTY.
 */
package uk.co.peldevik.chopshop.state;

import androidx.collection.SparseArrayCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.BrandGarage;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.PreloadState;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.Predicate;

public class GarageState extends State implements PersistableState {
    private static final String TAG = "CS:GarageState";
    /**
     * Volatile so that a thread reading the field outside the synchronized block in getInstance
     * sees a fully constructed object.
     */
    private static volatile GarageState instance = null;

    /**
     * Cached result of isExpectingState; DIRTY means the next call rescans every item model, and
     * the initial DIRTY makes the first call scan.
     */
    private StateCoordinator.StateExpectation expectingState = StateCoordinator.StateExpectation.DIRTY;

    /**
     * The last value receiveState saw for whether the player has expired garages; a change forces
     * a garage list refresh even when the set and order of garages are unchanged.
     */
    private boolean hasExpiredSubscriptionGarages = false;

    private SparseArrayCompat<Garage> garages = new SparseArrayCompat<>();
    private SparseArrayCompat<BrandGarage> brandGarages = new SparseArrayCompat<>();
    /**
     * Maps a garage id of either kind to its item UUIDs, in the order of that garage's captures
     * array; getItemsInGarage resolves them through garageModels.
     */
    private SparseArrayCompat<ArrayList<UUID>> garageItems = new SparseArrayCompat<>();
    /**
     * Every item model by UUID; after each sync, entries whose UUID no garage lists are removed,
     * so this map follows garageItems.
     */
    private ConcurrentHashMap<UUID, GarageItem> garageModels = new ConcurrentHashMap<>();
    /**
     * Items that setIsPreloading has marked; it is used to cancel other preloads when a new one
     * starts and is replaced as a whole by setPreloadingCancelled.
     */
    private ConcurrentHashMap<UUID, GarageItem> preloadMap = new ConcurrentHashMap<>();
    private CopyOnWriteArraySet<Long> wantedListCaptureIds = new CopyOnWriteArraySet<>();
    /**
     * Player garage ids in display order; getGarages walks this array and looks each id up in
     * garages, so the two need to hold the same ids.
     */
    private int[] garageOrder = new int[0];
    private int[] brandGarageOrder = new int[0];

    /**
     * Subscribers per item UUID, held weakly so that registration does not keep a view holder
     * alive; cleared references are skipped when notifying and dropped on unregister.
     */
    private ConcurrentHashMap<UUID, CopyOnWriteArraySet<WeakReference<GarageItemHolder>>> itemViewHolders = new ConcurrentHashMap<>();
    /**
     * Keyed by garage id and shared by Garage and BrandGarage, because the brand garage models are
     * passed to the same Garage notify methods.
     */
    private ConcurrentHashMap<Integer, CopyOnWriteArraySet<WeakReference<GarageHolder>>> garageViewHolders = new ConcurrentHashMap<>();
    private CopyOnWriteArraySet<WeakReference<GarageListHolder>> garageListViewHolders = new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<WeakReference<BrandGarageListHolder>> brandGarageListViewHolders = new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<WeakReference<GarageStateChangeHolder>> garageStateChangeHolders = new CopyOnWriteArraySet<>();

    /**
     * itemDidInvalidate calls onModelInvalidated on every live holder registered for the item's
     * UUID.
     */
    public interface GarageItemHolder {
        void onModelInvalidated();
        void onModelDestroyed();
    }

    /**
     * onModelInvalidated follows a change to the garage's own fields; onChildrenInvalidated
     * follows a rebuild of its item list.
     */
    public interface GarageHolder {
        void onModelInvalidated();
        void onChildrenInvalidated();
        void onModelDestroyed();
    }

    /**
     * onChildrenInvalidated fires when the set or order of player garages changes;
     * onBrandGarageOwnershipInvalidated fires when the set or order of brand garages changes.
     */
    public interface GarageListHolder {
        void onChildrenInvalidated();

        void onBrandGarageOwnershipInvalidated();
    }

    public interface BrandGarageListHolder {
        void onChildrenInvalidated();
    }

    /**
     * Broad signal, sent at the end of both receiveState and receivePartialState.
     */
    public interface GarageStateChangeHolder {
        void onUndefinedStateChange();
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private GarageState() {
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static GarageState getInstance() {
        if (instance == null) {
            synchronized (GarageState.class) {
                if (instance == null) {
                    instance = new GarageState();
                }
            }
        }

        return instance;
    }

    /**
     * Empties every collection but keeps the singleton object, so later getInstance calls return
     * the same, now empty, instance; all holders must register again.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.garages.clear();
            instance.brandGarages.clear();
            instance.garageItems.clear();
            instance.garageModels.clear();
            instance.preloadMap.clear();
            instance.wantedListCaptureIds.clear();
            instance.garageOrder = new int[0];
            instance.brandGarageOrder = new int[0];
            instance.itemViewHolders.clear();
            instance.garageViewHolders.clear();
            instance.garageListViewHolders.clear();
            instance.brandGarageListViewHolders.clear();
            instance.garageStateChangeHolders.clear();
        }
    }

    /**
     * Save the state that came back from a partial sync
     * @param theGarages the Garage portion of the state, optionally null if we're not expecting a change
     * @param brandGarages the BrandGarage portion, optionally null if we're not expecting a change
     */
    public void receivePartialState(JSONArray theGarages, JSONArray brandGarages) {
        // A null array skips this half entirely, leaving existing garages untouched.
        if (theGarages != null) {
            try {
                for (int i = 0; i < theGarages.length(); i++) {
                    JSONObject garage = theGarages.getJSONObject(i);
                    Garage newGarageModel = Garage.fromRequest(garage);

                    // Known garages are updated in place so the same object stays in the map
                    Garage existingGarage = null;

                    // A key index of zero or more means the id is already known, so the stored
                    // object is updated in place and views that hold it see the new values.
                    if (this.garages.indexOfKey(newGarageModel.getId()) >= 0) {
                        existingGarage = this.garages.get(newGarageModel.getId());
                        existingGarage.updateFromModel(newGarageModel);

                        notifyGarageInvalidated(newGarageModel);
                    } else {
                        existingGarage = newGarageModel;
                    }

                    // A missing captures key throws JSONException, which ends this loop for the
                    // remaining garages; the catch below reports it and the DIRTY reset after the
                    // loop is skipped.
                    JSONArray garageItems = garage.getJSONArray("captures");
                    ArrayList<UUID> itemUuids = new ArrayList<>();
                    for (int j = 0; j < garageItems.length(); j++) {
                        JSONObject item = garageItems.getJSONObject(j);
                        GarageItem newItemModel = GarageItem.fromServerCapture(newGarageModel.getId(), newGarageModel.getOwner(), item);

                        itemUuids.add(newItemModel.getUuid());

                        // A known item is updated in place and its holders are told; a new item is
                        // only inserted, and the garage-level children notification below covers
                        // it.
                        if (this.garageModels.containsKey(newItemModel.getUuid())) {
                            this.garageModels.get(newItemModel.getUuid()).updateFromModel(newItemModel);
                            this.itemDidInvalidate(newItemModel);
                        } else {
                            this.garageModels.put(newItemModel.getUuid(), newItemModel);
                        }
                    }

                    // Replaces the garage's whole UUID list, so an item the server no longer sends
                    // leaves this list here and its model is removed by the sweep at the end.
                    this.garageItems.put(existingGarage.getId(), itemUuids);

                    // Always invalidate the children
                    notifyGarageChildrenInvalidated(existingGarage);

                    StateCoordinator.log(this.getClass(), "Garage #" + existingGarage.getId() + " (" + existingGarage.getName() + ")");
                }

                // Force the expectation to be recomputed on the next check
                this.expectingState = StateCoordinator.StateExpectation.DIRTY;
            } catch (JSONException ex) {
                ChopshopUtils.reportException(ex);
            }
        }

        // Same steps as the garage half, applied to the brandGarages map and keyed by brand garage
        // id.
        if (brandGarages != null) {
            try {
                for (int i = 0; i < brandGarages.length(); i++) {
                    JSONObject brandGarage = brandGarages.getJSONObject(i);
                    BrandGarage newBrandGarageModel = BrandGarage.fromRequest(brandGarage);

                    // Known brand garages are updated in place so the same object stays in the map
                    BrandGarage existingGarage;

                    if (this.brandGarages.indexOfKey(newBrandGarageModel.getId()) >= 0) {
                        existingGarage = this.brandGarages.get(newBrandGarageModel.getId());
                        existingGarage.updateFromModel(newBrandGarageModel);

                        notifyGarageInvalidated(newBrandGarageModel);
                    } else {
                        existingGarage = newBrandGarageModel;
                    }

                    JSONArray garageItems = brandGarage.getJSONArray("captures");
                    ArrayList<UUID> itemUuids = new ArrayList<>();
                    for (int j = 0; j < garageItems.length(); j++) {
                        JSONObject item = garageItems.getJSONObject(j);
                        GarageItem newItemModel = GarageItem.fromServerCapture(newBrandGarageModel.getId(), newBrandGarageModel.getOwner(), item);

                        itemUuids.add(newItemModel.getUuid());

                        if (this.garageModels.containsKey(newItemModel.getUuid())) {
                            this.garageModels.get(newItemModel.getUuid()).updateFromModel(newItemModel);
                            this.itemDidInvalidate(newItemModel);
                        } else {
                            this.garageModels.put(newItemModel.getUuid(), newItemModel);
                        }
                    }

                    this.garageItems.put(existingGarage.getId(), itemUuids);

                    // Always invalidate the children
                    notifyGarageChildrenInvalidated(existingGarage);

                    StateCoordinator.log(this.getClass(), "Brand garage #" + existingGarage.getId() + " (" + existingGarage.getName() + ")");
                }

                // Force the expectation to be recomputed on the next check
                this.expectingState = StateCoordinator.StateExpectation.DIRTY;
            } catch (JSONException ex) {
                ChopshopUtils.reportException(ex);
            }
        }

        // Find any models we weren't expecting and remove them
        List<UUID> expectedItems = new ArrayList<>();
        for (int i = 0; i < this.garageItems.size(); i++) {
            ArrayList<UUID> uuids = this.garageItems.valueAt(i);
            expectedItems.addAll(uuids);
        }

        // Removing through the entry-set iterator of a ConcurrentHashMap removes from the map
        // itself; expectedItems is a List, so each contains call scans it linearly.
        Iterator it = this.garageModels.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            UUID uuid = (UUID) pair.getKey();

            if (!expectedItems.contains(uuid)) {
                it.remove();
            }
        }

        // Sent after pruning, so listeners see the final item set.
        this.notifyGarageStateHolders();
    }

    /**
     * Save a full state that has just come back from the server.
     * @param theGarages the Garage portion of the state, or null to keep the existing garages
     * @param brandGarages the BrandGarage portion of the state, or null to keep the existing brand garages
     */
    public void receiveState(JSONArray theGarages, JSONArray brandGarages) {
        // Collects UUIDs from this sync plus, for a half passed as null, the UUIDs already stored,
        // so that the final sweep keeps exactly those items.
        List<UUID> expectedItems = new ArrayList<>();

        if (theGarages != null) {
            // Set when a garage is added or removed, when the order changes, or when the
            // expired-subscription flag changes; it decides whether list holders are notified.
            boolean garageOrderMismatch = false;
            List<Integer> garageIds = new ArrayList<>();
            // Filled at index i with the id of the i-th server garage, so the stored order follows
            // the server array.
            int[] newGarageOrder = new int[theGarages.length()];

            try {
                for (int i = 0; i < theGarages.length(); i++) {
                    JSONObject garage = theGarages.getJSONObject(i);
                    Garage newGarageModel = Garage.fromRequest(garage);

                    garageIds.add(newGarageModel.getId());

                    // Known garages are updated in place so the same object stays in the map
                    Garage existingGarage;

                    if (this.garages.indexOfKey(newGarageModel.getId()) < 0) {
                        this.garages.put(newGarageModel.getId(), newGarageModel);

                        garageOrderMismatch = true;

                        existingGarage = newGarageModel;
                    } else {
                        existingGarage = this.garages.get(newGarageModel.getId());
                        existingGarage.updateFromModel(newGarageModel);
                    }

                    // Every garage in the payload is notified, whether it is new or known.
                    notifyGarageInvalidated(existingGarage);

                    JSONArray garageItems = garage.getJSONArray("captures");
                    ArrayList<UUID> itemUuids = new ArrayList<>();

                    for (int j = 0; j < garageItems.length(); j++) {
                        JSONObject item = garageItems.getJSONObject(j);
                        GarageItem newItemModel = GarageItem.fromServerCapture(newGarageModel.getId(), newGarageModel.getOwner(), item);

                        expectedItems.add(newItemModel.getUuid());
                        itemUuids.add(newItemModel.getUuid());

                        if (this.garageModels.containsKey(newItemModel.getUuid())) {
                            this.garageModels.get(newItemModel.getUuid()).updateFromModel(newItemModel);
                            this.itemDidInvalidate(newItemModel);
                        } else {
                            this.garageModels.put(newItemModel.getUuid(), newItemModel);
                        }
                    }

                    this.garageItems.put(existingGarage.getId(), itemUuids);

                    newGarageOrder[i] = newGarageModel.getId();
                }

                // Walks backwards because disposeGarage removes entries from the
                // SparseArrayCompat, which shifts later indices down; going from the end keeps the
                // indices not yet visited valid. Example: keys [2,5,8], server sends only 2 and 8,
                // so index 1 (key 5) is removed and index 0 is still key 2.
                for (int i = this.garages.size() - 1; i >= 0; i--) {
                    int garageKey = this.garages.keyAt(i);
                    if (!garageIds.contains(garageKey)) {
                        this.disposeGarage(this.garages.get(garageKey));

                        garageOrderMismatch = true;
                    }
                }

                // Compares contents, so an identical server order such as [4,7] against a stored
                // [4,7] leaves the array and the flag unchanged.
                if (!Arrays.equals(this.garageOrder, newGarageOrder)) {
                    this.garageOrder = newGarageOrder;

                    garageOrderMismatch = true;
                }

                // The count comes from PlayerState as it stands when this runs.
                boolean hasExpired = PlayerState.getInstance().getExpiredGaragesCount() > 0;

                // Only checked when nothing else has set the flag, since the outcome is the same
                // either way.
                if (!garageOrderMismatch && hasExpired != this.hasExpiredSubscriptionGarages) {
                    // If the expired subscription state changed, force a list refresh
                    garageOrderMismatch = true;
                }

                // Stored every time, so the next call compares against the latest value.
                this.hasExpiredSubscriptionGarages = hasExpired;

                if (garageOrderMismatch) {
                    this.notifyGarageListInvalidated();
                }

                // Every remaining garage gets a children notification, because each item list was
                // replaced above.
                for (int i = 0; i < this.garages.size(); i++) {
                    Garage garage = this.garages.valueAt(i);

                    this.notifyGarageChildrenInvalidated(garage);
                }
            } catch (JSONException ex) {
                ChopshopUtils.reportException(ex);
            }
            // Outside the try, so the cached expectation is reset even when parsing failed part
            // way.
            this.expectingState = StateCoordinator.StateExpectation.DIRTY;

            StateCoordinator.log(this.getClass(), "Full garage state");
        } else {
            // We need to build up the list of expected state from the existing state so we don't end up removing it below
            for (int i = 0; i < this.garages.size(); i++) {
                int garageId = this.garages.keyAt(i);
                expectedItems.addAll(this.garageItems.get(garageId));
            }
        }

        // Same steps as the garage half for brand garages, except that removal and notification
        // differ as noted below.
        if (brandGarages != null) {
            int[] newGarageOrder = new int[brandGarages.length()];
            try {
                boolean garageOrderMismatch = false;
                List<Integer> garageIds = new ArrayList<>();

                for (int i = 0; i < brandGarages.length(); i++) {
                    JSONObject brandGarage = brandGarages.getJSONObject(i);
                    BrandGarage newBrandGarage = BrandGarage.fromRequest(brandGarage);

                    garageIds.add(newBrandGarage.getId());

                    // Known brand garages are updated in place so the same object stays in the map
                    BrandGarage existingGarage;

                    if (this.brandGarages.indexOfKey(newBrandGarage.getId()) < 0) {
                        this.brandGarages.put(newBrandGarage.getId(), newBrandGarage);

                        garageOrderMismatch = true;

                        existingGarage = newBrandGarage;
                    } else {
                        existingGarage = this.brandGarages.get(newBrandGarage.getId());
                        existingGarage.updateFromModel(newBrandGarage);
                    }

                    notifyGarageInvalidated(existingGarage);

                    JSONArray garageItems = brandGarage.getJSONArray("captures");
                    ArrayList<UUID> itemUuids = new ArrayList<>();

                    for (int j = 0; j < garageItems.length(); j++) {
                        JSONObject item = garageItems.getJSONObject(j);
                        GarageItem newItemModel = GarageItem.fromServerCapture(newBrandGarage.getId(), newBrandGarage.getOwner(), item);
                        itemUuids.add(newItemModel.getUuid());
                        expectedItems.add(newItemModel.getUuid());

                        if (this.garageModels.containsKey(newItemModel.getUuid())) {
                            this.garageModels.get(newItemModel.getUuid()).updateFromModel(newItemModel);
                            this.itemDidInvalidate(newItemModel);
                        } else {
                            this.garageModels.put(newItemModel.getUuid(), newItemModel);
                        }
                    }

                    this.garageItems.put(existingGarage.getId(), itemUuids);

                    newGarageOrder[i] = newBrandGarage.getId();
                }

                // Removes the brand garage and its item list directly; going backwards keeps the
                // unvisited indices valid, as in the garage loop.
                for (int i = this.brandGarages.size() - 1; i >= 0; i--) {
                    int garageKey = this.brandGarages.keyAt(i);
                    if (!garageIds.contains(garageKey)) {
                        this.brandGarages.remove(garageKey);
                        this.garageItems.remove(garageKey);

                        garageOrderMismatch = true;
                    }
                }

                if (!Arrays.equals(this.brandGarageOrder, newGarageOrder)) {
                    this.brandGarageOrder = newGarageOrder;

                    garageOrderMismatch = true;
                }

                // A change in brand garages is sent both to player garage list holders, as an
                // ownership change, and to brand garage list holders, as a children change.
                if (garageOrderMismatch) {
                    this.notifyGarageListBrandGarageOwnershipInvalidated();
                    this.notifyBrandGarageListInvalidated();
                }
            } catch (JSONException ex) {
                ChopshopUtils.reportException(ex);
            }
            this.expectingState = StateCoordinator.StateExpectation.DIRTY;

            StateCoordinator.log(this.getClass(), "Full brand garage state");
        } else {
            // We need to build up the list of expected state from the existing state so we don't end up removing it below
            for (int i = 0; i < this.brandGarages.size(); i++) {
                int garageId = this.brandGarages.keyAt(i);
                expectedItems.addAll(this.garageItems.get(garageId));
            }
        }

        // Find any models we weren't expecting and remove them
        Iterator it = this.garageModels.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            UUID uuid = (UUID) pair.getKey();

            if (!expectedItems.contains(uuid)) {
                it.remove();
            }
        }

        this.notifyGarageStateHolders();
    }

    public void receiveNewDefaultGarageId(int defaultGarageId) {
        // SparseArrayCompat.get returns null for an unknown id, which the check below treats as
        // nothing to do.
        Garage defaultGarage = this.garages.get(defaultGarageId);

        // Nothing to do if the garage is unknown or already the default
        if (defaultGarage == null || defaultGarage.isDefault()) {
            return;
        }

        // Clears the first garage found marked default and stops there, so one previous default is
        // expected; that garage is notified for both its fields and its children.
        for (int i = 0; i < this.garages.size(); i++) {
            Garage garage = this.garages.valueAt(i);
            if (garage.isDefault()) {
                garage.setDefault(false);

                notifyGarageInvalidated(garage);
                notifyGarageChildrenInvalidated(garage);

                break;
            }
        }

        // Set after clearing the old one, so at most the old and the new garage are notified.
        defaultGarage.setDefault(true);

        notifyGarageInvalidated(defaultGarage);
        notifyGarageChildrenInvalidated(defaultGarage);

        StateCoordinator.log(this.getClass(), "Default garage #" + defaultGarage.getId() + " (" + defaultGarage.getName() + ")");
    }

    public void receiveWantedListCaptureIds(JSONArray wantedListCaptureIds) {
        // Built in full before being assigned, so readers of the field never see a half-filled
        // set; on a parse error the old set stays in place.
        CopyOnWriteArraySet<Long> newIds = new CopyOnWriteArraySet<>();
        try {
            for (int i = 0; i < wantedListCaptureIds.length(); i++) {
                newIds.add(wantedListCaptureIds.getLong(i));
            }
            this.wantedListCaptureIds = newIds;

            StateCoordinator.log(this.getClass(), "Received " + wantedListCaptureIds.length() + " wanted capture id(s)");
        } catch (JSONException ex) {
            ChopshopUtils.reportException(ex);
        }
    }

    public boolean captureIdIsOnWantedList(long captureId) {
        // The long is boxed to a Long, matching the element type the set holds.
        return this.wantedListCaptureIds.contains(captureId);
    }

    public void receiveDeletedGarageId(int garageId) {
        if (this.garages.indexOfKey(garageId) < 0) {
            // No point in proceeding if we didn't actually have this garage
            return;
        }

        Garage garage = this.garages.get(garageId);

        this.disposeGarage(garage);

        // Assumes garageId appears once in garageOrder. Example: order [4,7,9] and deleting 7
        // gives an array of length 2; j only moves when an id is copied, so the result is [4,9].
        int[] newGarageOrder = new int[this.garageOrder.length - 1];

        for (int i = 0, j = 0; i < this.garageOrder.length; i++) {
            if (this.garageOrder[i] != garageId) {
                newGarageOrder[j++] = this.garageOrder[i];
            }
        }

        this.garageOrder = newGarageOrder;

        this.notifyGarageListInvalidated();
        // Item models of the deleted garage stay in garageModels until a later sync's sweep.
        this.expectingState = StateCoordinator.StateExpectation.DIRTY;

        StateCoordinator.log(this.getClass(), "Deleted garage #" + garage.getId() + " (" + garage.getName() + ")");
    }

    public void receiveNewGarageOrder(int[] garageIds) {
        // A new order is only accepted if it has as many ids as there are garages and every id is
        // known; otherwise the call returns without logging or notifying.
        if (garageIds.length != this.garages.size()) {
            return;
        }

        for (int garageId : garageIds) {
            if (this.garages.indexOfKey(garageId) < 0) {
                return;
            }
        }

        // Holders are only notified when the order actually differs; the log line runs either way
        // once validation passes.
        if (!Arrays.equals(this.garageOrder, garageIds)) {
            this.garageOrder = garageIds;

            this.notifyGarageListInvalidated();
        }

        StateCoordinator.log(this.getClass(), "Garage order " + Arrays.toString(garageIds));
    }
    /**
     * Same validation and notification as receiveNewGarageOrder, applied to brand garages and
     * their list holders.
     */
    public void receiveNewBrandGarageOrder(int[] garageIds) {
        if (garageIds.length != this.brandGarages.size()) {
            return;
        }

        for (int garageId : garageIds) {
            if (this.brandGarages.indexOfKey(garageId) < 0) {
                return;
            }
        }

        if (!Arrays.equals(this.brandGarageOrder, garageIds)) {
            this.brandGarageOrder = garageIds;

            this.notifyBrandGarageListInvalidated();
        }

        StateCoordinator.log(this.getClass(), "Brand garage order " + Arrays.toString(garageIds));
    }

    private void disposeGarageItem(GarageItem item) {
        this.garageModels.remove(item.getUuid());
    }

    /**
     * Removes the garage and its item list but not its item models; the receive paths that call
     * this remove those models in their closing sweep.
     */
    private void disposeGarage(Garage garage) {
        this.garages.remove(garage.getId());
        this.garageItems.remove(garage.getId());
    }

    /**
     * Lets callers trigger holder callbacks by UUID; an unknown UUID does nothing.
     */
    public void optionalInvalidate(UUID itemUuid) {
        GarageItem model = this.garageModels.get(itemUuid);

        if (model != null) {
            this.itemDidInvalidate(model);
        }
    }

    /*
     * Notifications to registered view holders
     */

    public void itemDidInvalidate(GarageItem item) {
        // Looks up holders by the item's UUID, so a caller may pass a fresh model that has the
        // same UUID as the stored one.
        UUID itemUuid = item.getUuid();
        CopyOnWriteArraySet<WeakReference<GarageItemHolder>> itemSubscribers = this.itemViewHolders.get(itemUuid);

        if (itemSubscribers != null) {
            Iterator<WeakReference<GarageItemHolder>> it = itemSubscribers.iterator();
            while (it.hasNext()) {
                GarageItemHolder target = it.next().get();
                // A holder that has been garbage-collected yields null and is skipped; its
                // reference stays in the set until an unregister call clears it.
                if (target != null) {
                    target.onModelInvalidated();
                }
            }
        }
    }

    /**
     * Public entry points so that code outside this class can send garage notifications after
     * changing a model.
     */
    public void garageDidInvalidate(Garage garage) {
        this.notifyGarageInvalidated(garage);
    }

    public void garageChildrenDidInvalidate(Garage garage) {
        this.notifyGarageChildrenInvalidated(garage);
    }

    /**
     * Like every notifier here, it iterates a CopyOnWriteArraySet snapshot, so a holder may
     * register or unregister from inside its callback without breaking the loop.
     */
    private void notifyGarageListInvalidated() {
        Iterator<WeakReference<GarageListHolder>> it = garageListViewHolders.iterator();
        while (it.hasNext()) {
            GarageListHolder target = it.next().get();
            if (target != null) {
                target.onChildrenInvalidated();
            }
        }
    }

    private void notifyGarageListBrandGarageOwnershipInvalidated() {
        Iterator<WeakReference<GarageListHolder>> it = garageListViewHolders.iterator();
        while (it.hasNext()) {
            GarageListHolder target = it.next().get();
            if (target != null) {
                target.onBrandGarageOwnershipInvalidated();
            }
        }
    }

    private void notifyBrandGarageListInvalidated() {
        Iterator<WeakReference<BrandGarageListHolder>> it = brandGarageListViewHolders.iterator();
        while (it.hasNext()) {
            BrandGarageListHolder target = it.next().get();
            if (target != null) {
                target.onChildrenInvalidated();
            }
        }
    }

    private void notifyGarageInvalidated(Garage garage) {
        Integer key = garage.getId();
        CopyOnWriteArraySet<WeakReference<GarageHolder>> garageSubscribers = this.garageViewHolders.get(key);

        if (garageSubscribers != null) {
            Iterator<WeakReference<GarageHolder>> it = garageSubscribers.iterator();
            while (it.hasNext()) {
                GarageHolder target = it.next().get();
                if (target != null) {
                    target.onModelInvalidated();
                }
            }
        }
    }

    private void notifyGarageChildrenInvalidated(Garage garage) {
        Integer key = garage.getId();
        CopyOnWriteArraySet<WeakReference<GarageHolder>> garageSubscribers = this.garageViewHolders.get(key);

        if (garageSubscribers != null) {
            Iterator<WeakReference<GarageHolder>> it = garageSubscribers.iterator();
            while (it.hasNext()) {
                GarageHolder target = it.next().get();
                if (target != null) {
                    target.onChildrenInvalidated();
                }
            }
        }
    }

    private void notifyGarageStateHolders() {
        Iterator<WeakReference<GarageStateChangeHolder>> it = this.garageStateChangeHolders.iterator();
        while (it.hasNext()) {
            GarageStateChangeHolder target = it.next().get();
            if (target != null) {
                target.onUndefinedStateChange();
            }
        }
    }

    /**
     * Get a collection of vehicle Garage objects in the correct user-selected order
     * @return Iterable List of Garage objects
     */
    public List<Garage> getGarages() {
        return this.getGarages(false);
    }

    /**
     * Get a collection of vehicle Garage objects in the correct user-selected order
     * @param excludeExpired boolean true if expired garages should be left out
     * @return Iterable List of Garage objects
     */
    public List<Garage> getGarages(boolean excludeExpired) {
        // Built fresh on each call from garageOrder, so the caller gets garages in display order
        // and may change the list freely.
        List<Garage> garages = new ArrayList<Garage>();

        for (int garageId: garageOrder) {
            Garage garage = this.garages.get(garageId);

            // With excludeExpired false, every garage in the order is returned.
            if (excludeExpired && garage.isExpired()) {
                // Skip expired garages when only active ones are wanted
                continue;
            }

            garages.add(garage);
        }

        return garages;
    }

    /**
     * Get a count of standard garage instances
     * @return int number of garages
     */
    public int getGarageCount() {
        return garages.size();
    }

    /**
     * Get a count of brand garage instances
     * @return int number of brand garages
     */
    public int getBrandGarageCount() {
        return brandGarages.size();
    }

    /**
     * Get a list of brand garages in the correct user-selected order
     * @return the ordered list of BrandGarage objects
     */
    public List<BrandGarage> getBrandGarages() {
        List<BrandGarage> brandGarages = new ArrayList<BrandGarage>();

        // Same approach as getGarages for brand garages, with no expiry filter.
        for (int brandGarageId: brandGarageOrder) {
            BrandGarage brandGarage = this.brandGarages.get(brandGarageId);

            brandGarages.add(brandGarage);
        }

        return brandGarages;
    }

    /**
     * Get a single Garage model instance by ID
     * @param garageId the user owned player garage ID
     * @return A reference to the model or null
     */
    public Garage getGarage(int garageId) {
        return this.garages.get(garageId);
    }

    /**
     * Get a single BrandGarage model instance by ID
     * @param brandGarageId the user owned corporation garage ID
     * @return A reference to the model or null
     */
    public BrandGarage getBrandGarage(int brandGarageId) {
        return this.brandGarages.get(brandGarageId);
    }

    /**
     * Get either a Garage or BrandGarage, the caller is required to check instanceof and handle accordingly
     * @param garageId the common player / corporation ID
     * @return A reference to the model or null
     */
    public Garage getAnyGarage(int garageId) {
        // A player garage with the id is returned first; otherwise the brand garage lookup, passed
        // as the default value, is returned, or null when neither exists.
        return this.garages.get(garageId, this.brandGarages.get(garageId, null));
    }

    /**
     * Marks the supplied item as PRELOADING (cancelling any other item that is preloading) or IDLE
     * @param model the GarageItem instance
     * @param isPreloading true to mark the item as preloading, false to mark it idle
     */
    public void setIsPreloading(GarageItem model, boolean isPreloading) {
        // When preloading starts, the model is marked PRELOADING and any other tracked item still
        // PRELOADING becomes CANCELLED, so one preload runs at a time.
        if (isPreloading) {
            model.setPreloadState(PreloadState.PRELOADING);

            for (Map.Entry<UUID, GarageItem> entry : preloadMap.entrySet()) {
                // Skips the model's own entry by comparing its map key with the model's UUID.
                if (entry.getKey() != model.getUuid()) {
                    GarageItem preloadGarageItem = entry.getValue();

                    if (preloadGarageItem.getPreloadState() == PreloadState.PRELOADING) {
                        preloadGarageItem.setPreloadState(PreloadState.CANCELLED);
                    }
                }
            }

            // ConcurrentHashMap.contains checks values, not keys, so this asks whether this model
            // object is already stored.
            if (!preloadMap.contains(model)) {
                preloadMap.put(model.getUuid(), model);
            }
        } else {
            if (preloadMap.contains(model)) {
                preloadMap.remove(model.getUuid());
            }

            // When preloading stops, the model leaves the map and is set to IDLE before invalidate
            // is called on the result of setPreloadState.
            model.setPreloadState(PreloadState.IDLE).invalidate();
        }
    }

    /**
     * Marks all items in the preload map as being CANCELLED, and replaces the map with a new empty instance
     */
    public void setPreloadingCancelled() {
        // Every tracked item is cancelled whatever its current state; a new map then replaces the
        // old one, so references to the old map still see its entries.
        for (Map.Entry<UUID, GarageItem> entry : preloadMap.entrySet()) {
            GarageItem preloadGarageItem = entry.getValue();
            preloadGarageItem.setPreloadState(PreloadState.CANCELLED);
        }

        preloadMap = new ConcurrentHashMap<>();
    }

    /**
     * Check if the user has any BrandGarage objects
     * @return true if the user owns at least one brand garage, false otherwise
     */
    public boolean hasBrandGarages() {
        return brandGarages.size() > 0;
    }

    /**
     * Check if there is at least one vehicle make in the user's nation that doesn't have their own existing brand garage
     * @return True if they can make a new one, false otherwise
     */
    public boolean hasAvailableBrandGarages() {
        // Make ids of every brand garage already owned; a make is available if it is not excluded,
        // belongs to the client's canonical nation, and has no brand garage here.
        List<Integer> brandGarageMakes = new ArrayList<>();

        for (int i = 0; i < brandGarages.size(); i++) {
            BrandGarage brandGarage = brandGarages.valueAt(i);

            brandGarageMakes.add(brandGarage.getMakeID());
        }

        final int clientNationId = LocationState.getInstance().getCanonicalNationId();

        return VehicleState.getInstance().getMakesMatching(new Predicate<VehicleMake>() {
            @Override
            public boolean test(VehicleMake vehicleMake) {
                return !vehicleMake.excluded && vehicleMake.nationId == clientNationId && !brandGarageMakes.contains(vehicleMake.id);
            }
        }).size() != 0;
    }

    /**
     * Get a list of all garage items
     * @return an unsorted list of garage items
     */
    public ArrayList<GarageItem> getAllItems() {
        // A snapshot copy, so the caller may change the list without touching the map.
        return new ArrayList<>(this.garageModels.values());
    }

    /**
     * Retrieve the child garage items of a garage, in their stored order
     * @param garageId the garage to act upon
     * @return the list of garage items, or an empty list if no items/bad garage id
     */
    public ArrayList<GarageItem> getItemsInGarage(int garageId) {
        ArrayList<GarageItem> ordered = new ArrayList<>();

        // Items come back in their stored UUID order; a UUID with no model in garageModels adds a
        // null entry.
        ArrayList<UUID> garageItems = this.garageItems.get(garageId);
        if (garageItems != null) {
            for (int i = 0; i < garageItems.size(); i++) {
                UUID uuid = garageItems.get(i);
                GarageItem model = this.garageModels.get(uuid);

                ordered.add(model);
            }
        }

        return ordered;
    }

    /**
     * Get a count, per spec tier, of how many garage items are a specific spec level
     * @return int array of tiers 1-5
     */
    public int[] getVehicleCountByTier() {
        // Index 0 to 4 holds tiers 1 to 5, so specTier must be in that range. Example: an item
        // with specTier 3 increments tierCounts[2]; items without a spec are not counted.
        int[] tierCounts = new int[5];

        for (GarageItem item : this.garageModels.values()) {
            GarageItemSpec spec = item.getSpec();

            if (spec != null) {
                tierCounts[spec.specTier - 1]++;
            }
        }

        return tierCounts;
    }

    /**
     * Get a count of items in a garage without having to instantiate a copy of the item model list
     * @param garageId int the garage to look into
     * @return int the child count
     */
    public int getItemCountForGarage(int garageId) {
        ArrayList<UUID> garageItems = this.garageItems.get(garageId);

        // An unknown garage id counts as 0 rather than failing.
        return garageItems != null ? garageItems.size() : 0;
    }

    /**
     * Get a specific item model object by UUID
     * @param uuid UUID of the model
     * @return GarageItem the model reference or null
     */
    public GarageItem getItem(UUID uuid) {
        return this.garageModels.get(uuid);
    }

    /**
     * Allow adding items to the viewholder registration map so they are known for model callbacks
     * @param uuid the garage item uuid
     * @param holder reference to a viewholder
     */
    public void registerHolder(UUID uuid, GarageItemHolder holder) {
        // The subscriber set for a UUID is created on the first registration and kept after it
        // empties.
        CopyOnWriteArraySet<WeakReference<GarageItemHolder>> viewHolders = this.itemViewHolders.get(uuid);

        if (viewHolders == null) {
            viewHolders = new CopyOnWriteArraySet<>();
            this.itemViewHolders.put(uuid, viewHolders);
        }

        // Each call wraps the holder in a new WeakReference, and WeakReference uses identity
        // equality, so registering the same holder twice stores two entries and it is notified
        // twice.
        viewHolders.add(new WeakReference<>(holder));
    }

    /**
     * After a holder no longer needs model callbacks, allow removing them
     * @param uuid the garage item uuid
     * @param holder reference to the same viewholder instance
     */
    public void unregisterHolder(UUID uuid, GarageItemHolder holder) {
        CopyOnWriteArraySet<WeakReference<GarageItemHolder>> viewHolders = this.itemViewHolders.get(uuid);

        if (viewHolders != null) {
            // Matches are gathered first and removed with one removeAll, because each change to a
            // CopyOnWriteArraySet copies its backing array.
            List<WeakReference<GarageItemHolder>> delete = new ArrayList<>();
            for (WeakReference<GarageItemHolder> ref : viewHolders) {
                GarageItemHolder itemHolder = ref.get();

                // Matches by identity, and also removes any references already cleared, which
                // keeps the set from growing with dead entries.
                if (itemHolder == null || itemHolder == holder) {
                    delete.add(ref);
                }
            }

            if (delete.size() != 0) {
                viewHolders.removeAll(delete);
            }
        }
    }

    public void registerHolder(GarageStateChangeHolder holder) {
        this.garageStateChangeHolders.add(new WeakReference<>(holder));
    }

    /**
     * Same removal pattern as the item holder version, over the single set of state-change
     * holders.
     */
    public void unregisterHolder(GarageStateChangeHolder holder) {
        List<WeakReference<GarageStateChangeHolder>> delete = new ArrayList<>();
        for (WeakReference<GarageStateChangeHolder> ref : this.garageStateChangeHolders) {
            GarageStateChangeHolder itemHolder = ref.get();

            if (itemHolder == null || itemHolder == holder) {
                delete.add(ref);
            }
        }

        if (delete.size() != 0) {
            this.garageStateChangeHolders.removeAll(delete);
        }
    }

    /**
     * Same lazy set creation as the item version, keyed by garage id; any holder registered for an
     * id gets callbacks for both a Garage and a BrandGarage with that id.
     */
    public void registerHolder(int garageId, GarageHolder holder) {
        CopyOnWriteArraySet<WeakReference<GarageHolder>> viewHolders = this.garageViewHolders.get(garageId);

        if (viewHolders == null) {
            viewHolders = new CopyOnWriteArraySet<>();
            this.garageViewHolders.put(garageId, viewHolders);
        }

        viewHolders.add(new WeakReference<>(holder));
    }

    /**
     * Removes this holder and any cleared references from one garage's subscriber set.
     */
    public void unregisterHolder(int garageId, GarageHolder holder) {
        CopyOnWriteArraySet<WeakReference<GarageHolder>> viewHolders = this.garageViewHolders.get(garageId);

        if (viewHolders != null) {
            List<WeakReference<GarageHolder>> delete = new ArrayList<>();
            for (WeakReference<GarageHolder> ref : viewHolders) {
                GarageHolder itemHolder = ref.get();

                if (itemHolder == null || itemHolder == holder) {
                    delete.add(ref);
                }
            }

            if (delete.size() != 0) {
                viewHolders.removeAll(delete);
            }
        }
    }

    /**
     * List holders are not keyed; each one receives every garage list notification.
     */
    public void registerHolder(GarageListHolder holder) {
        this.garageListViewHolders.add(new WeakReference<>(holder));
    }

    /**
     * Identity match plus removal of cleared references, as in the other unregister methods.
     */
    public void unregisterHolder(GarageListHolder holder) {
        List<WeakReference<GarageListHolder>> delete = new ArrayList<>();
        for (WeakReference<GarageListHolder> ref : this.garageListViewHolders) {
            GarageListHolder itemHolder = ref.get();

            if (itemHolder == null || itemHolder == holder) {
                delete.add(ref);
            }
        }

        if (delete.size() != 0) {
            this.garageListViewHolders.removeAll(delete);
        }
    }

    /**
     * Each registered brand list holder gets every brand garage list notification.
     */
    public void registerHolder(BrandGarageListHolder holder) {
        this.brandGarageListViewHolders.add(new WeakReference<>(holder));
    }

    /**
     * Same removal pattern for brand garage list holders.
     */
    public void unregisterHolder(BrandGarageListHolder holder) {
        List<WeakReference<BrandGarageListHolder>> delete = new ArrayList<>();
        for (WeakReference<BrandGarageListHolder> ref : this.brandGarageListViewHolders) {
            BrandGarageListHolder itemHolder = ref.get();

            if (itemHolder == null || itemHolder == holder) {
                delete.add(ref);
            }
        }

        if (delete.size() != 0) {
            this.brandGarageListViewHolders.removeAll(delete);
        }
    }

    /**
     * @return YES if any item is captured but not yet priced, NO otherwise; the result is cached until marked DIRTY
     */
    public StateCoordinator.StateExpectation isExpectingState() {
        // A cached YES or NO is returned as is; only DIRTY, set by the receive and delete paths,
        // triggers a rescan.
        if (this.expectingState != StateCoordinator.StateExpectation.DIRTY) {
            // If the current expectation is a YES or NO, just return it immediately from our stored value instead of looping over all of the models again
            return this.expectingState;
        }

        for (Map.Entry<UUID, GarageItem> entry : this.garageModels.entrySet()) {
            GarageItem model = entry.getValue();

            // Stops at the first CAPTURED_UNPRICED item, so YES costs at most one pass and NO
            // always needs a full pass.
            if (model.getCaptureState() == CaptureState.CAPTURED_UNPRICED) {
                return this.setAndReturnExpectation(StateCoordinator.StateExpectation.YES);
            }
        }

        return this.setAndReturnExpectation(StateCoordinator.StateExpectation.NO);
    }

    /**
     * Stores the value so that later calls return it without scanning until a receive path sets
     * DIRTY again.
     */
    private StateCoordinator.StateExpectation setAndReturnExpectation(StateCoordinator.StateExpectation expectation) {
        this.expectingState = expectation;

        return expectation;
    }

    /**
     * Writes each structure under a fixed key; receiveJsonStore reads the same keys with
     * getJSONArray and getJSONObject, so the names on both sides must match.
     */
    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject data = new JSONObject();

        JSONArray garagesArr = new JSONArray();
        for (int i = 0; i < garages.size(); i++) {
            garagesArr.put(garages.valueAt(i).getJsonStore());
        }
        data.put("garages", garagesArr);

        JSONArray brandGaragesArr = new JSONArray();
        for (int i = 0; i < brandGarages.size(); i++) {
            brandGaragesArr.put(brandGarages.valueAt(i).getJsonStore());
        }
        data.put("brandGarages", brandGaragesArr);

        // Garage id -> item UUIDs
        JSONObject garageItemsObj = new JSONObject();
        for (int i = 0; i < garageItems.size(); i++) {
            Integer garageId = garageItems.keyAt(i);
            ArrayList<UUID> garageUuids = garageItems.valueAt(i);

            JSONArray uuids = new JSONArray();
            for (UUID garageUuid : garageUuids) {
                uuids.put(garageUuid.toString());
            }

            // JSON object keys are strings, so the garage id is written as text and read back with
            // Integer.parseInt.
            garageItemsObj.put(garageId.toString(), uuids);
        }
        data.put("garageItems", garageItemsObj);

        JSONArray garageItemsArr = new JSONArray();
        // Item models are written in map iteration order, which does not matter because they are
        // restored by UUID.
        for (UUID uuid : garageModels.keySet()) {
            garageItemsArr.put(garageModels.get(uuid).getJsonStore());
        }
        data.put("garageModels", garageItemsArr);

        JSONArray garageOrderArr = new JSONArray();
        for (int id : garageOrder) {
            garageOrderArr.put(id);
        }
        data.put("garageOrder", garageOrderArr);

        JSONArray brandGarageOrderArr = new JSONArray();
        for (int id : brandGarageOrder) {
            brandGarageOrderArr.put(id);
        }
        data.put("brandGarageOrder", brandGarageOrderArr);

        JSONArray wantedListCaptures = new JSONArray();
        for (long id : wantedListCaptureIds) {
            wantedListCaptures.put(id);
        }
        data.put("wantedListCaptureIds", wantedListCaptures);

        return data;
    }

    @Override
    public void receiveJsonStore(JSONObject data) throws JSONException {
        // Restored entries are merged into the current maps without clearing them first; an entry
        // with the same id or UUID is replaced. A missing key throws JSONException and leaves the
        // sections already read in place.
        JSONArray garagesArr = data.getJSONArray("garages");
        for (int i = 0; i < garagesArr.length(); i++) {
            JSONObject garageObj = garagesArr.getJSONObject(i);
            Garage model = new Garage();
            model.receiveJsonStore(garageObj);

            this.garages.put(model.getId(), model);
        }

        JSONArray brandGaragesArr = data.getJSONArray("brandGarages");
        for (int i = 0; i < brandGaragesArr.length(); i++) {
            JSONObject brandGarageObj = brandGaragesArr.getJSONObject(i);
            BrandGarage model = new BrandGarage();
            model.receiveJsonStore(brandGarageObj);

            this.brandGarages.put(model.getId(), model);
        }

        // Garage id -> item UUIDs
        JSONObject itemsObj = data.getJSONObject("garageItems");

        // names() returns null for an empty JSON object, which the loop condition handles.
        JSONArray keys = itemsObj.names();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.getString(i);
            JSONArray uuids = itemsObj.getJSONArray(key);

            Integer garageId = Integer.parseInt(key);
            ArrayList<UUID> myUuids = new ArrayList<>();
            for (int j = 0; j < uuids.length(); j++) {
                myUuids.add(UUID.fromString(uuids.getString(j)));
            }

            this.garageItems.put(garageId, myUuids);
        }

        JSONArray items = data.getJSONArray("garageModels");
        for (int i = 0; i < items.length(); i++) {
            JSONObject itemsObj2 = items.getJSONObject(i);

            GarageItem model = new GarageItem();
            model.receiveJsonStore(itemsObj2);

            this.garageModels.put(model.getUuid(), model);
        }

        JSONArray garageOrderArr = data.getJSONArray("garageOrder");
        int[] garageOrder = new int[garageOrderArr.length()];
        for (int i = 0; i < garageOrderArr.length(); i++) {
            garageOrder[i] = garageOrderArr.getInt(i);
        }
        // Order arrays are replaced outright rather than merged, unlike the maps above.
        this.garageOrder = garageOrder;

        JSONArray brandOrderArr = data.getJSONArray("brandGarageOrder");
        int[] brandGarageOrder = new int[brandOrderArr.length()];
        for (int i = 0; i < brandOrderArr.length(); i++) {
            brandGarageOrder[i] = brandOrderArr.getInt(i);
        }
        this.brandGarageOrder = brandGarageOrder;

        JSONArray watchedCaptures = data.getJSONArray("wantedListCaptureIds");

        List<Long> wishlist = new ArrayList<>();
        for (int i = 0; i < watchedCaptures.length(); i++) {
            wishlist.add(watchedCaptures.getLong(i));
        }
        // Added to the current set, so ids already present are kept together with the restored
        // ones.
        this.wantedListCaptureIds.addAll(wishlist);

        // Only the list-level holders are notified here; per-garage, per-item and state-change
        // holders get no callback from a restore.
        this.notifyGarageListInvalidated();
        this.notifyBrandGarageListInvalidated();
        this.notifyGarageListBrandGarageOwnershipInvalidated();
    }
}
