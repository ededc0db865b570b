/*
 * Robolectric tests that launch the game activity against the stub server, sign in through
 * RacingDriver and drive the Racing tab's leaderboard screen. The first test sets the player's rep
 * high so they lead the REP board, then checks that the request asked for that board. It then sets
 * XP, switches to the second tab, opens the rewards screen and checks each tier card's layout and
 * progress bar. The second test adds ten higher-rep accounts so the player's page is not the
 * first, then pages to the top. Both share the stub server from AppDriver.server(), whose request
 * log is shared by the run's tests.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.PaddockRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.racing.leaderboard.RacingActivityLeaderboardFragment;
import uk.co.peldevik.chopshop.fragments.racing.leaderboard.RacingActivityRewardsFragment;

@RunWith(RobolectricTestRunner.class)
public class RacingActivityLeaderboardFragmentTest {

    @Test
    public void repBoardRanksThePlayerAndTheXpBoardOffersTheSeasonRewards() {
        // The server is fetched before the activity is built, and its return is unused here.
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Ranked");
            // A rep of 1,000,000 is set so this player outranks other tests' leaders; the second
            // test's rivals have only 500,000.
            PaddockRoutes.racing(player).rep = 1000000;
            // Tapping icon2 brings up the leaderboard fragment that the next line waits for.
            RacingDriver.click(activity, R.id.icon2);
            View view = RacingDriver.screen(activity, RacingActivityLeaderboardFragment.class).getView();
            RecyclerView list = view.findViewById(R.id.listView);
            // Rows load asynchronously, so the looper runs until row 0 exists and its name starts
            // with the sign-in name. A missing row or name view counts as not yet.
            AppDriver.idleUntil("the player on top", () -> {
                View row = list.getChildCount() == 0 ? null : list.getChildAt(0);
                TextView name = row == null ? null : row.findViewById(R.id.leaderboardItemName);
                return name != null && name.getText().toString().startsWith("Ranked");
            });
            // requests() keeps only this player's entries from the shared log, so index 0 is this
            // player's first leaderboard request.
            assertEquals("REP", RacingDriver.requests(player, "leaderboard/racing/get").get(0).get("board"));
            assertEquals(View.GONE, view.findViewById(R.id.rewardsButton).getVisibility());

            // XP is set on the server's player before the tab switch, so the second board sees
            // 500.
            player.xp = 500;
            ((TabLayout) view.findViewById(R.id.tabLayoutMode)).getTabAt(1).select();
            AppDriver.idleUntil("the rewards", () -> view.findViewById(R.id.rewardsButton).getVisibility() == View.VISIBLE);
            RacingDriver.click(view.findViewById(R.id.rewardsButton));
            View rewards = RacingDriver.screen(activity, RacingActivityRewardsFragment.class).getView();

            // Each of the season's five cards is reached by scrolling; its words and picture show apart, its bar as far along as the XP.
            for (int tier = 1; tier <= 5; tier++) {
                // The tier indexes the id array from 1, so tier 1 picks rewardView1 at index 0.
                View card = rewards.findViewById(new int[] {R.id.rewardView1, R.id.rewardView2, R.id.rewardView3, R.id.rewardView4, R.id.rewardView5}[tier - 1]);
                AppDriver.scrollTo(card);
                List<Rect> apart = new ArrayList<>();
                for (int id : new int[] {R.id.title, R.id.tierBadge, R.id.image, R.id.specName, R.id.modelName, R.id.engineName, R.id.targetLabel, R.id.xpTarget}) {
                    View shown = card.findViewById(id);
                    AppDriver.checkTappable(shown);
                    Rect at = AppDriver.onScreen(shown);
                    // Each view's screen rect is checked against every earlier one on the same
                    // card. An overlap fails with the tier, the view's resource name and both
                    // rects.
                    for (Rect other : apart) assertFalse("T" + tier + " " + shown.getResources().getResourceEntryName(id) + " at " + at + " over " + other, Rect.intersects(at, other));
                    apart.add(at);
                }
                assertEquals("TIER " + tier + " XP", ((TextView) card.findViewById(R.id.targetLabel)).getText().toString());
                // The fades and the bar must have been laid out with a nonzero height.
                for (int id : new int[] {R.id.fadeLeft, R.id.fadeRight, R.id.progressBar}) assertTrue(card.findViewById(id).getHeight() > 0);
                // The bar is a share of its track, which lies between the fades: 500 XP is half of tier 1's 1000, a tenth of tier 5's 5000.
                View bar = card.findViewById(R.id.progressBar), track = (View) bar.getParent();
                // The track must sit wholly between the two fades.
                assertTrue(AppDriver.onScreen(track).left >= AppDriver.onScreen(card.findViewById(R.id.fadeLeft)).right);
                assertTrue(AppDriver.onScreen(track).right <= AppDriver.onScreen(card.findViewById(R.id.fadeRight)).left);
                // The expected width is track / (2 × tier), within 1 px. For example, tier 3 with
                // a 600 px track expects 100 px, since 500 is a sixth of 3000.
                assertEquals("T" + tier + " bar of " + track.getWidth(), track.getWidth() / (2.0 * tier), bar.getWidth(), 1);
            }
        }
    }

    @Test
    public void repBoardJumpsFromThePlayersPageToTheTop() {
        // The server is kept here so that rival accounts can be added to its world.
        stubs.server.GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            RacingDriver.signIn(activity, "Rookie");
            // Ten players of more rep (less than other tests' leaders) put the player on a later page.
            for (int i = 0; i < 10; i++) PaddockRoutes.racing(server.world().player(server.addAccount(java.util.UUID.randomUUID().toString(), "Pro " + i))).rep = 500000;
            RacingDriver.click(activity, R.id.icon2);
            RecyclerView list = RacingDriver.screen(activity, RacingActivityLeaderboardFragment.class).getView().findViewById(R.id.listView);
            // A top position past 1 means the list did not open at the top.
            AppDriver.idleUntil("the player's page", () -> MenuDriver.topPosition(list) > 1);
            MenuDriver.page(list, "Top");
            AppDriver.idleUntil("the top", () -> MenuDriver.topPosition(list) == 1);
        }
    }
}
