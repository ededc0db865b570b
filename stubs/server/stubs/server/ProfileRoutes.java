package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the game server's profile and public timeline endpoints: profiles built from the
 * {@link World}'s players, and a timeline with one entry per garage holding captures (entry id =
 * garage id, item id = capture id), newest first. Comments, order, hidden captures, likes and
 * featured captures are kept here. Shared 5v5 and 1v1 races are entries too, and the racing pane
 * shows each paddock's tier and the player's 1v1 wins.
 */
final class ProfileRoutes {

    private static final int RACES = 1000000;

    private ProfileRoutes() {}

    static void register(GameServer server) {
        World world = server.world();
        Map<Integer, String> messages = new HashMap<>();
        Set<Integer> reversed = new HashSet<>();
        Set<Integer> hidden = new HashSet<>();
        // Capture id to the cids that like it, with when.
        Map<Integer, Map<Integer, Long>> likes = new HashMap<>();
        Map<Integer, String> featured = new HashMap<>();
        // Shared races ("m:" 5v5 or "v:" 1v1, race id, sharer's cid); entry and item id are RACES + index.
        List<String> raceKeys = new ArrayList<>();

        class Timeline {
            /** Entries of one player (cid) or everyone (0) at or before a time, newest first. */
            List<Map<String, Object>> rows(World.Player viewer, int cid, long before) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (World.Player p : world.players.values()) {
                    if (cid != 0 && p.cid != cid) continue;
                    for (World.Garage g : p.garages) {
                        List<Object> items = new ArrayList<>();
                        long time = 0;
                        for (Map<String, Object> c : g.captures) {
                            int id = id(c);
                            if (hidden.contains(id) && p != viewer) continue;
                            Map<Integer, Long> liked = likes.getOrDefault(id, new LinkedHashMap<>());
                            items.add(Json.obj("id", id, "name", c.get("model"), "image_token", c.get("uuid"),
                                "image_scope", "public", "featured", c.get("uuid").equals(featured.get(p.cid)),
                                "hidden", hidden.contains(id), "like_count", liked.size(),
                                "viewpoint_liked", liked.containsKey(viewer.cid)));
                            time = Math.max(time, ((Number) c.get("timestamp")).longValue());
                        }
                        if (items.isEmpty() || time > before) continue;
                        if (reversed.contains(g.id)) java.util.Collections.reverse(items);
                        rows.add(Json.obj("id", g.id, "cid", p.cid, "char_name", p.charName, "avatar", p.avatar,
                            "timestamp", time, "message", messages.getOrDefault(g.id, ""), "can_reorder", p == viewer,
                            "reversed", reversed.contains(g.id), "is_viewpoint", p == viewer, "captures", items));
                    }
                    for (Map<String, Object> race : RacingRoutes.racer(p).races) {
                        if (!Boolean.TRUE.equals(race.get("shared"))) continue;
                        Map<?, ?> first = (Map<?, ?>) ((List<?>) race.get("races")).get(0);
                        addRace(rows, viewer, p, "m:" + race.get("race_id") + ":" + p.cid, "5v5 vs " + race.get("char_name"),
                            Json.list(first.get("self_vehicle_uuid")), (Long) race.get("time_sent"), before);
                    }
                    for (VersusRoutes.Challenge c : world.versus.challenges) {
                        if (!c.raced() || !c.shared.contains(p.cid)) continue;
                        Map<String, Object> mine = c.from == p ? c.fromCar : c.toCar, theirs = c.from == p ? c.toCar : c.fromCar;
                        addRace(rows, viewer, p, "v:" + c.raceId + ":" + p.cid, mine.get("model") + " vs " + theirs.get("model"),
                            Json.list(mine.get("uuid"), theirs.get("uuid")), c.time, before);
                    }
                }
                rows.sort((a, b) -> a.get("timestamp").equals(b.get("timestamp")) ? (Integer) b.get("id") - (Integer) a.get("id")
                    : Long.compare((Long) b.get("timestamp"), (Long) a.get("timestamp")));
                return rows;
            }

            /** A shared race's entry, with its one race item, unless hidden from the viewer or later than before. */
            void addRace(List<Map<String, Object>> rows, World.Player viewer, World.Player p, String key, String name,
                         List<Object> images, long time, long before) {
                if (!raceKeys.contains(key)) raceKeys.add(key);
                int id = RACES + raceKeys.indexOf(key);
                if (hidden.contains(id) && p != viewer || time > before) return;
                Map<Integer, Long> liked = likes.getOrDefault(id, new LinkedHashMap<>());
                rows.add(Json.obj("id", id, "cid", p.cid, "char_name", p.charName, "avatar", p.avatar, "timestamp", time,
                    "message", "", "can_reorder", false, "reversed", false, "is_viewpoint", p == viewer,
                    "races", Json.list(Json.obj("id", id, "race_id", Integer.parseInt(key.split(":")[1]),
                        "type", key.startsWith("m") ? "matchmaking" : "versus", "name", name, "image_identifiers", images,
                        "image_scope", "public", "hidden", hidden.contains(id), "like_count", liked.size(),
                        "viewpoint_liked", liked.containsKey(viewer.cid)))));
            }

            /** The sharer and the race (M5 or M1, as the sharer saw it) of a race item id, or null. */
            Object[] race(int id) {
                if (id < RACES || id >= RACES + raceKeys.size()) return null;
                String[] key = raceKeys.get(id - RACES).split(":");
                World.Player p = world.player(Integer.parseInt(key[2]));
                for (Map<String, Object> race : RacingRoutes.racer(p).races) {
                    if (key[0].equals("m") && String.valueOf(race.get("race_id")).equals(key[1])) return new Object[] {p, race};
                }
                for (VersusRoutes.Challenge c : world.versus.challenges) {
                    if (key[0].equals("v") && String.valueOf(c.raceId).equals(key[1])) return new Object[] {p, world.versus.result(c, p)};
                }
                return null;
            }

            /** Page (from 1) of rows, with page and max_page. */
            Map<String, Object> page(List<Map<String, Object>> rows, int page, int size) {
                int max = Math.max(1, (rows.size() + size - 1) / size);
                page = Math.max(1, Math.min(page, max));
                return Json.obj("page", page, "max_page", max,
                    "rows", new ArrayList<>(rows.subList((page - 1) * size, Math.min(rows.size(), page * size))));
            }

            /** The capture with that id and its owner, or null. */
            Object[] capture(int id) {
                for (World.Player p : world.players.values()) {
                    for (World.Garage g : p.garages) {
                        for (Map<String, Object> c : g.captures) if (id(c) == id) return new Object[] {p, g, c};
                    }
                }
                return null;
            }
        }
        Timeline timeline = new Timeline();

