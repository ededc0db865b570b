/*
 * Parses one history entry from a server JSON reply. The constructor is private, so instances come
 * only from fromServerResponse. That method reads the model, a certified flag, an optional uuid, a
 * server id and an optional list of tier numbers.
 */
package uk.co.peldevik.chopshop.models;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeHistoryItem {

    public String model;
    public boolean certified;
    public UUID uuid;
    public int[] tierNos;
    public int serverId;

    private MakeHistoryItem(String model, boolean certified, UUID uuid, int[] tierNos, int serverId) {
        this.model= model;
        this.certified= certified;
        this.uuid= uuid;
        this.tierNos= tierNos;
        this.serverId= serverId;
    }

    public static MakeHistoryItem fromServerResponse(JSONObject store) throws JSONException {
        String model, uuidVal;
        boolean certified;
        int serverId;

        model= store.getString("model");
        certified= store.getBoolean("certified");
        // A missing or JSON-null uuid leaves uuid null. A present value that is not a valid UUID
        // throws IllegalArgumentException, not JSONException.
        uuidVal= store.isNull("uuid") ? null : store.getString("uuid");
        // The server id is read from the type_id key.
        serverId = store.getInt("type_id");

        UUID uuidObj= null;
        if(uuidVal != null) {
            uuidObj= UUID.fromString(uuidVal);
        }

        int[] tierNos;
        // tiers is optional, and a missing key yields an empty array rather than null, so callers
        // can loop over tierNos without a check. For [1, 3] the result is {1, 3}.
        JSONArray array= store.optJSONArray("tiers");
        if(array != null) {
            tierNos= new int[array.length()];
            for(int i= 0; i < array.length(); i++) {
                tierNos[i]= array.getInt(i);
            }
        } else {
            tierNos= new int[0];
        }

        return new MakeHistoryItem(model, certified, uuidObj, tierNos, serverId);
    }
}
