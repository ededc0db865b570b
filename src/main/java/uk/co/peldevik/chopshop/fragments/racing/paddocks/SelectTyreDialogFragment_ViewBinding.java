/*
 * Connects each view field of SelectTyreDialogFragment to its view in the inflated layout, and
 * clears them again on unbind. The constructor looks up every id with the required-view helpers,
 * which fail at bind time if a view is missing or has the wrong type. unbind nulls every field, so
 * the fragment's null checks on winsLabel and loadingOverlay detect a destroyed view.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class SelectTyreDialogFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null means the bindings are already cleared.
     */
    private SelectTyreDialogFragment target;

    public SelectTyreDialogFragment_ViewBinding(SelectTyreDialogFragment target, View source) {
        this.target = target;

        target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
        target.titleLabel = Utils.findRequiredViewAsType(source, R.id.titleLabel, "field 'titleLabel'", EuroTextView.class);

        target.winsIcon = Utils.findRequiredViewAsType(source, R.id.winsIcon, "field 'winsIcon'", IconTextView.class);
        target.winsLabel = Utils.findRequiredViewAsType(source, R.id.winsLabel, "field 'winsLabel'", EuroTextView.class);

        target.tyreRowStandard = Utils.findRequiredViewAsType(source, R.id.tyreRowStd, "field 'tyreRowStandard'", RelativeLayout.class);
        target.tyreRowPerformance = Utils.findRequiredViewAsType(source, R.id.tyreRowPer, "field 'tyreRowPerformance'", RelativeLayout.class);
        target.tyreRowSlick = Utils.findRequiredViewAsType(source, R.id.tyreRowSlk, "field 'tyreRowSlick'", RelativeLayout.class);
        target.tyreRowAllSeason = Utils.findRequiredViewAsType(source, R.id.tyreRowAs, "field 'tyreRowAllSeason'", RelativeLayout.class);
        target.tyreRowOffRoad = Utils.findRequiredViewAsType(source, R.id.tyreRowOr, "field 'tyreRowOffRoad'", RelativeLayout.class);
        // The overlay is looked up as a plain View, so the layout can use any view type for it.
        target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
    }

    @Override
    public void unbind() {
        SelectTyreDialogFragment target = this.target;
        // A second unbind throws, so callers must call it at most once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerView = null;

        target.titleLabel = null;

        target.winsIcon = null;
        target.winsLabel = null;

        target.tyreRowStandard = null;
        target.tyreRowPerformance = null;
        target.tyreRowSlick = null;
        target.tyreRowAllSeason = null;
        target.tyreRowOffRoad = null;

        target.loadingOverlay = null;
    }
}
