/*
 * Attaches a DoubleXpViewHolder's title and subtitle fields to views found by id in a row view,
 * and sets them back to null on unbind. The constructor must run first, and unbind may run only
 * once.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingPursuitsAdapter$DoubleXpViewHolder_ViewBinding implements Unbinder {
  private RacingPursuitsAdapter.DoubleXpViewHolder target;

  @UiThread
  public RacingPursuitsAdapter$DoubleXpViewHolder_ViewBinding(RacingPursuitsAdapter.DoubleXpViewHolder target,
      View source) {
    this.target = target;

    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.subtitleLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleLabel'", EuroTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RacingPursuitsAdapter.DoubleXpViewHolder target = this.target;
    // A null target means unbind has already run, so a second call fails loudly instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.subtitleLabel = null;
  }
}
