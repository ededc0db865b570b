package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the game server's paddock and racing-economy endpoints: paddock status checks,
 * tier, clear, vehicles, nitrous and tyres; marketplace offers (unread until the app marks them
 * read), purchases and vehicle credits; nitrous for
 * gold; pursuits and skill points; sponsors; the racing activity leaderboard; inventory sales and
 * upgrade packs. Each player's racing data lives here and reaches the app as the paddocks,
 * sponsors, racing_pursuits, marketplace and inventory sections of dnd.state (RacingRoutes adds
 * it to racing_stats and racing_configuration); the racing section gains the upgrade parts the
 * inventory names. The paddock list is the player's only one: RacingRoutes races from it too.
 * Changes for tomorrow go to tomorrow's paddocks, copied from today's on the first such change.
 */
public final class PaddockRoutes {

    /** One player's racing data. Paddocks and pursuits are kept as the objects the app reads. */
    public static final class Racing {
        public final List<Map<String, Object>> paddocks = new ArrayList<>();
        /** Tomorrow's paddocks (parent = today's id), copied from today's on the first change for tomorrow. */
        public final List<Map<String, Object>> tomorrow = new ArrayList<>();
        public final List<Map<String, Object>> pursuits = new ArrayList<>();
        /** Sponsor money waiting per tier (index tier - 1). */
        public final int[] sponsorMoney = new int[5];
        public int skillpointsFree = 0;
        public final int[] skillpointsTiers = new int[5];
        public boolean useNitrous = true;
        public int rep = 0;
        public int doubleXp = 0;
        /** The marketplace offers (their ids) the player has seen; the others are unread. */
        public final Set<Long> offersRead = new HashSet<>();
    }

    static final int NITROUS_STEP_TANKS = 5, NITROUS_STEP_GOLD = 50, NITROUS_MAX_STEPS = 20, GOLD_PER_CREDIT = 10;
    static final int[] CREDIT_PRICES = {1, 2, 3, 4, 5};
    /** The marketplace offer of tier t has id MARKET_OFFER_ID + t. */
    static final long MARKET_OFFER_ID = 900000;
    static final String[] PARTS = {"Turbo Kit", "Brake Pads"};
    static final int[] PACK_PRICES = {1000, 2500, 5000, 10000, 20000};
    /** The default shapes of the sections this file extends. */
    private static final World BASE = new World();
    private static final Map<Integer, Racing> RACING = new HashMap<>();

    private PaddockRoutes() {}

    /** The player's racing data; a new player has no paddock yet. */
    public static synchronized Racing racing(World.Player p) {
        return RACING.computeIfAbsent(p.cid, k -> new Racing());
    }

    /** Test control, and the unlock: a new, serviced paddock of that tier for the player; returns it. */
    public static Map<String, Object> addPaddock(World.Player p, int tier) {
        List<Map<String, Object>> paddocks = racing(p).paddocks;
        Map<String, Object> paddock = paddock(p.cid * 10 + paddocks.size() + 1, tier, 0);
        paddocks.add(paddock);
        p.touch("racing_stats", "paddocks");
        return paddock;
    }

