/*
 * Shows the leaderboard screen used while the player has no area yet, guiding them through
 * location permission and location settings and requesting one location fix to send to the server.
 * onCreateView, onResume and the permission result each check settings and then call updateUI with
 * the outcome. When permission and settings are both present, sendLocationToServer asks the fused
 * provider for a single update, and its callback turns that into a LocationDefinition and posts it
 * through LocationService. The fragment registers with LocationState as a holder, and
 * onLocationInvalidated switches the card to the placed text once an area id exists.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsBlockedDialogFragment;
import uk.co.peldevik.chopshop.managers.location.LocationCurator;
import uk.co.peldevik.chopshop.managers.permissions.PermissionsHelper;
import uk.co.peldevik.chopshop.models.LocationDefinition;
import uk.co.peldevik.chopshop.network.LocationService;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.PermissionUtil;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class UnplacedLeaderboardFragment extends Fragment implements LocationState.LocationHolder
{
    /*===== VARIABLES =====*/

    protected boolean uiHasLocationPermission;
    /**
     * Both flags are written only inside updateUI's UI-thread block and read by onResume. They
     * record what the card last showed, not the live system state, so onResume sends a fresh
     * location only when the card had shown missing permission or settings.
     */
    protected boolean uiHasLocationSettings;

    /**
     * Released in onDestroyView, after which every bound view field is null.
     */
    protected Unbinder unbinder;

    /*===== INTERFACE ELEMENTS =====*/

    @BindView(R.id.unplacedLeaderboardHeaderView)
    protected HeaderView headerView;

    @BindView(R.id.leaderboardInfoTitle)
    protected TextView title;

    @BindView(R.id.leaderboardInfoCardLine1)
    protected TextView infoLine1;
    @BindView(R.id.leaderboardInfoCardLine2)
    protected TextView infoLine2;

    @BindView(R.id.leaderboardInfoButton)
    protected Button permissionButton;
    @BindView(R.id.leaderboardTransitionButton)
    protected Button transitionButton;

    @BindView(R.id.leaderboardInfoSpinner)
    protected ProgressBar spinner;

    /*===== OTHER =====*/

    protected LocationCallback locationCallback = new LocationCallback()
    {
        // Receives the single fix requested by sendLocationToServer on the main looper. It is the
        // same instance passed to removeLocationUpdates in onDestroyView, so it must stay one
        // field rather than a new object per request.
        @Override
        public void onLocationResult(LocationResult locationResult)
        {
            FragmentActivity activity = getActivity();
            // The fix may arrive after the fragment detaches; with no activity there is no context
            // to resolve the location, so the fix is dropped.
            if (activity == null)
            {
                return;
            }
            super.onLocationResult(locationResult);

            // Only the last location of the batch is used. A null location, or one with no
            // matching definition, sends nothing.
            Location location = locationResult.getLastLocation();
            LocationDefinition definition = null;
            if (location != null)
            {
                definition = LocationDefinition.getLocationDefinition(activity,
                        location);
            }

            if (definition != null)
            {
                // LocationState is told a new state is expected before the update goes out; no
                // callback is passed to update, so the result is not handled here.
                LocationState.getInstance().setExpectingState(true);
                LocationService.update(definition,
                        activity,
                        null);
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability)
        {
            super.onLocationAvailability(locationAvailability);
        }
    };

    /*===== ANDROID METHODS =====*/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_left_leaderboard_unplaced,
                container,
                false);

        unbinder = ButterKnife.bind(this,
                view);

        // Setup header

        headerView.setLeftButtonListener(v ->
        {
            // Back pops the parent's child back stack. popBackStackImmediate throws
            // IllegalStateException once the parent's state is saved, and that exception is caught
            // so the tap simply does nothing.
            Fragment parent = getParentFragment();
            if (parent != null)
            {
                try
                {
                    parent.getChildFragmentManager().popBackStackImmediate();
                }
                catch (IllegalStateException ignored)
                {
                }
            }
        });

        // Initial setup

        boolean hasAreaId = LocationState.getInstance().getAreaId() != 0;

        // Set UI

        final boolean canGetLocation = PermissionsHelper.canGetLocation(inflater.getContext());
        // A nonzero area id means the player is already placed, which overrides the permission and
        // settings branches in updateUI.
        final boolean finalHasAreaId = hasAreaId;
        // The settings check is asynchronous: the first lambda runs when settings suffice and the
        // second when they do not. Passing canGetLocation as allowResolve offers the system
        // settings prompt only when permission is already held, and a location is sent only when
        // both are present.
        hasLocationSettingsEnabled(() ->
        {
            updateUI(canGetLocation,
                    true,
                    finalHasAreaId);
            if (canGetLocation)
            {
                // Send current location to backend
                sendLocationToServer();
            }
        },
                () -> updateUI(canGetLocation,
                false,
                finalHasAreaId),
                canGetLocation);

        // Paired with unregisterHolder in onDestroyView, so the holder is registered for the
        // lifetime of this view.
        LocationState.getInstance().registerHolder(this);

        return view;
    }

    /**
     * Picks one of four card states. An area id shows pending text and the transition button.
     * Permission plus settings shows pending text and a spinner while a fix is awaited. Permission
     * without settings shows the no-settings text with a spinner. No permission shows the
     * permission text and button. With an area id, both flags are set true, since no further
     * checks are needed.
     */
    private void updateUI(boolean hasPermission,
                          boolean hasSettings,
                          boolean hasAreaId)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            // Callers include asynchronous task listeners, so the change is posted to the UI
            // thread, and a detached fragment with no activity skips it entirely.
            activity.runOnUiThread(() ->
            {
                // The view may have been destroyed before the settings check completed.
                if (getView() == null)
                {
                    return;
                }
                // Do different things depending on whether we have permissions/settings
                if (hasAreaId)
                {
                    uiHasLocationPermission = true;
                    uiHasLocationSettings = true;

                    // Change info card text, hide the spinner and show
                    // the Transition to Leaderboard button.
                    infoLine1.setText(R.string.leaderboard_unplaced_pending_line1);
                    infoLine2.setText(R.string.leaderboard_unplaced_pending_line2);

                    permissionButton.setVisibility(View.GONE);

                    spinner.setVisibility(View.GONE);
                    transitionButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (hasPermission)
                    {
                        uiHasLocationPermission = true;
                        if (hasSettings)
                        {
                            uiHasLocationSettings = true;

                            // Remove the Transition to Leaderboard button and show
                            // a spinner while waiting for the location.

                            // Change info card text and button
                            infoLine1.setText(R.string.leaderboard_unplaced_pending_line1);
                            infoLine2.setText(R.string.leaderboard_unplaced_pending_line2);

                            permissionButton.setVisibility(View.GONE);

                            spinner.setVisibility(View.VISIBLE);
                            transitionButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            uiHasLocationSettings = false;

                            infoLine1.setText(R.string.leaderboard_unplaced_nosettings_line1);
                            infoLine2.setText(R.string.leaderboard_unplaced_nosettings_line2);

                            // Remove the review permissions and transition to leaderboard
                            // buttons, show a blocked message and spinner.

                            permissionButton.setVisibility(View.GONE);

                            spinner.setVisibility(View.VISIBLE);
                            transitionButton.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        uiHasLocationPermission = false;
                        uiHasLocationSettings = false;
                        // They don't: Update info text/button with review permissions text/button.
                        infoLine1.setText(R.string.leaderboard_unplaced_nopermission_line1);
                        infoLine2.setText(R.string.leaderboard_unplaced_nopermission_line2);

                        permissionButton.setVisibility(View.VISIBLE);

                        spinner.setVisibility(View.GONE);
                        transitionButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void sendLocationToServer()
    {
        Activity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        // The request is made on a new thread, but updates are delivered on the main looper, so
        // locationCallback runs on the UI thread.
        new Thread(() ->
        {
            try
            {
                FusedLocationProviderClient locationProvider =
                        LocationCurator.getLocationClient();
                // Asks for one update at balanced accuracy; 10000 ms gives a 10-second interval
                // and maximum wait, and setNumUpdates(1) ends the request after the first fix.
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                locationRequest.setNumUpdates(1);
                locationRequest.setMaxWaitTime(10000L);
                locationRequest.setInterval(10000L);
                locationProvider.requestLocationUpdates(locationRequest,
                        locationCallback,
                        Looper.getMainLooper());
            }
            catch (SecurityException ex)
            {
                // Can't do anything about this error, just report it.
                ChopshopUtils.reportException(ex);
            }
        }).start();
    }

    @Override
    public void onLocationInvalidated()
    {
        // Placed-state changes are posted to the activity's UI thread, so nothing happens once the
        // fragment has no activity.
        Activity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        // Only switch to the placed state once we have an area.
        if (LocationState.getInstance().getAreaId() != 0)
        {
            activity.runOnUiThread(() ->
            {
                // The view may have been destroyed before this ran.
                if (getView() == null)
                {
                    return;
                }
                // Change info card title text and button
                title.setText(R.string.leaderboard_info_card_placed_title);

                infoLine1.setText(R.string.leaderboard_placed_line1);
                infoLine2.setText(R.string.leaderboard_placed_line2);

                // Remove the button for review permissions and the spinner,
                // show the Transition to Leaderboard button.
                permissionButton.setVisibility(View.GONE);

                spinner.setVisibility(View.GONE);
                transitionButton.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only check again while we don't have an area yet.
        Context context = getContext();
        if (context == null || LocationState.getInstance().getAreaId() != 0)
        {
            return;
        }

        // Without permission nothing is rechecked here, because the permission flow continues in
        // onRequestPermissionsResult. allowResolve is false, so resuming never opens the settings
        // prompt, including on return from it.
        if (PermissionsHelper.canGetLocation(context))
        {
            hasLocationSettingsEnabled(() ->
            {
                if (!uiHasLocationSettings || !uiHasLocationPermission)
                {
                    // If the state was previously something other than possessing settings and
                    // permission, then start by sending a quick update to the server.
                    sendLocationToServer();
                }
                // The area flag is passed as false because onResume has already returned when an
                // area id exists.
                updateUI(true,
                        true,
                        false);
            },
                    () -> updateUI(true,
                    false,
                    false),
                    false);
        }
    }

    /**
     * Checks device settings against a low-power location request and then runs success or failure
     * on completion. On failure, when allowResolve is set and the status is RESOLUTION_REQUIRED,
     * it also starts the system resolution dialog with request code 8 against the activity
     * captured before the check. A send failure, or an exception that is not resolvable, is
     * swallowed, leaving the failure UI in place.
     */
    private void hasLocationSettingsEnabled(Runnable success,
                                            Runnable failure,
                                            boolean allowResolve)
    {
        SettingsClient settingsClient =
                LocationCurator.getLocationSettingsClient();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        builder.addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task =
                settingsClient.checkLocationSettings(builder.build());

        Activity activity = getActivity();

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>()
        {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task)
            {
                try
                {
                    // getResult(ApiException.class) rethrows a failed check as ApiException, so
                    // both outcomes are handled in this one listener.
                    LocationSettingsResponse response =
                            task.getResult(ApiException.class);

                    if (success != null)
                    {
                        success.run();
                    }
                }
                catch (ApiException exception)
                {
                    // failure runs before any resolution attempt, so the card shows the
                    // no-settings state while the prompt is up.
                    if (failure != null)
                    {
                        failure.run();
                    }
                    switch (exception.getStatusCode())
                    {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            if (allowResolve)
                            {
                                try
                                {
                                    ResolvableApiException resolvableApiException =
                                            (ResolvableApiException) exception;
                                    resolvableApiException.startResolutionForResult(activity,
                                            8);
                                }
                                catch (IntentSender.SendIntentException |
                                        ClassCastException ignored)
                                {
                                }
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();

        // Stops any pending fix so locationCallback does not fire for a destroyed view, and drops
        // the holder registered in onCreateView.
        LocationCurator.getLocationClient().removeLocationUpdates(locationCallback);
        LocationState.getInstance().unregisterHolder(this);
    }

    /*===== UI INTERACTIONS =====*/

    @OnClick(R.id.leaderboardInfoButton)
    public void onReviewPermissionsClicked()
    {
        // INTERACTIVE_PERMISSION_REQUEST must match the check in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                Chopshop.INTERACTIVE_PERMISSION_REQUEST);
    }

    @OnClick(R.id.leaderboardTransitionButton)
    public void onLeaderboardClicked()
    {
        // The parent is cast to MenuFragment, whose transitionTo replaces this screen with a new
        // LeaderboardFragment.
        MenuFragment menuFragment = (MenuFragment) getParentFragment();
        if (menuFragment != null)
        {
            menuFragment.transitionTo(LeaderboardFragment.newInstance(),
                    false,
                    false,
                    false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        // Results for other request codes are left to super.
        if (requestCode == Chopshop.INTERACTIVE_PERMISSION_REQUEST)
        {
            GameActivity activity = (GameActivity) getActivity();
            if (activity == null)
            {
                return;
            }

            // i walks grantResults in step with permissions, which the platform returns as
            // parallel arrays.
            int i = 0;
            for (String permission : permissions)
            {
                boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                // Every granted permission is reported to the activity, not only fine location.
                if (isGranted)
                {
                    activity.onInteractivePermissionGranted(this,
                            permission);
                }

                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    if (isGranted)
                    {
                        // A grant made from the button allows the settings prompt and, if settings
                        // pass, sends a location at once.
                        hasLocationSettingsEnabled(() ->
                        {
                            updateUI(true,
                                    true,
                                    false);
                            sendLocationToServer();
                        },
                                () -> updateUI(true,
                                false,
                                false),
                                true);
                    }
                    else
                    {
                        // A denial shows the blocked dialog through the parent's child fragment
                        // manager, added to the back stack so back closes it; without a parent, no
                        // dialog is shown.
                        PermissionsBlockedDialogFragment dialogFragment =
                                PermissionsBlockedDialogFragment.newInstance(
                                        Manifest.permission.ACCESS_FINE_LOCATION);
                        Fragment parentFragment = getParentFragment();
                        if (parentFragment != null)
                        {
                            dialogFragment.show(parentFragment.getChildFragmentManager()
                                            .beginTransaction()
                                            .addToBackStack(null),
                                    "permissions_blocked_dialog");
                        }
                    }
                }

                // Every returned permission is marked as reviewed, whether granted or not.
                PermissionUtil.setReviewedInteractivePermission(activity,
                        permission);
                i++;
            }
        }
    }

    /*===== GETTER METHODS =====*/

    public static UnplacedLeaderboardFragment newInstance()
    {
        // Takes no arguments; what the screen shows comes from LocationState and the permission
        // checks made when the view is created.
        return new UnplacedLeaderboardFragment();
    }

}
