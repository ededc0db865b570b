package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the game server's Home tab endpoints, answered from the {@link World} and the daily
 * tasks and brand garages kept here. The static register adds the garage calls (rename, set default,
 * remove, move, sell, remove and dismiss cars), tutorial dismissal, character rename and the capture
 * sale history. The constructor adds daily tasks (the daily_tasks section and dailytask/claim), brand
 * garages (the brand_garages and brand_garage_order sections, garages/setAutofill, garages/setMake and
 * garages/moveCarsToBrands), the subscriber's premium/purchaseExtraGarage and the inspect screen's
 * calls (captures/requestRecheck, captures/share, vehicles/requestSpec, garages/confirmSellCars); its
 * public methods are the test controls for tasks, brand garages and shares. Changed garages reach the
 * app as dnd state.
 */
public final class HomeRoutes {

    private final World world;
    /** Daily tasks by cid, as the app reads their definitions. */
    private final Map<Integer, List<Map<String, Object>>> tasks = new LinkedHashMap<>();
    /** Brand garages by cid, as the app reads them. */
    private final Map<Integer, List<Map<String, Object>>> brandGarages = new LinkedHashMap<>();
    /** Uuids of captures shared to the public timeline. */
    public final Set<String> shared = new LinkedHashSet<>();
    private int nextId = 1;

    HomeRoutes(GameServer server) {
        world = server.world();
        world.sections.put("daily_tasks", this::dailyTasks);
        world.sections.put("brand_garages", p -> brandGarages.getOrDefault(p.cid, new ArrayList<>()));
        world.sections.put("brand_garage_order", p -> {
            List<Object> order = new ArrayList<>();
            for (Map<String, Object> g : brandGarages.getOrDefault(p.cid, new ArrayList<>())) order.add(g.get("garage_id"));
            return order;
        });


        // Priced cars go to the brand garage of their make while it has room; the others stay.
        server.route("garages/moveCarsToBrands", call -> {
            World.Garage source = HomeRoutes.garage(call.player, call.form.get("sourceGarage"));
            if (source == null) return HomeRoutes.refuse(call);
            for (String uuid : call.form.all("moveUUIDs[]")) {
                Map<String, Object> capture = HomeRoutes.capture(source, uuid);
                Map<String, Object> brand = capture == null ? null
                    : find(brandGarages.get(call.player.cid), "make_id", String.valueOf(capture.get("make_id")));
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> cars = brand == null ? null : (List<Map<String, Object>>) brand.get("captures");
                if (brand == null || capture.get("value") == null || cars.size() >= (Integer) brand.get("capacity")) continue;
                source.captures.remove(capture);
                capture.put("garageId", brand.get("garage_id"));
                cars.add(capture);
                brand.put("capture_count_real", cars.size());
                brand.put("capture_count_logical", cars.size());
            }
            call.player.touch("garages", "brand_garages");
            return Json.obj();
        }, true);

        // A subscriber's extra garage costs nothing; others buy one through billing.
        server.route("premium/purchaseExtraGarage", call -> {
            if (!call.player.hasSubscription) return HomeRoutes.refuse(call);
            world.addGarage(call.player, "Extra Garage", "subscription", 16);
            return Json.obj("success", true);
        }, true);

        // A completed task's reward is handed over once; a reward capture then stops being the task's.
        server.route("dailytask/claim", call -> {
            Map<String, Object> task = find(tasks.get(call.player.cid), "id", call.form.get("task_id"));
            if (task == null || !(Boolean) task.get("completed") || (Boolean) task.get("rewarded")) return HomeRoutes.refuse(call);
            task.put("rewarded", true);
            for (World.Garage g : call.player.garages) {
                for (Map<String, Object> capture : g.captures) if (task.get("id").equals(capture.get("reward_task_id"))) capture.put("reward_task_id", 0);
            }
            call.player.touch("daily_tasks", "garages");
            return Json.obj("success", true);
        }, true);

        server.route("garages/setAutofill", call -> {
            Map<String, Object> garage = find(brandGarages.get(call.player.cid), "garage_id", call.form.get("garage_id"));
            if (garage == null) return HomeRoutes.refuse(call);
            garage.put("autofill", "1".equals(call.form.get("autofill")));
            return Json.obj("success", true);
        }, true);

        // A brand garage may change its make once, to a make none of the player's brand garages has.
        server.route("garages/setMake", call -> {
            Map<String, Object> garage = find(brandGarages.get(call.player.cid), "garage_id", call.form.get("garage_id"));
            int make = Integer.parseInt(call.form.get("make_id"));
            if (garage == null || (Boolean) garage.get("consumed") || find(brandGarages.get(call.player.cid), "make_id", String.valueOf(make)) != null) {
                return HomeRoutes.refuse(call);
            }
            garage.put("make_id", make);
            garage.put("name", makeName(call.player, make));
            garage.put("consumed", true);
            call.player.touch("brand_garages");
            return Json.obj();
        }, true);

        server.route("captures/requestRecheck", call -> {
            Map<String, Object> capture = capture(call.player, call.form.get("uuid"));
            if (capture == null || !(Boolean) capture.get("hidden") || call.form.get("message") == null) return HomeRoutes.refuse(call);
            capture.put("has_requested_recheck", true);
            call.player.touch("garages");
            return Json.obj("success", true);
        }, true);

        server.route("captures/share", call -> {
            Map<String, Object> capture = capture(call.player, call.form.get("uuid"));
            if (capture == null || capture.get("value") == null) return HomeRoutes.refuse(call);
            shared.add(call.form.get("uuid"));
            return Json.obj("success", true);
        }, true);

        // A priced car gets a racing spec of the tier its value puts it in (one tier per 10,000).
        server.route("vehicles/requestSpec", call -> {
            Map<String, Object> capture = capture(call.player, call.form.get("uuid"));
            if (capture == null || capture.get("value") == null || capture.get("spec") != null) return HomeRoutes.refuse(call);
            long value = ((Number) capture.get("value")).longValue();
            PaddockRoutes.makeRacingVehicle(capture, ((Number) capture.get("id")).intValue(), (int) Math.min(5, 1 + value / 10000));
            call.player.touch("garages");
            return Json.obj("success", true);
        }, true);

        // What selling a car that needs confirming (e.g. an upgraded one) would bring.
        server.route("garages/confirmSellCars", call -> {
            Map<String, Object> capture = capture(call.player, call.form.get("sellUUID"));
            if (capture == null || capture.get("value") == null) return HomeRoutes.refuse(call);
            return Json.obj("success", true, "message", String.format("Selling this car also sells its upgrades. Sell it for £%,d?",
                ((Number) capture.get("value")).longValue()));
        }, true);
    }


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

