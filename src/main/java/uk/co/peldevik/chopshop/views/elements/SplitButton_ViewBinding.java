/*
 * Fills SplitButton's textView from the splitButtonText id under a source view, throwing if it is
 * missing or not a TextView, and nulls it again on unbind. Unbind works only once.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class SplitButton_ViewBinding implements Unbinder {
  private SplitButton target;

  public SplitButton_ViewBinding(SplitButton target) {
    // The button itself is the search root.
    this(target, target);
  }

  public SplitButton_ViewBinding(SplitButton target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.splitButtonText, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SplitButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
