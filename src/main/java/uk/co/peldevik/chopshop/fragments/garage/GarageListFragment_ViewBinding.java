/*
 * Connects a GarageListFragment to its inflated layout. The constructor assigns the header,
 * preview list, stat bar, upload queue and app message views to the fragment's fields, and routes
 * clicks on the app message and on its close container to two handlers. unbind nulls the five
 * fields and detaches both listeners.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.StatBar;
import uk.co.peldevik.chopshop.views.elements.UploadQueueView;

public class GarageListFragment_ViewBinding implements Unbinder {
  private GarageListFragment target;

  /**
   * Both clickable views are held so unbind can detach their listeners.
   */
  private View view7f090077;

  private View view7f090078;

  public GarageListFragment_ViewBinding(final GarageListFragment target, View source) {
    this.target = target;

    View view;
    target.headerView = Utils.findRequiredViewAsType(source, R.id.garageHeaderView, "field 'headerView'", HeaderView.class);
    target.garagePreviewList = Utils.findRequiredViewAsType(source, R.id.garagePreviewList, "field 'garagePreviewList'", RecyclerView.class);
    target.statBar = Utils.findRequiredViewAsType(source, R.id.garageStatbar, "field 'statBar'", StatBar.class);
    target.uploadQueueView = Utils.findRequiredViewAsType(source, R.id.garageUploadQueue, "field 'uploadQueueView'", UploadQueueView.class);
    // The app message view is both a field and a click target, so it is found once and then cast
    // to ViewGroup.
    view = Utils.findRequiredView(source, R.id.appMessage, "field 'appMessageView' and method 'onAppMessageClicked'");
    target.appMessageView = Utils.castView(view, R.id.appMessage, "field 'appMessageView'", ViewGroup.class);
    view7f090077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppMessageClicked();
      }
    });
    // The close container has no field and is bound only for its click, so unbind detaches its
    // listener but has no field to null.
    view = Utils.findRequiredView(source, R.id.appMessageCloseContainer, "method 'onCloseAppMessageClicked'");
    view7f090078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseAppMessageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GarageListFragment target = this.target;
    // A second unbind throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.garagePreviewList = null;
    target.statBar = null;
    target.uploadQueueView = null;
    target.appMessageView = null;

    view7f090077.setOnClickListener(null);
    view7f090077 = null;
    view7f090078.setOnClickListener(null);
    view7f090078 = null;
  }
}
