// Stand-in for the CameraKit library, forked API (not served here): the picture a CameraKitOperation works on. An
// operation reads the bitmap and may replace it (e.g. with a cropped copy).
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

public class BitmapOperator {
    private Bitmap bitmap;

    public BitmapOperator(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