    /** Test control: a daily task of the player's (reward type 0 = capture, 1 = part); returns it. */
    public synchronized Map<String, Object> addDailyTask(World.Player p, int rewardType, int done, int needed) {
        Map<String, Object> task = Json.obj("id", nextId++, "reward_id", 7, "reward_type", rewardType,
            "requirement_quantity", needed, "requirement_parameter", 0, "completed_quantity", done, "completed", done >= needed,
            "rewarded", false, "title", "Daily Task", "objective", "Capture " + needed + " cars", "banner_name", "",
            "expiry_date", System.currentTimeMillis() / 1000 + 7200, "requirement_type", "none");
        tasks.computeIfAbsent(p.cid, k -> new ArrayList<>()).add(task);
        p.touch("daily_tasks");
        return task;
    }

    /** Test control: a brand garage of that make for the player; returns it. */
    public synchronized Map<String, Object> addBrandGarage(World.Player p, int makeId) {
        Map<String, Object> garage = Json.obj("garage_id", 50000 + nextId++, "cid", p.cid, "default", false,
            "name", makeName(p, makeId), "capacity", 24, "value", 0, "type", "brand", "has_expired", false, "has_expired_timer", 0,
            "capture_count_real", 0, "capture_count_logical", 0, "captures", new ArrayList<>(),
            "make_id", makeId, "consumed", false, "autofill", false);
        brandGarages.computeIfAbsent(p.cid, k -> new ArrayList<>()).add(garage);
        p.touch("brand_garages", "brand_garage_order");
        return garage;
    }

    /** The active task is the first one not yet done; done ones wait to be claimed. */
    private Object dailyTasks(World.Player p) {
        List<Map<String, Object>> mine = tasks.getOrDefault(p.cid, new ArrayList<>());
        int active = 0;
        List<Object> redeemable = new ArrayList<>();
        for (Map<String, Object> task : mine) {
            if (!(Boolean) task.get("completed") && active == 0) active = (Integer) task.get("id");
            if ((Boolean) task.get("completed") && !(Boolean) task.get("rewarded")) redeemable.add(task.get("id"));
        }
        return Json.obj("definitions", mine, "active", active, "delayed", Json.list(), "redeemable", redeemable);
    }

    @SuppressWarnings("unchecked")
    private String makeName(World.Player p, int makeId) {
        for (Object make : (List<Object>) world.section(p, "makes")) {
            if (((Number) ((Map<String, Object>) make).get("id")).intValue() == makeId) return (String) ((Map<String, Object>) make).get("name");
        }
        return null;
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

    private static Map<String, Object> capture(World.Player p, String uuid) {
        for (World.Garage g : p.garages) {
            Map<String, Object> capture = HomeRoutes.capture(g, uuid);
            if (capture != null) return capture;
        }
        return null;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        if (list == null) return null;
        for (Map<String, Object> m : list) if (String.valueOf(m.get(key)).equals(value)) return m;
        return null;
    }
}
