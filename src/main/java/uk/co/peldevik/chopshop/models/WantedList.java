/*
 * Holds one wanted list parsed from a server JSON reply, with each of its items built by
 * WantedListItem.fromServerResponse. canTurnIn combines the list state with each item's rare and
 * completed flags. getDateString formats the server timestamp for display. The class implements
 * Serializable, and WantedListItem does too, so a list and its items serialize together.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * regular java object to hold wanted list data
 */
public class WantedList implements Serializable {

    protected int id;
    protected long timestamp;
    protected State state;
    protected boolean requiresHandIns;
    protected ArrayList<WantedListItem> items;

    /**
     * Fixed value so serialized copies stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = -8186041189767140111L;

    public WantedList(int id, long timestamp, State state, boolean requiresHandIns, ArrayList<WantedListItem> items) {
        this.id = id;
        this.timestamp = timestamp;
        this.state = state;
        this.requiresHandIns = requiresHandIns;
        this.items = items;
    }

    public int getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean requiresHandIns() {
        return requiresHandIns;
    }

    public String getDateString() {
        // The timestamp is in seconds, so it is scaled to milliseconds before Date reads it:
        // 1700000000 becomes 1700000000000. The short date style follows the device's default
        // locale.
        Date date = new Date(timestamp * 1000);
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(date);
    }

    public ArrayList<WantedListItem> getItems() {
        return items;
    }

    /**
     * Only an INCOMPLETE list can be turned in, and rare items never block it. An incomplete list
     * whose only unfinished item is rare returns true, and so does an incomplete list with no
     * items.
     */
    public boolean canTurnIn() {
        if (state != State.INCOMPLETE) return false;

        for (WantedListItem item : items) {
            if (!item.isRare() && !item.isCompleted()) return false;
        }

        return true;
    }

    public static WantedList fromServerResponse(JSONObject object) throws JSONException {
        if (object == null) return null; // as no data was loaded

        State state = State.INCOMPLETE;

        int id = object.getInt("id");
        long timestamp = object.getLong("timestamp");
        int state_id = object.getInt("state");
        // State ids 0, 1 and 2 map to INCOMPLETE, COMPLETE and PASSED; any other id leaves the
        // INCOMPLETE default in place.
        switch (state_id) {
            case 0:
                state = State.INCOMPLETE;
                break;
            case 1:
                state = State.COMPLETE;
                break;
            case 2:
                state = State.PASSED;
                break;
        }
        boolean requires_hand_in = object.getBoolean("requires_hand_in");

        ArrayList<WantedListItem> items = new ArrayList<>();
        // A reply without "items" yields an empty list, not null, so callers can always iterate
        // it.
        if (object.has("items")) {
            JSONArray items_array = object.getJSONArray("items");
            for (int i = 0; i < items_array.length(); i++) {
                items.add(WantedListItem.fromServerResponse(items_array.getJSONObject(i)));
            }
        }

        return new WantedList(id, timestamp, state, requires_hand_in, items);
    }

    public enum State {
        INCOMPLETE,
        COMPLETE,
        PASSED
    }
}
