/*
 * Robolectric tests of the logbook and the screens it leads to: the level leaderboard, the make
 * history with its photo picker, and the money history with its filters. openLogbook signs in a
 * guest and hands the server's player to a callback that seeds data, then opens the logbook and
 * waits for its leaderboard button. laidOut waits for a list to hold an exact number of children,
 * and toggle waits out the loading overlay before tapping a filter. The assertions read laid-out
 * RecyclerView children by index and the requests the GameServer recorded.
 */
package uk.co.peldevik.chopshop.fragments.left.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Before;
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
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.left.stats.leaderboard.StatsLeaderboardFragment;
import uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker.LogbookPhotoChoiceFragment;

@RunWith(RobolectricTestRunner.class)
public class LogbookScreensTest {

    /**
     * Set anew before each test and used to seed players, captures and sales, and to read recorded
     * requests.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /** Signs in, lets the test give the player data, and opens the logbook until its header is shown. */
    private World.Player openLogbook(GameActivity activity, String name, java.util.function.Consumer<World.Player> data) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        World.Player player = server.world().player(activity.getActivePlayer().cid);
        // Data is seeded after setup but before the logbook opens, so the logbook's first load
        // already includes it.
        data.accept(player);
        MenuDriver.openMenuTab(activity);
        MenuDriver.click(activity, R.id.menuLogbookButton);
        RecyclerView list = MenuDriver.awaitScreen(activity, StatsFragment.class).getView().findViewById(R.id.statsRecyclerView);
        // The list counts as ready once it is shown and its leaderboard button has been bound.
        AppDriver.idleUntil("the logbook", () -> list.isShown() && list.findViewById(R.id.levelLeaderboardButton) != null);
        return player;
    }

    private static RecyclerView laidOut(RecyclerView list, int children) {
        // Waits for exactly children rows, so a list that ends with more rows never passes and
        // callers must give the exact count.
        AppDriver.idleUntil(children + " rows", () -> list.getChildCount() == children);
        return list;
    }

    /** Taps a history filter once the list's loading overlay has gone: the filters are disabled while it loads. */
    private static void toggle(GameActivity activity, int id) {
        // Checked before every tap, including filters chosen one after another.
        AppDriver.idleUntil("the loading overlay gone", () -> !MenuDriver.shown(activity, R.id.saleHistoryLoading));
        MenuDriver.click(activity, id);
    }

    @Test
    public void levelLeaderboardShowsThePlayersPageWithTheirRowMarked() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // The player is given 99999 XP, which the top row must show as 'Level 10 (99999 XP)'
            // at position #1.
            World.Player player = openLogbook(activity, "Level Climber", p -> p.xp = 99999);
            MenuDriver.click(activity, R.id.levelLeaderboardButton);
            RecyclerView board = MenuDriver.awaitScreen(activity, StatsLeaderboardFragment.class).getView().findViewById(R.id.recyclerView);
            AppDriver.idleUntil("the board", () -> board.findViewById(R.id.leaderboardItemName) != null);

            View first = board.getChildAt(0);
            assertEquals("#1", ((TextView) first.findViewById(R.id.leaderboardItemPosition)).getText().toString());
            assertEquals(player.charName, ((TextView) first.findViewById(R.id.leaderboardItemName)).getText().toString());
            assertEquals("Level 10 (99999 XP)", ((TextView) first.findViewById(R.id.leaderboardItemValue)).getText().toString());
            // The visible overlay marks the player's own row.
            assertEquals(View.VISIBLE, first.findViewById(R.id.leaderboardRowOverlay).getVisibility());
            // The first board request asks for page -1, the request that opens the board at the
            // player's page in this test.
            assertEquals("-1", server.requests("stats/leaderboard/get").get(0).get("page"));
        }
    }

    @Test
    public void levelLeaderboardJumpsFromThePlayersPageToTheTop() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // Ten players of a higher level (below other tests' leaders) put the player on a later page.
            openLogbook(activity, "Level Starter", p -> {
                // Ten new accounts under random tokens, each with 50000 XP, rank above the new
                // player and push them off the first page.
                for (int i = 0; i < 10; i++) server.world().player(server.addAccount(java.util.UUID.randomUUID().toString(), "Veteran " + i)).xp = 50000;
            });
            MenuDriver.click(activity, R.id.levelLeaderboardButton);
            RecyclerView board = MenuDriver.awaitScreen(activity, StatsLeaderboardFragment.class).getView().findViewById(R.id.recyclerView);
            // A top position above 1 shows the board opened on a later page. After the Top control
            // it must be 1.
            AppDriver.idleUntil("the player's page", () -> MenuDriver.topPosition(board) > 1);
            MenuDriver.page(board, "Top");
            AppDriver.idleUntil("the top", () -> MenuDriver.topPosition(board) == 1);
        }
    }

    @Test
    public void makeHistoryListsTheModelsAndThePlayerChoosesAModelsPhoto() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // Adds three captures of make 1, two Fiestas and a Focus. The ids of the two Fiestas
            // are kept in the order they were added.
            String[] fiestas = new String[2];
            World.Player player = openLogbook(activity, "Photo Picker", p -> {
                fiestas[0] = server.addCapture(p.cid, 1, "Fiesta", 1000L);
                server.addCapture(p.cid, 1, "Focus", 1500L);
                fiestas[1] = server.addCapture(p.cid, 1, "Fiesta", 1100L);
            });
            RecyclerView logbook = MenuDriver.view(activity, R.id.statsRecyclerView);
            // The makes are at position 1 of the logbook, so that position is scrolled into view
            // before its first item is tapped.
            logbook.scrollToPosition(1);
            AppDriver.idleUntil("the makes", () -> logbook.findViewById(R.id.statMakesRowItem1) != null);
            MenuDriver.click(activity, R.id.statMakesRowItem1);

            View history = MenuDriver.awaitScreen(activity, MakeStatsHistoryFragment.class).getView();
            // Three children are laid out, and the Fiesta entry is the child at index 1.
            RecyclerView cells = laidOut(history.findViewById(R.id.makeStatsListView), 3);
            assertEquals("2 of 10", ((TextView) history.findViewById(R.id.makeStatsTableExtraText)).getText().toString());
            assertEquals("Fiesta", ((TextView) cells.getChildAt(1).findViewById(R.id.makeHistoryCellModel)).getText().toString());
            AppDriver.tap(cells.getChildAt(1));

            LogbookPhotoChoiceFragment picker = MenuDriver.awaitScreen(activity, LogbookPhotoChoiceFragment.class);
            // In the picker, child 1 carries the checkmark and child 2 does not, so tapping child
            // 2 picks a different photo.
            RecyclerView photos = laidOut(picker.getView().findViewById(R.id.recyclerView), 3);
            assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.checkmark).getVisibility());
            assertEquals(View.GONE, photos.getChildAt(2).findViewById(R.id.checkmark).getVisibility());
            AppDriver.tap(photos.getChildAt(2));
            // Picking closes the picker and stores the second Fiesta's capture id as the player's
            // logbook photo, and the history screen shows again.
            AppDriver.idleUntil("the picker to close", () -> !picker.isAdded());
            assertEquals(fiestas[1], player.logbookPhotos.values().iterator().next());
            assertTrue(history.isShown());
        }
    }

    @Test
    public void moneyHistoryListsSalesAndItsFiltersNarrowThem() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            openLogbook(activity, "Money Maker", p -> {
                // Seeds two sales, make 1 then make 3, with timestamps 100 apart.
                p.sales.add(stubs.server.Json.obj("uuid", "u1", "make_id", 1, "model", "Fiesta", "value", 1200L, "timestamp", 1700000000L));
                p.sales.add(stubs.server.Json.obj("uuid", "u2", "make_id", 3, "model", "3 Series", "value", 5000L, "timestamp", 1700000100L));
            });
            MenuDriver.click(activity, R.id.headerViewRightButton);
            HistoryFragment history = MenuDriver.awaitScreen(activity, HistoryFragment.class);
            RecyclerView all = laidOut(history.getView().findViewById(R.id.saleHistoryList), 2);
            // Unfiltered, the first row's source part reads Garages.
            assertEquals("Garages", ((TextView) all.getChildAt(0).findViewById(R.id.saleHistorySourcePart)).getText().toString());

            toggle(activity, R.id.saleHistoryToggleGarages);
            // The garages filter has its own list. Its first row is the 3 Series sale, and the
            // second transactions request sends filter 1.
            RecyclerView garages = laidOut(MenuDriver.view(activity, R.id.saleHistoryListGarages), 2);
            assertEquals("Sold 3 Series", ((TextView) garages.getChildAt(0).findViewById(R.id.saleHistorySourcePart)).getText().toString());
            assertEquals("1", server.requests("transactions/get").get(1).get("filter"));

            toggle(activity, R.id.saleHistoryToggleWantedLists);
            // The wanted-lists filter, sent as 2, matches neither sale, so the empty display shows
            // its message.
            AppDriver.idleUntil("the empty list", () -> MenuDriver.shown(activity, R.id.saleHistoryEmptyDisplay));
            assertEquals("2", server.requests("transactions/get").get(2).get("filter"));
            assertEquals("No transactions to show.", ((TextView) MenuDriver.view(activity, R.id.saleHistoryEmptyDisplay)).getText().toString());

            // After a filter with no rows, the other filters are still there to choose.
            toggle(activity, R.id.saleHistoryToggleDealerships);
            // Waiting for the fourth request guarantees the dealerships filter, sent as 12, was
            // requested before it is read.
            AppDriver.idleUntil("the dealerships' sales", () -> server.requests("transactions/get").size() == 4);
            assertEquals("12", server.requests("transactions/get").get(3).get("filter"));
            toggle(activity, R.id.saleHistoryToggleGarages);
            // Back on garages, both rows return and the empty display is hidden again.
            laidOut(MenuDriver.view(activity, R.id.saleHistoryListGarages), 2);
            assertFalse(MenuDriver.shown(activity, R.id.saleHistoryEmptyDisplay));
        }
    }
}
