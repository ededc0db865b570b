/*
 * Sets the fragment's headerView and recyclerView fields to the required views found in the
 * inflated layout. unbind nulls both fields and drops the target, so a second call throws
 * IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

public class RacingPursuitsFragment_ViewBinding implements Unbinder {
  private RacingPursuitsFragment target;

  public RacingPursuitsFragment_ViewBinding(RacingPursuitsFragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.raceHeaderView, "field 'headerView'", RacingMenuHeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RacingPursuitsFragment target = this.target;
    // The null target marks bindings that were already cleared, so a repeated unbind fails loudly
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.recyclerView = null;
  }
}
