package uk.co.peldevik.chopshop.fragments.racing;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Map;
import java.util.function.BooleanSupplier;
import stubs.server.GameServer;
import stubs.server.VersusRoutes;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusSetUpFragment;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;

/** The 1v1 steps shared by the racing tests: sign in with a car, get challenged, open the Challenges tab, find cards. */
public final class VersusDriver {

    public static final GameServer SERVER = AppDriver.server();
    public static final VersusRoutes VERSUS = SERVER.world().versus;

    private static int cardCursor;

    private VersusDriver() {}

    /** Signs in a new guest and gives it a car; returns the car. */
    public static Map<String, Object> signInWithCar(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        // A racer with a tier 1 paddock, so the dashboard selects tier 1.
        stubs.server.PaddockRoutes.addPaddock(SERVER.world().player(activity.getActivePlayer().cid), 1);
        poll("the paddock", () -> uk.co.peldevik.chopshop.state.PaddockState.getInstance().getFallbackSelectedPaddockTier() == 1);
        return VERSUS.addCar(activity.getActivePlayer().cid, "Civic", "5.0", "5.0", "5.0");
    }

    /** Another player with a car of these stats (acceleration, speed, handling). */
    public static Map<String, Object> rivalCar(String name, String... stats) {
        int cid = SERVER.addAccount("token-" + name + System.nanoTime(), name);
        return VERSUS.addCar(cid, name + "'s Golf", stats[0], stats[1], stats[2]);
    }

    public static int cid(Map<String, Object> car) {
        return ((Number) car.get("playerId")).intValue();
    }

    public static void poll(String what, BooleanSupplier condition) {
        PollJobService.pollEagerly(true);
        AppDriver.idleUntil(what, condition);
    }

    /** Scrolls to the view, clicks it and lets the click's work run. */
    public static void click(View view) {
        AppDriver.scrollAndTap(view);
        AppDriver.idleUntil("the click", () -> true);
    }

    /** Taps the Racing tab; returns its root screen. */
    public static RacingRootFragment openRacing(GameActivity activity) {
        AppDriver.tapTab(activity, 1);
        AppDriver.idleUntil("the racing root", () -> child(activity, RacingRootFragment.class) != null);
        return child(activity, RacingRootFragment.class);
    }

    /** Taps the Racing tab, then the header's CHALLENGES tab. */
    public static RacingChallengesFragment openChallenges(GameActivity activity) {
        click(openRacing(activity).getView().findViewById(R.id.icon3));
        AppDriver.idleUntil("the challenges tab", () -> child(activity, RacingChallengesFragment.class) != null);
        return child(activity, RacingChallengesFragment.class);
    }

    /** The open race entry dialog (shown over the racing pane), or null. */
    public static RaceEntryDialogFragment entry(GameActivity activity) {
        Fragment f = activity.getRacingFragment().getChildFragmentManager().findFragmentByTag("dialog_1v1_entry");
        return f != null && f.isAdded() && f.getView() != null ? (RaceEntryDialogFragment) f : null;
    }

    /** The dialog's current screen of that type, once its view is up. */
    public static <T extends Fragment> T screen(GameActivity activity, Class<T> type) {
        AppDriver.idleUntil(type.getSimpleName(), () -> {
            Fragment f = entry(activity) == null ? null : entry(activity).getChildFragmentManager().findFragmentById(R.id.fragmentHost);
            return type.isInstance(f) && f.getView() != null;
        });
        return type.cast(entry(activity).getChildFragmentManager().findFragmentById(R.id.fragmentHost));
    }

    /** Accepts the card's challenge and waits for the set-up. */
    public static VersusSetUpFragment accept(GameActivity activity, View card) {
        click(card.findViewById(R.id.positiveButton));
        return screen(activity, VersusSetUpFragment.class);
    }

    /** Presses a track row's button (R.id.allow, deny or block) of race 1 to 5. */
    public static void track(VersusSetUpFragment setUp, int race, int button) {
        int[] rows = {R.id.race1, R.id.race2, R.id.race3, R.id.race4, R.id.race5};
        click(setUp.getView().findViewById(rows[race - 1]).findViewById(button));
    }

    public static <T extends Fragment> T child(GameActivity activity, Class<T> type) {
        for (Fragment f : activity.getRacingFragment().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** Switches the header's pending cards to the player's own challenges (again if the header was rebuilt) until the card shows. */
    public static View awaitOutgoingCard(RacingChallengesFragment fragment, Map<String, Object> car) {
        poll("the outgoing card of " + car.get("model"), () -> {
            View header = fragment.recyclerView.getLayoutManager().findViewByPosition(0);
            if (header != null && !header.findViewById(R.id.outgoingButton).isActivated()) AppDriver.tap(header.findViewById(R.id.outgoingButton));
            return card(fragment, car) != null;
        });
        return card(fragment, car);
    }

    /** The pending card showing that car, in the header's card list, or null. */
    public static View card(RacingChallengesFragment fragment, Map<String, Object> car) {
        RecyclerView feed = fragment.recyclerView;
        feed.scrollToPosition(0);
        View header = feed.getLayoutManager().findViewByPosition(0);
        if (header == null) return null;
        RecyclerView cards = header.findViewById(R.id.recyclerView);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = cards.getChildAt(i).findViewById(R.id.title);
            if (title.getText().toString().equals(car.get("model"))) return cards.getChildAt(i);
        }
        // One card shows at a time: the next look sees the next card.
        if (cards.getAdapter().getItemCount() > 0) cards.scrollToPosition(++cardCursor % cards.getAdapter().getItemCount());
        return null;
    }

    public static View awaitCard(RacingChallengesFragment fragment, Map<String, Object> car) {
        poll("the card of " + car.get("model"), () -> card(fragment, car) != null);
        return card(fragment, car);
    }
}
