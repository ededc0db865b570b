/*
 * A composite Android view that shows up to three vehicle stats with their current and previewed
 * upgraded values. It also shows up to four category tabs, an image map of one category's parts
 * with crate markers, four progress bars, and a detail pane for one selected part. The constructor
 * inflates the layout and binds the child views. Callers then configure the view through
 * setDisplayMode, setTabs, setStats and the value setters, and switch the shown category with
 * showContentForCategory or hideContent. Tab taps, taps on mask areas and the detail pane's two
 * buttons are forwarded to a weakly held Delegate, together with the category and item last
 * recorded here. Across calls the view keeps the tab category list, the selected category, the
 * shown item and its index, and the stored current stat values that upgrade previews add to.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.UpgradeVehicleDataModel;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * Extends LinearLayout, and the inflated layout becomes its first child, which setHasDivider
 * relies on when it reads child 0.
 */
public class UpgradeVehicleStatView extends LinearLayout {
    /**
     * Layout presets applied by setDisplayMode. The mode is also read in updateTabToCategory,
     * where only DESIGN and WIDE get the full suspension label.
     */
    public enum DisplayMode { NARROW, COMPACT, CONSTRAINED, CONSTRAINED_MATCHED, DESIGN, WIDE }

    /**
     * Receives every user action from this view. Each callback passes this view, so one delegate
     * can tell several instances apart.
     */
    public interface Delegate {
        void upgradeVehicleStatViewDidSelectTab(UpgradeVehicleStatView view,
                                                InventoryItem.Category category);
        /**
         * itemIndex is the area index reported by the mask view, and onItemClicked never passes -1
         * here.
         */
        void upgradeVehicleStatViewDidSelectItem(UpgradeVehicleStatView view,
                                                 InventoryItem.Category category,
                                                 int itemIndex);
        /**
         * Fired by the install button. Category and item are whatever showContentForCategory and
         * displayRightPaneForItem last recorded, and category is null after hideContent.
         */
        void upgradeVehicleStatViewDidPositiveAction(UpgradeVehicleStatView view,
                                                     InventoryItem.Category category,
                                                     UpgradeVehicleDataModel.Item item);
        /**
         * Fired by the sell button, with the same category and item rules as the positive action.
         */
        void upgradeVehicleStatViewDidNegativeAction(UpgradeVehicleStatView view,
                                                     InventoryItem.Category category,
                                                     UpgradeVehicleDataModel.Item item);
    }

    /**
     * Held weakly, so this view does not keep its delegate reachable. If nothing else holds the
     * delegate strongly it can be collected, after which callbacks silently stop. Null means no
     * delegate is set.
     */
    private WeakReference<Delegate> delegateWeakReference;

    // UI References
    @BindViews({ R.id.crate1, R.id.crate2, R.id.crate3, R.id.crate4, R.id.crate5, R.id.crate6, R.id.crate7 }) protected List<ImageView> crateViews;
    /**
     * Header and content panels must have FrameLayout parents, because setDisplayMode casts their
     * layout params to FrameLayout.LayoutParams.
     */
    @BindView(R.id.headerPanel) protected View headerContainer;
    @BindView(R.id.title1) protected EuroTextView stat1TitleLabel;
    @BindView(R.id.title2) protected EuroTextView stat2TitleLabel;
    @BindView(R.id.title3) protected EuroTextView stat3TitleLabel;
    @BindView(R.id.currentStatValue1) protected EuroTextView stat1ValueLabel;
    @BindView(R.id.currentStatValue2) protected EuroTextView stat2ValueLabel;
    @BindView(R.id.currentStatValue3) protected EuroTextView stat3ValueLabel;
    @BindView(R.id.upgradeArrow1) protected View stat1UpgradeArrow;
    @BindView(R.id.upgradeArrow2) protected View stat2UpgradeArrow;
    @BindView(R.id.upgradeArrow3) protected View stat3UpgradeArrow;
    @BindView(R.id.upgradeStatValue1) protected EuroTextView stat1NewValueLabel;
    @BindView(R.id.upgradeStatValue2) protected EuroTextView stat2NewValueLabel;
    @BindView(R.id.upgradeStatValue3) protected EuroTextView stat3NewValueLabel;
    /**
     * Its params are cast to ConstraintLayout.LayoutParams in setDisplayMode, so it must sit in a
     * ConstraintLayout.
     */
    @BindView(R.id.upgradeCapacity) protected EuroTextView countLabel;
    /**
     * Guidelines whose begin and end offsets, in pixels, setDisplayMode rewrites for every mode.
     */
    @BindView(R.id.leftGuide) protected Guideline leftGuide;
    @BindView(R.id.rightGuide) protected Guideline rightGuide;
    /**
     * Tabs in display order: tab N shows the category at index N-1 of tabCategories. setTabMargins
     * needs each tab to have a LinearLayout parent.
     */
    @BindView(R.id.button1) protected EuroButton tab1;
    @BindView(R.id.button2) protected EuroButton tab2;
    @BindView(R.id.button3) protected EuroButton tab3;
    @BindView(R.id.button4) protected EuroButton tab4;
    @BindView(R.id.loadingOverlay) protected View loadingOverlay;
    @BindView(R.id.maskView) protected UpgradeVehicleSectionMaskView maskView;
    @BindView(R.id.imageView) protected ImageView imageView;
    @BindView(R.id.contentPanel) protected View contentContainer;
    @BindView(R.id.contentTitle) protected EuroTextView contentTitleLabel;
    @BindView(R.id.contentSubtitle) protected EuroTextView contentSubtitleLabel;
    @BindView(R.id.tagline1) protected EuroTextView contentTagline1Label;
    @BindView(R.id.tagline2) protected EuroTextView contentTagline2Label;
    @BindView(R.id.tagline3) protected EuroTextView contentTagline3Label;
    @BindView(R.id.line) protected View contentDivider;
    @BindView(R.id.positiveButton) protected EuroButton contentPositiveButton;
    @BindView(R.id.negativeButton) protected EuroButton contentNegativeButton;
    @BindView(R.id.negativeButtonContainer) protected FrameLayout contentNegativeButtonContainer;
    @BindView(R.id.negativeButtonLabel) protected EuroTextView contentNegativeButtonLabel;
    /**
     * These four bars are sized by the set*Progress methods through matchConstraintPercentWidth,
     * always with a fraction between 0 and 1.
     */
    @BindView(R.id.progressPending) protected View progressBarCurrentOperation;
    @BindView(R.id.progressAddition) protected View progressBarUpgrade;
    @BindView(R.id.progressBase) protected View progressBarBase;
    @BindView(R.id.progressHighlight) protected View progressBarHighlight;

