/*
 * Binds a dealership group header row: the constructor finds the view with id title in the row and
 * puts it into the holder's titleLabel, and unbind clears that field.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership.data;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class DealershipGroupAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private DealershipGroupAdapter.HeaderViewHolder target;

  public DealershipGroupAdapter$HeaderViewHolder_ViewBinding(
      DealershipGroupAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    DealershipGroupAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field means any later unbind stops at the null check above and
    // throws, so bindings can be released only once.
    this.target = null;

    target.titleLabel = null;
  }
}
