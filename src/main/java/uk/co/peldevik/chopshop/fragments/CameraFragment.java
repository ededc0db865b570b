/*
 * Runs the in-game camera screen: it shows a live preview with a positioned viewfinder, zoom bar
 * and flash toggle, takes photos cropped to the viewfinder, or imports and square-crops gallery
 * images, then hands the result to a define-capture dialog and queues the defined capture for
 * upload. Camera start and stop requests are serialized on a private worker thread, and UI changes
 * are posted back to the main thread. A capture moves through IDLE, CAPTURING, DEFINING or
 * CANCELLED, kept in the shared definingCaptureDialog and isCapturing fields. Pending image path,
 * size, crop flag and EXIF data are filled in by the camera or gallery path and consumed once by
 * onDefineCapture.
 */
package uk.co.peldevik.chopshop.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitOperation;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.Size;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.camera.ImageProcessor;
import uk.co.peldevik.chopshop.fragments.definecapture.DefineCaptureDialogFragment;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsBlockedDialogFragment;
import uk.co.peldevik.chopshop.managers.images.ExifParcel;
import uk.co.peldevik.chopshop.managers.permissions.PermissionsHelper;
import uk.co.peldevik.chopshop.managers.uploads.UploadQueueItem;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.models.PlayerRestriction;
import uk.co.peldevik.chopshop.models.ServerAchievement;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.TutorialService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.PermissionUtil;

public class CameraFragment extends Fragment implements DefineCaptureDialogFragment.DefineCaptureListener, AsyncFlowAwareFragment {
    /**
     * Preview states. OFF is left only by an ON request and SLEEPING only by WAKE_TO_ON. So a
     * sleep caused by opening the gallery can be undone without restarting a camera that was fully
     * turned off. No shown code ever stores SLEEP_TO_OFF; requesting it only rearms the auto-off
     * timer in setCameraState.
     */
    public enum CameraState {
        OFF,
        ON,
        SLEEPING,
        WAKE_TO_ON,
        SLEEP_TO_OFF
    }

    /**
     * Progress of a single capture. CANCELLED means the define dialog closed while a photo was
     * still being processed, so onImage has to finish the cleanup.
     */
    private enum CaptureProgressState {
        IDLE,
        CAPTURING,
        DEFINING,
        CANCELLED
    }

    private static final String TAG = "CS:CameraFragment";
    /**
     * Assigned only inside the runnable that setCameraState posts to the worker thread, so each
     * transition sees the result of the previous one.
     */
    private CameraState cameraState = CameraState.OFF;

    /**
     * Starts true to match the selected state given to the flash button in onCreateView.
     */
    private boolean mFlashEnabled = true;

    /**
     * EXIF data of the image being defined. Set from camera metadata or the gallery Uri and moved
     * onto the upload item once, then cleared.
     */
    private ExifParcel pendingExifParcel;

    private Unbinder unbinder;
    @BindView(R.id.rightCameraSurface) CameraView cameraSurface;
    @BindView(R.id.claimCaptureBox) ViewGroup claimCaptureBox;
    @BindView(R.id.rightCameraViewfinder) View rightCameraViewFinder;
    @BindView(R.id.rightCameraViewfinderBrackets) View rightCameraViewFinderBrackets;
    @BindView(R.id.rightCameraGallery) RelativeLayout galleryButton;
    @BindView(R.id.rightCameraGalleryImage) ImageView galleryImage;
    @BindView(R.id.rightCameraToggleFlash) ImageButton rightCameraToggleFlash;
    @BindView(R.id.rightCameraTakePhoto) ImageButton rightCameraTakePhoto;
    @BindView(R.id.rightCameraCaptureHint) TextView rightCameraCaptureHint;
    @BindView(R.id.rightCameraPermissionsHint) TextView rightCameraPermissionsHint;
    @BindView(R.id.rightCameraFocusContainer) ViewGroup rightCameraFocusContainer;
    @BindView(R.id.rightCameraFocusBar) View rightCameraFocusBar;

    private HandlerThread cameraThread;
    /**
     * cameraStateHandler runs on cameraThread. The other two post to the main looper:
     * cameraWaitHandler holds the auto-off timer, and focusHandler holds the zoom bar fade.
     */
    private Handler cameraStateHandler, cameraWaitHandler, focusHandler;

    /**
     * Non-null only between DEFINING and the next IDLE or CANCELLED; camera shutter, crop and
     * tutorial paths all present this same instance.
     */
    private DefineCaptureDialogFragment definingCaptureDialog;

