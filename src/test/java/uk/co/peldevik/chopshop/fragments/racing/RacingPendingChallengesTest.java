/*
 * Builds four challenges on the versus stub and then works each pending card through the racing
 * screens. Two are incoming: one to decline and one marked expired. Two are outgoing: one
 * answered, so it has a result, and one still waiting. The test first reads the racing header's
 * tab pictures, then opens the Challenges tab. On the outgoing list it cancels the waiting card;
 * it then switches to Incoming to decline, dismiss and open the result. Each step is checked
 * against the stub's flags or the requests it recorded. pictureColour reduces a tab's drawable to
 * the placeholder colour that the checks compare.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import java.util.Map;
import java.util.stream.IntStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.VersusRoutes;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;

/** The pending cards' buttons: decline (after its confirm), dismiss an expired one, cancel an outgoing one, view a result (its read mark goes with the next request). */
@RunWith(RobolectricTestRunner.class)
public class RacingPendingChallengesTest {

    @Test
    public void cardsAreDeclinedDismissedCancelledAndTheirResultViewedAndMarkedRead() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Card Player");
            // The signed-in player's cid is the target of the incoming challenges and the sender
            // of the outgoing ones.
            int me = activity.getActivePlayer().cid;
            VersusRoutes versus = VersusDriver.VERSUS;
            Map<String, Object> decliner = VersusDriver.rivalCar("Dee", "4.0", "4.0", "4.0");
            // The rival's cid and car come first and the player's second, which makes this an
            // incoming challenge.
            VersusRoutes.Challenge declined = versus.challenge(VersusDriver.cid(decliner), decliner, me, mine, true);
            Map<String, Object> late = VersusDriver.rivalCar("Lee", "4.0", "4.0", "4.0");
            VersusRoutes.Challenge expired = versus.challenge(VersusDriver.cid(late), late, me, mine, true);
            // Set on the stub so that this card comes back labelled EXPIRED.
            expired.expired = true;
            Map<String, Object> beaten = VersusDriver.rivalCar("Bea", "1.0", "1.0", "1.0");
            VersusRoutes.Challenge raced = versus.challenge(me, mine, VersusDriver.cid(beaten), beaten, true);
            // The answered challenge has a result; it is the one later opened and checked as a
            // win.
            versus.answer(raced);
            Map<String, Object> target = VersusDriver.rivalCar("Tia", "4.0", "4.0", "4.0");
            VersusRoutes.Challenge sent = versus.challenge(me, mine, VersusDriver.cid(target), target, true);
            // The racing header's tabs each carry the word of the screen they open; the lit tab (Racing), a plain one (Stats)
            // and one calling for attention (Challenges, with a result unread) show three pictures told apart.
            View root = VersusDriver.openRacing(activity).getView();
            String[] words = {"Racing", "Stats", "Challenges", "Skills"};
            int[] tabs = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
            // The words and tabs arrays are paired by index, so both must stay the same length and
            // in the same order.
            for (int i = 0; i < tabs.length; i++) {
                ImageView tab = AppDriver.drawn(root.findViewById(tabs[i]), words[i]);
                assertEquals(words[i], String.valueOf(tab.getContentDescription()));
            }
            // The attention look only appears once the challenges have loaded, so the colours are
            // polled rather than read at once.
            VersusDriver.poll("the challenges' attention", () -> pictureColour(root, R.id.icon3) != pictureColour(root, R.id.icon2));
            // Lit, plain and attention colours must all differ: three distinct values out of three
            // tabs.
            assertEquals(3, IntStream.of(pictureColour(root, R.id.icon1), pictureColour(root, R.id.icon2), pictureColour(root, R.id.icon3)).distinct().count());
            RacingDriver.click(root.findViewById(R.id.icon3));
            RacingChallengesFragment fragment = RacingDriver.screen(activity, RacingChallengesFragment.class);

            // The header is the recycler's row 0, not a separate view.
            View outgoing = VersusDriver.awaitOutgoingCard(fragment, target);
            // The tabs' words, Incoming's orange while a result is unread and Outgoing's white, read lit and unlit.
            View header = fragment.recyclerView.getLayoutManager().findViewByPosition(0);
            TextView incoming = header.findViewById(R.id.incomingButton).findViewById(R.id.label);
            AppDriver.idleUntil("the attention colour", () -> incoming.getCurrentTextColor() == 0xFFFFA600);
            InventoryFragmentTest.readableLitAndUnlit(header.findViewById(R.id.incomingButton));
            InventoryFragmentTest.readableLitAndUnlit(header.findViewById(R.id.outgoingButton));
            // The same dismiss button reads CANCEL on an outgoing card; on a result card it reads
            // RACE RESULTS.
            assertEquals("CANCEL", ((TextView) outgoing.findViewById(R.id.dismissButton)).getText().toString());
            VersusDriver.click(outgoing.findViewById(R.id.dismissButton));
            // The stub flags the challenge as cancelled once the app's cancel request reaches it.
            AppDriver.idleUntil("the cancel", () -> sent.cancelled);
            // Switches the list from the outgoing cards to the incoming ones.
            VersusDriver.click(fragment.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.incomingButton));

            VersusDriver.click(VersusDriver.awaitCard(fragment, decliner).findViewById(R.id.negativeButton));
            // Declining asks for confirmation first; only the dialog's positive button sends the
            // decline, which the stub records by flagging the challenge cancelled.
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("the decline", () -> declined.cancelled);

            View expiredCard = VersusDriver.awaitCard(fragment, late);
            assertEquals("EXPIRED", ((TextView) expiredCard.findViewById(R.id.infoLabel)).getText().toString());
            VersusDriver.click(expiredCard.findViewById(R.id.dismissButton));
            // The challenge id is sent as a string, so it is compared with String.valueOf of the
            // stub's id.
            AppDriver.idleUntil("the dismissal", () -> VersusDriver.SERVER.requests("race/versus/challenge/dismiss").stream()
                .anyMatch(r -> String.valueOf(expired.id).equals(r.get("challenge_id"))));

            // The result card opens the result; the next request tells the server it was read.
            View resultCard = VersusDriver.awaitCard(fragment, beaten);
            assertEquals("RACE RESULTS", ((TextView) resultCard.findViewById(R.id.dismissButton)).getText().toString());
            VersusDriver.click(resultCard.findViewById(R.id.dismissButton));
            // Opening the result shows the results screen, and its data holds the win.
            assertTrue(VersusDriver.screen(activity, VersusResultsFragment.class).dataSource.isWin);
            // The read mark rides on the next request, so it may still be waiting in the local
            // state queue or already sent under the challenge_read key carrying the session id;
            // either case passes.
            VersusDriver.poll("the read mark, queued or sent", () -> LocalStateQueue.getInstance().hasPendingState()
                || VersusDriver.SERVER.requests().stream().anyMatch(r -> String.valueOf(raced.sessionId).equals(r.get("dnd[state][challenge_read][0]"))));
        }
    }

    /**
     * Gives the placeholder colour of a header tab's picture; the checks compare these values and
     * never use them as exact colours.
     */
    private static int pictureColour(View screen, int tab) {
        return InventoryFragmentTest.placeholderColour(((ImageView) screen.findViewById(tab)).getDrawable());
    }
}
