/*
 * Binds a like row holder's name and time labels to the layout views with ids name and time, and
 * clears both on unbind.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TimelineInspectAdapter$LikeViewHolder_ViewBinding implements Unbinder {
  private TimelineInspectAdapter.LikeViewHolder target;

  @UiThread
  public TimelineInspectAdapter$LikeViewHolder_ViewBinding(
      TimelineInspectAdapter.LikeViewHolder target, View source) {
    this.target = target;

    // The field names differ from the layout ids, so renaming either side means changing this
    // lookup too.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameLabel'", EuroTextView.class);
    target.timeLabel = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeLabel'", EuroTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineInspectAdapter.LikeViewHolder target = this.target;
    // Unbinding twice throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.timeLabel = null;
  }
}
