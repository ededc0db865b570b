/*
 * A lineup tile for one paddock slot. When it holds a vehicle it shows the vehicle's short name,
 * its acceleration, speed and handling stats, the tyre chosen for the current race day, a
 * thumbnail and a nitrous overlay; when it doesn't, it shows an empty or blocked overlay. The
 * constructor inflates the layout and binds the views, then callers set the race day, the delegate
 * and 1v1 mode before calling updateTo. The slot stores no nitrous counts and makes no lineup
 * decisions itself: it asks the weakly held Delegate for the counts and forwards every button
 * press to it. Tyre display reads raceDay, so setRaceDay must come before updateTo or
 * updateFromState.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemRacing;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class PaddockManagementViewSlot extends ConstraintLayout
    {
    /**
     * Read by setIs1v1Slot, manageColours, updateTo's empty-slot titles and the nitrous toggle,
     * which in 1v1 mode only shows a hint.
     */
    protected boolean is1v1Slot = false;
    /**
     * Key for getTyreStateByDay in updateTransients; it stays null until setRaceDay is called.
     */
    protected RaceDay.Name raceDay;

    @BindView(R.id.title)           protected EuroTextView titleLabel;
    @BindView(R.id.imageView)       protected ImageView imageView;
    @BindView(R.id.imageLabel)      protected EuroTextView imageLabel;
    @BindView(R.id.imageContainer)  protected FrameLayout imageViewContainer;
    @BindView(R.id.labelAcceleration) protected EuroTextView accelerationLabel;
    @BindView(R.id.labelSpeed)      protected EuroTextView speedLabel;
    @BindView(R.id.labelHandling)     protected EuroTextView handlingLabel;
    @BindView(R.id.tyreIcon)        protected ImageView tyreIcon;
    @BindView(R.id.tyreLabel)       protected EuroTextView tyreLabel;
    @BindView(R.id.switchButton)    protected ImageButton switchButton;
    
    @BindView(R.id.nitrousReadout)  protected EuroTextView nitrousReadout;
    @BindView(R.id.nitrousToggle)   protected ImageButton nitrousToggle;
    @BindView(R.id.nitrousOverlay) protected LinearLayout nitrousOverlay;
    @BindView(R.id.nitrousLabel)  protected EuroTextView nitrousLabel;
    @BindView(R.id.nitrousIncrement) protected ImageButton nitrousIncrement;
    @BindView(R.id.nitrousDecrement) protected ImageButton nitrousDecrement;
    @BindView(R.id.emptyOverlay) protected View emptyOverlay;
    @BindView(R.id.plus)            protected ImageView plusImageView;
    @BindView(R.id.ban)             protected IconTextView banIconView;
    /**
     * UUID of the vehicle whose thumbnail was last requested. It lets updateTo skip reloading the
     * same image, and async callbacks compare against it to drop results for a vehicle the slot no
     * longer shows.
     */
    private UUID uuidCache;

    /**
     * Held weakly so the slot does not keep its owner alive; once the owner is collected,
     * getDelegate returns null and every handler below does nothing.
     */
    protected WeakReference<Delegate> delegate;
    /**
     * Each call passes the slot itself, so one delegate can serve several slots and tell them
     * apart.
     */
    public interface Delegate
        {
        void    paddockSlotSwitchVehicleClicked(PaddockManagementViewSlot slot);
        void    paddockSlotSwitchTyresClicked(PaddockManagementViewSlot slot);
        void	paddockSlotAddVehicleClicked(PaddockManagementViewSlot slot);
        void    paddockSlotThumbnailClicked(PaddockManagementViewSlot slot, View view);
        int		paddockSlotNitrousMinimumForIndex(PaddockManagementViewSlot slot);
        int		paddockSlotNitrousMaximumForIndex(PaddockManagementViewSlot slot);
        int     paddockSlotNitrousCountForIndex(PaddockManagementViewSlot slot);
        void    paddockSlotDidIncrementNitrous(PaddockManagementViewSlot slot);
        void    paddockSlotDidDecrementNitrous(PaddockManagementViewSlot slot);
        }

    public PaddockManagementViewSlot(@NonNull Context context) { this(context, null); }
    public PaddockManagementViewSlot(@NonNull Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0); }
    public PaddockManagementViewSlot(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
        {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view, so bind must run afterwards; until then every
        // bound field is null.
        LayoutInflater.from(context).inflate(R.layout.lineup_paddock_view_slot, this);
        ButterKnife.bind(this);
        }

    public void setRaceDay(RaceDay.Name rd) { raceDay = rd; }
    public void setDelegate(PaddockManagementViewSlot.Delegate delegate) { this.delegate = new WeakReference<>(delegate); }
    public PaddockManagementViewSlot.Delegate getDelegate() { return (delegate != null) ? delegate.get() : null; }
    public void setHeaderColour(@ColorInt int colour) { titleLabel.setBackgroundColor(colour); }
    /**
     * Call this before updateTo, because manageColours and the empty-slot titles read the flag. In
     * 1v1 mode the container keeps its layout foreground, the image label shows and the nitrous
     * toggle is dimmed to 0.6.
     */
    public void setIs1v1Slot(boolean is1v1Slot)
        {
        this.is1v1Slot = is1v1Slot;
        if (!is1v1Slot)
            imageViewContainer.setForeground(null);
        imageLabel.setVisibility(is1v1Slot ? View.VISIBLE : View.GONE);
        nitrousToggle.setAlpha(is1v1Slot ? 0.6f : 1f);
        nitrousLabel.setVisibility(is1v1Slot ? View.GONE : View.VISIBLE);
        }

    /**
     * Anchors the thumbnail container to the parent's left edge instead of its right edge and
     * pushes the switch button to the far end of its horizontal bias. There is no method that
     * undoes this.
     */
    public void transformToRightSideLayout()
        {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)imageViewContainer.getLayoutParams();
        params.rightToRight = LayoutParams.UNSET;
        params.leftToLeft = LayoutParams.PARENT_ID;
        imageViewContainer.setLayoutParams(params);

        LayoutParams switchBtnLP = (LayoutParams)switchButton.getLayoutParams();
        switchBtnLP.horizontalBias = 1;
        switchButton.setLayoutParams(switchBtnLP);
        }

    /**
     * Width takes newSize and height always takes idealSize, with a top margin that centres the
     * container vertically. Example: parentHeight 300 and idealSize 200 give topMargin
     * round(100/2) = 50; parentHeight 150 gives 0.
     */
    public void setResponsiveDimension(int newSize, int idealSize, int parentHeight)
        {
        LayoutParams params = (LayoutParams)imageViewContainer.getLayoutParams();

        params.width = newSize;
        params.height = idealSize;

        // Centering Vertical
        if (parentHeight > idealSize)
            params.topMargin = Math.round((parentHeight - idealSize) / 2f);
        else
            params.topMargin = 0;

        imageViewContainer.setLayoutParams(params);
        }

    /**
     * Shows nCurr + nMin, meaning the delegate's count plus the minimum, with the maximum in
     * brackets. Example: nCurr 2, nMin 1 and nMax 4 give a bold 3 over (4), both buttons enabled,
     * since 3 > 1. Decrement is enabled only when nCurr > 0, and increment whenever nMax > 0.
     * Disabled buttons are dimmed to 0.3.
     */
    public void updateNitrous()
        {
        PaddockManagementViewSlot.Delegate del = getDelegate();
        if (del == null)
            return;

        int nCurr = del.paddockSlotNitrousCountForIndex(this);
        int nMax = del.paddockSlotNitrousMaximumForIndex(this);
        int nMin = del.paddockSlotNitrousMinimumForIndex(this);

        nitrousReadout.setText(Html.fromHtml(
                String.format(Locale.US, "<b>%d</b><br />(%d)", nCurr + nMin, nMax)));
        nitrousLabel.setText(Integer.toString(nCurr + nMin));
        nitrousIncrement.setEnabled(nMax > 0);
        nitrousDecrement.setEnabled(nCurr + nMin > nMin);
        nitrousIncrement.setAlpha((nMax > 0) ? 1f : 0.3f);
        nitrousDecrement.setAlpha((nCurr + nMin > nMin) ? 1f : 0.3f);
        }

    /**
     * Refreshes only the stats and the tyre; the title, overlay and thumbnail stay as they are. A
     * null state is ignored.
     */
    public void updateFromState(GarageItem newState)
        {
        if (newState != null)
            this.updateTransients(newState);
        }

    /**
     * In 1v1 mode the red accent and the 1v1 plus image are always used and attention is ignored.
     * Otherwise attention switches to the attention plus image and yellow text instead of light
     * grey.
     */
    private void manageColours(boolean attention)
        {
        if (is1v1Slot)
            {
            plusImageView.setImageResource(R.drawable.lineup_paddock_slot_1v1_plus);
            titleLabel.setTextColor(ContextCompat.getColor(titleLabel.getContext(), R.color.chopshopRedAccent));
            }
        else
            {
            plusImageView.setImageResource(attention ? R.drawable.lineup_paddock_slot_attn_plus : R.drawable.lineup_paddock_slot_plus);
            titleLabel.setTextColor((attention) ? 0xFFFBCD15 : 0xFFEEEEEE);
            }
        }

    /**
     * Returns without changing anything when the context doesn't resolve to an activity. With a
     * vehicle, it sets the title and transients and hides the empty overlay. Without one, it shows
     * the overlay with a blocked, empty or unavailable title. The enabled state it sets decides
     * what a tap on the empty overlay does.
     */
    public void updateTo(GarageItem newInfo, boolean allowNew, boolean withinParty, boolean isBlocked, boolean showAttn)
        {
        // Ensuring that the Activity is present
        GameActivity activity = (GameActivity)ChopshopUtils.getActivityFromContext(this.getContext());
        if (activity == null)
            return;

        if (newInfo != null)
            {
            titleLabel.setText(newInfo.getSpec().specShortName);
            this.updateTransients(newInfo);
            this.emptyOverlay.setVisibility(View.GONE);
            }
        else
            {
            this.emptyOverlay.setVisibility(View.VISIBLE);
            // A blocked slot shows the ban icon in place of the plus.
            if (isBlocked)
                {
                titleLabel.setText(R.string.paddock_slot_1v1_blocked);
                this.plusImageView.setVisibility(View.GONE);
                this.banIconView.setVisibility(View.VISIBLE);
                }
            else
                {
                // The slot is titled empty only when both flags hold; otherwise it reads as
                // unavailable.
                if (withinParty && allowNew)
                    titleLabel.setText((is1v1Slot) ? R.string.paddock_slot_1v1_empty : R.string.paddock_slot_empty);
                else
                    titleLabel.setText((is1v1Slot) ? R.string.paddock_slot_1v1_unavailable : R.string.paddock_slot_unavailable);
                this.plusImageView.setVisibility(View.VISIBLE);
                this.banIconView.setVisibility(View.GONE);
                // A slot outside the party is faded to half alpha.
                this.titleLabel.setAlpha(withinParty ? 1 : 0.5f);
                this.plusImageView.setAlpha(!withinParty ? 0.5f : 1f);
                }
            }

        manageColours(showAttn);
        // onEmptyOverlayClicked reads this flag: a disabled slot shows a toast instead of asking
        // the delegate to add a vehicle.
        this.setEnabled(withinParty && allowNew && !isBlocked);

        if (newInfo != null)
            {
            // A null uuidCache never equals a UUID, so the first vehicle always loads. uuidCache
            // is only assigned when a player exists, so a call made without a player retries on
            // the next update.
            if (!newInfo.getUuid().equals(uuidCache))
                {
                ServerPlayer activePlayer = activity.getActivePlayer();
                if (activePlayer != null)
                    {
                    this.uuidCache = newInfo.getUuid();
                    // Captured so the callback can tell whether the slot still shows this vehicle
                    // when the image arrives.
                    final UUID requestedUuid = this.uuidCache;
                    // The callback may arrive off the UI thread and after the activity has gone,
                    // so it checks the activity and then posts to the UI thread before touching
                    // the view.
                    ImageProvider.getImageAsync(activity, activePlayer.cid, uuidCache, ImageProvider.MediaScale.THUMBNAIL_LARGE, true, (ci) ->
                        {
                        // The callback doesn't guarantee that the Activity is still alive
                        if ((ci != null) && (ChopshopUtils.validGlideActivityContext(activity)))
                            activity.runOnUiThread(() -> {
                                // The slot may show another vehicle, or none, by the time this runs
                                if (!requestedUuid.equals(this.uuidCache))
                                    return;
                                // Hardware bitmaps are disallowed, so Glide decodes the thumbnail
                                // as a software bitmap.
                                RequestOptions ro = new RequestOptions().disallowHardwareConfig();
                                Glide.with(activity).load(new File(ci.mediaPath)).apply(ro).into(this.imageView);
                                });
                        });
                    }
                }
            }
        else
            {
            // Clearing the cache makes the next vehicle load its image, even if it has the same
            // UUID as before.
            this.imageView.setImageResource(0);
            this.uuidCache = null;
            }
        }

    /**
     * Needs raceDay already set, since the tyre state is looked up by day. The tyre name is
     * written one letter per line with no trailing newline: SLK becomes S, L and K on three lines.
     * Tyre values outside the five cases leave the icon unchanged.
     */
    protected void updateTransients(@NonNull GarageItem newState)
        {
        GarageItemSpec spec = newState.getSpec();
        GarageItemRacing racing = newState.getRacing();

        this.accelerationLabel.setText(spec.getAccelerationStat().toString());
        this.speedLabel.setText(spec.getSpeedStat().toString());
        this.handlingLabel.setText(spec.getHandlingStat().toString());

        GarageItemRacing.TyreState.Tyre tyreCache = racing.getTyreStateByDay(raceDay).getSelected();
        String tyreString = tyreCache.name();
        StringBuilder sb = new StringBuilder();
        int currentCount = 0;
        for (char c : tyreString.toCharArray())
            {
            sb.append(c);
            ++currentCount;
            if (currentCount < tyreString.length())
                sb.append('\n');
            }

        this.tyreLabel.setText(sb.toString());
        switch (tyreCache)
            {
            case OR:
                this.tyreIcon.setImageResource(R.drawable.lineup_tyres_icon_offroad);
                break;
            case STD:
                this.tyreIcon.setImageResource(R.drawable.lineup_tyres_icon_standard);
                break;
            case PER:
                this.tyreIcon.setImageResource(R.drawable.lineup_tyres_icon_performance);
                break;
            case SLK:
                this.tyreIcon.setImageResource(R.drawable.lineup_tyres_icon_slick);
                break;
            case AS:
                this.tyreIcon.setImageResource(R.drawable.lineup_tyres_icon_allseason);
                break;
            }
        }

    /**
     * Resets the toggle and the overlay together so they stay paired; the toggle handler flips
     * each one on its own.
     */
    public void onRaceDayChanged()
        {
        nitrousToggle.setActivated(false);
        nitrousOverlay.setVisibility(View.INVISIBLE);
        }

    /**
     * Forwards the press to the delegate, which chooses a different vehicle; nothing happens
     * without a delegate.
     */
    @OnClick(R.id.switchButton)
     protected void onSwitchCaptureButtonClicked()
        {
        PaddockManagementViewSlot.Delegate del = this.getDelegate();
        if (del != null)
            del.paddockSlotSwitchVehicleClicked(this);
        }

    /**
     * In 1v1 mode it only shows a hint and never opens the overlay. When opening the overlay and
     * the delegate reports a minimum above zero, a toast names that minimum. Activation and
     * visibility are flipped separately, so they only match if they started out matched.
     */
    @OnClick(R.id.nitrousToggle)
    protected void onToggleNitrousButtonClicked()
        {
        if (is1v1Slot)
            {
            ChopshopUtils.makeToast(getContext(), getResources().getString(R.string.paddock_slot_versus_nitrous_hint), Toast.LENGTH_SHORT);
            return;
            }

        if (!nitrousToggle.isActivated())
            {
            // Ensuring that the intended allocation for tomorrow is visible
            PaddockManagementViewSlot.Delegate del = this.getDelegate();
            if (del != null)
                {
                int nMin = del.paddockSlotNitrousMinimumForIndex(this);
                if (nMin > 0)
                    ChopshopUtils.makeToast(getContext(), getResources().getString(R.string.paddock_slot_tomorrow_nitrous_hint, nMin), Toast.LENGTH_SHORT);
                }
            }

        // de-activate on second click
        nitrousToggle.setActivated(!nitrousToggle.isActivated());
        nitrousOverlay.setVisibility((nitrousOverlay.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
        }

    /**
     * The delegate changes the count; the readout only changes when updateNitrous runs again.
     */
    @OnClick(R.id.nitrousIncrement)
    protected void onIncrementNitrousButtonClicked()
        {
        PaddockManagementViewSlot.Delegate del = this.getDelegate();
        if (del != null)
            del.paddockSlotDidIncrementNitrous(this);
        }

    @OnClick(R.id.nitrousDecrement)
    protected void onDecrementNitrousButtonClicked()
        {
        PaddockManagementViewSlot.Delegate del = this.getDelegate();
        if (del != null)
            del.paddockSlotDidDecrementNitrous(this);
        }

    /**
     * A disabled slot, as set by updateTo, shows the unavailable toast; otherwise the delegate is
     * asked to add a vehicle.
     */
    @OnClick(R.id.emptyOverlay)
    protected void onEmptyOverlayClicked()
        {
        if (!this.isEnabled())
            {
            ChopshopUtils.makeToast(this.getContext(), R.string.paddock_select_vehicle_unavailable_versus, Toast.LENGTH_SHORT);
            return;
            }

        PaddockManagementViewSlot.Delegate del = this.getDelegate();
        if (del != null)
            del.paddockSlotAddVehicleClicked(this);
        }

    /**
     * Tyre choice is left to the delegate; the label changes on the next updateTransients.
     */
    @OnClick(R.id.switchTyreButton)
    protected void onSwitchTyreButtonClicked()
        {
        PaddockManagementViewSlot.Delegate del = this.getDelegate();
        if (del != null)
            del.paddockSlotSwitchTyresClicked(this);
        }

    /**
     * Passes the image view along with the slot, so the delegate can work with the tapped view.
     */
    @OnClick(R.id.imageView)
    protected void onThumbnailClicked()
        {
        PaddockManagementViewSlot.Delegate del = this.getDelegate();
        if (del != null)
            del.paddockSlotThumbnailClicked(this, imageView);
        }
    }
