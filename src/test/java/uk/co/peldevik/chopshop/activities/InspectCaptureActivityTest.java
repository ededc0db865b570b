/*
 * Follows a capture from its thumbnail on the home feed into InspectCaptureActivity and back. It
 * covers selling, refusing a locked car, removing an unpriced one, and which buttons a plain or a
 * racing car shows. Each test adds a capture on the stub server, and pressThumbnail waits for a
 * poll to show it and then presses it. The test then builds InspectCaptureActivity from the intent
 * the game started for a result. Where the outcome must reach the game, the inspect screen's
 * result goes back through receiveResult, and the test waits for the garage or server state to
 * change.
 */
package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import java.util.Map;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.garage.HomeDriver;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.state.GarageState;

@RunWith(RobolectricTestRunner.class)
public class InspectCaptureActivityTest {

    @Test
    public void thumbnailOpensTheCaptureWhichIsSoldWithTheResultTheListReads() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity game = c.get();
            World.Player player = signIn(game, "Inspector");
            // The 1200L given here is the value that the inspect screen shows as £1,200 and that
            // the sell dialog offers.
            String uuid = server.addCapture(player.cid, 1, "Fiesta", 1200L);
            ShadowActivity.IntentForResult opened = pressThumbnail(game, uuid);
            assertEquals(InspectCaptureActivity.class.getName(), opened.intent.getComponent().getClassName());

            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, opened.intent).setup()) {
                InspectCaptureActivity inspect = i.get();
                assertEquals("Valued at £1,200", ((TextView) inspect.findViewById(R.id.inspectCaptureMessage)).getText().toString());
                AppDriver.tap(inspect.findViewById(R.id.inspectCaptureButton));
                HomeDriver.idleUntil("the sell dialog", () -> AppDriver.latestMaterialDialog() != null);
                assertEquals("Sell this car for £1,200?", AppDriver.latestMaterialDialog().getContentView().getText().toString());
                AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));

                // Confirming the sale finishes the inspect screen with RESULT_OK, naming the
                // capture's UUID and its first garage's id. That intent is then handed to the game
                // through receiveResult, as the system would do when the screen closes.
                assertTrue(inspect.isFinishing());
                Intent result = shadowOf(inspect).getResultIntent();
                assertEquals(Activity.RESULT_OK, shadowOf(inspect).getResultCode());
                assertEquals(UUID.fromString(uuid), result.getSerializableExtra("sellPricedItem"));
                assertEquals(player.garages.get(0).id, result.getIntExtra("garageID", 0));
                shadowOf(game).receiveResult(opened.intent, Activity.RESULT_OK, result);
            }
            // The sale is complete once GarageState no longer holds the item; 6200 is this
            // player's money in the stub world afterwards.
            HomeDriver.idleUntil("the sale", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)) == null);
            assertEquals(6200, player.money);
        }
    }

    @Test
    public void aLockedCarIsNotSoldAndAnUnpricedOneIsRemoved() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity game = c.get();
            World.Player player = signIn(game, "Locksmith");
            String locked = server.addCapture(player.cid, 1, "Focus", 900L);
            String unpriced = server.addCapture(player.cid, 2, "Corsa", null);
            // captures.get(0) is the first capture added, the Focus, so the lock is set directly
            // in the stub world's data for that car.
            Map<String, Object> capture = player.garages.get(0).captures.get(0);
            capture.put("locked", true);

            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, pressThumbnail(game, locked).intent).setup()) {
                AppDriver.tap(i.get().findViewById(R.id.inspectCaptureButton));
                assertEquals("This car is locked.", ShadowToast.getTextOfLatestToast());
                // Tapping a locked car only shows a toast; the screen stays open.
                assertTrue(!i.get().isFinishing());
            }
            HomeDriver.idleUntil("the inspect press gap", () -> true);
            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, pressThumbnail(game, unpriced).intent).setup()) {
                AppDriver.tap(i.get().findViewById(R.id.inspectCaptureButton));
                HomeDriver.idleUntil("the remove dialog", () -> AppDriver.latestMaterialDialog() != null);
                AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
                // An unpriced car is removed rather than sold, and its UUID comes back under
                // removeUnpricedItem.
                assertEquals(UUID.fromString(unpriced), shadowOf(i.get()).getResultIntent().getSerializableExtra("removeUnpricedItem"));
            }
            // Only the Focus is left, and no sellCars request came from this player, so neither
            // car was sold.
            HomeDriver.idleUntil("the removal", () -> player.garages.get(0).captures.size() == 1);
            assertTrue(server.requests("garages/sellCars").stream().noneMatch(r -> r.cid == player.cid));
            assertEquals(locked, player.garages.get(0).captures.get(0).get("uuid"));
        }
    }

    @Test
    public void homeThumbnailsStillOpenAfterARacingSpecIsAskedOnTheInspectScreen() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity game = c.get();
            World.Player player = signIn(game, "Returner");
            String uuid = server.addCapture(player.cid, 3, "M3", 24000L);
            ShadowActivity.IntentForResult opened = pressThumbnail(game, uuid);
            // The thumbnails live in an inner RecyclerView, the parent of the tagged view. Its
            // adapter is kept so the test can tell when the feed replaces it.
            RecyclerView thumbnails = (RecyclerView) ((RecyclerView) game.findViewById(R.id.garagePreviewList)).findViewWithTag(UUID.fromString(uuid)).getParent();
            RecyclerView.Adapter<?> before = thumbnails.getAdapter();
            // As on a device, the game stops under the inspect screen and comes back when it closes.
            c.pause().stop();
            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, opened.intent).setup()) {
                InspectCaptureActivity inspect = i.get();
                // The first child of the header's right button opens the menu that holds Request
                // Racing Spec.
                AppDriver.tap(InspectCaptureMenuTest.header(inspect).getRightButton().getChildAt(0));
                HomeDriver.chooseFromMenu("Request Racing Spec");
                HomeDriver.idleUntil("the racing pane", () -> inspect.findViewById(R.id.inspectCaptureRacingView).getVisibility() == View.VISIBLE);
                inspect.onBackPressed();
                assertTrue(inspect.isFinishing());
                // Back finishes the inspect screen, and whatever result it set is passed to the
                // game.
                shadowOf(game).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(inspect).getResultIntent());
            }
            // The game restarts and resumes only after the inspect screen has closed and its
            // result has been delivered.
            c.restart().resume();
            // The garage's change reached the home feed: its thumbnails have a new adapter.
            HomeDriver.idleUntil("the new adapter", () -> thumbnails.getAdapter() != before);
            // Pressing the same capture again, in the rebuilt list, must still start the inspect
            // screen.
            assertEquals(InspectCaptureActivity.class.getName(), pressThumbnail(game, uuid).intent.getComponent().getClassName());
        }
    }

    @Test
    public void theRacingButtonsShowForARacingCarOnlyAndThePlainSellButtonForAPlainOne() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity game = c.get();
            World.Player player = signIn(game, "Two Cars");
            String plain = server.addCapture(player.cid, 1, "Fiesta", 1200L);
            String racing = server.addCapture(player.cid, 3, "M3", 24000L);
            // The second capture, the M3, is made a racing vehicle in the stub world, and the
            // Fiesta is left plain.
            stubs.server.PaddockRoutes.makeRacingVehicle(player.garages.get(0).captures.get(1), 9, 3);
            int[] racingButtons = {R.id.inspectCaptureRacingSellButton, R.id.inspectCaptureRacingSpecButton, R.id.inspectCaptureRacingUpgradeButton};
            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, pressThumbnail(game, plain).intent).setup()) {
                // A plain car shows none of the three racing buttons, and its own sell button can
                // be scrolled to and tapped.
                for (int id : racingButtons) assertFalse(i.get().findViewById(id).isShown());
                AppDriver.scrollTo(i.get().findViewById(R.id.inspectCaptureButton));
                AppDriver.checkTappable(i.get().findViewById(R.id.inspectCaptureButton));
            }
            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, pressThumbnail(game, racing).intent).setup()) {
                assertFalse(i.get().findViewById(R.id.inspectCaptureButton).isShown());
                for (int id : racingButtons) {
                    AppDriver.scrollTo(i.get().findViewById(id));
                    // Each racing button is a container, and the part that must be tappable is its
                    // inner view with id button.
                    AppDriver.checkTappable(i.get().findViewById(id).findViewById(R.id.button));
                }
            }
        }
    }

    /**
     * Returns the stub world's record for the player just signed in, so a test can edit its
     * captures or read its money directly.
     */
    static World.Player signIn(GameActivity game, String name) {
        return AppDriver.server().world().player(HomeDriver.signIn(game, name));
    }

    /** Lets a poll deliver the capture, then presses its thumbnail on the home feed; returns the activity it starts. */
    static ShadowActivity.IntentForResult pressThumbnail(GameActivity game, String uuid) {
        // Polling is set eager so that the capture just added on the server can reach the feed
        // while the test waits.
        PollJobService.pollEagerly(true);
        RecyclerView list = game.findViewById(R.id.garagePreviewList);
        HomeDriver.idleUntil("the thumbnail", () -> {
            // Each check scrolls to the last item, so a thumbnail at the end of the list gets
            // bound and can be found by its UUID tag.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.findViewWithTag(UUID.fromString(uuid)) != null;
        });
        View thumbnail = list.findViewWithTag(UUID.fromString(uuid));
        // This wait is in wall-clock time: more than 1.1 s must pass from this point before the
        // press.
        long gap = System.currentTimeMillis() + 1100;
        HomeDriver.idleUntil("a gap after the last press", () -> System.currentTimeMillis() > gap);
        HomeDriver.click(thumbnail);
        // peek leaves the started intent in place, and get takes it, so the next call waits for a
        // new start of its own.
        HomeDriver.idleUntil("the inspect screen", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        return shadowOf(game).getNextStartedActivityForResult();
    }
}
