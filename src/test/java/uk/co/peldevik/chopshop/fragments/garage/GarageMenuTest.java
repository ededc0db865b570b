/*
 * Checks the collective actions in a garage's header menu against the stub server. It covers
 * selling picked cars while refusing a locked one, warning before selling a wanted car, and moving
 * cars either to another garage or to the brand garage of their make. It also covers removing
 * garages. Each test seeds captures and garages in the World records, waits for GarageState to
 * hold them and opens the garage. It then picks thumbnails through the menu, thumbnail and
 * rightButton helpers and confirms the MaterialDialog. Finally it checks both GarageState and the
 * server's records. The menu helper is also used by the brand garage test in this package.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.view.View;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.left.wantedlist.WantedListFragment;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class GarageMenuTest {

    @Test
    public void sellCarsSellsThePickedCarsAndRefusesALockedOne() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Seller"));
            // The Focus is added first, so it is index 0 of the garage's captures. Marking it
            // locked on the server sets up the refusal.
            String locked = server.addCapture(player.cid, 1, "Focus", 900L);
            String priced = server.addCapture(player.cid, 2, "Astra", 700L);
            player.garages.get(0).captures.get(0).put("locked", true);
            HomeDriver.poll("the captures", () -> GarageState.getInstance().getItem(UUID.fromString(priced)) != null);
            GarageFragment garage = HomeDriver.openGarage(activity, "My Garage");
            View sellBar = garage.getView().findViewById(R.id.garageCollectiveSell);
            // The sell bar is first opened and then left through its left button, to check that
            // cancelling hides it before the real selection.
            menu(garage, "Sell Cars");
            HomeDriver.click(((HeaderView) sellBar).getLeftButton().getChildAt(0));
            HomeDriver.idleUntil("the sell bar to go", () -> !sellBar.isShown());

            menu(garage, "Sell Cars");
            assertTrue(sellBar.isShown());
            // The locked car is tapped first. The toast shows it was refused, so the confirmation
            // below counts only the Astra.
            HomeDriver.click(thumbnail(garage, locked));
            assertEquals("This car is locked.", ShadowToast.getTextOfLatestToast());
            HomeDriver.click(thumbnail(garage, priced));
            HomeDriver.click(rightButton(garage, R.id.garageCollectiveSell));
            MaterialDialog dialog = AppDriver.latestMaterialDialog();
            assertEquals("Are you sure you want to sell 1 car?", dialog.getContentView().getText().toString());
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));

            HomeDriver.idleUntil("the sale", () -> GarageState.getInstance().getItem(UUID.fromString(priced)) == null);
            // This balance differs from the wanted-list test's 5800 by exactly the difference
            // between the two sold cars' values, 700 here against 800 there. The locked Focus at
            // 900 is not sold.
            assertEquals(5700, player.money);
            // The locked car remains as the only capture left in the garage.
            assertEquals(locked, player.garages.get(0).captures.get(0).get("uuid"));
            assertEquals(1, player.garages.get(0).captures.size());
        }
    }

    @Test
    public void moveCarsTakesThePickedCarToTheChosenGarage() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Mover"));
            World.Garage spare = server.world().addGarage(player, "Spare", "subscription", 8);
            String uuid = server.addCapture(player.cid, 3, "M3", 4000L);
            HomeDriver.poll("the capture", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)) != null);
            GarageFragment garage = HomeDriver.openGarage(activity, "My Garage");

            menu(garage, "Move Cars");
            HomeDriver.click(thumbnail(garage, uuid));
            HomeDriver.click(rightButton(garage, R.id.garageCollectiveMove));
            MaterialDialog dialog = AppDriver.latestMaterialDialog();
            // Entry 1 lists the spare garage with 0 cars out of 8 places.
            assertEquals("Spare (0/8)", dialog.getItems().get(1).toString());
            // The row is tapped through its view holder at that adapter position, and the choice
            // is then confirmed with the positive button.
            AppDriver.tap(dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView);
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));

            // The move is seen when GarageState gives the car the spare garage's id. The server
            // must then list the car in the spare garage and none in the first.
            HomeDriver.idleUntil("the move", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)).getGarageID() == spare.id);
            assertEquals(uuid, spare.captures.get(0).get("uuid"));
            assertEquals(0, player.garages.get(0).captures.size());
        }
    }

    @Test
    public void moveCarsToBrandGaragesTakesThePickedCarToTheBrandGarageOfItsMake() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "BrandMover"));
            // The brand garage and the car share make 3, which is the make the move has to match.
            Map<String, Object> brand = server.home.addBrandGarage(player, 3);
            String uuid = server.addCapture(player.cid, 3, "M5", 6000L);
            HomeDriver.poll("the capture", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)) != null
                && GarageState.getInstance().getBrandGarage((Integer) brand.get("garage_id")) != null);
            GarageFragment garage = HomeDriver.openGarage(activity, "My Garage");

            menu(garage, "Move Cars");
            HomeDriver.click(thumbnail(garage, uuid));
            HomeDriver.click(rightButton(garage, R.id.garageCollectiveMove));
            MaterialDialog dialog = AppDriver.latestMaterialDialog();
            // Entry 0 is the brand garage choice, not a single named garage.
            assertEquals("Brand Garage(s)", dialog.getItems().get(0).toString());
            AppDriver.tap(dialog.getRecyclerView().findViewHolderForAdapterPosition(0).itemView);
            AppDriver.tap(dialog.getActionButton(DialogAction.POSITIVE));

            HomeDriver.idleUntil("the move", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)).getGarageID() == (Integer) brand.get("garage_id"));
            // The server's brand record must hold the moved car as its first capture.
            assertEquals(uuid, ((List<Map<String, Object>>) brand.get("captures")).get(0).get("uuid"));
            assertEquals(0, player.garages.get(0).captures.size());
        }
    }

    @Test
    public void sellingACarOnTheWantedListAsksFirstThenSellsIt() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "WantSeller"));
            // The player looks at their wanted list, then gets a car of each make: the list wants some of them.
            MenuDriver.openMenuTab(activity);
            MenuDriver.click(activity, R.id.menuWantedListButton);
            MenuDriver.awaitScreen(activity, WantedListFragment.class);
            AppDriver.tapTab(activity, 2);
            // Five cars are added, makes 1 to 5, each valued 800, and the poll below waits until
            // at least one is on the wanted list.
            for (int make = 1; make <= 5; make++) server.addCapture(player.cid, make, "Car " + make, 800L);
            // Capture ids are read as Number and widened to long, so both Integer and Long values
            // in the map work.
            HomeDriver.poll("the wanted captures", () -> player.garages.get(0).captures.stream().anyMatch(capture ->
                GarageState.getInstance().captureIdIsOnWantedList(((Number) capture.get("id")).longValue())));
            // The first capture whose id GarageState has on the wanted list is the one sold. The
            // get() call relies on the poll above having found one.
            String uuid = (String) player.garages.get(0).captures.stream().filter(capture ->
                GarageState.getInstance().captureIdIsOnWantedList(((Number) capture.get("id")).longValue())).findFirst().get().get("uuid");
            GarageFragment garage = HomeDriver.openGarage(activity, "My Garage");

            menu(garage, "Sell Cars");
            HomeDriver.click(thumbnail(garage, uuid));
            // Picking a wanted car brings up this warning. Accepting it lets the pick stand, so
            // the sell confirmation that follows can go through.
            MaterialDialog warning = AppDriver.latestMaterialDialog();
            assertEquals("This car is on your wanted list. Sell it anyway?", warning.getContentView().getText().toString());
            AppDriver.tap(warning.getActionButton(DialogAction.POSITIVE));
            HomeDriver.click(rightButton(garage, R.id.garageCollectiveSell));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));

            HomeDriver.idleUntil("the sale", () -> GarageState.getInstance().getItem(UUID.fromString(uuid)) == null);
            // One 800 car is sold, and the other four stay in the garage.
            assertEquals(5800, player.money);
        }
    }

    @Test
    public void aFreeGarageIsNotRemovedAndAnEmptyExtraOneIs() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Remover"));
            World.Garage extra = server.world().addGarage(player, "Extra", "subscription", 8);
            HomeDriver.poll("the extra garage", () -> GarageState.getInstance().getGarage(extra.id) != null);

            menu(HomeDriver.openGarage(activity, "My Garage"), "Remove Garage");
            // The first garage is a free one, so removal is refused with this toast.
            assertEquals("Free garages cannot be removed.", ShadowToast.getTextOfLatestToast());
            // transitionBack leaves the opened garage so the next garage can be opened from the
            // home feed.
            activity.getHomeFragment().transitionBack();

            menu(HomeDriver.openGarage(activity, "Extra"), "Remove Garage");
            // The extra garage has no cars, and the positive button of the confirmation goes ahead
            // with the removal.
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            HomeDriver.idleUntil("the removal", () -> GarageState.getInstance().getGarage(extra.id) == null);
            // Only the first garage remains on the server, and the removed garage's screen must
            // close.
            assertEquals(1, player.garages.size());
            HomeDriver.idleUntil("the way back", () -> HomeDriver.garage(activity) == null);
        }
    }

    /**
     * Opens the header menu from the first child of the header's right button, then chooses the
     * entry by its text. A missing entry makes this call fail with an AssertionError, as the brand
     * garage test checks.
     */
    static void menu(GarageFragment garage, String entry) {
        HomeDriver.click(rightButton(garage, R.id.garageHeaderView));
        HomeDriver.chooseFromMenu(entry);
    }

    /**
     * The header is passed by id, so the same helper reaches the garage header and the sell and
     * move bars, which are also HeaderViews.
     */
    static View rightButton(GarageFragment garage, int header) {
        return ((HeaderView) garage.getView().findViewById(header)).getRightButton().getChildAt(0);
    }

    /**
     * Finds the thumbnail in the garage list whose tag equals the parsed UUID. A String tag would
     * not match, and null means no such thumbnail is laid out.
     */
    static View thumbnail(GarageFragment garage, String uuid) {
        return garage.getView().findViewById(R.id.garageList).findViewWithTag(UUID.fromString(uuid));
    }
}
