/*
 * Shows one garage's cars and daily tasks as a grid and handles the garage actions the player can
 * take from it: inspecting a car, bulk selling or moving cars, renaming, setting the default,
 * toggling brand-garage autofill, rebranding, removing and renewing. Setup waits for
 * StateCoordinator, builds the grid from GarageState, and then registers the fragment as that
 * garage's holder. From then on GarageState calls onModelInvalidated, onChildrenInvalidated and
 * onModelDestroyed to refresh the header, rebuild the grid or leave the screen, and onDestroyView
 * unregisters the fragment. When getGarage(garageID) returns null, the garage is treated as a
 * brand garage and looked up with getBrandGarage instead. mCollectiveMode decides whether a tap on
 * an item opens the inspect screen (NONE) or toggles its selection for the MOVE or SELL bar.
 * Network actions mark items or the garage with an ActionState until their callback resets it.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.SkuDetails;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.activities.InspectCaptureActivity;
import uk.co.peldevik.chopshop.fragments.CameraFragment;
import uk.co.peldevik.chopshop.fragments.HomeFragment;
import uk.co.peldevik.chopshop.fragments.store.BrandGarageMakeDialogFragment;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.models.ActionState;
import uk.co.peldevik.chopshop.models.BrandGarage;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.DailyTask;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.PreloadState;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.GarageService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.PremiumService;
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.adapters.GarageItemAdapter;
import uk.co.peldevik.chopshop.views.adapters.GarageItemAdapter.DailyTaskModel;
import uk.co.peldevik.chopshop.views.adapters.GarageItemAdapter.GarageItemModel;
import uk.co.peldevik.chopshop.views.contracts.GarageThumbnailContract;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.events.GarageThumbnailListener;

/**
 * Serves as three listeners at once: the popup menu's item handler, GarageState's holder for a
 * single garage ID, and the thumbnail listener that GarageItemAdapter calls when an item or daily
 * task is tapped.
 */
public class GarageFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, GarageState.GarageHolder, GarageThumbnailListener
{
    private static final String TAG = "CS:GarageFragment";
    /**
     * Minimum gap, in milliseconds, between two taps that may open the inspect screen.
     * onGarageItemPressed checks it against lastGarageItemPressed.
     */
    private static final int minItemPressedInterval = 1000;

    /**
     * Top bar. The left button goes back to the parent HomeFragment. decideMenuVisibility decides
     * whether the right button shows the context menu.
     */
    @BindView(R.id.garageHeaderView) protected HeaderView headerView;

    /**
     * Slide-down bars for SELL and MOVE mode. Their left button cancels the mode and their right
     * button runs handleSellAction or handleMoveAction. cancelCollectiveMode and
     * displayCollectiveMode keep at most one of them visible.
     */
    @BindView(R.id.garageCollectiveSell) protected HeaderView collectiveSell;
    @BindView(R.id.garageCollectiveMove) protected HeaderView collectiveMove;

    @BindView(R.id.garageName) protected TextView nameView;
    @BindView(R.id.garageMoney) protected TextView valueView;
    @BindView(R.id.garageList) protected RecyclerView listView;
    /**
     * Visible while the garage's ActionState is anything but IDLE, for example during a rebrand or
     * a removal. onModelInvalidated sets it.
     */
    @BindView(R.id.garagePending) protected View pendingView;

    /**
     * Star toggle for normal garages and lock toggle for brand garages. setupView shows exactly
     * one of the two.
     */
    @BindView(R.id.garageDefault) protected TextView defaultView;
    @BindView(R.id.garageAutofill) protected TextView autofillView;

    /**
     * Shown only for an expired normal garage. The renew button's label and enabled state come
     * from the billing observers.
     */
    @BindView(R.id.garageExpiryHint) protected TextView expiryHintTextView;
    @BindView(R.id.garageExpiryRenewButton) protected Button expiryRenewButton;

    /**
     * Kept in step with the visible collective bar. It is changed only through setCollectiveMode,
     * which reads the old value before replacing it.
     */
    private CollectiveMode mCollectiveMode = CollectiveMode.NONE;

    /**
     * Read from the arguments in onCreateView and stays 0 if none were set. It keys every
     * GarageState lookup and the holder registration.
     */
    private int garageID;
    /**
     * Non-null only between ButterKnife binding and onDestroyView. onModelInvalidated checks it so
     * that posts arriving after the views are gone do nothing.
     */
    private Unbinder unbinder;
    /**
     * Time of the last accepted inspect tap, in System.currentTimeMillis units. It starts at 0, so
     * the first tap always passes the throttle.
     */
    private long lastGarageItemPressed = 0L;

