package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import androidx.fragment.app.DialogFragment;
import com.afollestad.materialdialogs.DialogAction;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.PaddockRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.PaddocksFragment;
import uk.co.peldevik.chopshop.state.PaddockState;

@RunWith(RobolectricTestRunner.class)
public class PaddocksFragmentTest {

    @Test
    public void paddockGetsNitrousAndTyresThenIsClearedAndChangesTier() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Paddocker");
            player.nitrous = 3;
            Map<String, Object> paddock = RacingDriver.vehicleInSlot(server, player, 0);
            int id = (Integer) paddock.get("id");
            PaddocksFragment screen = RacingDriver.openPaddock(activity);

            View slot = screen.getView().findViewById(R.id.slot1);
            RacingDriver.click(slot.findViewById(R.id.nitrousToggle));
            RacingDriver.click(slot.findViewById(R.id.nitrousIncrement));
            RacingDriver.click(slot.findViewById(R.id.nitrousIncrement));
            RacingDriver.click(slot.findViewById(R.id.switchTyreButton));
            DialogFragment tyres = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("dialog_select_tyre");
            RacingDriver.click(tyres.getDialog().findViewById(R.id.tyreRowPer).findViewById(R.id.button));
            AppDriver.idleUntil("the tyres", () -> !tyres.isAdded());
            assertEquals(4 | 2, tyre(player, "PER"));
            c.pause();
            AppDriver.idleUntil("the nitrous", () -> ((List<?>) paddock.get("nitrous")).get(0).equals(2));
            c.resume();

            RacingDriver.click(screen.getView().findViewById(R.id.clearPaddockButton));
            AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
            AppDriver.idleUntil("the cleared paddock", () -> PaddockState.getInstance().getPaddockById(id).getVehicleCount() == 0);
            assertNull(((List<?>) paddock.get("vehicles")).get(0));

            RacingDriver.click(screen.getView().findViewById(R.id.switchTierButton));
            DialogFragment tiers = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("dialog_select_tier");
            RacingDriver.click(tiers.getDialog().findViewById(R.id.selectTier2));
            AppDriver.idleUntil("the new tier", () -> PaddockState.getInstance().getPaddockById(id).tier == 2);
            assertEquals("SWITCH_PADDOCK_TIER", RacingDriver.requests(player, "paddock/checkPaddockStatusForAction").get(1).get("action"));
        }
    }

    @Test
    public void nitrousStopsAtWhatIsOwnedAndARepairingPaddockKeepsItsTierAndVehicles() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Repairing");
            player.nitrous = 1;
            Map<String, Object> paddock = PaddockRoutes.racing(player).paddocks.get(0);
            paddock.put("status", 60);
            paddock.put("service_complete_at", System.currentTimeMillis() / 1000 + 3600);
            RacingDriver.vehicleInSlot(server, player, 0);
            PaddocksFragment screen = RacingDriver.openPaddock(activity);

            View slot = screen.getView().findViewById(R.id.slot1);
            RacingDriver.click(slot.findViewById(R.id.nitrousToggle));
            RacingDriver.click(slot.findViewById(R.id.nitrousIncrement));
            assertFalse(slot.findViewById(R.id.nitrousIncrement).isEnabled());

            String refused = activity.getString(R.string.paddock_change_tier_reject_repairing);
            for (int button : new int[] {R.id.switchTierButton, R.id.clearPaddockButton}) {
                ShadowToast.reset();
                RacingDriver.click(screen.getView().findViewById(button));
                assertEquals(refused, ShadowToast.getTextOfLatestToast());
            }
            c.pause();
            AppDriver.idleUntil("the nitrous", () -> ((List<?>) paddock.get("nitrous")).get(0).equals(1));
            assertEquals(0, RacingDriver.requests(player, "paddock/checkPaddockStatusForAction").size());
            assertEquals(1, PaddockRoutes.racing(player).paddocks.get(0).get("tier"));
        }
    }

    @SuppressWarnings("unchecked")
    static int tyre(World.Player player, String abbr) {
        Map<String, Object> racing = (Map<String, Object>) player.garages.get(0).captures.get(0).get("racing");
        return ((Number) ((Map<String, Object>) ((List<?>) racing.get("tyres")).get(0)).get(abbr)).intValue();
    }
}
