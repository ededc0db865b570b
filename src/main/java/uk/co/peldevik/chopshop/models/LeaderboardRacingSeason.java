/*
 * Holds one leaderboard racing season, with its name fields and the ids of its segments, converted
 * to and from JSON with snake-case keys. The two store methods mirror each other key for key, so a
 * saved season loads back unchanged.
 */
package uk.co.peldevik.chopshop.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.state.management.PersistableState;

public class LeaderboardRacingSeason implements PersistableState {
    public int id;
    public String name;
    public String shortName;
    public String endTag;
    public List<Integer> segments;

    public LeaderboardRacingSeason() {
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject store = new JSONObject();
        store.put("id", id);
        store.put("name", name);
        store.put("short_name", shortName);
        store.put("end_tag", endTag);

        // The segment ids go into a JSON array in list order. segments must be set before saving,
        // because it is iterated here.
        JSONArray ary = new JSONArray();
        for(Integer val : segments) {
            ary.put(val);
        }
        store.put("segments", ary);

        return store;
    }

    @Override
    public void receiveJsonStore(JSONObject store) throws JSONException {
        id = store.getInt("id");
        name = store.getString("name");
        shortName = store.getString("short_name");
        endTag = store.getString("end_tag");

        // A new list replaces any earlier one, so loading twice does not append to old segments.
        segments = new ArrayList<>();
        JSONArray ary = store.getJSONArray("segments");
        for(int i=0; i<ary.length(); i++) {
            segments.add(ary.getInt(i));
        }
    }
}
