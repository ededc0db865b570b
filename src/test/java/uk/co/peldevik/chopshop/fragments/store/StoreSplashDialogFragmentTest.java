/*
 * Exercises the store dialog opened from the home header's right button, against the stub server
 * and the app's billing path. The first test buys the extra garage as a non-subscriber and leaves
 * billing unpaid, then checks that nothing is granted. It then turns the subscription on at the
 * server and checks the subscriber's claim button, its colours, and the subscription-management
 * link. The second test has a subscriber get the garage straight from the server. The third
 * switches between the garage and gold tabs. openStore and store find the dialog by its tag in the
 * home fragment's child manager, and the colour helpers lean on InventoryFragmentTest's checks.
 */
package uk.co.peldevik.chopshop.fragments.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import androidx.fragment.app.Fragment;
import java.util.stream.IntStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.garage.HomeDriver;
import uk.co.peldevik.chopshop.fragments.racing.InventoryFragmentTest;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

@RunWith(RobolectricTestRunner.class)
public class StoreSplashDialogFragmentTest {

    @Test
    public void homeHeaderOpensTheStoreWhoseUnpaidPurchaseGrantsNothingAndASubscriberManagesTheSubscription() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // signIn returns the character's cid, which fetches the server-side player whose
            // garages and subscription the test reads and changes.
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Shopper"));
            View store = openStore(activity);
            Button extra = store.findViewById(R.id.storeExtraGarageBuyButton);
            HomeDriver.idleUntil("the store's products", () -> extra.isShown() && extra.isEnabled());
            assertEquals("Buy for £0.99", extra.getText().toString());
            assertTrue(store.findViewById(R.id.storeSubscriptionButton).isEnabled());
            // The non-subscriber's extra-garage background, kept to compare against the
            // subscriber's later.
            int oneTime = readableOnTheExtraGarage(store);

            // The purchase runs from the server's intent to billing's flow, which the player leaves unpaid.
            HomeDriver.click(extra);
            // The unpaid outcome is detected from the billing data source's log line, not from any
            // view.
            HomeDriver.idleUntil("the unpaid result", () -> ShadowLog.getLogsForTag("CS:BillingDataSource").stream()
                .anyMatch(log -> log.msg.equals("onPurchasesUpdated: User canceled the purchase")));
            GameServer.Request intent = server.requests("premium/createIntent/google").get(0);
            assertEquals("extra_garage", intent.get("sku"));
            // The intent request names the extra_garage product with metadata 0.
            assertEquals("0", intent.get("metadata"));
            assertTrue(extra.isEnabled());
            // Nothing is granted: the button stays enabled, there is still one garage, and no
            // redeem request was sent.
            assertEquals(1, player.garages.size());
            assertTrue(server.requests("premium/redeemConsumable/google").isEmpty());
            // Closes the store so that openStore finds a new one after the subscription changes.
            activity.getHomeFragment().transitionBack();

