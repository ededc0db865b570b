package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the game server's racing dashboard and matchmade (5v5 / 3v3) race endpoints: the
 * opponent list, sessions, race starts and their results, markRead, share and the 5v5 history,
 * answered from each player's racing record here and the paddocks of PaddockRoutes' one (which
 * also serves the paddock unlock). The racing_stats and racing_configuration sections are built
 * from both records. Opponents are the world's other
 * players with a full paddock in the tier, topped up with generated ones (seeded per tier);
 * a race is won by the vehicle with the higher sum of stats.
 */
public final class RacingRoutes {

    private static final String[] TRACKS = {"fast_circuit", "coastal_route", "eighth_drag", "quarter_drag",
        "twisty_circuit", "city_streets", "high_speed_bowl", "interchange_route", "dirt_track", "rallycross_circuit",
        "city_blocks", "country_roads", "bypass_loop"};
    private static final String[] WEATHER = {"sunny", "rainy", "cloudy", "mixed", "showers"};

    /** A player's racing record. */
    public static final class Racer {
        public int rank = 1;
        public int xp = 0;
        /** Wins, losses and earnings per tier; index 0 holds the totals. */
        final int[][] stats = new int[6][3];
        /** Per tier: the offered opponents (cids), the consumed ones, the session's cid (0 none), refreshes. */
        final Map<Integer, List<Integer>> offers = new HashMap<>();
        final Map<Integer, List<Integer>> consumed = new HashMap<>();
        final Map<Integer, Integer> session = new HashMap<>();
        final Map<Integer, Integer> refreshes = new HashMap<>();
        /** Every race this player took part in, as M5 from its own viewpoint, newest first. */
        final List<Map<String, Object>> races = new ArrayList<>();
    }

    private static final Map<World.Player, Racer> RACERS = new HashMap<>();
    private static int nextRaceId = 1;

    private RacingRoutes() {}

    public static Racer racer(World.Player player) {
        return RACERS.computeIfAbsent(player, k -> new Racer());
    }

    /** The six slots (vehicle uuid or null; slot 5 is the 1v1 slot) of the player's paddock of that tier, or null. */
    public static List<Object> slots(World.Player player, int tier) {
        for (Map<String, Object> paddock : PaddockRoutes.racing(player).paddocks) {
            if (((Number) paddock.get("tier")).intValue() == tier) return PaddockRoutes.vehicles(paddock);
        }
        return null;
    }

    /**
     * Test control: racing vehicles of the tier into the player's default garage and the first
     * free slots of its paddock of that tier (made if missing), each stat the given one (e.g. "20.0", the top of
     * tier 1's band) or random in the band when null; returns their uuids.
     */
    public static List<String> fillPaddock(GameServer server, int cid, int tier, int count, String stat) {
        synchronized (server) {
            World.Player player = server.world().player(cid);
            if (slots(player, tier) == null) PaddockRoutes.addPaddock(player, tier);
            List<Object> slots = slots(player, tier);
            List<String> added = new ArrayList<>();
            Random random = new Random(cid * 7L + tier);
            for (int i = 0; i < 5 && added.size() < count; i++) {
                if (slots.get(i) != null) continue;
                Map<String, Object> capture = racingVehicle(server.world().addCapture(player, 1 + i % 5, 1, "Racer " + (i + 1), 1000L * tier), tier, random);
                if (stat != null) power(capture).replaceAll(base -> stat);
                String uuid = (String) capture.get("uuid");
                slots.set(i, uuid);
                added.add(uuid);
            }
            player.touch("garages", "paddocks");
            return added;
        }
    }

    /**
     * Test control: a 5v5 race of the player's tier paddock against the other's (both full), as raced from the lineup,
     * shared to the timeline or not; returns its M5.
     */
    public static Map<String, Object> addRace(GameServer server, int cid, int otherCid, int tier, boolean shared) {
        synchronized (server) {
            World.Player player = server.world().player(cid);
            List<String> uuids = new ArrayList<>();
            for (Object uuid : slots(player, tier).subList(0, 5)) uuids.add((String) uuid);
            Map<String, Object> race = race(server.world(), player, server.world().player(otherCid), tier, uuids);
            race.put("shared", shared);
            player.touch("statbar", "racing_stats", "racing_configuration");
            return race;
        }
    }

