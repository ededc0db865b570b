/*
 * Keeps the app's racing data in one process-wide object: the part catalogue, stat tiers, paddock
 * limits, rank and season stats, race-day focus and daily wins, log settings and pursuits. Server
 * payloads arrive through five receive methods, each reading one JSON section. receiveJsonStore
 * calls all five in turn on a stored snapshot, and getJsonStore writes the same five sections
 * back, so the key names on both sides must stay matched. receiveStatsState,
 * receiveRacingConfiguration, receiveRaceDayState and receiveRacingPursuits can notify registered
 * holders, which are kept only through weak references. clearInstance resets the live instance and
 * drops every holder, so screens must register again afterwards.
 */
package uk.co.peldevik.chopshop.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.collection.SparseArrayCompat;
import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.VehicleUpgradePart;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.state.management.State;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

/**
 * Singleton holding the racing state. The constructor is private, so callers reach it through
 * getInstance, and it implements PersistableState so it can be saved to JSON and restored.
 */
public class RacingState extends State implements PersistableState {

    private static final String TAG = "CS:RacingState";

    /**
     * The static singleton instance
     *
     */
    private static volatile RacingState instance;

    /**
     * Singleton method to retrieve the static singleton RacingState instance
     *
     * @return  RacingState singleton
     */
    public static RacingState getInstance() {
        // Double-checked locking. The unsynchronized check keeps later calls lock-free, and the
        // second check inside the lock stops two threads that both saw null from each building an
        // instance. volatile makes the fully built object visible to other threads.
        if (RacingState.instance == null) {
            synchronized (RacingState.class) {
                if (RacingState.instance == null) {
                    RacingState.instance = new RacingState();
                }
            }
        }
        return RacingState.instance;
    }

    /**
     * Clears internal singleton instance
     */
    public static void clearInstance() {
        // Resets the existing object rather than discarding it, so references already held
        // elsewhere see the cleared values. Every holder set is emptied too.
        // resolvedPartDrawableCache and seasonWeekDayName are not reset here. If no instance
        // exists yet, nothing happens.
        if (RacingState.instance != null) {
            RacingState.instance.upgradeParts.clear();
            RacingState.instance.statTiers.clear();
            RacingState.instance.serviceRates.clear();
            RacingState.instance.rank = 0;
            RacingState.instance.rankName = null;
            RacingState.instance.xp = 0;
            RacingState.instance.xpNext = 0;
            RacingState.instance.dailyRep = 0;
            RacingState.instance.dailyRepPast = 0;
            RacingState.instance.dailyRepRank = 0;
            // The 5v5 unlock rank and name go back to the same values as the field initializers,
            // not to zero or null.
            RacingState.instance.matchmaking5v5UnlockRank = 4;
            RacingState.instance.matchmaking5v5UnlockRankName = "Gifted";
            RacingState.instance.matchmaking5v5ForceUnlocked = false;
            RacingState.instance.powerLimits = new int[0];
            RacingState.instance.tyreUnlockSteps = new int[0];
            RacingState.instance.activeRaceDayId = 0;
            RacingState.instance.todayFocusWeather = null;
            RacingState.instance.todayFocusTrack = null;
            RacingState.instance.tomorrowFocusWeather = null;
            RacingState.instance.tomorrowFocusTrack = null;
            RacingState.instance.seasonEnd = null;
            RacingState.instance.seasonName = null;
            RacingState.instance.seasonProfit = 0;
            RacingState.instance.bettingBalance = 0;
            RacingState.instance.tierStats.clear();
            RacingState.instance.dailyWinsCount = 0;
            RacingState.instance.dailyWinRewards.clear();
            RacingState.instance.skillpointsFree = 0;
            RacingState.instance.skillpointsInPaddocks = 0;
            // A fresh five-slot array, the same size receiveStatsState builds.
            RacingState.instance.skillpointsInTiers = new int[5];
            RacingState.instance.mayUseNitrousForIncomingMatchmadeRaces = false;
            // An immutable empty list is enough here because receiveRacingConfiguration assigns a
            // new list before adding anything.
            RacingState.instance.logStatusPairs = Collections.emptyList();
            RacingState.instance.nitrousStatModifiers.clear();
            RacingState.instance.packPrices.clear();
            RacingState.instance.raceDayHolders.clear();
            RacingState.instance.statsHolders.clear();
            RacingState.instance.configurationHolders.clear();
            RacingState.instance.pursuitsHolders.clear();
            RacingState.instance.activePursuits.clear();
            RacingState.instance.expiredPursuits.clear();
            // Unlike the field initializer, this leaves no pool, so getDoubleXpPool returns null
            // until receiveRacingPursuits is given a double_xp_pool object.
            RacingState.instance.doubleXpPool = null;
            RacingState.instance.tuningStages = new BigDecimal[0];
        }
    }

    /**
     * Maps a drawable name such as part_7_large to its resolved resource id, including the
     * placeholder id when no drawable exists. It is never emptied, so each name is looked up once
     * per instance.
     */
    private HashMap<String, Integer> resolvedPartDrawableCache = new HashMap<>();
    /**
     * Part catalogue keyed by part id. receiveState adds or replaces entries by id and never
     * removes any.
     */
    private SparseArrayCompat<VehicleUpgradePart> upgradeParts = new SparseArrayCompat<>();
    /**
     * One entry per stat tier, with tier 1 at index 0. Each entry is a list read as [min, max] by
     * getStatTierMin and getStatTierMax.
     */
    private CopyOnWriteArrayList<ArrayList<BigDecimal>> statTiers = new CopyOnWriteArrayList<>();
    /**
     * Service id to rate, parsed from the string keys of the service_rate object.
     */
    private SparseArrayCompat<BigDecimal> serviceRates = new SparseArrayCompat<>();
    private int rank = 0;
    private String rankName = null;
    private int xp = 0;
    private int xpNext = 0;
    private int dailyRep = 0;
    private int dailyRepPast = 0;
    private int dailyRepRank = 0;
    private int matchmaking5v5UnlockRank = 4;
    private String matchmaking5v5UnlockRankName = "Gifted";
    private boolean matchmaking5v5ForceUnlocked = false;
    /**
     * Three integer paddock limits per tier, laid out flat; getPaddockPowerLimit does the
     * indexing.
     */
    private int[] powerLimits = new int[0];
    private int[] tyreUnlockSteps = new int[0];

    /**
     * Set from day_index. A change of value triggers onRaceDayInvalidated.
     */
    private int activeRaceDayId = 0;
    private RaceDay.Weather todayFocusWeather;
    private RaceDay.Focus todayFocusTrack;
    private RaceDay.Weather tomorrowFocusWeather;
    private RaceDay.Focus tomorrowFocusTrack;

    /**
     * Season stats per stake tier, indexed from 0 by getStatsForTier.
     */
    private List<RaceStatTier> tierStats = new ArrayList<>();
    private String seasonEnd = null;
    private String seasonName = null;
    private int seasonProfit = 0;
    private int bettingBalance = 0;

    private int dailyWinsCount = 0;
    private List<DailyReward> dailyWinRewards = new CopyOnWriteArrayList<>();

