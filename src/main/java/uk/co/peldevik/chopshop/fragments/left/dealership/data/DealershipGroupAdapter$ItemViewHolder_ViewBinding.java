/*
 * Binds a dealership group item row: the constructor finds the view with id button in the row and
 * puts it into the holder's button field, and unbind clears it.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership.data;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;

public class DealershipGroupAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private DealershipGroupAdapter.ItemViewHolder target;

  public DealershipGroupAdapter$ItemViewHolder_ViewBinding(
      DealershipGroupAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", EuroButton.class);
  }

  @Override
  public void unbind() {
    DealershipGroupAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first, so a second unbind reaches the null check and throws instead of
    // running again.
    this.target = null;

    target.button = null;
  }
}
