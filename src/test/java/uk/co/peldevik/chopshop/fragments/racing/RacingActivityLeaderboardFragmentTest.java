package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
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
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Ranked");
            PaddockRoutes.racing(player).rep = 1000000;
            RacingDriver.click(activity, R.id.icon2);
            View view = RacingDriver.screen(activity, RacingActivityLeaderboardFragment.class).getView();
            RecyclerView list = view.findViewById(R.id.listView);
            AppDriver.idleUntil("the player on top", () -> {
                View row = list.getChildCount() == 0 ? null : list.getChildAt(0);
                TextView name = row == null ? null : row.findViewById(R.id.leaderboardItemName);
                return name != null && name.getText().toString().startsWith("Ranked");
            });
            assertEquals("REP", RacingDriver.requests(player, "leaderboard/racing/get").get(0).get("board"));
            assertEquals(View.GONE, view.findViewById(R.id.rewardsButton).getVisibility());

            ((TabLayout) view.findViewById(R.id.tabLayoutMode)).getTabAt(1).select();
            AppDriver.idleUntil("the rewards", () -> view.findViewById(R.id.rewardsButton).getVisibility() == View.VISIBLE);
            RacingDriver.click(view.findViewById(R.id.rewardsButton));
            RacingDriver.screen(activity, RacingActivityRewardsFragment.class);
        }
    }

    @Test
    public void repBoardJumpsFromThePlayersPageToTheTop() {
        stubs.server.GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            RacingDriver.signIn(activity, "Rookie");
            // Ten players of more rep (less than other tests' leaders) put the player on a later page.
            for (int i = 0; i < 10; i++) PaddockRoutes.racing(server.world().player(server.addAccount(java.util.UUID.randomUUID().toString(), "Pro " + i))).rep = 500000;
            RacingDriver.click(activity, R.id.icon2);
            RecyclerView list = RacingDriver.screen(activity, RacingActivityLeaderboardFragment.class).getView().findViewById(R.id.listView);
            AppDriver.idleUntil("the player's page", () -> MenuDriver.topPosition(list) > 1);
            MenuDriver.page(list, "Top");
            AppDriver.idleUntil("the top", () -> MenuDriver.topPosition(list) == 1);
        }
    }
}
