/*
 * Fills the four text and image fields of a RacingChallengesAdapter.RowViewHolder from the row
 * layout, and unbind sets them back to null. It attaches no listeners, because the row's click
 * handling is set in the holder itself.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingChallengesAdapter$RowViewHolder_ViewBinding implements Unbinder {
  private RacingChallengesAdapter.RowViewHolder target;

  public RacingChallengesAdapter$RowViewHolder_ViewBinding(
      RacingChallengesAdapter.RowViewHolder target, View source) {
    this.target = target;

    target.tierBadge = Utils.findRequiredViewAsType(source, R.id.tierBadge, "field 'tierBadge'", EuroTextView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.subtitleLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleLabel'", EuroTextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    RacingChallengesAdapter.RowViewHolder target = this.target;
    // Calling unbind twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tierBadge = null;
    target.titleLabel = null;
    target.subtitleLabel = null;
    target.imageView = null;
  }
}