    /** Test control: the tier's offered opponents are its first four generated ones (within the tier's band), not other players. */
    public static void offerGenerated(GameServer server, int cid, int tier) {
        synchronized (server) {
            List<Integer> offers = new ArrayList<>();
            for (int n = 0; n < 4; n++) offers.add(bot(server.world(), tier, n));
            racer(server.world().player(cid)).offers.put(tier, offers);
        }
    }

    /** Test control: another player (full paddock) races the player's paddock of the tier; returns the player's M5 of it. */
    public static Map<String, Object> raceAgainst(GameServer server, int cid, int otherCid, int tier) {
        synchronized (server) {
            addRace(server, otherCid, cid, tier, false);
            World.Player player = server.world().player(cid);
            player.touch("racing_stats", "racing_configuration");
            return racer(player).races.get(0);
        }
    }

    static void register(GameServer server) {
        World world = server.world();
        world.sections.put("racing_stats", p -> {
            Racer racer = racer(p);
            PaddockRoutes.Racing r = PaddockRoutes.racing(p);
            List<Object> seasonValues = new ArrayList<>();
            for (int t = 0; t < racer.stats.length; t++) {
                int[] tier = racer.stats[t], streaks = streaks(racer, t);
                seasonValues.add(Json.obj(
                    "5v5", Json.obj("wins", tier[0], "losses", tier[1], "win_streak", streaks[0], "top_streak", streaks[1], "earnings", tier[2]),
                    "1v1", Json.obj("wins", 0, "losses", 0, "win_streak", 0, "top_streak", 0, "sent_total", 0,
                        "sent_accepted", 0, "received_total", 0, "received_accepted", 0)));
            }
            return Json.obj("rank", racer.rank, "rank_name", racer.rank < 5 ? "Novice" : "Contender", "xp", racer.xp,
                "xp_next", racer.rank * 100, "daily_rep", r.rep, "daily_rep_past", 0, "daily_rep_rank", 0,
                "season_name", "Season 1", "bet_balance", 0, "season_profit", racer.stats[0][2], "season_end", "Sunday",
                "season_week_start", "Monday", "season_values", seasonValues, "skillpoints_free", r.skillpointsFree,
                "skillpoints_paddocks", r.paddocks.size(), "skillpoints_tiers", Json.list(r.skillpointsTiers[0],
                r.skillpointsTiers[1], r.skillpointsTiers[2], r.skillpointsTiers[3], r.skillpointsTiers[4]));
        });
        // Log state per tier, 5v5 then 1v1: 0 no races, 1 races, 2 an unread one.
        world.sections.put("racing_configuration", p -> {
            List<Object> logState = new ArrayList<>();
            for (int tier = 1; tier <= 5; tier++) {
                int state = 0;
                for (Map<String, Object> race : racer(p).races) {
                    if ((int) race.get("tier_no") != tier) continue;
                    state = Math.max(state, Boolean.TRUE.equals(race.get("view_callback")) ? 2 : 1);
                }
                logState.add(Json.list(state, world.versus.logState(p, tier)));
            }
            return Json.obj("use_nitrous_5v5_in", PaddockRoutes.racing(p).useNitrous, "log_state", logState);
        });

        server.route("race/matchmaking/get", call -> {
            Racer racer = racer(call.player);
            int tier = Integer.parseInt(call.form.get("tier"));
            if (slots(call.player, tier) == null) return HomeRoutes.refuse(call);
            List<Integer> shown = List.of();
            if ("1".equals(call.form.get("refresh")) && racer.session.getOrDefault(tier, 0) == 0) {
                racer.refreshes.merge(tier, 1, Integer::sum);
                shown = racer.offers.remove(tier);
            }
            return list(world, call.player, tier, shown == null ? List.of() : shown);
        }, true);

        server.route("race/matchmaking/session/get", call -> {
            Racer racer = racer(call.player);
            int tier = Integer.parseInt(call.form.get("tier"));
            int cid = Integer.parseInt(call.form.get("cid"));
            World.Player other = world.player(cid);
            int session = racer.session.getOrDefault(tier, 0);
            if (!racer.offers.getOrDefault(tier, List.of()).contains(cid) || session != 0 && session != cid
                || racer.consumed.getOrDefault(tier, List.of()).contains(cid) || deposit(tier, cid) > call.player.money) {
                return HomeRoutes.refuse(call);
            }
            racer.session.put(tier, cid);
            boolean is3v3 = racer.rank < 5;
            Random random = new Random(call.player.cid * 31L + cid);
            List<Object> races = new ArrayList<>();
            List<Object> lineup = new ArrayList<>();
            for (int i = 0; i < (is3v3 ? 3 : 5); i++) {
                races.add(Json.obj("weather", WEATHER[random.nextInt(WEATHER.length)], "track", TRACKS[random.nextInt(TRACKS.length)]));
                lineup.add(vehicle(other, (String) slots(other, tier).get(i)));
            }
            return Json.obj("matchmade_session", Json.obj("cid", cid, "tier", tier, "is_3v3", is3v3,
                "char_name", other.charName, "avatar", other.avatar, "races", races, "lineup", lineup, "free_cancel", true));
        }, true);

        server.route("race/matchmaking/session/cancel", call -> {
            Racer racer = racer(call.player);
            int tier = Integer.parseInt(call.form.get("tier"));
            if (racer.session.getOrDefault(tier, 0) != Integer.parseInt(call.form.get("cid"))) return HomeRoutes.refuse(call);
            racer.session.put(tier, 0);
            return Json.obj("success", true);
        }, true);

        server.route("race/matchmaking/race/start", call -> {
            Racer racer = racer(call.player);
            int tier = Integer.parseInt(call.form.get("tier"));
            int cid = Integer.parseInt(call.form.get("cid"));
            List<String> uuids = call.form.all("uuids[]");
            List<Object> paddock = slots(call.player, tier);
            boolean is3v3 = racer.rank < 5;
            if (racer.session.getOrDefault(tier, 0) != cid || uuids.size() != (is3v3 ? 3 : 5)) return HomeRoutes.refuse(call);
            for (String uuid : uuids) {
                if (!paddock.subList(0, 5).contains(uuid) || Collections.frequency(uuids, uuid) > 1) return HomeRoutes.refuse(call);
            }
            Map<String, Object> result = race(world, call.player, world.player(cid), tier, uuids);
            racer.session.put(tier, 0);
            racer.consumed.computeIfAbsent(tier, k -> new ArrayList<>()).add(cid);
            call.player.touch("statbar", "racing_stats", "racing_configuration");
            Map<String, Object> answer = list(world, call.player, tier, List.of());
            answer.put("race_result", result);
            return answer;
        }, true);

        server.route("race/matchmaking/race/markRead", call -> {
            Map<String, Object> race = find(call.player, call.form.get("race_id"));
            if (race == null) return HomeRoutes.refuse(call);
            race.put("view_callback", false);
            call.player.touch("racing_configuration");
            return Json.obj();
        }, true);

        server.route("race/matchmaking/race/share", call -> {
            Map<String, Object> race = find(call.player, call.form.get("race_id"));
            if (race == null || !(boolean) race.get("is_win") || (boolean) race.get("is_3v3")) return HomeRoutes.refuse(call);
            race.put("shared", true);
            return Json.obj();
        }, true);

        server.route("race/matchmaking/history", call -> {
            int tier = Integer.parseInt(call.form.get("tier"));
            boolean outgoing = Boolean.parseBoolean(call.form.get("outgoing"));
            // start anchors the pages at the first page's newest race, so races raced meanwhile do not shift them.
            int start = Integer.parseInt(call.form.get("start"));
            List<Object> races = new ArrayList<>();
            for (Map<String, Object> race : racer(call.player).races) {
                if ((int) race.get("tier_no") == tier && (boolean) race.get("viewpoint_sender") == outgoing
                    && (start == 0 || (int) race.get("race_id") <= start)) races.add(race);
            }
            int offset = Math.min(Integer.parseInt(call.form.get("offset")), races.size());
            int end = Math.min(races.size(), offset + Integer.parseInt(call.form.get("limit")));
            return Json.obj("races", new ArrayList<>(races.subList(offset, end)), "load_more", end < races.size());
        }, true);
    }

