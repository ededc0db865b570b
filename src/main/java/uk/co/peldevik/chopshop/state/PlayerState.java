/*
 * Holds the player's game state in one lazily created singleton: money, XP and level,
 * subscription, heat meter, restrictions, achievements, high-value hints and currency counts.
 * Server responses enter through the receive methods, which build new collections and then swap in
 * the field reference. Several paths then call back every live registered holder, including
 * receiveState, expireHeat and the restore path. getJsonStore and receiveJsonStore write and read
 * this state as one JSON object under their own keys, while receiveState derives the level from XP
 * through GameConfigurationState. clearInstance resets fields to their defaults and drops all
 * holders, but keeps the same instance.
 */
package uk.co.peldevik.chopshop.state;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.managers.uploads.UploadQueue;
import uk.co.peldevik.chopshop.models.HeatMeterEntry;
import uk.co.peldevik.chopshop.models.PlayerRestriction;
import uk.co.peldevik.chopshop.models.ServerAchievement;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.Predicate;

public class PlayerState extends State implements PersistableState {

    private static final String TAG = "CS:PlayerState";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile PlayerState instance;

    /**
     * Creates the singleton on first call; the inner null check under the class lock stops two
     * threads that both pass the outer check from each building an instance.
     */
    public static PlayerState getInstance() {
        if (instance == null) {
            synchronized (PlayerState.class) {
                if (instance == null) {
                    instance = new PlayerState();
                }
            }
        }
        return instance;
    }

    /**
     * Resets the existing instance in place, so references already held elsewhere see the cleared
     * values; nothing happens if no instance was ever created, and no holder is notified before
     * the holder set is emptied.
     */
    public static void clearInstance() {
        if(instance != null) {
            instance.money = 0;
            instance.xp = 0;
            instance.level = 0;
            instance.hasSubscription = false;
            instance.expiredGaragesCount = 0;
            // 12 matches the field's initial value and stays in effect until a server response
            // supplies "max".
            instance.maxHeatValue = 12;
            instance.heatMeter.clear();
            instance.hasState = false;
            instance.achievements = new ConcurrentHashMap<>();
            instance.activeRestrictions = new PlayerRestriction[0];
            instance.highValueWarningMakes.clear();
            instance.nitrousCount = 0;
            instance.gold = 0;
            instance.vehicleCredits = 0;
            instance.playerHolders.clear();
        }
    }

    /**
     * Callback for objects that refresh on player changes; holders are stored only as weak
     * references, so each must be kept reachable elsewhere to keep receiving calls.
     */
    public interface PlayerStateHolder {

        public void onPlayerStateInvalidated();
    }

    private long money = 0;
    private long xp = 0;
    private int level = 0;
    private boolean hasSubscription = false;
    private int expiredGaragesCount = 0;
    /**
     * Becomes true only once a server response or stored snapshot has been applied.
     */
    private boolean hasState = false;
    private int maxHeatValue = 12;
    private ConcurrentHashMap<String, ServerAchievement> achievements = new ConcurrentHashMap<>();
    private CopyOnWriteArrayList<HeatMeterEntry> heatMeter = new CopyOnWriteArrayList<>();
    private PlayerRestriction[] activeRestrictions = new PlayerRestriction[0];
    private CopyOnWriteArrayList<Integer> highValueWarningMakes = new CopyOnWriteArrayList<>();
    private int nitrousCount = 0;
    private int gold = 0;
    private int vehicleCredits = 0;

    /**
     * Weak references let holders that were never unregistered be garbage collected, and
     * copy-on-write iteration lets a callback register or unregister without a
     * ConcurrentModificationException. WeakReference compares by identity, so registering the same
     * holder twice adds two entries.
     */
    private CopyOnWriteArraySet<WeakReference<PlayerStateHolder>> playerHolders =
            new CopyOnWriteArraySet<>();

    private PlayerState() {
    }

    public boolean hasState() {
        return hasState;
    }

    public int getVehicleCreditsCount() {
        return vehicleCredits;
    }

    public long getMoney() {
        return money;
    }

    public boolean hasSubscription() {
        return hasSubscription;
    }

    public int getExpiredGaragesCount() {
        return expiredGaragesCount;
    }

    public int getLevel() {
        return level;
    }

    public long getXp() {
        return xp;
    }

    /**
     * Returns how far, as a floored percentage, xp has moved from the current level's threshold
     * toward the next one; with thresholds 1000 and 1500 and xp 1200 this is floor(200 / 500 *
     * 100) = 40.
     */
    public int getProgressToNextLevel() {
        // Zero XP returns before any configuration lookup.
        if(xp == 0) {
            return 0;
        }
        int maxLevel = GameConfigurationState.getInstance().getMaxLevel();
        // At or above the configured cap there is no next threshold, so progress is reported as
        // full.
        if(level >= maxLevel) {
            return 100;
        }
        long xpNext = GameConfigurationState.getInstance().getXpAtLevel(level + 1);
        long xpCurrent = GameConfigurationState.getInstance().getXpAtLevel(level);
        // Float division keeps the fraction; dividing the long values directly would give 0 for
        // any partial progress.
        float total = xpNext - xpCurrent;
        float amount = (float) (xp - xpCurrent);

        return (int) Math.floor((amount / total) * 100);
    }

