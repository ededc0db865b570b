/*
 * Sends the app's HTTP requests through one shared OkHttp client and routes each JSON reply into
 * local game state. Callers build a request with getBaseAPIRequest and pass it to
 * doRequestAsynchronous, which hands it to a worker pool, or to doRequestSynchronous from a worker
 * thread; both end in doRequest. doRequest takes pending local state from LocalStateQueue, appends
 * it to the request, runs the call, parses the body as a JSON object, passes it through the
 * registered middleware and reports each stage to the Callback objects. The built-in middleware
 * reads sections under dnd.state into the state singletons and then tells PollJobService which
 * states changed. The client, cookie jar and instance are static and built once, so the first
 * Context given to getNetworkCurator seeds them.
 */
package uk.co.peldevik.chopshop.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Version;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.DealershipState;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.InventoryState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.MarketplaceState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.ProfileState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.SponsorsState;
import uk.co.peldevik.chopshop.state.StaffPicksState;
import uk.co.peldevik.chopshop.state.SupportState;
import uk.co.peldevik.chopshop.state.TesterState;
import uk.co.peldevik.chopshop.state.TimelineState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * A NetworkCurator gets instantiated as a singleton and handles the HTTP traffic from Chop Shop.
 */
public final class NetworkCurator {

    /** Logging tag for this class. */
    private static final String TAG = "CS:NetworkCurator";

    /**
     * Failure codes passed to Callback.onFail. They are negative so they never clash with the
     * positive HTTP status codes that doRequest also passes to onFail for non-2xx replies.
     */
    public final static int ERROR_CODE_CALLBACK_BLOCKED = -1;
    public final static int ERROR_CODE_JSON_EXCEPTION = -2;
    public final static int ERROR_CODE_NETWORK = -3;
    public final static int ERROR_CODE_EMPTY_RESPONSE = -4;

    /**
     * Choices for the API base address; index 0 is the default used when no "apiUrl" preference is
     * stored. Each entry ends with a slash, so getBaseAPIRequest can append an endpoint name
     * directly.
     */
    public final static String API_ENDPOINT_URLS[] = new String[] {
        "https://api.garage-app.example/",
        "https://dev.garage-app.example/dev-a/branches/dev-a/api/",
        "https://dev.garage-app.example/dev-b/branches/dev-b/api/"
    };

    /**
     * Base address prepended to every endpoint by getBaseAPIRequest. Each constructor run
     * overwrites it from the "apiUrl" preference, so changing the preference only takes effect for
     * requests built after a new instance is made.
     */
    public static String API_URL = API_ENDPOINT_URLS[0];

    /** This instance's device UUID. */
    private String uuid;

    /** The last cookie value. */
    public static String LAST_COOKIE_VALUE = null;

    /** The one INSTANCE */
    private static NetworkCurator networkCurator = null;

    /** OkHttpClient makes requests */
    private static OkHttpClient sharedClient = null;

    /** OkHttpClient cookie jar. */
    private static PersistentCookieJar sharedCookieJar = null;

    /** Activity class used as the current activity context, the game activity by default. */
    public static Class ACTIVITY_CONTEXT = GameActivity.class;

    /** Whether the origin Activity is active. */
    public static boolean ACTIVITY_IS_ACTIVE = false;

    /** Whether the client has been banned */
    public static boolean CLIENT_BANNED = false;

    /**
     * Concurrent threadpool
     */
    private ExecutorService mThreadpool;

    /**
     * Named response readers run by sharedNetworkResponse on each parsed reply. Keys are reader
     * names, so adding a second reader under an existing name replaces the first. The concurrent
     * map lets readers be added or removed from other threads while worker threads iterate it.
     */
    private ConcurrentHashMap<String, ResponseMiddlewareInterface> mResponseReaders;

