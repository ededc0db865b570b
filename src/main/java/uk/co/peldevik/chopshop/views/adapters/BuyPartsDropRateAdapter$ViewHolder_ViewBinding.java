/*
 * Fills the three EuroTextView fields of BuyPartsDropRateAdapter.ViewHolder with views found by ID
 * in the row. Utils.findRequiredViewAsType fails, naming the field, if a view is missing or has
 * another type. unbind nulls the fields and works only once.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class BuyPartsDropRateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BuyPartsDropRateAdapter.ViewHolder target;

  public BuyPartsDropRateAdapter$ViewHolder_ViewBinding(BuyPartsDropRateAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.bulletLabel = Utils.findRequiredViewAsType(source, R.id.titleBullet, "field 'bulletLabel'", EuroTextView.class);
    target.dropRateLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'dropRateLabel'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    BuyPartsDropRateAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.bulletLabel = null;
    target.dropRateLabel = null;
  }
}