    /** The opponent list for a tier: kept until refreshed, which leaves out the ones shown; generated opponents fill it up to four. */
    private static Map<String, Object> list(World world, World.Player player, int tier, List<Integer> shown) {
        Racer racer = racer(player);
        List<Integer> offers = racer.offers.get(tier);
        if (offers == null) {
            List<Integer> pool = new ArrayList<>();
            for (World.Player other : world.players.values()) {
                List<Object> slots = slots(other, tier);
                if (other != player && slots != null && !slots.subList(0, 5).contains(null) && !shown.contains(other.cid)) {
                    pool.add(other.cid);
                }
            }
            Collections.shuffle(pool, new Random(player.cid * 131L + tier * 17L + racer.refreshes.getOrDefault(tier, 0)));
            offers = new ArrayList<>(pool.subList(0, Math.min(4, pool.size())));
            for (int n = racer.refreshes.getOrDefault(tier, 0) * 4; offers.size() < 4; n++) {
                int bot = bot(world, tier, n);
                if (!shown.contains(bot) && !offers.contains(bot)) offers.add(bot);
            }
            racer.offers.put(tier, offers);
        }
        int session = racer.session.getOrDefault(tier, 0);
        List<Object> list = new ArrayList<>();
        for (int cid : offers) {
            World.Player other = world.player(cid);
            Racer them = racer(other);
            list.add(Json.obj("cid", cid, "char_name", other.charName, "avatar", other.avatar, "skill_level", cid % 3,
                "win_count", them.stats[tier][0], "loss_count", them.stats[tier][1], "rank", String.valueOf(them.rank),
                "money_value", 2 * deposit(tier, cid), "deposit_value", deposit(tier, cid), "is_bounty", false,
                "is_session", cid == session, "is_consumed", racer.consumed.getOrDefault(tier, List.of()).contains(cid),
                "rep_multiplier", 1));
        }
        return Json.obj("list", list, "may_refresh", session == 0);
    }

