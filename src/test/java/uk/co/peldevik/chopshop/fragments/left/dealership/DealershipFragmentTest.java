/*
 * Drives a dealership screen from the Menu tab against the test server. Each test signs in through
 * DealershipListFragmentTest.openDealerships and adds captures owned by a fresh seller account. It
 * then buys the first make's dealership and opens it on the newest waiting capture. The first test
 * sets make, body, age, spec and a like, prices the capture, and checks the price request and the
 * model stored for it. It then passes the next capture with a report reason and checks the report
 * and the empty state. The second test checks that a bid for too early a year is refused and keeps
 * the capture, and that a later year is accepted.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.time.Year;
import java.util.Map;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.left.dealership.definedealership.DefineDealershipBodyDialogFragment;
import uk.co.peldevik.chopshop.fragments.left.dealership.definedealership.DefineDealershipMakeDialogFragment;
import uk.co.peldevik.chopshop.fragments.left.dealership.definedealership.DefineDealershipReportFragment;

@RunWith(RobolectricTestRunner.class)
public class DealershipFragmentTest {

    /**
     * Set before each test; both tests read the server's request log and world through it.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /** A tap as a finger gives it: the dealership row's make button and the model wheel act on touches. */
    private static void tap(View view) {
        AppDriver.checkTappable(view);
        // Views that act on touches ignore performClick. So a down and an up, 50 ms apart, are
        // dispatched straight to the view at x 1 and y equal to its height, in its own
        // coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, view.getHeight(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, view.getHeight(), 0));
        // Lets the gesture's work run before the caller looks at the result.
        AppDriver.idleUntil("tap", () -> true);
    }

    /** Buys the first make's dealership and opens it on the newest capture waiting for it. */
    private static DealershipFragment openCapture(GameActivity activity) {
        DealershipListFragmentTest.buy(activity, 0);
        AppDriver.idleUntil("the list", () -> MenuDriver.shown(activity, R.id.dealershipListContainer));
        RecyclerView list = MenuDriver.view(activity, R.id.dealershipListContainer);
        // The row at adapter position 1 is the one whose make button is tapped, and it must be
        // bound before the tap.
        AppDriver.idleUntil("the row", () -> list.findViewHolderForAdapterPosition(1) != null);
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dealershipPreviewMakeButton));
        DealershipFragment screen = MenuDriver.awaitScreen(activity, DealershipFragment.class);
        awaitLoaded(screen);
        return screen;
    }

    private static void awaitLoaded(DealershipFragment screen) {
        // The screen counts as loaded only when it holds a capture uuid and its loading overlay is
        // gone; both are needed before acting on it.
        AppDriver.idleUntil("the capture", () -> screen.uuid != null && screen.loadingOverlay.getVisibility() == View.GONE);
    }

    /** Taps the button whose tag is the id in a define dialog's list (makes, body types). */
    private static void choose(GameActivity activity, Class<? extends androidx.fragment.app.Fragment> dialog, int list, int id) {
        RecyclerView items = MenuDriver.awaitScreen(activity, dialog).getView().findViewById(list);
        // List items are tagged with their id as a string, so the wait ends once that item is
        // bound.
        AppDriver.idleUntil("item " + id, () -> items.findViewWithTag(String.valueOf(id)) != null);
        AppDriver.tap(items.findViewWithTag(String.valueOf(id)));
    }

    @Test
    public void dealerChangesMakeAndBodyPricesALikedCaptureThenReportsTheNext() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = DealershipListFragmentTest.openDealerships(c, "Dealer Three");
            // The suite shares one server: captures other tests left unpriced are valued, so this dealership runs empty.
            for (World.Player player : server.world().players.values())
                for (World.Garage garage : player.garages) for (Map<String, Object> capture : garage.captures) capture.putIfAbsent("value", 1000L);
            // A random key gives each run its own seller, apart from players that other tests left
            // in the shared server.
            int seller = server.addAccount(UUID.randomUUID().toString(), "Seller");
            // A null value leaves both captures unpriced. The newer one is added second, and the
            // screen must open on it.
            String older = server.addCapture(seller, 1, "Unknown", null);
            String newer = server.addCapture(seller, 1, "Unknown", null);
            DealershipFragment screen = openCapture(activity);
            assertEquals(newer, screen.uuid.toString());
            // The loading overlay takes its spinner and text with it.
            assertFalse(screen.loadingSpinner.isShown() || screen.loadingResultText.isShown());

            // A Vauxhall saloon (the Astra), two years old, spec 7, liked.
            AppDriver.scrollAndTap(screen.makeButton);
            // The make dialog is opened by the make button, and its claim overlay must not cover
            // the list.
            assertFalse(MenuDriver.awaitScreen(activity, DefineDealershipMakeDialogFragment.class).getView().findViewById(R.id.claimCaptureOverlay).isShown());
            choose(activity, DefineDealershipMakeDialogFragment.class, R.id.defineCaptureMakeListPopular, 2);
            // Changing the make reloads the capture, so the body button is tapped only after
            // loading ends.
            awaitLoaded(screen);
            AppDriver.scrollAndTap(screen.bodyTypeButton);
            choose(activity, DefineDealershipBodyDialogFragment.class, R.id.defineCaptureBodyList, 2);
            // A model without trims: the spec slider with its title, no trim list.
            AppDriver.scrollTo(screen.specSlider);
            AppDriver.checkTappable(screen.specSlider);
            assertFalse(screen.dealershipTrimHelpIcon.isShown());
            // The age slider maps to a year of the current year minus ten plus its progress.
            // Progress 8 gives the current year minus two, as the price assertion expects.
            screen.ageSlider.setProgress(8);
            screen.specSlider.setProgress(7);
            AppDriver.scrollAndTap(screen.heartView);
            AppDriver.scrollAndTap(screen.priceButton);
            AppDriver.idleUntil("the confirm", () -> AppDriver.latestMaterialDialog() != null);
            // Pricing takes effect only once its confirm dialog's positive button is tapped.
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            // After a price is accepted, the screen moves on to the older capture.
            AppDriver.idleUntil("the next capture", () -> older.equals(String.valueOf(screen.uuid)));
            awaitLoaded(screen);
            // The first price request's fields are joined into one string, so a single assertion
            // checks model, resolution, like, year and spec together.
            GameServer.Request price = server.requests("dealership/price").get(0);
            assertEquals("21 price true " + (Year.now().getValue() - 2) + " 7",
                    price.get("model_id") + " " + price.get("resolution") + " " + price.get("liked") + " " + price.get("year") + " " + price.get("spec"));
            // Index 1 of the seller's first garage is the newer capture, which was added second.
            // The server must have stored the model chosen for it.
            assertEquals("Astra", server.world().player(seller).garages.get(0).captures.get(1).get("model"));

            // Passed as a bad picture, with a word on why.
            AppDriver.scrollAndTap(screen.passButton);
            ViewGroup reasons = MenuDriver.awaitScreen(activity, DefineDealershipReportFragment.class).getView().findViewById(R.id.reportReasonList);
            // The second reason row is tapped, and the report must then carry reason_id 2.
            AppDriver.tap(reasons.getChildAt(1));
            AppDriver.idleUntil("the question", () -> AppDriver.latestMaterialDialog() != null);
            MaterialDialog question = AppDriver.latestMaterialDialog();
            // The question dialog's text becomes the report's reason_response.
            question.getInputEditText().setText("Blurred");
            AppDriver.tap(question.getActionButton(DialogAction.POSITIVE));
            // The wait ends once the server has seen four dealership/get requests; the report
            // request is then read from the log.
            AppDriver.idleUntil("the report", () -> server.requests("dealership/get").size() == 4);
            GameServer.Request report = server.requests("dealership/report").get(0);
            assertEquals(older + " 2 Blurred false",
                    report.get("uuid") + " " + report.get("reason_id") + " " + report.get("reason_response") + " " + report.get("liked"));
            // No captures waiting: the overlay lies over the passed capture, so Pass can't reopen its reasons.
            AppDriver.idleUntil("the empty note", () -> screen.loadingResultText.isShown()
                    && activity.getString(R.string.dealership_loading_empty).equals(screen.loadingResultText.getText().toString()));
            AppDriver.scrollTo(screen.passButton);
            // canTap is false because the overlay covers the Pass button after scrolling.
            assertFalse(AppDriver.canTap(screen.passButton));
        }
    }

    @Test
    public void aBidForAYearBeforeTheModelWasMadeIsRefusedAndTheCaptureStays() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = DealershipListFragmentTest.openDealerships(c, "Dealer Four");
            // A single unpriced capture, so after a refusal the screen can only stay on it.
            String uuid = server.addCapture(server.addAccount(UUID.randomUUID().toString(), "Seller"), 1, "Unknown", null);
            DealershipFragment screen = openCapture(activity);

            // The Fiesta in its Sport trim, from before the oldest year (the Fiesta was made for the last eight).
            AppDriver.scrollTo(screen.modelPicker);
            // The model picker acts on touches, so it takes the touch tap and not a click.
            tap(screen.modelPicker);
            AppDriver.scrollAndTap(((ViewGroup) screen.specListView.getChildAt(1)).findViewById(R.id.button));
            // With a trim chosen from the spec list, the spec title is hidden.
            assertFalse(screen.specTitleText.isShown());
            // Progress 0 gives the current year minus ten, which the request check below expects.
            screen.ageSlider.setProgress(0);
            bid(activity, screen);
            // The refusal arrives as an alert, and the wait also needs the overlay gone so the
            // screen is settled.
            AppDriver.idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && screen.loadingOverlay.getVisibility() == View.GONE);
            assertEquals(String.valueOf(Year.now().getValue() - 10), server.requests("dealership/price").get(0).get("year"));
            // Only one dealership/get request means no new capture was fetched after the refusal.
            assertEquals(1, server.requests("dealership/get").size());
            assertEquals(uuid, screen.uuid.toString());
            // The alert is closed before the second bid, so it does not cover the bid button.
            AppDriver.closeAlert();

            // Progress 5 gives the current year minus five.
            screen.ageSlider.setProgress(5);
            bid(activity, screen);
            // A second dealership/get request shows the bid was accepted and the next capture was
            // fetched.
            AppDriver.idleUntil("the next capture", () -> server.requests("dealership/get").size() == 2);
            // The second price request's resolution and spec_id are joined and checked in one
            // assertion.
            assertEquals("bid 102", server.requests("dealership/price").get(1).get("resolution") + " "
                    + server.requests("dealership/price").get(1).get("spec_id"));
        }
    }

    /** Bids and confirms the price the bid screen shows. */
    private static void bid(GameActivity activity, DealershipFragment screen) {
        AppDriver.scrollAndTap(screen.bidButton);
        DealershipBidDialogFragment dialog = MenuDriver.awaitScreen(activity, DealershipBidDialogFragment.class);
        // Tapping the dialog's positive button confirms the bid at the price that screen shows.
        AppDriver.tap(dialog.getView().findViewById(R.id.positiveButton));
    }
}
