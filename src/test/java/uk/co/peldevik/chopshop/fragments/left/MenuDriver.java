package uk.co.peldevik.chopshop.fragments.left;

import android.view.View;
import androidx.fragment.app.Fragment;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;

/** Drives the Menu tab as a player does: taps its tab, its views and back. */
public final class MenuDriver {

    private MenuDriver() {}

    /** Taps the Menu tab and waits for the menu list. */
    public static void openMenuTab(GameActivity activity) {
        AppDriver.tapTab(activity, 0);
        awaitScreen(activity, MenuListFragment.class);
    }

    /** Waits until the Menu tab's top screen (or a dialog over it) is of the given class, and returns it. */
    public static <T extends Fragment> T awaitScreen(GameActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        AppDriver.idleUntil(type.getSimpleName(), () -> (found[0] = find(activity.getMenuFragment(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(Fragment parent, Class<?> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.isResumed()) return child;
            Fragment inner = find(child, type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Scrolls to the shown view with the id in the Menu tab's top screen and clicks it (header and split buttons take clicks on their first child). */
    public static View click(GameActivity activity, int id) {
        View view = view(activity, id);
        boolean inner = !view.hasOnClickListeners() && view instanceof android.view.ViewGroup;
        AppDriver.scrollAndTap(inner ? ((android.view.ViewGroup) view).getChildAt(0) : view);
        AppDriver.idleUntil("click", () -> true);
        return view;
    }

    /** The shown view with the id in the Menu tab. */
    public static <V extends View> V view(GameActivity activity, int id) {
        java.util.List<Fragment> stack = activity.getMenuFragment().getChildFragmentManager().getFragments();
        for (int i = stack.size() - 1; i >= 0; i--) {
            View root = stack.get(i).getView();
            V view = root == null ? null : root.findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
    }

    /** Whether a view with the id is shown in the Menu tab, for waits. */
    public static boolean shown(GameActivity activity, int id) {
        try {
            return view(activity, id) != null;
        } catch (AssertionError notYet) {
            return false;
        }
    }

    public static void back(GameActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idleUntil("back", () -> true);
    }
}
