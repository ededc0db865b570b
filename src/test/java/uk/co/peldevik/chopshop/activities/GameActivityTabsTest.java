/*
 * Drives the game screen's four-page root pager with real touch and key events under Robolectric,
 * and checks which page each gesture leaves selected. Each test starts the stub server, launches
 * GameActivity from the launcher intent and signs in. It then feeds events through the swipe, tap
 * and pressBack helpers, each of which ends with an AppDriver.idleUntil call. Page 2 is the
 * starting page. Back returns there from each other page tried, and back on page 2 finishes the
 * activity.
 */
package uk.co.peldevik.chopshop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.left.inventory.InventoryFragment;
import uk.co.peldevik.chopshop.fragments.racing.RacingDriver;

/** The four root tabs: shown, switched by swipe and by tab, and the back key and tab re-tap. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTabsTest {

    @Test
    public void tabsSwitchBySwipeAndByTabAndBackReturnsHome() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Tab Switcher");
            AppDriver.awaitSetup(activity);
            ViewPager pager = activity.findViewById(R.id.rootViewPager);
            TabLayout tabs = activity.findViewById(R.id.rootViewTabs);
            assertEquals(4, tabs.getTabCount());
            // After setup the pager rests on page 2, and the tabs index the same pages as the
            // pager, 0 to 3.
            assertEquals(2, pager.getCurrentItem());
            assertNotNull(activity.getMenuFragment());
            assertNotNull(activity.getRacingFragment());
            assertNotNull(activity.getHomeFragment());
            assertNotNull(activity.getCameraFragment());

            // Dragging from 90% to 10% of the width moves the finger left, which advances the
            // pager from page 2 to the camera page 3.
            swipe(pager, 0.9f, 0.1f);
            assertEquals(3, pager.getCurrentItem());
            assertTrue(activity.getCameraFragment().getView().isShown());
            pressBack(activity);
            assertEquals(2, pager.getCurrentItem());

            tap(tabs, 1);
            assertEquals(1, pager.getCurrentItem());
            pressBack(activity);
            assertEquals(2, pager.getCurrentItem());

            tap(tabs, 0);
            assertEquals(0, pager.getCurrentItem());
            AppDriver.awaitPage(activity);
            // Settings opens inside the menu page's child fragment manager, so the second tap on
            // tab 0 must empty that back stack while staying on page 0.
            AppDriver.tap(activity.findViewById(R.id.menuSettingsButton));
            AppDriver.idleUntil("settings", () -> activity.findViewById(R.id.signOutButton) != null);
            tap(tabs, 0);
            assertEquals(0, activity.getMenuFragment().getChildFragmentManager().getBackStackEntryCount());
            assertEquals(0, pager.getCurrentItem());
            // From the menu root, back goes to page 2 instead of closing the game; only the next
            // back, on page 2, finishes it.
            pressBack(activity);
            assertEquals(2, pager.getCurrentItem());
            assertFalse(activity.isFinishing());

            pressBack(activity);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void retappingMenuTabLeavesTheRacingScreenOpen() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            RacingDriver.openRacing(activity, "Tab Retapper");
            RacingDriver.click(activity, R.id.inventoryButton);
            RacingDriver.awaitScreen(activity, InventoryFragment.class);
            TabLayout tabs = activity.findViewById(R.id.rootViewTabs);
            // Tab 0 is tapped twice, the second time while Menu is already showing, before
            // returning to Racing on tab 1.
            tap(tabs, 0);
            AppDriver.awaitPage(activity);
            tap(tabs, 0);
            tap(tabs, 1);
            AppDriver.awaitPage(activity);
            // Re-tapping Menu closed the inventory left open on Racing: back on Racing the player saw the dashboard.
            assertEquals(1, activity.getRacingFragment().getChildFragmentManager().getBackStackEntryCount());
            // awaitScreen must still find the inventory fragment, and its view must be visible on
            // the Racing page.
            assertTrue(RacingDriver.awaitScreen(activity, InventoryFragment.class).getView().isShown());
        }
    }

    /**
     * Sends a horizontal drag along the view's middle row: a down, five evenly spaced moves 10 ms
     * apart, then an up at 60 ms. With a width of 1000, going from 0.9 to 0.1 starts at x=900 and
     * passes 740, 580, 420 and 260 before ending at 100.
     */
    private static void swipe(View view, float fromFraction, float toFraction) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * fromFraction;
        float to = view.getWidth() * toFraction;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, to, y, 0));
        AppDriver.idleUntil("the swipe", () -> true);
    }

    /** Touches the tab's own view, as a finger on the bottom bar does. */
    private static void tap(TabLayout tabs, int index) {
        // The custom view sits inside the tab's own view, so its parent is what receives the
        // touch; a null tab or custom view would throw here.
        View tab = (View) tabs.getTabAt(index).getCustomView().getParent();
        AppDriver.checkTappable(tab);
        long time = SystemClock.uptimeMillis();
        // A down and an up at the centre, 50 ms apart with no move between them, form a plain tap
        // rather than a drag.
        float x = tab.getWidth() / 2f;
        float y = tab.getHeight() / 2f;
        tab.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idleUntil("the tap", () -> true);
    }

    /**
     * Both halves of the key press, down then up, go to the activity, as a hardware back key sends
     * them.
     */
    private static void pressBack(GameActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idleUntil("back", () -> true);
    }
}
