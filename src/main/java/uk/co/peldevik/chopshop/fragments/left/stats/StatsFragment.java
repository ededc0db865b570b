/*
 * Shows the player's stats screen: overall figures plus a list of rows holding up to three vehicle
 * makes each, fed to StatsLayoutAdapter. After StateCoordinator.awaitState, it first renders from
 * a shared-preferences cache or defaults. It then calls StatsService.get, re-renders with the
 * response and caches the shown figures again. Each make's "data" object from the response is
 * stored in makeScreenData, which backs the MakeStatsHistoryFragment dialogs opened by tapping a
 * make. The fragment registers with GarageState when its view is created, refetches stats on state
 * changes, and unregisters in onDestroyView.
 */
package uk.co.peldevik.chopshop.fragments.left.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.fragments.left.stats.adapters.MakeStatRow;
import uk.co.peldevik.chopshop.fragments.left.stats.adapters.StatsLayoutAdapter;
import uk.co.peldevik.chopshop.fragments.left.stats.leaderboard.StatsLeaderboardFragment;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.StatsService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * Plays three roles: garage state listener, data source for make history dialogs, and click
 * listener for the stats adapter.
 */
public class StatsFragment extends Fragment implements GarageState.GarageStateChangeHolder, MakeStatsHistoryFragment.DataSource, StatsLayoutAdapter.OnMakeListItemClickedListener {
    @BindView(R.id.statsHeaderView) protected HeaderView header;
    @BindView(R.id.statsRecyclerView) protected RecyclerView mainRecyclerView;
    @BindView(R.id.statsLoadingContainer) protected ViewGroup loadingContainer;
    @BindView(R.id.statsLoadingSpinner) protected ProgressBar loadingSpinner;
    @BindView(R.id.statsLoadingResultIcon) protected IconTextView loadingResultIcon;

    /**
     * Keyed by make id and filled in processStatsResponse. An entry stays until a later response
     * overwrites it or removeCachedDataForMakeId drops it.
     */
    protected SparseArrayCompat<JSONObject> makeScreenData = new SparseArrayCompat<>();

