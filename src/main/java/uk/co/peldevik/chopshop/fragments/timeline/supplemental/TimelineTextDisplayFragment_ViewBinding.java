/*
 * Connects TimelineTextDisplayFragment's textView to the contentContainer view in the given root,
 * failing if that view is missing or is not a EuroTextView. unbind clears the field, and a second
 * unbind throws.
 */
package uk.co.peldevik.chopshop.fragments.timeline.supplemental;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TimelineTextDisplayFragment_ViewBinding implements Unbinder {
  private TimelineTextDisplayFragment target;

  public TimelineTextDisplayFragment_ViewBinding(TimelineTextDisplayFragment target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.contentContainer, "field 'textView'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    TimelineTextDisplayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