    /**
     * Initialise the API util with a seed context.
     *
     * @param context Seed context, for managing storage transfers of cookies
     */
    public NetworkCurator(Context context) {
        // The client and cookie jar are static and built only by the first instance; later
        // instances reuse them, so the interceptor below keeps reading the uuid field of the
        // instance that built the client.
        if (sharedClient == null) {
            // we need to make a shared client
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            // append user agent and other headers on each request
            b.addInterceptor(chain -> {
                // Every outgoing request is rewritten here, whatever code built it, so query
                // parameters and headers added below reach all calls made through sharedClient.
                Request.Builder builder = chain.request().newBuilder();
                // Appends the device id as "_d" and the current Unix time in whole seconds as "_";
                // for example a clock of 1700000000123 ms gives "_=1700000000". The changing
                // timestamp makes each URL distinct.
                HttpUrl urlSuffix = chain.request().url().newBuilder()
                        .addQueryParameter("_d", uuid)
                        .addQueryParameter("_", "" + System.currentTimeMillis() / 1000)
                        .build();
                builder.url(urlSuffix);
                // The User-Agent joins the app's fixed version and build text, the device SDK
                // level, OkHttp's own user agent and the platform's http.agent system property.
                builder.addHeader("User-Agent", "Chop Shop/3.0.5 "
                    + "(build: 137; android:" + Build.VERSION.SDK_INT
                    + "; client: " + Version.userAgent() + ") "
                    + System.getProperty("http.agent"));

                // Proceeds with the rewritten request, not the original, so the added parameters
                // and header are actually sent.
                return chain.proceed(builder.build());
            });
            // set up cookie manager
            b.cookieJar(sharedCookieJar = new PersistentCookieJar(
                new SetCookieCache(),
                new SharedPrefsCookiePersistor(context)
            ));
            // as well as global timeouts
            b.connectTimeout(15, TimeUnit.SECONDS);
            // Both connect and read time out after 15 seconds; a timeout surfaces as an
            // IOException in doRequest and becomes ERROR_CODE_NETWORK.
            b.readTimeout(15,TimeUnit.SECONDS);
            // Assigning the built client here is what stops later constructor runs from building
            // another one.
            sharedClient = b.build();
        }
        // configure the API endpoint
        API_URL = PreferenceManager.getDefaultSharedPreferences(context).getString(
            "apiUrl",
            API_ENDPOINT_URLS[0]
        );
        // The device id is looked up after this point, so the interceptor reads the uuid field
        // only once requests start, by which time it is set.
        Log.i(TAG, "Init to endpoint "+API_URL);
        // look up this client's device UUID & cache for further usage
        this.uuid = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        // spawn requests in worker threads
        this.mThreadpool = Executors.newCachedThreadPool();
        // The map must exist before the global middleware is registered on the next step, or
        // addResponseMiddleware would fail.
        this.mResponseReaders = new ConcurrentHashMap<>();
        // global response handling
        this.addResponseMiddleware("application", new ChopshopGlobalMiddleware(context));
        // kick off persistence sync service
        PollJobService.scheduleJob(context);
    }

    /**
     * Returns the shared cookie jar. For inspection of certain cookies.
     *
     * @return Cookie Jar
     */
    public static PersistentCookieJar getSharedCookieJar() {
        // Null until the first NetworkCurator is constructed, because the jar is created inside
        // the constructor's one-time client setup.
        return sharedCookieJar;
    }

    /**
     * Builds the singleton. If an instance already exists, then it'll be returned. Otherwise it'll
     * be created and assigned as the singleton.
     *
     * @param context Context Android Application Context
     * @return Network Curator
     */
    public static NetworkCurator getNetworkCurator(Context context) {
        // Lazy creation: only the first call builds the instance, and the Context passed to later
        // calls is ignored.
        if (networkCurator == null) {
            networkCurator = new NetworkCurator(context);
        }

        // Returns the same instance on every call once it exists.
        return networkCurator;
    }

    /**
     * Add a response reader to the mResponseReaders map which will be called for any given
     * network response. Depending on what the DND payload contains, it'll be modified
     * appropriately across the application.
     * @param name Name of the reader
     * @param middleware ResponseMiddleware object
     */
    public void addResponseMiddleware(String name, ResponseMiddlewareInterface middleware) {
        // The constructor registers the global state reader under "application"; putting another
        // reader under that name would replace it.
        this.mResponseReaders.put(name, middleware);
    }

    /**
     * Remove a response reader from the mResponseReaders map, due to it no longer being required
     *
     * @param name Name of the reader
     */
    public void removeResponseMiddleware(String name) {
        // Removing "application" would stop the global middleware, so no dnd state from replies
        // would reach the state singletons.
        this.mResponseReaders.remove(name);
    }

    /**
     * Sets up an OkHttp.Request for the given endpoint.
     *
     * @param endpoint Endpoint to build the request for
     * @return Request object.
     */
    public Request getBaseAPIRequest(String endpoint) {
        // The endpoint is appended to API_URL as plain text, so it should not start with a slash
        // because every base already ends with one.
        return new Request.Builder()
                .url(API_URL + endpoint)
                .build();
    }

    /**
     * Runs each registered reader on the parsed reply and returns false as soon as one returns
     * false; readers not yet reached are then skipped. ConcurrentHashMap iteration order is
     * unspecified, so no reader can rely on running before another. With no readers it returns
     * true.
     */
    private boolean sharedNetworkResponse(JSONObject response) {
        if (!this.mResponseReaders.isEmpty()) {
            // pass data onto readers & break if any return false for prevent parsing result in each
            // operation
            for (Map.Entry<String, ResponseMiddlewareInterface> entry : mResponseReaders
                    .entrySet()) {
                // A false from any reader makes doRequest report ERROR_CODE_CALLBACK_BLOCKED
                // instead of calling onSuccess.
                if (!entry.getValue().readNetworkResponse(response)) {
                    return false;
                }
            }
        }

        // The global middleware always returns true, so with only it registered this always
        // reaches here.
        return true;
    }