        server.route("profiles/get", call -> {
            World.Player p = world.player(number(call.form.get("cid")));
            if (p == null) return HomeRoutes.refuse(call);
            int captures = 0;
            for (World.Garage g : p.garages) captures += g.captures.size();
            List<Object> awards = new ArrayList<>();
            for (Map<String, Object> award : p.awards) {
                if (p == call.player || !Boolean.TRUE.equals(award.get("is_hidden"))) awards.add(award);
            }
            Map<String, Object> page = timeline.page(timeline.rows(call.player, p.cid, Long.MAX_VALUE), 1, 10);
            page.put("following", new ArrayList<>(call.player.following));
            Map<String, Object> profile = Json.obj("self", p == call.player, "bio", p.bio, "character_name", p.charName,
                "nation_id", 1, "area_id", p.showArea ? p.displayAreaId : -1, "avatar", p.avatar,
                "prefer_race_tier", p.raceTier, "stats", Json.obj("level", level(p.xp), "rank", 1,
                    "total_captures", captures, "total_identifications", 0),
                "awards", awards, "racing", racing(world, p, "true".equals(call.form.get("include_versus_wins"))),
                "timeline", page);
            for (World.Garage g : p.garages) {
                for (Map<String, Object> c : g.captures) {
                    if (c.get("uuid").equals(featured.get(p.cid))) {
                        profile.put("feature", Json.obj("uuid", c.get("uuid"), "make_id", c.get("make_id"), "model", c.get("model")));
                    }
                }
            }
            return Json.obj("profile", profile);
        }, true);

        server.route("profile/timeline/get", call -> {
            int size = number(call.form.get("page_size"));
            return timeline.page(timeline.rows(call.player, number(call.form.get("cid")), Long.MAX_VALUE),
                number(call.form.get("page")), size);
        }, true);

