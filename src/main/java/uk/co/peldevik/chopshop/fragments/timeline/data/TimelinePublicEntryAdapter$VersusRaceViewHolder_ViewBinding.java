/*
 * Binds a versus race cell on top of the base binding. imageView2 is stored on the holder, and
 * both it and the base imageView get debounced clicks to the same onImageViewClick, so tapping
 * either image opens the race. unbind clears imageView2 and detaches both listeners, then defers
 * to the base binding for the shared fields.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class TimelinePublicEntryAdapter$VersusRaceViewHolder_ViewBinding extends TimelinePublicEntryAdapter$EntryViewHolder_ViewBinding {
  private TimelinePublicEntryAdapter.VersusRaceViewHolder target;

  private View view7f0902d9;

  private View view7f0902d8;

  @UiThread
  public TimelinePublicEntryAdapter$VersusRaceViewHolder_ViewBinding(
      final TimelinePublicEntryAdapter.VersusRaceViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // This lookup both fills the imageView2 field and carries its click listener; castView fails
    // if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.imageView2, "field 'imageView2' and method 'onImageViewClick'");
    target.imageView2 = Utils.castView(view, R.id.imageView2, "field 'imageView2'", ImageView.class);
    view7f0902d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageViewClick();
      }
    });
    // Looked up again only for the listener, since the base binding has already set the imageView
    // field.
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
    TimelinePublicEntryAdapter.VersusRaceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView2 = null;

    view7f0902d9.setOnClickListener(null);
    view7f0902d9 = null;
    view7f0902d8.setOnClickListener(null);
    view7f0902d8 = null;

    super.unbind();
  }
}
