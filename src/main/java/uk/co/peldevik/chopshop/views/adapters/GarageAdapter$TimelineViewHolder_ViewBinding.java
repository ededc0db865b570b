/*
 * Binds a TimelineViewHolder's unread bubble and its six timeline slots from the row view, and
 * clears those fields again in unbind. The constructor fills the holder; unbind may then run once.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class GarageAdapter$TimelineViewHolder_ViewBinding implements Unbinder {
	private GarageAdapter.TimelineViewHolder target;

	public GarageAdapter$TimelineViewHolder_ViewBinding(GarageAdapter.TimelineViewHolder target, View source) {
		this.target = target;

		target.unreadCountBubble = Utils.findRequiredViewAsType(source, R.id.unreadBubble, "field " +
				"'unreadCountBubble'", EuroTextView.class);
		// Slots item1 to item6 are collected in that order, so list index 0 is item1. Each lookup
		// throws if its id is missing from source, so no null reaches the list.
		target.itemList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.item1, "field " +
						"'itemList'", ViewGroup.class), Utils.findRequiredViewAsType(source, R.id.item2, "field " +
				"'itemList'", ViewGroup.class), Utils.findRequiredViewAsType(source, R.id.item3, "field " +
				"'itemList'", ViewGroup.class), Utils.findRequiredViewAsType(source, R.id.item4, "field " +
				"'itemList'", ViewGroup.class), Utils.findRequiredViewAsType(source, R.id.item5, "field " +
				"'itemList'", ViewGroup.class), Utils.findRequiredViewAsType(source, R.id.item6, "field " +
				"'itemList'", ViewGroup.class));
	}

	@Override
	public void unbind() {
		GarageAdapter.TimelineViewHolder target = this.target;
		// The first unbind nulls target, so a second call fails here instead of clearing the
		// fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.unreadCountBubble = null;
		target.itemList = null;
	}
}
