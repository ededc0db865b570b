/*
 * Robolectric tests of the paddocks screen against a stub game server. They cover nitrous per
 * slot, tyre choice and unlocks, switching or clearing a paddock's tier, and the tomorrow view.
 * Each test sets up the player's world, waits for the client's state singletons, then drives the
 * screen and checks the stub's stored maps and recorded requests. Before waiting for nitrous
 * values to reach the server, the tests pause the activity and resume it afterwards to keep using
 * the screen. The helpers at the end open tomorrow, find rows, open the tyre dialog and read
 * values back from the world.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.DialogFragment;
import com.afollestad.materialdialogs.DialogAction;
import java.util.Arrays;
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
import stubs.server.PaddockRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.PaddocksFragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle.PaddockSelectVehicleFragment;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.TutorialState;

@RunWith(RobolectricTestRunner.class)
public class PaddocksFragmentTest {

    @Test
    public void paddockGetsNitrousAndTyresThenChangesTierWhileItsClearButtonIsHidden() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Paddocker");
            // Three tanks are owned, enough for the two increments below.
            player.nitrous = 3;
            // vehicleInSlot returns the paddock map the vehicle was placed in; its id is later
            // used to look the paddock up in the client's PaddockState.
            Map<String, Object> paddock = RacingDriver.vehicleInSlot(server, player, 0);
            int id = (Integer) paddock.get("id");
            PaddocksFragment screen = RacingDriver.openPaddock(activity);

            View slot = screen.getView().findViewById(R.id.slot1);
            // The toggle opens the slot's nitrous controls, and the two increments bring the
            // slot's tank to 2, checked on the server further down.
            RacingDriver.click(slot.findViewById(R.id.nitrousToggle));
            RacingDriver.click(slot.findViewById(R.id.nitrousIncrement));
            RacingDriver.click(slot.findViewById(R.id.nitrousIncrement));
            RacingDriver.click(slot.findViewById(R.id.switchTyreButton));
            // The tyre dialog is found by its fragment tag in the parent fragment manager.
            DialogFragment tyres = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("dialog_select_tyre");
            RacingDriver.click(tyres.getDialog().findViewById(R.id.tyreRowPer).findViewById(R.id.button));
            AppDriver.idleUntil("the tyres", () -> !tyres.isAdded());
            // tyre() reads PER's value from the vehicle's first tyre record; it is expected as 4 |
            // 2 = 6.
            assertEquals(4 | 2, tyre(player, "PER"));
            // Back to the default tyre: it is not locked, so no unlock is asked.
            RacingDriver.click(slot.findViewById(R.id.switchTyreButton));
            DialogFragment back = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("dialog_select_tyre");
            RacingDriver.click(back.getDialog().findViewById(R.id.tyreRowStd).findViewById(R.id.button));
            AppDriver.idleUntil("the default tyre", () -> !back.isAdded());
            // STD is expected as 1 | 2 | 4 = 7.
            assertEquals(1 | 2 | 4, tyre(player, "STD"));
            // The activity is paused before the wait for the server's nitrous value and resumed
            // afterwards so the tier switch can be clicked.
            c.pause();
            AppDriver.idleUntil("the nitrous", () -> ((List<?>) paddock.get("nitrous")).get(0).equals(2));
            c.resume();

            // With fewer than five tiers the paddock switches tier: its clear button is hidden.
            assertFalse(screen.getView().findViewById(R.id.clearPaddockButton).isShown());
            RacingDriver.click(screen.getView().findViewById(R.id.switchTierButton));
            // The tier dialog, like the tyre one, is found by its tag.
            DialogFragment tiers = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("dialog_select_tier");
            RacingDriver.click(tiers.getDialog().findViewById(R.id.selectTier2));
            // The paddock still holds its car: the change is confirmed first.
            AppDriver.idleUntil("the confirmation", () -> AppDriver.latestMaterialDialog() != null);
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            // The test waits until the client's copy of the paddock, looked up by the id read
            // earlier, reports tier 2.
            AppDriver.idleUntil("the new tier", () -> PaddockState.getInstance().getPaddockById(id).tier == 2);
            // The switch is sent as a status check whose first recorded action names the tier
            // change.
            assertEquals("SWITCH_PADDOCK_TIER", RacingDriver.requests(player, "paddock/checkPaddockStatusForAction").get(0).get("action"));
        }
    }

    @Test
    public void aThreeVersusThreePaddockHidesItsSecondRowAndItsThirdCarsNitrousIsSentForIndexTwo() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Threesome");
            // Two tanks are owned.
            player.nitrous = 2;
            Map<String, Object> paddock = PaddockRoutes.racing(player).paddocks.get(0);
            // Vehicles are placed in positions 0, 1 and 2 of the first paddock.
            for (int i = 0; i < 3; i++) RacingDriver.vehicleInSlot(server, player, i);
            PaddocksFragment screen = RacingDriver.openPaddock(activity);

            // A new player races 3v3: the second row (slot3, slot4) is hidden and slot5 shows the third car.
            assertFalse(screen.getView().findViewById(R.id.slot3).isShown());
            assertFalse(screen.getView().findViewById(R.id.slot4).isShown());
            View third = screen.getView().findViewById(R.id.slot5);
            ImageButton toggle = third.findViewById(R.id.nitrousToggle);
            // The toggle's current drawable is captured before the click so the opened state can
            // be compared by identity.
            Drawable plain = AppDriver.drawnAndNamed(toggle, "Nitrous").getDrawable().getCurrent();
            RacingDriver.click(toggle);
            // The slot's buttons have art and a word; the open toggle's differs from its plain one.
            assertNotSame(plain, toggle.getDrawable().getCurrent());
            int[] buttons = {R.id.nitrousDecrement, R.id.nitrousIncrement, R.id.nitrousToggle, R.id.switchButton};
            String[] words = {"Less Nitrous", "More Nitrous", "Nitrous", "Switch Vehicle"};
            // Every slot button must have a drawable and the matching word; drawnAndNamed does the
            // check for each pair.
            for (int i = 0; i < buttons.length; i++) AppDriver.drawnAndNamed(third.findViewById(buttons[i]), words[i]);
            RacingDriver.click(third.findViewById(R.id.nitrousIncrement));
            c.pause();
            AppDriver.idleUntil("the nitrous", () -> !RacingDriver.requests(player, "paddock/setNitrous").isEmpty());
            // The key is the paddock id and the vehicle's position: "<id>.2" for the third car,
            // although it is drawn in slot5.
            assertEquals(Arrays.asList(paddock.get("id") + ".2"), RacingDriver.requests(player, "paddock/setNitrous").get(0).fields.get("keys_today[]"));
            // The server's six-entry nitrous list holds the one tank at position 2.
            assertEquals(Arrays.asList(0, 0, 1, 0, 0, 0), paddock.get("nitrous"));

            // The tank moved from the third car to the first is sent, though the paddock's total stays the same.
            c.resume();
            // The test waits until the client holds the tank total of 1, so the move below starts
            // from the server's state.
            RacingDriver.poll("the third car's tank", () -> PaddockState.getInstance().getNitrousTotal() == 1);
            // The third car goes back to 0 and the first goes to 1, so the total stays at 1. The
            // wait below then expects [1, 0, 0, 0, 0, 0]: the change is sent even with an
            // unchanged total.
            RacingDriver.click(third.findViewById(R.id.nitrousDecrement));
            View first = screen.getView().findViewById(R.id.slot1);
            RacingDriver.click(first.findViewById(R.id.nitrousToggle));
            RacingDriver.click(first.findViewById(R.id.nitrousIncrement));
            c.pause();
            AppDriver.idleUntil("the moved tank", () -> Arrays.asList(1, 0, 0, 0, 0, 0).equals(paddock.get("nitrous")));
        }
    }

    @Test
    public void nitrousStopsAtWhatIsOwnedAndARepairingPaddockKeepsItsTierAndVehicles() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Repairing");
            // Only one tank is owned.
            player.nitrous = 1;
            Map<String, Object> paddock = PaddockRoutes.racing(player).paddocks.get(0);
            // This status, with a service end one hour ahead in epoch seconds, sets up the
            // repairing paddock named in the test.
            paddock.put("status", 60);
            paddock.put("service_complete_at", System.currentTimeMillis() / 1000 + 3600);
            RacingDriver.vehicleInSlot(server, player, 0);
            PaddocksFragment screen = RacingDriver.openPaddock(activity);

            View slot = screen.getView().findViewById(R.id.slot1);
            RacingDriver.click(slot.findViewById(R.id.nitrousToggle));
            RacingDriver.click(slot.findViewById(R.id.nitrousIncrement));
            // One increment reaches the single owned tank, so the increment button is disabled.
            assertFalse(slot.findViewById(R.id.nitrousIncrement).isEnabled());

            String refused = activity.getString(R.string.paddock_change_tier_reject_repairing);
            // The toast shadow is reset so the check below only sees the toast from this click.
            ShadowToast.reset();
            RacingDriver.click(screen.getView().findViewById(R.id.switchTierButton));
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            // While the tier can be switched, the paddock cannot be cleared: its clear button is hidden.
            assertFalse(screen.getView().findViewById(R.id.clearPaddockButton).isShown());
            c.pause();
            // The one allowed tank still reaches the server while the paddock is being repaired.
            AppDriver.idleUntil("the nitrous", () -> ((List<?>) paddock.get("nitrous")).get(0).equals(1));
            // The refused switch sent no status check, and the server's paddock keeps tier 1.
            assertEquals(0, RacingDriver.requests(player, "paddock/checkPaddockStatusForAction").size());
            assertEquals(1, PaddockRoutes.racing(player).paddocks.get(0).get("tier"));
        }
    }

    @Test
    public void tomorrowsPaddockGetsAVehicleAndAnotherTierWhileTodaysStaysAsItIs() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Planner");
            Map<String, Object> today = RacingDriver.vehicleInSlot(server, player, 0);
            // Spec 8 in tier 1 is the spare; the "S8" row is picked from the list for tomorrow.
            Map<String, Object> spare = PaddockRoutes.makeRacingVehicle(server.world().addCapture(player, 1, 1, "Spare", 800L), 8, 1);
            spare.put("gmodel_id", 8);
            player.touch("garages");
            // The test waits until the client's GarageState knows the spare by its uuid before
            // opening the screen.
            RacingDriver.poll("the spare", () -> GarageState.getInstance().getItem(UUID.fromString((String) spare.get("uuid"))) != null);
            PaddocksFragment screen = RacingDriver.openPaddock(activity);

            // During the tutorial, tomorrow opens only after the first race.
            RacingDriver.click(screen.getView().findViewById(R.id.paddocksTomorrowContainer));
            // This toast is what the tomorrow container shows before the tutorial's first race is
            // complete.
            assertEquals("The tomorrow view is disabled until after your first race.", ShadowToast.getTextOfLatestToast());
            openTomorrow(screen, player);
            // Right after opening tomorrow, the header shows the unchanged hint.
            assertEquals(activity.getString(R.string.paddock_header_hint_tomorrow_unchanged), hint(screen));

            // Slot2 is empty, so its overlay opens the selection screen, and the pick goes to
            // position 1.
            RacingDriver.click(screen.getView().findViewById(R.id.slot2).findViewById(R.id.emptyOverlay));
            RacingDriver.click(row(RacingDriver.screen(activity, PaddockSelectVehicleFragment.class), "S8"));
            AppDriver.idleUntil("tomorrow's paddock", () -> PaddockState.getInstance().hasTomorrow());
            AppDriver.idleUntil("back to the paddocks", () -> RacingDriver.find(activity, PaddockSelectVehicleFragment.class) == null);
            // Filling tomorrow's slot creates an entry in the server's tomorrow list. It holds the
            // spare at position 1, while today's position 1 stays null.
            Map<String, Object> tomorrow = PaddockRoutes.racing(player).tomorrow.get(0);
            assertEquals(spare.get("uuid"), ((List<?>) tomorrow.get("vehicles")).get(1));
            assertNull(((List<?>) today.get("vehicles")).get(1));
            // The hint is read from the paddocks fragment shown now, found again after returning
            // from the selection screen.
            PaddocksFragment again = RacingDriver.screen(activity, PaddocksFragment.class);
            AppDriver.idleUntil("the changed hint", () -> activity.getString(R.string.paddock_header_hint_tomorrow_changed).equals(hint(again)));

            RacingDriver.click(again.getView().findViewById(R.id.switchTierButton));
            DialogFragment tiers = (DialogFragment) again.getParentFragmentManager().findFragmentByTag("dialog_select_tier");
            RacingDriver.click(tiers.getDialog().findViewById(R.id.selectTier2));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("tomorrow's tier", () -> tomorrow.get("tier").equals(2));
            // For tomorrow the change is sent as a setTier request for the next day, not as a
            // status check; today keeps tier 1 and its first vehicle.
            assertEquals("TOMORROW", RacingDriver.requests(player, "paddock/setTier").get(0).get("day"));
            assertEquals(1, today.get("tier"));
            assertNotNull(((List<?>) today.get("vehicles")).get(0));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tomorrowsTanksGoOnTopOfTodaysAndWithAllFiveTiersTomorrowsPaddockIsClearedInsteadOfSwitched() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Fullhouse");
            player.nitrous = 3;
            // Tiers 2 to 5 are added on top of the first paddock, giving the five paddocks the
            // wait below expects.
            for (int tier = 2; tier <= 5; tier++) PaddockRoutes.addPaddock(player, tier);
            Map<String, Object> today = RacingDriver.vehicleInSlot(server, player, 0);
            ((List<Object>) today.get("nitrous")).set(0, 1);
            player.touch("paddocks");
            RacingDriver.poll("five paddocks", () -> PaddockState.getInstance().getPaddockCount() == 5 && PaddockState.getInstance().getNitrousTotal() == 1);
            PaddocksFragment screen = RacingDriver.openPaddock(activity);
            openTomorrow(screen, player);

            // Tomorrow starts from today's tank and cannot go below it.
            View slot = screen.getView().findViewById(R.id.slot1);
            RacingDriver.click(slot.findViewById(R.id.nitrousToggle));
            // Tomorrow's label starts at today's 1, and decrement is disabled so it cannot drop
            // below that.
            assertEquals("1", ((TextView) slot.findViewById(R.id.nitrousLabel)).getText().toString());
            assertFalse(slot.findViewById(R.id.nitrousDecrement).isEnabled());
            RacingDriver.click(slot.findViewById(R.id.nitrousIncrement));
            // The label shows 2, but the server's tomorrow list stores only the 1 added on top of
            // today's tank, as the wait below expects; today's value stays 1.
            assertEquals("2", ((TextView) slot.findViewById(R.id.nitrousLabel)).getText().toString());
            c.pause();
            AppDriver.idleUntil("tomorrow's tank", () -> !PaddockRoutes.racing(player).tomorrow.isEmpty()
                    && ((List<?>) PaddockRoutes.racing(player).tomorrow.get(0).get("nitrous")).get(0).equals(1));
            c.resume();
            Map<String, Object> tomorrow = PaddockRoutes.racing(player).tomorrow.get(0);
            assertEquals(1, ((List<?>) today.get("nitrous")).get(0));

            AppDriver.idleUntil("tomorrow's paddocks", () -> PaddockState.getInstance().hasTomorrow());
            // With all five tiers, the switch button is hidden and the clear button is used
            // instead.
            assertFalse(screen.getView().findViewById(R.id.switchTierButton).isShown());
            RacingDriver.click(screen.getView().findViewById(R.id.clearPaddockButton));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("tomorrow cleared", () -> ((List<?>) tomorrow.get("vehicles")).get(0) == null);
            // The clear request names tomorrow's paddock id as a string; tomorrow's tank drops to
            // 0 while today's car and tank are untouched.
            assertEquals(String.valueOf(tomorrow.get("id")), RacingDriver.requests(player, "paddock/clear").get(0).get("paddock_id"));
            assertEquals(0, ((List<?>) tomorrow.get("nitrous")).get(0));
            assertNotNull(((List<?>) today.get("vehicles")).get(0));
            assertEquals(1, ((List<?>) today.get("nitrous")).get(0));
        }
    }

    @Test
    public void lockedTyreIsUnlockedOnceTheWinsReachItsStepAndTheNextStaysLocked() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Grippy");
            RacingDriver.vehicleInSlot(server, player, 0);
            @SuppressWarnings("unchecked")
            Map<String, Object> racing = (Map<String, Object>) player.garages.get(0).captures.get(0).get("racing");
            racing.put("win_count", 3);
            racing.put("tyre_unlock_step", 1);
            player.touch("garages");
            // The test waits until the client's garage holds the win count before the tyre dialog
            // is opened.
            RacingDriver.poll("the wins", () -> GarageState.getInstance().getAllItems().stream().anyMatch(i -> i.getRacing() != null && i.getRacing().winCount == 3));
            PaddocksFragment screen = RacingDriver.openPaddock(activity);

            // All-season: 3 wins since the last unlock reach step 1's 3.
            View allSeason = tyreButton(screen, R.id.tyreRowAs);
            assertTrue(allSeason.isEnabled());
            RacingDriver.click(allSeason);
            // Unlocking is confirmed through the dialog's positive action.
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            // Once unlocked, AS holds 2 | 4 = 6, and the server moves the unlock step from 1 to 2.
            AppDriver.idleUntil("the unlocked tyre", () -> tyre(player, "AS") == (2 | 4));
            assertEquals(2, racing.get("tyre_unlock_step"));

            // Off-road needs 6 more wins: locked (disabled, a player's tap does nothing), nothing more sent.
            AppDriver.idleUntil("the dialog closed", () -> screen.getParentFragmentManager().findFragmentByTag("dialog_select_tyre") == null);
            View offRoad = tyreButton(screen, R.id.tyreRowOr);
            assertFalse(offRoad.isEnabled());
            // Only the all-season unlock was sent; the disabled off-road button added no request.
            assertEquals(1, RacingDriver.requests(player, "paddock/setTyres").size());
        }
    }

    /** Completes the tutorial's first race and switches the paddocks to tomorrow. */
    static void openTomorrow(PaddocksFragment screen, World.Player player) {
        // The step is set on the server, and the client is polled until TutorialState has it
        // before the container is clicked; an earlier click only brings up the refusal toast.
        player.tutorialSteps.put("MATCHMAKING_RACE", true);
        player.touch("tutorial");
        RacingDriver.poll("the first race", () -> TutorialState.getInstance().isTutorialStepComplete(TutorialState.TutorialStep.MATCHMAKING_RACE));
        RacingDriver.click(screen.getView().findViewById(R.id.paddocksTomorrowContainer));
    }

    /** The vehicle list's row with that title, scrolled to. */
    static View row(PaddockSelectVehicleFragment screen, String title) {
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        View[] found = new View[1];
        AppDriver.idleUntil("the row " + title, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                View row = RacingDriver.item(list, i);
                TextView label = row.findViewById(R.id.title);
                if (label != null && title.equals(label.getText().toString())) found[0] = row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the tyre dialog of the first slot's vehicle; returns the row's button. */
    static View tyreButton(PaddocksFragment screen, int row) {
        RacingDriver.click(screen.getView().findViewById(R.id.slot1).findViewById(R.id.switchTyreButton));
        DialogFragment tyres = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("dialog_select_tyre");
        // The dialog fragment is added before its Dialog exists, so the test waits for getDialog
        // to be non-null before looking up the row.
        AppDriver.idleUntil("the tyre dialog", () -> tyres.getDialog() != null);
        return tyres.getDialog().findViewById(row).findViewById(R.id.button);
    }

    /**
     * Returns the header hint's current text.
     */
    static String hint(PaddocksFragment screen) {
        return ((TextView) screen.getView().findViewById(R.id.headerHint)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static int tyre(World.Player player, String abbr) {
        Map<String, Object> racing = (Map<String, Object>) player.garages.get(0).captures.get(0).get("racing");
        return ((Number) ((Map<String, Object>) ((List<?>) racing.get("tyres")).get(0)).get(abbr)).intValue();
    }
}
