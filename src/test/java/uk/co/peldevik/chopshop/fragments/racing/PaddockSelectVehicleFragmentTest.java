/*
 * Robolectric tests that drive the vehicle-picking screen for a paddock slot against a stub game
 * server. Each test changes the server's world for a signed-in player and waits until the app's
 * state singletons have picked up the change. It then opens the screen through a paddock slot's
 * overlay or button, clicks through it, and checks both the stub's stored maps and the requests it
 * recorded. openSlot and the row helpers are shared by the tests, and try-with-resources closes
 * each activity controller at the end of its test.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import stubs.server.PaddockRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.PaddocksFragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle.PaddockSelectVehicleFilterFragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle.PaddockSelectVehicleFragment;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.MarketplaceState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

@RunWith(RobolectricTestRunner.class)
public class PaddockSelectVehicleFragmentTest {

    @Test
    public void vehicleFromAnotherOfThePlayersGaragesGoesIntoTheSlot() {
        // The server handle is kept so the test can edit its world after the activity has signed
        // in.
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Slotter");
            World.Garage spare = server.world().addGarage(player, "Spare", "subscription", 8);
            // Spec 7, tier 1: the list shows this vehicle as the row titled S7.
            Map<String, Object> capture = PaddockRoutes.makeRacingVehicle(server.world().addCapture(player, 1, 1, "Own", 800L), 7, 1);
            // The capture is moved by hand: out of the first garage's list, into the spare's list,
            // and its garageId is repointed, so the client sees it as belonging to the second
            // garage.
            player.garages.get(0).captures.remove(capture);
            spare.captures.add(capture);
            capture.put("garageId", spare.id);
            // The live paddock map is held so the later wait can see the server write the slot
            // into its vehicles list.
            Map<String, Object> paddock = PaddockRoutes.racing(player).paddocks.get(0);
            // The screen is opened only once the client's GarageState knows the spare garage;
            // otherwise its vehicle could be missing from the list.
            RacingDriver.poll("the spare garage", () -> GarageState.getInstance().getGarage(spare.id) != null);
            player.touch("marketplace");
            // The tab colour checked below depends on tier 1's offers being unread in the client's
            // MarketplaceState, so the test waits for that first.
            RacingDriver.poll("the unread offers", () -> MarketplaceState.getInstance().isTierUnread(1));

            // Index 1 opens slot2, so the chosen vehicle is expected at position 1 of the
            // paddock's vehicles list.
            PaddockSelectVehicleFragment screen = openSlot(activity, 1);
            // The tabs' words, the marketplace's in the attention colour while its offers are unread, read lit and unlit.
            TextView offers = screen.getView().findViewById(R.id.tabMarketplace).findViewById(R.id.splitButtonText);
            assertEquals(offers.getContext().getColor(R.color.colorRequiresAttention), offers.getCurrentTextColor());
            for (int id : new int[] {R.id.tabMyVehicles, R.id.tabMarketplace}) {
                ViewGroup tab = screen.getView().findViewById(id);
                InventoryFragmentTest.readableLitAndUnlit(tab, tab.findViewById(R.id.splitButtonText), tab.getChildAt(0));
            }
            RacingDriver.click(row(screen, "S7"));
            // The wait ends once the server has stored the capture's uuid in position 1, the slot
            // opened above.
            AppDriver.idleUntil("the vehicle in the slot", () -> capture.get("uuid").equals(((List<?>) paddock.get("vehicles")).get(1)));
            AppDriver.idleUntil("back to the paddocks", () -> RacingDriver.find(activity, PaddockSelectVehicleFragment.class) == null);
            // The first recorded status check carries the action this swap is sent as.
            assertEquals("SWITCH_PADDOCK_VEHICLE", RacingDriver.requests(player, "paddock/checkPaddockStatusForAction").get(0).get("action"));
        }
    }

    @Test
    public void creditsAreBoughtWithGoldWithinWhatIsOwnedAndSpentOnAMarketplaceVehicle() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Shopper");
            // 15 gold: one credit fits but two do not.
            player.gold = 15;
            player.touch("statbar");
            // The client must see the new gold before the purchase, because the store-or-buy
            // choice below is made against it.
            RacingDriver.poll("the gold", () -> PlayerState.getInstance().getGold() == 15);
            PaddockSelectVehicleFragment screen = openSlot(activity, 0);
            View view = screen.getView();
            RacingDriver.click(view.findViewById(R.id.tabMarketplace));
            // The tier's offers were unread: opening the marketplace marks them read.
            AppDriver.idleUntil("the offers read", () -> PaddockRoutes.racing(player).offersRead.contains(900001L));
            RacingDriver.click(view.findViewById(R.id.marketplaceCollapsedView));

            // Two credits cost 20 gold: the store is offered instead.
            ((SeekBar) view.findViewById(R.id.marketplaceCreditsSlider)).setProgress(2);
            RacingDriver.click(view.findViewById(R.id.purchaseButton));
            assertEquals("Open Store", AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE).getText().toString());
            // Declining the store offer leaves the screen open so a smaller amount can be tried.
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.NEGATIVE));
            ((SeekBar) view.findViewById(R.id.marketplaceCreditsSlider)).setProgress(1);
            RacingDriver.click(view.findViewById(R.id.purchaseButton));
            // The positive action confirms buying one credit.
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("the credit", () -> PlayerState.getInstance().getVehicleCreditsCount() == 1);
            // One credit costs half of the 20 for two, so 15 − 10 = 5 gold is left on the server.
            assertEquals(5, player.gold);
            // Exactly one purchase request was recorded: the refused two-credit attempt sent
            // nothing.
            assertEquals(1, RacingDriver.requests(player, "premium/purchaseVehicleCredit").size());

            RacingDriver.click(row(screen, "S901"));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            // Buying the marketplace vehicle fills position 0 of the first paddock, the slot
            // opened above.
            AppDriver.idleUntil("the bought vehicle", () -> ((List<?>) PaddockRoutes.racing(player).paddocks.get(0).get("vehicles")).get(0) != null);
            // The vehicle used up the single credit, so the client's count returns to 0.
            AppDriver.idleUntil("no credits", () -> PlayerState.getInstance().getVehicleCreditsCount() == 0);
            // The add request for a marketplace vehicle carries a spec_id field.
            assertTrue(RacingDriver.requests(player, "paddock/addVehicle").get(0).fields.containsKey("spec_id"));
        }
    }

    @Test
    public void versusVehicleIsTakenOutOfThe1v1Slot() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Versus");
            // Position 5 is slot6, which the test treats as the 1v1 slot. Because it is occupied,
            // it is reached through its switch button rather than the empty overlay.
            Map<String, Object> paddock = RacingDriver.vehicleInSlot(server, player, 5);
            PaddocksFragment paddocks = RacingDriver.openPaddock(activity);
            RacingDriver.click(paddocks.getView().findViewById(R.id.slot6).findViewById(R.id.switchButton));
            PaddockSelectVehicleFragment screen = RacingDriver.screen(activity, PaddockSelectVehicleFragment.class);

            RacingDriver.click(screen.getView().findViewById(R.id.clear1v1Vehicle));
            // Clearing sets position 5 of the server's vehicles list to null.
            AppDriver.idleUntil("the empty 1v1 slot", () -> ((List<?>) paddock.get("vehicles")).get(5) == null);
            AppDriver.idleUntil("back to the paddocks", () -> RacingDriver.find(activity, PaddockSelectVehicleFragment.class) == null);
            // The removal is sent as a status check with its own action.
            assertEquals("REMOVE_VERSUS_VEHICLE", RacingDriver.requests(player, "paddock/checkPaddockStatusForAction").get(0).get("action"));
        }
    }

    @Test
    public void theFilterSearchesTheVehiclesOfOtherTiersWhenAsked() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Filterer");
            // Spec 7 in tier 1 is the paddock's own tier.
            PaddockRoutes.makeRacingVehicle(server.world().addCapture(player, 1, 1, "Own", 800L), 7, 1);
            // Spec 8 is placed in tier 2, so it is only listed once the filter is asked to include
            // other tiers.
            PaddockRoutes.makeRacingVehicle(server.world().addCapture(player, 1, 1, "Other", 800L), 8, 2);
            RacingDriver.poll("the tier 2 vehicle", () -> GarageState.getInstance().getAllItems().stream().anyMatch(item -> "Other".equals(item.getModelName())));
            PaddockSelectVehicleFragment screen = openSlot(activity, 0);
            // The first child of the header's right button opens the filter screen.
            RacingDriver.click(((HeaderView) screen.getView().findViewById(R.id.header)).getRightButton().getChildAt(0));

            View filter = RacingDriver.screen(activity, PaddockSelectVehicleFilterFragment.class).getView();
            TextView search = filter.findViewById(R.id.searchInput);
            RacingDriver.click(search);
            // The lowercase search is meant to match the model name "Other".
            search.setText("other");
            // Without this switch the tier 2 vehicle stays out of the results.
            RacingDriver.click(filter.findViewById(R.id.tierSwitch));
            RacingDriver.click(filter.findViewById(R.id.positiveButton));
            // The row lookup is the assertion: the wait for S8 fails if the filtered list never
            // shows it.
            row(screen, "S8");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theCarRacedThisWeekIsListedUnderTheTiersHeaderAndTheOtherUnderOtherVehicles() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Regular");
            PaddockRoutes.makeRacingVehicle(server.world().addCapture(player, 1, 1, "Idle", 800L), 7, 1);
            // Spec 8 is the raced car. Its racing map gets 10 races and a last race one hour ago,
            // in epoch seconds.
            Map<String, Object> raced = PaddockRoutes.makeRacingVehicle(server.world().addCapture(player, 1, 1, "Raced", 800L), 8, 1);
            ((Map<String, Object>) raced.get("racing")).put("race_count", 10);
            ((Map<String, Object>) raced.get("racing")).put("last_race", System.currentTimeMillis() / 1000 - 3600);
            // The test waits until the client's garage carries the race count, so the grouping is
            // computed from it.
            RacingDriver.poll("the raced car", () -> GarageState.getInstance().getAllItems().stream().anyMatch(item -> item.getRacing() != null && item.getRacing().raceCount == 10));
            PaddockSelectVehicleFragment screen = openSlot(activity, 0);

            // The car that ran the tier's races this week heads Tier 1 Vehicles; the idle one sits under the other vehicles.
            RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
            // Waiting for S7 makes sure the list is filled before every adapter position is read.
            row(screen, "S7");
            List<String> titles = new ArrayList<>();
            // RacingDriver.item is used for every adapter position, headers included, since each
            // has a title view; attached children would miss rows that are off screen.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) titles.add(((TextView) RacingDriver.item(list, i).findViewById(R.id.title)).getText().toString());
            // The expected order is a header, then the raced S8, then the second header, then the
            // idle S7.
            assertEquals(Arrays.asList("Tier 1 Vehicles", "S8", "Other Tier 1 Vehicles", "S7"), titles);
        }
    }

    /**
     * Maps a 0-based index to slot1…slot6; any index outside 0–5 throws on the array. It clicks
     * the empty overlay, so the slot must be empty, and it returns the selection screen that
     * opens.
     */
    static PaddockSelectVehicleFragment openSlot(GameActivity activity, int slot) {
        PaddocksFragment paddocks = RacingDriver.openPaddock(activity);
        int[] slots = {R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5, R.id.slot6};
        RacingDriver.click(paddocks.getView().findViewById(slots[slot]).findViewById(R.id.emptyOverlay));
        return RacingDriver.screen(activity, PaddockSelectVehicleFragment.class);
    }

    /** The list's row whose title is that spec's short name. */
    static View row(PaddockSelectVehicleFragment screen, String title) {
        return row((RecyclerView) screen.getView().findViewById(R.id.recyclerView), title);
    }

    /**
     * Scans only the list's attached children, so a row scrolled out of view is not found. The
     * loop does not stop at a match, so the last matching child wins. The one-element array lets
     * the lambda store the result, and idleUntil repeats the scan until a row matches.
     */
    static View row(RecyclerView list, String title) {
        View[] found = new View[1];
        AppDriver.idleUntil("the row " + title, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.title);
                if (label != null && title.equals(label.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }
}
