package uk.co.peldevik.chopshop.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.wonderkiln.camerakit.BitmapOperator;
import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * Steps applied to pictures taken with the in-app camera.
 */
public class ImageProcessor {

    /**
     * Writes the JPEG under the app's files directory.
     *
     * @return the file's path, or "FAILURE" (the capture flow's mark for a capture without a file)
     * if it could not be written
     */
    public static String save(Context context, byte[] jpeg) {
        File dir = new File(context.getFilesDir(), "captures");
        File file = new File(dir, UUID.randomUUID() + ".jpg");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            ChopshopUtils.reportException(e);
            return "FAILURE";
        }
    }

    /**
     * Crops the captured bitmap to the part of the preview the viewfinder covers. The preview fills
     * the camera view, centre-cropped, and the captured bitmap shows the same picture at capture
     * size, so the viewfinder's rectangle is mapped from view to preview to captured pixels.
     */
    public static void applyViewfinderCropToOperator(Context context, BitmapOperator operator, CameraView cameraView, View viewFinder, Size previewSize, Size captureSize) {
        Bitmap bitmap = operator.getBitmap();
        int viewWidth = cameraView.getWidth();
        int viewHeight = cameraView.getHeight();
        if (bitmap == null || previewSize == null || captureSize == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // Sizes reported in the sensor's landscape orientation are turned to match the view.
        float previewWidth = previewSize.getWidth();
        float previewHeight = previewSize.getHeight();
        if ((previewWidth > previewHeight) != (viewWidth > viewHeight)) {
            previewWidth = previewSize.getHeight();
            previewHeight = previewSize.getWidth();
        }
        float captureWidth = captureSize.getWidth();
        float captureHeight = captureSize.getHeight();
        if ((captureWidth > captureHeight) != (bitmap.getWidth() > bitmap.getHeight())) {
            captureWidth = captureSize.getHeight();
            captureHeight = captureSize.getWidth();
        }

        float viewToPreview = Math.max(viewWidth / previewWidth, viewHeight / previewHeight);
        float offsetX = (previewWidth * viewToPreview - viewWidth) / 2f;
        float offsetY = (previewHeight * viewToPreview - viewHeight) / 2f;

        int[] cameraLocation = new int[2];
        int[] finderLocation = new int[2];
        cameraView.getLocationOnScreen(cameraLocation);
        viewFinder.getLocationOnScreen(finderLocation);

        float scaleX = captureWidth / previewWidth / viewToPreview;
        float scaleY = captureHeight / previewHeight / viewToPreview;
        int left = Math.round((finderLocation[0] - cameraLocation[0] + offsetX) * scaleX);
        int top = Math.round((finderLocation[1] - cameraLocation[1] + offsetY) * scaleY);
        int right = Math.round(left + viewFinder.getWidth() * scaleX);
        int bottom = Math.round(top + viewFinder.getHeight() * scaleY);

        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(bitmap.getWidth(), right);
        bottom = Math.min(bitmap.getHeight(), bottom);
        if (right <= left || bottom <= top) {
            return;
        }

        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        operator.setBitmap(cropped);
    }
}
