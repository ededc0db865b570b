/*
 * Robolectric tests of the inventory screen, plus public colour helpers that other test classes
 * reuse. The first test filters by tier, searches past the filter and sells the found item; the
 * second has the server refuse a sale; the third checks that a second layout pass keeps cells in
 * place before and after a scroll. The contrast helpers follow WCAG: relative luminance from
 * linearised sRGB and a ratio that must reach 4.5. Shape and placeholder backgrounds are read
 * through the drawable classes the app's views use.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.PaddockRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.inventory.InventoryFilterFragment;
import uk.co.peldevik.chopshop.fragments.left.inventory.InventoryFragment;
import uk.co.peldevik.chopshop.fragments.left.inventory.InventorySearchFragment;
import uk.co.peldevik.chopshop.fragments.left.inventory.InventoryTooltipFragment;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.state.InventoryState;

@RunWith(RobolectricTestRunner.class)
public class InventoryFragmentTest {

    @Test
    public void filteredAndSearchedInventoryItemIsSoldForItsGold() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Hoarder");
            PaddockRoutes.addItem(player, 1, 1);
            // addItem returns the new item's id; this one is kept to match the sell request.
            int brakes = PaddockRoutes.addItem(player, 2, 2);
            RacingDriver.poll("the items", () -> InventoryState.getInstance().getItems().size() == 2);
            // The reveal is closed before the inventory button is tapped.
            AppDriver.closeReveal(activity);
            RacingDriver.click(activity, R.id.inventoryButton);
            InventoryFragment inventory = RacingDriver.screen(activity, InventoryFragment.class);
            RecyclerView grid = inventory.getView().findViewById(R.id.recyclerView);
            AppDriver.idleUntil("both items", () -> cells(grid).size() == 2);

            RacingDriver.click(inventory.getView().findViewById(R.id.inventoryFilterButtonFilter));
            View filter = RacingDriver.screen(activity, InventoryFilterFragment.class).getView();
            // Each part-type box reads its type as InventoryItem.Category.userString gives it.
            int[] boxes = {R.id.inventoryFilterCheckBoltons, R.id.inventoryFilterCheckTurbo, R.id.inventoryFilterCheckEngine,
                R.id.inventoryFilterCheckDrivetrain, R.id.inventoryFilterCheckBody, R.id.inventoryFilterCheckSuspension,
                R.id.inventoryFilterCheckBrakes, R.id.inventoryFilterCheckEV};
            for (int i = 0; i < boxes.length; i++) {
                TextView box = filter.findViewById(boxes[i]);
                AppDriver.scrollTo(box);
                AppDriver.checkTappable(box);
                // Boxes are in Category order from its second value, so boxes[0] is compared with
                // values()[1]; the first value has no box.
                assertEquals(InventoryItem.Category.values()[i + 1].userString(), box.getText().toString());
            }
            for (int tier : new int[] {R.id.inventoryFilterButtonTier1, R.id.inventoryFilterButtonTier2, R.id.inventoryFilterButtonTier3,
                R.id.inventoryFilterButtonTier4, R.id.inventoryFilterButtonTier5}) {
                // The one-argument form checks the label child against the button's own
                // background.
                readableLitAndUnlit(filter.findViewById(tier));
            }
            // Checking tap-outside closes the filter, so it is opened again before a tier is
            // picked.
            closesOnTapOutside(activity, InventoryFilterFragment.class, R.id.inventoryFilterModalContent);
            RacingDriver.click(inventory.getView().findViewById(R.id.inventoryFilterButtonFilter));
            filter = RacingDriver.screen(activity, InventoryFilterFragment.class).getView();
            RacingDriver.click(filter.findViewById(R.id.inventoryFilterButtonTier1));
            RacingDriver.click(filter.findViewById(R.id.inventoryFilterButtonApply));
            AppDriver.idleUntil("the tier 1 turbo alone", () -> cells(grid).size() == 1);

            // A search looks past the tier filter; each new listing comes with a new adapter.
            RecyclerView.Adapter<?> filtered = grid.getAdapter();
            RacingDriver.click(inventory.getView().findViewById(R.id.inventoryFilterButtonSearch));
            closesOnTapOutside(activity, InventorySearchFragment.class, R.id.inventoryFilterModalContent);
            RacingDriver.click(inventory.getView().findViewById(R.id.inventoryFilterButtonSearch));
            View search = RacingDriver.screen(activity, InventorySearchFragment.class).getView();
            ((EditText) search.findViewById(R.id.inventoryFilterSearchInput)).setText("brake");
            RacingDriver.click(search.findViewById(R.id.inventoryFilterButtonApply));
            // The listing counts as searched only once the adapter differs from the filtered one
            // and one cell is left.
            AppDriver.idleUntil("the brake pads alone", () -> grid.getAdapter() != filtered && cells(grid).size() == 1);

            RacingDriver.click(cells(grid).get(0));
            View tooltip = RacingDriver.screen(activity, InventoryTooltipFragment.class).getView();
            RacingDriver.click(tooltip.findViewById(R.id.actionButton));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("the sale", () -> InventoryState.getInstance().getItems().size() == 1);
            // The sale request names the brake item's id kept above, as a string.
            assertEquals(String.valueOf(brakes), RacingDriver.requests(player, "inventory/sellItem").get(0).get("item_id"));
            assertEquals(20, player.gold);
            AppDriver.idleUntil("the tooltip closed", () -> RacingDriver.find(activity, InventoryTooltipFragment.class) == null);
        }
    }

    @Test
    public void aSaleTheServerRefusesLeavesTheTooltipOpenAndTheGoldAsItWas() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Seller");
            PaddockRoutes.addItem(player, 1, 1);
            RacingDriver.poll("the item", () -> InventoryState.getInstance().getItems().size() == 1);
            AppDriver.closeReveal(activity);
            RacingDriver.click(activity, R.id.inventoryButton);
            RecyclerView grid = RacingDriver.screen(activity, InventoryFragment.class).getView().findViewById(R.id.recyclerView);
            AppDriver.idleUntil("the item", () -> cells(grid).size() == 1);
            RacingDriver.click(cells(grid).get(0));
            View tooltip = RacingDriver.screen(activity, InventoryTooltipFragment.class).getView();

            // Sold meanwhile on another device: the server no longer has it.
            player.items.clear();
            // The gold before the tap, which a refused sale must leave unchanged.
            int gold = player.gold;
            RacingDriver.click(tooltip.findViewById(R.id.actionButton));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            // Waits until the request has gone out and the tooltip's loading overlay has gone,
            // which marks the answer handled.
            AppDriver.idleUntil("the refusal", () -> !RacingDriver.requests(player, "inventory/sellItem").isEmpty()
                    && tooltip.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
            // The refused sale leaves the tooltip open.
            assertNotNull(RacingDriver.find(activity, InventoryTooltipFragment.class));
            assertEquals(gold, player.gold);
            closesOnTapOutside(activity, InventoryTooltipFragment.class, R.id.inventoryTooltipModalContent);
        }
    }

    // A second layout pass (a cell's picture coming in) added every cell again over the old ones, and after a scroll
    // put the cells back at their unscrolled places.
    @Test
    public void aSecondLayoutPassKeepsEachCellOnceAndInItsPlaceAfterAScroll() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Collector");
            // Sixty items, the first argument alternating 1 and 2, so the grid has more rows than
            // it lays out at once.
            for (int i = 0; i < 60; i++) PaddockRoutes.addItem(player, 1 + i % 2, 1);
            RacingDriver.poll("the items", () -> InventoryState.getInstance().getItems().size() == 60);
            AppDriver.closeReveal(activity);
            RacingDriver.click(activity, R.id.inventoryButton);
            RecyclerView grid = RacingDriver.screen(activity, InventoryFragment.class).getView().findViewById(R.id.recyclerView);
            AppDriver.idleUntil("the items", () -> !cells(grid).isEmpty());
            List<String> unscrolled = placed(grid);
            // scrollBy adds up: the first round does not scroll, the second moves 150 pixels down.
            for (int scroll : new int[] {0, 150}) {
                grid.scrollBy(0, scroll);
                // An always-true condition; the call is made for its idling, not for a wait.
                AppDriver.idleUntil("the scroll", () -> true);
                List<String> before = placed(grid);
                // With no scroll the cells must be where they first were; after 150 pixels they
                // must not be.
                assertEquals(scroll == 0, before.equals(unscrolled));
                // Asking the last child for layout sets off a second layout pass.
                grid.getChildAt(grid.getChildCount() - 1).requestLayout();
                AppDriver.idleUntil("the second pass", () -> true);
                // After that pass, each cell must keep its position and top from before it.
                assertEquals(before, placed(grid));
            }
        }
    }

    /** Each child of the grid as its adapter position and top. */
    private static List<String> placed(RecyclerView grid) {
        List<String> placed = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each entry is "position@top", for example "3@240".
            placed.add(grid.getChildAdapterPosition(grid.getChildAt(i)) + "@" + grid.getChildAt(i).getTop());
        }
        // Sorting makes the list independent of child order, so two lists match when the same
        // cells sit at the same tops.
        java.util.Collections.sort(placed);
        return placed;
    }

    /** A tap on the dialog's panel leaves it open; a touch on the blur above the panel closes it. */
    static void closesOnTapOutside(GameActivity activity, Class<? extends Fragment> dialog, int panel) {
        View view = RacingDriver.screen(activity, dialog).getView();
        // A tap on the panel must not close the dialog.
        RacingDriver.click(view.findViewById(panel));
        assertNotNull(RacingDriver.find(activity, dialog));
        // A touch at the middle of the blur layer, one pixel below its top, lands above the panel.
        AppDriver.touchAt(view.findViewById(R.id.blurLayer), view.getWidth() / 2, 1);
        AppDriver.idleUntil("the dialog closed", () -> RacingDriver.find(activity, dialog) == null);
    }

    /**
     * The tier button's word keeps a contrast of at least 4.5 (WCAG AA) with its background both lit (activated) and
     * unlit, and lit shows another background than unlit, as it shows enabled (a tier the inventory holds no item of is
     * disabled); the button is left as it was.
     */
    static void readableLitAndUnlit(View button) {
        readableLitAndUnlit(button, button.findViewById(R.id.label), button);
    }

    /** The same for a button whose word or background is on another view (a plain button's on itself, a split button's on its child). */
    public static void readableLitAndUnlit(View button, TextView label, View backed) {
        // The activated and enabled states are saved so the button can be restored after the
        // check.
        boolean was = button.isActivated(), enabled = button.isEnabled();
        // The button is enabled for the check, since a disabled tier shows another background.
        button.setEnabled(true);
        int[] backs = new int[2];
        for (int lit = 0; lit < 2; lit++) {
            button.setActivated(lit == 1);
            // getCurrent in backgroundColour reads the drawable for the state just set.
            backs[lit] = backgroundColour(backed);
            double contrast = contrast(label.getCurrentTextColor(), backs[lit]);
            assertTrue(label.getText() + (lit == 1 ? " lit" : " unlit") + ": contrast " + contrast, contrast >= 4.5);
        }
        // The saved states are restored before the final assertion, so a failure there still
        // leaves the button as it was.
        button.setActivated(was);
        button.setEnabled(enabled);
        // Lit and unlit must show different background colours.
        assertNotEquals(label.getText() + "'s background lit and unlit", backs[0], backs[1]);
    }

    /** The words read (a contrast of 4.5 or more) on the background colour, their own alpha laid over it. */
    public static void readableOn(TextView words, int back) {
        readableOn(String.valueOf(words.getText()), words.getCurrentTextColor(), back);
    }

    /** The same for a word's colour, named in the failure by what. */
    public static void readableOn(String what, int text, int back) {
        // The text is composited over the background first, so a translucent colour is judged as
        // drawn: half-opaque black over white comes out mid grey.
        double contrast = contrast(ColorUtils.compositeColors(text, back), back);
        assertTrue(what + ": contrast " + contrast, contrast >= 4.5);
    }

    /** The colour of a placeholder picture, which is one solid colour. */
    public static int placeholderColour(Drawable picture) {
        // Any pixel of a one-colour bitmap gives its colour; (1, 1) needs a bitmap of at least 2
        // by 2.
        return ((BitmapDrawable) picture).getBitmap().getPixel(1, 1);
    }

    /** The colour of the view's solid shape background in the state it shows. */
    public static int backgroundColour(View view) {
        // getCurrent resolves a state-list background to the shape for the present state, whose
        // colour list's default colour is returned.
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /** WCAG's contrast ratio of two sRGB colours. */
    public static double contrast(int one, int other) {
        double light = Math.max(luminance(one), luminance(other)), dark = Math.min(luminance(one), luminance(other));
        // The 0.05 offsets keep the ratio finite and bound it between 1 and 21: white on black
        // gives 1.05 / 0.05 = 21.
        return (light + 0.05) / (dark + 0.05);
    }

    /** WCAG's relative luminance of an sRGB colour. */
    static double luminance(int colour) {
        double luminance = 0, weights[] = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            // Shifts of 16, 8 and 0 pick the red, green and blue bytes; alpha is ignored.
            double c = (colour >> (16 - 8 * i) & 0xFF) / 255.0;
            // Each channel is linearised (divided by 12.92 at or below 0.03928, otherwise raised
            // to 2.4 after the offset) and weighted.
            luminance += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return luminance;
    }

    /** The grid's item cells (not its headers and spaces). */
    static List<View> cells(RecyclerView grid) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only children whose view holder has view type 1 count as cells.
            if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == 1) cells.add(grid.getChildAt(i));
        }
        return cells;
    }
}
