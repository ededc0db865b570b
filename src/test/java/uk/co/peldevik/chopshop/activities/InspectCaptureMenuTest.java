/*
 * Drives the inspect screen's overflow menu end to end against the stub game server. Each test
 * signs a player in on GameActivity, adds a capture to the server's world, opens
 * InspectCaptureActivity with the intent the home thumbnail would launch, and picks entries
 * through the header's right button. Outcomes are checked on both sides: in the screen's views and
 * toasts, and in the server's request log and the player's garage and money. Results the inspect
 * screen sets are handed to GameActivity with receiveResult, so the game's own handling of a sale
 * or a dismissal runs as it would after the screen finishes.
 */
package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

@RunWith(RobolectricTestRunner.class)
public class InspectCaptureMenuTest {

    @Test
    public void pricedCarIsSharedGetsARacingSpecAndOnceUpgradedIsSoldAfterTheServerSaysWhatTheSaleInvolves() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity game = c.get();
            World.Player player = InspectCaptureActivityTest.signIn(game, "Sharer");
            // The capture map is taken straight from the server world after addCapture, so later
            // puts on it change what the server reports next.
            String uuid = server.addCapture(player.cid, 3, "M3", 24000L);
            Map<String, Object> capture = player.garages.get(0).captures.get(0);
            ShadowActivity.IntentForResult opened = InspectCaptureActivityTest.pressThumbnail(game, uuid);
            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, opened.intent).setup()) {
                InspectCaptureActivity inspect = i.get();
                menu(inspect, "Share to Timeline");
                assertEquals("Shared to the timeline.", ShadowToast.getTextOfLatestToast());
                // The toast appears at once, but the server records the uuid only when the request
                // completes, so the test waits for that separately.
                HomeDriver.idleUntil("the share", () -> server.home.shared.contains(uuid));

                menu(inspect, "Request Racing Spec");
                HomeDriver.idleUntil("the racing pane", () -> inspect.findViewById(R.id.inspectCaptureRacingView).getVisibility() == View.VISIBLE);
                // The spec tier matches the tier 3 the capture was added with, and the pane labels
                // it T3.
                assertEquals(3, ((Map<?, ?>) capture.get("spec")).get("spec_tier"));
                assertEquals("T3", ((android.widget.TextView) inspect.findViewById(R.id.inspectCaptureRacingMessage)).getText().toString());

                // Flagging the capture on the server and touching the garages makes the sale need
                // confirmation; the poll waits until GarageState reflects the flag, because the
                // sell button's path depends on it.
                capture.put("requiresSellConfirm", true);
                server.touch(player.cid, "garages");
                HomeDriver.poll("the upgraded car", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)).requiresSaleConfirmation());
                HomeDriver.click(inspect.findViewById(R.id.inspectCaptureRacingSellButton).findViewById(R.id.button));
                // With the flag set, pressing sell first asks garages/confirmSellCars and shows
                // the server's text in a dialog instead of selling directly.
                HomeDriver.idleUntil("the server's word", () -> AppDriver.latestMaterialDialog() != null);
                assertEquals(uuid, server.requests("garages/confirmSellCars").get(0).get("sellUUID"));
                MaterialDialog dialog = AppDriver.latestMaterialDialog();
                assertEquals("Selling this car also sells its upgrades. Sell it for £24,000?", dialog.getContentView().getText().toString());
                AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
                // Confirming does not sell from this screen: it sets a result carrying the uuid
                // under sellPricedItem, and the game must receive that result to make the sale.
                Intent result = shadowOf(inspect).getResultIntent();
                assertEquals(UUID.fromString(uuid), result.getSerializableExtra("sellPricedItem"));
                shadowOf(game).receiveResult(opened.intent, Activity.RESULT_OK, result);
            }
            HomeDriver.idleUntil("the sale", () -> player.garages.get(0).captures.isEmpty());
            // 29000 is the 24000 price added to the 5000 the player starts with, the same start
            // that the upgrade tests' 4750 after a £250 fitting implies.
            assertEquals(29000, player.money);
        }
    }

    @Test
    public void hiddenCarAsksForARecheckOnceAndIsDismissed() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity game = c.get();
            World.Player player = InspectCaptureActivityTest.signIn(game, "Hidden");
            String uuid = server.addCapture(player.cid, 1, "Ka", null);
            Map<String, Object> capture = player.garages.get(0).captures.get(0);
            // A hidden capture with a reason is what offers Request Recheck in the menu.
            capture.put("hidden", true);
            capture.put("hidden_reason", "No car in the photo");
            ShadowActivity.IntentForResult opened = InspectCaptureActivityTest.pressThumbnail(game, uuid);
            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, opened.intent).setup()) {
                InspectCaptureActivity inspect = i.get();
                menu(inspect, "Request Recheck");
                MaterialDialog dialog = AppDriver.latestMaterialDialog();
                dialog.getInputEditText().setText("It is a Ka, behind the van");
                // The condition is already true, so this only lets pending UI work run, and the
                // dialog has taken in the typed text before its positive button is tapped.
                HomeDriver.idleUntil("input check", () -> true);
                AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));
                // The menu goes once the screen has the car's new state.
                HomeDriver.idleUntil("the recheck", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)).hasRequestedRecheck()
                        && header(inspect).getRightButton().getVisibility() == View.GONE);
                // The typed text reaches the server unchanged as the recheck request's message
                // field.
                assertEquals("It is a Ka, behind the van", server.requests("captures/requestRecheck").get(0).get("message"));

                // For a hidden car the main button dismisses it, setting a result with the uuid
                // under dismissHiddenItem.
                AppDriver.tap(inspect.findViewById(R.id.inspectCaptureButton));
                Intent result = shadowOf(inspect).getResultIntent();
                assertEquals(UUID.fromString(uuid), result.getSerializableExtra("dismissHiddenItem"));
                shadowOf(game).receiveResult(opened.intent, Activity.RESULT_OK, result);
            }
            // Receiving the result makes the game call garages/dismissCars, which empties the
            // server garage; the app's GarageState forgets the car only afterwards, hence the
            // separate wait.
            HomeDriver.idleUntil("the dismissal", () -> player.garages.get(0).captures.isEmpty());
            assertFalse(server.requests("garages/dismissCars").isEmpty());
            HomeDriver.idleUntil("the car gone", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)) == null);
        }
    }

    @Test
    public void menuSharesOnlyCarsPricedWithin12HoursAndRechecksHiddenOnesWithinAMonthAndAnUnconfirmedSaleDoesNotHappen() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity game = c.get();
            World.Player player = InspectCaptureActivityTest.signIn(game, "Oldtimer");
            // Capture timestamps here are in seconds, so milliseconds are divided by 1000.
            long now = System.currentTimeMillis() / 1000;
            String priced = server.addCapture(player.cid, 3, "M5", 30000L);
            // 13 * 3600 seconds is 13 hours ago, one hour past the 12 within which a priced car
            // can be shared; the map returned by makeRacingVehicle is the one given
            // valued_timestamp.
            stubs.server.PaddockRoutes.makeRacingVehicle(player.garages.get(0).captures.get(0), 9, 3).put("valued_timestamp", now - 13 * 3600);
            player.garages.get(0).captures.get(0).put("requiresSellConfirm", true);
            String hidden = server.addCapture(player.cid, 1, "Ka", null);
            Map<String, Object> capture = player.garages.get(0).captures.get(1);
            capture.put("hidden", true);
            // 31 * 86400 seconds is 31 days ago, past the month within which a hidden car can be
            // rechecked.
            capture.put("timestamp", now - 31 * 86400);
            // Neither car has any menu entry left, so the header's menu button is gone for both.
            for (String uuid : new String[] {priced, hidden}) {
                try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class,
                        InspectCaptureActivityTest.pressThumbnail(game, uuid).intent).setup()) {
                    assertEquals(View.GONE, header(i.get()).getRightButton().getVisibility());
                }
            }

            // Gone meanwhile (e.g. sold on another device): the server does not confirm the sale and nothing is sold.
            player.garages.get(0).captures.remove(0);
            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class,
                    InspectCaptureActivityTest.pressThumbnail(game, priced).intent).setup()) {
                HomeDriver.click(i.get().findViewById(R.id.inspectCaptureRacingSellButton).findViewById(R.id.button));
                // The wait lasts at least 1500 ms and until the confirm request is logged, so a
                // wrongly shown dialog or finish would have time to appear before the checks.
                long waited = System.currentTimeMillis() + 1500;
                HomeDriver.idleUntil("the refusal", () -> System.currentTimeMillis() > waited && !server.requests("garages/confirmSellCars").isEmpty());
                assertEquals(View.GONE, i.get().findViewById(R.id.racingSellLoadingOverlay).getVisibility());
                assertTrue(AppDriver.latestMaterialDialog() == null && !i.get().isFinishing());
            }
            // No garages/sellCars request shows the refusal stopped the sale itself, not just the
            // UI.
            assertTrue(server.requests("garages/sellCars").isEmpty());
        }
    }

    static HeaderView header(InspectCaptureActivity inspect) {
        return inspect.findViewById(R.id.inspectCaptureHeader);
    }

    /**
     * Opens the header's menu by clicking the first child of its right button, then picks the
     * entry by its visible text.
     */
    static void menu(InspectCaptureActivity inspect, String entry) {
        HomeDriver.click(header(inspect).getRightButton().getChildAt(0));
        HomeDriver.chooseFromMenu(entry);
    }
}
