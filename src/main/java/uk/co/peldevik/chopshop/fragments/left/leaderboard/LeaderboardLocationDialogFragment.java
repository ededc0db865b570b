/*
 * Shows a dialog that lets the player pick one of their visited display areas from a wheel and, if
 * the pick differs from the current area, asks the server to switch to it. onCreateView inflates
 * and binds the layout. Once StateCoordinator reports state ready, setupFromState is posted to the
 * picker, where it fills the wheel and records the original and selected area ids. The set button
 * compares those two ids: an unchanged pick just closes the dialog, and a changed one disables the
 * button and sends the request, closing on success and re-enabling on failure.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.DisplayArea;
import uk.co.peldevik.chopshop.network.LocationService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class LeaderboardLocationDialogFragment extends DialogFragment
{
    /*===== VARIABLES =====*/

    protected int originalDisplayAreaId;
    /**
     * Area id chosen on the wheel. It starts equal to originalDisplayAreaId and changes only
     * through the picker's listener, so a click without moving the wheel sends nothing.
     */
    protected int newDisplayAreaId;
    // Set when the area was set while the state was saved, as the dialog can't be dismissed then.
    private boolean dismissOnResume;

    /**
     * Non-null only between binding in onCreateView and onDestroyView; setupFromState reads it to
     * tell whether the view still exists.
     */
    protected Unbinder unbinder;

    /*===== INTERFACE ELEMENTS =====*/

    @BindView(R.id.leaderboardSetAreaText)
    protected TextView textView;
    @BindView(R.id.leaderboardSetArea)
    protected WheelPicker locationPicker;
    @BindView(R.id.leaderboardSetLocationButton)
    protected Button setLocationButton;

    /*===== ANDROID METHODS =====*/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the dialog's title bar. The feature must be requested before content is set, which
        // is why it is done here on the freshly created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_set_location,
                container,
                false);

        unbinder = ButterKnife.bind(this,
                view);

        // The state callback may run after the view is gone; the picker field is nulled on unbind,
        // so the null check skips setup then, and post defers the work onto the UI thread.
        StateCoordinator.awaitState(() ->
        {
            if (locationPicker != null)
            {
                locationPicker.post(this::setupFromState);
            }
        });

        return view;
    }

    protected void setupFromState()
    {
        if (unbinder == null)
        {
            // View must have been destroyed, abort.
            return;
        }
        LocationState locationState = LocationState.getInstance();

        int[] visitedAreas = locationState.getVisitedDisplayAreaIds();
        originalDisplayAreaId = locationState.getAreaId();
        // Until the user picks another area, the selection is the current one.
        newDisplayAreaId = originalDisplayAreaId;
        int originalIndex = 0;
        List<DisplayArea> displayAreaList = new ArrayList<>();
        int index = 0;
        // Builds the wheel list in the order of visitedAreas and remembers where the current area
        // sits. For example, visited ids [4, 9, 2] with current area 9 give originalIndex 1. If
        // the current area is not among them, originalIndex stays 0 and the first area is shown.
        for (int id : visitedAreas)
        {
            DisplayArea next = locationState.getAreaById(id);
            if (next.id == originalDisplayAreaId)
            {
                originalIndex = index;
            }
            displayAreaList.add(next);
            index++;
        }

        // The message names the area at originalIndex, which is the current area when it was found
        // in the list.
        textView.setText(getString(R.string.leaderboard_set_location_text,
                displayAreaList.get(originalIndex).name,
                displayAreaList.get(originalIndex).countryName));

        locationPicker.setData(displayAreaList);
        locationPicker.setSelectedItemPosition(originalIndex,
                false);
        // Maps a wheel position back to an area id through the same list passed to setData, so
        // positions and ids stay aligned.
        locationPicker.setOnItemSelectedListener((picker, data, position) ->
                newDisplayAreaId = displayAreaList.get(position).id);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Finishes a dismissal deferred because the success arrived after the state was saved,
        // when calling dismiss() would throw.
        if (dismissOnResume)
        {
            dismiss();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Guarded and nulled so the binding, which throws if cleared twice, is unbound once, and
        // so setupFromState can see the view is gone.
        if (unbinder != null)
        {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /*===== UI INTERACTIONS =====*/

    @OnClick(R.id.leaderboardSetLocationButton)
    protected void onSetLocationClicked()
    {
        // Without an activity there is no context for the request and no thread to post the result
        // to.
        Activity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        // An unchanged selection needs no server call, so the dialog just closes.
        if (newDisplayAreaId != originalDisplayAreaId)
        {
            // Disabled while the request is in flight to block repeat submissions; it is
            // re-enabled only on failure.
            setLocationButton.setEnabled(false);

            LocationService.chooseDisplayArea(newDisplayAreaId,
                    activity,
                    new NetworkCurator.Callback()
                    {
                        @Override
                        public void onDone(boolean succeeded,
                                           int response,
                                           JSONObject body)
                        {
                            super.onDone(succeeded,
                                    response,
                                    body);

                            // Success needs both a successful call and a "success" key in the
                            // body; the body is read only when succeeded is true.
                            boolean result = succeeded && body.has("success");

                            // Result handling is moved to the UI thread, where fragment state and
                            // views can be touched.
                            activity.runOnUiThread(() ->
                            {
                                // The dialog is only touched while the fragment is still
                                // attached, and the button while it is bound, because the view may
                                // have been destroyed while the request was in flight. A success
                                // after the state was saved closes the dialog once it resumes.
                                if (result)
                                {
                                    if (isStateSaved())
                                    {
                                        dismissOnResume = true;
                                    }
                                    else if (isAdded())
                                    {
                                        dismiss();
                                    }
                                }
                                else if (isAdded() && !isRemoving() && setLocationButton != null)
                                {
                                    setLocationButton.setEnabled(true);
                                }
                            });
                        }
                    });
        }
        else
        {
            dismiss();
        }
    }

    /*===== GETTER METHODS =====*/

    public static LeaderboardLocationDialogFragment newInstance()
    {
        // Takes no arguments; everything the dialog shows is read from LocationState during setup.
        return new LeaderboardLocationDialogFragment();
    }
}
