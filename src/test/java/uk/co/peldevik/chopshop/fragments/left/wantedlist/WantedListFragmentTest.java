/*
 * Robolectric tests of the wanted list screen against the stub GameServer. openWantedList signs in
 * a guest and sets their xp on the server. It adds one "Hatch" capture for each make given and
 * opens the list, waiting for its rows and for the app to hold every added capture. The uuids
 * field links that helper to held(), which counts how many of those captures GarageState still
 * returns. Skip and claim go through the confirm helper, which taps the positive button of the
 * MaterialDialog that the button opens. The tests cover skipping, claiming, a failed load, handing
 * in a capture and reading the history of past lists.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.server.GameServer;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class WantedListFragmentTest {

    private GameServer server;
    /**
     * JUnit builds a new instance for each test, so this list starts empty and only collects the
     * current test's capture ids.
     */
    private final java.util.List<String> uuids = new java.util.ArrayList<>();

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /** Signs in, gives the player xp, lets them capture one hatchback of each given make, and opens the wanted list. */
    private GameActivity openWantedList(ActivityController<GameActivity> c, String name, long xp, int... makes) {
        GameActivity activity = c.get();
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        // The cid keys the player in the stub world, and xp is written there before the list is
        // opened.
        int cid = activity.getActivePlayer().cid;
        server.world().player(cid).xp = xp;
        // addCapture returns the capture's UUID as a string. It is kept so held() can look the
        // capture up in the app later.
        for (int make : makes) uuids.add(server.addCapture(cid, make, "Hatch", 1000L));
        MenuDriver.openMenuTab(activity);
        MenuDriver.click(activity, R.id.menuWantedListButton);
        LinearLayout items = MenuDriver.awaitScreen(activity, WantedListFragment.class).getView().findViewById(R.id.wantedListItemList);
        // Waits for five children in the item list and for held() to match the number of makes.
        // For makes 1 to 5 it waits until held() is 5; with no makes, held() is 0 at once.
        AppDriver.idleUntil("the list and the captures", () -> items.getChildCount() == 5 && held() == makes.length);
        return activity;
    }

    /** How many of the player's captures the app holds. */
    private long held() {
        // Parses each stored string as a UUID and counts the ids that GarageState still has an
        // item for. A handed-in capture drops out, so in the hand-in test the count falls from 5
        // to 4.
        return uuids.stream().filter(uuid -> GarageState.getInstance().getItem(java.util.UUID.fromString(uuid)) != null).count();
    }

    private String firstItem(GameActivity activity) {
        // findViewById returns the first match in the tree, which is the name in the top row.
        return ((TextView) MenuDriver.view(activity, R.id.wantedListItemList).findViewById(R.id.wantedListItemName)).getText().toString();
    }

    private void confirm(GameActivity activity, int button) {
        MenuDriver.click(activity, button);
        // The button must open a MaterialDialog, because the latest dialog's positive action is
        // tapped straight after the click.
        AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void playerSkipsAListThenClaimsTheNext() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            // Makes 1 to 5 give the player a capture for every item on the list.
            GameActivity activity = openWantedList(c, "List Hunter", 0, 1, 2, 3, 4, 5);
            World.Player player = server.world().player(activity.getActivePlayer().cid);
            String skipped = firstItem(activity);
            // Every car is captured: each row shows the done mark, and the rare third car its bonus.
            LinearLayout items = MenuDriver.view(activity, R.id.wantedListItemList);
            TextView done = items.getChildAt(0).findViewById(R.id.wantedListItemDone), bonus = items.getChildAt(4).findViewById(R.id.wantedListBonus);
            assertTrue(done.isShown() && bonus.isShown());
            assertEquals(String.valueOf(FontAwesomeIcons.fa_check.character()), done.getText().toString());
            assertEquals("Bonus", bonus.getText().toString());
            assertTrue(MenuDriver.view(activity, R.id.wantedListClaimButton).isEnabled());
            confirm(activity, R.id.wantedListSkipButton);
            // A first item name that differs from the skipped one shows that the next list has
            // loaded.
            AppDriver.idleUntil("the next list", () -> !firstItem(activity).equals(skipped));

            long money = player.money;
            confirm(activity, R.id.wantedListClaimButton);
            // Both the server's money, up by 1500 from the snapshot, and the app's PlayerState
            // must agree before the test moves on.
            AppDriver.idleUntil("the reward", () -> player.money == money + 1500 && PlayerState.getInstance().getMoney() == player.money);
            // After a claim the screen shows the waiting view, and both Claim and Skip are
            // disabled.
            AppDriver.idleUntil("the waiting list", () -> MenuDriver.shown(activity, R.id.wantedListWaiting));
            assertFalse(MenuDriver.view(activity, R.id.wantedListClaimButton).isEnabled());
            assertFalse(MenuDriver.view(activity, R.id.wantedListSkipButton).isEnabled());
        }
    }

    @Test
    public void listWithAnUncapturedItemCannotBeClaimedAndAFailedLoadOffersRetry() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            // No makes are given, so no item is captured: Claim stays disabled while Skip is
            // allowed.
            GameActivity activity = openWantedList(c, "List Starter", 0);
            assertFalse(MenuDriver.view(activity, R.id.wantedListClaimButton).isEnabled());
            assertTrue(MenuDriver.view(activity, R.id.wantedListSkipButton).isEnabled());

            MenuDriver.back(activity);
            // Sessions are ended between leaving and reopening, so the reopened list fails to
            // load.
            server.endSessions();
            MenuDriver.click(activity, R.id.menuWantedListButton);
            View retry = MenuDriver.awaitScreen(activity, WantedListFragment.class).getView().findViewById(R.id.wantedListLoadingButton);
            // The retry button only shows after the failed load, next to the loading-failed text.
            AppDriver.idleUntil("retry", retry::isShown);
            assertEquals(activity.getString(R.string.wantedlist_loading_failed),
                    MenuDriver.<TextView>view(activity, R.id.wantedListLoadingText).getText().toString());
        }
    }

    @Test
    public void levelFivePlayerHandsInACaptureForAnItem() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            // With xp 1000 and every item captured, Claim still starts disabled, and the first row
            // offers Hand In.
            GameActivity activity = openWantedList(c, "Hand Giver", 1000, 1, 2, 3, 4, 5);
            World.Player player = server.world().player(activity.getActivePlayer().cid);
            assertFalse(MenuDriver.view(activity, R.id.wantedListClaimButton).isEnabled());
            AppDriver.drawnAndNamed(MenuDriver.view(activity, R.id.wantedListItemHandIn), "Hand In");
            MenuDriver.click(activity, R.id.wantedListItemHandIn);
            WantedListHandInDialogFragment dialog = MenuDriver.awaitScreen(activity, WantedListHandInDialogFragment.class);
            RecyclerView captures = dialog.getView().findViewById(R.id.wantedListHandInListView);
            // One capture is offered. Submit stays disabled until that row is tapped.
            AppDriver.idleUntil("the captures to hand in", () -> captures.getChildCount() == 1);
            assertFalse(dialog.getView().findViewById(R.id.wantedListHandInSubmitButton).isEnabled());
            AppDriver.tap(captures.getChildAt(0));
            AppDriver.tap(dialog.getView().findViewById(R.id.wantedListHandInSubmitButton));

            // The dialog is removed, and held() drops from 5 to 4 because the app no longer has
            // the handed-in capture.
            AppDriver.idleUntil("the hand-in", () -> !dialog.isAdded() && held() == 4);
            // On the server, the player's first garage keeps the other four captures.
            assertEquals(4, player.garages.get(0).captures.size());
            assertEquals(View.VISIBLE, MenuDriver.view(activity, R.id.wantedListItemList).findViewById(R.id.wantedListItemDone).getVisibility());
            assertFalse(MenuDriver.view(activity, R.id.wantedListClaimButton).isEnabled());
        }
    }

    @Test
    public void skippedListIsReadInTheHistory() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openWantedList(c, "List Reader", 0);
            View list = MenuDriver.awaitScreen(activity, WantedListFragment.class).getView();
            String skipped = firstItem(activity);
            confirm(activity, R.id.wantedListSkipButton);
            // The history button appears in the header's right slot after the skip has gone
            // through.
            AppDriver.idleUntil("the history button", () -> MenuDriver.shown(activity, R.id.headerViewRightButton));
            MenuDriver.click(activity, R.id.headerViewRightButton);
            View history = MenuDriver.awaitScreen(activity, WantedListHistoryFragment.class).getView();
            // The history is opaque and takes taps: the wanted list's Skip under it can't be tapped.
            assertFalse(AppDriver.canTap(list.findViewById(R.id.wantedListSkipButton)));
            RecyclerView lists = history.findViewById(R.id.wantedListHistoryList);
            // A single past list: the one just skipped.
            AppDriver.idleUntil("the past list", () -> lists.getChildCount() == 1);
            // The loading overlay holds its spinner, so the spinner goes when the list is in.
            AppDriver.idleUntil("the spinner gone", () -> !history.findViewById(R.id.wantedListHistoryLoadingSpinner).isShown());
            AppDriver.tap(lists.getChildAt(0));
            MenuDriver.awaitScreen(activity, WantedListHistoricFragment.class);
            AppDriver.idleUntil("its items", () -> MenuDriver.<LinearLayout>view(activity, R.id.wantedListHistoricItemList).getChildCount() == 5);
            assertEquals(skipped, ((TextView) MenuDriver.view(activity, R.id.wantedListHistoricItemList)
                    .findViewById(R.id.wantedListItemName)).getText().toString());
            // A past list can't be handed in to: no row shows Hand In.
            LinearLayout rows = MenuDriver.view(activity, R.id.wantedListHistoricItemList);
            // Steps by 2 so that only the row children are checked, skipping the children between
            // them.
            for (int i = 0; i < rows.getChildCount(); i += 2) assertFalse(rows.getChildAt(i).findViewById(R.id.wantedListItemHandIn).isShown());
        }
    }
}
