/*
 * Runs the game activity against the test server, signs in a guest, adds an expired garage and
 * moves one of the player's captures into it, then follows the player through Home. Tapping that
 * car while the garage is expired must start no activity. Tapping the garage's card opens the
 * garage screen, where a priced renew button appears. A renewal that the player cancels in billing
 * must leave the garage expired both in the app's state and on the server. Each step waits through
 * HomeDriver's idle loops until the previous step shows in the UI.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Map;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.state.GarageState;

@RunWith(RobolectricTestRunner.class)
public class GarageRenewTest {

    @Test
    public void expiredGarageKeepsItsCarsShutOpensFromItsCardAndItsUnpaidRenewalRenewsNothing() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Lapsed"));
            World.Garage old = server.world().addGarage(player, "Old Lockup", "subscription", 8);
            // The garage is marked expired on the server before any poll, so the app only ever
            // sees it as expired.
            old.hasExpired = true;
            String uuid = server.addCapture(player.cid, 1, "Escort", 700L);
            // The capture is taken from index 0 of the first garage's list, so this relies on the
            // new capture being the first entry there. It is then given the old garage's id, so
            // the server reports it under that garage.
            Map<String, Object> car = player.garages.get(0).captures.remove(0);
            car.put("garageId", old.id);
            old.captures.add(car);
            // The poll forces a sync now instead of waiting for the schedule, and it ends once
            // GarageState holds the new garage.
            HomeDriver.poll("the expired garage", () -> GarageState.getInstance().getGarage(old.id) != null);
            RecyclerView list = activity.findViewById(R.id.garagePreviewList);
            HomeDriver.idleUntil("its card", () -> {
                // Each round scrolls to the last adapter position, because the new card may lie
                // below the rows on screen. The wait needs both the card and the car view tagged
                // with the capture's UUID to be attached.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return HomeDriver.card(list, "Old Lockup") != null && list.findViewWithTag(UUID.fromString(uuid)) != null;
            });
            // Its cars do not open while it is expired.
            HomeDriver.click(list.findViewWithTag(UUID.fromString(uuid)));
            // Nothing happens to wait for when the car stays shut, so the test idles for two
            // seconds of wall time and then checks that no activity was started for a result.
            long waited = System.currentTimeMillis() + 2000;
            HomeDriver.idleUntil("a while", () -> System.currentTimeMillis() > waited);
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
            HomeDriver.click(HomeDriver.card(list, "Old Lockup"));
            // The garage screen is a GarageFragment in the Home fragment's child manager, and it
            // is usable only once its view exists.
            HomeDriver.idleUntil("the garage", () -> HomeDriver.garage(activity) != null && HomeDriver.garage(activity).getView() != null);
            Button renew = HomeDriver.garage(activity).getView().findViewById(R.id.garageExpiryRenewButton);
            // The button being shown and enabled is taken as the sign that its price has arrived.
            // The text check depends on that price.
            HomeDriver.idleUntil("the renewal's price", () -> renew.isShown() && renew.isEnabled());
            assertEquals("Renew for £0.99", renew.getText().toString());

            // The renewal runs from the server's intent for this garage to billing's flow, which the player leaves unpaid.
            HomeDriver.click(renew);
            // The wait ends on the billing data source's log line for a purchase the user
            // canceled, and not on any UI change.
            HomeDriver.idleUntil("the unpaid result", () -> ShadowLog.getLogsForTag("CS:BillingDataSource").stream()
                .anyMatch(log -> log.msg.equals("onPurchasesUpdated: User canceled the purchase")));
            // The first createIntent request must name the garage SKU and carry the expired
            // garage's id as its metadata.
            GameServer.Request intent = server.requests("premium/createIntent/google").get(0);
            assertEquals("extra_garage", intent.get("sku"));
            assertEquals(String.valueOf(old.id), intent.get("metadata"));
            // The garage must stay expired in both places, so the cancelled flow renewed nothing.
            assertTrue(GarageState.getInstance().getGarage(old.id).isExpired());
            assertTrue(old.hasExpired);
        }
    }
}
