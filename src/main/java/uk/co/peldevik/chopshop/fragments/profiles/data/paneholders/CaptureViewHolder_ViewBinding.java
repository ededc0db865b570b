/*
 * Wires the views of a CaptureViewHolder's layout into its fields and routes taps on its three tab
 * buttons to the holder's tab handlers. The constructor finds each view by id in the source view
 * and casts it to the field's type. For each tab button it also keeps the view in a field of its
 * own so unbind can detach the listener later. Call unbind at most once: it nulls the holder's
 * fields and removes the listeners.
 */
package uk.co.peldevik.chopshop.fragments.profiles.data.paneholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;

public class CaptureViewHolder_ViewBinding implements Unbinder {
  private CaptureViewHolder target;

  private View profileTabButtonView;

  private View timelineTabButtonView;

  private View racingTabButtonView;

  public CaptureViewHolder_ViewBinding(final CaptureViewHolder target, View source) {
    this.target = target;

    // One local is reused for all three tab buttons. Each is found by id, cast into the holder's
    // field, stored in its own field here, and then given its click listener.
    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.profileFeatureImage, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.profileFeatureLoading, "field 'progressBar'", MaterialProgressBar.class);
    view = Utils.findRequiredView(source, R.id.profileTabButtonProfile, "field 'tabButtonProfile' and method 'onProfileTabClicked'");
    target.tabButtonProfile = Utils.castView(view, R.id.profileTabButtonProfile, "field 'tabButtonProfile'", EuroButton.class);
    profileTabButtonView = view;
    // DebouncingOnClickListener drops a click that comes too soon after another, then calls
    // doClick. doClick calls the holder's handler, which passes the tab on through the adapter's
    // delegate.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileTabClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileTabButtonTimeline, "field 'tabButtonTimeline' and method 'onTimelineTabClicked'");
    target.tabButtonTimeline = Utils.castView(view, R.id.profileTabButtonTimeline, "field 'tabButtonTimeline'", EuroButton.class);
    timelineTabButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimelineTabClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileTabButtonRacing, "field 'tabButtonRacing' and method 'onRacingTabClicked'");
    target.tabButtonRacing = Utils.castView(view, R.id.profileTabButtonRacing, "field 'tabButtonRacing'", EuroButton.class);
    racingTabButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRacingTabClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CaptureViewHolder target = this.target;
    // A second call finds no target left, so it throws instead of clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as used up before the fields are nulled.
    this.target = null;

    target.imageView = null;
    target.progressBar = null;
    target.tabButtonProfile = null;
    target.tabButtonTimeline = null;
    target.tabButtonRacing = null;

    // Each anonymous listener holds the target, so leaving them attached would keep the holder
    // reachable from its views.
    profileTabButtonView.setOnClickListener(null);
    profileTabButtonView = null;
    timelineTabButtonView.setOnClickListener(null);
    timelineTabButtonView = null;
    racingTabButtonView.setOnClickListener(null);
    racingTabButtonView = null;
  }
}
