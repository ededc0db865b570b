/*
 * Fills a StatsFragment's view fields from an inflated layout and clears them again. The
 * constructor looks up each required view by id in the given source view and casts it to the
 * field's type. unbind must then be called once, which nulls those fields so the fragment stops
 * holding the views.
 */
package uk.co.peldevik.chopshop.fragments.left.stats;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class StatsFragment_ViewBinding implements Unbinder {
  private StatsFragment target;

  public StatsFragment_ViewBinding(StatsFragment target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType fails if the id is missing or the view has another
    // type; the quoted field name goes into that error message.
    target.header = Utils.findRequiredViewAsType(source, R.id.statsHeaderView, "field 'header'", HeaderView.class);
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.statsRecyclerView, "field 'mainRecyclerView'", RecyclerView.class);
    target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.statsLoadingContainer, "field 'loadingContainer'", ViewGroup.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.statsLoadingSpinner, "field 'loadingSpinner'", ProgressBar.class);
    target.loadingResultIcon = Utils.findRequiredViewAsType(source, R.id.statsLoadingResultIcon, "field 'loadingResultIcon'", IconTextView.class);
  }

  @Override
  public void unbind() {
    StatsFragment target = this.target;
    // Clearing target first makes a second unbind call throw rather than do nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.mainRecyclerView = null;
    target.loadingContainer = null;
    target.loadingSpinner = null;
    target.loadingResultIcon = null;
  }
}
