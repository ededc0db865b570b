/*
 * Shows a full-screen dialog where the user can view a garage vehicle's acceleration, top speed
 * and handling, and install or remove upgrade parts by category. When the view is created it binds
 * the views and parses per-category mask areas from an XML resource into a cache. It then renders
 * current stats from the local garage state and fetches the upgrade data model over the network.
 * Each stat view reports tab taps, item taps and install or remove requests back through the
 * Delegate methods. The fragment remembers the selected category and stat, so that after each data
 * refresh renderFromModel can replay the selection. Electric vehicles use one combined stat view,
 * and other vehicles use three views with one stat each.
 */
package uk.co.peldevik.chopshop.fragments.captures;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.UpgradeVehicleDataModel;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.VehicleService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.UpgradeVehicleSectionMaskView;
import uk.co.peldevik.chopshop.views.elements.UpgradeVehicleStatView;

public class UpgradeVehicleFragment extends DialogFragment implements UpgradeVehicleStatView.Delegate {

    /**
     * Each list is the set of tabs one stat view shows.
     */
    private final static List<InventoryItem.Category> accelerationItemCategories = Arrays.asList(InventoryItem.Category.BOLTON, InventoryItem.Category.TURBO);
    private final static List<InventoryItem.Category> handlingItemCategories = Arrays.asList(InventoryItem.Category.BODY, InventoryItem.Category.SUSPENSION, InventoryItem.Category.BRAKES);
    private final static List<InventoryItem.Category> topSpeedItemCategories = Arrays.asList(InventoryItem.Category.DRIVETRAIN, InventoryItem.Category.ENGINE);
    /**
     * This list is used only by the combined electric view: it has the EV tab plus the same three
     * categories the handling view shows.
     */
    private final static List<InventoryItem.Category> evItemCategories = Arrays.asList(InventoryItem.Category.EV, InventoryItem.Category.BODY, InventoryItem.Category.SUSPENSION, InventoryItem.Category.BRAKES);

    @BindView(R.id.header)
    protected HeaderView headerView;
    @BindView(R.id.headerHintContainer)
    protected ViewGroup headerHintContainer;
    @BindView(R.id.headerHint)
    protected EuroTextView headerHintTextView;
    @BindView(R.id.statViewAcceleration)
    protected UpgradeVehicleStatView statViewAcceleration;
    @BindView(R.id.statViewHandling)
    protected UpgradeVehicleStatView statViewHandling;
    @BindView(R.id.statViewTopSpeed)
    protected UpgradeVehicleStatView statViewTopSpeed;
    @BindView(R.id.statViewEv)
    protected UpgradeVehicleStatView statViewEv;
    @BindView(R.id.footerHint)
    protected EuroTextView footerHintTextView;
    @BindView(R.id.errorScreen)
    protected RelativeLayout errorOverlay;
    @BindView(R.id.loadingScreen)
    protected RelativeLayout loadingOverlay;

    /**
     * Set only by newInstance, and used both to look up the garage item and as the vehicle key for
     * every VehicleService call.
     */
    UUID mUuid;
    /**
     * This stays null until the first getUpgrades success, and renderFromModel and item selection
     * return early while it is null. Each successful apply or remove replaces the whole model.
     */
    UpgradeVehicleDataModel dataModel;

    private Unbinder unbinder;
    /**
     * Filled by loadCategoryXml, keyed by the category taken from each map's name attribute. A
     * category with no map entry passes null to showContentForCategory.
     */
    private HashMap<InventoryItem.Category, UpgradeVehicleSectionMaskView.MaskViewAreaDefinition> maskAreaCache = new HashMap<>();

    /**
     * Both are written only by tab selection. selectedStat is null in electric mode, which works
     * because statViewForStat returns statViewEv before it switches on the stat.
     */
    private InventoryItem.Category selectedCategory;
    private InventoryItem.Stat selectedStat;
    /**
     * These are the tier bounds from RacingState, set only when the spec is non-null. Every
     * progress setter gets them as its min and max. In electric mode they are multiplied by three
     * because three stats are summed: a tier range of 10 to 50 becomes 30 to 150.
     */
    private BigDecimal statCapMinCache;
    private BigDecimal statCapMaxCache;
    /**
     * Passed to displayRightPaneForItem on every item selection.
     */
    private boolean isReadOnly = false;
    /**
     * Chosen from the spec's engine type. It decides which views statViews and statViewForStat
     * return and which branch every render path takes.
     */
    private boolean isInEvMode = false;

