/*
 * Checks two cards on the home feed against the stub server. The first is the app message banner,
 * which opens its link through a view intent and hides when closed, together with the feed's
 * garage card showing its capture and money. The second is the tutorial card, whose dismiss button
 * asks for confirmation before a single dismiss request is sent. Server state is changed in the
 * World records and announced with server.touch for the given area. The test then waits for the
 * views to follow.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.UUID;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import stubs.server.Json;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.state.TutorialState;

@RunWith(RobolectricTestRunner.class)
public class GarageListFragmentTest {

    @Test
    public void homeFeedShowsTheGarageWithItsCaptureAndTheBannerOpensItsLinkAndCloses() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            int cid = HomeDriver.signIn(activity, "Lister");
            String uuid = server.addCapture(cid, 1, "Fiesta", 1200L);
            // The banner message carries an info style, a text and a link. The "messaging" touch
            // below is what the test relies on for the app to pick it up.
            server.world().player(cid).appMessage = Json.obj("style", "info", "text", "Servers down at 6", "url", "https://example.com/news");
            server.touch(cid, "messaging");
            View banner = activity.findViewById(R.id.appMessage);
            HomeDriver.poll("the banner", () -> banner.getVisibility() == View.VISIBLE);

            assertEquals("Servers down at 6", ((TextView) activity.findViewById(R.id.appMessageText)).getText().toString());
            HomeDriver.click(banner);
            // Robolectric records started activities instead of launching them, so the click's
            // view intent can be read back here.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://example.com/news", opened.getDataString());
            HomeDriver.click(activity.findViewById(R.id.appMessageCloseContainer));
            // There is no wait after the close click, so the banner must already be gone by the
            // time the click returns.
            assertEquals(View.GONE, banner.getVisibility());

            RecyclerView list = activity.findViewById(R.id.garagePreviewList);
            // The feed is scrolled to its end so the garage row holding the capture is laid out
            // before its thumbnail is looked for.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Thumbnails are tagged with UUID objects and findViewWithTag compares tags with
            // equals, so the string from addCapture is parsed first.
            HomeDriver.idleUntil("the capture's thumbnail", () -> list.findViewWithTag(UUID.fromString(uuid)) != null);
            assertEquals("My Garage", ((TextView) list.findViewById(R.id.garageName)).getText().toString());
            // A value of 1200 is shown with a grouping comma, as "1,200".
            assertEquals("1,200", ((TextView) list.findViewById(R.id.garageMoney)).getText().toString());
        }
    }

    @Test
    public void skippingTheTutorialAsksFirstThenTheCardGoes() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Skipper"));
            // All three tutorial steps are marked done before the "tutorial" touch, and the test
            // then expects the card's dismiss button to be visible.
            for (String step : new String[] {"CAPTURE_VEHICLE", "VALUE_VEHICLE", "MATCHMAKING_RACE"}) player.tutorialSteps.put(step, true);
            server.touch(player.cid, "tutorial");
            RecyclerView list = activity.findViewById(R.id.garagePreviewList);
            HomeDriver.poll("the dismiss button", () -> list.findViewById(R.id.dismissButton) != null
                && list.findViewById(R.id.dismissButton).getVisibility() == View.VISIBLE);

            HomeDriver.click(list.findViewById(R.id.dismissButton));
            MaterialDialog confirm = AppDriver.latestMaterialDialog();
            assertEquals("Are you sure you want to skip the rest of the tutorial?", confirm.getContentView().getText().toString());
            AppDriver.tap(confirm.getActionButton(DialogAction.POSITIVE));
            HomeDriver.poll("the tutorial card to go", () -> !TutorialState.getInstance().tutorialIsPresent()
                && list.findViewById(R.id.dismissButton) == null);
            // Requests are filtered to this player's cid and must number exactly one, so a skip
            // that sent the dismiss twice would fail here.
            assertEquals(1, server.requests("tutorial/dismiss").stream().filter(r -> r.cid == player.cid).count());
        }
    }
}