    private static int deposit(int tier, int cid) {
        return 250 * tier * (1 + cid % 3);
    }

    /** The generated opponent number n of a tier, made once: a world player with a full paddock. */
    private static int bot(World world, int tier, int n) {
        String token = "racing-bot-" + tier + "-" + n;
        List<World.Player> found = world.accountsFor("sharedpreferences", token);
        if (!found.isEmpty()) return found.get(0).cid;
        World.Player bot = world.createPlayer(token, "Rival" + tier + n);
        List<Object> slots = PaddockRoutes.vehicles(PaddockRoutes.addPaddock(bot, tier));
        Random random = new Random(tier * 1000L + n);
        for (int i = 0; i < 5; i++) {
            slots.set(i, racingVehicle(world.addCapture(bot, 1 + random.nextInt(5), 1, "Rival car " + (i + 1), 1000L * tier), tier, random).get("uuid"));
        }
        return bot.cid;
    }

    /** Adds the spec (stats within the tier's band, e.g. tier 2: 20-40 each) and racing keys a racing vehicle has. */
    private static Map<String, Object> racingVehicle(Map<String, Object> capture, int tier, Random random) {
        List<Object> stats = new ArrayList<>();
        for (int i = 0; i < 3; i++) stats.add(String.format(Locale.ROOT, "%.1f", 20.0 * (tier - 1) + 1 + random.nextInt(190) / 10.0));
        capture.put("spec", Json.obj("id", capture.get("id"), "spec_name", capture.get("model") + " 1.6", "spec_short_name",
            capture.get("model"), "spec_tier", tier, "is_reward", false, "engine_type", "petrol", "engine_tag", "1.6",
            "engine_power", "120", "engine_torque", "150", "drive_type", "FWD", "weight", "1200", "tyre_config", "STD",
            "upgrade_performance", "0", "stats", Json.obj("base", stats, "added", Json.list("0", "0", "0")),
            "upgrades", Json.obj("applied", Json.list(0, 0, 0, 0)), "other_upgraded_specs", 0, "other_specs", 0));
        capture.put("racing", Json.obj("race_count", 0, "win_count", 0, "last_race", 0,
            "tyres", Json.list(Json.obj("STD", 1 | 2 | 4, "PER", 0, "AS", 0, "OR", 0, "SLK", 0)), "tyre_unlock_step", 0));
        return capture;
    }

