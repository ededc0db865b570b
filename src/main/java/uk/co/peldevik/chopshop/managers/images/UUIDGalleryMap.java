/*
 * A serializable pairing of a gallery path with a creation time, both set once in the constructor
 * and kept as public fields.
 */
package uk.co.peldevik.chopshop.managers.images;

import java.io.Serializable;

public class UUIDGalleryMap implements Serializable {
    private static final long serialVersionUID = -5263761088018366291L;
    public String galleryPath;
    public long createdTime;

    public UUIDGalleryMap(String path, long createdTime) {
        this.createdTime = createdTime;
        this.galleryPath = path;
    }
}
