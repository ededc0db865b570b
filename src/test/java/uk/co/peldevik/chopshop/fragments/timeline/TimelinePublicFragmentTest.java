package uk.co.peldevik.chopshop.fragments.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
import uk.co.peldevik.chopshop.fragments.profiles.ProfileDriver;

@RunWith(RobolectricTestRunner.class)
public class TimelinePublicFragmentTest {

    @Test
    public void timelineFromHomeFollowsLikesCommentsAndReorders() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player me = server.world().player(ProfileDriver.signIn(activity, "Poster"));
            World.Player other = server.world().player(server.addAccount("timeline-" + me.cid, "Spotter"));
            server.addCapture(other.cid, 3, "M3", 30000L);
            server.addCapture(me.cid, 1, "Focus", 3000L);
            server.addCapture(me.cid, 2, "Astra", 2000L);
            RecyclerView list = ProfileDriver.openTimeline(activity).getView().findViewById(R.id.recyclerView);

            View theirs = ProfileDriver.awaitRow(list, other.charName);
            ProfileDriver.click(theirs.findViewById(R.id.followButton));
            ProfileDriver.confirm();
            AppDriver.idleUntil("the follow", () -> me.following.contains(other.cid)
                && ProfileDriver.row(list, other.charName).findViewById(R.id.followingIcon).getVisibility() == View.VISIBLE);
            ProfileDriver.click(ProfileDriver.row(list, other.charName).findViewById(R.id.heartView));
            AppDriver.idleUntil("the like", () -> server.requests("timeline/public/like").size() == 1);
            assertEquals("1", ((android.widget.TextView) ProfileDriver.row(list, other.charName).findViewById(R.id.likesLabel)).getText().toString());

            View mine = ProfileDriver.awaitRow(list, me.charName);
            ProfileDriver.click(mine.findViewById(R.id.commentButton));
            AppDriver.latestMaterialDialog().getInputEditText().setText("Two in a day");
            ProfileDriver.confirm();
            AppDriver.idleUntil("the comment", () -> ProfileDriver.text(ProfileDriver.row(list, me.charName), R.id.messageLabel).equals("Two in a day"));
            ProfileDriver.click(ProfileDriver.row(list, me.charName).findViewById(R.id.sortButton));
            AppDriver.idleUntil("the reorder", () -> server.requests("timeline/public/reorder").size() == 1);
            assertTrue(server.requests("timeline/public/reorder").get(0).get("id") != null);
        }
    }
}
