/*
 * Writes the brand garage list's header and recycler view into the fragment's fields, and nulls
 * them on unbind. The fragment's own null checks on listView depend on this nulling.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class BrandGarageListFragment_ViewBinding implements Unbinder {
  private BrandGarageListFragment target;

  public BrandGarageListFragment_ViewBinding(BrandGarageListFragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.brandGarageHeaderView, "field 'headerView'", HeaderView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.brandGaragePreviewList, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BrandGarageListFragment target = this.target;
    // The first unbind clears target, so a repeat call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.listView = null;
  }
}
