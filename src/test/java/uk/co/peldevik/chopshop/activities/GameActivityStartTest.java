package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.io.File;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.server.GameServer;
import stubs.server.Json;
import stubs.server.UpgradeRoutes;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ShadowGoogleSignInClient;
import uk.co.peldevik.chopshop.fragments.garage.HomeDriver;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class GameActivityStartTest {

    /**
     * Requests recorded by this server are counted before a relaunch, so each test asserts on the
     * growth in those counts rather than on totals.
     */
    private GameServer server;
    private SharedPreferences prefs;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
        // The app's default preferences, where the app keeps the guest token
        // ("chopshopSpAuthToken"), the cached "activeUserResponse" and "authenticatedPlayGamesId";
        // tests read these keys and remove the cache to force a fresh sign-in.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void guestSignsInWithAValidNameAndTheGameIsSetUp() {
        Chopshop app = (Chopshop) RuntimeEnvironment.getApplication();
        assertNotNull(app.appContainer.billingRepository);
        // The handler is tied to the main looper, so work posted through it runs only when the
        // test idles that looper.
        assertSame(Looper.getMainLooper(), app.appContainer.mainThreadHandler.getLooper());
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            // The condition is always true, so the wait ends as soon as AppDriver first checks it;
            // the overlay is read after that.
            AppDriver.idleUntil("overlay", () -> true);
            assertEquals(View.VISIBLE, c.get().getLoadingOverlay().getVisibility());
            MaterialDialog dialog = AppDriver.openNameDialog(c.get());
            // One name has a doubled space and one has a non-ASCII letter; each is passed as the
            // assertion message, so a failure names the input that was wrongly accepted.
            for (String bad : new String[] {"Bad  Name", "Bäd Name"}) {
                dialog.getInputEditText().setText(bad);
                AppDriver.idleUntil("input check", () -> true);
                assertFalse(bad, dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            }
            dialog.getInputEditText().setText("Good Name");
            AppDriver.idleUntil("input check", () -> true);
            assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
            AppDriver.awaitSetup(c.get());

            // The last "initial" request carries the guest name and token under the
            // sharedpreferences provider, and no googleplaygames entry because no Google account
            // was signed in.
            GameServer.Request initial = last(server.requests("initial"));
            assertEquals("Good Name", initial.get("fallback_auth[providers][sharedpreferences][localName]"));
            assertNull(initial.get("fallback_auth[providers][googleplaygames][type]"));
            assertEquals(c.get().getActivePlayer().cid, last(server.requests("setup")).cid);
            // The token sent must equal the stored one, because later launches resend the stored
            // token to sign in again.
            assertEquals(initial.get("fallback_auth[providers][sharedpreferences][token]"), prefs.getString("chopshopSpAuthToken", null));
            assertNotNull(prefs.getString("activeUserResponse", null));
        }
    }

    @Test
    public void accountsAreOfferedOnePerSignInTypeSoASecondAccountOfTheSameTokenAsksNoChoice() {
        int cid;
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.signInAsGuest(c.get(), "First Account");
            AppDriver.awaitSetup(c.get());
            cid = c.get().getActivePlayer().cid;
        }
        // A second account is added under the same guest token. Removing the cached response makes
        // the next launch sign in again instead of relaunching from the cache.
        server.addAccount(prefs.getString("chopshopSpAuthToken", null), "Second Account");
        prefs.edit().remove("activeUserResponse").commit();
        int initials = server.requests("initial").size();

        // The app can choose only by sign-in type (it resends the chosen type's token), and the one type it has signs
        // in its token's first account: that one signs in, with no choice offered.
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.awaitSetup(c.get());
            // No dialog means no account chooser was shown; exactly one new "initial" request must
            // have been made and the first account's cid must be active.
            assertNull(AppDriver.latestMaterialDialog());
            assertEquals(initials + 1, server.requests("initial").size());
            assertEquals(cid, c.get().getActivePlayer().cid);
        }
    }

    @Test
    @Config(shadows = ShadowGoogleSignInClient.class)
    public void aGoogleAccountOfAnotherPlayerIsOfferedAndChoosingItSignsInThatPlayer() {
        int guest;
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.signInAsGuest(c.get(), "Guest Player");
            AppDriver.awaitSetup(c.get());
            guest = c.get().getActivePlayer().cid;
        }
        // Without the cached response, the next launch signs in and the server sees both the guest
        // token and the Google account.
        prefs.edit().remove("activeUserResponse").commit();
        int google = server.addPlayGamesAccount("auth-code-b", "g-player-b", "Google Player");
        // From here the shadow's silent sign-in succeeds with this account, so the next launch has
        // two sign-in types to offer.
        AppDriver.signInGoogle("g-player-b", "Google Player", "auth-code-b");

        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.idleUntil("the account chooser", () -> AppDriver.latestMaterialDialog() != null);
            MaterialDialog chooser = AppDriver.latestMaterialDialog();
            List<String> names = new java.util.ArrayList<>();
            for (CharSequence item : chooser.getItems()) names.add(item.toString());
            String googleName = server.world().player(google).charName;
            // Names come from the server's world, so the check holds whatever character names the
            // server gave; the Google player must be listed before the guest.
            assertEquals(List.of(googleName, server.world().player(guest).charName), names);
            // The view holder exists only for a bound row; checking that it is shown with a height
            // greater than zero makes the tap hit a laid-out entry.
            View entry = chooser.getRecyclerView().findViewHolderForAdapterPosition(names.indexOf(googleName)).itemView;
            assertTrue(entry.isShown() && entry.getHeight() > 0);
            AppDriver.tap(entry);
            AppDriver.awaitSetup(c.get());

            assertEquals(google, c.get().getActivePlayer().cid);
            GameServer.Request resent = last(server.requests("initial"));
            // Choosing the Google entry resends only the Google auth code; the guest token must be
            // absent.
            assertEquals("auth-code-b", resent.get("fallback_auth[providers][googleplaygames][code]"));
            assertNull(resent.get("fallback_auth[providers][sharedpreferences][token]"));
            assertEquals("g-player-b", prefs.getString("authenticatedPlayGamesId", null));
        }
    }

    @Test
    public void setupAppliesTheServerStateAndAFailedSetupCanBeRetried() {
        // Only the next setup fails, so the first attempt shows the retry button and the retried
        // one succeeds.
        server.failNextSetup();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Setup Retry");
            View retry = activity.findViewById(R.id.authRetryButton);
            AppDriver.idleUntil("the setup error", () -> retry.isShown());
            // The money is changed on the server after the failure, so seeing 4321 in PlayerState
            // proves the state came from the retried setup.
            server.world().player(activity.getActivePlayer().cid).money = 4321;

            AppDriver.tap(retry);
            // After the retry the app goes back through sign-in; declining Google sign-in leads to
            // the start button.
            AppDriver.declineGoogleSignIn(activity);
            View init = activity.findViewById(R.id.authInitButton);
            AppDriver.idleUntil("the start button", () -> init.isShown());
            AppDriver.tap(init);
            AppDriver.awaitSetup(activity);

            assertEquals(4321, PlayerState.getInstance().getMoney());
            assertEquals("My Garage", GarageState.getInstance().getGarages().get(0).getName());
            RecyclerView home = activity.findViewById(R.id.garagePreviewList);
            HomeDriver.idleUntil("the list on Home", () -> home.getAdapter() != null);
            // RecyclerView binds views only for positions on screen, so the list is scrolled to
            // its last item before the garage card is looked up.
            home.scrollToPosition(home.getAdapter().getItemCount() - 1);
            HomeDriver.idleUntil("the garage on Home", () -> HomeDriver.card(home, "My Garage") != null);
        }
    }

    @Test
    public void aFailedSetupAfterASavedSessionRecoversTheSavedState() {
        // Written by the state-saving loop that PollJobService schedules.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "states/GarageState.json");
        // The loop NetworkCurator starts once per process saves the states: restarted for this test's files.
        PollJobService.scheduleJob(RuntimeEnvironment.getApplication());
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.signInAsGuest(c.get(), "Saved Player");
            AppDriver.awaitSetup(c.get());
            // The first launch must stay open until the garage state is on disk; otherwise the
            // failed second setup would have nothing to recover.
            AppDriver.idleUntil("the saved states", saved::exists);
        }
        server.failNextSetup();

        // With the next setup failing, this launch must still finish setup without showing retry
        // and must show the saved garage.
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.awaitSetup(c.get());
            assertFalse(c.get().findViewById(R.id.authRetryButton).isShown());
            RecyclerView home = c.get().findViewById(R.id.garagePreviewList);
            HomeDriver.idleUntil("the list on Home", () -> home.getAdapter() != null);
            home.scrollToPosition(home.getAdapter().getItemCount() - 1);
            HomeDriver.idleUntil("the saved garage on Home", () -> HomeDriver.card(home, "My Garage") != null);
        }
    }

    @Test
    public void aSavedSessionWithNoFeatureFlagsStartsOfflineAndItsStaffPickKeepsItsSpec() {
        // A game sent no feature flags crashes on its offline start; a staff pick's screen loses its car's spec.
        server.world().sections.put("feature_flags", p -> Json.obj());
        int author = server.addAccount(UUID.randomUUID().toString(), "Spotter");
        // A capture, a fitted spec and a staff pick made from it; the pick id is kept to open the
        // inspect screen offline.
        String car = server.addCapture(author, 2, "Astra", 900L);
        UpgradeRoutes.fitSpec(server, author, car, 1);
        int pick = UpgradeRoutes.addStaffPick(server, author, car, "Tuned");
        PollJobService.scheduleJob(RuntimeEnvironment.getApplication());
        try {
            try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
                AppDriver.signInAsGuest(c.get(), "Offline Player");
                AppDriver.awaitSetup(c.get());
                // The staff pick state must be saved before the second, offline launch reads it.
                AppDriver.idleUntil("the saved states", new File(RuntimeEnvironment.getApplication().getFilesDir(), "states/StaffPicksState.json")::exists);
            }
            server.failNextSetup();
            try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
                AppDriver.awaitSetup(c.get());
                assertFalse(c.get().findViewById(R.id.authRetryButton).isShown());
                try (ActivityController<InspectStaffPickActivity> i = Robolectric.buildActivity(InspectStaffPickActivity.class, InspectStaffPickActivity.getInspectIntent(c.get(), pick)).setup()) {
                    // "Astra 1.6" is the car's name with its spec, so the header shows the spec
                    // kept from the saved state.
                    assertEquals("Astra 1.6", ((TextView) i.get().findViewById(R.id.inspectCaptureHeader).findViewById(R.id.headerViewTitle)).getText().toString());
                }
            }
        } finally {
            // The finally block undoes this test's server changes even when an assertion fails.
            server.world().sections.remove("feature_flags");
            UpgradeRoutes.clearStaffPicks(server);
        }
    }

    @Test
    public void cachedPlayerRelaunchesWithoutSigningIn() {
        int cid;
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.signInAsGuest(c.get(), "Cached Player");
            AppDriver.awaitSetup(c.get());
            cid = c.get().getActivePlayer().cid;
        }
        // The second launch must reuse the cached player: no new "initial" request, and exactly
        // one new "setup" request for the same cid.
        int initials = server.requests("initial").size();
        int setups = server.requests("setup").size();

        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            AppDriver.awaitSetup(c.get());
            assertEquals(cid, c.get().getActivePlayer().cid);
            assertEquals(initials, server.requests("initial").size());
            assertEquals(setups + 1, server.requests("setup").size());
            assertEquals(cid, last(server.requests("setup")).cid);
        }
    }

    /**
     * Throws on an empty list, so asserting on the last request also fails when no such request
     * was made.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