    /**
     * Puts the garage ID into the fragment's arguments. The framework keeps arguments when it
     * recreates the fragment, so the ID survives configuration changes.
     */
    public static GarageFragment newInstance(final int garageID)
    {
        final GarageFragment fragment = new GarageFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("garageID", garageID);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        // ButterKnife binds the views here, before onViewCreated, which assumes the bound fields
        // are set.
        View view = inflater.inflate(R.layout.fragment_center_garage, container, false);

        unbinder = ButterKnife.bind(this, view);

        final Bundle arguments = getArguments();

        if(arguments != null)
        {
            // garageID is read here rather than in onCreate. It is still set before onViewCreated
            // schedules setupView.
            this.garageID = arguments.getInt("garageID");
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Setup waits until StateCoordinator reports the game state is ready. The callback may run
        // off the main thread, so the view work is posted to the UI thread. If the fragment has
        // been detached by then, getActivity returns null and setup is skipped.
        StateCoordinator.awaitState(() -> {
            final GameActivity activity = (GameActivity)getActivity();

            if(activity != null)
            {
                activity.runOnUiThread(() -> setupView(activity));
            }
        });
    }

    /**
     * Builds the whole screen once state is available. The steps run in order: the header and menu
     * button are drawn from current state, the billing observers are attached, the grid layout and
     * adapter are built, the listeners are wired, unread items are marked, and the fragment
     * registers as the holder last. Registering last means GarageState callbacks only arrive after
     * the views they touch are configured.
     */
    private void setupView(final GameActivity activity)
    {
        final GarageState garageState = GarageState.getInstance();

        onModelInvalidated();
        decideMenuVisibility();

        // Attaches the price and purchasability observers to the renew button. They are added even
        // for unexpired garages, whose button stays hidden.
        setupBillingObserverForExpiredGarage();

        // Safety net for if the fragment is no longer attached
        if (getContext() == null) {
            return;
        }

        // A null result here means this is a brand garage. Most branches below split on that.
        final Garage garage = GarageState.getInstance().getGarage(garageID);

        // Work out how many cards fit across the screen
        int cardSize = (int) DimensionHelper.dpToPx(getContext(), 149);
        int cardMargins = (int) DimensionHelper.dpToPx(getContext(), 2);
        int cardSpacing = cardMargins + cardMargins;
        int requiredCardWidth = cardSize + cardSpacing;

        int windowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Integer division already rounds down before Math.floor. For example, at density 2.0 a
        // card needs 298 px plus 4+4 px of margin, 306 px in all. A 1080 px wide screen then gives
        // 1080 / 306 = 3 columns.
        int cardColumnCount = (int) Math.floor(windowWidth / requiredCardWidth);

        listView.setHasFixedSize(true);
        // With the item animator removed, the adapter swaps in onChildrenInvalidated redraw
        // without item animations.
        listView.setItemAnimator(null);

        // The leftover width is split evenly on both sides so the grid is centred. For the 1080 px
        // example: (1080 - 3 × 306) / 2 = 81 px of padding on each side.
        int horizontalPadding = (windowWidth - (cardColumnCount * requiredCardWidth)) / 2;

        final GridLayoutManager manager = new GridLayoutManager(getContext(), cardColumnCount, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);

        ArrayList<GarageItem> items = garageState.getItemsInGarage(garageID);

        // Daily tasks appear only in the default garage. onChildrenInvalidated applies the same
        // rule, so both places must change together.
        final List<DailyTask> dailyTasks;
        if (garage != null && garage.isDefault()) {
            dailyTasks = DailyTaskState.getInstance().getTasksForGarage();
        } else {
            dailyTasks = Collections.emptyList();
        }

        // The first adapter gets a null previous adapter. Later rebuilds in onChildrenInvalidated
        // pass the old adapter to the same list constructors.
        listView.setAdapter(new GarageItemAdapter(
                garageID,
                GarageItemAdapter.constructStatefulGarageItemList(items, null),
                GarageItemAdapter.constructStatefulDailyTaskList(dailyTasks, null),
                this
        ));

        listView.setPadding(horizontalPadding, listView.getPaddingTop(), horizontalPadding, listView.getPaddingBottom());

        // The popup is rebuilt from a fresh menu on every tap. Entry visibility therefore follows
        // the garage flags and item list at the moment of the tap, not at setup time.
        headerView.setRightButtonListener(view -> {
            PopupMenu menu = new PopupMenu(getContext(), view);

            menu.getMenuInflater().inflate(R.menu.garage_context_menu, menu.getMenu());
            menu.setOnMenuItemClickListener(GarageFragment.this);

            // Stays false for brand garages, so only a normal garage's expiry hides Move and Sell
            // below.
            boolean isExpired;

            // Disable conditional entries
            if(garage != null)
            {
                isExpired = garage.isExpired();

                // Should disable default set for expired or default garage
                if (garage.isDefault() || isExpired) {
                    menu.getMenu().findItem(R.id.garageContextSetDefault).setVisible(false);
                }

                // Should hide rename for expired garages
                if (isExpired) {
                    menu.getMenu().findItem(R.id.garageContextRename).setVisible(false);
                } else {
                    menu.getMenu().findItem(R.id.garageContextRenew).setVisible(false);
                }

                // Change brand and autofill apply only to brand garages, so a normal garage always
                // hides them.
                menu.getMenu().findItem(R.id.garageContextChangeBrand).setVisible(false);
                menu.getMenu().findItem(R.id.garageContextAutofill).setVisible(false);

                // Subscription garages leave the remove entry untouched
                if(!garage.getType().equals("subscription"))
                {
                    // The Remove entry stays visible but greyed when the garage is not a brand
                    // garage, not expired, and holds no cars. Otherwise it is hidden. A greyed
                    // entry can still be clicked, and onRemoveGaragePressed then answers with a
                    // toast or a confirmation depending on the garage type.
                    if(!garage.getType().equals("brand") && !garage.isExpired() && garage.getCarCount(true) <= 0)
                    {
                        // Grey out the remove entry
                        final MenuItem removeItem = menu.getMenu().findItem(R.id.garageContextRemove);
                        final SpannableString removeTitle = new SpannableString(removeItem.getTitle());
                        removeTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.disabledOverWhite)), 0, removeTitle.length(), 0);
                        removeItem.setTitle(removeTitle);
                    }
                    else
                    {
                        menu.getMenu().findItem(R.id.garageContextRemove).setVisible(false);
                    }
                }
            }

            // Brand garage
            else
            {
                menu.getMenu().findItem(R.id.garageContextRemove).setVisible(false);

                final BrandGarage brandGarage = GarageState.getInstance().getBrandGarage(garageID);

                // If neither lookup finds the garage, the listener returns before show, so no menu
                // appears.
                if(brandGarage == null)
                {
                    return;
                }

                menu.getMenu().findItem(R.id.garageContextSetDefault).setVisible(false);
                menu.getMenu().findItem(R.id.garageContextRename).setVisible(false);
                menu.getMenu().findItem(R.id.garageContextRenew).setVisible(false);

                // Can afford to change 'this' billboard?
                if(brandGarage.isConsumed())
                {
                    menu.getMenu().findItem(R.id.garageContextChangeBrand).setVisible(false);
                }

                // Any billboards left out there?
                else if(!GarageState.getInstance().hasAvailableBrandGarages())
                {
                    menu.getMenu().findItem(R.id.garageContextChangeBrand).setVisible(false);
                }

                // The title names the action a tap will take. It reads "set off" while autofill is
                // on and "set on" while it is off, matching the toggle in onSetAutofillPressed.
                menu.getMenu().findItem(R.id.garageContextAutofill).setTitle(getString(brandGarage.isAutoFill() ? R.string.garage_menu_autofill_set_off : R.string.garage_menu_autofill_set_on));

                isExpired = false;
            }

            // Calculate sellable items
            final List<GarageItem> items1 = GarageState.getInstance().getItemsInGarage(this.garageID);

            // unsellable counts every item with one of the blocking flags, priced or not. For
            // example, 4 priced cars with 1 locked leaves 4 - 1 = 3, so Sell shows. 2 priced cars
            // plus 2 locked unpriced ones gives 0, so Sell is hidden.
            int totalPriced = 0;
            int unsellable = 0;

            for(final GarageItem item : items1)
            {
                if(item.getCaptureState() == CaptureState.CAPTURED_PRICED)
                {
                    ++totalPriced;
                }

                if(item.isLocked() || item.isInPaddock() || item.requiresSaleConfirmation() || item.getRefundMarketOfferCreditValue() > 0 || item.isInTutorialDelay())
                {
                    ++unsellable;
                }
            }

            // Determine whether move is visible
            boolean canMove = false;

            // Moving needs a non-expired garage with at least one item, and a destination. That is
            // either another garage (count above 1) or a brand garage whose make matches a priced
            // car here.
            if(!isExpired && items1.size() > 0)
            {
                // If there's only one garage then there's nowhere to move it to
                if(GarageState.getInstance().getGarageCount() > 1)
                {
                    canMove = true;
                }

                // If there's a remaining priced car in there that's from a brand we should be able to put it in a brand garage
                if(!canMove && totalPriced > 0)
                {
                    final Set<Integer> makes = new HashSet<>();

                    for(final BrandGarage brandGarage : GarageState.getInstance().getBrandGarages())
                    {
                        makes.add(brandGarage.getMakeID());
                    }

                    // The labelled break stops the scan at the first priced car whose make has a
                    // brand garage, because one match is enough.
                    cars:
                    for(final GarageItem item : items1)
                    {
                        if(item.getCaptureState() == CaptureState.CAPTURED_PRICED && makes.contains(item.getMakeId()))
                        {
                            canMove = true;
                            break cars;
                        }
                    }
                }
            }

            menu.getMenu().findItem(R.id.garageContextMove).setVisible(canMove);
            // The same totalPriced minus unsellable rule as decideMenuVisibility, further blocked
            // by expiry.
            menu.getMenu().findItem(R.id.garageContextSell).setVisible(!isExpired && (totalPriced - unsellable > 0));

            // Every entry may have been hidden above. An empty popup is not shown.
            if(menu.getMenu().hasVisibleItems())
            {
                menu.show();
            }
        });

        // Back button
        headerView.setLeftButtonListener(view -> {
            // The parent is cast to HomeFragment. If there is no parent fragment, the back button
            // does nothing.
            HomeFragment parentFragment = (HomeFragment) getParentFragment();

            if (parentFragment != null) {
                parentFragment.transitionBack();
            }
        });

        if(garage != null)
        {
            // A long press on the name opens rename. The garage is fetched again at press time, so
            // an expiry after setup blocks it.
            final GestureDetectorCompat nameViewDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public void onLongPress(final MotionEvent e)
                {
                    final Garage garage = GarageState.getInstance().getGarage(GarageFragment.this.garageID);

                    if(garage == null || garage.isExpired())
                    {
                        return;
                    }

                    onChangeGarageNamePressed();
                }

                @Override
                public boolean onDown(final MotionEvent e)
                {
                    // onDown must return true, otherwise the detector stops receiving the rest of
                    // the gesture and onLongPress never fires.
                    return true;
                }
            });

            // The detector's result is returned so the touch stream is consumed while the gesture
            // is tracked.
            nameView.setOnTouchListener((view, event) -> {
                return nameViewDetector.onTouchEvent(event);
            });

            // Only a non-default, unexpired garage can be made the default
            defaultView.setOnClickListener(view -> {
                // The garage is fetched again at click time so the default and expiry checks use
                // current flags, not the ones captured during setup.
                final Garage garage1 = GarageState.getInstance().getGarage(GarageFragment.this.garageID);

                if(garage1 == null || garage1.isDefault() || garage1.isExpired())
                {
                    return;
                }

                onSetDefaultPressed();
            });

            // The star is hidden when the player has at most one garage, since there is no other
            // garage to make the default.
            defaultView.setVisibility(GarageState.getInstance().getGarages().size() <= 1 ? View.GONE : View.VISIBLE);
            autofillView.setVisibility(View.GONE);
        }
        else
        {
            defaultView.setVisibility(View.GONE);
            // Brand garages show the autofill lock instead of the star. The lock's text and colour
            // are set the same way in onModelInvalidated.
            autofillView.setVisibility(View.VISIBLE);

            final BrandGarage brandGarage = GarageState.getInstance().getBrandGarage(garageID);

            if(brandGarage != null)
            {
                headerView.setTitle(brandGarage.getName());

                if(brandGarage.isAutoFill())
                {
                    autofillView.setText("{fa-unlock-alt}");
                    autofillView.setTextColor(getResources().getColor(R.color.colorPastelGreen));
                }
                else
                {
                    autofillView.setText("{fa-lock}");
                    autofillView.setTextColor(getResources().getColor(R.color.chopshopRedAccent));
                }
            }
        }

        // Configure sell and move modes
        final View.OnClickListener onSellOrMoveCancelPressed = view -> setCollectiveMode(CollectiveMode.NONE);

        collectiveSell.setLeftButtonListener(onSellOrMoveCancelPressed);
        collectiveSell.setRightButtonListener(view -> GarageFragment.this.handleSellAction());

        collectiveMove.setLeftButtonListener(onSellOrMoveCancelPressed);
        collectiveMove.setRightButtonListener(view -> GarageFragment.this.handleMoveAction());

        expiryRenewButton.setOnClickListener(view -> onRenewGaragePressed());

        // Mark as read
        markItemsAsRead(items);

        // After this call GarageState may invoke the GarageHolder callbacks. onDestroyView undoes
        // it.
        garageState.registerHolder(this.garageID, this);
    }

    /**
     * Observes two billing LiveData values for the "extra_garage" product. Because they are bound
     * to the view lifecycle owner, the updates stop when the view is destroyed and do not touch
     * the unbound renew button.
     */
    private void setupBillingObserverForExpiredGarage() {
        final Chopshop application = (Chopshop) requireActivity().getApplication();

        // Each time product details arrive, the renew button's label is rebuilt with the current
        // price string.
        application.appContainer.billingRepository.getSkuDetails("extra_garage")
                .observe(getViewLifecycleOwner(), skuDetails ->
                    expiryRenewButton.setText(getString(R.string.store_call_to_action_renew, skuDetails.getPrice()))
                );

        // The renew button is enabled only while the billing repository reports the product as
        // purchasable. onRenewGaragePressed also disables it during a request.
        application.appContainer.billingRepository.canPurchase("extra_garage")
                .observe(getViewLifecycleOwner(), canPurchase ->
                        expiryRenewButton.setEnabled(canPurchase)
                );
    }

    /**
     * Moves the selected cars to another garage the player picks in a single-choice dialog. Full
     * garages are disabled in the list. When a selected car qualifies, an extra first entry sends
     * cars to brand garages instead. Items are marked MOVING until the request completes. The mode
     * closes as soon as a valid destination is chosen.
     */
    private void handleMoveAction()
    {
        final ArrayList<GarageItemModel> list = this.getPickedItems();
        // diff counts only the picked items that consume garage space. The capacity check below
        // adds it to each destination's current car count.
        int diff = 0;

        for(GarageItemModel item : list)
        {
            if(item.getModel().consumesSpaceInGarages())
            {
                ++diff;
            }
        }

        final int count = list.size();

        // With nothing selected, a toast is shown and the mode ends without opening the dialog.
        if(count == 0)
        {
            ChopshopUtils.makeToast(getContext(), R.string.garage_move_none_selected, Toast.LENGTH_SHORT);
            setCollectiveMode(CollectiveMode.NONE);

            return;
        }

        final ArrayList<Integer> disabledIndices = new ArrayList<>();
        final GarageState garageState = GarageState.getInstance();
        final List<Garage> garages = garageState.getGarages(true);
        final List<BrandGarage> brandGarages = garageState.getBrandGarages();

        // True only when this garage is not itself a brand garage and at least one picked car is
        // priced, matches a brand garage's make, and is not an unclaimed reward. When true, the
        // dialog gains a leading "Brand Garage(s)" entry.
        final boolean selectedGarageIsBrand;

        boolean hasBrandGarage = false;

        final List<Integer> brandGarageMakeIds = new ArrayList<>();

        for(BrandGarage brandGarage : brandGarages)
        {
            brandGarageMakeIds.add(brandGarage.getMakeID());

            // Set when this fragment's garage ID is one of the brand garages, in which case no
            // brand destination is offered.
            if(brandGarage.getId() == garageID)
            {
                hasBrandGarage = true;
            }
        }

        if(!hasBrandGarage)
        {
            boolean found = false;

            for(GarageItemModel item : list)
            {
                if(item.getModel().getCaptureState() != CaptureState.CAPTURED_PRICED)
                {
                    continue;
                }

                if(!brandGarageMakeIds.contains(item.getModel().getMakeId()))
                {
                    continue;
                }

                if(item.getModel().isUnclaimedReward())
                {
                    continue;
                }

                found = true;
                break;
            }

            selectedGarageIsBrand = found;
        }
        else
        {
            selectedGarageIsBrand = false;
        }

        // Build list of garage names for the dialog
        List<CharSequence> garageNames = new ArrayList<>();
        int selected = -1;

        for(int ii = 0; ii < garages.size(); ++ii)
        {
            final Garage garage = garages.get(ii);

            // Each label reads name (cars/capacity), and the current garage gets a trailing " *".
            // For example, "Main (8/10) *".
            String name = garage.getName() + " ("+garage.getCarCount(false)+"/"+garage.getCapacity()+")";

            if(garage.getId() == garageID)
            {
                name += " *";
            }

            garageNames.add(name);

            // A garage other than the current one is disabled if the move would overflow it. For
            // example, with capacity 10, 8 cars, and 3 space-consuming picks, 8 + 3 = 11 > 10, so
            // it is disabled.
            if(garage.getCarCount(false) + diff > garage.getCapacity() && garage.getId() != garageID)
            {
                // Disabled indices are shifted by one when the brand entry is inserted at position
                // 0, so they still point at the right garage.
                disabledIndices.add(selectedGarageIsBrand ? (ii+1): ii);
            }

            if(garage.getId() == garageID)
            {
                selected = ii;
            }
        }

        // The brand entry is prepended, so the pre-selected current garage moves down one
        // position. For example, garages [A*, B, C] become ["Brand Garage(s)", A*, B, C], and
        // selected goes from 0 to 1.
        if(selectedGarageIsBrand)
        {
            garageNames.add(0, "Brand Garage(s)");
            selected++;
        }

        // Pick destination (needs to give car count and capacity, disabled for full garages)

        final Context context = getContext();

        if(context == null)
        {
            return;
        }

        // Copied to a final local so the anonymous callback can compare against it.
        final int selectedIndex = selected;

        new MaterialDialog.Builder(getContext())
                .title(R.string.garage_move_title)
                .content("Select a garage to move "+((count==1) ? "this car" : "these cars")+" to:")
                .items(garageNames)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(final MaterialDialog dialog, final View itemView, final int which, final CharSequence text)
                    {
                        // Picking the current garage only shows a toast. The mode and the
                        // selection stay as they are.
                        if(which != selectedIndex)
                        {
                            final ArrayList<GarageItem> items = new ArrayList<>();

                            for(GarageItemModel item : list)
                            {
                                // Marking items MOVING before the request lets their thumbnails
                                // show pending state. Both network callbacks set them back to IDLE
                                // in onDone.
                                item.getModel().setActionState(ActionState.MOVING).invalidate();
                                items.add(item.getModel());
                            }

                            // Index 0 means the brand entry only when that entry exists. Otherwise
                            // index 0 is an ordinary garage.
                            if(selectedGarageIsBrand && which == 0)
                            {
                                GarageService.moveToBrands(garageID, items, context, new NetworkCurator.Callback()
                                {
                                    @Override
                                    public void onDone(final boolean success, final int responseCode, final JSONObject json)
                                    {
                                        super.onDone(success, responseCode, json);

                                        for(GarageItemModel item : list)
                                        {
                                            item.getModel().setActionState(ActionState.IDLE).invalidate();
                                        }
                                    }
                                });
                            }
                            else
                            {
                                // This undoes the brand-entry shift. In the [Brand, A*, B, C]
                                // example, which = 3 gives dest 2, which is garage C.
                                final int dest = selectedGarageIsBrand ? which - 1 : which;
                                final Garage garage = garages.get(dest);

                                GarageService.move(garageID, garage.getId(), items, context, new NetworkCurator.Callback()
                                {
                                    @Override
                                    public void onDone(final boolean success, final int responseCode, final JSONObject json)
                                    {
                                        super.onDone(success, responseCode, json);

                                        for(GarageItemModel item : list)
                                        {
                                            item.getModel().setActionState(ActionState.IDLE).invalidate();
                                        }
                                    }
                                });
                            }

                            // The mode closes right after the request is sent. It does not wait
                            // for the server reply.
                            setCollectiveMode(CollectiveMode.NONE);
                        }
                        else
                        {
                            ChopshopUtils.makeToast(GarageFragment.this.getContext(), R.string.garage_move_same_selected, Toast.LENGTH_SHORT);
                        }

                        return false;
                    }
                })
                .itemsDisabledIndices(disabledIndices.toArray(new Integer[disabledIndices.size()]))
                .positiveText(R.string.garage_move_positive)
                .negativeText(R.string.garage_move_negative)
                .onNegative((dialog, which) -> setCollectiveMode(CollectiveMode.NONE))
                .show();
    }

    /**
     * Asks for confirmation, then sells every selected car in one request. The cars are marked
     * SELLING until the request succeeds or fails, and SELL mode closes once the request is sent.
     */
    private void handleSellAction()
    {
        final ArrayList<GarageItemModel> items = this.getPickedItems();
        final int count = items.size();

        if(count == 0)
        {
            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_none_selected, Toast.LENGTH_SHORT);
            setCollectiveMode(CollectiveMode.NONE);

            return;
        }

        final Context context = getContext();

        if(context == null)
        {
            return;
        }

        new MaterialDialog.Builder(getContext())
                .title(R.string.garage_sell_title)
                .content("Are you sure you want to sell "+count+" car"+((count == 1)?"":"s")+"?")
                .positiveText(R.string.garage_sell_positive)
                .negativeText(R.string.garage_sell_negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        final ArrayList<GarageItem> pickedItems = new ArrayList<>();

                        for(GarageItemModel item : items)
                        {
                            item.getModel().setActionState(ActionState.SELLING).invalidate();
                            pickedItems.add(item.getModel());
                        }

                        // Both onSuccess and onFail reset the cars to IDLE. Any change to the
                        // garage's contents comes through GarageState rather than from this
                        // callback.
                        GarageService.sellItems(garageID, pickedItems, context, new NetworkCurator.Callback()
                        {
                            @Override
                            public void onSuccess(final JSONObject response)
                            {
                                super.onSuccess(response);

                                for(GarageItemModel item : items)
                                {
                                    item.getModel().setActionState(ActionState.IDLE).invalidate();
                                }
                            }

                            @Override
                            public void onFail(final int responseCode)
                            {
                                super.onFail(responseCode);

                                for(GarageItemModel item : items)
                                {
                                    item.getModel().setActionState(ActionState.IDLE).invalidate();
                                }
                            }
                        });

                        setCollectiveMode(CollectiveMode.NONE);
                    }
                })
                .onNegative((dialog, which) -> setCollectiveMode(CollectiveMode.NONE))
                .show();
    }

    /**
     * Collects the models whose context flag is activated from the current adapter's internal
     * list, in adapter order. The result is empty when nothing is selected.
     */
    private ArrayList<GarageItemModel> getPickedItems()
    {
        final ArrayList<GarageItemModel> list = new ArrayList<>();
        final GarageItemAdapter adapter = (GarageItemAdapter) listView.getAdapter();

        for(GarageItemModel model : adapter.getInternalGarageItemList())
        {
            if(model.isContextActivated())
            {
                list.add(model);
            }
        }

        return list;
    }

    /**
     * Opens the daily task dialog, but only outside MOVE and SELL modes, where task tiles are
     * disabled. onGarageItemPressed also calls it for unclaimed reward cars.
     */
    @Override
    public void onDailyTaskPressed(int garageId, DailyTask task)
    {
        if (mCollectiveMode != CollectiveMode.NONE) {
            return;
        }

        final DailyTaskDialogFragment dialogFragment = DailyTaskDialogFragment.newInstance(task.id);

        final FragmentManager fm = getFragmentManager();

        if(fm == null)
        {
            return;
        }

        // A fragment transaction committed after the host has saved its state throws
        // IllegalStateException. That case is dropped, and the dialog simply does not open.
        try
        {
            final FragmentTransaction ft = fm.beginTransaction().addToBackStack("dialog_daily_task");
            dialogFragment.show(ft, "dialog_daily_task");
        }
        catch(final IllegalStateException ignore)
        {
        }
    }

    /**
     * Outside collective mode, a tap opens the inspect screen, or the reward's daily task for an
     * unclaimed reward. A worker thread checks whether the original-size image is already
     * available. If it is not, the image is fetched while the thumbnail shows a spinner, and the
     * launch happens only if the item is still preloading and the fragment is user-visible. In
     * MOVE or SELL mode the tap toggles selection instead, or explains why the item cannot be
     * picked.
     */
    @Override
    public void onGarageItemPressed(final int garageID, final GarageThumbnailContract thumbnailContract, final GarageItemModel itemModel)
    {
        final GameActivity activity = (GameActivity) getActivity();

        if(activity == null)
        {
            return;
        }

        final GarageItem model = itemModel.getModel();

        if(mCollectiveMode == CollectiveMode.NONE)
        {
            long now = System.currentTimeMillis();

            // This throttles repeated taps. For example, a tap at 5000 ms followed by one at 5600
            // ms gives a 600 ms gap, which is under 1000, so the second tap is ignored.
            if (now - lastGarageItemPressed < minItemPressedInterval)
            {
                return;
            }

            lastGarageItemPressed = now;

            final Garage garage = GarageState.getInstance().getGarage(garageID);

            // If the item is an unclaimed reward open its daily task instead
            if(model.isUnclaimedReward())
            {
                // If the reward's task is no longer known, the lookup returns null and the tap
                // falls through to the normal inspect flow.
                final DailyTask task = DailyTaskState.getInstance().getTaskById(model.getRewardTaskId());

                if(task != null)
                {
                    onDailyTaskPressed(garageID, task);
                    return;
                }
            }

            final UUID uuid = model.getUuid();

            // Only idle items can be inspected. Taps on items being moved or sold are ignored.
            if(model.getActionState() == ActionState.IDLE)
            {
                if (garage != null && garage.isExpired()) {
                    return;
                }

                // The active player's cid keys the image lookups on the worker thread.
                final ServerPlayer player = activity.getActivePlayer();

                // Create intent
                final Intent intent = InspectCaptureActivity.getInspectIntent(activity, model);

                // Disable camera and open capture
                new Thread(() -> {
                    // A direct, blocking image lookup, which is why this code runs on a background
                    // thread rather than the UI thread.
                    final CSImage originalCSImage = ImageProvider.getImage(activity, player.cid, uuid, ImageProvider.MediaScale.ORIGINAL, false);

                    if(originalCSImage == null)
                    {
                        // Set that we're grabbing original and go get the original
                        GarageState.getInstance().setIsPreloading(model, true);

                        activity.runOnUiThread(() -> {
                            // Prevent further clicks
                            thumbnailContract.showSpinner();

                            // The async callback posts back to the UI thread because the view
                            // lookups and the activity launch below must run there.
                            ImageProvider.getImageAsync(activity, player.cid, uuid, ImageProvider.MediaScale.ORIGINAL, true, csImage -> {
                                activity.runOnUiThread(() -> {
                                    // The view may have been unbound while the image loaded, so
                                    // listView can be null by now.
                                    if (listView != null) {
                                        // The thumbnail is found again by its UUID tag, because
                                        // recycling may have moved the item to a different view
                                        // since the tap.
                                        final View view1 = listView.findViewWithTag(model.getUuid());

                                        if (view1 != null) {
                                            final RecyclerView parentList = ((RecyclerView)view1.getParent());

                                            if(parentList != null)
                                            {
                                                final GarageItemAdapter.CaptureViewHolder viewHolder = (GarageItemAdapter.CaptureViewHolder) parentList.findContainingViewHolder(view1);

                                                if(viewHolder != null)
                                                {
                                                    // The inspect screen opens only if preloading was
                                                    // not cancelled in the meantime and the fragment is
                                                    // still visible to the user. Otherwise the spinner
                                                    // is simply hidden.
                                                    if (model.getPreloadState() == PreloadState.PRELOADING && getUserVisibleHint())
                                                    {
                                                        final Bundle options;

                                                        // Shared-element scene transitions need API 21.
                                                        // Older devices launch without transition options.
                                                        if(Build.VERSION.SDK_INT >= 21)
                                                        {
                                                            Pair<View, String> imagePair = Pair.create(viewHolder.getThumbnailView(), "captureImage");
                                                            options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), imagePair).toBundle();
                                                        }
                                                        else
                                                        {
                                                            options = null;
                                                        }

                                                        // The thumbnail's overlay views fade out first.
                                                        // returnToViewFromInspect fades them back in when
                                                        // the inspect screen returns.
                                                        thumbnailContract.fadeOutSupportViews(() -> {
                                                            startActivityForResult(intent, Chopshop.INSPECT_CAPTURE_REQUEST, options);
                                                        });
                                                    }
                                                    else
                                                    {
                                                        viewHolder.hideSpinner();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Cleared after every fetch, whether or not the inspect screen
                                    // was opened.
                                    GarageState.getInstance().setIsPreloading(model, false);
                                });
                            });
                        });
                    }
                    else
                    {
                        // No need to show a placeholder if we have the original
                        GarageState.getInstance().setPreloadingCancelled();

                        activity.runOnUiThread(() -> {
                            // The thumbnail's view is paired with the "captureImage" transition
                            // name, so on API 21+ the image animates into the inspect screen.
                            if(Build.VERSION.SDK_INT >= 21)
                            {
                                Pair<View, String> imagePair = Pair.create(thumbnailContract.getThumbnailView(), "captureImage");
                                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(GarageFragment.this.getActivity(), imagePair);

                                thumbnailContract.fadeOutSupportViews(() -> {
                                    startActivityForResult(intent, Chopshop.INSPECT_CAPTURE_REQUEST, options.toBundle());
                                });
                            }
                            else
                            {
                                thumbnailContract.fadeOutSupportViews(() -> {
                                    startActivityForResult(intent, Chopshop.INSPECT_CAPTURE_REQUEST);
                                });
                            }
                        });
                    }
                    // The camera is switched off from the worker thread on both paths, right after
                    // the launch is scheduled. In the preload path it does not wait for the image.
                    activity.getCameraFragment().setCameraState(CameraFragment.CameraState.OFF, "InspectCapture");
                }).start();
            }
        }
        else
        {
            switch(mCollectiveMode)
            {
                case SELL:
                    // Disabled items explain why they cannot be picked. The checks run in order
                    // and the first match wins, so a locked item that is also in tutorial delay
                    // shows the tutorial message.
                    if(itemModel.isContextDisabled())
                    {
                        if(model.getActionState() != ActionState.IDLE)
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_action_pending, Toast.LENGTH_SHORT);
                        }
                        else if(model.isInTutorialDelay())
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_unpriced, Toast.LENGTH_SHORT);
                        }
                        else if(model.isVersusExchangedGained(RaceDay.Name.TODAY))
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_exchanged_won, Toast.LENGTH_SHORT);
                        }
                        else if(model.isVersusExchangedLost(RaceDay.Name.TODAY))
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_exchanged_lost, Toast.LENGTH_SHORT);
                        }
                        else if(model.isLocked())
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_locked, Toast.LENGTH_SHORT);
                        }
                        else if(model.isUnclaimedReward())
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_unclaimed, Toast.LENGTH_SHORT);
                        }
                        else if(model.isInPaddock())
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_paddock, Toast.LENGTH_SHORT);
                        }
                        else if(model.requiresSaleConfirmation())
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_upgraded, Toast.LENGTH_SHORT);
                        }
                        else if(model.getRefundMarketOfferCreditValue() > 0)
                        {
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_credit_refund, Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            // Anything else falls back to the same message as tutorial delay.
                            ChopshopUtils.makeToast(getContext(), R.string.garage_sell_unpriced, Toast.LENGTH_SHORT);
                        }
                    }
                    else
                    {
                        // A tap on a selected car deselects it. The label is "SELL", a newline,
                        // and the pound sign followed by the formatted value.
                        if(itemModel.isContextActivated())
                        {
                            // Deselect for sale
                            itemModel.setContextActivated(false, "SELL\n"+"\u00a3"+ChopshopUtils.number_format(model.getValue().longValue()));
                            model.invalidate();
                        }
                        else if(GarageState.getInstance().captureIdIsOnWantedList(model.getCaptureID()))
                        {
                            new MaterialDialog.Builder(activity)
                                    .title(R.string.garage_sell_item_title)
                                    .content(R.string.garage_sell_wanted_item_text)
                                    .positiveText(R.string.garage_sell_item_positive)
                                    .negativeText(R.string.garage_sell_item_negative)
                                    .onPositive((dialog, which) -> {
                                        itemModel.setContextActivated(true, "SELL\n" + "\u00a3" + ChopshopUtils.number_format(model.getValue().longValue()));
                                        model.invalidate();
                                    })
                                    .show()
                            ;
                        }
                        else
                        {
                            itemModel.setContextActivated(true, "SELL\n"+"\u00a3"+ChopshopUtils.number_format(model.getValue().longValue()));
                            model.invalidate();
                        }
                    }
                break;

                case MOVE:
                    // In MOVE mode only busy items are disabled, so each tap just flips the
                    // selection.
                    if(itemModel.isContextDisabled())
                    {
                        ChopshopUtils.makeToast(getContext(), R.string.garage_action_pending, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        itemModel.setContextActivated(!itemModel.isContextActivated(), "MOVE");
                        model.invalidate();
                    }
                break;
            }
        }
    }

    /**
     * Refreshes the header for this garage: name, value, star or lock, the expiry greyscale and
     * hint, and the pending indicator. It may be called from any thread, so it posts to the UI
     * thread and returns quietly when the activity or the bound views are gone.
     */
    @Override
    public void onModelInvalidated()
    {
        final Activity activity = this.getActivity();

        if (activity == null)
        {
            return;
        }

        activity.runOnUiThread(() -> {
            if (unbinder == null) {
                return;
            }

            Garage garage = GarageState.getInstance().getGarage(garageID);
            if (garage == null) {
                // The brand garage is assigned to the same Garage variable, so the shared name,
                // value and action-state updates below serve both kinds.
                garage = GarageState.getInstance().getBrandGarage(garageID);
            }

            if (garage != null)
            {
                // Text is only reset when it differs, which avoids needless relayouts on frequent
                // invalidations.
                if (!nameView.getText().equals(garage.getName())) {
                    nameView.setText(garage.getName());
                }

                String value = ChopshopUtils.number_format(garage.getValue().longValue());

                if (!valueView.getText().equals(value)) {
                    valueView.setText(value);
                }

                if(garage instanceof BrandGarage)
                {
                    if(!headerView.getTitle().equals(garage.getName())) {
                        headerView.setTitle(garage.getName());
                    }

                    if(((BrandGarage)garage).isAutoFill())
                    {
                        autofillView.setText("{fa-unlock-alt}");
                        autofillView.setTextColor(getResources().getColor(R.color.colorPastelGreen));
                    }
                    else
                    {
                        autofillView.setText("{fa-lock}");
                        autofillView.setTextColor(getResources().getColor(R.color.chopshopRedAccent));
                    }
                }
                else
                {
                    defaultView.setText(garage.isDefault() ? "{fa-star}" : "{fa-star-o}");

                    // An expired garage is drawn in greyscale. A zero-saturation colour matrix on
                    // a hardware layer's paint desaturates the star, the value and the whole grid.
                    // The views go back to no layer once the garage is renewed.
                    if(garage.isExpired())
                    {
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0f);

                        Paint paint = new Paint();
                        paint.setColorFilter(new ColorMatrixColorFilter(matrix));

                        defaultView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                        valueView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                        listView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);

                        expiryHintTextView.setText(String.format(getString(R.string.garage_expiry_hint), garage.getExpiryHint()));
                        expiryHintTextView.setVisibility(View.VISIBLE);

                        expiryRenewButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        defaultView.setLayerType(View.LAYER_TYPE_NONE, null);
                        valueView.setLayerType(View.LAYER_TYPE_NONE, null);
                        listView.setLayerType(View.LAYER_TYPE_NONE, null);

                        expiryHintTextView.setVisibility(View.GONE);

                        expiryRenewButton.setVisibility(View.GONE);
                    }
                }

                // Any non-IDLE state on the garage itself (MOVING during a rebrand, REMOVING
                // during a removal) shows the pending view.
                if(garage.getActionState() != ActionState.IDLE)
                {
                    pendingView.setVisibility(View.VISIBLE);
                }
                else
                {
                    pendingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called when the garage's model goes away. The screen navigates back only if it is currently
     * added and visible, so a hidden fragment stays where it is.
     */
    @Override
    public void onModelDestroyed() {
        if (isAdded() && isVisible()) {
            HomeFragment parentFragment = (HomeFragment) this.getParentFragment();

            if (parentFragment != null) {
                parentFragment.transitionBack();
            }
        }
    }

    /**
     * Decides whether the header's right button shows the menu at all. It uses flag rules that
     * mirror the popup listener in setupView, so changes to one set should be mirrored in the
     * other.
     */
    private void decideMenuVisibility()
    {
        final Garage garage = GarageState.getInstance().getGarage(garageID);

        // Disable select methods if they should be
        boolean sellable = false;
        boolean movable = false;
        boolean renamable = true;
        boolean defaultable = true;
        boolean billboardable = false;
        boolean autofillable = false;
        boolean deletable = false;
        boolean renewable = false;

        if(GarageState.getInstance().getItemsInGarage(garageID).size() == 0)
        {
            sellable = false;
            movable = false;
        }
        else
        {
            // Calculate sellable items
            final List<GarageItem> items = GarageState.getInstance().getItemsInGarage(this.garageID);

            int totalPriced = 0;
            int unsellable = 0;

            for(final GarageItem item : items)
            {
                if(item.getCaptureState() == CaptureState.CAPTURED_PRICED)
                {
                    ++totalPriced;
                }

                if(item.isLocked() || item.isInPaddock() || item.requiresSaleConfirmation() || item.getRefundMarketOfferCreditValue() > 0 || item.isInTutorialDelay())
                {
                    ++unsellable;
                }
            }

            // This uses the same count as the popup. For example, 3 priced cars with 1 blocked
            // gives 2 > 0, so the garage is sellable.
            sellable = (totalPriced - unsellable) > 0;

            // If there's only one garage then there's nowhere to move it to
            if(GarageState.getInstance().getGarageCount() > 1)
            {
                movable = true;
            }

            // If there's a remaining priced car in there that's from a brand we should be able to put it in a brand garage
            if(!movable && totalPriced > 0)
            {
                final Set<Integer> makes = new HashSet<>();

                for(final BrandGarage brandGarage : GarageState.getInstance().getBrandGarages())
                {
                    makes.add(brandGarage.getMakeID());
                }

                cars:
                for(final GarageItem item : items)
                {
                    if(item.getCaptureState() == CaptureState.CAPTURED_PRICED && makes.contains(item.getMakeId()))
                    {
                        movable = true;
                        break cars;
                    }
                }
            }
        }

        // Normal garage extra context menu options
        if(garage != null)
        {
            // Only empty subscription garages count as deletable
            deletable = garage.getType().equals("subscription") && garage.getCarCount(true) == 0;

            // Expired garages can only be renewed
            if (garage.isExpired()) {
                sellable = false;
                movable = false;
                renamable = false;
                defaultable = false;
                deletable = false;
                renewable = true;
            }
        }

        // Brand garage
        else
        {
            billboardable = true;
            autofillable = true;

            final BrandGarage brandGarage = GarageState.getInstance().getBrandGarage(garageID);

            // If the brand garage cannot be found, renamable and defaultable keep their true
            // defaults.
            if(brandGarage != null)
            {
                defaultable = false;
                renamable = false;
                renewable = false;

                // Check if billboard consumed
                if(brandGarage.isConsumed())
                {
                    billboardable = false;
                }
                else if(!GarageState.getInstance().hasAvailableBrandGarages())
                {
                    billboardable = false;
                }
            }
        }

        // Decide the visibility of the menu
        if(sellable || movable || renamable || defaultable || billboardable || deletable || renewable || autofillable)
        {
            // Every branch above leaves at least one flag true: renamable or renewable for a
            // normal garage, autofillable for a brand garage. So as written this selects MENU, and
            // NONE is reached only if those branches change.
            headerView.setRightButton(HeaderView.ButtonType.MENU);
        }
        else
        {
            headerView.setRightButton(HeaderView.ButtonType.NONE);
        }
    }

    /**
     * Rebuilds the grid when the garage's items change. A new adapter is built from fresh items
     * and the old adapter. Visible capture holders are handed to the new adapter, which is swapped
     * in without recycling views, so on-screen thumbnails keep their state. Newly arrived unread
     * items are then marked as read.
     */
    @Override
    public void onChildrenInvalidated()
    {
        final Activity activity = getActivity();

        if(activity == null)
        {
            return;
        }

        activity.runOnUiThread(() -> {

            // listView is null once ButterKnife has unbound the views after onDestroyView.
            if(listView == null)
            {
                return;
            }

            ArrayList<GarageItem> items = GarageState.getInstance().getItemsInGarage(garageID);
            GarageItemAdapter previousAdapter = (GarageItemAdapter) listView.getAdapter();

            final Garage garage = GarageState.getInstance().getGarage(garageID);
            // Same rule as in setupView: tasks appear only in the default garage.
            final List<DailyTask> dailyTasks;
            if (garage != null && garage.isDefault()) {
                dailyTasks = DailyTaskState.getInstance().getTasksForGarage();
            } else {
                dailyTasks = Collections.emptyList();
            }

            GarageItemAdapter newAdapter = new GarageItemAdapter(
                    garageID,
                    GarageItemAdapter.constructStatefulGarageItemList(items, previousAdapter),
                    GarageItemAdapter.constructStatefulDailyTaskList(dailyTasks, previousAdapter),
                    this
            );

            if(previousAdapter != null)
            {
                final GridLayoutManager layoutManager = (GridLayoutManager) listView.getLayoutManager();

                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();

                // Both positions are -1 when nothing is laid out, and then no holders need moving.
                if(first != -1)
                {
                    while(first <= last)
                    {
                        RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(first);

                        if(viewHolder instanceof GarageItemAdapter.CaptureViewHolder)
                        {
                            ((GarageItemAdapter.CaptureViewHolder) viewHolder).moveToAdapter(newAdapter);
                        }

                        ++first;
                    }
                }

                // false keeps the current item views attached instead of removing and recycling
                // them, which the moveToAdapter hand-off relies on.
                listView.swapAdapter(newAdapter, false);
            }
            else
            {
                listView.setAdapter(newAdapter);
            }

            // Items that arrived in this update are marked read as well, just like the initial
            // list in setupView.
            markItemsAsRead(items);
        });
    }

    /**
     * Clears the unread flag locally and queues one "capture_read" state holding the UUIDs of the
     * items it cleared. Nothing is queued when no item changes.
     */
    private void markItemsAsRead(final List<GarageItem> items) {
        List<UUID> uuidsToSync = new ArrayList<>();

        for (final GarageItem item : items)
        {
            // Reward items (a non-zero reward task ID) are left unread.
            if(item.isUnread() && item.getRewardTaskId() == 0)
            {
                item.setUnread(false).invalidate();
                uuidsToSync.add(item.getUuid());
            }
        }

        if (!uuidsToSync.isEmpty()) {
            // The UUID list is copied into a HashSet before it is queued.
            LocalStateQueue.getInstance().pushState("capture_read", new HashSet<>(uuidsToSync));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data)
    {
        // Only a successful return from the inspect screen is handled. Other results leave the
        // thumbnail faded.
        super.onActivityResult(requestCode, resultCode, data);

        // INSPECT_CAPTURE_REQUEST pairs with the startActivityForResult calls in onGarageItemPressed.
        if(requestCode == Chopshop.INSPECT_CAPTURE_REQUEST && resultCode == Activity.RESULT_OK)
        {
            final Intent intent = data;

            // This local shadows the field. It defaults to -1 when the extra is missing and is
            // only passed on to the handlers.
            final int garageID = intent.getIntExtra("garageID", -1);

            // The first matching extra wins. Every handler ends in returnToViewFromInspect with
            // the UUID the inspect screen returned.
            if(intent.hasExtra("movePricedItem"))
            {
                this.inspectDidMovePricedItem((UUID) intent.getSerializableExtra("movePricedItem"), garageID);
            }
            else if(intent.hasExtra("sellPricedItem"))
            {
                this.inspectDidSellPricedItem((UUID) intent.getSerializableExtra("sellPricedItem"), garageID);
            }
            else if(intent.hasExtra("removeUnpricedItem"))
            {
                this.inspectDidRemoveUnpricedItem((UUID) intent.getSerializableExtra("removeUnpricedItem"), garageID);
            }
            else if(intent.hasExtra("dismissHiddenItem"))
            {
                this.inspectDidDismissHiddenItem((UUID) intent.getSerializableExtra("dismissHiddenItem"), garageID);
            }
            else if(intent.hasExtra("noActionItem"))
            {
                this.inspectDidNothingWithItem((UUID) intent.getSerializableExtra("noActionItem"), garageID);
            }
        }
    }

    /**
     * Each of these outcome handlers currently does the same thing: restore the item's thumbnail.
     * The garage ID parameter is not used.
     */
    private void inspectDidRemoveUnpricedItem(final UUID captureID, final int garageID)
    {
        this.returnToViewFromInspect(captureID);
    }

    private void inspectDidMovePricedItem(final UUID captureID, final int garageID)
    {
        this.returnToViewFromInspect(captureID);
    }

    private void inspectDidDismissHiddenItem(final UUID captureID, final int garageID)
    {
        this.returnToViewFromInspect(captureID);
    }

    private void inspectDidSellPricedItem(final UUID captureID, final int garageID)
    {
        this.returnToViewFromInspect(captureID);
    }

    private void inspectDidNothingWithItem(final UUID captureID, final int garageID)
    {
        this.returnToViewFromInspect(captureID);
    }

    /**
     * Single-argument variants with the same behaviour as the two-argument handlers above.
     */
    private void inspectDidRemoveUnpricedItem(final UUID captureID)
    {
        this.returnToViewFromInspect(captureID);
    }

    private void inspectDidNothingWithItem(final UUID captureID)
    {
        this.returnToViewFromInspect(captureID);
    }

    /**
     * Fades the returning item's thumbnail overlay back in after the inspect screen closes.
     * Nothing happens for a null UUID or an item GarageState no longer holds.
     */
    private void returnToViewFromInspect(final UUID captureID)
    {
        if(captureID == null)
        {
            return;
        }

        final GarageItem model = GarageState.getInstance().getItem(captureID);

        if(model == null)
        {
            return;
        }

        // The holder is looked up by adapter item ID, using the capture ID as that ID.
        final GarageItemAdapter.CaptureViewHolder holder = (GarageItemAdapter.CaptureViewHolder) listView.findViewHolderForItemId(model.getCaptureID());

        if(holder != null)
        {
            holder.fadeInSupportViews();
        }
        else
        {
            // If the item is off screen, the adapter rebinds it by ID instead, so it is drawn
            // fresh when it scrolls back into view.
            final GarageItemAdapter adapter = (GarageItemAdapter) listView.getAdapter();
            adapter.notifyItemChangedForId(model.getCaptureID());
        }
    }

    /**
     * Switches between NONE, MOVE and SELL. It hides the old bar (animated when returning to NONE,
     * instant when switching between two active modes), shows the new bar, and updates each item's
     * disabled or selected flags. mCollectiveMode is assigned last because the hide and animate
     * decisions read the old value.
     */
    protected void setCollectiveMode(final CollectiveMode mode)
    {
        // Leaving an active mode slides its bar up and out.
        if(mode == CollectiveMode.NONE && mCollectiveMode != CollectiveMode.NONE)
        {
            this.cancelCollectiveMode(true);
        }

        // Switching straight between MOVE and SELL hides the old bar instantly, and the new bar
        // then appears without animation, because the old mode was not NONE.
        if(mode != CollectiveMode.NONE && mCollectiveMode != CollectiveMode.NONE)
        {
            this.cancelCollectiveMode(false);
        }

        final List<GarageItemModel> models = ((GarageItemAdapter)listView.getAdapter()).getInternalGarageItemList();
        final List<DailyTaskModel> tasks = ((GarageItemAdapter)listView.getAdapter()).getInternalDailyTaskList();

        switch(mode)
        {
            case MOVE:
                // The bar animates in only when entering from NONE.
                this.displayCollectiveMode(collectiveMove, mCollectiveMode == CollectiveMode.NONE);

                // Adjust item models
                for(final GarageItemModel model : models)
                {
                    // In MOVE mode only items with a pending action are disabled. Items already
                    // disabled are skipped, which avoids redundant invalidations.
                    if(model.getModel().getActionState() == ActionState.IDLE || model.isContextDisabled())
                    {
                        continue;
                    }

                    model.setContextDisabled(true);
                    model.getModel().invalidate();
                }

                // Daily tasks
                for (final DailyTaskModel model : tasks) {
                    if (!model.isContextDisabled()) {
                        model.setContextDisabled(true);
                        model.getModel().invalidate();
                    }
                }
            break;

            case SELL:
                this.displayCollectiveMode(collectiveSell, mCollectiveMode == CollectiveMode.NONE);

                // Adjust item models
                for(final GarageItemModel model : models)
                {
                    // In SELL mode an item is disabled if it cannot be sold, needs sale
                    // confirmation, has a pending action, or carries a credit refund.
                    // onGarageItemPressed then explains the reason with a toast.
                    if(!model.getModel().canSell() || model.getModel().requiresSaleConfirmation() || model.getModel().getActionState() != ActionState.IDLE || model.getModel().getRefundMarketOfferCreditValue() > 0)
                    {
                        model.setContextDisabled(true);
                        model.getModel().invalidate();
                    }
                }

                // Daily tasks
                for (final DailyTaskModel model : tasks) {
                    if (!model.isContextDisabled()) {
                        model.setContextDisabled(true);
                        model.getModel().invalidate();
                    }
                }
            break;

            // Returning to NONE clears both flags on every item and task, which also drops any
            // selection.
            case NONE:
                // Adjust item models
                for(final GarageItemModel model : models)
                {
                    model.setContextDisabled(false);
                    model.setContextActivated(false, null);
                    model.getModel().invalidate();
                }

                // Daily tasks
                for (final DailyTaskModel model : tasks) {
                    model.setContextDisabled(false);
                    model.setContextActivated(false, null);
                    model.getModel().invalidate();
                }
            break;
        }

        mCollectiveMode = mode;
    }

    /**
     * Hides whichever bar belongs to the current mode. It does nothing in NONE.
     */
    private void cancelCollectiveMode(final boolean animate)
    {
        final HeaderView headerView;

        switch(mCollectiveMode)
        {
            case SELL:
                headerView = collectiveSell;
            break;

            case MOVE:
                headerView = collectiveMove;
            break;

            case NONE:
            default:
                return;
        }

        if(headerView != null)
        {
            if(animate)
            {
                final View view = headerView;
                // The negative height is the top margin at which the bar sits fully above its
                // normal position.
                final int totalHeight = -view.getHeight();

                Animation animation = new Animation()
                {
                    @Override
                    protected void applyTransformation(final float interpolatedTime, final Transformation t)
                    {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // The top margin slides from 0 to -height. For example, with a 120 px bar
                        // it is -60 px halfway through and -120 px at the end.
                        params.topMargin = (int) (totalHeight * interpolatedTime);
                        view.setLayoutParams(params);
                    }
                };

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Once the slide ends, the bar is hidden and its margin is reset to 0, so
                        // the next displayCollectiveMode starts from a known layout.
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        params.topMargin = 0;
                        view.setLayoutParams(params);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                animation.setDuration(200);
                headerView.startAnimation(animation);
            }
            else
            {
                headerView.clearAnimation();
                headerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Makes the bar visible and, when asked, slides it down from above.
     */
    private void displayCollectiveMode(final HeaderView headerView, final boolean animate)
    {
        headerView.setVisibility(View.VISIBLE);

        if(animate)
        {
            final HeaderView view = headerView;
            final int totalHeight = -view.getHeight();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The bar starts fully above its slot. For example, for a 120 px bar the margin goes
            // -120, then -60 halfway, then 0.
            params.topMargin = totalHeight;
            view.setLayoutParams(params);

            Animation animation = new Animation()
            {
                @Override
                protected void applyTransformation(final float interpolatedTime, final Transformation t)
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.topMargin = (int) (totalHeight * (1.f - interpolatedTime));
                    view.setLayoutParams(params);
                }
            };

            animation.setDuration(200);
            // fillAfter keeps the final frame once the animation ends.
            animation.setFillAfter(true);
            headerView.startAnimation(animation);
        }
        else
        {
            headerView.clearAnimation();
        }
    }

    /**
     * Dispatches context menu entries. It always reports the click as handled.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.garageContextMove:
                this.setCollectiveMode(CollectiveMode.MOVE);
            break;

            case R.id.garageContextSell:
                this.setCollectiveMode(CollectiveMode.SELL);
            break;

            case R.id.garageContextRename:
                this.onChangeGarageNamePressed();
            break;

            case R.id.garageContextSetDefault:
                this.onSetDefaultPressed();
            break;

            case R.id.garageContextAutofill:
                this.onSetAutofillPressed();
            break;

            case R.id.garageContextChangeBrand:
                this.onChangeBrandPressed();
            break;

            case R.id.garageContextRemove:
                this.onRemoveGaragePressed();
            break;

            case R.id.garageContextRenew:
                this.onRenewGaragePressed();
        }

        return true;
    }

    /**
     * Opens an input dialog for a new name of 3 to 20 characters. The change is applied locally
     * first, then sent to the server, and the old name is restored if the reply fails or lacks
     * "success".
     */
    protected void onChangeGarageNamePressed()
    {
        final Garage model = GarageState.getInstance().getGarage(garageID);

        if(model.isExpired())
        {
            return;
        }

        // The current name is kept so it can pre-fill the input and be restored on failure.
        final CharSequence title = model.getName();
        final Activity activity = getActivity();

        if(activity == null)
        {
            return;
        }

        new MaterialDialog.Builder(activity)
                .title(R.string.garage_rename_title)
                .content(R.string.garage_rename_text)
                .positiveText(R.string.garage_rename_positive)
                .negativeText(R.string.garage_rename_negative)
                .inputRange(3, 20)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getText(R.string.garage_rename_hint), title, new MaterialDialog.InputCallback()
                    {
                        @Override
                        public void onInput(final MaterialDialog dialog, final CharSequence input)
                        {
                            // Submitting the unchanged name sends nothing.
                            if(!input.toString().equals(title.toString()))
                            {
                                model.setName(input.toString());
                                model.invalidate();

                                GarageService.rename(GarageFragment.this.garageID, input.toString(), activity, new NetworkCurator.Callback()
                                {
                                    @Override
                                    public void onDone(final boolean success, final int responseCode, final JSONObject json)
                                    {
                                        super.onDone(success, responseCode, json);

                                        // On failure, the model and the visible name are restored
                                        // on the UI thread.
                                        if (!success || !json.has("success"))
                                        {
                                            activity.runOnUiThread(() -> {
                                                model.setName(title.toString());
                                                model.invalidate();

                                                if(GarageFragment.this.nameView != null)
                                                {
                                                    GarageFragment.this.nameView.setText(title);
                                                }
                                            });
                                        }
                                    }
                                });

                                // The view shows the new name right away, without waiting for the
                                // server.
                                GarageFragment.this.nameView.setText(input);
                            }
                        }
                    }
                )
                .show();
    }

    /**
     * Asks the server to make this garage the default. The star is disabled until the reply, and a
     * successful reply passes the returned default garage ID on to GarageState.
     */
    protected void onSetDefaultPressed()
    {
        defaultView.setEnabled(false);

        final Activity activity = this.getActivity();

        if (activity == null)
        {
            return;
        }

        GarageService.setDefault(GarageFragment.this.garageID, activity, new NetworkCurator.Callback()
        {
            @Override
            public void onDone(final boolean success, final int responseCode, final JSONObject json)
            {
                super.onDone(success, responseCode, json);

                // The star is re-enabled whatever the outcome.
                activity.runOnUiThread(() -> {
                    if(GarageFragment.this.defaultView != null)
                    {
                        GarageFragment.this.defaultView.setEnabled(true);
                    }
                });

                // Only a reply that reports success and carries "default_garage_id" updates the
                // state.
                if (!success || !json.has("success") || !json.has("default_garage_id"))
                {
                    return;
                }

                try
                {
                    int defaultGarageId = json.getInt("default_garage_id");
                    GarageState.getInstance().receiveNewDefaultGarageId(defaultGarageId);
                }
                catch (JSONException e)
                {
                    ChopshopUtils.reportException(e);
                }
            }
        });
    }

    /**
     * Bound to the lock view by ButterKnife and also reached from the menu. It flips autofill
     * locally, sends the new value, and flips it back if the reply fails or lacks "success".
     */
    @OnClick(R.id.garageAutofill)
    protected void onSetAutofillPressed()
    {
        final BrandGarage garage = GarageState.getInstance().getBrandGarage(GarageFragment.this.garageID);
        final Activity activity = getActivity();

        if(activity == null || garage == null)
        {
            return;
        }

        // The lock is disabled until the reply arrives, to block repeated toggles.
        autofillView.setEnabled(false);

        final boolean state = !garage.isAutoFill();
        garage.setAutoFill(state);
        garage.invalidate();

        GarageService.setAutofill(garageID, garage.isAutoFill(), activity, new NetworkCurator.Callback()
        {
            @Override
            public void onDone(final boolean success, final int responseCode, final JSONObject json)
            {
                super.onDone(success, responseCode, json);

                activity.runOnUiThread(() -> {
                    if(GarageFragment.this.autofillView != null)
                    {
                        GarageFragment.this.autofillView.setEnabled(true);
                    }
                });

                if (!success || !json.has("success"))
                {
                    garage.setAutoFill(!state);
                    garage.invalidate();
                }
            }
        });
    }

    /**
     * Lets the player pick a new make for this brand garage. While the rebrand request runs, the
     * garage is marked MOVING, which shows the pending view through onModelInvalidated.
     */
    protected void onChangeBrandPressed()
    {
        final Context context = getContext();

        if(context == null)
        {
            return;
        }

        final BrandGarageMakeDialogFragment dialog = BrandGarageMakeDialogFragment.newInstance(id -> {
            final BrandGarage garage = GarageState.getInstance().getBrandGarage(GarageFragment.this.garageID);
            garage.setActionState(ActionState.MOVING);
            garage.invalidate();

            GarageService.rebrand(GarageFragment.this.garageID, id, context, new NetworkCurator.Callback()
            {
                @Override
                public void onDone(final boolean success, final int responseCode, final JSONObject json)
                {
                    // The garage returns to IDLE in onDone.
                    garage.setActionState(ActionState.IDLE);
                    garage.invalidate();
                }
            });
        });

        final FragmentManager fm = getFragmentManager();

        if(fm == null)
        {
            return;
        }

        // The dialog transaction is added to the back stack, so the back button closes it.
        final FragmentTransaction ft = fm.beginTransaction().addToBackStack(null);
        dialog.show(ft, "dialog_rebrand_pick");
    }

    /**
     * Maps the garage type to a code. The listed types only get an explanatory toast. Any other
     * type, such as "subscription", reaches the default branch, which asks for confirmation when
     * the garage is empty and shows a toast otherwise.
     */
    protected void onRemoveGaragePressed()
    {
        final Garage garage = GarageState.getInstance().getGarage(garageID);
        final String type = garage.getType();

        int typeCode = -1;
        switch(type)
        {
            case "free": typeCode = 0; break;
            case "free+": typeCode = 1; break;
            case "brand": typeCode = 2; break;
            case "one-off": typeCode = 3; break;
            case "permanent": typeCode = 4; break;
        }

        switch(typeCode)
        {
            case 0:
                // Free Garage
                ChopshopUtils.makeToast(getContext(), R.string.garage_delete_free, Toast.LENGTH_SHORT);
                break;

            case 1:
                // Free Garage Plus
                ChopshopUtils.makeToast(getContext(), R.string.garage_delete_free, Toast.LENGTH_SHORT);
                break;

            case 2:
                // Brand Garage
                ChopshopUtils.makeToast(getContext(), R.string.garage_delete_brand, Toast.LENGTH_SHORT);
                break;

            case 3:
            case 4:
                // One-off / permanent garage
                ChopshopUtils.makeToast(getContext(), R.string.garage_delete_extra, Toast.LENGTH_SHORT);
                break;

            default:
                // Default
                if(garage.getCarCount(true) == 0)
                {
                    final Activity activity = this.getActivity();

                    if (activity == null)
                    {
                        return;
                    }

                    new MaterialDialog.Builder(activity)
                            .title(R.string.garage_delete_title)
                            .content(R.string.garage_delete_text)
                            .positiveText(R.string.garage_delete_positive)
                            .negativeText(R.string.garage_delete_negative)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                {
                                    // The garage is marked REMOVING during the request, which
                                    // shows the pending view. It goes back to IDLE if the reply
                                    // fails.
                                    garage.setActionState(ActionState.REMOVING);
                                    garage.invalidate();

                                    GarageService.remove(GarageFragment.this.garageID, activity, new NetworkCurator.Callback()
                                    {
                                        @Override
                                        public void onDone(final boolean success, final int responseCode, final JSONObject json)
                                        {
                                            super.onDone(success, responseCode, json);

                                            if (!success || !json.has("success"))
                                            {
                                                garage.setActionState(ActionState.IDLE);
                                                garage.invalidate();
                                            }
                                            else
                                            {
                                                try
                                                {
                                                    // On success, the deleted ID from the reply is
                                                    // passed to GarageState, then the screen navigates
                                                    // back if it is still showing.
                                                    int deletedGarageId = json.getInt("deleted_garage_id");
                                                    GarageState.getInstance().receiveDeletedGarageId(deletedGarageId);
                                                }
                                                catch (JSONException e)
                                                {
                                                    ChopshopUtils.reportException(e);
                                                }
                                                activity.runOnUiThread(() -> {
                                                    // Check the fragment is still alive
                                                    if (isAdded() && isVisible() && !isRemoving()) {
                                                        HomeFragment parentFragment = (HomeFragment) getParentFragment();

                                                        if (parentFragment != null) {
                                                            parentFragment.transitionBack();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            })
                            .show()
                    ;
                }
                else
                {
                    ChopshopUtils.makeToast(getContext(), R.string.garage_delete_not_empty, Toast.LENGTH_SHORT);
                }
            break;
        }
    }

    /**
     * Starts the renewal purchase for an expired garage. The server is first asked for a purchase
     * intent tagged with this garage's ID. Only if the reply carries "intent_token" is the billing
     * flow launched.
     */
    protected void onRenewGaragePressed() {
        final GameActivity gameActivity = (GameActivity) requireActivity();
        final Chopshop application = (Chopshop) gameActivity.getApplication();
        final GameConfigurationState gameConfigurationState = GameConfigurationState.getInstance();

        // Uses the product details already cached in the LiveData. It returns before disabling
        // anything if they have not loaded yet.
        final SkuDetails skuDetails = application.appContainer.billingRepository.getSkuDetails("extra_garage").getValue();

        if (skuDetails == null) {
            return;
        }

        // The button is disabled during the request. Every outcome re-enables it through
        // enableButton on the UI thread.
        expiryRenewButton.setEnabled(false);

        final Runnable enableButton = () -> {
            if (expiryRenewButton != null) {
                expiryRenewButton.setEnabled(true);
            }
        };

        PremiumService.getPurchaseIntent(skuDetails, String.valueOf(garageID), gameActivity, new NetworkCurator.Callback()
        {
            @Override
            public void onSuccess(final JSONObject json)
            {
                super.onSuccess(json);

                if (json.has("intent_token")) {
                    gameActivity.runOnUiThread(() -> {
                        enableButton.run();
                        application.appContainer.billingRepository.buySku(gameActivity, gameConfigurationState.getPlayerPublicToken(), "extra_garage");
                    });
                } else {
                    gameActivity.runOnUiThread(enableButton);
                }
            }

            @Override
            public void onFail(final int responseCode)
            {
                super.onFail(responseCode);

                gameActivity.runOnUiThread(enableButton);
            }
        });
    }

    /**
     * Unbinds the views and unregisters from GarageState, so later callbacks neither touch unbound
     * fields nor target this garage's old view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if(unbinder != null)
        {
            unbinder.unbind();
            // Setting unbinder to null lets onModelInvalidated detect that the views are gone.
            unbinder = null;
        }

        // Remove from garage state
        GarageState.getInstance().unregisterHolder(garageID, this);
    }

    /**
     * NONE means taps inspect items. MOVE and SELL mean taps toggle selection for the matching
     * bulk action.
     */
    private enum CollectiveMode
    {
        NONE,
        MOVE,
        SELL
    }
}
