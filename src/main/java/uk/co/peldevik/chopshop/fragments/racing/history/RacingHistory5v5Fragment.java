/*
 * Shows a tier's 5v5 race history under a stats header, with incoming and outgoing tabs that pick
 * which direction is listed. onCreateView binds the views and sizes a page. It then waits on
 * StateCoordinator before building the adapter, filling the header from RacingState and starting
 * the first load. resetAndLoadInitialData creates a new RaceHistory5v5InfiniteLoader for the
 * active tab, clears the rows and fetches the first page in the background; loaderCallbacks fetch
 * later pages. Every background result is checked against the current loader on the UI thread, so
 * pages from a listing replaced by a tab switch are dropped.
 */
package uk.co.peldevik.chopshop.fragments.racing.history;

import android.content.Context;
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
import butterknife.OnClick;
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
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.adapters.RaceHistory5v5Adapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;
import uk.co.peldevik.chopshop.views.loaders.RaceHistory5v5InfiniteLoader;

public class RacingHistory5v5Fragment extends DialogFragment
  implements RaceHistory5v5Adapter.Delegate, AsyncFlowAwareFragment, RaceEntryDialogFragment
  .RaceEntryDialogDelegate {
	// region param constants
	// Constants
	public static final String PARAM_TIER = "tier";

	// endregion

	@BindView(R.id.headerView)
	protected HeaderView headerView;

	// Stats header
	@BindView(R.id.tierLabel)
	protected EuroTextView tierLabel;

	@BindView(R.id.winsLabel)
	protected EuroTextView winsLabel;

	@BindView(R.id.lossesLabel)
	protected EuroTextView lossesLabel;

	@BindView(R.id.streakLabel)
	protected EuroTextView streakLabel;

	@BindView(R.id.topStreakLabel)
	protected EuroTextView topStreakLabel;

	@BindView(R.id.earningsLabel)
	protected EuroTextView earningsLabel;

	/**
	 * The activated state of these two buttons is the only record of the selected tab, and the
	 * loader reads it from outgoingTabButton.
	 */
	@BindView(R.id.incomingButton)
	protected SplitButton incomingTabButton;

	@BindView(R.id.outgoingButton)
	protected SplitButton outgoingTabButton;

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

	protected RaceHistory5v5Adapter recyclerAdapter;

	/**
	 * Replaced on every reset. Background work captures the instance it started with and compares
	 * it to this field to detect a newer listing.
	 */
	protected RaceHistory5v5InfiniteLoader raceHistoryInfiniteLoader;

	public static RacingHistory5v5Fragment newInstance(int tier) {
		RacingHistory5v5Fragment fragment = new RacingHistory5v5Fragment();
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
		View view = inflater.inflate(R.layout.fragment_racing_history_5v5, container, false);
		unbinder = ButterKnife.bind(this, view);

		// Params
		Bundle params = getArguments();
		if (params != null) {
			tier = params.getInt(PARAM_TIER, 0);
		}

		// Set up UI
		if (tier == 0) {
			headerView.setTitle("5V5 RESULTS");
			emptyOverlayTitle.setText("No activity to show");
		} else {
			headerView.setTitle("5V5 RESULTS (TIER " + tier + ")");
			emptyOverlayTitle.setText("No activity to show");
		}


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
		Drawable horizontalDivider = ContextCompat.getDrawable(container.getContext(), R.drawable
			.generic_row_divider);
		if (horizontalDivider != null) {
			divider.setDrawable(horizontalDivider);
		}

		recyclerView.addItemDecoration(divider);

		// Calculate number of tiles per page
		int screenHeight = inflater.getContext().getResources().getDisplayMetrics().heightPixels;
		int requiredTileHeight = (int) DimensionHelper.dpToPx(inflater.getContext(), 70);
		int fillTilesPerPage = screenHeight / requiredTileHeight;
		// Same sizing as a screen and a half of 70dp rows. For example, 1920px at density 3 gives
		// 1920 / 210 = 9, then 9 × 1.5 = 13.5, which rounds up to 14.
		int tilesPerPage = (int) Math.ceil((double) fillTilesPerPage * 1.5); // As many as to fill the
		// screen times 1.5

		// Load stats
		StateCoordinator.awaitState(() -> view.post(() -> {
			RaceHistory5v5Adapter.StatsModel model = RaceHistory5v5Adapter.StatsModel.fromState(RacingState.getInstance(),
			                                                              tier);

			// Set adapter to recycler
			recyclerAdapter = new RaceHistory5v5Adapter(this);
			recyclerView.setAdapter(recyclerAdapter);

			recyclerView.setItemAnimator(null);

			// Render initial data
			updateStatsHeader(model);
			// Must follow the adapter assignment, because the reset clears that adapter.
			resetAndLoadInitialData(inflater.getContext(), tilesPerPage);
		}));

		return view;
	}

	private void updateStatsHeader(RaceHistory5v5Adapter.StatsModel model) {
		// Header text comes straight from the StatsModel fields; earnings are formatted by
		// ChopshopUtils.number_format after a pound sign.
		tierLabel.setText("T" + model.tierNo);
		ChopshopUtils.applyColorsToTierViews(null, null, tierLabel, model.tierNo);
		winsLabel.setText("Wins: " + model.winCount);
		lossesLabel.setText("Losses: " + model.lossCount);
		streakLabel.setText("Win Streak: " + model.streak);
		topStreakLabel.setText("Top Streak: " + model.topStreak);
		earningsLabel.setText("Earnings: \u00a3" + ChopshopUtils.number_format(model.earnings, true));
	}

	/**
	 * Must run on the UI thread once the adapter exists. It replaces the loader, unbinds any
	 * previous Paginate and clears the rows before the background fetch starts.
	 */
	private void resetAndLoadInitialData(@NonNull Context context, int tilesPerPage) {
		// Initial placement
		// Attach infinite loader
		raceHistoryInfiniteLoader = new RaceHistory5v5InfiniteLoader(context, tier, tilesPerPage,
		                                                             outgoingTabButton
			                                                             .isActivated());

		// Reset paginate if we have one
		if (paginate != null) {
			// Unbinding first stops the old Paginate from calling loaderCallbacks for the listing
			// being discarded.
			paginate.unbind();
			paginate = null;
		}
		recyclerAdapter.clearData();

		// Hidden during the reload so an empty overlay from the previous tab doesn't linger; the
		// posted callback sets it again.
		emptyOverlay.setVisibility(View.GONE);
		final RaceHistory5v5InfiniteLoader loader = raceHistoryInfiniteLoader;
		AsyncTask.execute(() -> {
			List<RaceHistory5v5Model> results = loader.getOlderItems();
			// The binding nulls the view fields in onDestroyView, so a fetch finishing afterwards
			// is dropped.
			if (recyclerView == null) return;

			recyclerView.post(() -> {
				// A newer listing has replaced this one, so its results are dropped.
				if (loader != raceHistoryInfiniteLoader) return;
				// Hide loader
				if (loadingSpinner != null) loadingSpinner.setVisibility(View.GONE);

				if (emptyOverlay != null) {
					// If no results, show empty overlay
					if (results.size() == 0 && !raceHistoryInfiniteLoader.hasOlderItems()) {
						emptyOverlay.setVisibility(View.VISIBLE);
					} else {
						emptyOverlay.setVisibility(View.GONE);
					}
				}

				// Populate initial results
				if (recyclerView != null) {
					// The first page passes true, while pages from loaderCallbacks pass false.
					recyclerAdapter.receiveOlderData(results, true);

					// Attach infinite loader
					paginate = Paginate.with(recyclerView, loaderCallbacks).setLoadingTriggerThreshold
						(2).addLoadingListItem(true).build();

					// If the first page exhausted the loader, Paginate stops requesting and
					// removes its loading row.
					if (!raceHistoryInfiniteLoader.hasOlderItems()) {
						paginate.setHasMoreDataToLoad(false);
					}
				}
			});
		});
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

	private Paginate paginate;

	/**
	 * Shared across listings: isLoading blocks a new fetch while one is in flight, whichever
	 * loader started it.
	 */
	private Paginate.Callbacks loaderCallbacks = new Paginate.Callbacks() {
		// Volatile because it is set on the UI thread and cleared from a background thread when a
		// fetch returns null or the view is gone.
		volatile boolean isLoading;

		@Override
		public void onLoadMore() {
			if (!isLoading) {
				isLoading = true;

				// Trigger background loading
				final RaceHistory5v5InfiniteLoader loader = raceHistoryInfiniteLoader;
				AsyncTask.execute(() -> {
					final List<RaceHistory5v5Model> results = loader.getOlderItems();
					if (results != null && recyclerView != null) {
						// Post loaded information
						recyclerView.post(() -> {
							// A stale page is discarded, but the flag is still cleared; otherwise
							// paging of the new listing would stay blocked.
							if (loader == raceHistoryInfiniteLoader) {
								recyclerAdapter.receiveOlderData(results, false);
							}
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
			// Reads the current field, so after a reset it reflects the new listing.
			return !raceHistoryInfiniteLoader.hasOlderItems();
		}
	};

	// region Button click callbacks
	@OnClick(R.id.incomingButton)
	protected void onIncomingTabClicked() {
		onActionDirectionTabClicked(false);
	}

	@OnClick(R.id.outgoingButton)
	protected void onOutgoingTabClicked() {
		onActionDirectionTabClicked(true);
	}

	// endregion

	// region Tab host
	protected void onActionDirectionTabClicked(boolean outgoing) {
		Context context = getContext();
		// With no context the fragment is detached, and the tap is ignored.
		if (context == null) return;

		// Update tab states
		if (outgoing) {
			// Tapping the tab that is already active returns before anything is reset, so no
			// reload happens. Before the first load creates a loader, only the tab states change.
			if (outgoingTabButton.isActivated()) return;
			incomingTabButton.setActivated(false);
			outgoingTabButton.setActivated(true);
		} else {
			if (incomingTabButton.isActivated()) return;
			outgoingTabButton.setActivated(false);
			incomingTabButton.setActivated(true);
		}

		// Before the initial load starts, it will pick up the active tab itself.
		if (raceHistoryInfiniteLoader == null) return;

		// Update List & Direction
		resetAndLoadInitialData(context, raceHistoryInfiniteLoader.getPageSize());
	}
	// endregion

	// region RaceHistory5v5AdapterDelegate
	@Override
	public void onRaceHistoryItemClicked(RaceHistory5v5Model data) {
		// Without an activity there is no fragment manager to show the result dialog, so the click
		// is ignored.
		FragmentActivity activity = getActivity();
		if (activity == null) return;

		// Present details
		RaceEntryDialogFragment.newInstance(data, this).show(activity.getSupportFragmentManager(),
		                                                     "dialog_race_result");
	}
	// endregion

	// region RaceEntryDialogDelegate
	@Override
	public RaceEntryDialogFragment.RaceEntryTimelineDelegate raceEntryDialogRequestsTimelineDelegate() {
		// No timeline delegate is given to the result dialog, and the two callbacks below are
		// empty.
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
