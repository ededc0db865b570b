package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * Stands in for the game's server (the app's NetworkCurator.API_URL, pref "apiUrl"): a plain HTTP
 * server on 127.0.0.1 that answers each endpoint from a shared in-memory {@link World}. The
 * session is a cookie ("session"), set by POST initial, kept by the app's persistent cookie jar
 * and ended by call=logout; a request without one where one is needed gets dnd.redirect="index".
 * Every answer for a signed-in player carries dnd: the state sections changed since the last
 * answer, and any queued toast, alert or review prompt. The public methods other than start,
 * baseUrl and stop are test controls; the app cannot reach them.
 */
public final class GameServer {

    /** One endpoint. It returns the JSON object to answer with, or sets Call.status for an error. */
    public interface Handler {
        Map<String, Object> handle(Call call) throws Exception;
    }

    /** A request as a handler sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Form form;
        /** The app's ANDROID_ID, sent as query _d on every request. */
        public final String deviceId;
        public final String sessionId;
        /** The signed-in player, or null. */
        public World.Player player;
        public int status = 200;
        String setCookie;

        Call(String method, String path, Form form, String sessionId) {
            this.method = method;
            this.path = path;
            this.form = form;
            this.deviceId = form.get("_d");
            this.sessionId = sessionId;
        }
    }

    /** An entry of the request log. */
    public static final class Request {
        public final String method;
        public final String path;
        /** Query and body fields together, as sent. */
        public final Map<String, List<String>> fields;
        public final Set<String> files;
        /** The signed-in player's cid, or 0. */
        public final int cid;

        Request(Call call) {
            this.method = call.method;
            this.path = call.path;
            this.fields = call.form.fields;
            this.files = call.form.files.keySet();
            this.cid = call.player == null ? 0 : call.player.cid;
        }

        public String get(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + fields + (files.isEmpty() ? "" : " files=" + files);
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean needsSession;

        Route(Handler handler, boolean needsSession) {
            this.handler = handler;
            this.needsSession = needsSession;
        }
    }

    private static final String[] PROVIDERS = {"googleplaygames", "sharedpreferences"};

    private final HttpServer http;
    private final World world = new World();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, BiConsumer<World.Player, List<String>>> pushHandlers = new LinkedHashMap<>();
    private final List<Request> log = new ArrayList<>();
    private final Set<String> bannedDevices = new HashSet<>();
    private final Set<Integer> bannedPlayers = new HashSet<>();
    /** Devices that were offered an account choice and have not chosen yet. */
    private final Set<String> offeredChoice = new HashSet<>();
    private final ArrayDeque<String> alerts = new ArrayDeque<>();
    private final ArrayDeque<String> toasts = new ArrayDeque<>();
    private final ArrayDeque<String> reviewPrompts = new ArrayDeque<>();
    private String redirectAlert;
    private boolean failNextSetup;
    /** The capture endpoints and their test controls. */
    public final CaptureRoutes captures;
    /** Daily tasks, brand garages and the inspect screen's calls, and their test controls. */
    public final HomeRoutes home;

    private GameServer(HttpServer http) {
        this.http = http;
        route("initial", this::initial, false);
        route("setup", this::setup, true);
        route("poll", this::poll, true);
        BackgroundRoutes.register(this);
        HomeRoutes.register(this);
        MenuRoutes.register(this);
        DealershipRoutes.register(this);
        LogbookRoutes.register(this);
        SettingsRoutes.register(this);
        captures = new CaptureRoutes(this);
        new MediaRoutes(this, captures);
        RacingRoutes.register(this);
        ProfileRoutes.register(this);
        world.versus.register(this);
        PaddockRoutes.register(this);
        UpgradeRoutes.register(this);
        home = new HomeRoutes(this);
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free port. */
    public static GameServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        GameServer server = new GameServer(http);
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    /** The app's API_URL form, e.g. "http://127.0.0.1:12345/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an endpoint; with needsSession, requests without a signed-in player are redirected. */
    public synchronized void route(String path, Handler handler, boolean needsSession) {
        routes.put(path, new Route(handler, needsSession));
    }

    /** Adds a path answered by the handler itself, e.g. with an image rather than JSON. */
    public void rawRoute(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext("/" + path, handler);
    }

    /** Handles a key the app piggybacks as dnd[state][key] (values empty for a flag). */
    public synchronized void onPushedState(String key, BiConsumer<World.Player, List<String>> handler) {
        pushHandlers.put(key, handler);
    }

    public World world() {
        return world;
    }

    // ---- test controls ----

    /** Another account signed in by the same sharedpreferences token; returns its cid. */
    public synchronized int addAccount(String token, String name) {
        return world.createPlayer(token, name).cid;
    }

    /**
     * An account of the Play Games player playerId, signed in by a googleplaygames sign-in sending code (Google's
     * exchange of a server auth code for the player, not rebuilt here); playgames_select answers playerId. Returns its cid.
     */
    public synchronized int addPlayGamesAccount(String code, String playerId, String name) {
        World.Player player = world.createPlayer(UUID.randomUUID().toString(), name);
        player.playGamesId = playerId;
        world.accounts.computeIfAbsent("googleplaygames:" + code, k -> new ArrayList<>()).add(player.cid);
        return player.cid;
    }

    /** Adds a capture to the player's default garage; returns its uuid. */
    public synchronized String addCapture(int cid, int makeId, String model, Long value) {
        return (String) world.addCapture(world.player(cid), makeId, 1, model, value).get("uuid");
    }

    /** Marks sections as changed so the next answer for the player (e.g. poll) carries them. */
    public synchronized void touch(int cid, String... sections) {
        world.player(cid).touch(sections);
    }

    public synchronized void banDevice(String androidId) {
        bannedDevices.add(androidId);
    }

    public synchronized void unbanDevice(String androidId) {
        bannedDevices.remove(androidId);
    }

    public synchronized void banPlayer(int cid) {
        bannedPlayers.add(cid);
    }

    /** Ends every session, so the next request takes the lost-session path. */
    public synchronized void endSessions() {
        world.sessions.clear();
    }

    /** Text sent as dnd.alert_throttled with each redirect to index (null for none). */
    public synchronized void setRedirectAlert(String alert) {
        redirectAlert = alert;
    }

    public synchronized void queueAlert(String alert) {
        alerts.add(alert);
    }

    public synchronized void queueToast(String toast) {
        toasts.add(toast);
    }

    public synchronized void queuePromptReview() {
        queuePromptReview("Enjoying the game? Leave a review!");
    }

    public synchronized void queuePromptReview(String text) {
        reviewPrompts.add(text);
    }

    /** The next setup answers 500, so the overlay's error and retry path runs. */
    public synchronized void failNextSetup() {
        failNextSetup = true;
    }

    public synchronized void clearRequests() {
        log.clear();
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(log);
    }

    public synchronized List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : log) if (request.path.equals(path)) found.add(request);
        return found;
    }

    // ---- endpoints ----

    /** call=init signs in from the fallback_auth providers; call=logout ends the session. */
    private Map<String, Object> initial(Call call) {
        if ("logout".equals(call.form.get("call"))) {
            if (call.sessionId != null) world.sessions.remove(call.sessionId);
            call.setCookie = "session=; Max-Age=0; Path=/";
            return Json.obj("success", true);
        }
        if (!"init".equals(call.form.get("call"))) return Json.obj("error", "unknown call");
        if (bannedDevices.contains(call.deviceId)) return redirect("device");

        // Each sign-in type signs in one account: the first its credential names.
        Map<String, World.Player> found = new LinkedHashMap<>();
        for (String type : PROVIDERS) {
            Map<String, String> data = call.form.group("fallback_auth[providers][" + type + "]");
            String credential = data.containsKey("token") ? data.get("token") : data.get("code");
            if (credential == null) continue;
            List<World.Player> players = world.accountsFor(type, credential);
            if (players.isEmpty()) {
                World.Player created = world.createPlayer(type.equals("sharedpreferences") ? credential
                    : UUID.randomUUID().toString(), data.get("localName"));
                if (!type.equals("sharedpreferences")) {
                    created.playGamesId = credential;
                    world.accounts.computeIfAbsent(type + ":" + credential, k -> new ArrayList<>()).add(created.cid);
                }
                players.add(created);
            }
            found.put(type, players.get(0));
        }
        if (found.isEmpty()) return Json.obj("error", "no credentials");

        // Sign-in types naming different accounts: offer the choice once, one account per type,
        // as the app resends only the chosen type, which signs in that type's account.
        if (new HashSet<>(found.values()).size() > 1 && offeredChoice.add(call.deviceId)) {
            List<Object> accounts = new ArrayList<>();
            for (Map.Entry<String, World.Player> entry : found.entrySet()) {
                World.Player p = entry.getValue();
                accounts.add(Json.obj("charName", p.charName, "type", entry.getKey(), "id", String.valueOf(p.cid)));
            }
            return Json.obj("accounts", accounts);
        }
        offeredChoice.remove(call.deviceId);

        World.Player player = found.values().iterator().next();
        if (bannedPlayers.contains(player.cid)) return redirect("client");
        String session = UUID.randomUUID().toString();
        world.sessions.put(session, player.cid);
        call.setCookie = "session=" + session + "; Max-Age=31536000; Path=/; HttpOnly";
        return Json.obj("success", true, "symlink_token", player.token, "playgames_select", player.playGamesId,
            "user", world.user(player));
    }

    /** The whole start state, with the user, in dnd.state. */
    private Map<String, Object> setup(Call call) {
        if (failNextSetup) {
            failNextSetup = false;
            call.status = 500;
            return Json.obj("error", "setup failed");
        }
        call.player.dirty.addAll(World.START_SECTIONS);
        return Json.obj("dnd", Json.obj("state", Json.obj("user", world.user(call.player))));
    }

    /** Answers the changed state; a reconnect gets everything again. */
    private Map<String, Object> poll(Call call) {
        String rationale = call.form.get("rationale");
        if (rationale != null && rationale.contains("reconnect")) call.player.dirty.addAll(World.START_SECTIONS);
        return Json.obj();
    }

    // ---- plumbing ----

    private Map<String, Object> redirect(String banScope) {
        Map<String, Object> dnd = Json.obj("redirect", "index");
        if (banScope != null) dnd.put("ban_scope", banScope);
        if (redirectAlert != null) dnd.put("alert_throttled", redirectAlert);
        return Json.obj("dnd", dnd);
    }

    /** Adds the changed sections and queued messages to an answer for a signed-in player. */
    @SuppressWarnings("unchecked")
    private void addDnd(Map<String, Object> body, World.Player player) {
        Map<String, Object> dnd = (Map<String, Object>) body.computeIfAbsent("dnd", k -> Json.obj());
        Map<String, Object> state = (Map<String, Object>) dnd.computeIfAbsent("state", k -> Json.obj());
        for (String name : player.dirty) state.put(name, world.section(player, name));
        player.dirty.clear();
        if (state.isEmpty()) dnd.remove("state");
        if (!player.purgeUuids.isEmpty()) dnd.put("purge_uuids", Json.obj("cid", player.cid, "uuids", new ArrayList<>(player.purgeUuids)));
        player.purgeUuids.clear();
        if (!toasts.isEmpty()) dnd.put("toast", toasts.poll());
        if (!alerts.isEmpty()) dnd.put("alert", alerts.poll());
        if (!reviewPrompts.isEmpty()) dnd.put("prompt_review", reviewPrompts.poll());
        if (dnd.isEmpty()) body.remove("dnd");
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String json;
        String setCookie = null;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            Form form = Form.parse(exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Content-Type"), body);
            Call call = new Call(exchange.getRequestMethod(), path, form, cookie(exchange, "session"));
            Map<String, Object> answer;
            synchronized (this) {
                Integer cid = call.sessionId == null ? null : world.sessions.get(call.sessionId);
                call.player = cid == null ? null : world.player(cid);
                log.add(new Request(call));
                Route route = routes.get(path);
                if (route == null) {
                    call.status = 404;
                    answer = Json.obj("error", "unknown endpoint", "path", path);
                } else if (route.needsSession && bannedDevices.contains(call.deviceId)) {
                    answer = redirect("device");
                } else if (route.needsSession && call.player == null) {
                    answer = redirect(null);
                } else if (route.needsSession && bannedPlayers.contains(call.player.cid)) {
                    answer = redirect("client");
                } else {
                    if (call.player != null) {
                        for (Map.Entry<String, List<String>> pushed : form.pushedState().entrySet()) {
                            BiConsumer<World.Player, List<String>> handler = pushHandlers.get(pushed.getKey());
                            if (handler != null) handler.accept(call.player, pushed.getValue());
                        }
                    }
                    answer = route.handler.handle(call);
                    if (route.needsSession && call.status < 300) addDnd(answer, call.player);
                }
            }
            status = call.status;
            setCookie = call.setCookie;
            json = Json.write(answer);
        } catch (Exception e) {
            status = 500;
            json = Json.write(Json.obj("error", String.valueOf(e)));
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (setCookie != null) exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String pair : header.split(";")) {
                pair = pair.trim();
                if (pair.startsWith(name + "=") && pair.length() > name.length() + 1) return pair.substring(name.length() + 1);
            }
        }
        return null;
    }
}
