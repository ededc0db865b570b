/*
 * Connects a TuningStageSelectVehicleFragment to its inflated layout. The constructor finds the
 * header, recycler view and loading overlay by id and stores them in the fragment's fields. It
 * gives each of the five filter-tier buttons a debounced click listener that passes the clicked
 * view, as a EuroButton, to the fragment's onFilterTierButtonClicked. It also gathers the same
 * five buttons into filterTierButtons. unbind clears every field and detaches the listeners, and
 * it may run only once: the first call nulls the target, so a second call throws
 * IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class TuningStageSelectVehicleFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind treats null as "already cleared".
     */
    private TuningStageSelectVehicleFragment target;
    /**
     * The five filter views are kept only so unbind can remove their click listeners.
     */
    private View filterTier1View;
    private View filterTier2View;
    private View filterTier3View;
    private View filterTier4View;
    private View filterTier5View;

    /**
     * Each findRequired lookup throws if the id is absent from source; the quoted description
     * names the field or method in that error.
     */
    public TuningStageSelectVehicleFragment_ViewBinding(final TuningStageSelectVehicleFragment target, View source) {
        this.target = target;
        target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
        View filterTier1 = Utils.findRequiredView(source, R.id.filterTier1, "method 'onFilterTierButtonClicked'");
        this.filterTier1View = filterTier1;
        filterTier1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // castParam throws if the clicked view is not a EuroButton; its string and index
                // arguments only describe the listener and parameter for that error message.
                target.onFilterTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onFilterTierButtonClicked", 0, EuroButton.class));
            }
        });
        View filterTier2 = Utils.findRequiredView(source, R.id.filterTier2, "method 'onFilterTierButtonClicked'");
        this.filterTier2View = filterTier2;
        filterTier2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFilterTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onFilterTierButtonClicked", 0, EuroButton.class));
            }
        });
        View filterTier3 = Utils.findRequiredView(source, R.id.filterTier3, "method 'onFilterTierButtonClicked'");
        this.filterTier3View = filterTier3;
        filterTier3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFilterTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onFilterTierButtonClicked", 0, EuroButton.class));
            }
        });
        View filterTier4 = Utils.findRequiredView(source, R.id.filterTier4, "method 'onFilterTierButtonClicked'");
        this.filterTier4View = filterTier4;
        filterTier4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFilterTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onFilterTierButtonClicked", 0, EuroButton.class));
            }
        });
        View filterTier5 = Utils.findRequiredView(source, R.id.filterTier5, "method 'onFilterTierButtonClicked'");
        this.filterTier5View = filterTier5;
        filterTier5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFilterTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onFilterTierButtonClicked", 0, EuroButton.class));
            }
        });
        // The buttons are listed in the order tier 1 to tier 5, so index 0 is filterTier1 and
        // index 4 is filterTier5; the required lookups throw rather than return null, so nothing
        // is filtered out.
        target.filterTierButtons = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.filterTier1, "field 'filterTierButtons'", EuroButton.class), Utils.findRequiredViewAsType(source, R.id.filterTier2, "field 'filterTierButtons'", EuroButton.class), Utils.findRequiredViewAsType(source, R.id.filterTier3, "field 'filterTierButtons'", EuroButton.class), Utils.findRequiredViewAsType(source, R.id.filterTier4, "field 'filterTierButtons'", EuroButton.class), Utils.findRequiredViewAsType(source, R.id.filterTier5, "field 'filterTierButtons'", EuroButton.class));
    }

    @Override
    public void unbind() {
        TuningStageSelectVehicleFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields are, so any later unbind call hits the guard
        // above.
        this.target = null;
        target.headerView = null;
        target.recyclerView = null;
        target.loadingOverlay = null;
        target.filterTierButtons = null;
        // Each listener is removed before its reference is dropped, so the view no longer holds a
        // listener that captures the fragment.
        this.filterTier1View.setOnClickListener(null);
        this.filterTier1View = null;
        this.filterTier2View.setOnClickListener(null);
        this.filterTier2View = null;
        this.filterTier3View.setOnClickListener(null);
        this.filterTier3View = null;
        this.filterTier4View.setOnClickListener(null);
        this.filterTier4View = null;
        this.filterTier5View.setOnClickListener(null);
        this.filterTier5View = null;
    }
}
