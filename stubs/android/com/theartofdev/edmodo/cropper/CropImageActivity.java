// Stand-in for the Android-Image-Cropper library (not served here): the crop activity, without a crop window. It
// decodes the source image, crops the largest centred area of the asked aspect ratio, writes it as a JPEG into the
// cache folder and returns its uri and rect, or the error result code with the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        try {
            Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) throw new IOException("Cannot decode image: " + source);

            Rect rect = centredRect(bitmap.getWidth(), bitmap.getHeight(),
                request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
            int minWidth = request.getIntExtra(CropImage.EXTRA_MIN_WIDTH, 0);
            int minHeight = request.getIntExtra(CropImage.EXTRA_MIN_HEIGHT, 0);
            if (rect.width() < minWidth || rect.height() < minHeight) {
                throw new IllegalArgumentException("Crop " + rect.width() + "x" + rect.height()
                    + " is smaller than the minimum " + minWidth + "x" + minHeight);
            }

            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, request.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            result.putExtra(CropImage.EXTRA_RESULT_RECT, rect);
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    /** The largest rect of ratio aspectX:aspectY centred in width x height; the whole image when no ratio is set. */
    static Rect centredRect(int width, int height, int aspectX, int aspectY) {
        int w = width, h = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                w = (int) ((long) height * aspectX / aspectY);
            } else {
                h = (int) ((long) width * aspectY / aspectX);
            }
        }
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
