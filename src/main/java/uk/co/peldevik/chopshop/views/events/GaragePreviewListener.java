/*
 * Callbacks a garage preview view raises for taps on garages, their items, timeline features,
 * staff picks, daily tasks and the tutorial dismiss control.
 */
package uk.co.peldevik.chopshop.views.events;

import uk.co.peldevik.chopshop.models.DailyTask;
import uk.co.peldevik.chopshop.views.contracts.GarageThumbnailContract;

public interface GaragePreviewListener
{
	void onTutorialDismissPressed ();

	void onGaragePressed ( int garageId );

	void onSetGarageDefaultPressed ( int garageId );

	void onGarageRenamePressed ( int garageId );

	void onGarageItemPressed ( int carId, GarageThumbnailContract carData );

	/**
	 * Takes a boxed Integer, so null may be passed, unlike the int parameters.
	 */
	void onTimelineFeaturePressed ( Integer index );

	void onStaffPickPressed ( int carId );

	void onDailyTaskPressed ( int carId, DailyTask taskInfo );
}
