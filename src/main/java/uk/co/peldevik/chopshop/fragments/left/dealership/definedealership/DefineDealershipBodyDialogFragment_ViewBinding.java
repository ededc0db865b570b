/*
 * Fills the body dialog's bodyList and headerView fields from the inflated layout when
 * ButterKnife.bind runs in onCreateView, and nulls both on unbind. Each lookup needs the view to
 * exist with the given type, and the quoted string names the field in the error raised otherwise.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership.definedealership;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DefineDealershipBodyDialogFragment_ViewBinding implements Unbinder {
  private DefineDealershipBodyDialogFragment target;

  public DefineDealershipBodyDialogFragment_ViewBinding(DefineDealershipBodyDialogFragment target,
      View source) {
    this.target = target;

    target.bodyList = Utils.findRequiredViewAsType(source, R.id.defineCaptureBodyList, "field 'bodyList'", RecyclerView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.defineCaptureBodyHeaderView, "field 'headerView'", HeaderView.class);
  }

  @Override
  public void unbind() {
    DefineDealershipBodyDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw at the check above.
    this.target = null;

    target.bodyList = null;
    target.headerView = null;
  }
}
