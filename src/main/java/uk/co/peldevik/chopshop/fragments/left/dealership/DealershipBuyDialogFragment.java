/*
 * Presents a full-screen picker of vehicle makes the player can open a dealership for, in a
 * popular pane and an all pane, and sends the purchase to the server. onCreateView sizes two grids
 * from the screen width and fills them through populateMakesLists. It also registers with
 * VehicleState and PlayerState, so onChildrenInvalidated refreshes dirty cells and
 * onPlayerStateInvalidated updates the stat bar; onDestroyView unregisters both. A buy tap marks
 * DealershipState as pending, shows a loading overlay and calls DealershipService.buyDealership;
 * its callback hands the new dealership id to the target DealershipListFragment and dismisses the
 * dialog.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.models.Dealership;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.network.DealershipService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.DealershipState;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.Predicate;
import uk.co.peldevik.chopshop.views.adapters.VehicleMakesAdapter;
import uk.co.peldevik.chopshop.views.elements.DefineButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;
import uk.co.peldevik.chopshop.views.elements.StatBar;

public class DealershipBuyDialogFragment extends DialogFragment implements VehicleState.MakeListHolder, PlayerState.PlayerStateHolder {
    @BindView(R.id.buyDealershipHeaderView) protected HeaderView headerView;
    @BindView(R.id.buyDealershipTogglePopular) protected SplitButton toggleMakesPopular;
    @BindView(R.id.buyDealershipToggleAll) protected SplitButton toggleMakesAll;
    @BindView(R.id.buyDealershipMakeListAll) protected RecyclerView makesListAll;
    @BindView(R.id.buyDealershipMakeListPopular) protected RecyclerView makesListPopular;
    @BindView(R.id.buyDealershipTopHint) protected TextView topHint;
    @BindView(R.id.buyDealershipStatbar) protected StatBar statBar;
    @BindView(R.id.buyDealershipLoading) protected View loadingOverlay;

    protected Unbinder unbinder;

    private enum Pane {
        POPULAR, ALL
    }

    /**
     * Stays null when populateMakesLists finds popular makes, leaving the layout's initial
     * visibility in place; while it is null, a tap on either toggle switches panes.
     */
    private Pane selectedPane;

    public static DealershipBuyDialogFragment newInstance(DealershipListFragment parentFragment) {
        DealershipBuyDialogFragment dialog = new DealershipBuyDialogFragment();
        // The parent is stored as the target fragment so that the purchase callback can later call
        // onPurchasedDealership on it.
        dialog.setTargetFragment(parentFragment, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Force full screen
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if(window != null) {
            // Sliding animation
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        if(getActivity() != null) {
            // When attached to an activity, the layout is inflated through the application context
            // instead of the inflater that was passed in.
            LayoutInflater inflaterWithCustomTheme = LayoutInflater.from(getActivity().getApplicationContext());
            view = inflaterWithCustomTheme.inflate(R.layout.fragment_left_dealership_buy, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_left_dealership_buy, container, false);
        }

        unbinder = ButterKnife.bind(this, view);

        headerView.setLeftButtonListener(view1 -> dismiss());

        toggleMakesPopular.setOnClickListener(view1 -> {
            if(selectedPane != Pane.POPULAR) {
                setPane(Pane.POPULAR);
            }
        });

        toggleMakesAll.setOnClickListener(view1 -> {
            if(selectedPane != Pane.ALL) {
                setPane(Pane.ALL);
            }
        });

        // Calculate the amount of grid columns depending on the size of the screen
        float scale = getResources().getDisplayMetrics().density;
        // Sizes in dp are converted to pixels with rounding. At density 2.0 the content is
        // (int)190.5 = 190 px and each margin is (int)4.5 = 4 px, so a card is 198 px wide; a 1080
        // px screen then gives floor(1080 / 198) = 5 columns.
        int cardContentWidth = (int) (95.0f * scale + 0.5f);
        int cardMargin = (int) (2.0f * scale + 0.5f);
        int cardTotalWidth = cardMargin + cardContentWidth + cardMargin;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int gridColumns = (int) Math.floor((float) screenWidth / (float) cardTotalWidth);

        GridLayoutManager allGridLayoutManager = new GridLayoutManager(getContext(), gridColumns);
        GridLayoutManager popularGridLayoutManager = new GridLayoutManager(getContext(), gridColumns);

        makesListAll.setLayoutManager(allGridLayoutManager);
        makesListPopular.setLayoutManager(popularGridLayoutManager);

        // Adapters must be attached here before setPane reads the popular list's adapter.
        populateMakesLists(cardContentWidth, cardMargin);

        // Fills the stat bar once now; later changes arrive through the holder registration below.
        onPlayerStateInvalidated();

        VehicleState.getInstance().registerHolder(this);
        PlayerState.getInstance().registerHolder(this);

        return view;
    }

    @Override
    public void onResume() {
        // Resize the window so that the layout spans the entire screen
        Window window = getDialog().getWindow();

        if(window != null) {
            // Makes the window match its parent in both directions before super.onResume runs.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // The dialog is not kept once it leaves the foreground

        super.onPause();

        // dismiss removes the fragment, which leads to onDestroyView and the holder
        // unregistration.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After unbind the bound fields are null; runnables already posted to the UI thread check
        // them for null before using them.
        unbinder.unbind();

        VehicleState.getInstance().unregisterHolder(this);
        PlayerState.getInstance().unregisterHolder(this);
    }

    /**
     * Activates one toggle, shows its list and hides the other list; the top hint can appear only
     * in the popular pane, when that pane's adapter has no items.
     */
    private void setPane(Pane pane) {
        selectedPane = pane;

        switch(pane) {
        case POPULAR:
            toggleMakesPopular.setActivated(true);
            toggleMakesAll.setActivated(false);

            makesListAll.setVisibility(View.GONE);
            makesListPopular.setVisibility(View.VISIBLE);

            // Pane is empty?
            topHint.setVisibility(makesListPopular.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);

            break;
        case ALL:
            toggleMakesAll.setActivated(true);
            toggleMakesPopular.setActivated(false);

            makesListPopular.setVisibility(View.GONE);
            makesListAll.setVisibility(View.VISIBLE);

            topHint.setVisibility(View.GONE);

            break;
        }
    }

    private void populateMakesLists(int cardWidth, int cardMargin) {
        // Get all vehicle makes
        final List<VehicleMake> allMakesList = new ArrayList<>();
        final List<VehicleMake> popularMakesList = new ArrayList<>();

        // Filter the list to show only makes from the player's nation
        // Also filter out existing dealerships
        final List<Dealership> currentDealerships = DealershipState.getInstance().getDealerships();
        // Ids of makes the player already has a dealership for, so that the filter below leaves
        // them out.
        List<Integer> currentDealershipIds = new ArrayList<>();

        for(Dealership dealership: currentDealerships) {
            currentDealershipIds.add(dealership.getMake().id);
        }

        int clientNationId = LocationState.getInstance().getCanonicalNationId();
        boolean hasPopularMakes = false;

        // A make is listed when it is not excluded, belongs to the player's canonical nation and
        // is not already owned; in-demand makes also go into the popular list. For example, nation
        // makes 3, 5 and 7, with 5 owned and 7 in demand, give all = [3, 7] and popular = [7].
        for(VehicleMake vehicleMake: VehicleState.getInstance().getMakesMatching(new Predicate<VehicleMake>() {
            @Override
            public boolean test(VehicleMake vehicleMake) {
                return !vehicleMake.excluded && vehicleMake.nationId == clientNationId && !currentDealershipIds.contains(vehicleMake.id);
            }
        })) {
            allMakesList.add(vehicleMake);

            if(vehicleMake.inDemand) {
                popularMakesList.add(vehicleMake);
                hasPopularMakes = true;
            }
        }

        // The cell height should be the same as the width.
        final VehicleMakesAdapter allMakesAdapter = new VehicleMakesAdapter(allMakesList, cardWidth, cardWidth, cardMargin, true, -1, 0);
        final VehicleMakesAdapter popularMakesAdapter = new VehicleMakesAdapter(popularMakesList, cardWidth, cardWidth, cardMargin, true, -1, 0);

        // Free-purchase mode applies only when the player owns no dealership now and has never had
        // one.
        boolean canGetFreeDealership = !GameConfigurationState.getInstance().playerHasHadDealership();

        if(currentDealerships.size() == 0 && canGetFreeDealership) {
            allMakesAdapter.setIsForFreePurchase(true);
            popularMakesAdapter.setIsForFreePurchase(true);
        }

        // Set all the click listeners
        View.OnClickListener buyButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if(activity == null) {
                    return;
                }

                // The listener expects each clicked view to be a DefineButton supplied by the
                // adapter.
                DefineButton buyButton = (DefineButton) view;
                // A context-disabled button shows a toast explaining that the free dealership is
                // unavailable and starts no purchase.
                if(buyButton.isContextDisabled()) {
                    ChopshopUtils.makeToast(activity, getString(R.string.dealership_free_unvailable), Toast.LENGTH_SHORT);
                    return;
                }

                // Only activated buttons start a purchase; the button's tag must be a String
                // holding the numeric dealership id.
                if(buyButton.isActivated()) {
                    final int dealershipId = Integer.parseInt((String) buyButton.getTag());
                    // The pending flag and the overlay are both reset in onDone.
                    DealershipState.getInstance().setRequestPending(true);
                    showLoadingOverlay();

                    DealershipService.buyDealership(dealershipId, activity, new NetworkCurator.Callback() {
                        @Override
                        public void onDone(boolean success, int statusCode, JSONObject jsonResponse) {
                            // Clears the pending flag and hides the overlay once the request
                            // finishes, whatever the value of the success flag.
                            super.onDone(success, statusCode, jsonResponse);

                            DealershipState.getInstance().setRequestPending(false);
                            hideLoadingOverlay();
                        }

                        @Override
                        public void onPreParse(JSONObject jsonResponse) {
                            // Responses without a success key are ignored, both here and in
                            // onSuccess.
                            if(!jsonResponse.has("success")) {
                                return;
                            }

                            // Bail if fragment has left foreground
                            if(!isAdded() || !isVisible() || isRemoving()) {
                                return;
                            }

                            try {
                                int dealershipId = jsonResponse.getInt("dealership_id");
                                // A missing dealership_id throws JSONException, which is reported,
                                // and the parent is not told about the purchase.
                                DealershipListFragment parentDealershipFragment = (DealershipListFragment) getTargetFragment();

                                if(parentDealershipFragment != null) {
                                    parentDealershipFragment.onPurchasedDealership(dealershipId);
                                }
                            } catch(JSONException e) {
                                ChopshopUtils.reportException(e);
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject jsonResponse) {
                            if(!jsonResponse.has("success")) {
                                return;
                            }

                            // Bail if fragment has left foreground
                            if(!isAdded() || !isVisible() || isRemoving()) {
                                return;
                            }

                            // Posted through runOnUiThread so that dismiss runs on the main thread
                            // whichever thread delivers the callback.
                            activity.runOnUiThread(() -> dismiss());
                        }
                    });
                }
            }
        };

        allMakesAdapter.setOnClickListener(buyButtonOnClickListener);
        popularMakesAdapter.setOnClickListener(buyButtonOnClickListener);

        makesListAll.setAdapter(allMakesAdapter);
        makesListPopular.setAdapter(popularMakesAdapter);

        // Item changes do not alter the list's size, so the RecyclerView can skip a full relayout
        // when an item is refreshed.
        makesListAll.setHasFixedSize(true);
        makesListPopular.setHasFixedSize(true);

        // Disable item animations on both lists
        makesListAll.setItemAnimator(null);
        makesListPopular.setItemAnimator(null);

        if(hasPopularMakes == false) {
            // Default to the all list if we have no makes in demand
            setPane(Pane.ALL);
        }
    }

    private void showLoadingOverlay() {
        // Post the visibility change to the overlay view's thread

        if(loadingOverlay != null) {
            loadingOverlay.post(() -> {
                // Checked again inside the runnable because unbind may null the field before the
                // post runs.
                if(loadingOverlay != null) {
                    loadingOverlay.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hideLoadingOverlay() {
        if(loadingOverlay != null) {
            // The show is posted with no delay and the hide after 200 ms, so even a request that
            // finishes at once shows the overlay and then hides it, in that order.
            loadingOverlay.postDelayed(() -> {
                if(loadingOverlay != null) {
                    loadingOverlay.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    @Override
    public void onChildrenInvalidated() {
        // Skips work while the fragment is detached, hidden or being removed; the refresh itself
        // runs on the UI thread.
        if(!isAdded() || !isVisible() || isRemoving()) {
            return;
        }

        Activity activity = getActivity();

        if(activity != null) {
            activity.runOnUiThread(() -> {
                if(makesListPopular != null) {
                    checkRecyclerViewForInvalidations(makesListPopular);
                }

                if(makesListAll != null) {
                    checkRecyclerViewForInvalidations(makesListAll);
                }
            });
        }
    }

    /**
     * Scans only the visible positions; -1 from either lookup means nothing is laid out. Each
     * dirty holder gets notifyItemChanged, which makes the adapter rebind that cell.
     */
    private void checkRecyclerViewForInvalidations(final RecyclerView recyclerView) {
        // Take a look at all the visible cells in the recycler view, and refresh the dirty ones
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleViewIndex = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleViewIndex = layoutManager.findLastVisibleItemPosition();

        if(firstVisibleViewIndex != -1 && lastVisibleViewIndex != -1) {
            for(int i = firstVisibleViewIndex; i <= lastVisibleViewIndex; i++) {
                VehicleMakesAdapter.ViewHolder holder = (VehicleMakesAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                // This cell invalidated, let's notify the adapter that it's item changed
                if(holder != null && holder.isDirty()) {
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onPlayerStateInvalidated() {
        // Unlike onChildrenInvalidated, this does not require the fragment to be visible, so the
        // first call from onCreateView, made before the view is attached, still updates the stat
        // bar.
        if(isAdded() == false || isRemoving()) {
            return;
        }

        // The cast requires the host activity to be a GameActivity.
        final GameActivity activity = (GameActivity) getActivity();

        if(activity != null) {
            activity.runOnUiThread(() -> {
                if(statBar != null) {
                    statBar.update(activity);
                }
            });
        }
    }
}
