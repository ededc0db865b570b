/*
 * Models a featured pick of a player's vehicle, with its model, optional spec and story text. It
 * is stored as JSON with timestamps in seconds, and fromResponse rebuilds it through
 * receiveJsonStore. receiveJsonStore reads both server data and the store written by getJsonStore,
 * so the two must keep matching key names. The image path methods build URLs from the id and the
 * update time, so dateUpdated must already be set when they are called.
 */
package uk.co.peldevik.chopshop.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.management.PersistableState;

public class StaffPick implements PersistableState {
    public int id;
    public Date dateTaken;
    public Date dateForSorting;
    public Date dateUpdated;
    public int playerCid;
    public String playerName;
    public VehicleModel model;
    public GarageItemSpec spec;
    public String storyText;

    public String getCroppedImagePath( int scale ){
        // The t query value is dateUpdated in milliseconds, so the URL changes whenever the pick's
        // update time changes.
        return NetworkCurator.API_URL + "media/staffpick/cropped/" + scale + "/" + id + ".jpg?t=" + dateUpdated.getTime();
    }

    public String getFullImagePath( int scale ){
        return NetworkCurator.API_URL + "media/staffpick/modified/" + scale + "/" + id + ".jpg?t=" + dateUpdated.getTime();
    }

    public static StaffPick fromResponse(JSONObject data) throws JSONException {
        StaffPick staffPick = new StaffPick();
        staffPick.receiveJsonStore(data);
        return staffPick;
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject dictionary = new JSONObject();

        dictionary.put("pick_id", id);
        // Dividing by 1000 drops sub-second precision: 1500 ms is stored as 1 and reads back as
        // 1000 ms.
        dictionary.put("taken_timestamp", dateTaken.getTime() / 1000);
        dictionary.put("sort_timestamp", dateForSorting.getTime() / 1000);
        dictionary.put("update_timestamp", dateUpdated.getTime() / 1000);
        dictionary.put("cid", playerCid);
        dictionary.put("charName", playerName);
        dictionary.put("model", model.getJsonStore());
        // putOpt leaves the key out when there is no spec, and optJSONObject turns that back into
        // a null spec on reading.
        dictionary.putOpt("spec", spec != null ? spec.getJsonStore() : null);
        dictionary.put("story_text", storyText);

        return dictionary;
    }

    @Override
    public void receiveJsonStore(JSONObject data) throws JSONException {
        this.id = data.getInt("pick_id");
        this.dateTaken = new Date(data.getLong("taken_timestamp") * 1000);
        this.dateForSorting = new Date(data.getLong("sort_timestamp") * 1000);
        this.dateUpdated = new Date(data.getLong("update_timestamp") * 1000);
        // A missing cid falls back to 0 and a missing story_text to an empty string; the other
        // keys are required and throw when absent.
        this.playerCid = data.optInt("cid", 0);
        this.playerName = data.getString("charName");

        JSONObject modelDict = data.getJSONObject("model");
        this.model = new VehicleModel();
        this.model.receiveJsonStore(modelDict);

        JSONObject specDict = data.optJSONObject("spec");

        if(specDict != null){
            this.spec = new GarageItemSpec();
            this.spec.receiveJsonStore(specDict);
        } else {
            this.spec = null;
        }

        this.storyText = data.optString("story_text", "");
    }
}
