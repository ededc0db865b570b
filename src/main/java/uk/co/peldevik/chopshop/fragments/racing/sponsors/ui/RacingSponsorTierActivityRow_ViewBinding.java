/*
 * Connects a RacingSponsorTierActivityRow's annotated view fields to the child views with the
 * matching ids, and clears them again on unbind. The constructor looks up each required view under
 * the source, checks its type and stores it in the row. Calling unbind nulls every field, and it
 * can succeed only once per binding.
 */
package uk.co.peldevik.chopshop.fragments.racing.sponsors.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingSponsorTierActivityRow_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what marks the binding as already cleared.
   */
  private RacingSponsorTierActivityRow target;

  @UiThread
  public RacingSponsorTierActivityRow_ViewBinding(RacingSponsorTierActivityRow target) {
    // The one-argument form searches the row's own children, which matches ButterKnife.bind(this)
    // in the row constructor.
    this(target, target);
  }

  @UiThread
  public RacingSponsorTierActivityRow_ViewBinding(RacingSponsorTierActivityRow target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing under the
    // source or the view is not of the requested class.
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.gradientLine = Utils.findRequiredViewAsType(source, R.id.gradientLine, "field 'gradientLine'", ImageView.class);
    target.rankLabel = Utils.findRequiredViewAsType(source, R.id.rank, "field 'rankLabel'", EuroTextView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameLabel'", EuroTextView.class);
    target.skillLabel = Utils.findRequiredViewAsType(source, R.id.skillLabel, "field 'skillLabel'", EuroTextView.class);
    target.timeLabel = Utils.findRequiredViewAsType(source, R.id.timeLabel, "field 'timeLabel'", EuroTextView.class);
    target.moneyLabel = Utils.findRequiredViewAsType(source, R.id.moneyLabel, "field 'moneyLabel'", EuroTextView.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'avatarImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RacingSponsorTierActivityRow target = this.target;
    // A second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.gradientLine = null;
    target.rankLabel = null;
    target.nameLabel = null;
    target.skillLabel = null;
    target.timeLabel = null;
    target.moneyLabel = null;
    target.avatarImageView = null;
  }
}
