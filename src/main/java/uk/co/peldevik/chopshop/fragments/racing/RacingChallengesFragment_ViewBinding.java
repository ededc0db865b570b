/*
 * Looks up the challenges fragment's header and RecyclerView in the inflated layout and assigns
 * them to its fields, failing at once if either id is missing or has the wrong type. unbind clears
 * both fields so the fragment stops holding the views.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

public class RacingChallengesFragment_ViewBinding implements Unbinder {
  private RacingChallengesFragment target;

  public RacingChallengesFragment_ViewBinding(RacingChallengesFragment target, View source) {
    this.target = target;

    target.racingMenuHeaderView = Utils.findRequiredViewAsType(source, R.id.raceHeaderView, "field 'racingMenuHeaderView'", RacingMenuHeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RacingChallengesFragment target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.racingMenuHeaderView = null;
    target.recyclerView = null;
  }
}
