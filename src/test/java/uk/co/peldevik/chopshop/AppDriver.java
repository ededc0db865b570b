package uk.co.peldevik.chopshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.activities.GameActivity;

/** Drives the app as a player would, for the start and the tests: points it at the stand-in server, signs in, waits. */
public final class AppDriver {

    private static GameServer server;
    private static android.app.Application testApp;

    private AppDriver() {}

    /**
     * The stand-in server for this test run, started once: the app builds its network curator once per process and
     * reads `apiUrl` then, so every test talks to the same server. Also points the app at it. Each test has its own
     * application: the first call of a test clears the request log, so a test sees only its own requests.
     */
    public static synchronized GameServer server() {
        if (server == null) {
            try {
                server = GameServer.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        if (testApp != RuntimeEnvironment.getApplication()) {
            testApp = RuntimeEnvironment.getApplication();
            server.clearRequests();
        }
        pointAt(server);
        return server;
    }

    /** The setting the tester tools' endpoint spinner writes: the app reads it when its network curator is made. */
    public static void pointAt(GameServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("apiUrl", server.baseUrl()).commit();
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper, letting the network threads answer, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            if (ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Scrolls the view into its screen as a player does, until it shows there with some size (times out if it never
     * does). The screen is the fragment's own root: views are not drawn here, so the tabs' pager never scrolls on to a
     * tab's page.
     */
    public static void scrollTo(View screen, View view) {
        idleUntil("the view shown on its screen", () -> {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            Rect area = new Rect(0, 0, view.getWidth(), view.getHeight());
            ((ViewGroup) screen).offsetDescendantRectToMyCoords(view, area);
            int left = screen.getScrollX(), top = screen.getScrollY();
            return view.isShown() && !screen.isLayoutRequested() && !area.isEmpty()
                    && area.intersect(left, top, left + screen.getWidth(), top + screen.getHeight());
        });
    }

    public static MaterialDialog latestMaterialDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /** Declines the Google sign-in screen if the app opened one, as a player without a Play Games account does. */
    public static void declineGoogleSignIn(Activity activity) {
        Intent started = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).getNextStartedActivityForResult().intent;
        if (started != null) {
            Intent canceled = new Intent().putExtra("googleSignInStatus",
                    new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.CANCELED));
            shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, canceled);
        }
    }

    /**
     * Signs the device into Google as the account id (its Play Games player) with the name, as Google Play services
     * would; its silent sign-in hands the server auth code. Only for tests configured with {@link ShadowGoogleSignInClient}.
     */
    public static void signInGoogle(String id, String name, String serverAuthCode) {
        try {
            ShadowGoogleSignInClient.signIn(com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(new org.json.JSONObject()
                    .put("id", id).put("displayName", name).put("serverAuthCode", serverAuthCode)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("grantedScopes", new org.json.JSONArray().put("https://www.googleapis.com/auth/games_lite"))
                    .put("obfuscatedIdentifier", id).toString()));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the overlay's start button until the app asks for a character name. */
    public static MaterialDialog openNameDialog(GameActivity activity) {
        declineGoogleSignIn(activity);
        View init = activity.findViewById(R.id.authInitButton);
        idleUntil("the start button", () -> {
            declineGoogleSignIn(activity);
            if (latestMaterialDialog() != null) return true;
            if (init.getVisibility() == View.VISIBLE && init.isShown()) init.performClick();
            return false;
        });
        return latestMaterialDialog();
    }

    /** Signs in as a new guest with the given character name. */
    public static void signInAsGuest(GameActivity activity, String name) {
        MaterialDialog dialog = openNameDialog(activity);
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Waits until setup has answered and the loading overlay has gone, then pauses frames: the game's spinning icons
     * ask for a frame on every frame, so an unpaused choreographer keeps the main looper busy for ever; paused, frames
     * run as {@link #idleUntil} advances the clock a frame at a time.
     */
    public static void awaitSetup(GameActivity activity) {
        idleUntil("setup", () -> activity.getLoadingOverlay().getVisibility() != View.VISIBLE);
        ShadowChoreographer.setPaused(true);
    }
}