    private String pendingImagePath;
    /**
     * Zero means no size is known yet; onDefineCapture then falls back to the camera capture size
     * for camera shots.
     */
    private int pendingImageWidth, pendingImageHeight;
    private boolean pendingImageWasCropped;
    /**
     * True from the start of a shutter press until the saved image path is handed on in onImage,
     * or the capture thread fails.
     */
    private boolean isCapturing;

    /**
     * Request code that lets the define dialog report back to this fragment as its target.
     */
    private static final int DEFINE_CAPTURE_REQUEST = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Butter Knife binds the annotated views; the Unbinder is released in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Every camera start or stop runs on this thread, because setCameraState blocks it until
        // the camera callback fires.
        cameraThread = new HandlerThread("CS:CameraFragmentWorker");
        cameraThread.start();

        cameraStateHandler = new Handler(cameraThread.getLooper());
        cameraWaitHandler = new Handler(Looper.getMainLooper());
        focusHandler = new Handler(Looper.getMainLooper());

        // Fresh per view, so a capture in flight in an earlier view does not leave the new shutter
        // blocked.
        isCapturing = false;

        rightCameraToggleFlash.setSelected(true);

        // Fades the zoom bar from 0.4 alpha to 0 over 300 ms. setFillAfter keeps it hidden after
        // the animation ends.
        final Runnable hideFocusBar = () -> {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);
            rightCameraFocusContainer.startAnimation(alphaAnimation);
        };

        // The viewfinder margin depends on measured heights, so positioning waits for the first
        // pass with a non-zero height. The listener then removes itself, and a layout-change
        // listener handles later resizes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getHeight() != 0) {
                    positionViewfinder();
                    rightCameraViewFinder.requestLayout();
                    view.addOnLayoutChangeListener((layoutView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                        positionViewfinder();
                    });
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        cameraSurface.addCameraKitListener(new CameraKitEventListener() {
            @Override
            public void onEvent(CameraKitEvent cameraKitEvent) {
                switch(cameraKitEvent.getType()) {
                    // The dialog is presented when the shutter fires, not when the image is ready.
                    // The image path reaches it later through receiveImagePath in onImage, and
                    // hasPresented stops a second presentation.
                    case "CKCameraShutterEvent":
                        if(definingCaptureDialog != null && !definingCaptureDialog.hasPresented()) {
                            FragmentActivity activity = getActivity();

                            if(activity != null) {
                                definingCaptureDialog.present(
                                        activity.getSupportFragmentManager(),
                                        "dialog_define_capture"
                                );
                            }
                        }

                        break;
                    case "CKZoomChangedEvent":
                        Bundle data = cameraKitEvent.getData();

                        // Zoom changes marked internal are skipped, so the bar appears only for
                        // zoom the user caused.
                        if(data.getBoolean("internal")) {
                            return;
                        }

                        float zoomValue = data.getFloat("zoom");
                        float zoomMax = data.getFloat("maxZoom");

                        // Maps zoom onto 0..1 for the bar height: for example zoom 2.5 with
                        // maxZoom 4 gives (2.5 - 1) / (4 - 1) = 0.5, a bar half the container
                        // height.
                        zoomValue = (zoomValue - 1f) / (zoomMax - 1f);

                        // Cancelling the pending fade and reposting it below makes repeated zoom
                        // gestures keep the bar visible until 700 ms after the last one.
                        focusHandler.removeCallbacks(hideFocusBar);

                        rightCameraFocusContainer.clearAnimation();
                        rightCameraFocusContainer.setAlpha(0.4f);


                        ((PercentRelativeLayout.LayoutParams)rightCameraFocusBar.getLayoutParams())
                                .getPercentLayoutInfo().heightPercent = zoomValue;
                        rightCameraFocusBar.requestLayout();

                        focusHandler.postDelayed(hideFocusBar, 700);
                        break;
                }
            }

            @Override
            public void onError(CameraKitError cameraKitError) {
                Throwable throwable = cameraKitError.getThrowable();
                // Only out-of-memory and I/O failures reset the capture to IDLE, which re-enables
                // the shutter and requests the camera back ON; other errors are ignored here.
                if(throwable instanceof OutOfMemoryError || throwable instanceof IOException) {
                    setCaptureProgressState(CaptureProgressState.IDLE, null, null, false, null);

                    ChopshopUtils.reportException(throwable);
                }
            }

            @Override
            public void onImage(CameraKitImage cameraKitImage) {
                // JPEG saving runs off the main thread; results go back through runOnUiThread.
                new Thread(() -> {
                    byte[] imageBytes = cameraKitImage.getJpeg();

                    pendingExifParcel = ExifParcel.fromMetadata(cameraKitImage.getMetadata());
                    // Camera shots clear the size and crop values a gallery import may have left,
                    // so onDefineCapture falls back to the capture size.
                    pendingImageWidth = 0;
                    pendingImageHeight = 0;
                    pendingImageWasCropped = false;

                    String savedPath;

                    if(imageBytes != null) {
                        savedPath = ImageProcessor.save(getContext(), imageBytes);
                    } else {
                        // A null JPEG is passed on as the literal path "FAILURE", not as null.
                        savedPath = "FAILURE";
                    }

                    Activity activity = getActivity();

                    if(activity != null) {
                        activity.runOnUiThread(() -> {
                            // If the dialog was cleared by CANCELLED, this goes to IDLE instead.
                            // That re-enables the shutter and restarts the camera after a cancel
                            // that came mid-capture.
                            if(definingCaptureDialog != null) {
                                definingCaptureDialog.receiveImagePath(null, savedPath);
                            } else {
                                setCaptureProgressState(CaptureProgressState.IDLE, null, savedPath, false, null);
                            }

                            isCapturing = false;
                        });
                    }
                }).start();
            }

            @Override
            public void onVideo(CameraKitVideo cameraKitVideo) {
                //noop
            }
        });

        View shadowView = view.findViewById(R.id.rightCameraShadowMult);

        Paint postShadePaint = new Paint();

        // With a hardware layer drawn through a MULTIPLY transfer mode, this view darkens the
        // preview under it by multiplying rather than covering it.
        postShadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        shadowView.setLayerType(View.LAYER_TYPE_HARDWARE, postShadePaint);

        ((BitmapDrawable)view.findViewById(R.id.rightCameraRepeatUpper).getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        ((BitmapDrawable)view.findViewById(R.id.rightCameraRepeatLower).getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        return view;
    }

    /**
     * Centres the viewfinder in the space above the controls, plus 8.5 dp. For example, root 2000
     * px, controls 500 px, 8.5 dp at density 3 cast to 25 px, viewfinder 1000 px gives (2000 - 500
     * + 25 - 1000) / 2 = 262 px of top margin.
     */
    private void positionViewfinder() {
        View rootView = getView();

        if(rootView != null) {
            int viewfinderHeightDelta = rootView.getHeight();
            viewfinderHeightDelta -= rootView.findViewById(R.id.rightCameraControls).getHeight();

            if(getContext() != null) {
                viewfinderHeightDelta += (int)DimensionHelper.dpToPx(getContext(), 8.5f);
                viewfinderHeightDelta -= rightCameraViewFinder.getHeight();
                viewfinderHeightDelta = viewfinderHeightDelta / 2;

                ConstraintLayout.LayoutParams viewfinderLayoutParams = (ConstraintLayout.LayoutParams) rightCameraViewFinder.getLayoutParams();
                // Only the layout params change here; the first call in onCreateView is followed
                // by requestLayout to apply them.
                viewfinderLayoutParams.setMargins(0, viewfinderHeightDelta, 0, 0);

                ConstraintLayout.LayoutParams captureHintLayoutParams = (ConstraintLayout.LayoutParams) rightCameraCaptureHint.getLayoutParams();

                // If the gap above the viewfinder is smaller than the hint, the hint is pinned
                // inside the viewfinder's top edge; otherwise it sits just above the viewfinder.
                if(viewfinderHeightDelta < rightCameraCaptureHint.getHeight()) {
                    captureHintLayoutParams.bottomToTop = View.NO_ID;
                    captureHintLayoutParams.topToTop = R.id.rightCameraViewfinder;
                } else {
                    captureHintLayoutParams.topToTop = View.NO_ID;
                    captureHintLayoutParams.bottomToTop = R.id.rightCameraViewfinder;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops any pending fade so it does not run against views that are about to be unbound.
        focusHandler.removeCallbacksAndMessages(null);

        // quitSafely lets state changes already queued on the worker finish before the looper
        // stops.
        cameraThread.quitSafely();

        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Acts only at TRIM_MEMORY_COMPLETE or higher and on API levels below Android O.
     */
    public void onTrimMemory(int level) {
        if(level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cameraSurface.prepareForMemoryTrim();
        }
    }

    public void onPermissionGranted(String permission) {
        switch(permission) {
            case Manifest.permission.CAMERA:
                // A visible fragment starts the camera from OFF. A hidden one asks for WAKE_TO_ON,
                // which has an effect only if the camera is SLEEPING.
                setCameraState(getUserVisibleHint() ? CameraState.ON : CameraState.WAKE_TO_ON, "PermissionsGrant");
                rightCameraCaptureHint.setVisibility(View.VISIBLE);
                rightCameraPermissionsHint.setVisibility(View.GONE);
                break;

            default: break;
        }
    }

    /**
     * Only the posting is synchronized; the transition itself runs later on cameraThread.
     * Permission and view checks run at that time, so a request queued while CAMERA is not granted
     * is dropped, not retried.
     */
    public synchronized void setCameraState(CameraState newState, final String reason) {
        cameraStateHandler.post(() -> {
            if(!hasCameraPermissions(false)) {
                return;
            }

            if(cameraSurface == null) {
                return;
            }

            CameraState oldState = this.cameraState;

            // The latch holds the worker until the start or stop callback fires. The next queued
            // request therefore sees a camera that has finished its last transition. Paths that
            // change nothing count down at once.
            final CountDownLatch latch = new CountDownLatch(1);
            long start = System.nanoTime();

            switch(newState) {
                case ON:
                    if(cameraState == CameraState.OFF) {
                        cameraState = CameraState.ON;
                        cameraSurface.start(latch::countDown);
                    } else {
                        latch.countDown();
                    }

                    break;

                case OFF:
                    if(cameraState == CameraState.ON) {
                        cameraState = CameraState.OFF;
                        cameraSurface.stop(latch::countDown);
                    } else {
                        latch.countDown();
                    }

                    break;

                case SLEEPING:
                    if(cameraState == CameraState.ON) {
                        cameraState = CameraState.SLEEPING;
                        cameraSurface.stop(latch::countDown);
                    } else {
                        latch.countDown();
                    }

                    break;

                case WAKE_TO_ON:
                    if(cameraState == CameraState.SLEEPING) {
                        cameraState = CameraState.ON;
                        cameraSurface.start(latch::countDown);
                    } else {
                        latch.countDown();
                    }

                    break;

                // SLEEP_TO_OFF and OFF-to-OFF style requests change nothing here, but still reach
                // the auto-off scheduling below.
                default:
                    latch.countDown();
                    break;
            }

            try {
                latch.await();
            } catch(InterruptedException e) {
                ChopshopUtils.reportException(e);
            }

            long end = System.nanoTime();

            // Elapsed nanoseconds become milliseconds: 250,000,000 ns logs as 250ms.
            Log.e(TAG, String.format(Locale.UK, "Request to %s from %s for %s. Took %dms", newState, oldState, reason, (int)((end - start) / 1000000)));

            // Whenever the camera is left ON, the earlier auto-off timer is replaced. After 15
            // seconds the camera is turned OFF if the fragment is still attached but not
            // user-visible. informBecomingInvisible relies on this to turn the camera off later.
            if(cameraState == CameraState.ON || cameraState == CameraState.SLEEP_TO_OFF) {
                cameraWaitHandler.removeCallbacksAndMessages(null);
                cameraWaitHandler.postDelayed(() -> {
                    if(!getUserVisibleHint() && isAdded() && !isRemoving()) {
                        setCameraState(CameraState.OFF, "Sleeper[" + reason + "]");
                    }
                }, 15000);
            }
        });
    }

    /**
     * Returns false whenever the camera can't be used. When fromCall is set, it also requests
     * CAMERA with INTERACTIVE_PERMISSION_REQUEST. The press that asked still ends here, and the result comes back in
     * onRequestPermissionsResult.
     */
    private boolean hasCameraPermissions(boolean fromCall) {
        Activity activity = getActivity();

        if(activity == null) {
            return false;
        }

        if(!PermissionsHelper.canTakePhoto(activity)) {
            if (fromCall && PermissionsHelper.environmentRequiresGrantedPermissionForAction(activity, PermissionsHelper.Action.TAKE_PHOTO)) {
                PermissionUtil.hasReviewedInteractivePermission(activity, Manifest.permission.CAMERA);
                activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

                requestPermissions(new String[]{ Manifest.permission.CAMERA }, Chopshop.INTERACTIVE_PERMISSION_REQUEST);
            }

            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            // INTERACTIVE_PERMISSION_REQUEST matches the request in hasCameraPermissions.
            case Chopshop.INTERACTIVE_PERMISSION_REQUEST:
                // i indexes grantResults in step with the permissions array.
                int i = 0;
                for(String permission : permissions) {
                    boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                    if(isGranted) {
                        GameActivity activity = (GameActivity)getActivity();

                        if(activity != null) {
                            activity.onInteractivePermissionGranted(this, permission);
                        }

                        onPermissionGranted(permission);
                    } else {
                        // A denial shows the blocked dialog on the child fragment manager, added
                        // to the back stack so Back closes it.
                        PermissionsBlockedDialogFragment.newInstance(permission)
                            .show(getChildFragmentManager().beginTransaction().addToBackStack(null),
                                "permissions_blocked_dialog");
                    }

                    // Marked as reviewed whether the permission was granted or denied.
                    PermissionUtil.setReviewedInteractivePermission(getContext(), permission);
                    i++;
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On resume the camera starts only if the fragment is user-visible; hidden fragments wait
        // for informBecomingVisible.
        if(isAdded() && !isRemoving() && getUserVisibleHint()) {
            setCameraState(CameraState.ON, "OnResume");
        }

        boolean hasPermissions = hasCameraPermissions(false);

        // INVISIBLE rather than GONE keeps both hints' layout space, which positionViewfinder
        // measures against.
        rightCameraCaptureHint.setVisibility(hasPermissions ? View.VISIBLE : View.INVISIBLE);
        rightCameraPermissionsHint.setVisibility(hasPermissions ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        // The OFF request is queued before super.onPause. It takes effect on the worker thread,
        // not before this method returns.
        setCameraState(CameraState.OFF, "OnPause");

        super.onPause();
    }

    @OnClick(R.id.rightCameraGallery)
    public void onGalleryPressed() {
        PlayerState playerState = PlayerState.getInstance();

        // Any CAPTURE_ANY restriction blocks gallery imports. allowCamera only chooses the
        // message, which mentions the gallery when the camera is still allowed.
        PlayerRestriction captureRestriction =
                playerState.getFurthestRestrictionMatching((r) -> r.type == PlayerRestriction.Type.CAPTURE_ANY);

        if(captureRestriction != null) {
            int textId =
                    captureRestriction.allowCamera ? R.string.restriction_capture_full_gallery : R.string.restriction_capture_full;

            String formattedDate = PlayerRestriction.formatEndDateForUi(captureRestriction.endDate);

            ChopshopUtils.makeToast(
                getContext(),
                getString(textId, formattedDate),
                Toast.LENGTH_SHORT
            );

            return;
        }

        Activity activity = getActivity();
        PlayerState state = PlayerState.getInstance();

        if(activity != null) {
            List<Garage> onlineGarages = GarageState.getInstance().getGarages();

            int queueSize = ((GameActivity)activity).uploadQueue.getPendingSize();
            boolean garagesCapped = true;
            boolean heatCapped = false;

            int totalGarageSpace = 0;

            // Free space is summed over garages that have not expired. Pending uploads are then
            // subtracted: for example 3 + 2 free slots with 5 queued gives 0, so garages count as
            // full.
            for(Garage garage : onlineGarages) {
                if(!garage.isExpired()) {
                    totalGarageSpace += garage.getAvailableSpace();
                }
            }

            garagesCapped = totalGarageSpace - queueSize <= 0;

            if(state.getHeatValue(((GameActivity)activity).uploadQueue) >= state.getMaxHeatValue()) {
                heatCapped = true;
            }

            if(!garagesCapped && !heatCapped) {
                // The camera sleeps while the picker is open. CAPTURE_PICK_GALLERY is handled in
                // onActivityResult, which wakes it again.
                setCameraState(CameraState.SLEEPING, "OnGalleryPressed");

                Intent getImage = ChopshopUtils.getPickImageChooserIntent(activity, "Select Source", true);
                startActivityForResult(getImage, Chopshop.CAPTURE_PICK_GALLERY);
            } else {
                // With no image, the dialog gets the full-garage and heat flags in its arguments
                // instead of a picker being opened.
                DefineCaptureDialogFragment dialog = DefineCaptureDialogFragment.newInstance(null, null, null, null);

                Bundle args = new Bundle();

                args.putBoolean("garagesFull", garagesCapped);
                args.putBoolean("heatFull", heatCapped);

                dialog.setArguments(args);
                dialog.show(((GameActivity)activity).getSupportFragmentManager(), "dialog_define_capture");
            }
        }
    }

    @OnClick(R.id.claimCaptureBtn)
    protected void onClaimTutorialCaptureButtonClicked() {
        claimCaptureBox.setVisibility(View.GONE);

        // A tutorial capture skips the camera: DEFINING is set with the tutorial capture and no
        // image paths.
        setCaptureProgressState(
            CaptureProgressState.DEFINING,
            null,
            null,
            false,
            TutorialState.getInstance().getTutorialCapture()
        );

        // setCaptureProgressState creates the dialog through runOnUiThread. Called on the main
        // thread, that runs at once, so the dialog exists here.
        if(definingCaptureDialog != null && !definingCaptureDialog.hasPresented()) {
            FragmentActivity activity = getActivity();

            if(activity != null) {
                definingCaptureDialog.present(
                    activity.getSupportFragmentManager(),
                    "dialog_define_capture"
                );
            }
        }
    }

    @OnClick(R.id.tcbDismiss)
    protected void onClaimTutorialCaptureDismissButtonClicked() {
        claimCaptureBox.setVisibility(View.GONE);
    }

    @OnClick(R.id.rightCameraTakePhoto)
    public void onShutterButtonPressed(ImageButton button) {
        // Passing true also requests CAMERA when it is missing, so the first press can prompt for
        // the permission.
        if(!hasCameraPermissions(true)) {
            return;
        }

        if(!button.isEnabled()) {
            return;
        }

        PlayerRestriction captureRestriction =
                PlayerState.getInstance().getFurthestRestrictionMatching((r) -> r.type == PlayerRestriction.Type.CAPTURE_ANY && !r.allowCamera);

        if(captureRestriction != null) {
            int textId =
                    captureRestriction.allowCamera ? R.string.restriction_capture_full_gallery : R.string.restriction_capture_full;

            String formattedDate = PlayerRestriction.formatEndDateForUi(captureRestriction.endDate);

            ChopshopUtils.makeToast(
                getContext(),
                getString(textId, formattedDate),
                Toast.LENGTH_SHORT
            );

            return;
        }

        // CAPTURING disables the shutter, and the isEnabled check above then ignores repeat
        // presses until IDLE.
        setCaptureProgressState(CaptureProgressState.CAPTURING, null, null, false, null);

        // captureImage runs off the main thread. DEFINING is set right after it, and its dialog is
        // later presented by the shutter event.
        new Thread(() -> {
            try {
                CameraFragment.this.isCapturing = true;

                takePhoto();

                setCaptureProgressState(CaptureProgressState.DEFINING, null, null, false, null);
            } catch(RuntimeException ex) {
                ex.printStackTrace();
                CameraFragment.this.isCapturing = false;

                setCaptureProgressState(CaptureProgressState.IDLE, null, null, false, null);
            }
        }).start();
    }

    /**
     * Captures an image, cropped to the area shown in the viewfinder.
     */
    private void takePhoto() {
        Context context = getContext();

        if(context == null) {
            return;
        }

        // The single operation receives the captured bitmap and crops it using the preview and
        // capture sizes. This makes the saved image match the on-screen viewfinder area.
        List<CameraKitOperation> ops = Collections.singletonList(operatorBitmap -> {
            ImageProcessor.applyViewfinderCropToOperator(
                context, operatorBitmap,
                cameraSurface,
                rightCameraViewFinder,
                cameraSurface.getPreviewSize(),
                cameraSurface.getCaptureSize());
        });

        cameraSurface.captureImage(ops);
    }

    /**
     * Every change is posted to the UI thread, and with no activity it is dropped. The
     * pendingImagePath parameter shadows the field of the same name.
     */
    private void setCaptureProgressState(final CaptureProgressState state, final String pendingImagePath, String imagePath, Boolean isLoadedFromGallery, TutorialState.TutorialCapture tutorialCapture) {
        Activity activity = getActivity();

        if(activity != null) {
            activity.runOnUiThread(() -> {
                switch(state) {
                    case IDLE:
                        definingCaptureDialog = null;
                        rightCameraTakePhoto.setEnabled(true);

                        // IDLE also restarts the camera unless the fragment is detached or being
                        // removed.
                        if(isAdded() && !isRemoving()) {
                            setCameraState(CameraState.ON, "DefineCancelled");
                        }

                        break;

                    case CAPTURING:
                        rightCameraTakePhoto.setEnabled(false);
                        break;

                    case DEFINING:
                        definingCaptureDialog = DefineCaptureDialogFragment.newInstance(
                                    pendingImagePath,
                                    imagePath,
                                    isLoadedFromGallery,
                                    tutorialCapture
                            );

                        // Makes this fragment the dialog's target, so the define and cancel
                        // callbacks arrive here.
                        definingCaptureDialog.setTargetFragment(this, DEFINE_CAPTURE_REQUEST);
                        break;

                    case CANCELLED:
                        definingCaptureDialog = null;
                        break;
                }
            });
        }
    }

    @OnClick(R.id.rightCameraToggleFlash)
    public void onToggleFlashPressed() {
        // Switches between passing 0 and 2 to the camera view and keeps the button's selected
        // state in step.
        if(mFlashEnabled) {
            cameraSurface.setFlash(0);
            mFlashEnabled = false;
        } else {
            cameraSurface.setFlash(2);
            mFlashEnabled = true;
        }

        rightCameraToggleFlash.setSelected(mFlashEnabled);
    }

    private void handleClaimTutorialCapture(TutorialState.TutorialCapture cap) {
        GameActivity activity = (GameActivity)getActivity();

        if(activity == null) {
            return;
        }

        // Cleared before the request, so the claim box stays hidden while it runs; a failed
        // request sets it back.
        TutorialState.getInstance().setMayClaimTutorialCapture(false);

        TutorialService.claimTutorialCapture(activity, new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean success, int statusCode, JSONObject json) {
                super.onDone(success, statusCode, json);

                // Only a reply with vehicle_name shows the toast and switches tab, on the UI
                // thread because network callbacks may come from another thread.
                if(json.has("vehicle_name")) {
                    try {
                        String vehicleName = json.getString("vehicle_name");

                        activity.runOnUiThread(() -> {
                            ChopshopUtils.makeToast(
                                activity,
                                "Your " + vehicleName + " has been added to your garage.",
                                Toast.LENGTH_SHORT
                            );

                            activity.setSelectedTab(2, true);
                        });
                    } catch(JSONException e) {
                        ChopshopUtils.reportException(e);
                    }
                }

                if(!success) {
                    TutorialState.getInstance().setMayClaimTutorialCapture(true);
                }
            }
        });
    }

    @Override
    public void onDefineCapture(boolean isFromGallery, TutorialState.TutorialCapture tutCap, String pendingPath, String capPath, int makeID, int modelID, String license, String flavourText) {
        // Returning to IDLE first re-enables the shutter and restarts the camera, whatever happens
        // with the capture below.
        this.setCaptureProgressState(CaptureProgressState.IDLE, pendingPath, capPath, isFromGallery, tutCap);

        GameActivity activity = (GameActivity)getActivity();

        if(activity == null) {
            return;
        }

        // Tutorial captures are claimed from the server and never enter the upload queue.
        if(tutCap != null) {
            handleClaimTutorialCapture(tutCap);
            return;
        }

        Size previewSize = cameraSurface.getCaptureSize();

        if(previewSize == null) {
            previewSize = new Size(0, 0);
        }

        // Gallery imports keep the bounds decoded in onActivityResult. Camera shots with no
        // recorded size use the capture size, or 0x0 if the camera gives none.
        if(!isFromGallery && (pendingImageWidth == 0 || pendingImageHeight == 0)) {
            pendingImageWidth = previewSize.getWidth();
            pendingImageHeight = previewSize.getHeight();
        }

        Size selectSize = new Size(pendingImageWidth, pendingImageHeight);

        UploadQueueItem uploadQueueItem = new UploadQueueItem(
            isFromGallery,
            pendingImageWasCropped,
            UUID.randomUUID(),
            pendingPath,
            capPath,
            makeID,
            modelID,
            license,
            flavourText,
            previewSize,
            selectSize
        );

        // EXIF data is attached to this item only and then cleared, so it cannot be reused for a
        // later capture.
        if(pendingExifParcel != null) {
            uploadQueueItem.setExifParcel(pendingExifParcel);
            pendingExifParcel = null;
        }

        // Reset so the next camera shot does not inherit this capture's size.
        pendingImageWidth = 0;
        pendingImageHeight = 0;
        activity.uploadQueue.addToQueue(uploadQueueItem);

        // Heat has to be recomputed now that the queue holds another item.
        PlayerState.getInstance().invalidateHeat();

        activity.setSelectedTab(2, false);

        ConcurrentHashMap<String, ServerAchievement> achievements = PlayerState.getInstance().getAchievements();

        // When the server has no learner achievement record, it is unlocked through Play Games if
        // signed in, and the unlock is logged to both analytics loggers.
        if( achievements == null || achievements.get("learner") == null) {
            GameActivity gameActivity = (GameActivity)getActivity();

            if(gameActivity != null) {
                GoogleSignInAccount signInAcct = gameActivity.getSignedInAccount();

                if(signInAcct != null) {
                    AchievementsClient achievementsClient =
                            Games.getAchievementsClient(gameActivity, signInAcct);

                    achievementsClient.unlock(getString(R.string.achievement_learner_id));
                }
            }

            Bundle fbEventParameters = new Bundle();
            fbEventParameters.putString("fb_description", "learner");

            activity.getFbAppEventsLogger().logEvent(
                    "fb_mobile_achievement_unlocked",
                    fbEventParameters
            );

            Bundle firebaseEventParameters = new Bundle();
            firebaseEventParameters.putString("achievement_id", "learner");

            activity.getFirebaseAnalytics().logEvent(
                    "unlock_achievement",
                    firebaseEventParameters
            );
        }
    }

    @Override
    public void onDefineCancelled(String imagePath) {
        // While a photo is still being processed, CANCELLED leaves the shutter disabled and lets
        // onImage finish with IDLE. Otherwise IDLE is applied at once.
        setCaptureProgressState(this.isCapturing ? CaptureProgressState.CANCELLED : CaptureProgressState.IDLE, null, imagePath, null, null);
        this.checkTutorialBoxDisplay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        switch(requestCode) {
            case Chopshop.CAPTURE_PICK_GALLERY:
                if(resultCode == Activity.RESULT_OK) {
                    Context context = getContext();

                    if(context == null) {
                        break;
                    }

                    pendingImageWasCropped = false;

                    // result is read without a null check on this path.
                    Uri imageUri = result.getData();

                    if(imageUri == null) {
                        ChopshopUtils.makeToast(
                            context,
                            "Could not open selected photo. Please try again.",
                            Toast.LENGTH_SHORT
                        );

                        setCameraState(CameraState.WAKE_TO_ON, "OnPickImageFailed");
                        break;
                    }

                    // Opens a square crop with full quality, no initial padding, and flipping and
                    // rotation disabled. Its result comes back below under the crop request code.
                    CropImage
                        .activity(imageUri)
                        .setAspectRatio(1, 1)
                        .setOutputCompressQuality(100)
                        .setInitialCropWindowPaddingRatio(0)
                        .setAllowFlipping(false)
                        .setAllowRotation(false)
                        .setAllowCounterRotation(false)
                        .start(getContext(), this);

                    try {
                        // EXIF is read from the original Uri; a read failure leaves no EXIF, and
                        // the import goes on.
                        pendingExifParcel = ExifParcel.fromUri(context, imageUri);
                    } catch (IOException e) {
                        pendingExifParcel = null;
                    }

                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels.
                        // This gives the original size that the crop result is compared against.
                        opts.inJustDecodeBounds = true;

                        InputStream stream =
                                getContext().getContentResolver().openInputStream(imageUri);

                        if(stream != null) {
                            try {
                                BitmapFactory.decodeStream(stream, null, opts);
                            } finally {
                                stream.close();
                            }
                        }

                        // These fields are set after the crop activity starts, but they are read
                        // only when its result arrives.
                        pendingImagePath = imageUri.toString();
                        pendingImageWidth = opts.outWidth;
                        pendingImageHeight = opts.outHeight;
                    } catch(Exception ex) {
                        ChopshopUtils.reportException(ex);
                    }
                } else {
                    setCameraState(CameraState.WAKE_TO_ON, "OnPickImageCancelled");
                }

                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);

                if(resultCode == Activity.RESULT_OK) {
                    // Marked as cropped when the crop differs from the original size. For example,
                    // a 4000x3000 image cropped to 3000x3000 has a different width, so the flag is
                    // true.
                    pendingImageWasCropped = cropResult.getCropRect().height() != pendingImageHeight
                            || cropResult.getCropRect().width() != pendingImageWidth;

                    // The original Uri goes to the dialog as the pending path, and the cropped
                    // file as the capture path.
                    setCaptureProgressState(CaptureProgressState.DEFINING,
                            pendingImagePath,
                            cropResult.getUri().getPath(),
                            true,
                            null
                    );

                    if(definingCaptureDialog != null && !definingCaptureDialog.hasPresented()) {
                        FragmentActivity activity = getActivity();

                        if(activity != null) {
                            definingCaptureDialog.present(
                                    activity.getSupportFragmentManager(),
                                    "dialog_define_capture"
                            );
                        }
                    }
                } else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception cropException = cropResult.getError();

                    if(cropException != null) {
                        ChopshopUtils.reportException(cropException);
                    }
                }

                // Runs for every crop result. WAKE_TO_ON restarts only a camera put to SLEEPING by
                // onGalleryPressed.
                setCameraState(CameraState.WAKE_TO_ON, "OnImageCropped");

                break;
        }
    }

    public void informMayBecomeVisible() {
        // Reads cameraState on the calling thread. If the camera is already ON, no request is
        // queued, so the auto-off timer is not rearmed.
        if(this.cameraState != CameraState.ON) {
            setCameraState(CameraState.ON, "InformMayBecomeVisible");
        }
    }

    public void informBecomingVisible() {
        // Requested unconditionally, so even an already-running camera gets a fresh auto-off
        // check.
        setCameraState(CameraState.ON, "InformVisible");
        this.checkTutorialBoxDisplay();
    }

    public void informBecomingInvisible() {
        // Changes no camera state itself. While the camera is ON it restarts the 15-second timer,
        // which turns the camera off if the fragment is still hidden.
        setCameraState(CameraState.SLEEP_TO_OFF, "InformBecomingInvisible");
    }

    private void checkTutorialBoxDisplay() {
        // Visibility follows the shared tutorial flag, which handleClaimTutorialCapture clears and
        // may set again.
        claimCaptureBox.setVisibility(TutorialState.getInstance().mayClaimTutorialCapture() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        return false;
    }
}
