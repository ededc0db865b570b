/*
 * Writes the warning dialog's header and dismiss button into the fragment's fields from the
 * inflated layout, and nulls them again on unbind.
 */
package uk.co.peldevik.chopshop.fragments.definecapture;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DefineCaptureWarningFragment_ViewBinding implements Unbinder {
  private DefineCaptureWarningFragment target;

  public DefineCaptureWarningFragment_ViewBinding(DefineCaptureWarningFragment target,
      View source) {
    this.target = target;

    // Both lookups fail at bind time if the id is absent or the view has another type.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.defineCaptureWarningHeaderView, "field 'headerView'", HeaderView.class);
    target.dismissButton = Utils.findRequiredViewAsType(source, R.id.defineCaptureWarningDismiss, "field 'dismissButton'", Button.class);
  }

  @Override
  public void unbind() {
    DefineCaptureWarningFragment target = this.target;
    // target is nulled here, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.dismissButton = null;
  }
}
