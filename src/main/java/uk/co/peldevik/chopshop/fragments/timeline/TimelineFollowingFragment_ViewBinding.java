/*
 * Sets the fragment's one RecyclerView field from the layout by id and clears it in unbind(). It
 * throws if the id is missing, if the view is not a RecyclerView, or if unbind() runs twice.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

/**
 * Binds recyclerView. unbind nulls it again.
 */
public class TimelineFollowingFragment_ViewBinding implements Unbinder {
  private TimelineFollowingFragment target;

  public TimelineFollowingFragment_ViewBinding(TimelineFollowingFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TimelineFollowingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field, so a second call fails at the check above.
    this.target = null;

    target.recyclerView = null;
  }
}
