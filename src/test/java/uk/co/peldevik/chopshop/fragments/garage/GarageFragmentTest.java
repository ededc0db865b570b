/*
 * Exercises a garage screen opened from the home feed. It covers renaming through the header menu,
 * making a garage the default, the 3 to 20 character name rule, and a rename the server refuses.
 * Each test creates its garage on the stub server, waits for GarageState to list it and opens it
 * through HomeDriver. It then checks the server's World records, GarageState and the shown views
 * in turn. openRename and rename are the shared steps: they open the rename dialog from the
 * header's right button and submit a name.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

@RunWith(RobolectricTestRunner.class)
public class GarageFragmentTest {

    @Test
    public void openedGarageIsRenamedFromItsMenuAndMadeTheDefault() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Renamer"));
            // The added garage is a subscription garage with 8 places. It is not the default until
            // its star is tapped.
            World.Garage spare = server.world().addGarage(player, "Spare", "subscription", 8);
            HomeDriver.poll("the second garage", () -> GarageState.getInstance().getGarage(spare.id) != null);
            GarageFragment garage = HomeDriver.openGarage(activity, "Spare");
            TextView name = garage.getView().findViewById(R.id.garageName);
            assertEquals("Spare", name.getText().toString());
            // The header is on top of the screen, over the list of cars.
            int[] header = new int[2], list = new int[2];
            garage.getView().findViewById(R.id.garageHeaderView).getLocationInWindow(header);
            garage.getView().findViewById(R.id.garageList).getLocationInWindow(list);
            assertTrue(header[1] < list[1]);

            rename(garage, "Night Shift");
            // The wait watches the server's garage record. The label check after it shows that the
            // screen followed.
            HomeDriver.idleUntil("the rename", () -> "Night Shift".equals(spare.name));
            assertEquals("Night Shift", name.getText().toString());

            // After the tap, the new garage must be flagged as default both on the server and in
            // GarageState, and the first garage must lose the flag.
            HomeDriver.click(garage.getView().findViewById(R.id.garageDefault));
            HomeDriver.idleUntil("the new default", () -> GarageState.getInstance().getGarage(spare.id).isDefault());
            assertTrue(spare.isDefault);
            assertFalse(player.garages.get(0).isDefault);
            // The filled star glyph marks the default garage.
            assertEquals(String.valueOf(FontAwesomeIcons.fa_star.character()), ((TextView) garage.getView().findViewById(R.id.garageDefault)).getText().toString());
        }
    }

    @Test
    public void garageNamesNeed3To20CharactersAndARefusedRenameIsReverted() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Shorty"));
            GarageFragment garage = HomeDriver.openGarage(activity, "My Garage");

            MaterialDialog dialog = openRename(garage);
            // "ab" has 2 characters and "A name far too long!!" has 21. Both fall outside 3 to 20,
            // so the positive button must stay disabled for each.
            for (String tooShortOrLong : new String[] {"ab", "A name far too long!!"}) {
                dialog.getInputEditText().setText(tooShortOrLong);
                HomeDriver.idleUntil("input check", () -> true);
                assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            }
            // The app counts the spaces; the server trims them and refuses.
            dialog.getInputEditText().setText("  ab  ");
            HomeDriver.idleUntil("input check", () -> true);
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
            // The refusal is seen once a rename request has reached the server while GarageState
            // still holds the old name. The label is waited on separately, because the test
            // expects it to show the old name again.
            HomeDriver.idleUntil("the refusal", () -> !server.requests("garages/rename").isEmpty()
                && "My Garage".equals(GarageState.getInstance().getGarage(player.garages.get(0).id).getName()));
            HomeDriver.idleUntil("the name shown again", () -> "My Garage".equals(
                ((TextView) garage.getView().findViewById(R.id.garageName)).getText().toString()));
            assertEquals("My Garage", player.garages.get(0).name);
        }
    }

    /**
     * Opens the garage's header menu from the first child of its right button, chooses Rename, and
     * returns the newest MaterialDialog once one exists. Callers fill in its input.
     */
    static MaterialDialog openRename(GarageFragment garage) {
        HomeDriver.click(((HeaderView) garage.getView().findViewById(R.id.garageHeaderView)).getRightButton().getChildAt(0));
        HomeDriver.chooseFromMenu("Rename");
        HomeDriver.idleUntil("the rename dialog", () -> AppDriver.latestMaterialDialog() != null);
        return AppDriver.latestMaterialDialog();
    }

    static void rename(GarageFragment garage, String name) {
        MaterialDialog dialog = openRename(garage);
        dialog.getInputEditText().setText(name);
        // The condition is always true, so the call is used only for its idling. This lets the
        // dialog's input check run before the positive button is tapped.
        HomeDriver.idleUntil("input check", () -> true);
        AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
    }
}