    /**
     * Run an OkHttp.Request and handle the response via a simple Callback object.
     *  @param request Constructed request object.
     * @param callback Callback which will be called for the JSON response.
     */
    public void doRequestAsynchronous(Request request,
                                      Callback callback)
    {
        // Defaults: parse the reply as JSON and attach pending local state. A null callback
        // becomes a null list, which doRequest replaces with a placeholder callback.
        this.doRequestAsynchronous(
            request,
            callback != null ? Collections.singletonList(callback) : null,
            true,
            true
        );
    }

    /**
     * Same as the single-callback form but lets the caller skip JSON parsing; state is still
     * attached.
     */
    public void doRequestAsynchronous(Request request,
                                      Callback callback,
                                      boolean parseResponse)
    {
        this.doRequestAsynchronous(
                request,
                callback != null ? Collections.singletonList(callback) : null,
                parseResponse,
                true
        );
    }

    /**
     * Lets the caller also skip popping and attaching queued local state by passing addState
     * false.
     */
    public void doRequestAsynchronous(Request request,
                                      Callback callback,
                                      boolean parseResponse,
                                      boolean addState)
    {
        this.doRequestAsynchronous(
            request,
            callback != null ? Collections.singletonList(callback) : null,
            parseResponse,
            addState
        );
    }

    /**
     * Run an OkHttp.Request and handle the response via a series of Callback objects.
     *
     * @param request Constructed request object.
     * @param callbacks List of callback objects which will be called for the JSON response.
     */
    public void doRequestAsynchronous(final Request request,
                                      final List<Callback> callbacks,
                                      final boolean parseResponse,
                                      final boolean addState)
    {
        // Returns at once; the request runs on a cached pool thread, so every callback method runs
        // on that worker thread, not the main thread.
        this.mThreadpool.execute(() -> NetworkCurator.this.doRequest(
            request,
            callbacks,
            parseResponse,
            addState
        ));
    }

    /**
     * Run an OkHttp.Request synchronously, as this method is designed to be called from within
     * a worker thread. So this wraps the Request.
     *
     * Warning: beware calling this on the UI thread, or the UI thread will be blocked!
     *
     * @param request  Constructed request object.
     */
    public Callback doRequestSynchronous(Request request)
    {
        // Runs on the calling thread with parsing and state attachment on; the returned
        // placeholder callback holds the outcome.
        return this.doRequestSynchronous(request, true, true);
    }

    public Callback doRequestSynchronous(Request request,
                                         boolean parseResponse)
    {
        // Keeps state attachment on while letting the caller choose whether to parse the reply.
        return this.doRequestSynchronous(request, parseResponse, true);
    }

    public Callback doRequestSynchronous(Request request,
                                         boolean parseResponse,
                                         boolean addState)
    {
        // Passing null callbacks makes doRequest create a placeholder callback and return it, so
        // the caller reads responseRaw, response, successful and responseCode from the return
        // value.
        return this.doRequest(request, null, parseResponse, addState);
    }

