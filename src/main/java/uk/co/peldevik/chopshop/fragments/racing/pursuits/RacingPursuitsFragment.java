/*
 * Shows the racing pursuits list, handles claim taps and header tab picks, and keeps the list and
 * the challenges badge in step with RacingState and ChallengesState. onCreateView binds the views
 * and installs the adapter, then defers the rest to StateCoordinator.awaitState. That deferred
 * block fills the adapter, updates the header badge, registers the fragment as a holder on both
 * states and shows a toast on the first visit only. onDestroyView undoes the binding and the
 * registrations. The unbinder field is shared by every deferred callback as the sign that the
 * views still exist.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Date;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.racing.RacingSkillpointsFragment;
import uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning.TuningStageSelectVehicleFragment;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.RacingPursuitsService;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

public class RacingPursuitsFragment extends Fragment
        implements
        RacingMenuHeaderView.Delegate,
        RacingPursuitsAdapter.Delegate,
        RacingState.RacingPursuitsHolder,
        ChallengesState.ChallengesHolder {

    // View bindings
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @BindView(R.id.raceHeaderView)
    protected RacingMenuHeaderView headerView;

    /**
     * Non-null only between binding in onCreateView and onDestroyView, so callbacks that run later
     * test it before touching views.
     */
    protected Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_racing_pursuits, container, false);
        unbinder = ButterKnife.bind(this, view);

        headerView.setDelegate(this);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, rows redrawn through invalidate change in place without
        // animation.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setAdapter(new RacingPursuitsAdapter(this));

        // The unbinder check turns this block into a no-op if the view has already been destroyed
        // by the time state is ready.
        StateCoordinator.awaitState(() -> {
            if (unbinder == null) {
                return;
            }

            updateFromState();

            this.invalidateRaceHeaderChallenges();

            final RacingState racingState = RacingState.getInstance();
            ChallengesState.getInstance().registerHolder(this);
            RacingState.getInstance().registerPursuitsHolder(this);

            final Context context = inflater.getContext();
            // didVisitPursuitsScreen records the visit, so later openings skip the toast.
            if (!racingState.hasVisitedPursuitsScreen(context)) {
                ChopshopUtils.makeToast(inflater.getContext(), "Complete daily and weekly pursuits for a reward!", Toast.LENGTH_SHORT);

                racingState.didVisitPursuitsScreen(context);
            }
        });

        return view;
    }

    /**
     * Pushes the current RacingState into the adapter on the UI thread. It runs at once when
     * already on the main looper and is otherwise posted with runOnUiThread. It does nothing when
     * there is no activity or when the view has been unbound by the time the runnable runs.
     */
    private void updateFromState() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final Runnable runnable = () -> {
            if (unbinder == null) {
                return;
            }

            ((RacingPursuitsAdapter)this.recyclerView.getAdapter()).updateFromState(RacingState.getInstance());
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }

        // Unregistering stops both states from calling back into a fragment whose views are gone.
        RacingState.getInstance().unregisterPursuitsHolder(this);
        ChallengesState.getInstance().unregisterHolder(this);
    }

    // region: RacingPursuitsAdapter.Delegate

    @Override
    public void pursuitDidClickClaim(RacingPursuitsAdapter.PursuitWrapper wrapper) {
        // The outcome depends on the pursuit. A permanent pursuit with a skill-credit or credit
        // reward always opens the skill points screen, whatever its claim flags. A pursuit that is
        // not claimable only shows a toast. A tuning-stage reward opens the vehicle picker. Any
        // other reward is claimed directly over the network.
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        final RacingState.RacingPursuit pursuit = wrapper.pursuit;
        if (pursuit.period == RacingState.RacingPursuit.Period.PERMANENT) {
            if (pursuit.reward == RacingState.RacingPursuit.Reward.SKILL_CREDIT || pursuit.reward == RacingState.RacingPursuit.Reward.CREDIT) {
                RacingFragment fragment = (RacingFragment)this.getParentFragment();
                fragment.transitionTo(new RacingSkillpointsFragment(), false, false, true);
                return;
            }
        }

        // The toast is chosen by comparing now with endTime. With endTime yesterday the user sees
        // the expired message; with endTime tomorrow and isComplete false they see the requirement
        // message.
        final Date now = new Date();
        if (!pursuit.claimEnabled
                || pursuit.claimHasClaimed
                || !pursuit.isComplete) {
            if (now.after(pursuit.endTime)) {
                ChopshopUtils.makeToast(activity, "This pursuit has expired. Further progress will not be counted.", Toast.LENGTH_SHORT);
            } else {
                ChopshopUtils.makeToast(activity, "Complete the requirement to claim a reward!", Toast.LENGTH_SHORT);
            }
            return;
        }

        // tuning stages require the user to select a car
        if (pursuit.reward == RacingState.RacingPursuit.Reward.TUNING_STAGE) {
            // The picker receives only the pursuit id, so it must carry out the claim itself once
            // a vehicle is chosen.
            final TuningStageSelectVehicleFragment stageSelectFragment = TuningStageSelectVehicleFragment.newInstance(pursuit.id);

            RacingFragment fragment = (RacingFragment)this.getParentFragment();
            fragment.transitionTo(stageSelectFragment, false, false, true);
            return;
        }

        final RacingPursuitsAdapter adapter = ((RacingPursuitsAdapter)this.recyclerView.getAdapter());

        // The row is redrawn in its loading state before the request starts. onDone clears the
        // flag whether or not the request succeeded, and posts the redraw through runOnUiThread.
        wrapper.isLoading = true;
        adapter.invalidate(wrapper);

        RacingPursuitsService.claimReward(pursuit.id, 0, activity, new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean success, int statusCode, JSONObject response) {
                super.onDone(success, statusCode, response);

                wrapper.isLoading = false;
                activity.runOnUiThread(() -> {
                    adapter.invalidate(wrapper);
                });
            }
        });
    }

    // endregion

    // region: RacingState.RacingPursuitsHolder

    @Override
    public void onRacingPursuitsInvalidated() {
        // updateFromState handles the thread switch, so this can be called from any thread.
        this.updateFromState();
    }

    @Override
    public void onRacingPursuitsVisited() {

    }

    // endregion

    // region: RacingMenuHeaderView.Delegate

    @Override
    public void onHeaderViewTabSelected(RacingMenuHeaderView.Tab tab) {
        // Taps on SKILLS are ignored here. Every other tab is forwarded to the parent, which this
        // cast requires to be a RacingFragment.
        if (tab == RacingMenuHeaderView.Tab.SKILLS) {
            // Don't do anything
        } else {
            ((RacingFragment)this.getParentFragment())
                    .onFragmentHeaderBarDidSelectTab(this, tab);
        }
    }

    // endregion

    // region: ChallengesState.ChallengesHolder

    @Override
    public void onPublicChallengeResultsInvalidated() {

    }

    @Override
    public void onChallengesInvalidated() {
        this.invalidateRaceHeaderChallenges();
    }

    @Override
    public void onChallengesRequiresAttentionInvalidated() {
        this.invalidateRaceHeaderChallenges();
    }

    /**
     * Needs the activity to be a GameActivity with an active player. The work is posted to the
     * header view, and headerView is checked again inside the post because unbind may clear it
     * before the post runs.
     */
    private void invalidateRaceHeaderChallenges() {
        final GameActivity activity = (GameActivity)getActivity();
        if (activity == null) {
            return;
        }
        ServerPlayer activePlayer = activity.getActivePlayer();
        if (null == activePlayer) {
            return;
        }

        if (this.headerView != null) {
            this.headerView.post(() -> {
                if (this.headerView != null) {
                    this.headerView.setTabRequiresAttention(
                            RacingMenuHeaderView.Tab.CHALLENGES,
                            ChallengesState.getInstance().doesRequireAttention(activePlayer.cid, activity),
                            true);
                }
            });
        }
    }

    // endregion
}
