package stubs.server;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the game server's dealership pricing endpoints (the Menu tab's DealershipFragment).
 * A dealership is offered other players' unpriced captures of its make, newest first, less those it
 * has priced or passed; dealership/get answers one (with uuid and make_id: the same capture's models
 * of another make), and sends the report reasons. Each make has two models, one with trims and one
 * with a spec level. confirmPrice values a model by year and spec; price sets the capture's value
 * and model, but refuses a bid whose year is outside the model's years; report passes the capture.
 */
final class DealershipRoutes {

    private static final String[][] MODELS = {{"Fiesta", "Focus"}, {"Corsa", "Astra"}, {"1 Series", "3 Series"},
        {"A3", "A4"}, {"Yaris", "Corolla"}};

    /** Uuids each dealership has priced or passed, by dealership id. */
    private final Map<Integer, Set<Object>> resolved = new LinkedHashMap<>();

    static void register(GameServer server) {
        DealershipRoutes routes = new DealershipRoutes();
        World world = server.world();
        server.route("dealership/get", call -> routes.get(world, call), true);
        server.route("dealership/confirmPrice", DealershipRoutes::confirmPrice, true);
        server.route("dealership/price", call -> routes.price(world, call), true);
        server.route("dealership/report", call -> routes.report(world, call), true);
        world.sections.put("dealership_report_reasons", p -> Json.list(
            Json.obj("id", 1, "question", "", "description", "Not a car"),
            Json.obj("id", 2, "question", "What is wrong with the picture?", "description", "Bad picture")));
    }

    private static int year() {
        return java.time.Year.now().getValue();
    }

    /** The make's models as the app reads them: the first a hatchback with trims, the second a saloon or estate. */
    private static List<Object> models(int make) {
        int now = year();
        List<Object> models = Json.list();
        for (int i = 0; i < 2; i++) {
            int id = make * 10 + i;
            Map<String, Object> model = Json.obj("gmodel_id", id, "model_id", id, "region", "uk", "storage_key", "m" + id,
                "name", MODELS[make - 1][i], "spec_enabled", i == 1, "make_id", make, "body_type_id", i + 1,
                "alt_body_type_id", i == 1 ? 3 : 0, "year_start", now - 8 - 6 * i, "year_end", now - 3 * i,
                "is_old", false, "uses_price_range", false);
            if (i == 0) {
                model.put("specs", Json.list(Json.obj("id", id * 10 + 1, "name", "Base", "engine", "1.2", "power", "75"),
                    Json.obj("id", id * 10 + 2, "name", "Sport", "engine", "1.6", "power", "180")));
                model.put("specs_default_index", 0);
            }
            models.add(model);
        }
        return models;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> model(String id) {
        int modelId = Integer.parseInt(id);
        if (modelId / 10 < 1 || modelId / 10 > MODELS.length || modelId % 10 > 1) return null;
        return (Map<String, Object>) models(modelId / 10).get(modelId % 10);
    }

    /** The player's dealership named by dealership_id (MenuRoutes keeps them); null (and 404) for none. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> dealership(World world, GameServer.Call call) {
        for (Map<String, Object> d : (List<Map<String, Object>>) world.section(call.player, "dealerships")) {
            if (String.valueOf(d.get("id")).equals(call.form.get("dealership_id"))) return d;
        }
        call.status = 404;
        return null;
    }

    /** The capture this dealership is offered: named by uuid, else the newest it has not resolved. */
    private Map<String, Object> capture(World world, World.Player dealer, Map<String, Object> dealership, String uuid) {
        Map<String, Object> found = null;
        Set<Object> done = resolved.getOrDefault((Integer) dealership.get("id"), new HashSet<>());
        for (World.Player p : world.players.values()) {
            if (p == dealer) continue;
            for (World.Garage garage : p.garages) {
                for (Map<String, Object> c : garage.captures) {
                    if (uuid != null ? uuid.equals(c.get("uuid")) : c.get("value") == null && !done.contains(c.get("uuid"))
                        && dealership.get("make_id").equals(c.get("make_id"))
                        && (found == null || (Long) c.get("id") > (Long) found.get("id"))) found = c;
                }
            }
        }
        return found;
    }

    private Map<String, Object> get(World world, GameServer.Call call) {
        Map<String, Object> dealership = dealership(world, call);
        if (dealership == null) return Json.obj("error", "no such dealership");
        Map<String, Object> capture = capture(world, call.player, dealership, call.form.get("uuid"));
        if (capture == null) return Json.obj();
        int make = call.form.get("make_id") != null ? Integer.parseInt(call.form.get("make_id")) : (Integer) dealership.get("make_id");
        if (make < 1 || make > MODELS.length) return Json.obj("error", "no such make");
        int body = (Integer) capture.get("body_type_id");
        call.player.touch("dealership_report_reasons");
        return Json.obj("uuid", capture.get("uuid"), "note", capture.getOrDefault("note", ""), "make_id", make,
            "body_id", body, "min_year", year() - 10, "max_year", year(), "default_all_models", body > 3,
            "models", models(make));
    }

    /** Newer years and higher specs are worth more; a trim adds its power. */
    private static Map<String, Object> confirmPrice(GameServer.Call call) {
        Map<String, Object> model = model(call.form.get("model_id"));
        if (model == null) {
            call.status = 404;
            return Json.obj("error", "no such model");
        }
        int year = Integer.parseInt(call.form.get("year"));
        int spec = Integer.parseInt(call.form.get("spec"));
        int specId = Integer.parseInt(call.form.get("spec_id"));
        long price = Math.max(250, 8000 - 500L * (year() - year) + 100L * spec + 500L * (specId % 10));
        return Json.obj("price", price, "name", year + " " + model.get("name"));
    }

    private Map<String, Object> price(World world, GameServer.Call call) {
        Map<String, Object> dealership = dealership(world, call);
        Map<String, Object> capture = dealership == null ? null : capture(world, call.player, dealership, call.form.get("uuid"));
        Map<String, Object> model = model(call.form.get("model_id"));
        if (capture == null || model == null || capture.get("value") != null) {
            call.status = 404;
            return Json.obj("error", "nothing to price");
        }
        int year = Integer.parseInt(call.form.get("year"));
        if ("bid".equals(call.form.get("resolution"))
            && (year < (Integer) model.get("year_start") || year > (Integer) model.get("year_end"))) {
            return Json.obj("dnd", Json.obj("alert", "The " + model.get("name") + " was made from " + model.get("year_start")
                + " to " + model.get("year_end") + ": bid within those years."));
        }
        capture.put("value", confirmPrice(call).get("price"));
        capture.put("model", model.get("name"));
        resolved.computeIfAbsent((Integer) dealership.get("id"), k -> new HashSet<>()).add(capture.get("uuid"));
        world.player(((Number) capture.get("playerId")).intValue()).touch("garages");
        return Json.obj("success", true);
    }

    private Map<String, Object> report(World world, GameServer.Call call) {
        Map<String, Object> dealership = dealership(world, call);
        Map<String, Object> capture = dealership == null ? null : capture(world, call.player, dealership, call.form.get("uuid"));
        if (capture == null || !List.of("1", "2").contains(call.form.get("reason_id"))) {
            call.status = 404;
            return Json.obj("error", "no such capture or reason");
        }
        resolved.computeIfAbsent((Integer) dealership.get("id"), k -> new HashSet<>()).add(capture.get("uuid"));
        return Json.obj("success", true);
    }
}
