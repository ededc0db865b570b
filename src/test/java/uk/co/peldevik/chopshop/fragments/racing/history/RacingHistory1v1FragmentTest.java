/*
 * Robolectric test of the 1v1 race history, built on VersusDriver and the stub game server. It
 * signs a guest in with a 5.0 car, records two answered challenges against 9.0 rivals on the
 * server, then opens the Racing dashboard's 1v1 results button. It checks the button's attention
 * colour and that the history loads both races from a tier 1 request with its empty overlay
 * hidden. It then checks that tapping the first row opens a results dialog for a lost race that is
 * not a public entry.
 */
package uk.co.peldevik.chopshop.fragments.racing.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.VersusDriver;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class RacingHistory1v1FragmentTest {

    @Test
    public void historyListsThePlayersRacesOfTheTierAndARowOpensItsResult() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Historian");
            int me = activity.getActivePlayer().cid;
            // Each rival has 9.0 in every stat against the player's 5.0 car, and each challenge is
            // answered on the server before the app looks, so the history has two races waiting.
            for (String name : new String[] {"Hal", "Hana"}) {
                Map<String, Object> rival = VersusDriver.rivalCar(name, "9.0", "9.0", "9.0");
                VersusDriver.VERSUS.answer(VersusDriver.VERSUS.challenge(me, mine, VersusDriver.cid(rival), rival, true));
            }

            // The dashboard's 1v1 results button opens once the player has raced; races the rivals finished are unread.
            TextView results = VersusDriver.openRacing(activity).getView().findViewById(R.id.versusResultsButton);
            VersusDriver.poll("the 1v1 results button", () -> results.isShown() && results.isEnabled());
            // Races the player has not yet seen should colour the button with the attention colour
            // rather than its usual one.
            assertEquals(activity.getColor(R.color.colorRequiresAttention), results.getCurrentTextColor());
            VersusDriver.click(results);
            AppDriver.idleUntil("the history", () -> VersusDriver.child(activity, RacingHistory1v1Fragment.class) != null);
            RacingHistory1v1Fragment history = VersusDriver.child(activity, RacingHistory1v1Fragment.class);
            // Both the adapter count and laid-out children are awaited, because the click below
            // needs a real child view, not just loaded data.
            AppDriver.idleUntil("the two races", () -> history.recyclerView.getAdapter().getItemCount() >= 2
                && history.recyclerView.getChildCount() > 0);
            // The first history request must carry tier 1, the tier VersusDriver made the
            // dashboard select by giving the player a tier 1 paddock.
            assertEquals("1", VersusDriver.SERVER.requests("race/versus/history").get(0).get("tier"));
            // The empty overlay holds its words: with races listed, they are not shown.
            assertFalse(history.emptyOverlayTitle.isShown());

            VersusDriver.click(history.recyclerView.getChildAt(0));
            // The result dialog is found on the activity's own fragment manager by its tag, unlike
            // the entry dialog, which VersusDriver.entry looks up in the racing pane.
            AppDriver.idleUntil("the result", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_versus_result") != null);
            RaceEntryDialogFragment entry = (RaceEntryDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_versus_result");
            // The dialog's hosted screen attaches after the dialog itself, so it gets its own wait
            // before the cast.
            AppDriver.idleUntil("its screen", () -> entry.getChildFragmentManager().findFragmentById(R.id.fragmentHost) instanceof VersusResultsFragment);
            VersusResultsFragment result = (VersusResultsFragment) entry.getChildFragmentManager().findFragmentById(R.id.fragmentHost);
            // Against rivals with stronger stats in every field, the first row's result should be
            // a loss.
            assertFalse(result.isPublicEntry);
            assertFalse(result.dataSource.isWin);
        }
    }
}
