/*
 * Assigns DealershipListFragment's six view fields from an inflated view and clears them on
 * unbind. Each lookup is required, so a missing id or a wrong view type fails at bind time rather
 * than later.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DealershipListFragment_ViewBinding implements Unbinder {
    private DealershipListFragment target;

    public DealershipListFragment_ViewBinding(DealershipListFragment target, View source) {
        this.target = target;

        target.listContainer = Utils.findRequiredViewAsType(source, R.id.dealershipListContainer, "field 'listContainer'", RecyclerView.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.dealershipListHeader, "field 'header'", HeaderView.class);
        target.pendingNotifier = Utils.findRequiredViewAsType(source, R.id.dealershipPending, "field 'pendingNotifier'", ProgressBar.class);
        target.infoCard = Utils.findRequiredView(source, R.id.dealershipInfoCard, "field 'infoCard'");
        target.infoCardSubtextLine1 = Utils.findRequiredViewAsType(source, R.id.dealershipInfoCardSubtextLine1, "field 'infoCardSubtextLine1'", TextView.class);
        target.infoCardSubtextLine2 = Utils.findRequiredViewAsType(source, R.id.dealershipInfoCardSubtextLine2, "field 'infoCardSubtextLine2'", TextView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the target is nulled on the first; nulling the
        // fragment's fields is what its null checks on listContainer and pendingNotifier test.
        DealershipListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.listContainer = null;
        target.header = null;
        target.pendingNotifier = null;
        target.infoCard = null;
        target.infoCardSubtextLine1 = null;
        target.infoCardSubtextLine2 = null;
    }
}
