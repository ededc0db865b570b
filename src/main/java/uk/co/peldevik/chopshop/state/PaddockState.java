/*
 * Holds the app-wide paddock list and its derived totals as one lazily created shared instance.
 * receiveState rebuilds everything from a server or stored packet, receiveNitrous refreshes only
 * nitrous counts on paddocks already known, and getJsonStore writes a packet that receiveJsonStore
 * can read back. Each update notifies registered PaddockListHolder objects, held weakly, through
 * one of two callbacks. A full update also tells GarageState about any vehicle that entered or
 * left the paddocks.
 */
package uk.co.peldevik.chopshop.state;

import androidx.collection.SparseArrayCompat;
import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class PaddockState implements PersistableState {
    private static final String TAG = "CS:PaddockState";

    /**
     * Volatile so the double-checked creation in getInstance never hands out a partly built
     * object.
     */
    private static volatile PaddockState instance;

    private SparseArrayCompat<Paddock> paddocks = new SparseArrayCompat<>();
    private Date serviceReferenceDate;
    private List<Pair<Date, Integer>> servicePeriods = new ArrayList<>();
    private Set<UUID> vehicleUuids = new HashSet<>();
    /**
     * Counts only paddocks that are not tomorrow paddocks, so it can be smaller than
     * paddocks.size().
     */
    private int paddockCount = 0;
    private boolean hasTomorrow = false;

    private int nitrousTotal = 0;
    /**
     * A 5 by 6 grid indexed as [tier - 1][value index], so tiers must run 1 to 5 and each paddock
     * may carry at most 6 values, or the write throws ArrayIndexOutOfBoundsException.
     */
    private int[][] todayNitrousCounts = (int[][]) Array.newInstance(int.class, 5, 6);

    /**
     * Copy-on-write so holders can register or unregister from inside a notification without
     * breaking the loop. Weak references let a holder be collected without unregistering.
     */
    private CopyOnWriteArraySet<WeakReference<PaddockListHolder>> paddockListViewHolders = new CopyOnWriteArraySet<>();

    public static PaddockState getInstance() {
        if (PaddockState.instance == null) {
            synchronized (RacingState.class) {
                if (PaddockState.instance == null) {
                    PaddockState.instance = new PaddockState();
                }
            }
        }

        return PaddockState.instance;
    }

    /**
     * Resets the existing instance in place rather than dropping it, so references already
     * obtained from getInstance stay usable. Callers holding an old grid from
     * getTodayNitrousCounts keep the old values, because a new array is made.
     */
    public static void clearInstance() {
        if (PaddockState.instance != null) {
            PaddockState instance = PaddockState.getInstance();
            instance.paddocks.clear();
            instance.serviceReferenceDate = null;
            instance.servicePeriods.clear();
            instance.vehicleUuids.clear();
            instance.paddockCount = 0;
            instance.hasTomorrow = false;
            instance.nitrousTotal = 0;
            instance.todayNitrousCounts = (int[][]) Array.newInstance(int.class, 5, 6);
            instance.paddockListViewHolders.clear();
        }
    }

    private PaddockState() {
    }

    /**
     * Picks the highest level, breaking ties by the lowest service readout. For example, with
     * levels 3 (readout 40), 3 (readout 10) and 2, it returns the tier of the level 3 paddock with
     * readout 10. Returns -1 when there are no paddocks.
     */
    public int getFallbackSelectedPaddockTier() {
        if (this.paddocks.size() > 0) {
            List<Paddock> paddockList = new ArrayList<>(this.paddockCount);
            for (int i = 0; i < this.paddocks.size(); i++) {
                paddockList.add(this.paddocks.valueAt(i));
            }

            Collections.sort(paddockList, (first, second) -> {
                int firstLevel = first.getLevel();
                int secondLevel = second.getLevel();
                if (firstLevel == secondLevel) {
                    return Integer.compare(first.getServiceReadout(), second.getServiceReadout());
                }
                return Integer.compare(firstLevel, secondLevel) * -1;
            });
            return paddockList.get(0).tier;
        } else {
            return -1;
        }
    }

    public int getNitrousTotal() {
        return this.nitrousTotal;
    }

    /**
     * A null day returns every paddock. TOMORROW, when a tomorrow paddock exists, returns every
     * paddock that is not today's. TODAY drops tomorrow paddocks. Any other name, including
     * TOMORROW with no tomorrow paddock, returns every paddock.
     */
    public List<Paddock> getPaddocks(RaceDay.Name dayName) {
        List<Paddock> paddockList = new ArrayList<>();
        for (int i = 0; i < this.paddocks.size(); i++) {
            Paddock paddock = this.paddocks.valueAt(i);
            if (dayName == null
                || ( dayName == RaceDay.Name.TOMORROW && this.hasTomorrow ? !paddock.isToday() : dayName != RaceDay.Name.TODAY || !paddock.isTomorrow())) {
                paddockList.add(this.paddocks.valueAt(i));
            }
        }
        return paddockList;
    }

    public boolean vehicleIsInPaddock(UUID vehicleUuid) {
        return this.vehicleUuids.contains(vehicleUuid);
    }

    public Paddock getPaddockById(int paddockId) {
        return this.paddocks.get(paddockId);
    }

    public int getPaddockCount() {
        return this.paddockCount;
    }

    public Date getServiceReferenceDate() {
        return this.serviceReferenceDate;
    }

    public List<Pair<Date, Integer>> getServicePeriods() {
        return this.servicePeriods;
    }

    public int[][] getTodayNitrousCounts() {
        return this.todayNitrousCounts;
    }

    public boolean hasTomorrow() {
        return this.hasTomorrow;
    }

    /**
     * Only entries whose paddock_id matches a known paddock are applied. Paddocks missing from the
     * array keep their old counts but no longer add to nitrousTotal.
     */
    public void receiveNitrous(JSONArray paddocksDataJson) throws JSONException {
        // Clear our nitrous counts as we will be replacing them.
        this.nitrousTotal = 0;
        this.todayNitrousCounts = (int[][]) Array.newInstance(int.class, 5, 6);

        for (int paddockNumber = 0; paddockNumber < paddocksDataJson.length(); paddockNumber++) {
            JSONObject paddockDataJson = paddocksDataJson.getJSONObject(paddockNumber);
            Paddock existingPaddock = getPaddockById(paddockDataJson.getInt("paddock_id"));
            if (existingPaddock != null) {
                JSONArray valuesDataJson = paddockDataJson.getJSONArray("values");
                List<Integer> nitrousCounts = new ArrayList<>();
                for (int tableCount = 0; tableCount < valuesDataJson.length(); tableCount++) {
                    nitrousCounts.add(valuesDataJson.getInt(tableCount));

                    // Only today paddocks fill the grid, so tomorrow paddocks still add to
                    // nitrousTotal but leave the grid untouched.
                    if (existingPaddock.isToday()) {
                        todayNitrousCounts[existingPaddock.tier - 1][tableCount] = valuesDataJson.getInt(tableCount);
                    }
                }

                existingPaddock.nitrousCounts = nitrousCounts;

                // Read after the counts are replaced, so the total reflects the new values.
                int paddockNitrousTotal = existingPaddock.getNitrousTotal();
                this.nitrousTotal += paddockNitrousTotal;
            }
        }

        StateCoordinator.log(getClass(), "Paddock Nitrous");

        // Uses the nitrous-only callback, since the paddock list itself has not changed.
        this.notifyPaddockListNitrousInvalidated();
    }

    public void receiveState(JSONObject commonPacket) throws JSONException {
        // Process the paddocks.
        JSONArray paddocksJson = commonPacket.getJSONArray("paddocks");

        SparseArrayCompat<Paddock> newPaddocks = new SparseArrayCompat<>();

        Set<UUID> newPaddockVehicleUuids = new HashSet<>();
        // These fields are reset before parsing. If a JSONException is thrown partway, they stay
        // reset while paddocks and vehicleUuids keep their earlier contents.
        this.hasTomorrow = false;
        this.paddockCount = 0;
        this.nitrousTotal = 0;
        this.todayNitrousCounts = (int[][]) Array.newInstance(int.class, 5, 6);

        for (int paddockCount = 0; paddockCount < paddocksJson.length(); paddockCount++) {
            JSONObject paddockJson = paddocksJson.getJSONObject(paddockCount);
            Paddock paddock = Paddock.fromServer(paddockJson);

            // Collect the vehicles in this paddock.
            for (UUID vehicleUUID : paddock.vehicles) {
                if (vehicleUUID != null) {
                    newPaddockVehicleUuids.add(vehicleUUID);
                }
            }

            int paddockNitrousTotal = paddock.getNitrousTotal();
            // Is this a tomorrow paddock?
            if (paddock.isTomorrow()) {
                this.hasTomorrow = true;
            } else {
                this.paddockCount += 1;
                // Here the grid is filled for every non-tomorrow paddock, while receiveNitrous
                // checks isToday instead.
                for (int tableCount = 0; tableCount < paddock.nitrousCounts.size(); tableCount++) {
                    this.todayNitrousCounts[paddock.tier - 1][tableCount] = paddock.nitrousCounts.get(tableCount);
                }
            }

            // Tomorrow paddocks are included in the total even though they skip the grid.
            this.nitrousTotal += paddockNitrousTotal;

            newPaddocks.put(paddock.id, paddock);
        }

        this.paddocks = newPaddocks;

        // Parse the service reference date.
        long serviceRefTimestamp = commonPacket.getLong("service_reference_time");
        // The packet carries seconds, and Date wants milliseconds.
        this.serviceReferenceDate = new Date(serviceRefTimestamp * 1000);

        // Service periods.
        List<Pair<Date, Integer>> servicePeriods = new ArrayList<>();
        JSONArray servicePeriodsJson = commonPacket.getJSONArray("service_periods");
        for (int servicePeriodCount = 0; servicePeriodCount < servicePeriodsJson.length(); servicePeriodCount++) {
            // Each period is a two-element array of [start time in seconds, repair seconds].
            JSONArray periodJson = servicePeriodsJson.getJSONArray(servicePeriodCount);
            long periodTimestamp = periodJson.getLong(0);
            int repairSeconds = periodJson.getInt(1);

            Date periodDate = new Date(periodTimestamp * 1000);
            servicePeriods.add(new Pair<>(periodDate, repairSeconds));
        }
        this.servicePeriods = servicePeriods;

        // Notify holders.
        this.notifyPaddockListInvalidated();

        // The paddock contains different vehicles than before. We need to tell other states that may be
        // interested in the vehicle.
        if (!newPaddockVehicleUuids.equals(this.vehicleUuids)) {
            Set<UUID> appearedVehicles = new HashSet<>(newPaddockVehicleUuids);
            appearedVehicles.removeAll(this.vehicleUuids);

            Set<UUID> disappearedVehicles = new HashSet<>(this.vehicleUuids);
            disappearedVehicles.removeAll(newPaddockVehicleUuids);

            for (UUID appearedVehicleUUID : appearedVehicles) {
                GarageState.getInstance().optionalInvalidate(appearedVehicleUUID);
            }

            for (UUID disappearedVehicleUUID : disappearedVehicles) {
                GarageState.getInstance().optionalInvalidate(disappearedVehicleUUID);
            }

            this.vehicleUuids = newPaddockVehicleUuids;
        }

        // Log the state.
        StateCoordinator.log(this.getClass(), "Paddocks");
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject JSONStore = new JSONObject();

        // Build the paddocks array.
        JSONArray paddocksArray = new JSONArray();
        for (int i = 0; i < this.paddocks.size(); i++) {
            paddocksArray.put(this.paddocks.valueAt(i).getJsonStore());
        }

        JSONStore.put("paddocks", paddocksArray);

        // Store the reference date.
        JSONStore.put("service_reference_time", this.serviceReferenceDate.getTime() / 1000);

        // Store the service periods.
        JSONArray servicePeriods = new JSONArray();
        for (Pair<Date, Integer> servicePeriod : this.servicePeriods) {
            JSONArray servicePeriodJSON = new JSONArray();
            // Written as strings. receiveState still reads them with getLong and getInt, which
            // org.json allows for numeric strings.
            servicePeriodJSON.put(Long.toString(servicePeriod.first.getTime() / 1000));
            servicePeriodJSON.put(Integer.toString(servicePeriod.second));

            servicePeriods.put(servicePeriodJSON);
        }

        JSONStore.put("service_periods", servicePeriods);

        return JSONStore;
    }

    @Override
    public void receiveJsonStore(JSONObject storeJSON) throws JSONException {
        this.receiveState(storeJSON);
    }

    /**
     * Tell listeners that the paddock list has changed.
     */
    private void notifyPaddockListInvalidated() {
        // Collected references are skipped here and only removed by unregisterHolder.
        for (WeakReference<PaddockListHolder> holderWeakReference : this.paddockListViewHolders) {
            PaddockListHolder holder = holderWeakReference.get();
            if (holder != null) {
                holder.onChildrenInvalidated();
            }
        }
    }

    private void notifyPaddockListNitrousInvalidated() {
        for (WeakReference<PaddockListHolder> holderWeakReference : this.paddockListViewHolders) {
            PaddockListHolder holder = holderWeakReference.get();
            if (holder != null) {
                holder.onChildrenNitrousInvalidated();
            }
        }
    }

    /**
     * WeakReference compares by identity, so registering the same holder twice adds two entries
     * and it is notified twice until unregistered.
     */
    public void registerHolder(PaddockListHolder holder) {
        this.paddockListViewHolders.add(new WeakReference<>(holder));
    }

    public void unregisterHolder(PaddockListHolder holder) {
        // Drop the given holder along with any holders that have already been collected.
        ArrayList<WeakReference<PaddockListHolder>> removalList = new ArrayList<>();

        for (WeakReference<PaddockListHolder> holderWeakRef : this.paddockListViewHolders) {
            PaddockListHolder ourHolder = holderWeakRef.get();
            // The identity check removes every entry for this holder, including duplicates.
            if (ourHolder == null || ourHolder == holder) {
                removalList.add(holderWeakRef);
            }
        }

        if (removalList.size() != 0) {
            this.paddockListViewHolders.removeAll(removalList);
        }
    }

    /**
     * Implemented by objects that wish to receive updates whenever the Paddock list or its nitrous counts
     * have been invalidated.
     */
    public interface PaddockListHolder {
        /**
         * Called after a full update replaces the paddock list.
         */
        void onChildrenInvalidated();

        /**
         * Called after receiveNitrous replaces only the nitrous counts.
         */
        void onChildrenNitrousInvalidated();
    }
}