    private static Map<String, Object> vehicle(World.Player owner, String uuid) {
        for (World.Garage garage : owner.garages) {
            Map<String, Object> capture = HomeRoutes.capture(garage, uuid);
            if (capture != null) return capture;
        }
        return null;
    }

    /** The base stats (acceleration, speed, handling) of a racing vehicle; their sum decides its races. */
    @SuppressWarnings("unchecked")
    private static List<Object> power(Map<String, Object> vehicle) {
        return (List<Object>) ((Map<String, Object>) ((Map<String, Object>) vehicle.get("spec")).get("stats")).get("base");
    }

    private static double sum(List<Object> stats) {
        double sum = 0;
        for (Object stat : stats) sum += Double.parseDouble((String) stat);
        return sum;
    }

    /** Races the lineup against the opponent's paddock; records it for both; returns the player's M5. */
    private static Map<String, Object> race(World world, World.Player self, World.Player other, int tier, List<String> uuids) {
        Random random = new Random(self.cid * 31L + other.cid);
        List<Object> selfRaces = new ArrayList<>();
        List<Object> otherRaces = new ArrayList<>();
        int wins = 0;
        for (int i = 0; i < uuids.size(); i++) {
            Map<String, Object> mine = vehicle(self, uuids.get(i));
            Map<String, Object> theirs = vehicle(other, (String) slots(other, tier).get(i));
            double selfTime = 90 - sum(power(mine)) / 3;
            double otherTime = 90 - sum(power(theirs)) / 3;
            boolean won = selfTime < otherTime;
            if (won) wins++;
            String weather = WEATHER[random.nextInt(WEATHER.length)];
            String track = TRACKS[random.nextInt(TRACKS.length)];
            selfRaces.add(track(i, track, weather, won, mine, theirs, selfTime, otherTime));
            otherRaces.add(track(i, track, weather, !won, theirs, mine, otherTime, selfTime));
        }
        boolean isWin = wins * 2 > uuids.size();
        int deposit = deposit(tier, other.cid);
        int change = isWin ? 2 * deposit : -deposit;
        self.money += change;
        int raceId = nextRaceId++;
        Map<String, Object> result = result(raceId, self, other, tier, uuids.size() == 3, isWin, change, true, selfRaces);
        result.put("xp", Json.obj("xp_for_wins", 10 * wins, "xp_for_difficulty", 0, "xp_for_dxp", 0,
            "xp_total", record(self, tier, isWin, change, 10 * wins), "xp_next_rank", racer(self).rank * 100, "xp_ranked_up", false));
        if (isWin) result.put("versus", versus(self, other, tier));
        record(other, tier, !isWin, -change, 0);
        racer(other).races.add(0, result(raceId, other, self, tier, uuids.size() == 3, !isWin, -change, false, otherRaces));
        racer(self).races.add(0, result);
        return result;
    }

