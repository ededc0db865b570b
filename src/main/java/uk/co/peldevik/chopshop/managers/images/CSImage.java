package uk.co.peldevik.chopshop.managers.images;

/**
 * A local image file of a capture, with where it came from and the scale it was stored at.
 */
public class CSImage {
    public String mediaPath;
    public ImageProvider.MediaOrigin mediaOrigin;
    public ImageProvider.MediaScale mediaScale;

    public CSImage(String mediaPath, ImageProvider.MediaOrigin mediaOrigin, ImageProvider.MediaScale mediaScale) {
        this.mediaPath = mediaPath;
        this.mediaOrigin = mediaOrigin;
        this.mediaScale = mediaScale;
    }

    /**
     * True when other is the same file from the same origin; false for null.
     */
    public boolean resolvesTo(CSImage other) {
        return other != null && mediaPath.equals(other.mediaPath) && mediaOrigin == other.mediaOrigin;
    }
}
