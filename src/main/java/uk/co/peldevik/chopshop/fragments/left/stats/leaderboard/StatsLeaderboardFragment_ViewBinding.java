/*
 * Connects a StatsLeaderboardFragment to its header and list views. The constructor looks up both
 * views by id in the inflated layout and assigns them to the fragment's fields, and unbind clears
 * those fields again. Both lookups are required, so a missing or wrongly typed view fails at bind
 * time.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.leaderboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class StatsLeaderboardFragment_ViewBinding implements Unbinder {
  private StatsLeaderboardFragment target;

  public StatsLeaderboardFragment_ViewBinding(StatsLeaderboardFragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StatsLeaderboardFragment target = this.target;
    // Clearing the target first makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.recyclerView = null;
  }
}
