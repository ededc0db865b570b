package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.uploads.UploadQueue;
import uk.co.peldevik.chopshop.managers.uploads.UploadQueueItem;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.views.contracts.GarageThumbnailContract;

/**
 * A list of queued garage item thumbnails, newest at the top. Lookups by UUID rely on each child's
 * tag being its item's UUID, and every child must be a GarageThumbnail or getUUIDs fails its cast.
 */
public class UploadQueueView extends LinearLayout {
    protected UploadQueueViewListener mListener;

    @BindView(R.id.uploadQueueItemList)
    protected LinearLayout itemList;

    public UploadQueueView(Context context) {
        this(context, null);
    }

    public UploadQueueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadQueueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Initialize view from XML Layout
        LayoutInflater.from(context).inflate(R.layout.uploadqueueview, this);
        // Must follow the inflate, or itemList cannot be found.
        ButterKnife.bind(this);
    }

    /**
     * Register the listener notified when a queued item is pressed.
     * @param listener Listener Provided (e.g. Activity Component)
     */
    public void registerListener(UploadQueueViewListener listener) {
        mListener = listener;
    }

    /**
     * Retrieve UUID representations of GarageItem objects placed in the upload queue.
     * @return - List[UUID]
     */
    public List<UUID> getUUIDs() {
        // Index 0 is the most recently added item, because new views are inserted at the front.
        List<UUID> retVal = new ArrayList<>();
        int count = itemList.getChildCount();

        for(int i = 0; i < count; i++)
            retVal.add((UUID)((GarageThumbnail)itemList.getChildAt(i)).getTag());

        return retVal;
    }

    /**
     * Add Garage Item to the queue for processing.
     * @param garageItem - GarageItem designating the output of an image capture operation.
     */
    public void addGarageItem(GarageItem garageItem) {

        GarageThumbnail garageItemView = new GarageThumbnail(getContext(), garageItem, true);

        garageItemView.setOnClickListener(v -> {
            // The listener is optional. The index passed is always 0, whatever the thumbnail's
            // position.
            if(mListener != null)
                mListener.onGarageItemPressed(0, (GarageThumbnail) v);
        });

        //Asynchronously retrieve a small thumbnail for the given garage item.
        garageItem.getImageAsync(getContext(), ImageProvider.MediaScale.THUMBNAIL_SMALL, thumbnail -> {
            //If successful, post to UI Thread and set the thumbnail.
            if(thumbnail != null) {
                post(() -> {
                    garageItemView.setThumbnail(thumbnail);
                });
            }
        });


        // No duplicate check here: adding a UUID already present creates a second view, and tag
        // lookups then find only one of them.
        itemList.addView(garageItemView, 0); //Add new items as the first in the queue!
    }

    /**
     * Update a single Garage Item in the queue, by matching its UUID (tag).
     * Garage items not present in the queue will not be updated.
     *
     * @param updatedItem - Updated GarageItem to apply the Image/Status Update
     */
    public void updateGarageItem(GarageItem updatedItem) {

        //Determine if a View with the same UUID exists in the queue already
        GarageThumbnail garageItemView = (GarageThumbnail)itemList.findViewWithTag(updatedItem.getUuid());
        // Tag matching uses equals, so any UUID instance with the same value finds the view.
        if(garageItemView != null) {
            updatedItem.getImageAsync(getContext(), ImageProvider.MediaScale.THUMBNAIL_SMALL, image -> {

                if(image != null) {

                    // Read when the image arrives, not when the update was requested.
                    CSImage existing = garageItemView.getDisplayedImage();

                    // update if we don't already hold the same
                    if((existing == null) || !existing.resolvesTo(image)) {
                        post(() -> garageItemView.setThumbnail(image));
                    }
                }
            });

            //Update the live model, and finally the view.
            garageItemView.setModel(updatedItem);
            // Runs straight away, before the asynchronous image is delivered.
            garageItemView.updateFromModel();
        }
    }

    /**
     * Remove a garage item from the queue, by UUID (tag).
     * Does nothing if no such item could be found.
     *
     * @param itemUUID - UUID towards the Garage Item to be removed.
     */
    public void removeItemByUuid(UUID itemUUID) {
        GarageThumbnail garageItemView = (GarageThumbnail)itemList.findViewWithTag(itemUUID);
        if(garageItemView != null) {
            // Removes only the first view carrying this tag.
            itemList.removeView(garageItemView);
        }
    }

    /**
     * Remove all Garage Items.
     */
    public void removeAllGarageItems() {
        itemList.removeAllViews();
    }

    /**
     * Sync the UploadQueueView with the provided queue.
     *
     * @param uploadQueue
     * @return 1 if every queued item is uploaded or failed unrecoverably, -1 if items are still pending, 0 if the queue is empty
     */
    public int syncWithQueue(UploadQueue uploadQueue) {
        //Get all of the upload items and the total count of them.
        ArrayList<UploadQueueItem> uploadQueueItems = uploadQueue.getQueueNow();
        int uploadQueueCount = uploadQueueItems.size();

        //A readout of the end condition to react to after syncing the lists.
        int endReadout, pending = 0;

        if(uploadQueueCount > 0) {

            // Views for items that have left the queue are not removed here.
            for(UploadQueueItem item : uploadQueueItems) {

                GarageItem garageItem = item.asGarageItem();
                UUID uuid = garageItem.getUuid();

                GarageThumbnail garageView = (GarageThumbnail)itemList.findViewWithTag(uuid);

                if(garageView != null) {

                    garageView.setModel(garageItem);
                    garageView.updateFromModel();
                }
                else {

                    // Inserted at the top, so new items end up in reverse queue order: queue [A,
                    // B, C] into an empty list shows C, B, A.
                    addGarageItem(garageItem);
                }

                //Items neither uploaded nor failed for good are still pending.
                if(item.getItemState() != CaptureState.UPLOADED && item.getItemState() != CaptureState.UNRECOVERABLE_ERROR) {
                    pending ++;
                }
            }

            // For example, two UPLOADED items and one UNRECOVERABLE_ERROR give 1, and any other
            // state among them gives -1.
            endReadout = (pending == 0) ? 1 : -1;
        }
        else {

            endReadout = 0;
        }

        return endReadout;
    }


    /**
     * UploadQueueView specific listener interface.
     */
    public interface UploadQueueViewListener {
        /**
         * This class always passes index 0.
         */
        void onGarageItemPressed(int index, GarageThumbnailContract thumbnail);
    }
}
