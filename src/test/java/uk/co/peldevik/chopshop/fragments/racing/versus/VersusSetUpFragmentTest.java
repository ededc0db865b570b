/*
 * Drives the versus set-up screen from the challenges list to the race and beyond, with the stub
 * server recording what the client confirms. Each test signs in with a car, creates a challenge
 * through VersusDriver.VERSUS, and then works the screen through VersusDriver helpers. The first
 * test accepts a rival's challenge, sets two track rows and one tuning step, and checks the tuning
 * controls' layout and colours. It then follows the results and summary screens to a share. The
 * second resumes the player's own unfinished challenge and cancels it. The third checks that an
 * expired card is refused, and checks the track-point and tuning rules that gate and shape the
 * confirm.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import stubs.server.VersusRoutes;
import java.util.List;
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
import uk.co.peldevik.chopshop.fragments.racing.InventoryFragmentTest;
import uk.co.peldevik.chopshop.fragments.racing.RacingChallengesFragment;
import uk.co.peldevik.chopshop.fragments.racing.VersusDriver;
import uk.co.peldevik.chopshop.views.elements.RacingVersusTuningControl;

@RunWith(RobolectricTestRunner.class)
public class VersusSetUpFragmentTest {

    @Test
    public void acceptedChallengeIsSetUpRacedAndItsResultSummaryShared() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Accepter");
            Map<String, Object> rival = VersusDriver.rivalCar("Enzo", "4.0", "4.0", "4.0");
            // Kept because the results screen shows the rival as name#(1000 + cid); a cid of 7,
            // for example, reads Enzo#1007.
            int rivalCid = VersusDriver.cid(rival);
            VersusDriver.VERSUS.challenge(rivalCid, rival, activity.getActivePlayer().cid, mine, true);
            RacingChallengesFragment challenges = VersusDriver.openChallenges(activity);

            VersusSetUpFragment setUp = VersusDriver.accept(activity, VersusDriver.awaitCard(challenges, rival));
            assertEquals("Enzo's Golf", setUp.otherTitleLabel.getText().toString());
            // The player looks at their own car's picture before racing it.
            AppDriver.idleUntil("the player's car", () -> setUp.selfImageView.getDrawable() != null);
            // track(setUp, n, ...) sets the n-th track row: here allow on row 1 and deny on row 2,
            // which the confirm sends as 1 and -1.
            VersusDriver.track(setUp, 1, R.id.allow);
            VersusDriver.track(setUp, 2, R.id.deny);
            VersusDriver.click(setUp.tuningButton);
            // Each control's title heads its four steps; each step's word reads lit and unlit, minus in another colour than plus.
            for (RacingVersusTuningControl control : new RacingVersusTuningControl[] {setUp.tuningAcceleration, setUp.tuningHandling, setUp.tuningSpeed}) {
                for (int step : new int[] {R.id.minusTwo, R.id.minusOne, R.id.plusOne, R.id.plusTwo}) {
                    View button = control.findViewById(step);
                    // Compares on-screen rectangles: the title's bottom must not fall below each
                    // step's top.
                    assertTrue("the title above its steps", AppDriver.onScreen(control.findViewById(R.id.title)).bottom <= AppDriver.onScreen(button).top);
                    InventoryFragmentTest.readableLitAndUnlit(button, button.findViewById(R.id.label), button);
                }
                View minus = control.findViewById(R.id.minusOne), plus = control.findViewById(R.id.plusOne);
                for (boolean lit : new boolean[] {true, false}) {
                    // Both buttons get the same activated state, so any colour difference comes
                    // from minus versus plus alone.
                    minus.setActivated(lit);
                    plus.setActivated(lit);
                    assertNotEquals("minus and plus " + (lit ? "lit" : "unlit"), ((TextView) minus.findViewById(R.id.label)).getCurrentTextColor(),
                        ((TextView) plus.findViewById(R.id.label)).getCurrentTextColor());
                }
            }
            // One step up on acceleration, sent as tuning_acceleration 1.
            VersusDriver.click(setUp.tuningAcceleration.findViewById(R.id.plusOne));
            VersusDriver.click(setUp.positiveButton);

            VersusResultsFragment results = VersusDriver.screen(activity, VersusResultsFragment.class);
            GameServer.Request confirm = server.requests("race/versus/session/confirm").get(0);
            // track_settings[] is a repeated field read by position: index 0 is row 1 and index 1
            // is row 2.
            assertEquals("1", confirm.fields.get("track_settings[]").get(0));
            assertEquals("-1", confirm.fields.get("track_settings[]").get(1));
            assertEquals("1", confirm.get("tuning_acceleration"));
            assertEquals("Enzo#" + (1000 + rivalCid), results.otherCharacterName.getText().toString());
            // The player's own result: its button says where its tap goes, and no second Summary button that nothing wires.
            assertEquals("Summary", results.positiveButton.getText().toString());
            // A null lookup shows the layout has no summary button at all, not just a hidden one.
            assertNull(results.getView().findViewById(R.id.summaryButton));
            VersusDriver.click(results.positiveButton);

            VersusSummaryFragment summary = VersusDriver.screen(activity, VersusSummaryFragment.class);
            assertEquals(View.VISIBLE, summary.shareButton.getVisibility());
            VersusDriver.click(summary.shareButton);
            // Polls until exactly one share request is recorded.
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
            View card = VersusDriver.awaitOutgoingCard(fragment, target);
            assertEquals("RESUME", ((TextView) card.findViewById(R.id.dismissButton)).getText().toString());

            VersusDriver.click(card.findViewById(R.id.dismissButton));
            VersusSetUpFragment setUp = VersusDriver.screen(activity, VersusSetUpFragment.class);
            // The resume request must name this challenge's session.
            assertEquals(String.valueOf(sent.sessionId), VersusDriver.SERVER.requests("race/versus/session/resume").get(0).get("session_id"));
            // The header button passes its listener to its inner view.
            VersusDriver.click(setUp.headerView.getLeftButton().getChildAt(0));
            // Three waits, in order: the server marks the challenge cancelled, then the set-up
            // leaves, then the card is polled for until it drops from the list.
            AppDriver.idleUntil("the cancel", () -> sent.cancelled);
            AppDriver.idleUntil("the dialog to close", () -> VersusDriver.entry(activity) == null);
            VersusDriver.poll("the card to go", () -> VersusDriver.card(fragment, target) == null);
            assertNull(VersusDriver.card(fragment, target));
        }
    }

    @Test
    public void staleCardIsRefusedAndConfirmWaitsForBothTrackPointsWhereABlockCostsTwo() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Rule Keeper");
            int me = activity.getActivePlayer().cid;
            Map<String, Object> late = VersusDriver.rivalCar("Otto", "4.0", "4.0", "4.0");
            // Kept so its expired flag can be set after the card is on screen.
            VersusRoutes.Challenge stale = VersusDriver.VERSUS.challenge(VersusDriver.cid(late), late, me, mine, true);
            Map<String, Object> rival = VersusDriver.rivalCar("Ria", "4.0", "4.0", "4.0");
            VersusDriver.VERSUS.challenge(VersusDriver.cid(rival), rival, me, mine, true);
            RacingChallengesFragment challenges = VersusDriver.openChallenges(activity);

            // Expired after the card was shown: the server refuses it and no set-up opens.
            View staleCard = VersusDriver.awaitCard(challenges, late);
            stale.expired = true;
            VersusDriver.click(staleCard.findViewById(R.id.positiveButton));
            // Waits for this player's accept request, then idles once more so the refusal is
            // handled before the check that no set-up opened.
            AppDriver.idleUntil("the refusal", () -> server.requests("race/versus/challenge/accept").stream().anyMatch(r -> r.cid == me));
            AppDriver.idleUntil("the answer", () -> true);
            assertNull(VersusDriver.entry(activity));

            VersusSetUpFragment setUp = VersusDriver.accept(activity, VersusDriver.awaitCard(challenges, rival));
            // Confirm starts disabled.
            assertFalse(setUp.positiveButton.isEnabledTouchable());
            // Worked through: blocking row 1 spends both points, so the counter reads 0. Allowing
            // row 2 is then refused. Blocking row 1 again undoes the block and gives back 2.
            VersusDriver.track(setUp, 1, R.id.block);
            assertEquals("0", setUp.pointCounterLabel.getText().toString());
            VersusDriver.track(setUp, 2, R.id.allow);
            assertFalse(setUp.trackRows.get(1).isAllowed());
            VersusDriver.track(setUp, 1, R.id.block);
            assertEquals("2", setUp.pointCounterLabel.getText().toString());
            // With two points unspent, the tap sends no confirm for this player.
            VersusDriver.click(setUp.positiveButton);
            assertEquals(0, server.requests("race/versus/session/confirm").stream().filter(r -> r.cid == me).count());

            // Two steps on acceleration take one from each of the others.
            VersusDriver.track(setUp, 3, R.id.block);
            VersusDriver.click(setUp.tuningButton);
            VersusDriver.click(setUp.tuningAcceleration.findViewById(R.id.plusTwo));
            // Row 3's block spent both points, so this tap confirms and the results screen opens.
            VersusDriver.click(setUp.positiveButton);
            VersusDriver.screen(activity, VersusResultsFragment.class);
            GameServer.Request confirm = server.requests("race/versus/session/confirm").stream().filter(r -> r.cid == me).findFirst().get();
            // Of the five rows, only row 3, which is blocked, is non-zero, at -2.
            assertEquals(List.of("0", "0", "-2", "0", "0"), confirm.fields.get("track_settings[]"));
            // Acceleration +2 is balanced by -1 on handling and -1 on speed, so the three sum to
            // 0.
            assertEquals(List.of("2", "-1", "-1"), List.of(confirm.get("tuning_acceleration"), confirm.get("tuning_handling"), confirm.get("tuning_speed")));
        }
    }
}
