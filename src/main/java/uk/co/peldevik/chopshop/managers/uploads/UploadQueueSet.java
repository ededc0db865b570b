/*
 * Groups the four item queues and an in-flight counter that UploadQueue writes to and reads from
 * disk as one object. Items flow from processQueue to metadataQueue to uploadQueue and end in
 * doneQueue, whether they succeed or fail. While a stage works on an item polled out of a queue,
 * processingCount keeps that item counted in the sizes. UploadQueue resets the counter after each
 * stage.
 */
package uk.co.peldevik.chopshop.managers.uploads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UploadQueueSet implements Serializable {
    private static final long serialVersionUID = -5580439788595124378L;
    ConcurrentLinkedQueue<UploadQueueItem> uploadQueue = new ConcurrentLinkedQueue<>();
    ConcurrentLinkedQueue<UploadQueueItem> processQueue = new ConcurrentLinkedQueue<>();
    ConcurrentLinkedQueue<UploadQueueItem> metadataQueue = new ConcurrentLinkedQueue<>();
    ConcurrentLinkedQueue<UploadQueueItem> doneQueue = new ConcurrentLinkedQueue<>();

    /**
     * Example: with 3 items in processQueue, after the first poll the size is 2 queued plus 1
     * counted, still 3. After the stage, the count resets to 0 while the item sits in the next
     * queue.
     */
    protected int processingCount = 0;

    public void incrementProcessingCount() {
        processingCount++;
    }

    public void resetProcessingCount() {
        processingCount = 0;
    }

    public int getSize() {
        return uploadQueue.size() +
               processQueue.size() +
               metadataQueue.size() +
               doneQueue.size() +
               processingCount;
    }

    /**
     * Excludes doneQueue. UploadQueue reports an empty queue when this reaches 0.
     */
    public int getPendingSize() {
        return uploadQueue.size() +
               processQueue.size() +
               metadataQueue.size() + processingCount;
    }

    /**
     * Snapshot order is upload, process, metadata, then done, which is not the pipeline order.
     */
    public ArrayList<UploadQueueItem> getQueueNow() {
        ArrayList<UploadQueueItem> queue = new ArrayList<>();
        queue.addAll(uploadQueue);
        queue.addAll(processQueue);
        queue.addAll(metadataQueue);
        queue.addAll(doneQueue);
        return queue;
    }

    /**
     * Ignores processingCount and doneQueue, so finished items alone never start a new run.
     */
    public boolean hasWork() {
        return uploadQueue.size() +
        processQueue.size() +
        metadataQueue.size() > 0;
    }
}
