/*
 * Connects a RacingHistory5v5Fragment's view fields to views looked up by id under the given root
 * view, and makes the incoming and outgoing buttons call the fragment's tab-click methods through
 * debounced click listeners. The constructor fills every field and attaches both listeners. unbind
 * reverses this by nulling the fields and detaching the listeners, and a second unbind call throws
 * IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.racing.history;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;

public class RacingHistory5v5Fragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear the fragment's fields; unbind nulls it, and that null is how a
   * repeated unbind is detected.
   */
  private RacingHistory5v5Fragment target;

  /**
   * Kept apart from the fragment's field so unbind can still detach the listener after it has
   * nulled target.incomingTabButton.
   */
  private View incomingButtonView;

  private View outgoingButtonView;

  public RacingHistory5v5Fragment_ViewBinding(final RacingHistory5v5Fragment target,
      View source) {
    this.target = target;

    View view;
    // If the id is absent from source or the view is of another type, the lookup throws, and the
    // quoted text names the field in the message.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.loadingSpinner, "field 'loadingSpinner'", MaterialProgressBar.class);
    target.emptyOverlay = Utils.findRequiredViewAsType(source, R.id.emptyOverlay, "field 'emptyOverlay'", ViewGroup.class);
    target.emptyOverlayTitle = Utils.findRequiredViewAsType(source, R.id.emptyOverlayTitle, "field 'emptyOverlayTitle'", EuroTextView.class);
    // A single lookup serves both the field and the click listener, and castView then checks that
    // the view is a SplitButton.
    view = Utils.findRequiredView(source, R.id.incomingButton, "field 'incomingTabButton' and method 'onIncomingTabClicked'");
    target.incomingTabButton = Utils.castView(view, R.id.incomingButton, "field 'incomingTabButton'", SplitButton.class);
    incomingButtonView = view;
    // The debouncing listener ignores clicks that arrive before the previous one has been handled,
    // so a double tap calls onIncomingTabClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIncomingTabClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.outgoingButton, "field 'outgoingTabButton' and method 'onOutgoingTabClicked'");
    target.outgoingTabButton = Utils.castView(view, R.id.outgoingButton, "field 'outgoingTabButton'", SplitButton.class);
    outgoingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOutgoingTabClicked();
      }
    });
    target.tierLabel = Utils.findRequiredViewAsType(source, R.id.tierLabel, "field 'tierLabel'", EuroTextView.class);
    target.winsLabel = Utils.findRequiredViewAsType(source, R.id.winsLabel, "field 'winsLabel'", EuroTextView.class);
    target.lossesLabel = Utils.findRequiredViewAsType(source, R.id.lossesLabel, "field 'lossesLabel'", EuroTextView.class);
    target.streakLabel = Utils.findRequiredViewAsType(source, R.id.streakLabel, "field 'streakLabel'", EuroTextView.class);
    target.topStreakLabel = Utils.findRequiredViewAsType(source, R.id.topStreakLabel, "field 'topStreakLabel'", EuroTextView.class);
    target.earningsLabel = Utils.findRequiredViewAsType(source, R.id.earningsLabel, "field 'earningsLabel'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    RacingHistory5v5Fragment target = this.target;
    // The fields are cleared only once, and any later call fails loudly instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.recyclerView = null;
    target.loadingSpinner = null;
    target.emptyOverlay = null;
    target.emptyOverlayTitle = null;
    target.incomingTabButton = null;
    target.outgoingTabButton = null;
    target.tierLabel = null;
    target.winsLabel = null;
    target.lossesLabel = null;
    target.streakLabel = null;
    target.topStreakLabel = null;
    target.earningsLabel = null;

    // Without this, each view's anonymous listener would keep a reference to the fragment after
    // unbind.
    incomingButtonView.setOnClickListener(null);
    incomingButtonView = null;
    outgoingButtonView.setOnClickListener(null);
    outgoingButtonView = null;
  }
}
