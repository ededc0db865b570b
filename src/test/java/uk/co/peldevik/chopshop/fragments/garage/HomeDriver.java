package uk.co.peldevik.chopshop.fragments.garage;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.util.function.BooleanSupplier;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;

/** The Home tab's steps shared by its tests: sign in, let a poll deliver the world's changes, open a garage. */
final class HomeDriver {

    private HomeDriver() {}

    /** Signs in a new guest and waits for setup; returns its cid. */
    static int signIn(GameActivity activity, String name) {
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        return activity.getActivePlayer().cid;
    }

    /** Polls now, as on a push, and runs the looper until the condition holds. */
    static void poll(String what, BooleanSupplier condition) {
        PollJobService.pollEagerly(true);
        AppDriver.idleUntil(what, condition);
    }

    /** Clicks and lets the click's work (and the debounce reset) run. */
    static void click(View view) {
        view.performClick();
        AppDriver.idleUntil("the click", () -> true);
    }

    /** Scrolls the home feed to its garages and presses the first garage's enter button. */
    static GarageFragment openGarage(GameActivity activity) {
        RecyclerView list = activity.findViewById(R.id.garagePreviewList);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.idleUntil("the garage card", () -> list.findViewById(R.id.garageListEnterButton) != null);
        click(list.findViewById(R.id.garageListEnterButton));
        AppDriver.idleUntil("the garage", () -> garage(activity) != null && garage(activity).getView() != null);
        return garage(activity);
    }

    static GarageFragment garage(GameActivity activity) {
        for (Fragment f : activity.getHomeFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof GarageFragment) return (GarageFragment) f;
        }
        return null;
    }
}