            player.hasSubscription = true;
            // Touching the statbar lets the client learn of the new subscription; the poll waits
            // until the app's player state reports it.
            server.touch(player.cid, "statbar");
            HomeDriver.poll("the subscription", () -> PlayerState.getInstance().hasSubscription());
            View subscriberStore = openStore(activity);
            HomeDriver.idleUntil("the subscription button", () -> subscriberStore.findViewById(R.id.storeSubscriptionButton).isEnabled());
            // The subscriber's extra-garage panel must use a different background from the
            // non-subscriber's.
            assertTrue(oneTime != readableOnTheExtraGarage(subscriberStore));
            Button claim = subscriberStore.findViewById(R.id.storeExtraGarageBuyButton);
            assertEquals("Claim Free", claim.getText().toString());
            readableAndPressedAndDisabledApart(claim);
            HomeDriver.click(subscriberStore.findViewById(R.id.storeSubscriptionButton));
            // As a subscriber, the subscription button starts a view intent on the store's
            // subscriptions page. Robolectric records that intent instead of launching it.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertTrue(opened.getDataString().startsWith("https://play.google.com/store/account/subscriptions?sku=subscription"));
        }
    }

    @Test
    public void aSubscriberGetsAnExtraGarageFromTheServerWithoutBilling() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Subscriber"));
            player.hasSubscription = true;
            server.touch(player.cid, "statbar");
            HomeDriver.poll("the subscription", () -> PlayerState.getInstance().hasSubscription());
            View store = openStore(activity);
            View extra = store.findViewById(R.id.storeExtraGarageBuyButton);
            HomeDriver.idleUntil("the store's products", () -> extra.isShown() && extra.isEnabled());

            HomeDriver.click(extra);
            // Both sides must hold the new garage: the server's player and the app's garage state,
            // looked up by the garage's id.
            HomeDriver.idleUntil("the extra garage", () -> player.garages.size() == 2
                && GarageState.getInstance().getGarage(player.garages.get(1).id) != null);
            assertEquals(16, player.garages.get(1).capacity);
            assertEquals(1, server.requests("premium/purchaseExtraGarage").size());
            // The garage comes from the server's own purchase request, with no billing intent
            // created.
            assertTrue(server.requests("premium/createIntent/google").isEmpty());
        }
    }

    @Test
    public void theTabsSwitchBetweenTheGaragePaneAndTheGoldPane() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            HomeDriver.signIn(activity, "Gold Buyer");
            View store = openStore(activity);
            Button extra = store.findViewById(R.id.storeExtraGarageBuyButton), gold = store.findViewById(R.id.storeGoldTier1Button);
            HomeDriver.idleUntil("the store's products", () -> extra.isShown() && extra.isEnabled());
            // The garage pane shows first, so the gold buttons start hidden.
            assertFalse(gold.isShown());

            HomeDriver.click(store.findViewById(R.id.storeGoldTabButton));
            // After the switch, gold must be tappable and the extra-garage button hidden.
            AppDriver.checkTappable(gold);
            assertFalse(extra.isShown());
            for (int id : new int[] {R.id.storeGarageTabButton, R.id.storeGoldTabButton}) {
                Button tab = store.findViewById(id);
                // Each tab's text must be readable on its own background, both lit and unlit.
                InventoryFragmentTest.readableLitAndUnlit(tab, tab, tab);
            }

            HomeDriver.click(store.findViewById(R.id.storeGarageTabButton));
            AppDriver.checkTappable(extra);
            assertFalse(gold.isShown());
        }
    }

    /** The button's word reads on its background, pressed too; pressed and disabled each show another background. */
    private static void readableAndPressedAndDisabledApart(Button button) {
        int[] backs = new int[3];
        // State 0 is plain, 1 is pressed, and 2 is disabled and not pressed; each records its
        // background colour.
        for (int state = 0; state < 3; state++) {
            button.setPressed(state == 1);
            button.setEnabled(state != 2);
            backs[state] = InventoryFragmentTest.backgroundColour(button);
            // Text contrast is checked only for plain and pressed; the disabled state only needs a
            // distinct background.
            if (state < 2) InventoryFragmentTest.readableOn(button.getText() + (state == 1 ? " pressed" : ""), button.getCurrentTextColor(), backs[state]);
        }
        // Re-enabled after state 2 disabled it, so the button is left usable.
        button.setEnabled(true);
        assertEquals("plain, pressed and disabled backgrounds apart", 3, IntStream.of(backs).distinct().count());
    }

    /** The extra garage's words read on its background (4.5 or more, the words' alpha laid over it); gives that background. */
    static int readableOnTheExtraGarage(View store) {
        // The panel's background colour, read through the placeholder helper, is the colour both
        // bullets must be readable on and the value returned.
        int back = InventoryFragmentTest.placeholderColour(store.findViewById(R.id.storeElementExtraGarage).getBackground());
        for (int id : new int[] {R.id.storeExtraGarageBulletOne, R.id.storeExtraGarageBulletTwo}) InventoryFragmentTest.readableOn(store.findViewById(id), back);
        return back;
    }

    static View openStore(GameActivity activity) {
        // The header's right button passes taps to its first child, so that child is clicked.
        HomeDriver.click(((HeaderView) activity.findViewById(R.id.garageHeaderView)).getRightButton().getChildAt(0));
        // Waits for the view as well as the tagged fragment, because the view is what gets
        // returned.
        HomeDriver.idleUntil("the store", () -> store(activity) != null && store(activity).getView() != null);
        return store(activity).getView();
    }

    static Fragment store(GameActivity activity) {
        // The store dialog lives in the home fragment's child manager under this tag; the lookup
        // is null when it is not open.
        return activity.getHomeFragment().getChildFragmentManager().findFragmentByTag("dialog_store_splash");
    }
}
