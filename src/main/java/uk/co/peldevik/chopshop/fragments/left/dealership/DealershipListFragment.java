/*
 * Shows the player's dealerships in a list, or, when there are none, an info card priced from the
 * cheapest make the player can buy. While the fragment is visible, it polls for waiting
 * dealerships on a background HandlerThread. startPolling creates that thread and stopPolling
 * tears it down. Each finished request schedules the next one 20 seconds later, but only if the
 * handler it started from is still the current one. DealershipState calls back through the holder
 * methods, and onChildrenInvalidated rebuilds the adapter from that state and applies it on the UI
 * thread. Pin, snooze, wake and sell presses mark a dealership busy, call the service, and return
 * it to idle when the request completes.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.models.ActionState;
import uk.co.peldevik.chopshop.models.Dealership;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.network.DealershipService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.DealershipState;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.Predicate;
import uk.co.peldevik.chopshop.views.adapters.DealershipAdapter;
import uk.co.peldevik.chopshop.views.elements.DealershipPreviewView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DealershipListFragment extends Fragment implements DealershipState.DealershipListHolder, DealershipPreviewView.DealershipPreviewListener {
    @BindView(R.id.dealershipListContainer) protected RecyclerView listContainer;
    @BindView(R.id.dealershipListHeader) protected HeaderView header;
    @BindView(R.id.dealershipPending) protected ProgressBar pendingNotifier;
    @BindView(R.id.dealershipInfoCard) protected View infoCard;
    @BindView(R.id.dealershipInfoCardSubtextLine1) protected TextView infoCardSubtextLine1;
    @BindView(R.id.dealershipInfoCardSubtextLine2) protected TextView infoCardSubtextLine2;
    protected Unbinder unbinder;
    protected Handler pollHandler;
    protected HandlerThread pollThread;

    /**
     * Set once a poll response reaches pre-parse; the adapter receives it on each rebuild and
     * through onChildrenWaitingInvalidated.
     */
    protected boolean hasRequestedWaitingDealerships = false;
    /**
     * Wall-clock milliseconds when the last poll completed, successful or not; onResume measures
     * from it.
     */
    protected long lastRequestedWaitingDealerships = 0;

    /** Used to store the ID of a dealership that was just bought, so that the list can scroll to it
     * and briefly show its preview when it is rebuilt.
     */
    private int newlyPurchasedDealershipId = 0;

    /**
     * The first request is forced, so it is sent even when the NetworkCurator flags would skip a
     * scheduled poll.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPolling(true, true);
    }

    @Override public void onResume() {
        super.onResume();
        // On the first resume the thread from onCreate is still set, so nothing new starts; after
        // onPause it is null. If the last poll finished more than 10000 ms ago, one runs at once,
        // otherwise after the usual 20 seconds; for example, resuming 4 seconds after a poll takes
        // the delayed path.
        if (pollThread==null) {
            if (System.currentTimeMillis()-lastRequestedWaitingDealerships > 10000) {
                startPolling(true,false);//Check immediately
            } else {
                startPolling(false, false);
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        stopPolling();
    }

    private void stopPolling() {
        // Polling starts in onCreate, so onDestroy finds it stopped by onPause, or still running
        // if the fragment was never resumed.
        if (pollThread == null) return;
        // Removing every pending callback drops the scheduled next poll, and nulling the handler
        // makes an in-flight request's identity check in onDone fail, so it schedules nothing.
        pollHandler.removeCallbacksAndMessages(null);
        pollThread.quit();
        pollThread = null;
        pollHandler = null;
    }

    private void startPolling(boolean instant, boolean forceNetwork) {
        // Each call replaces both fields with a fresh thread and handler, and a request still
        // holding the old handler stops rescheduling when it completes.
        pollThread = new HandlerThread("DealershipPollThread");
        pollThread.start();
        pollHandler = new Handler(pollThread.getLooper());
        // Immediate or forced starts call refresh directly on the calling thread; otherwise the
        // first poll runs on the poll thread after 20000 ms.
        if (instant || forceNetwork) {
            refreshWaitingDealerships(true, forceNetwork);
        } else {
            pollHandler.postDelayed(() -> refreshWaitingDealerships(false, false), 20000);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_dealership_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Back pops the parent's child back stack; an IllegalStateException from the pop is
        // swallowed, so the tap does nothing.
        header.setLeftButtonListener(v -> {
            Fragment parent = getParentFragment();
            if (parent!=null) {
                try {
                    parent.getChildFragmentManager().popBackStackImmediate();
                } catch (IllegalStateException e) {
                    //do nothing
                }
            }
        });
        header.setRightButtonListener(v -> {
            // The buy button stays disabled for 500 ms so that repeated taps cannot open two
            // dialogs; the dialog is added to the back stack, so back dismisses it.
            v.setEnabled(false);
            DealershipBuyDialogFragment dialog = DealershipBuyDialogFragment.newInstance(this);
            Fragment parent = getParentFragment();
            if (parent!=null) {
                dialog.show(parent.getChildFragmentManager().beginTransaction().addToBackStack(null), "dialog_buy_dealership");
            }
            new Handler().postDelayed(() -> v.setEnabled(true), 500);
        });
        // Sets the pending spinner from the current state before the list exists.
        onChildrenInvalidatedPending();
        listContainer.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        listContainer.setLayoutManager(manager);
        ((SimpleItemAnimator)listContainer.getItemAnimator()).setSupportsChangeAnimations(false);

        // The view may be unbound before state is ready, which leaves listContainer null; in that
        // case neither populating nor holder registration happens.
        StateCoordinator.awaitState(() -> {
            if (listContainer == null) return;
            populateDealershipList();
            DealershipState.getInstance().registerHolder(this);
        });
        return view;
    }

    final void refreshWaitingDealerships(boolean instant, boolean forceNetwork) {
        // The instant flag skips both the attached check and the has-dealerships check. Scheduled
        // polls run only while attached and while the player owns at least one dealership; when
        // either fails, nothing reschedules and the chain ends.
        if (instant || (isAdded() && !isRemoving())) {
            if (instant || DealershipState.getInstance().getDealerships().size() > 0) {//Don't poll when the player has no dealerships
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // A request goes out if it is forced, or if the curator reports the activity
                // active and the client not banned; otherwise the poll retries in 20 seconds
                // without a request.
                if (forceNetwork || (NetworkCurator.ACTIVITY_IS_ACTIVE && !NetworkCurator.CLIENT_BANNED)) {
                    // Captures the handler current at request time, so onDone can tell if polling
                    // was restarted or stopped meanwhile.
                    final Handler requestHandler = pollHandler;
                    StateCoordinator.awaitState(() -> {
                        // Only forced requests look for a snooze that ended before now; one
                        // expired snooze is enough to push a single wake-up state, so the loop
                        // breaks.
                        if (forceNetwork) {
                            Date asOf = new Date();
                            for (Dealership dealership : DealershipState.getInstance().getDealerships()) {
                                if (dealership.getSnoozedUntil()!=null && dealership.getSnoozedUntil().before(asOf)) {
                                    //A snooze has expired, so queue a wake-up of the dealerships
                                    LocalStateQueue.getInstance().pushState("dealerships_awake", Collections.emptySet());
                                    break;
                                }
                            }
                        }

                        DealershipService.pollWaitingDealerships(activity, new NetworkCurator.Callback() {
                            @Override public void onPreParse(JSONObject data) {
                                super.onPreParse(data);
                                hasRequestedWaitingDealerships = true;
                            }

                            @Override
                            public void onDone(boolean success, int httpCode, JSONObject response) {
                                super.onDone(success, httpCode, response);
                                // Recorded whatever the outcome, so onResume's 10 second test
                                // counts from the last completed attempt.
                                lastRequestedWaitingDealerships = System.currentTimeMillis();
                                // The next poll is scheduled only while the fragment is attached
                                // and polling has not been stopped or restarted since the request began.
                                if (isAdded() && !isRemoving() && pollHandler != null && pollHandler == requestHandler) {
                                    pollHandler.postDelayed(() -> refreshWaitingDealerships(false, false), 20000);
                                }
                            }
                        });
                    });
                } else {
                    // A null handler means polling was stopped, so the chain ends here.
                    if (pollHandler != null) {
                        pollHandler.postDelayed(() -> refreshWaitingDealerships(false, false), 20000);
                    }
                }
            }
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which the listContainer and pendingNotifier checks in
        // posted runnables rely on; unregistering stops further state callbacks.
        unbinder.unbind();
        DealershipState.getInstance().unregisterHolder(this);
    }

    private void populateDealershipList() {
        // Clears any pending highlight and collapses every row before the first build, so the list
        // opens fully closed.
        newlyPurchasedDealershipId = 0;
        for (Dealership dealership : DealershipState.getInstance().getDealerships()) {
            dealership.setMakePosition(DealershipPreviewView.Position.CLOSED);
        }
        onChildrenInvalidated();
    }

    /**
     * May be called off the UI thread; it snapshots the state's dealerships here and posts all
     * view work to the UI thread.
     */
    @Override public void onChildrenInvalidated() {
        final Activity activity = getActivity();
        if (activity==null) { return; }

        ArrayList<Dealership> currentDealerships = new ArrayList<>();
        int newlyPurchasedDealershipPosition = -1;
        int i=0;
        for (Dealership dealership : DealershipState.getInstance().getDealerships()) {
            // The newly bought dealership is opened to PREVIEW and its index remembered; -1 means
            // no match.
            if (dealership.getId()==newlyPurchasedDealershipId) {
                dealership.setMakePosition(DealershipPreviewView.Position.PREVIEW);
                newlyPurchasedDealershipPosition = i;
            }
            currentDealerships.add(dealership);
            i++;
        }

        int nationId = LocationState.getInstance().getCanonicalNationId();
        long buyPrice = 0;
        // With no dealerships, the card shows the lowest dealershipBuyPrice among non-excluded
        // makes of the player's canonical nation. 0 marks the price as unset, so the first make
        // seeds it: prices 500, 300, 800 give 500, then 300, and it stays 300. If no make matches,
        // the price stays 0.
        if (currentDealerships.size()==0) {
            for (VehicleMake make : VehicleState.getInstance().getMakesMatching(new Predicate<VehicleMake>() {
                @Override
                public boolean test(VehicleMake element) {
                    return !element.excluded && element.nationId==nationId;
                }
            })) {
                if (buyPrice == 0 || buyPrice > make.dealershipBuyPrice) {
                    buyPrice = make.dealershipBuyPrice;
                }
            }
        }
        // Values are copied into final locals for the UI-thread lambda, since the fields may
        // change before it runs.
        final DealershipAdapter adapter = new DealershipAdapter(currentDealerships, hasRequestedWaitingDealerships, this);
        final long finalBuyPrice = buyPrice;
        final int listSize = currentDealerships.size();
        final int newlyPurchasedDealershipPositionCopy = newlyPurchasedDealershipPosition;
        // The scroll target is one past the list index, for example index 2 scrolls to position 3;
        // the same position is refreshed when the preview closes.
        final int scrollPosition = newlyPurchasedDealershipPosition > -1 ? newlyPurchasedDealershipPosition+1 : newlyPurchasedDealershipPosition;
        final Dealership dealershipForPreviewCollapse = newlyPurchasedDealershipId==0 ? null : DealershipState.getInstance().getDealership(newlyPurchasedDealershipId);
        // Cleared here so the preview shows only on this rebuild, not on later invalidations.
        newlyPurchasedDealershipId = 0;
        activity.runOnUiThread(() -> {
            if (listContainer==null) { return; }
            if (listContainer.getAdapter()!=null) {
                // swapAdapter with false keeps the current views instead of removing and recycling
                // them.
                listContainer.swapAdapter(adapter, false);
            } else {
                listContainer.setAdapter(adapter);
            }
            if (newlyPurchasedDealershipPositionCopy !=-1) {
                listContainer.getLayoutManager().scrollToPosition(scrollPosition);
                // After 1000 ms the previewed dealership closes again and its row is redrawn.
                new Handler().postDelayed(() -> {
                    if (dealershipForPreviewCollapse!=null) {
                        dealershipForPreviewCollapse.setMakePosition(DealershipPreviewView.Position.CLOSED);
                        adapter.notifyItemChanged(scrollPosition);
                    }
                }, 1000);
            }

            // An empty list hides the RecyclerView and shows the card. The first line uses the
            // paid wording if the player has had a dealership before, otherwise the free wording.
            // Both lines are rendered as HTML.
            if (listSize==0) {
                listContainer.setVisibility(View.GONE);
                infoCard.setVisibility(View.VISIBLE);
                String subtext1;
                if (GameConfigurationState.getInstance().playerHasHadDealership()) {
                    subtext1 = getString(R.string.dealership_info_card_subtext_line1, ChopshopUtils.number_format(finalBuyPrice, true));
                } else {
                    subtext1 = getString(R.string.dealership_info_card_subtext_line1_free, ChopshopUtils.number_format(finalBuyPrice, true));
                }
                infoCardSubtextLine1.setText(Html.fromHtml(subtext1));
                infoCardSubtextLine2.setText(Html.fromHtml(getString(R.string.dealership_info_card_subtext_line2)));
            } else {
                listContainer.setVisibility(View.VISIBLE);
                infoCard.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The spinner mirrors requestIsPending; the null check covers calls that land after the views
     * are unbound.
     */
    @Override public void onChildrenInvalidatedPending() {
        final Activity activity = getActivity();
        if (activity==null) { return; }

        activity.runOnUiThread(() -> { if (pendingNotifier!=null) { pendingNotifier.setVisibility(DealershipState.getInstance().requestIsPending() ? View.VISIBLE : View.GONE); } });
    }

    /**
     * Pushes only the waiting-requested flag into the existing adapter and redraws every row,
     * without rebuilding the list.
     */
    @Override public void onChildrenWaitingInvalidated() {
        final Activity activity = getActivity();
        if (activity==null) { return; }
        activity.runOnUiThread(() -> {
            if (listContainer != null) {
                DealershipAdapter adapter = (DealershipAdapter) listContainer.getAdapter();
                if (adapter!=null) {
                    adapter.setHasRequestedWaitingDealerships(hasRequestedWaitingDealerships);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Navigation goes through the parent, cast to MenuFragment; with no parent, nothing happens.
     */
    private void transitionTo(Fragment fragment) {
        MenuFragment menu = (MenuFragment) getParentFragment();
        if (menu!=null) {
            menu.transitionTo(fragment, false, false, false);
        }
    }

    /**
     * An IllegalStateException from the transition is ignored, so the press does nothing.
     */
    @Override public void onDealershipPressed(int dealershipId) {
        try {
            transitionTo(DealershipFragment.newInstance(dealershipId));
        } catch (IllegalStateException ignore) { }
    }

    /**
     * Presses on a disabled preview view are ignored.
     */
    @Override public void onDealershipPinPressed(int dealershipId, int adapterPosition, DealershipPreviewView view) {
        if (view.isEnabled()) {
            setPinned(true, dealershipId, adapterPosition, view);
        }
    }

    @Override public void onDealershipUnpinPressed(int dealershipId, int adapterPosition, DealershipPreviewView view) {
        if (view.isEnabled()) {
            setPinned(false, dealershipId, adapterPosition, view);
        }
    }

    @Override public void onDealershipSnoozePressed(int dealershipId, int adapterPosition, DealershipPreviewView view) {
        if (view.isEnabled()) {
            setSnoozed(true, dealershipId, adapterPosition, view);
        }
    }

    @Override public void onDealershipWakePressed(int dealershipId, int adapterPosition, DealershipPreviewView view) {
        if (view.isEnabled()) {
            setSnoozed(false, dealershipId, adapterPosition, view);
        }
    }

    /**
     * The dealership is marked MOVING and its row redrawn before the request. On completion,
     * success or failure, it goes back to IDLE only if it is still MOVING, so a state set
     * elsewhere during the request is not overwritten. The redraw then happens on the UI thread
     * only while the fragment is attached.
     */
    private void setPinned(boolean pin, int dealershipId, int adapterPosition, DealershipPreviewView view) {
        final Activity activity = getActivity();
        if (activity==null) { return; }
        final Dealership dealership = DealershipState.getInstance().getDealership(dealershipId);
        dealership.setActionState(ActionState.MOVING);
        listContainer.getAdapter().notifyItemChanged(adapterPosition);
        DealershipService.pinDealership(dealershipId, pin, activity, new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean success, int httpCode, JSONObject response) {
                super.onDone(success, httpCode, response);
                if (dealership.getActionState()==ActionState.MOVING) {
                    dealership.setActionState(ActionState.IDLE);
                    if (isAdded() && !isRemoving()) {
                        activity.runOnUiThread(() -> {
                            if (listContainer != null) {
                                ((DealershipAdapter) listContainer.getAdapter()).notifyModelInvalidated(dealership);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same flow as setPinned, but it calls the snooze service, which either snoozes or wakes the
     * dealership.
     */
    private void setSnoozed(boolean snoozed, int dealershipId, int adapterPosition, DealershipPreviewView view) {
        final Activity activity = getActivity();
        if (activity==null) { return; }
        final Dealership dealership = DealershipState.getInstance().getDealership(dealershipId);
        dealership.setActionState(ActionState.MOVING);
        listContainer.getAdapter().notifyItemChanged(adapterPosition);
        DealershipService.snoozeDealership(dealershipId, snoozed, activity, new NetworkCurator.Callback() {
            @Override public void onDone(boolean success, int httpCode, JSONObject response) {
                super.onDone(success, httpCode, response);
                if (dealership.getActionState()==ActionState.MOVING) {
                    dealership.setActionState(ActionState.IDLE);
                    if (isAdded() && !isRemoving()) {
                        activity.runOnUiThread(() -> {
                            if (listContainer != null) {
                                ((DealershipAdapter) listContainer.getAdapter()).notifyModelInvalidated(dealership);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Stores the id for the next onChildrenInvalidated, which scrolls to that dealership and
     * briefly previews it.
     */
    public void onPurchasedDealership(int dealershipId) {
        newlyPurchasedDealershipId = dealershipId;
    }

    /**
     * The offered amount is the dealership's sale price, or the make's dealershipSellPrice when
     * that is 0. It is compared with the make's buy price: a sale price of 0 with sell 6000 and
     * buy 10000 uses the extended text showing both, while equal amounts use the short text.
     */
    @Override
    public void onDealershipSellPressed(int dealershipID, final int adapterPosition, DealershipPreviewView view) {
        final Activity activity = getActivity();
        if (activity==null) { return; }
        final Dealership dealership = DealershipState.getInstance().getDealership(dealershipID);
        VehicleMake make = dealership.getMake();
        long money = dealership.getSalePrice();
        if (money==0) {
            money = make.dealershipSellPrice;
        }
        long totalMoney = make.dealershipBuyPrice;
        String text;
        if (money!=totalMoney) {
            text = String.format(Locale.UK, getString(R.string.dealership_sell_confirm_text_extended), make.name, ChopshopUtils.number_format(money), ChopshopUtils.number_format(totalMoney));
        } else {
            text = String.format(Locale.UK, getString(R.string.dealership_sell_confirm_text), make.name, ChopshopUtils.number_format(money));
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.dealership_sell_confirm_title).content(text)
                .positiveText(R.string.dealership_sell_positive).negativeText(R.string.dealership_sell_negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction action) {
                        // On confirm the dealership becomes SELLING and its row redraws. On
                        // completion it returns to IDLE only if still SELLING.
                        dealership.setActionState(ActionState.SELLING);
                        listContainer.getAdapter().notifyItemChanged(adapterPosition);
                        DealershipService.sellDealership(dealershipID, activity, new NetworkCurator.Callback() {
                            @Override
                            public void onDone(boolean success, int httpCode, JSONObject response) {
                                super.onDone(success, httpCode, response);
                                if (dealership.getActionState()==ActionState.SELLING) {
                                    dealership.setActionState(ActionState.IDLE);
                                    if (isAdded() && !isRemoving()) {
                                        activity.runOnUiThread(() -> {
                                            if (listContainer != null) {
                                                ((DealershipAdapter) listContainer.getAdapter()).notifyModelInvalidated(dealership);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }
}
