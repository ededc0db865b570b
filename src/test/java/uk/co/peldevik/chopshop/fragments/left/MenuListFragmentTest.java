/*
 * Signs in a guest, opens the Menu tab and taps six menu buttons in turn. Each button must open
 * its own screen, and the menu list must return afterwards. A screen that is a dialog must be
 * showing and is dismissed; any other screen must be shown and is left with back.
 */
package uk.co.peldevik.chopshop.fragments.left;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.dealership.DealershipListFragment;
import uk.co.peldevik.chopshop.fragments.left.leaderboard.UnplacedLeaderboardFragment;
import uk.co.peldevik.chopshop.fragments.left.settings.SettingsFragment;
import uk.co.peldevik.chopshop.fragments.left.stats.StatsFragment;
import uk.co.peldevik.chopshop.fragments.left.wantedlist.WantedListFragment;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class MenuListFragmentTest {

    /**
     * Runs before each test, so the app is set up against the test server before the activity is
     * built.
     */
    @Before
    public void pointAtServer() {
        AppDriver.server();
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Menu Player");
            AppDriver.awaitSetup(activity);
            MenuDriver.openMenuTab(activity);
            open(activity, R.id.menuDealershipsButton, DealershipListFragment.class);
            open(activity, R.id.menuLeaderboardButton, UnplacedLeaderboardFragment.class);
            open(activity, R.id.menuLogbookButton, StatsFragment.class);
            open(activity, R.id.menuWantedListButton, WantedListFragment.class);
            open(activity, R.id.menuSettingsButton, SettingsFragment.class);
            open(activity, R.id.menuPermissionsButton, PermissionsDialogFragment.class);
        }
    }

    /**
     * Clicks the button, then waits for a resumed fragment of the expected class anywhere under
     * the Menu fragment.
     */
    private static void open(GameActivity activity, int button, Class<? extends Fragment> screen) {
        MenuDriver.click(activity, button);
        Fragment shown = MenuDriver.awaitScreen(activity, screen);
        if (shown instanceof DialogFragment) {
            // A dialog screen is checked through its dialog and closed by dismissing it, because
            // back is only used for screens in the stack.
            assertTrue(((DialogFragment) shown).getDialog().isShowing());
            ((DialogFragment) shown).dismiss();
        } else {
            // The screen's class name is the failure message, so a failure names the screen that
            // did not show.
            assertTrue(screen.getSimpleName(), shown.getView().isShown());
            MenuDriver.back(activity);
        }
        // Waiting for the list to be resumed again means the next click looks up its button in the
        // list, and not in the screen that is closing.
        MenuDriver.awaitScreen(activity, MenuListFragment.class);
    }
}