    private Unbinder unbinder;
    /**
     * Created once per view in onCreateView; processStatsResponse pushes rows and stats into it.
     */
    StatsLayoutAdapter layoutAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_left_stats, container, false);

        unbinder = ButterKnife.bind(this, view);

        Context context = container.getContext();

        layoutAdapter = new StatsLayoutAdapter(this);

        // set up the recyclerview
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mainRecyclerView.setAdapter(layoutAdapter);

        header.setRightButtonActivated(false);

        header.setLeftButtonListener(view1 -> {
            Fragment parentFragment = getParentFragment();

            if (parentFragment != null) {
                // Pops the parent's child back stack immediately, leaving this screen.
                parentFragment.getChildFragmentManager().popBackStackImmediate();
            }
        });

        header.setRightButtonListener(view1 -> {
            // The parent is cast to MenuFragment to reach presentWith; the leaderboard button uses
            // the same pattern.
            MenuFragment parentFragment = (MenuFragment) getParentFragment();

            if (parentFragment != null) {
                parentFragment.presentWith(new HistoryFragment(), false);
            }
        });

        // get stats from the server
        StateCoordinator.awaitState(() -> {
            Activity activity = getActivity();

            if (activity != null) {
                // render cached or default stats while the request runs
                activity.runOnUiThread(() -> {
                    processStatsResponse(null);
                });

                StatsService.get(
                        activity,
                        new NetworkCurator.Callback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                super.onSuccess(response);

                                // The callback can arrive after the fragment is detached or being
                                // removed, and the result is dropped in that case.
                                if (isAdded() && !isRemoving()) {
                                    activity.runOnUiThread(() -> {
                                        processStatsResponse(response);

                                        // A null loadingContainer means onDestroyView has unbound
                                        // the views, so none of them are touched.
                                        if (loadingContainer != null) {
                                            // remove loading indicator
                                            loadingContainer.setVisibility(View.GONE);

                                            // show recyclerview
                                            mainRecyclerView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail(int errorCid) {
                                super.onFail(errorCid);

                                if (isAdded() && !isRemoving()) {
                                    activity.runOnUiThread(() -> {
                                        // On failure the loading container stays up: the spinner
                                        // is swapped for the result icon and the list stays
                                        // hidden.
                                        if (loadingContainer != null) {
                                            // hide spinner
                                            loadingSpinner.setVisibility(View.GONE);

                                            // show result icon
                                            loadingResultIcon.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                );
            }
        });

        // Pairs with unregisterHolder in onDestroyView; this registration is what drives
        // onUndefinedStateChange.
        GarageState.getInstance().registerHolder(this);

        return view;
    }

    /**
     * Builds adapter rows from the response's "makes" array, hands the adapter the stats to show,
     * then writes those figures back to shared preferences. With a null response no rows are built
     * and the cached or default stats are shown. Any JSONException stops processing and is
     * reported. It can come from a malformed cache string, a response without "makes", or a shown
     * object missing a key that is cached.
     */
    protected void processStatsResponse(JSONObject response) {
        if (isAdded() && !isRemoving()) {
            try {
                // a null response re-renders the adapter from cached or default stats

                int playerLevelNumber = PlayerState.getInstance().getLevel();
                // Level and progress come from PlayerState, not the server, both for the defaults
                // and for the cache written below.
                int playerXpProgress = PlayerState.getInstance().getProgressToNextLevel();

                // rows of makes, three per row
                List<MakeStatRow> rows = new ArrayList<>();

                // read cached stats from shared prefs, falling back to defaults

                SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(getContext());
                String statsCacheString = defaults.getString("statsCacheString", null);

                JSONObject statsData;

                if (statsCacheString != null) {
                    statsData = new JSONObject(statsCacheString);
                } else {
                    statsData = new JSONObject();
                    statsData.put("level", playerLevelNumber);
                    statsData.put("progress", playerXpProgress);
                    // Defaults use rank -1 and completion as the string "0", which matches the
                    // getString read when caching.
                    statsData.put("rank", -1);
                    statsData.put("money_alltime", 0);
                    statsData.put("money_garages", 0);
                    statsData.put("money_dealerships", 0);
                    statsData.put("money_wantedlists", 0);
                    statsData.put("captures", 0);
                    statsData.put("completion", "0");
                }

                // see if we actually have a response - we use it to grab make data, skipping if we
                // don't
                if (response != null) {
                    JSONArray makesArray = response.getJSONArray("makes");

                    // iteration counts 0 to 2 within the current row and resets after each row is
                    // added, while row.count picks the slot. With 7 makes this gives rows of 3, 3
                    // and 1; the last row is added because its index is the final one.
                    int iteration = 0;
                    MakeStatRow row = null;

                    for (int index = 0; index < makesArray.length(); index++) {
                        if (row == null) {
                            row = new MakeStatRow();
                        }

                        JSONObject makeObj = makesArray.getJSONObject(index);

                        int makeId = makeObj.getInt("id");

                        int makeCaptureCount = makeObj.getInt("capture_count");
                        int makeCompletionPercent = makeObj.getInt("completion");

                        // store off data for detail view before the makes are removed from the response
                        JSONObject makeScreenDataObject = makeObj.getJSONObject("data");
                        // Stored per make id for makeStatsHistoryRequestsDataForMakeId, and a
                        // later response overwrites the entry.
                        makeScreenData.put(makeId, makeScreenDataObject);

                        VehicleMake make = VehicleState.getInstance().getMakeByID(makeId);

                        // getIdentifier looks up a drawable by name at runtime and returns 0 when
                        // none exists, so an unmatched make gets resource id 0.
                        int drawableResId = getContext().getResources().getIdentifier(
                                "make_small_" + make.getTransformedName(),
                                "drawable",
                                getContext().getPackageName()
                        );

                        // update the stats for the row
                        row.count += 1;

                        // count was just incremented, so it is 1, 2 or 3, and the switch fills the
                        // next free slot.
                        switch (row.count) {
                            case 1:
                                row.item1ResId = drawableResId;
                                row.item1Tip = make.name;
                                row.item1Count = makeCaptureCount;
                                row.item1Completion = makeCompletionPercent;
                                row.item1MakeId = make.id;
                                break;
                            case 2:
                                row.item2ResId = drawableResId;
                                row.item2Tip = make.name;
                                row.item2Count = makeCaptureCount;
                                row.item2Completion = makeCompletionPercent;
                                row.item2MakeId = make.id;
                                break;
                            case 3:
                                row.item3ResId = drawableResId;
                                row.item3Tip = make.name;
                                row.item3Count = makeCaptureCount;
                                row.item3Completion = makeCompletionPercent;
                                row.item3MakeId = make.id;
                                break;
                        }

                        // if we've reached three or our iteration count is at the end of the array,
                        // add to array and prepare new object
                        if (iteration == 2 || index == makesArray.length() - 1) {
                            rows.add(row);

                            // Set to -1 so the increment below brings it back to 0 for the next
                            // row.
                            iteration = -1;
                            row = null;
                        }

                        iteration += 1;
                    }

                    // at this point, we don't need the make data for saving
                    response.remove("makes");
                }

                // The response, now without its makes, replaces the cached stats for display.
                // Without a response, the cached or default object is used.
                JSONObject displayedStats = response != null ? response : statsData;

                // update and serialize stats data
                layoutAdapter.receiveStatsUpdate(rows, displayedStats);

                if (displayedStats != null) {
                    // cache the shown stats in shared prefs so that if we don't receive stats in the
                    // future, we at least have something to show
                    JSONObject statsDataCache = new JSONObject();
                    // Only these nine keys are cached, so the cache never holds make data. A shown
                    // object missing any of the seven keys read here throws and skips the write.
                    statsDataCache.put("level", playerLevelNumber);
                    statsDataCache.put("progress", playerXpProgress);
                    statsDataCache.put("rank", displayedStats.getInt("rank"));
                    statsDataCache.put("money_alltime", displayedStats.getInt("money_alltime"));
                    statsDataCache.put("money_garages", displayedStats.getInt("money_garages"));
                    statsDataCache.put("money_dealerships", displayedStats.getInt("money_dealerships"));
                    statsDataCache.put("money_wantedlists", displayedStats.getInt("money_wantedlists"));
                    statsDataCache.put("captures", displayedStats.getInt("captures"));
                    statsDataCache.put("completion", displayedStats.getString("completion"));

                    // apply writes in the background; the next render reads this string back as
                    // statsCacheString.
                    defaults.edit()
                            .putString("statsCacheString", statsDataCache.toString())
                            .apply();
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // ButterKnife unbinder
        if (unbinder != null) {
            unbinder.unbind();
        }

        // Unregistering here stops onUndefinedStateChange from refetching for a destroyed view.
        GarageState.getInstance().unregisterHolder(this);
    }

    @Override
    public void onUndefinedStateChange() {
        // re-request stats from the server so that the shown progress stays accurate
        if (isAdded() && !isRemoving()) {
            Activity activity = getActivity();

            if (activity != null) {
                // Only success is handled: a failed refetch leaves the current display unchanged
                // and does not touch the loading views.
                StatsService.get(
                        activity,
                        new NetworkCurator.Callback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                super.onSuccess(response);

                                if (isAdded() && !isRemoving()) {
                                    activity.runOnUiThread(() -> processStatsResponse(response));
                                }
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onMakeClicked(int makeId) {
        // create make history fragment
        MakeStatsHistoryFragment fragment = MakeStatsHistoryFragment.newInstance(
                makeId,
                this
        );

        Fragment parentFragment = getParentFragment();

        if (parentFragment != null) {
            // The dialog is shown through the parent's child manager, in a transaction added to
            // the back stack under a fixed tag.
            fragment.show(parentFragment.getChildFragmentManager().beginTransaction().addToBackStack(null), "dialog_stats_make_history");
        }
    }

    @Override
    public void onLevelLeaderboardButtonClicked() {
        // Opens the leaderboard through the parent MenuFragment, as the header's right button does
        // with HistoryFragment.
        MenuFragment parentFragment = (MenuFragment) getParentFragment();

        if (parentFragment != null) {
            parentFragment.presentWith(
                    StatsLeaderboardFragment.newInstance(),
                    false
            );
        }
    }

    @Override
    public JSONObject makeStatsHistoryRequestsDataForMakeId(int makeId) {
        // Returns null when nothing is stored for the id, which makes the dialog request history
        // from the server.
        return this.makeScreenData.get(makeId);
    }

    @Override
    public void removeCachedDataForMakeId(int makeId) {
        // Called after an image replacement so stale history isn't reused. The entry comes back
        // with the next stats response.
        this.makeScreenData.remove(makeId);
    }
}
