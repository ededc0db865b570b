package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's Menu tab endpoints: settings (rename, notification types),
 * support tickets and wanted lists. Each player's tickets and lists are kept here by cid, and the
 * "support" and "wanted_list_captures" state sections are built from them. A wanted list item is completed once the player's
 * garages hold a capture of its make and body type (on a hand-in list, made for players of
 * HAND_IN_XP, once such a capture is handed in and leaves the garage); a passed list is replaced
 * at once, a claimed one pays out and waits for the next day's list; earlier lists are the history.
 * transactions/get lists garage sales and claimed lists. The logbook (stats/get) is counted from the
 * player's captures, with MODELS_PER_MAKE models to collect in each make. Dealerships: the first
 * is free for a make available free, others cost the make's price; a dealership's pending_now
 * counts other players' unpriced captures of its make, and it waits while that is above 0 and it
 * is not snoozed. A player is placed in the area (of World's "locations") nearest the fix sent
 * to location/update or /provide, if within NEAR degrees (a fix elsewhere in the nation leaves the
 * region unresolved, one outside it excludes the player), or in a visited area chosen with
 * location/set; leaderboard/get ranks the
 * players of a nation (1) or area by money or by distinct models captured, in pages from 0
 * (page -1 is the viewer's page).
 */
final class MenuRoutes {

    /** The configuration push_settings key of each notification type the app sends as notificationId_N. */
    private static final Map<String, String> PUSH_TYPES = Map.of(
        "1", "price_capture", "2", "dealership_waiting", "5", "versus_event", "6", "paddock_service");

    private static final class Ticket {
        final int id;
        final String message;
        final long timestamp = now();
        String status = "open";
        boolean read = true;
        final List<Object> replies = new ArrayList<>();

        Ticket(int id, String message) {
            this.id = id;
            this.message = message;
        }
    }

    private static final String[] MODELS = {"Fiesta", "Corsa", "3 Series", "A3", "Yaris"};
    private static final long REWARD_PER_ITEM = 500;
    static final int MODELS_PER_MAKE = 10;

    /** Lists made for players with this much xp (level 5 of World's configuration levels) need captures handed in. */
    private static final long HAND_IN_XP = 1000;

    private static final class WantedList {
        final int id;
        final long timestamp = now();
        /** 0 incomplete, 1 complete, 2 passed. */
        int state;
        /** Items as the app reads them, without "completed". */
        final List<Map<String, Object>> items = new ArrayList<>();
        final boolean handIn;
        /** Indexes of the items handed in (hand-in lists only). */
        final java.util.Set<Integer> handedIn = new java.util.HashSet<>();

        WantedList(int id, World.Player p) {
            this.id = id;
            this.handIn = p.xp >= HAND_IN_XP;
            for (int i = 0; i < 3; i++) {
                int make = (id + i) % MODELS.length;
                items.add(Json.obj("make_id", make + 1, "model_name", MODELS[make], "body_type_ids", Json.list(1),
                    "rare", i == 2));
            }
        }
    }

    private static final long DEALERSHIP_PRICE = 50000, DEALERSHIP_SELL_PRICE = 25000, SNOOZE_SECONDS = 8 * 3600;

    /** Area id to its centre (latitude, longitude), as World's "locations" section names them. */
    private static final Map<Integer, double[]> AREAS = Map.of(1, new double[] {51.507, -0.128}, 2, new double[] {53.481, -2.242});

    /** Areas each player has been placed in, and the players whose last fix was outside the nation. */
    private final Map<Integer, java.util.Set<Integer>> visited = new LinkedHashMap<>();
    private final java.util.Set<Integer> excluded = new java.util.HashSet<>();
    /** How near (in degrees) a fix must be to an area's centre to be placed there; the nation's latitude and longitude bounds. */
    private static final double NEAR = 1.5;
    private static final double[] NATION = {49.9, 60.9, -8.2, 1.8};
    private final Map<Integer, List<Map<String, Object>>> dealerships = new LinkedHashMap<>();
    private int nextDealershipId = 1;
    private final Map<Integer, List<Ticket>> tickets = new LinkedHashMap<>();
    /** Each player's wanted lists, the current one last. */
    private final Map<Integer, List<WantedList>> wantedLists = new LinkedHashMap<>();
    private int nextWantedListId = 1;
    private int nextTicketId = 1;
    private int nextReplyId = 1;

    static void register(GameServer server) {
        MenuRoutes menu = new MenuRoutes();
        server.route("settings/rename_character", menu::rename, true);
        server.route("settings/push_type", menu::pushType, true);
        server.route("support/new_ticket", menu::newTicket, true);
        server.route("support/get_ticket", menu::getTicket, true);
        server.route("support/reply", menu::reply, true);
        server.route("wanted_list/get", call -> menu.wantedListAnswer(call.player), true);
        server.route("wanted_list/complete", menu::completeWantedList, true);
        server.route("wanted_list/pass", menu::passWantedList, true);
        server.route("wanted_list/hand_in", menu::handIn, true);
        server.route("wanted_list/get_history", menu::wantedListHistory, true);
        server.route("transactions/get", menu::transactions, true);
        server.route("stats/get", call -> menu.stats(server.world(), call.player), true);
        server.route("dealership/get_waiting_dealerships", call -> menu.touchDealerships(call.player), true);
        server.route("dealership/buy", menu::buyDealership, true);
        for (String action : new String[] {"pin", "unpin", "snooze", "wake", "sell"}) {
            server.route("dealership/" + action, call -> menu.changeDealership(call, action), true);
        }
        server.route("location/update", menu::locate, true);
        server.route("location/provide", menu::locate, true);
        server.route("location/set", menu::setArea, true);
        server.route("leaderboard/get", call -> menu.leaderboard(server.world(), call), true);
        server.world().sections.put("location", menu::location);
        server.world().sections.put("support", menu::support);
        server.world().sections.put("wanted_list_captures", menu::wantedListCaptures);
        server.world().sections.put("dealerships", p -> menu.dealershipsOf(server.world(), p));
        server.world().sections.put("dealership_order", p -> menu.dealershipIds(server.world(), p, false));
        server.world().sections.put("waiting_dealerships", p -> menu.dealershipIds(server.world(), p, true));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The same rule as the app's name dialog: 3 to 15 of [a-zA-Z0-9 _-], no double space. */
    private Map<String, Object> rename(GameServer.Call call) {
        String name = call.form.get("charName");
        if (name == null || !name.matches("[a-zA-Z0-9 _-]{3,15}") || name.contains("  ")) {
            return Json.obj("dnd", Json.obj("alert", "Names are 3 to 15 letters, digits, spaces, _ or -."));
        }
        String charName = call.player.charName;
        call.player.charName = name + charName.substring(charName.lastIndexOf('#'));
        return Json.obj("newCharName", call.player.charName);
    }

    private Map<String, Object> pushType(GameServer.Call call) {
        boolean changed = false;
        for (Map.Entry<String, String> type : PUSH_TYPES.entrySet()) {
            String value = call.form.get("notificationId_" + type.getKey());
            if (value == null) continue;
            call.player.pushSettings.put(type.getValue(), Boolean.parseBoolean(value));
            changed = true;
        }
        if (!changed) return Json.obj("error", "no notification types");
        call.player.touch("configuration");
        return Json.obj("success", true);
    }

    private Map<String, Object> newTicket(GameServer.Call call) {
        String message = call.form.get("message");
        if (message == null || message.isEmpty()) return Json.obj("error", "empty message");
        tickets.computeIfAbsent(call.player.cid, k -> new ArrayList<>()).add(new Ticket(nextTicketId++, message));
        call.player.touch("support");
        return Json.obj("success", true);
    }

    private Map<String, Object> getTicket(GameServer.Call call) {
        Ticket ticket = ticket(call);
        if (ticket == null) return Json.obj("error", "no such ticket");
        if (!ticket.read) {
            ticket.read = true;
            call.player.touch("support");
        }
        return ticketAnswer(ticket);
    }

    private Map<String, Object> reply(GameServer.Call call) {
        Ticket ticket = ticket(call);
        String message = call.form.get("message");
        if (ticket == null || message == null || message.isEmpty() || !ticket.status.equals("open")) {
            return Json.obj("error", "cannot reply");
        }
        ticket.replies.add(Json.obj("reply_id", nextReplyId++, "reply_source", "client", "message", message,
            "timestamp", now()));
        call.player.touch("support");
        return ticketAnswer(ticket);
    }

    /** The player's ticket named by ticket_id; null (and 404) for none. */
    private Ticket ticket(GameServer.Call call) {
        for (Ticket ticket : tickets.getOrDefault(call.player.cid, List.of())) {
            if (String.valueOf(ticket.id).equals(call.form.get("ticket_id"))) return ticket;
        }
        call.status = 404;
        return null;
    }

    private static Map<String, Object> ticketAnswer(Ticket ticket) {
        return Json.obj("ticket", Json.obj("ticket_id", ticket.id, "message", ticket.message, "status", ticket.status,
            "timestamp", ticket.timestamp), "replies", ticket.replies);
    }

    private Object support(World.Player p) {
        List<Object> list = new ArrayList<>();
        for (Ticket ticket : tickets.getOrDefault(p.cid, List.of())) {
            list.add(Json.obj("id", ticket.id, "message", ticket.message, "read", ticket.read,
                "replies", ticket.replies.size(), "status", ticket.status, "timestamp", ticket.timestamp));
        }
        return Json.obj("tickets", list);
    }

    /** The current list, a new one if the player has none yet or a claimed list is from an earlier day. */
    private WantedList currentList(World.Player p) {
        List<WantedList> lists = wantedLists.computeIfAbsent(p.cid, k -> new ArrayList<>());
        WantedList current = lists.isEmpty() ? null : lists.get(lists.size() - 1);
        if (current == null || current.state != 0 && current.timestamp / 86400 < now() / 86400) {
            current = new WantedList(nextWantedListId++, p);
            lists.add(current);
        }
        return current;
    }

    /** The uuids of the player's captures of the item's make and body type. */
    private static List<Object> matching(World.Player p, Map<String, Object> item) {
        List<Object> uuids = new ArrayList<>();
        for (World.Garage garage : p.garages) {
            for (Map<String, Object> capture : garage.captures) {
                if (!String.valueOf(capture.get("make_id")).equals(String.valueOf(item.get("make_id")))) continue;
                for (Object body : (List<?>) item.get("body_type_ids")) {
                    if (String.valueOf(body).equals(String.valueOf(capture.get("body_type_id")))) uuids.add(capture.get("uuid"));
                }
            }
        }
        return uuids;
    }

    /** The ids of the player's captures that match an item of their open wanted list (none before they have a list). */
    private List<Object> wantedListCaptures(World.Player p) {
        List<WantedList> lists = wantedLists.getOrDefault(p.cid, List.of());
        WantedList list = lists.isEmpty() ? null : lists.get(lists.size() - 1);
        List<Object> uuids = new ArrayList<>();
        if (list != null && list.state == 0) for (Map<String, Object> item : list.items) uuids.addAll(matching(p, item));
        List<Object> ids = new ArrayList<>();
        for (World.Garage garage : p.garages) {
            for (Map<String, Object> capture : garage.captures) if (uuids.contains(capture.get("uuid"))) ids.add(capture.get("id"));
        }
        return ids;
    }

    private static boolean captured(World.Player p, Map<String, Object> item) {
        return !matching(p, item).isEmpty();
    }

    /** An item is done once captured, or on a hand-in list once handed in. */
    private static boolean done(World.Player p, WantedList list, int i) {
        return list.handIn ? list.handedIn.contains(i) : captured(p, list.items.get(i));
    }

    private static Map<String, Object> listJson(World.Player p, WantedList list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.items.size(); i++) {
            Map<String, Object> shown = new LinkedHashMap<>(list.items.get(i));
            shown.put("completed", list.state == 1 || done(p, list, i));
            if (list.handIn && list.state == 0 && !done(p, list, i)) shown.put("uuids", matching(p, list.items.get(i)));
            items.add(shown);
        }
        return Json.obj("id", list.id, "state", list.state, "timestamp", list.timestamp,
            "requires_hand_in", list.handIn, "items", items);
    }

    private Map<String, Object> wantedListAnswer(World.Player p) {
        WantedList list = currentList(p);
        return Json.obj("has_history", wantedLists.get(p.cid).size() > 1,
            "wanted_list", Json.obj("current", listJson(p, list), "new_list_available", list.state == 0));
    }

    /** Takes the capture (uuid) from the player's garage for the first open item it matches. */
    private Map<String, Object> handIn(GameServer.Call call) {
        WantedList list = openList(call);
        if (list == null || !list.handIn) return Json.obj("error", "no open hand-in list");
        String uuid = call.form.get("uuid");
        for (int i = 0; i < list.items.size(); i++) {
            if (list.handedIn.contains(i) || !matching(call.player, list.items.get(i)).contains(uuid)) continue;
            for (World.Garage garage : call.player.garages) garage.captures.removeIf(c -> uuid.equals(c.get("uuid")));
            list.handedIn.add(i);
            call.player.touch("garages");
            Map<String, Object> answer = wantedListAnswer(call.player);
            answer.put("success", true);
            return answer;
        }
        call.status = 400;
        return Json.obj("error", "capture matches no open item");
    }

    /** The player's lists before the current one, newest first. */
    private Map<String, Object> wantedListHistory(GameServer.Call call) {
        List<WantedList> lists = wantedLists.getOrDefault(call.player.cid, List.of());
        List<Object> past = new ArrayList<>();
        for (int i = lists.size() - 2; i >= 0; i--) past.add(listJson(call.player, lists.get(i)));
        int offset = Integer.parseInt(call.form.get("offset"));
        int end = Math.min(past.size(), offset + Integer.parseInt(call.form.get("limit")));
        return Json.obj("wanted_lists", offset < end ? past.subList(offset, end) : List.of(), "count", past.size());
    }

    /** Money in: garage sales (filter 1) and claimed wanted lists (2), newest first; 0 is all, 12 (dealerships) none. */
    private Map<String, Object> transactions(GameServer.Call call) {
        String filter = call.form.get("filter");
        List<Map<String, Object>> all = new ArrayList<>();
        if (filter.equals("0") || filter.equals("1")) {
            for (Map<String, Object> sale : call.player.sales) {
                all.add(Json.obj("source", "Garages", "detailed_source", "Sold " + sale.get("model"),
                    "value", sale.get("value"), "timestamp", sale.get("timestamp")));
            }
        }
        if (filter.equals("0") || filter.equals("2")) {
            for (WantedList list : wantedLists.getOrDefault(call.player.cid, List.of())) {
                if (list.state == 1) all.add(Json.obj("source", "Wanted Lists", "detailed_source", "Wanted list claimed",
                    "value", REWARD_PER_ITEM * list.items.size(), "timestamp", list.timestamp));
            }
        }
        all.sort((a, b) -> Long.compare(((Number) b.get("timestamp")).longValue(), ((Number) a.get("timestamp")).longValue()));
        int offset = Integer.parseInt(call.form.get("offset"));
        int end = Math.min(all.size(), offset + Integer.parseInt(call.form.get("limit")));
        return Json.obj("transactions", offset < end ? all.subList(offset, end) : List.of(), "count", all.size());
    }

    /** The current list if wanted_list_id names it and it is still open; else null (and 400). */
    private WantedList openList(GameServer.Call call) {
        WantedList list = currentList(call.player);
        if (list.state == 0 && String.valueOf(list.id).equals(call.form.get("wanted_list_id"))) return list;
        call.status = 400;
        return null;
    }

    /** Pays once every item that is not rare has been captured. */
    private Map<String, Object> completeWantedList(GameServer.Call call) {
        WantedList list = openList(call);
        if (list == null) return Json.obj("error", "no such open list");
        for (int i = 0; i < list.items.size(); i++) {
            if (!(Boolean) list.items.get(i).get("rare") && !done(call.player, list, i)) return Json.obj("error", "list not complete");
        }
        list.state = 1;
        call.player.money += REWARD_PER_ITEM * list.items.size();
        call.player.touch("statbar");
        Map<String, Object> answer = wantedListAnswer(call.player);
        answer.put("success", true);
        return answer;
    }

    private Map<String, Object> passWantedList(GameServer.Call call) {
        WantedList list = openList(call);
        if (list == null) return Json.obj("error", "no such open list");
        list.state = 2;
        wantedLists.get(call.player.cid).add(new WantedList(nextWantedListId++, call.player));
        Map<String, Object> answer = wantedListAnswer(call.player);
        answer.put("success", true);
        return answer;
    }

    /** Rank by money among all players; money and completion from claimed lists and captures. */
    private Map<String, Object> stats(World world, World.Player p) {
        int rank = 1;
        for (World.Player other : world.players.values()) if (other.money > p.money) rank++;
        long wantedListMoney = 0;
        for (WantedList list : wantedLists.getOrDefault(p.cid, List.of())) {
            if (list.state == 1) wantedListMoney += REWARD_PER_ITEM * list.items.size();
        }
        Map<Integer, List<Map<String, Object>>> byMake = new java.util.TreeMap<>();
        for (World.Garage garage : p.garages) {
            for (Map<String, Object> capture : garage.captures) {
                byMake.computeIfAbsent(Integer.valueOf(String.valueOf(capture.get("make_id"))), k -> new ArrayList<>()).add(capture);
            }
        }
        List<Object> makes = new ArrayList<>();
        int captures = 0, models = 0;
        for (Map.Entry<Integer, List<Map<String, Object>>> make : byMake.entrySet()) {
            java.util.Set<Object> makeModels = new java.util.HashSet<>();
            for (Map<String, Object> capture : make.getValue()) makeModels.add(capture.get("model"));
            int collected = Math.min(makeModels.size(), MODELS_PER_MAKE);
            captures += make.getValue().size();
            models += collected;
            makes.add(Json.obj("id", make.getKey(), "capture_count", make.getValue().size(),
                "completion", 100 * collected / MODELS_PER_MAKE, "data", LogbookRoutes.makeData(p, make.getKey())));
        }
        return Json.obj("rank", rank, "money_alltime", wantedListMoney, "money_garages", 0, "money_dealerships", 0,
            "money_wantedlists", wantedListMoney, "captures", captures,
            "completion", String.format(java.util.Locale.ROOT, "%.1f", 100.0 * models / (MODELS.length * MODELS_PER_MAKE)),
            "makes", makes);
    }

    private Map<String, Object> touchDealerships(World.Player p) {
        p.touch("dealerships", "dealership_order", "waiting_dealerships");
        return Json.obj();
    }

    /** Each dealership with pending_now counted now: other players' unpriced captures of its make. */
    private List<Map<String, Object>> dealershipsOf(World world, World.Player p) {
        List<Map<String, Object>> list = dealerships.computeIfAbsent(p.cid, k -> new ArrayList<>());
        for (Map<String, Object> dealership : list) {
            int pending = 0;
            for (World.Player other : world.players.values()) {
                if (other == p) continue;
                for (World.Garage garage : other.garages) {
                    for (Map<String, Object> capture : garage.captures) {
                        if (String.valueOf(capture.get("make_id")).equals(String.valueOf(dealership.get("make_id")))
                            && capture.get("value") == null) pending++;
                    }
                }
            }
            dealership.put("pending_now", pending);
        }
        return list;
    }

    private List<Object> dealershipIds(World world, World.Player p, boolean waitingOnly) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> dealership : dealershipsOf(world, p)) {
            boolean waiting = (Integer) dealership.get("pending_now") > 0 && (Long) dealership.get("snoozed_until") <= now();
            if (!waitingOnly || waiting) ids.add(dealership.get("id"));
        }
        return ids;
    }

    private Map<String, Object> buyDealership(GameServer.Call call) {
        World.Player p = call.player;
        int make;
        try {
            make = Integer.parseInt(call.form.get("make"));
        } catch (NumberFormatException e) {
            make = 0;
        }
        List<Map<String, Object>> owned = dealerships.computeIfAbsent(p.cid, k -> new ArrayList<>());
        for (Map<String, Object> dealership : owned) if (dealership.get("make_id").equals(make)) make = 0;
        if (make < 1 || make > MODELS.length) return Json.obj("error", "make not available");
        long price = p.hasHadDealership ? DEALERSHIP_PRICE : 0;
        if (p.money < price) return Json.obj("dnd", Json.obj("alert", "Not enough money for this dealership."));
        p.money -= price;
        p.hasHadDealership = true;
        int id = nextDealershipId++;
        owned.add(Json.obj("id", id, "cid", p.cid, "make_id", make, "pinned", false, "snoozed_until", 0L,
            "pending_now", 0, "sales_count", 0, "sell_price", DEALERSHIP_SELL_PRICE, "earnings_today", 0,
            "earnings_total", 0, "success_rate", 0, "success_rate_colour", "#ffffff"));
        p.touch("statbar", "configuration", "dealerships", "dealership_order", "waiting_dealerships");
        return Json.obj("success", true, "dealership_id", id);
    }

    private Map<String, Object> changeDealership(GameServer.Call call, String action) {
        List<Map<String, Object>> owned = dealerships.computeIfAbsent(call.player.cid, k -> new ArrayList<>());
        Map<String, Object> dealership = null;
        for (Map<String, Object> d : owned) if (String.valueOf(d.get("id")).equals(call.form.get("dealership_id"))) dealership = d;
        if (dealership == null) {
            call.status = 404;
            return Json.obj("error", "no such dealership");
        }
        switch (action) {
            case "pin":
            case "unpin":
                dealership.put("pinned", action.equals("pin"));
                break;
            case "snooze":
            case "wake":
                dealership.put("snoozed_until", action.equals("snooze") ? now() + SNOOZE_SECONDS : 0L);
                break;
            default:
                owned.remove(dealership);
                call.player.money += DEALERSHIP_SELL_PRICE;
                call.player.touch("statbar");
        }
        call.player.touch("dealerships", "dealership_order", "waiting_dealerships");
        return Json.obj();
    }

    private Object location(World.Player p) {
        return Json.obj("display_area_id", p.displayAreaId, "nation_id", 1, "client_nation_id", 1,
            "display_areas", new ArrayList<>(visited.getOrDefault(p.cid, java.util.Set.of())), "excluded", excluded.contains(p.cid));
    }

    private Map<String, Object> locate(GameServer.Call call) {
        double latitude = Double.parseDouble(call.form.get("latitude"));
        double longitude = Double.parseDouble(call.form.get("longitude"));
        int nearest = 0;
        double best = Double.MAX_VALUE;
        for (Map.Entry<Integer, double[]> area : AREAS.entrySet()) {
            double d = Math.pow(area.getValue()[0] - latitude, 2) + Math.pow(area.getValue()[1] - longitude, 2);
            if (d < best) {
                best = d;
                nearest = area.getKey();
            }
        }
        boolean inNation = latitude >= NATION[0] && latitude <= NATION[1] && longitude >= NATION[2] && longitude <= NATION[3];
        if (best <= NEAR * NEAR) {
            call.player.displayAreaId = nearest;
            visited.computeIfAbsent(call.player.cid, k -> new java.util.LinkedHashSet<>()).add(nearest);
        } else if (!inNation) {
            call.player.displayAreaId = 0;
        }
        if (inNation) excluded.remove(call.player.cid); else excluded.add(call.player.cid);
        call.player.touch("location");
        return Json.obj();
    }

    private Map<String, Object> setArea(GameServer.Call call) {
        int area = Integer.parseInt(call.form.get("display_area_id"));
        if (!visited.getOrDefault(call.player.cid, java.util.Set.of()).contains(area)) return Json.obj("error", "area not visited");
        call.player.displayAreaId = area;
        call.player.touch("location");
        return Json.obj("success", true);
    }

    private long score(World.Player p, String board) {
        if (board.equals("player_money")) return p.money;
        if (!board.equals("unique_captures")) return 0;
        java.util.Set<Object> models = new java.util.HashSet<>();
        for (World.Garage garage : p.garages) {
            for (Map<String, Object> capture : garage.captures) models.add(capture.get("make_id") + ":" + capture.get("model"));
        }
        return models.size();
    }

    private Map<String, Object> leaderboard(World world, GameServer.Call call) {
        String board = call.form.get("score_board_type");
        boolean byArea = "area".equals(call.form.get("score_area_type"));
        int areaId = Integer.parseInt(call.form.get("score_area_id"));
        int pageSize = Math.max(1, Integer.parseInt(call.form.get("pageSize")));
        int page = Integer.parseInt(call.form.get("page"));
        List<World.Player> ranked = new ArrayList<>();
        for (World.Player p : world.players.values()) {
            if (!byArea || p.displayAreaId == areaId) ranked.add(p);
        }
        ranked.sort((a, b) -> a.cid == b.cid ? 0 : Long.compare(score(b, board), score(a, board)) != 0
            ? Long.compare(score(b, board), score(a, board)) : Integer.compare(a.cid, b.cid));
        int viewer = ranked.indexOf(call.player);
        int maxPage = Math.max(0, (ranked.size() - 1) / pageSize);
        if (page == -1) page = Math.max(viewer, 0) / pageSize;
        page = Math.max(0, Math.min(page, maxPage));
        List<Object> records = new ArrayList<>();
        for (int i = page * pageSize; i < Math.min(ranked.size(), (page + 1) * pageSize); i++) {
            World.Player p = ranked.get(i);
            records.add(Json.obj("position", i + 1, "cid", p.cid, "charName", p.charName, "avatar", p.avatar,
                "value", String.valueOf(score(p, board))));
        }
        return Json.obj("records", records, "minPage", 0, "maxPage", maxPage, "thisPage", page,
            "viewerOnBoard", viewer >= 0);
    }
}
