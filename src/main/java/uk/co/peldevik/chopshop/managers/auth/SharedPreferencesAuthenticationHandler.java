/*
 * Authenticates with no external account by keeping a random token, a store version and an
 * optional local name in the default shared preferences. tryAuthenticate either checks for an
 * existing token or creates a new one. getAuthenticationFormData turns the stored values into form
 * data for the server. tryInjectServerToken stores a server-supplied token only when none exists,
 * and tryEraseAuthentication removes all three keys. Whether the user counts as authenticated
 * depends only on whether a token is present.
 */
package uk.co.peldevik.chopshop.managers.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An authentication handler which authenticates using randomly
 * generated tokens stored against SharedPreferences.
 */
public class SharedPreferencesAuthenticationHandler {

    /**
     * These three keys hold the whole stored state, and tryEraseAuthentication removes exactly
     * these keys.
     */
    private final static String spAuthLocalNameKey = "chopshopSpAuthLocalName";
    private final static String spAuthTokenKey = "chopshopSpAuthToken";
    private final static String spAuthVersionKey = "chopshopSpAuthVersion";

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void getAuthenticationFormData(Activity activity, AuthenticationCallback.Data callback) {
        SharedPreferences preferences = getPreferences(activity);
        String existingToken = preferences.getString(
                spAuthTokenKey, null
        );

        // Without a stored token this reports FAILURE with no error. The local name is left out of
        // the form when absent, as after tryInjectServerToken, which stores no name.
        if (existingToken != null) {
            String existingLocalName = preferences.getString(spAuthLocalNameKey, null);
            JSONObject formData = new JSONObject();
            try {
                formData.put("type", "sharedpreferences");
                formData.put("token", existingToken);
                if (existingLocalName != null) {
                    formData.put("localName", existingLocalName);
                }
                callback.onResult(AuthenticationCallback.Resolution.SUCCESS, formData, null);
            } catch (JSONException jsonException) {
                callback.onResult(AuthenticationCallback.Resolution.FAILURE, null, jsonException);
            }
        } else {
            callback.onResult(AuthenticationCallback.Resolution.FAILURE, null, null);
        }
    }

    public void isAuthenticated(Activity activity, AuthenticationCallback.Status status) {
        SharedPreferences preferencesManager = getPreferences(activity);
        if (preferencesManager.getString(spAuthTokenKey, null) != null) {
            status.onResult(true);
        } else {
            status.onResult(false);
        }
    }

    /**
     * Always reports SIGNED_IN, so any existing token counts as signed in whatever version value
     * is stored.
     */
    private void upgradeStoreIfNecessary(Context context,
                                         final AuthenticationCallback.AuthAttempt callback) {
        // No need to upgrade anything at the moment
        callback.onResult(AuthenticationCallback.State.SIGNED_IN, null);
    }

    public void tryAuthenticate(Activity activity, boolean useExistingOnly,
                                String localName,
                                final AuthenticationCallback.AuthAttempt callback) {
        SharedPreferences preferences = getPreferences(activity);
        // With useExistingOnly set, nothing is written. Otherwise any existing token and name are
        // replaced unconditionally.
        if (useExistingOnly) {
            if (preferences.getString(spAuthTokenKey, null) != null) {
                upgradeStoreIfNecessary(activity, callback);
            } else {
                callback.onResult(AuthenticationCallback.State.SIGNED_OUT, null);
            }
        } else {
            // Create a new token
            String uuid = UUID.randomUUID().toString();

            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so a following getAuthenticationFormData already sees the new token.
            preferences.edit()
                    .putString(spAuthTokenKey, uuid)
                    .putInt(spAuthVersionKey, 1)
                    .putString(spAuthLocalNameKey, localName)
                    .apply();
            callback.onResult(AuthenticationCallback.State.SIGNED_IN, null);
        }
    }

    public void tryInjectServerToken(Activity activity, String token) {
        SharedPreferences preferences = getPreferences(activity);
        String existingAuth = preferences.getString(spAuthTokenKey, null);
        // If there's an existing token, don't do anything
        if (existingAuth == null) {
            preferences
                    .edit()
                    .putString(spAuthTokenKey, token)
                    .putInt(spAuthVersionKey, 1)
                    .apply();
        }
    }

    public void tryEraseAuthentication(Activity context, Runnable callback) {
        getPreferences(context)
                .edit()
                .remove(spAuthVersionKey)
                .remove(spAuthTokenKey)
                .remove(spAuthLocalNameKey)
                .apply();
        // The callback runs right after apply, when the in-memory values are already gone; a null
        // callback is skipped.
        if (callback != null) {
            callback.run();
        }
    }
}
