/*
 * Dialog that shows StateCoordinator's log text, the time of the last poll and an icon telling
 * whether state is still expected. onCreateView binds the views, fills them once, then registers a
 * network response middleware under the key "state_log" that calls updateUi again after each
 * response. onDestroyView unbinds the views and removes that middleware by the same key. Every UI
 * write goes through updateUi, which does nothing once the fragment is detached or being removed.
 */
package uk.co.peldevik.chopshop.fragments.left.tester;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class StateLogDialogFragment extends DialogFragment {
  @BindView(R.id.viewStateTextarea) protected TextView textArea;
  @BindView(R.id.viewStateHeadlineIcon) protected TextView headlineIconView;
  @BindView(R.id.viewStateHeadlineText) protected TextView headlineTextView;
  private Unbinder unbinder;

  public static StateLogDialogFragment newInstance() {
    return new StateLogDialogFragment();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window window = dialog.getWindow();
    if (window != null) {
      // Android requires requestFeature before any content is set on the window, so the title bar
      // is dropped here rather than after the view exists.
      window.requestFeature(Window.FEATURE_NO_TITLE);
    }
    return dialog;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.dialog_view_state_log, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Fills the views right away so the dialog is not blank while it waits for the first network
    // response.
    updateUi();
    Activity activity = getActivity();
    if (activity != null) {
      NetworkCurator curator = NetworkCurator.getNetworkCurator(activity.getApplicationContext());
      // The middleware may run off the UI thread, so it only posts updateUi to the activity, and
      // it returns true for every response.
      curator.addResponseMiddleware("state_log", (JSONObject json) -> {
        if (isAdded() && !isRemoving()) {
          activity.runOnUiThread(this::updateUi);
        }
        return true;
      });
    }

    return view;
  }

  protected void updateUi() {
    // The guard matters because the middleware can fire after the views were unbound during
    // removal, when the bound fields are null.
    if (isAdded() && !isRemoving()) {
      String logData = StateCoordinator.getLog();
      textArea.setText(logData);
      Date dateTime = PollJobService.getLastRun();
      DateFormat timeFormat = SimpleDateFormat.getTimeInstance();

      // With no recorded run the headline reads "Poll has not yet run"; otherwise it reads "Last
      // poll @ " followed by the last run time in the default locale's time format.
      String headlineText = dateTime == null ? "Poll has not yet run" : String.format("Last poll @ %s", timeFormat.format(dateTime));
      headlineTextView.setText(headlineText);
      boolean expectingState = StateCoordinator.stateIsExpectingState(PollJobService.getLastRun());
      // These braced tokens are Iconify icon markup, which the bound TextView is expected to
      // render as a glyph.
      String icon = expectingState ? "{fa-refresh}" : "{fa-pause}";
      headlineIconView.setText(icon);
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // unbinder is still null if onCreateView never ran, hence the check.
    if (unbinder != null) unbinder.unbind();
    Activity activity = getActivity();
    if (activity != null) {
      NetworkCurator.getNetworkCurator(activity.getApplicationContext()).removeResponseMiddleware("state_log");
    }
  }
}
