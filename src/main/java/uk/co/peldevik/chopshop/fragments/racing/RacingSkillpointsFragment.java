/*
 * Lets the player spend free racing skillpoints on five paddock keys and a five-by-three grid of
 * tier stages, and draws each one as unlocked, available or locked from the counts in RacingState.
 * The view is bound in onCreateView, and once StateCoordinator reports state ready it is refreshed
 * and the fragment registers as a racing-stats and challenges holder; onDestroyView undoes both. A
 * null unbinder marks a destroyed view, and every deferred task checks it before touching bound
 * views. Clicks open a confirmation dialog, and a confirmed choice is sent through
 * SkillpointsService.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.SelectPaddockTierDialogFragment;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SkillpointsService;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.elements.HeaderButton;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

public class RacingSkillpointsFragment extends Fragment
        implements RacingMenuHeaderView.Delegate,
        RacingState.RacingStatsHolder,
        ChallengesState.ChallengesHolder,
        SelectPaddockTierDialogFragment.Delegate {

    //
    // Properties
    //

    private Unbinder unbinder;

    @BindView(R.id.raceHeaderView)protected RacingMenuHeaderView raceMenu;
    @BindView(R.id.helpButton)protected HeaderButton helpButton;

    /**
     * List order sets the paddock index 0 to 4 that setStateForPaddockIndex and
     * getPaddockIndexForImageView rely on.
     */
    @BindViews({R.id.paddockUnlock1, R.id.paddockUnlock2, R.id.paddockUnlock3, R.id.paddockUnlock4,
            R.id.paddockUnlock5})
    protected List<ImageView> paddockUnlockButtons;

    /**
     * Ordered tier by tier, three stages each, so a view's position is (tier-1)*3 + stage; this
     * order must match tierUpgradeIcons one for one.
     */
    @BindViews({
            R.id.tier1Level1, R.id.tier1Level2, R.id.tier1Level3,
            R.id.tier2Level1, R.id.tier2Level2, R.id.tier2Level3,
            R.id.tier3Level1, R.id.tier3Level2, R.id.tier3Level3,
            R.id.tier4Level1, R.id.tier4Level2, R.id.tier4Level3,
            R.id.tier5Level1, R.id.tier5Level2, R.id.tier5Level3,
    })
    protected List<LinearLayout> tierUpgradeViews;
    /**
     * Runs parallel to tierUpgradeViews: the star at an index belongs to the layout at the same
     * index.
     */
    @BindViews({
            R.id.tier1Level1Star, R.id.tier1Level2Star, R.id.tier1Level3Star,
            R.id.tier2Level1Star, R.id.tier2Level2Star, R.id.tier2Level3Star,
            R.id.tier3Level1Star, R.id.tier3Level2Star, R.id.tier3Level3Star,
            R.id.tier4Level1Star, R.id.tier4Level2Star, R.id.tier4Level3Star,
            R.id.tier5Level1Star, R.id.tier5Level2Star, R.id.tier5Level3Star,
    })
    protected List<ImageView> tierUpgradeIcons;

    @BindView(R.id.pointsReadout)protected EuroTextView skillPointsReadout;
    @BindView(R.id.pointsLabel)protected EuroTextView skillpointsLabel;

    // Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_racing_skillpoints, container, false);
        unbinder = ButterKnife.bind(this, view);

        raceMenu.setDelegate(this);
        helpButton.setImageResource(R.drawable.header_button_question);
        helpButton.setOnClickListener((View v) -> {
            Context context = getContext();
            if (context  == null)
                return;

            new MaterialDialog.Builder(context)
                    .content(Html.fromHtml(getString(R.string.racing_skills_tutorial)))
                    .typeface(FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"),
                            FontCache.getFont(context, "fonts/Aero Matics Regular.ttf"))
                    .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
                    .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
                    .show();
        });

        // The unbinder check skips the refresh and registration if the view was already destroyed
        // when this runs. Refreshing before registering makes the screen show current values
        // without waiting for the first invalidation.
        StateCoordinator.awaitState(() -> {
            if (unbinder == null)
                return;

            onRacingStatsInvalidated();
            onChallengesInvalidated();

            RacingState.getInstance().registerStatHolder(this);
            ChallengesState.getInstance().registerHolder(this);
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing unbinder after unbinding is what makes the pending UI tasks in this class bail
        // out.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        RacingState.getInstance().unregisterStatHolder(this);
        ChallengesState.getInstance().unregisterHolder(this);

        super.onDestroyView();
    }

    //
    // RacingMenuHeaderView Delegate
    //

    @Override
    public void onHeaderViewTabSelected(RacingMenuHeaderView.Tab tab) {
        // Choosing the skills tab from this screen pops it off the back stack. Any other tab is
        // passed to the parent, which this cast requires to be a RacingFragment.
        if (tab == RacingMenuHeaderView.Tab.SKILLS) {
            getFragmentManager().popBackStack();
            return;
        }

        RacingFragment parent = (RacingFragment)getParentFragment();
        parent.onFragmentHeaderBarDidSelectTab(this, tab);
    }

    //
    // Implementation
    //

    //
    // Paddocks
    //

    protected void setStateForPaddockIndex(int index, boolean active, boolean available) {
        int background;
        int key;
        // An active paddock gets the unlocked key and background. An inactive one always shows the
        // locked key, with the available background only when it is next to unlock.
        if (active) {
            background = R.drawable.racing_skillpoints_paddock_unlocked;
            key = R.drawable.paddock_key_unlocked;
        } else {
            background = available ? R.drawable.racing_skillpoints_paddock_available : R.drawable.racing_skillpoints_paddock_locked;
            key = R.drawable.paddock_key_locked;
        }

        ImageView keyImageView = paddockUnlockButtons.get(index);

        keyImageView.setImageResource(key);
        keyImageView.setBackgroundResource(background);
    }

    protected int getPaddockIndexForImageView(ImageView imageView) {
        // Returns -1 for a view not in the list.
        return paddockUnlockButtons.indexOf(imageView);
    }

    @OnClick({R.id.paddockUnlock1, R.id.paddockUnlock2, R.id.paddockUnlock3,
            R.id.paddockUnlock4, R.id.paddockUnlock5})
    protected void onPaddockUnlockButtonClicked(ImageView btn) {
        RacingState racingState = RacingState.getInstance();

        int paddockIndex = getPaddockIndexForImageView(btn);

        // With no free points, no key click does anything.
        if (racingState.getFreeSkillpoints() <= 0)
            return;

        // Only the next paddock responds, the one whose index equals the paddocks already bought.
        // For example, with 2 bought only index 2, the third key, opens the tier picker.
        if (paddockIndex == racingState.getSkillpointsInPaddocks()) {
            SelectPaddockTierDialogFragment.newInstance(RaceDay.Name.TODAY, this)
                    .show(getFragmentManager(), "dialog_select_tier");
        }
    }

    //
    // Tiers
    //

    // Tier views are laid out three stages per tier; tiers are 1-based, stages 0-based.
    protected Pair<Integer,Integer> getTierAndStageForLinearLayout(LinearLayout linearLayout) {
        // Worked example: index 7 gives stage 7 % 3 = 1, and tier (int)(7/3.0 + 1) = (int)3.33 =
        // 3, which is tier3Level2.
        int index = tierUpgradeViews.indexOf(linearLayout);
        double indexD = (double)index;
        int stageZeroRef = index % 3;
        Integer tier = (int)((indexD / 3) + 1);
        Integer stage = stageZeroRef;

        return new Pair<>(tier,stage);
    }

    protected void setStateForTierStage(int tierRef, int stageZeroRef, boolean active, boolean available) {
        // Inverse of getTierAndStageForLinearLayout: tier 3, stage 1 gives (3-1)*3 + 1 = 7.
        int index = ((tierRef-1) * 3) + stageZeroRef;

        ImageView starImageView = tierUpgradeIcons.get(index);
        LinearLayout linearLayout = tierUpgradeViews.get(index);

        int background;
        if (active)
            background = R.drawable.racing_skillpoints_paddock_unlocked;
        else if (available)
            background = R.drawable.racing_skillpoints_paddock_available;
        else
            background = R.drawable.racing_skillpoints_paddock_locked;

        int starIcon;
        // Stage 0 has a single star drawable whatever its state, while stages 1 and 2 switch to
        // their "_on" drawables when active.
        switch (stageZeroRef) {
            case 0:
                starIcon = R.drawable.paddock_star_one;
                break;
            case 1:
                starIcon = active ? R.drawable.paddock_star_two_on : R.drawable.paddock_star_two;
                break;
            case 2:
                starIcon = active ? R.drawable.paddock_star_three_on : R.drawable.paddock_star_three;
                break;
            default:
                starIcon = R.drawable.placeholder;
                break;
        }
        starImageView.setImageResource(starIcon);

        linearLayout.setBackgroundResource(background);
    }

    @OnClick({R.id.tier1Level1, R.id.tier1Level2, R.id.tier1Level3,
            R.id.tier2Level1, R.id.tier2Level2, R.id.tier2Level3,
            R.id.tier3Level1, R.id.tier3Level2, R.id.tier3Level3,
            R.id.tier4Level1, R.id.tier4Level2, R.id.tier4Level3,
            R.id.tier5Level1, R.id.tier5Level2, R.id.tier5Level3,
    })
    protected void onTierUnlockButtonClicked(LinearLayout btn) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        RacingState racingState = RacingState.getInstance();

        Pair<Integer,Integer> tierAndStage = getTierAndStageForLinearLayout(btn);

        // A tier stage needs both a free point and at least one paddock already bought.
        if (racingState.getFreeSkillpoints() <= 0)
            return;

        if (racingState.getSkillpointsInPaddocks() == 0)
            return;

        int tier = tierAndStage.first;
        int level = tierAndStage.second;

        // Stage 0 counts as active even at zero points (see the refresh below), so the clickable
        // stage is one past the tier's count. With 0 points in a tier, only the stage-1 layout
        // opens the dialog; with 1 point, only stage 2 does.
        if (racingState.getSkillpointsInTier(tier)+1 == level) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.skillpoints_confirm_skill_title)
                    .content(R.string.skillpoints_confirm_skill_content)
                    .positiveText(R.string.skillpoints_confirm_skill_positive)
                    .negativeText(R.string.skillpoints_confirm_skill_negative)
                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                        // Sends the 1-based tier and the zero-based stage as the level. Both
                        // callbacks only defer to the base Callback.
                        SkillpointsService.unlockTierLevel(tier,level, activity, new NetworkCurator.Callback(){
                            @Override
                            public void onSuccess(JSONObject result) {
                                super.onSuccess(result);
                            }

                            @Override
                            public void onFail(int code) {
                                super.onFail(code);
                            }
                        });
                    })
                    .show();
        }

    }

    //
    // State
    //

    @Override
    public void onRacingStatsInvalidated() {
        // Without an attached activity there is no thread to post to and no resources for the
        // label, so nothing is redrawn.
        Activity activity = getActivity();
        if (activity == null)
            return;

        Runnable task = () -> {
            // The task may run later on the UI thread, after the view has been unbound.
            if (unbinder == null)
                return;

            RacingState rs = RacingState.getInstance();

            int paddocks = rs.getSkillpointsInPaddocks();
            int freeSkillPoints = rs.getFreeSkillpoints();

            // Paddocks below the bought count are active, and only the one at the count is
            // available, and only while points remain. For example, 2 bought and 1 free gives
            // indices 0 and 1 active, 2 available, and 3 and 4 locked.
            for (int paddock = 0; paddock < 5; ++paddock) {
                boolean active = paddock < paddocks;
                boolean available = paddock == paddocks && freeSkillPoints > 0;
                setStateForPaddockIndex(paddock, active, available);
            }

            for(int tier = 0; tier < 5; ++tier) {
                int ref = tier+1;

                int skillsInTier = rs.getSkillpointsInTier(ref);

                for (int stage = 0; stage < 3; ++stage) {
                    // Since skillsInTier is at least 0, stage 0 is always active. Stage s is
                    // active once the tier holds s points.
                    boolean active = skillsInTier >= stage;
                    // Mirrors the click rule in onTierUnlockButtonClicked: only stage
                    // skillsInTier+1 is offered, and only with free points and a bought paddock.
                    // At 2 points no stage is available, because stage 3 does not exist.
                    boolean available = (stage == skillsInTier+1 && freeSkillPoints > 0 && paddocks > 0);
                    setStateForTierStage(ref,stage,active,available);
                }
            }

            if (skillPointsReadout != null) {
                // ARGB colours: opaque orange while points remain, white at zero.
                skillPointsReadout.setTextColor(freeSkillPoints > 0 ? 0xffFFa601 : 0xffFFFFFF);
                skillPointsReadout.setText(Integer.toString(freeSkillPoints));
            }

            if (skillpointsLabel != null) {
                // The plural form is chosen by the free point count, so 1 and other counts can
                // read differently.
                skillpointsLabel.setText(activity.getResources().getQuantityString(R.plurals.skillpoints_readout_label, freeSkillPoints));
            }
        };

        // Already on the main thread, the views are updated at once. From another thread the work
        // is posted through runOnUiThread, since views may only be touched on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        }
        else {
            activity.runOnUiThread(task);
        }
    }

    //
    // SelectPaddockTierDialogFragment Delegate
    //

    @Override
    public void onSelectPaddockTierDidCancel() {
        // Ignored.
    }

    /**
     * Returns true on every path, including when there is no activity and no dialog is shown.
     */
    @Override
    public boolean onSelectPaddockTierDidReturn(int tier) {
        Activity activity = getActivity();
        if (activity == null)
            return true;

        new MaterialDialog.Builder(activity)
                .title(R.string.skillpoints_confirm_paddock_title)
                .content(R.string.skillpoints_confirm_paddock_content)
                .positiveText(R.string.skillpoints_confirm_paddock_positive)
                .negativeText(R.string.skillpoints_confirm_paddock_negative)
                .onPositive((dialog, which) -> {
                    RacingState rs = RacingState.getInstance();
                    // The paddock count is read when the player confirms, not when the dialog
                    // opened. The level requested is one past it, so with 2 paddocks bought it is
                    // level 3.
                    int level = rs.getSkillpointsInPaddocks()+1;

                    // The callbacks add nothing beyond the base Callback.
                    SkillpointsService.unlockAdditionalPaddock(level, tier, activity, new NetworkCurator.Callback(){
                        @Override
                        public void onSuccess(JSONObject result) {
                            super.onSuccess(result);
                        }

                        @Override
                        public void onFail(int code) {
                            super.onFail(code);
                        }
                    });
                })
                .show();
        return true;
    }

    //
    // ChallengesState Holder
    //

    @Override
    public void onChallengesInvalidated() {
        // Both challenge notifications lead to the same header refresh.
        invalidateRaceHeaderChallenges();
    }

    @Override
    public void onChallengesRequiresAttentionInvalidated() {
        invalidateRaceHeaderChallenges();
    }

    private void invalidateRaceHeaderChallenges() {
        // The cast requires the host to be a GameActivity. Each null check leaves the header
        // unchanged.
        GameActivity gameActivity = (GameActivity)getActivity();
        if (gameActivity == null)
            return;
        ServerPlayer player = gameActivity.getActivePlayer();
        if (player == null)
            return;
        if (raceMenu == null)
            return;

        // Posting defers the update to the view's queue. raceMenu is checked again inside because
        // ButterKnife's unbind clears bound fields, which can happen before the runnable runs.
        // player and gameActivity are captured here.
        raceMenu.post(() -> {
            if (raceMenu != null) {
                raceMenu.setTabRequiresAttention(RacingMenuHeaderView.Tab.CHALLENGES, ChallengesState.getInstance().doesRequireAttention(player.cid, gameActivity), true);
            }
        });
    }

    /**
     * Public challenge results have no effect on this screen.
     */
    @Override
    public void onPublicChallengeResultsInvalidated() {

    }
}
