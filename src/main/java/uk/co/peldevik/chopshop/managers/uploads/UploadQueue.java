package uk.co.peldevik.chopshop.managers.uploads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.location.LocationCurator;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.LocationDefinition;
import uk.co.peldevik.chopshop.network.CaptureService;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

import static uk.co.peldevik.chopshop.managers.uploads.UploadQueue.StepResult.FAILURE;
import static uk.co.peldevik.chopshop.managers.uploads.UploadQueue.StepResult.RETRY;
import static uk.co.peldevik.chopshop.managers.uploads.UploadQueue.StepResult.SUCCESS;
import static uk.co.peldevik.chopshop.managers.uploads.UploadQueueItem.CaptureType.GALLERY;
import static uk.co.peldevik.chopshop.models.CaptureState.NEW;
import static uk.co.peldevik.chopshop.models.CaptureState.PROCESSED;
import static uk.co.peldevik.chopshop.models.CaptureState.PROCESSING;
import static uk.co.peldevik.chopshop.models.CaptureState.TAGGED;
import static uk.co.peldevik.chopshop.models.CaptureState.TAGGING;
import static uk.co.peldevik.chopshop.models.CaptureState.UNRECOVERABLE_ERROR;
import static uk.co.peldevik.chopshop.models.CaptureState.UPLOADED;
import static uk.co.peldevik.chopshop.models.CaptureState.UPLOADING;

/**
 * Upload queue manager for UploadQueueItems, handles processing, tagging, uploading and metadata
 * attribution of UploadQueueItems, executes in single thread.
 */
public class UploadQueue {
    private static final String TAG = "CS:UploadQueue";

    private int playerID;
    /**
     * Every queue run goes through this one thread, so two runs never execute at once.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;
    private UploadQueueListener garageFragmentListener;
    private UploadQueueSet mQueues = new UploadQueueSet();
    /**
     * Futures of submitted runs. Only a non-forced poke prunes them.
     */
    private HashSet<Future> runningTasks = new HashSet<>();

    /**
     * UploadQueue is private, instances are created via initialiseQueueFromStorage()
     */
    private UploadQueue() {
    }

    /**
     * Android context to allow access to subsystems and storage
     *
     * @param context Android context to allow access to subsystems and storage
     */
    public void provideContext(Context context) {
        this.context = context;
    }

    /**
     * Supply an garageFragmentListener for queue observations
     *
     * @param garageFragmentListener the garageFragmentListener to observe from queue
     */
    public void setGarageFragmentListener(UploadQueueListener garageFragmentListener) {
        this.garageFragmentListener = garageFragmentListener;
    }

    public int getSize() {
        return mQueues.getSize();
    }

    public int getPendingSize() {
        return mQueues.getPendingSize();
    }

    /**
     * Enqueue a UploadQueueItem for processing, cropping, tagging and uploading
     *
     * @param item UploadQueueItem to be enqueued
     */
    public void addToQueue(UploadQueueItem item) {
        // The item takes this queue's player ID. Later image lookups and the upload use it.
        item.playerID = this.playerID; // Update current playerID
        // Only NEW items enter a queue. An item in any other state is still announced to the
        // listener but is never processed.
        if (item.itemState == CaptureState.NEW)
            mQueues.processQueue.offer(item);
        if (garageFragmentListener != null) garageFragmentListener.onQueueItemAdded(item);
        pokeQueues(true);
    }

    /**
     * Return a snapshot of all items across the queues
     *
     * @return current queue items
     */
    public ArrayList<UploadQueueItem> getQueueNow() {
        return mQueues.getQueueNow();
    }

