/*
 * Robolectric tests of the 5v5 matchmaking history, run by default on a 2400dp-high screen. The
 * first test races a 3v3 matchmade race through RacingDriver, closes it and opens the history from
 * the dashboard. It checks the incoming and outgoing tab requests, the single listed race, and the
 * past-race summary: no close button, readable tier badges, no 1v1 and three race rows. The second
 * test seeds the stub server with twenty races of one tier on a shorter screen. It checks the
 * header's counts, the row layout, paging to a second page, and the track and help dialogs opened
 * from a past result.
 */
package uk.co.peldevik.chopshop.fragments.racing.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.server.GameServer;
import stubs.server.RacingRoutes;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.InventoryFragmentTest;
import uk.co.peldevik.chopshop.fragments.racing.RacingDriver;
import uk.co.peldevik.chopshop.fragments.racing.RacingRootFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceLineupFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceResultsFragment;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/** The 5v5 history of a tier, and a past race opened from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RacingHistory5v5FragmentTest {

    @Test
    public void playerOpensARaceFromTheHistory() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // The returned cid is the account the later history request must be sent for.
            int cid = RacingDriver.openMatchmaking(activity, "Historian", 3, "1.0", false);
            AppDriver.scrollAndTap(RacingDriver.item(RacingDriver.list(activity), 1));
            RacingDriver.awaitScreen(activity, RaceLineupFragment.class);
            // Each pair taps one of the player's slots and then the opponent car it races, so
            // three rows are filled.
            int[][] pairs = {{R.id.slot1, R.id.matcher1}, {R.id.slot2, R.id.matcher2}, {R.id.slot3, R.id.matcher3}};
            for (int[] pair : pairs) {
                RacingDriver.tap(RacingDriver.view(activity, pair[0]));
                AppDriver.scrollAndTap(RacingDriver.view(activity, pair[1]).findViewById(R.id.imageViewSelf));
            }
            // An always-true condition idles once, letting the taps' queued work finish before the
            // start button is pressed.
            AppDriver.idleUntil("the lineup", () -> true);
            RacingDriver.click(activity, R.id.positiveButton);
            RacingDriver.awaitScreen(activity, RaceResultsFragment.class);
            RacingDriver.click(activity, R.id.skipButton);
            // In a 3v3 result the summary is item 3, after race rows 0 to 2; its close button
            // leaves the result.
            AppDriver.scrollAndTap(RacingDriver.item(RacingDriver.view(activity, R.id.recyclerView), 3).findViewById(R.id.closeButton));
            RacingDriver.awaitScreen(activity, RacingRootFragment.class);
            // The raced entry (shown by the matchmaking screen, in the Racing tab) slides away before it is dismissed.
            AppDriver.idleUntil("the raced entry gone", () -> activity.getRacingFragment().getChildFragmentManager()
                    .findFragmentByTag("dialog_5v5_entry") == null);

            // The history button is awaited enabled, since it is only pressable once the dashboard
            // has refreshed after the race.
            AppDriver.idleUntil("the history button", () -> activity.findViewById(R.id.matchmakingResultsButton).isEnabled());
            RacingDriver.click(activity, R.id.matchmakingResultsButton);
            RacingDriver.awaitScreen(activity, RacingHistory5v5Fragment.class);
            // The incoming tab shows first, empty: this race was sent by the player. A tap before it has loaded would mix the tabs.
            AppDriver.idleUntil("no incoming races", () -> RacingDriver.view(activity, R.id.emptyOverlay) != null);
            // The first request asks for incoming races ("false"), matching the tab the screen
            // opens on.
            assertEquals("false", server.requests("race/matchmaking/history").get(0).get("outgoing"));
            // The tab shown is the one lit.
            assertTrue("INCOMING lit", RacingDriver.view(activity, R.id.incomingButton).isActivated());
            assertFalse(RacingDriver.view(activity, R.id.outgoingButton).isActivated());
            // Tapping the outgoing button's first child switches the list to races the player sent
            // and sends a fresh history request.
            AppDriver.scrollAndTap(((ViewGroup) RacingDriver.view(activity, R.id.outgoingButton)).getChildAt(0));
            RecyclerView list = RacingDriver.view(activity, R.id.recyclerView);
            AppDriver.idleUntil("the races", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            List<GameServer.Request> history = server.requests("race/matchmaking/history");
            // Only the newest request belongs to the outgoing tab; earlier ones loaded the
            // incoming tab.
            GameServer.Request request = history.get(history.size() - 1);
            assertEquals(cid, request.cid);
            assertEquals("1", request.get("tier"));
            assertEquals("true", request.get("outgoing"));
            // Exactly one outgoing race is expected: the one raced at the top of this test.
            assertEquals(1, list.getAdapter().getItemCount());
            // The empty overlay holds its words: with a race listed, they go with it (view finds shown views only).
            assertNull(RacingDriver.view(activity, R.id.emptyOverlayTitle));

            AppDriver.scrollAndTap(RacingDriver.item(list, 0));
            RaceResultsFragment result = RacingDriver.awaitScreen(activity, RaceResultsFragment.class);
            // A past race: no next or close buttons, and the same race as raced.
            View summary = RacingDriver.item(result.getView().findViewById(R.id.recyclerView), 3);
            // Opened from history, the summary keeps its close button hidden, unlike the fresh
            // result closed earlier.
            assertFalse(summary.findViewById(R.id.closeButton).getVisibility() == View.VISIBLE);
            assertTrue(((TextView) summary.findViewById(R.id.outcomeLabel)).getText().length() > 0);
            // The tier badge's word reads on each tier's colour.
            TextView badge = summary.findViewById(R.id.tierBadge);
            // The one badge is recoloured for tiers 1 to 5 in turn, and each text colour is
            // checked against that tier's ColorDrawable background.
            for (int tier = 1; tier <= 5; tier++) {
                ChopshopUtils.applyColorsToTierBadge(badge, tier);
                InventoryFragmentTest.readableOn("T" + tier + " badge", badge.getCurrentTextColor(), ((ColorDrawable) badge.getBackground()).getColor());
            }
            // A lost race offers no 1v1.
            assertFalse(summary.findViewById(R.id.versusBox).isShown());
            // A 3v3 race shows three rows, and a lost one no xp.
            assertTrue(summary.findViewById(R.id.raceNoLabel3).isShown());
            // With three cars raced, the third race-number label shows and the fourth does not.
            assertFalse(summary.findViewById(R.id.raceNoLabel4).isShown());
            assertFalse(summary.findViewById(R.id.xpRacesWon).isShown());
        }
    }

    /**
     * The 640dp height is shorter than the class's 2400dp, so rows must still fit on screen and
     * the list has to scroll to page.
     */
    @Test
    @Config(qualifiers = "h640dp")
    public void headerCountsTheTiersRacesTheListPagesOnAndTrackAndHelpDialogsOpen() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            int cid = RacingDriver.openRacing(activity, "Veteran");
            // The rivals' account tokens include the player's cid to keep them distinct from other
            // accounts on the server.
            int ace = server.addAccount("veteran-ace-" + cid, "Ace");
            int pushover = server.addAccount("veteran-pushover-" + cid, "Pushover");
            // The player's cars (10.0) sit between the ace's (19.0) and the pushover's (1.0), so
            // races against the ace are lost and races against the pushover are won.
            RacingRoutes.fillPaddock(server, cid, 1, 5, "10.0");
            RacingRoutes.fillPaddock(server, ace, 1, 5, "19.0");
            RacingRoutes.fillPaddock(server, pushover, 1, 5, "1.0");
            server.world().player(pushover).avatar = "pushover";
            // The races are added in this order: one won against the pushover, one lost to the
            // ace, then 18 more won. That gives 20 races, 19 wins, 1 loss and a streak of 18 after
            // the loss.
            RacingRoutes.addRace(server, cid, pushover, 1, false);
            RacingRoutes.addRace(server, cid, ace, 1, false);
            Map<String, Object> newest = null;
            // newest ends as the last race added, whose race_id the paging request is expected to
            // send as its start.
            for (int i = 0; i < 18; i++) newest = RacingRoutes.addRace(server, cid, pushover, 1, false);
            // Waiting for the tier 1 paddock button to be lit as well as the history button
            // enabled makes the history open on tier 1.
            RacingDriver.poll(activity, "the history button", () -> activity.findViewById(R.id.paddockButton1).isActivated()
                    && activity.findViewById(R.id.matchmakingResultsButton).isEnabled());
            RacingDriver.click(activity, R.id.matchmakingResultsButton);
            RacingDriver.awaitScreen(activity, RacingHistory5v5Fragment.class);
            AppDriver.idleUntil("no incoming races", () -> RacingDriver.view(activity, R.id.emptyOverlay) != null);
            // The seeded races were sent by the player, so the outgoing tab is opened to list
            // them.
            AppDriver.scrollAndTap(((ViewGroup) RacingDriver.view(activity, R.id.outgoingButton)).getChildAt(0));

            assertEquals("Wins: 19", ((TextView) RacingDriver.view(activity, R.id.winsLabel)).getText().toString());
            assertEquals("Losses: 1", ((TextView) RacingDriver.view(activity, R.id.lossesLabel)).getText().toString());
            assertEquals("Win Streak: 18", ((TextView) RacingDriver.view(activity, R.id.streakLabel)).getText().toString());
            RecyclerView list = RacingDriver.view(activity, R.id.recyclerView);
            // Once a row's avatar has loaded it is 70dp square, and the row's words stay in the list's view.
            View row = RacingDriver.item(list, 0);
            RacingDriver.avatarIsSquare(row);
            for (int id : new int[] {R.id.name, R.id.moneyLabel, R.id.repchangeLabel, R.id.tierBadge}) {
                View words = row.findViewById(id);
                // The failure message names the view and both on-screen rectangles, so a failure
                // shows where the words landed relative to the list.
                assertTrue(words.getResources().getResourceEntryName(id) + " at " + AppDriver.onScreen(words) + " in " + AppDriver.onScreen(list),
                        words.isShown() && words.getHeight() > 0 && AppDriver.onScreen(list).contains(AppDriver.onScreen(words)));
            }
            // Each poll scrolls to the last loaded row to pull in the next page, until all 20
            // seeded races are listed.
            AppDriver.idleUntil("the second page", () -> {
                if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 20;
            });
            List<GameServer.Request> pages = server.requests("race/matchmaking/history");
            GameServer.Request last = pages.get(pages.size() - 1);
            // A later page must have a nonzero offset and the newest race's id as its start.
            assertTrue(Integer.parseInt(last.get("offset")) > 0);
            assertEquals(String.valueOf(newest.get("race_id")), last.get("start"));

            AppDriver.scrollAndTap(RacingDriver.item(list, 0));
            RaceResultsFragment result = RacingDriver.awaitScreen(activity, RaceResultsFragment.class);
            // The track icon of the first race row opens a dialog holding that track's description
            // string.
            AppDriver.scrollAndTap(RacingDriver.item(result.getView().findViewById(R.id.recyclerView), 0).findViewById(R.id.trackIcon));
            assertEquals(activity.getString(result.dataSource.races.get(0).track.getDescriptionStringRes()),
                    AppDriver.latestMaterialDialog().getContentView().getText().toString());
            AppDriver.latestMaterialDialog().dismiss();
            // The header's right button opens the matchmaking results tutorial dialog.
            AppDriver.scrollAndTap(((ViewGroup) result.getView().findViewById(R.id.headerViewRightButton)).getChildAt(0));
            assertEquals(activity.getString(R.string.racing_matchmaking_results_tutorial),
                    AppDriver.latestMaterialDialog().getContentView().getText().toString());
        }
    }
}
