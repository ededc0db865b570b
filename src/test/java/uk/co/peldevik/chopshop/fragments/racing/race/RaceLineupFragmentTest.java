/*
 * Robolectric tests of a matchmade race lineup against the stub game server, on a 2400dp-high
 * screen. Each test opens matchmaking through RacingDriver, taps an opponent row, and then fills,
 * abandons or restarts the lineup; last() reads the newest request recorded for a path. The cases
 * are a five-car win with markRead, share and a used-up opponent; backing out cancelling the
 * session; a lineup reopened from saved state; a start the server refuses after the paddock
 * changed; and a pink-slip 1v1 challenge launched from a won summary.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.RacingRoutes;
import stubs.server.VersusRoutes;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.RacingDriver;
import uk.co.peldevik.chopshop.fragments.racing.RacingRootFragment;
import uk.co.peldevik.chopshop.fragments.racing.VersusDriver;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusSetUpFragment;

/** A matchmade race: the session, the lineup, the start, the result and backing out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RaceLineupFragmentTest {

    /**
     * SLOTS and MATCHERS pair by index: lineUp taps SLOTS[i] and then the opponent car in
     * MATCHERS[i], so both must list rows 1 to 5 in order.
     */
    private static final int[] SLOTS = {R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5};
    private static final int[] MATCHERS = {R.id.matcher1, R.id.matcher2, R.id.matcher3, R.id.matcher4, R.id.matcher5};

    /**
     * Set before each test from AppDriver.server(); every request assertion, including last(),
     * reads from it.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    @Test
    public void playerLinesUpFiveCarsWinsSharesAndTheOpponentIsUsedUp() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // The player's cars are rated 20.0, which is expected to win the race.
            int cid = RacingDriver.openMatchmaking(activity, "Five Racer", 5, "20.0", true);
            // The tier 1 slot list is kept so the start request's uuids can be compared with its
            // first five entries.
            List<Object> paddock = RacingRoutes.slots(server.world().player(cid), 1);
            RecyclerView list = RacingDriver.list(activity);
            View row = RacingDriver.item(list, 1);
            lineUp(activity, row, 5);
            RacingDriver.click(activity, R.id.positiveButton);

            RacingDriver.awaitScreen(activity, RaceResultsFragment.class);
            GameServer.Request start = last("race/matchmaking/race/start");
            // The start must be sent for the same cid as the session lookup before it.
            assertEquals(last("race/matchmaking/session/get").get("cid"), start.get("cid"));
            // The five uuids are expected in paddock slot order, matching the order lineUp tapped
            // SLOTS.
            assertEquals(paddock.subList(0, 5), start.fields.get("uuids[]"));
            // markRead comes after the result appears, so it is awaited, and it must be sent for
            // the player's account.
            AppDriver.idleUntil("markRead", () -> !server.requests("race/matchmaking/race/markRead").isEmpty()
                    && last("race/matchmaking/race/markRead").cid == cid);
            RacingDriver.click(activity, R.id.skipButton);
            // With five races, the summary row is item 5, after race rows 0 to 4.
            View summary = RacingDriver.item(RacingDriver.view(activity, R.id.recyclerView), 5);
            AppDriver.tap(summary.findViewById(R.id.shareButton));
            AppDriver.idleUntil("share", () -> !server.requests("race/matchmaking/race/share").isEmpty()
                    && last("race/matchmaking/race/share").cid == cid);
            // share and markRead must name the same race.
            assertEquals(last("race/matchmaking/race/markRead").get("race_id"), last("race/matchmaking/race/share").get("race_id"));

            // Next goes back to the opponents, where the raced one is used up.
            AppDriver.tap(summary.findViewById(R.id.next));
            AppDriver.idleUntil("the list", () -> RacingDriver.view(activity, R.id.shareButton) == null);
            AppDriver.tap(RacingDriver.item(list, 1));
            // Once raced, the same opponent row refuses a second race with this toast.
            assertEquals("You have already completed this race!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backingOutOfTheLineupCancelsTheSession() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            int cid = RacingDriver.openMatchmaking(activity, "Quitter", 3, null, false);
            AppDriver.tap(RacingDriver.item(RacingDriver.list(activity), 2));
            RacingDriver.awaitScreen(activity, RaceLineupFragment.class);
            // The header's left button (its first child) backs out of the lineup and should cancel
            // the session.
            AppDriver.tap(((ViewGroup) RacingDriver.view(activity, R.id.headerViewLeftButton)).getChildAt(0));
            RacingDriver.awaitScreen(activity, RacingRootFragment.class);
            GameServer.Request cancel = last("race/matchmaking/session/cancel");
            assertEquals(cid, cancel.cid);
            assertEquals(last("race/matchmaking/session/get").get("cid"), cancel.get("cid"));
            // The cancel carries the session's cid and the tier 1 the lineup was opened for.
            assertEquals("1", cancel.get("tier"));
        }
    }

    // Reopened from its saved state, the game kept a blank lineup without its session, whose back crashed the game.
    @Test
    public void aLineupReopenedFromSavedStateClosesAndItsSessionOpensAgainFromTheList() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            int cid = RacingDriver.openMatchmaking(c.get(), "Returner", 3, null, false);
            AppDriver.tap(RacingDriver.item(RacingDriver.list(c.get()), 2));
            RacingDriver.awaitScreen(c.get(), RaceLineupFragment.class);
            // reopenFromSavedState hands back a new controller whose activity is rebuilt from
            // saved state. The lineup is opened again from the list and backed out of, and that
            // must still send a cancel for the player.
            try (ActivityController<GameActivity> reopened = AppDriver.reopenFromSavedState(c)) {
                GameActivity activity = reopened.get();
                AppDriver.tap(RacingDriver.item(RacingDriver.list(activity), 2));
                RacingDriver.awaitScreen(activity, RaceLineupFragment.class);
                AppDriver.tap(((ViewGroup) RacingDriver.view(activity, R.id.headerViewLeftButton)).getChildAt(0));
                RacingDriver.awaitScreen(activity, RacingRootFragment.class);
                assertEquals(cid, last("race/matchmaking/session/cancel").cid);
            }
        }
    }

    @Test
    public void startRefusedByTheServerKeepsTheLineup() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            int cid = RacingDriver.openMatchmaking(activity, "Refused", 3, null, false);
            lineUp(activity, RacingDriver.item(RacingDriver.list(activity), 1), 3);
            // Meanwhile the paddock changed on another device.
            RacingRoutes.slots(server.world().player(cid), 1).set(0, null);
            // The start count is taken before the click, so the wait can tell when a new start
            // request has been sent.
            int starts = server.requests("race/matchmaking/race/start").size();
            RacingDriver.click(activity, R.id.positiveButton);
            // The wait needs both the new request and the loading overlay gone, so the checks
            // below see the screen after the refusal.
            AppDriver.idleUntil("the refusal", () -> server.requests("race/matchmaking/race/start").size() > starts
                    && RacingDriver.view(activity, R.id.loadingOverlay) == null);
            // After the refusal the lineup must still be resumed and no results screen (its skip
            // button) shown.
            assertTrue(RacingDriver.awaitScreen(activity, RaceLineupFragment.class).isResumed());
            assertNull(RacingDriver.view(activity, R.id.skipButton));
        }
    }

    @Test
    public void winnerChallengesTheOpponentToAPinkSlipFromTheSummary() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // Faster than any tier 1 car, so the race is won.
            int cid = RacingDriver.openMatchmaking(activity, "Challenger", 5, "20.5", true);
            // Duel goes into index 5, the sixth slot, outside the five cars raced; the challenge
            // is expected to come from this car.
            Object duel = VersusDriver.VERSUS.addCar(cid, "Duel", "9.0", "9.0", "9.0").get("uuid");
            RacingRoutes.slots(server.world().player(cid), 1).set(5, duel);
            lineUp(activity, RacingDriver.item(RacingDriver.list(activity), 1), 5);
            RacingDriver.click(activity, R.id.positiveButton);
            RacingDriver.awaitScreen(activity, RaceResultsFragment.class);
            RacingDriver.click(activity, R.id.skipButton);
            // Summary is item 5 after five race rows; its 1v1 button opens a versus set-up against
            // this opponent.
            AppDriver.scrollAndTap(RacingDriver.item(RacingDriver.view(activity, R.id.recyclerView), 5).findViewById(R.id.versusButton));

            RacingDriver.awaitScreen(activity, VersusSetUpFragment.class);
            // The versus session request carries the race_id of the matchmade race just marked
            // read.
            assertEquals(last("race/matchmaking/race/markRead").get("race_id"), last("race/versus/session/get").get("race_id"));
            VersusRoutes.Challenge challenge = VersusDriver.VERSUS.challenges.get(VersusDriver.VERSUS.challenges.size() - 1);
            assertEquals(duel, challenge.fromCar.get("uuid"));
            // The challenge goes to the matchmaking session's opponent; cid is compared as a
            // string because request fields are strings.
            assertEquals(last("race/matchmaking/session/get").get("cid"), String.valueOf(challenge.to.cid));
        }
    }

    /** Taps the row, then each own car and the opponent's car it races. */
    private static void lineUp(GameActivity activity, View row, int cars) {
        // Tapping the row opens the lineup, which is awaited before any slot is looked up.
        AppDriver.tap(row);
        RacingDriver.awaitScreen(activity, RaceLineupFragment.class);
        // cars must be at most 5, the length of SLOTS and MATCHERS.
        for (int i = 0; i < cars; i++) {
            View slot = RacingDriver.view(activity, SLOTS[i]), matcher = RacingDriver.view(activity, MATCHERS[i]).findViewById(R.id.imageViewSelf);
            RacingDriver.tap(slot);
            AppDriver.scrollAndTap(matcher);
        }
        // An always-true condition idles once, so the last pick is applied before the caller
        // presses start.
        AppDriver.idleUntil("the lineup", () -> true);
    }

    /**
     * last() returns the newest request for the path; with none recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private GameServer.Request last(String path) {
        List<GameServer.Request> found = server.requests(path);
        return found.get(found.size() - 1);
    }
}
