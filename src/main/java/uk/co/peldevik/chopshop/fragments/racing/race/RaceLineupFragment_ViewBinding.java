/*
 * Connects a RaceLineupFragment to its inflated layout. The constructor looks up each required
 * view by id and assigns it to the fragment's fields. It groups the five slots, six dividers and
 * five matchers into lists, and attaches a click handler to the positive button. unbind reverses
 * all of this and can run only once after construction.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RacingLineupConfirmMatcher;
import uk.co.peldevik.chopshop.views.elements.RacingLineupConfirmSlot;

public class RaceLineupFragment_ViewBinding implements Unbinder {
  private RaceLineupFragment target;

  /**
   * Holds the positive button so that unbind can detach its click listener.
   */
  private View view7f0904db;

  public RaceLineupFragment_ViewBinding(final RaceLineupFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException naming the field when the id is absent,
    // so a layout missing any of these ids fails at bind time rather than later with a null.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", FrameLayout.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.positiveButton, "method 'onPositiveButtonClicked'");
    view7f0904db = view;
    // DebouncingOnClickListener drops further taps until the current one has been handled, so a
    // quick double tap calls onPositiveButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveButtonClicked();
      }
    });
    // List order follows argument order, so index 0 is slot1 and index 4 is slot5. The null filter
    // removes nothing here because every lookup is required.
    target.sourceSlots = Utils.listFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.slot1, "field 'sourceSlots'", RacingLineupConfirmSlot.class),
      Utils.findRequiredViewAsType(source, R.id.slot2, "field 'sourceSlots'", RacingLineupConfirmSlot.class),
      Utils.findRequiredViewAsType(source, R.id.slot3, "field 'sourceSlots'", RacingLineupConfirmSlot.class),
      Utils.findRequiredViewAsType(source, R.id.slot4, "field 'sourceSlots'", RacingLineupConfirmSlot.class),
      Utils.findRequiredViewAsType(source, R.id.slot5, "field 'sourceSlots'", RacingLineupConfirmSlot.class)
    );
    // Six dividers against five slots, so this list is one entry longer than sourceSlots and
    // destinationMatchers.
    target.sourceSlotDividers = Utils.listFilteringNull(
      Utils.findRequiredView(source, R.id.slot1Divider, "field 'sourceSlotDividers'"),
      Utils.findRequiredView(source, R.id.slot2Divider, "field 'sourceSlotDividers'"),
      Utils.findRequiredView(source, R.id.slot3Divider, "field 'sourceSlotDividers'"),
      Utils.findRequiredView(source, R.id.slot4Divider, "field 'sourceSlotDividers'"),
      Utils.findRequiredView(source, R.id.slot5Divider, "field 'sourceSlotDividers'"),
      Utils.findRequiredView(source, R.id.slot6Divider, "field 'sourceSlotDividers'")
    );
    target.destinationMatchers = Utils.listFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.matcher1, "field 'destinationMatchers'", RacingLineupConfirmMatcher.class),
      Utils.findRequiredViewAsType(source, R.id.matcher2, "field 'destinationMatchers'", RacingLineupConfirmMatcher.class),
      Utils.findRequiredViewAsType(source, R.id.matcher3, "field 'destinationMatchers'", RacingLineupConfirmMatcher.class),
      Utils.findRequiredViewAsType(source, R.id.matcher4, "field 'destinationMatchers'", RacingLineupConfirmMatcher.class),
      Utils.findRequiredViewAsType(source, R.id.matcher5, "field 'destinationMatchers'", RacingLineupConfirmMatcher.class)
    );
  }

  @Override
  public void unbind() {
    RaceLineupFragment target = this.target;
    // A second unbind throws instead of doing nothing, because the target reference has already
    // been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.actionBar = null;
    target.loadingOverlay = null;
    target.sourceSlots = null;
    target.sourceSlotDividers = null;
    target.destinationMatchers = null;

    // Removing the listener drops the anonymous listener's captured reference to the fragment.
    view7f0904db.setOnClickListener(null);
    view7f0904db = null;
  }
}
