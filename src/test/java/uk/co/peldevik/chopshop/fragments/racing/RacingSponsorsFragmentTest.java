package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.PaddockRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.sponsors.RacingSponsorsFragment;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.SponsorsState;

@RunWith(RobolectricTestRunner.class)
public class RacingSponsorsFragmentTest {

    @Test
    public void sponsorMoneyIsClaimedOnlyFromItsThresholdAndNitrousForIncomingRacesIsSwitchedOff() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Sponsored");
            PaddockRoutes.racing(player).sponsorMoney[0] = 1500;
            PaddockRoutes.racing(player).sponsorMoney[1] = 100;
            player.touch("sponsors");
            RacingDriver.poll("the sponsor money", () -> SponsorsState.getInstance().getSponsorshipForTier(1).moneyValue == 1500);
            RacingDriver.click(activity, R.id.sponsorsBox);
            View view = RacingDriver.screen(activity, RacingSponsorsFragment.class).getView();
            AppDriver.idleUntil("the activity", () -> !RacingDriver.requests(player, "sponsors/activity").isEmpty());

            View tier1 = view.findViewById(R.id.tier1).findViewById(R.id.claimButton);
            AppDriver.idleUntil("the claimable tier", tier1::isEnabled);
            assertFalse(view.findViewById(R.id.tier2).findViewById(R.id.claimButton).isEnabled());
            RacingDriver.click(tier1);
            AppDriver.idleUntil("the money", () -> PlayerState.getInstance().getMoney() == 6500);
            AppDriver.idleUntil("the claimed tier", () -> !tier1.isEnabled());

            SwitchCompat nitrous = view.findViewById(R.id.toggleNitrous);
            assertTrue(nitrous.isChecked());
            RacingDriver.tap(nitrous);
            AppDriver.idleUntil("nitrous off", () -> !RacingState.getInstance().mayUseNitrousForIncomingMatchmadeRaces());
            assertEquals("off", RacingDriver.requests(player, "race/matchmaking/setUseNitrousIn").get(0).get("use_nitrous"));
            assertFalse(PaddockRoutes.racing(player).useNitrous);
            assertFalse(nitrous.isChecked());
        }
    }
}
