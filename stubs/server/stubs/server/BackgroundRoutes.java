package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the game server's endpoints behind the app's background jobs: the push token
 * (push/register), the policy consent, the Google Play purchase intents (a token for a garage
 * SKU) and redemptions (credited once per token, every known token finished) and the reward
 * reveal's pushed item_redeemed / drop_redeemed keys.
 */
final class BackgroundRoutes {

    private BackgroundRoutes() {}

    static void register(GameServer server) {
        List<String> redeemedTokens = new ArrayList<>();
        server.route("push/register", call -> {
            String token = call.form.get("registration_token");
            if (!"android".equals(call.form.get("platform")) || token == null || token.isEmpty()) {
                call.status = 400;
                return Json.obj("error", "platform and registration_token required");
            }
            call.player.pushToken = token;
            return Json.obj("success", true);
        }, true);
        server.route("settings/policy_consent", call -> {
            List<String> consent = call.form.all("consent[]");
            if (consent.contains("TERMS")) call.player.mustAcceptTerms = call.player.shouldReviewTerms = false;
            if (consent.contains("PRIVACY")) call.player.mustAcceptPrivacy = call.player.shouldReviewPrivacy = false;
            call.player.touch("consent");
            return Json.obj("success", !consent.isEmpty());
        }, true);
        // A garage purchase starts with an intent: its token stands for the SKU and metadata asked.
        server.route("premium/createIntent/google", call -> {
            if (!List.of("extra_garage", "brand_garage").contains(call.form.get("sku")) || call.form.get("metadata") == null) {
                return HomeRoutes.refuse(call);
            }
            return Json.obj("intent_token", UUID.randomUUID().toString());
        }, true);
        server.route("premium/redeemConsumable/google", call -> {
            JSONArray purchases = new JSONArray(call.form.get("purchases"));
            List<Object> finished = new ArrayList<>();
            for (int i = 0; i < purchases.length(); i++) {
                JSONObject purchase = purchases.getJSONObject(i);
                String sku = purchase.getString("sku");
                String token = purchase.getString("token");
                if (!sku.startsWith("currency_gold_t")) continue;
                if (!redeemedTokens.contains(token)) {
                    redeemedTokens.add(token);
                    call.player.gold += 100 * Integer.parseInt(sku.substring("currency_gold_t".length()));
                    call.player.touch("statbar");
                }
                finished.add(token);
            }
            return Json.obj("finish_tokens", finished);
        }, true);
        server.route("premium/redeemSubscription/google", call -> {
            if (!"subscription".equals(call.form.get("sku"))) return Json.obj("finish_tokens", Json.list());
            call.player.hasSubscription = true;
            call.player.touch("statbar");
            return Json.obj("finish_tokens", Json.list(call.form.get("token")));
        }, true);
        server.onPushedState("item_redeemed", (player, ids) -> redeem(player, player.items, ids));
        server.onPushedState("drop_redeemed", (player, ids) -> redeem(player, player.drops, ids));
    }

    private static void redeem(World.Player player, List<Map<String, Object>> entries, List<String> ids) {
        for (Map<String, Object> entry : entries) {
            if (ids.contains(String.valueOf(entry.get("id")))) entry.put("is_redeemed", true);
        }
        player.touch("inventory");
    }
}
