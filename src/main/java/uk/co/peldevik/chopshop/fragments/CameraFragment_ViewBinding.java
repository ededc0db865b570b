/*
 * Binds the camera screen's views into a CameraFragment, sends their clicks to the fragment's
 * handler methods, and undoes all of this in unbind. The constructor looks up each view by id in
 * the source layout and stores it on a fragment field. Clickable views also get a debouncing
 * listener that calls the matching fragment method. The views that carry listeners are kept here
 * as well, so that unbind can detach them later. unbind may run only once; after it, the
 * fragment's bound fields are null.
 */
package uk.co.peldevik.chopshop.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wonderkiln.camerakit.CameraView;

import uk.co.peldevik.chopshop.R;

public class CameraFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the bindings; set to null by unbind, which is how a second unbind is
   * detected.
   */
  private CameraFragment target;

  /**
   * These five fields hold the views that have click listeners, so unbind can remove them. The two
   * tutorial buttons have no fragment field, so these fields are the only handles to them.
   */
  private View galleryListenerView;
  private View takePhotoListenerView;
  private View toggleFlashListenerView;
  private View claimCaptureListenerView;
  private View claimDismissListenerView;

  /**
   * source must be the inflated layout containing every id below. A missing id makes the
   * ButterKnife lookup throw, and the message names the field or method involved.
   */
  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    target.cameraSurface = Utils.findRequiredViewAsType(source, R.id.rightCameraSurface, "field 'cameraSurface'", CameraView.class);
    // Fetched as a plain View first, because both the cast field and the click listener need it.
    view = Utils.findRequiredView(source, R.id.rightCameraGallery, "field 'galleryButton' and method 'onGalleryPressed'");
    target.galleryButton = Utils.castView(view, R.id.rightCameraGallery, "field 'galleryButton'", RelativeLayout.class);
    galleryListenerView = view;
    // DebouncingOnClickListener ignores a click that follows another in quick succession, so a
    // double tap triggers onGalleryPressed only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryPressed();
      }
    });
    target.galleryImage = Utils.findRequiredViewAsType(source, R.id.rightCameraGalleryImage, "field 'galleryImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rightCameraTakePhoto, "field 'rightCameraTakePhoto' and method 'onShutterButtonPressed'");
    target.rightCameraTakePhoto = Utils.castView(view, R.id.rightCameraTakePhoto, "field 'rightCameraTakePhoto'", ImageButton.class);
    takePhotoListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, cast to ImageButton, because onShutterButtonPressed takes
        // the button as its argument.
        target.onShutterButtonPressed(Utils.castParam(p0, "doClick", 0, "onShutterButtonPressed", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rightCameraToggleFlash, "field 'rightCameraToggleFlash' and method 'onToggleFlashPressed'");
    target.rightCameraToggleFlash = Utils.castView(view, R.id.rightCameraToggleFlash, "field 'rightCameraToggleFlash'", ImageButton.class);
    toggleFlashListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleFlashPressed();
      }
    });
    target.rightCameraFocusContainer = Utils.findRequiredViewAsType(source, R.id.rightCameraFocusContainer, "field 'rightCameraFocusContainer'", ViewGroup.class);
    target.rightCameraFocusBar = Utils.findRequiredView(source, R.id.rightCameraFocusBar, "field 'rightCameraFocusBar'");
    target.rightCameraViewFinder = Utils.findRequiredView(source, R.id.rightCameraViewfinder, "field 'rightCameraViewFinder'");
    target.rightCameraViewFinderBrackets = Utils.findRequiredView(source, R.id.rightCameraViewfinderBrackets, "field 'rightCameraViewFinderBrackets'");
    target.rightCameraCaptureHint = Utils.findRequiredViewAsType(source, R.id.rightCameraCaptureHint, "field 'rightCameraCaptureHint'", TextView.class);
    target.rightCameraPermissionsHint = Utils.findRequiredViewAsType(source, R.id.rightCameraPermissionsHint, "field 'rightCameraPermissionsHint'", TextView.class);
    target.claimCaptureBox = Utils.findRequiredViewAsType(source, R.id.claimCaptureBox, "field 'claimCaptureBox'", ViewGroup.class);
    // Only a listener is bound here; the fragment has no field for this button.
    view = Utils.findRequiredView(source, R.id.tutorialClaimCaptureButton, "method 'onClaimTutorialCaptureButtonClicked'");
    claimCaptureListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClaimTutorialCaptureButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorialClaimCaptureDismiss, "method 'onClaimTutorialCaptureDismissButtonClicked'");
    claimDismissListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClaimTutorialCaptureDismissButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CameraFragment target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so even an unbind that throws part-way cannot be
    // repeated.
    this.target = null;

    target.cameraSurface = null;
    target.galleryButton = null;
    target.galleryImage = null;
    target.rightCameraTakePhoto = null;
    target.rightCameraToggleFlash = null;
    target.rightCameraFocusContainer = null;
    target.rightCameraFocusBar = null;
    target.rightCameraViewFinder = null;
    target.rightCameraViewFinderBrackets = null;
    target.rightCameraCaptureHint = null;
    target.rightCameraPermissionsHint = null;
    target.claimCaptureBox = null;

    // Clearing the click listeners drops the anonymous listeners, which hold the fragment through
    // the final target they captured.
    galleryListenerView.setOnClickListener(null);
    galleryListenerView = null;
    takePhotoListenerView.setOnClickListener(null);
    takePhotoListenerView = null;
    toggleFlashListenerView.setOnClickListener(null);
    toggleFlashListenerView = null;
    claimCaptureListenerView.setOnClickListener(null);
    claimCaptureListenerView = null;
    claimDismissListenerView.setOnClickListener(null);
    claimDismissListenerView = null;
  }
}