    /**
     * Tab categories in order, as set by setTabs. The field is null until then, yet
     * showContentForCategory, tabForCategory and the tab click handlers all read it.
     */
    private List<InventoryItem.Category> tabCategories;
    /**
     * Category currently shown. It is null before the first showContentForCategory and after
     * hideContent, and it is passed unchanged to the delegate callbacks.
     */
    private InventoryItem.Category category = null;
    /**
     * Stat bound to each of the three rows. A null stat hides its row in setStats, and the
     * per-stat setters never match it, because equals with null is false.
     */
    private InventoryItem.Stat stat1 = null;
    private InventoryItem.Stat stat2 = null;
    private InventoryItem.Stat stat3 = null;
    /**
     * Item and index last passed to displayRightPaneForItem. An index of -1 means no item is
     * shown.
     */
    private UpgradeVehicleDataModel.Item item = null;
    private int itemIndex = -1;
    /**
     * Tier used in the missing-part message. Only values 1 to 5 get a tier colour.
     */
    private int tierNo = 0;
    /**
     * Defaults to DESIGN, but until setDisplayMode runs the margins are whatever the layout file
     * declares.
     */
    private DisplayMode displayMode = DisplayMode.DESIGN;

    // Current stats
    private BigDecimal stat1Value = BigDecimal.ZERO;
    /**
     * Current values last given to setValueForStat. setUpgradeValueForStat adds its delta to
     * these, so a preview shown before any value is set starts from zero.
     */
    private BigDecimal stat2Value = BigDecimal.ZERO;
    private BigDecimal stat3Value = BigDecimal.ZERO;

    public UpgradeVehicleStatView(Context context) {
        this(context, null);
    }

