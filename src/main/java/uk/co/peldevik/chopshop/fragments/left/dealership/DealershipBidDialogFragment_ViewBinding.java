/*
 * Assigns DealershipBidDialogFragment's bound fields from views looked up by id in the inflated
 * layout, and routes positive-button clicks to onPositiveButtonClicked. The constructor does every
 * lookup, with the required lookups failing when a view is missing or has the wrong type. unbind
 * clears the fields and the click listener, then nulls the target, so a second call throws
 * IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DealershipBidDialogFragment_ViewBinding implements Unbinder {
  private DealershipBidDialogFragment target;

  /**
   * Kept so that unbind can detach the listener from the positive button.
   */
  private View view7f0904db;

  public DealershipBidDialogFragment_ViewBinding(final DealershipBidDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.valueHint, "field 'priceLabel'", EuroTextView.class);
    view = Utils.findRequiredView(source, R.id.positiveButton, "method 'onPositiveButtonClicked'");
    view7f0904db = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap confirms only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DealershipBidDialogFragment target = this.target;
    // Guards against unbinding twice; the fragment must call this only once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.titleLabel = null;
    target.priceLabel = null;

    view7f0904db.setOnClickListener(null);
    view7f0904db = null;
  }
}
