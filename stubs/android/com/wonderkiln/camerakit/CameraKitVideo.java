// Stand-in for the CameraKit library (not served here): the video type of CameraKitEventListener.onVideo. This app
// records no video, so it carries nothing.
package com.wonderkiln.camerakit;

public class CameraKitVideo {
}
