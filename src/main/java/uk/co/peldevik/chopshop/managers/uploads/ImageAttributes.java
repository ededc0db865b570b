/*
 * Holds the image metadata that UploadQueueItem.attribute fills in and turns it into a JSONObject
 * through asJson. The fields are package-private, so code in the same package writes them
 * directly. The object is serialised to disk as part of its owning UploadQueueItem.
 */
package uk.co.peldevik.chopshop.managers.uploads;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal representation of image attributes for JsonObject prep
 */
public class ImageAttributes implements Serializable {
    /**
     * The stored queue file holds this class. Changing this value makes readObject fail for
     * existing files, and initialiseQueueFromStorage then starts from an empty queue set.
     */
    private static final long serialVersionUID = 1735015591987732328L;
    int deviceCameraWidth;
    int deviceCameraHeight;
    UploadQueueItem.CaptureType captureType;

    int imageWidth;
    int imageHeight;
    String imageFilename;
    /**
     * Seconds, not milliseconds, because attribute() always fills it in seconds.
     */
    long imageFilesize;
    long imageFileModifiedTimestamp;

    /**
     * These stay empty strings when attribute() ran without an ExifParcel.
     */
    String exifDeviceMake = "";
    String exifDeviceModel = "";
    String exifTimestring = "";

    /**
     * @return JsonObject representation of this class
     */
    public JSONObject asJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceCameraWidth", deviceCameraWidth);
        json.put("deviceCameraHeight", deviceCameraHeight);
        // Any captureType other than GALLERY, including null, is written as "INAPP".
        json.put("source", captureType == UploadQueueItem.CaptureType.GALLERY ? "GALLERY" : "INAPP");

        json.put("imageWidth", imageWidth);
        json.put("imageHeight", imageHeight);
        json.put("imageFilename", imageFilename);
        json.put("imageFilesize", imageFilesize);
        json.put("imageFileModifiedTimestamp", imageFileModifiedTimestamp);

        json.put("exifDeviceMake", exifDeviceMake);
        json.put("exifDeviceModel", exifDeviceModel);
        json.put("exifTimestring", exifTimestring);
        return json;
    }
}
