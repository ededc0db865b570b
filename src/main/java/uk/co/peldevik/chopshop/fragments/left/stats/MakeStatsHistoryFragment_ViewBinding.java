/*
 * Binds the six view fields of MakeStatsHistoryFragment from an inflated layout and later clears
 * them. The constructor looks up each id with Utils.findRequiredViewAsType, which throws if a view
 * is missing or of the wrong type. unbind nulls the fields and the stored target, so a second call
 * throws.
 */
package uk.co.peldevik.chopshop.fragments.left.stats;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class MakeStatsHistoryFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind.
   */
  private MakeStatsHistoryFragment target;

  public MakeStatsHistoryFragment_ViewBinding(MakeStatsHistoryFragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.makeStatsHeaderView, "field 'headerView'", HeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.makeStatsListView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.makeStatsLoadingSpinner, "field 'progressBar'", MaterialProgressBar.class);
    target.tableHeader = Utils.findRequiredViewAsType(source, R.id.makeStatsTableHeader, "field 'tableHeader'", ViewGroup.class);
    target.certifiedCountTextView = Utils.findRequiredViewAsType(source, R.id.makeStatsTableCertifiedText, "field 'certifiedCountTextView'", TextView.class);
    target.extraCountTextView = Utils.findRequiredViewAsType(source, R.id.makeStatsTableExtraText, "field 'extraCountTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MakeStatsHistoryFragment target = this.target;
    // Guards against unbinding twice. The fragment calls unbind from onDestroyView behind a null
    // check on the Unbinder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these is what lets the fragment's delayed callbacks detect that its view is gone.
    target.headerView = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.tableHeader = null;
    target.certifiedCountTextView = null;
    target.extraCountTextView = null;
  }
}
