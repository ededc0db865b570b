/*
 * Robolectric tests of the leaderboard screens against a stub game server, with location fixes
 * delivered straight to the unplaced screen's location callback. A fix makes the app send
 * location/update; the server's answer sets LocationState's area, which decides whether the player
 * can move on to the board. The tests then check what the board asks the server for through its
 * leaderboard/get requests, paging, the region dialog, the filter and the dialog's behaviour
 * across a stop and restart. Java AWT measures the tab labels against their widths with a font
 * file from the app's assets. The helpers fix, openUnplaced, turnToLondon, openFilter and turn
 * build these steps; fix needs the unplaced screen open.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.location.LocationResult;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.racing.InventoryFragmentTest;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    /**
     * The shared stub server, fetched again before each test.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /**
     * A 360 by 640 dp screen fixes the tab widths that wordWhole checks.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void unplacedPlayerIsPlacedByAFixAndSeesTheLeaderboard() throws IOException, FontFormatException {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Rich Racer");
            AppDriver.awaitSetup(activity);
            // The very large sum set on the server's player makes the first row of the money
            // board, checked below, this player's.
            server.world().player(activity.getActivePlayer().cid).money = 1_000_000_000L;
            MenuDriver.openMenuTab(activity);
            MenuDriver.click(activity, R.id.menuLeaderboardButton);
            UnplacedLeaderboardFragment unplaced = MenuDriver.awaitScreen(activity, UnplacedLeaderboardFragment.class);

            // The device's location service reports a fix in Manchester.
            Location fix = new Location("fused");
            fix.setLatitude(53.4);
            fix.setLongitude(-2.2);
            // The fix goes straight to the fragment's callback, as the location service would
            // deliver it.
            unplaced.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            // Area 2 and a visible transition button together show the server placed the player.
            AppDriver.idleUntil("placed", () -> LocationState.getInstance().getAreaId() == 2
                    && unplaced.getView().findViewById(R.id.leaderboardTransitionButton).isShown());

            MenuDriver.click(activity, R.id.leaderboardTransitionButton);
            RecyclerView list = MenuDriver.awaitScreen(activity, LeaderboardFragment.class).getView().findViewById(R.id.leaderboardList);
            // findViewById returns the first matching view in the list, which is the top row.
            AppDriver.idleUntil("the first row", () -> list.findViewById(R.id.leaderboardItemName) != null);
            assertEquals(activity.getActivePlayer().charName, ((TextView) list.findViewById(R.id.leaderboardItemName)).getText().toString());
            // The font path is relative to the test's working directory; reading it can throw
            // either checked exception this test declares.
            Font regular = Font.createFont(Font.TRUETYPE_FONT, new File("src/main/assets/fonts/Aero Matics Regular.ttf"));
            for (int tab : new int[] {R.id.leaderboardSplitPlayerMoney, R.id.leaderboardSplitDealershipMoney, R.id.leaderboardSplitUniqueCaptures, R.id.leaderboardSplitSeasonMoney}) {
                TextView button = activity.findViewById(tab);
                wordWhole(button, regular);
                // The shown board's tab (MONEY at the start) is lit, on another background than the others.
                assertEquals(tab == R.id.leaderboardSplitPlayerMoney, button.isActivated());
                InventoryFragmentTest.readableLitAndUnlit(button, button, button);
            }
            // The latest board request is checked, since earlier ones may come from other tests on
            // the shared server.
            GameServer.Request request = server.requests("leaderboard/get").get(server.requests("leaderboard/get").size() - 1);
            assertEquals("nation", request.get("score_area_type"));
            assertEquals("player_money", request.get("score_board_type"));
        }
    }

    @Test
    public void aPlayerBelowTheFirstPagePagesBackToThePlayersAbove() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Saver");
            AppDriver.awaitSetup(activity);
            // Ten richer players (less rich than other tests' leaders) put the player on a later page.
            for (int i = 0; i < 10; i++) server.world().player(server.addAccount(UUID.randomUUID().toString(), "Tycoon " + i)).money = 10_000_000L;
            MenuDriver.openMenuTab(activity);
            fix(openUnplaced(activity), 53.4, -2.2);
            MenuDriver.click(activity, R.id.leaderboardTransitionButton);
            RecyclerView list = MenuDriver.awaitScreen(activity, LeaderboardFragment.class).getView().findViewById(R.id.leaderboardList);
            // A one-element array lets the lambda record the top position it saw.
            int[] shown = {0};
            // The assignment inside the condition keeps the last top position read, which must be
            // above 1.
            AppDriver.idleUntil("the player's page", () -> (shown[0] = MenuDriver.topPosition(list)) > 1);
            MenuDriver.page(list, "Previous");
            // If the player's page started at 11, the earlier page must start somewhere from 1 to
            // 10.
            AppDriver.idleUntil("the page before", () -> MenuDriver.topPosition(list) > 0 && MenuDriver.topPosition(list) < shown[0]);
        }
    }

    /** The tab's word, measured in its face at its size, fits the width the tab gives its text: no line breaks inside it. */
    private static void wordWhole(TextView tab, Font typeface) {
        AppDriver.checkTappable(tab);
        // The transformation is applied so the word measured is the word drawn, for example in
        // capitals.
        String word = tab.getTransformationMethod().getTransformation(tab.getText(), tab).toString();
        // getTextSize is in pixels, so the derived face measures in pixels too.
        Font face = typeface.deriveFont(tab.getTextSize());
        // Letter spacing is in ems, so each character adds letterSpacing times the text size: 0.1
        // × 40 px × 5 letters adds 20 px.
        double width = face.getStringBounds(word, new FontRenderContext(null, true, true)).getWidth() + tab.getLetterSpacing() * tab.getTextSize() * word.length();
        int room = tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight();
        // The failure message gives the rounded width and the room, for example "MONEY: 130px in
        // 120px".
        assertTrue(word + ": " + Math.round(width) + "px in " + room + "px", width <= room);
    }

    /** The device's location service reports a fix to the unplaced screen; waits for the server's answer. */
    private void fix(UnplacedLeaderboardFragment unplaced, double latitude, double longitude) {
        // The request count taken first makes the wait need a new location/update, not an old one.
        int sent = server.requests("location/update").size();
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        unplaced.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // Waiting also for LocationState to expect nothing makes sure the answer was applied, not
        // just sent.
        AppDriver.idleUntil("the answer", () -> server.requests("location/update").size() > sent
                && LocationState.getInstance().isExpectingState() == StateCoordinator.StateExpectation.NO);
    }

    private GameServer.Request last(String path) {
        List<GameServer.Request> requests = server.requests(path);
        // Returns null when the path has no requests, so callers test for null before reading
        // fields.
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    /** A tap on the upper (or lower) half of a wheel, which moves its choice up (or down). */
    private static void turn(View wheel, boolean up) {
        AppDriver.scrollTo(wheel);
        AppDriver.checkTappable(wheel);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP with the same down and event time; y is 0 for the upper edge and the
        // wheel's height for the lower.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, up ? 0 : wheel.getHeight(), 0));
    }

    /** Taps the filter bar until the filter slides up: the board ignores taps while it loads. */
    private static LeaderboardFilterFragment openFilter(GameActivity activity) {
        // Each poll first looks for the filter among the menu fragment's children, and clicks the
        // bar again only when it is missing.
        AppDriver.idleUntil("the filter", () -> {
            if (activity.getMenuFragment().getChildFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof LeaderboardFilterFragment)) return true;
            MenuDriver.click(activity, R.id.leaderboardFilterBar);
            // Returning false after a click makes idleUntil poll again, giving the board time to
            // finish loading.
            return false;
        });
        return MenuDriver.awaitScreen(activity, LeaderboardFilterFragment.class);
    }

    /**
     * Signs in, is placed in London then in Manchester (area 2), opens the board and its region dialog and turns the
     * wheel back to London, of the two regions visited; the choice is not yet set.
     */
    private LeaderboardLocationDialogFragment turnToLondon(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        MenuDriver.openMenuTab(activity);
        UnplacedLeaderboardFragment unplaced = openUnplaced(activity);
        // London is fixed first and Manchester second, so Manchester is current and London is the
        // other region visited.
        fix(unplaced, 51.5, -0.1);
        fix(unplaced, 53.4, -2.2);
        assertEquals(2, LocationState.getInstance().getAreaId());
        // Fine location permission is granted before the board opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MenuDriver.click(activity, R.id.leaderboardTransitionButton);
        LeaderboardFragment board = MenuDriver.awaitScreen(activity, LeaderboardFragment.class);
        AppDriver.idleUntil("the first row", () -> board.listView.findViewById(R.id.leaderboardItemName) != null);
        MenuDriver.click(activity, R.id.headerViewRightButton);
        LeaderboardLocationDialogFragment where = MenuDriver.awaitScreen(activity, LeaderboardLocationDialogFragment.class);
        // The dialog must show area 2 before the wheel turns, so one upward turn lands on London.
        AppDriver.idleUntil("the regions", () -> where.newDisplayAreaId == 2);
        turn(where.locationPicker, true);
        return where;
    }

    private static UnplacedLeaderboardFragment openUnplaced(GameActivity activity) {
        MenuDriver.click(activity, R.id.menuLeaderboardButton);
        return MenuDriver.awaitScreen(activity, UnplacedLeaderboardFragment.class);
    }

    @Test
    public void playerChoosesAVisitedRegionAndFiltersTheLeaderboardToItAndToLastMonth() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            LeaderboardLocationDialogFragment where = turnToLondon(activity, "Roamer");
            LeaderboardFragment board = MenuDriver.awaitScreen(activity, LeaderboardFragment.class);
            // Tapping set applies the chosen region; area 1 and the dialog's removal confirm it.
            AppDriver.tap(where.setLocationButton);
            AppDriver.idleUntil("London", () -> LocationState.getInstance().getAreaId() == 1 && !where.isAdded());

            // The London board for last month.
            LeaderboardFilterFragment filter = openFilter(activity);
            // The filter opens with national active; regional is chosen and the time wheel turned
            // down once.
            AppDriver.idleUntil("the filter", () -> filter.nationalButton.isActivated());
            MenuDriver.click(activity, R.id.leaderboardFilterRegionalButton);
            turn(filter.filterTime, false);
            MenuDriver.click(activity, R.id.leaderboardFilterViewButton);
            // The area text and the request type are both awaited, since the text can change
            // before the new request is recorded.
            AppDriver.idleUntil("the London board", () -> "London, England".equals(board.areaTextView.getText().toString())
                    && last("leaderboard/get") != null && "area".equals(last("leaderboard/get").get("score_area_type")));
            GameServer.Request request = last("leaderboard/get");
            // Joining the three fields checks area type, area id 1 and date segment id 0 in one
            // comparison.
            assertEquals("area 1 0", request.get("score_area_type") + " " + request.get("score_area_id") + " " + request.get("score_date_segment_id"));
        }
    }

    // A region set just before the player put the game away was answered after its state was saved: the dialog's close crashed the game.
    @Test
    public void aRegionAnsweredAfterThePlayerPutTheGameAwayClosesItsDialogWhenTheyReturn() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            LeaderboardLocationDialogFragment where = turnToLondon(c.get(), "Leaver");
            // Settling first lets the dialog finish opening before its button is clicked.
            AppDriver.settle();
            AppDriver.checkTappable(where.setLocationButton);
            // The click has to come before pause and stop inside the block, so its request is
            // pending while the activity stops.
            synchronized (server) { // the server answers once the game is away
                where.setLocationButton.performClick();
                c.pause().stop();
            }
            // The answer arrives while the activity is stopped and moves the player to area 1.
            AppDriver.idleUntil("London", () -> LocationState.getInstance().getAreaId() == 1);
            AppDriver.settle();
            // Restarting and resuming is when the dialog is expected to close without a crash.
            c.restart().resume();
            AppDriver.idleUntil("the dialog closed", () -> !where.isAdded());
        }
    }

    @Test
    public void aFixAwayFromEveryRegionLeavesThePlayerUnplacedAndOneAbroadExcludesThem() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Highlander");
            AppDriver.awaitSetup(activity);
            MenuDriver.openMenuTab(activity);
            UnplacedLeaderboardFragment unplaced = openUnplaced(activity);
            fix(unplaced, 57.5, -4.2);
            // A fix away from every region leaves area 0 and no way on to the board.
            assertEquals(0, LocationState.getInstance().getAreaId());
            assertFalse(unplaced.transitionButton.isShown());
            // Going back and opening the screen again gives a fresh unplaced screen for the next
            // fix.
            MenuDriver.back(activity);
            unplaced = openUnplaced(activity);

            // Abroad, the player is excluded and sees the nation's board, without regions.
            fix(unplaced, 40.7, -74.0);
            // After the fix abroad, the leaderboard button leads to the excluded screen instead.
            MenuDriver.back(activity);
            MenuDriver.click(activity, R.id.menuLeaderboardButton);
            MenuDriver.awaitScreen(activity, ExcludedLeaderboardFragment.class);
            MenuDriver.click(activity, R.id.leaderboardTransitionButton);
            LeaderboardFragment board = MenuDriver.awaitScreen(activity, LeaderboardFragment.class);
            AppDriver.idleUntil("the board", () -> !server.requests("leaderboard/get").isEmpty());
            // An excluded player's board asks for the nation and shows United Kingdom.
            assertEquals("nation United Kingdom", last("leaderboard/get").get("score_area_type") + " " + board.areaTextView.getText());
            LeaderboardFilterFragment filter = openFilter(activity);
            AppDriver.idleUntil("the filter", () -> filter.nationalButton.isActivated());
            // With no region known, the regional filter button is disabled.
            assertFalse(filter.regionalButton.isEnabled());
        }
    }
}
