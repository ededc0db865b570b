/*
 * Holds the nations with their display areas, plus the player's current and visited areas, as one
 * shared instance. receiveLocations rebuilds the nation and area maps from a server array.
 * receiveLocation sets the player's ids and marks the awaited state as received. getJsonStore and
 * receiveJsonStore save and restore everything under their own camelCase keys. LinkedHashMap keeps
 * entries in the order received, and getAreas and getNations follow that order. Registered
 * LocationHolder objects are told after the player's location arrives or state is restored, but
 * not when only the area list is replaced.
 */
package uk.co.peldevik.chopshop.state;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.DisplayArea;
import uk.co.peldevik.chopshop.models.DisplayNation;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class LocationState extends State implements PersistableState {
    private static volatile LocationState instance = null;
    /**
     * Starts as NO; callers set it through setExpectingState, and receiveLocation sets it back to
     * NO.
     */
    private StateCoordinator.StateExpectation stateExpectation = StateCoordinator.StateExpectation.NO;
    private LinkedHashMap<Integer, DisplayArea> displayAreas = new LinkedHashMap<>();
    private LinkedHashMap<Integer, DisplayNation> displayNations = new LinkedHashMap<>();
    private int clientNationId;
    /**
     * Zero for area or nation means no location has been received; getArea and getNation return
     * null then.
     */
    private int areaId = 0;
    private int nationId = 0;
    private int[] areaIds = {};
    private boolean isExcluded = false;

    /**
     * Weak references compared by identity; unregisterHolder also prunes entries whose holder has
     * been collected.
     */
    private CopyOnWriteArraySet<WeakReference<LocationHolder>> locationHolders = new CopyOnWriteArraySet<>();

    private LocationState() {
        // exists only to defeat instantiation.
    }

    public static LocationState getInstance() {
        if(instance == null) {
            synchronized (LocationState.class) {
                if (instance == null) {
                    instance = new LocationState();
                }
            }
        }

        return instance;
    }

    /**
     * Resets ids, flags and maps in place; stateExpectation is left as it was, so a pending
     * expectation survives.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.displayNations.clear();
            instance.displayAreas.clear();
            instance.areaId = 0;
            instance.nationId = 0;
            instance.clientNationId = 0;
            instance.areaIds = new int[0];
            instance.isExcluded = false;
            instance.locationHolders.clear();
        }
    }

    /**
     * Builds new maps and swaps both in only after the whole array parses, so a JSONException
     * leaves the previous maps in place and is reported rather than thrown.
     */
    public void receiveLocations(JSONArray nations) {
        try {
            LinkedHashMap<Integer, DisplayArea> mappedAreas = new LinkedHashMap<>();
            LinkedHashMap<Integer, DisplayNation> mappedNations = new LinkedHashMap<>();
            for (int ii = 0; ii < nations.length(); ii++) {
                JSONObject nation = nations.getJSONObject(ii);
                int nationId = nation.getInt("nation_id");
                String nationName = nation.getString("name");
                JSONArray areas = nation.getJSONArray("areas");
                int[] nationAreaIds = new int[areas.length()];

                for(int jj = 0; jj < areas.length(); jj++) {
                    JSONObject area = areas.getJSONObject(jj);
                    int areaId = area.getInt("display_area_id");
                    String areaName = area.getString("name");
                    String countryName = area.getString("country_name");
                    int countryId = area.getInt("country_id");

                    // For a nation listing areas 4 then 9, nationAreaIds becomes [4, 9], and each
                    // area records the nation's id.
                    nationAreaIds[jj] = areaId;
                    mappedAreas.put(areaId, new DisplayArea(areaId, areaName, countryName, nationId, countryId));
                }

                DisplayNation displayNation = new DisplayNation(nationId, nationName, nationAreaIds);
                mappedNations.put(nationId, displayNation);
            }

            displayAreas = mappedAreas;
            displayNations = mappedNations;
            StateCoordinator.log(getClass(), "Display area list");
            // holders are not notified here.
        } catch (JSONException ex) {
            ChopshopUtils.reportException(ex);
        }
    }

    /**
     * The excluded flag defaults to false when absent; every other key is required, and getInt or
     * getJSONArray throws if it is missing.
     */
    public void receiveLocation(JSONObject locationJson) throws JSONException {
        areaId = locationJson.getInt("display_area_id");
        nationId = locationJson.getInt("nation_id");
        clientNationId = locationJson.getInt("client_nation_id");
        JSONArray areaIdArray = locationJson.getJSONArray("display_areas");
        int[] mutableAreaIds = new int[areaIdArray.length()];
        for (int ii = 0; ii < areaIdArray.length(); ii++) {
            mutableAreaIds[ii] = areaIdArray.getInt(ii);
        }
        areaIds = mutableAreaIds;
        isExcluded = locationJson.optBoolean("excluded", false);
        // Set before holders are notified, so a holder checking isExpectingState during its
        // callback sees NO.
        setExpectingState(false); // signal we got the state just now
        StateCoordinator.log(getClass(), "Player location data");
        notifyLocationInvalidated();
    }

    public int getAreaId() { return areaId; }
    public int getNationId() { return nationId; }
    public int getCanonicalNationId() { return clientNationId; }
    public boolean isExcluded() { return isExcluded; }
    /**
     * Zero counts as no selection, and an id not in the map also yields null.
     */
    public DisplayArea getArea() { return (areaId != 0) ? displayAreas.get(areaId) : null; }
    public DisplayNation getNation() { return (nationId != 0) ? displayNations.get(nationId) : null; }
    public DisplayArea getAreaById(int areaId) { return displayAreas.get(areaId); }
    public Collection<DisplayArea> getAreas() { return displayAreas.values(); }
    /**
     * Sorts a copy, so the map order is unchanged, and relies on getArea() returning a current
     * area. Areas in the current country come first, then the rest by ascending country id, with
     * ties broken by name. Example: with current country 3, areas in countries 5, 3 and 1 come out
     * as 3, 1, 5.
     */
    public Collection<DisplayArea> getAreasSorted() {
        int currentCountryId = getArea().countryId;
        ArrayList<DisplayArea> areas = new ArrayList<>(displayAreas.values());
        Collections.sort(areas, (areaA, areaB) -> {
            if (areaA.countryId == currentCountryId && areaB.countryId != currentCountryId) {
                return -1;
            }
            if (areaB.countryId == currentCountryId && areaA.countryId != currentCountryId) {
                return 1;
            }
            int comparisonValue = areaA.countryId - areaB.countryId;
            if (comparisonValue == 0) {
                return areaA.name.compareTo(areaB.name);
            }

            return comparisonValue;
        });

        return areas;
    }

    /**
     * Returns the stored array itself, so writes by a caller change this state.
     */
    public int[] getVisitedDisplayAreaIds() { return areaIds; }
    public DisplayNation getNationById(int nationId) { return displayNations.get(nationId); }
    public Collection<DisplayNation> getNations() { return displayNations.values(); }
    public void setExpectingState(boolean isExpecting) {
        stateExpectation = isExpecting ? StateCoordinator.StateExpectation.YES : StateCoordinator.StateExpectation.NO;
    }
    public StateCoordinator.StateExpectation isExpectingState() {
        return stateExpectation;
    }

    private void notifyLocationInvalidated() {
        for (WeakReference<LocationHolder> holderWeakRef : locationHolders) {
            LocationHolder holder = holderWeakRef.get();
            if (holder != null) {
                holder.onLocationInvalidated();
            }
        }
    }

    public void registerHolder(LocationHolder holder) {
        locationHolders.add(new WeakReference<>(holder));
    }

    public void unregisterHolder(LocationState.LocationHolder holder) {
        ArrayList<WeakReference<LocationHolder>> toRemove = new ArrayList<>();
        for (WeakReference<LocationHolder> holderWeakRef : locationHolders) {
            LocationHolder thisHolder = holderWeakRef.get();
            if ((thisHolder == null) || (thisHolder == holder)) {
                toRemove.add(holderWeakRef);
            }
        }

        if (toRemove.size() != 0) {
            locationHolders.removeAll(toRemove);
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("clientNationId", clientNationId);
        json.put("nationId", nationId);
        json.put("areaId", areaId);
        json.put("isExcluded", isExcluded);

        JSONArray areaIdsJson = new JSONArray();
        for (int areaId : areaIds) {
            areaIdsJson.put(areaId);
        }
        json.put("areaIds", areaIdsJson);

        JSONArray displayNationsJson = new JSONArray();

        Set<Integer> nationIds = displayNations.keySet();
        for (Integer id : nationIds) {
            DisplayNation nation = displayNations.get(id);
            displayNationsJson.put(nation.getJsonStore());
        }
        json.put("displayNations", displayNationsJson);
        
        JSONArray displayAreasJson = new JSONArray();

        Set<Integer> areaIds = displayAreas.keySet();
        for (Integer areaId : areaIds) {
            DisplayArea area = displayAreas.get(areaId);
            displayAreasJson.put(area.getJsonStore());
        }
        json.put("displayAreas", displayAreasJson);

        return json;
    }

    @Override
    public void receiveJsonStore(JSONObject json) throws JSONException {
        clientNationId = json.getInt("clientNationId");
        nationId = json.getInt("nationId");
        areaId = json.getInt("areaId");
        isExcluded = json.getBoolean("isExcluded");
        
        JSONArray areaIdsJson = json.getJSONArray("areaIds");
        int[] areaIdsArray = new int[areaIdsJson.length()];
        for (int ii = 0; ii < areaIdsJson.length(); ii++) {
            areaIdsArray[ii] = areaIdsJson.getInt(ii);
        }
        areaIds = areaIdsArray;

        JSONArray displayNationsArray = json.getJSONArray("displayNations");
        for (int ii = 0; ii < displayNationsArray.length(); ii++) {
            JSONObject nationJson = displayNationsArray.getJSONObject(ii);
            DisplayNation nation = new DisplayNation();
            nation.receiveJsonStore(nationJson);
            displayNations.put(nation.id, nation);
        }

        JSONArray displayAreasArray = json.getJSONArray("displayAreas");
        for (int ii = 0; ii < displayAreasArray.length(); ii++) {
            JSONObject areaJson = displayAreasArray.getJSONObject(ii);
            DisplayArea area = new DisplayArea();
            area.receiveJsonStore(areaJson);
            displayAreas.put(area.id, area);
        }

        // Unlike receiveLocations, restoring notifies holders.
        notifyLocationInvalidated();
    }

    public interface LocationHolder {
        void onLocationInvalidated();
    }
}
