/*
 * Fills the five annotated view fields of RaceHistory1v1Adapter.RowViewHolder from a row view by
 * id. Each lookup is required and type-checked, so a missing or wrongly typed view throws at bind
 * time. unbind clears the fields and the target.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RaceHistory1v1Adapter$RowViewHolder_ViewBinding implements Unbinder {
  private RaceHistory1v1Adapter.RowViewHolder target;

  public RaceHistory1v1Adapter$RowViewHolder_ViewBinding(RaceHistory1v1Adapter.RowViewHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.tierBadge = Utils.findRequiredViewAsType(source, R.id.tierBadge, "field 'tierBadge'", EuroTextView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.subtitleLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleLabel'", EuroTextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    RaceHistory1v1Adapter.RowViewHolder target = this.target;
    // Calling unbind a second time throws, because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.tierBadge = null;
    target.titleLabel = null;
    target.subtitleLabel = null;
    target.imageView = null;
  }
}
