/*
 * Robolectric tests that drive GameActivity through its public timeline against the GameServer
 * from AppDriver.server(). Each test seeds accounts, captures or races on the server, opens the
 * timeline, taps rows in its RecyclerView, and then checks both the rows and the requests the
 * server recorded. Every test launches its own activity in try-with-resources, so the activity is
 * closed even when an assertion fails. The shared helpers work together: raceRow scrolls the list
 * until it finds a laid-out row for the named player with a matching title. openRace taps that row
 * and waits for a RaceResultsFragment with a view, and closeRace taps its left header button and
 * waits until no RaceEntryDialogFragment is found.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.util.Map;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import stubs.server.RacingRoutes;
import stubs.server.VersusRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.garage.HomeDriver;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileDriver;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.racing.VersusDriver;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceResultsFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class TimelinePublicFragmentTest {

    @Test
    public void timelineFromHomeFollowsLikesCommentsAndReorders() {
        GameServer server = AppDriver.server();
        // setup() takes the activity through create, start and resume, so its views exist before
        // sign-in starts.
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // The signed-in player is looked up in the server's world so the test can later read
            // its following set and character name.
            World.Player me = server.world().player(ProfileDriver.signIn(activity, "Poster"));
            // The second account's key is built from me.cid, giving each signed-in player its own
            // key.
            World.Player other = server.world().player(server.addAccount("timeline-" + me.cid, "Spotter"));
            // Captures are seeded before the timeline is opened, so its first load can already
            // hold a row for each player.
            server.addCapture(other.cid, 3, "M3", 30000L);
            server.addCapture(me.cid, 1, "Focus", 3000L);
            server.addCapture(me.cid, 2, "Astra", 2000L);
            RecyclerView list = ProfileDriver.openTimeline(activity).getView().findViewById(R.id.recyclerView);

            // awaitRow waits until the other player's row is shown; drawnAndNamed checks that the
            // follow button is drawn and labelled "Follow" before it is tapped, and the follow
            // then needs a confirm.
            View theirs = ProfileDriver.awaitRow(list, other.charName);
            ProfileDriver.click(AppDriver.drawnAndNamed(theirs.findViewById(R.id.followButton), "Follow"));
            ProfileDriver.confirm();
            // The follow counts as done only when both the server has it in me.following and the
            // row shows its following icon, so the row update is checked as well as the request.
            AppDriver.idleUntil("the follow", () -> me.following.contains(other.cid)
                && ProfileDriver.row(list, other.charName).findViewById(R.id.followingIcon).getVisibility() == View.VISIBLE);
            ProfileDriver.click(ProfileDriver.row(list, other.charName).findViewById(R.id.heartView));
            // Exactly one like request must reach the server before the row's likes label is read.
            AppDriver.idleUntil("the like", () -> server.requests("timeline/public/like").size() == 1);
            assertEquals("1", ((android.widget.TextView) ProfileDriver.row(list, other.charName).findViewById(R.id.likesLabel)).getText().toString());

            View mine = ProfileDriver.awaitRow(list, me.charName);
            ProfileDriver.click(AppDriver.drawnAndNamed(mine.findViewById(R.id.commentButton), "Comment"));
            // The comment text goes into the input field of the newest Material dialog before it
            // is confirmed; the wait then holds until my row's message label shows that text.
            AppDriver.latestMaterialDialog().getInputEditText().setText("Two in a day");
            ProfileDriver.confirm();
            AppDriver.idleUntil("the comment", () -> ProfileDriver.text(ProfileDriver.row(list, me.charName), R.id.messageLabel).equals("Two in a day"));
            ProfileDriver.click(AppDriver.drawnAndNamed(ProfileDriver.row(list, me.charName).findViewById(R.id.sortButton), "Reorder"));
            AppDriver.idleUntil("the reorder", () -> server.requests("timeline/public/reorder").size() == 1);
            // Only the presence of an "id" field in the reorder request is checked, not its value.
            assertTrue(server.requests("timeline/public/reorder").get(0).get("id") != null);
        }
    }

    @Test
    public void sharedRaceOpensFromTheTimelineToHideAndShowAndFromAProfileToLike() throws Exception {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player me = server.world().player(ProfileDriver.signIn(activity, "Sharer"));
            World.Player rival = server.world().player(server.addAccount("sharer-rival-" + me.cid, "Boaster"));
            int weak = server.addAccount("sharer-weak-" + me.cid, "Beaten");
            // Every paddock gets the same arguments except the last, which is "20.0" for me and
            // the rival and "1.0" for the weak account.
            RacingRoutes.fillPaddock(server, me.cid, 1, 5, "20.0");
            RacingRoutes.fillPaddock(server, rival.cid, 1, 5, "20.0");
            RacingRoutes.fillPaddock(server, weak, 1, 5, "1.0");
            // Both sharers race the weak account with the last flag set; each of those races is
            // later found through raceRow's default "5v5" title.
            RacingRoutes.addRace(server, me.cid, weak, 1, true);
            RacingRoutes.addRace(server, rival.cid, weak, 1, true);
            RecyclerView list = ProfileDriver.openTimeline(activity).getView().findViewById(R.id.recyclerView);

            // The results screen's right header button opens a menu; choosing "Hide from Timeline"
            // must make the hidden icon appear on my race row.
            ProfileDriver.clickButton(openRace(activity, list, me.charName).getView().findViewById(R.id.headerViewRightButton));
            HomeDriver.chooseFromMenu("Hide from Timeline");
            AppDriver.idleUntil("the hidden race", () -> raceRow(list, me.charName).findViewById(R.id.hiddenIcon).getVisibility() == View.VISIBLE);
            // The results screen is closed before the race is reopened; otherwise openRace could
            // find the fragment that is still showing.
            closeRace(activity);
            ProfileDriver.clickButton(openRace(activity, list, me.charName).getView().findViewById(R.id.headerViewRightButton));
            HomeDriver.chooseFromMenu("Show on Timeline");
            AppDriver.idleUntil("the shown race", () -> server.requests("timeline/public/race/show").size() == 1);
            // Hide and show must carry the same race_id, which ties both menu actions to one race.
            assertEquals(server.requests("timeline/public/race/hide").get(0).get("race_id"), server.requests("timeline/public/race/show").get(0).get("race_id"));
            closeRace(activity);

            // Tapping the rival's name on its race row opens the rival's profile rather than the
            // race.
            ProfileDriver.click(raceRow(list, rival.charName).findViewById(R.id.charName));
            ProfileFragment profile = ProfileDriver.awaitProfile(activity);
            RecyclerView pane = profile.getView().findViewById(R.id.recyclerView);
            // The timeline tab button lives inside the profile's RecyclerView, so the test waits
            // until that row has been bound.
            AppDriver.idleUntil("the tabs", () -> pane.findViewById(R.id.profileTabButtonTimeline) != null);
            ProfileDriver.click(pane.findViewById(R.id.profileTabButtonTimeline));
            ProfileDriver.clickButton(openRace(activity, pane, rival.charName).getView().findViewById(R.id.headerViewRightButton));
            HomeDriver.chooseFromMenu("Like");
            AppDriver.idleUntil("the like", () -> ProfileDriver.text(raceRow(pane, rival.charName), R.id.likesLabel).equals("1"));
            // A like sent from a race results screen is recorded with the context "inspect".
            assertEquals("inspect", server.requests("timeline/public/like").get(0).get("context"));
        }
    }

    @Test
    public void sharedVersusRaceOpensFromTheTimelineWithWinConditionsToLikeAndClosesWithoutSummary() throws Exception {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            ProfileDriver.signIn(activity, "Onlooker");
            // The two cars differ only in their stats: "9.0" for each value on the fast car and
            // "1.0" on the slow one. The challenge between them is created, answered and shared by
            // the fast car's owner before the timeline opens.
            Map<String, Object> fast = VersusDriver.rivalCar("Victor", "9.0", "9.0", "9.0");
            Map<String, Object> slow = VersusDriver.rivalCar("Vanquished", "1.0", "1.0", "1.0");
            VersusRoutes.Challenge race = VersusDriver.VERSUS.challenge(VersusDriver.cid(fast), fast, VersusDriver.cid(slow), slow, true);
            VersusDriver.VERSUS.answer(race);
            VersusDriver.VERSUS.share(race, VersusDriver.cid(fast));
            String winner = server.world().player(VersusDriver.cid(fast)).charName;
            RecyclerView list = ProfileDriver.openTimeline(activity).getView().findViewById(R.id.recyclerView);

            // The versus row is matched by a title that starts with the fast car's model, not
            // "5v5". It is opened from imageView2, whereas openRace uses imageView.
            ProfileDriver.click(raceRow(list, winner, (String) fast.get("model")).findViewById(R.id.imageView2));
            // A one-element array lets the lambda hand the found fragment back out, because a
            // local that a lambda captures must be effectively final.
            VersusResultsFragment[] found = new VersusResultsFragment[1];
            AppDriver.idleUntil("the 1v1 race", () -> (found[0] = ProfileDriver.find(activity.getHomeFragment(), VersusResultsFragment.class)) != null
                && found[0].getView() != null);
            View result = found[0].getView();
            // Someone else's race: their side is "self", the button closes and the win conditions show.
            assertEquals(winner, ProfileDriver.text(result, R.id.selfName));
            assertEquals("CLOSE", ProfileDriver.text(result, R.id.positiveButton));
            assertEquals(View.VISIBLE, result.findViewById(R.id.winConditions).getVisibility());
            ProfileDriver.clickButton(result.findViewById(R.id.headerViewRightButton));
            HomeDriver.chooseFromMenu("Like");
            AppDriver.idleUntil("the like", () -> ProfileDriver.text(raceRow(list, winner, (String) fast.get("model")), R.id.likesLabel).equals("1"));
            assertEquals("inspect", server.requests("timeline/public/like").get(0).get("context"));

            // The positive button, checked above to read "CLOSE", ends the results screen.
            ProfileDriver.click(result.findViewById(R.id.positiveButton));
            AppDriver.idleUntil("the race closed", () -> ProfileDriver.find(activity.getHomeFragment(), RaceEntryDialogFragment.class) == null);
        }
    }

    /** Taps the player's shared race on the list and waits for its result. */
    private static RaceResultsFragment openRace(GameActivity activity, RecyclerView list, String name) {
        ProfileDriver.click(raceRow(list, name).findViewById(R.id.imageView));
        RaceResultsFragment[] found = new RaceResultsFragment[1];
        // The wait also needs the fragment's view, because callers look up header buttons inside
        // it.
        AppDriver.idleUntil("the race", () -> (found[0] = ProfileDriver.find(activity.getHomeFragment(), RaceResultsFragment.class)) != null
            && found[0].getView() != null);
        return found[0];
    }

    private static void closeRace(GameActivity activity) {
        // This expects a RaceResultsFragment to be showing, because getView() is called on
        // whatever find returns.
        ProfileDriver.clickButton(ProfileDriver.find(activity.getHomeFragment(), RaceResultsFragment.class).getView().findViewById(R.id.headerViewLeftButton));
        AppDriver.idleUntil("the race closed", () -> ProfileDriver.find(activity.getHomeFragment(), RaceEntryDialogFragment.class) == null);
    }

    /** The laid out row of the player's shared 5v5 race (scrolling down to it). */
    private static View raceRow(RecyclerView list, String name) {
        return raceRow(list, name, "5v5");
    }

    /** The laid out row of the player's shared race whose title starts so (scrolling down to it). */
    private static View raceRow(RecyclerView list, String name, String title) {
        View[] found = new View[1];
        AppDriver.idleUntil("the race of " + name, () -> {
            // Only the rows currently attached to the list are searched: getChildCount counts
            // laid-out children, not the adapter's items.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (ProfileDriver.text(row, R.id.charName).equals(name) && ProfileDriver.text(row, R.id.titleLabel).startsWith(title)) {
                    found[0] = row;
                    return true;
                }
            }
            // When no row matches, the list scrolls down 300 pixels and false makes idleUntil try
            // again; a row 700 pixels below the visible area is reached after three passes.
            list.scrollBy(0, 300);
            return false;
        });
        return found[0];
    }
}
