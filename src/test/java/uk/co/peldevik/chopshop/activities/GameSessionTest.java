/*
 * Checks how GameActivity ends or keeps a session: signing out from settings, the stub server
 * ending a session or banning a player or device, and the alert, toast and review prompt the
 * server queues. Each test uses the GameServer set before it both to change server state and to
 * read back the requests the app sent. A logout is confirmed by the call field of the newest
 * "initial" request. Several steps sign in through one activity, close it, then launch a fresh one
 * that starts from what that sign-in stored.
 */
package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;

/** Signing out, losing the session or being banned, and the messages any answer may carry. */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {

    /**
     * Reassigned before every test by pointAtServer, and used to change server state and to read
     * the app's requests.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /** A new guest, signed in and set up; the activity is then destroyed, leaving the cached player. */
    private int signInNewGuest(String name) {
        // The saved auth token is removed and committed at once, before the launch, so each call
        // starts with no token and signs in a new guest.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("chopshopSpAuthToken").commit();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.signInAsGuest(c.get(), name);
            AppDriver.awaitSetup(c.get());
            // The cid is read while the activity is still alive; closing the controller at the end
            // of the try destroys it.
            return c.get().getActivePlayer().cid;
        }
    }

    /**
     * Scans every dialog shown so far and returns the first MaterialDialog that is still showing,
     * or null, so a dismissed prompt is never returned.
     */
    private static MaterialDialog reviewPrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()) return (MaterialDialog) dialog;
        }
        return null;
    }

    /**
     * Returns the newest entry; on an empty list, get(-1) throws IndexOutOfBoundsException.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void signOutFromSettingsRelaunchesToSignIn() {
        int cid;
        Intent relaunch;
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Signing Out");
            AppDriver.awaitSetup(activity);
            cid = activity.getActivePlayer().cid;
            activity.setSelectedTab(0, false);
            AppDriver.idleUntil("menu", () -> true);
            AppDriver.tap(activity.findViewById(R.id.menuSettingsButton));
            AppDriver.idleUntil("settings", () -> activity.findViewById(R.id.signOutButton) != null);
            AppDriver.scrollAndTap(activity.findViewById(R.id.signOutButton));
            // Signing out finishes the activity and starts another one. The relaunch intent is
            // taken here, before the controller closes.
            AppDriver.idleUntil("the relaunch", activity::isFinishing);
            assertEquals("logout", last(server.requests("initial")).get("call"));
            assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("activeUserResponse", null));
            relaunch = shadowOf(activity).getNextStartedActivity();
        }
        // The relaunch carries skipSignIn, and the count check below shows it sends no further
        // "initial" request until the start button is tapped.
        assertTrue(relaunch.getBooleanExtra("skipSignIn", false));
        int initials = server.requests("initial").size();

        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, relaunch).setup()) {
            GameActivity activity = c.get();
            View init = activity.findViewById(R.id.authInitButton);
            AppDriver.idleUntil("the start button", init::isShown);
            assertEquals(initials, server.requests("initial").size());
            AppDriver.tap(init);
            AppDriver.declineGoogleSignIn(activity);
            AppDriver.awaitSetup(activity);
            // After declining Google sign-in, the guest who signed out comes back under the same
            // cid.
            assertEquals(cid, activity.getActivePlayer().cid);
        }
    }

    @Test
    public void lostSessionSignsOutAndBansShowTheirOverlay() {
        int cid = signInNewGuest("Lost Session");
        // With every session ended on the server, the next launch signs out by itself and shows
        // the redirect alert.
        server.endSessions();
        server.setRedirectAlert("Signed in elsewhere");
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.idleUntil("sign-out", c.get()::isFinishing);
            assertEquals("logout", last(server.requests("initial")).get("call"));
            assertTrue(shadowOf(c.get()).getNextStartedActivity().getBooleanExtra("skipSignIn", false));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Signed in elsewhere", shadowOf(alert).getMessage().toString());
        } finally {
            // Cleared in finally, so the alert does not carry into the ban stages even if an
            // assertion fails.
            server.setRedirectAlert(null);
        }

        cid = signInNewGuest("Banned Player");
        server.banPlayer(cid);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            TextView error = activity.findViewById(R.id.authErrorText);
            AppDriver.idleUntil("the ban", error::isShown);
            assertEquals(activity.getString(R.string.overlay_error_player_ban), error.getText().toString());
            // A player ban offers no retry, and its exit button is labelled as a sign-out, which
            // sends a logout when tapped.
            assertFalse(activity.findViewById(R.id.authRetryButton).isShown());
            Button exit = activity.findViewById(R.id.authExitButton);
            assertEquals(activity.getString(R.string.overlay_sign_out), exit.getText().toString());
            AppDriver.tap(exit);
            AppDriver.idleUntil("sign-out", activity::isFinishing);
            assertEquals("logout", last(server.requests("initial")).get("call"));
        }

        signInNewGuest("Banned Device");
        // The device id comes from the "_d" field of the newest setup request, which is the one
        // this sign-in just sent.
        String device = last(server.requests("setup")).get("_d");
        server.banDevice(device);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            TextView error = activity.findViewById(R.id.authErrorText);
            AppDriver.idleUntil("the ban", error::isShown);
            assertEquals(activity.getString(R.string.overlay_error_device_ban), error.getText().toString());
            AppDriver.tap(activity.findViewById(R.id.authExitButton));
            assertTrue(activity.isFinishing());
        } finally {
            // Lifted in finally, so the device stays banned on the server only for this stage,
            // even if an assertion fails.
            server.unbanDevice(device);
        }
    }

    @Test
    public void serverAlertToastAndReviewPromptAreShown() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            MaterialDialog nameDialog = AppDriver.openNameDialog(activity);
            nameDialog.getInputEditText().setText("Messages");
            // All three messages are queued before the name is confirmed, so they come back on the
            // server's answers to the sign-in that follows.
            server.queueAlert("Server maintenance at noon");
            server.queueToast("Welcome back");
            server.queuePromptReview("Rate us?");
            AppDriver.tap(nameDialog.getActionButton(DialogAction.POSITIVE));
            AppDriver.awaitSetup(activity);
            AppDriver.idleUntil("the review prompt", () -> reviewPrompt() != null);

            assertEquals("Server maintenance at noon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
            MaterialDialog review = reviewPrompt();
            assertEquals("Rate us?", review.getContentView().getText().toString());
            // The alert came last and is on top: the player closes it first.
            AppDriver.closeAlert();
            AppDriver.tap(review.getActionButton(DialogAction.POSITIVE));
            // The review prompt's positive button opens the store page for this app's own package.
            assertEquals("market://details?id=" + activity.getPackageName(),
                    shadowOf(activity).getNextStartedActivity().getData().toString());
        }
    }
}
