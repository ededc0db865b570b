// Stand-in for the CameraKit library, forked API (not served here): a captured JPEG and its EXIF tags, keyed by
// android.media.ExifInterface tag names (Make, Model, DateTime, ImageWidth, ImageLength).
package com.wonderkiln.camerakit;

import java.util.Collections;
import java.util.Map;

public class CameraKitImage {
    private final byte[] jpeg;
    private final Map<String, String> metadata;

    public CameraKitImage(byte[] jpeg, Map<String, String> metadata) {
        this.jpeg = jpeg;
        this.metadata = Collections.unmodifiableMap(metadata);
    }

    public byte[] getJpeg() {
        return jpeg;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }
}
