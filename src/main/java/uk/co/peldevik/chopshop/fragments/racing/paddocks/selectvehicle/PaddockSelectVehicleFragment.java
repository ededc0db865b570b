package uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.store.StoreSplashDialogFragment;
import uk.co.peldevik.chopshop.models.BrandGarage;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.PendingChallenge;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.network.MarketplaceService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.PremiumService;
import uk.co.peldevik.chopshop.network.RacingService;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.MarketplaceState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;

/**
 * Lists the user's vehicles or marketplace listings for one paddock slot on one race day, and
 * adds, buys or clears that slot's vehicle. It also hosts the panel for buying vehicle credits
 * with gold.
 */
public class PaddockSelectVehicleFragment extends androidx.fragment.app.Fragment
                                          implements PaddockSelectVehicleAdapter.OnItemClickListener,
                                                     AsyncFlowAwareFragment, PlayerState.PlayerStateHolder {
    /**
     * The ID of the paddock this fragment is displaying.
     */
    protected int paddockId;

    /**
     * The slot index this fragment selects a vehicle for.
     */
    protected int slotIndex;

    /**
     * Whether the paddock slot which is being modified is a 1v1 paddock slot or not.
     */
    protected boolean is1v1Slot;

    /**
     * Whether the user may clear the 1v1 vehicle from the paddock slot.
     */
    protected boolean mayRemove1v1Vehicle;

    /**
     * The current race day (race tomorrow or race today).
     */
    protected RaceDay.Name raceDay;

    /**
     * A set of all the UUIDs belonging to other paddocks.
     */
    protected Set<UUID> lockedUuids;

    /**
     * A set of all the UUIDs belonging to the active paddock currently selected (inclusive of this slot).
     */
    protected Set<UUID> selectedUuids;

    /**
     * A set of the UUIDs in the active paddock's other slots which remain selectable for the 1v1 slot.
     */
    protected Set<UUID> selectedAvailableUuids;

    /**
     * A set of all the gModel IDs currently selected in the paddock, exclusive of this slot.
     */
    protected Set<Integer> selectedGModelIds;

    /**
     * A set of the UUIDs of the user's own vehicles lost in a versus exchange, which may not be selected.
     */
    protected Set<UUID> unavailableUuids;

    /**
     * Whether the list of items is in marketplace mode.
     */
    protected boolean isInMarketplaceMode = false;

    /**
     * Butterknife unbinder.
     */
    Unbinder unbinder;

    /**
     * Recyclerview adapter.
     */
    PaddockSelectVehicleAdapter listAdapter;

    /**
     * Recyclerview.
     */
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    /**
     * Main page loading overlay.
     */
    @BindView(R.id.loadingOverlay)
    protected View loadingOverlay;

    /**
     * Header view.
     */
    @BindView(R.id.header)
    protected HeaderView headerView;

    /**
     * 'My Vehicles' category button.
     */
    @BindView(R.id.tabMyVehicles)
    protected SplitButton myVehiclesButton;

    /**
     * 'Marketplace' category button.
     */
    @BindView(R.id.tabMarketplace)
    protected SplitButton marketplaceButton;

    /**
     * 'My Vehicles' vehicle select overlay.
     */
    @BindView(R.id.myVehiclesHeader)
    protected ViewGroup myVehiclesContainer;

    /**
     * 'Marketplace' vehicle select overlay.
     */
    @BindView(R.id.marketplaceHeader)
    protected ViewGroup marketplaceContainer;

    /**
     * Remove 1v1 vehicle button.
     */
    @BindView(R.id.clear1v1Vehicle)
    protected EuroButton remove1v1VehicleButton;

    /**
     * Marketplace credit top HUD balance text display.
     */
    @BindView(R.id.marketplaceCreditBalance)
    protected TextView marketplaceCreditBalance;

    /**
     * Marketplace credit top HUD arrow.
     */
    @BindView(R.id.marketplaceCreditBalanceArrow)
    protected TextView marketplaceCreditBalanceArrow;

    /**
     * Marketplace credit top HUD modified balance text display value.
     */
    @BindView(R.id.marketplaceCreditBalanceMod)
    protected TextView marketplaceCreditModifiedBalance;

    /**
     * Marketplace credit top HUD container.
     */
    @BindView(R.id.marketplaceCreditBalanceContainer)
    protected LinearLayout marketplaceCreditBalanceContainer;

    /**
     * Marketplace credit top HUD modified balance container.
     */
    @BindView(R.id.marketplaceCreditBalanceModContainer)
    protected LinearLayout marketplaceCreditModifiedBalanceContainer;

    /**
     * Marketplace receipt view collapsed view container.
     */
    @BindView(R.id.marketplaceCollapsedView)
    protected ViewGroup marketplaceCollapsedContainer;

    /**
     * Marketplace receipt view expanded view container.
     */
    @BindView(R.id.marketplaceExpandedView)
    protected ViewGroup marketplaceExpandedContainer;

    /**
     * Marketplace legend for pricing row elements.
     */
    @BindViews({
            R.id.col2Label,
            R.id.col3Label,
            R.id.col4Label,
            R.id.col5Label,
            R.id.col6Label
    })
    protected List<TextView> marketplaceLegendPriceLabels;

    /**
     * Marketplace purchase buy credits slider.
     */
    @BindView(R.id.marketplaceCreditsSlider)
    protected SeekBar marketplacePurchaseSlider;

    /**
     * Marketplace maximum purchasable credits label.
     */
    @BindView(R.id.marketplaceCreditsHigh)
    protected TextView marketplacePurchaseMaxLabel;

    /**
     * Marketplace purchase quantity readout label.
     */
    @BindView(R.id.marketplaceCreditsReadout)
    protected TextView marketplacePurchaseReadoutLabel;

    /**
     * Marketplace purchase gold to buy credits button.
     */
    @BindView(R.id.purchaseButton)
    protected EuroButton purchaseButton;

    /**
     * Marketplace purchase gold to buy credits button textual label.
     */
    @BindView(R.id.purchaseButtonLabel)
    protected TextView purchaseButtonLabel;

    /**
     * The current filter definition to use on the results.
     */
    PaddockSelectVehicleFilterDefinition filterDefinition;

    /**
     * All potential garage items.
     */
    protected Set<PaddockSelectVehicleItem> allGarageItems;

    /**
     * All potential marketplace items.
     */
    protected Set<PaddockSelectVehicleItem> allMarketplaceItems;


    /**
     * Creates a Paddock Vehicle Select Fragment.
     *
     * @param paddockId the ID of the paddock in question.
     * @param slotIndex which slot to take vehicles over for - note this is interpreted with a 0 index, so the first slot will be 0 etc.
     * @return the fragment
     */
    public static PaddockSelectVehicleFragment newInstance(int paddockId, int slotIndex, boolean mayRemove1v1Vehicle,
                                                           RaceDay.Name raceDay) {
        PaddockSelectVehicleFragment fragment = new PaddockSelectVehicleFragment();

        // These keys must match the ones read in onCreate.
        Bundle args = new Bundle();
        args.putInt("paddock_id", paddockId);
        args.putInt("slot_index", slotIndex);
        args.putBoolean("may_remove_1v1", mayRemove1v1Vehicle);
        args.putSerializable("race_day", raceDay);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        paddockId = args.getInt("paddock_id");
        slotIndex = args.getInt("slot_index");
        mayRemove1v1Vehicle = args.getBoolean("may_remove_1v1");
        // Slot index 5, the sixth slot counting from 0, is the 1v1 slot.
        is1v1Slot = (slotIndex == 5);
        raceDay = (RaceDay.Name) args.getSerializable("race_day");
    }

    /**
     * Collects the reference sets.
     */
    protected void collectReferenceSets() {
        // Fresh sets on every call, so a rerun keeps no entries from earlier state.
        lockedUuids = new HashSet<>();
        selectedUuids = new HashSet<>();
        selectedGModelIds = new HashSet<>();
        selectedAvailableUuids = new HashSet<>();
        allGarageItems = new HashSet<>();
        allMarketplaceItems = new HashSet<>();
        unavailableUuids = new HashSet<>();

        // First off, grab all of the garages from the state.
        GarageState garageState = GarageState.getInstance();
        List<Garage> allUserGarages = garageState.getGarages();
        List<BrandGarage> allBrandGarages = garageState.getBrandGarages();

        // Now, get a set of all the garage IDs that are acceptable.
        Set<Integer> acceptableGarageIds = new HashSet<>();

        for (Garage garage : allUserGarages) {
            if (!garage.isExpired()) {
                acceptableGarageIds.add(garage.getId());
            }
        }

        for (BrandGarage brandGarage : allBrandGarages) {
            acceptableGarageIds.add(brandGarage.getId());
        }

        List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(raceDay);
        for (Paddock paddock : paddocks) {
            if (paddock.id == paddockId) {
                int i = 0;

                for (UUID uuid : paddock.vehicles) {
                    if (uuid != null) {
                        // The vehicle in this slot always goes to selectedUuids. Other slots only
                        // move to selectedAvailableUuids for the 1v1 slot of a paddock that
                        // already has a versus vehicle; otherwise they stay in selectedUuids.
                        if (is1v1Slot && i != slotIndex && paddock.getVersusVehicle() != null) {
                            // Vehicles in the other slots remain selectable for the 1v1 slot.
                            selectedAvailableUuids.add(uuid);
                        } else {
                            selectedUuids.add(uuid);
                        }

                        // Only the other slots' models are recorded; the vehicle being replaced
                        // adds no model ID.
                        if (i != slotIndex) {
                            selectedGModelIds.add(garageState.getItem(uuid).getGlobalModelId());
                        }
                    }

                    i++;
                }
            } else {
                // Every vehicle in another paddock for this race day is locked.
                for (UUID uuid : paddock.vehicles) {
                    if (uuid != null) {
                        lockedUuids.add(uuid);
                    }
                }
            }
        }

        // Check whether any owned base tier vehicle remains unused.
        boolean hasUnusedBaseTierVehicle = false;

        // Indices 0 to 4 hold tiers 1 to 5; a spec tier outside 1..5 throws here.
        int[] raceCountsByTier = new int[5];
        for (GarageItem item : garageState.getAllItems()) {
            if (item.getCaptureState() == CaptureState.CAPTURED_HIDDEN) continue;

            GarageItemSpec spec = item.getSpec();
            // Hidden captures, items without a spec and items in expired user garages are left out
            // of both the list and the tier race counts. So are items gained in today's versus
            // exchange when choosing for tomorrow, unless also gained for tomorrow.
            if (spec == null ||
                !acceptableGarageIds.contains(item.getGarageID()) ||
                (item.isVersusExchangedGained(RaceDay.Name.TODAY) &&
                        raceDay == RaceDay.Name.TOMORROW &&
                        !item.isVersusExchangedGained(raceDay))) {
                continue;
            }

            // This reads filterDefinition.baseTier, which is set before this method is started on
            // its thread. Vehicles moved to selectedAvailableUuids are not in selectedUuids, so
            // for the 1v1 slot they count as unused.
            if (!hasUnusedBaseTierVehicle &&
                    spec.specTier == filterDefinition.baseTier &&
                    !selectedUuids.contains(item.getUuid()) &&
                    !lockedUuids.contains(item.getUuid())) {
                hasUnusedBaseTierVehicle = true;
            }

            raceCountsByTier[spec.specTier - 1] += item.getRacing().raceCount;

            // Vehicles lost in this race day's versus exchange stay listed but are recorded as
            // unavailable.
            if (item.isVersusExchangedLost(raceDay)) {
                unavailableUuids.add(item.getUuid());
            }

            allGarageItems.add(PaddockSelectVehicleItem.fromGarageItem(item, raceDay));
        }

        // Compute if regular and create the items
        Date oneWeekAgoDate = new Date(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);
        for (PaddockSelectVehicleItem item : allGarageItems) {
            int regTierRaceCount = raceCountsByTier[item.tier - 1],
                    regModelRaceCount = item.item.getRacing().raceCount;

            // A vehicle is regular when it raced within the last week and holds at least 90% of
            // its tier's races. Example: 9 of 10 tier races gives 0.9 and counts, while 8 of 10
            // does not. A tier total of 0 with a model count of 0 gives NaN, which fails the test.
            if (oneWeekAgoDate.before(item.item.getRacing().lastRace)) {
                if (regModelRaceCount / (double) regTierRaceCount >= 0.9d) {

                    item.isRegular = true;
                }
            }
        }

        // OK, let's now dig up all the marketplace items and add them into the set.
        List<GarageItem> allMarketplaceListItems = MarketplaceState.getInstance().getAllItems();
        Set<Integer> marketplaceListGModelIds = new HashSet<>();
        for (GarageItem marketplaceItem : allMarketplaceListItems) {
            marketplaceListGModelIds.add(marketplaceItem.getGlobalModelId());
        }

        // Get the gModel IDs of marketplace models the user already owns in an acceptable garage.
        Set<Integer> ownedMarketplaceGModelIds = new HashSet<>();
        // Unlike the list filter above, any item gained in today's versus exchange is skipped
        // whatever the race day. Only models offered in the marketplace are recorded.
        for (GarageItem garageItem : GarageState.getInstance().getAllItems()) {
            if (garageItem.getCaptureState() == CaptureState.CAPTURED_HIDDEN ||
                garageItem.getSpec() == null ||
                !acceptableGarageIds.contains(garageItem.getGarageID()) ||
                garageItem.isVersusExchangedGained(RaceDay.Name.TODAY)) continue;
            if (!marketplaceListGModelIds.contains(garageItem.getGlobalModelId())) continue;

            ownedMarketplaceGModelIds.add(garageItem.getGlobalModelId());
        }

        // OK finally to construct the marketplace objects
        for (GarageItem item : allMarketplaceListItems) {
            // Ownership is matched by global model ID, not by the exact vehicle.
            boolean isOwned = ownedMarketplaceGModelIds.contains(item.getGlobalModelId());

            allMarketplaceItems.add(PaddockSelectVehicleItem.fromMarketplaceItem(item, isOwned));
        }

        // Fall back to the marketplace when no owned base tier vehicle is left to pick.
        final boolean switchToMarketplace = !hasUnusedBaseTierVehicle;
        // setMode touches views, so it is posted to the UI thread only after every set above is
        // complete. It passes isAutomod true so the explanatory toast can appear.
        Activity activity = getActivity();
        if (activity == null) return;

        activity.runOnUiThread(() -> setMode(switchToMarketplace, true));
    }

    /**
     * Sets the display mode for the list.
     *
     * @param isInMarketplaceMode whether to list marketplace items instead of the user's own vehicles.
     * @param isAutomod whether the mode was chosen automatically rather than by the user.
     */
    protected void setMode(boolean isInMarketplaceMode, boolean isAutomod) {
        // Handle nulling
        Context context = getContext();
        if (context == null) return;

        this.isInMarketplaceMode = isInMarketplaceMode;

        // Handle header styling
        myVehiclesButton.setActivated(!isInMarketplaceMode);
        myVehiclesContainer.setVisibility(isInMarketplaceMode ? ViewGroup.GONE : ViewGroup.VISIBLE);

        marketplaceButton.setActivated(isInMarketplaceMode);
        marketplaceContainer.setVisibility(isInMarketplaceMode ? ViewGroup.VISIBLE : ViewGroup.GONE);

        headerView.setRightButton(isInMarketplaceMode ?
                HeaderView.ButtonType.CART_ADD_GOLD : HeaderView.ButtonType.FILTER);

        // If marketplace mode, reset certain filter options.
        if (isInMarketplaceMode) {
            // These resets are not undone when the user switches back to My Vehicles. The credits
            // panel is also collapsed.
            filterDefinition.includeAllTiers = false;
            filterDefinition.searchTerms = null;

            setMarketplaceCreditsExpanded(false);
        }

        // Let's ensure everything else gets building.
        collectAndFilterItems();

        // Prompt if we should show a toast to tell the user if there are cars to buy in the mktplace.
        if (isAutomod &&
                isInMarketplaceMode &&
                allMarketplaceItems.size() != 0) {
            String bodyText;

            // The toast only follows an automatic switch with listings present. Its wording
            // depends on whether this paddock already has a selected vehicle.
            if (selectedUuids.isEmpty()) {
                bodyText = "You don't have any cars that match this paddock. Some are available for purchase from the Marketplace for Car Credits.";
            } else {
                bodyText = "You don't have any more cars that match this paddock. Some are available for purchase from the Marketplace for Car Credits.";
            }

            ChopshopUtils.makeToast(context, bodyText, Toast.LENGTH_LONG);
        }

        if (isInMarketplaceMode) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            MarketplaceState marketplaceState = MarketplaceState.getInstance();
            // Read state is cleared locally first so the tab recolours at once. The server request
            // has no callback, so its failure is not reported here.
            if (marketplaceState.isTierUnread(filterDefinition.baseTier)) {
                // Mark it as read locally.
                List<GarageItem> itemsToMarkRead = marketplaceState.getItemsForTier(filterDefinition.baseTier);

                List<Integer> captureIds = new ArrayList<>();
                for (GarageItem item : itemsToMarkRead) captureIds.add((int) item.getCaptureID());

                marketplaceState.markTierReadLocally(filterDefinition.baseTier);

                // Also fire off a request to mark the items read on the server
                MarketplaceService.markOffersRead(captureIds, activity, null);

                // Update the state indicators.
                manageMarketplaceUnreadState(context);
            }
        }
    }

    /**
     * My Vehicles button clicked.
     */
    @OnClick(R.id.tabMyVehicles)
    protected void onMyVehiclesButtonClicked() {
        setMode(false, false);
    }

    /**
     * Marketplace button clicked.
     */
    @OnClick(R.id.tabMarketplace)
    protected void onMarketplaceButtonClicked() {
        setMode(true, false);
    }

    /**
     * Collects and filters the relevant items from the state.
     */
    protected void collectAndFilterItems() {
        List<PaddockSelectVehicleItem> properCollection = new ArrayList<>();

        Collection<PaddockSelectVehicleItem> toIterateOver = isInMarketplaceMode ? allMarketplaceItems : allGarageItems;

        for (PaddockSelectVehicleItem item : toIterateOver) {
            if (filterDefinition.doesInclude(item)) {
                properCollection.add(item);
            }
        }

        // Sort the result.
        if (isInMarketplaceMode) {
            // Sort alphabetically.
            Collections.sort(properCollection, (item1, item2) -> item1.item.getSpec().specShortName.compareToIgnoreCase(item2.item.getSpec().specShortName));
        } else {
            // Sort by regular to be at the top, then stat.
            Collections.sort(properCollection, (item1, item2) -> {
                // Regular vehicles sort before all others, and among themselves by ascending win
                // count. The rest sort by stat value, highest first.
                if (item1.isRegular && item2.isRegular) {
                    // Compare win counts.
                    return Integer.compare(item1.item.getRacing().winCount, item2.item.getRacing().winCount);
                } else if (item1.isRegular) {
                    // 1 < 2. Pull to the front.
                    return -1;
                } else if (item2.isRegular) {
                    return 1;
                }

                return Double.compare(item2.statValue, item1.statValue);
            });
        }

        // Finally, update the adapter's collection. Regulars lead the list, as the adapter
        // expects, so counting stops at the first non-regular.
        int numRegularItems = 0;
        for (PaddockSelectVehicleItem item : properCollection) {
            if (item.isRegular) numRegularItems++;
            else break;
        }

        listAdapter.updateTo(isInMarketplaceMode,
                filterDefinition.baseTier, filterDefinition.includeAllTiers,
                properCollection, numRegularItems,
                lockedUuids, selectedUuids, unavailableUuids, selectedGModelIds, selectedAvailableUuids);
        loadingOverlay.setVisibility(ViewGroup.GONE);
        // From here on the overlay is translucent black (alpha 0xB3, about 70%), so later showings
        // during requests dim the list behind it.
        loadingOverlay.setBackgroundColor(0xb3000000);
    }


    //region Lifecycle

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_racing_paddock_selectvehicle, container, false);

        // If recreated due to config change, do not rebind.
        if (savedInstanceState != null) {
            // If we've been backgrounded we don't need to exist anymore.
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                try {
                    // Restored instances skip ButterKnife binding, so every bound view and the
                    // unbinder stay null and the fragment only pops itself. The
                    // IllegalStateException a pop can raise after state is saved is swallowed.
                    parentFragment.getChildFragmentManager().popBackStack();
                } catch (IllegalStateException ignored) {
                }
            }

            // The root is returned unbound; onDestroyView copes with the null unbinder.
            return root;
        }

        // Attach.
        unbinder = ButterKnife.bind(this, root);

        // Show the loading overlay and set the remove 1v1 button visibility.
        loadingOverlay.setVisibility(ViewGroup.VISIBLE);
        // Shown only when the caller allows clearing the 1v1 vehicle.
        remove1v1VehicleButton.setVisibility(mayRemove1v1Vehicle ? ViewGroup.VISIBLE : ViewGroup.GONE);

        // Build the adapter.
        listAdapter = new PaddockSelectVehicleAdapter(is1v1Slot, (int) DimensionHelper.dpToPx(inflater.getContext(), 70),
                                                      this);

        // Build the layout manager and attach the decorator
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext(),
                                                                    RecyclerView.VERTICAL, false);
        DividerBetweenRowsDecoration decoration = new DividerBetweenRowsDecoration(inflater.getContext());
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.generic_row_divider);
        if (drawable != null) {
            decoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(decoration);

        // Configure the recycler view.
        recyclerView.setItemAnimator(null);  // Disable as we just jump the data anyway
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);

        // Attach listeners
        headerView.setLeftButtonListener(v -> {
            final Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                try {
                    parentFragment.getChildFragmentManager().popBackStackImmediate();
                } catch (IllegalStateException ignored) {
                }
            }
        });

        headerView.setRightButtonListener(v -> {
            // filterDefinition stays null until the deferred task runs, and the overlay is visible
            // from creation until the first list is built. This check also keeps the filter from
            // reading the definition before it exists, and blocks the filter during requests.
            if (loadingOverlay.getVisibility() == View.VISIBLE) {
                return;
            }

            // The parent must be a RacingFragment or this cast throws.
            RacingFragment fragment = (RacingFragment) getParentFragment();

            if (fragment != null) {
                PaddockSelectVehicleFilterFragment filterFragment = PaddockSelectVehicleFilterFragment
                        .newInstance(this, filterDefinition.asUiFilterDefinition());
                fragment.presentWith(filterFragment, false);
            }
        });

        marketplacePurchaseSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MarketplaceState marketplaceState = MarketplaceState.getInstance();
                PlayerState playerState = PlayerState.getInstance();

                // This also fires for programmatic setProgress calls. Passing true stops
                // setMarketplaceCreditBuyIntentAmount from setting the progress again.
                setMarketplaceCreditBuyIntentAmount(progress,
                        playerState.getVehicleCreditsCount(),
                        marketplaceState.getCreditPriceForTier(filterDefinition.baseTier),
                        marketplaceState.getGoldPricePerCredit(),
                        true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Now we can move back over to the main thread, configure the view, and get to work.
        Runnable task = () -> {
            PaddockState paddockState = PaddockState.getInstance();
            Paddock paddock = paddockState.getPaddockById(paddockId);

            // Configure the header title so the user knows what we're doing.
            headerView.setTitle(getString(R.string.paddock_select_vehicle_header_title, paddock.tier));

            // Create the filter definition.
            this.filterDefinition = new PaddockSelectVehicleFilterDefinition(paddock.tier, false, null);

            // Configure the marketplace panel.
            onPlayerStateInvalidated();

            // Behave like a state holder for player state for the marketplace panel, and set up prices.
            PlayerState.getInstance().registerHolder(this);

            MarketplaceState marketplaceState = MarketplaceState.getInstance();

            // The five legend labels, col2 to col6, show the credit prices of tiers 1 to 5, so the
            // bound list must hold exactly five views.
            for (int i = 0; i < 5; i++) {
                marketplaceLegendPriceLabels.get(i).setText(
                        String.format(Locale.getDefault(), "%d", marketplaceState.getCreditPriceForTier(i + 1)));
            }

            manageMarketplaceUnreadState(inflater.getContext());

            // Finally, compute the reference sets on a worker thread.
            new Thread(this::collectReferenceSets).start();
        };

        // Defer the wiring-up until important states are loaded.
        StateCoordinator.awaitState(() -> {
            Activity activity = getActivity();
            if (activity == null) return;

            if (Looper.getMainLooper() == Looper.myLooper()) {
                task.run();
            } else {
                activity.runOnUiThread(task);
            }
        });

        // Stack the marketplace credit balance if on a compact device.
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float dpWidth = dm.widthPixels / dm.density;

        // Widths under 360dp stack the balance vertically with smaller text. Example: 720 px at
        // density 2.0 is exactly 360dp and keeps the horizontal layout.
        if (dpWidth < 360) {
            marketplaceCreditBalanceContainer.setOrientation(LinearLayout.VERTICAL);
            marketplaceCreditBalance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            marketplaceCreditModifiedBalance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            marketplaceCreditBalanceArrow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        }


        // We've done what we can for now. It is up to the state management system to take care of the rest.
        return root;
    }

    @Override
    public void onPlayerStateInvalidated() {
        // The views are null-checked because this can run after unbind, or on a restored instance
        // that was never bound.
        Runnable t = () -> {
            PlayerState playerState = PlayerState.getInstance();

            int credits = playerState.getVehicleCreditsCount();
            int creditPrice = MarketplaceState.getInstance().getCreditPriceForTier(filterDefinition.baseTier);

            // Update the credit balance readouts.
            if (marketplaceCreditBalance != null) {
                marketplaceCreditBalance.setText(String.format(Locale.getDefault(), "%d", credits));
            }

            if (marketplacePurchaseMaxLabel != null) {
                // Update the buy credits panel maximum value while we're at it.
                setMarketplaceCreditBuyMaximum(credits, creditPrice);
            }
        };

        // This may be called from any thread. The update is forced onto the main thread and
        // dropped when the fragment is detached.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            t.run();
        } else {
            Activity activity = getActivity();
            if (activity == null) return;

            activity.runOnUiThread(t);
        }
    }


    /**
     * Manages the Marketplace button read/unread state.
     *
     * @param context the context used to resolve the colours.
     */
    private void manageMarketplaceUnreadState(Context context) {
        MarketplaceState marketplaceState = MarketplaceState.getInstance();

        // The Marketplace tab uses the attention colour while the base tier has unread offers.
        int colour = ContextCompat.getColor(context, marketplaceState.isTierUnread(filterDefinition.baseTier) ?
                R.color.colorRequiresAttention : R.color.colorWhite);
        marketplaceButton.setTextColor(colour);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This is null when the view was created from saved state and never bound.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Filter dialog
        if (requestCode == PaddockSelectVehicleFilterFragment.REQUEST_FILTER_UPDATE && resultCode == Activity.RESULT_OK && data != null) {
            PaddockSelectVehicleFilterFragment.FilterDefinition filterDefinition = (PaddockSelectVehicleFilterFragment.FilterDefinition) data
                    .getSerializableExtra("definition");

            if (filterDefinition != null) {
                this.filterDefinition.updateFromUiFilterDefinition(filterDefinition);
                collectAndFilterItems();
            }
        }
    }

    //endregion


    //region Item Click Events

    @Override
    public void onItemClicked(PaddockSelectVehicleItem item) {
        Activity activity = getActivity();
        if (activity == null) return;

        // Every listing costs the base tier credit price, and affordability is checked before the
        // confirmation is shown.
        if (isInMarketplaceMode) {
            // We need to check the user can afford to buy and then prompt them to confirm.
            MarketplaceState marketplaceState = MarketplaceState.getInstance();
            PlayerState playerState = PlayerState.getInstance();

            int creditPrice = marketplaceState.getCreditPriceForTier(filterDefinition.baseTier);

            // A balance exactly equal to the price is enough.
            if (creditPrice > playerState.getVehicleCreditsCount()) {
                ChopshopUtils.makeToast(activity, "You don't have enough credits to purchase this vehicle.",
                        Toast.LENGTH_SHORT);
                return;
            }

            // Prompt the user to confirm.
            String content = String.format(Locale.getDefault(), "Are you sure you want to buy this vehicle for " +
                    "%d credits?", creditPrice);

            new MaterialDialog.Builder(activity)
                    .title("Purchase Vehicle")
                    .content(content)
                    .positiveText("Purchase")
                    .negativeText("Cancel")
                    .onPositive((dialog, which) -> checkChallengeStateWithIntentToAddVehicleToPaddock(activity, item))
                    .show();
        } else {
            checkChallengeStateWithIntentToAddVehicleToPaddock(activity, item);
        }
    }

    private void checkChallengeStateWithIntentToAddVehicleToPaddock(Activity activity,
                                                                    PaddockSelectVehicleItem item) {
        Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);

        // Count the pending challenges for this tier which changing today's 1v1 vehicle would cancel, and warn
        // the user about them.
        int numExistingCanceledChallenges = 0;
        // Challenges are counted only when changing today's 1v1 vehicle. Incoming and outgoing
        // challenges for the paddock's tier both count. Example: 2 incoming and 1 outgoing gives
        // "cancel 3 challenges".
        if (raceDay == RaceDay.Name.TODAY && is1v1Slot) {
            for (PendingChallenge challenge : ChallengesState.getInstance().getIncomingChallenges()) {
                if (challenge.tierNo == paddock.tier) {
                    numExistingCanceledChallenges++;
                }
            }

            for (PendingChallenge challenge : ChallengesState.getInstance().getOutgoingChallenges()) {
                if (challenge.tierNo == paddock.tier) {
                    numExistingCanceledChallenges++;
                }
            }
        }

        if (numExistingCanceledChallenges > 0) {
            String prompt = String.format(Locale.getDefault(), "Selecting a different vehicle will cancel %d " +
                    "challenge%s" + ". Are you sure you wish to continue?", numExistingCanceledChallenges,
                    numExistingCanceledChallenges == 1 ? "" : "s");
            new MaterialDialog.Builder(activity)
                    .title("Select Vehicle")
                    .content(prompt)
                    .positiveText("Select")
                    .negativeText("Cancel")
                    .onPositive((dialog, which) -> addVehicleToPaddock(activity, item))
                    .show();
        } else {
            addVehicleToPaddock(activity, item);
        }
    }

    private void addVehicleToPaddock(Activity activity, PaddockSelectVehicleItem item) {
        // The overlay stays up until a failure, a response without "success", or the pop.
        loadingOverlay.setVisibility(ViewGroup.VISIBLE);
        NetworkCurator.Callback callback = new NetworkCurator.Callback() {
            @Override
            public void onFail(int httpStatusCode) {
                super.onFail(httpStatusCode);

                activity.runOnUiThread(() -> {
                    // Callbacks may run off the main thread and after the view is unbound, so the
                    // overlay is null-checked on the UI thread.
                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(ViewGroup.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // Without a success key, just hide the loading overlay.
                if (!result.has("success")) {
                    activity.runOnUiThread(() -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(ViewGroup.GONE);
                        }
                    });

                    return;
                }

                // Dismiss on the main thread.
                if (PaddockSelectVehicleFragment.this.isAdded() &&
                        PaddockSelectVehicleFragment.this.isVisible() &&
                        !PaddockSelectVehicleFragment.this.isRemoving()) {
                    activity.runOnUiThread(() -> {
                        Fragment parentFragment = PaddockSelectVehicleFragment.this.getParentFragment();
                        if (parentFragment != null) {
                            try {
                                parentFragment.getChildFragmentManager().popBackStackImmediate();
                            } catch (IllegalStateException ignored) {
                            }
                        }
                    });
                }
            }
        };

        // Marketplace purchases send the spec ID; own vehicles send the vehicle UUID.
        if (isInMarketplaceMode) {
            RacingService.purchaseVehicleForPaddock(paddockId, slotIndex, raceDay, item.item.getSpec().id,
                    activity, callback);
        } else {
            RacingService.addVehicleToPaddock(paddockId, slotIndex, raceDay, item.item.getUuid(), activity, callback);
        }
    }

    //endregion


    //region Marketplace Header Button Events

    @OnClick(R.id.marketplaceCollapsedView)
    protected void onExpandMarketplaceCreditsClicked() {
        setMarketplaceCreditsExpanded(true);
    }

    @OnClick(R.id.marketTabArrowContainer)
    protected void onShrinkMarketplaceCreditsClicked() {
        setMarketplaceCreditsExpanded(false);
    }

    protected void setMarketplaceCreditsExpanded(boolean isExpanding) {
        if (isExpanding) {
            MarketplaceState marketplaceState = MarketplaceState.getInstance();
            PlayerState playerState = PlayerState.getInstance();

            int credits = playerState.getVehicleCreditsCount();
            int creditPrice = marketplaceState.getCreditPriceForTier(this.filterDefinition.baseTier);
            int goldPrice = marketplaceState.getGoldPricePerCredit();

            // The panel starts at 0 when the balance already covers one base tier vehicle,
            // otherwise at 1 so the top-up is preselected. Example: price 10 with 3 credits starts
            // at progress 1 with 7 credits to buy.
            if (credits >= creditPrice) {
                setMarketplaceCreditBuyIntentAmount(0, credits, creditPrice, goldPrice, false);
            } else {
                setMarketplaceCreditBuyIntentAmount(1, credits, creditPrice, goldPrice, false);
            }

            setMarketplaceCreditBuyMaximum(credits, creditPrice);

            // Switch over and show the things.
            marketplaceExpandedContainer.setVisibility(ViewGroup.VISIBLE);
            marketplaceCollapsedContainer.setVisibility(ViewGroup.GONE);
        } else {
            // Hide the expanded view and the modified readout, and display the collapsed view.
            marketplaceCreditModifiedBalanceContainer.setVisibility(ViewGroup.GONE);

            marketplaceExpandedContainer.setVisibility(ViewGroup.GONE);
            marketplaceCollapsedContainer.setVisibility(ViewGroup.VISIBLE);
        }
    }

    protected void setMarketplaceCreditBuyMaximum(int credits, int purchasePrice) {
        int max = 0;
        // The first step only tops up to one purchase price when the balance is between 1 and
        // price minus 1. A zero balance, or one already at or above the price, takes a full price.
        // The four further steps each add a full price, so this equals the amount at slider
        // progress 5. Example: price 10 with 3 credits gives 7 + 40 = 47, while 0 or 15 credits
        // gives 10 + 40 = 50.
        if (credits > 0 && credits < purchasePrice) {
            // Offset by having the 1 "free" slot filled.
            max += purchasePrice - credits;
        } else {
            max += purchasePrice;
        }

        max += purchasePrice * 4;

        marketplacePurchaseMaxLabel.setText(String.format(Locale.getDefault(), "%d", max));
    }

    protected void setMarketplaceCreditBuyIntentAmount(int progress, int credits, int purchasePrice, int goldPrice,
                                                       boolean isFromSlider) {
        // Do maths.
        int numPurchasing;
        int goldTotalPrice;

        // Progress 0 buys nothing. Progress 1 buys the top-up or one full price, and each step
        // after that adds one full tier price. Example: price 10, 3 credits and progress 3 give 7
        // + 2 * 10 = 27 credits and a modified balance of 30. The same maths is repeated in
        // onPurchaseButtonClicked and must stay identical, so the confirmed amount matches this
        // readout.
        if (progress > 0) {
            numPurchasing = 0;
            if (credits > 0 && credits < purchasePrice) {
                // Offset by having the 1 "free" slot filled.
                numPurchasing += purchasePrice - credits;
            } else {
                numPurchasing += purchasePrice;
            }

            numPurchasing += purchasePrice * (progress - 1);

            goldTotalPrice = numPurchasing * goldPrice;
        } else {
            numPurchasing = 0;
            goldTotalPrice = 0;
        }

        // Never show a price below the cost of one credit.
        goldTotalPrice = Math.max(goldTotalPrice, goldPrice);

        // Update UI
        if (!isFromSlider) {
            // Only programmatic updates move the slider. setProgress fires onProgressChanged,
            // which calls back here with isFromSlider true, and that stops a second setProgress.
            marketplacePurchaseSlider.setProgress(progress);
        }

        if (numPurchasing > 0) {
            marketplaceCreditModifiedBalanceContainer.setVisibility(ViewGroup.VISIBLE);
            marketplaceCreditModifiedBalance.setText(
                    String.format(Locale.getDefault(), "%d", credits + numPurchasing));
        } else {
            marketplaceCreditModifiedBalanceContainer.setVisibility(ViewGroup.GONE);
        }

        marketplacePurchaseReadoutLabel.setText(getString(R.string.marketplace_credit_readout, numPurchasing));

        purchaseButton.setEnabledTouchable(progress > 0);
        purchaseButton.setAlpha(progress > 0 ? 1f : 0.6f);

        // The quantity is at least 1, so the zero plural form is never chosen. At progress 0 the
        // label quotes the one-credit gold floor with a count of 0.
        String buttonText = getResources().getQuantityString(R.plurals.marketplace_buy_credits_button,
                Math.max(numPurchasing, 1),
                goldTotalPrice, numPurchasing);
        purchaseButtonLabel.setText(buttonText);
        purchaseButtonLabel.setAlpha(progress > 0 ? 1f : 0.6f);
    }

    @OnClick(R.id.purchaseButton)
    protected void onPurchaseButtonClicked() {
        Activity activity = getActivity();
        if (activity == null) return;

        int progress = marketplacePurchaseSlider.getProgress();
        if (progress == 0) {
            ChopshopUtils.makeToast(activity, "Please select how many credits you'd like to buy with the slider.",
                    Toast.LENGTH_SHORT);
            return;
        }

        PlayerState playerState = PlayerState.getInstance();
        MarketplaceState marketplaceState = MarketplaceState.getInstance();

        int credits = playerState.getVehicleCreditsCount();
        int purchasePrice = marketplaceState.getCreditPriceForTier(this.filterDefinition.baseTier);

        // Do maths.
        int numPurchasing = 0;
        if (credits > 0 && credits < purchasePrice) {
            // Offset by having the 1 "free" slot filled.
            numPurchasing += purchasePrice - credits;
        } else {
            numPurchasing += purchasePrice;
        }

        numPurchasing += purchasePrice * (progress - 1);

        int gold = playerState.getGold();
        int goldPrice = marketplaceState.getGoldPricePerCredit();
        int goldTotalPrice = numPurchasing * goldPrice;

        // Gold is checked locally before confirming, and the shortfall is quoted. Example: a total
        // of 270 with 200 gold asks for 70 more.
        if (goldTotalPrice > gold) {
            // Offer to open the store when the user lacks gold.
            String text = String.format(Locale.getDefault(), "You need an additional %d gold - would you like to " +
                    "open the Store?", goldTotalPrice - gold);

            new MaterialDialog.Builder(activity)
                    .title("Vehicle Credits")
                    .content(text)
                    .positiveText("Open Store")
                    .negativeText("Cancel")
                    .onPositive((dialog, which) -> {
                        StoreSplashDialogFragment fragment = StoreSplashDialogFragment
                                .newInstance(this.getClass(), StoreSplashDialogFragment.StorePane.GOLD);

                        // The store opens as a child dialog added to the back stack.
                        FragmentManager fm = getChildFragmentManager();
                        if (fm != null) {
                            fragment.show(fm.beginTransaction().addToBackStack(null), "dialog_store_splash");
                        }
                    }).show();

            return;
        }

        // These are effectively final copies for the lambdas below.
        int finalNumPurchasing = numPurchasing;
        int finalGoldTotalPrice = goldTotalPrice;

        // Show a confirmation prompt.
        new MaterialDialog.Builder(activity)
                .title("Vehicle Credits")
                .content(getResources().getQuantityString(R.plurals.marketplace_buy_confirm_content,
                        finalNumPurchasing, finalGoldTotalPrice, finalNumPurchasing))
                .positiveText("Buy")
                .negativeText("Cancel")
                .onPositive((dialog, which) -> {
                    loadingOverlay.setVisibility(ViewGroup.VISIBLE);

                    PremiumService.buyVehicleCredits(finalNumPurchasing, activity,
                            new NetworkCurator.Callback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    super.onSuccess(result);

                                    activity.runOnUiThread(() -> {
                                        if (loadingOverlay != null) {
                                            // After buying, the readout resets to progress 0 with
                                            // the refreshed balance. It uses the prices captured
                                            // when the button was clicked.
                                            setMarketplaceCreditBuyIntentAmount(
                                                    0,
                                                    PlayerState.getInstance().getVehicleCreditsCount(),
                                                    purchasePrice,
                                                    goldPrice,
                                                    false
                                            );

                                            loadingOverlay.setVisibility(ViewGroup.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int httpStatusCode) {
                                    super.onFail(httpStatusCode);

                                    activity.runOnUiThread(() -> {
                                        if (loadingOverlay != null) {
                                            loadingOverlay.setVisibility(ViewGroup.GONE);
                                        }
                                    });
                                }
                            });
                }).show();
    }

    //endregion


    //region Remove Vehicle Button

    @OnClick(R.id.clear1v1Vehicle)
    protected void onClear1v1VehicleButtonClicked() {
        Activity activity = getActivity();
        if (activity == null) return;

        Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);

        // Count the pending challenges for this tier which removing today's 1v1 vehicle would cancel, and warn
        // the user about them.
        int numExistingCanceledChallenges = 0;
        // This uses the same counting rule as choosing a vehicle.
        if (raceDay == RaceDay.Name.TODAY && is1v1Slot) {
            for (PendingChallenge challenge : ChallengesState.getInstance().getIncomingChallenges()) {
                if (challenge.tierNo == paddock.tier) {
                    numExistingCanceledChallenges++;
                }
            }

            for (PendingChallenge challenge : ChallengesState.getInstance().getOutgoingChallenges()) {
                if (challenge.tierNo == paddock.tier) {
                    numExistingCanceledChallenges++;
                }
            }
        }

        if (numExistingCanceledChallenges > 0) {
            String prompt = String.format("Removing this vehicle will cancel %d challenge%s" +
                    ". Are you sure you wish to continue?", numExistingCanceledChallenges,
                    numExistingCanceledChallenges == 1 ? "" : "s");
            new MaterialDialog.Builder(activity)
                    .title("Remove Vehicle")
                    .content(prompt)
                    .positiveText("Remove")
                    .negativeText("Cancel")
                    .onPositive((dialog, which) -> remove1v1Vehicle(activity))
                    .show();
        } else {
            remove1v1Vehicle(activity);
        }
    }

    private void remove1v1Vehicle(Activity activity) {
        loadingOverlay.setVisibility(ViewGroup.VISIBLE);

        // Only the paddock and race day are sent; no slot index is passed.
        RacingService.remove1v1VehicleFromPaddock(paddockId, raceDay, activity, new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // Without a success key, just hide the loading overlay.
                if (!result.has("success")) {
                    activity.runOnUiThread(() -> {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(ViewGroup.GONE);
                        }
                    });

                    return;
                }

                // Dismiss on the main thread.
                if (PaddockSelectVehicleFragment.this.isAdded() &&
                        PaddockSelectVehicleFragment.this.isVisible() &&
                        !PaddockSelectVehicleFragment.this.isRemoving()) {
                    activity.runOnUiThread(() -> {
                        Fragment parentFragment = PaddockSelectVehicleFragment.this.getParentFragment();
                        if (parentFragment != null) {
                            try {
                                parentFragment.getChildFragmentManager().popBackStackImmediate();
                            } catch (IllegalStateException ignored) {
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(int httpStatusCode) {
                super.onFail(httpStatusCode);

                activity.runOnUiThread(() -> {
                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(ViewGroup.GONE);
                    }
                });
            }
        });
    }

    //endregion


    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        return true;
    }
}
