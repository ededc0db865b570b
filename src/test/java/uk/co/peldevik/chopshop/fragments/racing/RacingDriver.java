package uk.co.peldevik.chopshop.fragments.racing;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.robolectric.Shadows;
import stubs.server.GameServer;
import stubs.server.PaddockRoutes;
import stubs.server.RacingRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.PaddocksFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceMatchmakingFragment;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.utils.EuroButton;

/** Drives the Racing tab as a player does: signs in, taps the tab, the screens' views and dialogs; the shared steps of its tests. */
public final class RacingDriver {

    private RacingDriver() {}

    /** Signs in a new guest, waits for setup and taps the Racing tab; returns the cid. */
    public static int openRacing(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        AppDriver.tapTab(activity, 1);
        awaitScreen(activity, RacingRootFragment.class);
        AppDriver.idleUntil("the dashboard", () -> view(activity, R.id.seasonLabel) != null);
        return activity.getActivePlayer().cid;
    }

    /**
     * Signs in a new guest with a tier 1 paddock of the given vehicles (stats as RacingRoutes.fillPaddock takes them),
     * racing 5v5 against generated rivals when fiveVsFive (rank 5), taps Enter racing and waits for the opponents; returns the cid.
     */
    public static int openMatchmaking(GameActivity activity, String name, int vehicles, String stat, boolean fiveVsFive) {
        int cid = openRacing(activity, name);
        GameServer server = AppDriver.server();
        RacingRoutes.fillPaddock(server, cid, 1, vehicles, stat);
        if (fiveVsFive) {
            // Other tests' players with full paddocks would be offered too: these races are against generated rivals.
            RacingRoutes.offerGenerated(server, cid, 1);
            RacingRoutes.racer(server.world().player(cid)).rank = 5;
            server.touch(cid, "racing_stats");
        }
        boolean full = vehicles >= (fiveVsFive ? 5 : 3);
        EuroButton enter = view(activity, R.id.enterRacingButton);
        poll(activity, "the paddock", () -> activity.findViewById(R.id.paddockButton1).isActivated()
                && ((TextView) activity.findViewById(R.id.matchmakingTitleLabel)).getText().toString().equals(fiveVsFive ? "5V5s" : "3V3s")
                && enter.isEnabledTouchable() == full);
        click(activity, R.id.enterRacingButton);
        if (full) {
            awaitScreen(activity, RaceMatchmakingFragment.class);
            AppDriver.idleUntil("the opponents", () -> list(activity).getAdapter() != null);
        }
        return cid;
    }

    public static RecyclerView list(GameActivity activity) {
        return awaitScreen(activity, RaceMatchmakingFragment.class).getView().findViewById(R.id.recyclerView);
    }

    /** The item view at the adapter position, scrolled to. */
    public static View item(RecyclerView list, int position) {
        // The scroll is laid out on the next frame, which comes once the clock moves on; a list given new data scrolls again.
        AppDriver.idleUntil("item " + position, () -> {
            list.scrollToPosition(position);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the row's avatar (its imageView) to load and asks it 70dp square, as a race row draws it. */
    public static void avatarIsSquare(View row) {
        android.widget.ImageView avatar = row.findViewById(R.id.imageView);
        AppDriver.idleUntil("the avatar", () -> avatar.getDrawable() != null && !row.isLayoutRequested());
        int side = Math.round(70 * row.getResources().getDisplayMetrics().density);
        org.junit.Assert.assertEquals(side + "x" + side, avatar.getWidth() + "x" + avatar.getHeight());
    }

    /** Scrolls to the view and touches its centre, as a finger does (pressed while the click runs). */
    public static void tap(View view) {
        AppDriver.scrollTo(view);
        AppDriver.checkTappable(view);
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        AppDriver.idleUntil("the tap", () -> true);
    }

    /** Polls now, as on a push, and runs the looper until the condition holds. */
    public static void poll(GameActivity activity, String what, BooleanSupplier condition) {
        PollJobService.pollEagerly(true);
        AppDriver.idleUntil(what, condition);
    }

    /** Signs in a new guest with a tier 1 paddock, waits for setup and opens the Racing tab; returns the world's player. */
    static World.Player signIn(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        GameServer server = AppDriver.server();
        synchronized (server) {
            PaddockRoutes.addPaddock(server.world().player(activity.getActivePlayer().cid), 1);
        }
        poll("the paddock", () -> PaddockState.getInstance().getPaddockCount() == 1);
        AppDriver.tapTab(activity, 1);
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

    /** Waits until a resumed screen (or dialog) of the given class is shown, and returns it. */
    public static <T extends Fragment> T awaitScreen(GameActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        // The clock moves on too, for the screens' animations.
        AppDriver.idleUntil(type.getSimpleName(), () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (found[0] = find(activity.getSupportFragmentManager(), type)) != null;
        });
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        List<Fragment> children = manager.getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (type.isInstance(child) && child.isResumed()) return child;
            Fragment inner = find(child.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The shown view with the id on the topmost screen that has one (dialogs included). */
    public static <V extends View> V view(GameActivity activity, int id) {
        return view(activity.getSupportFragmentManager(), id);
    }

    private static <V extends View> V view(FragmentManager manager, int id) {
        List<Fragment> children = manager.getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            V inner = view(children.get(i).getChildFragmentManager(), id);
            if (inner != null) return inner;
            View root = children.get(i).getView();
            V found = root == null ? null : root.findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    /** Scrolls to the shown view with the id, clicks it and lets the click's work run. */
    public static View click(GameActivity activity, int id) {
        // A list's views are laid out on the frame after the screen shows.
        AppDriver.idleUntil("shown view " + activity.getResources().getResourceEntryName(id), () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return view(activity, id) != null;
        });
        View view = view(activity, id);
        AppDriver.scrollAndTap(view);
        AppDriver.idleUntil("the click", () -> true);
        return view;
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
        // The selected tier's paddock opens with the screen (its preview then hides); another opens from its preview.
        View preview = screen.getView().findViewById(R.id.paddockPreviewTier1);
        if (preview.isShown()) click(preview);
        return screen;
    }

    /** Scrolls to the view, clicks it and lets the click's work run. */
    static void click(View view) {
        AppDriver.scrollAndTap(view);
        AppDriver.idleUntil("the click", () -> true);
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
