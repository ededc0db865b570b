package uk.co.peldevik.chopshop.fragments.profiles;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import androidx.fragment.app.Fragment;
import org.robolectric.Shadows;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.timeline.TimelinePublicFragment;

/** Drives the profile and timeline screens as a player does, from the Home tab. */
public final class ProfileDriver {

    private ProfileDriver() {}

    /** Signs in a new guest and waits for setup; returns its cid. */
    public static int signIn(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        return activity.getActivePlayer().cid;
    }

    /** Taps the Home stat bar's left button and waits for the loaded profile. */
    public static ProfileFragment openOwnProfile(GameActivity activity) {
        click(activity.findViewById(R.id.statbarLeftButton));
        return awaitProfile(activity);
    }

    /** Waits for the topmost loaded profile anywhere under the Home tab. */
    public static ProfileFragment awaitProfile(GameActivity activity) {
        ProfileFragment[] found = new ProfileFragment[1];
        AppDriver.idleUntil("the profile", () -> (found[0] = find(activity.getHomeFragment(), ProfileFragment.class)) != null
            && found[0].getView().findViewById(R.id.profileLoadingOverlay).getVisibility() == View.GONE);
        return found[0];
    }

    /** The last resumed fragment of the type under the parent, searched depth first. */
    public static <T extends Fragment> T find(Fragment parent, Class<T> type) {
        T found = null;
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.isResumed()) found = type.cast(child);
            T inner = find(child, type);
            if (inner != null) found = inner;
        }
        return found;
    }

    /** Taps the timeline preview's home icon on the Home feed and waits for the public timeline's first page. */
    public static TimelinePublicFragment openTimeline(GameActivity activity) {
        RecyclerView feed = activity.findViewById(R.id.garagePreviewList);
        AppDriver.idleUntil("the timeline preview", () -> {
            if (feed.findViewById(R.id.item1) != null) return true;
            feed.scrollBy(0, 200);
            return false;
        });
        click(feed.findViewById(R.id.item1));
        TimelinePublicFragment[] found = new TimelinePublicFragment[1];
        AppDriver.idleUntil("the public timeline", () -> (found[0] = find(activity.getHomeFragment(), TimelinePublicFragment.class)) != null
            && ((RecyclerView) found[0].getView().findViewById(R.id.recyclerView)).getAdapter() != null);
        return found[0];
    }

    /** The laid out row of the list whose R.id.charName reads the name (scrolling down to it), or null. */
    public static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.charName);
            if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        list.scrollBy(0, 300);
        return null;
    }

    /** Waits for the row of the list with that player's name. */
    public static View awaitRow(RecyclerView list, String name) {
        View[] row = new View[1];
        AppDriver.idleUntil("the row of " + name, () -> (row[0] = row(list, name)) != null);
        return row[0];
    }

    /** Presses the positive button of the MaterialDialog now showing. */
    public static void confirm() {
        AppDriver.idleUntil("the dialog", () -> AppDriver.latestMaterialDialog() != null);
        click(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
    }

    /** The text of the TextView with the id in the fragment's view, or "" when none is laid out (then scrolls to the pane). */
    public static String text(Fragment fragment, int id) {
        ((androidx.recyclerview.widget.RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).scrollToPosition(1);
        return text(fragment.getView(), id);
    }

    public static String text(View root, int id) {
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Taps a header or split button, whose click listener sits on its first child. */
    public static void clickButton(View button) {
        click(((ViewGroup) button).getChildAt(0));
    }

    /** The image button, once it is seen to show that picture, big enough to carry its word; the code picks it, nothing names it. */
    public static ImageButton drawn(ImageButton button, int picture, String word) {
        AppDriver.drawn(button, word);
        assertEquals(picture, Shadows.shadowOf(button.getDrawable()).getCreatedFromResId());
        return button;
    }

    /** Scrolls to the view, clicks it and lets the click's work run. */
    public static void click(View view) {
        AppDriver.scrollAndTap(view);
        AppDriver.idleUntil("the click", () -> true);
    }
}
