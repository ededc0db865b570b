/*
 * Adds a debounced click on the matchmaking cell's image view that calls onImageViewClick. The
 * base entry binding already stores the image view itself, so only the listener's view is kept
 * here. unbind removes that listener, then lets the base clear its fields.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class TimelinePublicEntryAdapter$MatchmakingRaceViewHolder_ViewBinding extends TimelinePublicEntryAdapter$EntryViewHolder_ViewBinding {
  private TimelinePublicEntryAdapter.MatchmakingRaceViewHolder target;

  private View view7f0902d8;

  @UiThread
  public TimelinePublicEntryAdapter$MatchmakingRaceViewHolder_ViewBinding(
      final TimelinePublicEntryAdapter.MatchmakingRaceViewHolder target, View source) {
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
    // A second call throws here, before reaching super.unbind.
    if (target == null)   throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0902d8.setOnClickListener(null);
    view7f0902d8 = null;

    super.unbind();
  }
}
