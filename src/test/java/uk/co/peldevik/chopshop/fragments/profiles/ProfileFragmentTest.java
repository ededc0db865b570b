/*
 * Robolectric tests that drive the game activity against a stubbed game server and check the
 * profile screen. Each test takes the stub server, builds and sets up GameActivity inside
 * try-with-resources so the controller is closed at the end, and seeds the server's world for the
 * signed-in player. It then opens the player's own profile and waits with idleUntil for views that
 * load asynchronously before asserting on them. The first test covers the header, the award strip,
 * the timeline tab and closing. The second records a versus win and follows it from the racing
 * pane into its result dialog.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.VersusDriver;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void statBarOpensOwnProfileWithItsStatsAndTimelineTab() {
        // The server handle is kept so the test can seed its world and read back the requests the
        // screens send.
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // signIn returns the player's cid, which keys the player in the server's world and
            // makes up the shown name.
            int cid = ProfileDriver.signIn(activity, "Viewer");
            // The bio is set on the server before the profile opens, so the screen can only show
            // it by loading it.
            server.world().player(cid).bio = "Hatchbacks only";
            // Two captures, so the captures stat should read "2" and the timeline should hold two
            // entries.
            server.addCapture(cid, 1, "Fiesta", 1200L);
            server.addCapture(cid, 2, "Corsa", 900L);
            ProfileFragment profile = ProfileDriver.openOwnProfile(activity);

            RecyclerView list = profile.getView().findViewById(R.id.recyclerView);
            // The expected name is the char name, "#" and 1000 plus the cid: a cid of 5 gives
            // "Viewer#1005".
            assertEquals("Viewer#" + (1000 + cid), ((TextView) profile.getView().findViewById(R.id.profileCharNameTextView)).getText().toString());
            // The bio arrives after the first layout, so the test polls for it rather than
            // asserting at once.
            AppDriver.idleUntil("the bio", () -> ProfileDriver.text(profile, R.id.profileBioTextView).equals("Hatchbacks only"));
            assertEquals("2", ProfileDriver.text(profile, R.id.profileStatCapturesTextView));
            // The player has no awards: no strip, not even an empty one.
            assertFalse(list.findViewById(R.id.profileAwardRecyclerView).isShown());

            // Only attached children are found by findViewById, so the list is scrolled back to
            // the top where the tab row sits.
            list.scrollToPosition(0);
            AppDriver.idleUntil("the tabs", () -> list.findViewById(R.id.profileTabButtonTimeline) != null);
            ProfileDriver.click(list.findViewById(R.id.profileTabButtonTimeline));
            AppDriver.idleUntil("the timeline pane", () -> list.findViewById(R.id.charName) != null);
            // The count comes from an adapter, not from attached children, so rows laid out off
            // screen still count.
            assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

            // On the player's own profile the right-hand button shows the edit drawable under the
            // name "Edit".
            ProfileDriver.drawn(profile.getView().findViewById(R.id.profileButtonRight), R.drawable.profile_button_edit, "Edit");
            ProfileDriver.click(AppDriver.drawnAndNamed(profile.getView().findViewById(R.id.profileButtonClose), "Close"));
            // Closing removes the ProfileFragment from the home fragment's tree, so the wait ends
            // when find returns null.
            AppDriver.idleUntil("the profile closed", () -> ProfileDriver.find(activity.getHomeFragment(), ProfileFragment.class) == null);
        }
    }

    @Test
    public void racingPaneListsTheTiersVersusWinsAndOpensOne() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // Both maps describe cars; the rival is built from its name and three "1.0" strings.
            java.util.Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Champion");
            java.util.Map<String, Object> rival = VersusDriver.rivalCar("Slowcoach", "1.0", "1.0", "1.0");
            int me = activity.getActivePlayer().cid;
            // The race is challenged and answered before the profile opens, so the racing pane
            // should list exactly one win.
            VersusDriver.VERSUS.answer(VersusDriver.VERSUS.challenge(me, mine, VersusDriver.cid(rival), rival, true));
            ProfileFragment profile = ProfileDriver.openOwnProfile(activity);
            RecyclerView list = profile.getView().findViewById(R.id.recyclerView);

            AppDriver.idleUntil("the tabs", () -> list.findViewById(R.id.profileTabButtonRacing) != null);
            ProfileDriver.click(list.findViewById(R.id.profileTabButtonRacing));
            // A one-element array lets the lambda hand the found list out, since locals a lambda
            // captures must be effectively final.
            RecyclerView[] wins = new RecyclerView[1];
            // The player scrolls down to the racing pane.
            AppDriver.idleUntil("the versus wins", () -> {
                // The scroll is repeated on each poll because the racing pane may be bound only
                // after its data arrives.
                list.scrollToPosition(1);
                return (wins[0] = list.findViewById(R.id.profileRacingVersusWinsRecyclerView)) != null && wins[0].isShown() && wins[0].getChildCount() == 1;
            });
            // Recorded request parameters are strings, so the tier is compared as "1".
            assertEquals("1", server.requests("profiles/getVersusWins").get(0).get("tier_no"));
            ProfileDriver.click(wins[0].getChildAt(0));
            // The tapped win opens a dialog on the profile's child FragmentManager under the tag
            // "dialog_versus_result".
            AppDriver.idleUntil("the result", () -> profile.getChildFragmentManager().findFragmentByTag("dialog_versus_result") != null);
            RaceEntryDialogFragment entry = (RaceEntryDialogFragment) profile.getChildFragmentManager().findFragmentByTag("dialog_versus_result");
            // The result screen is put into the dialog's fragmentHost later than the dialog
            // itself, so a second wait is needed.
            AppDriver.idleUntil("its screen", () -> entry.getChildFragmentManager().findFragmentById(R.id.fragmentHost) instanceof VersusResultsFragment);
            VersusResultsFragment result = (VersusResultsFragment) entry.getChildFragmentManager().findFragmentById(R.id.fragmentHost);
            assertTrue(result.isPublicEntry && result.dataSource.isWin);
            // The race id the result screen holds must match the one sent in the first
            // getVersusResult request, compared as strings.
            assertEquals(server.requests("profiles/getVersusResult").get(0).get("race_id"), String.valueOf(result.dataSource.raceId));
        }
    }
}
