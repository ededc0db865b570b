/*
 * Binds the four tutorial step views and the dismiss button of a TutorialViewHolder from its row
 * view, and unbind drops those references again.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.views.elements.GarageListTutorialStepView;

public class GarageAdapter$TutorialViewHolder_ViewBinding implements Unbinder {
	private GarageAdapter.TutorialViewHolder target;

	public GarageAdapter$TutorialViewHolder_ViewBinding(GarageAdapter.TutorialViewHolder target, View source) {
		this.target = target;

		// The ids map in order: tutorialStep1 to capture, 2 to value, 3 to matchmaking race and 4
		// to racing rep. A missing id makes the lookup throw, so every field is non-null after
		// construction.
		target.captureVehicleStep = Utils.findRequiredViewAsType(source, R.id.tutorialStep1, "field " +
				"'captureVehicleStep'", GarageListTutorialStepView.class);
		target.valueVehicleStep = Utils.findRequiredViewAsType(source, R.id.tutorialStep2, "field 'valueVehicleStep'",
				GarageListTutorialStepView.class);
		target.matchmakingRaceStep = Utils.findRequiredViewAsType(source, R.id.tutorialStep3, "field " +
				"'matchmakingRaceStep'", GarageListTutorialStepView.class);
		target.racingRepStep = Utils.findRequiredViewAsType(source, R.id.tutorialStep4, "field 'racingRepStep'",
				GarageListTutorialStepView.class);
		target.dismissButton = Utils.findRequiredViewAsType(source, R.id.dismissButton, "field 'dismissButton'",
				EuroButton.class);
	}

	@Override
	public void unbind() {
		GarageAdapter.TutorialViewHolder target = this.target;
		// Clearing target first makes any later unbind call throw IllegalStateException.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.captureVehicleStep = null;
		target.valueVehicleStep = null;
		target.matchmakingRaceStep = null;
		target.racingRepStep = null;
		target.dismissButton = null;
	}
}
