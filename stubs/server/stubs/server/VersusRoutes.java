package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the game server's 1v1 (versus) races: pink-slip challenges between the world's
 * players (dnd.state.challenges; also sent from a won 5v5 result), the set-up session (track points, tuning, tyres), the race and
 * its result, shares, and the player's and the public 1v1 histories.
 * The race rule: each of the five races goes to the car with more of the stat its track favours
 * (drag strips acceleration, fast tracks speed, the rest handling), plus 0.2 per tuning step; a
 * side's ALLOW adds 0.5 to its own car there, its DENY takes 0.5 from the other car, its BLOCK
 * wins that race outright; a tie goes to the challenged player. Three wins take the loser's car.
 */
public final class VersusRoutes {

    static final String[] TRACKS = {"fast_circuit", "coastal_route", "eighth_drag", "quarter_drag", "twisty_circuit",
        "city_streets", "high_speed_bowl", "interchange_route", "dirt_track", "rallycross_circuit", "city_blocks",
        "country_roads", "bypass_loop"};
    static final String[] WEATHER = {"sunny", "rainy", "cloudy", "mixed", "showers"};
    static final List<String> TYRES = Arrays.asList("STD", "PER", "AS", "OR", "SLK");

    /** A challenge from one player to another, with both sides' set-ups and, once raced, its result. */
    public static final class Challenge {
        public final int id;
        public final int sessionId;
        public final int tier;
        public final World.Player from, to;
        public final Map<String, Object> fromCar, toCar;
        public boolean accepted, expired, cancelled;
        /** Each side's confirmed set-up (track settings, then tuning acceleration/handling/speed), null until confirmed. */
        int[] fromSetUp, toSetUp;
        String fromTyre = "STD", toTyre = "STD";
        /** Set once raced: the race id, and per race whether the challenger won it. */
        int raceId;
        boolean[] fromWins;
        long time;
        World.Player finisher;
        final Set<Integer> dismissed = new HashSet<>(), read = new HashSet<>(), shared = new HashSet<>();

        Challenge(int id, int tier, World.Player from, World.Player to, Map<String, Object> fromCar, Map<String, Object> toCar) {
            this.id = id;
            this.sessionId = 500 + id;
            this.tier = tier;
            this.from = from;
            this.to = to;
            this.fromCar = fromCar;
            this.toCar = toCar;
        }

        boolean raced() {
            return fromWins != null;
        }
    }

    public final List<Challenge> challenges = new ArrayList<>();
    private World world;
    private int nextRaceId = 9000;

