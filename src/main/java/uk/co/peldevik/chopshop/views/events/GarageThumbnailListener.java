/*
 * Callbacks for taps on a garage thumbnail item or a daily task, each reported with the position
 * of the pressed entry.
 */
package uk.co.peldevik.chopshop.views.events;

import uk.co.peldevik.chopshop.models.DailyTask;
import uk.co.peldevik.chopshop.views.adapters.GarageItemAdapter;
import uk.co.peldevik.chopshop.views.contracts.GarageThumbnailContract;

public interface GarageThumbnailListener
{
    void onGarageItemPressed ( int position, GarageThumbnailContract garageItem, GarageItemAdapter.GarageItemModel models );

    void onDailyTaskPressed ( int position, DailyTask model );
}
