/*
 * Drives the game activity under Robolectric through the leaderboard's two location-refusal paths.
 * The first refusal comes from the unplaced board, and the second comes from the full board after
 * a location result has placed the player. Each refusal goes through refuse, which replays the
 * activity's last recorded permission request with every permission denied. The dialog that
 * follows is then found with MenuDriver.awaitScreen. The steps must run in order: the unplaced
 * fragment's locationCallback is used after the first dialog closes, and the rationale flag is set
 * before the second refusal, the state in which the request dialog is expected.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.widget.TextView;
import com.google.android.gms.location.LocationResult;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import uk.co.peldevik.chopshop.AppDriver;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.left.MenuDriver;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsBlockedDialogFragment;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsRequestDialogFragment;
import uk.co.peldevik.chopshop.state.LocationState;

@RunWith(RobolectricTestRunner.class)
public class LocationRefusalDialogsTest {

    @Before
    public void pointAtServer() {
        // Runs before each test so the app talks to the server from AppDriver.server(). Its return
        // value is not kept here.
        AppDriver.server();
    }

    /** Answers the app's last permission request as the player does in the system prompt: refuses it. */
    private static ShadowActivity.PermissionsRequest refuse(GameActivity activity) {
        // Reads the last request Robolectric recorded for this activity, so refuse only makes
        // sense right after a tap that asked for a permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Holds one PERMISSION_DENIED per requested permission so the result array lines up with
        // the names: a request for two permissions gets {DENIED, DENIED}.
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Delivered straight to the activity with the recorded request code, as the system would
        // deliver it after the prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        // Returned so a caller can later check that a newer request has replaced this one.
        return request;
    }

    @Test
    public void refusedLocationShowsTheBlockedDialogOnTheUnplacedBoardAndTheRequestDialogOnTheBoard() {
        // setup() takes the activity through create, start and resume, and try-with-resources
        // closes the controller when the test ends.
        try (ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, AppDriver.launcherIntent()).setup()) {
            GameActivity activity = c.get();
            AppDriver.signInAsGuest(activity, "Lost Driver");
            AppDriver.awaitSetup(activity);
            MenuDriver.openMenuTab(activity);
            MenuDriver.click(activity, R.id.menuLeaderboardButton);
            UnplacedLeaderboardFragment unplaced = MenuDriver.awaitScreen(activity, UnplacedLeaderboardFragment.class);
            // The info button on the unplaced board is the tap that asks for location here, and
            // the refusal that follows answers it.
            MenuDriver.click(activity, R.id.leaderboardInfoButton);
            refuse(activity);
            PermissionsBlockedDialogFragment blocked = MenuDriver.awaitScreen(activity, PermissionsBlockedDialogFragment.class);
            AppDriver.tap(blocked.getView().findViewById(R.id.permissionDirectGrantButton));
            // The grant button must have started an activity for a result, and the intent's action
            // shows it is the app-details settings page.
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // Sent to the system settings, the dialog closes itself.
            AppDriver.idleUntil("the blocked dialog to close", () -> !blocked.isAdded());

            // Placed by a fix later, the player asks for their region on the board and refuses location again,
            // this time leaving the system free to ask once more.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
            // A single fix near 51.5, -0.1 is handed straight to the unplaced fragment's callback,
            // with no location provider involved.
            Location fix = new Location("fused");
            fix.setLatitude(51.5);
            fix.setLongitude(-0.1);
            unplaced.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            // Waits for both area id 1 and the transition button, because the test relies on this
            // fix placing the player in area 1.
            AppDriver.idleUntil("placed", () -> LocationState.getInstance().getAreaId() == 1 && MenuDriver.shown(activity, R.id.leaderboardTransitionButton));
            MenuDriver.click(activity, R.id.leaderboardTransitionButton);
            MenuDriver.awaitScreen(activity, LeaderboardFragment.class);
            MenuDriver.click(activity, R.id.headerViewRightButton);
            // Kept so the final checks can show that the grant button sent a fresh request.
            ShadowActivity.PermissionsRequest refused = refuse(activity);
            PermissionsRequestDialogFragment request = MenuDriver.awaitScreen(activity, PermissionsRequestDialogFragment.class);
            // The request dialog's instructions must use the renew-location wording.
            assertEquals(activity.getString(R.string.leaderboard_request_renew_location),
                    ((TextView) request.getView().findViewById(R.id.permissionDirectInstructions)).getText().toString());
            AppDriver.tap(request.getView().findViewById(R.id.permissionDirectGrantButton));
            // A different request object, asking for fine location first, shows that the grant
            // button asked the system again.
            assertNotSame(refused, shadowOf(activity).getLastRequestedPermission());
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        }
    }
}
