/*
 * Connects RacingSponsorTierView's annotated fields to its child views and sends clicks on the two
 * race rows, the claim button and the toggle button to the view's handler methods. The constructor
 * looks up and type-checks each view, stores it, and attaches click listeners on the four
 * clickable ones. unbind nulls the fields, removes those listeners and can succeed only once.
 */
package uk.co.peldevik.chopshop.fragments.racing.sponsors.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconButton;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingSponsorTierView_ViewBinding implements Unbinder {
  private RacingSponsorTierView target;

  /**
   * Kept only so unbind can take the click listeners off these views again.
   */
  private View lastWinRowView;
  private View lastLossRowView;
  private View claimButtonView;
  private View toggleButtonView;

  @UiThread
  public RacingSponsorTierView_ViewBinding(RacingSponsorTierView target) {
    // Searches the tier view's own children, which matches ButterKnife.bind(this) in its
    // constructor.
    this(target, target);
  }

  @UiThread
  public RacingSponsorTierView_ViewBinding(final RacingSponsorTierView target, View source) {
    this.target = target;

    View view;
    target.tierLabel = Utils.findRequiredViewAsType(source, R.id.tierLabel, "field 'tierLabel'", EuroTextView.class);
    target.emptyLabel = Utils.findRequiredViewAsType(source, R.id.emptyLabel, "field 'emptyLabel'", EuroTextView.class);
    target.tierColorLine = Utils.findRequiredView(source, R.id.tierColorLine, "field 'tierColorLine'");
    // The lookup and the cast are done separately because the same view is needed both for the
    // field and for attaching the click listener.
    view = Utils.findRequiredView(source, R.id.lastWinRow, "field 'lastWinRow' and method 'onLastWinRowClicked'");
    target.lastWinRow = Utils.castView(view, R.id.lastWinRow, "field 'lastWinRow'", RacingSponsorTierActivityRow.class);
    lastWinRowView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before an earlier one has
    // finished being posted, which stops a double tap from firing the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLastWinRowClicked();
      }
    });
    target.lastWinDivider = Utils.findRequiredView(source, R.id.lastWinDivider, "field 'lastWinDivider'");
    view = Utils.findRequiredView(source, R.id.lastLossRow, "field 'lastLossRow' and method 'onLastLossRowClicked'");
    target.lastLossRow = Utils.castView(view, R.id.lastLossRow, "field 'lastLossRow'", RacingSponsorTierActivityRow.class);
    lastLossRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLastLossRowClicked();
      }
    });
    target.lastLossDivider = Utils.findRequiredView(source, R.id.lastLossDivider, "field 'lastLossDivider'");
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EuroTextView.class);
    target.sponsor1ImageView = Utils.findRequiredViewAsType(source, R.id.sponsorLogo1, "field 'sponsor1ImageView'", ImageView.class);
    target.sponsor2ImageView = Utils.findRequiredViewAsType(source, R.id.sponsorLogo2, "field 'sponsor2ImageView'", ImageView.class);
    target.earnedMoneyLabel = Utils.findRequiredViewAsType(source, R.id.earningsLabel, "field 'earnedMoneyLabel'", EuroTextView.class);
    target.targetMoneyLabel = Utils.findRequiredViewAsType(source, R.id.targetLabel, "field 'targetMoneyLabel'", EuroTextView.class);
    view = Utils.findRequiredView(source, R.id.claimButton, "field 'claimButton' and method 'onClaimButtonClicked'");
    target.claimButton = Utils.castView(view, R.id.claimButton, "field 'claimButton'", EuroButton.class);
    claimButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClaimButtonClicked();
      }
    });
    // The toggle button has no field, only a handler, so unbind removes its listener but has no
    // field to null for it.
    view = Utils.findRequiredView(source, R.id.toggleButton, "method 'onToggleButtonClicked'");
    toggleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is checked as an IconButton before it is handed over, and it fails with
        // an error naming the handler if it is not one.
        target.onToggleButtonClicked(Utils.castParam(p0, "doClick", 0, "onToggleButtonClicked", 0, IconButton.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RacingSponsorTierView target = this.target;
    // A second unbind throws. This also guards the listener removal below, which would otherwise
    // call methods on the view fields after they had been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tierLabel = null;
    target.emptyLabel = null;
    target.tierColorLine = null;
    target.lastWinRow = null;
    target.lastWinDivider = null;
    target.lastLossRow = null;
    target.lastLossDivider = null;
    target.emptyView = null;
    target.sponsor1ImageView = null;
    target.sponsor2ImageView = null;
    target.earnedMoneyLabel = null;
    target.targetMoneyLabel = null;
    target.claimButton = null;

    // Taking off the listeners means clicks can no longer reach a target whose fields are now
    // null.
    lastWinRowView.setOnClickListener(null);
    lastWinRowView = null;
    lastLossRowView.setOnClickListener(null);
    lastLossRowView = null;
    claimButtonView.setOnClickListener(null);
    claimButtonView = null;
    toggleButtonView.setOnClickListener(null);
    toggleButtonView = null;
  }
}
