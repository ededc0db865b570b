/*
 * Shows up to five season reward tiers passed in through the fragment arguments, with a back
 * button that pops the parent fragment's child back stack. newInstance stores the list under the
 * "rewards" key. onCreateView binds the views, hides every reward slot, then fills and reveals the
 * slot matching each definition's tier. It titles the header from the first non-null season name
 * and shows the old-rewards hint if any definition is marked old. onDestroyView releases the
 * bindings.
 */
package uk.co.peldevik.chopshop.fragments.racing.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.SeasonRewardDefinition;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RacingActivityRewardView;

public class RacingActivityRewardsFragment extends Fragment {

    @BindView(R.id.header) protected HeaderView headerView;
    @BindView(R.id.oldHint) protected EuroTextView oldHintLabel;
    @BindViews({R.id.rewardView1, R.id.rewardView2, R.id.rewardView3, R.id.rewardView4, R.id.rewardView5}) protected List<RacingActivityRewardView> rewardViews;

    Unbinder unbinder;

    /**
     * The list is stored as a Serializable in the arguments so it is available again if the
     * fragment is recreated; the key must match the one read in onCreateView.
     */
    public static RacingActivityRewardsFragment newInstance(ArrayList<SeasonRewardDefinition> rewardDefinitions) {
        RacingActivityRewardsFragment f = new RacingActivityRewardsFragment();
        Bundle args = new Bundle();
        args.putSerializable("rewards", rewardDefinitions);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_racing_activity_leaderboard_rewards, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Back pops the parent's child back stack, so this screen is expected to be hosted as a
        // child fragment; with no parent the button does nothing.
        headerView.setLeftButtonListener(button -> {
                    Fragment parentFragment = getParentFragment();
                    if(parentFragment != null) {
                        parentFragment.getChildFragmentManager().popBackStackImmediate();
                    }
                });

        // hide all the views by default
        for(RacingActivityRewardView rewardView : rewardViews) {
            rewardView.setVisibility(View.GONE);
        }

        boolean hasOldRewards = false;
        String seasonName = null;

        // Without arguments every slot stays hidden, and the title and hint keep whatever the
        // layout sets.
        Bundle args = getArguments();
        if(args != null) {
            ArrayList<SeasonRewardDefinition> rewardDefinitions = (ArrayList<SeasonRewardDefinition>)args.getSerializable("rewards");
            for(SeasonRewardDefinition definition : rewardDefinitions) {
                // rewardTier is 1-based and must be 1 to 5: tier 1 lands in list index 0 and tier
                // 5 in index 4. Two definitions with the same tier fill the same slot, and the
                // later one wins.
                RacingActivityRewardView rewardView = rewardViews.get(definition.rewardTier - 1);

                rewardView.setReward(definition);
                rewardView.setVisibility(View.VISIBLE);

                if(definition.isOld) hasOldRewards = true;
                // Only the first non-null season name is kept, so a list mixing seasons is titled
                // after whichever comes first, as that name plus " REWARDS".
                if(seasonName == null) seasonName = definition.seasonName;
            }

            if(seasonName != null) {
                headerView.setTitle(seasonName + " REWARDS");
            }

            oldHintLabel.setVisibility(hasOldRewards ? View.VISIBLE : View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // unbind throws if called twice, so the field is cleared after use to keep a repeated
        // onDestroyView from reaching it again.
        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        super.onDestroyView();
    }
}
