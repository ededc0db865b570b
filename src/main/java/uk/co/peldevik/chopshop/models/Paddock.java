package uk.co.peldevik.chopshop.models;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.PersistableState;

/**
 * Paddocks come as Today/Tomorrow pairs linked by parentPaddockId and childPaddockId, where 0
 * means no link.
 */
public class Paddock implements PersistableState {

    public enum Status {
        READY, NEEDS_CARS, LIGHT_REPAIRS, EXTENSIVE_REPAIRS, MANDATORY_REPAIRS;
    }

    public int id;
    public int tier;
    public int status;
    /**
     * Slot list where null marks an empty slot. Slots 0-2 are needed for CC, 0-4 for matchmaking,
     * and slot 5 is Versus.
     */
    public List<UUID> vehicles;
    public List<Integer> nitrousCounts;

    public Date serviceCompleteAt;

    public int parentPaddockId;
    public int childPaddockId;

    public int disabledEndRaceDay;

    public Paddock() {
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject store = new JSONObject();
        store.put("id", id);
        store.put("tier", tier);
        store.put("status", status);

        JSONArray ary = new JSONArray();
        for(UUID uuid : vehicles) {
            if(uuid != null) {
                ary.put(uuid.toString());
            } else {
                // Empty slots are written as null so slot positions survive a save and reload.
                ary.put(null);
            }
        }

        store.put("vehicles", ary);

        ary = new JSONArray();
        for(Integer count : nitrousCounts) {
            ary.put(count);
        }
        store.put("nitrous", ary);

        // A null value removes the key. On reload, isNull is true for a missing key as well, so
        // both cases give null.
        if(serviceCompleteAt != null) {
            store.put("service_complete_at", serviceCompleteAt.getTime() / 1000);
        } else {
            store.put("service_complete_at", null);
        }

        store.put("parent", parentPaddockId);
        store.put("child", childPaddockId);

        store.put("disabled_end", disabledEndRaceDay);

        return store;
    }

    /**
     * Get the UUID of the vehicle entered in the Versus slot.
     */
    public UUID getVersusVehicle() {
        // Needs at least six slots, or get(5) throws IndexOutOfBoundsException.
        return vehicles.get(5);
    }

    /**
     * Tomorrow Paddocks will have a non-zero parent Paddock id.
     */
    public boolean isToday() {
        return parentPaddockId == 0;
    }

    public boolean isTomorrow() {
        return parentPaddockId != 0;
    }


    /**
     * For Tomorrow paddocks, get the Today paddock.
     */
    public Paddock getToday() {
        if(parentPaddockId != 0) {
            return PaddockState.getInstance().getPaddockById(parentPaddockId);
        }
        return null;
    }

    @Nullable
    public Paddock getTomorrow() {
        if(childPaddockId != 0) {
            return PaddockState.getInstance().getPaddockById(childPaddockId);
        }
        return null;
    }

    public boolean isVersusDisabled(@Nullable RaceDay.Name day) {
        // A null name counts as TODAY. TOMORROW checks the next race day: with disabledEndRaceDay
        // 10 on active day 10, Versus is disabled today but not tomorrow.
        if(day == null) day = RaceDay.Name.TODAY;
        int raceDayId= RacingState.getInstance().getActiveRaceDayId();
        if(day == RaceDay.Name.TOMORROW) raceDayId++;

        return disabledEndRaceDay >= raceDayId;
    }

    @Override
    public void receiveJsonStore(JSONObject store) throws JSONException {
        id = store.getInt("id");
        tier = store.getInt("tier");
        status = store.getInt("status");

        vehicles = new ArrayList<>();
        JSONArray ary = store.getJSONArray("vehicles");
        for(int i=0; i<ary.length(); i++) {
            if(ary.isNull(i)) {
                vehicles.add(null);
            } else {
                vehicles.add(UUID.fromString(ary.getString(i)));
            }
        }

        nitrousCounts = new ArrayList<>();
        ary = store.getJSONArray("nitrous");
        for(int i=0; i<ary.length(); i++) {
            nitrousCounts.add(ary.getInt(i));
        }

        // A null or missing service_complete_at clears any earlier completion time.
        if(!store.isNull("service_complete_at")) {
            long unixTime = store.getLong("service_complete_at");
            serviceCompleteAt = new Date(unixTime * 1000);
        } else {
            serviceCompleteAt = null;
        }
        parentPaddockId = store.getInt("parent");
        childPaddockId = store.getInt("child");

        disabledEndRaceDay = store.getInt("disabled_end");
    }

    /**
     * Is the service readout high enough to commit to racing?
     *
     * @return Returns true if the service readout is above zero.
     */
    public boolean serviceStatusAllowsRacing() {
        return getServiceReadout() > 0;
    }

    /**
     * Are the required vehicle slots filled?
     *
     * @param isCc If true, only the first three slots are required, otherwise the first five.
     * @return Returns true if all required slots hold a vehicle.
     */
    public boolean vehicleCountAllowsMatchmakingRacing(boolean isCc) {
        // Needs at least three slots, or five when isCc is false, or get throws.
        if(isCc) {
            return (vehicles.get(0) != null && vehicles.get(1) != null && vehicles.get(2) != null);
        } else {
            return (vehicles.get(0) != null && vehicles.get(1) != null && vehicles.get(2) != null && vehicles.get(3) != null && vehicles.get(4) != null);
        }
    }

