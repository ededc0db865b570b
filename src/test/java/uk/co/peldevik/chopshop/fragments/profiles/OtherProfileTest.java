/*
 * A Robolectric test that visits another player's profile from the public timeline. It signs in a
 * visitor, adds a second account with one capture and opens the timeline. It then waits for the
 * row carrying that account's name and opens the profile from it. It checks that the name doesn't
 * overlap the close button. Through the right button's menu it then follows, unfollows and
 * reports, each confirmed in a dialog. Each step is checked both in the profile's data model and
 * on the stub server: the visitor's following set and the recorded report request.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {

    @Test
    public void timelineAuthorOpensTheirProfileToFollowUnfollowAndReport() throws Exception {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player me = server.world().player(ProfileDriver.signIn(activity, "Visitor"));
            // addAccount returns the new cid; its first argument is built from the visitor's cid.
            World.Player other = server.world().player(server.addAccount("visited-" + me.cid, "Visited"));
            server.addCapture(other.cid, 2, "Mokka", 1500L);
            RecyclerView list = ProfileDriver.openTimeline(activity).getView().findViewById(R.id.recyclerView);

            // awaitRow scrolls the list down 300 pixels each time it misses, until a row whose
            // charName reads the other player's name is laid out.
            ProfileDriver.click(ProfileDriver.awaitRow(list, other.charName).findViewById(R.id.charName));
            ProfileFragment profile = ProfileDriver.awaitProfile(activity);
            assertEquals(other.charName, ProfileDriver.text(profile.getView(), R.id.profileCharNameTextView));
            // The on-screen rectangles of the name and the close button must not intersect.
            assertFalse(android.graphics.Rect.intersects(AppDriver.onScreen(profile.getView().findViewById(R.id.profileCharNameTextView)),
                    AppDriver.onScreen(profile.getView().findViewById(R.id.profileButtonClose))));

            // drawn checks that the button shows profile_button_menu and is labelled Menu, then
            // returns it so it can be clicked.
            ProfileDriver.click(ProfileDriver.drawn(profile.getView().findViewById(R.id.profileButtonRight), R.drawable.profile_button_menu, "Menu"));
            HomeDriver.chooseFromMenu("Follow");
            ProfileDriver.confirm();
            AppDriver.idleUntil("the follow", () -> profile.dataModel.timeline.followingCids.contains(other.cid));
            // The server's following set must hold exactly the other player's cid and nothing
            // else.
            assertEquals(java.util.Set.of(other.cid), me.following);
            ProfileDriver.click(profile.getView().findViewById(R.id.profileButtonRight));
            HomeDriver.chooseFromMenu("Unfollow");
            ProfileDriver.confirm();
            AppDriver.idleUntil("the unfollow", () -> profile.dataModel.timeline.followingCids.isEmpty() && me.following.isEmpty());
            ProfileDriver.click(profile.getView().findViewById(R.id.profileButtonRight));
            HomeDriver.chooseFromMenu("Report");
            ProfileDriver.confirm();
            AppDriver.idleUntil("the report", () -> server.requests("profiles/report").size() == 1);
            // The reported cid is sent as a string, so it is compared with String.valueOf.
            assertEquals(String.valueOf(other.cid), server.requests("profiles/report").get(0).get("cid"));
        }
    }
}
