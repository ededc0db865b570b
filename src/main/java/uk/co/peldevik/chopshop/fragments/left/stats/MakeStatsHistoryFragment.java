/*
 * Shows a full-screen dialog that lists one vehicle make's history in a three-column grid, with
 * counts of certified and extra models collected. When the view is built, it first asks its
 * DataSource for cached JSON for the make. It calls StatsService.getMakeHistory only when nothing
 * comes back. Either path ends in handleResponse, which parses the items, tallies the counts and
 * posts the adapter and labels to the UI thread. Tapping an item that has a uuid opens a
 * photo-choice overlay as a child fragment on a back stack. The back key, onPause and
 * onActivityResult all check or pop that stack, so the dialog closes itself only when no overlay
 * is open.
 */
package uk.co.peldevik.chopshop.fragments.left.stats;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenCellColumnsDecoration;
import uk.co.peldevik.chopshop.ext.DividerBetweenCellRowsInclusiveDecoration;
import uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker.LogbookPhotoChoiceFragment;
import uk.co.peldevik.chopshop.models.MakeHistoryItem;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.StatsService;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.adapters.StatsMakeHistoryAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * Acts as its own item click listener, so onClick receives taps from the StatsMakeHistoryAdapter
 * built in handleResponse.
 */
public class MakeStatsHistoryFragment extends DialogFragment implements StatsMakeHistoryAdapter.OnItemClickedListener {
    @BindView(R.id.makeStatsHeaderView) HeaderView headerView;
    @BindView(R.id.makeStatsListView) RecyclerView recyclerView;
    @BindView(R.id.makeStatsLoadingSpinner) MaterialProgressBar progressBar;
    @BindView(R.id.makeStatsTableHeader) ViewGroup tableHeader;
    @BindView(R.id.makeStatsTableCertifiedText) TextView certifiedCountTextView;
    @BindView(R.id.makeStatsTableExtraText) TextView extraCountTextView;
    /**
     * Set in onCreateView and released in onDestroyView. Unbinding nulls the bound view fields,
     * which is why the delayed callbacks below check each view for null.
     */
    Unbinder unbinder;
    /**
     * Read from the arguments bundle in onCreateView. It also keys the cache removal in
     * onActivityResult.
     */
    private int makeId;
    /**
     * Held weakly so the dialog does not keep its source alive. A cleared or never-set reference
     * simply makes the view fall back to a network request.
     */
    private WeakReference<DataSource> dataSource;

    /**
     * Only makeId travels through the arguments bundle; the data source is attached directly to
     * the new instance.
     */
    public static MakeStatsHistoryFragment newInstance(int makeId, DataSource dataSource) {
        MakeStatsHistoryFragment fragment = new MakeStatsHistoryFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("makeId", makeId);

        fragment.setArguments(bundle);

        fragment.dataSource = new WeakReference<>(dataSource);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog builds the dialog, so the full-screen theme
        // applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            // ADJUST_PAN shifts the window rather than resizing it when a soft keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // on back press, close a visible child overlay first, otherwise dismiss the dialog
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Only the key release of back is acted on. Any other key or action returns false, so
            // the dialog handles it normally.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                // Repeated events are not consumed, so only a fresh press pops an overlay or
                // dismisses the dialog.
                if (event.getRepeatCount() == 0) {
                    for (Fragment fragment : getChildFragmentManager().getFragments()) {
                        if (fragment != null && fragment.isVisible()) {
                            // One pop removes the most recent overlay transaction added by
                            // onClick, and the dialog itself stays open.
                            getChildFragmentManager().popBackStack();

                            return true;
                        }
                    }

                    dismiss();

                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When the dialog breaks focus, go away, unless a child overlay is showing and waiting for a
     * result.
     */
    @Override
    public void onPause() {
        super.onPause();
        // For example, opening the picker from onClick makes the count 1, so leaving to pick an
        // image keeps the dialog. With no overlay the count is 0 and the dialog dismisses.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The view is inflated before the arguments are checked. Missing arguments, a missing
        // activity or an unknown make therefore still return a dialog with a working close button.
        View view = inflater.inflate(R.layout.dialog_make_stats, container, false);

        unbinder = ButterKnife.bind(this, view);

        FragmentActivity activity = getActivity();

        Bundle bundle = getArguments();

        if (bundle != null && activity != null) {
            makeId = bundle.getInt("makeId");

            // An unknown id leaves the title and grid unset, and no data is loaded.
            VehicleMake make = VehicleState.getInstance().getMakeByID(makeId);

            if (make != null) {
                headerView.setTitle(make.name);

                // setup recycler view
                GridLayoutManager gridLayoutManager = new GridLayoutManager(
                        activity,
                        3
                );

                // have the top row occupy all three spaces
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Position 0 spans all 3 columns and every later position takes one. So
                        // positions 1 to 3 share the second row, 4 to 6 the third, and so on.
                        if (position == 0) {
                            return 3;
                        }

                        return 1;
                    }
                });

                recyclerView.setLayoutManager(gridLayoutManager);

                // Fixed size tells RecyclerView that adapter changes don't alter its own
                // dimensions. With no item animator, updates from receiveImageUpdate redraw
                // without animation.
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(null);

                // The column decoration gets the same span count of 3 as the layout manager.
                DividerBetweenCellColumnsDecoration decoration = new DividerBetweenCellColumnsDecoration(activity, 3);
                decoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.choppinglist_row_divider_vertical));

