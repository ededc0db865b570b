/*
 * Holds one profile's data, filled from a server JSON object in three independent steps.
 * hydrateBasicProfile sets the flat fields and awards, while hydrateRacingProfile and
 * hydrateTimelineProfile each replace their nested object with a freshly parsed one. Required keys
 * go through getString, getInt or getJSONObject and raise JSONException when absent; optional keys
 * fall back to defaults or leave a field untouched.
 */
package uk.co.peldevik.chopshop.fragments.profiles.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.models.ProfileAward;

/* ProfileDataModel -
    The large amount of data related to displaying the profile is stored in an instance of this class, and passed around to populate the profile as needed.
    It has been split into: Basic Profile Stuff [Avatar, level etc], Racing Stuff [Seasons, Versus Stuff], Timeline stuff [so it's clear where it's used from]
 */

public class ProfileDataModel {
    /**
     * The three featured-capture fields are set only when a "feature" object is present; otherwise
     * they keep earlier values, which start as null or 0.
     */
    public UUID featuredCaptureUuid;
    public int featuredCaptureMakeId;
    public String featuredCaptureModelName;

    public int level;
    public int rank;

    public int totalCaptures;
    public int totalDeals;

    public int areaId;
    public int nationId;
    public String charName;
    public String avatarUrl;
    public String bio;
    public boolean isSelf;

    public RacingData racing;
    public TimelineData timeline;
    /**
     * Null until hydrateBasicProfile sees a non-empty awards array, and getVisibleAwardList
     * iterates it without a null check.
     */
    public List<ProfileAward> awardList;

    /**
     * Builds a new list of the non-hidden awards in their original order, leaving awardList
     * unchanged.
     */
    public List<ProfileAward> getVisibleAwardList() {
        List<ProfileAward> awardList = new ArrayList<>();
        for(ProfileAward profileAward : this.awardList) {
            if (profileAward.isHidden) {
                continue;
            }
            awardList.add(profileAward);
        }
        return awardList;
    }

    public static class RacingData {
        public int matchmakingBlockTier = 0;
        public List<ProfileFragment.RacingProfileSeason> seasonDataList = new ArrayList<>();
        /**
         * The selection fields start at -1, meaning nothing is selected, and hydrate leaves them
         * alone.
         */
        public int selectedSeasonIndex = -1;
        public int selectedSeasonId = -1;
        public int selectedSeasonTierNo = -1;

        public void hydrate(JSONObject json) throws JSONException {
            // The "racing" object is required, while "versus" is optional and stays null when
            // absent.
            JSONObject racing = json.getJSONObject("racing");
            JSONArray versus = null;
            if (racing.has("versus")) {
                versus = racing.getJSONArray("versus");
            }
            matchmakingBlockTier = racing.optInt("matchmaking_block_tier");

            JSONArray seasons = racing.getJSONArray("seasons");
            if (seasons.length() > 0) {
                List<ProfileFragment.RacingProfileSeason> list = new ArrayList<>();
                // only the first season receives the versus data
                for (int i = 0; i < seasons.length(); ++i) {
                    // Only index 0 receives the versus array; every later season gets null.
                    ProfileFragment.RacingProfileSeason season = ProfileFragment.RacingProfileSeason.fromServer(seasons.getJSONObject(i), i == 0 ? versus : null);
                    list.add(season);
                }
                seasonDataList = list;
            } else {
                // Collections.emptyList is immutable, so adding to it throws
                // UnsupportedOperationException.
                seasonDataList = Collections.emptyList();
            }
        }
    }

    public static class TimelineData {
        public int pageNo;
        public int maxPage;
        /**
         * Defaults to 10; hydrate never reads a per-page value from the JSON.
         */
        public int perPage = 10;
        public List<TimelinePublicEntry> entries;
        public Set<Integer> followingCids;

        public void hydrate(JSONObject profileData) throws JSONException {
            JSONObject json = profileData.getJSONObject("timeline");
            pageNo = json.getInt("page");
            maxPage = json.getInt("max_page");

            // Always a fresh mutable list; receivePage in the adapter appends later pages to it.
            entries = new ArrayList<>();
            JSONArray rows = json.getJSONArray("rows");
            for(int i = 0; i < rows.length(); ++i) {
                JSONObject obj = rows.getJSONObject(i);
                entries.add(TimelinePublicEntry.fromServer(obj));
            }

            // followingCids is set only when "following" is present; on a fresh TimelineData it
            // otherwise stays null.
            if (json.has("following")) {
                JSONArray following = json.getJSONArray("following");
                followingCids = new HashSet<>();
                for(int i = 0; i < following.length(); ++i) {
                    followingCids.add(following.getInt(i));
                }
            }
        }
    }

    public void hydrateBasicProfile(JSONObject relatedProfile) throws JSONException {
        // Optional keys fall back to defaults, whereas character_name, stats and avatar are
        // required.
        isSelf = relatedProfile.optBoolean("self", false);
        bio = relatedProfile.optString("bio", "");
        charName = relatedProfile.getString("character_name");
        nationId = relatedProfile.optInt("nation_id", 0);
        areaId = relatedProfile.optInt("area_id", 0);

        JSONObject stats = relatedProfile.getJSONObject("stats");
        level = stats.getInt("level");
        rank = stats.getInt("rank");
        totalCaptures = stats.getInt("total_captures");
        // total_identifications is stored as totalDeals.
        totalDeals = stats.getInt("total_identifications");

        avatarUrl = relatedProfile.getString("avatar");

        JSONObject feature = relatedProfile.optJSONObject("feature");
        if (feature != null) {
            // UUID.fromString throws IllegalArgumentException for a malformed uuid string.
            featuredCaptureUuid = UUID.fromString(feature.getString("uuid"));
            featuredCaptureMakeId = feature.getInt("make_id");
            featuredCaptureModelName = feature.getString("model");
        }

        JSONArray awards = relatedProfile.optJSONArray("awards");
        // A missing or empty awards array leaves awardList as it was.
        if (awards != null && awards.length() > 0) {
            awardList = new ArrayList<>();
            for(int i = 0; i < awards.length(); ++i) {
                JSONObject object = awards.getJSONObject(i);
                ProfileAward award = ProfileAward.fromServer(object);
                awardList.add(award);
            }
        }
    }

    public void hydrateRacingProfile(JSONObject relatedProfile) throws JSONException {
        // A new RacingData each time, so season selections reset to -1.
        this.racing = new RacingData();
        racing.hydrate(relatedProfile);
    }

    public void hydrateTimelineProfile(JSONObject relatedProfile) throws JSONException {
        // A new TimelineData discards earlier entries, page numbers and the following set.
        this.timeline = new ProfileDataModel.TimelineData();
        this.timeline.hydrate(relatedProfile);
    }
}