    /**
     * Service readout. 50 = light repairs, and so forth.
     * Calculated from the service periods, not a bare status.
     * @return Service readout. Less than 1 means broken.
     */
    public int getServiceReadout() {
        // A Tomorrow paddock mirrors its Today paddock, which must be loaded in PaddockState.
        if(isTomorrow()) {
            Paddock today= getToday();
            return today.getServiceReadout();
        }

        int nextToday= status;
        if(serviceCompleteAt != null) {
            Date now= new Date();
            // Once completion has passed, this getter updates the stored status to 100 and clears
            // the completion time.
            if(serviceCompleteAt.before(now)) {
                status= 100;
                serviceCompleteAt= null;
                nextToday= 100;
            } else {
                final PaddockState paddockState = PaddockState.getInstance();
                final RacingState racingState = RacingState.getInstance();
                Date prevRefDate= paddockState.getServiceReferenceDate();

                // Loop through each period's rate and calculate based on the durations.
                BigDecimal newNextToday;
                newNextToday = new BigDecimal(status);
                // Each period runs from the previous period's end, starting at the reference date.
                // Only periods starting before completion count, and a period still running is cut
                // at now.
                for(Pair<Date, Integer> pair : paddockState.getServicePeriods()) {
                    Date periodEnd= pair.first;
                    int rate= pair.second;

                    if(prevRefDate.before(serviceCompleteAt)) {
                        long diff;
                        if (periodEnd.before(now)) {
                            diff= (periodEnd.getTime() - prevRefDate.getTime()) / 1000;
                        } else {
                            diff= (now.getTime() - prevRefDate.getTime()) / 1000;
                        }

                        // A period that starts after now gives a negative diff and adds nothing.
                        if(diff > 0) {
                            // Only whole minutes count, so 150 s gives 2 minutes at that period's
                            // rate per minute.
                            BigDecimal diffDec= new BigDecimal(Math.floor(((float)diff) / 60.f));
                            BigDecimal serviceRate= racingState.getServiceRate(rate);

                            newNextToday = newNextToday.add(serviceRate.multiply(diffDec));
                        }
                    }

                    prevRefDate= periodEnd;
                }

                // Truncates toward zero, so 49.9 reads as 49. No cap at 100 is applied here.
                nextToday= newNextToday.intValue();
            }
        }

        return nextToday;
    }

    /**
     * Static service status readout.
     * @param readout
     * @param inChampionCup
     */
    public static Status serviceReadoutToStatus(int readout, boolean inChampionCup) {
        // 100 and above means ready, or NEEDS_CARS outside the Champion Cup. 50-99 is light
        // repairs, 1-49 extensive repairs, and 0 or below mandatory.
        if(readout >= 100) {
            if(inChampionCup) {
                return Status.READY;
            } else {
                return Status.NEEDS_CARS;
            }
        }

        if(readout >= 50) {
            return Status.LIGHT_REPAIRS;
        } else if(readout >= 1) {
            return Status.EXTENSIVE_REPAIRS;
        } else {
            return Status.MANDATORY_REPAIRS;
        }
    }

    /**
     * Is the paddock full?
     *
     * @param ignoreVersus If true, only the first three slots are checked, otherwise the first five.
     * @return Returns true if none of the checked slots is empty.
     */
    public boolean isFull(boolean ignoreVersus) {
        // Ignore Versus - 3, else 5
        int max= 5;
        if(ignoreVersus) {
            max= 3;
        }

        // Only the first max slots are checked. A list shorter than max with no nulls also counts
        // as full.
        int vehicleCount= 0;
        for(UUID uuid : vehicles) {
            if(vehicleCount == max) {
                break;
            }
            if(uuid == null) {
                // not full. Nulls escape loop.
                return false;
            }
            vehicleCount++;
        }

        return true;
    }

    /**
     * Simple loop through the vehicles array
     *
     * @return Returns the amount of UUIDs assigned to the vehicle field.
     */
    public int getVehicleCount() {
        int count = 0;
        for (UUID uuid : vehicles) {
            if (uuid != null) {
                count++;
            }
        }
        return count;
    }

    public int getNitrousTotal() {
        int count= 0;
        // Entries must be non-null, or unboxing throws NullPointerException.
        for(Integer amt : nitrousCounts) {
            count+= amt;
        }
        return count;
    }

    /**
     * Gets the player's level for the Paddock's tier.
     * Skillpoints.
     */
    public int getLevel() {
        return RacingState.getInstance().getSkillpointsInTier(tier);
    }

    /**
     * Static method for producing a Paddock.
     * @param store JSON Object containing the data.
     * @return A Paddock with the JSON data inserted.
     * @throws JSONException
     */
    public static Paddock fromServer(JSONObject store) throws JSONException {
        // Builds a new Paddock from the same keys that getJsonStore writes.
        Paddock p = new Paddock();
        p.receiveJsonStore(store);
        return p;
    }
}
