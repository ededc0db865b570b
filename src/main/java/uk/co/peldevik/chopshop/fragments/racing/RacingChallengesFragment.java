package uk.co.peldevik.chopshop.fragments.racing;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.paginate.Paginate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.models.PendingChallenge;
import uk.co.peldevik.chopshop.models.RacingSession1v1;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.VersusService;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.views.adapters.RacingChallengesAdapter;
import uk.co.peldevik.chopshop.views.adapters.RacingPendingChallengesAdapter;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;
import uk.co.peldevik.chopshop.views.loaders.PublicRaceInfiniteLoader;

/**
 * Challenges tab of the racing menu. It shows incoming, outgoing and result challenges from
 * ChallengesState, followed by a paginated list of public race results. The header's skills tab is
 * flagged while skillpoints are unspent or the pursuits screen has not been visited.
 */
public class RacingChallengesFragment extends Fragment implements
        RacingMenuHeaderView.Delegate, RacingState.RacingStatsHolder, ChallengesState.ChallengesHolder,
        RacingChallengesAdapter.Delegate, RacingPendingChallengesAdapter.PendingChallengesDelegate,
        RaceEntryDialogFragment.RaceEntryDialogDelegate, RacingState.RacingPursuitsHolder,
        PollJobService.Listener
{
    // Life
    protected Unbinder unbinder;

    // Elements
    @BindView(R.id.raceHeaderView)
    protected RacingMenuHeaderView racingMenuHeaderView;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    // Delegates
    protected RacingChallengesAdapter recyclerAdapter;
    protected PublicRaceInfiniteLoader publicRaceInfiniteLoader;
    protected long lastRequestedPublicResults = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_racing_challenges, container, false);
        unbinder = ButterKnife.bind(this, view);
        racingMenuHeaderView.setDelegate(this);

        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        DividerBetweenRowsDecoration divider = new DividerBetweenRowsDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(container.getContext(), R.drawable.generic_row_divider);
        if (dividerDrawable != null) divider.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(divider);
        recyclerAdapter = new RacingChallengesAdapter(this, this);
        recyclerView.setAdapter(recyclerAdapter);
        // With no item animator, adapter updates redraw rows straight away instead of animating
        // them.
        recyclerView.setItemAnimator(null);


        publicRaceInfiniteLoader = new PublicRaceInfiniteLoader(inflater.getContext());
        // Stamped before the first fetch so that poll callbacks in the next 20 seconds do not
        // fetch new results on top of it.
        lastRequestedPublicResults = System.currentTimeMillis();

        AsyncTask.execute(() -> {
           final List<VersusResultsFragment.DataModel> models = publicRaceInfiniteLoader.getOlderItems();
            // The view may be unbound while the loader runs; ButterKnife then sets recyclerView to
            // null.
            if (recyclerView == null) return;
            recyclerView.post(() -> {
                // Checked again because the view can be unbound between posting and running.
                if (recyclerView != null) {
                    recyclerAdapter.receiveOlderData(models);
                    // Paginate is attached only after the first page arrives, so it cannot ask for
                    // older items before the initial load. It loads more when within 2 rows of the
                    // end and shows a loading row meanwhile.
                    Paginate paginate = Paginate.with(recyclerView, loaderCallbacks)
                            .setLoadingTriggerThreshold(2)
                            .addLoadingListItem(true)
                            .build();

                    // If the first page was also the last, the loading row and further requests
                    // stop here.
                    if (!publicRaceInfiniteLoader.hasOlderItems()) {
                        paginate.setHasMoreDataToLoad(false);
                    }
                }
            });
        });

        // Rows and the skills flag are filled from the current state first, then the holders and
        // poll listener are registered for later changes.
        StateCoordinator.awaitState(() -> {
			if (recyclerView == null) return;
			// load relevant details
			onRacingStatsInvalidated();
			onChallengesInvalidated();
            updateSkillpointsTabAttention();

			RacingState.getInstance().registerStatHolder(this);
            RacingState.getInstance().registerPursuitsHolder(this);
			ChallengesState.getInstance().registerHolder(this);
			PollJobService.addListener(this);
        });

        return view;
    }

    private Paginate.Callbacks loaderCallbacks = new Paginate.Callbacks() {
        volatile boolean isLoading = false;
        @Override
        public void onLoadMore() {
            // Only one older-items request runs at a time. The flag is cleared on the main thread
            // after the rows are added, or straight away if there is nothing to add or the view is
            // gone.
            if (isLoading) return;
            isLoading = true;
            AsyncTask.execute(() -> {
                List<VersusResultsFragment.DataModel> olderItems = publicRaceInfiniteLoader.getOlderItems();
                if (olderItems == null || recyclerView == null) {
                    isLoading = false;
                    return;
                }
                recyclerView.post(() -> {
                    recyclerAdapter.receiveOlderData(olderItems);
                    isLoading = false;
                });
            });
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            return !publicRaceInfiniteLoader.hasOlderItems();
        }
    };

    @Override
    public void onDestroyView () {
        if (unbinder != null) unbinder.unbind();
		RacingState.getInstance().unregisterStatHolder(this);
        RacingState.getInstance().unregisterPursuitsHolder(this);
		ChallengesState.getInstance().unregisterHolder(this);
		PollJobService.removeListener(this);

        super.onDestroyView();
    }

	@Override
	public void onRacingPursuitsVisited() {
	    // Can be called off the main thread. In that case the update is posted to the header view,
	    // and it is dropped if the view is already unbound.
	    if (Looper.myLooper() == Looper.getMainLooper()) {
            updateSkillpointsTabAttention();
        } else if (racingMenuHeaderView != null) {
            racingMenuHeaderView.post(() -> updateSkillpointsTabAttention());
        }
    }

    private void updateSkillpointsTabAttention() {
        if (racingMenuHeaderView == null) return;
        RacingState state = RacingState.getInstance();
        boolean shouldDraw;
        // Example: 0 free skillpoints but pursuits never visited still flags the tab.
        shouldDraw = (
            (state.getFreeSkillpoints() > 0) || !state.hasVisitedPursuitsScreen(racingMenuHeaderView.getContext())
        );
        racingMenuHeaderView.setTabRequiresAttention(RacingMenuHeaderView.Tab.SKILLS, shouldDraw, true);
    }

    @Override
    public void onPollOpportunity(boolean appInForeground, boolean isNotificationBarVisible) {
        // Poll callbacks fetch at most once per 20 seconds. The same timestamp is shared with
        // invalidations (1 second) and with the first load.
        if (System.currentTimeMillis() - lastRequestedPublicResults < 20000) return;
        lastRequestedPublicResults = System.currentTimeMillis();
        AsyncTask.execute(this::getNewResults);
    }

    private void getNewResults() {
        // Stamped again on the worker thread, so the throttle window starts when the fetch
        // actually runs.
        lastRequestedPublicResults = System.currentTimeMillis();
        final List<VersusResultsFragment.DataModel> newItems = publicRaceInfiniteLoader.getNewItems();
        // A null or empty result leaves the list untouched.
        if (newItems == null || newItems.size() == 0) return;
        if (recyclerView == null) return;
        recyclerView.post(() -> {
            if (recyclerAdapter != null) recyclerAdapter.recieveNewerData(newItems);
        });
    }

	@Override
    public void onHeaderViewTabSelected(RacingMenuHeaderView.Tab tab) {
        // CHALLENGES is this screen, so selecting it only scrolls to the top; every other tab is
        // handled by the parent. The cast assumes the parent is a RacingFragment.
        if (tab == RacingMenuHeaderView.Tab.CHALLENGES) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            RacingFragment parent = ((RacingFragment) getParentFragment());
            parent.onFragmentHeaderBarDidSelectTab(this, tab);
        }
    }

    @Override
    public void onRacingStatsInvalidated() {
        Activity activity = getActivity();
        // With no activity the fragment is detached, so the update is skipped; state is applied on
        // the UI thread.
        if (activity == null) return;
        activity.runOnUiThread(() -> updateSkillpointsTabAttention());
    }

    @Override
    public void onChallengesInvalidated() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            ChallengesState state = ChallengesState.getInstance();
            recyclerAdapter.receiveChallenges(
				state.getIncomingChallenges(),
                state.getOutgoingChallenges(),
                state.getResultChallenges()
			);
        });
    }

	@Override
    public void onChallengesRequiresAttentionInvalidated() {
        // no op
    }

    @Override
    public void onPublicChallengeResultsInvalidated() {
        // Invalidations are throttled to one fetch per second, sharing the timestamp with polling.
        if (System.currentTimeMillis() - lastRequestedPublicResults < 1000) return;
        lastRequestedPublicResults = System.currentTimeMillis();
        AsyncTask.execute(this::getNewResults);
    }

    @Override
    public void pendingChallengeDidDismiss(PendingChallenge pendingChallenge) {
		Activity activity = getActivity();
		if (activity == null) return;

		// The order of checks matters. An incomplete challenge resumes its session before the
		// result, outgoing and incoming flags are looked at.
		if (pendingChallenge.isIncomplete) {
			NetworkCurator.Callback cb = new NetworkCurator.Callback() {
			    @Override public void onSuccess(JSONObject json) {
			    	super.onSuccess(json);
			    	// The entry dialog only opens when the response carries a session. A malformed
			    	// session is logged and nothing is shown.
			    	if (json.has("session")) {
			    		try {
							RacingSession1v1 session =
								RacingSession1v1.fromServer(json.getJSONObject("session"))
							;
							activity.runOnUiThread(() -> RaceEntryDialogFragment
								.newInstance(session, RacingChallengesFragment.this)
								.show(getFragmentManager(), "dialog_1v1_entry")
							);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
                }
            };
			VersusService.resumeSession(pendingChallenge.sessionId, activity, cb);
		} else if (pendingChallenge.isResult) {
		    RaceEntryDialogFragment.newInstance(pendingChallenge.resultData, false, this)
		        .show(getFragmentManager(), "dialog_1v1_entry");
		    ChallengesState.getInstance().markResultChallengeRead(pendingChallenge);
        } else if (!pendingChallenge.isIncoming) {
			// Outgoing challenges that are already cancelled or expired are dismissed; live ones
			// are cancelled.
			if (pendingChallenge.isCancelled || pendingChallenge.isExpired) {
				VersusService.dismissChallenge(pendingChallenge.id, activity, null);
            } else {
				VersusService.cancelChallenge(pendingChallenge.id, activity, null);
			}
		} else { // incoming
			VersusService.dismissChallenge(pendingChallenge.id, activity, null);
		}
    }



	@Override
	public void pendingChallengeDidAccept(PendingChallenge pendingChallenge) {
		Activity activity = getActivity();
		if (activity == null) return;

		// Accepting opens the 1v1 entry dialog for the session returned by the server. Failures
		// are left to the base callback.
		NetworkCurator.Callback cb = new NetworkCurator.Callback() {
			@Override public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				if (json.has("session")) {
					try {
						RacingSession1v1 session =
							RacingSession1v1.fromServer(json.getJSONObject("session"))
						;
						activity.runOnUiThread(() -> RaceEntryDialogFragment
							.newInstance(session, RacingChallengesFragment.this)
							.show(getFragmentManager(), "dialog_1v1_entry")
						);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override public void onFail(int reason) {
				super.onFail(reason);
			}
		};
		VersusService.acceptChallenge(pendingChallenge.id, activity, cb);
	}

	@Override
	public void pendingChallengeDidDecline(PendingChallenge pendingChallenge) {
		Activity activity = getActivity();
		if (activity == null) return;

		// Only incoming challenges can be declined, and only after confirmation.
		if (pendingChallenge.isIncoming) {
			new MaterialDialog.Builder(activity)
				.title(R.string.race_entry_versus_decline_confirm_title)
				.content(R.string.race_entry_versus_decline_confirm_content)
				.positiveText(R.string.race_entry_versus_decline_confirm_positive)
				.negativeText(R.string.race_entry_versus_decline_confirm_negative)
				.onPositive((dialog, which) -> VersusService.declineChallenge(pendingChallenge.id, activity, null))
				.show();
		}
	}

    @Override
    public void pendingChallengeAvatarClicked(PendingChallenge pendingChallenge) {
        ProfileFragment fragment = ProfileFragment.newInstance(pendingChallenge.otherCid);
        RacingFragment racingParent = ((RacingFragment) getParentFragment());
        if (racingParent != null)
            racingParent.slideUp(fragment);
    }

    @Override
    public void publicRaceHistoryItemDidSelect(VersusResultsFragment.DataModel data) {
        // All entry dialogs on this screen share the "dialog_1v1_entry" tag.
        RaceEntryDialogFragment.newInstance(data, true, this)
            .show(getFragmentManager(), "dialog_1v1_entry")
        ;
    }

    @Override
    public void raceEntryDialogDidEndMatchmaking() {
        // no op
    }

	@Override
	public void raceEntryDialogDidReceiveResponse(JSONObject result) {
		// no op
	}

    @Override
    public void onRacingPursuitsInvalidated() {

    }

    @Override
	public RaceEntryDialogFragment.RaceEntryTimelineDelegate raceEntryDialogRequestsTimelineDelegate() {
		return null;
	}
}
