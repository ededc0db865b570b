/*
 * Robolectric tests for the racing challenges fragment, with challenges and races placed on the
 * server through VersusDriver's stub routes. The first test queues an incoming challenge and
 * twelve answered public races. It checks the incoming card's buttons, the feed's second page
 * fetched at offset 10, and that a new public race shows only once the fragment's last-request
 * time is 20 s old. The second test checks the empty hints for incoming and outgoing, switches
 * back, then checks that a later challenge shows its card and hides the hint. The header() helper
 * reads position 0 of the fragment's list, which holds the hint and the tab buttons.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.VersusRoutes;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class RacingChallengesFragmentTest {

    @Test
    public void challengesTabShowsTheIncomingCardAndPagesAndPollsThePublicFeed() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Feed Watcher");
            Map<String, Object> rival = VersusDriver.rivalCar("Dario", "6.0", "6.0", "6.0");
            // The rival's cid comes first and the active player's cid third, so the challenge is
            // incoming for this player.
            VersusDriver.VERSUS.challenge(VersusDriver.cid(rival), rival, activity.getActivePlayer().cid, mine, true);
            // Twelve public races between two others: more than one page of ten.
            Map<String, Object> a = VersusDriver.rivalCar("Ann", "4.0", "4.0", "4.0");
            Map<String, Object> b = VersusDriver.rivalCar("Bob", "3.0", "3.0", "3.0");
            int ann = VersusDriver.cid(a), bob = VersusDriver.cid(b);
            // Each challenge is answered at once, so all twelve become finished public races.
            for (int i = 0; i < 12; i++) VersusDriver.VERSUS.answer(VersusDriver.VERSUS.challenge(ann, a, bob, b, true));

            RacingChallengesFragment fragment = VersusDriver.openChallenges(activity);
            View card = VersusDriver.awaitCard(fragment, rival);
            // An incoming card offers accept and decline buttons and no dismiss button.
            assertEquals(View.VISIBLE, card.findViewById(R.id.positiveButton).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.negativeButton).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.dismissButton).getVisibility());

            RecyclerView feed = fragment.recyclerView;
            // The count also holds non-race rows such as the header at position 0, so more than 10
            // means the first page of ten has arrived.
            AppDriver.idleUntil("the first page", () -> feed.getAdapter().getItemCount() > 10);
            feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
            // Scrolling to the last row should fetch the next page. Reaching 13 rows and a logged
            // request with offset "10" both show it was requested.
            AppDriver.idleUntil("the second page", () -> feed.getAdapter().getItemCount() >= 13);
            assertTrue(VersusDriver.SERVER.requests("race/versus/public_history").stream().anyMatch(r -> "10".equals(r.get("offset"))));

            // A new public race reaches the top at the next poll once 20 s have passed, and not before.
            VersusRoutes.Challenge latest = VersusDriver.VERSUS.challenge(bob, b, ann, a, true);
            VersusDriver.VERSUS.answer(latest);
            // The count is recorded so the next poll can be shown to add nothing before 20 s.
            int before = feed.getAdapter().getItemCount();
            VersusDriver.poll("a poll", () -> true);
            AppDriver.idleUntil("the poll", () -> true);
            assertEquals(before, feed.getAdapter().getItemCount());
            // Subtracting 20000 ms makes the fragment treat 20 s as elapsed without moving the
            // clock.
            fragment.lastRequestedPublicResults -= 20000;
            // This poll must add exactly one row: the race answered above.
            VersusDriver.poll("the new race", () -> feed.getAdapter().getItemCount() == before + 1);
            // Position 1 is the first row under the header, where the newest race should sit. Bob
            // challenged Ann, so its title starts with Bob.
            feed.scrollToPosition(1);
            AppDriver.idleUntil("the top row", () -> feed.getLayoutManager().findViewByPosition(1) != null);
            String title = ((TextView) feed.getLayoutManager().findViewByPosition(1).findViewById(R.id.title)).getText().toString();
            assertTrue(title, title.startsWith("Bob"));
        }
    }

    @Test
    public void aChallengeArrivingAfterTheTabsAreSwitchedShowsItsCardWithoutTheEmptyHint() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Latecomer");
            RacingChallengesFragment fragment = VersusDriver.openChallenges(activity);
            // The header row may not be laid out yet, so it is null-checked on each pass.
            AppDriver.idleUntil("the header", () -> header(fragment) != null && header(fragment).findViewById(R.id.hint).isShown());
            assertEquals("Nobody has challenged you yet.", ((TextView) header(fragment).findViewById(R.id.hint)).getText().toString());
            // Switching to outgoing changes the same hint view's text.
            VersusDriver.click(header(fragment).findViewById(R.id.outgoingButton));
            assertEquals("You have no outgoing challenges.", ((TextView) header(fragment).findViewById(R.id.hint)).getText().toString());
            VersusDriver.click(header(fragment).findViewById(R.id.incomingButton));

            Map<String, Object> rival = VersusDriver.rivalCar("Tardy", "6.0", "6.0", "6.0");
            // The challenge is placed only after the tabs were switched back to incoming.
            VersusDriver.VERSUS.challenge(VersusDriver.cid(rival), rival, activity.getActivePlayer().cid, mine, true);
            assertTrue(VersusDriver.awaitCard(fragment, rival).isShown());
            // With a card present, the empty hint must no longer be shown.
            assertFalse(header(fragment).findViewById(R.id.hint).isShown());
        }
    }

    /**
     * Returns the list's position 0 view, or null while it is not laid out.
     */
    private static View header(RacingChallengesFragment fragment) {
        return fragment.recyclerView.getLayoutManager().findViewByPosition(0);
    }
}
