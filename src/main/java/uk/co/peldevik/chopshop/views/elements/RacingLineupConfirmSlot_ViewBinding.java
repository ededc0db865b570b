/*
 * Binds seven child views of a RacingLineupConfirmSlot to that object's fields by resource id, and
 * clears those fields again on unbind. The one-argument constructor searches the target itself for
 * the views, while the two-argument constructor searches a given source view. Each lookup throws,
 * naming the field, if the id is missing or the view has the wrong type. unbind works once; a
 * second call throws because the stored target is already null.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingLineupConfirmSlot_ViewBinding implements Unbinder {
	private RacingLineupConfirmSlot target;

	/**
	 * Uses the slot as its own view root, which suits a slot that has already inflated its layout.
	 */
	public RacingLineupConfirmSlot_ViewBinding(RacingLineupConfirmSlot target) {
		this(target, target);
	}

	public RacingLineupConfirmSlot_ViewBinding(RacingLineupConfirmSlot target, View source) {
		this.target = target;

		target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'",
				ConstraintLayout.class);
		target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'",
				ImageView.class);
		target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.loadingSpinner, "field 'loadingSpinner'",
				MaterialProgressBar.class);
		target.accelerationLabel = Utils.findRequiredViewAsType(source, R.id.labelAcceleration,
				"field 'accelerationLabel'", EuroTextView.class);
		target.handlingLabel = Utils.findRequiredViewAsType(source, R.id.labelHandling, "field 'handlingLabel'",
				EuroTextView.class);
		target.speedLabel = Utils.findRequiredViewAsType(source, R.id.labelSpeed, "field 'speedLabel'",
				EuroTextView.class);
		target.nitrousIcon = Utils.findRequiredViewAsType(source, R.id.nitrousIcon, "field 'nitrousIcon'",
				ImageView.class);
	}

	@Override
	public void unbind() {
		RacingLineupConfirmSlot target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target before nulling the fields makes any later unbind call fail at the check
		// above.
		this.target = null;

		target.container = null;
		target.imageView = null;
		target.loadingSpinner = null;
		target.accelerationLabel = null;
		target.handlingLabel = null;
		target.speedLabel = null;
		target.nitrousIcon = null;
	}
}
