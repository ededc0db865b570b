package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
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
import uk.co.peldevik.chopshop.state.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class WantedListFragmentTest {

    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /** Signs in, lets the player capture one hatchback of each given make, and opens the wanted list. */
    private GameActivity openWantedList(ActivityController<GameActivity> c, String name, int... makes) {
        GameActivity activity = c.get();
        AppDriver.signInAsGuest(activity, name);
        AppDriver.awaitSetup(activity);
        for (int make : makes) server.addCapture(activity.getActivePlayer().cid, make, "Hatch", 1000L);
        MenuDriver.openMenuTab(activity);
        MenuDriver.click(activity, R.id.menuWantedListButton);
        LinearLayout items = MenuDriver.awaitScreen(activity, WantedListFragment.class).getView().findViewById(R.id.wantedListItemList);
        AppDriver.idleUntil("the list", () -> items.getChildCount() == 5);
        return activity;
    }

    private String firstItem(GameActivity activity) {
        return ((TextView) MenuDriver.view(activity, R.id.wantedListItemList).findViewById(R.id.wantedListItemName)).getText().toString();
    }

    private void confirm(GameActivity activity, int button) {
        MenuDriver.click(activity, button);
        AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void playerSkipsAListThenClaimsTheNext() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openWantedList(c, "List Hunter", 1, 2, 3, 4, 5);
            String skipped = firstItem(activity);
            assertTrue(MenuDriver.view(activity, R.id.wantedListClaimButton).isEnabled());
            confirm(activity, R.id.wantedListSkipButton);
            AppDriver.idleUntil("the next list", () -> !firstItem(activity).equals(skipped));

            long money = PlayerState.getInstance().getMoney();
            confirm(activity, R.id.wantedListClaimButton);
            AppDriver.idleUntil("the reward", () -> PlayerState.getInstance().getMoney() == money + 1500);
            AppDriver.idleUntil("the waiting list", () -> activity.findViewById(R.id.wantedListWaiting).isShown());
            assertFalse(MenuDriver.view(activity, R.id.wantedListClaimButton).isEnabled());
            assertFalse(MenuDriver.view(activity, R.id.wantedListSkipButton).isEnabled());
        }
    }

    @Test
    public void listWithAnUncapturedItemCannotBeClaimedAndAFailedLoadOffersRetry() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = openWantedList(c, "List Starter");
            assertFalse(MenuDriver.view(activity, R.id.wantedListClaimButton).isEnabled());
            assertTrue(MenuDriver.view(activity, R.id.wantedListSkipButton).isEnabled());

            MenuDriver.back(activity);
            server.endSessions();
            MenuDriver.click(activity, R.id.menuWantedListButton);
            View retry = MenuDriver.awaitScreen(activity, WantedListFragment.class).getView().findViewById(R.id.wantedListLoadingButton);
            AppDriver.idleUntil("retry", retry::isShown);
            assertEquals(activity.getString(R.string.wantedlist_loading_failed),
                    MenuDriver.<TextView>view(activity, R.id.wantedListLoadingText).getText().toString());
        }
    }
}
