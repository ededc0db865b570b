/*
 * Connects a RacingActivityLeaderboardFragment to the views in its inflated layout. The
 * constructor looks up each required view in source, stores it in the fragment's fields, and
 * attaches click listeners that forward to the fragment's handler methods. unbind reverses this by
 * nulling every field and detaching both listeners, and it may run only once per binding. Build it
 * against a fully inflated layout, because any missing or wrongly typed view makes the lookup
 * throw.
 */
package uk.co.peldevik.chopshop.fragments.racing.leaderboard;

import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderButton;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

public class RacingActivityLeaderboardFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    private RacingActivityLeaderboardFragment target;

    /**
     * Holds the help button so unbind can remove its click listener after the fragment's own field
     * for it has been cleared.
     */
    private View view7f09058f;

    /**
     * Holds the rewards button for the same reason, so its listener can be detached in unbind.
     */
    private View view7f0905a1;

    /**
     * target is final so the anonymous listeners can capture it; they keep their own reference,
     * independent of this.target, which is why unbind has to detach them explicitly.
     */
    public RacingActivityLeaderboardFragment_ViewBinding(final RacingActivityLeaderboardFragment target, View source) {
        this.target = target;

        View view;
        // Each findRequiredViewAsType throws if the id is absent or of the wrong class; the quoted
        // string only names the field in that error message.
        target.raceHeader = Utils.findRequiredViewAsType(source, R.id.raceHeaderView, "field 'raceHeader'", RacingMenuHeaderView.class);
        target.modeTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayoutMode, "field 'modeTabLayout'", TabLayout.class);
        target.monthTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayoutMonth, "field 'monthTabLayout'", TabLayout.class);
        target.segmentTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayoutSegment, "field 'segmentTabLayout'", TabLayout.class);
        target.tierTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayoutTier, "field 'tierTabLayout'", TabLayout.class);
        target.yearTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayoutYear, "field 'yearTabLayout'", TabLayout.class);
        target.xpHeaderGroup = Utils.findRequiredViewAsType(source, R.id.xpHeaderGroup, "field 'xpHeaderGroup'", Group.class);
        target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
        target.seasonExpiryLabel = Utils.findRequiredViewAsType(source, R.id.seasonExpiry, "field 'seasonExpiryLabel'", EuroTextView.class);
        target.repHeaderGroup = Utils.findRequiredViewAsType(source, R.id.repHeaderGroup, "field 'repHeaderGroup'", Group.class);
        target.repReadout = Utils.findRequiredViewAsType(source, R.id.repHeaderRep, "field 'repReadout'", EuroTextView.class);
        target.repReadoutToday = Utils.findRequiredViewAsType(source, R.id.repHeaderRepToday, "field 'repReadoutToday'", EuroTextView.class);
        // A view that is both a field and a click target is fetched untyped first, so the same
        // View can be cast for the field, remembered for unbind and given its listener.
        view = Utils.findRequiredView(source, R.id.repHeaderHelp, "field 'repHeaderHelpButton' and method 'onRepHeaderHelpButtonClicked'");
        target.repHeaderHelpButton = Utils.castView(view, R.id.repHeaderHelp, "field 'repHeaderHelpButton'", HeaderButton.class);
        view7f09058f = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not call
        // the handler twice in a row; the clicked View argument is ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRepHeaderHelpButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.rewardsButton, "field 'rewardsButton' and method 'onRewardsButtonClicked'");
        target.rewardsButton = Utils.castView(view, R.id.rewardsButton, "field 'rewardsButton'", EuroButton.class);
        view7f0905a1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRewardsButtonClicked();
            }
        });
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        RacingActivityLeaderboardFragment target = this.target;
        // this.target is nulled right after this check, so any later call to unbind takes this
        // branch and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.raceHeader = null;
        target.modeTabLayout = null;
        target.monthTabLayout = null;
        target.segmentTabLayout = null;
        target.tierTabLayout = null;
        target.yearTabLayout = null;
        target.xpHeaderGroup = null;
        target.titleLabel = null;
        target.seasonExpiryLabel = null;
        target.repHeaderGroup = null;
        target.repReadout = null;
        target.repReadoutToday = null;
        target.repHeaderHelpButton = null;
        target.rewardsButton = null;
        target.listView = null;

        // Listeners are removed through the remembered views rather than the fragment's fields,
        // because those fields were already nulled above.
        view7f09058f.setOnClickListener(null);
        view7f09058f = null;
        view7f0905a1.setOnClickListener(null);
        view7f0905a1 = null;
    }
}
