/*
 * Robolectric tests of the logbook's StatsFragment after a good load and after a failed one. The
 * first test seeds three captures through the GameServer after setup, opens the logbook from the
 * menu, and reads the summary texts and the makes rows. The second test ends the server's sessions
 * before opening the logbook, so the load fails and the error icon shows in place of the spinner.
 */
package uk.co.peldevik.chopshop.fragments.left.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;

@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {

    /**
     * Set anew before each test and used to seed captures and end sessions.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    private static String text(GameActivity activity, int id) {
        // Reads the text of the TextView with the given id through MenuDriver.view.
        return MenuDriver.<TextView>view(activity, id).getText().toString();
    }

    @Test
    public void logbookShowsTheCapturesByMake() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Log Keeper");
            AppDriver.awaitSetup(activity);
            int cid = activity.getActivePlayer().cid;
            // Seeds two captures of make 1 and one of make 3, which the makes rows must show as
            // counts of 2 and 1.
            server.addCapture(cid, 1, "Fiesta", 1000L);
            server.addCapture(cid, 1, "Fiesta", 1200L);
            server.addCapture(cid, 3, "3 Series", 5000L);
            MenuDriver.openMenuTab(activity);
            MenuDriver.click(activity, R.id.menuLogbookButton);
            RecyclerView list = MenuDriver.awaitScreen(activity, StatsFragment.class).getView().findViewById(R.id.statsRecyclerView);
            AppDriver.idleUntil("the logbook", list::isShown);
            // The main looper is advanced five seconds after the list shows, so delayed work on
            // the screen has run before any text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            // The three seeded captures make the all-time count 3.
            assertEquals("3", text(activity, R.id.statsMoneyAllTimeCapturesView));
            assertEquals("4.0%", text(activity, R.id.statsAllTimeCapturesView));
            // The player scrolls down to the makes.
            list.scrollToPosition(1);
            // The makes row is bound only after scrolling, so its text view is waited for before
            // it is read.
            AppDriver.idleUntil("the makes", () -> list.findViewById(R.id.statMakesRowItem1Text) != null);
            assertEquals("2 (10%)", text(activity, R.id.statMakesRowItem1Text));
            assertEquals("1 (10%)", text(activity, R.id.statMakesRowItem2Text));
            // Only two makes were captured, so the third item is INVISIBLE rather than shown.
            assertEquals(View.INVISIBLE, MenuDriver.view(activity, R.id.statsRecyclerView).findViewById(R.id.statMakesRowItem3).getVisibility());
        }
    }

    @Test
    public void failedLoadShowsTheErrorIcon() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Log Loser");
            AppDriver.awaitSetup(activity);
            // Sessions end after setup has finished, so sign-in succeeds and only the later
            // logbook load meets the ended session.
            server.endSessions();
            MenuDriver.openMenuTab(activity);
            MenuDriver.click(activity, R.id.menuLogbookButton);
            View icon = MenuDriver.awaitScreen(activity, StatsFragment.class).getView().findViewById(R.id.statsLoadingResultIcon);
            AppDriver.idleUntil("the error icon", icon::isShown);
            // Once the error icon is shown, the loading spinner must be hidden.
            assertTrue(!MenuDriver.awaitScreen(activity, StatsFragment.class).getView().findViewById(R.id.statsLoadingSpinner).isShown());
        }
    }
}