    /** Registers the endpoints and builds the world's challenges section from this file's data. */
    void register(GameServer server) {
        world = server.world();
        world.sections.put("challenges", this::section);
        server.onPushedState("challenge_read", (player, sessions) -> {
            for (Challenge c : challenges) if (sessions.contains(String.valueOf(c.sessionId))) c.read.add(player.cid);
            player.touch("racing_configuration");
        });

        server.route("race/versus/challenge/accept", call -> {
            Challenge c = byId(call.form.get("challenge_id"));
            if (c == null || c.to != call.player || c.accepted || c.expired || c.cancelled) return HomeRoutes.refuse(call);
            c.accepted = true;
            touch(c);
            return Json.obj("session", session(c, call.player));
        }, true);
        server.route("race/versus/challenge/decline", call -> {
            Challenge c = byId(call.form.get("challenge_id"));
            if (c == null || c.to != call.player || c.accepted) return HomeRoutes.refuse(call);
            return end(c, call.player);
        }, true);
        server.route("race/versus/challenge/cancel", call -> {
            Challenge c = byId(call.form.get("challenge_id"));
            if (c == null || c.from != call.player || c.raced()) return HomeRoutes.refuse(call);
            return end(c, call.player);
        }, true);
        server.route("race/versus/challenge/dismiss", call -> {
            Challenge c = byId(call.form.get("challenge_id"));
            if (c == null || (c.from != call.player && c.to != call.player)) return HomeRoutes.refuse(call);
            c.dismissed.add(call.player.cid);
            touch(c);
            return Json.obj("success", true);
        }, true);

        // From a won 5v5 result that allows it: the player's 1v1-slot car against the target car of its versus block.
        server.route("race/versus/session/get", call -> {
            Map<String, Object> race = null;
            for (Map<String, Object> r : RacingRoutes.racer(call.player).races) {
                if (String.valueOf(r.get("race_id")).equals(call.form.get("race_id"))) race = r;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> versus = race == null ? null : (Map<String, Object>) race.get("versus");
            if (versus == null || !(Boolean) versus.get("may_send_challenge")) return HomeRoutes.refuse(call);
            int tier = (Integer) race.get("tier_no");
            World.Player other = world.player((Integer) race.get("cid"));
            Map<String, Object> mine = PaddockRoutes.find(call.player, (String) RacingRoutes.slots(call.player, tier).get(5));
            Map<String, Object> theirs = PaddockRoutes.find(other, (String) ((Map<?, ?>) versus.get("target_vehicle")).get("uuid"));
            if (mine == null || theirs == null) return HomeRoutes.refuse(call);
            Challenge c = new Challenge(challenges.size() + 1, tier, call.player, other, mine, theirs);
            challenges.add(c);
            versus.put("may_send_challenge", false);
            versus.put("may_send_challenge_message", "versus_challenge_already_sent");
            touch(c);
            return Json.obj("session", session(c, call.player));
        }, true);
        server.route("race/versus/session/resume", call -> {
            Challenge c = open(call);
            return c == null ? HomeRoutes.refuse(call) : Json.obj("session", session(c, call.player));
        }, true);
        server.route("race/versus/session/cancel", call -> {
            Challenge c = open(call);
            return c == null ? HomeRoutes.refuse(call) : end(c, call.player);
        }, true);
        server.route("race/versus/session/confirm", call -> {
            Challenge c = open(call);
            List<String> tracks = call.form.all("track_settings[]");
            if (c == null || tracks.size() != 5) return HomeRoutes.refuse(call);
            int[] setUp = new int[8];
            int points = 0;
            for (int i = 0; i < 5; i++) {
                setUp[i] = Integer.parseInt(tracks.get(i));
                if (setUp[i] < -2 || setUp[i] > 1) return HomeRoutes.refuse(call);
                points += Math.abs(setUp[i]);
            }
            String[] tuning = {"tuning_acceleration", "tuning_handling", "tuning_speed"};
            int sum = 0;
            for (int i = 0; i < 3; i++) {
                setUp[5 + i] = Integer.parseInt(call.form.get(tuning[i]));
                if (Math.abs(setUp[5 + i]) > 2) return HomeRoutes.refuse(call);
                sum += setUp[5 + i];
            }
            // Both track points are spent (a block costs 2) and the tuning is zero-sum.
            if (points != 2 || sum != 0) return HomeRoutes.refuse(call);
            confirm(c, call.player, setUp);
            return c.raced() ? Json.obj("race_result", result(c, call.player)) : Json.obj("success", true);
        }, true);

        server.route("race/versus/tyres/get", call -> {
            Challenge c = open(call);
            if (c == null) return HomeRoutes.refuse(call);
            Map<String, Object> racing = racing(car(c, call.player));
            int step = (Integer) racing.get("tyre_unlock_step");
            Map<String, Object> config = Json.obj();
            for (int i = 0; i < TYRES.size(); i++) {
                int flags = (i == 0 ? 1 : 0) | (i <= step ? 2 : 0) | (TYRES.get(i).equals(tyre(c, call.player)) ? 4 : 0);
                config.put(TYRES.get(i), flags);
            }
            return Json.obj("tyre_config", Json.list(config), "unlock_step", step);
        }, true);
        server.route("race/versus/tyres/set", call -> {
            Challenge c = open(call);
            int index = TYRES.indexOf(call.form.get("tyre_abbr"));
            if (c == null || index < 0) return HomeRoutes.refuse(call);
            Map<String, Object> racing = racing(car(c, call.player));
            int step = (Integer) racing.get("tyre_unlock_step");
            if (index > step) {
                // Only the next tyre unlocks, once the car has the wins its current step asks for.
                List<?> steps = (List<?>) ((Map<?, ?>) world.section(call.player, "racing")).get("tyre_unlock_steps");
                if (index != step + 1 || step >= steps.size()
                    || (Integer) racing.get("win_count") < (Integer) steps.get(step)) return HomeRoutes.refuse(call);
                racing.put("tyre_unlock_step", index);
                call.player.touch("garages");
            }
            if (c.from == call.player) c.fromTyre = TYRES.get(index);
            else c.toTyre = TYRES.get(index);
            return Json.obj("success", true, "tyre_abbr", TYRES.get(index));
        }, true);

        server.route("race/versus/race/share", call -> {
            for (Challenge c : challenges) {
                if (c.raced() && String.valueOf(c.raceId).equals(call.form.get("race_id"))
                    && (c.from == call.player || c.to == call.player) && c.shared.add(call.player.cid)) {
                    return Json.obj("success", true);
                }
            }
            return HomeRoutes.refuse(call);
        }, true);

        server.route("race/versus/history", call -> {
            List<Challenge> races = new ArrayList<>();
            for (Challenge c : challenges) {
                if (c.raced() && String.valueOf(c.tier).equals(call.form.get("tier"))
                    && (c.from == call.player || c.to == call.player)) races.add(0, c);
            }
            return page(races, call, call.player);
        }, true);
        server.route("race/versus/public_history", call -> {
            List<Challenge> races = new ArrayList<>();
            for (Challenge c : challenges) if (c.raced()) races.add(0, c);
            String after = call.form.get("after");
            if (after == null) return page(races, call, null);
            List<Object> newer = new ArrayList<>();
            for (Challenge c : races) if (c.raceId > Integer.parseInt(after)) newer.add(result(c, c.from));
            return Json.obj("races", newer);
        }, true);
    }

    // ---- test controls ----

    /**
     * A racing car in the player's default garage, with the spec stats the race reads and the
     * racing block (no wins, standard tyres only); returns the capture, whose racing map a test may change.
     */
    public synchronized Map<String, Object> addCar(int cid, String model, String acceleration, String speed, String handling) {
        Map<String, Object> capture = world.addCapture(world.player(cid), 1, 1, model, 1000L);
        capture.put("spec", Json.obj("spec_name", model + " 1.6", "spec_short_name", model, "spec_tier", 1,
            "is_reward", false, "engine_type", "petrol", "engine_tag", "1.6", "engine_power", "100", "engine_torque",
            "150", "drive_type", "FWD", "weight", "1000", "tyre_config", "STD", "upgrade_performance", "0",
            "stats", Json.obj("base", Json.list(acceleration, speed, handling), "added", Json.list("0", "0", "0")),
            "upgrades", Json.obj("applied", Json.list(0, 0, 0, 0)), "other_upgraded_specs", 0, "other_specs", 0));
        capture.put("racing", Json.obj("race_count", 0, "win_count", 0, "last_race", 0,
            "tyres", Json.list(Json.obj("STD", 3, "PER", 0, "AS", 0, "OR", 0, "SLK", 0)), "tyre_unlock_step", 0));
        return capture;
    }

    /** A tier-1 challenge for the receiver's car; the challenger has set up already, or not yet (its card then waits for a resume). */
    public synchronized Challenge challenge(int fromCid, Map<String, Object> fromCar, int toCid, Map<String, Object> toCar,
                                            boolean challengerReady) {
        Challenge c = new Challenge(challenges.size() + 1, 1, world.player(fromCid), world.player(toCid), fromCar, toCar);
        challenges.add(c);
        if (challengerReady) c.fromSetUp = new int[] {1, 1, 0, 0, 0, 0, 0, 0};
        touch(c);
        return c;
    }

    /** The challenged player accepts and sets up (allowing races 1 and 2, no tuning), so the race runs if the challenger is ready. */
    public synchronized void answer(Challenge c) {
        c.accepted = true;
        confirm(c, c.to, new int[] {1, 1, 0, 0, 0, 0, 0, 0});
    }

    /** The player shares the raced challenge to the public timeline, as its summary's share button does. */
    public synchronized void share(Challenge c, int cid) {
        c.shared.add(cid);
    }

    // ---- rules ----

    private void confirm(Challenge c, World.Player player, int[] setUp) {
        if (c.from == player) c.fromSetUp = setUp;
        else c.toSetUp = setUp;
        if (c.fromSetUp != null && c.toSetUp != null) race(c, player);
        touch(c);
    }

    private void race(Challenge c, World.Player finisher) {
        c.fromWins = new boolean[5];
        int wins = 0;
        for (int i = 0; i < 5; i++) {
            int stat = focus(track(c, i));
            double from = stat(c.fromCar, stat) + 0.2 * c.fromSetUp[5 + stat] + (c.fromSetUp[i] == 1 ? 0.5 : 0)
                - (c.toSetUp[i] == -1 ? 0.5 : 0);
            double to = stat(c.toCar, stat) + 0.2 * c.toSetUp[5 + stat] + (c.toSetUp[i] == 1 ? 0.5 : 0)
                - (c.fromSetUp[i] == -1 ? 0.5 : 0);
            c.fromWins[i] = c.fromSetUp[i] == -2 || (c.toSetUp[i] != -2 && from > to);
            if (c.fromWins[i]) wins++;
        }
        c.raceId = nextRaceId++;
        c.time = System.currentTimeMillis() / 1000;
        c.finisher = finisher;
        // The pink slip: the loser's car moves to the winner's default garage.
        World.Player winner = wins >= 3 ? c.from : c.to;
        Map<String, Object> car = wins >= 3 ? c.toCar : c.fromCar;
        for (World.Garage g : (winner == c.from ? c.to : c.from).garages) g.captures.remove(car);
        car.put("playerId", winner.cid);
        car.put("garageId", winner.defaultGarage().id);
        winner.defaultGarage().captures.add(car);
        c.from.touch("garages", "racing_configuration");
        c.to.touch("garages", "racing_configuration");
    }

    /** 0 acceleration, 1 handling, 2 speed (the tuning order). */
    static int focus(String track) {
        if (track.endsWith("_drag")) return 0;
        if (Arrays.asList("fast_circuit", "coastal_route", "high_speed_bowl", "interchange_route", "bypass_loop").contains(track)) return 2;
        return 1;
    }

    static String track(Challenge c, int race) {
        return TRACKS[(c.id * 3 + race) % TRACKS.length];
    }

    /** The car's spec stat (base + added), in the tuning order. */
    static double stat(Map<String, Object> car, int stat) {
        Map<?, ?> stats = (Map<?, ?>) ((Map<?, ?>) car.get("spec")).get("stats");
        int index = new int[] {0, 2, 1}[stat];
        return Double.parseDouble((String) ((List<?>) stats.get("base")).get(index))
            + Double.parseDouble((String) ((List<?>) stats.get("added")).get(index));
    }

    /** A raced challenge the player has not seen the result of: the other side finished it. */
    private static boolean unread(Challenge c, World.Player p) {
        return c.finisher != p && !c.read.contains(p.cid);
    }

    /** The player's 1v1 log state in the tier, as racing_configuration reports it: 0 no races, 1 races, 2 an unread one. */
    int logState(World.Player p, int tier) {
        int state = 0;
        for (Challenge c : challenges) {
            if (c.raced() && c.tier == tier && (c.from == p || c.to == p)) state = Math.max(state, unread(c, p) ? 2 : 1);
        }
        return state;
    }

    // ---- answers ----

    private Object section(World.Player p) {
        List<Object> incoming = new ArrayList<>(), outgoing = new ArrayList<>(), results = new ArrayList<>();
        for (Challenge c : challenges) {
            if (c.from != p && c.to != p) continue;
            if (c.raced()) {
                if (unread(c, p)) results.add(card(c, p));
            } else if (!c.dismissed.contains(p.cid)) {
                (c.to == p ? incoming : outgoing).add(card(c, p));
            }
        }
        return Json.obj("incoming", incoming, "outgoing", outgoing, "results", results);
    }

    private Map<String, Object> card(Challenge c, World.Player p) {
        World.Player other = c.from == p ? c.to : c.from;
        Map<String, Object> car = car(c, other);
        boolean incomplete = !c.raced() && !c.cancelled && !c.expired
            && (c.from == p ? c.fromSetUp == null : c.accepted && c.toSetUp == null);
        Map<String, Object> card = Json.obj("id", c.id, "session_id", c.sessionId, "tier_no", c.tier,
            "is_incoming", c.to == p, "avatar_token", other.avatar, "other_cid", other.cid, "vehicle_name", car.get("model"),
            "vehicle_uuid", car.get("uuid"), "vehicle_upgrade_count", 0, "vehicle_drive_type", "FWD",
            "is_expired", c.expired, "is_cancelled", c.cancelled, "is_incomplete", incomplete,
            "may_cancel", c.from == p && c.toSetUp == null);
        if (c.raced()) card.put("result", result(c, p));
        return card;
    }

    private Map<String, Object> session(Challenge c, World.Player p) {
        List<Object> races = new ArrayList<>();
        for (int i = 0; i < 5; i++) races.add(Json.obj("weather", WEATHER[(c.id + i) % 5], "track", track(c, i)));
        return Json.obj("id", c.sessionId, "tier_no", c.tier, "races", races, "self_vehicle", sessionCar(c, p),
            "other_vehicle", sessionCar(c, c.from == p ? c.to : c.from), "free_cancel", true);
    }

    private Map<String, Object> sessionCar(Challenge c, World.Player p) {
        Map<String, Object> car = car(c, p);
        return Json.obj("uuid", car.get("uuid"), "name", car.get("model"), "drive_type", "FWD", "tyre_abbr", tyre(c, p),
            "acceleration_base", decimal(stat(car, 0)), "acceleration_added", "0.0", "speed_base", decimal(stat(car, 2)),
            "speed_added", "0.0", "handling_base", decimal(stat(car, 1)), "handling_added", "0.0");
    }

    /** The result from the player's side (the challenger's for a spectator). */
    Map<String, Object> result(Challenge c, World.Player p) {
        boolean sender = c.from == p;
        World.Player other = sender ? c.to : c.from;
        int[] self = sender ? c.fromSetUp : c.toSetUp, theirs = sender ? c.toSetUp : c.fromSetUp;
        String[] tactics = {"BLOCK", "DENY", "NONE", "ALLOW"};
        List<Object> races = new ArrayList<>();
        int wins = 0, losses = 0;
        boolean decided = false;
        for (int i = 0; i < 5; i++) {
            boolean win = c.fromWins[i] == sender;
            if (win) wins++;
            else losses++;
            boolean significant = !decided && (wins == 3 || losses == 3);
            decided |= significant;
            races.add(Json.obj("race_no", i + 1, "track", track(c, i), "weather", WEATHER[(c.id + i) % 5],
                "self_tactic", tactics[self[i] + 2], "other_tactic", tactics[theirs[i] + 2], "is_significant", significant,
                "self_time_str", win ? "12.400s" : "12.900s", "other_time_str", win ? "12.900s" : "12.400s",
                "is_win", win, "self_margin", win ? "-0.500s" : "+0.500s"));
        }
        boolean won = wins >= 3;
        Map<String, Object> lost = won == sender ? c.toCar : c.fromCar;
        return Json.obj("race_id", c.raceId, "timestamp", c.time, "tier_no", c.tier, "cid_self", p.cid,
            "cid_other", other.cid, "charname_self", p.charName, "charname_other", other.charName,
            "avatar_self", p.avatar, "avatar_other", other.avatar, "self_vehicle", resultCar(c, p),
            "other_vehicle", resultCar(c, other), "races", races, "is_win", won,
            "exchange", Json.obj("uuid", lost.get("uuid"), "name", lost.get("model"), "acceleration", decimal(stat(lost, 0)),
                "handling", decimal(stat(lost, 1)), "speed", decimal(stat(lost, 2)), "tier_no", c.tier, "last_race_day_id", 0),
            "xp", Json.obj("xp_for_win", won ? 50 : 0, "xp_for_difficulty", 10, "xp_for_dxp", 0,
                "xp_total", p.xp, "xp_next_rank", 100, "xp_ranked_up", false),
            "rep_change", won ? 10 : -5, "in_share_window", !c.shared.contains(p.cid));
    }

    private Map<String, Object> resultCar(Challenge c, World.Player p) {
        Map<String, Object> car = car(c, p);
        int[] setUp = c.from == p ? c.fromSetUp : c.toSetUp;
        return Json.obj("uuid", car.get("uuid"), "name", car.get("model"), "drive_type", "FWD", "tyre_abbr", tyre(c, p),
            "acceleration", decimal(stat(car, 0) + 0.2 * setUp[5]), "handling", decimal(stat(car, 1) + 0.2 * setUp[6]),
            "speed", decimal(stat(car, 2) + 0.2 * setUp[7]));
    }

    /** A page of races: start anchors the first page's newest race, then offset and limit. */
    private Map<String, Object> page(List<Challenge> races, GameServer.Call call, World.Player viewer) {
        int start = Integer.parseInt(call.form.get("start"));
        int offset = Integer.parseInt(call.form.get("offset"));
        int limit = Integer.parseInt(call.form.get("limit"));
        if (start != 0) races.removeIf(c -> c.raceId > start);
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < Math.min(races.size(), offset + limit); i++) {
            page.add(result(races.get(i), viewer == null ? races.get(i).from : viewer));
        }
        return Json.obj("races", page, "load_more", offset + limit < races.size());
    }

    // ---- plumbing ----

    private Map<String, Object> end(Challenge c, World.Player player) {
        c.cancelled = true;
        c.dismissed.add(player.cid);
        touch(c);
        return Json.obj("success", true);
    }

    /** The unraced, live challenge of the posted session, if the player is in it and may set up. */
    private Challenge open(GameServer.Call call) {
        for (Challenge c : challenges) {
            if (String.valueOf(c.sessionId).equals(call.form.get("session_id")) && !c.raced() && !c.cancelled && !c.expired
                && (c.from == call.player || (c.to == call.player && c.accepted))) return c;
        }
        return null;
    }

    private Challenge byId(String id) {
        for (Challenge c : challenges) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    private static Map<String, Object> car(Challenge c, World.Player p) {
        return c.from == p ? c.fromCar : c.toCar;
    }

    private static String tyre(Challenge c, World.Player p) {
        return c.from == p ? c.fromTyre : c.toTyre;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> racing(Map<String, Object> car) {
        return (Map<String, Object>) car.get("racing");
    }

    private static String decimal(double value) {
        return String.format(java.util.Locale.US, "%.1f", value);
    }

    private static void touch(Challenge c) {
        c.from.touch("challenges");
        c.to.touch("challenges");
    }
}
