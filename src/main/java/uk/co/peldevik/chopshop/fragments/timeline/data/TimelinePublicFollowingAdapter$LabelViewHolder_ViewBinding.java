/*
 * Finds the empty-list row's only text view by id and stores it in LabelViewHolder.label, failing
 * if the view is missing or is not a EuroTextView. unbind clears the field.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TimelinePublicFollowingAdapter$LabelViewHolder_ViewBinding implements Unbinder {
    private TimelinePublicFollowingAdapter.LabelViewHolder target;

    public TimelinePublicFollowingAdapter$LabelViewHolder_ViewBinding(TimelinePublicFollowingAdapter.LabelViewHolder target, View source) {
        this.target = target;

        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", EuroTextView.class);
    }

    @Override
    public void unbind() {
        TimelinePublicFollowingAdapter.LabelViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Setting target to null before clearing the field means a second unbind fails the check
        // above.
        this.target = null;

        target.label = null;
    }
}
