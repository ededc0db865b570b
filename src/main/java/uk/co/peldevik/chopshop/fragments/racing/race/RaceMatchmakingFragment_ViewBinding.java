/*
 * Assigns RaceMatchmakingFragment's header, list, loading overlay and initial progress indicator
 * from the inflated layout, throwing if any id is missing, and clears them again on unbind. The
 * fragment's UI-thread callbacks test recyclerView for null, which is how they detect that unbind
 * has run.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class RaceMatchmakingFragment_ViewBinding implements Unbinder {
  private RaceMatchmakingFragment target;

  public RaceMatchmakingFragment_ViewBinding(RaceMatchmakingFragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", FrameLayout.class);
    target.initialLoadingIndicator = Utils.findRequiredViewAsType(source, R.id.initialLoadingIndicator, "field 'initialLoadingIndicator'", MaterialProgressBar.class);
  }

  @Override
  public void unbind() {
    RaceMatchmakingFragment target = this.target;
    // Calling unbind twice throws, so the fragment nulls its unbinder after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.recyclerView = null;
    target.loadingOverlay = null;
    target.initialLoadingIndicator = null;
  }
}
