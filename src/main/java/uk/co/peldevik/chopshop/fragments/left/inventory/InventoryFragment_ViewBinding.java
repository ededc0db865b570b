/*
 * Binds the views of an InventoryFragment's layout into that fragment's fields and routes taps on
 * the filter and search buttons to its handlers. The constructor finds each view by id in the
 * source view. The two clickable views are also kept in fields of this binding, because unbind
 * needs them later to remove their click listeners. unbind clears every field it set on the
 * fragment and can run only once; a second call throws.
 */
package uk.co.peldevik.chopshop.fragments.left.inventory;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class InventoryFragment_ViewBinding implements Unbinder {
  private InventoryFragment target;

  /**
   * Holds the filter button so unbind can detach its listener after the fragment's own
   * filterButton field has been nulled.
   */
  private View view7f09030a;

  private View view7f09030b;

  @UiThread
  public InventoryFragment_ViewBinding(final InventoryFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception if the layout lacks the id or the view is of
    // another type, so the layout must provide every view bound here.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.inventoryHeader, "field 'headerView'", HeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The filter button is found once and used twice: it is cast into the fragment field and it
    // also gets the click listener.
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonFilter, "field 'filterButton' and method 'onFilterButtonPressed'");
    target.filterButton = Utils.castView(view, R.id.inventoryFilterButtonFilter, "field 'filterButton'", Button.class);
    view7f09030a = view;
    // The debouncing listener ignores a second tap that arrives before it re-enables, so a quick
    // double tap calls onFilterButtonPressed only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterButtonPressed();
      }
    });
    target.filterLed = Utils.findRequiredViewAsType(source, R.id.inventoryFilterLineFilter, "field 'filterLed'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonSearch, "field 'searchButton' and method 'onSearchButtonPressed'");
    target.searchButton = Utils.castView(view, R.id.inventoryFilterButtonSearch, "field 'searchButton'", Button.class);
    view7f09030b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchButtonPressed();
      }
    });
    target.searchLed = Utils.findRequiredViewAsType(source, R.id.inventoryFilterLineSearch, "field 'searchLed'", ImageView.class);
    target.goldLabel = Utils.findRequiredViewAsType(source, R.id.goldLabel, "field 'goldLabel'", EuroTextView.class);
    target.nitrousLabel = Utils.findRequiredViewAsType(source, R.id.nitrousLabel, "field 'nitrousLabel'", EuroTextView.class);
    target.creditsLabel = Utils.findRequiredViewAsType(source, R.id.creditsLabel, "field 'creditsLabel'", EuroTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InventoryFragment target = this.target;
    // Guards against a second unbind, which would otherwise hit the already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest of the teardown is what makes the guard above trip on any
    // repeat call.
    this.target = null;

    target.headerView = null;
    target.recyclerView = null;
    target.filterButton = null;
    target.filterLed = null;
    target.searchButton = null;
    target.searchLed = null;
    target.goldLabel = null;
    target.nitrousLabel = null;
    target.creditsLabel = null;

    // The anonymous listeners capture the fragment, so removing them stops these views from
    // keeping it reachable after unbind.
    view7f09030a.setOnClickListener(null);
    view7f09030a = null;
    view7f09030b.setOnClickListener(null);
    view7f09030b = null;
  }
}
