/*
 * Holds the marketplace offers for each tier, each tier's unread flag and credit price, and the
 * gold cost of one credit, as one shared instance. Server data and saved state use one format:
 * receiveState passes server JSON to receiveJsonStore and reports parse failures, and getJsonStore
 * writes the same tiers and gold_per_credit keys back. Tiers are numbered from 1 by their position
 * in the tiers array. The getters fall back to defaults for tiers with no data.
 */
package uk.co.peldevik.chopshop.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class MarketplaceState extends State implements PersistableState {
    private static final String TAG = "CS:MarketplaceState";

    private static volatile MarketplaceState instance;
    /**
     * Keyed by tier number starting at 1. A tier with no entry counts as read, priced at 12
     * credits, and empty.
     */
    private HashMap<Integer, Boolean> tierUnreadState = new HashMap<>();
    private HashMap<Integer, List<GarageItem>> tierOffers = new HashMap<>();
    private HashMap<Integer, Integer> tierCreditPrices = new HashMap<>();
    /**
     * Defaults to 50, is reset to 50 by clearInstance, and is replaced when gold_per_credit
     * arrives.
     */
    private int goldPerCredit = 50;

    public static MarketplaceState getInstance() {
        if (instance == null) {
            synchronized (MarketplaceState.class) {
                if (instance == null) {
                    instance = new MarketplaceState();
                }
            }
        }

        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.tierUnreadState.clear();
            instance.tierOffers.clear();
            instance.tierCreditPrices.clear();
            instance.goldPerCredit = 50;
        }
    }

    private MarketplaceState() {
        // exists only to defeat instantiation
    }

    /**
     * Logs only after a successful parse; on a JSONException, tiers parsed before the failure keep
     * their new values.
     */
    public void receiveState(JSONObject state) {
        try {
            receiveJsonStore(state);
            StateCoordinator.log(getClass(), "Marketplace state");
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    public boolean isTierUnread(int tier) {
        if (tierUnreadState.containsKey(tier)) {
            return tierUnreadState.get(tier);
        }

        return false;
    }

    /**
     * Changes only the local map, and a later getJsonStore saves the tier as read.
     */
    public void markTierReadLocally(int tier) {
        tierUnreadState.put(tier, false);
    }

    public int getCreditPriceForTier(int tier) {
        if (tierCreditPrices.containsKey(tier)) {
            return tierCreditPrices.get(tier);
        }
        else {
            return 12; // default price when the tier has none
        }
    }

    public int getGoldPricePerCredit() {
        return goldPerCredit;
    }

    public List<GarageItem> getItemsForTier(int tier) {
        if (tierOffers.containsKey(tier)) {
            return tierOffers.get(tier);
        }

        return Collections.emptyList();
    }

    /**
     * Collects tiers 1 to 5 in order; anything stored under a higher tier number is left out.
     */
    public List<GarageItem> getAllItems() {
        List<GarageItem> allItems = new ArrayList<>();

        for (int ii = 1; ii <= 5; ii++) {
            List<GarageItem> tierItems = getItemsForTier(ii);
            allItems.addAll(tierItems);
        }

        return allItems;
    }

    /**
     * Always writes five tiers, using the getter defaults for missing ones, so a store saved
     * before any data arrives reads back as five empty tiers priced at 12.
     */
    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject jsonState = new JSONObject();

        JSONArray tiers = new JSONArray();
        for (int ii = 1; ii <= 5; ii++) {
            JSONObject tier = new JSONObject();
            tier.put("has_unread", isTierUnread(ii));
            tier.put("credit_price", getCreditPriceForTier(ii));

            JSONArray tierItems = new JSONArray();
            List<GarageItem> items = tierOffers.get(ii);
            if (items != null) {
                for (GarageItem item : items) {
                    tierItems.put(item.getJsonStore());
                }
            }
            tier.put("offers", tierItems);

            tiers.put(tier);
        }

        jsonState.put("tiers", tiers);
        jsonState.put("gold_per_credit", goldPerCredit);

        return jsonState;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        // Each tier entry needs has_unread, credit_price and offers, or the getters throw.
        if (json.has("tiers")) {
            JSONArray tiers = json.getJSONArray("tiers");
            for (int ii = 0; ii < tiers.length(); ii++) {
                JSONObject tier = tiers.getJSONObject(ii);
                boolean hasUnread = tier.getBoolean("has_unread");
                int creditPrice = tier.getInt("credit_price");

                List<GarageItem> items = new ArrayList<>();
                JSONArray offers = tier.getJSONArray("offers");

                for (int jj = 0; jj < offers.length(); jj++) {
                    JSONObject item = offers.getJSONObject(jj);
                    GarageItem garageItem = GarageItem.fromServerCapture(0, 0, item);
                    items.add(garageItem);
                }

                // Tiers are positional: the first array element is tier 1. If fewer tiers arrive,
                // higher tiers keep their previous values.
                int tierId = ii + 1;
                tierUnreadState.put(tierId, hasUnread);
                tierCreditPrices.put(tierId, creditPrice);
                tierOffers.put(tierId, items);
            }
        }

        if (json.has("gold_per_credit")) {
            goldPerCredit = json.getInt("gold_per_credit");
        }
    }
}
