/*
 * Covers the versus tyre dialog opened from an accepted challenge's set-up screen; in each test
 * the player signs in with a car and a rival challenges them. One test picks the performance tyre
 * and confirms it in a material dialog. It checks the set-up's tyre and the server's tyres
 * request, then reopens the dialog and finds the all-season row shown but disabled. The other test
 * saves and restores the activity while the dialog is open, and expects the set-up to close back
 * to the challenges list. Both tests reach the dialog through openTyres.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.afollestad.materialdialogs.DialogAction;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.RacingChallengesFragment;
import uk.co.peldevik.chopshop.fragments.racing.VersusDriver;
import uk.co.peldevik.chopshop.models.GarageItemRacing.TyreState.Tyre;

@RunWith(RobolectricTestRunner.class)
public class VersusSelectTyreDialogFragmentTest {

    @Test
    public void nextTyreUnlocksAfterItsConfirmAndTheOneAfterStaysLocked() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            Map<String, Object> mine = VersusDriver.signInWithCar(activity, "Tyre Picker");
            Map<String, Object> rival = VersusDriver.rivalCar("Tess", "4.0", "4.0", "4.0");
            // The rival is the challenger and the signed-in player the receiver, so the player's
            // challenges list shows a card to accept.
            VersusDriver.VERSUS.challenge(VersusDriver.cid(rival), rival, activity.getActivePlayer().cid, mine, true);
            VersusSetUpFragment setUp = VersusDriver.accept(activity, VersusDriver.awaitCard(VersusDriver.openChallenges(activity), rival));

            VersusSelectTyreDialogFragment tyres = openTyres(setUp);
            assertTrue(button(tyres.tyreRowPerformance).isShown() && button(tyres.tyreRowPerformance).isEnabled());
            // Picking the row opens a material dialog, and the tyre is set after its positive
            // action is tapped.
            VersusDriver.click(button(tyres.tyreRowPerformance));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            // Waits until the set-up's data source holds PER; the first recorded tyres request
            // must then carry that abbreviation.
            AppDriver.idleUntil("the tyre", () -> setUp.dataSource.selfTyre == Tyre.PER);
            assertEquals("PER", VersusDriver.SERVER.requests("race/versus/tyres/set").get(0).get("tyre_abbr"));

            // All-season needs three wins; the car has none.
            tyres = openTyres(setUp);
            assertTrue(button(tyres.tyreRowAllSeason).isShown());
            assertFalse(button(tyres.tyreRowAllSeason).isEnabled());
        }
    }

    // Reopened from its saved state with the tyres open, the game crashed on the set-up and tyre screens that lost their race.
    @Test
    public void aSetUpReopenedFromSavedStateWithItsTyresOpenClosesToTheChallenges() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            Map<String, Object> mine = VersusDriver.signInWithCar(c.get(), "Tyre Returner");
            Map<String, Object> rival = VersusDriver.rivalCar("Rhea", "4.0", "4.0", "4.0");
            VersusDriver.VERSUS.challenge(VersusDriver.cid(rival), rival, c.get().getActivePlayer().cid, mine, true);
            // The dialog is open when the state is saved below.
            openTyres(VersusDriver.accept(c.get(), VersusDriver.awaitCard(VersusDriver.openChallenges(c.get()), rival)));
            // The reopened controller has its own try, so it is closed before the first one.
            try (ActivityController<GameActivity> reopened = AppDriver.reopenFromSavedState(c)) {
                GameActivity activity = reopened.get();
                // A null entry means the set-up is no longer shown; the challenges fragment must
                // then be visible.
                AppDriver.idleUntil("the set-up closed", () -> VersusDriver.entry(activity) == null);
                assertTrue(VersusDriver.child(activity, RacingChallengesFragment.class).getView().isShown());
            }
        }
    }

    private static VersusSelectTyreDialogFragment openTyres(VersusSetUpFragment setUp) {
        VersusDriver.click(setUp.selfImageView);
        AppDriver.idleUntil("the tyre dialog", () -> {
            // The fragment can be found by its tag before its view exists, so the wait also
            // requires the view.
            Fragment f = setUp.getChildFragmentManager().findFragmentByTag("dialog_versus_tyres");
            return f != null && f.getView() != null;
        });
        // Looked up again here, because the lambda above cannot assign to a local.
        return (VersusSelectTyreDialogFragment) setUp.getChildFragmentManager().findFragmentByTag("dialog_versus_tyres");
    }

    private static TextView button(android.view.View row) {
        // Each tyre row holds its action button under R.id.button.
        return row.findViewById(R.id.button);
    }
}
