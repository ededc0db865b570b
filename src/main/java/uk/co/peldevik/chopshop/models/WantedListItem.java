/*
 * Describes one entry on a wanted list: a model name, a make, the accepted body types, rare and
 * completed flags, and the UUIDs already handed in against it. fromServerResponse builds it from
 * one element of a wanted list's "items" array. WantedList.canTurnIn reads its isRare and
 * isCompleted flags.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * regular java object to hold wanted list item data
 */
public class WantedListItem implements Serializable {

    protected boolean isCompleted;
    protected boolean isRare;
    protected String modelName;
    protected int[] bodyTypeIds;
    protected int makeId;
    /**
     * Empty, not null, when built by fromServerResponse and the reply has no "uuids".
     */
    protected ArrayList<UUID> handInUuidList;

    private static final long serialVersionUID = -3056637968485969803L;

    public WantedListItem(String modelName, int[] bodyTypeIds, int makeId, boolean isRare, boolean isCompleted, ArrayList<UUID> handInUuidList) {
        this.isCompleted = isCompleted;
        this.isRare = isRare;
        this.modelName = modelName;
        this.bodyTypeIds = bodyTypeIds;
        this.makeId = makeId;
        this.handInUuidList = handInUuidList;
    }

    public boolean isCompleted() {
        return this.isCompleted;
    }

    public boolean isRare() {
        return this.isRare;
    }

    public String getModelName() {
        return this.modelName;
    }

    public int[] getBodyTypeIds() {
        return this.bodyTypeIds;
    }

    public int getMakeId() {
        return this.makeId;
    }

    public ArrayList<UUID> getHandInUuidList() {
        return handInUuidList;
    }

    public static WantedListItem fromServerResponse(JSONObject object) throws JSONException {
        // completed, model_name, make_id, rare and body_type_ids are required. The org.json
        // getters throw JSONException when any of them is missing or has the wrong type, and that
        // aborts the enclosing WantedList parse.
        boolean completed = object.getBoolean("completed");
        String model_name = object.getString("model_name");
        int makeId = object.getInt("make_id");
        boolean rare = object.getBoolean("rare");

        JSONArray bodyIds = object.getJSONArray("body_type_ids");
        int[] typeIds = new int[bodyIds.length()];
        for (int i = 0; i < bodyIds.length(); i++) {
            typeIds[i] = bodyIds.getInt(i);
        }

        ArrayList<UUID> uuids = new ArrayList<>();
        // "uuids" is optional. Each string goes through UUID.fromString, which throws
        // IllegalArgumentException for a malformed value and so fails the whole item.
        if (object.has("uuids")) {
            JSONArray uuidsArray = object.getJSONArray("uuids");
            for (int i = 0; i < uuidsArray.length(); i++) {
                uuids.add(UUID.fromString(uuidsArray.getString(i)));
            }
        }

        return new WantedListItem(model_name, typeIds, makeId, rare, completed, uuids);
    }
}
