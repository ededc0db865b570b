/*
 * Writes the sale history screen's header, list and loading spinner into the fragment's fields
 * from the inflated layout, and nulls all three on unbind.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class CaptureSaleHistoryFragment_ViewBinding implements Unbinder {
  private CaptureSaleHistoryFragment target;

  public CaptureSaleHistoryFragment_ViewBinding(CaptureSaleHistoryFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if its id is absent or the view has another type.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.captureSaleHistoryHeaderView, "field 'headerView'", HeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.captureSaleHistoryListView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.captureSaleHistoryLoadingSpinner, "field 'progressBar'", MaterialProgressBar.class);
  }

  @Override
  public void unbind() {
    CaptureSaleHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target makes any second unbind throw. The fragment's background loads rely on the
    // nulled fields to stop touching views.
    this.target = null;

    target.headerView = null;
    target.recyclerView = null;
    target.progressBar = null;
  }
}
