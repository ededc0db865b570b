/*
 * Walks the capture inspector reached from the public timeline. A signed-in player inspects
 * another account's capture and likes it. The player then opens their own capture and, through its
 * header menu, hides it, features it and shows it again. Captures are added on the stub server
 * before the timeline opens. Each step waits on the server's recorded requests or on the capture
 * map it keeps. inspect is the shared path from a timeline row to an open inspector.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import static org.junit.Assert.assertEquals;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.garage.HomeDriver;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileDriver;

@RunWith(RobolectricTestRunner.class)
public class TimelineInspectCaptureFragmentTest {

    @Test
    public void inspectsACaptureLikesItAndHidesAndFeaturesOwnCapture() throws Exception {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player me = server.world().player(ProfileDriver.signIn(activity, "Inspector"));
            // The account key carries the player's cid, so each character's owner account is
            // separate.
            World.Player other = server.world().player(server.addAccount("inspect-" + me.cid, "Owner"));
            server.addCapture(other.cid, 4, "Yaris", 800L);
            // The map returned for the player's own capture is read later for its locked flag.
            Map<String, Object> mine = server.world().addCapture(me, 5, 1, "Golf", 4000L);
            RecyclerView list = ProfileDriver.openTimeline(activity).getView().findViewById(R.id.recyclerView);

            TimelineInspectCaptureFragment inspect = inspect(activity, ProfileDriver.awaitRow(list, other.charName), other.charName);
            // The owner's name is shown with # and 1000 + cid; a cid of 5 reads Owner#1005.
            assertEquals("Owner#" + (1000 + other.cid), ProfileDriver.text(inspect.getView(), R.id.charName));
            ProfileDriver.click(inspect.getView().findViewById(R.id.heartView));
            // The like count reads 1 once the tap is answered.
            AppDriver.idleUntil("the like", () -> ProfileDriver.text(inspect.getView(), R.id.likesLabel).equals("1"));
            ProfileDriver.clickButton(inspect.getView().findViewById(R.id.headerViewLeftButton));

            TimelineInspectCaptureFragment own = inspect(activity, ProfileDriver.awaitRow(list, me.charName), me.charName);
            ProfileDriver.clickButton(own.getView().findViewById(R.id.headerViewRightButton));
            // Hide requests are counted before choosing, so the wait below needs exactly one more.
            int hides = server.requests("timeline/public/capture/hide").size();
            HomeDriver.chooseFromMenu("Hide from Timeline");
            // The app takes the capture as hidden (and offers to show it) once it has the answer, as the timeline then shows.
            AppDriver.idleUntil("the hidden capture", () -> server.requests("timeline/public/capture/hide").size() == hides + 1
                && ProfileDriver.row(list, me.charName) != null && ((RecyclerView) ProfileDriver.row(list, me.charName).findViewById(R.id.recyclerView))
                    .getChildAt(0).findViewById(R.id.hiddenIcon).getVisibility() == View.VISIBLE);
            ProfileDriver.clickButton(own.getView().findViewById(R.id.headerViewRightButton));
            HomeDriver.chooseFromMenu("Feature on Profile");
            // Featuring sets locked to true on the server's capture map.
            AppDriver.idleUntil("the featured capture", () -> Boolean.TRUE.equals(mine.get("locked")));
            ProfileDriver.clickButton(own.getView().findViewById(R.id.headerViewRightButton));
            // Show requests are counted the same way, expecting one more after the menu choice.
            int shows = server.requests("timeline/public/capture/show").size();
            HomeDriver.chooseFromMenu("Show on Timeline");
            AppDriver.idleUntil("the shown capture", () -> server.requests("timeline/public/capture/show").size() == shows + 1);
        }
    }

    /** Taps the first capture of the timeline row and waits for its inspector. */
    static TimelineInspectCaptureFragment inspect(GameActivity activity, View row, String owner) {
        RecyclerView items = row.findViewById(R.id.recyclerView);
        // The row's inner list may still be empty when the row first appears.
        AppDriver.idleUntil("the row's captures", () -> items.getChildCount() > 0);
        ProfileDriver.click(items.getChildAt(0).findViewById(R.id.imageView));
        TimelineInspectCaptureFragment[] found = new TimelineInspectCaptureFragment[1];
        // The wait requires the inspector's view, and requires its name to match the owner. That
        // way an inspector still open from a previous capture is not taken for the new one.
        AppDriver.idleUntil("the inspector", () -> (found[0] = ProfileDriver.find(activity.getHomeFragment(), TimelineInspectCaptureFragment.class)) != null
            && found[0].getView() != null && ProfileDriver.text(found[0].getView(), R.id.charName).equals(owner));
        return found[0];
    }
}
