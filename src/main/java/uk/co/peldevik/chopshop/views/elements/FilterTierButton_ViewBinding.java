/*
 * Binds the label and line child views of a FilterTierButton by looking them up by id in a source
 * view, and nulls them again on unbind. The one-argument constructor searches the button itself.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class FilterTierButton_ViewBinding implements Unbinder {
  private FilterTierButton target;

  public FilterTierButton_ViewBinding(FilterTierButton target) {
    this(target, target);
  }

  public FilterTierButton_ViewBinding(FilterTierButton target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", EuroTextView.class);
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", ImageView.class);
  }

  @Override
  public void unbind() {
    FilterTierButton target = this.target;
    // A second unbind throws here because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.line = null;
  }
}
