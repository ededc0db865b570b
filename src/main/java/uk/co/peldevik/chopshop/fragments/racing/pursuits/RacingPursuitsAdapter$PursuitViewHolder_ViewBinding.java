/*
 * Fills the fifteen view fields of a PursuitViewHolder from a pursuit row view and sets each back
 * to null on unbind. The constructor looks up every field by id. It fails if any view is missing
 * or of the wrong class, so the pursuit row layout must hold all fifteen. Unbind can run once per
 * binding, and afterwards every view field on the holder is null.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.ProgressImageView;

public class RacingPursuitsAdapter$PursuitViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It becomes null once unbind has run, which is how a repeated unbind
   * is detected.
   */
  private RacingPursuitsAdapter.PursuitViewHolder target;

  @UiThread
  public RacingPursuitsAdapter$PursuitViewHolder_ViewBinding(RacingPursuitsAdapter.PursuitViewHolder target,
      View source) {
    this.target = target;

    // Each lookup searches the source view tree for the id and casts the result to the given
    // class. If the lookup fails, the quoted field name goes into the error message.
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerView'", ConstraintLayout.class);
    target.categoryLabel = Utils.findRequiredViewAsType(source, R.id.categoryLabel, "field 'categoryLabel'", EuroTextView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.titleLabel, "field 'titleLabel'", EuroTextView.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'iconImageView'", ImageView.class);
    target.progressBacking = Utils.findRequiredViewAsType(source, R.id.progressBacking, "field 'progressBacking'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressImageView.class);
    // progressLabel is bound to the progressReadout id, not to an id matching its own name.
    target.progressLabel = Utils.findRequiredViewAsType(source, R.id.progressReadout, "field 'progressLabel'", EuroTextView.class);
    target.expiresContainer = Utils.findRequiredViewAsType(source, R.id.expiresContainer, "field 'expiresContainer'", LinearLayout.class);
    target.expiresHeader = Utils.findRequiredViewAsType(source, R.id.expiresHeader, "field 'expiresHeader'", EuroTextView.class);
    target.expiresReadout = Utils.findRequiredViewAsType(source, R.id.expiresReadout, "field 'expiresReadout'", EuroTextView.class);
    target.rewardContainer = Utils.findRequiredViewAsType(source, R.id.rewardContainer, "field 'rewardContainer'", LinearLayout.class);
    target.rewardHeader = Utils.findRequiredViewAsType(source, R.id.rewardHeader, "field 'rewardHeader'", EuroTextView.class);
    target.rewardReadout = Utils.findRequiredViewAsType(source, R.id.rewardReadout, "field 'rewardReadout'", EuroTextView.class);
    target.claimButton = Utils.findRequiredViewAsType(source, R.id.claimButton, "field 'claimButton'", EuroButton.class);
    target.extraLabel = Utils.findRequiredViewAsType(source, R.id.extraLabel, "field 'extraLabel'", EuroTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RacingPursuitsAdapter.PursuitViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, then clears each view the holder kept, so the
    // holder no longer points at the row's views.
    this.target = null;

    target.containerView = null;
    target.categoryLabel = null;
    target.titleLabel = null;
    target.iconImageView = null;
    target.progressBacking = null;
    target.progressBar = null;
    target.progressLabel = null;
    target.expiresContainer = null;
    target.expiresHeader = null;
    target.expiresReadout = null;
    target.rewardContainer = null;
    target.rewardHeader = null;
    target.rewardReadout = null;
    target.claimButton = null;
    target.extraLabel = null;
  }
}
