package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's Home tab endpoints: garages (rename, set default, remove, move,
 * sell, remove and dismiss cars), tutorial dismissal, character rename and the capture sale
 * history, answered from the {@link World}. Changed garages reach the app as dnd state.
 */
final class HomeRoutes {

    private HomeRoutes() {}

    static void register(GameServer server) {
        server.route("garages/rename", call -> {
            World.Garage garage = garage(call.player, call.form.get("garage_id"));
            String name = call.form.get("garage_name");
            if (garage == null || name == null || name.trim().length() < 3 || name.trim().length() > 20) return refuse(call);
            garage.name = name.trim();
            call.player.touch("garages");
            return Json.obj("success", true);
        }, true);

        server.route("garages/setDefault", call -> {
            World.Garage garage = garage(call.player, call.form.get("garage_id"));
            if (garage == null) return refuse(call);
            for (World.Garage g : call.player.garages) g.isDefault = g == garage;
            return Json.obj("success", true, "default_garage_id", garage.id);
        }, true);

        server.route("garages/remove", call -> {
            World.Garage garage = garage(call.player, call.form.get("garage_id"));
            if (garage == null || !garage.captures.isEmpty() || garage.isDefault
                || List.of("free", "free+", "brand", "one-off", "permanent").contains(garage.type)) return refuse(call);
            call.player.garages.remove(garage);
            call.player.touch("garage_order");
            return Json.obj("success", true, "deleted_garage_id", garage.id);
        }, true);

        server.route("garages/moveCars", call -> {
            World.Garage source = garage(call.player, call.form.get("sourceGarage"));
            World.Garage destination = garage(call.player, call.form.get("destinationGarage"));
            if (source == null || destination == null) return refuse(call);
            for (String uuid : call.form.all("moveUUIDs[]")) {
                Map<String, Object> capture = capture(source, uuid);
                if (capture == null || destination.captures.size() >= destination.capacity) continue;
                source.captures.remove(capture);
                capture.put("garageId", destination.id);
                destination.captures.add(capture);
            }
            call.player.touch("garages");
            return Json.obj();
        }, true);

        server.route("garages/sellCars", call -> {
            World.Garage source = garage(call.player, call.form.get("sourceGarage"));
            if (source == null) return refuse(call);
            for (String uuid : call.form.all("sellUUIDs[]")) {
                Map<String, Object> capture = capture(source, uuid);
                // Unpriced and locked cars stay.
                if (capture == null || capture.get("value") == null || Boolean.TRUE.equals(capture.get("locked"))) continue;
                long value = ((Number) capture.get("value")).longValue();
                source.captures.remove(capture);
                call.player.money += value;
                call.player.sales.add(0, Json.obj("uuid", uuid, "make_id", capture.get("make_id"), "model", capture.get("model"),
                    "value", value, "timestamp", System.currentTimeMillis() / 1000));
            }
            call.player.touch("garages", "statbar");
            return Json.obj();
        }, true);

        // Unpriced cars are removed, hidden ones dismissed: either way they leave the garage.
        for (String[] route : new String[][] {{"garages/removeCars", "removeUUIDs[]"}, {"garages/dismissCars", "dismissUUIDs[]"}}) {
            server.route(route[0], call -> {
                World.Garage source = garage(call.player, call.form.get("sourceGarage"));
                if (source == null) return refuse(call);
                for (String uuid : call.form.all(route[1])) source.captures.remove(capture(source, uuid));
                call.player.touch("garages");
                return Json.obj();
            }, true);
        }

        server.route("stats/get_sale_history", call -> {
            List<Map<String, Object>> sold = call.player.sales;
            int offset = Math.min(Integer.parseInt(call.form.get("offset")), sold.size());
            int limit = Integer.parseInt(call.form.get("limit"));
            return Json.obj("history", new ArrayList<>(sold.subList(offset, Math.min(sold.size(), offset + limit))),
                "count", sold.size());
        }, true);

        server.route("tutorial/dismiss", call -> {
            call.player.tutorialSteps.clear();
            call.player.touch("tutorial");
            return Json.obj();
        }, true);

        // The name the player typed, with the number the server keeps after its '#'.
        server.route("settings/rename_character", call -> {
            String name = call.form.get("charName");
            if (name == null || !name.matches("[a-zA-Z0-9 _-]{3,15}") || name.contains("  ")) return refuse(call);
            call.player.charName = name + call.player.charName.substring(call.player.charName.lastIndexOf('#'));
            return Json.obj("newCharName", call.player.charName);
        }, true);
    }

    static World.Garage garage(World.Player player, String id) {
        for (World.Garage garage : player.garages) if (String.valueOf(garage.id).equals(id)) return garage;
        return null;
    }

    static Map<String, Object> capture(World.Garage garage, String uuid) {
        for (Map<String, Object> capture : garage.captures) if (capture.get("uuid").equals(uuid)) return capture;
        return null;
    }

    static Map<String, Object> refuse(GameServer.Call call) {
        call.status = 400;
        return Json.obj("error", "refused");
    }
}
