/*
 * Holds the player's inventory items and drops as one shared instance, built from JSON by
 * receiveJsonStore and written back by getJsonStore. Incoming entries are merged by id into the
 * existing objects, so references to an item stay valid across a refresh. A local redemption that
 * the incoming data does not yet show is kept and queued again on LocalStateQueue. A shared
 * hasUnredeemedItem flag, set while merging, gates offerItemRedemptionOpportunity, which shows an
 * InventoryItemsAddedDialogFragment and clears the flag; onRedemptionComplete then recomputes it
 * from both lists. Registered InventoryHolder objects are told when the item list is replaced.
 */
package uk.co.peldevik.chopshop.state;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.notifications.InventoryItemsAddedDialogFragment;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.models.InventoryDrop;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class InventoryState extends State implements PersistableState, InventoryItemsAddedDialogFragment.InventoryItemsAddedDialogDelegate {
    private static final String TAG = "CS:InventoryState";
    /**
     * Lazily created with double-checked locking; volatile makes the fully built instance visible
     * to threads that read it without taking the lock.
     */
    private static volatile InventoryState instance = null;
    /**
     * Set while merging when any item or drop is unredeemed, cleared when a dialog is offered, and
     * recomputed by onRedemptionComplete.
     */
    private boolean hasUnredeemedItem = false;
    /**
     * Refreshes replace these lists whole rather than changing them in place, so readers iterating
     * an older list are not disturbed.
     */
    private CopyOnWriteArrayList<InventoryItem> inventoryItems = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InventoryDrop> inventoryDrops = new CopyOnWriteArrayList<>();
    private long recentItemCutoffDurationSeconds = 86400;
    /**
     * Holders are held weakly, so being registered does not keep them reachable. WeakReference
     * compares by identity, so registering the same holder twice adds two entries and it is
     * notified twice.
     */
    private CopyOnWriteArraySet<WeakReference<InventoryHolder>> inventoryHolders = new CopyOnWriteArraySet<>();
    private InventoryItemsAddedDialogFragment redemptionFlowFragment;

    private InventoryState() {
        // exists only to defeat instantiation
    }

    public static InventoryState getInstance() {
        if (instance == null) {
            synchronized (InventoryState.class) {
                if (instance == null) {
                    instance = new InventoryState();
                }
            }
        }

        return instance;
    }

    /**
     * Empties the lists and the holder set in place but keeps the singleton, so later getInstance
     * calls return the same object.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.inventoryItems.clear();
            instance.inventoryDrops.clear();
            instance.inventoryHolders.clear();
        }
    }

    /**
     * Returns the live list, not a copy; receiveJsonStore swaps in a new list, so a reference
     * taken before a refresh keeps the old items.
     */
    public List<InventoryItem> getItems() {
        return inventoryItems;
    }

    public List<InventoryDrop> getDrops() {
        return inventoryDrops;
    }

    /**
     * Converts stored seconds to milliseconds, e.g. the default 86400 gives 86,400,000.
     */
    public long getRecentItemCutoffDurationMillis() {
        return recentItemCutoffDurationSeconds * 1000;
    }

    /**
     * Writes the cutoff and each item and drop under the same keys that receiveJsonStore reads.
     */
    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("recent_cutoff_s", recentItemCutoffDurationSeconds);

        JSONArray inventoryItemsJson = new JSONArray();
        for (InventoryItem item : inventoryItems) {
            inventoryItemsJson.put(item.getJsonStore());
        }
        json.put("items", inventoryItemsJson);

        JSONArray inventoryDropsJson = new JSONArray();
        for (InventoryDrop drop : inventoryDrops) {
            inventoryDropsJson.put(drop.getJsonStore());
        }
        json.put("drops", inventoryDropsJson);

        return json;
    }

    /**
     * Every key is optional: a missing items or drops key leaves that list untouched. Holders are
     * notified only when items arrived, not when only drops did.
     */
    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        if (json.has("recent_cutoff_s")) {
            recentItemCutoffDurationSeconds = json.getLong("recent_cutoff_s");
        }

        boolean shouldNotifiyItemsInvalidated = false;

        if (json.has("items")) {
            CopyOnWriteArrayList<InventoryItem> newInventoryItems = new CopyOnWriteArrayList<>();
            JSONArray inventoryItemsJson = json.getJSONArray("items");

            // Current items are indexed by id so each incoming entry is matched in one lookup; ids
            // missing from the incoming array drop out of the rebuilt list.
            Map<Integer, InventoryItem> existingItemMap = new HashMap<>();
            for (InventoryItem existingItem : inventoryItems) {
                existingItemMap.put(existingItem.id, existingItem);
            }

            // The flag is reset only when items are present; the drops pass below can set it but
            // never clears it.
            hasUnredeemedItem = false;

            for (int ii = 0; ii < inventoryItemsJson.length(); ii++) {
                InventoryItem newItem = InventoryItem.fromServerResponse(inventoryItemsJson.getJSONObject(ii));
                InventoryItem existingItem = existingItemMap.get(newItem.id);
                if (existingItem != null) {
                    // A local redemption outranks stale incoming data and is queued again.
                    // Example: item 7 is redeemed locally and the incoming 7 says not redeemed, so
                    // it is marked redeemed and item_redeemed is pushed with {7}.
                    if (existingItem.isRedeemed && !newItem.isRedeemed) {
                        newItem.isRedeemed = true;
                        LocalStateQueue.getInstance().pushState(
                            "item_redeemed",
                            Collections.singleton(newItem.id)
                        );
                    }
                    // The existing object is updated and kept, so objects held elsewhere remain
                    // the ones in the list.
                    existingItem.updateFrom(newItem);
                    newItem = existingItem;
                }
                if (!newItem.isRedeemed) {
                    hasUnredeemedItem = true;
                }
                newInventoryItems.add(newItem);
            }

            inventoryItems = newInventoryItems;
            StateCoordinator.log(getClass(), "Inventory items");
            shouldNotifiyItemsInvalidated = true;
        }

        if (json.has("drops")) {
            CopyOnWriteArrayList<InventoryDrop> newInventoryDrops = new CopyOnWriteArrayList<>();
            JSONArray inventoryDropsJson = json.getJSONArray("drops");

            Map<Integer, InventoryDrop> existingDropMap = new HashMap<>();
            for (InventoryDrop existingDrop : inventoryDrops) {
                existingDropMap.put(existingDrop.id, existingDrop);
            }

            for (int ii = 0; ii < inventoryDropsJson.length(); ii++) {
                InventoryDrop newDrop = InventoryDrop.fromServerResponse(inventoryDropsJson.getJSONObject(ii));
                InventoryDrop existingDrop = existingDropMap.get(newDrop.id);
                if (existingDrop != null) {
                    // Same rule as for items, queued as drop_redeemed.
                    if (existingDrop.isRedeemed && !newDrop.isRedeemed) {
                        newDrop.isRedeemed = true;
                        LocalStateQueue.getInstance().pushState(
                            "drop_redeemed",
                            Collections.singleton(newDrop.id)
                        );
                    }
                    existingDrop.updateFrom(newDrop);
                    newDrop = existingDrop;
                }
                if (!newDrop.isRedeemed) {
                    hasUnredeemedItem = true;
                }
                newInventoryDrops.add(newDrop);
            }

            inventoryDrops = newInventoryDrops;
            StateCoordinator.log(getClass(), "Inventory Drops");
        }

        // Runs after both lists are replaced, so holders that read drops in their callback see the
        // new ones.
        if (shouldNotifiyItemsInvalidated) {
            notifyInventoryItemsInvalidated();
        }
    }

    public boolean needsItemRedemption() {
        return hasUnredeemedItem;
    }

    /**
     * Does nothing unless the flag is set.
     */
    public void offerItemRedemptionOpportunity(GameActivity activity, FragmentManager fragmentManager) {
        if (hasUnredeemedItem) {
            // A finished flow is dismissed and forgotten so a new one can start. A flow that is
            // still added returns early with the flag still set, so a later call offers again.
            if ((redemptionFlowFragment != null) && redemptionFlowFragment.hasRedeemed()) {
                // clean up the existing fragment first if its flow has completed
                if (redemptionFlowFragment.isVisible()) {
                    redemptionFlowFragment.dismiss();
                }
                redemptionFlowFragment = null;
            } else if ((redemptionFlowFragment != null) && redemptionFlowFragment.isAdded()) {
                // an earlier flow is still open; offer again once it completes
                return;
            }

            // Cleared before scanning; if nothing turns out to be unredeemed, no dialog is shown
            // and the flag stays false until the next merge.
            hasUnredeemedItem = false;

            ArrayList<Integer> unredeemedIds = new ArrayList<>();
            for (InventoryItem item : inventoryItems) {
                if (!item.isRedeemed) {
                    unredeemedIds.add(item.id);
                }
            }

            ArrayList<Integer> unredeemedDropIds = new ArrayList<>();
            for (InventoryDrop drop : inventoryDrops) {
                if (!drop.isRedeemed) {
                    unredeemedDropIds.add(drop.id);
                }
            }

            // only proceed with the redemption flow if there's anything to redeem
            if ((unredeemedIds.size() > 0) || (unredeemedDropIds.size() > 0)) {
                redemptionFlowFragment = InventoryItemsAddedDialogFragment.newInstance(
                    unredeemedIds, unredeemedDropIds
                );
                // The delegate callback onRedemptionComplete clears this reference and recomputes
                // the flag.
                redemptionFlowFragment.setDelegate(this);
                redemptionFlowFragment.show(fragmentManager, "inventory_reward_overlay");
            }
        }
    }

    @Override
    public void onRedemptionComplete() {
        redemptionFlowFragment = null;
        hasUnredeemedItem = false;

        for (InventoryItem item : inventoryItems) {
            if (!item.isRedeemed) {
                hasUnredeemedItem = true;
                break;
            }
        }

        for (InventoryDrop drop : inventoryDrops) {
            if (!drop.isRedeemed) {
                hasUnredeemedItem = true;
                break;
            }
        }
    }

    /**
     * Iterates a snapshot of the set, so holders may register or unregister inside
     * onChildrenInvalidated; cleared references are skipped, not removed.
     */
    private void notifyInventoryItemsInvalidated() {
        for (WeakReference<InventoryHolder> holderWeakRef : inventoryHolders) {
            InventoryHolder holder = holderWeakRef.get();
            if (holder != null) {
                holder.onChildrenInvalidated(this);
            }
        }
    }

    public void registerHolder(InventoryHolder holder) {
        inventoryHolders.add(new WeakReference<>(holder));
    }

    /**
     * Collects matches first, including references whose holder has been collected, and removes
     * them all in one call.
     */
    public void unregisterHolder(InventoryHolder holder) {
        ArrayList<WeakReference<InventoryHolder>> toRemove = new ArrayList<>();
        for (WeakReference<InventoryHolder> holderWeakRef : inventoryHolders) {
            InventoryHolder thisHolder = holderWeakRef.get();
            if ((thisHolder == null) || (thisHolder == holder)) {
                toRemove.add(holderWeakRef);
            }
        }

        if (toRemove.size() != 0) {
            inventoryHolders.removeAll(toRemove);
        }
    }

    public interface InventoryHolder {
        void onChildrenInvalidated(InventoryState state);
    }
}
