/*
 * Shows one sponsorship tier, which holds several parts. The tier label and badge color come from
 * XML, the two sponsor logos and the earnings-versus-target figures come from one receive
 * overload, and the last win and last loss rows come from the other. Race models are kept in
 * fields so the expand toggle and the row clicks can use them later. Claim and row clicks are
 * passed to a Delegate held only weakly, so a click is dropped if no delegate was set or if the
 * delegate has since been garbage-collected.
 */
package uk.co.peldevik.chopshop.fragments.racing.sponsors.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.joanzapata.iconify.widget.IconButton;

import java.lang.ref.WeakReference;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.models.RaceTierSponsorship;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingSponsorTierView extends ConstraintLayout {
    /**
     * Held weakly so this view never keeps its delegate alive. Until setDelegate is called the
     * reference is null.
     */
    private WeakReference<Delegate> delegateReference;
    /**
     * Null means the tier has no race of that kind. Both fields decide what the expand toggle
     * shows and whether a row click is forwarded.
     */
    private RaceHistory5v5Model lastWinData;
    private RaceHistory5v5Model lastLossData;
    /**
     * Read once from XML in the constructor and never changed after. The claim callback reports
     * this number.
     */
    private int tierNo;

    @BindView(R.id.tierLabel) protected EuroTextView tierLabel;
    @BindView(R.id.emptyLabel) protected EuroTextView emptyLabel;
    @BindView(R.id.tierColorLine) protected View tierColorLine;
    @BindView(R.id.lastWinRow) protected RacingSponsorTierActivityRow lastWinRow;
    @BindView(R.id.lastWinDivider) protected View lastWinDivider;
    @BindView(R.id.lastLossRow) protected RacingSponsorTierActivityRow lastLossRow;
    @BindView(R.id.lastLossDivider) protected View lastLossDivider;
    @BindView(R.id.emptyView) protected EuroTextView emptyView;
    @BindView(R.id.sponsorLogo1) protected ImageView sponsor1ImageView;
    @BindView(R.id.sponsorLogo2) protected ImageView sponsor2ImageView;
    @BindView(R.id.earningsLabel) protected EuroTextView earnedMoneyLabel;
    @BindView(R.id.targetLabel) protected EuroTextView targetMoneyLabel;
    @BindView(R.id.claimButton) protected EuroButton claimButton;

    /**
     * Gets user actions from this view. Each method is called only when a delegate is still
     * reachable through the weak reference.
     */
    public interface Delegate {
        void onClaimButtonClicked(int tierNo);
        void onTierViewRaceClicked(RaceHistory5v5Model raceHistory5v5Model);
    }

    public void setDelegate(Delegate delegate) {
        this.delegateReference = new WeakReference<>(delegate);
    }

    private @Nullable Delegate getDelegate() {
        // Returns null both before setDelegate and after the delegate has been collected, so every
        // caller has to check for null.
        return delegateReference != null ? delegateReference.get() : null;
    }

    public RacingSponsorTierView(@NonNull Context context) {
        this(context, null);
    }

    public RacingSponsorTierView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RacingSponsorTierView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflate the layout and bind it
        LayoutInflater.from(context).inflate(R.layout.racing_sponsor_view, this);
        ButterKnife.bind(this);

        // Attributes
        Resources.Theme theme = context.getTheme();
        TypedArray properties = theme.obtainStyledAttributes(attrs, R.styleable.RacingSponsorTierView, 0, 0);
        try {
            tierNo = properties.getInt(R.styleable.RacingSponsorTierView_rstvTierNo, 1); // Default: tier 1
            // Tier 3 is shown as "T3". Locale.US keeps the digits ASCII whatever the device locale
            // is.
            tierLabel.setText(String.format(Locale.US, "T%d", tierNo));
            ChopshopUtils.applyColorsToTierBadge(null, tierColorLine, tierNo);
            // The tier number is filled into the empty-state hint text.
            emptyLabel.setText(context.getString(R.string.racing_sponsor_empty_hint, tierNo));
        } finally {
            properties.recycle();
        }

    }

    @OnClick(R.id.toggleButton)
    protected void onToggleButtonClicked(IconButton iconButton) {
        // The button's activated flag stands for "expanded". If it is set, everything is
        // collapsed. If not, the section expands, showing only the parts that have data. With a
        // last win but no last loss, the win row and its divider appear, the loss row stays
        // hidden, and emptyView stays gone because one race exists.
        if(iconButton.isActivated()) {
            lastWinRow.setVisibility(View.GONE);
            lastLossRow.setVisibility(View.GONE);
            lastWinDivider.setVisibility(View.GONE);
            lastLossDivider.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            iconButton.setActivated(false);

            iconButton.setText("{fa-chevron-down}");
        } else {
            lastWinRow.setVisibility((lastWinData != null) ? View.VISIBLE : View.GONE);
            lastLossRow.setVisibility((lastLossData != null) ? View.VISIBLE : View.GONE);
            lastWinDivider.setVisibility((lastWinData != null) ? View.VISIBLE : View.GONE);
            lastLossDivider.setVisibility((lastLossData != null) ? View.VISIBLE : View.GONE);
            // emptyView appears only when both races are null.
            emptyView.setVisibility((lastWinData != null || lastLossData != null) ? View.GONE : View.VISIBLE);
            iconButton.setActivated(true);

            iconButton.setText("{fa-chevron-up}");
        }
    }

    @OnClick(R.id.lastLossRow)
    protected void onLastLossRowClicked() {
        // A click on a row with no data is ignored, even though the row may still be showing older
        // content.
        if (lastLossData == null) {
            return;
        }

        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onTierViewRaceClicked(lastLossData);
        }
    }

    @OnClick(R.id.lastWinRow)
    protected void onLastWinRowClicked() {
        if (lastWinData == null) {
            return;
        }

        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onTierViewRaceClicked(lastWinData);
        }
    }

    @OnClick(R.id.claimButton)
    protected void onClaimButtonClicked() {
        // Passes on the tier number read from XML. Whether the button is enabled is decided in
        // renderDataSource.
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onClaimButtonClicked(tierNo);
        }
    }

    public void receive(RaceTierSponsorship tierSponsorship, int minimumSponsorRequirement) {
        this.renderDataSource(tierSponsorship, minimumSponsorRequirement);
    }

    /**
     * The models are stored before they are pushed to the rows, so the toggle and click handlers
     * see the same data. A null model leaves its row's earlier content in place, but that row is
     * hidden the next time the section expands.
     */
    public void receive(RaceHistory5v5Model lastWin, RaceHistory5v5Model lastLoss) {
        lastWinData = lastWin;
        lastLossData = lastLoss;
        lastWinRow.receive(lastWinData);
        lastLossRow.receive(lastLossData);
    }

    private void renderDataSource(RaceTierSponsorship tierSponsorship, int minimumSponsorRequirement) {
        // Null sponsorship switches the view to the empty state. The target label is still updated
        // in both cases.
        if(tierSponsorship != null) {
            sponsor1ImageView.setImageResource(InventoryItem.getManufacturerDrawableResource(tierSponsorship.sponsorPrimary));
            sponsor2ImageView.setImageResource(InventoryItem.getManufacturerDrawableResource(tierSponsorship.sponsorSecondary));

            // if inactive, add visual feedback
            if(!tierSponsorship.sponsorPrimaryIsActive) {
                // The filter marks an inactive sponsor. The else branch clears it because this
                // view can be rendered again after the sponsor turns active.
                sponsor1ImageView.setColorFilter(0xFF333333, PorterDuff.Mode.SRC_ATOP);
            } else {
                sponsor1ImageView.clearColorFilter();
            }
            if(!tierSponsorship.sponsorSecondaryIsActive) {
                sponsor2ImageView.setColorFilter(0xFF333333, PorterDuff.Mode.SRC_ATOP);
            } else {
                sponsor2ImageView.clearColorFilter();
            }

            earnedMoneyLabel.setText("£"+ChopshopUtils.number_format(tierSponsorship.moneyValue, true, 1));

            // Target exceeded
            if(tierSponsorship.moneyValue > minimumSponsorRequirement) {
                earnedMoneyLabel.setTextColor(0xFFE5DD05);
            } else {
                earnedMoneyLabel.setTextColor(0xFFEEEEEE);
            }

            claimButton.setEnabled(tierSponsorship.moneyValue >= minimumSponsorRequirement);
            emptyLabel.setVisibility(View.GONE);
        } else {
            // Clears the logos so an earlier sponsorship's images do not stay after the data goes
            // null.
            sponsor1ImageView.setImageDrawable(null);
            sponsor2ImageView.setImageDrawable(null);
            earnedMoneyLabel.setText("£0");
            earnedMoneyLabel.setTextColor(0xFFEEEEEE);

            claimButton.setEnabled(false);
            emptyLabel.setVisibility(View.VISIBLE);
        }

        // Uses the same formatting helper and last argument as the earnings label.
        targetMoneyLabel.setText("£"+ChopshopUtils.number_format(minimumSponsorRequirement, true, 1));
    }

}
