package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the game server's Settings endpoints beyond MenuRoutes': the keyed timeline
 * sharing setting and the tester tools. A player with World.Player.tester set gets the "tester"
 * state section when it is touched; a tester's aliases are the other accounts of their sign-in
 * token, and choosing one puts it first for that token's next sign-in. A tester who may
 * impersonate can move their session to any player's cid.
 */
final class SettingsRoutes {

    private SettingsRoutes() {}

    static void register(GameServer server) {
        World world = server.world();
        server.route("settings/keyed", call -> {
            if (!"timeline_share_captures".equals(call.form.get("key"))) return refuse(call, "unknown key");
            call.player.shareCaptures = Boolean.parseBoolean(call.form.get("val"));
            call.player.touch("configuration");
            return Json.obj("success", true);
        }, true);
        server.route("settings/toggle_auto_price_captures", call -> {
            if (!call.player.tester) return refuse(call, "not a tester");
            call.player.autoPriceCaptures = !call.player.autoPriceCaptures;
            return Json.obj("success", true);
        }, true);
        server.route("settings/select_alias", call -> {
            List<Integer> accounts = world.accounts.get("sharedpreferences:" + call.player.token);
            Integer aid = Integer.valueOf(call.form.get("aid"));
            if (!call.player.tester || aid == call.player.cid || !accounts.remove(aid)) return refuse(call, "not an alias");
            accounts.add(0, aid);
            return Json.obj("success", true);
        }, true);
        server.route("settings/select_cid", call -> {
            World.Player target = world.player(Integer.parseInt(call.form.get("cid")));
            if (!call.player.mayImpersonate || target == null) return refuse(call, "cannot impersonate");
            Map<String, Object> account = world.user(call.player);
            world.sessions.put(call.sessionId, target.cid);
            return Json.obj("account", account, "user", world.user(target));
        }, true);
        world.sections.put("tester", p -> {
            if (!p.tester) return null;
            List<Object> aliases = new ArrayList<>();
            for (World.Player alias : world.accountsFor("sharedpreferences", p.token)) {
                if (alias != p) aliases.add(Json.obj("aid", alias.cid, "char_name", alias.charName));
            }
            return Json.obj("aliases", aliases, "auto_price_captures", p.autoPriceCaptures, "may_impersonate", p.mayImpersonate);
        });
    }

    private static Map<String, Object> refuse(GameServer.Call call, String why) {
        call.status = 400;
        return Json.obj("error", why);
    }
}
