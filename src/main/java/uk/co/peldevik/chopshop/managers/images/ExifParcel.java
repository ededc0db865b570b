package uk.co.peldevik.chopshop.managers.images;

import android.content.Context;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The EXIF tags of a capture that are sent with its upload. Serializable because it is kept in
 * UploadQueueItem, which is written to the queue file.
 */
public class ExifParcel implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String[] TAGS = {
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_DATETIME
    };

    private final HashMap<String, String> attributes = new HashMap<>();

    private ExifParcel() {
    }

    /**
     * From the tag map the camera hands over with a captured picture.
     */
    public static ExifParcel fromMetadata(Map<String, String> metadata) {
        ExifParcel parcel = new ExifParcel();
        if (metadata != null) {
            for (String tag : TAGS) {
                String value = metadata.get(tag);
                if (value != null) {
                    parcel.attributes.put(tag, value);
                }
            }
        }
        return parcel;
    }

    public static ExifParcel fromUri(Context context, Uri uri) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            ExifInterface exif = new ExifInterface(stream);
            ExifParcel parcel = new ExifParcel();
            for (String tag : TAGS) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    parcel.attributes.put(tag, value);
                }
            }
            return parcel;
        } finally {
            stream.close();
        }
    }

    /**
     * @return the tag's value, or an empty string when the image did not have it
     */
    public String getAttribute(String tag) {
        String value = attributes.get(tag);
        return value != null ? value : "";
    }
}
