/*
 * Robolectric tests that drive the game activity against a stub game server. Each test signs in a
 * new guest, opens the dealership list and buys a make through the buy dialog. The tests then
 * check the first row's buttons, the money held and the requests the server recorded. The static
 * helpers openDealerships, buy and popularPaneSaysWhenEmpty are package-visible and expect that
 * order: buy and the popular check both need the list screen that openDealerships leaves showing.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.racing.InventoryFragmentTest;
import uk.co.peldevik.chopshop.models.Dealership;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.state.DealershipState;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class DealershipListFragmentTest {

    /**
     * The shared stub server, fetched again before each test so request counts and world changes
     * go to it.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /**
     * Returns only once DealershipListFragment is on screen, with no dealership in state and none
     * ever held by this player; c must already be set up.
     */
    static GameActivity openDealerships(ActivityController<GameActivity> c, String name) {
        GameActivity activity = c.get();
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        // A late poll of an earlier test's player may have left that player's dealership state in the app: poll this one's.
        AppDriver.server().touch(activity.getActivePlayer().cid, "configuration", "dealerships", "dealership_order", "statbar");
        // The wait below depends on this poll fetching the keys just touched for this player.
        PollJobService.pollEagerly(true);
        // Both checks must hold together, so a stale list or flag left by another test keeps the
        // wait going rather than passing early.
        AppDriver.idleUntil("this player's dealerships", () -> !GameConfigurationState.getInstance().playerHasHadDealership()
                && DealershipState.getInstance().getDealerships().isEmpty());
        // The menu tab has to be open before its dealerships button can be clicked.
        MenuDriver.openMenuTab(activity);
        MenuDriver.click(activity, R.id.menuDealershipsButton);
        MenuDriver.awaitScreen(activity, DealershipListFragment.class);
        return activity;
    }

    /** Opens the buy screen and taps the make at the position twice: once to choose it, once to buy. */
    static void buy(GameActivity activity, int position) {
        // The add button comes back half a second after each tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The right header button opens the buy dialog over the list.
        MenuDriver.click(activity, R.id.headerViewRightButton);
        DealershipBuyDialogFragment dialog = MenuDriver.awaitScreen(activity, DealershipBuyDialogFragment.class);
        RecyclerView makes = dialog.getView().findViewById(R.id.buyDealershipMakeListAll);
        // Waiting for more children than position makes getChildAt(position) non-null for the taps
        // below.
        AppDriver.idleUntil("the makes", () -> makes.getChildCount() > position);
        AppDriver.tap(makes.getChildAt(position));
        // The first tap only chooses the make; the row must be activated before the price checks
        // run.
        AppDriver.idleUntil("the choice", () -> makes.getChildAt(position).isActivated());
        // Only the chosen make shows its price.
        for (int i = 0; i < makes.getChildCount(); i++) {
            // The price overlay is taken to be valueHint's parent; its alpha is what hides or
            // shows the price.
            View overlay = (View) makes.getChildAt(i).findViewById(R.id.valueHint).getParent();
            // For position 0 in a list of three makes this expects alphas 1, 0, 0, each within
            // 0.01.
            assertEquals("make " + i + "'s price shown", i == position ? 1f : 0f, overlay.getAlpha(), 0.01f);
        }
        // The chosen make's price shows in its card, clear of the make's name.
        View chosen = makes.getChildAt(position);
        // Both rectangles are on-screen coordinates, so the overlap and containment checks compare
        // like with like.
        android.graphics.Rect hint = AppDriver.onScreen(chosen.findViewById(R.id.valueHint));
        assertFalse(android.graphics.Rect.intersects(hint, AppDriver.onScreen(chosen.findViewById(R.id.defineButtonText))));
        assertTrue(AppDriver.onScreen(chosen).contains(hint));
        // The second tap on the already chosen make is the one that buys it.
        AppDriver.tap(makes.getChildAt(position));
    }

    /** Buy Dealership's ALL and POPULAR read lit and unlit; POPULAR, with no make in demand, says so; Back closes it. */
    static void popularPaneSaysWhenEmpty(GameActivity activity) {
        MenuDriver.click(activity, R.id.headerViewRightButton);
        DealershipBuyDialogFragment dialog = MenuDriver.awaitScreen(activity, DealershipBuyDialogFragment.class);
        View view = dialog.getView();
        for (int id : new int[] {R.id.buyDealershipToggleAll, R.id.buyDealershipTogglePopular}) {
            ViewGroup toggle = view.findViewById(id);
            // Each toggle is checked through its text view and its first child, with the shared
            // readability check from the inventory tests.
            InventoryFragmentTest.readableLitAndUnlit(toggle, toggle.findViewById(R.id.splitButtonText), toggle.getChildAt(0));
        }
        TextView hint = view.findViewById(R.id.buyDealershipTopHint);
        MenuDriver.click(activity, R.id.buyDealershipTogglePopular);
        AppDriver.idleUntil("the hint", hint::isShown);
        // POPULAR is opened on a fresh player, so this exact empty message is expected.
        assertEquals("No makes are popular right now.", hint.getText().toString());
        // The dialog window's background must be a ColorDrawable, or this cast throws; its colour
        // is the backdrop the hint must read on.
        int back = ((ColorDrawable) dialog.getDialog().getWindow().getDecorView().getBackground()).getColor();
        InventoryFragmentTest.readableOn(hint, back);
        MenuDriver.click(activity, R.id.headerViewLeftButton);
        // A null view means the dialog's view has been torn down, which is how closing is
        // detected.
        AppDriver.idleUntil("the buy screen closed", () -> dialog.getView() == null);
    }

    /** A view in the first dealership's row (after the list's header), scrolled to as the player does. */
    private View row(GameActivity activity, int id) {
        // Adapter position 1 is the first dealership because position 0 holds the header.
        RecyclerView list = MenuDriver.view(activity, R.id.dealershipListContainer);
        list.scrollToPosition(1);
        // Letting the main looper run for 100 ms lays out the scroll before the view holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.idleUntil("the row", () -> list.findViewHolderForAdapterPosition(1) != null);
        // Safe to dereference only because the wait above has seen the holder non-null.
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(id);
    }

    @Test
    public void playerGetsAFreeDealershipPinsSnoozesWakesAndSellsIt() {
        // The controller is closed at the end of the try block, which ends the activity.
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openDealerships(c, "Dealer One");
            int cid = activity.getActivePlayer().cid;
            // The info card shows while the player has no dealership, so the popular pane is
            // checked in that empty state.
            AppDriver.idleUntil("the info card", () -> MenuDriver.shown(activity, R.id.dealershipInfoCard));
            popularPaneSaysWhenEmpty(activity);
            buy(activity, 0);
            // The row helper is retried until the pin button shows, which also means the bought
            // dealership reached the list.
            AppDriver.idleUntil("the dealership", () -> MenuDriver.shown(activity, R.id.dealershipListContainer)
                    && row(activity, R.id.dealershipPreviewPinButton).isShown());
            Dealership bought = DealershipState.getInstance().getDealerships().get(0);
            assertEquals(cid, bought.getOwner());
            // After the first purchase the player is expected to hold exactly 5000.
            assertEquals(5000, PlayerState.getInstance().getMoney());

            // Each step taps one button and waits for its opposite to appear; pin, snooze, wake
            // and unpin leave the row as it started.
            AppDriver.scrollAndTap(row(activity, R.id.dealershipPreviewPinButton));
            AppDriver.idleUntil("pinned", () -> row(activity, R.id.dealershipPreviewUnpinButton).isShown());
            AppDriver.scrollAndTap(row(activity, R.id.dealershipPreviewSnoozeButton));
            AppDriver.idleUntil("snoozed", () -> row(activity, R.id.dealershipPreviewWakeButton).isShown());
            AppDriver.scrollAndTap(row(activity, R.id.dealershipPreviewWakeButton));
            AppDriver.idleUntil("awake", () -> row(activity, R.id.dealershipPreviewSnoozeButton).isShown());
            AppDriver.scrollAndTap(row(activity, R.id.dealershipPreviewUnpinButton));
            AppDriver.idleUntil("unpinned", () -> row(activity, R.id.dealershipPreviewPinButton).isShown());

            AppDriver.scrollAndTap(row(activity, R.id.dealershipPreviewSellButton));
            // Selling asks for confirmation in a material dialog; its positive button confirms.
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            // The info card returns once the only dealership is gone, and the money is then
            // expected to be 30000.
            AppDriver.idleUntil("sold", () -> MenuDriver.shown(activity, R.id.dealershipInfoCard));
            assertEquals(30000, PlayerState.getInstance().getMoney());
            for (String action : new String[] {"buy", "pin", "snooze", "wake", "unpin", "sell"}) {
                // For each action, the first request recorded under its path must carry this
                // player's cid.
                assertEquals(action, cid, server.requests("dealership/" + action).get(0).cid);
            }
        }
    }

    @Test
    public void secondDealershipCostsMoneyThePlayerLacks() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openDealerships(c, "Dealer Two");
            buy(activity, 0);
            AppDriver.idleUntil("the first", () -> DealershipState.getInstance().getDealerships().size() == 1
                    && MenuDriver.shown(activity, R.id.dealershipListContainer));
            // The count before the second purchase lets the refusal be seen as exactly one more
            // buy request.
            int bought = server.requests("dealership/buy").size();
            buy(activity, 0);
            AppDriver.idleUntil("the refusal", () -> server.requests("dealership/buy").size() == bought + 1);
            // A further second of main-looper time lets any late reply land before the state is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The refused purchase must leave one dealership and the money at 5000.
            assertEquals(1, DealershipState.getInstance().getDealerships().size());
            assertEquals(5000, PlayerState.getInstance().getMoney());
        }
    }
}
