/*
 * Describes one pending versus challenge, incoming or outgoing, with the opponent, the vehicle
 * entered and flags for expiry, cancellation and completion. It is filled from JSON by
 * receiveJsonStore, either directly or through fromServer, and written back by getJsonStore with
 * the same snake-case keys. An optional result block is parsed into resultData by
 * VersusResultsFragment.DataModel, and isResult records whether that block was present.
 */
package uk.co.peldevik.chopshop.models;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.state.management.PersistableState;

public class PendingChallenge implements PersistableState {

    public int id;
    public int sessionId;
    public int tierNo;
    public boolean isIncoming;

    public String avatarToken;

    public int otherCid;

    public String vehicleName;
    public UUID vehicleUuid;

    public int vehicleUpgradeCount;
    public String vehicleDriveType;

    public boolean isExpired;
    public boolean isCancelled;
    public boolean isIncomplete;
    public boolean mayCancel;

    /**
     * Filled only when the store carries a result object, and getJsonStore writes it back only
     * when it is non-null.
     */
    public VersusResultsFragment.DataModel resultData;
    /**
     * Not stored itself but recomputed from the presence of the result key on each load, so a
     * save-and-load round trip keeps it in step with resultData.
     */
    public boolean isResult;

    public PendingChallenge() {

    }

    public static PendingChallenge fromServer(JSONObject store) throws JSONException {
        PendingChallenge pc= new PendingChallenge();
        pc.receiveJsonStore(store);

        return pc;
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject store = new JSONObject();

        store.put("id", id);
        store.put("session_id", sessionId);
        store.put("tier_no", tierNo);
        store.put("is_incoming", isIncoming);

        store.put("other_cid", otherCid);
        store.put("avatar_token", avatarToken);

        store.put("vehicle_name", vehicleName);

        // vehicleUuid must be set before saving, since its text form is written.
        store.put("vehicle_uuid", vehicleUuid.toString());
        store.put("vehicle_upgrade_count", vehicleUpgradeCount);
        store.put("vehicle_drive_type", vehicleDriveType);

        store.put("is_expired", isExpired);
        store.put("is_cancelled", isCancelled);
        store.put("is_incomplete", isIncomplete);
        store.put("may_cancel", mayCancel);

        if(resultData != null) store.put("result", resultData.getJsonStore());

        return store;
    }

    @Override
    public void receiveJsonStore(JSONObject store) throws JSONException {
        id= store.getInt("id");
        sessionId= store.getInt("session_id");
        tierNo= store.getInt("tier_no");
        isIncoming= store.getBoolean("is_incoming");

        avatarToken= store.getString("avatar_token");

        otherCid= store.getInt("other_cid");

        vehicleName= store.getString("vehicle_name");
        // The text must be a valid UUID; a malformed value throws IllegalArgumentException rather
        // than JSONException.
        vehicleUuid= UUID.fromString(store.getString("vehicle_uuid"));
        vehicleUpgradeCount= store.getInt("vehicle_upgrade_count");
        vehicleDriveType= store.getString("vehicle_drive_type");

        isCancelled= store.getBoolean("is_cancelled");
        isExpired= store.getBoolean("is_expired");
        isIncomplete= store.getBoolean("is_incomplete");
        mayCancel= store.getBoolean("may_cancel");

        // The presence of the result key alone decides isResult.
        if(store.has("result")) {
            isResult= true;
            resultData= VersusResultsFragment.DataModel.fromServer(store.getJSONObject("result"));
        } else {
            isResult= false;
        }
    }
}
