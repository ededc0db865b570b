/*
 * Binds each view field of the matchmaking header holder by looking up its required view ID in the
 * inflated source view and casting it to the expected type, and clears those fields again on
 * unbind. The three daily-reward lists are filled slot by slot, in the order 1 to 4. An instance
 * can be unbound only once, because the second call throws.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.ProgressImageView;
import uk.co.peldevik.chopshop.views.elements.RacingFocusBar;

public class MatchmakingAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder whose fields were filled so that unbind can null them. Once unbind has run
   * this is null, which marks the bindings as cleared.
   */
  private MatchmakingAdapter.HeaderViewHolder target;

  public MatchmakingAdapter$HeaderViewHolder_ViewBinding(MatchmakingAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the quoted field if the ID is absent from
    // the layout or the view is not of the given class, so a layout mismatch surfaces at
    // construction.
    target.focusBar = Utils.findRequiredViewAsType(source, R.id.focusBar, "field 'focusBar'", RacingFocusBar.class);
    target.tierLabel = Utils.findRequiredViewAsType(source, R.id.tier, "field 'tierLabel'", EuroTextView.class);
    target.moneyLabel = Utils.findRequiredViewAsType(source, R.id.moneyLabel, "field 'moneyLabel'", EuroTextView.class);
    target.serviceReadoutLabel = Utils.findRequiredViewAsType(source, R.id.serviceStatus, "field 'serviceReadoutLabel'", EuroTextView.class);
    target.dailyProgressBar = Utils.findRequiredViewAsType(source, R.id.dailyProgressBar, "field 'dailyProgressBar'", ProgressImageView.class);
    // List index 0 to 3 matches slot 1 to 4. Every lookup is required, so none of the four entries
    // is null and the list keeps all four in order.
    target.dailyRewardLabels = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.dailyRewardLabel1, "field 'dailyRewardLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardLabel2, "field 'dailyRewardLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardLabel3, "field 'dailyRewardLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardLabel4, "field 'dailyRewardLabels'", EuroTextView.class)
    );
    target.dailyRewardQuantityLabels = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.dailyRewardQuantity1, "field 'dailyRewardQuantityLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardQuantity2, "field 'dailyRewardQuantityLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardQuantity3, "field 'dailyRewardQuantityLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardQuantity4, "field 'dailyRewardQuantityLabels'", EuroTextView.class)
    );
    target.dailyRewardIcons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.dailyRewardIcon1, "field 'dailyRewardIcons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardIcon2, "field 'dailyRewardIcons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardIcon3, "field 'dailyRewardIcons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.dailyRewardIcon4, "field 'dailyRewardIcons'", ImageView.class)
    );
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the holder's views are released.
    MatchmakingAdapter.HeaderViewHolder target = this.target;
    // A second unbind on the same binding reaches this branch and throws rather than silently
    // doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Cleared first so that any repeated call fails at the check above.
    this.target = null;

    // Nulling each field drops the holder's references to the views, including the three lists.
    target.focusBar = null;
    target.tierLabel = null;
    target.moneyLabel = null;
    target.serviceReadoutLabel = null;
    target.dailyProgressBar = null;
    target.dailyRewardLabels = null;
    target.dailyRewardQuantityLabels = null;
    target.dailyRewardIcons = null;
  }
}
