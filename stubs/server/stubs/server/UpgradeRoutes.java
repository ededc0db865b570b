package stubs.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's capture tools, which InspectCaptureActivity's racing pane opens:
 * a vehicle's upgrades (vehicles/getUpgrades, applyUpgrade, removeUpgrade) and its spec
 * (vehicles/getSpecsForChange, changeSpec); and for the staff picks section of dnd.state. A
 * capture's model comes in three specs (tiers 1 to 3); parts are fitted per spec. Fitting a part
 * uses one of that part from the player's inventory and costs money; taking it off sells it for
 * gold; a part that needs another is fitted only after it (the racing section, built by
 * PaddockRoutes, gains the Turbo Manifold, which needs the Turbo Kit). The spec the app holds (its
 * stats and upgrade counts) reaches it in the garages section.
 */
public final class UpgradeRoutes {

    static final String[] ENGINES = {"1.4", "1.6", "2.0T"};
    static final String[] POWER = {"90", "120", "180"};
    /**
     * The parts (inventory type ids; PaddockRoutes' racing section names 1 and 2, this file adds 3): id, answer key, name,
     * stat index (0 acceleration, 1 top speed, 2 handling), the part it needs fitted first (0 none).
     */
    static final Object[][] PARTS = {{1, "turbo", "Turbo Kit", 0, 0}, {2, "brakes", "Brake Pads", 2, 0}, {3, "turbo", "Turbo Manifold", 0, 1}};
    static final String PART_STAT = "2.5";
    static final String[] KEYS = {"bolton", "turbo", "body", "suspension", "brakes", "drivetrain", "engine", "ev"};
    /** Fitted part ids by "uuid/spec id". */
    private static final Map<String, List<Integer>> FITTED = new HashMap<>();
    /** The staff picks every player is sent. */
    private static final List<Map<String, Object>> PICKS = new ArrayList<>();
    private static int nextPickId = 1;

    private UpgradeRoutes() {}

    static void register(GameServer server) {
        server.world().sections.put("staffpicks", p -> PICKS);
        // PaddockRoutes registers its racing section first.
        java.util.function.Function<World.Player, Object> racing = server.world().sections.get("racing");
        server.world().sections.put("racing", p -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> section = (Map<String, Object>) racing.apply(p);
            @SuppressWarnings("unchecked")
            List<Object> parts = (List<Object>) section.get("upgrade_parts");
            parts.add(Json.obj("id", 3, "name", "Turbo Manifold", "short_name", "Manifold", "description", "Turbo Manifold",
                "category", "TURBO", "acceleration", 0.5, "speed", 0.5, "handling", 0.5, "inventory_dimensions", "1x1", "level", 1,
                "previous_part_id", 0, "required_part_id", 1, "gold_values", Json.list(10, 20, 30, 40, 50)));
            return section;
        });

        server.route("vehicles/getUpgrades", call -> {
            Map<String, Object> capture = vehicle(call);
            return capture == null ? HomeRoutes.refuse(call) : upgrades(call.player, capture);
        }, true);

        // Fits a part the player holds, for the spec tier's price in money.
        server.route("vehicles/applyUpgrade", call -> {
            Map<String, Object> capture = vehicle(call);
            int part = Integer.parseInt(call.form.get("part_id"));
            Map<String, Object> item = capture == null ? null : item(call.player, part);
            List<Integer> fitted = capture == null ? null : fitted(capture);
            if (item == null || fitted.contains(part) || call.player.money < cost(capture) || !fitted.containsAll(needs(part))) {
                return HomeRoutes.refuse(call);
            }
            call.player.items.remove(item);
            call.player.money -= cost(capture);
            fitted.add(part);
            refit(capture);
            call.player.touch("garages", "statbar", "inventory");
            return upgrades(call.player, capture);
        }, true);

        // Takes a fitted part off and sells it for gold.
        server.route("vehicles/removeUpgrade", call -> {
            Map<String, Object> capture = vehicle(call);
            int part = Integer.parseInt(call.form.get("part_id"));
            if (capture == null || neededBy(part, fitted(capture)) != null || !fitted(capture).remove(Integer.valueOf(part))) {
                return HomeRoutes.refuse(call);
            }
            call.player.gold += gold(capture);
            refit(capture);
            call.player.touch("garages", "statbar");
            return upgrades(call.player, capture);
        }, true);

