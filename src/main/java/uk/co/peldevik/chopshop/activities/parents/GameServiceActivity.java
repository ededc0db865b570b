/*
 * Runs sign-in for subclasses by combining two credential sources: Google Play Games and a locally
 * stored SharedPreferences credential. The usual path runs a silent Play Games attempt, then a
 * silent SharedPreferences attempt, then at most one automatic active Play Games attempt. Any
 * success leads to buildAuthenticationDict, which gathers each source's form data into one JSON
 * object under "googleplaygames" and "sharedpreferences" and sends it to the server through
 * AuthService. If the server replies with several "accounts", the user picks one and a new request
 * holding only that source is sent. On success the returned user is stored, persisted and handed
 * to the subclass. Every step reports progress through the subclass's loading overlay. onCreate
 * must run before any sign-in method, because it builds both handlers.
 */
package uk.co.peldevik.chopshop.activities.parents;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.auth.AuthenticationCallback;
import uk.co.peldevik.chopshop.managers.auth.PlayGamesAuthenticationHandler;
import uk.co.peldevik.chopshop.managers.auth.SharedPreferencesAuthenticationHandler;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.AuthService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.elements.SharedLoadingOverlayView;
import uk.co.peldevik.chopshop.views.enums.SharedError;

/**
 * A base class for features utilising Google Play Games SDK
 */
public abstract class GameServiceActivity extends BaseActivity {
    public static final String TAG = "GameServiceActivity";

    //The Google Client
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Both handlers are created in onCreate and are null before it.
     */
    private PlayGamesAuthenticationHandler playGamesAuthenticationHandler;
    private SharedPreferencesAuthenticationHandler sharedPreferencesAuthenticationHandler;

    /**
     * Written only by the availability callback in initialiseAuthentication(true).
     */
    private boolean authPlayGamesIsAvailable = false; //Is Google Play Games authentication available on this platform
    /**
     * Set to true after the first automatic active attempt and never reset in this class. After
     * that, startSignInFromInit takes the SharedPreferences route, and a failed silent sign-in
     * just shows "Silent Auth failed".
     */
    private boolean hasTriedActiveAuth = false; //Has tried active authentication at least once

    /**
     * Called on every state change, so it must return a usable view from the first sign-in call
     * onward.
     */
    public abstract SharedLoadingOverlayView getLoadingView();

    /**
     * Receives the player built from the server's "user" object, after it has been set as the
     * active player and persisted.
     */
    public abstract void onActivePlayerInvalidated(ServerPlayer newServerPlayer);

    //Entry point for Active Auth
    public void startSignInFromInit() {

        // On the first call it runs active Play Games sign-in with the guest fallback enabled. On
        // later calls a stored credential leads to silent Play Games sign-in, and no stored
        // credential leads to the character-name dialog.
        if (!hasTriedActiveAuth) {
            startActiveAuthenticationPlayGames(true);
            hasTriedActiveAuth = true;
        } else {

            //Try login first with shared preferences
            sharedPreferencesAuthenticationHandler.isAuthenticated(this, new AuthenticationCallback.Status() {
                @Override
                public void onResult(boolean isAuthenticated) {
                    if (isAuthenticated) {
                        startSilentAuthenticationPlayGames();
                    } else {
                        // Passing a null name is what makes the name dialog appear.
                        startActiveSignInSharedPreferences(GameServiceActivity.this, null);
                    }
                }
            });

        }

    }

