/*
 * Binds the make-selection fragment's views and tutorial click handler to an inflated layout, and
 * undoes that binding later. The constructor looks up each required view by id, writes it into the
 * target's fields, and then sets a debounced click on the tutorial button that calls the target's
 * onTutorialNextButtonClicked. unbind clears those fields and the listener, and it refuses to run
 * a second time.
 */
package uk.co.peldevik.chopshop.fragments.definecapture;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;

public class DefineCaptureMakeFragment_ViewBinding implements Unbinder {
  private DefineCaptureMakeFragment target;

  /**
   * Kept so unbind can detach the click listener that the constructor set on the tutorial button.
   */
  private View view7f0907a8;

  public DefineCaptureMakeFragment_ViewBinding(final DefineCaptureMakeFragment target,
      View source) {
    this.target = target;

    View view;
    // Each Butter Knife lookup fails at bind time, quoting the field description, if the id is
    // absent or the view has another type, so a layout mismatch shows up at once.
    target.toggleMakesPopular = Utils.findRequiredViewAsType(source, R.id.defineCaptureMakeTogglePopular, "field 'toggleMakesPopular'", SplitButton.class);
    target.toggleMakesAll = Utils.findRequiredViewAsType(source, R.id.defineCaptureMakeToggleAll, "field 'toggleMakesAll'", SplitButton.class);
    target.makesListPopular = Utils.findRequiredViewAsType(source, R.id.defineCaptureMakeListPopular, "field 'makesListPopular'", RecyclerView.class);
    target.makesListAllIndexed = Utils.findRequiredViewAsType(source, R.id.defineCaptureMakeListAllIndexed, "field 'makesListAllIndexed'", IndexFastScrollRecyclerView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.defineCaptureMakeHeaderView, "field 'headerView'", HeaderView.class);
    target.claimCaptureOverlay = Utils.findRequiredViewAsType(source, R.id.claimCaptureOverlay, "field 'claimCaptureOverlay'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tutorialClaimCaptureButton, "method 'onTutorialNextButtonClicked'");
    view7f0907a8 = view;
    // The debounced listener drops a tap that arrives before the previous tap has been handled, so
    // rapid repeat taps do not fire the callback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTutorialNextButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DefineCaptureMakeFragment target = this.target;
    // The first unbind nulls target, so any later call throws; each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toggleMakesPopular = null;
    target.toggleMakesAll = null;
    target.makesListPopular = null;
    target.makesListAllIndexed = null;
    target.headerView = null;
    target.claimCaptureOverlay = null;

    // Removing the listener drops the anonymous class's captured reference to the fragment, so the
    // button no longer holds it.
    view7f0907a8.setOnClickListener(null);
    view7f0907a8 = null;
  }
}
