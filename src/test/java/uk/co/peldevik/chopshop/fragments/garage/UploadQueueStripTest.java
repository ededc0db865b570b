/*
 * Follows an upload that the server refuses for good. A guest takes a photo on the camera tab, and
 * while the photo is being defined the server's garage is filled with eight captures. The refused
 * item must then appear on Home's upload strip, and tapping it opens InspectCaptureActivity. That
 * activity's button returns a dismissQueueItem result, which is fed back to the game activity and
 * removes the item from both the strip and the queue. defineMakeAndBody walks the define dialog to
 * its confirm page.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.GameServer;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.activities.InspectCaptureActivity;
import uk.co.peldevik.chopshop.fragments.definecapture.DefineCaptureBodyFragment;
import uk.co.peldevik.chopshop.fragments.definecapture.DefineCaptureDialogFragment;
import uk.co.peldevik.chopshop.models.CaptureState;

/**
 * The qualifiers fix the screen at 360dp by 640dp, so the height check on the Home list runs at
 * one known size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UploadQueueStripTest {

    @Test
    public void refusedUploadStaysOnTheHomeStripUntilItsInspectScreenDismissesIt() {
        GameServer server = AppDriver.server();
        // The camera permission is granted before launch, so the camera tab can reach its shutter
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Striper");
            AppDriver.awaitSetup(activity);
            AppDriver.tapTab(activity, 3);
            // The shutter is tapped only once it is enabled, because a tap on a disabled button
            // would do nothing.
            AppDriver.idleUntil("the shutter", () -> activity.getCameraFragment().getView().findViewById(R.id.rightCameraTakePhoto).isEnabled());
            AppDriver.tap(activity.getCameraFragment().getView().findViewById(R.id.rightCameraTakePhoto));

            // The garage fills up on the server while the player defines the photo: the upload is refused for good.
            for (int i = 0; i < 8; i++) server.addCapture(activity.getActivePlayer().cid, 1, "Fiesta", 1000L);
            DefineCaptureDialogFragment define = defineMakeAndBody(activity);
            AppDriver.tap(define.getView().findViewById(R.id.defineCaptureConfirmButton));
            // Each round taps the dialog's warning dismiss button if one shows. The dialog's view
            // may already be gone, hence the null check. The wait ends when any queue item reaches
            // UNRECOVERABLE_ERROR.
            AppDriver.idleUntil("the refusal", () -> {
                View dismiss = define.getView() == null ? null : define.getView().findViewById(R.id.defineCaptureWarningDismiss);
                if (dismiss != null) AppDriver.tap(dismiss);
                return activity.uploadQueue.getQueueNow().stream().anyMatch(item -> item.getItemState() == CaptureState.UNRECOVERABLE_ERROR);
            });
            // Item 0 is taken as the refused upload, which relies on it being the only item; the
            // final isEmpty check relies on this too.
            UUID uuid = activity.uploadQueue.getQueueNow().get(0).asGarageItem().getUuid();

            AppDriver.tapTab(activity, 2);
            ViewGroup strip = activity.findViewById(R.id.garageUploadQueue);
            // Strip entries are tagged with their item's UUID, which is how the refused item is
            // found.
            HomeDriver.idleUntil("the strip", () -> strip.isShown() && strip.findViewWithTag(uuid) != null);
            // The strip leaves the Home list its room.
            assertTrue(activity.findViewById(R.id.garagePreviewList).getHeight() > 0);
            HomeDriver.click(strip.findViewWithTag(uuid));
            // Peeking waits without consuming the started intent; the next line takes it, so the
            // inspect activity can be built from that same intent.
            HomeDriver.idleUntil("the inspect screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
            // Robolectric does not launch the started activity, so the test builds
            // InspectCaptureActivity itself from the captured intent.
            try (ActivityController<InspectCaptureActivity> i = Robolectric.buildActivity(InspectCaptureActivity.class, opened.intent).setup()) {
                assertEquals("Upload failed", ((TextView) i.get().findViewById(R.id.inspectCaptureMessage)).getText().toString());
                AppDriver.tap(i.get().findViewById(R.id.inspectCaptureButton));
                // The result intent carries the item's UUID under dismissQueueItem.
                Intent result = shadowOf(i.get()).getResultIntent();
                assertEquals(uuid, result.getSerializableExtra("dismissQueueItem"));
                // receiveResult passes that result back to the game activity as RESULT_OK for the
                // original intent, as a return from the inspect screen would.
                shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, result);
            }
            // The strip drops the item only after the game activity handles the result, so the
            // test waits here before checking the queue.
            HomeDriver.idleUntil("the item gone", () -> strip.findViewWithTag(uuid) == null);
            assertTrue(activity.uploadQueue.getQueueNow().isEmpty());
        }
    }

    /** Picks make 1 and body type 1 in the define dialog and waits for its confirm page. */
    static DefineCaptureDialogFragment defineMakeAndBody(GameActivity activity) {
        // The dialog counts as open only when the fragment with its tag exists and its view has
        // been created.
        AppDriver.idleUntil("the define dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture") != null
            && activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture").getView() != null);
        DefineCaptureDialogFragment define = (DefineCaptureDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_define_capture");
        // Both make and body-type buttons carry their id as a string tag, so "1" first finds make
        // 1.
        AppDriver.idleUntil("the makes", () -> define.getView().findViewWithTag("1") != null);
        AppDriver.tap(define.getView().findViewWithTag("1"));
        // The body fragment must be in the card before the wait ends, so that the "1" found now is
        // a body type and not the old make button.
        AppDriver.idleUntil("the body types", () -> define.getChildFragmentManager().findFragmentById(R.id.defineCaptureCard) instanceof DefineCaptureBodyFragment
            && define.getView().findViewWithTag("1") != null);
        AppDriver.tap(define.getView().findViewWithTag("1"));
        // The confirm container must be shown, and not just present in the layout, before the
        // dialog is returned.
        AppDriver.idleUntil("the confirm page", () -> define.getView().findViewById(R.id.defineCaptureConfirmActionContainer) != null
            && define.getView().findViewById(R.id.defineCaptureConfirmActionContainer).isShown());
        return define;
    }
}
