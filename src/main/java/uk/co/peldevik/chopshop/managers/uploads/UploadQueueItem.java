/*
 * Records one captured image as it moves through UploadQueue's process, metadata and upload
 * stages. The constructor stores the sizes, paths and the player's choices. During processing,
 * attribute() builds ImageAttributes from these plus EXIF and file or content-provider data. In
 * the metadata stage, tag() stores the curated location. UploadQueue updates itemState and
 * itemStateStep and persists the whole item with its queue set. asGarageItem exposes the item as a
 * cached GarageItem for display.
 */
package uk.co.peldevik.chopshop.managers.uploads;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.wonderkiln.camerakit.Size;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import uk.co.peldevik.chopshop.managers.images.ExifParcel;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.LocationDefinition;

import static uk.co.peldevik.chopshop.models.CaptureState.NEW;

/**
 * Data structure for holding easy access and schedule ordered processes on an UUID captured image
 */
@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public class UploadQueueItem implements Serializable {
    // Items are written into the queue file on disk, so changing this value makes previously
    // stored queues unreadable.
    private static final long serialVersionUID = -4476647852486835293L;
    protected UUID uuid;
    protected CaptureType type;
    // Only when the type is GALLERY and this flag is true does processing also prepare a raw
    // capture from rawPath.
    protected boolean wasCropped = false;

    protected int deviceCameraOutputWidth;
    protected int deviceCameraOutputHeight;
    protected int originalImageWidth;
    protected int originalImageHeight;
    protected Date date;
    protected String sourcePath;
    // When set, attribute() parses this as a content Uri. When null, attribute() reads file
    // details from sourcePath instead.
    protected String rawPath;
    protected LocationDefinition locationDefinition;
    protected ExifParcel exifParcel;
    protected int definedMakeId;
    protected int definedBodyTypeId;
    protected String playerNote;
    protected String plateOption;

    protected ImageAttributes attributes;

    // UploadQueue.addToQueue only offers items still in NEW to the process queue.
    protected CaptureState itemState = NEW;
    // Counts failed ingest attempts. processQueueItem increments it before checking it against 3,
    // so failures 1 and 2 return RETRY and failure 3 returns FAILURE. A successful step resets it
    // to 0.
    protected int itemStateStep = 0;
    // UploadQueue.addToQueue overwrites this with the queue's own player, so the value set before
    // enqueueing does not survive.
    protected int playerID;

    // Transient, so it is null after the queue is restored from disk, and asGarageItem rebuilds it
    // on first use.
    private transient GarageItem garageItem;

    /**
     * Primary constructor
     */
    public UploadQueueItem(boolean gallery, boolean wasCropped, UUID uuid, String rawPath, String sourcePath, int definedMakeId, int definedBodyTypeId, String playerNote, String plateOption, Size deviceOutput, Size rawCaptureSize) {
        this.uuid = uuid;
        this.type = gallery ? CaptureType.GALLERY : CaptureType.INAPP;
        // Both deviceOutput and rawCaptureSize must be non-null, because they are dereferenced
        // immediately.
        this.deviceCameraOutputWidth = deviceOutput.getWidth();
        this.deviceCameraOutputHeight = deviceOutput.getHeight();
        this.originalImageWidth = rawCaptureSize.getWidth();
        this.originalImageHeight = rawCaptureSize.getHeight();
        this.sourcePath = sourcePath;
        this.rawPath = rawPath;
        this.definedMakeId = definedMakeId;
        this.definedBodyTypeId = definedBodyTypeId;
        this.playerNote = playerNote;
        this.plateOption = plateOption;
        // The creation time is later passed into the GarageItem built by asGarageItem.
        this.date = new Date(System.currentTimeMillis());
        this.wasCropped = wasCropped;
    }

    /**
     * Set exifParcel data instance to use for attributes
     *
     * @param exifParcel ExifParcel instance
     */
    public void setExifParcel(ExifParcel exifParcel) {
        this.exifParcel = exifParcel;
    }

    /**
     * Compose image attributes from all currently associated data
     *
     * @param context Context for content resolver access
     * @throws Exception io error
     */
    public void attribute(Context context) throws Exception {
        this.attributes = new ImageAttributes();
        this.attributes.captureType = this.type;
        this.attributes.deviceCameraWidth = this.deviceCameraOutputWidth;
        this.attributes.deviceCameraHeight = this.deviceCameraOutputHeight;
        this.attributes.imageWidth = this.originalImageWidth;
        this.attributes.imageHeight = this.originalImageHeight;

        // Without an ExifParcel, the three EXIF fields keep their empty-string defaults.
        if (this.exifParcel != null) {
            this.attributes.exifDeviceMake = this.exifParcel.getAttribute(ExifInterface.TAG_MAKE);
            this.attributes.exifDeviceModel = this.exifParcel.getAttribute(ExifInterface.TAG_MODEL);
            this.attributes.exifTimestring = this.exifParcel.getAttribute(ExifInterface.TAG_DATETIME);
        }

        if (this.rawPath != null) {
            // The Uri string is kept as the filename in case the query returns no DATA value.
            this.attributes.imageFilename = this.rawPath;
            Uri rawUri = Uri.parse(this.rawPath);
            Cursor cursor = null;
            ContentResolver resolver = context.getContentResolver();
            final String[] projection = new String[]{
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    "last_modified",
                    MediaStore.MediaColumns.SIZE,
            };
            // Fallback projection for providers without a last_modified column
            final String[] fallbackProjection = new String[]{
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.MediaColumns.SIZE,
            };
            // The first query asks for the extra "last_modified" column. A provider that rejects
            // it with SQLiteException gets the fallback query instead. That second query is not
            // caught, so its failure leaves attribute() and is swallowed by processQueueItem.
            try {
                cursor = resolver.query(rawUri, projection, null, null, null);
            } catch (SQLiteException sql) {
                cursor = resolver.query(rawUri, fallbackProjection, null, null, null);
            }
            // A null cursor leaves imageFilesize and imageFileModifiedTimestamp at 0 and the
            // filename as the Uri string.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long dateModifiedSeconds = 0;
                        long lastModifiedSeconds = 0;
                        // Columns are matched by name rather than position, so the same loop
                        // handles either projection.
                        for (int i = 0; i < cursor.getColumnCount(); i++)
                            switch (cursor.getColumnName(i)) {
                                case MediaStore.MediaColumns.DATA:
                                    String fName = cursor.getString(i);
                                    if (fName != null)
                                        this.attributes.imageFilename = fName;
                                    break;
                                case MediaStore.MediaColumns.SIZE:
                                    this.attributes.imageFilesize = cursor.getLong(i);
                                    break;
                                case MediaStore.MediaColumns.DATE_MODIFIED:
                                    dateModifiedSeconds = cursor.getLong(i);
                                    break;
                                case "last_modified":
                                    // Milliseconds, converted to seconds
                                    lastModifiedSeconds = cursor.getLong(i) / 1000;
                                    break;
                            }
                        // DATE_MODIFIED, already in seconds, wins when non-zero. Otherwise the
                        // converted last_modified value is used, otherwise 0. For example,
                        // DATE_MODIFIED 0 with last_modified 1500000 ms gives 1500.
                        this.attributes.imageFileModifiedTimestamp = dateModifiedSeconds != 0 ? dateModifiedSeconds : (lastModifiedSeconds != 0 ? lastModifiedSeconds : 0);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading a column throws.
                    cursor.close();
                }
            }
        } else {
            // For a missing file, length() and lastModified() both return 0, so the size and
            // timestamp become 0 rather than an error.
            File sourceFile = new File(this.sourcePath);
            this.attributes.imageFilesize = sourceFile.length();
            this.attributes.imageFilename = this.sourcePath;
            this.attributes.imageFileModifiedTimestamp = sourceFile.lastModified() / 1000;
        }
    }

    /**
     * Tag the UploadQueueItem with location data before next process frame
     */
    public void tag(LocationDefinition curatedLocation) {
        // UploadQueue passes null here when no last location was obtained, which clears any
        // earlier location. Items skipped because location permission is missing are never tagged.
        this.locationDefinition = curatedLocation;
    }

    /**
     * Return this as GarageItem
     *
     * @return GarageItem instance
     */
    public GarageItem asGarageItem() {
        // Built once and cached. Later calls refresh only the capture state, so other field
        // changes after the first call are not reflected.
        if (this.garageItem == null) {
            this.garageItem =
                    new GarageItem(0, playerID, 0, this.uuid, this.definedMakeId,
                            this.definedBodyTypeId, 0, null, null, this.date, null, this.itemState,
                            false, null, false, null, false,
                            false, 0, null, null);
        } else {
            this.garageItem.setCaptureState(this.itemState);
        }
        return this.garageItem;
    }

    public CaptureState getItemState() {
        return itemState;
    }

    // Package-private, so only this package can name the values. ImageAttributes writes them out
    // as "GALLERY" or "INAPP".
    enum CaptureType {
        GALLERY,
        INAPP,
    }

}
