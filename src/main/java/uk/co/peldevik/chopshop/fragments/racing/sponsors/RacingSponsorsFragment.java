/*
 * Shows the five racing sponsor tiers and a switch for using nitrous in incoming matchmade races.
 * onCreateView binds the layout, then fills it from two asynchronous sources: shared state once
 * StateCoordinator reports it ready, and sponsor activity fetched from SponsorsService. Those
 * callbacks can land after the view is gone, so each one checks the unbinder or the bound views
 * before touching anything. onDestroyView unregisters from SponsorsState and nulls the unbinder.
 * Tier views and the race entry dialog call back into this class through their delegate
 * interfaces.
 */
package uk.co.peldevik.chopshop.fragments.racing.sponsors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.Unbinder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.sponsors.ui.RacingSponsorTierView;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.network.MatchmakingService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SponsorsService;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.SponsorsState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class RacingSponsorsFragment extends Fragment implements RacingSponsorTierView.Delegate, RaceEntryDialogFragment.RaceEntryDialogDelegate, SponsorsState.SponsorsHolder {

    @BindView(R.id.headerView)
    protected HeaderView headerView;
    @BindView(R.id.toggleNitrous)
    protected SwitchCompat toggleNitrousSwitch;
    @BindViews({ R.id.tier1, R.id.tier2, R.id.tier3, R.id.tier4, R.id.tier5 })
    protected List<RacingSponsorTierView> tierViewList;

    /**
     * Non-null only between binding in onCreateView and onDestroyView; the async callbacks use it
     * to tell whether the view they were started for still exists.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_racing_sponsors, container, false);
        unbinder = ButterKnife.bind(this, view);

        final Activity activity = requireActivity();

        // Back navigation pops the parent fragment's child back stack and does nothing when this
        // fragment has no parent.
        headerView.setLeftButtonListener(v -> {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null)
                parentFragment.getChildFragmentManager().popBackStackImmediate();
        });

        for (int i = 0; i < tierViewList.size(); i++)
            tierViewList.get(i).setDelegate(this);

        // Captures the unbinder of this particular view, so a callback started for an earlier view
        // cannot register against a later, recreated one.
        final Unbinder boundUnbinder = unbinder;
        // The state callback's view work is moved onto the UI thread because it updates the switch
        // and the tier views.
        StateCoordinator.awaitState(() -> {
            activity.runOnUiThread(() -> {
                // This setChecked fires onToggleNitrousCheckedChanged, which returns early because
                // the switch is not pressed, so restoring the stored value sends no request.
                if (toggleNitrousSwitch != null)
                    toggleNitrousSwitch.setChecked(RacingState.getInstance().mayUseNitrousForIncomingMatchmadeRaces());
                onSponsorsInvalidated();

                // Registers only while the view created with this callback is still bound.
                if (unbinder != null && unbinder == boundUnbinder)
                    SponsorsState.getInstance()
                            .registerHolder(this);
            });
        });

        SponsorsService.getSponsorActivity(activity, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                // Responses without an activity key are ignored; parsing moves to the UI thread
                // because it updates tier views.
                if (response.has("activity"))
                    activity.runOnUiThread(() -> handleSponsorActivity(response));
            }

            @Override
            public void onFail(int reason) {
                super.onFail(reason);
            }
        });

        return view;
    }

    /**
     * Applies each activity record to its tier view. tier_no is 1-based, so tier_no 3 goes to
     * tierViewList index 2, and a JSON null for win or loss is passed on as a Java null. A
     * JSONException is reported and ends the loop, leaving any records already applied in place.
     */
    private void handleSponsorActivity(JSONObject response) {
        // The fetch can finish after onDestroyView, when the views are already unbound.
        if (unbinder == null)
            return;

        try {
            JSONArray recs = response.getJSONArray("activity");
            for (int i = 0; i < recs.length(); i++) {
                JSONObject rec = recs.getJSONObject(i);
                int tierNo = rec.getInt("tier_no");
                RaceHistory5v5Model win = (!rec.isNull("win")) ? RaceHistory5v5Model.fromServer(rec.getJSONObject("win")) : null;
                RaceHistory5v5Model loss = (!rec.isNull("loss")) ? RaceHistory5v5Model.fromServer(rec.getJSONObject("loss")) : null;

                // Records whose tier number is larger than the number of tier views are skipped.
                if (tierViewList != null && tierViewList.size() >= tierNo)
                    tierViewList.get(tierNo - 1)
                            .receive(win, loss);
            }
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering stops SponsorsState from driving onSponsorsInvalidated for a view that is
        // about to be unbound.
        SponsorsState.getInstance().unregisterHolder(this);

        if (unbinder != null) {
            // Nulling after unbind prevents a second unbind, which would throw, and signals
            // pending callbacks to do nothing.
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onTierViewRaceClicked(RaceHistory5v5Model race) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // This fragment is passed as the dialog's delegate; the delegate methods below do nothing,
        // so the dialog's reports have no effect here.
        RaceEntryDialogFragment dialog = RaceEntryDialogFragment.newInstance(race, this);
        dialog.show(getChildFragmentManager(), "dialog_race_entry");
    }

    @Override
    public void onClaimButtonClicked(int tierNo) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // No callback is passed, so this fragment does not handle the claim's outcome itself.
        SponsorsService.claimSponsorMoney(tierNo, activity, null);
    }

    @OnCheckedChanged(R.id.toggleNitrous)
    protected void onToggleNitrousCheckedChanged(SwitchCompat sender) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Only a user press counts; programmatic setChecked calls, including those made from the
        // server reply below, return here without sending another request.
        if (!sender.isPressed())
            return;

        // The switch stays disabled until onDone re-enables it, so the user cannot send
        // overlapping requests.
        toggleNitrousSwitch.setEnabled(false);
        MatchmakingService.setUseNitrousForIncomingMatchmakingRaces(sender.isChecked(),
                activity,
                new NetworkCurator.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);

                        // The switch is set to the value the server returns rather than the value
                        // the user picked, so it shows what the server reports.
                        if (response.has("use_nitrous")) {
                            try {
                                boolean useNitrousForIncomingRaces = response.getBoolean("use_nitrous");

                                // toggleNitrousSwitch is checked both before posting and inside
                                // the posted runnable, because unbind may null it between the two.
                                if (toggleNitrousSwitch != null)
                                    toggleNitrousSwitch.post(() -> {
                                        if (toggleNitrousSwitch != null)
                                            toggleNitrousSwitch.setChecked(useNitrousForIncomingRaces);
                                    });
                            } catch (JSONException e) {
                                ChopshopUtils.reportException(e);
                            }
                        }
                    }

                    @Override
                    public void onDone(boolean ok, int reason, JSONObject response) {
                        super.onDone(ok, reason, response);

                        // onDone receives an ok flag but re-enables the switch without looking at
                        // it.
                        if (toggleNitrousSwitch != null)
                            toggleNitrousSwitch.post(() -> {
                                if (toggleNitrousSwitch != null)
                                    toggleNitrousSwitch.setEnabled(true);
                            });
                    }
                });
    }

    @Override
    public void raceEntryDialogDidEndMatchmaking() { }

    @Override
    public void raceEntryDialogDidReceiveResponse(JSONObject response) { }

    @Override
    public RaceEntryDialogFragment.RaceEntryTimelineDelegate raceEntryDialogRequestsTimelineDelegate() {
        // Returning null gives the dialog no timeline delegate.
        return null;
    }

    /**
     * Pushes each tier's sponsorship and value threshold from SponsorsState into the matching tier
     * view, with list index i mapped to tier i + 1.
     */
    @Override
    public void onSponsorsInvalidated() {
        Runnable codeToRun = () -> {
            SponsorsState state = SponsorsState.getInstance();
            // Nothing is refreshed unless all five tier views are bound; after unbind the list is
            // null.
            if (tierViewList == null || tierViewList.size() != 5)
                return;

            for (int i = 0; i < tierViewList.size(); i++)
                tierViewList.get(i)
                        .receive(state.getSponsorshipForTier(i + 1), state.getValueThresholdForTier(i + 1));
        };

        // Runs inline when already on the main thread; otherwise it is posted through the
        // activity, and dropped if the fragment is no longer attached.
        if (Looper.myLooper() == Looper.getMainLooper())
            codeToRun.run();
        else {
            Activity activity = getActivity();
            if (activity != null)
                activity.runOnUiThread(codeToRun);
        }
    }
}