    public ConcurrentHashMap<String, ServerAchievement> getAchievements() {
        return achievements;
    }

    public int getNitrousCount() {
        return nitrousCount;
    }

    public int getGold() {
        return gold;
    }

    /**
     * Applies a full player response. Required keys are read one at a time, so a missing key
     * throws partway: fields already assigned stay updated, later ones keep their old values, no
     * holder is notified, and the exception is only reported.
     */
    public void receiveState(JSONObject response) {
        try {
            money = response.getLong("money");
            xp = response.getLong("xp");
            // The level is recomputed from XP using the game configuration rather than read from
            // the response.
            level = GameConfigurationState.getInstance().getLevelForXp(xp);
            hasSubscription = response.getBoolean("has_subscription");
            expiredGaragesCount = response.getInt("expired_garages_count");
            hasState = true;

            JSONObject heat = response.getJSONObject("heat");
            JSONArray heatEntries = heat.getJSONArray("meter");
            // The meter is filled in a fresh list and swapped in whole, so a reader iterating the
            // old list never sees a half-built meter.
            CopyOnWriteArrayList<HeatMeterEntry> meterData = new CopyOnWriteArrayList<>();
            for (int i = 0; i < heatEntries.length(); i++) {
                meterData.add(HeatMeterEntry.fromServerResponse(heatEntries.getJSONObject(i)));
            }
            heatMeter = meterData;
            maxHeatValue = heat.getInt("max");
            gold = response.getInt("gold");
            nitrousCount = response.getInt("nitrous");
            vehicleCredits = response.getInt("vehicle_credits");

            // Holders are told only after every field, including the heat meter, has been
            // replaced.
            notifyPlayerStateInvalidated();
            StateCoordinator.log(getClass(), "Player update");
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    /**
     * Replaces all achievements, keying each one by its own serverKey rather than by the incoming
     * map key; entries sharing a serverKey leave whichever is iterated last. No holder is
     * notified.
     */
    public void receiveAchievements(Map<String, ServerAchievement> achievements) {
        ConcurrentHashMap<String, ServerAchievement> newAchievements = new ConcurrentHashMap<>();
        for (Map.Entry<String, ServerAchievement> entry : achievements.entrySet()) {
            ServerAchievement achievement = entry.getValue();
            newAchievements.put(achievement.serverKey, achievement);
        }
        this.achievements = newAchievements;
        StateCoordinator.log(getClass(), "Achievements");
    }

    /**
     * Rebuilds the restrictions from the optional "capture" and "notes" sections; when both are
     * absent the result is an empty array.
     */
    public void receiveRestrictions(JSONObject restrictions) {
        try {
            List<PlayerRestriction> data = new ArrayList<>();
            if (restrictions.has("capture")) {
                JSONObject captureRestrictions = restrictions.getJSONObject("capture");

                // When "capture" is present both "full" and "makes" are required; a missing one
                // throws and the previous restrictions stay, because the field is assigned only
                // after parsing completes.
                JSONArray fullRestrictions = captureRestrictions.getJSONArray("full");
                JSONArray makeRestrictions = captureRestrictions.getJSONArray("makes");

                for (int i = 0; i < fullRestrictions.length(); i++) {
                    JSONObject restrictionData = fullRestrictions.getJSONObject(i);
                    data.add(PlayerRestriction.fromResponse(PlayerRestriction.Type.CAPTURE_ANY,
                            restrictionData));
                }

                for (int i = 0; i < makeRestrictions.length(); i++) {
                    JSONObject restrictionData = makeRestrictions.getJSONObject(i);
                    data.add(PlayerRestriction.fromResponse(PlayerRestriction.Type.CAPTURE_MAKE,
                            restrictionData));
                }
            }

            if (restrictions.has("notes")) {
                JSONObject notesData = restrictions.getJSONObject("notes");
                data.add(PlayerRestriction.fromResponse(PlayerRestriction.Type.NOTES, notesData));
            }

            // Assigning a new array in one step replaces the whole set at once for concurrent
            // readers.
            activeRestrictions = data.toArray(new PlayerRestriction[data.size()]);
            StateCoordinator.log(getClass(), "Restrictions");
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    /**
     * Replaces the list of make ids that need a high-value warning, or clears it when the key is
     * absent; a parse failure partway leaves the current list untouched.
     */
    public void receiveHints(JSONObject hints) {
        try {
            if (hints.has("high_value_warning")) {
                JSONArray highValueWarnings = hints.getJSONArray("high_value_warning");
                CopyOnWriteArrayList<Integer> notifyArray = new CopyOnWriteArrayList<>();
                for (int i = 0; i < highValueWarnings.length(); i++) {
                    notifyArray.add(highValueWarnings.getInt(i));
                }
                this.highValueWarningMakes = notifyArray;
            } else {
                highValueWarningMakes.clear();
            }
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    public boolean shouldDisplayHighValueWarningForMakeId(int makeId) {
        // makeId is boxed to Integer, so contains matches by value.
        return highValueWarningMakes.contains(makeId);
    }

    /**
     * Keeps restrictions whose end date is strictly after the current time and that the predicate
     * accepts; the && short-circuit means the predicate is never called for expired ones.
     */
    public List<PlayerRestriction> getRestrictionsMatching(Predicate<PlayerRestriction> predicate) {
        List<PlayerRestriction> retval = new ArrayList<>();
        Date now = new Date();

        for (PlayerRestriction restriction : activeRestrictions) {
            if (restriction.endDate.after(now) && predicate.test(restriction)) {
                retval.add(restriction);
            }
        }
        return retval;
    }

    /**
     * Returns the matching active restriction with the latest end date, or null when none match;
     * with equal end dates the first in list order wins because the comparison is strict.
     */
    public PlayerRestriction getFurthestRestrictionMatching(
            Predicate<PlayerRestriction> predicate) {
        List<PlayerRestriction> matches = getRestrictionsMatching(predicate);

        PlayerRestriction furthest = null;
        if (matches.size() > 0) {
            // Starting from the current time works because matches already end after now, so any
            // match still in force replaces this start value.
            Date farthestDate = new Date();
            for (PlayerRestriction restriction : matches) {
                if (restriction.endDate.after(farthestDate)) {
                    farthestDate = restriction.endDate;
                    furthest = restriction;
                }
            }
        }

        return furthest;
    }

    /**
     * Moves entries not expired before now into a new list that replaces the meter, so entries
     * expiring exactly now stay. Holders are notified only when at least one entry was dropped,
     * and an empty meter returns at once.
     */
    public void expireHeat() {
        if (heatMeter.size() == 0) {
            return;
        }
        CopyOnWriteArrayList<HeatMeterEntry> meterData = new CopyOnWriteArrayList<>();
        Date now = new Date();

        int expiredCount = 0;
        List<HeatMeterEntry> valid = new ArrayList<>();
        for (HeatMeterEntry meter : heatMeter) {
            if (meter.expiry.before(now)) {
                expiredCount++;
            } else {
                valid.add(meter);
            }
        }
        if (valid.size() != 0) {
            meterData.addAll(valid);
        }

        heatMeter = meterData;
        if (expiredCount != 0) {
            Log.i(TAG, "Expiring " + expiredCount +
                    " heat meter " + (expiredCount == 1 ? "entry" : "entries"));
            notifyPlayerStateInvalidated();
        }
    }

    /**
     * invalidateHeat and invalidateStats change no data; they only make every live holder refresh.
     */
    public void invalidateHeat() {
        notifyPlayerStateInvalidated();
    }

    public void invalidateStats() {
        notifyPlayerStateInvalidated();
    }

    /**
     * Adds up the values of unexpired heat entries, plus the queue's pending size when a queue is
     * given; live entries of 3 and 2 with 4 pending give 9. Expired entries are skipped here even
     * before expireHeat removes them.
     */
    public int getHeatValue(UploadQueue queue) {
        int heatValue = 0;
        Date now = new Date();

        for (HeatMeterEntry entry : heatMeter) {
            if (entry.expiry.after(now)) {
                heatValue += entry.value;
            }
        }
        if (queue != null) {
            heatValue += queue.getPendingSize();
        }

        return heatValue;
    }

    public int getMaxHeatValue() {
        return maxHeatValue;
    }

    public void registerHolder(PlayerStateHolder holder) {
        playerHolders.add(new WeakReference<>(holder));
    }

    /**
     * Removes every entry for this holder and, in the same pass, any entry whose referent has been
     * collected; removal is batched after the loop.
     */
    public void unregisterHolder(PlayerStateHolder holder) {
        List<WeakReference<PlayerStateHolder>> itemsToKill = new ArrayList<>();
        for (WeakReference<PlayerStateHolder> weakHolder : playerHolders) {
            PlayerStateHolder hold = weakHolder.get();
            if (hold == null || hold == holder) {
                itemsToKill.add(weakHolder);
            }
        }
        if (itemsToKill.size() != 0) {
            playerHolders.removeAll(itemsToKill);
        }
    }

    /**
     * Calls holders on the calling thread and skips cleared references without removing them; only
     * unregisterHolder prunes those.
     */
    private void notifyPlayerStateInvalidated() {
        for (WeakReference<PlayerStateHolder> weakHolder : playerHolders) {
            PlayerStateHolder hold = weakHolder.get();
            if (hold != null) {
                hold.onPlayerStateInvalidated();
            }
        }
    }

    /**
     * Builds the persisted snapshot. Most keys differ from the server response names
     * ("hasSubscription" against "has_subscription"), so the snapshot is read back by
     * receiveJsonStore rather than receiveState, and the level is stored as is.
     */
    @Override
    public JSONObject getJsonStore() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("money", money);
        root.put("xp", xp);
        root.put("level", level);
        root.put("hasSubscription", hasSubscription);
        root.put("expiredGaragesCount", expiredGaragesCount);
        root.put("maxHeatValue", maxHeatValue);

        // Active Restrictions
        JSONArray activeRestrictionsArray = new JSONArray();
        for (PlayerRestriction restriction : activeRestrictions) {
            activeRestrictionsArray.put(restriction.getJsonStore());
        }
        root.put("activeRestrictions", activeRestrictionsArray);

        // Heat Meter
        JSONArray heatMeterArray = new JSONArray();
        for (HeatMeterEntry meterEntry : heatMeter) {
            heatMeterArray.put(meterEntry.getJsonStore());
        }
        root.put("heatMeter", heatMeterArray);

        // Achievements
        JSONArray achievementsArray = new JSONArray();
        for (String serverKey : achievements.keySet()) {
            achievementsArray.put(achievements.get(serverKey).getJsonStore());
        }
        root.put("achievements", achievementsArray);

        // High Value Warning Makes
        JSONArray warningMakesArray = new JSONArray();
        for (int makeId : highValueWarningMakes) {
            warningMakesArray.put(makeId);
        }
        root.put("highValueWarningMakes", warningMakesArray);

        root.put("gold", gold);
        root.put("nitrous", nitrousCount);
        root.put("vehicle_credits", vehicleCredits);

        return root;
    }

    /**
     * Restores a snapshot written by getJsonStore. Every key is required, so a missing one throws
     * out of this method with earlier fields already applied, and the stored level is used
     * directly instead of being recomputed from XP.
     */
    @Override
    public void receiveJsonStore(JSONObject root) throws JSONException {
        money = root.getLong("money");
        xp = root.getLong("xp");
        level = root.getInt("level");
        hasSubscription = root.getBoolean("hasSubscription");
        expiredGaragesCount = root.getInt("expiredGaragesCount");
        maxHeatValue = root.getInt("maxHeatValue");

        // Active Restrictions
        JSONArray activeRestrictionsArray = root.getJSONArray("activeRestrictions");
        // Restrictions are rebuilt into a new array and assigned in one step.
        PlayerRestriction[] storedRestrictions
                = new PlayerRestriction[activeRestrictionsArray.length()];

        for (int i = 0; i < activeRestrictionsArray.length(); i++) {
            JSONObject storedRestriction = activeRestrictionsArray.getJSONObject(i);
            PlayerRestriction restriction = new PlayerRestriction();
            restriction.receiveJsonStore(storedRestriction);
            storedRestrictions[i] = restriction;
        }

        this.activeRestrictions = storedRestrictions;

        // Heat Meter
        JSONArray heatMeterArray = root.getJSONArray("heatMeter");
        List<HeatMeterEntry> meterEntries = new ArrayList<>();

        for (int i = 0; i < heatMeterArray.length(); i++) {
            JSONObject entry = heatMeterArray.getJSONObject(i);
            HeatMeterEntry meterEntry = new HeatMeterEntry();
            meterEntry.receiveJsonStore(entry);
            meterEntries.add(meterEntry);
        }
        heatMeter.addAll(meterEntries);

        // Achievements
        JSONArray achievementsArray = root.getJSONArray("achievements");
        for (int i = 0; i < achievementsArray.length(); i++) {
            JSONObject achievementObject = achievementsArray.getJSONObject(i);
            ServerAchievement achievement = new ServerAchievement();
            achievement.receiveJsonStore(achievementObject);
            achievements.put(achievement.serverKey, achievement);
        }

        // High Value Warning Makes
        JSONArray warningMakesArray = root.getJSONArray("highValueWarningMakes");
        List<Integer> storedMakes = new ArrayList<>();

        for (int i = 0; i < warningMakesArray.length(); i++) {
            storedMakes.add(warningMakesArray.getInt(i));
        }

        highValueWarningMakes.addAll(storedMakes);

        gold = root.getInt("gold");
        nitrousCount = root.getInt("nitrous");
        vehicleCredits = root.getInt("vehicle_credits");

        // Marks the state usable and notifies holders only after every part has been restored.
        hasState = true;
        notifyPlayerStateInvalidated();
    }
}
