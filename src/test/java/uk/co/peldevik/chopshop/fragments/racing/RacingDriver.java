package uk.co.peldevik.chopshop.fragments.racing;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import stubs.server.GameServer;
import stubs.server.PaddockRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.PaddocksFragment;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.state.PaddockState;

/** The Racing tab's steps shared by its tests: sign in, open the tab, click, find the screen on top. */
final class RacingDriver {

    private RacingDriver() {}

    /** Signs in a new guest, waits for setup and opens the Racing tab; returns the world's player. */
    static World.Player signIn(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        TabLayout tabs = activity.findViewById(R.id.rootViewTabs);
        click(((View) tabs.getTabAt(1).getCustomView().getParent()));
        AppDriver.idleUntil("the racing tab", () -> activity.findViewById(R.id.enterPaddockButton) != null);
        return AppDriver.server().world().player(activity.getActivePlayer().cid);
    }

    /** The player's own requests to that path (the server's log is shared by the run's tests). */
    static List<GameServer.Request> requests(World.Player player, String path) {
        List<GameServer.Request> mine = new ArrayList<>();
        for (GameServer.Request r : AppDriver.server().requests(path)) if (r.cid == player.cid) mine.add(r);
        return mine;
    }

    /** Polls now, as on a push, and runs the looper until the condition holds. */
    static void poll(String what, BooleanSupplier condition) {
        PollJobService.pollEagerly(true);
        AppDriver.idleUntil(what, condition);
    }

    /** Gives the player a racing vehicle in that slot of the first paddock; returns the paddock. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> vehicleInSlot(GameServer server, World.Player player, int slot) {
        Map<String, Object> capture = PaddockRoutes.makeRacingVehicle(server.world().addCapture(player, 1, 1, "Racer", 900L), 1, 1);
        Map<String, Object> paddock = PaddockRoutes.racing(player).paddocks.get(0);
        ((List<Object>) paddock.get("vehicles")).set(slot, capture.get("uuid"));
        player.touch("paddocks", "garages", "statbar");
        UUID uuid = UUID.fromString((String) capture.get("uuid"));
        poll("the paddock's vehicle", () -> PaddockState.getInstance().vehicleIsInPaddock(uuid));
        return paddock;
    }

    /** Opens the paddocks and the first paddock's management view. */
    static PaddocksFragment openPaddock(GameActivity activity) {
        click(activity, R.id.enterPaddockButton);
        PaddocksFragment screen = screen(activity, PaddocksFragment.class);
        click(screen.getView().findViewById(R.id.paddockPreviewTier1));
        return screen;
    }

    static void click(View view) {
        view.performClick();
        AppDriver.idleUntil("the click", () -> true);
    }

    /** Touches the view's centre, as a finger does (pressed while the click runs). */
    static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        AppDriver.idleUntil("the tap", () -> true);
    }

    static void click(GameActivity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The Racing tab's screen of that type, once it has its view. */
    static <T extends Fragment> T screen(GameActivity activity, Class<T> type) {
        AppDriver.idleUntil(type.getSimpleName(), () -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    static <T extends Fragment> T find(GameActivity activity, Class<T> type) {
        for (Fragment f : activity.getRacingFragment().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
