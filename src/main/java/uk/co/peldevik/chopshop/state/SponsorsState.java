/*
 * Holds race-tier sponsorship data in a lazily created singleton: the tier shown at the root menu,
 * one sponsorship per tier keyed by its tierNo, and five value thresholds. Within this class the
 * data arrives only through receiveJsonStore, which rebuilds the tier map, overwrites thresholds
 * by position, logs and then notifies weakly held SponsorsHolder listeners. getJsonStore writes
 * the same shape back, and clearInstance resets fields in place and drops all listeners.
 */
package uk.co.peldevik.chopshop.state;

import androidx.collection.SparseArrayCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.RaceTierSponsorship;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class SponsorsState extends State implements PersistableState {

    private static final String TAG = "CS:SponsorsState";
    private static volatile SponsorsState instance;

    /**
     * Creates the singleton on first call; the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static SponsorsState getInstance() {
        if(instance == null) {
            synchronized (RacingState.class) {
                if(instance == null) {
                    instance  = new SponsorsState();
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        if(instance != null) {
            instance.rootMenuSponsorTier = 0;
            instance.tierSponsors.clear();
            instance.sponsorValueThresholds = new int[5];
            instance.sponsorsHolders.clear();
        }
    }

    public interface SponsorsHolder {

        public void onSponsorsInvalidated();
    }

    private int rootMenuSponsorTier = 0;
    /**
     * Five slots indexed by tier minus one, so tiers 1 to 5 map to indexes 0 to 4.
     */
    private int[] sponsorValueThresholds = new int[5];
    private SparseArrayCompat<RaceTierSponsorship> tierSponsors = new SparseArrayCompat<>();
    private CopyOnWriteArraySet<WeakReference<SponsorsHolder>> sponsorsHolders =
            new CopyOnWriteArraySet<>();

    private SponsorsState() {}

    public int getRootMenuSponsorTier() {
        return rootMenuSponsorTier;
    }

    /**
     * Returns null for a tier that has no sponsorship, as SparseArrayCompat.get does for an absent
     * key.
     */
    public RaceTierSponsorship getSponsorshipForTier(int tier) {
        return tierSponsors.get(tier);
    }

    /**
     * Tiers are 1-based: tier 1 reads index 0 and tier 5 reads index 4, while 0 or anything above
     * 5 throws ArrayIndexOutOfBoundsException.
     */
    public int getValueThresholdForTier(int tier) {
        return sponsorValueThresholds[tier - 1];
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject root = new JSONObject();

        root.put("root_tier", rootMenuSponsorTier);

        JSONArray assignedTiers = new JSONArray();
        // valueAt walks the entries in ascending tier order, so the "assigned" array comes out
        // sorted by tier.
        for(int i = 0; i < tierSponsors.size(); i++) {
            assignedTiers.put(tierSponsors.valueAt(i).getJsonStore());
        }
        root.put("assigned", assignedTiers);

        JSONArray thresholds = new JSONArray();
        for(int threshold : sponsorValueThresholds) {
            thresholds.put(threshold);
        }
        root.put("thresholds", thresholds);

        return root;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        rootMenuSponsorTier = json.getInt("root_tier");

        // Built in a separate map and swapped in, so readers never see a half-loaded map; two
        // items with the same tierNo leave the later one.
        SparseArrayCompat<RaceTierSponsorship> sponsorshipArray = new SparseArrayCompat<>();
        JSONArray sponsorshipArrayJSON = json.getJSONArray("assigned");
        for(int i = 0; i < sponsorshipArrayJSON.length(); i++) {
            JSONObject itemJSON = sponsorshipArrayJSON.getJSONObject(i);
            RaceTierSponsorship item = new RaceTierSponsorship();
            item.receiveJsonStore(itemJSON);
            sponsorshipArray.put(item.tierNo, item);
        }

        tierSponsors = sponsorshipArray;

        JSONArray thresholdArray = json.getJSONArray("thresholds");
        // Thresholds are written into the existing array by position, so a shorter stored array
        // leaves the remaining slots at their old values and more than five entries throw.
        for(int i = 0; i < thresholdArray.length(); i++) {
            sponsorValueThresholds[i] = thresholdArray.getInt(i);
        }

        StateCoordinator.log(getClass(), "Sponsors list");
        // Listeners are called only after the sponsorships and thresholds are both in place.
        notifySponsorsInvalidated();
    }

    private void notifySponsorsInvalidated() {
        for (WeakReference<SponsorsHolder> weakHolder : sponsorsHolders) {
            SponsorsHolder hold = weakHolder.get();
            if (hold != null) {
                hold.onSponsorsInvalidated();
            }
        }
    }

    public void registerHolder(SponsorsHolder holder) {
        sponsorsHolders.add(new WeakReference<>(holder));
    }

    /**
     * Removes every entry for this holder together with any weak reference whose holder has been
     * collected.
     */
    public void unregisterHolder(SponsorsHolder holder) {
        List<WeakReference<SponsorsHolder>> itemsToKill = new ArrayList<>();
        for (WeakReference<SponsorsHolder> weakHolder : sponsorsHolders) {
            SponsorsHolder hold = weakHolder.get();
            if (hold == null || hold == holder) {
                itemsToKill.add(weakHolder);
            }
        }
        if (itemsToKill.size() != 0) {
            sponsorsHolders.removeAll(itemsToKill);
        }
    }
}
