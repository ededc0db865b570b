package uk.co.peldevik.chopshop.fragments.profiles;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void statBarOpensOwnProfileWithItsStatsAndTimelineTab() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            int cid = ProfileDriver.signIn(activity, "Viewer");
            server.world().player(cid).bio = "Hatchbacks only";
            server.addCapture(cid, 1, "Fiesta", 1200L);
            server.addCapture(cid, 2, "Corsa", 900L);
            ProfileFragment profile = ProfileDriver.openOwnProfile(activity);

            RecyclerView list = profile.getView().findViewById(R.id.recyclerView);
            assertEquals("Viewer#" + (1000 + cid), ((TextView) profile.getView().findViewById(R.id.profileCharNameTextView)).getText().toString());
            AppDriver.idleUntil("the bio", () -> ProfileDriver.text(profile, R.id.profileBioTextView).equals("Hatchbacks only"));
            assertEquals("2", ProfileDriver.text(profile, R.id.profileStatCapturesTextView));

            list.scrollToPosition(0);
            AppDriver.idleUntil("the tabs", () -> list.findViewById(R.id.profileTabButtonTimeline) != null);
            ProfileDriver.click(list.findViewById(R.id.profileTabButtonTimeline));
            AppDriver.idleUntil("the timeline pane", () -> list.findViewById(R.id.charName) != null);
            assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        }
    }
}