    /**
     * A won race may challenge the opponent to a 1v1 (race/versus/session/get) for its 1v1-slot car, else the first
     * car it raced, with the player's own 1v1-slot car.
     */
    private static Map<String, Object> versus(World.Player self, World.Player other, int tier) {
        List<Object> theirs = slots(other, tier);
        Map<String, Object> target = theirs.get(5) == null ? null : vehicle(other, (String) theirs.get(5));
        if (target == null) target = vehicle(other, (String) theirs.get(0));
        boolean ready = slots(self, tier).get(5) != null;
        return Json.obj("may_send_challenge", ready, "may_send_challenge_message", ready ? "" : "versus_challenge_vehicle_unavailable",
            "target_vehicle", Json.obj("uuid", target.get("uuid"), "drive_type", "FWD", "upgrade_count", 0, "name", target.get("model")));
    }

    /** The current and the longest run of wins in the tier's races (0: every tier). */
    private static int[] streaks(Racer racer, int tier) {
        int current = -1, run = 0, top = 0;
        for (Map<String, Object> race : racer.races) {
            if (tier != 0 && (int) race.get("tier_no") != tier) continue;
            if ((boolean) race.get("is_win")) {
                top = Math.max(top, ++run);
            } else {
                if (current < 0) current = run;
                run = 0;
            }
        }
        return new int[] {current < 0 ? run : current, top};
    }

    /** Adds a race to a racer's stats and XP; returns the XP total. */
    private static int record(World.Player player, int tier, boolean won, int change, int xp) {
        Racer racer = racer(player);
        for (int[] stats : new int[][] {racer.stats[0], racer.stats[tier]}) {
            stats[won ? 0 : 1]++;
            stats[2] += Math.max(change, 0);
        }
        racer.xp += xp;
        return racer.xp;
    }

    private static Map<String, Object> result(int raceId, World.Player self, World.Player other, int tier, boolean is3v3,
            boolean isWin, int change, boolean sender, List<Object> races) {
        Racer them = racer(other);
        return Json.obj("race_id", raceId, "viewpoint_sender", sender, "viewpoint_external", false, "tier_no", tier,
            "is_3v3", is3v3, "char_name", other.charName, "cid", other.cid, "avatar_url", other.avatar, "skill_level", other.cid % 3,
            "rank", String.valueOf(them.rank), "is_win", isWin, "win_count", them.stats[tier][0], "loss_count", them.stats[tier][1],
            "money_change", change, "money_value", Math.abs(change), "time_sent", System.currentTimeMillis() / 1000,
            "view_callback", true, "rep_change", isWin ? 5 : 0, "viewpoint_char_name", self.charName,
            "viewpoint_avatar_url", self.avatar, "viewpoint_cid", self.cid, "in_share_window", sender, "races", races);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> track(int i, String track, String weather, boolean won, Map<String, Object> self,
            Map<String, Object> other, double selfTime, double otherTime) {
        Map<String, Object> selfSpec = (Map<String, Object>) self.get("spec");
        Map<String, Object> otherSpec = (Map<String, Object>) other.get("spec");
        return Json.obj("race_no", i + 1, "track", track, "weather", weather, "self_win", won,
            "self_vehicle_uuid", self.get("uuid"), "other_vehicle_uuid", other.get("uuid"),
            "self_time_str", String.format(Locale.ROOT, "%.2fs", selfTime), "other_time_str", String.format(Locale.ROOT, "%.2fs", otherTime),
            "self_margin_str", String.format(Locale.ROOT, "%+.2fs", selfTime - otherTime), "self_vehicle_title", selfSpec.get("spec_short_name"),
            "other_vehicle_title", otherSpec.get("spec_short_name"), "self_vehicle_drivetype", selfSpec.get("drive_type"),
            "other_vehicle_drivetype", otherSpec.get("drive_type"), "self_vehicle_tyre_abbr", "STD", "other_vehicle_tyre_abbr", "STD",
            "self_vehicle_upgrade_count", 0, "other_vehicle_upgrade_count", 0, "self_nitrous", false, "other_nitrous", false);
    }

    private static Map<String, Object> find(World.Player player, String raceId) {
        for (Map<String, Object> race : racer(player).races) {
            if (String.valueOf(race.get("race_id")).equals(raceId)) return race;
        }
        return null;
    }
}
