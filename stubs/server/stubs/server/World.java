package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stands in for the game server's data: a small in-memory world of players (found by their
 * sign-in credentials), their garages and captures, and the dnd.state sections the app reads,
 * built from that data on demand. Fields are public so handlers and tests can change them; a
 * change is sent to the app once its section is marked with {@link Player#touch}.
 */
public final class World {

    /** Every section a full setup sends, in the order the app applies them. */
    public static final List<String> START_SECTIONS = Arrays.asList(
        "configuration", "consent", "messaging", "feature_flags", "statbar", "restrictions", "hints",
        "profile", "daily_tasks", "timeline", "tutorial", "garages", "brand_garages", "garage_order",
        "brand_garage_order", "wanted_list_captures", "body_types", "makes", "dealerships",
        "dealership_order", "waiting_dealerships", "locations", "location", "support", "staffpicks",
        "inventory", "racing", "race_day", "racing_stats", "racing_configuration", "racing_pursuits",
        "paddocks", "challenges", "sponsors", "marketplace");

    public static final class Player {
        public final int cid;
        public final int mid;
        public String charName;
        /** The sharedpreferences token (also handed out as symlink_token). */
        public final String token;
        public String playGamesId = "";
        public final String publicToken = UUID.randomUUID().toString();
        public long money = 0;
        public long xp = 0;
        public int gold = 0;
        public int nitrous = 0;
        public int vehicleCredits = 0;
        public boolean hasSubscription = false;
        public boolean mustAcceptTerms = false, mustAcceptPrivacy = false;
        public boolean shouldReviewTerms = false, shouldReviewPrivacy = false;
        public boolean tutorialCaptureClaimable = true;
        public String avatar = "";
        /** The banner sent as messaging.active ({style, text, url}), or null. */
        public Map<String, Object> appMessage;
        public boolean hasHadDealership = false;
        /** Menu (LogbookRoutes, SettingsRoutes): chosen logbook photo uuid by model id; timeline sharing; tester flags. */
        public final Map<Integer, String> logbookPhotos = new LinkedHashMap<>();
        public boolean shareCaptures = true, tester, mayImpersonate, autoPriceCaptures;
        public final Map<String, Object> pushSettings = Json.obj("price_capture", true, "dealership_waiting", true,
            "versus_event", true, "paddock_service", true);
        /** The restrictions section as sent (capture.full, capture.makes, notes). */
        public Map<String, Object> restrictions = Json.obj();
        /** tutorial.steps: step name to done; empty once the tutorial is dismissed. */
        public final Map<String, Object> tutorialSteps = Json.obj("CAPTURE_VEHICLE", false, "VALUE_VEHICLE", false,
            "MATCHMAKING_RACE", false, "RACING_REP_TARGET", false);
        /** Sold captures, newest first ({uuid, make_id, model, value, timestamp}). */
        public final List<Map<String, Object>> sales = new ArrayList<>();
        public final List<Garage> garages = new ArrayList<>();
        /** Background jobs: the push token, the display area (MenuRoutes places it from location fixes; 0 while unplaced), and the inventory (item/drop objects). */
        public String pushToken;
        public int displayAreaId = 0;
        public final List<Map<String, Object>> items = new ArrayList<>(), drops = new ArrayList<>();
        /** Achievement progress sent as dnd.state.achievements: {client_id, achievement, complete, progress}. */
        public final List<Map<String, Object>> achievements = new ArrayList<>();
        /** Profile (ProfileRoutes): bio, area shown, preferred race tier, cids followed, awards (ProfileAward keys). */
        public String bio = "";
        public boolean showArea = true;
        public int raceTier = 0;
        public final Set<Integer> following = new LinkedHashSet<>();
        public final List<Map<String, Object>> awards = new ArrayList<>();
        /** Sections changed since they were last sent. */
        public final Set<String> dirty = new LinkedHashSet<>();
        /** Capture uuids sent once as dnd.purge_uuids, so the app drops its stored pictures of them. */
        public final List<String> purgeUuids = new ArrayList<>();

        Player(int cid, String charName, String token) {
            this.cid = cid;
            this.mid = 100000 + cid;
            this.charName = charName;
            this.token = token;
        }

        /** Marks sections as changed, so the next response for this player carries them. */
        public void touch(String... sections) {
            dirty.addAll(Arrays.asList(sections));
        }

        public Garage defaultGarage() {
            for (Garage garage : garages) if (garage.isDefault) return garage;
            return garages.get(0);
        }
    }

    public static final class Garage {
        public final int id;
        public String name;
        public String type;
        public int capacity;
        public boolean isDefault;
        /** An expired (e.g. unrenewed extra) garage: its cars stay but cannot be used. */
        public boolean hasExpired;
        /** Capture objects as the app reads them (GarageItem keys). */
        public final List<Map<String, Object>> captures = new ArrayList<>();

        Garage(int id, String name, String type, int capacity, boolean isDefault) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.capacity = capacity;
            this.isDefault = isDefault;
        }
    }

    public final Map<Integer, Player> players = new LinkedHashMap<>();
    /** "type:credential" (e.g. "sharedpreferences:<token>") to the cids it signs in to. */
    public final Map<String, List<Integer>> accounts = new LinkedHashMap<>();
    /** Session cookie value to cid. */
    public final Map<String, Integer> sessions = new LinkedHashMap<>();
    /** Sections that route files build from their own data (e.g. MenuRoutes), by name; they replace the ones below. */
    public final Map<String, Function<Player, Object>> sections = new LinkedHashMap<>();
    /** Uuids of captures whose picture the server lacks (e.g. not processed yet): media answers a placeholder. */
    public final Set<String> missingImages = Collections.synchronizedSet(new LinkedHashSet<>());
    /** 1v1 challenges and races between the players (VersusRoutes). */
    public final VersusRoutes versus = new VersusRoutes();

    private int nextCid = 1;
    private int nextGarageId = 1;
    private long nextCaptureId = 1;

    public Player player(int cid) {
        return players.get(cid);
    }

    public List<Player> accountsFor(String type, String credential) {
        List<Player> found = new ArrayList<>();
        for (int cid : accounts.getOrDefault(type + ":" + credential, new ArrayList<>())) found.add(players.get(cid));
        return found;
    }

    /**
     * A new guest with a free garage. The name gets the "#number" suffix the app splits off
     * (ServerPlayer.setCharName needs a '#').
     */
    public Player createPlayer(String token, String localName) {
        int cid = nextCid++;
        String name = localName == null || localName.isEmpty() ? "Guest" : localName;
        Player player = new Player(cid, name + "#" + (1000 + cid), token);
        player.money = 5000;
        player.garages.add(new Garage(nextGarageId++, "My Garage", "free", 8, true));
        players.put(cid, player);
        accounts.computeIfAbsent("sharedpreferences:" + token, k -> new ArrayList<>()).add(cid);
        return player;
    }

    /** A further garage of the given type (e.g. "subscription", "one-off"), last in the list. */
    public Garage addGarage(Player player, String name, String type, int capacity) {
        Garage garage = new Garage(nextGarageId++, name, type, capacity, false);
        player.garages.add(garage);
        player.touch("garages", "garage_order");
        return garage;
    }

    /** A capture in the player's default garage, with every key GarageItem requires. */
    public Map<String, Object> addCapture(Player player, int makeId, int bodyTypeId, String model, Long value) {
        Garage garage = player.defaultGarage();
        Map<String, Object> capture = Json.obj(
            "id", nextCaptureId++, "uuid", UUID.randomUUID().toString(), "make_id", makeId, "gmodel_id", 0,
            "model", model, "body_type_id", bodyTypeId, "alt_body_type_id", 0, "value", value,
            "delegated", false, "hidden", false, "hidden_reason", "", "delegated_reason", "", "unread", true,
            "sleeper_state", 0, "exchange_state", 0, "exchange_end", 0,
            "timestamp", System.currentTimeMillis() / 1000, "playerId", player.cid, "garageId", garage.id,
            "requiresSellConfirm", false, "has_requested_recheck", false, "tuning_stage", 0);
        garage.captures.add(capture);
        player.touch("garages", "wanted_list_captures");
        return capture;
    }

    public Map<String, Object> user(Player p) {
        return Json.obj("cid", p.cid, "charName", p.charName, "mid", p.mid);
    }

    /** One dnd.state section for a player, built from the world; null for an unknown name. */
    public Object section(Player p, String name) {
        if (sections.containsKey(name)) return sections.get(name).apply(p);
        long now = System.currentTimeMillis() / 1000;
        switch (name) {
            case "configuration":
                return Json.obj(
                    "extra_garage_capacity", 16, "brand_garage_capacity", 24, "has_had_dealership", p.hasHadDealership,
                    "timeline_share_captures", p.shareCaptures,
                    "heat_colors", Json.list(Json.list(0, "#4caf50"), Json.list(50, "#ff9800"), Json.list(80, "#f44336")),
                    "levels", Json.list(0, 100, 250, 500, 1000, 2000, 4000, 8000, 16000, 32000),
                    "leaderboard_segments", Json.list(Json.list(1, now - now % 604800, 1), Json.list(0, now - now % 2592000, 0)),
                    "leaderboard_seasons", Json.list(Json.obj("id", 1, "name", "Season 1", "short_name", "S1",
                        "end_tag", "Sunday", "segments", Json.list(1))),
                    "push_settings", p.pushSettings,
                    "plate_options", Json.list("Plate hidden", "Plate shown"),
                    "player_token", p.publicToken);
            case "consent":
                return Json.obj("mustAcceptPrivacy", p.mustAcceptPrivacy, "mustAcceptTerms", p.mustAcceptTerms,
                    "shouldReviewPrivacy", p.shouldReviewPrivacy, "shouldReviewTerms", p.shouldReviewTerms);
            case "messaging":
                return Json.obj("active", p.appMessage);
            case "feature_flags":
                // One flag at least: the app's stored copy of an empty flag set does not restore.
                return Json.obj("stand_in", true);
            case "statbar":
                return Json.obj("money", p.money, "gold", p.gold, "xp", p.xp,
                    "heat", Json.obj("meter", Json.list(), "max", 100), "nitrous", p.nitrous,
                    "vehicle_credits", p.vehicleCredits, "has_subscription", p.hasSubscription,
                    "expired_garages_count", 0);
            case "restrictions":
                return p.restrictions;
            case "hints":
                return Json.obj();
            case "profile":
                return Json.obj("avatar", p.avatar);
            case "daily_tasks":
                return Json.obj("definitions", Json.list(), "active", 0, "delayed", Json.list(), "redeemable", Json.list());
            case "timeline":
                return Json.obj("unread_count", 0, "feature_list", Json.list());
            case "tutorial": {
                Map<String, Object> tutorial = Json.obj(
                    "steps", p.tutorialSteps,
                    "may_claim_tutorial_capture", p.tutorialCaptureClaimable);
                if (p.tutorialCaptureClaimable) tutorial.put("tutorial_capture", Json.obj("make_id", 1, "body_type_id", 1));
                return tutorial;
            }
            case "garages": {
                List<Object> garages = new ArrayList<>();
                for (Garage g : p.garages) {
                    long value = 0;
                    for (Map<String, Object> capture : g.captures) {
                        if (capture.get("value") != null) value += ((Number) capture.get("value")).longValue();
                    }
                    garages.add(Json.obj("garage_id", g.id, "cid", p.cid, "default", g.isDefault, "name", g.name,
                        "capacity", g.capacity, "value", value, "type", g.type, "has_expired", g.hasExpired,
                        "has_expired_timer", 0, "capture_count_real", g.captures.size(),
                        "capture_count_logical", g.captures.size(), "captures", g.captures));
                }
                return garages;
            }
            case "garage_order": {
                List<Object> order = new ArrayList<>();
                for (Garage g : p.garages) order.add(g.id);
                return order;
            }
            case "brand_garages":
            case "brand_garage_order":
            case "wanted_list_captures":
            case "dealerships":
            case "dealership_order":
            case "waiting_dealerships":
            case "staffpicks":
                return Json.list();
            case "body_types": {
                List<Object> types = new ArrayList<>();
                String[] names = {"Hatchback", "Saloon", "Estate", "Coupe", "SUV"};
                for (int i = 0; i < names.length; i++) {
                    types.add(Json.obj("id", i + 1, "name", names[i], "label", null, "nation_id", 1,
                        "parent_body_type_id", 0, "child_body_type_ids", Json.list()));
                }
                // The dealership screen's catch-all type (every model); in no nation, so capture does not offer it.
                types.add(Json.obj("id", 8, "name", "Car", "label", null, "nation_id", 0,
                    "parent_body_type_id", 0, "child_body_type_ids", Json.list()));
                return types;
            }
            case "makes": {
                List<Object> makes = new ArrayList<>();
                String[] names = {"Ford", "Vauxhall", "BMW", "Audi", "Toyota"};
                String[] previews = {"Fiesta, Focus", "Corsa, Astra", "1 Series, 3 Series", "A3, A4", "Yaris, Corolla"};
                for (int i = 0; i < names.length; i++) {
                    makes.add(Json.obj("id", i + 1, "name", names[i], "preview", previews[i], "popular", i < 2, "in_demand", false,
                        "excluded", false, "dealership_price", 50000, "dealership_sell_price", 25000,
                        "dealership_available_free", true, "nation_id", 1, "favourite_index", 0));
                }
                return makes;
            }
            case "locations":
                return Json.list(Json.obj("nation_id", 1, "name", "United Kingdom", "areas", Json.list(
                    Json.obj("display_area_id", 1, "name", "London", "country_name", "England", "country_id", 1),
                    Json.obj("display_area_id", 2, "name", "Manchester", "country_name", "England", "country_id", 1))));
            case "support":
                return Json.obj("tickets", Json.list());
            case "inventory":
                return Json.obj("items", p.items, "drops", p.drops, "recent_cutoff_s", 86400);
            case "racing":
                return Json.obj(
                    "tuning_stages", Json.list("1.00", "1.05", "1.10"),
                    "upgrade_parts", Json.list(),
                    "stat_tiers", Json.list(Json.list("0", "20"), Json.list("20", "40"), Json.list("40", "60"),
                        Json.list("60", "80"), Json.list("80", "100")),
                    "service_rate", Json.obj("1", "0.50", "2", "0.40", "3", "0.30", "4", "0.25", "5", "0.20"),
                    "paddock_limits", Json.list(100, 150, 200, 200, 250, 300, 300, 350, 400, 400, 450, 500, 500, 600, 700),
                    "tyre_unlock_steps", Json.list(0, 3, 6, 10, 15),
                    "nitrous_modifiers", Json.obj("acceleration", "1.05", "handling", "1.02", "topspeed", "1.03"),
                    "pack_prices", Json.list(1000, 2500, 5000, 10000, 20000),
                    "5v5_unlock_rank", 5, "5v5_unlock_rank_name", "Contender", "5v5_unlock_forced", false);
            case "race_day":
                return Json.obj(
                    "day", Json.obj("today", Json.obj("weather", "sunny", "track", "speed"),
                        "tomorrow", Json.obj("weather", "rainy", "track", "handling")),
                    "day_index", (int) (now / 86400),
                    "wins", Json.obj("complete", 0, "steps", Json.list(
                        Json.obj("type", 1, "quantity", 5, "required", 3),
                        Json.obj("type", 2, "quantity", 1, "required", 5))));
            case "racing_stats": {
                List<Object> seasonValues = new ArrayList<>();
                // Index 0 holds the totals, then one entry per tier 1 to 5.
                for (int i = 0; i <= 5; i++) {
                    seasonValues.add(Json.obj(
                        "5v5", Json.obj("wins", 0, "losses", 0, "win_streak", 0, "top_streak", 0, "earnings", 0),
                        "1v1", Json.obj("wins", 0, "losses", 0, "win_streak", 0, "top_streak", 0, "sent_total", 0,
                            "sent_accepted", 0, "received_total", 0, "received_accepted", 0)));
                }
                return Json.obj("rank", 1, "rank_name", "Novice", "xp", 0, "xp_next", 100, "daily_rep", 0,
                    "daily_rep_past", 0, "daily_rep_rank", 0, "season_name", "Season 1", "bet_balance", 0,
                    "season_profit", 0, "season_end", "Sunday", "season_week_start", "Monday",
                    "season_values", seasonValues, "skillpoints_free", 0, "skillpoints_paddocks", 0,
                    "skillpoints_tiers", Json.list(0, 0, 0, 0, 0));
            }
            case "racing_configuration":
                return Json.obj("use_nitrous_5v5_in", true);
            case "racing_pursuits":
                return Json.obj("active", Json.list(), "expired", Json.list());
            case "paddocks":
                return Json.obj(
                    "paddocks", Json.list(Json.obj("id", p.cid * 10 + 1, "tier", 1, "status", 100,
                        "vehicles", Json.list(null, null, null, null, null, null),
                        "nitrous", Json.list(0, 0, 0, 0, 0, 0), "service_complete_at", null,
                        "parent", 0, "child", 0, "disabled_end", 0)),
                    "service_reference_time", now, "service_periods", Json.list());
            case "challenges":
                return Json.obj("incoming", Json.list(), "outgoing", Json.list(), "results", Json.list());
            case "sponsors":
                return Json.obj("root_tier", 1,
                    "assigned", Json.list(Json.obj("tier_no", 1, "sponsor_1", "SC", "sponsor_1_active", false,
                        "sponsor_2", "MOGO", "sponsor_2_active", false, "money_value", 0)),
                    "thresholds", Json.list(1000, 2500, 5000, 10000, 20000));
            case "achievements":
                return p.achievements;
            case "marketplace":
                return Json.obj("tiers", Json.list());
            default:
                return null;
        }
    }
}
