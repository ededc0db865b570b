package uk.co.peldevik.chopshop.fragments.garage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowChoreographer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;

/**
 * The Home tab's steps shared by its tests: sign in, let a poll deliver the world's changes, open a garage. Once
 * signed in, frames are paused: the app's spinning icons ask for a frame on every frame, so an unpaused choreographer
 * would keep the main looper busy for ever; paused, frames run as {@link #idleUntil} advances the clock.
 */
public final class HomeDriver {

    private HomeDriver() {}

    /** AppDriver.idleUntil, then one more frame, so what the condition saw is laid out. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        AppDriver.idleUntil(what, condition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Signs in a new guest and waits for setup; returns its cid. */
    public static int signIn(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        ShadowChoreographer.setPaused(true);
        return activity.getActivePlayer().cid;
    }

    /** Polls now, as on a push, and runs the looper until the condition holds. */
    public static void poll(String what, BooleanSupplier condition) {
        PollJobService.pollEagerly(true);
        idleUntil(what, condition);
    }

    /** Scrolls to the view, clicks it and lets the click's work (and the debounce reset) run. */
    public static void click(View view) {
        AppDriver.scrollAndTap(view);
        idleUntil("the click", () -> true);
    }

    /** Scrolls the home feed to the garage with that name and presses its enter button. */
    public static GarageFragment openGarage(GameActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.garagePreviewList);
        int[] position = {0};
        idleUntil("the card of " + name, () -> {
            if (card(list, name) != null) return true;
            list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
            return false;
        });
        click(card(list, name).findViewById(R.id.garageListEnterButton));
        idleUntil("the garage", () -> garage(activity) != null && garage(activity).getView() != null);
        return garage(activity);
    }

    public static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.garageName);
            if (nameView != null && nameView.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** Picks the entry with that title from the popup menu now showing (the last window opened). */
    @SuppressWarnings("unchecked")
    public static void chooseFromMenu(String title) {
        idleUntil("the menu", () -> true);
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> windows = (List<View>) views.get(global);
            ListView list = find(windows.get(windows.size() - 1), ListView.class);
            // The menu slides in from its button as it opens: the entry is tapped once it is in place.
            View pane = (View) list.getParent();
            idleUntil("the menu in place", () -> pane.getTranslationX() == 0 && pane.getTranslationY() == 0);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                    AppDriver.checkTappable(list.getChildAt(i - list.getFirstVisiblePosition()));
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    idleUntil("the menu entry", () -> true);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no menu entry " + title);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static GarageFragment garage(GameActivity activity) {
        for (Fragment f : activity.getHomeFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof GarageFragment) return (GarageFragment) f;
        }
        return null;
    }
}
