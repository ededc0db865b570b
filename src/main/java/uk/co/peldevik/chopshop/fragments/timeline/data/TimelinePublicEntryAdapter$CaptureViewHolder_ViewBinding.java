/*
 * Wires a capture cell's views to its holder. The base entry binding runs first, filling the
 * shared fields and the heart click. Then the image view gets a debounced click that calls
 * onImageViewClick. unbind undoes this layer before handing over to the base.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class TimelinePublicEntryAdapter$CaptureViewHolder_ViewBinding extends TimelinePublicEntryAdapter$EntryViewHolder_ViewBinding {
  private TimelinePublicEntryAdapter.CaptureViewHolder target;

  private View view7f0902d8;

  @UiThread
  public TimelinePublicEntryAdapter$CaptureViewHolder_ViewBinding(final TimelinePublicEntryAdapter.CaptureViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imageView, "method 'onImageViewClick'");
    view7f0902d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws here, before super.unbind runs, so the base layer is never cleared
    // twice.
    if (target == null)   throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0902d8.setOnClickListener(null);
    view7f0902d8 = null;

    super.unbind();
  }
}
