/*
 * Drives the race matchmaking screen through the whole app against the stub game server. It checks
 * both what the client sends and what it shows. The first test reads the opponent list and asks
 * for a fresh one. The second checks two refusals: entering racing is refused with a toast until
 * the paddock is filled, and a row whose bet exceeds the player's money opens no session. The
 * server handle is fetched before each test, and the helpers read the requests it recorded.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.RacingDriver;

/** Matchmaking: the opponent list, new opponents, and the rules on entering and picking a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RaceMatchmakingFragmentTest {

    private GameServer server;

    @Before
    public void pointAtServer() {
        // Fetched before each test so the helpers below read the requests recorded for that test's
        // run.
        server = AppDriver.server();
    }

    @Test
    public void playerBrowsesOpponentsAndFindsNewOnes() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            RacingDriver.openMatchmaking(activity, "Browser", 3, null, false);
            // The first list fetch asks for tier 1 with refresh 0.
            GameServer.Request get = last("race/matchmaking/get");
            assertEquals("1", get.get("tier"));
            assertEquals("0", get.get("refresh"));
            RecyclerView list = RacingDriver.list(activity);
            // There are six adapter rows. names() skips the first and last, which leaves four
            // opponents, and row 5 is the last row, whose button asks for new ones.
            assertEquals(6, list.getAdapter().getItemCount());
            List<String> before = names(list);

            AppDriver.tap(RacingDriver.item(list, 5).findViewById(R.id.button));
            // Passes only once a later fetch carries refresh 1 and the opponent names differ from
            // the snapshot taken before the tap.
            AppDriver.idleUntil("new opponents", () -> "1".equals(last("race/matchmaking/get").get("refresh"))
                    && !names(list).equals(before));
            assertEquals(4, names(list).size());
        }
    }

    @Test
    public void enterRacingExplainsUnfilledSlotsAndRowsRefuseDepositsAboveMoney() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            int cid = RacingDriver.openMatchmaking(activity, "Short Funds", 2, null, false);
            assertEquals("You need the first three slots of your paddock filled to race!", ShadowToast.getTextOfLatestToast());
            // No list fetch was sent for this character; filtering by cid ignores requests from
            // other characters.
            assertEquals(0, server.requests("race/matchmaking/get").stream().filter(r -> r.cid == cid).count());

            stubs.server.RacingRoutes.fillPaddock(server, cid, 1, 1, null);
            server.world().player(cid).money = 100;
            // After the paddock and money change on the server, the statbar is touched for this
            // cid. The poll then waits until the enter button is enabled and touchable.
            server.touch(cid, "statbar");
            RacingDriver.poll(activity, "the full paddock", () -> ((uk.co.peldevik.chopshop.utils.EuroButton)
                    activity.findViewById(R.id.enterRacingButton)).isEnabledTouchable());
            RacingDriver.click(activity, R.id.enterRacingButton);
            RecyclerView list = RacingDriver.list(activity);
            AppDriver.idleUntil("the opponents", () -> list.getAdapter() != null);
            // Session fetches are counted before the tap, so an equal count afterwards shows the
            // refused bet opened no session.
            int sessions = server.requests("race/matchmaking/session/get").size();
            AppDriver.tap(RacingDriver.item(list, 1));
            assertEquals("You don't have enough money to make this bet!", ShadowToast.getTextOfLatestToast());
            assertEquals(sessions, server.requests("race/matchmaking/session/get").size());
        }
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Starts at 1 and stops one short of the end, so the first and last rows are skipped. With
        // six rows it reads rows 1 to 4.
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) RacingDriver.item(list, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private GameServer.Request last(String path) {
        List<GameServer.Request> found = server.requests(path);
        // Returns the newest request for the path. With none recorded the index is -1, so get
        // throws and the test fails.
        return found.get(found.size() - 1);
    }
}