    private int skillpointsFree = 0;
    private int skillpointsInPaddocks = 0;
    /**
     * Skillpoints spent per tier, with tier 1 at index 0. receiveStatsState fills at most five
     * slots.
     */
    private int[] skillpointsInTiers = new int[5];

    private boolean mayUseNitrousForIncomingMatchmadeRaces = false;
    /**
     * Log settings per stake tier, with tier 1 at index 0. receiveRacingConfiguration replaces the
     * list rather than editing it.
     */
    private List<RacingLogStatusPair> logStatusPairs = Collections.emptyList();
    private HashMap<InventoryItem.Stat, BigDecimal> nitrousStatModifiers = new HashMap<>();
    /**
     * Gold price per pack tier, with keys starting at 1 as receiveState assigns them.
     */
    private SparseArrayCompat<Integer> packPrices = new SparseArrayCompat<>();
    /**
     * Stays null until receiveStatsState runs, which falls back to Monday when the key is absent.
     */
    private String seasonWeekDayName;

    /**
     * Listener sets hold weak references, so a registered screen can still be garbage-collected.
     * Cleared references are skipped when notifying and are pruned on unregister. Copy-on-write
     * sets let a notify loop run while holders register or unregister. Registering the same holder
     * twice adds two entries, since WeakReference compares by identity, and that holder is then
     * notified twice.
     */
    private CopyOnWriteArraySet<WeakReference<RaceDayHolder>> raceDayHolders =
            new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<WeakReference<RacingStatsHolder>> statsHolders =
            new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<WeakReference<RacingConfigurationHolder>> configurationHolders =
            new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<WeakReference<RacingPursuitsHolder>> pursuitsHolders =
            new CopyOnWriteArraySet<>();

    private List<RacingPursuit> activePursuits = new CopyOnWriteArrayList<>();
    private List<RacingPursuit> expiredPursuits = new CopyOnWriteArrayList<>();
    /**
     * Starts as a pool with no expiry. Its getValue is 0, and getJsonStore leaves it out.
     */
    private DoubleXpPool doubleXpPool = new DoubleXpPool();

    /**
     * Modifier per tuning stage, with stage 1 at index 0. The array length is the highest stage.
     */
    private BigDecimal[] tuningStages = new BigDecimal[0];


    private RacingState() {

    }

    /**
     * Returns null for an id that is not in the catalogue.
     */
    public VehicleUpgradePart getPartById(int partId) {
        return upgradeParts.get(partId);
    }

    /**
     * Copies the parts into a new list in ascending id order, since SparseArrayCompat keeps its
     * keys sorted. Changing the returned list does not change the catalogue.
     */
    public List<VehicleUpgradePart> getParts() {
        List<VehicleUpgradePart> parts = new ArrayList<>();
        for (int i=0; i < upgradeParts.size(); i++) {
            parts.add(upgradeParts.valueAt(i));
        }
        return parts;
    }

    public boolean mayUseNitrousForIncomingMatchmadeRaces() {
        return mayUseNitrousForIncomingMatchmadeRaces;
    }

    /**
     * tier is 1-based, so tier 1 reads index 0. A tier that has not been loaded throws
     * IndexOutOfBoundsException.
     */
    public BigDecimal getStatTierMin(int tier) {
        return statTiers.get(tier - 1).get(0);
    }

    /**
     * Reads the second element of the same tier entry, so an entry with fewer than two values
     * throws.
     */
    public BigDecimal getStatTierMax(int tier) {
        return statTiers.get(tier - 1).get(1);
    }

    /**
     * Returns null for a service that has no loaded rate.
     */
    public BigDecimal getServiceRate(int service) {
        return serviceRates.get(service);
    }

    public int getRank() {
        return rank;
    }

    public String getRankName() {
        return rankName;
    }

    public int getXp() {
        return xp;
    }

    public int getXpNext() {
        return xpNext;
    }

    public int getDailyRepPast() {
        return dailyRepPast;
    }

    public int getDailyRep() {
        return dailyRep;
    }

    public int getDailyRepRank() {
        return dailyRepRank;
    }

    /**
     * Returns the internal array itself, so any change the caller makes alters the stored steps.
     */
    public int[] getTyreUnlockSteps() {
        return tyreUnlockSteps;
    }

    public int getMaxTuningStage() {
        return tuningStages.length;
    }

    /**
     * stage is 1-based. Any stage outside 1 to length gives zero instead of throwing. With three
     * stages loaded, stage 0 and stage 4 both give BigDecimal.ZERO, and stage 3 reads index 2.
     */
    public BigDecimal getTuningStageModifier(int stage) {
        if (stage - 1 < 0 || stage - 1 >= tuningStages.length) {
            return BigDecimal.ZERO;
        }
        return tuningStages[stage - 1];
    }

    /**
     * Returns the live list. receiveRaceDayState swaps in a new list rather than editing this one,
     * so a caller still holding it keeps the older rewards.
     */
    public List<DailyReward> getDailyWinRewards() {
        return dailyWinRewards;
    }

