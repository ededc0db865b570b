/*
 * Builds authentication calls against the game API and hands each one to NetworkCurator to run
 * asynchronously, with results reaching the caller's callback. Each request method takes the
 * shared curator from the application context and starts from its base request for a path. It then
 * adds query parameters or attaches a multipart form body. setup uses the "setup" path, while the
 * dictionary login, ping and logout all post to "initial" and are told apart by their "call" and
 * fallback_auth fields. checkResponseForLostSession inspects any reply for a "dnd" block, shows
 * its alert and reports whether the session was lost or the client banned.
 */
package uk.co.peldevik.chopshop.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Iterator;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * Service that deals with authentication requests
 */
public final class AuthService {

    public static void setup(GameActivity activity, final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());
        Request callRequest = curator.getBaseAPIRequest("setup");

        // On this GET the client model, build and API values travel as query parameters; the form
        // posts below send the same three values as form fields.
        HttpUrl newUrl = callRequest.url().newBuilder()
                .addEncodedQueryParameter("CLIENT_MODEL", "android")
                .addEncodedQueryParameter("CLIENT_BUILD", Integer.toString(1629131162))
                .addEncodedQueryParameter("CLIENT_API", Integer.toString(4))
                .build();

        Request newRequest = callRequest.newBuilder().url(newUrl).build();

        curator.doRequestAsynchronous(newRequest, callback, true);
    }

    public static void attachAuthWithDictionary(final JSONObject call, Activity activity, final NetworkCurator.Callback callback) {

    }

    public static void authWithDictionaries(JSONObject dictionary, Activity activity, final NetworkCurator.Callback callback) throws JSONException {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());
        Request callRequest = curator.getBaseAPIRequest("initial");

        // The auth type is fixed to "waterfall"; the provider entries are appended below as
        // further fields.
        MultipartBody.Builder formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("call", "init")
                .addFormDataPart("CLIENT_MODEL", "android")
                .addFormDataPart("CLIENT_BUILD", Integer.toString(1629131162))
                .addFormDataPart("CLIENT_API", Integer.toString(4))
                .addFormDataPart("fallback_auth[type]", "waterfall");

        // this gets a little messy, but we can create a huge flat top-level array to do this
        for (final Iterator<String> authIt = dictionary.keys(); authIt.hasNext(); ) {
            String authKey = authIt.next();
            JSONObject authObj = dictionary.getJSONObject(authKey);

            // Flattens two levels of JSON into bracketed field names: {"a": {"id": "7"}} becomes
            // the field fallback_auth[providers][a][id] with value 7. Each top-level value must be
            // a JSON object, or JSONException is thrown before any request is sent.
            for (final Iterator<String> keyIt = authObj.keys(); keyIt.hasNext(); ) {
                final String key = keyIt.next();
                formBody.addFormDataPart("fallback_auth[providers][" + authKey + "][" + key + "]", authObj.getString(key));
            }
        }

        curator.doRequestAsynchronous(
                callRequest.newBuilder().post(formBody.build()).build(),
                callback,
                true
        );
    }

    public static void ping(String token, String code, String localName, Activity activity, final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());
        Request callRequest = curator.getBaseAPIRequest("initial");

        MultipartBody.Builder gplusBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("call", "init")
                .addFormDataPart("fallback_auth[type]", "googleplaygames")
                .addFormDataPart("fallback_auth[localName]", localName)
                .addFormDataPart("CLIENT_MODEL", "android")
                .addFormDataPart("CLIENT_BUILD", Integer.toString(1629131162))
                .addFormDataPart("CLIENT_API", Integer.toString(4));

        // A non-null token is sent and code is ignored; code is sent only when token is null.
        if (token != null) gplusBodyBuilder.addFormDataPart("fallback_auth[token]", token);
        else gplusBodyBuilder.addFormDataPart("fallback_auth[code]", code);

        curator.doRequestAsynchronous(
                callRequest.newBuilder().post(gplusBodyBuilder.build()).build(),
                callback,
                true
        );
    }

    public static void logout(Activity activity, final NetworkCurator.Callback callback) {
        NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());
        Request callRequest = curator.getBaseAPIRequest("initial");

        // Sends only the call name, without the client model, build and API fields that the other
        // posts carry.
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("call", "logout")
                .build();

        curator.doRequestAsynchronous(
                callRequest.newBuilder().post(formBody).build(),
                callback,
                true
        );
    }

    /**
     * Returns null for a normal reply, including one whose "dnd" block lacks redirect "index".
     * Otherwise it returns GENERIC, or PLAYER_BAN or DEVICE_BAN when ban_scope is "client" or
     * "device". Any other ban_scope value still returns GENERIC.
     */
    public static LostSessionType checkResponseForLostSession(JSONObject response, GameActivity activity) {
        if (response.has("dnd")) {
            try {
                JSONObject dnd = response.getJSONObject("dnd");

                if (dnd.has("redirect") && dnd.getString("redirect").equals("index")) {
                    // Redirect to index, this is a login failure
                    String alert = null;

                    // A throttled alert inside dnd takes precedence over the top-level alert; when
                    // neither is present, no dialog is shown.
                    if (dnd.has("alert_throttled"))
                        alert = dnd.getString("alert_throttled");
                    else if (response.has("alert"))
                        alert = response.getString("alert");

                    if (alert != null) {
                        final String alertMessage = alert;

                        // Posted to the UI thread because Android dialogs have to be created and
                        // shown there; the method returns without waiting for the dialog.
                        activity.runOnUiThread(() -> {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                            alertBuilder.setTitle("Alert");
                            alertBuilder.setMessage(alertMessage);
                            alertBuilder.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                                // Do nothing - user pressed OK
                            });
                            AlertDialog newAlert = alertBuilder.create();
                            newAlert.show();
                        });
                    }

                    if (dnd.has("ban_scope")) {
                        // Set before the scope is read, so the shared static flag is raised even
                        // when the scope is neither "client" nor "device".
                        NetworkCurator.CLIENT_BANNED = true;

                        String banScope = dnd.getString("ban_scope");

                        if(banScope.equals("client")) return LostSessionType.PLAYER_BAN; // Account ban
                        else if(banScope.equals("device")) return LostSessionType.DEVICE_BAN; // Device ban
                    }

                    return LostSessionType.GENERIC; // Default, lost session
                }
            } catch (JSONException e) {
                // A malformed dnd block is reported and then treated like a normal reply, falling
                // through to null.
                ChopshopUtils.reportException(e);
            }
        }

        return null; // This is a neutral response, session is fine
    }

    public enum LostSessionType {
        GENERIC,
        PLAYER_BAN,
        DEVICE_BAN
    }
}
