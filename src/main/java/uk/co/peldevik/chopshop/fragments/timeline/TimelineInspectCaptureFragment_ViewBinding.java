/*
 * Copies views from an inflated layout into a fragment's fields and routes taps on the heart view
 * to the fragment's onHeartViewClicked. The constructor does all lookups from one source view, and
 * unbind later nulls those fields and detaches the listener. The constructor must run first, and
 * unbind may run only once.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

import xyz.hanks.library.bang.SmallBangView;

public class TimelineInspectCaptureFragment_ViewBinding implements Unbinder {
  private TimelineInspectCaptureFragment target;

  /**
   * Holds the uncast heart view so unbind can remove its click listener after the fragment's field
   * is cleared.
   */
  private View heartViewBase;

  public TimelineInspectCaptureFragment_ViewBinding(final TimelineInspectCaptureFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time if the id is missing or the view has another type;
    // the quoted text names the field in that error.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.watermarkView = Utils.findRequiredViewAsType(source, R.id.watermark, "field 'watermarkView'", ImageView.class);
    target.charNameLabel = Utils.findRequiredViewAsType(source, R.id.charName, "field 'charNameLabel'", TextView.class);
    target.dateLabel = Utils.findRequiredViewAsType(source, R.id.dateLabel, "field 'dateLabel'", TextView.class);
    // The description names both the field and the click method, because a missing heartView
    // breaks both.
    view = Utils.findRequiredView(source, R.id.heartView, "field 'heartView' and method 'onHeartViewClicked'");
    target.heartView = Utils.castView(view, R.id.heartView, "field 'heartView'", SmallBangView.class);
    heartViewBase = view;
    // The debouncing listener ignores repeat taps that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHeartViewClicked();
      }
    });
    target.likesLabel = Utils.findRequiredViewAsType(source, R.id.likesLabel, "field 'likesLabel'", EuroTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TimelineInspectCaptureFragment target = this.target;
    // A second unbind throws here, because the target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.imageView = null;
    target.watermarkView = null;
    target.charNameLabel = null;
    target.dateLabel = null;
    target.heartView = null;
    target.likesLabel = null;
    target.recyclerView = null;

    // Removing the listener drops the anonymous listener, which still holds the fragment.
    heartViewBase.setOnClickListener(null);
    heartViewBase = null;
  }
}
