/*
 * Binds the header and the item container of a WantedListHistoricFragment to their views by
 * resource ID with ButterKnife, and unbind sets both fields back to null. The fragment has no
 * clicks bound here. unbind may run only once per binding, and a second call throws an
 * IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class WantedListHistoricFragment_ViewBinding implements Unbinder {
  private WantedListHistoricFragment target;

  public WantedListHistoricFragment_ViewBinding(WantedListHistoricFragment target, View source) {
    this.target = target;

    // Throws if either ID is missing from the layout or names a view of another type.
    target.header = Utils.findRequiredViewAsType(source, R.id.wantedListHistoricHeaderView, "field 'header'", HeaderView.class);
    target.itemList = Utils.findRequiredViewAsType(source, R.id.wantedListHistoricItemList, "field 'itemList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WantedListHistoricFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.itemList = null;
  }
}
