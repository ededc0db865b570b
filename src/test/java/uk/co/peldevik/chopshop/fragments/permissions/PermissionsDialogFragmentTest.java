/*
 * A Robolectric test of the permissions dialog opened from the menu. The camera permission is
 * granted before the activity is built. The dialog must then show two rows, one under the other:
 * the first carries the check mark, and the second does not. Tapping grant closes the dialog and
 * requests camera and fine location together with request code 4. Robolectric only records that
 * request, so the test feeds back a result with both denied. After that, PermissionUtil must
 * report that the batch has been reviewed.
 */
package uk.co.peldevik.chopshop.fragments.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.utils.PermissionUtil;

@RunWith(RobolectricTestRunner.class)
public class PermissionsDialogFragmentTest {

    @Before
    public void pointAtServer() {
        // Called for its effect only; the returned server isn't kept, since this test makes no
        // server checks.
        AppDriver.server();
    }

    @Test
    public void managePermissionsListsEachWithItsGrantAndAsksForThemAll() {
        // Granted before the activity is built, so the dialog already sees the camera as allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Permit Holder");
            AppDriver.awaitSetup(activity);
            MenuDriver.openMenuTab(activity);
            MenuDriver.click(activity, R.id.menuPermissionsButton);
            PermissionsDialogFragment dialog = MenuDriver.awaitScreen(activity, PermissionsDialogFragment.class);
            ViewGroup rows = dialog.getView().findViewById(R.id.permissionContainer);
            assertEquals(2, rows.getChildCount());
            // One row under the other.
            assertTrue(rows.getChildAt(1).getTop() >= rows.getChildAt(0).getBottom());
            assertEquals(String.valueOf(FontAwesomeIcons.fa_check.character()), ((TextView) rows.getChildAt(0).findViewById(R.id.permissionGranted)).getText().toString());
            assertFalse(String.valueOf(FontAwesomeIcons.fa_check.character()).equals(((TextView) rows.getChildAt(1).findViewById(R.id.permissionGranted)).getText().toString()));

            AppDriver.tap(dialog.getView().findViewById(R.id.permissionGrantButton));
            AppDriver.idleUntil("the dialog to close", () -> !dialog.isAdded());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The shadow activity records the request but never answers it, so the result is
            // delivered by hand. Code 4 is passed to match the recorded request.
            activity.onRequestPermissionsResult(4, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertEquals(4, request.requestCode);
            // Camera is requested even though it is already granted, followed by fine location.
            assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
            // Denying both still counts as reviewed.
            assertTrue(PermissionUtil.hasReviewedBatchPermissions(activity));
        }
    }
}