    public int getDailyWinProgress() {
        return dailyWinsCount;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public int getBettingBalance() {
        return bettingBalance;
    }

    public int getSeasonProfit() {
        return seasonProfit;
    }

    public String getSeasonEnd() {
        return seasonEnd;
    }

    public String getSeasonWeekDayName() {
        return seasonWeekDayName;
    }

    /**
     * stakeTier is 0-based here, unlike getLogStatusForTier. With two tiers loaded, stakeTier 1
     * gives the second entry and stakeTier 2 gives null. A negative value passes the size check
     * and throws.
     */
    public RaceStatTier getStatsForTier(int stakeTier) {
        if (tierStats.size() < stakeTier + 1) {
            return null;
        }
        return tierStats.get(stakeTier);
    }

    /**
     * stakeTier is 1-based. A tier without a loaded pair gets a fresh (0, 0) pair, for which both
     * log checks report false in every mode.
     */
    public RacingLogStatusPair getLogStatusForTier(int stakeTier) {
        if (stakeTier - 1 >= 0 && stakeTier - 1 < logStatusPairs.size()) {
            return logStatusPairs.get(stakeTier - 1);
        }
        else {
            return new RacingLogStatusPair(0, 0);
        }
    }

    public BigDecimal getPaddockPowerLimit(int tier, int level, BigDecimal basePower) {
        // There are three power limits per tier, stored flat. tier is 1-based and level picks one
        // of the three, so it must be 0 to 2 or it reads another tier's slot. Example: tier 2,
        // level 1 gives index (2 - 1) * 3 + 1 = 4. An index past the loaded paddock_limits array
        // throws.
        int arrayIndex = (tier - 1) * 3 + level;
        int integerLimit = powerLimits[arrayIndex];

        // The integer limit gets two decimal places before basePower is added. With a limit of 150
        // and basePower 0.5 the result is 150.50. An integer has no fraction, so the rounding mode
        // never changes the value.
        return new BigDecimal(integerLimit)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .add(basePower);
    }

    /**
     * Reads the focus set by receiveRaceDayState. Before any race day has arrived, both days give
     * null.
     */
    public RaceDay.Weather getWeatherFocusForDay(RaceDay.Name day) {
        switch (day) {
            case TODAY: return todayFocusWeather;
            case TOMORROW: return tomorrowFocusWeather;
            default: return null;
        }
    }

    public RaceDay.Focus getTrackFocusForDay(RaceDay.Name day) {
        switch (day) {
            case TODAY: return todayFocusTrack;
            case TOMORROW: return tomorrowFocusTrack;
            default: return null;
        }
    }

    public int getActiveRaceDayId() {
        return activeRaceDayId;
    }

    public int getFreeSkillpoints() {
        return skillpointsFree;
    }

    public int getSkillpointsInPaddocks() {
        return skillpointsInPaddocks;
    }

    /**
     * tier is 1-based into a five-slot array, so only tiers 1 to 5 are valid; any other value
     * throws.
     */
    public int getSkillpointsInTier(int tier) {
        return skillpointsInTiers[tier - 1];
    }

    /**
     * Null until a nitrous_modifiers object has been received.
     */
    public BigDecimal getNitrousModifierForStat(InventoryItem.Stat stat) {
        return nitrousStatModifiers.get(stat);
    }

    /**
     * The stored Integer is unboxed to int, so a tier with no loaded price throws
     * NullPointerException. Tier numbering starts at 1, as receiveState assigns it.
     */
    public int getGoldPriceForPackOfTier(int tier) {
        return packPrices.get(tier);
    }

    public List<RacingPursuit> getActivePursuits() {
        return activePursuits;
    }

    /**
     * Builds a new list that keeps only pursuits whose expiryTime is not before the current time.
     * A pursuit whose expiryTime has passed is left out of the result, but it stays in the stored
     * list and is still written by getJsonStore.
     */
    public List<RacingPursuit> getExpiredPursuits() {
        Date now = new Date();
        List<RacingPursuit> expiredPursuits = new ArrayList<>();

        for (RacingPursuit pursuit : this.expiredPursuits) {
            if (pursuit.expiryTime.before(now)) {
                continue;
            }

            expiredPursuits.add(pursuit);
        }

        return expiredPursuits;
    }

    /**
     * Can be null after clearInstance, or after a pursuits payload without a pool.
     */
    public DoubleXpPool getDoubleXpPool() {
        return doubleXpPool;
    }

    @Override
    public JSONObject getJsonStore() throws JSONException {
        // Writes five sections: racing, race_day, racing_stats, racing_configuration and
        // racing_pursuits. Each has the shape its matching receive method reads, so
        // receiveJsonStore can rebuild this state from the result.
        JSONObject state = new JSONObject();
        JSONObject partialState = new JSONObject();
        JSONArray vehicleParts = new JSONArray();

        for (int i=0; i < upgradeParts.size(); i++) {
            vehicleParts.put(upgradeParts.valueAt(i).getJsonStore());
        }

        partialState.put("upgrade_parts", vehicleParts);

        // BigDecimal values are written as strings and read back with new BigDecimal(String),
        // which keeps their exact digits and scale.
        JSONArray statTiers = new JSONArray();

        for (ArrayList<BigDecimal> statTier : this.statTiers) {
            JSONArray tierMinMax = new JSONArray();

            for (BigDecimal value : statTier) {
                tierMinMax.put(value.toString());
            }

            statTiers.put(tierMinMax);
        }

        partialState.put("stat_tiers", statTiers);

        JSONObject serviceRates = new JSONObject();

        for (int i=0; i < this.serviceRates.size(); i++) {
            serviceRates.put(Integer.toString(this.serviceRates.keyAt(i)),
                    this.serviceRates.valueAt(i).toString());
        }

        partialState.put("service_rate", serviceRates);

        // The modifiers are empty until a configuration arrives and after clearInstance; they are
        // then left out, which receiveState allows.
        if (!nitrousStatModifiers.isEmpty()) {
            JSONObject nitrous = new JSONObject();
            nitrous.put("acceleration", nitrousStatModifiers.get(InventoryItem.Stat.ACCELERATION)
                    .toString());
            nitrous.put("handling", nitrousStatModifiers.get(InventoryItem.Stat.HANDLING).toString());
            nitrous.put("topspeed", nitrousStatModifiers.get(InventoryItem.Stat.TOPSPEED).toString());

            partialState.put("nitrous_modifiers", nitrous);
        }

        // Only the values are written, in ascending key order. receiveState numbers them again
        // from 1, so prices keyed 1, 2 and 3 come back under the same keys.
        JSONArray packPrices = new JSONArray();

        for (int i=0; i < this.packPrices.size(); i++) {
            packPrices.put(this.packPrices.valueAt(i));
        }

        partialState.put("pack_prices", packPrices);

        // All three 5v5 keys are written together, because receiveState reads all three once
        // 5v5_unlock_rank is present.
        partialState.put("5v5_unlock_rank", matchmaking5v5UnlockRank);
        partialState.put("5v5_unlock_rank_name", matchmaking5v5UnlockRankName);
        partialState.put("5v5_unlock_forced", matchmaking5v5ForceUnlocked);

        JSONArray paddocks = new JSONArray();

        for (int point : powerLimits)
        {
            paddocks.put(point);
        }

        partialState.put("paddock_limits", paddocks);

        JSONArray steps = new JSONArray();

        for (int step : tyreUnlockSteps)
        {
            steps.put(step);
        }

        partialState.put("tyre_unlock_steps", steps);

        JSONArray jsonTuningStages = new JSONArray();

        for (int i=0; i < tuningStages.length; i++)
        {
            jsonTuningStages.put(tuningStages[i].toString());
        }

        partialState.put("tuning_stages", jsonTuningStages);

        state.put("racing", partialState);

        partialState = new JSONObject();

        // Focus values are written by constant name, which receiveRaceDayState matches after
        // upper-casing. They are null until a race day arrives and after clearInstance; "day" is
        // then left out, which receiveRaceDayState allows.
        if (todayFocusWeather != null) {
            JSONObject day = new JSONObject();
            JSONObject today = new JSONObject();
            JSONObject tomorrow = new JSONObject();
            today.put("weather", todayFocusWeather.name());
            today.put("track", todayFocusTrack.name());
            tomorrow.put("weather", tomorrowFocusWeather.name());
            tomorrow.put("track", tomorrowFocusTrack.name());

            day.put("today", today);
            day.put("tomorrow", tomorrow);
            partialState.put("day", day);
        }

        JSONObject wins = new JSONObject();

        wins.put("complete", dailyWinsCount);

        JSONArray rewards = new JSONArray();

        for (DailyReward reward : dailyWinRewards) {
            JSONObject rewardObj = new JSONObject();
            // GOLD is written as 1 and every other type as 2. Type.fromInt maps 1 back to GOLD and
            // any other value to NITROUS, so both types survive a round trip.
            rewardObj.put("type", reward.type == DailyReward.Type.GOLD ? 1 : 2);
            rewardObj.put("quantity", reward.quantity);
            rewardObj.put("required", reward.requiredRaces);
            rewards.put(rewardObj);
        }

        wins.put("steps", rewards);

        // day_index and wins are always written, so on restore receiveRaceDayState compares the
        // stored index with the current one and rebuilds the rewards list.
        partialState.put("day_index", activeRaceDayId);
        partialState.put("wins", wins);

        state.put("race_day", partialState);

        partialState = new JSONObject();

        // The key names here must match receiveStatsState, which reads every key except
        // season_week_start with a required getter.
        partialState.put("rank", rank);
        partialState.put("rank_name", rankName);
        partialState.put("xp", xp);
        partialState.put("xp_next", xpNext);
        partialState.put("daily_rep", dailyRep);
        partialState.put("daily_rep_past", dailyRepPast);
        partialState.put("daily_rep_rank", dailyRepRank);
        partialState.put("season_name", seasonName);
        partialState.put("bet_balance", bettingBalance);

        partialState.put("season_profit", seasonProfit);
        partialState.put("season_end", seasonEnd);
        partialState.put("season_week_start", seasonWeekDayName);

        JSONArray statValues = new JSONArray();

        for (RaceStatTier tier : tierStats)
        {
            statValues.put(tier.getJsonStore());
        }

        partialState.put("season_values", statValues);

        partialState.put("skillpoints_free", skillpointsFree);
        partialState.put("skillpoints_paddocks", skillpointsInPaddocks);

        JSONArray skillpointsTiers = new JSONArray();

        // All five slots are written, zeros included, so the restored array lines up tier for
        // tier.
        for (int value : skillpointsInTiers) {
            skillpointsTiers.put(value);
        }

        partialState.put("skillpoints_tiers", skillpointsTiers);

        state.put("racing_stats", partialState);

        partialState = new JSONObject();

        partialState.put("use_nitrous_5v5_in", mayUseNitrousForIncomingMatchmadeRaces);
        JSONArray logState = new JSONArray();

        // Each pair becomes a two-element [user, opponent] array, the shape the JSONArray
        // constructor of RacingLogStatusPair reads.
        for (RacingLogStatusPair pair : logStatusPairs) {
            logState.put(pair.toJsonArray());
        }

        partialState.put("log_state", logState);

        state.put("racing_configuration", partialState);

        partialState = new JSONObject();

        JSONArray activePursuits = new JSONArray();
        JSONArray expiredPursuits = new JSONArray();

        // Expired pursuits are written from the stored list, not from getExpiredPursuits, so none
        // are dropped by time here.
        for (RacingPursuit pursuit : this.activePursuits) {
            activePursuits.put(pursuit.getJsonStore());
        }

        for (RacingPursuit pursuit : this.expiredPursuits) {
            expiredPursuits.put(pursuit.getJsonStore());
        }

        partialState.put("active", activePursuits);
        partialState.put("expired", expiredPursuits);

        // The pool can be null after clearInstance or after a pursuits payload without a pool, and
        // the default pool has no expiry, so it is written only when present with an expiry.
        if (doubleXpPool != null && doubleXpPool.expiryDate != null) {
            partialState.put("double_xp_pool", doubleXpPool.getJsonStore());
        }

        state.put("racing_pursuits", partialState);

        return state;
    }

    /**
     * Reads the racing section. Each key is optional, and fields whose key is absent keep their
     * values. Tuning stages, stat tiers, service rates, paddock limits and tyre steps are built in
     * full and then swapped in with one assignment. Upgrade parts, nitrous modifiers and pack
     * prices are merged into the existing maps, so entries absent from the payload remain. No
     * holder is notified.
     */
    public void receiveState(JSONObject state) throws JSONException {
        if (state.has("tuning_stages")) {
            // A modifier that fails to parse throws before tuningStages is assigned, so the old
            // stages stay in place.
            JSONArray stageModifiersJson = state.getJSONArray("tuning_stages");
            BigDecimal[] newTuningStages = new BigDecimal[stageModifiersJson.length()];

            for (int i=0; i < stageModifiersJson.length(); i++) {
                String modifier = stageModifiersJson.getString(i);
                newTuningStages[i] = new BigDecimal(modifier);
            }

            tuningStages = newTuningStages;
        }

        // A part whose id is already loaded is replaced, and parts missing from the payload stay.
        if (state.has("upgrade_parts")) {
            JSONArray vehicleParts = state.getJSONArray("upgrade_parts");

            for (int i=0; i < vehicleParts.length(); i++) {
                JSONObject partJsonStore = vehicleParts.getJSONObject(i);
                VehicleUpgradePart vehicleUpgradePart = new VehicleUpgradePart();
                vehicleUpgradePart.receiveJsonStore(partJsonStore);
                this.upgradeParts.put(vehicleUpgradePart.id, vehicleUpgradePart);
            }
        }

        if (state.has("stat_tiers")) {
            CopyOnWriteArrayList<ArrayList<BigDecimal>> statTierList = new CopyOnWriteArrayList<>();
            JSONArray statTiers = state.getJSONArray("stat_tiers");

            for (int i=0; i < statTiers.length(); i++) {
                JSONArray tierMinMax = statTiers.getJSONArray(i);
                ArrayList<BigDecimal> tierMinMaxList = new ArrayList<>();

                // No length is enforced here; getStatTierMin and getStatTierMax expect each tier
                // to hold at least a min and a max.
                for (int j=0; j < tierMinMax.length(); j++) {
                    tierMinMaxList.add(new BigDecimal(tierMinMax.getString(j)));
                }

                statTierList.add(tierMinMaxList);
            }

            this.statTiers = statTierList;
        }

        if (state.has("service_rate")) {
            JSONObject serviceRatesJson = state.getJSONObject("service_rate");
            SparseArrayCompat<BigDecimal> serviceRates = new SparseArrayCompat<>();

            // Keys must be decimal integers; Integer.parseInt throws NumberFormatException for any
            // other key.
            for (Iterator<String> iterator = serviceRatesJson.keys(); iterator.hasNext();) {
                String key = iterator.next();
                String value = serviceRatesJson.getString(key);
                serviceRates.put(Integer.parseInt(key), new BigDecimal(value));
            }

            this.serviceRates = serviceRates;
        }

        if (state.has("paddock_limits")) {
            JSONArray limits = state.getJSONArray("paddock_limits");
            int[] newLimits = new int[limits.length()];

            for (int i=0; i < limits.length(); i++) {
                newLimits[i] = limits.getInt(i);
            }

            this.powerLimits = newLimits;
        }

        if (state.has("tyre_unlock_steps")) {
            JSONArray steps = state.getJSONArray("tyre_unlock_steps");
            int[] unlockSteps = new int[steps.length()];

            for (int i=0; i < steps.length(); i++) {
                unlockSteps[i] = steps.getInt(i);
            }

            this.tyreUnlockSteps = unlockSteps;
        }

        // All three stats are required once the object is present.
        if (state.has("nitrous_modifiers")) {
            JSONObject nitrous = state.getJSONObject("nitrous_modifiers");
            String accel = nitrous.getString("acceleration");
            String handling = nitrous.getString("handling");
            String topspeed = nitrous.getString("topspeed");

            this.nitrousStatModifiers.put(
                    InventoryItem.Stat.ACCELERATION, new BigDecimal(accel));
            this.nitrousStatModifiers.put(
                    InventoryItem.Stat.HANDLING, new BigDecimal(handling));
            this.nitrousStatModifiers.put(
                    InventoryItem.Stat.TOPSPEED, new BigDecimal(topspeed));
        }

        if (state.has("pack_prices")) {
            JSONArray prices = state.getJSONArray("pack_prices");

            // Array position i becomes pack tier i + 1, so [100, 250] sets tier 1 to 100 and tier
            // 2 to 250. Tiers beyond the array keep any earlier price.
            for (int i=0; i < prices.length(); i++) {
                this.packPrices.put(i + 1, prices.getInt(i));
            }
        }

        // The name and the forced flag are read only together with the rank, and must be present
        // whenever it is.
        if (state.has("5v5_unlock_rank")) {
            matchmaking5v5UnlockRank = state.getInt("5v5_unlock_rank");
            matchmaking5v5UnlockRankName = state.getString("5v5_unlock_rank_name");
            matchmaking5v5ForceUnlocked = state.getBoolean("5v5_unlock_forced");
        }

        StateCoordinator.log(getClass(), "Racing supplement");
    }

    /**
     * Reads the racing_stats section. Every key except season_week_start is required, so a missing
     * one throws JSONException partway through, with the earlier fields already updated. The
     * season tier list and the skillpoint array are built before they are assigned, and stats
     * holders are notified only after every field is set.
     */
    public void receiveStatsState(JSONObject state) throws JSONException {
        rank = state.getInt("rank");
        rankName = state.getString("rank_name");
        xp = state.getInt("xp");
        xpNext = state.getInt("xp_next");
        dailyRep = state.getInt("daily_rep");
        dailyRepPast = state.getInt("daily_rep_past");
        dailyRepRank = state.getInt("daily_rep_rank");
        seasonName = state.getString("season_name");
        bettingBalance = state.getInt("bet_balance");
        seasonProfit = state.getInt("season_profit");
        seasonEnd = state.getString("season_end");
        seasonWeekDayName =  state.optString("season_week_start", "Monday");

        List<RaceStatTier> statTiers = new ArrayList<>();
        JSONArray statValues = state.getJSONArray("season_values");

        for (int i=0; i < statValues.length(); i++) {
            JSONObject value = statValues.getJSONObject(i);
            RaceStatTier tier = new RaceStatTier();
            tier.receiveJsonStore(value);
            statTiers.add(tier);
        }

        this.tierStats = statTiers;

        skillpointsFree = state.getInt("skillpoints_free");
        skillpointsInPaddocks = state.getInt("skillpoints_paddocks");
        // A new five-slot array. A shorter payload leaves the missing tiers at zero, so [3, 1]
        // gives [3, 1, 0, 0, 0]. More than five entries throws ArrayIndexOutOfBoundsException.
        int[] newSkillpointsInTiers = new int[5];

        JSONArray spTierArray = state.getJSONArray("skillpoints_tiers");

        for (int i=0; i < spTierArray.length(); i++) {
            newSkillpointsInTiers[i] = spTierArray.getInt(i);
        }

        skillpointsInTiers = newSkillpointsInTiers;

        this.notifyStatsInvalidated();
        StateCoordinator.log(getClass(), "Racing Stats");
    }

    /**
     * Reads the racing_configuration section, in which use_nitrous_5v5_in is required. The log
     * list is rebuilt from scratch each time, so a payload without log_state leaves it empty, and
     * getLogStatusForTier then returns (0, 0) pairs. Configuration holders are notified after both
     * fields are set.
     */
    public void receiveRacingConfiguration(JSONObject configuration) throws JSONException {
        mayUseNitrousForIncomingMatchmadeRaces = configuration.getBoolean(
                "use_nitrous_5v5_in");

        logStatusPairs = new ArrayList<>();

        if (configuration.has("log_state")) {
            JSONArray logState = configuration.getJSONArray("log_state");

            for (int i=0; i < logState.length(); i++) {
                JSONArray pair = logState.getJSONArray(i);
                logStatusPairs.add(new RacingLogStatusPair(pair));
            }
        }

        this.notifyConfigurationInvalidated();
        StateCoordinator.log(getClass(), "Racing configuration");
    }

    /**
     * Reads the race_day section, in which day, day_index and wins are each optional.
     */
    public void receiveRaceDayState(JSONObject raceDayState) throws JSONException {
        if (raceDayState.has("day")) {
            JSONObject day = raceDayState.getJSONObject("day");

            JSONObject today = day.getJSONObject("today");
            JSONObject tomorrow = day.getJSONObject("tomorrow");

            // Names are upper-cased with Locale.ROOT, so the match does not depend on the device
            // locale. A name with no matching constant throws IllegalArgumentException, which is
            // not a JSONException, and the focus fields set before it stay changed.
            todayFocusWeather = RaceDay.Weather.valueOf(today.getString("weather").toUpperCase(Locale.ROOT));
            todayFocusTrack = RaceDay.Focus.valueOf(today.getString("track").toUpperCase(Locale.ROOT));
            tomorrowFocusWeather = RaceDay.Weather.valueOf(tomorrow.getString("weather").toUpperCase(Locale.ROOT));
            tomorrowFocusTrack = RaceDay.Focus.valueOf(tomorrow.getString("track").toUpperCase(Locale.ROOT));
        }

        if (raceDayState.has("day_index")) {
            int raceDayIndex = raceDayState.getInt("day_index");

            // Holders get onRaceDayInvalidated only when the index actually changes, so sending
            // the same day again causes no refresh.
            if (raceDayIndex != activeRaceDayId) {
                activeRaceDayId = raceDayIndex;
                this.notifyRaceDayInvalidated();
            }
        }

        // Reward rows are built into a new list and swapped in whole. Holders then get
        // onRaceDayWinsInvalidated every time wins is present, even if nothing changed.
        if (raceDayState.has("wins")) {
            JSONObject wins = raceDayState.getJSONObject("wins");

            dailyWinsCount = wins.getInt("complete");

            CopyOnWriteArrayList<DailyReward> dailyWinRewards = new CopyOnWriteArrayList<>();
            JSONArray rewards = wins.getJSONArray("steps");

            for (int i=0; i < rewards.length(); i++) {
                JSONObject reward = rewards.getJSONObject(i);
                dailyWinRewards.add(DailyReward.fromServer(reward));
            }

            this.dailyWinRewards = dailyWinRewards;
            this.notifyRaceDayWinsInvalidated();
        }

        StateCoordinator.log(getClass(), "Race day");
    }

    /**
     * Reads the racing_pursuits section and replaces all three pursuit fields together at the end,
     * so a parse failure leaves the previous lists and pool in place. A missing active or expired
     * array gives an empty list, and a missing double_xp_pool leaves the pool null. Pursuits
     * holders are notified after the swap.
     */
    public void receiveRacingPursuits(JSONObject state) throws JSONException {
        List<RacingPursuit> activePursuits = new ArrayList<>();
        List<RacingPursuit> expiredPursuits = new ArrayList<>();
        DoubleXpPool doubleXpPool = null;

        if (state.has("active")) {
            JSONArray active = state.getJSONArray("active");

            for (int i = 0; i < active.length(); i++) {
                JSONObject pursuitStore = active.getJSONObject(i);
                RacingPursuit pursuit = new RacingPursuit();
                pursuit.receiveJsonStore(pursuitStore);
                activePursuits.add(pursuit);
            }
        }

        if (state.has("expired")) {
            JSONArray expired = state.getJSONArray("expired");

            for (int i = 0; i < expired.length(); i++) {
                JSONObject pursuitStore = expired.getJSONObject(i);
                RacingPursuit pursuit = new RacingPursuit();
                pursuit.receiveJsonStore(pursuitStore);
                expiredPursuits.add(pursuit);
            }
        }

        if (state.has("double_xp_pool")) {
            JSONObject poolJson = state.getJSONObject("double_xp_pool");
            doubleXpPool = new DoubleXpPool();
            doubleXpPool.receiveJsonStore(poolJson);
        }

        this.activePursuits = activePursuits;
        this.expiredPursuits = expiredPursuits;
        this.doubleXpPool = doubleXpPool;
        this.notifyPursuitsInvalidated();
    }

    /**
     * Restores a snapshot written by getJsonStore. All five sections are required and are applied
     * in this order, so holders notified by the stats, race-day, configuration and pursuits steps
     * already see the racing section loaded. A failure in one section stops the remaining ones,
     * and the sections before it stay applied.
     */
    @Override
    public void receiveJsonStore(JSONObject racingJsonStore) throws JSONException {
        receiveState(racingJsonStore.getJSONObject("racing"));
        receiveStatsState(racingJsonStore.getJSONObject("racing_stats"));
        receiveRaceDayState(racingJsonStore.getJSONObject("race_day"));
        receiveRacingConfiguration(racingJsonStore.getJSONObject("racing_configuration"));
        receiveRacingPursuits(racingJsonStore.getJSONObject("racing_pursuits"));
    }

    /**
     * Skips references whose holder has been collected. Those references stay in the set until an
     * unregister call prunes them.
     */
    private void notifyRaceDayWinsInvalidated() {
        for (WeakReference<RaceDayHolder> holder : raceDayHolders) {
            RaceDayHolder strongHolder = holder.get();

            if (strongHolder != null) {
                strongHolder.onRaceDayWinsInvalidated();
            }
        }
    }

    private void notifyRaceDayInvalidated() {
        for (WeakReference<RaceDayHolder> holder : raceDayHolders) {
            RaceDayHolder strongHolder = holder.get();

            if (strongHolder != null) {
                strongHolder.onRaceDayInvalidated();
            }
        }
    }

    /**
     * Only a weak reference is kept, so the caller must hold the holder itself, or it may be
     * collected and stop receiving calls.
     */
    public void registerHolder(RaceDayHolder holder) {
        raceDayHolders.add(new WeakReference<>(holder));
    }

    /**
     * Removes every entry for this holder, matched by identity, together with any references
     * already cleared. The entries are collected first and removed with one removeAll call, so the
     * copy-on-write set copies its array once rather than once per entry removed.
     */
    public void unregisterHolder(RaceDayHolder holder) {
        ArrayList<WeakReference<RaceDayHolder>> removeParts = new ArrayList<>();

        for (WeakReference<RaceDayHolder> otherHolderRef : raceDayHolders) {
            RaceDayHolder otherHolder = otherHolderRef.get();

            // Remove anything invalid or equal to holder.
            if (otherHolder == null || otherHolder == holder) {
                removeParts.add(otherHolderRef);
            }
        }

        // Remove elements
        if (removeParts.size() != 0) {
            raceDayHolders.removeAll(removeParts);
        }

    }

    /**
     * Called only from didVisitPursuitsScreen, after the visited flag has been saved.
     */
    private void notifyPursuitsVisited() {
        for (WeakReference<RacingPursuitsHolder> ref : pursuitsHolders) {
            RacingPursuitsHolder holder = ref.get();

            if (holder != null) {
                holder.onRacingPursuitsVisited();
            }
        }
    }

    private void notifyPursuitsInvalidated() {
        for (WeakReference<RacingPursuitsHolder> ref : pursuitsHolders) {
            RacingPursuitsHolder holder = ref.get();

            if (holder != null) {
                holder.onRacingPursuitsInvalidated();
            }
        }
    }

    public void registerPursuitsHolder(RacingPursuitsHolder holder) {
        pursuitsHolders.add(new WeakReference<>(holder));
    }

    /**
     * Same pruning as unregisterHolder, applied to the pursuits holders.
     */
    public void unregisterPursuitsHolder(RacingPursuitsHolder holder) {
        ArrayList<WeakReference<RacingPursuitsHolder>> removeParts = new ArrayList<>();

        for (WeakReference<RacingPursuitsHolder> otherHolderRef : pursuitsHolders) {
            RacingPursuitsHolder otherHolder = otherHolderRef.get();

            // Remove anything invalid or equal to holder.
            if (otherHolder == null || otherHolder == holder) {
                removeParts.add(otherHolderRef);
            }
        }

        // Remove elements
        if (removeParts.size() != 0) {
            pursuitsHolders.removeAll(removeParts);
        }
    }

    private void notifyStatsInvalidated() {
        for (WeakReference<RacingStatsHolder> holder : statsHolders) {
            RacingStatsHolder strongHolder = holder.get();

            if (strongHolder != null) {
                strongHolder.onRacingStatsInvalidated();
            }
        }
    }

    public void registerStatHolder(RacingStatsHolder holder) {
        statsHolders.add(new WeakReference<>(holder));
    }

    /**
     * Same pruning as unregisterHolder, applied to the stats holders.
     */
    public void unregisterStatHolder(RacingStatsHolder holder) {
        ArrayList<WeakReference<RacingStatsHolder>> removeParts = new ArrayList<>();

        for (WeakReference<RacingStatsHolder> otherHolderRef : statsHolders) {
            RacingStatsHolder otherHolder = otherHolderRef.get();

            // Remove anything invalid or equal to holder.
            if (otherHolder == null || otherHolder == holder) {
                removeParts.add(otherHolderRef);
            }
        }

        // Remove elements
        if (removeParts.size() != 0) {
            statsHolders.removeAll(removeParts);
        }
    }

    public void registerConfigurationHolder(RacingConfigurationHolder holder) {
        configurationHolders.add(new WeakReference<>(holder));
    }

    /**
     * Same pruning as unregisterHolder, applied to the configuration holders.
     */
    public void unregisterConfigurationHolder(RacingConfigurationHolder holder) {
        ArrayList<WeakReference<RacingConfigurationHolder>> removeParts = new ArrayList<>();

        for (WeakReference<RacingConfigurationHolder> otherHolderRef : configurationHolders) {
            RacingConfigurationHolder otherHolder = otherHolderRef.get();

            // Remove anything invalid or equal to holder.
            if (otherHolder == null || otherHolder == holder) {
                removeParts.add(otherHolderRef);
            }
        }

        // Remove elements
        if (removeParts.size() != 0) {
            configurationHolders.removeAll(removeParts);
        }
    }

    private void notifyConfigurationInvalidated()
    {
        for (WeakReference<RacingConfigurationHolder> holder : configurationHolders)
        {
            RacingConfigurationHolder strongHolder = holder.get();

            if (strongHolder != null)
            {
                strongHolder.onRacingConfigurationInvalidated();
            }
        }
    }

    /**
     * Walks previousPartId back to the first part of the chain and uses that part's images, so
     * every upgrade in a chain shares one drawable. If part 12 has previous part 7, and part 7 has
     * no previous part (0), a large request for part 12 resolves part_7_large. Each previous part
     * must be in the catalogue when this is called.
     */
    public int getPartDrawableResource(Context context, VehicleUpgradePart part, boolean large)
    {
        if (part.previousPartId != 0)
        {
            return getPartDrawableResource(context, upgradeParts.get(part.previousPartId), large);
        }

        Resources res = context.getResources();
        String drawableResourceName = "part_" + part.id + "_" + (large ? "large" : "small");

        // A cached result skips the name lookup through getIdentifier on every call after the
        // first.
        if (resolvedPartDrawableCache.containsKey(drawableResourceName)) {
            return resolvedPartDrawableCache.get(drawableResourceName);
        }

        int resourceId = res.getIdentifier(drawableResourceName, "drawable",
                context.getPackageName());

        // getIdentifier returns 0 when no drawable has that name. The placeholder id is cached in
        // its place, so later calls skip the lookup as well.
        if (resourceId == 0)
        {
            resourceId = R.drawable.placeholder;
        }

        resolvedPartDrawableCache.put(drawableResourceName, resourceId);

        return resourceId;
    }

    /**
     * 3v3 holds until the player's rank reaches the unlock rank, unless 5v5 is forced open. With
     * unlock rank 4, rank 3 gives true and rank 4 gives false. A forced unlock gives false at any
     * rank.
     */
    public boolean matchmakingIs3v3()
    {
        return !matchmaking5v5ForceUnlocked && rank < matchmaking5v5UnlockRank;
    }

    /**
     * True only at exactly the unlock rank, for example rank 4 with unlock rank 4. One rank higher
     * it is false, and a forced unlock makes it false at every rank.
     */
    public boolean hasRecentlyUnlocked5v5()
    {
        return !matchmaking5v5ForceUnlocked && rank == matchmaking5v5UnlockRank;
    }

    public String get5v5MatchmakingUnlockRankName()
    {
        return matchmaking5v5UnlockRankName;
    }

    /**
     * The flag lives in the default SharedPreferences, not in this object, so it survives
     * clearInstance and is not part of getJsonStore.
     */
    public boolean hasVisitedPursuitsScreen(Context context)
    {
        if (xp > 0)
        {
            // Players who already have XP are treated as having seen the pursuits screen.
            return true;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("hasSeenPursuits", false);
    }

    public void didVisitPursuitsScreen(Context context)
    {
        // apply writes the file in the background, but the in-memory preferences update at once,
        // so hasVisitedPursuitsScreen sees the flag immediately. Pursuits holders are then told of
        // the visit.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("hasSeenPursuits", true).apply();
        this.notifyPursuitsVisited();
    }

    /**
     * Reports versus play as unlocked, with no condition.
     */
    public boolean versusIsUnlocked()
    {
        return true;
    }

    /**
     * Holds the representation of a daily reward
     */
    public static class DailyReward {

        /**
         * Fields are public and set directly by fromServer. requiredRaces comes from the step's
         * required value.
         */
        public Type     type;
        public int      quantity;
        public int      requiredRaces;


        /**
         * Marshals the objects from the server response to this client representation
         *
         * @param rewardObj The raw JSONObject, received from the server
         *
         * @return  DailyReward object representating this JSONObject
         *
         * @throws JSONException    If a problem occurs when marshaling the objects from the server
         *                          response to this class.
         */
        public static DailyReward fromServer(JSONObject rewardObj)
                throws JSONException {
            // All three keys are required. A type of 1 becomes GOLD and any other number becomes
            // NITROUS, so an unknown type is not rejected.
            DailyReward result = new DailyReward();

            int type = rewardObj.getInt("type");
            int quantity = rewardObj.getInt("quantity");
            int required = rewardObj.getInt("required");
            result.type = Type.fromInt(type);
            result.quantity = quantity;
            result.requiredRaces = required;

            return result;
        }

        public static String getRewardAnnouncementString(Context context, DailyReward.Type type,
                                                         int quantity, int requiredRaces) {
            // Picks the string resource for the reward type and passes quantity, then
            // requiredRaces, as the format arguments. A null type throws NullPointerException in
            // the switch.
            switch (type) {
                case NITROUS:   return context.getString(
                        R.string.matchmaking_reward_nitrous_announcement, quantity, requiredRaces);
                case GOLD:      return context.getString(
                        R.string.matchmaking_reward_gold_announcement, quantity, requiredRaces);
                default:        return null;
            }
        }

        static public enum Type {
            GOLD, NITROUS;


            /**
             * Only 1 maps to GOLD. Every other id, including 0 and negative values, gives NITROUS.
             */
            public static Type fromInt(int id) {
                return id == 1 ? GOLD : NITROUS;
            }
        }

    }

    /**
     * Season results for one stake tier, split into 5v5 and 1v1 groups. receiveJsonStore and
     * getJsonStore use the same nested keys, so a tier round-trips unchanged.
     */
    public static class RaceStatTier {


        public int wins5v5;
        public int losses5v5;
        public int winStreak5v5;
        public int topStreak5v5;
        public int earnings5v5;
        public int wins1v1;
        public int losses1v1;
        public int winStreak1v1;
        public int topStreak1v1;
        public int sentTotal1v1;
        public int sentAccepted1v1;
        public int receivedTotal1v1;
        public int receivedAccepted1v1;

        /**
         * Both the 5v5 and 1v1 objects, and every key in them, are required. A missing key throws
         * JSONException after the fields before it have already been overwritten.
         */
        public void receiveJsonStore(JSONObject store) throws JSONException {
            JSONObject matchStats = store.getJSONObject("5v5");
            wins5v5 = matchStats.getInt("wins");
            losses5v5 = matchStats.getInt("losses");
            winStreak5v5 = matchStats.getInt("win_streak");
            topStreak5v5 = matchStats.getInt("top_streak");
            earnings5v5 = matchStats.getInt("earnings");

            JSONObject versusStats = store.getJSONObject("1v1");
            wins1v1 = versusStats.getInt("wins");
            losses1v1 = versusStats.getInt("losses");
            winStreak1v1 = versusStats.getInt("win_streak");
            topStreak1v1 = versusStats.getInt("top_streak");
            sentTotal1v1 = versusStats.getInt("sent_total");
            sentAccepted1v1 = versusStats.getInt("sent_accepted");
            receivedTotal1v1 = versusStats.getInt("received_total");
            receivedAccepted1v1 = versusStats.getInt("received_accepted");
        }

        public JSONObject getJsonStore() throws JSONException {
            JSONObject statTier = new JSONObject();

            JSONObject m5v5Stats = new JSONObject();
            m5v5Stats.put("wins", wins5v5);
            m5v5Stats.put("losses", losses5v5);
            m5v5Stats.put("win_streak", winStreak5v5);
            m5v5Stats.put("top_streak", topStreak5v5);
            m5v5Stats.put("earnings", earnings5v5);

            JSONObject v1v1Stats = new JSONObject();
            v1v1Stats.put("wins", wins1v1);
            v1v1Stats.put("losses", losses1v1);
            v1v1Stats.put("win_streak", winStreak1v1);
            v1v1Stats.put("top_streak", topStreak1v1);
            v1v1Stats.put("sent_total", sentTotal1v1);
            v1v1Stats.put("sent_accepted", sentAccepted1v1);
            v1v1Stats.put("received_total", receivedTotal1v1);
            v1v1Stats.put("received_accepted", receivedAccepted1v1);

            statTier.put("5v5", m5v5Stats);
            statTier.put("1v1", v1v1Stats);

            return statTier;
        }
    }

    /**
     * Callbacks run directly on whichever thread calls the receive method; RacingState does not
     * switch threads before calling them.
     */
    public interface RaceDayHolder {
        void    onRaceDayInvalidated();
        void    onRaceDayWinsInvalidated();
    }

    public interface  RacingStatsHolder {
        void    onRacingStatsInvalidated();
    }

    /**
     * onRacingPursuitsVisited comes from didVisitPursuitsScreen, and onRacingPursuitsInvalidated
     * comes from receiveRacingPursuits.
     */
    public interface  RacingPursuitsHolder {
        void    onRacingPursuitsInvalidated();
        void    onRacingPursuitsVisited();
    }

    public interface  RacingConfigurationHolder {
        void    onRacingConfigurationInvalidated();
    }

    /**
     * Log state for one stake tier. first is the user's value and second the opponent's, as the
     * constructor names them. The checks treat 0 as no logs, and in 5v5 they need exactly 2.
     */
    public static class RacingLogStatusPair extends Pair<Integer, Integer> {


        public RacingLogStatusPair(Integer userLogState, Integer opponentLogState) {
            super(userLogState, opponentLogState);
        }

        public RacingLogStatusPair(JSONArray array) throws JSONException {
            // Reads the [user, opponent] array that toJsonArray writes. An array shorter than two
            // elements throws JSONException.
            this(array.getInt(0), array.getInt(1));
        }

        /**
         * In 5v5 only a state of exactly 2 counts; otherwise any non-zero state does. With first
         * equal to 1, 5v5 gives false and every other mode gives true.
         */
        public boolean hasMatchmakingLogs(boolean isMatchmaking5v5) {
            return isMatchmaking5v5 ? first == 2 : first != 0;
        }

        /**
         * Applies the same rule as hasMatchmakingLogs to the second value.
         */
        public boolean hasVersusLogs(boolean isMatchmaking5v5) {
            return isMatchmaking5v5 ? second == 2 : second != 0;
        }

        public JSONArray toJsonArray() throws JSONException {
            JSONArray array = new JSONArray();
            array.put(first);
            array.put(second);
            return array;
        }
    }

    /**
     * One pursuit as received from the server and as cached by getJsonStore. Times are held as
     * Date but stored as whole seconds.
     */
    public static class RacingPursuit implements PersistableState {

        public enum Period {
            PERMANENT,
            WEEKLY,
            DAILY,
            UNKNOWN
        }

        public enum Reward {
            XP_BOOST,
            TUNING_STAGE,
            SKILL_CREDIT,
            CREDIT,
            UNKNOWN
        }

        public int id;
        public Period period;
        public Reward reward;
        public String categoryString;
        public String titleString;
        public String rewardString;
        public String progressString;
        public String extraTagString;
        public String claimAction;
        public boolean isComplete;
        public Date endTime;
        public Date expiryTime;
        public int progress;
        public int progressMax;
        public boolean claimEnabled;
        public boolean claimRequiresAttention;
        public boolean claimHasClaimed;

        @Override
        public void receiveJsonStore(JSONObject store) throws JSONException {
            id = store.getInt("id");

            String periodString = store.getString("period");

            try {
                // period is upper-cased before matching, so daily and DAILY both give DAILY. An
                // unmatched name becomes UNKNOWN instead of failing the whole payload.
                period = Period.valueOf(periodString.toUpperCase(Locale.ROOT));
            }
            catch (IllegalArgumentException ex) {
                period = Period.UNKNOWN;
            }

            String rewardTypeString = store.getString("reward_type");

            try {
                // reward_type is matched exactly, without upper-casing, so a lower-case name
                // becomes UNKNOWN.
                reward = Reward.valueOf(rewardTypeString);
            }
            catch (IllegalArgumentException ex) {
                reward = Reward.UNKNOWN;
            }

            categoryString = store.getString("category");
            titleString = store.getString("title");
            rewardString = store.getString("reward");

            long endTimeSeconds = store.getLong("end_time");
            // Seconds are multiplied by 1000 as long values for Date's millisecond constructor, so
            // 1000 seconds become 1,000,000 ms.
            endTime = new Date(endTimeSeconds * 1000);
            long expiryTimeSeconds = store.getLong("expiry_time");
            expiryTime = new Date(expiryTimeSeconds * 1000);

            progress = store.getInt("progress");
            progressMax = store.getInt("progress_max");
            progressString = store.getString("progress_string");
            isComplete = store.getBoolean("complete");

            JSONObject claimInfo = store.getJSONObject("claim_info");
            claimAction = claimInfo.getString("action");
            claimEnabled = claimInfo.getBoolean("enabled");
            claimRequiresAttention = claimInfo.getBoolean("attention");
            claimHasClaimed = claimInfo.getBoolean("claimed");

            // extra_tag is optional; optString gives a default instead of throwing when the key is
            // absent.
            extraTagString = store.optString("extra_tag");
        }

        @Override
        public JSONObject getJsonStore() throws JSONException {
            JSONObject store = new JSONObject();

            store.put("id", id);
            // Enum names are written so that valueOf reads them back. UNKNOWN is written as
            // UNKNOWN and reads back as the same constant.
            store.put("period", period.name());
            store.put("reward_type", reward.name());
            store.put("category", categoryString);
            store.put("title", titleString);
            store.put("reward", rewardString);
            // Dividing by 1000 drops any sub-second milliseconds, which are zero for times built
            // in receiveJsonStore.
            store.put("end_time", endTime.getTime() / 1000);
            store.put("expiry_time", expiryTime.getTime() / 1000);
            store.put("progress", progress);
            store.put("progress_max", progressMax);
            store.put("progress_string", progressString);
            store.put("complete", isComplete);

            JSONObject claimInfo = new JSONObject();
            claimInfo.put("action", claimAction);
            claimInfo.put("enabled", claimEnabled);
            claimInfo.put("attention", claimRequiresAttention);
            claimInfo.put("claimed", claimHasClaimed);
            store.put("claim_info", claimInfo);

            // putOpt skips a null value and leaves the key out, which receiveJsonStore accepts
            // because extra_tag is optional there.
            store.putOpt("extra_tag", extraTagString);

            return store;
        }
    }

    /**
     * Amount of double XP available until expiryDate. getValue hides the amount once that date has
     * passed.
     */
    public static class DoubleXpPool implements PersistableState {
        public int value;
        public Date expiryDate;

        public int getValue() {
            Date now = new Date();

            // Once expiryDate has passed, or while it is unset, the pool counts as empty, though
            // value itself is kept.
            if (expiryDate == null || expiryDate.before(now)) {
                return 0;
            }

            return value;
        }

        @Override
        public JSONObject getJsonStore() throws JSONException {
            // expiryDate must be set before this is called; RacingState.getJsonStore checks for it
            // before calling.
            JSONObject store = new JSONObject();

            store.put("amount", value);
            store.put("expires", expiryDate.getTime() / 1000);

            return store;
        }

        @Override
        public void receiveJsonStore(JSONObject store) throws JSONException {
            value = store.getInt("amount");

            // expires is in seconds and becomes milliseconds for Date, so 60 becomes 60000.
            long seconds = store.getLong("expires");
            expiryDate = new Date(seconds * 1000);
        }
    }
}
