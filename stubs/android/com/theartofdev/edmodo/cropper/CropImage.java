// Stand-in for the Android-Image-Cropper library (not served here): only the members this app calls. There is no crop
// window: CropImageActivity crops the largest centred area of the asked aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_QUALITY = "CROP_IMAGE_EXTRA_QUALITY";
    static final String EXTRA_MIN_WIDTH = "CROP_IMAGE_EXTRA_MIN_WIDTH";
    static final String EXTRA_MIN_HEIGHT = "CROP_IMAGE_EXTRA_MIN_HEIGHT";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_RECT = "CROP_IMAGE_EXTRA_RESULT_RECT";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, or null when there is none (e.g. cancelled with no data). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
            (Rect) data.getParcelableExtra(EXTRA_RESULT_RECT), (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX, aspectY, quality = 90, minWidth, minHeight;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int outputCompressQuality) {
            quality = outputCompressQuality;
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
            minWidth = minCropResultWidth;
            minHeight = minCropResultHeight;
            return this;
        }

        // The three below shape the interactive crop window, which this stand-in does not have.
        public ActivityBuilder setInitialCropWindowPaddingRatio(float initialCropWindowPaddingRatio) {
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        /**
         * Ignored here too; the library uses it to offer rotation in the other direction in its
         * crop window.
         */
        public ActivityBuilder setAllowCounterRotation(boolean allowCounterRotation) {
            return this;
        }

        /**
         * Unlike the library, the started activity shows no window for the user to move the crop
         * area.
         */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_ASPECT_X, aspectX)
                .putExtra(EXTRA_ASPECT_Y, aspectY)
                .putExtra(EXTRA_QUALITY, quality)
                .putExtra(EXTRA_MIN_WIDTH, minWidth)
                .putExtra(EXTRA_MIN_HEIGHT, minHeight);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Rect cropRect;
        private final Exception error;

        ActivityResult(Uri uri, Rect cropRect, Exception error) {
            this.uri = uri;
            this.cropRect = cropRect;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public Exception getError() {
            return error;
        }
    }
}
