/*
 * Drives the home screen against the stub game server to check a brand garage from start to
 * finish. The brand garage is reached from the left button of the home header and opens from its
 * row in the brand list. Once open, it cannot be renewed, it turns autofill on, and it changes its
 * make once. The test reads the server's brand map, returned by addBrandGarage, to confirm that
 * each tap reached the server, and reads GarageState to confirm the app took the change in. The
 * makes helper is called inside every wait condition, so each check looks up the rebrand dialog
 * afresh.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import java.util.Map;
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
public class BrandGarageListFragmentTest {

    @Test
    public void brandListOpensFromTheHomeHeaderAndItsGarageTurnsAutofillOnAndChangesBrandOnlyOnce() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Branded"));
            // Make 1 is what the app shows as "Ford". The returned map is the server's record, and
            // the later reads of "autofill" and "make_id" depend on the app's requests changing
            // it.
            Map<String, Object> brand = server.home.addBrandGarage(player, 1);
            int id = (Integer) brand.get("garage_id");
            // The header buttons are checked only after GarageState knows of a brand garage.
            HomeDriver.poll("the brand garage", () -> GarageState.getInstance().hasBrandGarages());

            AppDriver.headerButtonsCarry(activity.findViewById(R.id.garageHeaderView), "Brands", "Store");
            HomeDriver.click(((HeaderView) activity.findViewById(R.id.garageHeaderView)).getLeftButton().getChildAt(0));
            HomeDriver.idleUntil("the brand list", () -> activity.findViewById(R.id.brandGaragePreviewList) != null
                && ((RecyclerView) activity.findViewById(R.id.brandGaragePreviewList)).getChildCount() == 1);
            // The wait above allows exactly one child, so row 0 is the Ford garage's row.
            View row = ((RecyclerView) activity.findViewById(R.id.brandGaragePreviewList)).getChildAt(0);
            assertEquals("Ford", ((TextView) row.findViewById(R.id.brandGarageRowName)).getText().toString());
            HomeDriver.click(row);
            HomeDriver.idleUntil("the brand garage", () -> HomeDriver.garage(activity) != null && HomeDriver.garage(activity).getView() != null);
            View garage = HomeDriver.garage(activity).getView();
            HeaderView header = garage.findViewById(R.id.garageHeaderView);
            assertEquals("Ford", header.getTitle());
            // A brand garage is not renewed.
            assertFalse(garage.findViewById(R.id.garageExpiryRenewButton).isShown());
            assertFalse(garage.findViewById(R.id.garageExpiryHint).isShown());

            TextView autofill = garage.findViewById(R.id.garageAutofill);
            HomeDriver.click(autofill);
            HomeDriver.idleUntil("autofill on", () -> Boolean.TRUE.equals(brand.get("autofill")) && autofill.isEnabled());
            // The unlock-alt glyph is what the autofill button shows once autofill is on.
            assertEquals(String.valueOf(FontAwesomeIcons.fa_unlock_alt.character()), autofill.getText().toString());

            GarageMenuTest.menu(HomeDriver.garage(activity), "Change Brand");
            // The wait covers the dialog, its view and the entry tagged "2", since any of them may
            // still be null right after the menu choice. The current make, tagged "1", must not be
            // offered.
            HomeDriver.idleUntil("the makes", () -> makes(activity) != null && makes(activity).getView() != null
                && makes(activity).getView().findViewWithTag("2") != null);
            assertNull(makes(activity).getView().findViewWithTag("1"));
            assertFalse(makes(activity).getView().findViewById(R.id.claimCaptureOverlay).isShown());
            // Picking make 2 must retitle the header "Vauxhall". After that, both the server
            // record and GarageState must hold make 2.
            HomeDriver.click(makes(activity).getView().findViewWithTag("2"));
            HomeDriver.idleUntil("the new brand", () -> "Vauxhall".equals(header.getTitle()));
            assertEquals(2, brand.get("make_id"));
            assertEquals(2, GarageState.getInstance().getBrandGarage(id).getMakeID());
            // A brand garage changes its brand once.
            AssertionError noEntry = assertThrows(AssertionError.class, () -> GarageMenuTest.menu(HomeDriver.garage(activity), "Change Brand"));
            // Matching the exact message makes sure the failure comes from the missing entry and
            // not from some other assertion inside the menu helper.
            assertEquals("no menu entry Change Brand", noEntry.getMessage());
        }
    }

    /**
     * Returns the rebrand make picker from the home fragment's child fragments, or null while it
     * is not shown, so every poll condition sees the current instance.
     */
    static Fragment makes(GameActivity activity) {
        return activity.getHomeFragment().getChildFragmentManager().findFragmentByTag("dialog_rebrand_pick");
    }
}
