/*
 * Wires the inspect list's header row holder to its layout: the constructor looks up four views by
 * id in the inflated row and stores them in the holder's fields, and unbind releases them again.
 * Once unbind has run, those fields are null, so the holder must not be bound to data afterwards.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TimelineInspectAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private TimelineInspectAdapter.HeaderViewHolder target;

  @UiThread
  public TimelineInspectAdapter$HeaderViewHolder_ViewBinding(
      TimelineInspectAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception when the id is absent or the view has another type, so
    // the header layout must contain all four.
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.priceLabel, "field 'priceLabel'", EuroTextView.class);
    target.makeLabel = Utils.findRequiredViewAsType(source, R.id.makeLabel, "field 'makeLabel'", EuroTextView.class);
    target.makeGroup = Utils.findRequiredViewAsType(source, R.id.makeGroup, "field 'makeGroup'", Group.class);
    target.likesGroup = Utils.findRequiredViewAsType(source, R.id.likesGroup, "field 'likesGroup'", Group.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineInspectAdapter.HeaderViewHolder target = this.target;
    // A second call throws instead of doing nothing, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceLabel = null;
    target.makeLabel = null;
    target.makeGroup = null;
    target.likesGroup = null;
  }
}
