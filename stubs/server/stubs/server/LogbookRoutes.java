package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's logbook endpoints (Menu tab, logbook): the level leaderboard,
 * a make's history and the choice of the photo shown for a model. A make's history has one entry
 * per model the player has captured; a model's id is that of its first capture, and its photo is
 * the chosen one (World.Player.logbookPhotos) or else that capture's. The level leaderboard ranks
 * every player by xp, levels as the configuration section lists them, in pages from 0 (page -1 is
 * the viewer's page).
 */
final class LogbookRoutes {

    private LogbookRoutes() {}

    static void register(GameServer server) {
        server.route("stats/leaderboard/get", call -> leaderboard(server.world(), call), true);
        server.route("stats/get_make_history", call -> makeData(call.player, Integer.parseInt(call.form.get("makeId"))), true);
        server.route("stats/get_photo_choices", LogbookRoutes::photoChoices, true);
        server.route("stats/set_photo_choice", LogbookRoutes::setPhotoChoice, true);
    }

    /** The player's captures of a make, by model, in capture order. */
    private static Map<Object, List<Map<String, Object>>> models(World.Player p, int makeId) {
        Map<Object, List<Map<String, Object>>> models = new LinkedHashMap<>();
        for (World.Garage garage : p.garages) {
            for (Map<String, Object> capture : garage.captures) {
                if (String.valueOf(makeId).equals(String.valueOf(capture.get("make_id")))) {
                    models.computeIfAbsent(capture.get("model"), k -> new ArrayList<>()).add(capture);
                }
            }
        }
        return models;
    }

    /** A make's history and counts, as stats/get sends them in each make's "data". */
    static Map<String, Object> makeData(World.Player p, int makeId) {
        List<Object> history = new ArrayList<>();
        for (List<Map<String, Object>> captures : models(p, makeId).values()) {
            Map<String, Object> first = captures.get(0);
            int modelId = ((Number) first.get("id")).intValue();
            history.add(Json.obj("uuid", p.logbookPhotos.getOrDefault(modelId, (String) first.get("uuid")),
                "model", first.get("model"), "type_id", modelId, "certified", false, "tiers", Json.list()));
        }
        return Json.obj("history", history, "counts", Json.obj("included_models", MenuRoutes.MODELS_PER_MAKE,
            "certified_model_count", 0, "excluded_model_count", 0));
    }

    /** The captures of the model whose id is type_id ("gmodel"); none for another type. */
    private static List<Map<String, Object>> choices(World.Player p, String type, String typeId) {
        if (!"gmodel".equals(type)) return List.of();
        for (World.Garage garage : p.garages) {
            for (Map<String, Object> capture : garage.captures) {
                if (String.valueOf(capture.get("id")).equals(typeId)) {
                    return models(p, Integer.parseInt(String.valueOf(capture.get("make_id")))).get(capture.get("model"));
                }
            }
        }
        return List.of();
    }

    private static Map<String, Object> photoChoices(GameServer.Call call) {
        List<Map<String, Object>> all = choices(call.player, call.form.get("type"), call.form.get("type_id"));
        int limit = Math.max(1, Integer.parseInt(call.form.get("limit")));
        int page = Integer.parseInt(call.form.get("page"));
        List<Object> captures = new ArrayList<>();
        for (int i = page * limit; i < Math.min(all.size(), (page + 1) * limit); i++) {
            captures.add(Json.obj("capture_id", all.get(i).get("id"), "uuid", all.get(i).get("uuid")));
        }
        return Json.obj("captures", captures, "next_page", (page + 1) * limit < all.size() ? page + 1 : -1);
    }

    private static Map<String, Object> setPhotoChoice(GameServer.Call call) {
        String uuid = call.form.get("uuid");
        for (Map<String, Object> capture : choices(call.player, call.form.get("type"), call.form.get("type_id"))) {
            if (capture.get("uuid").equals(uuid)) {
                call.player.logbookPhotos.put(Integer.parseInt(call.form.get("type_id")), uuid);
                return Json.obj("success", true, "uuid", uuid);
            }
        }
        call.status = 400;
        return Json.obj("error", "not a capture of this model");
    }

    /** The level for xp: 1 plus the number of levels above the first that xp reaches. */
    @SuppressWarnings("unchecked")
    static int level(World world, World.Player p) {
        List<Object> levels = (List<Object>) ((Map<String, Object>) world.section(p, "configuration")).get("levels");
        int level = 1;
        for (int i = 1; i < levels.size(); i++) if (p.xp >= ((Number) levels.get(i)).longValue()) level = i + 1;
        return level;
    }

    private static Map<String, Object> leaderboard(World world, GameServer.Call call) {
        int perPage = Math.max(1, Integer.parseInt(call.form.get("per_page")));
        int page = Integer.parseInt(call.form.get("page"));
        List<World.Player> ranked = new ArrayList<>(world.players.values());
        ranked.sort((a, b) -> a.xp != b.xp ? Long.compare(b.xp, a.xp) : Integer.compare(a.cid, b.cid));
        int viewer = ranked.indexOf(call.player);
        int maxPage = Math.max(0, (ranked.size() - 1) / perPage);
        if (page == -1) page = viewer / perPage;
        page = Math.max(0, Math.min(page, maxPage));
        List<Object> records = new ArrayList<>();
        for (int i = page * perPage; i < Math.min(ranked.size(), (page + 1) * perPage); i++) {
            World.Player p = ranked.get(i);
            records.add(Json.obj("position", i + 1, "cid", p.cid, "charName", p.charName, "avatar", p.avatar,
                "value", "Level " + level(world, p), "progress", " (" + p.xp + " XP)"));
        }
        return Json.obj("records", records, "minPage", 0, "maxPage", maxPage, "thisPage", page, "viewerOnBoard", true);
    }
}