    public UpgradeVehicleStatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated into this view before ButterKnife.bind, because binding looks up
     * the inflated children by id.
     */
    public UpgradeVehicleStatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.upgrade_vehicle_stat_view, this);
        ButterKnife.bind(this);

        // A hardware layer is requested only on API 18 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // Taps on mask areas are forwarded with the area index; onItemClicked drops index -1.
        maskView.addOnImageMapClickedHandler(new UpgradeVehicleSectionMaskView.OnImageMapClickedHandler() {
            @Override
            public void onImageMapClicked(int index, UpgradeVehicleSectionMaskView view) {
                onItemClicked(index);
            }
        });
    }

    /**
     * Passing null clears the reference, so no callbacks are made.
     */
    public void setDelegate(Delegate delegate) {
        if (delegate == null) {
            delegateWeakReference = null;
        }
        else {
            delegateWeakReference = new WeakReference<>(delegate);
        }
    }

    public void setTierNo(int tierNo) {
        this.tierNo = tierNo;
    }

    /**
     * Each non-null stat shows its title and value. For all three rows, the arrow and upgraded
     * value start hidden until setUpgradeValueForStat shows them. The stored stat values are not
     * reset here, so old values stay as the base for previews.
     */
    public void setStats(InventoryItem.Stat stat1, InventoryItem.Stat stat2, InventoryItem.Stat stat3) {
        this.stat1 = stat1;
        this.stat2 = stat2;
        this.stat3 = stat3;

        int s1Visibility = (stat1 == null)
                ? View.GONE
                : View.VISIBLE;
        int s2Visibility = (stat2 == null)
                ? View.GONE
                : View.VISIBLE;
        int s3Visibility = (stat3 == null)
                ? View.GONE
                : View.VISIBLE;

        // Set default stat visibilities
        stat1TitleLabel.setVisibility(s1Visibility);
        stat1ValueLabel.setVisibility(s1Visibility);
        stat1UpgradeArrow.setVisibility(View.GONE);
        stat1NewValueLabel.setVisibility(View.GONE);
        stat2TitleLabel.setVisibility(s2Visibility);
        stat2ValueLabel.setVisibility(s2Visibility);
        stat2UpgradeArrow.setVisibility(View.GONE);
        stat2NewValueLabel.setVisibility(View.GONE);
        stat3TitleLabel.setVisibility(s3Visibility);
        stat3ValueLabel.setVisibility(s3Visibility);
        stat3UpgradeArrow.setVisibility(View.GONE);
        stat3NewValueLabel.setVisibility(View.GONE);
    }

    public InventoryItem.Stat getPrimaryStat() {
        return stat1;
    }

    public InventoryItem.Stat getSecondaryStat() {
        return stat2;
    }

    public InventoryItem.Stat getTertiaryStat() {
        return stat3;
    }

    /**
     * Changes the button's existing LinearLayout params and sets them back so a new layout pass
     * picks up the margins. A tab whose parent is not a LinearLayout fails the cast with
     * ClassCastException.
     */
    private static void setTabMargins(EuroButton button, int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        button.setLayoutParams(layoutParams);
    }

    /**
     * Call this before setTabs, because the mode is read when tab labels are built. Every mode
     * rewrites all four tab margins, the count label's bottom margin and both guidelines, so a
     * switch leaves no values from the previous mode behind.
     */
    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;

        if (mode == DisplayMode.WIDE) {
            // WIDE fixes header and content to 480 dp converted to pixels; every other mode sets
            // them back to WRAP_CONTENT.
            int width = (int)DimensionHelper.dpToPx(getContext(), 480);
            FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams)headerContainer.getLayoutParams();
            headerLayoutParams.width = width;
            headerContainer.setLayoutParams(headerLayoutParams);
            FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams)contentContainer.getLayoutParams();
            contentLayoutParams.width = width;
            contentContainer.setLayoutParams(contentLayoutParams);
        }
        else {
            FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams)headerContainer.getLayoutParams();
            headerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            headerContainer.setLayoutParams(headerLayoutParams);
            FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams)contentContainer.getLayoutParams();
            contentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentContainer.setLayoutParams(contentLayoutParams);
        }

        switch (displayMode) {
            // Tabs sit with no gaps and the first tab is pulled 2 dp left by a negative margin.
            // The count label gets a 50 dp bottom margin and the guidelines are inset 5 dp.
            case NARROW: {
                int interiorMargin1 = (int)DimensionHelper.dpToPx(getContext(), 2.0f);
                int interiorMargin2 = (int)DimensionHelper.dpToPx(getContext(), 5.0f);
                int topMargin = (int)DimensionHelper.dpToPx(getContext(), 50.0f);

                setTabMargins(tab1, -interiorMargin1, 0);
                setTabMargins(tab2, 0, 0);
                setTabMargins(tab3, 0, 0);
                setTabMargins(tab4, 0, 0);

                // Set margin
                ConstraintLayout.LayoutParams labelLayoutParams = (ConstraintLayout.LayoutParams)countLabel.getLayoutParams();
                labelLayoutParams.bottomMargin = topMargin;
                countLabel.setLayoutParams(labelLayoutParams);

                leftGuide.setGuidelineBegin(interiorMargin2);
                rightGuide.setGuidelineEnd(interiorMargin2);
                break;
            }
            // Same pattern as NARROW, except each tab gets a 1 dp right margin; the first tab is
            // still pulled 2 dp left.
            case COMPACT: {
                int interiorMargin1 = (int)DimensionHelper.dpToPx(getContext(), 1.0f);
                int interiorMargin2 = (int)DimensionHelper.dpToPx(getContext(), 2.0f);
                int interiorMargin3 = (int)DimensionHelper.dpToPx(getContext(), 5.0f);
                int topMargin = (int)DimensionHelper.dpToPx(getContext(), 50.0f);

                setTabMargins(tab1, -interiorMargin2, interiorMargin1);
                setTabMargins(tab2, 0, interiorMargin1);
                setTabMargins(tab3, 0, interiorMargin1);
                setTabMargins(tab4, 0, interiorMargin1);
                // Set margin
                ConstraintLayout.LayoutParams labelLayoutParams = (ConstraintLayout.LayoutParams)countLabel.getLayoutParams();
                labelLayoutParams.bottomMargin = topMargin;
                countLabel.setLayoutParams(labelLayoutParams);

                leftGuide.setGuidelineBegin(interiorMargin3);
                rightGuide.setGuidelineEnd(interiorMargin3);
                break;
            }
            // The first tab gets a positive 2 dp left margin instead of a negative one. The count
            // label margin is 10 dp and the guidelines are inset 15 dp.
            case CONSTRAINED: {
                int interiorMargin1 = (int)DimensionHelper.dpToPx(getContext(), 1.0f);
                int interiorMargin2 = (int)DimensionHelper.dpToPx(getContext(), 2.0f);
                int interiorMargin3 = (int)DimensionHelper.dpToPx(getContext(), 10.0f);
                int interiorMargin4 = (int)DimensionHelper.dpToPx(getContext(), 15.0f);

                // Set margin for each button
                setTabMargins(tab1, interiorMargin2, interiorMargin1);
                setTabMargins(tab2, 0, interiorMargin1);
                setTabMargins(tab3, 0, interiorMargin1);
                setTabMargins(tab4, 0, interiorMargin1);
                // Set margin
                ConstraintLayout.LayoutParams labelLayoutParams = (ConstraintLayout.LayoutParams)countLabel.getLayoutParams();
                labelLayoutParams.bottomMargin = interiorMargin3;
                countLabel.setLayoutParams(labelLayoutParams);

                leftGuide.setGuidelineBegin(interiorMargin4);
                rightGuide.setGuidelineEnd(interiorMargin4);
                break;
            }
            // CONSTRAINED_MATCHED and DESIGN set identical values: 5 dp between tabs, a 10 dp
            // label margin and 15 dp guidelines.
            case CONSTRAINED_MATCHED: {
                int interiorMargin1 = (int)DimensionHelper.dpToPx(getContext(), 5.0f);
                int interiorMargin2 = (int)DimensionHelper.dpToPx(getContext(), 10.0f);
                int interiorMargin3 = (int)DimensionHelper.dpToPx(getContext(), 15.0f);

                setTabMargins(tab1, 0, interiorMargin1);
                setTabMargins(tab2, interiorMargin1, interiorMargin1);
                setTabMargins(tab3, interiorMargin1, interiorMargin1);
                setTabMargins(tab4, interiorMargin1, interiorMargin1);

                ConstraintLayout.LayoutParams labelLayoutParams = (ConstraintLayout.LayoutParams)countLabel.getLayoutParams();
                labelLayoutParams.bottomMargin = interiorMargin2;
                countLabel.setLayoutParams(labelLayoutParams);

                leftGuide.setGuidelineBegin(interiorMargin3);
                rightGuide.setGuidelineEnd(interiorMargin3);
                break;
            }
            case DESIGN: {
                int interiorMargin1 = (int)DimensionHelper.dpToPx(getContext(), 5.0f);
                int interiorMargin2 = (int)DimensionHelper.dpToPx(getContext(), 10.0f);
                int interiorMargin3 = (int)DimensionHelper.dpToPx(getContext(), 15.0f);

                setTabMargins(tab1, 0, interiorMargin1);
                setTabMargins(tab2, interiorMargin1, interiorMargin1);
                setTabMargins(tab3, interiorMargin1, interiorMargin1);
                setTabMargins(tab4, interiorMargin1, interiorMargin1);

                ConstraintLayout.LayoutParams labelLayoutParams = (ConstraintLayout.LayoutParams)countLabel.getLayoutParams();
                labelLayoutParams.bottomMargin = interiorMargin2;
                countLabel.setLayoutParams(labelLayoutParams);

                leftGuide.setGuidelineBegin(interiorMargin3);
                rightGuide.setGuidelineEnd(interiorMargin3);
                break;
            }
            // Keeps the DESIGN tab spacing and label margin but sets both guidelines to 0.
            case WIDE: {
                int interiorMargin1 = (int)DimensionHelper.dpToPx(getContext(), 5.0f);
                int interiorMargin2 = (int)DimensionHelper.dpToPx(getContext(), 10.0f);

                setTabMargins(tab1, 0, interiorMargin1);
                setTabMargins(tab2, interiorMargin1, interiorMargin1);
                setTabMargins(tab3, interiorMargin1, interiorMargin1);
                setTabMargins(tab4, interiorMargin1, interiorMargin1);

                ConstraintLayout.LayoutParams labelLayoutParams = (ConstraintLayout.LayoutParams)countLabel.getLayoutParams();
                labelLayoutParams.bottomMargin = interiorMargin2;
                countLabel.setLayoutParams(labelLayoutParams);

                leftGuide.setGuidelineBegin(0);
                rightGuide.setGuidelineEnd(0);

                break;
            }
        }
    }

    /**
     * Acts on the root inflated by the constructor. Resource id 0 removes any background.
     */
    public void setHasDivider(boolean hasDivider) {
        if (hasDivider) {
            getChildAt(0).setBackgroundResource(R.drawable.upgrade_vehicle_divider_background);
        }
        else {
            getChildAt(0).setBackgroundResource(0);
        }
    }

    /**
     * stat must be non-null, since equals is called on it. Rows are tried in order: a stat bound
     * to two rows only updates the first, and a stat bound to none is ignored.
     */
    public void setTitleForStat(InventoryItem.Stat stat, String title) {
        if (stat.equals(stat1)) {
            stat1TitleLabel.setText(title);
        }
        else if (stat.equals(stat2)) {
            stat2TitleLabel.setText(title);
        }
        else if (stat.equals(stat3)) {
            stat3TitleLabel.setText(title);
        }
    }

    /**
     * Stores value as the base for setUpgradeValueForStat and shows it through
     * BigDecimal.toString, so the scale is kept: 12.50 prints as 12.50.
     */
    public void setValueForStat(InventoryItem.Stat stat, BigDecimal value) {
        if (stat.equals(stat1)) {
            stat1Value = value;
            stat1ValueLabel.setText(value+"");
        }
        else if (stat.equals(stat2)) {
            stat2Value = value;
            stat2ValueLabel.setText(value+"");
        }
        else if (stat.equals(stat3)) {
            stat3Value = value;
            stat3ValueLabel.setText(value+"");
        }
    }

    public void setCapacity(String capacity) {
        countLabel.setText(capacity);
    }

    /**
     * Call setValueForStat first. The label shows the stored value plus the delta; for example,
     * stored 12.5 and delta 2.5 give 15.0. compareTo treats a zero of any scale, such as 0.00, as
     * zero, and then the arrow and new value are hidden.
     */
    public void setUpgradeValueForStat(InventoryItem.Stat stat, BigDecimal value) {
        if (stat.equals(stat1)) {
            if (value.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal newValue = stat1Value.add(value);
                stat1NewValueLabel.setText(newValue+"");
                stat1NewValueLabel.setVisibility(View.VISIBLE);
                stat1UpgradeArrow.setVisibility(View.VISIBLE);
            }
            else {
                stat1NewValueLabel.setVisibility(View.GONE);
                stat1UpgradeArrow.setVisibility(View.GONE);
            }
        }
        else if (stat.equals(stat2)) {
            if (value.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal newValue = stat2Value.add(value);
                stat2NewValueLabel.setText(newValue+"");
                stat2NewValueLabel.setVisibility(View.VISIBLE);
                stat2UpgradeArrow.setVisibility(View.VISIBLE);
            }
            else {
                stat2NewValueLabel.setVisibility(View.GONE);
                stat2UpgradeArrow.setVisibility(View.GONE);
            }
        }
        else if (stat.equals(stat3)) {
            if (value.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal newValue = stat3Value.add(value);
                stat3NewValueLabel.setText(newValue+"");
                stat3NewValueLabel.setVisibility(View.VISIBLE);
                stat3UpgradeArrow.setVisibility(View.VISIBLE);
            }
            else {
                stat3NewValueLabel.setVisibility(View.GONE);
                stat3UpgradeArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * categories must be non-null. Only the first four get a tab; extra entries are still kept in
     * tabCategories. Tabs past the list size are hidden, so an empty list hides all four.
     */
    public void setTabs(List<InventoryItem.Category> categories) {
        tabCategories = categories;

        List<EuroButton> tabs = Arrays.asList(tab1, tab2, tab3, tab4);

        for (int i = 0; i < 4; i++) {
            EuroButton tab = tabs.get(i);

            if (i < categories.size()) {
                InventoryItem.Category category = categories.get(i);
                updateTabToCategory(tab, category);
                tab.setVisibility(View.VISIBLE);
            }
            else {
                tab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * UNDEFINED returns before the tab is touched, so the tab keeps its previous label, icon and
     * colour while setTabs still makes it visible. Only EV switches to its own text colour list.
     */
    private void updateTabToCategory(EuroButton tab, InventoryItem.Category category) {
        int tabBackground = 0;
        int tabTextColor = R.color.upgrade_vehicle_section_tab_text_color;
        int tabLabel = 0;

        switch (category) {
            case ENGINE:
                tabLabel = R.string.item_category_engine;
                tabBackground = R.drawable.upgrade_vehicle_part_icon_engine;
                break;
            case DRIVETRAIN:
                tabLabel = R.string.item_category_drivetrain;
                tabBackground = R.drawable.upgrade_vehicle_part_icon_drivetrain;
                break;
            case SUSPENSION:
                // Full label only in DESIGN and WIDE; the other four modes use the abbreviated
                // string.
                tabLabel = ((displayMode == DisplayMode.DESIGN) || (displayMode == DisplayMode.WIDE))
                        ? R.string.item_category_suspension
                        : R.string.item_category_suspension_abbr;
                tabBackground = R.drawable.upgrade_vehicle_part_icon_suspension;
                break;
            case BRAKES:
                tabLabel = R.string.item_category_brakes;
                tabBackground = R.drawable.upgrade_vehicle_part_icon_brakes;
                break;
            case BOLTON:
                tabLabel = R.string.item_category_boltons;
                tabBackground = R.drawable.upgrade_vehicle_part_icon_boltons;
                break;
            case BODY:
                tabLabel = R.string.item_category_body;
                tabBackground = R.drawable.upgrade_vehicle_part_icon_body;
                break;
            case TURBO:
                tabLabel = R.string.item_category_turbo;
                tabBackground = R.drawable.upgrade_vehicle_part_icon_turbo;
                break;
            case EV:
                tabLabel = R.string.item_category_ev;
                tabBackground = R.drawable.upgrade_vehicle_part_icon_ev;
                tabTextColor = R.color.upgrade_vehicle_section_tab_text_color_ev;
                break;
            case UNDEFINED:
                return;
        }

        tab.setText(tabLabel);
        tab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(tabBackground), null, null, null);
        tab.setTextColor(getResources().getColorStateList(tabTextColor));
    }

    public int getItemIndex() {
        return itemIndex;
    }

    /**
     * Requires an earlier setTabs, since the tab loop reads tabCategories. Shows the selected tab
     * at full opacity and dims the others to 0.7, then clears the detail pane. It moves the crates
     * to the definition's positions and hides them until updateCrateDisplayWithItems runs. Finally
     * it swaps the mask and backing images and loads the definition into the mask view.
     */
    public void showContentForCategory(InventoryItem.Category selectedCategory, UpgradeVehicleSectionMaskView.MaskViewAreaDefinition definition) {
        category = selectedCategory;

        // Show right content area
        contentContainer.setVisibility(View.VISIBLE);

        // Figure out which tab is which
        for (InventoryItem.Category category : tabCategories) {
            // Null for a category with no tab, such as one past the fourth position.
            EuroButton tab = tabForCategory(category);
            if (tab == null) {
                continue;
            }

            // If the tab is for this category, highlight it
            boolean isCategoryVisible = category == selectedCategory;
            if (isCategoryVisible) {
                tab.setActivated(true);
                tab.setAlpha(1.0f);
            }
            else {
                tab.setActivated(false);
                tab.setAlpha(0.7f);
            }
        }

        // Hide item details
        displayRightPaneForItem(null, -1, false);

        // Set crate layout for this definition
        for (int i = 0; i < crateViews.size(); i++) {
            ImageView crateView = crateViews.get(i);

            // Crates beyond the definition's list keep their earlier margins. Each crate map needs
            // "x" and "y" entries in pixels; a missing entry unboxes null and throws
            // NullPointerException.
            if (definition.crates.size() > i) {
                // Set margin
                Map<String, Integer> currentCrate = definition.crates.get(i);
                FrameLayout.LayoutParams crateLayoutParams = (FrameLayout.LayoutParams)crateView.getLayoutParams();
                crateLayoutParams.setMargins(currentCrate.get("x"), currentCrate.get("y"), 0, 0);
            }

            crateView.setVisibility(View.GONE);
        }

        // Set correct mask and background image
        switch (category) {
            case EV:
                maskView.setImageResource(R.drawable.vehicle_upgrade_ev_mask);
                imageView.setImageResource(R.drawable.vehicle_upgrade_ev_backing);
                break;
            case BODY:
                maskView.setImageResource(R.drawable.vehicle_upgrade_body_mask);
                imageView.setImageResource(R.drawable.vehicle_upgrade_body_backing);
                break;
            case TURBO:
                maskView.setImageResource(R.drawable.vehicle_upgrade_turbo_mask);
                imageView.setImageResource(R.drawable.vehicle_upgrade_turbo_backing);
                break;
            case BOLTON:
                maskView.setImageResource(R.drawable.vehicle_upgrade_boltons_mask);
                imageView.setImageResource(R.drawable.vehicle_upgrade_boltons_backing);
                break;
            case BRAKES:
                maskView.setImageResource(R.drawable.vehicle_upgrade_brakes_mask);
                imageView.setImageResource(R.drawable.vehicle_upgrade_brakes_backing);
                break;
            case ENGINE:
                maskView.setImageResource(R.drawable.vehicle_upgrade_engine_mask);
                imageView.setImageResource(R.drawable.vehicle_upgrade_engine_backing);
                break;
            case DRIVETRAIN:
                maskView.setImageResource(R.drawable.vehicle_upgrade_drivetrain_mask);
                imageView.setImageResource(R.drawable.vehicle_upgrade_drivetrain_backing);
                break;
            case SUSPENSION:
                maskView.setImageResource(R.drawable.vehicle_upgrade_suspension_mask);
                imageView.setImageResource(R.drawable.vehicle_upgrade_suspension_backing);
                break;

            default:
                break;
        }

        maskView.loadMap(definition);
    }

    /**
     * Unlike showContentForCategory, this restores all four tabs to full opacity. category becomes
     * null, so a later area tap forwarded by onItemClicked reports a null category.
     */
    public void hideContent() {
        contentContainer.setVisibility(View.GONE);

        tab1.setActivated(false);
        tab2.setActivated(false);
        tab3.setActivated(false);
        tab4.setActivated(false);
        tab1.setAlpha(1.0f);
        tab2.setAlpha(1.0f);
        tab3.setAlpha(1.0f);
        tab4.setAlpha(1.0f);

        category = null;

        displayRightPaneForItem(null, -1, false);
    }

    /**
     * Only hides the overlay; nothing in this view shows it again.
     */
    public void setDoneLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * The width fraction is (current - base) / (cap - base), rounded half up to 4 decimals and
     * clamped to 0..1. For example, current 150, base 100 and cap 200 give 0.5000, while current
     * 250 gives 1.5, which is clamped to 1. A zero current or zero cap gives 0. If both are
     * non-zero and cap equals base, divide throws ArithmeticException.
     */
    public void setBaseProgress(BigDecimal current, BigDecimal base, BigDecimal cap) {
        BigDecimal fraction = ((current.compareTo(BigDecimal.ZERO) != 0) && (cap.compareTo(BigDecimal.ZERO) != 0))
                ? current.subtract(base).divide(cap.subtract(base), 4, BigDecimal.ROUND_HALF_UP)
                : BigDecimal.ZERO;

        float fractionBounded = Math.min(Math.max(fraction.floatValue(), 0.0f), 1.0f);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)progressBarBase.getLayoutParams();
        lp.matchConstraintPercentWidth = fractionBounded;
        progressBarBase.setLayoutParams(lp);
    }

    /**
     * Unlike setBaseProgress, only the denominator subtracts old; current is used as given. For
     * example, current 30, old 100 and cap 200 give 30 / 100 = 0.3000. The zero rules and clamp
     * match setBaseProgress, and cap equal to old with non-zero inputs throws ArithmeticException.
     */
    public void setUpgradeProgress(BigDecimal current, BigDecimal old, BigDecimal cap) {
        BigDecimal fraction = ((current.compareTo(BigDecimal.ZERO) != 0) && (cap.compareTo(BigDecimal.ZERO) != 0))
                ? current.divide(cap.subtract(old), 4, BigDecimal.ROUND_HALF_UP)
                : BigDecimal.ZERO;

        float fractionBounded = Math.min(Math.max(fraction.floatValue(), 0.0f), 1.0f);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)progressBarUpgrade.getLayoutParams();
        lp.matchConstraintPercentWidth = fractionBounded;
        progressBarUpgrade.setLayoutParams(lp);
    }

    /**
     * Uses the same fraction as setUpgradeProgress, applied to pending. A zero pending or zero cap
     * hides the bar instead of giving it zero width, and the next non-zero call shows it again.
     */
    public void setHighlightProgress(BigDecimal pending, BigDecimal old, BigDecimal cap) {
        if ((pending.compareTo(BigDecimal.ZERO) != 0) && (cap.compareTo(BigDecimal.ZERO) != 0)) {
            BigDecimal fraction = pending.divide(cap.subtract(old), 4, BigDecimal.ROUND_HALF_UP);
            float fractionBounded = Math.min(Math.max(fraction.floatValue(), 0.0f), 1.0f);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)progressBarHighlight.getLayoutParams();
            lp.matchConstraintPercentWidth = fractionBounded;
            progressBarHighlight.setLayoutParams(lp);

            progressBarHighlight.setVisibility(View.VISIBLE);
        }
        else {
            progressBarHighlight.setVisibility(View.GONE);
        }
    }

    /**
     * Same formula and clamp as setUpgradeProgress, applied to pending. A zero input leaves the
     * bar visible at zero width rather than hiding it.
     */
    public void setPendingProgress(BigDecimal pending, BigDecimal old, BigDecimal cap) {
        BigDecimal fraction = ((pending.compareTo(BigDecimal.ZERO) != 0) && (cap.compareTo(BigDecimal.ZERO) != 0))
                ? pending.divide(cap.subtract(old), 4, BigDecimal.ROUND_HALF_UP)
                : BigDecimal.ZERO;

        float fractionBounded = Math.min(Math.max(fraction.floatValue(), 0.0f), 1.0f);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)progressBarCurrentOperation.getLayoutParams();
        lp.matchConstraintPercentWidth = fractionBounded;
        progressBarCurrentOperation.setLayoutParams(lp);
    }

    /**
     * Item i drives mask area i, so the list order must match the loaded definition's areas: an
     * item that is not installed is masked. refreshPaths runs once after all flags are set.
     */
    public void updateMaskingWithItems(List<UpgradeVehicleDataModel.Item> items) {
        for (int i = 0; i < items.size(); i++) {
            UpgradeVehicleDataModel.Item item = items.get(i);
            maskView.setAreaIsMasked(i, !item.isInstalled);
        }

        maskView.refreshPaths();
    }

    /**
     * Crate i is shown only when item i has an install operation. Crates past the end of the list
     * are hidden, and items past the seventh crate are ignored.
     */
    public void updateCrateDisplayWithItems(List<UpgradeVehicleDataModel.Item> items) {

        for (int i = 0; i < crateViews.size(); i++) {
            ImageView crateView = crateViews.get(i);

            if (i < items.size()) {
                UpgradeVehicleDataModel.Item item = items.get(i);
                int visibility = (item.hasInstallOperation)
                        ? View.VISIBLE
                        : View.GONE;
                crateView.setVisibility(visibility);
            }
            else {
                crateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing null hides every detail element; callers in this class then pass index -1. When
     * isInOperation is true, both action buttons and the missing-part message are hidden. The
     * stored item and index are what the button callbacks and getItemIndex report.
     */
    public void displayRightPaneForItem(UpgradeVehicleDataModel.Item itemToDisplay, int index, boolean isInOperation) {
        // Set right content
        if (itemToDisplay != null) {
            UpgradeVehicleDataModel.Item item = itemToDisplay;

            // Name followed by quantity in brackets; for example, quantity 3 appends " (3)". Level
            // 1 and unknown levels share the default colour.
            contentTitleLabel.setText(item.name+" ("+item.quantity+")");
            contentTitleLabel.setVisibility(View.VISIBLE);
            switch (item.level) {
                case 1:
                default:
                    // Anything else will use a light grey font
                    contentTitleLabel.setTextColor(0xffeeeeee);
                    break;
                case 2:
                    // Level 2 uses a blue font
                    contentTitleLabel.setTextColor(0xff01d8ff);
                    break;
                case 3:
                    // Level 3 uses a purple font
                    contentTitleLabel.setTextColor(0xffc002ff);
                    break;
            }

            contentSubtitleLabel.setText(item.description);
            contentSubtitleLabel.setVisibility(View.VISIBLE);

            // Stats
            String statStrings = "";
            if (item.accelerationStatValue.compareTo(BigDecimal.ZERO) != 0) {
                statStrings += "+"+
                        item.accelerationStatValue +
                        " " +
                        getContext().getString(R.string.item_stat_acceleration);
            }
            if (item.topSpeedStatValue.compareTo(BigDecimal.ZERO) != 0) {
                if (statStrings.length() > 0) {
                    statStrings += "\n";
                }

                statStrings += "+"+
                        item.topSpeedStatValue+
                        " "+
                        getContext().getString(R.string.item_stat_topspeed);
            }
            if (item.handlingStatValue.compareTo(BigDecimal.ZERO) != 0) {
                if (statStrings.length() > 0) {
                    statStrings += "\n";
                }

                statStrings += "+"+
                        item.handlingStatValue+
                        " "+
                        getContext().getString(R.string.item_stat_handling);
            }
            contentTagline1Label.setText(statStrings);
            contentTagline1Label.setVisibility(View.VISIBLE);
            // The stat colour differs depending on whether the item can be installed.
            contentTagline1Label.setTextColor((item.hasInstallOperation) ? 0xFFfdae29 : 0xFFdddddd);

            // Dependencies
            if (item.requiresPart != null) {
                contentTagline2Label.setText("Requires "+item.requiresPart);
                contentTagline2Label.setTextColor(0xfffff000);
                contentTagline2Label.setVisibility(View.VISIBLE);
            }
            else if (item.requiredForPart != null) {
                contentTagline2Label.setText("Required for "+item.requiredForPart);
                contentTagline2Label.setTextColor(0xffffffff);
                contentTagline2Label.setVisibility(View.VISIBLE);
            }
            else {
                contentTagline2Label.setVisibility(View.GONE);
            }

            // The install button shows a pound sign followed by the cost as formatted by
            // ChopshopUtils. A toast type other than NONE dims it to 0.4, but it stays visible and
            // its click is still forwarded.
            if (item.hasInstallOperation && !isInOperation) {
                String buttonText = "Install \u00a3"+ ChopshopUtils.number_format(item.installCost);
                contentPositiveButton.setText(buttonText);
                contentPositiveButton.setVisibility(View.VISIBLE);
                contentPositiveButton.setAlpha((item.installToast != UpgradeVehicleDataModel.Item.ToastType.NONE) ? 0.4f : 1.0f);
            }
            else {
                contentPositiveButton.setVisibility(View.GONE);
            }

            // The missing-part message appears only for an uninstalled item with a quantity of
            // zero or less while no operation is running.
            if (!item.isInstalled && (item.quantity <= 0)) {
                if (!isInOperation) {
                    // Highlight the tier part of the message in the tier's colour
                    String strMissingHead = getResources().getString(R.string.vehicle_apply_upgrade_missing_head);
                    String strMissingBody = getResources().getString(R.string.vehicle_apply_upgrade_missing_body, tierNo);
                    String strMissingTail = getResources().getString(R.string.vehicle_apply_upgrade_missing_tail, item.name);

                    // The message is head + body + tail: body is formatted with tierNo and tail
                    // with the item name, and only the body is coloured. For example, a head of
                    // length 10 and a body of length 6 colour characters 10 to 15.
                    Spannable story = new SpannableString(strMissingHead + strMissingBody + strMissingTail);
                    int colorResource;
                    switch (tierNo) {
                        case 1:
                            colorResource = R.color.itemTier1;
                            break;
                        case 2:
                            colorResource = R.color.itemTier2;
                            break;
                        case 3:
                            colorResource = R.color.itemTier3;
                            break;
                        case 4:
                            colorResource = R.color.itemTier4;
                            break;
                        case 5:
                            colorResource = R.color.itemTier5;
                            break;
                        default:
                            colorResource = 0;
                            break;
                    }
                    // Tiers outside 1 to 5 leave the whole message uncoloured.
                    if (colorResource != 0) {
                        story.setSpan(new ForegroundColorSpan(getResources().getColor(colorResource)), strMissingHead.length(), strMissingHead.length() + strMissingBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    contentTagline3Label.setText(story, TextView.BufferType.SPANNABLE);
                    contentTagline3Label.setVisibility(View.VISIBLE);
                }
                else {
                    contentTagline3Label.setVisibility(View.GONE);
                }
            }
            else {
                contentTagline3Label.setVisibility(View.GONE);
            }

            // The container, not the button, is shown, hidden and dimmed. Its alpha is 1 only when
            // the uninstall toast is NONE.
            if (item.hasUninstallOperation && !isInOperation) {
                contentNegativeButtonLabel.setText("SELL FOR "+item.uninstallValue+" GOLD");
                contentNegativeButtonContainer.setVisibility(View.VISIBLE);
                contentNegativeButtonContainer.setAlpha((item.uninstallToast == UpgradeVehicleDataModel.Item.ToastType.NONE) ? 1.0f : 0.4f);
            }
            else {
                contentNegativeButtonContainer.setVisibility(View.GONE);
            }

            this.item = itemToDisplay;
        }
        else {
            contentTitleLabel.setVisibility(View.GONE);
            contentSubtitleLabel.setVisibility(View.GONE);
            contentTagline1Label.setVisibility(View.GONE);
            contentTagline2Label.setVisibility(View.GONE);
            contentTagline3Label.setVisibility(View.GONE);
            contentPositiveButton.setVisibility(View.GONE);
            contentNegativeButtonContainer.setVisibility(View.GONE);

            this.item = null;
        }

        // Recorded in both branches, so getItemIndex returns whatever index the caller passed,
        // even with a null item.
        this.itemIndex = index;
    }

    /**
     * Maps a category to its tab by its position in tabCategories. Returns null when the category
     * is absent or sits at position 4 or later.
     */
    private EuroButton tabForCategory(InventoryItem.Category category) {
        int index = tabCategories.indexOf(category);

        EuroButton tab = null;

        if (index == 0) {
            tab = tab1;
        }
        else if (index == 1) {
            tab = tab2;
        }
        else if (index == 2) {
            tab = tab3;
        }
        else if (index == 3) {
            tab = tab4;
        }

        return tab;
    }

    /**
     * Each handler reads a fixed position in tabCategories; setTabs hides any tab whose position
     * has no category.
     */
    @OnClick(R.id.button1)
    protected void onTab1Clicked() {
        onTabClicked(tabCategories.get(0));
    }

    @OnClick(R.id.button2)
    protected void onTab2Clicked() {
        onTabClicked(tabCategories.get(1));
    }

    @OnClick(R.id.button3)
    protected void onTab3Clicked() {
        onTabClicked(tabCategories.get(2));
    }

    @OnClick(R.id.button4)
    protected void onTab4Clicked() {
        onTabClicked(tabCategories.get(3));
    }

    /**
     * Does nothing when no delegate is set or it has been collected.
     */
    private void onTabClicked(InventoryItem.Category category) {
        if (delegateWeakReference != null) {
            Delegate delegate = delegateWeakReference.get();

            if (delegate != null) {
                delegate.upgradeVehicleStatViewDidSelectTab(this, category);
            }
        }
    }

    /**
     * Index -1 is dropped. category may be null if hideContent ran before the tap.
     */
    private void onItemClicked(int index) {
        if (delegateWeakReference != null) {
            Delegate delegate = delegateWeakReference.get();

            if ((delegate != null) && (index != -1)) {
                delegate.upgradeVehicleStatViewDidSelectItem(this, category, index);
            }
        }
    }

    /**
     * item may be null when no item is shown, though displayRightPaneForItem hides this button in
     * that case.
     */
    @OnClick(R.id.positiveButton)
    protected void onPositiveButtonClicked() {
        if (delegateWeakReference != null) {
            Delegate delegate = delegateWeakReference.get();

            if (delegate != null) {
                delegate.upgradeVehicleStatViewDidPositiveAction(this, category, item);
            }
        }
    }

    /**
     * The click is bound to the inner button, while displayRightPaneForItem toggles its
     * container's visibility and alpha.
     */
    @OnClick(R.id.negativeButton)
    protected void onNegativeButtonClicked() {
        if (delegateWeakReference != null) {
            Delegate delegate = delegateWeakReference.get();

            if (delegate != null) {
                delegate.upgradeVehicleStatViewDidNegativeAction(this, category, item);
            }
        }
    }
}
