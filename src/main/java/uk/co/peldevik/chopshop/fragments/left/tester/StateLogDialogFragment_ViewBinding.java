/*
 * Looks up the three text views of the state log dialog by id and assigns them to the dialog
 * fragment's fields. unbind sets those fields back to null and clears the stored fragment
 * reference.
 */
package uk.co.peldevik.chopshop.fragments.left.tester;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class StateLogDialogFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is what makes a repeated unbind throw.
   */
  private StateLogDialogFragment target;

  public StateLogDialogFragment_ViewBinding(StateLogDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not a TextView.
    target.textArea = Utils.findRequiredViewAsType(source, R.id.viewStateTextarea, "field 'textArea'", TextView.class);
    target.headlineIconView = Utils.findRequiredViewAsType(source, R.id.viewStateHeadlineIcon, "field 'headlineIconView'", TextView.class);
    target.headlineTextView = Utils.findRequiredViewAsType(source, R.id.viewStateHeadlineText, "field 'headlineTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    StateLogDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fragment reference is cleared before its fields are nulled, so a second call always hits
    // the exception above.
    this.target = null;

    target.textArea = null;
    target.headlineIconView = null;
    target.headlineTextView = null;
  }
}
