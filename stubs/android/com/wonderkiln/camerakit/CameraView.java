// Stand-in for the CameraKit library, in the forked API this app calls (not served here; a camera is a device): only
// the members this app calls. The preview is the view itself; captureImage makes a JPEG of the preview size on the
// spot (a plain grey picture), applies the operations to it and hands it to the listeners on the main thread. A pinch
// on the view zooms (1 to 4 times) and reports each change as a "CKZoomChangedEvent" (zoom, maxZoom, internal).
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {
    private final List<CameraKitEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int flash;
    private static final float MAX_ZOOM = 4f;
    private float zoom = 1f;
    private final ScaleGestureDetector pinch = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            Bundle data = new Bundle();
            data.putFloat("zoom", zoom);
            data.putFloat("maxZoom", MAX_ZOOM);
            data.putBoolean("internal", false);
            for (CameraKitEventListener listener : listeners) {
                listener.onEvent(new CameraKitEvent("CKZoomChangedEvent", data));
            }
            return true;
        }
    });

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pinch.onTouchEvent(event);
    }

    /** The stand-in holds no preview buffers, so there is nothing to release. */
    public void prepareForMemoryTrim() {
    }

    /** There is no camera device to open: the callback runs at once. */
    public void start(Runnable onStarted) {
        onStarted.run();
    }

    public void stop(Runnable onStopped) {
        onStopped.run();
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    /** The preview is the view itself: its size, or null before it is laid out. */
    public Size getPreviewSize() {
        return getWidth() > 0 && getHeight() > 0 ? new Size(getWidth(), getHeight()) : null;
    }

    /** Pictures are taken at the preview size. */
    public Size getCaptureSize() {
        return getPreviewSize();
    }

    public void captureImage(List<CameraKitOperation> operations) {
        new Thread(() -> {
            try {
                // A camera's shutter takes a moment: the caller sets up for the picture before its events arrive.
                Thread.sleep(100);
                Size size = getCaptureSize();
                if (size == null) throw new IOException("The camera preview has no size yet");
                Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                BitmapOperator operator = new BitmapOperator(bitmap);
                for (CameraKitOperation operation : operations) {
                    operation.apply(operator);
                }
                Bitmap result = operator.getBitmap();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                result.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

                Map<String, String> metadata = new HashMap<>();
                metadata.put(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
                metadata.put(ExifInterface.TAG_MODEL, Build.MODEL);
                metadata.put(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
                metadata.put(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(result.getWidth()));
                metadata.put(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(result.getHeight()));

                CameraKitImage image = new CameraKitImage(jpeg.toByteArray(), metadata);
                dispatch(listener -> listener.onEvent(new CameraKitEvent("CKCameraShutterEvent", new Bundle())));
                dispatch(listener -> listener.onImage(image));
            } catch (InterruptedException | IOException | RuntimeException | OutOfMemoryError e) {
                CameraKitError error = new CameraKitError(e);
                dispatch(listener -> listener.onError(error));
            }
        }, "CameraKitCapture").start();
    }

    private interface Dispatch {
        void to(CameraKitEventListener listener);
    }

    private void dispatch(Dispatch dispatch) {
        mainHandler.post(() -> {
            for (CameraKitEventListener listener : listeners) {
                dispatch.to(listener);
            }
        });
    }
}
