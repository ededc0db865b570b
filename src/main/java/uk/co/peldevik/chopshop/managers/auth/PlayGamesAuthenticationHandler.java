/*
 * Signs the user in through Google Play Games and builds the form data a server uses to
 * authenticate them. isAvailable checks for Play Services, or installs them. isAuthenticated and
 * silentSignIn check or restore a session without showing any UI. activeSignIn opens the sign-in
 * screen; the host activity must forward its results to onActivityResult, which reports to the
 * stored pending callback and may start a resolution and a retry. getAuthenticationFormData signs
 * in silently, looks up the current player, and packs the player's display name with either an ID
 * token or a server auth code.
 */
package uk.co.peldevik.chopshop.managers.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.enums.SharedError;

/**
 * An authentication handler which authenticates against the Google Play
 * Games framework.
 */
public class PlayGamesAuthenticationHandler {

    /**
     * Holds the callback of the interactive sign-in running between activeSignIn and
     * onActivityResult. A second activeSignIn replaces it, so only the latest caller hears the
     * outcome.
     */
    private AuthenticationCallback.AuthAttempt pendingAuthAttempt;

    public PlayGamesAuthenticationHandler(GoogleSignInClient signInClient) {
        this.signInClient = signInClient;
    }

    /**
     * The request code to indicate a new Google Sign-In request.
     */
    protected final static int RC_SIGN_IN = 9001;
    /**
     * The request code to indicate a Google Play Services resolution request.
     */
    protected final static int RC_SIGN_IN_RESOLUTION = 9002;

    private GoogleSignInClient signInClient;

    public void isAvailable(Activity activity, AuthenticationCallback.Availability callback) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // When services are missing or out of date, the user is prompted to make them available
        // and the callback arrives later with the task's success. When services are already
        // present, the callback runs immediately.
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            callback.onResult(true);
        } else {
            googleAPI.makeGooglePlayServicesAvailable(activity)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        callback.onResult(task.isSuccessful());
                    }
                });
        }
    }

    public void getAuthenticationFormData(Activity activity, AuthenticationCallback.Data callback) {
        // Each call starts a fresh silent sign-in, and its callback fires exactly once.
        signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    final GoogleSignInAccount account = task.getResult();
                    if (account != null) {
                        // If we can directly use the token to submit to the server,
                        // do so
                        final String token = account.getIdToken();

                        // Success is reported only after the player lookup completes, so
                        // successful form data always carries a display name.
                        getLocalPlayer(activity, account, new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                JSONObject formData = new JSONObject();
                                try {
                                    formData.put("type", "googleplaygames");
                                    formData.put("localName", player.getDisplayName());
                                    // The ID token is preferred; when the account has none, the
                                    // server auth code is sent under "code", so the form holds
                                    // exactly one of the two.
                                    if (token != null) {
                                        formData.put("token", token);
                                    } else {
                                        formData.put("code", account.getServerAuthCode());
                                    }
                                    callback.onResult(AuthenticationCallback.Resolution.SUCCESS, formData, null);
                                } catch (JSONException jsonException) {
                                    ChopshopUtils.reportException(jsonException);
                                    callback.onResult(AuthenticationCallback.Resolution.FAILURE, null, jsonException);
                                }
                            }
                        }, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                callback.onResult(AuthenticationCallback.Resolution.FAILURE, null, e);
                            }
                        });
                        // Returning here keeps the failure below from sending a second result for
                        // the same call.
                        return;
                    }
                }
                // Reached when silent sign-in fails or returns no account; no cause is passed to
                // the callback.
                callback.onResult(AuthenticationCallback.Resolution.FAILURE, null, null);
            }
        });
    }

    private void getLocalPlayer(Activity activity, GoogleSignInAccount account,
                                OnSuccessListener<Player> successCallback,
                                OnFailureListener failureCallback) {
        PlayersClient playersClient = Games.getPlayersClient(activity, account);
        playersClient.getCurrentPlayer().addOnSuccessListener(successCallback)
            .addOnFailureListener(failureCallback);
    }

    public void isAuthenticated(Activity activity, AuthenticationCallback.Status callback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // The user counts as signed in only when a cached account exists and has granted every
        // scope of the default games sign-in options.
        if (account != null &&
                GoogleSignIn.hasPermissions(account,
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray())) {
            callback.onResult(true);
        } else {
            callback.onResult(false);
        }
    }

    public void silentSignIn(Activity activity, final AuthenticationCallback.AuthAttempt callback) {
        // The listener is tied to the activity, and the callback only ever reports SIGNED_IN or
        // SIGNED_OUT, never with an error type.
        signInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    callback.onResult(AuthenticationCallback.State.SIGNED_IN, null);
                } else {
                    callback.onResult(AuthenticationCallback.State.SIGNED_OUT, null);
                }
            }
        });
    }

    public void activeSignIn(Activity activity, final AuthenticationCallback.AuthAttempt callback) {
        // PENDING is reported before the sign-in screen opens; the final state arrives later
        // through onActivityResult.
        callback.onResult(AuthenticationCallback.State.PENDING, null);
        pendingAuthAttempt = callback;
        activity.startActivityForResult(signInClient.getSignInIntent(),RC_SIGN_IN);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns true for either sign-in request code to mark the result as handled here, and
        // false for any other code.
        if (requestCode == RC_SIGN_IN || requestCode == RC_SIGN_IN_RESOLUTION) {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                // If no attempt is pending, the result is still read but nothing is reported.
                if (pendingAuthAttempt != null) {
                    com.google.android.gms.common.api.Status status = result.getStatus();
                    if (status.isSuccess()) {
                        // Success!
                        pendingAuthAttempt.onResult(AuthenticationCallback.State.SIGNED_IN, null);

                    } else if (status.isCanceled()) {
                        pendingAuthAttempt.onResult(AuthenticationCallback.State.SIGNED_OUT, SharedError.Type.PLAY_SERVICES_CANCELLED_ERROR);
                    } else {
                        // A resolvable failure opens the resolution screen and returns early.
                        // pendingAuthAttempt stays set so that the RC_SIGN_IN_RESOLUTION result
                        // can resume the attempt.
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, RC_SIGN_IN_RESOLUTION);
                                return true;
                            } catch (IntentSender.SendIntentException e) {
                                pendingAuthAttempt.onResult(AuthenticationCallback.State.SIGNED_OUT,
                                        SharedError.Type.PLAY_SERVICES_RETRY_ERROR);
                            }
                        } else {
                            pendingAuthAttempt.onResult(AuthenticationCallback.State.SIGNED_OUT,
                                    SharedError.fromGoogleSignInResult(result));
                        }
                    }
                    // Cleared after any final state so that a later result cannot reach the same
                    // callback twice.
                    pendingAuthAttempt = null;
                }
            } else if (pendingAuthAttempt != null) {
                // Try again
                if (resultCode == Activity.RESULT_OK) {
                    // A successful resolution restarts the whole sign-in, which reports PENDING
                    // again and reopens the sign-in screen.
                    activeSignIn(activity, pendingAuthAttempt);
                } else {
                    // User aborted
                    pendingAuthAttempt.onResult(AuthenticationCallback.State.SIGNED_OUT, null);
                    pendingAuthAttempt = null;
                }
            }
            return true;
        }
        return false;
    }
}
