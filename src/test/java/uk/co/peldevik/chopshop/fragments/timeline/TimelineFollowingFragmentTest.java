/*
 * Checks the timeline's following tab against the stub server. A signed-in player follows two new
 * accounts, opens the list, and unfollows one through its row menu. The server-side following set
 * is both the setup and the final check. rowNamed finds a row by the start of its name.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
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
public class TimelineFollowingFragmentTest {

    @Test
    public void followingTabListsFollowedPlayersAndUnfollows() throws Exception {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player me = server.world().player(ProfileDriver.signIn(activity, "Follower"));
            // The account keys include the player's cid, so they differ between characters.
            World.Player kept = server.world().player(server.addAccount("kept-" + me.cid, "Kept"));
            World.Player dropped = server.world().player(server.addAccount("dropped-" + me.cid, "Dropped"));
            me.following.add(kept.cid);
            me.following.add(dropped.cid);
            // Only the player's own following set is checked at the end; Dropped following back
            // does not put the player's cid in it.
            dropped.following.add(me.cid);
            TimelinePublicFragment timeline = ProfileDriver.openTimeline(activity);

            ProfileDriver.clickButton(timeline.getParentFragment().getView().findViewById(R.id.followingButton));
            // A one-slot array lets the wait's lambda keep the fragment it found.
            TimelineFollowingFragment[] following = new TimelineFollowingFragment[1];
            AppDriver.idleUntil("the following list", () -> (following[0] = ProfileDriver.find(activity.getHomeFragment(), TimelineFollowingFragment.class)) != null
                && ((RecyclerView) following[0].getView().findViewById(R.id.recyclerView)).getChildCount() >= 2);
            RecyclerView list = following[0].getView().findViewById(R.id.recyclerView);
            ProfileDriver.click(rowNamed(list, "Dropped").findViewById(R.id.menuButton));
            HomeDriver.chooseFromMenu("Unfollow");
            ProfileDriver.confirm();
            // The unfollow counts once the server set drops the account and its row leaves the
            // list.
            AppDriver.idleUntil("the unfollow", () -> !me.following.contains(dropped.cid) && rowNamed(list, "Dropped") == null);
            assertEquals(java.util.Set.of(kept.cid), me.following);
        }
    }

    static android.view.View rowNamed(RecyclerView list, String name) {
        // Scans only the rows the list has laid out, and returns the first whose name starts with
        // the given text, or null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ProfileDriver.text(list.getChildAt(i), R.id.name).startsWith(name)) return list.getChildAt(i);
        }
        return null;
    }
}