    public void startSignInFromRetry() {
        // Retry passes false, so a signed-out result ends with an error shown instead of falling
        // back to the SharedPreferences credential.
        startActiveAuthenticationPlayGames(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the client used to sign in to Google services.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(getString(R.string.system_server_client_id))
                        .build();
        // The options request a server auth code for the configured client id alongside the
        // default games scopes, so the handler can later supply it as form data.
        mGoogleSignInClient = GoogleSignIn.getClient(getApplicationContext(), signInOptions);

        //Authenticators
        playGamesAuthenticationHandler = new PlayGamesAuthenticationHandler(mGoogleSignInClient);
        sharedPreferencesAuthenticationHandler = new SharedPreferencesAuthenticationHandler();

    }

    /**
     * With true it checks Play Games availability and then starts the silent chain. With false it
     * only shows an idle "Awaiting Start Action" overlay and starts no sign-in.
     */
    public void initialiseAuthentication(boolean startSilentAuthentication) {

        if (startSilentAuthentication) {
            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Initialising Authentication")
                    .setClientActionPending(true));

            playGamesAuthenticationHandler.isAvailable(this, new AuthenticationCallback.Availability() {
                @Override
                public void onResult(boolean isAvailable) {
                    authPlayGamesIsAvailable = isAvailable;
                    if (authPlayGamesIsAvailable) {
                        startSilentAuthenticationPlayGames();
                    } else {
                        // If Play Games is unavailable it is skipped and SIGNED_OUT is passed in
                        // its place, so the outcome depends only on the SharedPreferences result.
                        startSilentAuthenticationSharedPreferences(AuthenticationCallback.State.SIGNED_OUT);
                    }
                }
            });
        } else {
            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Awaiting Start Action")
                    .setErrorType(SharedError.Type.CLEAR)
                    .setSupressesStartPlayingHint(true));
        }

    }

    private void startSilentAuthenticationPlayGames() {
        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Silent Auth: Play Games")
                .setClientActionPending(true));

        playGamesAuthenticationHandler.silentSignIn(this, new AuthenticationCallback.AuthAttempt() {
            @Override
            public void onResult(AuthenticationCallback.State state, SharedError.Type errorType) {
                // The Play Games state is carried forward whatever it is, and its error type is
                // dropped. SharedPreferences is always tried next, so both sources are attempted
                // before anything is decided.
                startSilentAuthenticationSharedPreferences(state);
            }
        });

    }

    private void startSilentAuthenticationSharedPreferences(AuthenticationCallback.State signInAttemptPlayGamesResult) {
        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Silent Auth: SharedPreferences")
                .setClientActionPending(true));

        sharedPreferencesAuthenticationHandler.tryAuthenticate(this, true, null, new AuthenticationCallback.AuthAttempt() {
            @Override
            public void onResult(AuthenticationCallback.State state, SharedError.Type errorType) {
                // Either source succeeding is enough. For example, Play Games SIGNED_OUT with
                // SharedPreferences SIGNED_IN gives (false, true), which takes the success branch.
                onSilentAuthenticationComplete(signInAttemptPlayGamesResult == AuthenticationCallback.State.SIGNED_IN, state == AuthenticationCallback.State.SIGNED_IN);

            }
        });

    }

    private void onSilentAuthenticationComplete(boolean isPlayGamesSuccessful, boolean isSharedPreferencesSuccessful) {
        // On success the overlay is marked client-connected before the form data for both sources
        // is gathered.
        if (isPlayGamesSuccessful || isSharedPreferencesSuccessful) {
            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Silent Auth finished")
                    .setClientConnected(true));
            buildAuthenticationDict();

        } else {

            //Restart the process with active auth
            if (!hasTriedActiveAuth) {
                // A silent failure earns one automatic active Play Games attempt, without the
                // guest fallback, so it cannot loop back into silent SharedPreferences sign-in
                // from here.
                startActiveAuthenticationPlayGames(false);
                hasTriedActiveAuth = true;
            } else {
                getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Silent Auth failed"));
            }

        }
    }

    /**
     * With tryGuestAuthenticationOnFail set, a SIGNED_OUT result falls back to silent
     * SharedPreferences sign-in instead of showing the Play Games error.
     */
    public void startActiveAuthenticationPlayGames(boolean tryGuestAuthenticationOnFail) {
        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Active Auth: Play Games")
                .setClientActionPending(true)
                .setErrorType(SharedError.Type.CLEAR));

        playGamesAuthenticationHandler.activeSignIn(this, new AuthenticationCallback.AuthAttempt() {
            @Override
            public void onResult(AuthenticationCallback.State state, SharedError.Type errorType) {

                // Only SIGNED_IN and SIGNED_OUT are acted on. Any other state leaves the overlay
                // on "Active Auth: Play Games" with an action pending.
                switch (state) {
                    case SIGNED_IN:
                        //Success, we can now move to building the dictionary
                        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Active Auth: Play Games success")
                                .setClientConnected(true));
                        buildAuthenticationDict();
                        break;
                    case SIGNED_OUT:
                        //Failure (Optionally try again with shared preferences)

                        if (tryGuestAuthenticationOnFail) {
                            // SIGNED_OUT is passed as the Play Games result, so
                            // onSilentAuthenticationComplete decides on the SharedPreferences
                            // outcome alone. Its failure branch then depends on
                            // hasTriedActiveAuth.
                            startSilentAuthenticationSharedPreferences(AuthenticationCallback.State.SIGNED_OUT);
                        } else {
                            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Active Auth: Play Games failed")
                                    .setErrorType(errorType));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void startActiveSignInSharedPreferences(final Activity activity, String characterName) {

        // This callback ignores the state and error it receives and always goes on to
        // buildAuthenticationDict, so the server decides the outcome from whatever form data the
        // handlers supply.
        AuthenticationCallback.AuthAttempt authAttempt = new AuthenticationCallback.AuthAttempt() {
            @Override
            public void onResult(AuthenticationCallback.State state, SharedError.Type errorType) {
                buildAuthenticationDict();
            }
        };

        // A null name means the name must come from the dialog; a given name skips it and
        // authenticates straight away.
        if (characterName == null) {
            //Get character name with dialog
            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Requesting name")
                    .setClientActionPending(true)
                    .setErrorType(SharedError.Type.CLEAR));

            // The input is limited to 3 to 15 characters, and alwaysCallInputCallback makes the
            // input callback run on every edit, not only on submit.
            new MaterialDialog.Builder(this)
                    .title(R.string.auth_charname_title)
                    .content(R.string.auth_charname_content)
                    .positiveText(R.string.auth_charname_positive)
                    .negativeText(R.string.auth_charname_negative)
                    .inputRange(3, 15)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .alwaysCallInputCallback()
                    .input(getText(R.string.help_rename_hint), null, (dialog, input) -> {

                        //Disallow double spaces and characters outside the permitted set
                        String name = input.toString();
                        // The pattern allows only letters, digits, space, underscore and hyphen.
                        // For example, "Bob#1" fails the pattern, and "Bob  Smith" is rejected for
                        // its double space; either one disables the positive button.
                        boolean hasOnlyAllowedCharacters = name.matches("^[a-zA-Z0-9 _-]*$");
                        if (name.contains("  ") || !hasOnlyAllowedCharacters) {
                            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                        }

                    }).onPositive((dialog, which) -> {

                EditText editText = dialog.getInputEditText();
                // Without an input field nothing happens, and the overlay stays on "Requesting
                // name".
                if (editText == null) return;
                CharSequence text = editText.getText();

                //Start auth with character name
                getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Active Auth: SharedPreferences")
                        .setClientActionPending(true)
                        .setErrorType(SharedError.Type.CLEAR));

                // Authenticates against the activity passed in rather than this one, with false
                // and the typed name, unlike the silent call.
                sharedPreferencesAuthenticationHandler.tryAuthenticate(activity, false, text.toString(), authAttempt);

            }).onNegative((dialog, which) -> {
                // Tapping the negative button and pressing back both end in the same cancelled
                // error state.
                getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Cancelled")
                        .setErrorType(SharedError.Type.PLAY_SERVICES_CANCELLED_ERROR));

            }).keyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Cancelled")
                                .setErrorType(SharedError.Type.PLAY_SERVICES_CANCELLED_ERROR));
                    }
                    // The back key marks the flow cancelled; returning false lets the dialog
                    // still handle the key.
                    return false;
                }
            }).show();

        } else {
            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Active Auth: SharedPreferences")
                    .setClientActionPending(true)
                    .setErrorType(SharedError.Type.CLEAR));

            sharedPreferencesAuthenticationHandler.tryAuthenticate(activity, false, characterName, authAttempt);
        }

    }

    /**
     * The two handler calls are chained, with SharedPreferences data requested inside the Play
     * Games callback, so the request is sent exactly once and only after both sources have
     * answered.
     */
    private void buildAuthenticationDict() {
        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Building Auth")
                .setClientActionPending(true));

        // Filled by both nested callbacks. A source that returns null data is simply left out, so
        // if neither source returns data an empty object is sent.
        JSONObject authentication = new JSONObject();

        playGamesAuthenticationHandler.getAuthenticationFormData(this, new AuthenticationCallback.Data() {
            @Override
            public void onResult(AuthenticationCallback.Resolution resolution, JSONObject data, Throwable throwable) {
                if (data != null) {
                    try {
                        authentication.put("googleplaygames", data);
                    } catch (JSONException e) {
                        ChopshopUtils.reportException(e);
                    }
                }

                sharedPreferencesAuthenticationHandler.getAuthenticationFormData(GameServiceActivity.this, new AuthenticationCallback.Data() {
                    @Override
                    public void onResult(AuthenticationCallback.Resolution resolution, JSONObject data, Throwable throwable) {
                        if (data != null) {
                            try {
                                authentication.put("sharedpreferences", data);
                            } catch (JSONException e) {
                                ChopshopUtils.reportException(e);
                            }
                        }

                        // Sent whatever each source returned, including when neither added a key.
                        sendAuthenticationToServer(authentication);

                    }
                });

            }
        });

    }

    /**
     * Handles three reply shapes: an "accounts" array starts the account picker, a "success" key
     * finishes sign-in, and anything else is shown as an unexpected error.
     */
    private void sendAuthenticationToServer(JSONObject dictionary) {

        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Verifying Auth")
                .setServerActionPending(true));

        try {

            // Building the request can throw JSONException, which is handled by the outer catch
            // rather than onFail.
            AuthService.authWithDictionaries(dictionary, this, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject responseDict) {
                    super.onSuccess(responseDict);

                    // "accounts" is checked first, so a reply holding both "accounts" and
                    // "success" goes to the picker.
                    if (responseDict.has("accounts")) {

                        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Resolving multi-auth")
                                .setClientActionPending(true));

                        try {
                            //Let the player choose which account to sign in with
                            handleAccountResolution(responseDict.getJSONArray("accounts"));
                        } catch (JSONException e) {
                            ChopshopUtils.reportException(e);
                            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Multi-auth parse error")
                                    .setErrorType(SharedError.Type.UNEXPECTED));

                        }

                    } else {

                        //Finish
                        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Authentication resolved")
                                .setClientActionPending(true));

                        if (responseDict.has("success")) {

                            //Inject token for future authentications
                            String injectToken = responseDict.optString("symlink_token");
                            // optString returns "" for a missing key, so the isEmpty check skips
                            // injection when the server sends no token.
                            if (!injectToken.isEmpty()) {
                                sharedPreferencesAuthenticationHandler.tryInjectServerToken(GameServiceActivity.this, injectToken);
                            }

                            //Save PlayGames ID
                            String playGamesId = responseDict.optString("playgames_select");
                            // Stored even when the key is missing, as an empty string that
                            // overwrites any id saved earlier. isMatchingGooglePlay later compares
                            // against this value.
                            handlePlayGamesSelect(playGamesId);

                            //Save the user we have been supplied, setting to preferences to remain persistent
                            JSONObject userObj = responseDict.optJSONObject("user");
                            // Without a "user" object no player is set and the subclass is not
                            // notified, so the overlay stays on "Authentication resolved".
                            if (userObj != null) {

                                ServerPlayer player = ServerPlayer.fromResponse(userObj);

                                // The listeners in BaseActivity are notified before the response
                                // is persisted and before onActivePlayerInvalidated runs.
                                setAuthenticatedPlayer(player);
                                // Keeps the raw user JSON under "activeUserResponse"; apply()
                                // writes it in the background.
                                PreferenceManager.getDefaultSharedPreferences(GameServiceActivity.this).edit().putString("activeUserResponse", userObj.toString()).apply();

                                //Inform Activity that user has been authenticated
                                onActivePlayerInvalidated(player);

                            }

                        } else {

                            //Finished auth, but server returned failure
                            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Server Auth response failure")
                                    .setErrorType(SharedError.Type.UNEXPECTED));

                        }
                    }

                }

                @Override
                public void onFail(int errorCode) {
                    // The overlay is still marked client-connected, since the local sign-in
                    // succeeded and only the server exchange failed.
                    super.onFail(errorCode);

                    //Failure during auth communication with server
                    getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Server Auth Failure")
                            .setClientConnected(true)
                            .setErrorType(SharedError.Type.NETWORK_ERROR));
                }
            });
        } catch (JSONException e) {

            //Failure during auth preparation
            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Client Auth Failure")
                    .setClientConnected(true)
                    .setErrorType(SharedError.Type.NETWORK_ERROR));
            ChopshopUtils.reportException(e);
        }

    }

    private void handlePlayGamesSelect(String playGamesId) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("authenticatedPlayGamesId", playGamesId).apply();
    }

    /**
     * The three lists are filled in the same order, so the picker's index selects matching entries
     * from all of them. An entry missing "charName", "type" or "id" throws JSONException, and the
     * caller shows that as a parse error.
     */
    private void handleAccountResolution(JSONArray jsonArray) throws JSONException {
        final List<String> accountNames = new ArrayList<>();
        final List<String> accountTypes = new ArrayList<>();
        final List<String> accountIds = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject objectAtPosition = jsonArray.getJSONObject(i);

            accountNames.add(objectAtPosition.getString("charName"));
            accountTypes.add(objectAtPosition.getString("type"));
            accountIds.add(objectAtPosition.getString("id"));
        }

        // The dialog is posted to the UI thread with no item preselected (-1); the negative button
        // only dismisses it.
        runOnUiThread(() -> new MaterialDialog.Builder(this)
                .title(R.string.txt_sign_in)
                .content(R.string.auth_multi_content)
                .negativeText(R.string.txt_cancel)
                .items(accountNames)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    // For example, picking the second name (which = 1) sends accountIds.get(1)
                    // together with accountTypes.get(1).
                    accountPickerReturnedAccount(accountIds.get(which), accountTypes.get(which));
                    return false;
                }).show());
    }

    /**
     * Rebuilds the request with only the chosen source's data, so the server has one account to
     * resolve. A type other than the two known keys does nothing, and the overlay stays on
     * "Resolving multi-auth".
     */
    private void accountPickerReturnedAccount(String accountId, String accountType) {

        //Build a new dictionary with only the selected account
        if ("googleplaygames".equals(accountType)) {

            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Building Auth (GPG)")
                    .setClientActionPending(true));

            playGamesAuthenticationHandler.getAuthenticationFormData(this, new AuthenticationCallback.Data() {
                @Override
                public void onResult(AuthenticationCallback.Resolution resolution, JSONObject data, Throwable throwable) {
                    if (data != null) {

                        try {
                            //Build new authentication object
                            JSONObject nextAuthentication = new JSONObject();
                            nextAuthentication.put("googleplaygames", data);
                            sendAuthenticationToServer(nextAuthentication);
                        } catch (JSONException e) {
                            ChopshopUtils.reportException(e);
                            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Auth Failed (SP)")
                                    .setErrorType(SharedError.Type.UNEXPECTED));
                        }

                    } else {
                        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Auth Failed (GPG)")
                                .setErrorType(SharedError.Type.UNEXPECTED));
                    }

                }
            });


        } else if ("sharedpreferences".equals(accountType)) {

            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Building Auth (SP)")
                    .setClientActionPending(true));

            sharedPreferencesAuthenticationHandler.getAuthenticationFormData(this, new AuthenticationCallback.Data() {
                @Override
                public void onResult(AuthenticationCallback.Resolution resolution, JSONObject data, Throwable throwable) {
                    if (data != null) {

                        try {
                            //Build new authentication object
                            JSONObject nextAuthentication = new JSONObject();
                            nextAuthentication.put("sharedpreferences", data);
                            sendAuthenticationToServer(nextAuthentication);
                        } catch (JSONException e) {
                            ChopshopUtils.reportException(e);
                            getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Auth Failed (SP)")
                                    .setErrorType(SharedError.Type.UNEXPECTED));
                        }

                    } else {
                        getLoadingView().setState(new SharedLoadingOverlayView.SharedLoadingOverlayState("Auth Failed (SP)")
                                .setErrorType(SharedError.Type.UNEXPECTED));
                    }
                }
            });

        }

    }

    //Google Play Games
    public GoogleSignInAccount getSignedInAccount() {
        // Returns null when no Google account has signed in on this device.
        return GoogleSignIn.getLastSignedInAccount(this);
    }

    public void getLocalPlayer(OnSuccessListener<Player> onSuccessListener, OnFailureListener onFailureListener) {
        GoogleSignInAccount currentAccount = getSignedInAccount();

        if (currentAccount != null) {
            Games.getPlayersClient(this, currentAccount).getCurrentPlayer()
                    .addOnSuccessListener(onSuccessListener)
                    .addOnFailureListener(onFailureListener);
        } else {
            // With no signed-in account the success listener receives null rather than a player,
            // so callers must handle a null Player.
            onSuccessListener.onSuccess(null);
        }
    }

    public boolean isMatchingGooglePlay(Player player) {
        String authenticatedPlayGamesId = PreferenceManager.getDefaultSharedPreferences(this).getString("authenticatedPlayGamesId", null);
        // False when no id has been stored. Otherwise it compares the id saved by
        // handlePlayGamesSelect with the given player's id, and player must be non-null.
        return authenticatedPlayGamesId != null && authenticatedPlayGamesId.equals(player.getPlayerId());
    }

    public void startSignOutActive(OnCompleteListener<Void> onCompleteListener) {
        // Signs out of the Google client only. It clears neither the stored SharedPreferences
        // credential nor the active player.
        mGoogleSignInClient.signOut().addOnCompleteListener(onCompleteListener);
    }

    //Getters
    protected GoogleSignInClient getSignInClient() {
        return mGoogleSignInClient;
    }

    //Receivers
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every activity result, whatever its requestCode, is forwarded to the Play Games handler
        // after the superclass has handled it.
        playGamesAuthenticationHandler.onActivityResult(this, requestCode, resultCode, intent);
    }

}
