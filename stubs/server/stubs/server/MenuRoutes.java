package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's Menu tab endpoints: settings (rename, notification types) and
 * support tickets. Each player's tickets are kept here by cid, and the "support" state section is
 * built from them.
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

    private final Map<Integer, List<Ticket>> tickets = new LinkedHashMap<>();
    private int nextTicketId = 1;
    private int nextReplyId = 1;

    static void register(GameServer server) {
        MenuRoutes menu = new MenuRoutes();
        server.route("settings/rename_character", menu::rename, true);
        server.route("settings/push_type", menu::pushType, true);
        server.route("support/new_ticket", menu::newTicket, true);
        server.route("support/get_ticket", menu::getTicket, true);
        server.route("support/reply", menu::reply, true);
        server.world().sections.put("support", menu::support);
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
}
