/*
 * Fills the tyre dialog's bound fields from its inflated root view and clears them again on
 * unbind, covering the span from onCreateView to onDestroyView.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class VersusSelectTyreDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind throws.
   */
  private VersusSelectTyreDialogFragment target;

  public VersusSelectTyreDialogFragment_ViewBinding(VersusSelectTyreDialogFragment target,
      View source) {
    this.target = target;

    // If any ID is missing from the layout, or a view is of another type, the lookup throws an
    // IllegalStateException that names the field, so the dialog's layout must hold all ten.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.titleLabel, "field 'titleLabel'", EuroTextView.class);
    target.winsIcon = Utils.findRequiredViewAsType(source, R.id.winsIcon, "field 'winsIcon'", IconTextView.class);
    target.winsLabel = Utils.findRequiredViewAsType(source, R.id.winsLabel, "field 'winsLabel'", EuroTextView.class);
    target.tyreRowStandard = Utils.findRequiredViewAsType(source, R.id.tyreRowStd, "field 'tyreRowStandard'", RelativeLayout.class);
    target.tyreRowPerformance = Utils.findRequiredViewAsType(source, R.id.tyreRowPer, "field 'tyreRowPerformance'", RelativeLayout.class);
    target.tyreRowSlick = Utils.findRequiredViewAsType(source, R.id.tyreRowSlk, "field 'tyreRowSlick'", RelativeLayout.class);
    target.tyreRowAllSeason = Utils.findRequiredViewAsType(source, R.id.tyreRowAs, "field 'tyreRowAllSeason'", RelativeLayout.class);
    target.tyreRowOffRoad = Utils.findRequiredViewAsType(source, R.id.tyreRowOr, "field 'tyreRowOffRoad'", RelativeLayout.class);
    // The overlay is kept as a plain View; no click listeners are set here, so unbind only needs
    // to null the fields.
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
  }

  @Override
  public void unbind() {
    VersusSelectTyreDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what makes the loadingOverlay checks in the dialog's network callback
    // treat the view as gone.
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
