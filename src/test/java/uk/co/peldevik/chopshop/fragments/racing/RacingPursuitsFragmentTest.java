/*
 * Three tests claim racing pursuits from the pursuits screen against the stub server. The first
 * claims a complete XP boost pursuit and a complete tuning stage pursuit, which goes through a
 * vehicle picker and its filter. It also shows that an incomplete pursuit only raises a toast and
 * sends nothing. The other two claim a skill credit pursuit to reach the skill points screen. With
 * two free points there they unlock a tier level and then a second paddock; with none, the clicks
 * open nothing and send nothing. openPursuits and claim reach a pursuit's claim button by its
 * title, and carries checks one skill point button's word and returns its background colour.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.PaddockRoutes;
import stubs.server.World;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.pursuits.RacingPursuitsFragment;
import uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning.TuningStageSelectVehicleFilterFragment;
import uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning.TuningStageSelectVehicleFragment;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

@RunWith(RobolectricTestRunner.class)
public class RacingPursuitsFragmentTest {

    @Test
    public void completePursuitsAreClaimedAndATuningStageGoesToTheChosenVehicleButAnIncompleteOneIsNot() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Pursuer");
            // The capture's map is kept so the test can read the tuning stage the stub writes into
            // it after the claim.
            Map<String, Object> capture = PaddockRoutes.makeRacingVehicle(server.world().addCapture(player, 1, 1, "Tuned", 700L), 5, 1);
            // The titles claimed below are "Pursuit " followed by these numbers; the last argument
            // marks a pursuit complete, so pursuit 3 is the incomplete one.
            PaddockRoutes.addPursuit(player, 1, "daily", "XP_BOOST", true);
            PaddockRoutes.addPursuit(player, 2, "weekly", "TUNING_STAGE", true);
            PaddockRoutes.addPursuit(player, 3, "daily", "XP_BOOST", false);
            RacingDriver.poll("the pursuits", () -> RacingState.getInstance().getActivePursuits().size() == 3);
            RacingPursuitsFragment screen = openPursuits(activity);

            // The incomplete pursuit only gets a toast; the final count of two claim requests
            // shows it sent none.
            RacingDriver.click(claim(screen, "Pursuit 3"));
            assertEquals("Complete the requirement to claim a reward!", ShadowToast.getTextOfLatestToast());
            RacingDriver.click(claim(screen, "Pursuit 1"));
            // The poll reads the first entry of the state's active pursuit list.
            AppDriver.idleUntil("the double XP pool", () -> RacingState.getInstance().getActivePursuits().get(0).claimHasClaimed);
            assertEquals(500, PaddockRoutes.racing(player).doubleXp);

            RacingDriver.click(claim(screen, "Pursuit 2"));
            TuningStageSelectVehicleFragment tuning = RacingDriver.screen(activity, TuningStageSelectVehicleFragment.class);
            RecyclerView vehicles = tuning.getView().findViewById(R.id.recyclerView);
            // Its filter searches; it has no other tiers to include.
            PaddockSelectVehicleFragmentTest.row(vehicles, "S5");
            // The first child of the header's right button opens the filter.
            RacingDriver.click(((HeaderView) tuning.getView().findViewById(R.id.header)).getRightButton().getChildAt(0));
            View filter = RacingDriver.screen(activity, TuningStageSelectVehicleFilterFragment.class).getView();
            AppDriver.checkTappable(filter.findViewById(R.id.searchInput));
            assertFalse(filter.findViewById(R.id.tierSwitch).isShown());
            // The negative button closes the filter and leaves the vehicle list as it was.
            RacingDriver.click(filter.findViewById(R.id.negativeButton));
            RacingDriver.click(PaddockSelectVehicleFragmentTest.row(vehicles, "S5"));
            // The vehicle choice is confirmed in a dialog before the claim is sent.
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("the tuning stage", () -> capture.get("tuning_stage").equals(1));
            // Index 1 is the second claim request (the first was pursuit 1), and it names the
            // chosen capture as extra_id.
            assertEquals(String.valueOf(capture.get("id")), RacingDriver.requests(player, "pursuits/claim").get(1).get("extra_id"));
            // Exactly two claims: pursuits 1 and 2, none for pursuit 3.
            assertEquals(2, RacingDriver.requests(player, "pursuits/claim").size());
        }
    }

    @Test
    public void skillPointsUnlockTheNextTierLevelAndTheNextPaddock() {
        GameServer server = AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Skiller");
            PaddockRoutes.racing(player).skillpointsFree = 2;
            // After the free points are set on the stub, the app's racing state is polled until it
            // shows 2 before the screen is opened.
            player.touch("racing_stats");
            PaddockRoutes.addPursuit(player, 4, "permanent", "SKILL_CREDIT", false);
            RacingDriver.poll("the skill points", () -> RacingState.getInstance().getFreeSkillpoints() == 2);
            // Claiming the skill credit pursuit opens the skill points screen, even though this
            // pursuit is marked incomplete.
            RacingDriver.click(claim(openPursuits(activity), "Pursuit 4"));
            View view = RacingDriver.screen(activity, RacingSkillpointsFragment.class).getView();
            // Each paddock and each tier level carries its word, read on its background: with one paddock unlocked and points
            // free, paddock 1 is unlocked, 2 available and 3 locked, and a tier's first level unlocked, second available, third locked.
            Set<Integer> backgrounds = new HashSet<>();
            // Button ids are built from their names and looked up as resources: 5 paddock buttons
            // plus 5 tiers × 3 levels, 20 in all.
            for (int paddock = 1; paddock <= 5; paddock++) {
                backgrounds.add(carries(view.findViewById(view.getResources().getIdentifier("paddockUnlock" + paddock, "id", activity.getPackageName())), "Paddock " + paddock));
            }
            for (int tier = 1; tier <= 5; tier++) {
                for (int level = 1; level <= 3; level++) {
                    backgrounds.add(carries(view.findViewById(view.getResources().getIdentifier("tier" + tier + "Level" + level, "id", activity.getPackageName())), "Tier " + tier + " Level " + level));
                }
            }
            // The 20 backgrounds collapse to three distinct colours, one per state.
            assertEquals("locked, available and unlocked apart", 3, backgrounds.size());

            // Level 3 is locked, so this click sends nothing; the single unlockTier request
            // counted below comes from level 2.
            RacingDriver.click(view.findViewById(R.id.tier1Level3));
            RacingDriver.click(view.findViewById(R.id.tier1Level2));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("the tier level", () -> RacingState.getInstance().getSkillpointsInTier(1) == 1);
            assertEquals(1, RacingDriver.requests(player, "skillpoints/unlockTier").size());

            RacingDriver.click(view.findViewById(R.id.paddockUnlock2));
            // The tier picker is a dialog fragment found by its tag in the skill points screen's
            // parent fragment manager.
            DialogFragment tiers = (DialogFragment) RacingDriver.find(activity, RacingSkillpointsFragment.class)
                .getParentFragmentManager().findFragmentByTag("dialog_select_tier");
            RacingDriver.click(tiers.getDialog().findViewById(R.id.selectTier2));
            AppDriver.tap(AppDriver.latestMaterialDialog().getActionButton(DialogAction.POSITIVE));
            AppDriver.idleUntil("the second paddock", () -> PaddockState.getInstance().getPaddockCount() == 2);
            // The two free points are both spent: 2 - 1 for the tier level - 1 for the paddock =
            // 0.
            assertEquals(0, PaddockRoutes.racing(player).skillpointsFree);
            assertTrue(RacingDriver.requests(player, "skillpoints/unlockPaddock").get(0).get("paddock_number").equals("2"));
        }
    }

    @Test
    public void withoutAFreeSkillPointNeitherATierLevelNorAPaddockIsOffered() {
        AppDriver.server();
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            World.Player player = RacingDriver.signIn(activity, "Skillless");
            // No free skill points are set for this player.
            PaddockRoutes.addPursuit(player, 5, "permanent", "SKILL_CREDIT", false);
            RacingDriver.poll("the pursuit", () -> RacingState.getInstance().getActivePursuits().size() == 1);
            RacingDriver.click(claim(openPursuits(activity), "Pursuit 5"));
            RacingSkillpointsFragment screen = RacingDriver.screen(activity, RacingSkillpointsFragment.class);

            RacingDriver.click(screen.getView().findViewById(R.id.tier1Level2));
            RacingDriver.click(screen.getView().findViewById(R.id.paddockUnlock2));
            // A locked or unaffordable button opens neither the confirm dialog nor the tier
            // picker.
            assertNull(AppDriver.latestMaterialDialog());
            assertNull(screen.getParentFragmentManager().findFragmentByTag("dialog_select_tier"));
            assertTrue(RacingDriver.requests(player, "skillpoints/unlockTier").isEmpty());
        }
    }

    /** The skill point button's word (its own, or laid over it), shown within it and reading on its background; gives that background's colour. */
    private static int carries(View button, String word) {
        // A button is either a ViewGroup holding its own TextView, or a plain view whose word is a
        // TextView laid over it in the same parent.
        ViewGroup holder = button instanceof ViewGroup ? (ViewGroup) button : (ViewGroup) button.getParent();
        TextView words = null;
        // Keeps the last TextView child found; if there is none, words stays null and the
        // assertion below fails on it.
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof TextView) words = (TextView) holder.getChildAt(i);
        }
        assertEquals(word, words == null ? null : words.getText().toString());
        AppDriver.scrollTo(button);
        // The button is scrolled into view first, so the word's on-screen bounds can be checked as
        // lying inside the button's.
        assertTrue(word + " within its button", words.isShown() && AppDriver.onScreen(button).contains(AppDriver.onScreen(words)));
        int back = InventoryFragmentTest.placeholderColour(button.getBackground());
        // The word must read on the button's own background, whose colour is also returned so the
        // caller can count distinct states.
        InventoryFragmentTest.readableOn(words, back);
        return back;
    }

    static RacingPursuitsFragment openPursuits(GameActivity activity) {
        // Opens the pursuits screen through the racing header's fourth tab.
        RacingDriver.click(activity, R.id.icon4);
        return RacingDriver.screen(activity, RacingPursuitsFragment.class);
    }

    /** The claim button of the pursuit with that title. */
    static View claim(RacingPursuitsFragment screen, String title) {
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        // The whole scan is retried until the title turns up, so a list still loading just causes
        // another pass.
        AppDriver.idleUntil("the pursuit " + title, () -> {
            for (int i = 0; i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                // Each position is scrolled to so that its view holder is bound; a row off screen
                // has no holder and is skipped.
                list.scrollToPosition(i);
                // Waits on a condition that is already true, which lets the pending scroll be
                // processed before the holder is looked up.
                AppDriver.idleUntil("the scroll", () -> true);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                TextView label = row == null ? null : row.itemView.findViewById(R.id.titleLabel);
                // The scan stops at the first row whose title matches and hands back that row's
                // claim button.
                if (label != null && title.equals(label.getText().toString())) found[0] = row.itemView.findViewById(R.id.claimButton);
            }
            return found[0] != null;
        });
        return found[0];
    }
}
