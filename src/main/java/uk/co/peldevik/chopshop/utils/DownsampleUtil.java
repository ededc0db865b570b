package uk.co.peldevik.chopshop.utils;

import android.graphics.BitmapFactory;

public class DownsampleUtil {
    /**
     * Largest power of two that keeps both decoded sides at or above the requested size, read
     * from options filled by an inJustDecodeBounds decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
