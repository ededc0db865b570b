// Stand-in for the CameraKit library (not served here): a camera event, e.g. "CKCameraShutterEvent".
package com.wonderkiln.camerakit;

import android.os.Bundle;

public class CameraKitEvent {
    private final String type;
    private final Bundle data;

    public CameraKitEvent(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
