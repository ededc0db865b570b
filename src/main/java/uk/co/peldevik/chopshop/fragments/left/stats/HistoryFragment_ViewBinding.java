/*
 * Fills HistoryFragment's view fields from an inflated layout, looking each one up by id, and
 * sends clicks on the three toggle buttons to onToggleButtonPressed. The constructor does all
 * lookups at once, and each required lookup fails if its id is missing or the view has the wrong
 * type. The three toggle views are kept in fields so unbind can detach their listeners. unbind
 * nulls every field it set and can succeed only once per instance.
 */
package uk.co.peldevik.chopshop.fragments.left.stats;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class HistoryFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private HistoryFragment target;

  /**
   * Held only so unbind can remove this toggle's click listener.
   */
  private View view7f0905e0;

  private View view7f0905e1;

  private View view7f0905df;

  @UiThread
  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    View view;
    // The quoted field name appears in the error message if the view is missing or has the wrong
    // type.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.saleHistoryHeaderView, "field 'headerView'", HeaderView.class);
    // One lookup serves both the field and the click binding, so the message names both.
    view = Utils.findRequiredView(source, R.id.saleHistoryToggleGarages, "field 'toggleGarages' and method 'onToggleButtonPressed'");
    target.toggleGarages = Utils.castView(view, R.id.saleHistoryToggleGarages, "field 'toggleGarages'", HeaderButton.class);
    view7f0905e0 = view;
    // The debouncing listener collapses rapid repeated taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saleHistoryToggleWantedLists, "field 'toggleWantedLists' and method 'onToggleButtonPressed'");
    target.toggleWantedLists = Utils.castView(view, R.id.saleHistoryToggleWantedLists, "field 'toggleWantedLists'", HeaderButton.class);
    view7f0905e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saleHistoryToggleDealerships, "field 'toggleDealerships' and method 'onToggleButtonPressed'");
    target.toggleDealerships = Utils.castView(view, R.id.saleHistoryToggleDealerships, "field 'toggleDealerships'", HeaderButton.class);
    view7f0905df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleButtonPressed(p0);
      }
    });
    target.listUnfiltered = Utils.findRequiredViewAsType(source, R.id.saleHistoryList, "field 'listUnfiltered'", RecyclerView.class);
    target.listGarages = Utils.findRequiredViewAsType(source, R.id.saleHistoryListGarages, "field 'listGarages'", RecyclerView.class);
    target.listWantedLists = Utils.findRequiredViewAsType(source, R.id.saleHistoryListWantedLists, "field 'listWantedLists'", RecyclerView.class);
    target.listDealerships = Utils.findRequiredViewAsType(source, R.id.saleHistoryListDealerships, "field 'listDealerships'", RecyclerView.class);
    target.emptyDisplay = Utils.findRequiredView(source, R.id.saleHistoryEmptyDisplay, "field 'emptyDisplay'");
    target.loadingOverlay = Utils.findRequiredView(source, R.id.saleHistoryLoading, "field 'loadingOverlay'");
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.saleHistoryLoadingSpinner, "field 'loadingSpinner'", ProgressBar.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.saleHistoryLoadingResultIcon, "field 'loadingIcon'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind on the same instance throws instead of touching fields that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the instance is marked unbound even if a later step
    // fails.
    this.target = null;

    target.headerView = null;
    target.toggleGarages = null;
    target.toggleWantedLists = null;
    target.toggleDealerships = null;
    target.listUnfiltered = null;
    target.listGarages = null;
    target.listWantedLists = null;
    target.listDealerships = null;
    target.emptyDisplay = null;
    target.loadingOverlay = null;
    target.loadingSpinner = null;
    target.loadingIcon = null;

    // Detaching the listeners means a late click cannot call onToggleButtonPressed on a fragment
    // whose view fields are now null.
    view7f0905e0.setOnClickListener(null);
    view7f0905e0 = null;
    view7f0905e1.setOnClickListener(null);
    view7f0905e1 = null;
    view7f0905df.setOnClickListener(null);
    view7f0905df = null;
  }
}
