package uk.co.peldevik.chopshop.fragments.profiles;

import android.view.View;
import androidx.fragment.app.Fragment;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;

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

    /** The text of the TextView with the id in the fragment's view, or "" when none is laid out (then scrolls to the pane). */
    public static String text(Fragment fragment, int id) {
        ((androidx.recyclerview.widget.RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).scrollToPosition(1);
        android.widget.TextView view = fragment.getView().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Clicks and lets the click's work run. */
    public static void click(View view) {
        view.performClick();
        AppDriver.idleUntil("the click", () -> true);
    }
}
