/*
 * Fills the make dialog's splitButtonContainer, makesListPopular and headerView fields from the
 * inflated layout when ButterKnife.bind runs in onCreateView, and nulls all three on unbind. Each
 * lookup needs the view with that id to exist and have the given type; the quoted string names the
 * field in the error raised otherwise.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership.definedealership;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DefineDealershipMakeDialogFragment_ViewBinding implements Unbinder {
  private DefineDealershipMakeDialogFragment target;

  public DefineDealershipMakeDialogFragment_ViewBinding(DefineDealershipMakeDialogFragment target,
      View source) {
    this.target = target;

    target.splitButtonContainer = Utils.findRequiredViewAsType(source, R.id.defineCaptureMakeHeader, "field 'splitButtonContainer'", ViewGroup.class);
    target.makesListPopular = Utils.findRequiredViewAsType(source, R.id.defineCaptureMakeListPopular, "field 'makesListPopular'", RecyclerView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.defineCaptureMakeHeaderView, "field 'headerView'", HeaderView.class);
  }

  @Override
  public void unbind() {
    DefineDealershipMakeDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With target cleared first, any second unbind throws at the check above instead of nulling
    // the fields again.
    this.target = null;

    target.splitButtonContainer = null;
    target.makesListPopular = null;
    target.headerView = null;
  }
}
