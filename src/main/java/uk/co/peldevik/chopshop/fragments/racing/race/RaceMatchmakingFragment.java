/*
 * Lists matchmaking opponents for one paddock tier and lets the player start a race against one of
 * them. Once StateCoordinator's callback runs, onCreateView fetches the tier's list from
 * MatchmakingService and registers for player, paddock and racing-stat invalidations. Each
 * response passes through renderServerResponse, which builds rows and then creates the
 * MatchmakingAdapter or updates it on the UI thread. Tapping a row starts a session and opens a
 * RaceEntryDialogFragment, whose responses feed back into the same rendering path. Invalidations
 * refresh only the adapter's header values, and onDestroyView unbinds views and unregisters every
 * holder.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.RacingSession5v5;
import uk.co.peldevik.chopshop.network.MatchmakingService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.Debounce;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.adapters.MatchmakingAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class RaceMatchmakingFragment extends Fragment
    implements MatchmakingAdapter.Delegate, RaceEntryDialogFragment.RaceEntryDialogDelegate,
    PaddockState.PaddockListHolder, RacingState.RacingStatsHolder, PlayerState.PlayerStateHolder {
    @BindView(R.id.header)
    protected HeaderView headerView;

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @BindView(R.id.loadingOverlay)
    protected FrameLayout loadingOverlay;
    @BindView(R.id.initialLoadingIndicator)
    protected MaterialProgressBar initialLoadingIndicator;

    protected Unbinder unbinder;
    /**
     * Paddock tier shown by this screen. It stays 0 when the fragment is created without
     * arguments, and it is matched against Paddock.tier to find today's paddock.
     */
    private int tierNo = 0;

    /**
     * Shared by the three invalidation callbacks, which all hand it updateHeaderRowState.
     */
    protected Debounce headerUpdateDebouncer = new Debounce(50);

    /**
     * The tier travels in the arguments bundle so that it survives the system re-creating the
     * fragment; onCreate reads it back from there.
     */
    public static RaceMatchmakingFragment newInstance(int tier) {
        RaceMatchmakingFragment fragment = new RaceMatchmakingFragment();
        Bundle args = new Bundle();
        args.putInt("tierNo", tier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            tierNo = arguments.getInt("tierNo", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_racing_matchmaking, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Pops the parent fragment's child back stack. popBackStackImmediate can throw
        // IllegalStateException, for example once state has been saved; that case is ignored, so
        // the tap simply does nothing.
        headerView.setLeftButtonListener((e) -> {
            Fragment parentFragment = this.getParentFragment();
            if (parentFragment != null) {
                try {
                    parentFragment.getChildFragmentManager().popBackStackImmediate();
                } catch (IllegalStateException ignored) {

                }
            }
        });
        // Shows the matchmaking tutorial as HTML-formatted text. It is skipped when the fragment
        // has no context.
        headerView.setRightButtonListener((e) -> {
            Context context = getContext();
            if (context != null) {
                new MaterialDialog.Builder(context)
                    .content(Html.fromHtml(this.getString(R.string.racing_matchmaking_tutorial)))
                    .typeface(
                        FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"),
                        FontCache.getFont(context, "fonts/Aero Matics Regular.ttf")
                    )
                    .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
                    .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
                    .show();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        DividerBetweenRowsDecoration decoration = new DividerBetweenRowsDecoration(inflater.getContext());
        Drawable decorationDrawable = ContextCompat.getDrawable(inflater.getContext(), R.drawable.generic_row_divider);
        if (decorationDrawable != null) {
            decoration.setDrawable(decorationDrawable);
        }
        recyclerView.addItemDecoration(decoration);

        // With no item animator, row and header updates redraw immediately instead of animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);

        // Each onCreateView gets a fresh Unbinder and onDestroyView sets the field to null.
        // Comparing identities therefore tells the deferred callback whether it still belongs to
        // the current view.
        final Unbinder viewUnbinder = unbinder;
        // The first fetch and all holder registrations run only inside this callback, and the
        // fetch is requested before any registration.
        StateCoordinator.awaitStateAndPlayer(() -> {
            // Skipped when the view this was queued for has since been destroyed.
            if (unbinder != viewUnbinder) return;
            getListFromServer(false);
            PlayerState.getInstance().registerHolder(this);
            PaddockState.getInstance().registerHolder(this);
            RacingState.getInstance().registerStatHolder(this);
        });
        return view;
    }

    /**
     * refresh is forwarded to the service unchanged: false for the first load, true when the
     * player asks for new opponents. A failure changes nothing on screen, so after a failed first
     * load the initial indicator stays visible.
     */
    private void getListFromServer(boolean refresh) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        MatchmakingService.getListForTier(tierNo, refresh, activity, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject rootObject) {
                super.onSuccess(rootObject);
                renderServerResponse(rootObject);
            }

            @Override
            public void onFail(int errorCode) {
                super.onFail(errorCode);
            }
        });
    }

    /**
     * Turns a list response into adapter rows. It needs today's paddock for this tier for the
     * header readout; without one, the response is dropped and nothing is rendered. It is called
     * from network callbacks and from the entry dialog, so all view work is posted to the UI
     * thread.
     */
    private void renderServerResponse(JSONObject rootObject) {
        Activity activity = getActivity();
        if (activity == null) return;
        RacingState racingState = RacingState.getInstance();
        Paddock paddock = null;
        for (Paddock p : PaddockState.getInstance().getPaddocks(RaceDay.Name.TODAY)) {
            if (p.tier == this.tierNo) {
                paddock = p;
                break;
            }
        }
        if (paddock == null) {
            return;
        }
        final Paddock tPaddock = paddock;
        long playerMoney = PlayerState.getInstance().getMoney();
        List<MatchmakingAdapter.DataModel> list = new ArrayList<>();
        // 0 means no current session, so a session row whose cid is 0 is treated the same as none.
        int foundSessionId = 0;
        boolean mayRefresh = false;
        try {
            if (rootObject.has("list")) {
                JSONArray listArray = rootObject.getJSONArray("list");
                for (int i=0; i<listArray.length(); i++) {
                    if (!listArray.isNull(i)) {
                        JSONObject elem = listArray.getJSONObject(i);
                        MatchmakingAdapter.DataModel dm = MatchmakingAdapter.DataModel.fromServer(elem);
                        // If several rows are marked as sessions, the last one wins.
                        if (dm.isSession) {
                            foundSessionId = dm.cid;
                        }
                        list.add(dm);
                    }
                }
            }
            if (rootObject.has("may_refresh")) {
                mayRefresh = rootObject.getBoolean("may_refresh");
            }
        } catch (JSONException e) {
            // A parse error keeps the rows read before it and leaves mayRefresh at its last value.
            // Rendering then continues with what was read.
            e.printStackTrace();
        }
        // Marks every row except the player's current session as unavailable. Example: cids 4, 7
        // and 9, with 7 as the session, give isNotSession true for 4 and 9 and false for 7. With
        // no session, all three are false.
        for (MatchmakingAdapter.DataModel dm : list) {
            if (foundSessionId != 0) {
                dm.isNotSession = dm.cid != foundSessionId;
            } else {
                dm.isNotSession = false;
            }
        }

        // Refreshing is offered only when the server allows it and the player is not already in a
        // session.
        final boolean tCanRefresh = mayRefresh && foundSessionId == 0;
        activity.runOnUiThread(()->{
            // The view may have been unbound while the response was in flight. Unbinding nulls
            // recyclerView, so this check stops the posted work from touching views that no longer
            // exist.
            if (recyclerView == null) return;
            initialLoadingIndicator.setVisibility(View.GONE);
            MatchmakingAdapter adapter = (MatchmakingAdapter) recyclerView.getAdapter();
            // The first response builds the adapter with header values and rows. Later responses
            // update the existing adapter in place.
            if (adapter == null) {
                adapter = new MatchmakingAdapter(tierNo, tPaddock.getServiceReadout(), playerMoney,
                    racingState.getWeatherFocusForDay(RaceDay.Name.TODAY),
                    racingState.getTrackFocusForDay(RaceDay.Name.TODAY), list, tCanRefresh);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.receiveHeaderUpdate(playerMoney,
                    racingState.getWeatherFocusForDay(RaceDay.Name.TODAY),
                    racingState.getTrackFocusForDay(RaceDay.Name.TODAY),
                    tPaddock.getServiceReadout()
                );
                adapter.receiveListUpdate(list, tCanRefresh);
            }
            // The delegate is set on every render, covering both a new and a reused adapter.
            adapter.setDelegate(this);
        });
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the view fields that the posted UI lambdas check. Nulling unbinder makes
        // any still-pending StateCoordinator callback skip itself.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // Unregistration runs even if the deferred registration never happened.
        PlayerState.getInstance().unregisterHolder(this);
        PaddockState.getInstance().unregisterHolder(this);
        RacingState.getInstance().unregisterStatHolder(this);
        super.onDestroyView();
    }

    /**
     * Asks the server for a fresh list, and renderServerResponse replaces the rows with the
     * result.
     */
    @Override
    public void onFindNewOpponentsClicked() {
        this.getListFromServer(true);
    }

    @Override
    public void onMatchmakingAvatarClicked(MatchmakingAdapter.DataModel row) {
        if (getActivity() == null) return;
        ProfileFragment fragment = ProfileFragment.newInstance(row.cid);
        // The parent must be a RacingFragment or absent; with any other parent type the cast
        // throws.
        RacingFragment parentFrag = (RacingFragment)this.getParentFragment();
        if (parentFrag != null) {
            parentFrag.slideUp(fragment);
        }
    }

    @Override
    public void onMatchmakingRowClicked(MatchmakingAdapter.DataModel row) {
        Activity activity = getActivity();
        if (activity == null) return;
        // The checks run in this order, so a row that is both outside the current session and
        // consumed shows the session message. The money check compares depositValue with the
        // current balance; for example, a deposit of 500 against 400 is refused.
        if (row != null) {
            if (row.isNotSession) {
                ChopshopUtils.makeToast(activity, "You are already in a race!", Toast.LENGTH_SHORT);
                return;
            } else if (row.isConsumed) {
                ChopshopUtils.makeToast(activity, "You have already completed this race!", Toast.LENGTH_SHORT);
                return;
            } else if (row.depositValue > PlayerState.getInstance().getMoney()) {
                ChopshopUtils.makeToast(activity, "You don't have enough money to make this bet!", Toast.LENGTH_SHORT);
                return;
            }
            // The overlay covers the list until the start request completes. fadeTask hides it on
            // both success and failure, and it copes with the view having been unbound.
            loadingOverlay.setVisibility(View.VISIBLE);
            Runnable fadeTask = ()->{
                if (loadingOverlay != null) loadingOverlay.setVisibility(View.GONE);
            };
            MatchmakingService.startSession(tierNo, row.cid, activity, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject rootObject) {
                    super.onSuccess(rootObject);
                    // When the response has no matchmade_session, no dialog opens and only the
                    // overlay is hidden.
                    if (rootObject.has("matchmade_session")) {
                        try {
                            RacingSession5v5 session = RacingSession5v5.fromServer(rootObject.getJSONObject("matchmade_session"));
                            activity.runOnUiThread(()->{
                                try {
                                    // This fragment is passed as the dialog's delegate, so it
                                    // receives raceEntryDialogDidReceiveResponse and
                                    // raceEntryDialogDidEndMatchmaking.
                                    RaceEntryDialogFragment dialog = RaceEntryDialogFragment.newInstance(session, RaceMatchmakingFragment.this);
                                    // Showing after state has been saved throws
                                    // IllegalStateException. The exception is caught, so the
                                    // dialog is simply not shown.
                                    dialog.show(RaceMatchmakingFragment.this.getFragmentManager(), "dialog_5v5_entry");
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            });
                        } catch (JSONException e) {
                            ChopshopUtils.reportException(e);
                        }
                    }
                    // Posted after the dialog task, so on the UI thread the dialog is shown before
                    // the overlay fades.
                    activity.runOnUiThread(fadeTask);
                }

                @Override
                public void onFail(int errorCode) {
                    super.onFail(errorCode);
                    activity.runOnUiThread(fadeTask);
                }
            });
        }
    }

    @Override
    public void raceEntryDialogDidReceiveResponse(JSONObject rootObject) {
        // The dialog's response goes through the same rendering, so a response without a list key
        // replaces the rows with an empty list.
        this.renderServerResponse(rootObject);
    }

    @Override
    public void raceEntryDialogDidEndMatchmaking() {
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment != null) {
            try {
                parentFragment.getChildFragmentManager().popBackStackImmediate();
            } catch (IllegalStateException ignored) {

            }
        }
    }

    @Override
    public RaceEntryDialogFragment.RaceEntryTimelineDelegate raceEntryDialogRequestsTimelineDelegate() {
        return null;
    }

    @Override
    public void onChildrenInvalidated() {
        // Paddock, player and racing-stat invalidations all reach the adapter through
        // updateHeaderRowState, which refreshes only header values and never the rows.
        headerUpdateDebouncer.attempt(this::updateHeaderRowState);
    }

    @Override
    public void onChildrenNitrousInvalidated() {

    }

    @Override
    public void onPlayerStateInvalidated() {
        headerUpdateDebouncer.attempt(this::updateHeaderRowState);
    }

    @Override
    public void onRacingStatsInvalidated() {
        headerUpdateDebouncer.attempt(this::updateHeaderRowState);
    }

    /**
     * Does nothing until the first server response has created the adapter, and nothing when
     * today's paddock for this tier is missing. The paddock lookup and state reads run inside the
     * UI-thread task, so they reflect state at the time it runs.
     */
    private void updateHeaderRowState() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (recyclerView != null) {
                MatchmakingAdapter adapter = (MatchmakingAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    PlayerState playerState = PlayerState.getInstance();
                    RacingState racingState = RacingState.getInstance();
                    Paddock paddock = null;
                    for (Paddock p : PaddockState.getInstance().getPaddocks(RaceDay.Name.TODAY)) {
                        if (p.tier == this.tierNo) {
                            paddock = p;
                            break;
                        }
                    }
                    if (paddock == null) return;
                    adapter.receiveHeaderUpdate(playerState.getMoney(),
                        racingState.getWeatherFocusForDay(RaceDay.Name.TODAY),
                        racingState.getTrackFocusForDay(RaceDay.Name.TODAY),
                        paddock.getServiceReadout()
                    );
                }
            }
        });
    }
}
