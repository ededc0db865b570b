package uk.co.peldevik.chopshop.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.PlayerState;

/** The background jobs, from a signed-in game against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private GameServer server;
    private ActivityController<GameActivity> game;
    private int cid;

    @Before
    public void startGame() {
        server = AppDriver.server();
        game = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup();
        AppDriver.signInAsGuest(game.get(), "Bg Driver");
        AppDriver.awaitSetup(game.get());
        cid = last("setup").cid;
        AppDriver.idleUntil("push token", () -> !server.requests("push/register").isEmpty()
                && server.requests("push/register").get(server.requests("push/register").size() - 1).cid == cid);
        // The loop NetworkCurator starts once per process: restarted for this test's clock.
        PollJobService.scheduleJob(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeGame() {
        game.close();
    }

    @Test
    public void pollSendsPendingStateAfterAMinuteAndAppliesItsState() {
        LocalStateQueue.getInstance().pushState("item_redeemed", Set.of(7));
        server.world().player(cid).money = 4321;
        server.touch(cid, "statbar");

        int polls = server.requests("poll").size();
        pollLooper().idleFor(Duration.ofSeconds(59));
        assertEquals(polls, server.requests("poll").size());
        pollLooper().idleFor(Duration.ofSeconds(1));

        GameServer.Request poll = last("poll");
        assertTrue(poll.get("rationale").contains("pending_state"));
        assertEquals("7", poll.get("dnd[state][item_redeemed][0]"));
        AppDriver.idleUntil("statbar", () -> PlayerState.getInstance().getMoney() == 4321);
    }

    @Test
    public void pollIsSkippedInTheBackgroundSleepsAndWakesOnResume() {
        game.pause();
        LocalStateQueue.getInstance().pushState("item_redeemed", Set.of(8));
        int polls = server.requests("poll").size();
        pollLooper().idleFor(Duration.ofSeconds(60)); // first background pass: skipped
        pollLooper().idleFor(Duration.ofSeconds(60)); // second: goes to sleep
        pollLooper().idleFor(Duration.ofMinutes(5));
        assertEquals(polls, server.requests("poll").size());

        game.resume();
        pollLooper().idle();
        assertEquals("8", last("poll").get("dnd[state][item_redeemed][0]"));
    }

    @Test
    public void pollIsSkippedOnceTheServerHasBannedThePlayer() {
        server.banPlayer(cid);
        LocalStateQueue.getInstance().pushState("item_redeemed", Set.of(9));
        pollLooper().idleFor(Duration.ofSeconds(60));
        assertTrue(NetworkCurator.CLIENT_BANNED);

        int polls = server.requests("poll").size();
        LocalStateQueue.getInstance().pushState("item_redeemed", Set.of(10));
        pollLooper().idleFor(Duration.ofSeconds(60));
        assertEquals(polls, server.requests("poll").size());
    }

    private GameServer.Request last(String path) {
        java.util.List<GameServer.Request> requests = server.requests(path);
        return requests.get(requests.size() - 1);
    }

    private static ShadowLooper pollLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals(PollJobService.TAG) && looper.getThread().isAlive()) return shadowOf(looper);
        }
        throw new AssertionError("no poll thread");
    }
}