                DividerBetweenCellRowsInclusiveDecoration decorationHoriz = new DividerBetweenCellRowsInclusiveDecoration(activity);
                decorationHoriz.setDrawable(ContextCompat.getDrawable(activity, R.drawable.choppinglist_row_divider_horizontal));

                recyclerView.addItemDecoration(decoration);
                recyclerView.addItemDecoration(decorationHoriz);

                // use data cached by the data source, if any, to avoid a network call
                boolean receivedCachedData = false;

                DataSource dataSource = null;

                if (this.dataSource != null) {
                    dataSource = this.dataSource.get();
                }

                if (dataSource != null) {
                    // Expected to hold a "history" array and a "counts" object, the same shape as
                    // a network response. A null result means nothing is cached for this make.
                    JSONObject makeHistoryRequestData = dataSource.makeStatsHistoryRequestsDataForMakeId(makeId);

                    if (makeHistoryRequestData != null) {
                        // get appropriate data from the request
                        handleResponse(
                                makeHistoryRequestData.optJSONArray("history"),
                                makeHistoryRequestData.optJSONObject("counts")
                        );

                        // Set even if either key is missing. In that case handleResponse parses
                        // nothing but still hides the spinner, and no request is made.
                        receivedCachedData = true;
                    }
                }

                if (!receivedCachedData) {
                    // initiate request for history
                    StatsService.getMakeHistory(
                            makeId,
                            activity,
                            new NetworkCurator.Callback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    super.onSuccess(response);

                                    // The network callback hands off straight to handleResponse,
                                    // which posts all of its view work itself.
                                    handleResponse(
                                            response.optJSONArray("history"),
                                            response.optJSONObject("counts")
                                    );
                                }

                                @Override
                                public void onFail(int errorCid) {
                                    super.onFail(errorCid);

                                    // Passing nulls makes handleResponse skip parsing and only
                                    // hide the spinner.
                                    handleResponse(null, null);
                                }
                            }
                    );
                }
            }
        }

        // Attached outside the checks above, so the close button works even when no data could be
        // loaded.
        headerView.setLeftButtonListener(view1 -> dismiss());

        return view;
    }

    /**
     * Parses history into MakeHistoryItem objects, counts them by certification and collection,
     * then posts the adapter and count labels to the UI thread. Both arguments must be non-null
     * for anything to display. The spinner is hidden in every case, including when a JSONException
     * stops the parse partway.
     */
    private void handleResponse(JSONArray historyResponse, JSONObject countsResponse) {
        // parse items out into their class
        if (historyResponse != null && countsResponse != null) {
            List<MakeHistoryItem> historyItems = new ArrayList<>();

            try {
                // Any missing or non-integer count key throws before the loop runs, so no items
                // are shown at all.
                int certifiedChoppingListModels = countsResponse.getInt("included_models");
                // The returned value is not kept, but the call still throws if the key is missing
                // or not an integer.
                countsResponse.getInt("certified_model_count");
                int totalNumberNonCertifiedModels = countsResponse.getInt("excluded_model_count");

                int certifiedCollected = 0;
                int certifiedNotCollected = 0;
                int nonCertifiedCollected = 0;

                for (int index = 0; index < historyResponse.length(); index++) {
                    JSONObject item = historyResponse.getJSONObject(index);
                    MakeHistoryItem historyItem = MakeHistoryItem.fromServerResponse(item);

                    // A certified item counts as collected when it has a uuid, and non-certified
                    // items are always counted as collected. Example: two certified items with a
                    // uuid, one certified item without and two non-certified give 2 collected of 3
                    // certified and 2 extras.
                    if (historyItem.certified) {
                        if (historyItem.uuid != null) {
                            certifiedCollected++;
                        } else {
                            certifiedNotCollected++;
                        }
                    } else {
                        nonCertifiedCollected++;
                    }

                    historyItems.add(historyItem);
                }

                StatsMakeHistoryAdapter adapter = new StatsMakeHistoryAdapter(historyItems, this);

                // Copies are taken because the lambda below may capture only effectively final
                // locals, and the counters are reassigned in the loop.
                int finalCertifiedChoppingListModels = certifiedChoppingListModels;
                int finalTotalNumberNonCertifiedModels = totalNumberNonCertifiedModels;

                int finalCertifiedCollected = certifiedCollected;
                int finalCertifiedNotCollected = certifiedNotCollected;
                int finalNonCertifiedCollected = nonCertifiedCollected;

                Activity activity = getActivity();

                if (activity != null) {
                    // View fields are checked inside the posted block because onDestroyView may
                    // have unbound them, setting them to null, before it runs.
                    activity.runOnUiThread(() -> {
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
    
                        if (tableHeader != null) {
                            tableHeader.setVisibility(View.VISIBLE);
                        }

                        if (certifiedCountTextView != null) {
                            // Shows collected against the total certified in the history, e.g. 2
                            // and 3 for the example above. The wording comes from the string
                            // resource.
                            certifiedCountTextView.setText(
                                    activity.getString(
                                            R.string.make_stats_certified_count,
                                            finalCertifiedCollected,
                                            finalCertifiedCollected +
                                                    finalCertifiedNotCollected
                                    )
                            );
                        }

                        if (extraCountTextView != null) {
                            // The denominator comes from the server counts, not the history list.
                            // For example, included_models 40 and excluded_model_count 10 give 50,
                            // shown against the extras collected.
                            extraCountTextView.setText(
                                    activity.getString(
                                            R.string.make_stats_extra_count,
                                            finalNonCertifiedCollected,
                                            finalCertifiedChoppingListModels +
                                                    finalTotalNumberNonCertifiedModels
                                    )
                            );
                        }
                    });
                }
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }
        }

        if (progressBar != null) {
            // Posted so the visibility change runs on the main thread, whichever thread called
            // handleResponse.
            progressBar.post(() -> progressBar.setVisibility(View.GONE));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // ButterKnife unbinder
        if (unbinder != null) {
            // Clears the view fields bound in onCreateView; later async callbacks then see null
            // and skip their updates.
            unbinder.unbind();
        }
    }

    @Override
    public void onClick(MakeHistoryItem item) {
        // Items without a uuid have no image to replace, so they ignore the tap.
        if (item != null && item.uuid != null) {
            // show the image picker
            LogbookPhotoChoiceFragment fragment = LogbookPhotoChoiceFragment.newInstance(
                    item.certified ? "chopping" : "gmodel",
                    item.serverId,
                    item.uuid
            );

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            fragmentTransaction.setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
            );

            // Replacing swaps out any overlay already in the host rather than stacking another on
            // top.
            fragmentTransaction.replace(R.id.overlayHost, fragment);

            // The back-stack entry is what lets the back key, onPause and onActivityResult detect
            // and pop this overlay.
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_REPLACEMENT_IMAGE with RESULT_OK is handled. A missing "type_id" reads as 0 and, like
        // a null uuid or type, skips the update, but the overlay is still closed.
        if (requestCode == LogbookPhotoChoiceFragment.REQUEST_REPLACEMENT_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                UUID uuid = (UUID) data.getSerializableExtra("uuid");
                String type = data.getStringExtra("type");
                int typeId = data.getIntExtra("type_id", 0);

                // All three values are needed to find the adapter item to update.
                if (uuid != null && type != null && typeId > 0) {
                    // clear the cached history for this make
                    if (dataSource != null) {
                        DataSource dataSource = this.dataSource.get();

                        if (dataSource != null) {
                            // Dropping the cached JSON makes the next opening of this make fetch
                            // fresh history that includes the new image.
                            dataSource.removeCachedDataForMakeId(makeId);
                        }

                    }

                    if (recyclerView != null) {
                        StatsMakeHistoryAdapter adapter = (StatsMakeHistoryAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            // Posted so the adapter change runs on the main thread through the
                            // recycler view's message queue.
                            recyclerView.post(() -> {
                                adapter.receiveImageUpdate(type, typeId, uuid);
                            });
                        }
                    }
                }
            }

            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // Popping through runOnUiThread keeps the fragment transaction on the main
                    // thread.
                    getChildFragmentManager().popBackStack();
                });
            }
        }
    }

    /**
     * Implemented by StatsFragment, which keeps per-make JSON keyed by make id. The dialog reads
     * it before fetching and clears it after an image change.
     */
    public interface DataSource {
        JSONObject makeStatsHistoryRequestsDataForMakeId(int makeId);
        void removeCachedDataForMakeId(int makeId);
    }
}
