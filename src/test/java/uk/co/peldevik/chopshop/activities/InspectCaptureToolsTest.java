/*
 * Covers the racing pane's capture tools on the inspect screen, fitting and removing parts on the
 * upgrade screen and switching specs in the spec dialog, each against the stub game server. Tests
 * build a priced car with a spec through racingCar and open it with inspect. They reach the
 * upgrade_vehicle and change_vehicle_spec dialog fragments through upgrades and specs, which wait
 * until the fragment has a view and its content has loaded. Parts are picked by tapping their
 * strip on the car picture with tapArea, and paid actions go through confirm's confirmation
 * dialog. Assertions read both the views and the server world (money, gold, held items, request
 * log), and helpers that change that world hold the server's monitor while they do.
 */
package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.PaddockRoutes;
import stubs.server.UpgradeRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.garage.HomeDriver;
import uk.co.peldevik.chopshop.fragments.racing.InventoryFragmentTest;

/** The capture tools of the inspect screen's racing pane: upgrades and spec changes. */
@RunWith(RobolectricTestRunner.class)
public class InspectCaptureToolsTest {

    @Test
    public void aTurboKitIsFittedFromTheInventoryAndTakenOffForGold() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            World.Player player = InspectCaptureActivityTest.signIn(c.get(), "Tuner");
            String uuid = racingCar(server, player);
            // Gives the player one part to fit; the inventory is checked empty once it has been
            // used.
            PaddockRoutes.addItem(player, 1, 1);
            AppDriver.closeReveal(c.get());
            try (ActivityController<InspectCaptureActivity> i = inspect(c.get(), uuid)) {
                View acceleration = upgrades(i.get()).findViewById(R.id.statViewAcceleration);
                // 10.0 is the Fiesta spec's acceleration before any part is fitted.
                assertEquals("10.0", text(acceleration, R.id.currentStatValue1));

                // The turbo tab, then the first part's area of the picture.
                HomeDriver.click(acceleration.findViewById(R.id.button2));
                tapArea(acceleration.findViewById(R.id.maskView), 0);
                assertEquals("Turbo Kit (1)", text(acceleration, R.id.contentTitle));
                // The part's title and the stat it raises each read on their own.
                assertFalse(android.graphics.Rect.intersects(drawn(acceleration, R.id.contentTitle), drawn(acceleration, R.id.title1)));
                assertFalse(android.graphics.Rect.intersects(drawn(acceleration, R.id.contentSubtitle), drawn(acceleration, R.id.currentStatValue1)));
                // The £250 comes out of the player's 5000, leaving the 4750 checked after fitting.
                assertEquals("Install £250", text(acceleration, R.id.positiveButton));
                confirm(acceleration.findViewById(R.id.positiveButton));
                // The stat rises from 10.0 to 12.5 once the server applies the kit, and the
                // capacity then counts one used slot out of 12.
                HomeDriver.idleUntil("the part fitted", () -> text(acceleration, R.id.currentStatValue1).equals("12.5"));
                assertEquals("1 / 12", text(acceleration, R.id.upgradeCapacity));
                // The inspect screen behind the dialog updates its own stat label on its own
                // schedule, so it gets its own wait.
                HomeDriver.idleUntil("the inspect screen's stats", () -> text(i.get().getWindow().getDecorView(), R.id.labelAcceleration).equals("12.5"));
                assertEquals(4750, player.money);
                assertTrue(player.items.isEmpty());

                // A fitted part comes off for gold rather than a cash refund: removing it puts the
                // stat back to 10.0 and credits 5 gold.
                assertEquals("SELL FOR 5 GOLD", text(acceleration, R.id.negativeButtonLabel));
                confirm(acceleration.findViewById(R.id.negativeButton));
                HomeDriver.idleUntil("the part taken off", () -> text(acceleration, R.id.currentStatValue1).equals("10.0"));
                assertEquals(5, player.gold);
                // With the part off, its removal control is no longer shown.
                assertFalse(acceleration.findViewById(R.id.negativeButtonContainer).isShown());
            }
        }
    }

    @Test
    public void aPartWhoseFittingIsAnsweredAfterThePlayerLeavesTheAppIsFittedWithoutACrash() {
        // The app crashes when the fitting's answer arrives after the player has sent the app to the background.
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            World.Player player = InspectCaptureActivityTest.signIn(c.get(), "Leaver");
            String uuid = racingCar(server, player);
            PaddockRoutes.addItem(player, 1, 1);
            AppDriver.closeReveal(c.get());
            try (ActivityController<InspectCaptureActivity> i = inspect(c.get(), uuid)) {
                View acceleration = upgrades(i.get()).findViewById(R.id.statViewAcceleration);
                HomeDriver.click(acceleration.findViewById(R.id.button2));
                tapArea(acceleration.findViewById(R.id.maskView), 0);
                // The server answers only once the app has gone to the background, which closes the upgrade screen.
                synchronized (server) {
                    confirm(acceleration.findViewById(R.id.positiveButton));
                    i.pause();
                }
                // Success is the part consumed and the upgrade screen removed while the activity
                // is still alive to be checked.
                HomeDriver.idleUntil("the part fitted", () -> player.items.isEmpty()
                    && i.get().getSupportFragmentManager().findFragmentByTag("upgrade_vehicle") == null);
                // Letting remaining work run first means a late failure would show before the
                // money is read.
                AppDriver.settle();
                assertEquals(4750, player.money);
            }
        }
    }

    @Test
    public void aSpecIsChosenFromTheModelsSpecsAndPaidFor() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            World.Player player = InspectCaptureActivityTest.signIn(c.get(), "Specifier");
            String uuid = racingCar(server, player);
            try (ActivityController<InspectCaptureActivity> i = inspect(c.get(), uuid)) {
                View inspect = i.get().getWindow().getDecorView();
                assertEquals("T1", text(inspect, R.id.inspectCaptureRacingMessage));
                DialogFragment specs = specs(i.get());
                RecyclerView list = specs.getView().findViewById(R.id.vehicleChangeSpecList);
                View change = specs.getView().findViewById(R.id.vehicleChangeSpecConfirmButton);
                // The model offers three specs, one row each.
                assertEquals(3, list.getAdapter().getItemCount());
                // The tier tag's word reads on each tier's colour, which the tag takes as its background.
                TextView tag = list.getChildAt(0).findViewById(R.id.tier);
                for (int tier : new int[] {R.color.itemTier1, R.color.itemTier2, R.color.itemTier3, R.color.itemTier4, R.color.itemTier5}) {
                    InventoryFragmentTest.readableOn(tag.getResources().getResourceEntryName(tier), tag.getCurrentTextColor(), tag.getContext().getColor(tier));
                }
                assertEquals("Choose a Spec", text(change, R.id.vehicleChangeSpecConfirmButton));
                // Until a row is chosen the button names no price and is disabled.
                assertFalse(change.isEnabled());

                HomeDriver.click(list.getChildAt(1));
                assertEquals("Fiesta 1.6", text(list.getChildAt(1), R.id.name));
                // Row 1 is the tier 2 spec; £2,000 takes the player from 5000 to 3000, and the
                // pane then reads T2.
                assertEquals("Change Spec (£2,000)", text(change, R.id.vehicleChangeSpecConfirmButton));
                HomeDriver.click(change);
                HomeDriver.idleUntil("the new spec", () -> text(inspect, R.id.inspectCaptureRacingMessage).equals("T2"));
                // The dialog closes after the change; depending on how far the fragment has got,
                // it is either being removed or already without a dialog.
                assertTrue(specs.isRemoving() || specs.getDialog() == null);
                assertEquals(3000, player.money);
                assertEquals("30.0", text(inspect, R.id.labelAcceleration));
            }
        }
    }

    @Test
    public void aPartNotHeldOrNotAffordableIsNotFittedAWonCarIsReadOnlyAndAGoneCarShowsTheError() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            World.Player player = InspectCaptureActivityTest.signIn(c.get(), "Skint");
            String uuid = racingCar(server, player);
            String won = racingCar(server, player);
            // State 2 marks the second car as won in today's pink slip race.
            exchange(server, player, won, 2);
            PaddockRoutes.addItem(player, 1, 1);
            AppDriver.closeReveal(c.get());
            // 100 is below the turbo kit's £250, so the fitting must fail on money even though the
            // part is held.
            player.money = 100;
            try (ActivityController<InspectCaptureActivity> i = inspect(c.get(), uuid)) {
                View screen = upgrades(i.get());
                View handling = screen.findViewById(R.id.statViewHandling);
                HomeDriver.click(handling.findViewById(R.id.button3));
                tapArea(handling.findViewById(R.id.maskView), 0);
                // Brake pads need a tier 1 part the player does not hold, so the install button is
                // hidden and the tagline says why.
                assertEquals("You need a tier 1 part to install Brake Pads.", text(handling, R.id.tagline3));
                assertFalse(handling.findViewById(R.id.positiveButton).isShown());

                View acceleration = screen.findViewById(R.id.statViewAcceleration);
                HomeDriver.click(acceleration.findViewById(R.id.button2));
                tapArea(acceleration.findViewById(R.id.maskView), 0);
                confirm(acceleration.findViewById(R.id.positiveButton));
                // The request is still sent and the server refuses it; the wait ends once the
                // loading screen is down, after which the stat and the inventory are unchanged.
                HomeDriver.idleUntil("the refusal", () -> server.requests("vehicles/applyUpgrade").size() == 1
                    && !screen.findViewById(R.id.loadingScreen).isShown());
                assertEquals("10.0", text(acceleration, R.id.currentStatValue1));
                assertEquals(1, player.items.size());

                // Sold from another device: the screen opened again cannot load its parts.
                // A header button takes its clicks on its first child.
                HomeDriver.click(((android.view.ViewGroup) screen.findViewById(R.id.header).findViewById(R.id.headerViewLeftButton)).getChildAt(0));
                synchronized (server) {
                    // Removing the car under the server's monitor keeps the edit from interleaving
                    // with a request being served.
                    player.garages.get(0).captures.removeIf(capture -> capture.get("uuid").equals(uuid));
                }
                // Reopening fetches parts for a car the server no longer has, so the screen ends
                // in its error state.
                press(i.get().findViewById(R.id.inspectCaptureRacingUpgradeButton));
                View gone = dialog(i.get(), "upgrade_vehicle").getView();
                HomeDriver.idleUntil("the error", () -> gone.findViewById(R.id.errorScreen).getVisibility() == View.VISIBLE);
            }
            try (ActivityController<InspectCaptureActivity> i = inspect(c.get(), won)) {
                View screen = upgrades(i.get());
                // A won car shows this hint, and its parts can still be browsed but not installed.
                assertEquals("This vehicle was won today and cannot be upgraded yet.", text(screen, R.id.headerHint));
                View acceleration = screen.findViewById(R.id.statViewAcceleration);
                HomeDriver.click(acceleration.findViewById(R.id.button2));
                tapArea(acceleration.findViewById(R.id.maskView), 0);
                assertEquals("Turbo Kit (1)", text(acceleration, R.id.contentTitle));
                assertFalse(acceleration.findViewById(R.id.positiveButton).isShown());
            }
        }
    }

    @Test
    public void aPartThatNeedsAnotherWaitsForItWhichThenStaysOnUntilThePartComesOff() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            World.Player player = InspectCaptureActivityTest.signIn(c.get(), "Builder");
            String uuid = racingCar(server, player);
            PaddockRoutes.addItem(player, 1, 1);
            // A second held part, for the manifold that depends on the kit.
            PaddockRoutes.addItem(player, 3, 1);
            AppDriver.closeReveal(c.get());
            try (ActivityController<InspectCaptureActivity> i = inspect(c.get(), uuid)) {
                View acceleration = upgrades(i.get()).findViewById(R.id.statViewAcceleration);
                View mask = acceleration.findViewById(R.id.maskView);
                View install = acceleration.findViewById(R.id.positiveButton);
                HomeDriver.click(acceleration.findViewById(R.id.button2));
                tapArea(mask, 1);
                // Area 1 is the manifold, which names the kit as its prerequisite; installing it
                // first is refused locally with a toast.
                assertEquals("Requires Turbo Kit", text(acceleration, R.id.tagline2));
                HomeDriver.click(install);
                assertEquals("Install Turbo Kit first.", ShadowToast.getTextOfLatestToast());

                tapArea(mask, 0);
                // Fitted in order, the kit takes acceleration from 10.0 to 12.5 and the manifold
                // takes it to 15.0.
                confirm(install);
                HomeDriver.idleUntil("the kit fitted", () -> text(acceleration, R.id.currentStatValue1).equals("12.5"));
                tapArea(mask, 1);
                confirm(install);
                HomeDriver.idleUntil("the manifold fitted", () -> text(acceleration, R.id.currentStatValue1).equals("15.0"));

                tapArea(mask, 0);
                // With the manifold on, the kit shows it is required, and its removal is refused
                // by a toast without any removeUpgrade request reaching the server.
                assertEquals("Required for Turbo Manifold", text(acceleration, R.id.tagline2));
                HomeDriver.click(acceleration.findViewById(R.id.negativeButton));
                assertEquals("Remove Turbo Manifold first.", ShadowToast.getTextOfLatestToast());
                assertTrue(server.requests("vehicles/removeUpgrade").isEmpty());
            }
        }
    }

    @Test
    public void leavingAnUpgradedSpecAsksFirstAnUnaffordableSwitchIsRefusedAGoneCarsSpecsFailAndALostCarsSpecIsFixed() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            World.Player player = InspectCaptureActivityTest.signIn(c.get(), "Upgrader");
            String uuid = server.addCapture(player.cid, 1, "Focus", 1500L);
            UpgradeRoutes.fitSpec(server, player.cid, uuid, 0, 1);
            String lost = racingCar(server, player);
            exchange(server, player, lost, 1);
            // 1500 cannot pay for the switch, so after the warning the server refuses it.
            player.money = 1500;
            try (ActivityController<InspectCaptureActivity> i = inspect(c.get(), uuid)) {
                DialogFragment specs = specs(i.get());
                RecyclerView list = specs.getView().findViewById(R.id.vehicleChangeSpecList);
                // The first row's upgrade icon shows that the current spec has upgrades, which is
                // why choosing another asks first.
                assertTrue(list.getChildAt(0).findViewById(R.id.upgradeIcon).isShown());
                HomeDriver.click(list.getChildAt(1));
                HomeDriver.click(specs.getView().findViewById(R.id.vehicleChangeSpecConfirmButton));
                assertEquals("Changing the spec removes this vehicle's upgrades. Continue?", AppDriver.latestMaterialDialog().getContentView().getText().toString());
                AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
                HomeDriver.idleUntil("the refusal", () -> server.requests("vehicles/changeSpec").size() == 1
                    && !specs.getView().findViewById(R.id.vehicleChangeSpecLoadingOverlay).isShown());
                // After the refusal the dialog stays open and cancelable, the tier stays T1 and no
                // money is taken.
                assertTrue(specs.isCancelable() && specs.getDialog().isShowing());
                assertEquals("T1", text(i.get().getWindow().getDecorView(), R.id.inspectCaptureRacingMessage));
                assertEquals(1500, player.money);

                // Gone from the server: opened again, the specs cannot load.
                specs.getDialog().cancel();
                // Cancelling completes later; the tag must be gone before the spec button is
                // pressed again, or dialog() could return the old fragment.
                HomeDriver.idleUntil("the dialog closed", () -> i.get().getSupportFragmentManager().findFragmentByTag("change_vehicle_spec") == null);
                synchronized (server) {
                    player.garages.get(0).captures.removeIf(capture -> capture.get("uuid").equals(uuid));
                }
                press(i.get().findViewById(R.id.inspectCaptureRacingSpecButton));
                View failed = dialog(i.get(), "change_vehicle_spec").getView();
                // The failed load shows the failure icon and hides the spinner.
                HomeDriver.idleUntil("the failure", () -> failed.findViewById(R.id.loadingFailedIcon).getVisibility() == View.VISIBLE);
                assertFalse(failed.findViewById(R.id.loadingSpinner).isShown());
            }
            try (ActivityController<InspectCaptureActivity> i = inspect(c.get(), lost)) {
                DialogFragment specs = specs(i.get());
                // A lost car is read only: the confirm button is invisible, and picking a row
                // leaves its label at Choose a Spec.
                assertEquals("This vehicle was lost in a pink slip race.", text(specs.getView(), R.id.vehicleChangeSpecReadOnlyHint));
                View change = specs.getView().findViewById(R.id.vehicleChangeSpecConfirmButton);
                assertEquals(View.INVISIBLE, change.getVisibility());
                HomeDriver.click(((RecyclerView) specs.getView().findViewById(R.id.vehicleChangeSpecList)).getChildAt(1));
                assertEquals("Choose a Spec", text(specs.getView(), R.id.vehicleChangeSpecConfirmButton));
            }
        }
    }

    /** A priced Fiesta with the model's tier 1 spec; returns its uuid. */
    static String racingCar(GameServer server, World.Player player) {
        String uuid = server.addCapture(player.cid, 1, "Fiesta", 1200L);
        // The spec fitted with 0 is the one the pane then labels T1.
        UpgradeRoutes.fitSpec(server, player.cid, uuid, 0);
        return uuid;
    }

    /** Opens the capture from its thumbnail on the home feed, as the app starts the inspect screen. */
    static ActivityController<InspectCaptureActivity> inspect(GameActivity game, String uuid) {
        return Robolectric.buildActivity(InspectCaptureActivity.class, InspectCaptureActivityTest.pressThumbnail(game, uuid).intent).setup();
    }

    /** Marks the car exchanged in today's pink slip race (state 2 won, 1 lost). */
    static void exchange(GameServer server, World.Player player, String uuid, int state) {
        synchronized (server) {
            // get() throws if no capture has the uuid, which fails the test at once.
            Map<String, Object> capture = player.garages.get(0).captures.stream().filter(car -> car.get("uuid").equals(uuid)).findFirst().get();
            capture.put("exchange_state", state);
            // Integer.MAX_VALUE as the end keeps the exchange running for as long as the test
            // does.
            capture.put("exchange_end", Integer.MAX_VALUE);
        }
    }

    /** Opens the upgrade screen from the racing pane and waits for its parts. */
    static View upgrades(InspectCaptureActivity inspect) {
        press(inspect.findViewById(R.id.inspectCaptureRacingUpgradeButton));
        View screen = dialog(inspect, "upgrade_vehicle").getView();
        // The acceleration view's loading overlay stands for the whole screen's parts having
        // loaded.
        HomeDriver.idleUntil("the parts", () -> !screen.findViewById(R.id.statViewAcceleration).findViewById(R.id.loadingOverlay).isShown());
        return screen;
    }

    /** Opens the spec dialog from the racing pane and waits for its specs. */
    static DialogFragment specs(InspectCaptureActivity inspect) {
        press(inspect.findViewById(R.id.inspectCaptureRacingSpecButton));
        DialogFragment specs = dialog(inspect, "change_vehicle_spec");
        RecyclerView list = specs.getView().findViewById(R.id.vehicleChangeSpecList);
        // At least two laid-out rows are needed because tests click row 1.
        HomeDriver.idleUntil("the specs", () -> list.getAdapter() != null && list.getChildCount() > 1);
        return specs;
    }

    static String text(View root, int id) {
        // The cast means the id must name a TextView or a subclass such as a Button.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Where the view is drawn in its window, once laid out. */
    static android.graphics.Rect drawn(View root, int id) {
        View view = root.findViewById(id);
        // Scrolling first brings the view into place, so its window location is where it is
        // actually drawn.
        AppDriver.scrollTo(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The rect extends width and height from the top-left corner; for example, a view at (40,
        // 100) sized 200 by 50 gives (40, 100, 240, 150).
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Presses the button inside one of the racing pane's double buttons. */
    static void press(View doubleButton) {
        HomeDriver.click(doubleButton.findViewById(R.id.button));
    }

    static DialogFragment dialog(InspectCaptureActivity inspect, String tag) {
        // Both checks are needed: the tag finds the fragment once its transaction commits, but its
        // view exists only after it has been created.
        HomeDriver.idleUntil(tag, () -> inspect.getSupportFragmentManager().findFragmentByTag(tag) != null
            && inspect.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) inspect.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses the button and the confirmation's positive button. */
    static void confirm(View button) {
        HomeDriver.click(button);
        HomeDriver.idleUntil("the confirmation", () -> AppDriver.latestMaterialDialog() != null);
        AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
    }

    /** Taps the middle of the part's area on the picture (areas are 30 dp wide strips, in dp on the image). */
    static void tapArea(View mask, int index) {
        // The image matrix is only meaningful once the view has been laid out with a size.
        HomeDriver.idleUntil("the picture laid out", () -> mask.getWidth() > 0);
        float density = mask.getResources().getDisplayMetrics().density;
        // Points start in image coordinates: index 1 at density 2 gives x = 2 × (30 + 15) = 90 and
        // y = 2 × 60 = 120, the middle of the second strip; the image matrix then maps them to
        // view coordinates for the touch.
        float[] at = {density * (30 * index + 15), density * 60};
        Matrix matrix = ((android.widget.ImageView) mask).getImageMatrix();
        matrix.mapPoints(at);
        AppDriver.checkTappable(mask);
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag or a long
        // press.
        mask.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // The condition is already true, so this only lets the tap's effects run before the caller
        // reads the views.
        HomeDriver.idleUntil("the part shown", () -> true);
    }
}
