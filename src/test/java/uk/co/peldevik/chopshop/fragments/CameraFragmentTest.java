/*
 * Robolectric tests drive GameActivity through the Camera tab: the viewfinder and its controls,
 * camera permission, the gallery and crop path, the define-capture dialog, uploads and retries,
 * capture restrictions, full garages and the learner achievement. Each test gets the game server
 * before it runs, builds the activity, signs in or lets a stored token sign in, and then opens the
 * tab with toCameraTab. The define dialog is reached by tag through defineMakeAndBody or
 * awaitDefineDialog. Results are read from the camera fragment's log tag, the activity's upload
 * queue, the requests the server records, and the GarageState and PlayerState singletons. When a
 * test grants camera permission, it does so before building the activity.
 */
package uk.co.peldevik.chopshop.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.percentlayout.widget.PercentRelativeLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.GameServer;
import stubs.server.Json;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.definecapture.DefineCaptureBodyFragment;
import uk.co.peldevik.chopshop.fragments.definecapture.DefineCaptureDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.InventoryFragmentTest;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * Server the app talks to, fetched again before each test.
     */
    private GameServer server;

    @Before
    public void pointAtServer() {
        server = AppDriver.server();
    }

    /** Signs in a new guest and opens the Camera tab. */
    private static CameraFragment openCameraTab(GameActivity activity) {
        AppDriver.signInAsGuest(activity, "Snapper");
        return toCameraTab(activity);
    }

    /** Waits for setup, skips the first start's onboarding and taps the Camera tab. */
    private static CameraFragment toCameraTab(GameActivity activity) {
        // Tab index 3 is the Camera tab, and index 2 is Home further down. The wait ends only when
        // the pager has made the camera fragment its visible page.
        AppDriver.awaitSetup(activity);
        AppDriver.tapTab(activity, 3);
        AppDriver.idleUntil("the camera tab", () -> activity.getCameraFragment() != null && activity.getCameraFragment().getUserVisibleHint());
        return activity.getCameraFragment();
    }

    @Test
    public void cameraTabShowsTheViewfinderTogglesFlashAndStopsAfterLeaving() {
        // Granted before the activity is built, so the fragment already holds the permission when
        // it first checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            View view = openCameraTab(activity).getView();
            assertTrue(view.findViewById(R.id.rightCameraSurface).isShown());
            assertEquals(View.VISIBLE, view.findViewById(R.id.rightCameraCaptureHint).getVisibility());
            assertEquals(View.INVISIBLE, view.findViewById(R.id.rightCameraPermissionsHint).getVisibility());
            // Each control is scrolled into view before the tappable check, so a control lying
            // below the fold still counts.
            for (int id : new int[] {R.id.rightCameraGallery, R.id.rightCameraTakePhoto, R.id.rightCameraToggleFlash}) {
                AppDriver.scrollTo(view.findViewById(id));
                AppDriver.checkTappable(view.findViewById(id));
            }
            // The fragment logs each state change. This waits until the change from OFF to ON that
            // follows becoming visible is logged.
            AppDriver.idleUntil("the camera on", () -> cameraLog().contains("Request to ON from OFF for InformVisible"));
            // The viewfinder's square is drawn where the viewfinder lies: an outline seen on light and dark, clear inside.
            View brackets = view.findViewById(R.id.rightCameraViewfinderBrackets);
            GradientDrawable square = (GradientDrawable) brackets.getBackground();
            // A null colour means no fill was set on the square, so the inside stays clear and
            // only the stroke is drawn.
            assertNull(square.getColor());
            assertTrue(shadowOf(square).getStrokeWidth() > 0);
            // A contrast ratio of 3 or more against both pure white and pure black keeps the
            // outline visible over any preview.
            assertTrue(InventoryFragmentTest.contrast(shadowOf(square).getStrokeColor(), Color.WHITE) >= 3
                && InventoryFragmentTest.contrast(shadowOf(square).getStrokeColor(), Color.BLACK) >= 3);
            assertTrue(brackets.getWidth() > 0);
            // The brackets' on-screen rectangle must match the viewfinder's exactly, not merely
            // overlap it.
            assertEquals(AppDriver.onScreen(view.findViewById(R.id.rightCameraViewfinder)), AppDriver.onScreen(brackets));
            // Each control carries its word, readable in each state it shows; the shutter's ring shows over a light preview.
            TextView gallery = (TextView) ((ViewGroup) view.findViewById(R.id.rightCameraGallery)).getChildAt(1);
            assertEquals("Gallery", gallery.getText().toString());
            InventoryFragmentTest.readableOn(gallery, InventoryFragmentTest.backgroundColour(view.findViewById(R.id.rightCameraGallery)));
            ImageButton shutter = AppDriver.drawnAndNamed(view.findViewById(R.id.rightCameraTakePhoto), "Shutter");
            // getCurrent gives the layer the state list has chosen for the shutter's current
            // state. That layer's ring must stand out against white.
            assertTrue(InventoryFragmentTest.contrast(shadowOf((GradientDrawable) shutter.getBackground().getCurrent()).getStrokeColor(), Color.WHITE) >= 3);
            // Each call returns the background for one state. The Set check below has size 3 only
            // when enabled, pressed and disabled all differ, so two equal backgrounds leave a set
            // of 2 and fail.
            int enabled = wordReads(shutter, "enabled");
            shutter.setPressed(true);
            int pressed = wordReads(shutter, "pressed");
            shutter.setPressed(false);
            // Pressed is cleared first, so the disabled reading is not mixed with pressed.
            shutter.setEnabled(false);
            int disabled = wordReads(shutter, "disabled");
            shutter.setEnabled(true);
            assertEquals(3, Set.of(enabled, pressed, disabled).size());

            // Flash starts selected, meaning on. The first tap turns it off and its background
            // must change. The looper is drained before the second tap, so work posted by the
            // first tap has run by then.
            ImageButton flash = AppDriver.drawnAndNamed(view.findViewById(R.id.rightCameraToggleFlash), "Flash");
            int on = wordReads(flash, "on");
            AppDriver.tap(flash);
            assertFalse(flash.isSelected());
            assertTrue(on != wordReads(flash, "off"));
            shadowOf(Looper.getMainLooper()).idle();
            AppDriver.tap(flash);
            assertTrue(flash.isSelected());

            // The pinch makes the zoom controls appear. Their container is expected at alpha 0.4,
            // and the bar must have been given a height share of its parent.
            pinchOut(view.findViewById(R.id.rightCameraSurface));
            View zoomBar = view.findViewById(R.id.rightCameraFocusBar);
            assertEquals(0.4f, view.findViewById(R.id.rightCameraFocusContainer).getAlpha(), 0f);
            assertTrue(((PercentRelativeLayout.LayoutParams) zoomBar.getLayoutParams()).getPercentLayoutInfo().heightPercent > 0f);

            // Moving to Home hides the camera. The wait below checks for the OFF request that the
            // sleep timer makes.
            AppDriver.tapTab(activity, 2);
            // The camera's thread sets the sleep, whose timer turns it off 15 s later: the clock moves on a second at a time.
            AppDriver.idleUntil("the camera off", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return cameraLog().contains("Request to OFF from ON for Sleeper[InformBecomingInvisible]");
            });
        }
    }

    /** The image button's word (its picture, tinted) reads on its background in the state it is in; gives the background's colour. */
    private static int wordReads(ImageButton button, String state) {
        // Refreshes the drawable state so that a setPressed or setEnabled made just before is
        // reflected in both the tint and the background.
        button.refreshDrawableState();
        int back = InventoryFragmentTest.backgroundColour(button);
        // The icon's tint for the current state is its word colour, with 0 as the fallback when
        // the tint list has no match. The label names the button and the state for the failure
        // message.
        InventoryFragmentTest.readableOn(button.getContentDescription() + " " + state, button.getImageTintList().getColorForState(button.getDrawableState(), 0), back);
        return back;
    }

    /** Two fingers spread apart on the view. */
    private static void pinchOut(View view) {
        // Pointer 0 keeps the default id 0, and pointer 1 gets id 1, so the two fingers are told
        // apart.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // Each step holds an action, a pointer count and each finger's distance from x = 160. The
        // spread grows from 40 to 150, moving the fingers from x 120 and 200 out to 10 and 310
        // before the second finger lifts.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1, 40}, {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 40},
            {MotionEvent.ACTION_MOVE, 2, 80}, {MotionEvent.ACTION_MOVE, 2, 120}, {MotionEvent.ACTION_MOVE, 2, 150},
            {MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150}};
        // Each event is stamped 50 ms after the previous one, starting from the current uptime.
        // Both the down time and the event time use that stamp.
        long time = SystemClock.uptimeMillis();
        for (int[] step : steps) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 160 - step[2];
            at[1].x = 160 + step[2];
            at[0].y = at[1].y = 200;
            time += 50;
            // After the coordinates come meta state 0, button state 0, x and y precision 1, and
            // device id, edge flags, source and flags all 0.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], step[1], fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** Whether all of the view is in the window's sight, none of it cut off. */
    private static boolean wholeInSight(View view) {
        Rect seen = new Rect();
        // getGlobalVisibleRect is false when no part of the view shows. A visible rectangle the
        // same size as the view means nothing is clipped.
        return view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    private static String cameraLog() {
        StringBuilder log = new StringBuilder();
        // Joins every message under the fragment's log tag, one per line, so the tests can search
        // the camera's state changes as text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CS:CameraFragment")) log.append(item.msg).append('\n');
        return log.toString();
    }

    @Test
    public void photoIsDefinedQueuedAndUploadedToTheGarage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            CameraFragment camera = openCameraTab(activity);
            AppDriver.tap(camera.getView().findViewById(R.id.rightCameraTakePhoto));

            // Make tag "1" and body tag "2" are expected to give "Ford Saloon" on the confirm
            // button checked below.
            DefineCaptureDialogFragment define = defineMakeAndBody(activity, "1", "2");
            // The plate option shown first is the one the hint below it describes.
            assertEquals("Plate hidden", ((android.widget.Spinner) define.getView().findViewById(R.id.defineCaptureConfirmPrivacySpinner)).getSelectedItem());
            assertEquals("This capture will not be shared on the timeline.",
                ((android.widget.TextView) define.getView().findViewById(R.id.defineCaptureConfirmPrivacyHint)).getText().toString());
            ((android.widget.EditText) define.getView().findViewById(R.id.defineCaptureConfirmNoteTextView)).setText("Red one");
            // The confirm button says so beside the make and body, both read on it unpressed and pressed, told apart.
            ViewGroup confirm = define.getView().findViewById(R.id.defineCaptureConfirmButton);
            assertEquals("Confirm", ((TextView) confirm.getChildAt(0)).getText().toString());
            assertEquals("Ford Saloon", ((TextView) confirm.getChildAt(1)).getText().toString());
            // backs[0] holds the unpressed background and backs[1] the pressed one. In each state,
            // both labels must read on the background and lie inside the button's on-screen
            // bounds.
            int[] backs = new int[2];
            for (int pressed = 0; pressed < 2; pressed++) {
                confirm.setPressed(pressed == 1);
                backs[pressed] = InventoryFragmentTest.backgroundColour(confirm);
                for (int i = 0; i < 2; i++) {
                    InventoryFragmentTest.readableOn((TextView) confirm.getChildAt(i), backs[pressed]);
                    assertTrue(AppDriver.onScreen(confirm).contains(AppDriver.onScreen(confirm.getChildAt(i))));
                }
            }
            confirm.setPressed(false);
            assertTrue(backs[0] != backs[1]);
            AppDriver.tap(confirm);
            // A first capture ends on the hint page.
            AppDriver.idleUntil("the first-capture hint", () -> define.getView().findViewById(R.id.captureHintInfoCard).isShown());

            // After confirming, the pager is expected to be back on Home at index 2.
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.rootViewPager)).getCurrentItem());
            AppDriver.idleUntil("the upload", () -> activity.uploadQueue.getQueueNow().stream()
                .anyMatch(item -> item.getItemState() == CaptureState.UPLOADED));
            // The most recent upload request is the one this capture sent, and its form fields
            // carry the chosen metadata.
            GameServer.Request upload = last(server.requests("captures/upload_image"));
            assertEquals("1", upload.get("metadata[make]"));
            assertEquals("2", upload.get("metadata[body]"));
            assertEquals("Red one", upload.get("metadata[note]"));
            assertEquals("Plate hidden", upload.get("metadata[plate]"));
            assertTrue(upload.files.contains("file"));
            // The answer carries the garages, now with the capture under the app's uuid.
            AppDriver.idleUntil("the garage", () -> GarageState.getInstance().getAllItems().stream()
                .anyMatch(item -> item.getUuid().toString().equals(upload.get("metadata[uuid]"))));
            // The player closes the hint; once they have looked away, Home drops the finished upload strip and the car
            // shows on its garage's card.
            AppDriver.tap(define.getView().findViewById(R.id.defineCaptureWarningDismiss));
            // Leaving Home for the Camera tab and returning counts as having looked away, which
            // drops the finished upload strip.
            AppDriver.idleUntil("the define dialog closed", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture") == null);
            AppDriver.tapTab(activity, 3);
            AppDriver.tapTab(activity, 2);
            androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.garagePreviewList);
            // Each pass scrolls to the last row, because the new car may lie below the first
            // screen. The car's view is found by the capture's UUID tag.
            AppDriver.idleUntil("the car on its garage's card", () -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                View car = list.findViewWithTag(UUID.fromString(upload.get("metadata[uuid]")));
                return car != null && car.isShown();
            });
        }
    }

    @Test
    public void deniedCameraOpensTheBlockedDialogWhichLeadsToSettings() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            CameraFragment camera = openCameraTab(activity);
            // No permission was granted in this test, so the hint is visible from the start.
            assertEquals(View.VISIBLE, camera.getView().findViewById(R.id.rightCameraPermissionsHint).getVisibility());
            AppDriver.tap(camera.getView().findViewById(R.id.rightCameraTakePhoto));

            // The request is answered by calling onRequestPermissionsResult directly with a
            // denial, standing in for the system prompt.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
            AppDriver.idleUntil("the blocked dialog", () -> camera.getChildFragmentManager().findFragmentByTag("permissions_blocked_dialog") != null);
            // A denied camera must open only the blocked dialog and never the define dialog.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture"));

            AppDriver.tap(camera.getChildFragmentManager().findFragmentByTag("permissions_blocked_dialog").getView()
                .findViewById(R.id.permissionDirectGrantButton));
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // The settings intent points at this app's own details page through a package URI.
            assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        }
    }

    @Test
    public void galleryPictureIsCroppedSquareDefinedAndUploadedWithItsRawFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            CameraFragment camera = openCameraTab(activity);
            // A picker that hands back no picture says so and the viewfinder comes back on before the player picks again.
            AppDriver.tap(camera.getView().findViewById(R.id.rightCameraGallery));
            // An OK result with an empty intent carries no picture URI, and the expected outcome
            // is the toast below.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
            assertEquals("Could not open selected photo. Please try again.", ShadowToast.getTextOfLatestToast());
            AppDriver.tap(camera.getView().findViewById(R.id.rightCameraGallery));
            // Splitting on the phrase gives one more piece than the number of matches. Length 3
            // means two gallery sleeps have been logged, one for each gallery tap.
            AppDriver.idleUntil("the camera asleep again", () -> cameraLog().split("for OnGalleryPressed").length == 3);
            // The second tap must not ask to sleep a camera that is already asleep.
            assertFalse(cameraLog().contains("Request to SLEEPING from SLEEPING"));

            // The picker hands back a 400x300 picture; the crop screen returns its square centre.
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // A 400 by 300 JPEG is written to the app's cache so that a file URI can be returned
            // as the picked image.
            File picked = new File(activity.getCacheDir(), "picked.jpg");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            AppDriver.idleUntil("the crop screen", () -> true);
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Runs the crop screen on the crop request and passes its result code and intent back
            // to the game.
            try (ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup()) {
                shadowOf(activity).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
            }

            // Make tag "3" and body tag "1" are used. The confirm page is already shown when
            // defineMakeAndBody returns.
            AppDriver.tap(defineMakeAndBody(activity, "3", "1").getView().findViewById(R.id.defineCaptureConfirmButton));
            AppDriver.idleUntil("the upload", () -> activity.uploadQueue.getQueueNow().stream()
                .anyMatch(item -> item.getItemState() == CaptureState.UPLOADED));
            GameServer.Request upload = last(server.requests("captures/upload_image"));
            assertEquals("3", upload.get("metadata[make]"));
            // A gallery upload sends a part named rawFile, and the JSON attributes mark GALLERY as
            // the source.
            assertTrue(upload.files.contains("rawFile"));
            assertTrue(upload.get("attributes").contains("\"source\":\"GALLERY\""));
        }
    }

    @Test
    public void tutorialCaptureIsClaimedThroughTheDefineFlowWithItsPresetMake() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            View camera = openCameraTab(activity).getView();
            View claimBox = camera.findViewById(R.id.claimCaptureBox);
            View hint = camera.findViewById(R.id.rightCameraCaptureHint);
            AppDriver.scrollTo(claimBox);
            // The box's Claim Capture and Dismiss and the capture hint both read, neither over the other.
            assertTrue(claimBox.isShown() && hint.isShown());
            // Both views must be fully inside the window and must not overlap on screen.
            assertTrue(wholeInSight(hint) && wholeInSight(claimBox));
            assertFalse(Rect.intersects(AppDriver.onScreen(claimBox), AppDriver.onScreen(hint)));
            AppDriver.tap(claimBox.findViewById(R.id.tutorialClaimCaptureButton));
            // Claiming hides the box at once, before the define dialog appears.
            assertFalse(claimBox.isShown());

            DefineCaptureDialogFragment define = awaitDefineDialog(activity);
            // In the tutorial, the same button id is shown on the make step and again on the body
            // step, each time with the preset already chosen. It is tapped once per step.
            AppDriver.idleUntil("the preset make", () -> define.getView().findViewById(R.id.tutorialClaimCaptureButton) != null
                && define.getView().findViewById(R.id.tutorialClaimCaptureButton).isShown());
            AppDriver.tap(define.getView().findViewById(R.id.tutorialClaimCaptureButton));
            AppDriver.idleUntil("the preset body", () -> define.getChildFragmentManager().findFragmentById(R.id.defineCaptureCard) instanceof DefineCaptureBodyFragment
                && define.getView().findViewById(R.id.tutorialClaimCaptureButton).isShown());
            AppDriver.tap(define.getView().findViewById(R.id.tutorialClaimCaptureButton));
            AppDriver.idleUntil("the tutorial picture", () -> define.getView().findViewById(R.id.defineCaptureConfirmActionContainer) != null
                && define.getView().findViewById(R.id.defineCaptureConfirmActionContainer).isShown());
            View confirm = define.getView().findViewById(R.id.defineCaptureConfirmButton);
            AppDriver.checkTappable(confirm);
            // Pixel width divided by density gives dp. The button must be 295 dp wide, within 0.5
            // dp, so at density 2 that is about 590 px.
            assertEquals(295, confirm.getWidth() / confirm.getResources().getDisplayMetrics().density, 0.5f);
            AppDriver.tap(confirm);

            AppDriver.idleUntil("the claim", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Your Ford Hatchback has been added to your garage.", ShadowToast.getTextOfLatestToast());
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.rootViewPager)).getCurrentItem());
            // The tutorial capture goes through the claim route. No upload request may carry the
            // player id from the first claim request.
            assertTrue(server.requests("captures/upload_image").stream().noneMatch(r -> r.cid == server.requests("tutorial/capture/claim").get(0).cid));
            assertTrue(GarageState.getInstance().getAllItems().stream().anyMatch(item -> "Ford Hatchback".equals(item.getModelName())));
        }
    }

    @Test
    public void fullGaragesShowTheWarningPageInsteadOfThePickerOrTheDefineSteps() {
        // A returning player signs in with the stored token. The eight captures added next are
        // meant to fill the player's garages.
        int cid = returningPlayer("Full Up");
        for (int i = 0; i < 8; i++) server.addCapture(cid, 1, "Fiesta", 1000L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            // The returning player's token is used instead of a Google sign-in.
            AppDriver.declineGoogleSignIn(activity);
            CameraFragment camera = toCameraTab(activity);

            AppDriver.tap(camera.getView().findViewById(R.id.rightCameraGallery));
            // With full garages, the gallery tap starts no picker and opens the define dialog on
            // its warning page instead.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            DefineCaptureDialogFragment warning = awaitDefineDialog(activity);
            assertTrue(warning.getView().findViewById(R.id.spacePreInfoCard).isShown());
            assertFalse(warning.getView().findViewById(R.id.heatPreInfoCard).isShown());
            AppDriver.tap(warning.getView().findViewById(R.id.defineCaptureWarningDismiss));
            AppDriver.idleUntil("the warning closed", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture") == null);

            AppDriver.tap(camera.getView().findViewById(R.id.rightCameraTakePhoto));
            DefineCaptureDialogFragment shot = awaitDefineDialog(activity);
            assertTrue(shot.getView().findViewById(R.id.spacePreInfoCard).isShown());
            // No make button tagged "1" is shown, because the dialog stays on the warning page.
            assertNull(shot.getView().findViewWithTag("1"));
        }
    }

    @Test
    public void captureRestrictionsRefuseTheGalleryAndTheRestrictedMakeButLeaveTheCamera() {
        int cid = returningPlayer("Restricted");
        // The restriction ends three hours from now, in epoch seconds.
        long end = System.currentTimeMillis() / 1000 + 3 * 3600;
        // The full-garage restriction still allows the camera. A second restriction blocks
        // attribute 1, the make tagged "1" in the dialog.
        server.world().player(cid).restrictions = Json.obj("capture", Json.obj(
            "full", Json.list(Json.obj("end_time", end, "allow_camera", true)),
            "makes", Json.list(Json.obj("end_time", end, "attribute_id", 1))));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.declineGoogleSignIn(activity);
            CameraFragment camera = toCameraTab(activity);

            AppDriver.tap(camera.getView().findViewById(R.id.rightCameraGallery));
            // The regex expects a one-digit hour count, such as "2 hours".
            assertTrue(ShadowToast.getTextOfLatestToast().matches("Your garages are full until \\d hours\\. You can still use the camera\\."));
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            shadowOf(Looper.getMainLooper()).idle();

            AppDriver.tap(camera.getView().findViewById(R.id.rightCameraTakePhoto));
            DefineCaptureDialogFragment define = awaitDefineDialog(activity);
            AppDriver.idleUntil("the makes", () -> define.getView().findViewWithTag("1") != null);
            AppDriver.tap(define.getView().findViewWithTag("1"));
            // Two toasts now: the gallery refusal and the make refusal.
            AppDriver.idleUntil("the make refused", () -> ShadowToast.shownToastCount() == 2);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You cannot capture this make until"));
            assertNotNull(define.getView().findViewWithTag("1"));
            // A different make still goes through to the confirm page, so only the restricted make
            // is refused.
            defineMakeAndBody(activity, "2", "1");
        }
    }

    @Test
    public void captureRestrictionWithoutTheCameraRefusesTheShutter() {
        int cid = returningPlayer("No Camera");
        server.world().player(cid).restrictions = Json.obj("capture", Json.obj(
            "full", Json.list(Json.obj("end_time", System.currentTimeMillis() / 1000 + 86400 * 2 + 7200, "allow_camera", false)),
            "makes", Json.list()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.declineGoogleSignIn(activity);
            AppDriver.tap(toCameraTab(activity).getView().findViewById(R.id.rightCameraTakePhoto));
            // The hour count is a single digit and may be singular.
            assertTrue(ShadowToast.getTextOfLatestToast().matches("Your garages are full until 2 days, \\d hours?\\."));
            shadowOf(Looper.getMainLooper()).idle();
            // The shutter's refusal opens no define dialog.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture"));
        }
    }

    @Test
    public void uploadIsRetriedAfterAnHttpFailureAndFailsForGoodWhenTheServerRefusesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            CameraFragment camera = openCameraTab(activity);
            int cid = activity.getActivePlayer().cid;
            // The server answers this player's next upload with HTTP 503.
            server.captures.failNextUpload(cid, 503);
            photographAndConfirm(activity, camera);
            // The failed try is recorded on the server, and the queue item goes back to TAGGED for
            // another attempt.
            AppDriver.idleUntil("the failed try", () -> server.requests("captures/upload_image").stream().anyMatch(r -> r.cid == cid)
                && !activity.uploadQueue.getQueueNow().isEmpty()
                && activity.uploadQueue.getQueueNow().get(0).getItemState() == CaptureState.TAGGED);

            // Back on Home the queue is poked and the upload tried again.
            AppDriver.tapTab(activity, 3);
            AppDriver.tapTab(activity, 2);
            AppDriver.idleUntil("the retry", () -> !activity.uploadQueue.getQueueNow().isEmpty()
                && activity.uploadQueue.getQueueNow().get(0).getItemState() == CaptureState.UPLOADED);

            // The garage fills up on the server before the next upload arrives: it is refused and not retried.
            for (int i = 1; i < 8; i++) server.addCapture(cid, 1, "Fiesta", 1000L);
            AppDriver.tapTab(activity, 3);
            photographAndConfirm(activity, camera);
            AppDriver.idleUntil("the refusal", () -> activity.uploadQueue.getQueueNow().stream()
                .anyMatch(item -> item.getItemState() == CaptureState.UNRECOVERABLE_ERROR));
            // Three requests reach the server: the 503 failure, the successful retry, and the
            // refused upload, which is not sent again.
            assertEquals(3, server.requests("captures/upload_image").stream().filter(r -> r.cid == cid).count());
        }
    }

    @Test
    public void aDefinedCaptureUnlocksLearnerUntilTheServersAchievementsHoldIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            CameraFragment camera = openCameraTab(activity);
            int cid = activity.getActivePlayer().cid;
            List<Map<String, Object>> achievements = server.world().player(cid).achievements;
            // An unfinished "driver" achievement is added, so the app holds achievements without
            // learner.
            achievements.add(Map.of("client_id", "driver_id", "achievement", "driver", "complete", 0, "progress", 10));
            awaitAchievements(cid, "driver");
            photographAndConfirm(activity, camera);
            // The first defined capture must log the learner unlock to both analytics loggers.
            assertTrue(learnerLog().contains("AppEventsLogger fb_mobile_achievement_unlocked Bundle[{fb_description=learner}]"));
            assertTrue(learnerLog().contains("FirebaseAnalytics Event unlock_achievement Bundle[{achievement_id=learner}]"));

            // Once the server's achievements hold learner, a capture unlocks nothing.
            achievements.add(Map.of("client_id", activity.getString(R.string.achievement_learner_id), "achievement", "learner", "complete", 1, "progress", 100));
            awaitAchievements(cid, "driver", "learner");
            // The log length is saved so the test can check that the next capture adds no learner
            // lines.
            int logged = learnerLog().length();
            AppDriver.tapTab(activity, 3);
            photographAndConfirm(activity, camera);
            assertEquals(logged, learnerLog().length());
        }
    }

    /** Lets a poll deliver the player's achievements and waits until the app holds just these. */
    private void awaitAchievements(int cid, String... keys) {
        // The achievements are marked changed for this player, and the next poll is made to run
        // eagerly, so the app fetches them.
        server.touch(cid, "achievements");
        PollJobService.pollEagerly(true);
        // The wait is for exactly the given keys, so an older or partial achievement set does not
        // satisfy it.
        AppDriver.idleUntil("the achievements", () -> PlayerState.getInstance().getAchievements() != null
            && PlayerState.getInstance().getAchievements().keySet().equals(Set.of(keys)));
    }

    /** The unlock events logged by the analytics stand-ins. */
    private static String learnerLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps only log lines that mention learner, each prefixed with its tag.
            if (item.msg.contains("learner")) log.append(item.tag).append(' ').append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** A player the server knows whose token the app has stored, so it signs in by itself; returns the cid. */
    private int returningPlayer(String name) {
        String token = UUID.randomUUID().toString();
        int cid = server.addAccount(token, name);
        // commit writes synchronously, so the token and version are stored before the activity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("chopshopSpAuthToken", token).putInt("chopshopSpAuthVersion", 1).commit();
        return cid;
    }

    /** Presses the shutter, defines the photo as make 1, body 1 and confirms, closing any warning page after. */
    private static void photographAndConfirm(GameActivity activity, CameraFragment camera) {
        // Waits for the shutter to be enabled again, since it may still be busy from a previous
        // capture.
        AppDriver.idleUntil("the shutter", () -> camera.getView().findViewById(R.id.rightCameraTakePhoto).isEnabled());
        AppDriver.tap(camera.getView().findViewById(R.id.rightCameraTakePhoto));
        DefineCaptureDialogFragment define = defineMakeAndBody(activity, "1", "1");
        AppDriver.tap(define.getView().findViewById(R.id.defineCaptureConfirmButton));
        AppDriver.idleUntil("the define dialog closed", () -> {
            // When the dialog ends on a warning page, this dismisses it. Once the dialog has gone,
            // its view is null and the tag lookup returns null.
            View dismiss = define.getView() == null ? null : define.getView().findViewById(R.id.defineCaptureWarningDismiss);
            if (dismiss != null) AppDriver.tap(dismiss);
            return activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture") == null;
        });
    }

    /** Waits for the define dialog, picks the make and body by their buttons and waits for the confirm page. */
    private static DefineCaptureDialogFragment defineMakeAndBody(GameActivity activity, String make, String body) {
        DefineCaptureDialogFragment define = awaitDefineDialog(activity);
        // Make buttons load after the dialog opens, so the tag lookup is repeated until one
        // appears.
        AppDriver.idleUntil("the makes", () -> define.getView().findViewWithTag(make) != null);
        AppDriver.tap(define.getView().findViewWithTag(make));
        // The body step counts only once the body fragment fills the card and the body button
        // exists.
        AppDriver.idleUntil("the body types", () -> define.getChildFragmentManager().findFragmentById(R.id.defineCaptureCard) instanceof DefineCaptureBodyFragment
            && define.getView().findViewWithTag(body) != null);
        AppDriver.tap(define.getView().findViewWithTag(body));
        // The plate option picker reports its first option once laid out.
        AppDriver.idleUntil("the confirm page", () -> define.getView().findViewById(R.id.defineCaptureConfirmActionContainer) != null
            && define.getView().findViewById(R.id.defineCaptureConfirmActionContainer).isShown()
            && ((android.widget.Spinner) define.getView().findViewById(R.id.defineCaptureConfirmPrivacySpinner)).getSelectedView() != null);
        return define;
    }

    @Test
    public void cameraGrantedAtTheShutterStartsThePreview() {
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            View view = openCameraTab(activity).getView();
            AppDriver.tap(view.findViewById(R.id.rightCameraTakePhoto));

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            AppDriver.idleUntil("the camera on", () -> cameraLog().contains("Request to ON from OFF for PermissionsGrant"));
            assertEquals(View.VISIBLE, view.findViewById(R.id.rightCameraCaptureHint).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.rightCameraPermissionsHint).getVisibility());
        }
    }

    private static <T> T last(java.util.List<T> list) {
        // Returns the final element. An empty list makes get(-1) throw IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    private static DefineCaptureDialogFragment awaitDefineDialog(GameActivity activity) {
        // The wait also requires the view, because the fragment can be found by its tag before its
        // view is created.
        AppDriver.idleUntil("the define dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture") != null
            && activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture").getView() != null);
        return (DefineCaptureDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture");
    }
}
