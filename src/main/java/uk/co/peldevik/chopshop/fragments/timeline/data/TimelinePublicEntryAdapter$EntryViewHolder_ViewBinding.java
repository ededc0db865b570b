/*
 * Binds the views every timeline entry cell shares onto an EntryViewHolder and routes heart taps
 * to onHeartViewClick. The constructor looks up each view by ID and stores it in the holder,
 * failing at once if a view is missing or has the wrong type. unbind nulls those fields and
 * detaches the listener, and it may run only once. Subclass bindings call this constructor first
 * and this unbind last.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

import xyz.hanks.library.bang.SmallBangView;

public class TimelinePublicEntryAdapter$EntryViewHolder_ViewBinding implements Unbinder {
  private TimelinePublicEntryAdapter.EntryViewHolder target;

  /**
   * Held so that unbind can detach the heart listener after the holder's fields have been cleared.
   */
  private View view7f0902b7;

  @UiThread
  public TimelinePublicEntryAdapter$EntryViewHolder_ViewBinding(final TimelinePublicEntryAdapter.EntryViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.overlayImageView = Utils.findRequiredViewAsType(source, R.id.imageOverlay, "field 'overlayImageView'", ImageView.class);
    target.hiddenIcon = Utils.findRequiredViewAsType(source, R.id.hiddenIcon, "field 'hiddenIcon'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.titleLabel, "field 'titleLabel'", EuroTextView.class);
    // One lookup serves both the heartView field and its click handler.
    view = Utils.findRequiredView(source, R.id.heartView, "field 'heartView' and method 'onHeartViewClick'");
    target.heartView = Utils.castView(view, R.id.heartView, "field 'heartView'", SmallBangView.class);
    view7f0902b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeartViewClick();
      }
    });
    target.likesLabel = Utils.findRequiredViewAsType(source, R.id.likesLabel, "field 'likesLabel'", EuroTextView.class);
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
  }

  @Override
  public void unbind() {
    // Copied to a local so the holder's fields can still be cleared after this.target is nulled.
    TimelinePublicEntryAdapter.EntryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.overlayImageView = null;
    target.hiddenIcon = null;
    target.titleLabel = null;
    target.heartView = null;
    target.likesLabel = null;
    target.loadingOverlay = null;

    view7f0902b7.setOnClickListener(null);
    view7f0902b7 = null;
  }
}