    static Map<String, Object> paddock(int id, int tier, int parent) {
        return Json.obj("id", id, "tier", tier, "status", 100,
            "vehicles", new ArrayList<>(Arrays.asList(null, null, null, null, null, null)),
            "nitrous", new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0)), "service_complete_at", null,
            "parent", parent, "child", 0, "disabled_end", 0);
    }

    /** Gives a capture a racing spec of that tier and today's tyres (STD, the default, fitted and unlocked, PER unlocked). */
    public static Map<String, Object> makeRacingVehicle(Map<String, Object> capture, int specId, int tier) {
        capture.put("spec", Json.obj("id", specId, "spec_name", "Spec " + specId, "spec_short_name", "S" + specId,
            "spec_tier", tier, "is_reward", false, "engine_type", "petrol", "engine_tag", "1.6", "engine_power", "120",
            "engine_torque", "150", "drive_type", "FWD", "weight", "1100", "tyre_config", "STD"));
        capture.put("racing", Json.obj("race_count", 0, "win_count", 0, "last_race", 0, "tyre_unlock_step", 0,
            "tyres", Json.list(Json.obj("STD", 1 | 2 | 4, "PER", 2, "AS", 0, "OR", 0, "SLK", 0))));
        return capture;
    }

    /** Test control: a pursuit of the player's (period daily/weekly/permanent, reward as the app spells it). */
    public static Map<String, Object> addPursuit(World.Player p, int id, String period, String reward, boolean complete) {
        Map<String, Object> pursuit = Json.obj("id", id, "period", period, "reward_type", reward, "category", "Racing",
            "title", "Pursuit " + id, "reward", reward, "end_time", now() + 86400, "expiry_time", now() + 86400,
            "progress", complete ? 3 : 1, "progress_max", 3, "progress_string", (complete ? 3 : 1) + "/3", "complete", complete,
            "claim_info", Json.obj("action", "CLAIM", "enabled", true, "attention", complete, "claimed", false));
        racing(p).pursuits.add(pursuit);
        p.touch("racing_pursuits");
        return pursuit;
    }

    static void register(GameServer server) {
        World world = server.world();
        world.sections.put("paddocks", p -> Json.obj("paddocks", all(racing(p)),
            "service_reference_time", System.currentTimeMillis() / 1000, "service_periods", Json.list()));
        world.sections.put("sponsors", p -> {
            List<Object> assigned = new ArrayList<>();
            for (int t = 1; t <= 5; t++) {
                assigned.add(Json.obj("tier_no", t, "sponsor_1", "SC", "sponsor_1_active", t == 1,
                    "sponsor_2", "MOGO", "sponsor_2_active", false, "money_value", racing(p).sponsorMoney[t - 1]));
            }
            return Json.obj("root_tier", 1, "assigned", assigned, "thresholds", Json.list(1000, 2500, 5000, 10000, 20000));
        });
        world.sections.put("racing_pursuits", p -> {
            Racing r = racing(p);
            Map<String, Object> section = Json.obj("active", r.pursuits, "expired", Json.list());
            if (r.doubleXp > 0) section.put("double_xp_pool", Json.obj("amount", r.doubleXp, "expires", now() + 86400));
            return section;
        });
        world.sections.put("racing", p -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> racing = (Map<String, Object>) BASE.section(p, "racing");
            List<Object> parts = new ArrayList<>();
            for (int i = 0; i < PARTS.length; i++) {
                parts.add(Json.obj("id", i + 1, "name", PARTS[i], "short_name", PARTS[i], "description", PARTS[i],
                    "category", i == 0 ? "TURBO" : "BRAKES", "acceleration", 0.5, "speed", 0.5, "handling", 0.5,
                    "inventory_dimensions", "1x1", "level", 1, "previous_part_id", 0, "required_part_id", 0,
                    "gold_values", Json.list(10, 20, 30, 40, 50)));
            }
            racing.put("upgrade_parts", parts);
            return racing;
        });
        world.sections.put("marketplace", p -> {
            List<Object> tiers = new ArrayList<>();
            for (int t = 1; t <= 5; t++) {
                Map<String, Object> offer = Json.obj("id", MARKET_OFFER_ID + t, "uuid", new UUID(t, 7).toString(), "make_id", 1,
                    "gmodel_id", 900 + t, "model", "Market T" + t, "body_type_id", 1, "alt_body_type_id", 0, "value", 1000L * t,
                    "delegated", false, "hidden", false, "hidden_reason", "", "delegated_reason", "", "unread", false,
                    "sleeper_state", 0, "exchange_state", 0, "exchange_end", 0, "timestamp", now(), "playerId", 0,
                    "garageId", 0, "requiresSellConfirm", false, "has_requested_recheck", false, "tuning_stage", 0);
                tiers.add(Json.obj("has_unread", !racing(p).offersRead.contains(MARKET_OFFER_ID + t), "credit_price", CREDIT_PRICES[t - 1],
                    "offers", Json.list(makeRacingVehicle(offer, 900 + t, t))));
            }
            return Json.obj("tiers", tiers, "gold_per_credit", GOLD_PER_CREDIT);
        });

        // The check refuses what the real call would refuse; a slot that holds a vehicle asks to confirm.
        server.route("paddock/checkPaddockStatusForAction", call -> {
            Map<String, Object> paddock = paddock(call);
            if (paddock == null) return HomeRoutes.refuse(call);
            String action = call.form.get("action");
            if (("CLEAR_PADDOCK".equals(action) || "SWITCH_PADDOCK_TIER".equals(action))
                && "TODAY".equals(call.form.get("day")) && ((Number) paddock.get("status")).intValue() < 100) {
                return HomeRoutes.refuse(call);
            }
            if ("SWITCH_PADDOCK_VEHICLE".equals(action) && call.form.get("slot_index") != null
                && vehicles(paddock).get(Integer.parseInt(call.form.get("slot_index"))) != null) {
                return Json.obj("confirm", "Replace the vehicle in this slot?");
            }
            return Json.obj();
        }, true);

        server.route("paddock/setTier", call -> {
            Map<String, Object> paddock = changed(call);
            int tier = Integer.parseInt(call.form.get("tier"));
            if (paddock == null || tier < 1 || tier > 5 || tierInUse(racing(call.player).tomorrow.contains(paddock)
                ? racing(call.player).tomorrow : racing(call.player).paddocks, tier)
                || ((Number) paddock.get("status")).intValue() < 100) return HomeRoutes.refuse(call);
            empty(paddock);
            paddock.put("tier", tier);
            call.player.touch("paddocks", "statbar");
            return Json.obj();
        }, true);

        server.route("paddock/clear", call -> {
            Map<String, Object> paddock = changed(call);
            if (paddock == null || ((Number) paddock.get("status")).intValue() < 100) return HomeRoutes.refuse(call);
            empty(paddock);
            call.player.touch("paddocks", "statbar");
            return Json.obj();
        }, true);

        // An own vehicle (uuid) of the paddock's tier, or a marketplace spec bought with credits.
        server.route("paddock/addVehicle", call -> {
            Map<String, Object> paddock = changed(call);
            if (paddock == null) return HomeRoutes.refuse(call);
            int tier = ((Number) paddock.get("tier")).intValue();
            int slot = Integer.parseInt(call.form.get("slot_index"));
            Map<String, Object> capture;
            if (call.form.get("spec_id") != null) {
                if (call.player.vehicleCredits < CREDIT_PRICES[tier - 1]) return HomeRoutes.refuse(call);
                call.player.vehicleCredits -= CREDIT_PRICES[tier - 1];
                capture = makeRacingVehicle(world.addCapture(call.player, 1, 1, "Market T" + tier, 1000L * tier),
                    Integer.parseInt(call.form.get("spec_id")), tier);
            } else {
                capture = find(call.player, call.form.get("uuid"));
                if (capture == null || !(capture.get("spec") instanceof Map)) return HomeRoutes.refuse(call);
            }
            List<Object> vehicles = vehicles(paddock);
            int old = vehicles.indexOf(capture.get("uuid"));
            if (old >= 0) vehicles.set(old, null);
            vehicles.set(slot, capture.get("uuid"));
            if (racing(call.player).tomorrow.contains(paddock)) tomorrowTyres(call.player, capture.get("uuid"));
            call.player.touch("paddocks", "garages", "statbar");
            return Json.obj("success", true);
        }, true);

        server.route("paddock/remove1v1Vehicle", call -> {
            Map<String, Object> paddock = changed(call);
            if (paddock == null || vehicles(paddock).get(5) == null) return HomeRoutes.refuse(call);
            vehicles(paddock).set(5, null);
            call.player.touch("paddocks");
            return Json.obj("success", true);
        }, true);

        // Deltas per "paddockId.slot" (tomorrow's on top of today's); no slot goes below 0 and no more than the player owns is assigned.
        server.route("paddock/setNitrous", call -> {
            Racing r = racing(call.player);
            if (!call.form.all("keys_tomorrow[]").isEmpty()) tomorrow(call.player);
            Map<String, List<Object>> after = new HashMap<>();
            for (Map<String, Object> paddock : all(r)) after.put(String.valueOf(paddock.get("id")), new ArrayList<>(nitrous(paddock)));
            for (String day : new String[] {"today", "tomorrow"}) {
                List<String> keys = call.form.all("keys_" + day + "[]"), deltas = call.form.all("deltas_" + day + "[]");
                for (int i = 0; i < keys.size(); i++) {
                    String[] key = keys.get(i).split("\\.");
                    // Tomorrow's tanks for a paddock of today go to its tomorrow one.
                    for (Map<String, Object> today : r.paddocks) {
                        if (day.equals("tomorrow") && String.valueOf(today.get("id")).equals(key[0])) key[0] = String.valueOf(today.get("child"));
                    }
                    List<Object> counts = after.get(key[0]);
                    if (counts == null) return HomeRoutes.refuse(call);
                    int slot = Integer.parseInt(key[1]);
                    counts.set(slot, ((Number) counts.get(slot)).intValue() + Integer.parseInt(deltas.get(i)));
                }
            }
            int total = 0;
            for (List<Object> counts : after.values()) {
                for (Object count : counts) {
                    if (((Number) count).intValue() < 0) return HomeRoutes.refuse(call);
                    total += ((Number) count).intValue();
                }
            }
            if (total > call.player.nitrous) return HomeRoutes.refuse(call);
            for (Map<String, Object> paddock : all(r)) paddock.put("nitrous", after.get(String.valueOf(paddock.get("id"))));
            call.player.touch("paddocks");
            return Json.obj("success", true);
        }, true);

        // A fitted (default) or unlocked tyre may be chosen; a locked one is unlocked (the next step) once the car's wins
        // since its last unlock reach that step's.
        server.route("paddock/setTyres", call -> {
            Map<String, Object> capture = find(call.player, call.form.get("uuid"));
            String abbr = call.form.get("tyre_abbr");
            if (capture == null || !(capture.get("racing") instanceof Map)) return HomeRoutes.refuse(call);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> days = (List<Map<String, Object>>) ((Map<?, ?>) capture.get("racing")).get("tyres");
            Map<String, Object> tyres = days.get("TOMORROW".equals(call.form.get("day")) ? days.size() - 1 : 0);
            if (!tyres.containsKey(abbr) || (((Number) tyres.get(abbr)).intValue() & 8) != 0) return HomeRoutes.refuse(call);
            if ((((Number) tyres.get(abbr)).intValue() & 3) == 0) {
                @SuppressWarnings("unchecked")
                Map<String, Object> racing = (Map<String, Object>) capture.get("racing");
                List<?> steps = (List<?>) ((Map<?, ?>) world.section(call.player, "racing")).get("tyre_unlock_steps");
                int step = ((Number) racing.get("tyre_unlock_step")).intValue();
                int since = ((Number) racing.get("win_count")).intValue() - (step == 0 ? 0 : (Integer) steps.get(step - 1));
                if (step >= steps.size() || since < (Integer) steps.get(step)) return HomeRoutes.refuse(call);
                racing.put("tyre_unlock_step", step + 1);
                for (Map<String, Object> day : days) day.put(abbr, ((Number) day.get(abbr)).intValue() | 2);
            }
            for (Map.Entry<String, Object> tyre : tyres.entrySet()) {
                int flags = ((Number) tyre.getValue()).intValue() & ~4;
                tyre.setValue(tyre.getKey().equals(abbr) ? flags | 4 : flags);
            }
            call.player.touch("garages");
            return Json.obj("success", true, "dismiss", true);
        }, true);

        server.route("premium/purchaseNitrous", call -> {
            int steps = Integer.parseInt(call.form.get("quantity"));
            if (steps < 1 || steps > NITROUS_MAX_STEPS || call.player.gold < steps * NITROUS_STEP_GOLD) return HomeRoutes.refuse(call);
            call.player.gold -= steps * NITROUS_STEP_GOLD;
            call.player.nitrous += steps * NITROUS_STEP_TANKS;
            call.player.touch("statbar");
            return Json.obj("success", true);
        }, true);

        server.route("premium/purchaseVehicleCredit", call -> {
            int credits = Integer.parseInt(call.form.get("quantity"));
            if (credits < 1 || call.player.gold < credits * GOLD_PER_CREDIT) return HomeRoutes.refuse(call);
            call.player.gold -= credits * GOLD_PER_CREDIT;
            call.player.vehicleCredits += credits;
            call.player.touch("statbar");
            return Json.obj();
        }, true);

        server.route("marketplace/offers/markRead", call -> {
            for (String id : call.form.fields.getOrDefault("market_ids[]", List.of())) racing(call.player).offersRead.add(Long.valueOf(id));
            call.player.touch("marketplace");
            return Json.obj();
        }, true);

        // A complete, unclaimed pursuit pays once; a tuning stage needs a vehicle below the top stage.
        server.route("pursuits/claim", call -> {
            Racing r = racing(call.player);
            Map<String, Object> pursuit = null;
            for (Map<String, Object> each : r.pursuits) if (String.valueOf(each.get("id")).equals(call.form.get("id"))) pursuit = each;
            @SuppressWarnings("unchecked")
            Map<String, Object> claim = pursuit == null ? null : (Map<String, Object>) pursuit.get("claim_info");
            if (claim == null || !Boolean.TRUE.equals(pursuit.get("complete")) || Boolean.TRUE.equals(claim.get("claimed"))) {
                return HomeRoutes.refuse(call);
            }
            switch ((String) pursuit.get("reward_type")) {
                case "TUNING_STAGE": {
                    Map<String, Object> capture = null;
                    for (World.Garage g : call.player.garages) {
                        for (Map<String, Object> c : g.captures) if (String.valueOf(c.get("id")).equals(call.form.get("extra_id"))) capture = c;
                    }
                    if (capture == null || ((Number) capture.get("tuning_stage")).intValue() >= 2) return HomeRoutes.refuse(call);
                    capture.put("tuning_stage", ((Number) capture.get("tuning_stage")).intValue() + 1);
                    call.player.touch("garages");
                    break;
                }
                case "XP_BOOST":
                    r.doubleXp += 500;
                    break;
                case "CREDIT":
                    call.player.vehicleCredits += 1;
                    call.player.touch("statbar");
                    break;
                default:
                    r.skillpointsFree += 1;
                    call.player.touch("racing_stats");
            }
            claim.put("claimed", true);
            claim.put("enabled", false);
            call.player.touch("racing_pursuits");
            return Json.obj("success", true);
        }, true);

        // The first paddock (the racing intro's) is free; each later one costs a skill point. Tier 4 needs rank 3, tier 5 rank 6.
        server.route("skillpoints/unlockPaddock", call -> {
            Racing r = racing(call.player);
            int tier = Integer.parseInt(call.form.get("tier_no")), rank = RacingRoutes.racer(call.player).rank;
            boolean first = r.paddocks.isEmpty();
            if (!first && r.skillpointsFree < 1 || Integer.parseInt(call.form.get("paddock_number")) != r.paddocks.size() + 1
                || tier < 1 || tier > 5 || tierInUse(call.player, tier) || tier == 4 && rank < 3 || tier == 5 && rank < 6) {
                return HomeRoutes.refuse(call);
            }
            if (!first) r.skillpointsFree--;
            addPaddock(call.player, tier);
            return Json.obj();
        }, true);

        // Levels go up one at a time (level 0 is always open).
        server.route("skillpoints/unlockTier", call -> {
            Racing r = racing(call.player);
            int tier = Integer.parseInt(call.form.get("tier_no")), level = Integer.parseInt(call.form.get("level"));
            if (r.skillpointsFree < 1 || tier < 1 || tier > 5 || level != r.skillpointsTiers[tier - 1] + 1) return HomeRoutes.refuse(call);
            r.skillpointsFree--;
            r.skillpointsTiers[tier - 1] = level;
            call.player.touch("racing_stats");
            return Json.obj();
        }, true);

        // The player's last win and last loss per tier, from its races (newest first).
        server.route("sponsors/activity", call -> {
            List<Object> activity = new ArrayList<>();
            for (int t = 1; t <= 5; t++) {
                Map<String, Object> win = null, loss = null;
                for (Map<String, Object> race : RacingRoutes.racer(call.player).races) {
                    if ((int) race.get("tier_no") != t) continue;
                    if ((boolean) race.get("is_win")) win = win == null ? race : win;
                    else loss = loss == null ? race : loss;
                }
                activity.add(Json.obj("tier_no", t, "win", win, "loss", loss));
            }
            return Json.obj("activity", activity);
        }, true);

        // Money is paid out once it reaches the tier's threshold.
        server.route("sponsors/claim", call -> {
            Racing r = racing(call.player);
            int tier = Integer.parseInt(call.form.get("tier_no"));
            int[] thresholds = {1000, 2500, 5000, 10000, 20000};
            if (tier < 1 || tier > 5 || r.sponsorMoney[tier - 1] < thresholds[tier - 1]) return HomeRoutes.refuse(call);
            call.player.money += r.sponsorMoney[tier - 1];
            r.sponsorMoney[tier - 1] = 0;
            call.player.touch("sponsors", "statbar");
            return Json.obj();
        }, true);

        server.route("race/matchmaking/setUseNitrousIn", call -> {
            racing(call.player).useNitrous = "on".equals(call.form.get("use_nitrous"));
            call.player.touch("racing_configuration");
            return Json.obj("use_nitrous", racing(call.player).useNitrous);
        }, true);

        // Every player ranked by rep (REP) or XP, highest first; page -1 is the viewer's page.
        server.route("leaderboard/racing/get", call -> {
            boolean rep = !"XP".equals(call.form.get("board"));
            List<World.Player> ranked = new ArrayList<>(world.players.values());
            ranked.sort((a, b) -> Long.compare(value(b, rep), value(a, rep)));
            int size = Math.max(10, Math.min(50, Integer.parseInt(call.form.get("pageSize"))));
            int maxPage = Math.max(0, (ranked.size() - 1) / size);
            int page = Integer.parseInt(call.form.get("page"));
            if (page < 0) page = ranked.indexOf(call.player) / size;
            page = Math.min(page, maxPage);
            List<Object> records = new ArrayList<>();
            for (int i = page * size; i < Math.min(ranked.size(), (page + 1) * size); i++) {
                World.Player p = ranked.get(i);
                records.add(Json.obj("position", i + 1, "cid", p.cid, "charName", p.charName, "avatar", p.avatar,
                    "value", value(p, rep), "rank", "Novice", "supplemental", "", "arrow", 0));
            }
            List<Object> rewards = new ArrayList<>();
            // A season offers a car at each of the five tiers, each for more XP; the rep board offers none.
            String[] models = {"Hatch", "Saloon", "Coupe", "GT", "Supercar"}, engines = {"I4", "I6", "V6", "V8", "V12"};
            if (!rep) {
                for (int tier = 1; tier <= 5; tier++) {
                    rewards.add(Json.obj("tier_no", tier, "model_string", "Reward " + models[tier - 1], "spec_name", "Sport", "engine_string", engines[tier - 1] + " petrol",
                        "spec_tier", tier, "current_xp", call.player.xp, "reward_xp", 1000 * tier, "engine_abbr", engines[tier - 1], "is_old", false,
                        "season_name", "Season 1"));
                }
            }
            return Json.obj("records", records, "minPage", 0, "maxPage", maxPage, "thisPage", page,
                "viewerOnBoard", ranked.contains(call.player), "rewards", rewards);
        }, true);

        // An item the player has is sold for its part's gold value at its tier (is_redeemed only marks it as seen).
        server.route("inventory/sellItem", call -> {
            Map<String, Object> item = null;
            for (Map<String, Object> each : call.player.items) if (String.valueOf(each.get("id")).equals(call.form.get("item_id"))) item = each;
            if (item == null) return HomeRoutes.refuse(call);
            call.player.items.remove(item);
            call.player.gold += 10 * ((Number) item.get("type_tier")).intValue();
            call.player.touch("inventory", "statbar");
            return Json.obj("success", true);
        }, true);

        server.route("packs/getDropChances", call -> {
            String focus = call.form.get("focus");
            return Json.obj("parts", Json.list(
                Json.obj("name", "Turbo (" + focus + ")", "level", 1, "drop_rate", "60%", "is_ev", false),
                Json.obj("name", "Brakes (" + focus + ")", "level", 2, "drop_rate", "40%", "is_ev", false)));
        }, true);

        // A pack of the tier costs its gold price and drops one part of its focus (brakes, or else a turbo) into the inventory.
        server.route("packs/buy", call -> {
            int tier = Integer.parseInt(call.form.get("tier_no"));
            if (tier < 1 || tier > 5 || call.player.gold < PACK_PRICES[tier - 1]) return HomeRoutes.refuse(call);
            call.player.gold -= PACK_PRICES[tier - 1];
            addItem(call.player, "handling".equals(call.form.get("focus")) ? 2 : 1, tier);
            call.player.touch("inventory", "statbar");
            return Json.obj();
        }, true);
    }

    /** Test control: a part (1 turbo kit, 2 brake pads) of that tier in the player's inventory; returns its id. */
    public static int addItem(World.Player p, int typeId, int tier) {
        int id = 1000 * p.cid + p.items.size() + 1;
        p.items.add(Json.obj("id", id, "is_redeemed", false, "type_id", typeId, "type_tier", tier, "type", "PART",
            "source", "PURCHASE", "added_time", now()));
        p.touch("inventory");
        return id;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long value(World.Player p, boolean rep) {
        return rep ? racing(p).rep : p.xp;
    }

    static Map<String, Object> paddock(GameServer.Call call) {
        for (Map<String, Object> paddock : all(racing(call.player))) {
            if (String.valueOf(paddock.get("id")).equals(call.form.get("paddock_id"))) return paddock;
        }
        return null;
    }

    /** The paddock a change is for: on day TOMORROW, tomorrow's one. */
    static Map<String, Object> changed(GameServer.Call call) {
        Map<String, Object> paddock = paddock(call);
        if (paddock == null || !"TOMORROW".equals(call.form.get("day")) || racing(call.player).tomorrow.contains(paddock)) return paddock;
        for (Map<String, Object> copy : tomorrow(call.player)) if (copy.get("parent").equals(paddock.get("id"))) return copy;
        return null;
    }

    /**
     * Tomorrow's paddocks, made on the first change for tomorrow as copies of today's vehicles; their nitrous is what
     * tomorrow adds on top of today's.
     */
    static List<Map<String, Object>> tomorrow(World.Player p) {
        Racing r = racing(p);
        if (r.tomorrow.isEmpty()) {
            for (Map<String, Object> today : r.paddocks) {
                int id = ((Number) today.get("id")).intValue();
                Map<String, Object> copy = paddock(id + 5, ((Number) today.get("tier")).intValue(), id);
                copy.put("vehicles", new ArrayList<>(vehicles(today)));
                for (Object uuid : vehicles(today)) tomorrowTyres(p, uuid);
                today.put("child", id + 5);
                r.tomorrow.add(copy);
            }
            p.touch("paddocks", "garages");
        }
        return r.tomorrow;
    }

    /** A vehicle in a tomorrow paddock has tomorrow's tyres too, at first a copy of today's. */
    @SuppressWarnings("unchecked")
    static void tomorrowTyres(World.Player p, Object uuid) {
        Map<String, Object> capture = uuid == null ? null : find(p, (String) uuid);
        List<Object> tyres = capture == null ? null : (List<Object>) ((Map<String, Object>) capture.get("racing")).get("tyres");
        if (tyres != null && tyres.size() == 1) tyres.add(new HashMap<>((Map<String, Object>) tyres.get(0)));
    }

    static List<Map<String, Object>> all(Racing r) {
        List<Map<String, Object>> all = new ArrayList<>(r.paddocks);
        all.addAll(r.tomorrow);
        return all;
    }

    static boolean tierInUse(World.Player p, int tier) {
        return tierInUse(racing(p).paddocks, tier);
    }

    static boolean tierInUse(List<Map<String, Object>> paddocks, int tier) {
        for (Map<String, Object> paddock : paddocks) if (((Number) paddock.get("tier")).intValue() == tier) return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    static List<Object> vehicles(Map<String, Object> paddock) {
        return (List<Object>) paddock.get("vehicles");
    }

    @SuppressWarnings("unchecked")
    static List<Object> nitrous(Map<String, Object> paddock) {
        return (List<Object>) paddock.get("nitrous");
    }

    /** Takes out the vehicles; their nitrous goes back to the player's pool. */
    static void empty(Map<String, Object> paddock) {
        paddock.put("vehicles", new ArrayList<>(Arrays.asList(null, null, null, null, null, null)));
        paddock.put("nitrous", new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0)));
    }

    static Map<String, Object> find(World.Player p, String uuid) {
        for (World.Garage g : p.garages) {
            Map<String, Object> capture = HomeRoutes.capture(g, uuid);
            if (capture != null) return capture;
        }
        return null;
    }
}
