/*
 * Shows the public timeline in a vertical RecyclerView hosted by a TimelineDialogFragment parent,
 * and can scroll to the entry that holds a given capture. When the view is created, a background
 * thread fetches the first page. handleServerResponse, posted back to the list, then builds a
 * TimelinePublicAdapter, applies the following set, sets up infinite scrolling and clears the
 * parent's loading overlay. Adapter callbacks for follows, comments, reorders, likes and race or
 * vehicle inspection call TimelineService, then post the results back to the list or show child or
 * modal fragments. The unbinder field also serves as a liveness flag: onDestroyView sets it to
 * null, and several asynchronous paths return early when it is null.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineAdapterContract;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineDataManager;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineInspectData;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicAdapter;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntryAdapter;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicInfiniteLoader;
import uk.co.peldevik.chopshop.fragments.timeline.supplemental.TimelineTextDisplayFragment;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.TimelineService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class TimelinePublicFragment extends Fragment implements
        TimelineAdapterContract.Listener, TimelineDataManager.Observer, RaceEntryDialogFragment.RaceEntryDialogDelegate, RaceEntryDialogFragment.RaceEntryTimelineDelegate {

    /**
     * Set by ButterKnife in onCreateView and set to null in onDestroyView, so a null value means
     * the view has been torn down; callbacks that can arrive late check this before touching
     * recyclerView.
     */
    Unbinder unbinder;
    /**
     * Filled by ButterKnife.bind and cleared again by unbind, so background threads copy it to a
     * local and null-check it instead of using it directly.
     */
    @BindView(R.id.recyclerView) protected RecyclerView recyclerView;
    /**
     * Number of rows asked for per request, used both for the first page and for every page the
     * infinite loader fetches.
     */
    private final int pageSize = 10;
    /**
     * The entry and race last opened for inspection; the race-result delegates hand it back only
     * when its type and raceId match the race being displayed.
     */
    private Pair<TimelinePublicEntry, TimelinePublicEntry.Race> inspectedRace = null;

    public TimelinePublicFragment() {
    }

    /**
     * A null id stores no arguments at all, and onViewCreated then reads null and loads the
     * timeline from its newest page without a target entry.
     */
    public static TimelinePublicFragment newInstance(Integer entryCaptureId) {
        TimelinePublicFragment fragment = new TimelinePublicFragment();
        if (entryCaptureId != null) {
            Bundle args = new Bundle();
            args.putSerializable("entryCaptureId", entryCaptureId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_timeline_public, container, false);
        // Binding must happen before onViewCreated, which uses recyclerView straight away.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unbinding once and setting the field to null is what the liveness checks elsewhere rely
        // on.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        TimelineDataManager dataManager = TimelineDataManager.getInstance();
        // Stops TimelineDataManager from pushing external updates into a list that no longer
        // exists.
        dataManager.unregisterObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager is set before any adapter, and initialiseInfiniteScrolling later
        // reads it back with a LinearLayoutManager cast.
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        Bundle args = getArguments();
        // The id was stored with putSerializable, so it is read back as a nullable Integer rather
        // than an int.
        Integer entryCaptureId = args != null ? (Integer) args.getSerializable("entryCaptureId") : null;
        // The load starts before the observer is registered, so external updates can arrive while
        // the list has no adapter yet; the observer methods check for that.
        loadInitialPageWithReference(entryCaptureId);

        TimelineDataManager dataManager = TimelineDataManager.getInstance();
        dataManager.registerObserver(this);
    }

    /**
     * Runs the first-page request on a new thread, because getPublicPage returns its result
     * synchronously, and then hands the JSON to handleServerResponse on the UI thread. The page
     * argument of -1 marks this as the initial load.
     */
    private void loadInitialPageWithReference(final Integer referenceEntryCaptureId) {
        final Activity host = getActivity();
        // With no host there is no context for the request, so the parent's overlay is cleared and
        // nothing is loaded.
        if (host == null) {
            handleLoadError(false);
            return;
        }

        new Thread(() -> {
            NetworkCurator.Callback networkCallback = TimelineService.getPublicPage(referenceEntryCaptureId, null, -1, pageSize, host);
            if (networkCallback.successful) {
                // Read into a local because onDestroyView may clear the field while this thread
                // runs; if it is null the response is discarded.
                RecyclerView view = recyclerView;
                if (view != null) {
                    // Posting through the view runs handleServerResponse on the UI thread, which
                    // the adapter and scroll calls inside it need.
                    view.post(() -> handleServerResponse(host, networkCallback.response, referenceEntryCaptureId, -1));
                }
            } else {
                // The parent's loading overlay is a view, so the error is handled on the UI thread.
                host.runOnUiThread(() -> handleLoadError(true));
            }
        }).start();
    }

    /**
     * Attaches a scroll listener that fetches older pages through a TimelinePublicInfiniteLoader
     * anchored at the server's reference time. It must be called after an adapter has been set,
     * since it captures the current adapter and layout manager once.
     */
    private void initialiseInfiniteScrolling(final Activity host,
                                             final Date referenceTime,
                                             final int pageOfInitialItems,
                                             final int maxPage) {
        final RecyclerView view = recyclerView;
        // Captured once, so pages loaded later go to this adapter even if a newer one is set
        // afterwards.
        final TimelinePublicAdapter adapter = (TimelinePublicAdapter) view.getAdapter();
        final TimelinePublicInfiniteLoader infiniteLoader =
                new TimelinePublicInfiniteLoader(referenceTime, pageOfInitialItems, maxPage, pageSize, host);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();

        // Add infinite scrolling support
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Guards against starting a second fetch while one is running. It is set in onScrolled
            // and reset in posted runnables, so it is only touched on the UI thread.
            private boolean isLoading = false;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (isLoading) {
                    return;
                }

                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // For example, with 10 items the fetch starts once position 9, the last index, is
                // visible and the loader still reports older items.
                if (lastVisibleItemPosition == adapter.getItemCount() - 1 && infiniteLoader.hasOlderItems()) {
                    // We have scrolled to the end of the visible list and we know there are entries we
                    // haven't loaded yet.
                    // Start loading the next page in a new thread now.
                    isLoading = true;
                    // This has to be done post as we're in onScrolled(), as the docs tell us that
                    // modifying the content of the RecyclerView must be done outside of a layout computation
                    view.post(() -> adapter.startLoading(false));
                    // getOlderItems is called on its own thread, so the scroll callback never
                    // waits on the network.
                    new Thread(() -> {
                        // Load the next page from the infinite loader
                        final List<TimelinePublicEntry> olderItems = infiniteLoader.getOlderItems();
                        // We need to go back through the UI thread to perform adapter updates
                        if (olderItems != null) {
                            view.post(() -> {
                                adapter.receivePage(false, olderItems);
                                // Resetting the guard only after the page is in the adapter makes
                                // sure the new last position is used for the next end-of-list
                                // check.
                                isLoading = false;
                            });
                        } else {
                            view.post(() -> {
                                adapter.cancelLoading(false);
                                isLoading = false;
                            });
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Turns the response's "following" array into a set of ints and gives it to the adapter,
     * tagged as external or not. A response without the key changes nothing, and one bad element
     * drops the whole set and reports the exception.
     */
    private void handleFollowingDataFromResponse(final JSONObject responseData, final TimelineAdapterContract adapter, final boolean isExternalUpdate) {
        if (adapter == null) {
            return;
        }
        if (responseData.has("following")) {
            try {
                JSONArray arr = responseData.getJSONArray("following");
                // A set, so repeated ids in the array collapse into one.
                Set<Integer> results = new HashSet<>();
                for (int i = 0; i < arr.length(); i++) {
                    results.add(arr.getInt(i));
                }
                adapter.receiveFollowing(results, isExternalUpdate);
            } catch (JSONException e) {
                ChopshopUtils.reportException(e);
            }
        }
    }

    /**
     * Parses a timeline page response on the UI thread and installs a new adapter for it. A page
     * argument of -1 marks the initial load, which is the only case that looks for the reference
     * capture and sets up infinite scrolling.
     */
    private void handleServerResponse(final Activity host, final JSONObject resp, final Integer referenceEntryCaptureId, final int infiniteScrollPage) {
        // The posted response is dropped if onDestroyView has unbound the list since.
        if (unbinder == null) {
            return;
        }
        try {
            // Any missing key or malformed row throws JSONException, which is reported in the
            // catch below; the list is then left without a new adapter.
            int returnedPage = resp.getInt("page");
            int maxPage = resp.getInt("max_page");
            long referenceTimeSeconds = resp.getLong("reference_time");
            ArrayList<TimelinePublicEntry> entries = new ArrayList<>();

            JSONArray rows = resp.getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                TimelinePublicEntry entry = TimelinePublicEntry.fromServer(rows.getJSONObject(i));
                entries.add(entry);
            }

            // Find the entry index to start at if we're doing initial page prepare
            int entryIndex = -1;
            // Searches entries in order and their captures in order for the reference capture. For
            // example, if it is the third capture of the second entry, entryIndex becomes 1 and
            // that entry's scrollListToIndexOnce becomes 2.
            if (referenceEntryCaptureId != null && infiniteScrollPage == -1) {
                int i = 0;
                // The labelled break leaves both loops at the first match, so a repeated capture
                // id resolves to its earliest occurrence.
                findEntryIndexFor:
                for (TimelinePublicEntry entry : entries) {
                    int s = 0;
                    for (TimelinePublicEntry.Capture capture : entry.getCaptures()) {
                        if (capture.id == referenceEntryCaptureId) {
                            entry.scrollListToIndexOnce = s;
                            entryIndex = i;
                            break findEntryIndexFor;
                        }
                        s++;
                    }
                    i++;
                }
            }

            // The fragment is passed as the adapter's listener, so every interaction callback in
            // this class comes from this adapter.
            TimelinePublicAdapter adapter = new TimelinePublicAdapter(TimelinePublicAdapter.AdapterContext.GLOBAL, this);
            adapter.receiveInitialPage(entries);
            // The following set is applied before setAdapter, so the first layout already reflects
            // it.
            handleFollowingDataFromResponse(resp, adapter, false);
            recyclerView.setAdapter(adapter);
            if (infiniteScrollPage == -1) {
                // This is the initial page, set up infinite scrolling
                Date referencePoint = new Date(referenceTimeSeconds * 1000);
                initialiseInfiniteScrolling(host, referencePoint, returnedPage, maxPage);
            }

            // Cancel loading and scroll to the item of interest
            final int scrollToEntryIndex = entryIndex;
            // Deferred so the overlay clears and the smooth scroll starts after the new adapter
            // has been laid out, with a second liveness check because the view may be gone by
            // then.
            recyclerView.post(() -> {
                if (unbinder == null) {
                    return;
                }
                setParentLoading(false);
                if (scrollToEntryIndex != -1) {
                    // SNAP_TO_START brings the target entry's top edge to the top of the list
                    // instead of just scrolling it into view.
                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(host) {
                        @Override protected int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(scrollToEntryIndex);
                    recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                }
            });
        } catch (JSONException e) {
            ChopshopUtils.reportException(e);
        }
    }

    /**
     * The parent must be a TimelineDialogFragment or null, because of the cast; with no parent the
     * call does nothing.
     */
    private void setParentLoading(final boolean loading) {
        TimelineDialogFragment activity = (TimelineDialogFragment) getParentFragment();
        if (activity != null) {
            activity.setLoading(loading);
        }
    }


    /**
     * Clears the parent's loading overlay.
     */
    private void handleLoadError(final boolean isNetworkError) {
        setParentLoading(false);
    }

    // region Interaction delegates


    @Override
    public void timelinePublicEntryDidRequestFollow(final TimelineAdapterContract adapter, final TimelinePublicEntry entry) {
        // Asks for confirmation, then requests the follow. The UI is updated only if the reply
        // contains "success" and the view still exists.
        final Activity host = getActivity();
        if (host == null) {
            return;
        }

        new MaterialDialog.Builder(host)
                .title("Follow Player")
                .content("Are you sure you want to follow " + entry.charName + "?")
                .positiveText("Follow")
                .negativeText(R.string.txt_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        TimelineService.followPlayer(entry.cid, host, new NetworkCurator.Callback() {
                            @Override
                            public void onSuccess(final JSONObject object) {
                                super.onSuccess(object);
                                if (unbinder == null) {
                                    return;
                                }
                                if (object.has("success")) {
                                    // All related entries will share one following state, prepare to modify all
                                    recyclerView.post(() -> {
                                        handleFollowingDataFromResponse(object, adapter, false);
                                        adapter.notifyEntryChanged(entry, "Following");
                                    });
                                }
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public void timelinePublicEntryDidRequestComment(final TimelineAdapterContract adapter, final TimelinePublicEntry entry) {
        final Activity host = getActivity();
        if (host == null) {
            return;
        }

        // The input is prefilled with the entry's current message and limited to 0 to 180
        // characters.
        MaterialDialog dialog = new MaterialDialog.Builder(host)
                .title("Comment")
                .content("Enter a short comment for this entry.")
                .positiveText("Save")
                .negativeText("Cancel")
                .inputRange(0, 180)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .alwaysCallInputCallback()
                .input("", entry.message, (mdialog, text) -> { })
                .onPositive((dialog1, which) -> {
                    // The dialog may have no input field, in which case Save sends nothing.
                    EditText field = dialog1.getInputEditText();
                    if (field != null) {
                        CharSequence text = field.getText();
                        // An unchanged message sends no request.
                        if (!text.toString().equals(entry.message)) {
                            TimelineService.addMessage(entry.id, text.toString(), host, new NetworkCurator.Callback() {
                                @Override
                                public void onSuccess(final JSONObject object) {
                                    super.onSuccess(object);
                                    if (unbinder == null) {
                                        return;
                                    }
                                    if (object.has("success")) {
                                        try {
                                            // The server's returned message replaces the local
                                            // one, so the entry shows the text as stored rather
                                            // than as typed.
                                            entry.message = object.getString("message");
                                            recyclerView.post(() -> {
                                                // Notify only this entry that it needs to be refreshed. No need for a full rebuild
                                                adapter.notifyEntryChanged(entry, "Message");
                                            });
                                        } catch (JSONException e) {
                                            ChopshopUtils.reportException(e);
                                        }

                                    }
                                }
                            });
                        }
                    }
                })
                .build();
        // Switches the single-line text input to a three-line box before showing the dialog.
        EditText editText = dialog.getInputEditText();
        if (editText != null) {
            editText.setSingleLine(false);
            editText.setLines(3);
        }
        dialog.show();
    }

    @Override
    public void timelinePublicEntryDidRequestReorder(final TimelineAdapterContract adapter, final TimelinePublicEntry entry) {
        // Sends a reorder request and stores the server's "reversed" flag on the entry, instead of
        // flipping it locally, so the two stay in agreement.
        final FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }

        TimelineService.reorderEntry(entry.id, host, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(final JSONObject object) {
                super.onSuccess(object);
                if (unbinder == null) {
                    return;
                }
                if (object.has("success")) {
                    try {
                        // A reply without "reversed" throws and is reported, leaving the entry as
                        // it was.
                        entry.isReversed = object.getBoolean("reversed");
                        recyclerView.post(() -> adapter.notifyEntryChanged(entry, "Reorder"));
                    } catch (JSONException e) {
                        ChopshopUtils.reportException(e);
                    }
                }
            }
        });
    }

    @Override
    public void timelinePublicEntryDidRequestModalTextDisplay(final String initialText) {
        TimelineTextDisplayFragment fragment = TimelineTextDisplayFragment.newInstance(initialText);
        TimelineDialogFragment realFragment = (TimelineDialogFragment) getParentFragment();
        if (realFragment != null) {
            realFragment.displayModally(fragment, false);
        }
    }

    @Override
    public void timelinePublicEntryDidRequestProfileView(final int charId) {
        // Opens the character's profile pane in the OVER_BARS context through the parent's modal
        // display.
        ProfileFragment fragment = ProfileFragment.newInstance(charId, ProfileFragment.Pane.PROFILE, ProfileFragment.DisplayContext.OVER_BARS);
        TimelineDialogFragment realFragment = (TimelineDialogFragment) getParentFragment();
        if (realFragment != null) {
            realFragment.displayModally(fragment, true);
        }
    }

    @Override
    public void timelinePublicEntryDidRequestRaceView(final TimelineAdapterContract adapter, final TimelinePublicEntry entry, final TimelinePublicEntryAdapter entryAdapter, final TimelinePublicEntry.Race raceItem) {
        final Activity host = getActivity();
        if (host == null) {
            return;
        }

        TimelineService.getRaceForInspect(raceItem.id, host, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(final JSONObject object) {
                super.onSuccess(object);
                if (object.has("race")) {
                    try {
                        JSONObject raceDict = object.getJSONObject("race");
                        // Stored before the isAdded check, so the dialog delegates below can match
                        // it against the race they are showing.
                        inspectedRace = new Pair<>(entry, raceItem);
                        // A reply after the timeline closed has no fragment manager to show in.
                        // One after the state was saved is added allowing state loss, so the
                        // dialog shows when the player returns.
                        if (!isAdded()) {
                            return;
                        }
                        // Display the dialog fragment
                        if (raceItem.type == TimelinePublicEntry.Race.Type.MATCHMAKING) {
                            RaceHistory5v5Model race = RaceHistory5v5Model.fromServer(raceDict);
                            RaceEntryDialogFragment fragment = RaceEntryDialogFragment.newInstance(race, TimelinePublicFragment.this);
                            getChildFragmentManager().beginTransaction().add(fragment, "dialog_matchmaking_result").commitAllowingStateLoss();
                        } else {
                            VersusResultsFragment.DataModel race = VersusResultsFragment.DataModel.fromServer(raceDict);
                            RaceEntryDialogFragment fragment = RaceEntryDialogFragment.newInstance(race, true, TimelinePublicFragment.this);
                            getChildFragmentManager().beginTransaction().add(fragment, "dialog_versus_result").commitAllowingStateLoss();
                        }
                    } catch (JSONException e) {
                        ChopshopUtils.reportException(e);
                    }
                }
            }

            @Override
            public void onDone(final boolean success, final int code, final JSONObject object) {
                super.onDone(success, code, object);
                // runOnUiThread is used because the adapter change has to happen on the UI thread.
                host.runOnUiThread(() -> {
                    // End the loading
                    entryAdapter.cancelLoading();
                });
            }
        });
    }

    @Override
    public void timelinePublicEntryDidRequestVehicleView(final TimelineAdapterContract adapter, final TimelinePublicEntry entry, final TimelinePublicEntryAdapter entryAdapter, final TimelinePublicEntry.Capture capture) {
        final Activity host = getActivity();
        if (host == null) {
            return;
        }

        TimelineService.getCaptureForInspect(capture.id, host, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(final JSONObject object) {
                super.onSuccess(object);
                if (object.has("capture")) {
                    try {
                        JSONObject captureDict = object.getJSONObject("capture");
                        final TimelineInspectData data = TimelineInspectData.fromServer(captureDict);

                        host.runOnUiThread(() -> {
                            TimelineInspectCaptureFragment newFragment =
                                    TimelineInspectCaptureFragment.newInstance(data);
                            TimelineDialogFragment realFragment = (TimelineDialogFragment) getParentFragment();
                            if (realFragment != null && realFragment.isVisible()) {
                                realFragment.displayModally(newFragment, true);
                            }
                        });
                    } catch (JSONException e) {
                        ChopshopUtils.reportException(e);
                    }
                }
            }

            @Override
            public void onDone(final boolean success, final int code, final JSONObject object) {
                super.onDone(success, code, object);
                host.runOnUiThread(() -> {
                    // End the loading
                    entryAdapter.cancelLoading();
                });
            }
        });
    }

    @Override
    public void timelinePublicEntryDidRequestToggleLike(final TimelineAdapterContract adapter, final TimelinePublicEntry entry, final TimelinePublicEntryAdapter entryAdapter, final TimelinePublicEntry.Item item) {
        final FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }

        TimelineService.setLikedEntry(entry.id, item.id, item.viewpointHasLiked, TimelineService.LikeContext.TIMELINE, host, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(final JSONObject object) {
                super.onSuccess(object);
                if (object.has("success")) {
                    try {
                        item.viewpointHasLiked = object.getBoolean("viewpoint_liked");
                        item.likeCount = object.getInt("like_count");
                    } catch (JSONException e) {
                        ChopshopUtils.reportException(e);
                    }
                } else {
                    // A reply without "success" is handled the same way as a failed request.
                    revertData();
                }
            }

            @Override
            public void onFail(final int code) {
                super.onFail(code);
                revertData();
            }

            // Negates the item's viewpointHasLiked flag and leaves likeCount unchanged.
            private void revertData() {
                // Revert data
                item.viewpointHasLiked = !item.viewpointHasLiked;
            }
        });
    }

    // endregion

    // region Timeline data manager observer

    @Override
    public void receiveTimelineReplacementEntryFromExternalUpdate(final TimelinePublicEntry entry) {
        // External updates for an entry are redrawn with a null payload, which unlike the named
        // payloads above carries no change tag.
        if (unbinder == null) {
            return;
        }

        // The adapter can still be null if the first page has not arrived yet, in which case the
        // update is dropped.
        TimelinePublicAdapter adapter = (TimelinePublicAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            recyclerView.post(() -> adapter.notifyEntryChanged(entry, null));
        }
    }

    @Override
    public void receiveTimelineLikeStatusUpdateFromExternalUpdate(final int entryId, final int itemId, final boolean viewpointHasLiked, final int likeCount) {
        if (unbinder == null) {
            return;
        }

        TimelinePublicAdapter adapter = (TimelinePublicAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // The like update is posted so it changes the adapter on the UI thread.
            recyclerView.post(() -> adapter.updateLikeStatus(entryId, itemId, viewpointHasLiked, likeCount));
        }
    }

    @Override
    public void receiveTimelineResponseFromExternalUpdate(final JSONObject data) {
        if (unbinder == null) {
            return;
        }

        TimelinePublicAdapter adapter = (TimelinePublicAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // Passes true so the adapter can tell this following set came from an external update
            // rather than from this fragment's own request.
            recyclerView.post(() -> handleFollowingDataFromResponse(data, adapter, true));
        }
    }

    // endregion

    // region Race entry dialog delegate + timeline

    @Override
    public void raceEntryDialogDidEndMatchmaking() {
        // Unused but required to conform to the protocol
    }

    @Override
    public void raceEntryDialogDidReceiveResponse(final JSONObject response) {
        // Unused but required to conform to the protocol
    }

    @Override
    public RaceEntryDialogFragment.RaceEntryTimelineDelegate raceEntryDialogRequestsTimelineDelegate() {
        // The fragment itself supplies timeline data to the race-entry dialog, using
        // inspectedRace.
        return this;
    }

    @Override
    public Pair<TimelinePublicEntry, TimelinePublicEntry.Race> raceResultViewRequestsTimelineData(final RaceHistory5v5Model race) {
        // Returns the stored pair only for a matchmaking race whose raceId matches, so a dialog
        // for another race gets null.
        if (inspectedRace != null && inspectedRace.second.type == TimelinePublicEntry.Race.Type.MATCHMAKING && inspectedRace.second.raceId == race.raceId) {
            return inspectedRace;
        }
        return null;
    }

    @Override
    public Pair<TimelinePublicEntry, TimelinePublicEntry.Race> versusResultViewRequestsTimelineData(final VersusResultsFragment.DataModel race) {
        // Same match as the matchmaking case, but for VERSUS races compared with the versus data
        // model's raceId.
        if (inspectedRace != null && inspectedRace.second.type == TimelinePublicEntry.Race.Type.VERSUS && inspectedRace.second.raceId == race.raceId) {
            return inspectedRace;
        }
        return null;
    }

    // endregion
}
