/*
 * Looks up each view that DealershipBuyDialogFragment binds, by id within the given root view, and
 * assigns it to the matching fragment field; unbind sets all those fields back to null. Each
 * lookup is a required one, so a missing id or a wrong view type fails in the constructor instead
 * of leaving a field null. No listeners are attached here, because the fragment sets its own in
 * onCreateView. The target is cleared on unbind, so unbinding twice throws IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;
import uk.co.peldevik.chopshop.views.elements.StatBar;

public class DealershipBuyDialogFragment_ViewBinding implements Unbinder {
  private DealershipBuyDialogFragment target;

  public DealershipBuyDialogFragment_ViewBinding(DealershipBuyDialogFragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.buyDealershipHeaderView, "field 'headerView'", HeaderView.class);
    target.toggleMakesPopular = Utils.findRequiredViewAsType(source, R.id.buyDealershipTogglePopular, "field 'toggleMakesPopular'", SplitButton.class);
    target.toggleMakesAll = Utils.findRequiredViewAsType(source, R.id.buyDealershipToggleAll, "field 'toggleMakesAll'", SplitButton.class);
    target.makesListAll = Utils.findRequiredViewAsType(source, R.id.buyDealershipMakeListAll, "field 'makesListAll'", RecyclerView.class);
    target.makesListPopular = Utils.findRequiredViewAsType(source, R.id.buyDealershipMakeListPopular, "field 'makesListPopular'", RecyclerView.class);
    // loadingOverlay is a plain View field, so it is looked up without a type check.
    target.loadingOverlay = Utils.findRequiredView(source, R.id.buyDealershipLoading, "field 'loadingOverlay'");
    target.topHint = Utils.findRequiredViewAsType(source, R.id.buyDealershipTopHint, "field 'topHint'", TextView.class);
    target.statBar = Utils.findRequiredViewAsType(source, R.id.buyDealershipStatbar, "field 'statBar'", StatBar.class);
  }

  @Override
  public void unbind() {
    DealershipBuyDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail at the guard above.
    this.target = null;

    target.headerView = null;
    target.toggleMakesPopular = null;
    target.toggleMakesAll = null;
    target.makesListAll = null;
    target.makesListPopular = null;
    target.loadingOverlay = null;
    target.topHint = null;
    target.statBar = null;
  }
}
