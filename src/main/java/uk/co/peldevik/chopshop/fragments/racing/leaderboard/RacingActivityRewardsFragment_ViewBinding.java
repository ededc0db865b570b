/*
 * Binds a RacingActivityRewardsFragment's header, old-rewards hint and five reward slots to views
 * in the inflated layout; unbind clears those fields again and may run only once.
 */
package uk.co.peldevik.chopshop.fragments.racing.leaderboard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RacingActivityRewardView;

public class RacingActivityRewardsFragment_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a second unbind finds it null and throws.
     */
    private RacingActivityRewardsFragment target;

    public RacingActivityRewardsFragment_ViewBinding(RacingActivityRewardsFragment target, View source) {
        this.target = target;

        target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
        target.oldHintLabel = Utils.findRequiredViewAsType(source, R.id.oldHint, "field 'oldHintLabel'", EuroTextView.class);
        // The slots are collected in order from rewardView1 to rewardView5, and the fragment
        // relies on that order when it indexes the list by reward tier minus one. Each lookup
        // throws rather than returning null, so the filtered list keeps all five entries.
        target.rewardViews = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.rewardView1, "field 'rewardViews'", RacingActivityRewardView.class),
                Utils.findRequiredViewAsType(source, R.id.rewardView2, "field 'rewardViews'", RacingActivityRewardView.class),
                Utils.findRequiredViewAsType(source, R.id.rewardView3, "field 'rewardViews'", RacingActivityRewardView.class),
                Utils.findRequiredViewAsType(source, R.id.rewardView4, "field 'rewardViews'", RacingActivityRewardView.class),
                Utils.findRequiredViewAsType(source, R.id.rewardView5, "field 'rewardViews'", RacingActivityRewardView.class));
    }

    @Override
    public void unbind() {
        RacingActivityRewardsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // No listeners were attached in the constructor, so clearing these three fields is all
        // that unbinding needs.
        target.headerView = null;
        target.oldHintLabel = null;
        target.rewardViews = null;
    }
}
