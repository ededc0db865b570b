/*
 * Connects a VehicleMakesIndexedAdapter row holder's title and subtitle fields to the row views
 * with ids title and subtitle, and clears them again on unbind.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class VehicleMakesIndexedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VehicleMakesIndexedAdapter.ViewHolder target;

  public VehicleMakesIndexedAdapter$ViewHolder_ViewBinding(VehicleMakesIndexedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Fails if either view is missing or of another type; the string names the field in that
    // error.
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.subtitleLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleLabel'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    VehicleMakesIndexedAdapter.ViewHolder target = this.target;
    // A second unbind throws, since the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.subtitleLabel = null;
  }
}
