package uk.co.peldevik.chopshop.fragments.racing.versus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import stubs.server.VersusRoutes;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.RacingChallengesFragment;
import uk.co.peldevik.chopshop.fragments.racing.VersusDriver;

@RunWith(RobolectricTestRunner.class)
public class VersusSetUpFragmentTest {

    @Test
    public void acceptedChallengeIsSetUpRacedAndItsResultSummaryShared() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Accepter");
            Map<String, Object> rival = VersusDriver.rivalCar("Enzo", "4.0", "4.0", "4.0");
            int rivalCid = VersusDriver.cid(rival);
            VersusDriver.VERSUS.challenge(rivalCid, rival, activity.getActivePlayer().cid, mine, true);
            RacingChallengesFragment challenges = VersusDriver.openChallenges(activity);

            VersusSetUpFragment setUp = VersusDriver.accept(activity, VersusDriver.awaitCard(challenges, rival));
            assertEquals("Enzo's Golf", setUp.otherTitleLabel.getText().toString());
            VersusDriver.track(setUp, 1, R.id.allow);
            VersusDriver.track(setUp, 2, R.id.deny);
            VersusDriver.click(setUp.tuningButton);
            VersusDriver.click(setUp.tuningAcceleration.findViewById(R.id.plusOne));
            VersusDriver.click(setUp.positiveButton);

            VersusResultsFragment results = VersusDriver.screen(activity, VersusResultsFragment.class);
            GameServer.Request confirm = server.requests("race/versus/session/confirm").get(0);
            assertEquals("1", confirm.fields.get("track_settings[]").get(0));
            assertEquals("-1", confirm.fields.get("track_settings[]").get(1));
            assertEquals("1", confirm.get("tuning_acceleration"));
            assertEquals("Enzo#" + (1000 + rivalCid), results.otherCharacterName.getText().toString());
            VersusDriver.click(results.positiveButton);

            VersusSummaryFragment summary = VersusDriver.screen(activity, VersusSummaryFragment.class);
            assertEquals(View.VISIBLE, summary.shareButton.getVisibility());
            VersusDriver.click(summary.shareButton);
            AppDriver.idleUntil("the share", () -> server.requests("race/versus/race/share").size() == 1);
            // The winner keeps both cars: the rival's is now in the player's garage.
            assertTrue(server.world().player(activity.getActivePlayer().cid).defaultGarage().captures.contains(rival));
        }
    }

    @Test
    public void resumedSetUpIsCancelledByItsBackButton() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Resumer");
            Map<String, Object> target = VersusDriver.rivalCar("Rhea", "4.0", "4.0", "4.0");
            // The player's own challenge, never set up: its card offers to resume it.
            VersusRoutes.Challenge sent = VersusDriver.VERSUS.challenge(activity.getActivePlayer().cid, mine, VersusDriver.cid(target), target, false);
            RacingChallengesFragment fragment = VersusDriver.openChallenges(activity);
            VersusDriver.showOutgoing(fragment);
            View card = VersusDriver.awaitCard(fragment, target);
            assertEquals("RESUME", ((TextView) card.findViewById(R.id.dismissButton)).getText().toString());

            VersusDriver.click(card.findViewById(R.id.dismissButton));
            VersusSetUpFragment setUp = VersusDriver.screen(activity, VersusSetUpFragment.class);
            assertEquals(String.valueOf(sent.sessionId), VersusDriver.SERVER.requests("race/versus/session/resume").get(0).get("session_id"));
            // The header button passes its listener to its inner view.
            VersusDriver.click(setUp.headerView.getLeftButton().getChildAt(0));
            AppDriver.idleUntil("the cancel", () -> sent.cancelled);
            AppDriver.idleUntil("the dialog to close", () -> VersusDriver.entry(activity) == null);
            VersusDriver.poll("the card to go", () -> VersusDriver.card(fragment, target) == null);
            assertNull(VersusDriver.card(fragment, target));
        }
    }
}