        server.route("timeline/public/get", call -> {
            long now = System.currentTimeMillis() / 1000;
            long before = call.form.get("date") == null ? now : Long.parseLong(call.form.get("date"));
            int size = number(call.form.get("page_size"));
            List<Map<String, Object>> rows = timeline.rows(call.player, 0, before);
            int page = number(call.form.get("page"));
            String captureId = call.form.get("entry_capture_id");
            for (int i = 0; captureId != null && i < rows.size(); i++) {
                for (Object item : (List<?>) rows.get(i).get("captures")) {
                    if (captureId.equals(String.valueOf(((Map<?, ?>) item).get("id")))) page = i / size + 1;
                }
            }
            Map<String, Object> answer = timeline.page(rows, page, size);
            answer.put("reference_time", before);
            answer.put("following", new ArrayList<>(call.player.following));
            return answer;
        }, true);

        server.route("timeline/public/inspect", call -> {
            if (call.form.get("race_id") != null) {
                int id = number(call.form.get("race_id"));
                Object[] race = timeline.race(id);
                if (race == null || hidden.contains(id) && race[0] != call.player) return HomeRoutes.refuse(call);
                return Json.obj("race", race[1]);
            }
            Object[] found = timeline.capture(number(call.form.get("capture_id")));
            if (found == null || hidden.contains(id((Map<?, ?>) found[2])) && found[0] != call.player) return HomeRoutes.refuse(call);
            return Json.obj("capture", inspect(world, call.player, found, hidden, likes));
        }, true);

        server.route("timeline/public/like", call -> {
            int id = number(call.form.get("entry_item_id"));
            Object[] found = timeline.capture(id);
            boolean race = id == number(call.form.get("id")) && timeline.race(id) != null;
            if (!race && (found == null || ((World.Garage) found[1]).id != number(call.form.get("id")))) return HomeRoutes.refuse(call);
            Map<Integer, Long> liked = likes.computeIfAbsent(id, k -> new LinkedHashMap<>());
            if (Boolean.parseBoolean(call.form.get("liked"))) liked.put(call.player.cid, System.currentTimeMillis() / 1000);
            else liked.remove(call.player.cid);
            Map<String, Object> answer = Json.obj("success", true, "viewpoint_liked", liked.containsKey(call.player.cid),
                "like_count", liked.size());
            if ("inspect".equals(call.form.get("context")) && !race) answer.put("capture", inspect(world, call.player, found, hidden, likes));
            return answer;
        }, true);

        for (String action : new String[] {"hide", "show"}) {
            server.route("timeline/public/capture/" + action, call -> {
                int id = number(call.form.get("capture_id"));
                Object[] found = timeline.capture(id);
                if (found == null || found[0] != call.player) return HomeRoutes.refuse(call);
                if (action.equals("hide")) hidden.add(id);
                else hidden.remove(id);
                int garageId = ((World.Garage) found[1]).id;
                for (Map<String, Object> row : timeline.rows(call.player, call.player.cid, Long.MAX_VALUE)) {
                    if (row.get("id").equals(garageId)) return Json.obj("success", true, "entry", row);
                }
                return HomeRoutes.refuse(call);
            }, true);
        }

        for (String action : new String[] {"hide", "show"}) {
            server.route("timeline/public/race/" + action, call -> {
                int id = number(call.form.get("race_id"));
                Object[] race = timeline.race(id);
                if (race == null || race[0] != call.player) return HomeRoutes.refuse(call);
                if (action.equals("hide")) hidden.add(id);
                else hidden.remove(id);
                for (Map<String, Object> row : timeline.rows(call.player, call.player.cid, Long.MAX_VALUE)) {
                    if (row.get("id").equals(id)) return Json.obj("success", true, "entry", row);
                }
                return HomeRoutes.refuse(call);
            }, true);
        }

        server.route("profiles/getVersusWins", call -> {
            World.Player p = world.player(number(call.form.get("cid")));
            int tier = number(call.form.get("tier_no"));
            if (p == null || number(call.form.get("season_id")) != 1 || tier < 1 || tier > 5) return HomeRoutes.refuse(call);
            return Json.obj("versus", versusWins(world, p, tier));
        }, true);

        // A 1v1 result as its winner saw it.
        server.route("profiles/getVersusResult", call -> {
            for (VersusRoutes.Challenge c : world.versus.challenges) {
                if (c.raced() && String.valueOf(c.raceId).equals(call.form.get("race_id"))) {
                    return Json.obj("race", world.versus.result(c, winner(c)));
                }
            }
            return HomeRoutes.refuse(call);
        }, true);

