/*
 * A player with 120 gold buys nitrous on the nitrous screen, and the test checks the slider's
 * range before and after the purchase, the quantity sent, the gold left and the purchase button.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.SeekBar;
import com.afollestad.materialdialogs.DialogAction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.state.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class RacingNitrousBuyScreenTest {

    @Test
    public void nitrousIsBoughtInStepsOf5TanksFor50GoldAsFarAsTheGoldGoes() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Nitro");
            player.gold = 120;
            player.touch("statbar");
            // Waits until the app's own player state reads 120, so the nitrous screen opened next
            // works from that figure.
            RacingDriver.poll("the gold", () -> PlayerState.getInstance().getGold() == 120);
            RacingDriver.click(activity, R.id.nitrousButton);
            View view = RacingDriver.screen(activity, RacingNitrousBuyScreen.class).getView();
            SeekBar slider = view.findViewById(R.id.nitrousSlider);
            // At 50 gold a step, 120 gold covers 2 whole steps, and the 20 left over buys nothing.
            assertEquals(2, slider.getMax());

            slider.setProgress(2);
            RacingDriver.click(view.findViewById(R.id.purchaseButton));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            // 2 steps of 5 tanks each give 10 tanks.
            AppDriver.idleUntil("the tanks", () -> PlayerState.getInstance().getNitrousCount() == 10);
            // The request carries the number of steps, not the number of tanks.
            assertEquals("2", RacingDriver.requests(player, "premium/purchaseNitrous").get(0).get("quantity"));
            // 120 - 2 × 50 = 20 gold left on the server.
            assertEquals(20, player.gold);
            // With 20 gold no step is affordable, so the slider's maximum drops to 0 and the
            // purchase button is disabled.
            AppDriver.idleUntil("the slider reset", () -> slider.getMax() == 0);
            assertFalse(view.findViewById(R.id.purchaseButton).isEnabled());
        }
    }
}
