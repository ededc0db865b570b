package uk.co.peldevik.chopshop.fragments.racing;

import android.view.View;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;

/** Drives the Racing tab as a player does: signs in, taps the tab, the screens' views and dialogs. */
public final class RacingDriver {

    private RacingDriver() {}

    /** Signs in a new guest, waits for setup and taps the Racing tab; returns the cid. */
    public static int openRacing(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        TabLayout tabs = activity.findViewById(R.id.rootViewTabs);
        tabs.getTabAt(1).view.performClick();
        awaitScreen(activity, RacingRootFragment.class);
        AppDriver.idleUntil("the dashboard", () -> view(activity, R.id.seasonLabel) != null);
        return activity.getActivePlayer().cid;
    }

    /** Polls now, as on a push, and runs the looper until the condition holds. */
    public static void poll(GameActivity activity, String what, java.util.function.BooleanSupplier condition) {
        PollJobService.pollEagerly(true);
        AppDriver.idleUntil(what, condition);
    }

    /** Waits until a resumed screen (or dialog) of the given class is in the Racing tab, and returns it. */
    public static <T extends Fragment> T awaitScreen(GameActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        AppDriver.idleUntil(type.getSimpleName(), () -> (found[0] = find(activity.getRacingFragment(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(Fragment parent, Class<?> type) {
        List<Fragment> children = parent.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (type.isInstance(child) && child.isResumed()) return child;
            Fragment inner = find(child, type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The shown view with the id on the Racing tab's topmost screen that has one (dialogs included). */
    public static <V extends View> V view(GameActivity activity, int id) {
        return view(activity.getRacingFragment(), id);
    }

    private static <V extends View> V view(Fragment parent, int id) {
        List<Fragment> children = parent.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            V inner = view(children.get(i), id);
            if (inner != null) return inner;
            View root = children.get(i).getView();
            V found = root == null ? null : root.findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    /** Clicks the shown view with the id and lets the click's work run. */
    public static View click(GameActivity activity, int id) {
        View view = view(activity, id);
        if (view == null) throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        AppDriver.idleUntil("the click", () -> true);
        return view;
    }
}