    /**
     * Runs one request to completion on the current thread and returns the first callback. Every
     * callback sees onStart, then onResponse if a reply arrived, then onSuccess or onFail, and
     * always onDone last. statusCode stays 0 when no reply arrived.
     */
    private Callback doRequest(final Request originalRequest,
                               final List<Callback> callbacks,
                               final boolean parseResponse,
                               final boolean addState)
    {

        // The queue is a shared singleton, so popped state is taken away from any other request
        // running at the same time.
        LocalStateQueue stateQueue = LocalStateQueue.getInstance();
        Map<String, Set<Object>> pendingPayload = null;

        Request request;
        // Popping removes the pending state from the queue, so this request now owns it. A
        // non-2xx status or a failed call pushes it back (see below). With addState false the
        // queue is left untouched.
        // popStateQueue returns null when nothing is pending.
        if(addState && (pendingPayload = stateQueue.popStateQueue()) != null) {
            // Only POST requests get state added to the body; any other method gets it in the
            // query string.
            if(originalRequest.method().equals("POST")) {
                Request.Builder builder = originalRequest.newBuilder();
                RequestBody originalRequestBody = originalRequest.body();
                // A POST must carry a MultipartBody here because the body is cast to it before the
                // state parts are added.
                MultipartBody originalMultipartBody = (MultipartBody)originalRequestBody;
                // A fresh FORM multipart body is built with the original parts copied first,
                // because the existing body cannot be extended in place.
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
                // Add the original parts to the new request
                for (MultipartBody.Part part: originalMultipartBody.parts()) {
                    bodyBuilder.addPart(part);
                }
                // Encodes each state key as form fields. For example {"garage": {3, 7},
                // "tutorial": {}} gives dnd[state][garage][0]=3, dnd[state][garage][1]=7 and
                // dnd[state][tutorial]=1. The counter follows the Set's iteration order, and an
                // empty set just sends 1 as a flag.
                for(Map.Entry<String, Set<Object>> entry: pendingPayload.entrySet()) {
                    String key = entry.getKey();
                    Set<Object> value = entry.getValue();
                    if(value.isEmpty()) {
                        bodyBuilder.addFormDataPart("dnd[state][" + key + "]", "1");
                    } else {
                        int counter = 0;
                        for(Object val: value) {
                            bodyBuilder.addFormDataPart("dnd[state][" + key + "][" + counter + "]", val.toString());
                            counter++;
                        }
                    }
                }
                // Replacing the body keeps the original method, URL and headers from the copied
                // builder.
                builder.post(bodyBuilder.build());
                request = builder.build();
            } else {
                Request.Builder builder = originalRequest.newBuilder();
                // Same encoding as the POST branch, written into the URL query instead; names and
                // values are added as already-encoded text.
                HttpUrl.Builder url = originalRequest.url().newBuilder();
                for(Map.Entry<String, Set<Object>> entry: pendingPayload.entrySet()) {
                    String key = entry.getKey();
                    Set<Object> value = entry.getValue();
                    if(value.isEmpty()) {
                        url.addEncodedQueryParameter("dnd[state][" + key + "]", "1");
                    } else {
                        int counter = 0;
                        for(Object val: value) {
                            url.addEncodedQueryParameter("dnd[state][" + key + "][" + counter + "]", val.toString());
                            counter++;
                        }
                    }
                }

                builder.url(url.build());

                request = builder.build();
            }
        } else {
            // No state was popped or addState is false, so the request is sent unchanged and
            // nothing needs pushing back on failure.
            request = originalRequest;
        }

        List<Callback> internalCallbacks = callbacks;
        if(internalCallbacks == null || internalCallbacks.size() == 0) {
            // An anonymous empty subclass stands in when no callbacks are given, so the loops
            // below always have at least one target and get(0) at the end always works.
            internalCallbacks = Collections.singletonList(new Callback(){});
        }

        // The logged URL includes the dnd state parameters for GET requests but not the ones the
        // interceptor adds later.
        Log.i(TAG, "Starting request to " + request.url().toString());
        // make the call and trigger callbacks subscribing to it
        Call call = sharedClient.newCall(request);

        for (Callback callback : internalCallbacks) {
            // Each callback records the Call and its start time here, before the network call, so
            // requestDuration covers the whole request.
            callback.onStart(call);
        }

        boolean success = false;
        int statusCode = 0;
        JSONObject responseJson = null;

        try {
            // Executes synchronously through the Firebase Performance wrapper, which records the
            // call's timing; an IOException here jumps to the outer catch.
            Response response = FirebasePerfOkHttpClient.execute(call);
            statusCode = response.code();

            // publish response
            for (Callback callback : internalCallbacks) {
                // Every callback gets the raw Response before any success or failure decision,
                // including non-2xx replies.
                callback.onResponse(response);
            }

            if (response.isSuccessful()) {
                // With parsing off, any 2xx reply counts as success and callbacks get null data;
                // readers never see the body.
                if (!parseResponse) {
                    for (Callback callback : internalCallbacks) {
                        callback.onSuccess(null);
                    }

                    success = true;
                } else {
                    try {
                        ResponseBody body = response.body();

                        // A missing body on a 2xx reply is reported as ERROR_CODE_EMPTY_RESPONSE;
                        // the popped state is not pushed back on this path.
                        if (body == null) {
                            for (Callback callback : internalCallbacks) {
                                callback.onFail(NetworkCurator.ERROR_CODE_EMPTY_RESPONSE);
                            }
                        } else {
                            // string() reads the whole body; a read failure throws IOException,
                            // caught below, which pushes the state back.
                            String bodyString = body.string();

                            try {
                                // nextValue peeks at the root value so a JSON array or bare value
                                // at the root can be told apart from an object before building a
                                // JSONObject.
                                Object value = new JSONTokener(bodyString).nextValue();

                                if (value instanceof JSONObject) {
                                    // Parses the text a second time as an object now that the root
                                    // is known to be one.
                                    responseJson = new JSONObject(bodyString);
                                } else {
                                    // A reply whose root is not an object counts as empty, so
                                    // callbacks get ERROR_CODE_EMPTY_RESPONSE and responseJson
                                    // stays null.
                                    Log.w(
                                        NetworkCurator.TAG,
                                        "Request returned a "
                                            + value.getClass().getName()
                                            + " at root. Treating as a failure."
                                    );

                                    for (Callback callback : internalCallbacks) {
                                        callback.onFail(NetworkCurator.ERROR_CODE_EMPTY_RESPONSE);
                                    }
                                }
                            } catch (JSONException je) {
                                // Malformed JSON is reported and becomes
                                // ERROR_CODE_JSON_EXCEPTION; responseJson stays null, so readers
                                // and onSuccess are skipped.
                                ChopshopUtils.reportException(je);

                                for (Callback callback : internalCallbacks) {
                                    callback.onFail(NetworkCurator.ERROR_CODE_JSON_EXCEPTION);
                                }
                            }

                            // only a parsed JSON object goes on to the readers and callbacks
                            if (responseJson != null) {
                                for (Callback callback : internalCallbacks) {
                                    // onPreParse runs before the readers update shared state, so a
                                    // callback sees the reply before any state singleton has
                                    // changed.
                                    callback.onPreParse(responseJson);
                                }

                                // A false from any reader blocks onSuccess for every callback;
                                // state the readers already applied stays applied.
                                if (!this.sharedNetworkResponse(responseJson)) {
                                    for (Callback callback : internalCallbacks) {
                                        callback.onFail(NetworkCurator.ERROR_CODE_CALLBACK_BLOCKED);
                                    }
                                } else {
                                    for (Callback callback : internalCallbacks) {
                                        callback.onSuccess(responseJson);
                                    }

                                    // Everything went perfect
                                    success = true;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A body read failure is handled like a failed call: the state is pushed
                        // back and ERROR_CODE_NETWORK is reported.
                        pushBackState(stateQueue, pendingPayload);
                        for (Callback callback : internalCallbacks) {
                            callback.onFail(NetworkCurator.ERROR_CODE_NETWORK);
                        }
                    }
                }
            } else {
                // A non-2xx reply puts the popped state back on the queue so a later request can
                // resend it, then passes the HTTP status as the error code.
                pushBackState(stateQueue, pendingPayload);
                for (Callback callback : internalCallbacks) {
                    callback.onFail(statusCode);
                }
            }
        } catch (IOException e) {
            // No reply at all, such as a timeout or lost connection: state goes back and
            // ERROR_CODE_NETWORK is reported.
            pushBackState(stateQueue, pendingPayload);
            for (Callback callback : internalCallbacks) {
                callback.onFail(NetworkCurator.ERROR_CODE_NETWORK);
            }
        }

        for (Callback callback : internalCallbacks) {
            // onDone runs whatever happened, with the final success flag, the status code (0 if no
            // reply) and the parsed object or null.
            callback.onDone(success, statusCode, responseJson);
        }

        // For synchronous calls this is the placeholder callback; for asynchronous calls the
        // return value is discarded.
        return internalCallbacks.get(0);
    }

    /**
     * Puts state popped for a request that did not go through back on the queue, for a later
     * request. A null payload, when nothing was popped, does nothing.
     */
    private static void pushBackState(LocalStateQueue stateQueue, Map<String, Set<Object>> pendingPayload) {
        // Each key is pushed back with its whole value set, so a later popStateQueue hands the
        // same key and values to the next request.
        if(pendingPayload != null) {
            // Push any pending state values
            for(Map.Entry<String, Set<Object>> entry: pendingPayload.entrySet()) {
                stateQueue.pushState(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Follows response.dnd.state.<section> and returns that object, or null if any level is
     * missing. For example {"dnd":{"state":{"profile":{...}}}} with section "profile" returns the
     * inner object. A level that exists with the wrong type throws JSONException.
     */
    public static JSONObject getStateObject(String section, JSONObject response) throws JSONException {
        if (response.has("dnd")) {
            JSONObject dnd = response.getJSONObject("dnd");

            if (dnd.has("state")) {
                JSONObject state = dnd.getJSONObject("state");

                if (state.has(section)) {
                    return state.getJSONObject(section);
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getStateObject but expects an array at dnd.state.<section>; an object there
     * throws JSONException.
     */
    public static JSONArray getStateArray(String section, JSONObject response) throws JSONException {
        if (response.has("dnd")) {
            JSONObject dnd = response.getJSONObject("dnd");

            if (dnd.has("state")) {
                JSONObject state = dnd.getJSONObject("state");

                if (state.has(section)) {
                    return state.getJSONArray(section);
                }
            }
        }

        return null;
    }

    /**
     * The global reader registered under "application". It shows dnd toasts, purges listed
     * captures, copies each known dnd.state section into its state singleton and passes the
     * changed state names to PollJobService.
     */
    private static final class ChopshopGlobalMiddleware implements ResponseMiddlewareInterface {
        private Context appContext;

        private ChopshopGlobalMiddleware(Context context){
            this.appContext = context;
        }

        /**
         * Each section is read in its own try block, so one malformed section is reported and
         * skipped without stopping the rest. Always returns true, so it never blocks the
         * callbacks' onSuccess.
         */
        @Override
        public boolean readNetworkResponse(JSONObject response) {
            // used for collecting the names of states that received updates
            Set<String> storedQueueKeys = new HashSet<>();

            // Process global toasts and capture purges
            if (response.has("dnd")) {
                // Toast and purge handling share one try block, so a malformed toast value also
                // skips the purge step.
                try {
                    JSONObject dndObj = response.getJSONObject("dnd");

                    if(dndObj.has("toast")) {
                        final String toast = dndObj.getString("toast");

                        // The reader runs on a worker thread, so the toast is posted to the main
                        // looper where UI calls must run.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(() -> ChopshopUtils.makeToast(this.appContext, toast, Toast.LENGTH_LONG));
                    }
                    if(dndObj.has("purge_uuids")) {
                        JSONObject purgeObject = dndObj.getJSONObject("purge_uuids");
                        if(purgeObject != null) {
                            // A purge needs both a capture id "cid" and a "uuids" array; a missing
                            // or mistyped field throws JSONException and the purge is skipped.
                            final int cid = purgeObject.getInt("cid");
                            final JSONArray uuids = purgeObject.getJSONArray("uuids");
                            if (uuids != null && uuids.length() > 0) {
                                // The image provider is looked up by the capture id; if none is
                                // returned the purge is skipped.
                                final ImageProvider imageProvider = ImageProvider.getInstance(cid);
                                if (imageProvider != null) {
                                    (new Thread(() -> {
                                        for (int i = 0; i < uuids.length(); i++) {
                                            try {
                                                imageProvider.purgeCapture(UUID.fromString(uuids.getString(i)), false);
                                            } catch (JSONException e) {
                                                // A bad entry is reported and skipped; the remaining
                                                // entries are still purged.
                                                ChopshopUtils.reportException(e);
                                            }
                                        }
                                        imageProvider.serializeToStorage();
                                    })).start();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    ChopshopUtils.reportException(e);
                }
            }

            // These two holders are reused by every block below; each block reassigns them before
            // testing, so a value from an earlier section is not acted on again.
            JSONObject section = null;
            JSONArray sectionArray = null;

            // store configuration
            try {
                // Configuration, consent, messaging and feature flags all update
                // GameConfigurationState; the Set keeps the name only once however many of them
                // arrive.
                section = NetworkCurator.getStateObject("configuration", response);

                if(section != null) {
                    GameConfigurationState.getInstance().receiveState(section);
                    storedQueueKeys.add("GameConfigurationState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store consent state
            try {
                section = NetworkCurator.getStateObject("consent", response);

                if(section != null) {
                    GameConfigurationState.getInstance().receiveConsentState(section);
                    storedQueueKeys.add("GameConfigurationState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store player state
            try {
                // The "statbar" section feeds PlayerState, as do the "restrictions" and "hints"
                // sections further down.
                section = NetworkCurator.getStateObject("statbar", response);

                if(section != null) {
                    PlayerState.getInstance().receiveState(section);
                    storedQueueKeys.add("PlayerState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store user profile
            try {
                section = NetworkCurator.getStateObject("profile", response);

                if(section != null) {
                    ProfileState.getInstance().receiveState(section);
                    storedQueueKeys.add("ProfileState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store daily tasks state
            try {
                section = NetworkCurator.getStateObject("daily_tasks", response);

                if(section != null) {
                    DailyTaskState.getInstance().receiveState(section);
                    storedQueueKeys.add("DailyTaskState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store timeline state
            try {
                section = NetworkCurator.getStateObject("timeline", response);

                if(section != null) {
                    TimelineState.getInstance().receiveJsonStore(section);
                    storedQueueKeys.add("TimelineState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store tutorial state
            try {
                section = NetworkCurator.getStateObject("tutorial", response);

                if(section != null) {
                    TutorialState.getInstance().receiveJsonStore(section);
                    storedQueueKeys.add("TutorialState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store garages
            JSONArray garagesSection = null;
            JSONArray brandGaragesSection = null;
            try {
                // Both arrays are fetched in one try block; if the second lookup throws, the first
                // result is still passed on below.
                garagesSection = NetworkCurator.getStateArray("garages", response);
                brandGaragesSection = NetworkCurator.getStateArray("brand_garages", response);
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // GarageState gets both arrays together, and either may be null when only one section
            // is present.
            if(garagesSection != null || brandGaragesSection != null) {
                GarageState.getInstance().receiveState(garagesSection, brandGaragesSection);
                storedQueueKeys.add("GarageState");
            }

            // store garage configuration
            try {
                garagesSection = NetworkCurator.getStateArray("garage_order", response);

                if(garagesSection != null) {
                    // Copies the JSON numbers into an int array, for example [4, 1, 9] becomes {4,
                    // 1, 9}. A non-number entry throws and the whole order update is skipped.
                    int[] newOrder = new int[garagesSection.length()];

                    for(int i = 0; i < garagesSection.length(); i++) {
                        newOrder[i] = garagesSection.getInt(i);
                    }

                    GarageState.getInstance().receiveNewGarageOrder(newOrder);
                    storedQueueKeys.add("GarageState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store brand garage configuration
            try {
                brandGaragesSection = NetworkCurator.getStateArray("brand_garage_order", response);

                if(brandGaragesSection != null) {
                    int[] newOrder = new int[brandGaragesSection.length()];

                    for(int i = 0; i < brandGaragesSection.length(); i++) {
                        newOrder[i] = brandGaragesSection.getInt(i);
                    }

                    GarageState.getInstance().receiveNewBrandGarageOrder(newOrder);
                    storedQueueKeys.add("GarageState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store partial garages
            garagesSection = null;
            brandGaragesSection = null;
            try {
                garagesSection = NetworkCurator.getStateArray("garage", response);
                brandGaragesSection = NetworkCurator.getStateArray("brand_garage", response);
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            if(garagesSection != null || brandGaragesSection != null) {
                // Singular "garage" and "brand_garage" sections are sent as partial updates, as
                // opposed to the full lists handled earlier.
                GarageState.getInstance().receivePartialState(garagesSection, brandGaragesSection);
                storedQueueKeys.add("GarageState");
            }

            // store body-types
            try {
                sectionArray = NetworkCurator.getStateArray("body_types", response);

                if(sectionArray != null) {
                    VehicleState.getInstance().receiveBodyTypes(sectionArray);
                    storedQueueKeys.add("VehicleState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store vehicle makes
            try {
                sectionArray = NetworkCurator.getStateArray("makes", response);

                if(sectionArray != null) {
                    VehicleState.getInstance().receiveMakes(sectionArray);
                    storedQueueKeys.add("VehicleState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store dealership state
            try {
                sectionArray = NetworkCurator.getStateArray("dealerships", response);

                if(sectionArray != null) {
                    DealershipState.getInstance().receiveState(sectionArray);
                    storedQueueKeys.add("DealershipState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store single dealership state
            try {
                // Singular "dealership" is the partial update; the plural "dealerships" above
                // sends the full list.
                sectionArray = NetworkCurator.getStateArray("dealership", response);

                if(sectionArray != null) {
                    DealershipState.getInstance().receivePartialState(sectionArray);
                    storedQueueKeys.add("DealershipState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store dealership reports reasons
            try {
                sectionArray = NetworkCurator.getStateArray("dealership_report_reasons", response);

                if(sectionArray != null) {
                    DealershipState.getInstance().receiveNewDealershipReportReasons(sectionArray);
                    storedQueueKeys.add("DealershipState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store locations
            try {
                sectionArray = NetworkCurator.getStateArray("locations", response);

                if(sectionArray != null) {
                    LocationState.getInstance().receiveLocations(sectionArray);
                    storedQueueKeys.add("LocationState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store location
            try {
                section = NetworkCurator.getStateObject("location", response);

                if(section != null) {
                    LocationState.getInstance().receiveLocation(section);
                    storedQueueKeys.add("LocationState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store dealership order
            try {
                sectionArray = NetworkCurator.getStateArray("dealership_order", response);

                if(sectionArray != null) {
                    // Same int conversion as the garage order; one non-number entry aborts the
                    // whole dealership order update.
                    int[] newOrder = new int[sectionArray.length()];

                    for(int i = 0; i < sectionArray.length(); i++) {
                        newOrder[i] = sectionArray.getInt(i);
                    }

                    DealershipState.getInstance().receiveNewDealershipOrder(newOrder);
                    storedQueueKeys.add("DealershipState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store awaiting dealerships
            try {
                sectionArray = NetworkCurator.getStateArray("waiting_dealerships", response);

                if(sectionArray != null) {
                    // Waiting dealership ids are copied into an int array the same way, and a bad
                    // entry skips the update.
                    int[] waitingDealershipIds = new int[sectionArray.length()];

                    for(int i = 0; i < sectionArray.length(); i++) {
                        waitingDealershipIds[i] = sectionArray.getInt(i);
                    }

                    DealershipState.getInstance().receiveWaitingDealerships(waitingDealershipIds);
                    storedQueueKeys.add("DealershipState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store tester state
            try {
                section = NetworkCurator.getStateObject("tester", response);

                if(section != null) {
                    TesterState.getInstance().receiveState(section);
                    storedQueueKeys.add("TesterState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store support state
            try {
                section = NetworkCurator.getStateObject("support", response);

                if(section != null) {
                    SupportState.getInstance().receiveState(section);
                    storedQueueKeys.add("SupportState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // messaging state
            try {
                section = NetworkCurator.getStateObject("messaging", response);

                if(section != null) {
                    GameConfigurationState.getInstance().receiveAppMessageState(section);
                    storedQueueKeys.add("GameConfigurationState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store staff picks state
            try {
                sectionArray = NetworkCurator.getStateArray("staffpicks", response);

                if(sectionArray != null) {
                    StaffPicksState.getInstance().receiveState(sectionArray);
                    storedQueueKeys.add("StaffPicksState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store restrictions state
            try {
                section = NetworkCurator.getStateObject("restrictions", response);

                if(section != null) {
                    PlayerState.getInstance().receiveRestrictions(section);
                    storedQueueKeys.add("PlayerState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store hints state
            try {
                section = NetworkCurator.getStateObject("hints", response);

                if(section != null) {
                    PlayerState.getInstance().receiveHints(section);
                    storedQueueKeys.add("PlayerState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store wanted list state
            try {
                sectionArray = NetworkCurator.getStateArray("wanted_list_captures", response);

                if(sectionArray != null) {
                    GarageState.getInstance().receiveWantedListCaptureIds(sectionArray);
                    storedQueueKeys.add("GarageState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store feature flag state
            try {
                section = NetworkCurator.getStateObject("feature_flags", response);

                if(section != null) {
                    GameConfigurationState.getInstance().receiveFeatureFlags(section);
                    storedQueueKeys.add("GameConfigurationState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store racing state
            try {
                section = NetworkCurator.getStateObject("racing", response);

                if(section != null) {
                    RacingState.getInstance().receiveState(section);
                    storedQueueKeys.add("RacingState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store race day state
            try {
                section = NetworkCurator.getStateObject("race_day", response);

                if(section != null) {
                    RacingState.getInstance().receiveRaceDayState(section);
                    storedQueueKeys.add("RacingState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store race stats state
            try {
                section = NetworkCurator.getStateObject("racing_stats", response);

                if(section != null) {
                    RacingState.getInstance().receiveStatsState(section);
                    storedQueueKeys.add("RacingState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store racing configuration state
            try {
                section = NetworkCurator.getStateObject("racing_configuration", response);

                if(section != null) {
                    RacingState.getInstance().receiveRacingConfiguration(section);
                    storedQueueKeys.add("RacingState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store racing pursuits state
            try {
                section = NetworkCurator.getStateObject("racing_pursuits", response);

                if(section != null) {
                    RacingState.getInstance().receiveRacingPursuits(section);
                    storedQueueKeys.add("RacingState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // inventory state
            try {
                section = NetworkCurator.getStateObject("inventory", response);

                if(section != null) {
                    InventoryState.getInstance().receiveJsonStore(section);
                    storedQueueKeys.add("InventoryState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store paddock state
            try {
                section = NetworkCurator.getStateObject("paddocks", response);

                if(section != null) {
                    PaddockState.getInstance().receiveState(section);
                    storedQueueKeys.add("PaddockState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // store nitrous updates
            try {
                sectionArray = NetworkCurator.getStateArray("nitrous", response);

                if(sectionArray != null) {
                    PaddockState.getInstance().receiveNitrous(sectionArray);
                    storedQueueKeys.add("PaddockState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // challenges state
            try {
                section = NetworkCurator.getStateObject("challenges", response);

                if(section != null) {
                    ChallengesState.getInstance().receiveJsonStore(section);
                    storedQueueKeys.add("ChallengesState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // sponsors state
            try {
                section = NetworkCurator.getStateObject("sponsors", response);

                if(section != null) {
                    SponsorsState.getInstance().receiveJsonStore(section);
                    storedQueueKeys.add("SponsorsState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // marketplace state
            try {
                section = NetworkCurator.getStateObject("marketplace", response);

                if(section != null) {
                    MarketplaceState.getInstance().receiveState(section);
                    storedQueueKeys.add("MarketplaceState");
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }

            // Names were collected only for sections that arrived, so PollJobService is called
            // only when at least one state changed, with each state name given once.
            if (!storedQueueKeys.isEmpty()) {
                // Send this information off to the local state persistence handler
                PollJobService.receiveNewPersistQueueItems(storedQueueKeys);
            }

            // Returning true lets sharedNetworkResponse continue to other readers and lets
            // doRequest call onSuccess.
            return true;
        }
    }

    /**
     * Base callback which records the lifecycle and outcome of a request.
     */
    public static abstract class Callback {
        /**
         * Filled in by doRequest: responseRaw by onResponse, request and requestStart by onStart,
         * and response, successful and responseCode by onDone.
         */
        public Response responseRaw;
        public Call request;
        public JSONObject response;

        public boolean successful;
        public int responseCode;

        /**
         * Times in milliseconds since the epoch; requestFinish and requestDuration stay 0 unless
         * onSuccess or onFail runs finish.
         */
        public long requestStart;
        public long requestFinish;
        public long requestDuration;

        /**
         * Private, so only doRequest in the enclosing class can call it and subclasses cannot
         * override it.
         */
        private void onResponse(Response response) {
            this.responseRaw = response;
        }

        /**
         * Subclasses that override this should call super, or requestStart is never set and the
         * duration is wrong.
         */
        public void onStart(Call call) {
            this.request = call;
            this.requestStart = System.currentTimeMillis();
        }

        private void finish() {
            this.requestFinish = System.currentTimeMillis();
            // For example a start of 1000 and a finish of 1250 give a duration of 250 ms.
            this.requestDuration = this.requestFinish - this.requestStart;
        }

        /**
         * Overrides should call super so the finish time and duration are recorded; data is null
         * when the request ran with parsing off.
         */
        public void onSuccess(JSONObject data) {
            finish();
        }

        /**
         * Called with the parsed object just before the readers run; empty by default.
         */
        public void onPreParse(JSONObject data) {

        }

        /**
         * Overrides should call super to keep timing; errorCode is either an HTTP status or one of
         * the negative ERROR_CODE values.
         */
        public void onFail(int errorCode) {
            finish();
        }

        /**
         * Runs last for every request; storing the outcome here is what lets a synchronous caller
         * read it from the returned callback.
         */
        public void onDone(boolean successful, int responseCode, JSONObject data) {
            this.response = data;
            this.successful = successful;
            this.responseCode = responseCode;
        }
    }

    /**
     * Contract for readers run on each parsed reply; returning false stops later readers and makes
     * doRequest report ERROR_CODE_CALLBACK_BLOCKED.
     */
    public interface ResponseMiddlewareInterface {
        boolean readNetworkResponse(JSONObject response);
    }
}
