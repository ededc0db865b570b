/*
 * Checks the daily task card in the home feed, and the dialog it opens, against the stub server.
 * For a finished task, the claim hands over the reward car and the card goes away. An expired
 * unfinished task cannot be claimed, and a claim the server refuses leaves the dialog open. Both
 * tests seed tasks and captures on the server and wait for DailyTaskState to hold them. They then
 * scroll the feed to its end until taskCard finds a card, and click through. The dialog and
 * taskCard helpers look up views again on every call, so each wait condition reads the current
 * views.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Map;
import java.util.UUID;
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
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.views.adapters.GaragePreviewItemAdapter;

@RunWith(RobolectricTestRunner.class)
public class DailyTaskDialogFragmentTest {

    @Test
    public void doneTaskCardOpensTheTaskWhoseClaimHandsOverTheRewardCar() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Tasker"));
            // The map is the server's record of the task. The test edits its expiry here and reads
            // "rewarded" after the claim.
            Map<String, Object> task = server.home.addDailyTask(player, 0, 3, 3);
            // 1h 59m 30s or a little less to go: the minutes round up to a whole hour.
            task.put("expiry_date", System.currentTimeMillis() / 1000 + 7170);
            int taskId = (Integer) task.get("id");
            // The reward car is the only capture added, so it sits at index 0 of the first garage.
            // Tagging it with the task id marks it as the task's reward, which the
            // isUnclaimedReward check below confirms.
            String reward = server.addCapture(player.cid, 2, "Corsa", 800L);
            player.garages.get(0).captures.get(0).put("reward_task_id", taskId);
            RecyclerView list = activity.findViewById(R.id.garagePreviewList);
            HomeDriver.poll("the task", () -> DailyTaskState.getInstance().getTaskById(taskId) != null);
            HomeDriver.idleUntil("the task card", () -> {
                // taskCard only sees rows the RecyclerView has laid out as children, so each check
                // first scrolls to the last adapter position.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return taskCard(list) != null;
            });
            assertTrue(GarageState.getInstance().getItem(UUID.fromString(reward)).isUnclaimedReward());

            HomeDriver.click(taskCard(list));
            HomeDriver.idleUntil("the task dialog", () -> dialog(activity) != null && dialog(activity).getView() != null);
            View view = dialog(activity).getView();
            assertEquals("Capture 3 cars", ((TextView) view.findViewById(R.id.dailyTaskModalObjectiveText)).getText().toString());
            TextView timer = view.findViewById(R.id.dailyTaskModalTimerText);
            // Waiting for the text to end in "left" keeps the exact match below from reading the
            // timer before it is filled in.
            HomeDriver.idleUntil("the timer", () -> timer.getText().toString().endsWith("left"));
            assertEquals("2h 0m left", timer.getText().toString());
            // Once the reward picture has loaded, the title and the timer still show in the window.
            ImageView picture = view.findViewById(R.id.dailyTaskModalRewardThumbnail);
            HomeDriver.idleUntil("the reward picture", () -> picture.getDrawable() != null);
            TextView title = view.findViewById(R.id.dailyTaskModalTitleText);
            assertEquals("Daily Task", title.getText().toString());
            AppDriver.checkTappable(title);
            AppDriver.checkTappable(timer);
            View claim = view.findViewById(R.id.dailyTaskModalClaimButton);
            assertTrue(claim.isEnabled());
            HomeDriver.click(claim);

            // A successful claim must both close the dialog and clear the reward flag on the car,
            // before the server's "rewarded" field is checked.
            HomeDriver.idleUntil("the claim", () -> dialog(activity) == null
                && !GarageState.getInstance().getItem(UUID.fromString(reward)).isUnclaimedReward());
            assertEquals(true, task.get("rewarded"));
            HomeDriver.idleUntil("the card gone", () -> taskCard(list) == null);
        }
    }

    @Test
    public void expiredUnfinishedTaskCannotBeClaimedAndARefusedClaimKeepsTheDialogOpen() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = server.world().player(HomeDriver.signIn(activity, "Lagging"));
            // This task's expiry is 60 seconds in the past, so its dialog must show "Expired" and
            // keep the claim button disabled.
            server.home.addDailyTask(player, 1, 1, 3).put("expiry_date", System.currentTimeMillis() / 1000 - 60);
            Map<String, Object> done = server.home.addDailyTask(player, 1, 2, 2);
            server.addCapture(player.cid, 1, "Fiesta", 500L);
            RecyclerView list = activity.findViewById(R.id.garagePreviewList);
            // Only the done task's id is polled for. The first card taskCard then finds is
            // expected to be the expired one, as the "Expired" wait below checks.
            HomeDriver.poll("the tasks", () -> DailyTaskState.getInstance().getTaskById((Integer) done.get("id")) != null);
            HomeDriver.idleUntil("the task cards", () -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return taskCard(list) != null;
            });

            HomeDriver.click(taskCard(list));
            HomeDriver.idleUntil("the expired task", () -> dialog(activity) != null && dialog(activity).getView() != null
                && "Expired".equals(((TextView) dialog(activity).getView().findViewById(R.id.dailyTaskModalTimerText)).getText().toString()));
            assertFalse(dialog(activity).getView().findViewById(R.id.dailyTaskModalClaimButton).isEnabled());
            // Tapping the blur layer behind the dialog closes it without sending a claim.
            HomeDriver.click(dialog(activity).getView().findViewById(R.id.dailyTaskModalBlurLayer));
            HomeDriver.idleUntil("the dialog closed", () -> dialog(activity) == null);

            // Claimed meanwhile on another device: the server refuses, the dialog stays with its button.
            done.put("rewarded", true);
            // The second child of the found card's parent is clicked. The test expects this to be
            // the done task's card.
            HomeDriver.click(((ViewGroup) taskCard(list).getParent()).getChildAt(1));
            HomeDriver.idleUntil("the done task", () -> dialog(activity) != null && dialog(activity).getView() != null);
            View claim = dialog(activity).getView().findViewById(R.id.dailyTaskModalClaimButton);
            HomeDriver.click(claim);
            // The refusal counts as handled once exactly one claim request has reached the server
            // and the button is enabled again. The dialog still being present afterwards shows
            // that it was not dismissed.
            HomeDriver.idleUntil("the refusal", () -> server.requests("dailytask/claim").size() == 1 && claim.isEnabled());
            assertTrue(dialog(activity) != null);
        }
    }

    /**
     * The daily task dialog among the home fragment's child fragments, or null once it is closed.
     * The close waits rely on that null.
     */
    static Fragment dialog(GameActivity activity) {
        return activity.getHomeFragment().getChildFragmentManager().findFragmentByTag("dialog_daily_task");
    }

    /** The daily task card among the home feed's thumbnails, or null. */
    static View taskCard(View view) {
        // A RecyclerView's own children are checked by view holder type first, so a TaskViewHolder
        // row is returned before any deeper search.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildViewHolder(list.getChildAt(i)) instanceof GaragePreviewItemAdapter.TaskViewHolder) return list.getChildAt(i);
            }
        }
        // Every ViewGroup, RecyclerView included, is then searched depth first in child order, so
        // a card inside a nested list is found too. A leaf view, or a group with no match, yields
        // null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = taskCard(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
