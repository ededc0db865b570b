/*
 * Binds each view field of a race history row holder to its view in the row layout, looking each
 * one up by id and checking its type. unbind clears those references again. The constructor fills
 * all ten fields of the target at once, and unbind can only run once per binding.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RaceHistory5v5Adapter$RowViewHolder_ViewBinding implements Unbinder {
  private RaceHistory5v5Adapter.RowViewHolder target;

  /**
   * Each lookup throws, naming the field, if source lacks the id or the view has another type. So
   * the row layout must contain every one of these ids.
   */
  public RaceHistory5v5Adapter$RowViewHolder_ViewBinding(RaceHistory5v5Adapter.RowViewHolder target,
      View source) {
    this.target = target;

    target.tierBadge = Utils.findRequiredViewAsType(source, R.id.tierBadge, "field 'tierBadge'", EuroTextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.rankLabel = Utils.findRequiredViewAsType(source, R.id.rank, "field 'rankLabel'", EuroTextView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameLabel'", EuroTextView.class);
    target.skillLabel = Utils.findRequiredViewAsType(source, R.id.skillLabel, "field 'skillLabel'", EuroTextView.class);
    // The trophyIcon id feeds recordIconLabel, which is typed as a plain TextView rather than
    // EuroTextView.
    target.recordIconLabel = Utils.findRequiredViewAsType(source, R.id.trophyIcon, "field 'recordIconLabel'", TextView.class);
    target.recordLabel = Utils.findRequiredViewAsType(source, R.id.recordLabel, "field 'recordLabel'", EuroTextView.class);
    target.moneyLabel = Utils.findRequiredViewAsType(source, R.id.moneyLabel, "field 'moneyLabel'", EuroTextView.class);
    target.repMultiplierLabel = Utils.findRequiredViewAsType(source, R.id.multiplierLabel, "field 'repMultiplierLabel'", EuroTextView.class);
    target.repChangeLabel = Utils.findRequiredViewAsType(source, R.id.repchangeLabel, "field 'repChangeLabel'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field first makes a second unbind throw instead of
    // clearing the same holder twice.
    RaceHistory5v5Adapter.RowViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the row's views be collected while the holder object
    // itself may still be referenced.
    target.tierBadge = null;
    target.imageView = null;
    target.rankLabel = null;
    target.nameLabel = null;
    target.skillLabel = null;
    target.recordIconLabel = null;
    target.recordLabel = null;
    target.moneyLabel = null;
    target.repMultiplierLabel = null;
    target.repChangeLabel = null;
  }
}
