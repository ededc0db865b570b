/*
 * Robolectric tests of the parts shop screen, opened from the upgrades button after signing in.
 * The first test sets the player's gold, opens the drop-rate dialog for the brakes filter and
 * closes it with a touch outside its panel. It then buys packs twice, where the first purchase
 * leaves too little gold for the second. The second test walks the type, tier and buy steps and
 * asserts that only the current step's control shows. assertStep and dropRates are package-visible
 * helpers for that.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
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
import uk.co.peldevik.chopshop.fragments.left.parts.BuyPartsDropRateDialogFragment;
import uk.co.peldevik.chopshop.fragments.left.parts.BuyPartsFragment;
import uk.co.peldevik.chopshop.state.InventoryState;
import uk.co.peldevik.chopshop.state.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class BuyPartsFragmentTest {

    @Test
    public void packShowsItsDropRatesAndIsBoughtWithGoldButNotWhenGoldIsShort() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Tuner");
            // 1500 gold, set on the server; the client's PlayerState is then polled until it
            // agrees.
            player.gold = 1500;
            player.touch("statbar");
            RacingDriver.poll("the gold", () -> PlayerState.getInstance().getGold() == 1500);
            RacingDriver.click(activity, R.id.getUpgradesButton);
            BuyPartsFragment parts = RacingDriver.screen(activity, BuyPartsFragment.class);
            View view = parts.getView();
            // With the brakes filter on, the drop-chances request must carry the focus "handling".
            RacingDriver.click(view.findViewById(R.id.buyPartsFilterBrakes));

            RacingDriver.click(view.findViewById(R.id.dropRateChances));
            // Both the fragment and its Dialog are waited for, since the Dialog exists only after
            // the fragment is created.
            AppDriver.idleUntil("the drop rates", () -> dropRates(parts) != null && dropRates(parts).getDialog() != null);
            RecyclerView rates = dropRates(parts).getDialog().findViewById(R.id.recyclerView);
            // At least two rate rows must be bound before the request is checked.
            AppDriver.idleUntil("the rate rows", () -> rates.getAdapter() != null && rates.getAdapter().getItemCount() >= 2);
            assertEquals("handling", RacingDriver.requests(player, "packs/getDropChances").get(0).get("focus"));
            // A tap on the panel leaves the drop rates open; a touch below the panel closes them.
            View shown = dropRates(parts).getView();
            RacingDriver.click(shown.findViewById(R.id.modalContent));
            assertNotNull(dropRates(parts));
            // A touch at the middle of the container, one pixel above its bottom, falls outside
            // the panel.
            AppDriver.touchAt(shown.findViewById(R.id.container), shown.getWidth() / 2, shown.getHeight() - 1);
            AppDriver.idleUntil("the drop rates closed", () -> dropRates(parts) == null);
            // The loading overlay covers the screen until the drop rates' request is done.
            AppDriver.idleUntil("the overlay gone", () -> view.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);

            // Two buy attempts; each waits for its own request to be recorded and for the loading
            // overlay to go.
            for (int i = 0; i < 2; i++) {
                RacingDriver.click(view.findViewById(R.id.buyPartsBuyButton));
                AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
                // sent is a fresh effectively-final copy of the request count expected after this
                // attempt, for the lambda.
                int sent = i + 1;
                AppDriver.idleUntil("the purchase", () -> RacingDriver.requests(player, "packs/buy").size() == sent);
                AppDriver.idleUntil("the answer", () -> view.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
                // The first purchase's reveal is closed before the buy button is tapped again.
                if (i == 0) AppDriver.closeReveal(activity);
            }
            // The second pack is short of gold: refused, nothing changes.
            AppDriver.idleUntil("one part", () -> InventoryState.getInstance().getItems().size() == 1);
            // 1500 gold less one pack leaves 500, so the first pack took 1000 and the second was
            // short.
            assertEquals(500, player.gold);
            assertEquals(500, PlayerState.getInstance().getGold());
            assertEquals(1, player.items.size());
        }
    }

    @Test
    public void onlyTheCurrentStepsPaneShows() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            RacingDriver.signIn(activity, "Pane Picker");
            RacingDriver.click(activity, R.id.getUpgradesButton);
            View view = RacingDriver.screen(activity, BuyPartsFragment.class).getView();
            // The tier buttons' words read lit and unlit.
            for (int id : new int[] {R.id.buyPartsFilterTier1, R.id.buyPartsFilterTier2, R.id.buyPartsFilterTier3, R.id.buyPartsFilterTier4,
                R.id.buyPartsFilterTier5}) {
                TextView tier = view.findViewById(id);
                // A tier button is a plain text button, so it is its own word and its own
                // background.
                InventoryFragmentTest.readableLitAndUnlit(tier, tier, tier);
            }
            // The paddock's tier is picked and no type yet: the type cards.
            assertStep(view, R.id.buyPartsCardEngine);
            RacingDriver.click(view.findViewById(R.id.buyPartsCardEngine));
            assertStep(view, R.id.buyPartsBuyButton);
            // Clearing the tier asks for one: the tier cards.
            RacingDriver.click(view.findViewById(R.id.buyPartsFilterTier1));
            // With the tier cleared, the tier cards show, represented here by the third tier's
            // card.
            assertStep(view, R.id.buyPartsCardTier3);
            RacingDriver.click(view.findViewById(R.id.buyPartsCardTier3));
            assertStep(view, R.id.buyPartsBuyButton);
            // Picking the third tier's card titles the pack "PROFESSIONAL".
            assertEquals("PROFESSIONAL", ((TextView) view.findViewById(R.id.buyPartsPackTierTitleLabel)).getText().toString());
            // Clearing the type asks for one again.
            RacingDriver.click(view.findViewById(R.id.buyPartsFilterEngine));
            assertStep(view, R.id.buyPartsCardEngine);
        }
    }

    /** Of the type cards, the tier cards and the pack's buy button, only the shown step's control shows. */
    static void assertStep(View screen, int shown) {
        // Each control's isShown must be true for the expected step and false for the other two;
        // the failure names the control.
        for (int step : new int[] {R.id.buyPartsCardEngine, R.id.buyPartsCardTier3, R.id.buyPartsBuyButton})
            assertEquals(screen.getResources().getResourceEntryName(step), step == shown, screen.findViewById(step).isShown());
    }

    static DialogFragment dropRates(Fragment parts) {
        // The dialog may sit on the screen's child FragmentManager or its parent's, so both are
        // searched, child first; with neither holding one the result is null.
        for (Fragment f : parts.getChildFragmentManager().getFragments()) if (f instanceof BuyPartsDropRateDialogFragment) return (DialogFragment) f;
        for (Fragment f : parts.getParentFragmentManager().getFragments()) if (f instanceof BuyPartsDropRateDialogFragment) return (DialogFragment) f;
        return null;
    }
}
