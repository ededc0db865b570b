package uk.co.peldevik.chopshop.fragments.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Map;
import java.util.UUID;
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
import uk.co.peldevik.chopshop.state.GarageState;

@RunWith(RobolectricTestRunner.class)
public class GarageRenewTest {

    @Test
    public void expiredGarageKeepsItsCarsShutOpensFromItsCardAndUnpaidBillingRenewsNothing() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Lapsed"));
            World.Garage old = server.world().addGarage(player, "Old Lockup", "subscription", 8);
            old.hasExpired = true;
            String uuid = server.addCapture(player.cid, 1, "Escort", 700L);
            Map<String, Object> car = player.garages.get(0).captures.remove(0);
            car.put("garageId", old.id);
            old.captures.add(car);
            HomeDriver.poll("the expired garage", () -> GarageState.getInstance().getGarage(old.id) != null);
            RecyclerView list = activity.findViewById(R.id.garagePreviewList);
            HomeDriver.idleUntil("its card", () -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return HomeDriver.card(list, "Old Lockup") != null && list.findViewWithTag(UUID.fromString(uuid)) != null;
            });
            // Its cars do not open while it is expired.
            HomeDriver.click(list.findViewWithTag(UUID.fromString(uuid)));
            long waited = System.currentTimeMillis() + 2000;
            HomeDriver.idleUntil("a while", () -> System.currentTimeMillis() > waited);
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
            HomeDriver.click(HomeDriver.card(list, "Old Lockup"));
            HomeDriver.idleUntil("the garage", () -> HomeDriver.garage(activity) != null && HomeDriver.garage(activity).getView() != null);
            View renew = HomeDriver.garage(activity).getView().findViewById(R.id.garageExpiryRenewButton);
            assertEquals(View.VISIBLE, renew.getVisibility());
            assertFalse(renew.isEnabled());

            GarageMenuTest.menu(HomeDriver.garage(activity), "Renew Garage");
            HomeDriver.idleUntil("a while", () -> true);
            assertTrue(server.requests("premium/createIntent/google").isEmpty());
            assertTrue(GarageState.getInstance().getGarage(old.id).isExpired());
            assertTrue(old.hasExpired);
        }
    }
}
