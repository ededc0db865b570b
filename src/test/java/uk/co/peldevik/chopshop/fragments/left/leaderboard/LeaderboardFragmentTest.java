package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.location.LocationResult;
import java.util.Collections;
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
import uk.co.peldevik.chopshop.state.LocationState;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    @Test
    public void unplacedPlayerIsPlacedByAFixAndSeesTheLeaderboard() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Rich Racer");
            AppDriver.awaitSetup(activity);
            server.world().player(activity.getActivePlayer().cid).money = 1_000_000_000L;
            MenuDriver.openMenuTab(activity);
            MenuDriver.click(activity, R.id.menuLeaderboardButton);
            UnplacedLeaderboardFragment unplaced = MenuDriver.awaitScreen(activity, UnplacedLeaderboardFragment.class);

            // The device's location service reports a fix in Manchester.
            Location fix = new Location("fused");
            fix.setLatitude(53.4);
            fix.setLongitude(-2.2);
            unplaced.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            AppDriver.idleUntil("placed", () -> LocationState.getInstance().getAreaId() == 2
                    && unplaced.getView().findViewById(R.id.leaderboardTransitionButton).isShown());

            MenuDriver.click(activity, R.id.leaderboardTransitionButton);
            RecyclerView list = MenuDriver.awaitScreen(activity, LeaderboardFragment.class).getView().findViewById(R.id.leaderboardList);
            AppDriver.idleUntil("the first row", () -> list.findViewById(R.id.leaderboardItemName) != null);
            assertEquals(activity.getActivePlayer().charName, ((TextView) list.findViewById(R.id.leaderboardItemName)).getText().toString());
            GameServer.Request request = server.requests("leaderboard/get").get(server.requests("leaderboard/get").size() - 1);
            assertEquals("nation", request.get("score_area_type"));
            assertEquals("player_money", request.get("score_board_type"));
        }
    }
}
