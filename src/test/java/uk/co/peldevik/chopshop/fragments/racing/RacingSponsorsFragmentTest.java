/*
 * Two tests drive the sponsors screen against the stub server. The first puts sponsor money on
 * tiers 1 and 2, checks that only tier 2 can be claimed, claims it, scrolls to tier 5 and turns
 * off nitrous for incoming matchmade races. The second races the player against a weaker and a
 * stronger rival in tier 1. It then checks that tier 1's last win and last loss rows show behind a
 * toggle and that a tier without races shows its empty view. Finally the loss row opens its race,
 * which is marked read. name reads a row's name label.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import stubs.server.PaddockRoutes;
import stubs.server.RacingRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceResultsFragment;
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
            // Array index 0 holds tier 1's money and index 1 tier 2's, as the poll on tier 2
            // reading 3000 confirms.
            PaddockRoutes.racing(player).sponsorMoney[0] = 100;
            PaddockRoutes.racing(player).sponsorMoney[1] = 3000;
            player.touch("sponsors");
            RacingDriver.poll("the sponsor money", () -> SponsorsState.getInstance().getSponsorshipForTier(2).moneyValue == 3000);
            RacingDriver.click(activity, R.id.showPayoutsButton);
            View view = RacingDriver.screen(activity, RacingSponsorsFragment.class).getView();
            // Opening the screen sends a sponsors/activity request; the checks wait for it so the
            // claim buttons reflect the fetched state.
            AppDriver.idleUntil("the activity", () -> !RacingDriver.requests(player, "sponsors/activity").isEmpty());

            View tier2 = view.findViewById(R.id.tier2).findViewById(R.id.claimButton);
            AppDriver.idleUntil("the claimable tier", tier2::isEnabled);
            // Tier 1's 100 is below its claim threshold, so its button stays disabled.
            assertFalse(view.findViewById(R.id.tier1).findViewById(R.id.claimButton).isEnabled());
            RacingDriver.click(tier2);
            // Waits until the claimed money has reached the app's player state.
            AppDriver.idleUntil("the money", () -> PlayerState.getInstance().getMoney() == 8000);
            assertEquals("2", RacingDriver.requests(player, "sponsors/claim").get(0).get("tier_no"));
            // After the claim, tier 2's button disables again.
            AppDriver.idleUntil("the claimed tier", () -> !tier2.isEnabled());

            // Tier 5 lies below the window: the player scrolls down to it; it has nothing to claim.
            View tier5 = view.findViewById(R.id.tier5).findViewById(R.id.claimButton);
            AppDriver.scrollTo(tier5);
            // getGlobalVisibleRect returns true only if some part of the button is now inside the
            // visible window.
            assertTrue(tier5.getGlobalVisibleRect(new android.graphics.Rect()));
            assertFalse(tier5.isEnabled());
            SwitchCompat nitrous = view.findViewById(R.id.toggleNitrous);
            // Nitrous for incoming matchmade races starts switched on.
            assertTrue(nitrous.isChecked());
            // The switch says what it switches, readable on the screen's black.
            assertEquals("Use nitrous in incoming matchmade races", nitrous.getText().toString());
            InventoryFragmentTest.readableOn(nitrous, android.graphics.Color.BLACK);
            RacingDriver.tap(nitrous);
            AppDriver.idleUntil("nitrous off", () -> !RacingState.getInstance().mayUseNitrousForIncomingMatchmadeRaces());
            // The request sends "off", and the stub, the racing state and the switch all end up
            // off.
            assertEquals("off", RacingDriver.requests(player, "race/matchmaking/setUseNitrousIn").get(0).get("use_nitrous"));
            assertFalse(PaddockRoutes.racing(player).useNitrous);
            assertFalse(nitrous.isChecked());
        }
    }

    @Test
    public void lastWinAndLastLossOfATierAreShownAndOpenTheirRace() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Sponsee");
            RacingRoutes.fillPaddock(server, player.cid, 1, 5, "10.0");
            // The nanoTime suffix keeps the new account keys distinct on a server shared by other
            // tests.
            int weak = server.addAccount("weak-" + System.nanoTime(), "Weakling");
            int strong = server.addAccount("strong-" + System.nanoTime(), "Strongman");
            // The rivals' paddocks are filled with figures below and above the player's, so the
            // first race gives the last win and the second the last loss, as the rows' names
            // assert.
            RacingRoutes.fillPaddock(server, weak, 1, 5, "1.0");
            RacingRoutes.fillPaddock(server, strong, 1, 5, "20.0");
            // Only the stronger rival gets an avatar, so the loss row shows a picture and the win
            // row the placeholder.
            server.world().player(strong).avatar = "strongman";
            RacingRoutes.raceAgainst(server, player.cid, weak, 1);
            // The loss's race map is kept so its race_id can be matched against the markRead
            // request at the end.
            Map<String, Object> loss = RacingRoutes.raceAgainst(server, player.cid, strong, 1);
            // The rivals leave the other tests' matchmaking: their paddocks are no longer full.
            RacingRoutes.slots(server.world().player(weak), 1).set(4, null);
            RacingRoutes.slots(server.world().player(strong), 1).set(4, null);
            // The matchmaking results button enabling shows the races have reached the app.
            RacingDriver.poll("the races", () -> activity.findViewById(R.id.matchmakingResultsButton).isEnabled());
            RacingDriver.click(activity, R.id.showPayoutsButton);
            View tier1 = RacingDriver.screen(activity, RacingSponsorsFragment.class).getView().findViewById(R.id.tier1);
            View winRow = tier1.findViewById(R.id.lastWinRow), lossRow = tier1.findViewById(R.id.lastLossRow);
            AppDriver.idleUntil("the last loss", () -> name(lossRow).startsWith("Strongman"));
            assertTrue(name(winRow).startsWith("Weakling"));
            // The rows start collapsed, so the win row is not shown before the toggle.
            assertFalse(winRow.isShown());

            RacingDriver.click(tier1.findViewById(R.id.toggleButton));
            assertTrue(winRow.isShown() && lossRow.isShown());
            // Each row's avatar (the loss's a picture, the win's the placeholder) is 70dp square, with the row's words in reach.
            for (View row : new View[] {lossRow, winRow}) {
                RacingDriver.avatarIsSquare(row);
                for (int id : new int[] {R.id.title, R.id.name, R.id.moneyLabel, R.id.timeLabel}) {
                    AppDriver.scrollTo(row.findViewById(id));
                    AppDriver.checkTappable(row.findViewById(id));
                }
            }
            assertFalse(tier1.findViewById(R.id.emptyView).isShown());
            // A tier without races shows its empty view instead.
            View tier2 = ((View) tier1.getParent()).findViewById(R.id.tier2);
            RacingDriver.click(tier2.findViewById(R.id.toggleButton));
            assertTrue(tier2.findViewById(R.id.emptyView).isShown());
            assertFalse(tier2.findViewById(R.id.lastWinRow).isShown());
            RacingDriver.click(lossRow);
            RacingDriver.awaitScreen(activity, RaceResultsFragment.class);
            AppDriver.idleUntil("the race read", () -> !RacingDriver.requests(player, "race/matchmaking/race/markRead").isEmpty());
            // Opening the loss marks exactly that race read: its race_id is sent as a string.
            assertEquals(String.valueOf(loss.get("race_id")), RacingDriver.requests(player, "race/matchmaking/race/markRead").get(0).get("race_id"));
        }
    }

    /**
     * Returns the text of a row's name label; the checks test only how it starts.
     */
    static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }
}