        for (String action : new String[] {"setFeaturedCapture", "unsetFeaturedCapture"}) {
            server.route("profiles/" + action, call -> {
                // The featured capture is locked in its garage (GarageItem.locked), so it cannot be sold.
                String uuid = call.form.get("uuid");
                Map<String, Object> capture = null;
                for (World.Garage g : call.player.garages) if (HomeRoutes.capture(g, uuid) != null) capture = HomeRoutes.capture(g, uuid);
                if (capture == null) return HomeRoutes.refuse(call);
                for (World.Garage g : call.player.garages) for (Map<String, Object> c : g.captures) c.put("locked", false);
                capture.put("locked", action.startsWith("set"));
                if (action.startsWith("set")) featured.put(call.player.cid, uuid);
                else featured.remove(call.player.cid, uuid);
                call.player.touch("garages");
                return Json.obj("success", true);
            }, true);
        }

        server.route("timeline/public/annotate", call -> {
            int id = number(call.form.get("id"));
            String message = call.form.get("message");
            World.Garage garage = HomeRoutes.garage(call.player, String.valueOf(id));
            if (garage == null || message == null || message.length() > 180) return HomeRoutes.refuse(call);
            messages.put(id, message.trim());
            return Json.obj("success", true, "message", message.trim());
        }, true);

        server.route("timeline/public/reorder", call -> {
            int id = number(call.form.get("id"));
            if (HomeRoutes.garage(call.player, String.valueOf(id)) == null) return HomeRoutes.refuse(call);
            if (!reversed.remove(id)) reversed.add(id);
            return Json.obj("success", true, "reversed", reversed.contains(id));
        }, true);

        for (String action : new String[] {"follow", "unfollow"}) {
            server.route("timeline/public/" + action, call -> {
                int cid = number(call.form.get("cid"));
                if (world.player(cid) == null || cid == call.player.cid) return HomeRoutes.refuse(call);
                if (action.equals("follow")) call.player.following.add(cid);
                else call.player.following.remove(cid);
                return Json.obj("success", true, "following", new ArrayList<>(call.player.following));
            }, true);
        }

        server.route("timeline/public/following", call -> {
            List<Object> list = new ArrayList<>();
            for (int cid : call.player.following) {
                World.Player p = world.player(cid);
                list.add(Json.obj("cid", p.cid, "name", p.charName, "avatar", p.avatar, "level", level(p.xp), "rank", "Novice",
                    "entry_count", timeline.rows(call.player, p.cid, Long.MAX_VALUE).size(),
                    "last_active", System.currentTimeMillis() / 1000, "reciprocal", p.following.contains(call.player.cid)));
            }
            return Json.obj("following_list", list, "following", new ArrayList<>(call.player.following));
        }, true);

        server.route("profiles/setBio", call -> {
            String bio = call.form.get("bio");
            if (bio == null || bio.length() > 140) return HomeRoutes.refuse(call);
            call.player.bio = bio.trim();
            return Json.obj("bio", call.player.bio);
        }, true);

        server.route("profiles/setDisplayRegion", call -> {
            call.player.showArea = "1".equals(call.form.get("display_region"));
            return Json.obj("area_id", call.player.showArea ? call.player.displayAreaId : -1);
        }, true);

        server.route("profiles/setDefaultRaceTier", call -> {
            int tier = number(call.form.get("tier_no"));
            if (tier < 0 || tier > 5) return HomeRoutes.refuse(call);
            call.player.raceTier = tier;
            return Json.obj("success", true);
        }, true);

