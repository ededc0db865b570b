/*
 * Looks up the container, label and icon views of a RaceResultButton by id, assigns them to its
 * fields, and nulls them on unbind. A missing id or a wrong view type fails at construction with
 * an exception naming the field.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RaceResultButton_ViewBinding implements Unbinder {
  private RaceResultButton target;

  public RaceResultButton_ViewBinding(RaceResultButton target) {
    this(target, target);
  }

  public RaceResultButton_ViewBinding(RaceResultButton target, View source) {
    this.target = target;

    // container is taken as a plain View, so no type check is made.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", EuroTextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    RaceResultButton target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.label = null;
    target.icon = null;
  }
}
