// Stand-in for the CameraKit library, forked API (not served here): an operation applied to a captured picture
// before it is encoded.
package com.wonderkiln.camerakit;

public interface CameraKitOperation {
    void apply(BitmapOperator operator);
}
