/*
 * Connects each view field of StatsLayoutAdapter.HeaderViewHolder to its view inside an inflated
 * header layout, and disconnects them again. ButterKnife.bind on the holder finds this class by
 * the holder's class name and runs the constructor. The constructor looks up each id under the
 * source view and assigns it with a checked cast, so a missing view or one of another type fails
 * at bind time with a message naming the field. unbind nulls the same fields and may run only
 * once.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.views.decor.StatsScreenRadialProgressView;

public class StatsLayoutAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private StatsLayoutAdapter.HeaderViewHolder target;

  @UiThread
  public StatsLayoutAdapter$HeaderViewHolder_ViewBinding(
      StatsLayoutAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is absent under source or
    // its view is not of the given class.
    target.levelProgressTextView = Utils.findRequiredViewAsType(source, R.id.statsLevelProgressTextView, "field 'levelProgressTextView'", TextView.class);
    target.levelProgressView = Utils.findRequiredViewAsType(source, R.id.statsLevelProgressView, "field 'levelProgressView'", StatsScreenRadialProgressView.class);
    target.rankLabel = Utils.findRequiredViewAsType(source, R.id.statsRankLabel, "field 'rankLabel'", TextView.class);
    target.levelTextView = Utils.findRequiredViewAsType(source, R.id.statsLevelTextView, "field 'levelTextView'", TextView.class);
    target.rankTextView = Utils.findRequiredViewAsType(source, R.id.statsRankTextView, "field 'rankTextView'", TextView.class);
    target.moneyAlltimeTextView = Utils.findRequiredViewAsType(source, R.id.statsMoneyAllTimeTextView, "field 'moneyAlltimeTextView'", TextView.class);
    target.moneyGarageTextView = Utils.findRequiredViewAsType(source, R.id.statsMoneyGaragesTextView, "field 'moneyGarageTextView'", TextView.class);
    target.moneyWantedListsTextView = Utils.findRequiredViewAsType(source, R.id.statsMoneyWantedListsTextView, "field 'moneyWantedListsTextView'", TextView.class);
    target.moneyDealershipsTextView = Utils.findRequiredViewAsType(source, R.id.statsMoneyDealershipsTextView, "field 'moneyDealershipsTextView'", TextView.class);
    target.capturesAlltimeTextView = Utils.findRequiredViewAsType(source, R.id.statsMoneyAllTimeCapturesView, "field 'capturesAlltimeTextView'", TextView.class);
    target.capturesCompletionTextView = Utils.findRequiredViewAsType(source, R.id.statsAllTimeCapturesView, "field 'capturesCompletionTextView'", TextView.class);
    target.levelLeaderboardButton = Utils.findRequiredViewAsType(source, R.id.levelLeaderboardButton, "field 'levelLeaderboardButton'", EuroButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatsLayoutAdapter.HeaderViewHolder target = this.target;
    // A second call finds target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled so this binding no longer references the holder; the
    // adapter's animation listeners check these fields for null before writing to them.
    this.target = null;

    target.levelProgressTextView = null;
    target.levelProgressView = null;
    target.rankLabel = null;
    target.levelTextView = null;
    target.rankTextView = null;
    target.moneyAlltimeTextView = null;
    target.moneyGarageTextView = null;
    target.moneyWantedListsTextView = null;
    target.moneyDealershipsTextView = null;
    target.capturesAlltimeTextView = null;
    target.capturesCompletionTextView = null;
    target.levelLeaderboardButton = null;
  }
}