    /**
     * Prod/restart the processing queue if data is available
     *
     * @param force force jolt to be processed by queue
     */
    private void pokeQueues(boolean force) {
        final Context context = this.context;

        // Without force, a run is submitted only after every earlier run has finished. A forced
        // poke skips this check and may queue a run behind one already executing.
        if (!force && runningTasks.size() != 0) {
            int active = 0;
            for (Future runningTask : runningTasks)
                if (!runningTask.isDone())
                    active++;
            if (active != 0) return;
            runningTasks.clear();
        }

        // Nothing to do if no queue holds work
        if (!mQueues.hasWork()) return;

        // Run the processing, metadata and upload stages in turn on the executor
        Future future = executor.submit(() -> {
            // PROCESSING STAGE
            ArrayList<UploadQueueItem> processQueueAgain = new ArrayList<>();
            UploadQueueItem item;
            // Items that return RETRY are held aside and re-added only after the loop. Otherwise
            // poll() would hand them straight back and retry them in the same run.
            while ((item = mQueues.processQueue.poll()) != null) {
                // Counts items polled out of every queue but still in flight, so getSize() and
                // getPendingSize() still include them.
                mQueues.incrementProcessingCount();
                item.itemState = PROCESSING;
                notifyQueueItemChanged(item);
                switch (processQueueItem(item)) {
                    case SUCCESS:
                        mQueues.metadataQueue.add(item);
                        break;
                    case RETRY:
                        item.itemState = NEW;
                        processQueueAgain.add(item);
                        break;
                    case FAILURE:
                        item.itemState = UNRECOVERABLE_ERROR;
                        mQueues.doneQueue.add(item);
                        break;
                }
                notifyQueueItemChanged(item);
            }
            if (processQueueAgain.size() != 0)
                mQueues.processQueue.addAll(processQueueAgain);
            // Every item from this stage is back in a queue by now, so the in-flight count drops
            // to zero.
            mQueues.resetProcessingCount();

            // METADATA STAGE
            ArrayList<UploadQueueItem> metadataQueueAgain = new ArrayList<>();
            // On API 23 and above, without fine location permission, items skip tagging and go
            // straight to upload with no location. Below API 23 the location path is always taken.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                this.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No location permission
                while ((item = mQueues.metadataQueue.poll()) != null) {
                    item.itemState = TAGGED;
                    mQueues.uploadQueue.add(item);
                    notifyQueueItemChanged(item);
                }
            } else {
                // Location work to do
                ArrayList<UploadQueueItem> metaAttributionQueue = new ArrayList<>();
                while ((item = mQueues.metadataQueue.poll()) != null) {
                    // Counted as in flight while they sit in the local list and in no queue.
                    mQueues.incrementProcessingCount();
                    item.itemState = TAGGING;
                    metaAttributionQueue.add(item);
                    notifyQueueItemChanged(item);
                }
                LocationDefinition curatedLocation = null;

                Location location = null;
                try {
                    // Blocks the executor thread until the last known location resolves. If it
                    // fails or is null, the whole batch is tagged with null.
                    location = Tasks.await(LocationCurator.getLocationClient().getLastLocation());
                } catch (ExecutionException | InterruptedException e) {
                    ChopshopUtils.reportException(e);
                }
                if (location != null)
                    curatedLocation = LocationDefinition.getLocationDefinition(this.context, location);

                // One location is shared by every item in the batch.
                for (UploadQueueItem metaAttributionItem : metaAttributionQueue) {
                    metaAttributionItem.itemState = TAGGED;
                    metaAttributionItem.tag(curatedLocation);
                    mQueues.uploadQueue.add(metaAttributionItem);
                    notifyQueueItemChanged(metaAttributionItem);
                }
            }
            if (metadataQueueAgain.size() != 0)
                mQueues.metadataQueue.addAll(metadataQueueAgain);
            mQueues.resetProcessingCount();

            // UPLOAD STAGE
            ArrayList<UploadQueueItem> uploadQueueAgain = new ArrayList<>();
            // A RETRY result returns the item to TAGGED and back to the upload queue. It is tried
            // again on the next run, not in this one.
            while ((item = mQueues.uploadQueue.poll()) != null) {
                mQueues.incrementProcessingCount();
                item.itemState = UPLOADING;
                notifyQueueItemChanged(item);
                switch (uploadQueueItem(item)) {
                    case SUCCESS:
                        mQueues.doneQueue.add(item);
                        break;
                    case RETRY:
                        item.itemState = TAGGED;
                        uploadQueueAgain.add(item);
                        break;
                    case FAILURE:
                        item.itemState = UNRECOVERABLE_ERROR;
                        mQueues.doneQueue.add(item);
                        break;
                }
                notifyQueueItemChanged(item);
            }
            if (uploadQueueAgain.size() != 0)
                mQueues.uploadQueue.addAll(uploadQueueAgain);
            mQueues.resetProcessingCount();

            // The done count includes both uploaded and failed items. This runs on the executor
            // thread, not the caller's.
            if (mQueues.getPendingSize() == 0 && garageFragmentListener != null) {
                garageFragmentListener.onQueueEmpty(mQueues.doneQueue.size());
            }
            PlayerState.getInstance().invalidateStats();

            // Runs at the end of every pass. State changes made during the run reach disk only
            // here.
            serializeQueueToStorage(this, context);
        });
        runningTasks.add(future);
    }

    /**
     * Clear the contents of the doneQueue, purging captures of failed items
     */
    public void flushDone() {
        // Only failed items have their captures purged. Uploaded items keep theirs.
        ArrayList<UUID> rawPurges = new ArrayList<>();
        for (UploadQueueItem item : mQueues.doneQueue)
            if (item.itemState == UNRECOVERABLE_ERROR)
                rawPurges.add(item.uuid);
        // The purge runs on its own thread while the done queue is cleared and saved at once. If
        // no ImageProvider exists, captures stay on disk.
        if (rawPurges.size() > 0) {// Nuke images
            ImageProvider mImageProvider =
                    ImageProvider.getInstance(this.playerID);
            if (mImageProvider != null)
                new Thread(() -> {
                    for (UUID uuid : rawPurges)
                        mImageProvider.purgeCapture(uuid, true);
                }).start();
        }
        mQueues.doneQueue.clear();
        serializeQueueToStorage(this, context);
    }

    /**
     * Remove up to the one item from the queue matching the UUID.
     *
     * @param uuid UUID of enqueued item to remove
     */
    @SuppressWarnings("Java8CollectionRemoveIf")
    public void removeQueueItem(UUID uuid, boolean waitIfActive) {
        // The done queue is searched first. With waitIfActive the search stops there, so queued
        // items are left alone. An item the executor has already polled is found in no queue.
        boolean removed = false, wasRaw = false;
        if (!mQueues.doneQueue.isEmpty())
            for (UploadQueueItem item : mQueues.doneQueue) {
                if (item.uuid.equals(uuid)) {
                    if (mQueues.doneQueue.remove(item)) {
                        // From the done queue, only failed gallery picks count as raw. The capture
                        // is not purged (wasActive false).
                        wasRaw = item.type == GALLERY && item.itemState == UNRECOVERABLE_ERROR;
                        removed = true;
                    }
                    // Returns on the first UUID match even if remove() lost the race to the
                    // executor.
                    if (removed) notifyQueueItemRemoved(item.uuid, wasRaw, false);
                    return;
                }
            }

        if (waitIfActive) return;

        if (!mQueues.uploadQueue.isEmpty())
            for (UploadQueueItem item : mQueues.uploadQueue)
                if (item.uuid.equals(uuid)) {
                    if (mQueues.uploadQueue.remove(item)) {
                        wasRaw = item.type == GALLERY;
                        removed = true;
                    }
                    // Removed before finishing, so its capture is purged from disk.
                    if (removed) notifyQueueItemRemoved(item.uuid, wasRaw, true);
                    return;
                }

        if (!mQueues.processQueue.isEmpty())
            for (UploadQueueItem item : mQueues.processQueue)
                if (item.uuid.equals(uuid)) {
                    if (mQueues.processQueue.remove(item)) {
                        wasRaw = item.type == GALLERY;
                        removed = true;
                    }
                    if (removed) notifyQueueItemRemoved(item.uuid, wasRaw, true);
                    return;
                }
    }

    /**
     * Notify of item removal and remove from storage and disk
     *
     * @param uuid      UUID to remove
     * @param wasRaw    was associated with a gallery pick
     * @param wasActive was removed from an active queue, purge its capture from disk
     */
    private void notifyQueueItemRemoved(UUID uuid, boolean wasRaw, boolean wasActive) {
        // The queue is saved before the background purge starts. isClear counts in-flight items
        // too.
        serializeQueueToStorage(this, context);
        new Thread(() -> {
            ImageProvider mImageProvider =
                    ImageProvider.getInstance(this.playerID);
            if (mImageProvider != null && wasActive)
                mImageProvider.purgeCapture(uuid, true);
        }).start();
        boolean isClear = this.getSize() == 0;
        if (garageFragmentListener != null)
            garageFragmentListener.onQueueItemRemoved(uuid, isClear);
    }

    /**
     * Notify of item update
     *
     * @param item UploadQueueItem to notify update of
     */
    private void notifyQueueItemChanged(UploadQueueItem item) {
        if (garageFragmentListener != null) garageFragmentListener.onQueueItemUpdated(item);
    }

    /**
     * Process a raw camera jpeg to a standardised cropped format
     *
     * @param i UploadQueueItem to be processed
     * @return if processing was successful
     */
    private StepResult processQueueItem(UploadQueueItem i) {
        // A missing source file fails at once, with no retries.
        if (!new File(i.sourcePath).exists()) return FAILURE;
        try {
            // Errors while building attributes are ignored. Processing continues with whatever was
            // filled in before the error.
            i.attribute(context);
        } catch (Throwable t) { }
        try {
            // A false result is retried across runs: attempts 1 and 2 return RETRY, attempt 3
            // returns FAILURE. An exception fails at once.
            if (ImageProvider.ingestCapture(context, i.uuid, i.sourcePath, this.playerID, i.exifParcel)) {
                // A raw capture is prepared only for gallery picks that were cropped.
                if (i.type == GALLERY && i.wasCropped)
                    ImageProvider.prepareRawCapture(context, i.uuid, i.rawPath, this.playerID);

                i.itemState = PROCESSED;
                // The step counter resets so the next stage starts its own count.
                i.itemStateStep = 0;
                return SUCCESS;
            } else {
                if (++i.itemStateStep < 3) return RETRY;
            }
        } catch (Throwable t) {
            ChopshopUtils.reportException(t);
        }
        return FAILURE;
    }

    /**
     * Upload a tagged UploadQueueItem
     *
     * @param i UploadQueueItem to upload via the CaptureService
     * @return if upload was successful
     */
    private StepResult uploadQueueItem(UploadQueueItem i) {
        // Fetch capture file
        CSImage image = ImageProvider.getImage(context, i.playerID, i.uuid, ImageProvider.MediaScale.MAX, false);
        // A missing MAX-scale image fails without retry.
        if (image == null) return FAILURE;

        // Correct capture file found ...
        File maxCaptureFile = new File(image.mediaPath);

        if (!maxCaptureFile.exists()) return FAILURE;

        // Get rawImage for gallery picks
        File rawFile = null;
        // Gallery picks send their raw capture too. For in-app captures rawFile stays null.
        if (i.type == GALLERY)
            rawFile = ImageProvider.getRawCaptureForUpload(this.context, i.uuid, i.playerID);

        // Perform a synchronous method through CaptureService
        StepResult result = CaptureService.upload(i.uuid, maxCaptureFile, rawFile,
                i.playerID, i.definedMakeId, i.definedBodyTypeId, i.locationDefinition,
                i.playerNote, i.plateOption, i.attributes, context);
        // The CaptureService result is returned as is. The caller requeues on RETRY.
        if (result == SUCCESS) {
            i.itemState = UPLOADED;
            i.itemStateStep = 0;
        }
        return result;
    }

    /**
     * Nudge the queue to start execution
     */
    public void poke() {
        // Not forced, so nothing is submitted while an earlier run is still executing.
        pokeQueues(false);
    }

    /**
     * UploadQueue init or restore instance from disk
     *
     * @param context  Context for file access
     * @param playerID player whose queue is restored
     * @return new or restored instance of UploadQueue
     */
    public static UploadQueue initialiseQueueFromStorage(Context context, int playerID) {
        // Reads UploadQueue_<playerID>.ser from the app files directory. A restored queue does not
        // start until it is poked.
        UploadQueue uploadQueue = new UploadQueue();
        uploadQueue.playerID = playerID;
        Log.w(TAG, "Reading Disk UploadQueue from 'UploadQueue_" + playerID + ".ser'");
        // On no file or read errors keep the empty queue set
        try (FileInputStream f = new FileInputStream(new File(context.getFilesDir(), "UploadQueue_" + playerID + ".ser"));
             ObjectInputStream o = new ObjectInputStream(f)) {
            uploadQueue.mQueues = (UploadQueueSet) o.readObject();
        } catch (final IOException | ClassNotFoundException e) {
            uploadQueue.executor = Executors.newSingleThreadExecutor();
            if (e instanceof ClassNotFoundException)
                ChopshopUtils.reportException(e);
        }
        uploadQueue.provideContext(context);
        return uploadQueue;
    }

    /**
     * UploadQueue serialisation to disk
     *
     * @param uploadQueue UploadQueue to serialise to storage
     * @param context     Context for access to storage files
     */
    private static void serializeQueueToStorage(UploadQueue uploadQueue, Context context) {
        Log.w(TAG, "Flushing UploadQueue to Disk");
        // Overwrites the whole file with the current queue set. On error it is reported, and
        // the in-memory queues are kept.
        try (FileOutputStream f = new FileOutputStream(new File(context.getFilesDir(), "UploadQueue_" + uploadQueue.playerID + ".ser"));
             ObjectOutputStream o = new ObjectOutputStream(f)) {
            o.writeObject(uploadQueue.mQueues);
        } catch (final IOException e) {
            ChopshopUtils.reportException(e);
        }
    }


    /**
     * Callbacks arrive on the executor thread during runs and on the caller's thread otherwise.
     */
    public interface UploadQueueListener {
        void onQueueEmpty(int doneCount);

        void onQueueItemAdded(UploadQueueItem item);

        void onQueueItemUpdated(UploadQueueItem uploadQueueItem);

        void onQueueItemRemoved(UUID uuid, boolean isClear);
    }

    /**
     * Basic result object for processItem and uploadItem
     */
    public enum StepResult {
        SUCCESS,
        RETRY,
        FAILURE,
    }
}
