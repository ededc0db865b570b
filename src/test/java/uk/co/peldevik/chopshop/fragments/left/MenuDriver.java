package uk.co.peldevik.chopshop.fragments.left;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.util.ReflectionHelpers;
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

    /**
     * Scrolls the leaderboard to its top, as a player does to page back, and taps the part of the pager row above its first
     * page that reads the word (Previous or Top). Once the answer has been handled, and before the main looper runs, the
     * board still counts its old rows: a layout in between would otherwise see rows that no notification announced.
     */
    public static void page(RecyclerView board, String word) {
        TextView[] found = {null};
        AppDriver.idleUntil("the " + word + " button", () -> {
            if (board.canScrollVertically(-1)) board.scrollToPosition(0);
            for (int id : new int[] {R.id.leaderboardPagerLeftText, R.id.leaderboardPagerRightText}) {
                TextView text = board.getChildCount() == 0 ? null : board.getChildAt(0).findViewById(id);
                if (text != null && text.isShown() && text.getText().toString().equals(word)) found[0] = text;
            }
            return found[0] != null;
        });
        RecyclerView.Adapter<?> adapter = board.getAdapter();
        int rows = adapter.getItemCount();
        AppDriver.scrollAndTap((View) found[0].getParent());
        for (long end = System.currentTimeMillis() + 60000; (boolean) ReflectionHelpers.getField(adapter, "isLoading"); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the page's answer");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals("rows counted before the UI thread took the page", rows, adapter.getItemCount());
    }

    /** The position of the leaderboard's top row once the board is scrolled to its top, as a player does; 0 until then, for waits. */
    public static int topPosition(RecyclerView board) {
        if (board.canScrollVertically(-1)) board.scrollToPosition(0);
        else for (int i = 0; i < board.getChildCount(); i++) {
            TextView position = board.getChildAt(i).findViewById(R.id.leaderboardItemPosition);
            if (position != null) return Integer.parseInt(position.getText().toString().substring(1).replace(",", ""));
        }
        return 0;
    }

    public static void back(GameActivity activity) {
        AppDriver.settle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idleUntil("back", () -> true);
    }
}