    /**
     * The only way mUuid gets set; a fragment built with the plain constructor has a null UUID.
     */
    public static UpgradeVehicleFragment newInstance(GarageItem garageItem) {
        UpgradeVehicleFragment fragment = new UpgradeVehicleFragment();
        fragment.mUuid = garageItem.getUuid();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog, because the base class reads the chosen
        // theme when it builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        if(window != null) {
            // Dims whatever is behind the dialog to 80 percent.
            window.setDimAmount(.8f);
        }
        return d;
    }

    @Override
    public void onResume() {
        // Forces the window to match the parent in both dimensions on every resume, so the dialog
        // fills the screen.
        Window window = getDialog().getWindow();
        if(window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            param.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(param);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Any pause closes the dialog, so leaving the screen never brings it back in a half-loaded
        // state.
        dismiss();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upgrade_vehicle, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound fields.
        unbinder = ButterKnife.bind(this, rootView);

        // Set header view actions
        headerView.setLeftButtonListener(view -> UpgradeVehicleFragment.this.dismissAllowingStateLoss());
        // Shows the tutorial as HTML with the app's bold and regular fonts. It does nothing if the
        // fragment has already lost its context.
        headerView.setRightButtonListener(view -> {
            Context ctx = UpgradeVehicleFragment.this.getContext();
            if(ctx != null) {
                new MaterialDialog.Builder(ctx)
                    .content(Html.fromHtml(getString(R.string.racing_upgrades_tutorial)))
                    .typeface(
                        FontCache.getFont(ctx, "fonts/Aero Matics Bold.ttf"),
                        FontCache.getFont(ctx, "fonts/Aero Matics Regular.ttf")
                    )
                    .contentColor(ContextCompat.getColor(ctx, R.color.mutedGrey))
                    .backgroundColor(ContextCompat.getColor(ctx, R.color.dialogBackgroundGrey))
                    .show();
            }
        });


        // Content is hidden and the delegate registered before any data arrives. loadCategoryXml
        // runs here so the mask cache is filled before the first tab tap can read it.
        statViewAcceleration.hideContent();
        statViewTopSpeed.hideContent();
        statViewHandling.hideContent();
        statViewEv.hideContent();
        statViewAcceleration.setDelegate(this);
        statViewTopSpeed.setDelegate(this);
        statViewHandling.setDelegate(this);
        statViewEv.setDelegate(this);
        loadCategoryXml();

        // The stat views are configured below, before this request's result is used. Success
        // parses the model and posts renderFromModel to the UI thread, and a parse or network
        // failure shows the error overlay.
        VehicleService.getUpgrades(mUuid, getActivity(), new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                try {
                    // The model is stored even when the activity is already gone; only the
                    // rendering depends on the activity.
                    dataModel = UpgradeVehicleDataModel.fromServer(json);
                    Activity act = UpgradeVehicleFragment.this.getActivity();

                    if(act != null) {
                        act.runOnUiThread(() -> renderFromModel());
                    }
                } catch (JSONException e) {
                    ChopshopUtils.reportException(e);
                    showErrorOverlay();
                }
            }

            @Override
            public void onFail(int status) {
                super.onFail(status);
                showErrorOverlay();
            }
        });

        // Renders at once from local garage state without waiting for the network. If the item is
        // missing, the title, hints and all stat-view setup are skipped.
        GarageItem garageItem = GarageState.getInstance().getItem(mUuid);
        if(garageItem != null) {
            headerView.setTitle(garageItem.getMake().name + " " + garageItem.getModelName());

            // Opening this screen clears the unread sleeper flag, and invalidate is called on the
            // object markReadSleeper returns.
            if(garageItem.isUnreadSleeper()) {
                garageItem.markReadSleeper().invalidate();
            }

            // hintResource stays 0 only on the editable path, where it is never used. Either of
            // today's versus exchange outcomes, gained or lost, makes the screen read-only.
            int hintResource = 0;
            if (garageItem.isVersusExchangedGained(RaceDay.Name.TODAY)) {
                isReadOnly = true;
                hintResource = R.string.vehicle_upgrade_exchanged_won;
            } else if (garageItem.isVersusExchangedLost(RaceDay.Name.TODAY)) {
                isReadOnly = true;
                hintResource = R.string.vehicle_upgrade_exchanged_lost;
            } else {
                isReadOnly = false;
            }

            if(isReadOnly) {
                headerHintContainer.setVisibility(View.VISIBLE);
                headerHintTextView.setText(hintResource);
            } else {
                headerHintContainer.setVisibility(View.GONE);
            }

            // With no spec, the cap caches stay null and the views stay unconfigured.
            // renderFromState also returns early on a null spec, so it never reads the null caps.
            GarageItemSpec spec = garageItem.getSpec();
            if(spec != null) {
                statCapMinCache = RacingState.getInstance().getStatTierMin(spec.specTier);
                statCapMaxCache = RacingState.getInstance().getStatTierMax(spec.specTier);
                Resources r = getResources();
                // Converts the screen width to dp by dividing pixels by density: 1080 px at
                // density 3.0 gives 360 dp.
                int displayWidth = (int) (r.getDisplayMetrics().widthPixels / r.getDisplayMetrics().density);
                if (spec.engineType == GarageItemSpec.EngineType.ELECTRIC) {
                    isInEvMode = true;
                    statViewAcceleration.setVisibility(View.GONE);
                    statViewTopSpeed.setVisibility(View.GONE);
                    statViewHandling.setVisibility(View.GONE);
                    statViewEv.setVisibility(View.VISIBLE);

                    // This width ladder applies only to the electric view. At 360 dp the checks
                    // for 480, 420 and 390 fail and 325 passes, so the view gets COMPACT.
                    if (displayWidth >= 480) {
                        statViewEv.setDisplayMode(UpgradeVehicleStatView.DisplayMode.WIDE);
                    } else if (displayWidth >= 420) {
                        statViewEv.setDisplayMode(UpgradeVehicleStatView.DisplayMode.DESIGN);
                    } else if (displayWidth >= 390) {
                        statViewEv.setDisplayMode(UpgradeVehicleStatView.DisplayMode.CONSTRAINED_MATCHED);
                    } else if (displayWidth >= 325) {
                        statViewEv.setDisplayMode(UpgradeVehicleStatView.DisplayMode.COMPACT);
                    } else {
                        statViewEv.setDisplayMode(UpgradeVehicleStatView.DisplayMode.NARROW);
                    }

                    // One view carries all three stats here, so each stat gets a title and a zero
                    // upgrade value, and the progress bars start at zero.
                    statViewEv.setStats(InventoryItem.Stat.ACCELERATION, InventoryItem.Stat.TOPSPEED, InventoryItem.Stat.HANDLING);
                    statViewEv.setTabs(evItemCategories);
                    statViewEv.setTierNo(spec.specTier);
                    statViewEv.setTitleForStat(InventoryItem.Stat.ACCELERATION, getString(R.string.item_stat_acceleration));
                    statViewEv.setTitleForStat(InventoryItem.Stat.TOPSPEED, getString(R.string.item_stat_topspeed));
                    statViewEv.setTitleForStat(InventoryItem.Stat.HANDLING, getString(R.string.item_stat_handling));
                    statViewEv.setPendingProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statViewEv.setHighlightProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statViewEv.setUpgradeValueForStat(InventoryItem.Stat.ACCELERATION, BigDecimal.ZERO);
                    statViewEv.setUpgradeValueForStat(InventoryItem.Stat.HANDLING, BigDecimal.ZERO);
                    statViewEv.setUpgradeValueForStat(InventoryItem.Stat.TOPSPEED, BigDecimal.ZERO);
                    statViewEv.setHasDivider(true);
                } else {
                    statViewAcceleration.setVisibility(View.VISIBLE);
                    statViewTopSpeed.setVisibility(View.VISIBLE);
                    statViewHandling.setVisibility(View.VISIBLE);
                    statViewEv.setVisibility(View.GONE);

                    UpgradeVehicleStatView.DisplayMode mode;
                    // Non-electric views use WIDE from 480 dp and DESIGN below that. The handling
                    // view alone drops to CONSTRAINED_MATCHED under 360 dp: at 340 dp,
                    // acceleration and top speed get DESIGN and handling gets CONSTRAINED_MATCHED.
                    if (displayWidth >= 480) {
                        mode = UpgradeVehicleStatView.DisplayMode.WIDE;
                    } else {
                        mode = UpgradeVehicleStatView.DisplayMode.DESIGN;
                    }
                    statViewAcceleration.setDisplayMode(mode);
                    statViewTopSpeed.setDisplayMode(mode);
                    statViewHandling.setDisplayMode(
                        displayWidth < 360
                            ? UpgradeVehicleStatView.DisplayMode.CONSTRAINED_MATCHED
                            : mode
                    );

                    statViewAcceleration.setHasDivider(true);
                    statViewTopSpeed.setHasDivider(true);
                    statViewHandling.setHasDivider(true);


                    // Each view gets one primary stat with the other two null, plus its own tab
                    // list, title and zeroed progress. getPrimaryStat later relies on this for
                    // matching in item selection.
                    statViewAcceleration.setTierNo(spec.specTier);
                    statViewAcceleration.setStats(InventoryItem.Stat.ACCELERATION, null, null);
                    statViewAcceleration.setTabs(accelerationItemCategories);
                    statViewAcceleration.setTitleForStat(InventoryItem.Stat.ACCELERATION, getString(R.string.item_stat_acceleration));
                    statViewAcceleration.setPendingProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statViewAcceleration.setHighlightProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statViewAcceleration.setUpgradeValueForStat(InventoryItem.Stat.ACCELERATION, BigDecimal.ZERO);

                    statViewTopSpeed.setTierNo(spec.specTier);
                    statViewTopSpeed.setStats(InventoryItem.Stat.TOPSPEED, null, null);
                    statViewTopSpeed.setTabs(topSpeedItemCategories);
                    statViewTopSpeed.setTitleForStat(InventoryItem.Stat.TOPSPEED, getString(R.string.item_stat_topspeed));
                    statViewTopSpeed.setPendingProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statViewTopSpeed.setHighlightProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statViewTopSpeed.setUpgradeValueForStat(InventoryItem.Stat.TOPSPEED, BigDecimal.ZERO);

                    statViewHandling.setTierNo(spec.specTier);
                    statViewHandling.setStats(InventoryItem.Stat.HANDLING, null, null);
                    statViewHandling.setTabs(handlingItemCategories);
                    statViewHandling.setTitleForStat(InventoryItem.Stat.HANDLING, getString(R.string.item_stat_handling));
                    statViewHandling.setPendingProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statViewHandling.setHighlightProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statViewHandling.setUpgradeValueForStat(InventoryItem.Stat.HANDLING, BigDecimal.ZERO);
                }
            }

            // Runs even when the spec is null; renderFromState returns at once in that case.
            renderFromState(garageItem);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding after super sets the bound view fields back to null, which the network
        // callbacks check for.
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Each displayed value is base plus added. In electric mode, base and upgrade progress are the
     * sums over all three stats, checked against the tripled caps: bases 20, 30 and 25 give 75
     * within 3×min to 3×max. This method depends on the cap caches set in onCreateView from the
     * same spec's tier.
     */
    final void renderFromState(GarageItem garageItem) {
        GarageItemSpec spec = garageItem.getSpec();
        if(spec == null) return;
        if(isInEvMode) {
            statViewEv.setValueForStat(InventoryItem.Stat.ACCELERATION, spec.accelerationBaseStat.add(spec.accelerationAddedStat));
            statViewEv.setValueForStat(InventoryItem.Stat.TOPSPEED, spec.topSpeedBaseStat.add(spec.topSpeedAddedStat));
            statViewEv.setValueForStat(InventoryItem.Stat.HANDLING, spec.handlingBaseStat.add(spec.handlingAddedStat));
            BigDecimal statCount = new BigDecimal("3");
            statViewEv.setBaseProgress(spec.accelerationBaseStat.add(spec.handlingBaseStat).add(spec.topSpeedBaseStat), statCapMinCache.multiply(statCount), statCapMaxCache.multiply(statCount));
            statViewEv.setUpgradeProgress(spec.accelerationAddedStat.add(spec.topSpeedAddedStat).add(spec.handlingAddedStat), statCapMinCache.multiply(statCount), statCapMaxCache.multiply(statCount));
            // The capacity label is the applied count over a fixed limit: 5 applied upgrades give
            // "5 / 17".
            statViewEv.setCapacity("" + spec.evAppliedUpgradeCount + " / 17");
        } else {
            statViewAcceleration.setValueForStat(InventoryItem.Stat.ACCELERATION, spec.accelerationBaseStat.add(spec.accelerationAddedStat));
            statViewTopSpeed.setValueForStat(InventoryItem.Stat.TOPSPEED, spec.topSpeedBaseStat.add(spec.topSpeedAddedStat));
            statViewHandling.setValueForStat(InventoryItem.Stat.HANDLING, spec.handlingBaseStat.add(spec.handlingAddedStat));
            statViewAcceleration.setBaseProgress(spec.accelerationBaseStat, statCapMinCache, statCapMaxCache);
            statViewTopSpeed.setBaseProgress(spec.topSpeedBaseStat, statCapMinCache, statCapMaxCache);
            statViewHandling.setBaseProgress(spec.handlingBaseStat, statCapMinCache, statCapMaxCache);
            statViewAcceleration.setUpgradeProgress(spec.accelerationAddedStat, statCapMinCache, statCapMaxCache);
            statViewTopSpeed.setUpgradeProgress(spec.topSpeedAddedStat, statCapMinCache, statCapMaxCache);
            statViewHandling.setUpgradeProgress(spec.handlingAddedStat, statCapMinCache, statCapMaxCache);
            // Each non-electric stat has its own fixed limit, so 4 acceleration upgrades give "4 /
            // 12".
            statViewAcceleration.setCapacity("" + spec.accelerationAppliedUpgradeCount + " / 12");
            statViewTopSpeed.setCapacity("" + spec.topSpeedAppliedUpgradeCount + " / 11");
            statViewHandling.setCapacity("" + spec.handlingAppliedUpgradeCount + " / 13");
        }

        // A count of exactly 1 uses the singular string, and any higher count uses the plural.
        // Zero or a negative count hides the footer.
        if(spec.otherUpgradedSpecCount > 0) {
            if(spec.otherUpgradedSpecCount == 1) {
                footerHintTextView.setText(getString(R.string.vehicle_has_other_upgraded_spec));
            } else {
                footerHintTextView.setText(getString(R.string.vehicle_has_other_upgraded_specs));
            }

            footerHintTextView.setVisibility(View.VISIBLE);
        } else {
            footerHintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Called after each load or refresh of dataModel. It first marks every active view as done
     * loading. If a tab is selected, it re-applies masking and crates for that category. If the
     * view still has a current item index other than -1, it replays the item selection so the
     * pending and highlight bars match the new data.
     */
    final void renderFromModel() {
        if(dataModel == null) return;

        for(UpgradeVehicleStatView item : statViews()) {
            item.setDoneLoading();
        }

        if(selectedCategory != null) {
            // In electric mode selectedStat is null, but statViewForStat still returns statViewEv.
            UpgradeVehicleStatView selectedView = statViewForStat(selectedStat);
            List<UpgradeVehicleDataModel.Item> items = dataModel.itemsForCategory(selectedCategory);
            selectedView.updateMaskingWithItems(items);
            selectedView.updateCrateDisplayWithItems(items);

            int index = selectedView.getItemIndex();
            if (index != -1) {
                upgradeVehicleStatViewDidSelectItem(selectedView, selectedCategory, index);
            }
        }
    }

    /**
     * In non-electric mode any stat other than the three handled here gives null.
     */
    private UpgradeVehicleStatView statViewForStat(InventoryItem.Stat stat) {
        if(isInEvMode) return statViewEv;
        switch(stat) {
            case ACCELERATION:
                return statViewAcceleration;
            case TOPSPEED:
                return statViewTopSpeed;
            case HANDLING:
                return statViewHandling;
            default:
                return null;
        }
    }

    /**
     * Returns only the views that are active in the current mode. A new list is built on each
     * call.
     */
    private List<UpgradeVehicleStatView> statViews() {
        return isInEvMode
            ? Collections.singletonList(statViewEv)
            : Arrays.asList(statViewAcceleration, statViewTopSpeed, statViewHandling);
    }

    /**
     * Records the tapped category and, outside electric mode, the tapped view's primary stat. It
     * then zeroes pending, highlight and upgrade values on every active view. Only the tapped view
     * shows content; all others are hidden, so at most one view shows content at a time.
     */
    @Override
    public void upgradeVehicleStatViewDidSelectTab(UpgradeVehicleStatView view, InventoryItem.Category selectedCategory) {
        this.selectedCategory = selectedCategory;
        if(!isInEvMode) {
            this.selectedStat = view.getPrimaryStat();
        } else {
            this.selectedStat = null;
        }

        for(UpgradeVehicleStatView item: statViews()) {
            item.setPendingProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
            item.setHighlightProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
            item.setUpgradeValueForStat(InventoryItem.Stat.ACCELERATION, BigDecimal.ZERO);
            item.setUpgradeValueForStat(InventoryItem.Stat.TOPSPEED, BigDecimal.ZERO);
            item.setUpgradeValueForStat(InventoryItem.Stat.HANDLING, BigDecimal.ZERO);

            if(item.equals(view)) {
                item.showContentForCategory(selectedCategory, maskAreaCache.get(selectedCategory));
                // If data has not arrived yet, masking and crates are applied later by
                // renderFromModel, using the recorded selectedCategory.
                if (this.dataModel != null) {
                    item.updateMaskingWithItems(this.dataModel.itemsForCategory(selectedCategory));
                    item.updateCrateDisplayWithItems(this.dataModel.itemsForCategory(selectedCategory));
                }
            } else {
                item.hideContent();
            }
        }
    }

    @Override
    public void upgradeVehicleStatViewDidSelectItem(UpgradeVehicleStatView view, InventoryItem.Category category, int index) {
        if(this.dataModel == null) return;
        List<UpgradeVehicleDataModel.Item> items = this.dataModel.itemsForCategory(category);
        UpgradeVehicleDataModel.Item item = items.get(index);
        if (item == null) {
            return;
        }

        view.displayRightPaneForItem(item, index, isReadOnly);

        for(UpgradeVehicleStatView statView: statViews()) {
            // Electric mode: the pending bar is the sum of the three install values, and the
            // highlight bar is the sum of the three uninstall values, both within the tripled
            // caps. Anything that does not apply is zeroed.
            if(isInEvMode) {
                BigDecimal statCount = new BigDecimal("3");
                if (item.hasInstallOperation) {
                    statView.setPendingProgress(item.accelerationStatValue.add(item.topSpeedStatValue).add(item.handlingStatValue), statCapMinCache.multiply(statCount), statCapMaxCache.multiply(statCount));
                    statView.setUpgradeValueForStat(InventoryItem.Stat.ACCELERATION, item.accelerationStatValue);
                    statView.setUpgradeValueForStat(InventoryItem.Stat.TOPSPEED, item.topSpeedStatValue);
                    statView.setUpgradeValueForStat(InventoryItem.Stat.HANDLING, item.handlingStatValue);
                } else {
                    statView.setPendingProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statView.setUpgradeValueForStat(InventoryItem.Stat.ACCELERATION, BigDecimal.ZERO);
                    statView.setUpgradeValueForStat(InventoryItem.Stat.TOPSPEED, BigDecimal.ZERO);
                    statView.setUpgradeValueForStat(InventoryItem.Stat.HANDLING, BigDecimal.ZERO);
                }
                if (item.isInstalled) {
                    statView.setHighlightProgress(item.uninstallAccelerationStatValue.add(item.uninstallTopSpeedStatValue).add(item.uninstallHandlingStatValue), statCapMinCache.multiply(statCount), statCapMaxCache.multiply(statCount));
                } else {
                    statView.setHighlightProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                }
            } else {
                // Non-electric: each view takes only the item's value for its own primary stat,
                // and only when that value is nonzero. Take an item with acceleration 5, handling
                // 0 and top speed 2 that has an install operation. The acceleration view gets
                // pending 5, the top speed view gets pending 2, and the handling view is zeroed.
                boolean pendingApplied = false;
                boolean highlightApplied = false;

                if(item.accelerationStatValue.compareTo(BigDecimal.ZERO) != 0 && statView.getPrimaryStat() == InventoryItem.Stat.ACCELERATION) {
                    if(item.hasInstallOperation) {
                        statView.setPendingProgress(item.accelerationStatValue, statCapMinCache, statCapMaxCache);
                        statView.setUpgradeValueForStat(InventoryItem.Stat.ACCELERATION, item.accelerationStatValue);
                        pendingApplied = true;
                    }

                    if(item.isInstalled) {
                        statView.setHighlightProgress(item.uninstallAccelerationStatValue, statCapMinCache, statCapMaxCache);
                        highlightApplied = true;
                    }
                }

                if(item.handlingStatValue.compareTo(BigDecimal.ZERO) != 0 && statView.getPrimaryStat() == InventoryItem.Stat.HANDLING) {
                    if(item.hasInstallOperation) {
                        statView.setPendingProgress(item.handlingStatValue, statCapMinCache, statCapMaxCache);
                        statView.setUpgradeValueForStat(InventoryItem.Stat.HANDLING, item.handlingStatValue);
                        pendingApplied = true;
                    }

                    if(item.isInstalled) {
                        statView.setHighlightProgress(item.uninstallHandlingStatValue, statCapMinCache, statCapMaxCache);
                        highlightApplied = true;
                    }
                }

                if(item.topSpeedStatValue.compareTo(BigDecimal.ZERO) != 0 && statView.getPrimaryStat() == InventoryItem.Stat.TOPSPEED) {
                    if(item.hasInstallOperation) {
                        statView.setPendingProgress(item.topSpeedStatValue, statCapMinCache, statCapMaxCache);
                        statView.setUpgradeValueForStat(InventoryItem.Stat.TOPSPEED, item.topSpeedStatValue);
                        pendingApplied = true;
                    }

                    if(item.isInstalled) {
                        statView.setHighlightProgress(item.uninstallTopSpeedStatValue, statCapMinCache, statCapMaxCache);
                        highlightApplied = true;
                    }
                }

                // Zeroing whatever was not set clears bars left over from an earlier selection.
                if(!pendingApplied) {
                    statView.setPendingProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    statView.setUpgradeValueForStat(InventoryItem.Stat.ACCELERATION, BigDecimal.ZERO);
                    statView.setUpgradeValueForStat(InventoryItem.Stat.TOPSPEED, BigDecimal.ZERO);
                    statView.setUpgradeValueForStat(InventoryItem.Stat.HANDLING, BigDecimal.ZERO);
                }

                if(!highlightApplied) {
                    statView.setHighlightProgress(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                }
            }
        }
    }

    /**
     * Posts to the UI thread because it is called from network callbacks. The null check covers a
     * view that has already been unbound.
     */
    private void showErrorOverlay() {
        Activity act = getActivity();
        if(act != null) {
            act.runOnUiThread(() -> {
                if(errorOverlay != null) errorOverlay.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Walks the upgrade_parts XML. Each named map tag starts a new definition. Inside it, area
     * coords are added as given and crate positions are converted from dp to pixels. On the
     * closing map tag, the definition is stored under the upper-cased name as a Category. Any
     * parse or IO error is reported and leaves the cache with the maps stored so far.
     */
    private void loadCategoryXml() {
        final Context context = this.getContext();

        XmlResourceParser parser = null;
        try {
            parser = getResources().getXml(R.xml.upgrade_parts);
            int event = parser.getEventType();
            String categoryId = null;
            UpgradeVehicleSectionMaskView.MaskViewAreaDefinition maskView = null;
            boolean inMaskView = false;

            while(event != XmlResourceParser.END_DOCUMENT) {
                switch(event) {
                    case XmlResourceParser.START_DOCUMENT:
                        break;
                    case XmlResourceParser.START_TAG:
                        String name = parser.getName();

                        // Tag names are matched without regard to case. Only a map that has a name
                        // attribute opens a definition, so the children of an unnamed map are
                        // ignored.
                        if(name.equalsIgnoreCase("map")) {
                            categoryId = parser.getAttributeValue(null, "name");
                            if(categoryId != null) {
                                maskView = new UpgradeVehicleSectionMaskView.MaskViewAreaDefinition();
                                inMaskView = true;
                            }
                        }

                        if(inMaskView) {
                            if(name.equalsIgnoreCase("area")) {
                                maskView.addArea(parser.getAttributeValue(null, "coords"));
                            } else if(name.equalsIgnoreCase("crate")) {
                                // Crate coordinates are in dp and become pixels for the current
                                // screen: x = 20 at density 2.0 gives 40.
                                int x = Integer.parseInt(parser.getAttributeValue(null, "x"));
                                int y = Integer.parseInt(parser.getAttributeValue(null, "y"));
                                x = (int) DimensionHelper.dpToPx(context, x);
                                y = (int) DimensionHelper.dpToPx(context, y);
                                maskView.addCrate(x, y);
                            }
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        if(parser.getName().equalsIgnoreCase("map")) {
                            // Locale.ROOT keeps the upper-casing independent of the device
                            // language, so the name matches the enum constant.
                            maskAreaCache.put(InventoryItem.Category.valueOf(categoryId.toUpperCase(Locale.ROOT)), maskView);
                            categoryId = null;
                            maskView = null;
                            inMaskView = false;
                        }
                        break;
                }

                // The parser must be advanced at the end of every pass, including for event types
                // the switch ignores, or the loop would never end.
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            ChopshopUtils.reportException(e);
        } catch (IOException e) {
            ChopshopUtils.reportException(e);
        } finally {
            // Closing in finally releases the resource parser on both the success and error paths.
            if(parser != null) parser.close();
        }
    }

    @Override
    public void upgradeVehicleStatViewDidPositiveAction(UpgradeVehicleStatView view, InventoryItem.Category category, UpgradeVehicleDataModel.Item item) {
        Activity act = getActivity();
        if(act == null) return;

        switch (item.installToast) {
            case REQUIRES:
                ChopshopUtils.makeToast(act, getString(R.string.vehicle_apply_upgrade_requires, item.requiresPart), Toast.LENGTH_SHORT);
                return;
        }

        new MaterialDialog.Builder(act)
                .title(R.string.vehicle_apply_upgrade_confirm_title)
                .content(R.string.vehicle_apply_upgrade_confirm_content)
                .positiveText(R.string.vehicle_apply_upgrade_confirm_positive)
                .negativeText(R.string.vehicle_apply_upgrade_confirm_negative)
                .onPositive((dialog, which) -> {
                    UpgradeVehicleFragment.this.setLoading(true);
                    VehicleService.applyUpgrade(UpgradeVehicleFragment.this.mUuid, item.id, UpgradeVehicleFragment.this.getActivity(), new NetworkCurator.Callback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            super.onSuccess(json);
                            try {
                                // The new model is stored before rendering is posted, so
                                // renderFromModel on the UI thread reads the updated data.
                                UpgradeVehicleFragment.this.dataModel = UpgradeVehicleDataModel.fromServer(json);
                                act.runOnUiThread(() -> {
                                    // statViewEv is nulled by unbinding, so this skips rendering
                                    // after the view has been destroyed.
                                    if(statViewEv == null) return;
                                    // Stats are re-read from GarageState first, then the
                                    // model-driven masking and selection replay run on top.
                                    GarageItem garageItem = GarageState.getInstance().getItem(UpgradeVehicleFragment.this.mUuid);
                                    renderFromState(garageItem);
                                    renderFromModel();
                                });
                            } catch (JSONException e) {
                                ChopshopUtils.reportException(e);
                            }
                        }

                        @Override
                        public void onDone(boolean success, int status, JSONObject json) {
                            super.onDone(success, status, json);

                            // Posting to the overlay view runs the hide on the UI thread. It is
                            // skipped if the view has already been unbound.
                            if(UpgradeVehicleFragment.this.loadingOverlay != null) UpgradeVehicleFragment.this.loadingOverlay.post(() -> UpgradeVehicleFragment.this.setLoading(false));
                        }
                    });
                })
                .show();
    }

    @Override
    public void upgradeVehicleStatViewDidNegativeAction(UpgradeVehicleStatView view, InventoryItem.Category category, UpgradeVehicleDataModel.Item item) {
        Activity act = getActivity();
        if(act == null) return;

        switch (item.uninstallToast) {
            case REQUIRED:
                ChopshopUtils.makeToast(act, getString(R.string.vehicle_remove_upgrade_required, item.requiredForPart), Toast.LENGTH_SHORT);
                return;
        }

        new MaterialDialog.Builder(act)
                .title(R.string.vehicle_remove_upgrade_confirm_title)
                .content(R.string.vehicle_remove_upgrade_confirm_content)
                .positiveText(R.string.vehicle_remove_upgrade_confirm_positive)
                .negativeText(R.string.vehicle_remove_upgrade_confirm_negative)
                .onPositive((dialog, which) -> {
                    UpgradeVehicleFragment.this.setLoading(true);
                    VehicleService.removeUpgrade(UpgradeVehicleFragment.this.mUuid, item.id, UpgradeVehicleFragment.this.getActivity(), new NetworkCurator.Callback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            super.onSuccess(json);
                            try {
                                UpgradeVehicleFragment.this.dataModel = UpgradeVehicleDataModel.fromServer(json);
                                act.runOnUiThread(() -> {
                                    // The same unbound-view guard as in the install flow.
                                    if(statViewEv == null) return;
                                    GarageItem garageItem = GarageState.getInstance().getItem(UpgradeVehicleFragment.this.mUuid);
                                    renderFromState(garageItem);
                                    renderFromModel();
                                });
                            } catch (JSONException e) {
                                ChopshopUtils.reportException(e);
                            }
                        }

                        @Override
                        public void onDone(boolean success, int status, JSONObject json) {
                            super.onDone(success, status, json);

                            // The same posted hide as in the install flow.
                            if(UpgradeVehicleFragment.this.loadingOverlay != null) UpgradeVehicleFragment.this.loadingOverlay.post(() -> UpgradeVehicleFragment.this.setLoading(false));
                        }
                    });
                })
                .show();
    }

    /**
     * Does nothing once the overlay field has been cleared by unbinding.
     */
    protected void setLoading(boolean loading) {
        if(loadingOverlay != null) {
            loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
