/*
 * Shows a paged list of 1v1 race results for one tier, or untiered when the tier is 0.
 * onCreateView binds the views, sizes a page from the screen height and fetches the first page
 * from RaceHistory1v1InfiniteLoader on a background thread. It then posts those rows to the
 * adapter on the UI thread and attaches Paginate. Later pages come through loaderCallbacks from
 * the same loader. Tapping a row opens a RaceEntryDialogFragment, whose delegate callbacks here do
 * nothing.
 */
package uk.co.peldevik.chopshop.fragments.racing.history;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;
import com.paginate.Paginate;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.adapters.RaceHistory1v1Adapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.loaders.RaceHistory1v1InfiniteLoader;

public class RacingHistory1v1Fragment extends DialogFragment
  implements RaceHistory1v1Adapter.Delegate, AsyncFlowAwareFragment, RaceEntryDialogFragment
  .RaceEntryDialogDelegate {
	// region param constants
	// Constants
	public static final String PARAM_TIER = "tier";

	// endregion

	@BindView(R.id.headerView)
	protected HeaderView headerView;

	@BindView(R.id.recyclerView)
	protected RecyclerView recyclerView;

	@BindView(R.id.loadingSpinner)
	MaterialProgressBar loadingSpinner;

	// Empty Overlay
	@BindView(R.id.emptyOverlay)
	protected ViewGroup emptyOverlay;

	@BindView(R.id.emptyOverlayTitle)
	protected EuroTextView emptyOverlayTitle;

	private int tier = 0;

	protected RaceHistory1v1Adapter recyclerAdapter;

	protected RaceHistory1v1InfiniteLoader raceHistoryInfiniteLoader;

	/**
	 * Stores the tier in the arguments bundle, which onCreateView reads back; arguments are kept
	 * when the framework re-creates the fragment.
	 */
	public static RacingHistory1v1Fragment newInstance(int tier) {
		RacingHistory1v1Fragment fragment = new RacingHistory1v1Fragment();
		Bundle args = new Bundle();
		args.putInt(PARAM_TIER, tier);
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// Inflate
		View view = inflater.inflate(R.layout.fragment_racing_history_1v1, container, false);
		// Binding has to come before any use of the annotated view fields. The returned Unbinder
		// is kept so onDestroyView can null those fields again.
		unbinder = ButterKnife.bind(this, view);

		// Params
		Bundle params = getArguments();
		if (params != null) {
			// Without arguments or without the key, tier stays 0 and the untiered title is shown.
			tier = params.getInt(PARAM_TIER, 0);
		}

		// Set up UI
		if (tier == 0) {
			headerView.setTitle("1V1 RESULTS");
			emptyOverlayTitle.setText("No activity to show");
		} else {
			headerView.setTitle("1V1 RESULTS (TIER " + tier + ")");
			emptyOverlayTitle.setText("No activity to show");
		}

		// Pops the parent's child back stack immediately. If this fragment has no parent fragment,
		// the tap does nothing.
		headerView.setLeftButtonListener((v) -> {
			Fragment parent = getParentFragment();
			if (parent != null) parent.getChildFragmentManager().popBackStackImmediate();
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext(),
		                                                            RecyclerView.VERTICAL,
		                                                            false);
		recyclerView.setLayoutManager(layoutManager);

		// Add divider between rows
		DividerBetweenRowsDecoration divider = new DividerBetweenRowsDecoration(inflater
			                                                                        .getContext());
		Drawable horizontalDivider = ContextCompat.getDrawable(inflater.getContext(), R.drawable
			.generic_row_divider);
		if (horizontalDivider != null) {
			divider.setDrawable(horizontalDivider);
		}

		recyclerView.addItemDecoration(divider);

		// Set adapter to recycler
		recyclerAdapter = new RaceHistory1v1Adapter(this);
		recyclerView.setAdapter(recyclerAdapter);

		// With no item animator, rows appended by later pages appear without change animations.
		recyclerView.setItemAnimator(null);

		// Load initial set of results
		int screenHeight = inflater.getContext().getResources().getDisplayMetrics().heightPixels;
		int requiredTileHeight = (int) DimensionHelper.dpToPx(inflater.getContext(), 70);
		// A page is one and a half screens of 70dp rows, and the integer division drops any
		// partial row before scaling. For example, 1920px at density 3 gives 1920 / 210 = 9, then
		// 9 × 1.5 = 13.5, which rounds up to 14.
		int tilesPerPage = (int) Math.ceil((double) (screenHeight / requiredTileHeight) * 1.5);
		raceHistoryInfiniteLoader = new RaceHistory1v1InfiniteLoader(inflater.getContext(),
		                                                             tier,
		                                                             tilesPerPage);
		// getOlderItems runs off the UI thread, and its result is handed back through
		// recyclerView.post so adapter and view changes happen on the UI thread.
		AsyncTask.execute(() -> {
			List results = raceHistoryInfiniteLoader.getOlderItems();
			// The binding nulls these view fields on unbind, so a load that finishes after
			// onDestroyView is dropped here.
			if (recyclerView == null) return;

			recyclerView.post(() -> {
				// Hide loader
				if (loadingSpinner != null) loadingSpinner.setVisibility(View.GONE);

				// The overlay appears only when the first page is empty and the loader reports
				// nothing older; nothing here hides it again.
				if (results.size() == 0 && !raceHistoryInfiniteLoader.hasOlderItems()) {
					// If no results, show empty overlay
					if (emptyOverlay != null) emptyOverlay.setVisibility(View.VISIBLE);
				}

				// Populate initial results
				if (recyclerView != null) {
					recyclerAdapter.receiveOlderData(results);

					// Attach infinite loader
					Paginate paginate = Paginate.with(recyclerView, loaderCallbacks).setLoadingTriggerThreshold
						(2).addLoadingListItem(true).build();

					// If the first page already exhausted the loader, Paginate is told to stop
					// asking and drops its loading row.
					if (!raceHistoryInfiniteLoader.hasOlderItems()) {
						paginate.setHasMoreDataToLoad(false);
					}
				}
			});
		});

		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (unbinder != null) unbinder.unbind();
		super.onDestroyView();
	}

	private Unbinder unbinder;

	/**
	 * Serves every page after the first; isLoading is the only guard against overlapping fetches.
	 */
	private Paginate.Callbacks loaderCallbacks = new Paginate.Callbacks() {
		// Volatile because it is set on the UI thread and cleared from the background thread in
		// the failure branch.
		volatile boolean isLoading;

		@Override
		public void onLoadMore() {
			if (!isLoading) {
				isLoading = true;

				// Trigger background loading
				AsyncTask.execute(() -> {
					final List results = raceHistoryInfiniteLoader.getOlderItems();
					// A null page or a destroyed view clears the flag without touching the
					// adapter, so a later scroll can retry.
					if (results != null && recyclerView != null) {
						// Post loaded information
						recyclerView.post(() -> {
							recyclerAdapter.receiveOlderData(results);
							// Cleared only once the rows are added on the UI thread, so the next
							// request can't start before this page is shown.
							isLoading = false;
						});
					} else {
						// No results or view disappeared, unlock loader
						isLoading = false;
						return;
					}
				});
			}
		}

		@Override
		public boolean isLoading() {
			return isLoading;
		}

		@Override
		public boolean hasLoadedAllItems() {
			return !raceHistoryInfiniteLoader.hasOlderItems();
		}
	};

	// region RaceHistory1v1AdapterDelegate
	@Override
	public void onRaceHistoryItemClicked(VersusResultsFragment.DataModel data) {
		// Once detached there is no activity to host the dialog, so the click is ignored.
		FragmentActivity activity = getActivity();
		if (activity == null) return;

		// Present details
		RaceEntryDialogFragment.newInstance(data,
		                                    false,
		                                    this).show(activity.getSupportFragmentManager(),
		                                               "dialog_versus_result");
	}
	// endregion

	// region RaceEntryDialogDelegate
	@Override
	public RaceEntryDialogFragment.RaceEntryTimelineDelegate raceEntryDialogRequestsTimelineDelegate() {
		// No timeline delegate is given to the result dialog.
		return null;
	}

	@Override
	public void raceEntryDialogDidReceiveResponse(JSONObject response) { }

	@Override
	public void raceEntryDialogDidEndMatchmaking() { }
	// endregion

	// region AsyncFlowAwareFragment
	@Override
	public boolean doesAllowAsyncFlowPresentation() {
		return false;
	}
	// endregion
}
