/*
 * Holds the editable profile fields, read from server JSON with defaults for missing keys: empty
 * strings for text, -1 for the area and 0 for the race tier.
 */
package uk.co.peldevik.chopshop.models;

import java.io.Serializable;

import org.json.JSONObject;

public class ProfileEditable implements Serializable, Cloneable {
    private static final long serialVersionUID = 2089959183787440262L;

    public String bioText;
    public int displayAreaId;
    public String avatarUrl;
    public int preferRaceTier;

    public static ProfileEditable fromServer(JSONObject data) {
        ProfileEditable editable = new ProfileEditable();
        editable.bioText = data.optString("bio", "");
        editable.displayAreaId = data.optInt("area_id", -1);
        editable.avatarUrl = data.optString("avatar", "");
        editable.preferRaceTier = data.optInt("prefer_race_tier", 0);
        return editable;
    }

    @Override
    public ProfileEditable clone() throws CloneNotSupportedException {
        // super.clone copies each field, and all of them are ints or immutable Strings, so the
        // copy can be edited without touching the original.
        return (ProfileEditable) super.clone();
    }
}
