/*
 * Holds server-driven game configuration as one process-wide instance: garage capacities, consent
 * requirements, feature flags, leaderboard segments and seasons, heat colour thresholds, level XP
 * thresholds, push notification switches, plate options, the player token and the current app
 * message. Server responses arrive through separate receive methods, each of which parses a JSON
 * object and mostly swaps in freshly built collections that the getters and lookups then read.
 * getJsonStore and receiveJsonStore convert the state to and from a persisted JSON form whose keys
 * mostly differ from the server's keys. AppMessageHolder objects register through weak references
 * and are called back when the app message is set, cleared or restored. clearInstance resets the
 * shared instance in place instead of discarding it.
 */
package uk.co.peldevik.chopshop.state;

import android.graphics.Color;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.models.AppMessage;
import uk.co.peldevik.chopshop.models.LeaderboardRacingSeason;
import uk.co.peldevik.chopshop.models.LeaderboardSegment;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class GameConfigurationState implements PersistableState {
    private static final String TAG = "CS:GameConfigState";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-constructed object.
     */
    private static volatile GameConfigurationState instance;

    private int    extraGarageCapacity         = 16;
    private int    brandGarageCapacity         = 24;
    private boolean mustAcceptPrivacyPolicy    = false;
    private boolean mustAcceptTermsOfService   = false;
    private boolean shouldReviewPrivacyPolicy  = false;
    private boolean shouldReviewTermsOfService = false;
    private AppMessage appMessage;

    /**
     * Weak references mean registering a holder does not keep it alive. Entries whose holder has
     * been collected stay in the set until unregisterHolder prunes them.
     */
    private CopyOnWriteArraySet<WeakReference<AppMessageHolder>> messageHolders = new CopyOnWriteArraySet<>();
    private CopyOnWriteArrayList<LeaderboardSegment>      leaderboardSegments   = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<LeaderboardRacingSeason> leaderboardSeasons    = new CopyOnWriteArrayList<>();
    /**
     * Each pair is (heat threshold, colour int). getHeatColor reads it from the end, so thresholds
     * are expected in ascending order.
     */
    private CopyOnWriteArrayList<Pair<Integer, Integer>>  heatColorMap          = new CopyOnWriteArrayList<>();
    /**
     * XP threshold per level: index i holds the XP needed for level i + 1, so the list size is the
     * maximum level.
     */
    private CopyOnWriteArrayList<Long>                    levels                = new CopyOnWriteArrayList<>();
    private boolean                                       playerHasHadDealership                     = false;
    private boolean                                       shouldAutoShareCapturesToTimeline          = true;
    /**
     * Maps a push notification type id to whether it is enabled. Types missing from the map are
     * treated as enabled by getNotificationEnabled.
     */
    private ConcurrentHashMap<Integer, Boolean>           pushNotificationSettings = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean>            featureFlags          = new ConcurrentHashMap<>();

    private String[] plateOptions      = new String[0];
    private UUID playerPublicToken  = null;

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static GameConfigurationState getInstance() {
        if (GameConfigurationState.instance == null) {
            synchronized (GameConfigurationState.class) {
                if (GameConfigurationState.instance == null) {
                    GameConfigurationState.instance = new GameConfigurationState();
                }
            }
        }

        return GameConfigurationState.instance;
    }

    /**
     * Fields are reset on the existing object rather than the instance being nulled, so code
     * already holding a reference sees the cleared state. Holders are dropped without being
     * notified.
     */
    public static void clearInstance() {
        GameConfigurationState config = GameConfigurationState.instance;

        if (config != null) {
            config.playerHasHadDealership = false;
            config.shouldAutoShareCapturesToTimeline = true;
            config.heatColorMap.clear();
            config.messageHolders.clear();
            config.leaderboardSegments.clear();
            config.leaderboardSeasons.clear();
            config.levels.clear();
            config.pushNotificationSettings.clear();
            config.featureFlags.clear();
            config.plateOptions = new String[0];
            config.playerPublicToken = null;
            config.appMessage = null;

            config.mustAcceptTermsOfService   = false;
            config.mustAcceptPrivacyPolicy    = false;
            config.shouldReviewTermsOfService = false;
            config.shouldReviewPrivacyPolicy  = false;
        }
    }

    /**
     * All four keys are required. If a later key is missing, getBoolean throws after the earlier
     * fields have already been assigned, leaving a partial update.
     */
    public void receiveConsentState(JSONObject response) throws JSONException {
        this.mustAcceptPrivacyPolicy    = response.getBoolean("mustAcceptPrivacy");
        this.mustAcceptTermsOfService   = response.getBoolean("mustAcceptTerms");
        this.shouldReviewPrivacyPolicy  = response.getBoolean("shouldReviewPrivacy");
        this.shouldReviewTermsOfService = response.getBoolean("shouldReviewTerms");

        StateCoordinator.log(this.getClass(), "Policy Consent");
    }

    public void receiveFeatureFlags(JSONObject responseFlags) throws JSONException {
        // The flags are built in a separate map and swapped in at the end. Readers never see a
        // half-filled map, and if a value fails to parse the previous flags stay in place. Flags
        // absent from the response are dropped.
        ConcurrentHashMap<String, Boolean> hashMap = new ConcurrentHashMap<>();

        Iterator<String> iterator = responseFlags.keys();
        while (iterator.hasNext()) {
            String flag = iterator.next();
            hashMap.put(flag, responseFlags.getBoolean(flag));
        }

        this.featureFlags = hashMap;

        StateCoordinator.log(this.getClass(), "Received feature flags");
    }

    /**
     * Unknown flags count as disabled, the opposite default from getNotificationEnabled.
     */
    public boolean hasFeatureEnabled(String key) {
        if (this.featureFlags.containsKey(key)) {
            return this.featureFlags.get(key);
        }

        return false;
    }

    /**
     * Every key is optional. A missing key leaves the current value untouched, so a partial
     * response only updates what it carries. Each collection is rebuilt in a new object and then
     * assigned, so readers see either the old list or the complete new one.
     */
    public void receiveState(JSONObject configuration) throws JSONException {
        if (configuration.has("extra_garage_capacity")) {
            this.extraGarageCapacity = configuration.getInt("extra_garage_capacity");
        }

        if (configuration.has("brand_garage_capacity")) {
            this.brandGarageCapacity = configuration.getInt("brand_garage_capacity");
        }

        if (configuration.has("leaderboard_segments")) {
            JSONArray leaderboardSegments = configuration.getJSONArray("leaderboard_segments");

            CopyOnWriteArrayList<LeaderboardSegment> receivedSegments = new CopyOnWriteArrayList<>();

            for(int i = 0; i < leaderboardSegments.length(); i++) {
                // Each segment is a positional array. Element 1 is in seconds and is multiplied by
                // 1000 because Date takes milliseconds.
                JSONArray segmentJson = leaderboardSegments.getJSONArray(i);

                LeaderboardSegment segment = new LeaderboardSegment(
                        segmentJson.getInt(0),
                        new Date(segmentJson.getLong(1) * 1000),
                        segmentJson.getInt(2)
                );

                receivedSegments.add(segment);
            }

            this.leaderboardSegments = receivedSegments;
        }

        if (configuration.has("leaderboard_seasons")) {
            JSONArray leaderboardSeasons = configuration.getJSONArray("leaderboard_seasons");

            CopyOnWriteArrayList<LeaderboardRacingSeason> receivedSeasons = new CopyOnWriteArrayList<>();

            for (int i =0; i < leaderboardSeasons.length(); i++) {
                JSONObject seasonJson = leaderboardSeasons.getJSONObject(i);

                LeaderboardRacingSeason season = new LeaderboardRacingSeason();
                season.receiveJsonStore(seasonJson);

                receivedSeasons.add(season);
            }

            this.leaderboardSeasons = receivedSeasons;
        }

        if (configuration.has("heat_colors")) {
            JSONArray heatColors = configuration.getJSONArray("heat_colors");
            CopyOnWriteArrayList<Pair<Integer, Integer>> newHeatColorMap = new CopyOnWriteArrayList<>();

            for (int i = 0; i < heatColors.length(); i++) {
                // Each entry is [threshold, colour string]. The string is converted to a colour
                // int here, which is the form getJsonStore persists and receiveJsonStore reads
                // back. Color.parseColor throws IllegalArgumentException on an unrecognised
                // string.
                JSONArray colorData = heatColors.getJSONArray(i);

                int color = Color.parseColor(colorData.getString(1));
                Pair<Integer, Integer> colorPair = new Pair<>(
                        colorData.getInt(0),
                        color
                );
                newHeatColorMap.add(colorPair);
            }

            this.heatColorMap = newHeatColorMap;
        }

        if (configuration.has("levels")) {
            JSONArray levelsJson = configuration.getJSONArray("levels");
            ArrayList<Long> levelXpValues = new ArrayList<>();

            for (int i = 0; i < levelsJson.length(); i++) {
                levelXpValues.add(levelsJson.getLong(i));
            }

            this.levels = new CopyOnWriteArrayList<>(levelXpValues);
        }

        if (configuration.has("has_had_dealership")) {
            this.playerHasHadDealership = configuration.getBoolean("has_had_dealership");
        }

        if (configuration.has("timeline_share_captures")) {
            this.shouldAutoShareCapturesToTimeline = configuration.getBoolean("timeline_share_captures");
        }

        // The map is replaced with only these four type ids. Any type set earlier is dropped and
        // falls back to enabled. A type missing from push_settings also defaults to true.
        if (configuration.has("push_settings")) {
            JSONObject pushSettings = configuration.getJSONObject("push_settings");
            HashMap<Integer, Boolean> allSettings = new HashMap<>();

            // Keys are push notification type ids
            allSettings.put(1, pushSettings.optBoolean("price_capture", true));
            allSettings.put(2, pushSettings.optBoolean("dealership_waiting", true));
            allSettings.put(5, pushSettings.optBoolean("versus_event", true));
            allSettings.put(6, pushSettings.optBoolean("paddock_service", true));

            this.pushNotificationSettings = new ConcurrentHashMap<>(allSettings);
        }

        if (configuration.has("plate_options")) {
            JSONArray plateOptions = configuration.getJSONArray("plate_options");
            String[] values = new String[plateOptions.length()];

            for (int i = 0; i < plateOptions.length(); i++) {
                values[i] = plateOptions.getString(i);
            }

            this.plateOptions = values;
        }

        if (configuration.has("player_token")) {
            // UUID.fromString throws IllegalArgumentException for a malformed token, after the
            // earlier keys in this method have already been applied.
            this.playerPublicToken = UUID.fromString(configuration.getString("player_token"));
        }

        // Logs only the key names received, not their values.
        StateCoordinator.log(this.getClass(), String.valueOf(configuration.names()));
    }

    /**
     * A non-null "active" object always replaces the message and notifies holders, even if it
     * matches the current one. An absent or null "active" notifies only when a message was
     * actually cleared, so holders are not woken for a null-to-null change.
     */
    public void receiveAppMessageState(JSONObject configuration) throws JSONException {
        if (configuration.has("active") && !configuration.isNull("active")) {
            this.appMessage = AppMessage.fromServerResponse(configuration.getJSONObject("active"));
            this.notifyAppMessageInvalidated();
        }
        else if (this.appMessage != null) {
            this.appMessage = null;
            this.notifyAppMessageInvalidated();
        }

        StateCoordinator.log(this.getClass(), "AppMessage");
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements change the
     * configuration.
     */
    public String[] getPlateOptions() {
        return this.plateOptions;
    }

    public UUID getPlayerPublicToken() {
        return this.playerPublicToken;
    }

    public AppMessage getAppMessage() { return this.appMessage; }

    public boolean playerHasHadDealership() {
        return this.playerHasHadDealership;
    }

    public boolean shouldAutoShareCapturesToTimeline() {
        return this.shouldAutoShareCapturesToTimeline;
    }

    public int getMaxLevel() {
        return this.levels.size();
    }

    /**
     * Scans thresholds from the highest level down and returns the first level whose threshold the
     * XP reaches. For example, with levels [0, 100, 250] and xp 120, index 2 fails (120 < 250) and
     * index 1 passes, giving level 2. XP below every threshold, or an empty list, yields 1.
     */
    public int getLevelForXp(long xp) {

        for (int i = this.levels.size() - 1; i >= 0; i--) {
            if (xp >= this.levels.get(i)) {
                return i + 1;
            }
        }

        return 1;
    }

    /**
     * Level is 1-based. Level 0 or a level above getMaxLevel throws IndexOutOfBoundsException.
     */
    public long getXpAtLevel(int level) {
        return this.levels.get(level - 1);
    }

    /**
     * Takes a local copy of the field so a concurrent receiveState swap cannot change the list
     * mid-scan. Walking backwards returns the colour of the highest threshold not above the heat.
     * For example, with thresholds 0, 50 and 100, a heat of 75 skips 100 and matches 50. Heat
     * below every threshold falls through to white.
     */
    public int getHeatColor(int heat) {
        CopyOnWriteArrayList<Pair<Integer, Integer>> heatColorMap = this.heatColorMap;
        ListIterator<Pair<Integer, Integer>> iterator = heatColorMap.listIterator(heatColorMap.size());

        while (iterator.hasPrevious()) {
            Pair<Integer, Integer> value = iterator.previous();

            if (value.first != null && heat >= value.first) {
                if (value.second != null) {
                    return value.second;
                }
            }
        }

        return Color.parseColor("#ffffff");
    }

    public boolean accountMustAcceptTermsOfService() {
        return this.mustAcceptTermsOfService;
    }

    public boolean accountMustAcceptPrivacyPolicy() {
        return this.mustAcceptPrivacyPolicy;
    }

    public boolean accountShouldReviewTermsOfService() {
        return this.shouldReviewTermsOfService;
    }

    public boolean accountShouldReviewPrivacyPolicy() {
        return this.shouldReviewPrivacyPolicy;
    }

    public int getExtraGarageCapacity() {
        return this.extraGarageCapacity;
    }

    public int getBrandGarageCapacity() {
        return this.brandGarageCapacity;
    }

    /**
     * Returns the live list, not a copy. Iterating it works on a snapshot, but a later
     * receiveState assigns a new list that this reference will not see.
     */
    public List<LeaderboardSegment> getLeaderboardSegments() {
        return this.leaderboardSegments;
    }

    /**
     * Linear search that returns the first segment with the id, or null if none matches.
     */
    public LeaderboardSegment getLeaderboardSegment(int segmentId) {
        for (LeaderboardSegment segment : this.leaderboardSegments) {
            if (segment.segmentId == segmentId) {
                return segment;
            }
        }

        return null;
    }

    public List<LeaderboardRacingSeason> getLeaderboardSeasons() {
        return this.leaderboardSeasons;
    }

    /**
     * Same linear search by season id, returning null when nothing matches.
     */
    public LeaderboardRacingSeason getLeaderboardSeason(int seasonId) {
        for (LeaderboardRacingSeason season : this.leaderboardSeasons) {
            if (season.id == seasonId) {
                return season;
            }
        }

        return null;
    }

    /**
     * Unknown push types default to enabled, so notifications stay on until the server says
     * otherwise.
     */
    public boolean getNotificationEnabled(int pushType) {
        if (this.pushNotificationSettings.containsKey(pushType)) {
            return this.pushNotificationSettings.get(pushType);
        }

        return true;
    }

    private void notifyAppMessageInvalidated() {
        // Iterating the copy-on-write set walks a snapshot, so a holder may register or unregister
        // from inside its callback without breaking the loop. Holders already collected are
        // skipped.
        for (WeakReference<AppMessageHolder> weakReference : this.messageHolders) {
            AppMessageHolder holder = weakReference.get();

            if (holder != null) {
                holder.onMessageInvalidated();
            }
        }
    }

    /**
     * WeakReference does not override equals, so each call adds a new entry. Registering the same
     * holder twice means it is notified twice until unregistered.
     */
    public void registerHolder(AppMessageHolder holder) {
        this.messageHolders.add(new WeakReference<>(holder));
    }

    /**
     * Matches by identity and also removes entries whose holders have been collected. Removals are
     * gathered first so one removeAll copies the backing array once instead of once per entry.
     */
    public void unregisterHolder(AppMessageHolder holder) {
        ArrayList<WeakReference<AppMessageHolder>> toRemove = new ArrayList<>();
        for (WeakReference<AppMessageHolder> weakReference : this.messageHolders) {
            AppMessageHolder strongReference = weakReference.get();

            if (strongReference == null || strongReference == holder) {
                toRemove.add(weakReference);
            }
        }

        if (toRemove.size() != 0) {
            this.messageHolders.removeAll(toRemove);
        }
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject rtnJson = new JSONObject();
        rtnJson.put("extraGarageCapacity", this.extraGarageCapacity);
        rtnJson.put("brandGarageCapacity", this.brandGarageCapacity);
        rtnJson.put("playerHasHadDealership", this.playerHasHadDealership);
        rtnJson.put("timeline_share_captures", this.shouldAutoShareCapturesToTimeline);

        rtnJson.put("mustAcceptTermsOfService", this.mustAcceptTermsOfService);
        rtnJson.put("mustAcceptPrivacyPolicy", this.mustAcceptPrivacyPolicy);
        rtnJson.put("shouldReviewTermsOfService", this.shouldReviewTermsOfService);
        rtnJson.put("shouldReviewPrivacyPolicy", this.shouldReviewPrivacyPolicy);

        // Heat colours are stored as [threshold, colour int], the already-parsed value, so
        // receiveJsonStore reads them back with getInt rather than parseColor.
        JSONArray parsedHeatColors = new JSONArray();
        for (Pair<Integer, Integer> heatColor : this.heatColorMap) {
            JSONArray colorArray = new JSONArray();
            colorArray.put(heatColor.first);
            colorArray.put(heatColor.second);

            parsedHeatColors.put(colorArray);
        }
        rtnJson.put("heatColorMap", parsedHeatColors);

        JSONArray parsedSegments = new JSONArray();
        for (LeaderboardSegment segment : this.leaderboardSegments) {
            parsedSegments.put(segment.getJsonStore());
        }
        rtnJson.put("leaderboardSegments", parsedSegments);

        JSONArray parsedSeasons = new JSONArray();
        for (LeaderboardRacingSeason season : this.leaderboardSeasons) {
            parsedSeasons.put(season.getJsonStore());
        }
        rtnJson.put("leaderboardSeasons", parsedSeasons);

        JSONArray parsedLevels = new JSONArray();
        for (Long level : this.levels) {
            parsedLevels.put(level.longValue());
        }
        rtnJson.put("levels", parsedLevels);

        // JSON object keys must be strings, so type ids are written with toString and turned back
        // into ints with Integer.parseInt when restored.
        JSONObject pushNotificationSettings = new JSONObject();
        for (Map.Entry<Integer, Boolean> entry : this.pushNotificationSettings.entrySet()) {
            Integer pushType = entry.getKey();
            Boolean enabled  = entry.getValue();

            pushNotificationSettings.put(pushType.toString(), enabled);
        }
        rtnJson.put("pushNotificationSettings", pushNotificationSettings);

        JSONObject featureFlags = new JSONObject();
        for (Map.Entry<String, Boolean> entry : this.featureFlags.entrySet()) {
            featureFlags.put(entry.getKey(), entry.getValue());
        }
        rtnJson.put("featureFlags", featureFlags);

        // The key is omitted when there is no message. receiveJsonStore's isNull check treats a
        // missing key the same as a null value.
        if (this.appMessage != null) {
            rtnJson.put("appMessage", this.appMessage.getJsonStore());
        }

        return rtnJson;
    }

    @Override
    public void receiveJsonStore(JSONObject storeModel) throws JSONException {
        this.extraGarageCapacity = storeModel.getInt("extraGarageCapacity");
        this.brandGarageCapacity = storeModel.getInt("brandGarageCapacity");
        this.playerHasHadDealership = storeModel.getBoolean("playerHasHadDealership");
        this.shouldAutoShareCapturesToTimeline = storeModel.optBoolean("timeline_share_captures", this.shouldAutoShareCapturesToTimeline);

        this.mustAcceptTermsOfService   = storeModel.getBoolean("mustAcceptTermsOfService");
        this.mustAcceptPrivacyPolicy    = storeModel.getBoolean("mustAcceptPrivacyPolicy");
        this.shouldReviewTermsOfService = storeModel.getBoolean("shouldReviewTermsOfService");
        this.shouldReviewPrivacyPolicy  = storeModel.getBoolean("shouldReviewPrivacyPolicy");

        JSONArray heatColors = storeModel.getJSONArray("heatColorMap");
        for(int i = 0; i < heatColors.length(); i++) {
            JSONArray colorArray = heatColors.getJSONArray(i);
            Pair<Integer, Integer> colorPair = new Pair<>(colorArray.getInt(0), colorArray.getInt(1));

            this.heatColorMap.add(colorPair);
        }

        JSONArray leaderboardSegments = storeModel.getJSONArray("leaderboardSegments");
        for (int i = 0; i < leaderboardSegments.length(); i++) {
            JSONObject segmentData = leaderboardSegments.getJSONObject(i);

            LeaderboardSegment segment = new LeaderboardSegment();
            segment.receiveJsonStore(segmentData);
            this.leaderboardSegments.add(segment);
        }

        JSONArray leaderboardSeasons = storeModel.getJSONArray("leaderboardSeasons");
        for (int i = 0; i < leaderboardSeasons.length(); i++) {
            LeaderboardRacingSeason season = new LeaderboardRacingSeason();
            season.receiveJsonStore(leaderboardSeasons.getJSONObject(i));
            this.leaderboardSeasons.add(season);
        }

        JSONArray levels = storeModel.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            this.levels.add(levels.getLong(i));
        }

        JSONObject pushNotificationSettings = storeModel.getJSONObject("pushNotificationSettings");
        JSONArray pushSettingTypes = pushNotificationSettings.names();

        for(int i = 0; pushSettingTypes != null && i < pushSettingTypes.length(); i++) {
            String pushType = pushSettingTypes.getString(i);
            Boolean enabled = pushNotificationSettings.getBoolean(pushType);

            this.pushNotificationSettings.put(Integer.parseInt(pushType), enabled);
        }

        JSONObject featureFlags  = storeModel.getJSONObject("featureFlags");
        JSONArray featureNames   = featureFlags.names();

        for(int i = 0; featureNames != null && i < featureNames.length(); i++) {
            String featureName = featureNames.getString(i);
            Boolean enabled = featureFlags.getBoolean(featureName);

            this.featureFlags.put(featureName, enabled);
        }

        // When there is no stored message, any current appMessage is left as it is.
        if (!storeModel.isNull("appMessage")) {
            JSONObject appMessageStore = storeModel.getJSONObject("appMessage");

            this.appMessage = new AppMessage();
            this.appMessage.receiveJsonStore(appMessageStore);
        }

        // Holders are notified unconditionally after a restore, whether or not a message was
        // loaded.
        this.notifyAppMessageInvalidated();
    }

    public enum PolicyType { TERMS, PRIVACY }

    /**
     * Callback fired whenever the app message is set, cleared or restored. Implementations read
     * the new value with getAppMessage.
     */
    public interface AppMessageHolder {
        void onMessageInvalidated();
    }
}
