/*
 * Looks up RacingNitrousBuyScreen's views in its inflated layout and assigns them to the
 * fragment's fields, failing fast on a missing id or wrong type. It also attaches a debounced
 * listener that calls onPurchaseButtonClicked. unbind nulls every bound field and detaches that
 * listener, and a second call throws.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class RacingNitrousBuyScreen_ViewBinding implements Unbinder {
  private RacingNitrousBuyScreen target;

  /**
   * Held separately so unbind can still remove the click listener after the target and its
   * purchaseButton field are cleared.
   */
  private View purchaseButtonView;

  public RacingNitrousBuyScreen_ViewBinding(final RacingNitrousBuyScreen target, View source) {
    this.target = target;

    View view;
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
    target.nitrousReadout = Utils.findRequiredViewAsType(source, R.id.nitrousReadout, "field 'nitrousReadout'", EuroTextView.class);
    target.nitrousLow = Utils.findRequiredViewAsType(source, R.id.nitrousLow, "field 'nitrousLow'", EuroTextView.class);
    target.nitrousHigh = Utils.findRequiredViewAsType(source, R.id.nitrousHigh, "field 'nitrousHigh'", EuroTextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.nitrousSlider, "field 'seekBar'", SeekBar.class);
    // The purchase view is found once and serves both the field cast and the click binding.
    view = Utils.findRequiredView(source, R.id.purchaseButton, "field 'purchaseButton' and method 'onPurchaseButtonClicked'");
    target.purchaseButton = Utils.castView(view, R.id.purchaseButton, "field 'purchaseButton'", EuroButton.class);
    purchaseButtonView = view;
    // The debouncing listener drops rapid repeat taps, so one tap opens one confirmation dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPurchaseButtonClicked();
      }
    });
    target.purchaseButtonLabel = Utils.findRequiredViewAsType(source, R.id.purchaseButtonLabel, "field 'purchaseButtonLabel'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    RacingNitrousBuyScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingOverlay = null;
    target.headerView = null;
    target.nitrousReadout = null;
    target.nitrousLow = null;
    target.nitrousHigh = null;
    target.seekBar = null;
    target.purchaseButton = null;
    target.purchaseButtonLabel = null;

    // Removing the listener stops the button from calling into the fragment once its fields are
    // null.
    purchaseButtonView.setOnClickListener(null);
    purchaseButtonView = null;
  }
}
