// Stand-in for the CameraKit library (not served here): a camera failure.
package com.wonderkiln.camerakit;

public class CameraKitError {
    private final Throwable throwable;

    public CameraKitError(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
