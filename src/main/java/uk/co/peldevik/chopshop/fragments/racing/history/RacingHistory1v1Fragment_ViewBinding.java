/*
 * Connects each annotated view field of RacingHistory1v1Fragment to its view in the inflated
 * layout by id and expected type, and clears those fields again on unbind.
 */
package uk.co.peldevik.chopshop.fragments.racing.history;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class RacingHistory1v1Fragment_ViewBinding implements Unbinder {
  private RacingHistory1v1Fragment target;

  /**
   * Every lookup is required: ButterKnife's Utils throws if the id is missing or the view has
   * another type, naming the field in the message.
   */
  @UiThread
  public RacingHistory1v1Fragment_ViewBinding(RacingHistory1v1Fragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.loadingSpinner, "field 'loadingSpinner'", MaterialProgressBar.class);
    target.emptyOverlay = Utils.findRequiredViewAsType(source, R.id.emptyOverlay, "field 'emptyOverlay'", ViewGroup.class);
    target.emptyOverlayTitle = Utils.findRequiredViewAsType(source, R.id.emptyOverlayTitle, "field 'emptyOverlayTitle'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    RacingHistory1v1Fragment target = this.target;
    // A second unbind throws rather than doing nothing, because the first call sets target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what the fragment's background callbacks check to tell that its view
    // is gone.
    target.headerView = null;
    target.recyclerView = null;
    target.loadingSpinner = null;
    target.emptyOverlay = null;
    target.emptyOverlayTitle = null;
  }
}
