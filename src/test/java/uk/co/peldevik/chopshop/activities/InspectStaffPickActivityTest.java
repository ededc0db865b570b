/*
 * Drives a staff pick from the Home feed into its inspect screen and checks what that screen shows
 * for a car owned by another player. The test adds an account, a capture and a staff pick to the
 * server, signs in as a different player, and scrolls the feed until the pick appears. It taps the
 * pick, builds the inspect activity from the intent the game started, and checks the title, story,
 * hidden owner buttons and author's name. Tapping the name finishes the screen with a result that
 * opens the author's profile. Once the picks are cleared and the app has polled, the same intent
 * closes the screen at once.
 */
package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.GameServer;
import stubs.server.UpgradeRoutes;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.garage.HomeDriver;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileDriver;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.state.StaffPicksState;

@RunWith(RobolectricTestRunner.class)
public class InspectStaffPickActivityTest {

    @Test
    public void aStaffPickOnTheHomeFeedShowsItsStoryItsAuthorsNameOpensTheirProfileAndOnceTakenDownItDoesNotOpen() {
        GameServer server = AppDriver.server();
        int author = server.addAccount(UUID.randomUUID().toString(), "Spotter");
        // The story is stored with bold tags, and the inspect screen is expected to show only its
        // text.
        UpgradeRoutes.addStaffPick(server, author, server.addCapture(author, 2, "Astra", 900L), "Seen at <b>dawn</b>");
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity game = c.get();
            HomeDriver.signIn(game, "Browser");
            RecyclerView feed = game.findViewById(R.id.garagePreviewList);
            // Each pass that finds no pick scrolls the feed 200 px further, so picks placed below
            // the first screen still come into view.
            HomeDriver.idleUntil("the staff picks", () -> {
                if (feed.findViewById(R.id.staffPickImageView) != null) return true;
                feed.scrollBy(0, 200);
                return false;
            });
            // The tap goes to the image's parent view, the one that handles the click.
            HomeDriver.click((View) feed.findViewById(R.id.staffPickImageView).getParent());
            ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(InspectStaffPickActivity.class.getName(), opened.intent.getComponent().getClassName());

            // The inspect screen is built by hand from the intent the game started, because the
            // started intent is only recorded.
            try (ActivityController<InspectStaffPickActivity> i = Robolectric.buildActivity(InspectStaffPickActivity.class, opened.intent).setup()) {
                InspectStaffPickActivity pick = i.get();
                assertEquals("Vauxhall Astra", ((TextView) pick.findViewById(R.id.inspectCaptureHeader).findViewById(R.id.headerViewTitle)).getText().toString());
                assertEquals("08-17", ((TextView) pick.findViewById(R.id.inspectCaptureInfo)).getText().toString());
                assertEquals("Seen at dawn", ((TextView) pick.findViewById(R.id.inspectCaptureStoryTextView)).getText().toString());
                // Another player's car: none of the owner's buttons.
                for (int id : new int[] {R.id.inspectCaptureButton, R.id.inspectCaptureRacingSellButton, R.id.inspectCaptureRacingSpecButton, R.id.inspectCaptureRacingUpgradeButton}) {
                    assertFalse(pick.findViewById(id).isShown());
                }
                TextView name = pick.findViewById(R.id.inspectCaptureCharacterName);
                assertEquals(server.world().player(author).charName, name.getText().toString());
                AppDriver.tap(name);
                // The result is handed back to the game by hand so the game can act on it and open
                // the author's profile.
                assertTrue(pick.isFinishing());
                shadowOf(game).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
            }
            ProfileFragment profile = ProfileDriver.awaitProfile(game);
            assertEquals(server.world().player(author).charName, ProfileDriver.text(profile.getView(), R.id.profileCharNameTextView));

            // Taken down before its screen opens: the screen closes at once. (The game was resumed behind the pick's screen.)
            c.pause().resume();
            UpgradeRoutes.clearStaffPicks(server);
            // Waits until the app's pick state has caught up with the server, so the screen is
            // built against an empty list.
            HomeDriver.poll("the pick taken down", () -> StaffPicksState.getInstance().getPickCount() == 0);
            // Reuses the first intent, which still names the removed pick.
            try (ActivityController<InspectStaffPickActivity> i = Robolectric.buildActivity(InspectStaffPickActivity.class, opened.intent).setup()) {
                assertTrue(i.get().isFinishing());
            }
        } finally {
            // Runs even when an assertion fails, so the pick does not stay on the server.
            UpgradeRoutes.clearStaffPicks(server);
        }
    }
}