        // The avatar must be a square image of 256 px or more; its hash names it under media/avatar.
        server.route("profiles/setAvatar", call -> {
            Form.Part file = call.form.files.get("file");
            java.awt.image.BufferedImage image = file == null ? null
                : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file.data));
            if (image == null || image.getWidth() < 256 || image.getWidth() != image.getHeight()) return HomeRoutes.refuse(call);
            call.player.avatar = Integer.toHexString(java.util.Arrays.hashCode(file.data));
            call.player.touch("profile");
            return Json.obj("avatar", call.player.avatar);
        }, true);

        server.route("profiles/clearAvatar", call -> {
            call.player.avatar = "";
            call.player.touch("profile");
            return Json.obj("success", true);
        }, true);

        server.route("profiles/awards/setVisibility", call -> {
            for (Map<String, Object> award : call.player.awards) {
                if (String.valueOf(award.get("award_id")).equals(call.form.get("award_id"))) {
                    award.put("is_hidden", Boolean.parseBoolean(call.form.get("hidden")));
                    return Json.obj("result", award.get("is_hidden"));
                }
            }
            return HomeRoutes.refuse(call);
        }, true);

        server.route("profiles/report", call -> {
            if (world.player(number(call.form.get("cid"))) == null) return HomeRoutes.refuse(call);
            return Json.obj("success", true);
        }, true);
    }

    /**
     * The profile's racing pane: this season (configuration's season 1) with each tier the player
     * has a paddock in; the default tier is the chosen race tier, else the lowest. With withWins,
     * the default tier's 1v1 wins too.
     */
    private static Map<String, Object> racing(World world, World.Player p, boolean withWins) {
        List<Object> tiers = new ArrayList<>();
        int defaultTier = 0;
        for (int tier = 1; tier <= 5; tier++) {
            List<Object> slots = RacingRoutes.slots(p, tier);
            if (slots == null) {
                tiers.add(null);
                continue;
            }
            if (defaultTier == 0 || tier == p.raceTier) defaultTier = tier;
            List<Object> uuids = new ArrayList<>(), names = new ArrayList<>();
            int power = 0;
            for (Object uuid : slots) {
                Map<String, Object> car = uuid == null ? null : PaddockRoutes.find(p, (String) uuid);
                uuids.add(car == null ? null : uuid);
                names.add(car == null ? null : car.get("model"));
                if (car != null && car.get("spec") != null) power += Integer.parseInt((String) ((Map<?, ?>) car.get("spec")).get("engine_power"));
            }
            tiers.add(Json.obj("total_power", power, "upgrade_count", 0, "matchmade_wins", RacingRoutes.racer(p).stats[tier][0],
                "versus_wins", versusWins(world, p, tier).size(), "vehicle_uuids", uuids, "vehicle_names", names));
        }
        int rank = RacingRoutes.racer(p).rank;
        Map<String, Object> racing = Json.obj("matchmaking_block_tier", 0, "seasons", defaultTier == 0 ? Json.list()
            : Json.list(Json.obj("id", 1, "rank", 0, "week_rank", 0, "top_rep", PaddockRoutes.racing(p).rep,
                "rank_name", rank < 5 ? "Novice" : "Contender", "default_tier", defaultTier, "tiers", tiers)));
        if (withWins && defaultTier != 0) racing.put("versus", versusWins(world, p, defaultTier));
        return racing;
    }

    /** The player's 1v1 wins in the tier, newest first, as [race id, the won car's uuid]. */
    private static List<Object> versusWins(World world, World.Player p, int tier) {
        List<Object> wins = new ArrayList<>();
        for (VersusRoutes.Challenge c : world.versus.challenges) {
            if (c.raced() && c.tier == tier && winner(c) == p) wins.add(0, Json.list(c.raceId, (p == c.from ? c.toCar : c.fromCar).get("uuid")));
        }
        return wins;
    }

    private static World.Player winner(VersusRoutes.Challenge c) {
        int wins = 0;
        for (boolean won : c.fromWins) if (won) wins++;
        return wins >= 3 ? c.from : c.to;
    }

    /** A capture as timeline/public/inspect shows it. */
    private static Map<String, Object> inspect(World world, World.Player viewer, Object[] found, Set<Integer> hidden,
                                               Map<Integer, Map<Integer, Long>> likes) {
        World.Player owner = (World.Player) found[0];
        Map<?, ?> c = (Map<?, ?>) found[2];
        int id = id(c);
        List<Object> likeList = new ArrayList<>();
        Map<Integer, Long> liked = likes.getOrDefault(id, new LinkedHashMap<>());
        for (Map.Entry<Integer, Long> like : liked.entrySet()) {
            likeList.add(Json.obj("id", like.getKey(), "cid", like.getKey(), "charName", world.player(like.getKey()).charName,
                "timestamp", like.getValue()));
        }
        Object value = c.get("value");
        return Json.obj("capture_id", id, "entry_id", ((World.Garage) found[1]).id, "uuid", c.get("uuid"),
            "charName", owner.charName, "name", c.get("model"), "make_name", "", "model_years", "", "value", value == null ? 0 : value,
            "hidden", hidden.contains(id), "is_viewpoint", owner == viewer, "like_count", liked.size(),
            "viewpoint_liked", liked.containsKey(viewer.cid), "likes", likeList);
    }

    /** The level for an xp total, as configuration.levels sets the thresholds. */
    private static int level(long xp) {
        int[] levels = {0, 100, 250, 500, 1000, 2000, 4000, 8000, 16000, 32000};
        int level = 0;
        while (level < levels.length && xp >= levels[level]) level++;
        return level;
    }

    private static int id(Map<?, ?> capture) {
        return ((Number) capture.get("id")).intValue();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