        server.route("vehicles/getSpecsForChange", call -> {
            Map<String, Object> capture = vehicle(call);
            if (capture == null) return HomeRoutes.refuse(call);
            List<Object> specs = new ArrayList<>();
            for (int i = 0; i < ENGINES.length; i++) {
                specs.add(Json.obj("id", specId(capture, i), "tier", i + 1, "name", capture.get("model") + " " + ENGINES[i],
                    "power", POWER[i], "power_units", "bhp", "weight", "1100", "weight_units", "kg", "torque", POWER[i],
                    "torque_units", "Nm", "tag", "Petrol\nFWD", "switch_cost", switchCost(i), "has_upgrades",
                    !FITTED.getOrDefault(capture.get("uuid") + "/" + specId(capture, i), List.of()).isEmpty(),
                    "is_reward", false, "is_unlocked", true, "selected", specId(capture, i) == specId(capture, index(capture))));
            }
            return Json.obj("specs", specs);
        }, true);

        // Switching costs the new spec's price; parts stay with the spec they were fitted to.
        server.route("vehicles/changeSpec", call -> {
            Map<String, Object> capture = vehicle(call);
            int index = capture == null ? -1 : (int) (Long.parseLong(call.form.get("spec_id")) - specId(capture, 0));
            if (index < 0 || index >= ENGINES.length || call.player.money < switchCost(index)) return HomeRoutes.refuse(call);
            call.player.money -= switchCost(index);
            capture.put("spec", spec(capture, index));
            call.player.touch("garages", "statbar");
            return Json.obj("success", true);
        }, true);
    }

    /** Test control: gives the player's capture the model's spec of that index (0 to 2, tiers 1 to 3), with these parts fitted. */
    public static void fitSpec(GameServer server, int cid, String uuid, int index, Integer... parts) {
        synchronized (server) {
            World.Player player = server.world().player(cid);
            Map<String, Object> capture = PaddockRoutes.find(player, uuid);
            FITTED.put(uuid + "/" + specId(capture, index), new ArrayList<>(List.of(parts)));
            capture.put("spec", spec(capture, index));
            player.touch("garages");
        }
    }

    /** Test control: a staff pick of the player's capture (with its spec, if it has one), with a story; returns its id. */
    public static int addStaffPick(GameServer server, int cid, String uuid, String story) {
        synchronized (server) {
            World.Player player = server.world().player(cid);
            Map<String, Object> capture = PaddockRoutes.find(player, uuid);
            long now = System.currentTimeMillis() / 1000;
            Map<String, Object> pick = Json.obj("pick_id", nextPickId++, "cid", cid, "charName", player.charName,
                "model", Json.obj("gmodel_id", 0, "model_id", 0, "region", "GB", "storage_key", "", "name", capture.get("model"),
                    "spec_enabled", false, "make_id", capture.get("make_id"), "body_type_id", capture.get("body_type_id"),
                    "alt_body_type_id", 0, "year_start", 2008, "year_end", 2017), "spec", capture.get("spec"),
                "story_text", story, "taken_timestamp", now, "update_timestamp", now, "sort_timestamp", now);
            PICKS.add(pick);
            for (World.Player p : server.world().players.values()) p.touch("staffpicks");
            return (Integer) pick.get("pick_id");
        }
    }

    /** Test control: takes every staff pick down. */
    public static void clearStaffPicks(GameServer server) {
        synchronized (server) {
            PICKS.clear();
            for (World.Player p : server.world().players.values()) p.touch("staffpicks");
        }
    }

    private static Map<String, Object> vehicle(GameServer.Call call) {
        Map<String, Object> capture = PaddockRoutes.find(call.player, call.form.get("uuid"));
        return capture == null || !(capture.get("spec") instanceof Map) ? null : capture;
    }

    /** The parts by category, as the app reads them, for the capture's spec and the player's inventory. */
    private static Map<String, Object> upgrades(World.Player player, Map<String, Object> capture) {
        Map<String, Object> answer = Json.obj("uuid", capture.get("uuid"));
        for (String key : KEYS) answer.put(key, Json.list());
        List<Integer> fitted = fitted(capture);
        for (Object[] part : PARTS) {
            int id = (Integer) part[0];
            int quantity = 0;
            for (Map<String, Object> item : player.items) if (((Number) item.get("type_id")).intValue() == id) quantity++;
            boolean installed = fitted.contains(id);
            String requires = fitted.containsAll(needs(id)) ? null : name((Integer) part[4]);
            String requiredFor = installed ? neededBy(id, fitted) : null;
            List<Object> stats = Json.list("0", "0", "0");
            stats.set((Integer) part[3], PART_STAT);
            @SuppressWarnings("unchecked")
            List<Object> category = (List<Object>) answer.get((String) part[1]);
            category.add(Json.obj("part_id", id, "name", part[2], "quantity", quantity, "description", part[2] + " for tier " + tier(capture),
                "level", 1, "is_installed", installed, "can_install", !installed && quantity > 0, "can_uninstall", installed,
                "uninstall_value", gold(capture), "install_cost", cost(capture), "install_stat_value", stats,
                "uninstall_stat_value", stats, "required_for_part", requiredFor, "requires_part", requires,
                "install_toast", requires == null ? "none" : "requires", "uninstall_toast", requiredFor == null ? "none" : "required"));
        }
        return answer;
    }

    /** The parts that must be fitted before this one. */
    private static List<Integer> needs(int part) {
        for (Object[] each : PARTS) if ((Integer) each[0] == part && (Integer) each[4] != 0) return List.of((Integer) each[4]);
        return List.of();
    }

    /** The name of a fitted part that needs this one, or null. */
    private static String neededBy(int part, List<Integer> fitted) {
        for (int other : fitted) if (needs(other).contains(part)) return name(other);
        return null;
    }

    private static String name(int part) {
        for (Object[] each : PARTS) if ((Integer) each[0] == part) return (String) each[2];
        return null;
    }

    private static Map<String, Object> item(World.Player player, int part) {
        for (Map<String, Object> item : player.items) if (((Number) item.get("type_id")).intValue() == part) return item;
        return null;
    }

    private static List<Integer> fitted(Map<String, Object> capture) {
        return FITTED.computeIfAbsent(capture.get("uuid") + "/" + ((Map<?, ?>) capture.get("spec")).get("id"), k -> new ArrayList<>());
    }

    /** Sends the capture's spec again with the stats and counts of the parts now fitted. */
    private static void refit(Map<String, Object> capture) {
        capture.put("spec", spec(capture, index(capture)));
    }

    /** The spec of that index with the parts fitted to it: base stats within its tier's band, added stats from the parts. */
    static Map<String, Object> spec(Map<String, Object> capture, int index) {
        String base = (20 * index + 10) + ".0";
        BigDecimal[] added = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        int[] applied = new int[4];
        int otherUpgraded = 0;
        for (int i = 0; i < ENGINES.length; i++) {
            List<Integer> parts = FITTED.getOrDefault(capture.get("uuid") + "/" + specId(capture, i), List.of());
            if (i != index && !parts.isEmpty()) otherUpgraded++;
            for (Object[] part : PARTS) {
                if (i != index || !parts.contains((Integer) part[0])) continue;
                int stat = (Integer) part[3];
                added[stat] = added[stat].add(new BigDecimal(PART_STAT));
                // applied counts run acceleration, top speed, handling like the stats.
                applied[stat]++;
            }
        }
        String name = capture.get("model") + " " + ENGINES[index];
        return Json.obj("id", specId(capture, index), "spec_name", name, "spec_short_name", name, "spec_tier", index + 1,
            "is_reward", false, "engine_type", "petrol", "engine_tag", ENGINES[index], "engine_power", POWER[index] + "bhp",
            "engine_torque", POWER[index] + "Nm", "drive_type", "FWD", "weight", "1100kg", "tyre_config", "STD",
            "upgrade_performance", "+" + added[0].add(added[1]).add(added[2]),
            "stats", Json.obj("base", Json.list(base, base, base), "added", Json.list(added[0].toString(), added[1].toString(), added[2].toString())),
            "upgrades", Json.obj("applied", Json.list(applied[0], applied[1], applied[2], applied[3])),
            "other_upgraded_specs", otherUpgraded, "other_specs", ENGINES.length - 1);
    }

    static int specId(Map<String, Object> capture, int index) {
        return (int) (((Number) capture.get("id")).longValue() * 10 + index + 1);
    }

    static int index(Map<String, Object> capture) {
        return ((Number) ((Map<?, ?>) capture.get("spec")).get("id")).intValue() - specId(capture, 0);
    }

    static int tier(Map<String, Object> capture) {
        return index(capture) + 1;
    }

    static int cost(Map<String, Object> capture) {
        return 250 * tier(capture);
    }

    static int gold(Map<String, Object> capture) {
        return 5 * tier(capture);
    }

    static int switchCost(int index) {
        return 1000 * (index + 1);
    }
}
