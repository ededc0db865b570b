/*
 * Parses one award from server JSON through fromServer, the only way to build one because the
 * constructor is private. Missing required fields throw JSONException. location_type is mapped to
 * a LeaderboardService.GeoType and award_level to an AwardLevel.
 */
package uk.co.peldevik.chopshop.models;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.network.LeaderboardService;

public class ProfileAward {
    public int id;
    public LeaderboardService.GeoType locationType;
    public int locationId;
    public AwardLevel awardLevel;
    public int awardTier;
    public String string;
    public String metaString;
    public boolean isHidden;

    private ProfileAward(int id, LeaderboardService.GeoType locationType, int locationId, AwardLevel awardLevel, int awardTier, String string, String metaString, boolean isHidden) {
        this.id = id;
        this.locationType = locationType;
        this.locationId = locationId;
        this.awardLevel = awardLevel;
        this.awardTier = awardTier;
        this.string = string;
        this.metaString = metaString;
        this.isHidden = isHidden;
    }
    public static ProfileAward fromServer(JSONObject data) throws JSONException {
        final int id = data.getInt("award_id");
        final String locationTypeName = data.getString("location_type");
        final int locationId = data.getInt("location_id");
        final String awardLevelName = data.getString("award_level");
        final int awardTier = data.getInt("award_tier");
        final String string = data.getString("award_string");
        final String metaString = data.getString("meta_string");
        // is_hidden is the only optional field, and it reads as false when absent.
        final boolean isHidden = data.optBoolean("is_hidden");
        final LeaderboardService.GeoType locationType;
        // The server names differ from the enum names: "nation" maps to NATIONAL and "area" to
        // REGIONAL. Any other string, including a different case, is rejected.
        switch (locationTypeName) {
            case "nation":
                locationType = LeaderboardService.GeoType.NATIONAL;
                break;
            case "area":
                locationType = LeaderboardService.GeoType.REGIONAL;
                break;
            case "global":
                locationType = LeaderboardService.GeoType.GLOBAL;
                break;
            default:
                throw new JSONException("Invalid location_type: " + locationTypeName);
        }
        // Any value other than exactly "placed" becomes PARTICIPATION, so an unknown level is
        // accepted, unlike an unknown location type.
        final AwardLevel awardLevel = awardLevelName.equals("placed") ? AwardLevel.PLACED : AwardLevel.PARTICIPATION;
        return new ProfileAward(id, locationType, locationId, awardLevel, awardTier, string, metaString, isHidden);
    }

    public enum AwardLevel {
        PLACED, PARTICIPATION
    }
}
