/*
 * A compact lineup slot showing one vehicle's thumbnail and its acceleration, handling and
 * top-speed figures, optionally boosted by nitrous. updateToItem stores the vehicle and shows each
 * stat as the spec value plus the nitrous modifier from RacingState, which is zero without
 * nitrous. It colours boosted figures differently and starts an asynchronous thumbnail load. The
 * loading spinner stays up until that load ends in any way, and onImageLoadDone then hides it. The
 * host marks the slot's role with setIsSource and setIsConsumed and reads back the vehicle and
 * nitrous state.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.math.BigDecimal;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingLineupConfirmSlot extends FrameLayout
{
    @BindView(R.id.container) protected ConstraintLayout container;
    @BindView(R.id.imageView) protected ImageView imageView;
    @BindView(R.id.loadingSpinner) protected MaterialProgressBar loadingSpinner;
    @BindView(R.id.nitrousIcon) protected ImageView nitrousIcon;

    @BindView(R.id.labelAcceleration) protected EuroTextView accelerationLabel;
    @BindView(R.id.labelHandling) protected EuroTextView handlingLabel;
    @BindView(R.id.labelSpeed) protected EuroTextView speedLabel;

    /**
     * The last vehicle passed to updateToItem that got past its activity check; returned by
     * getItem.
     */
    protected GarageItem item;

    public RacingLineupConfirmSlot(Context context)
    {
        this(context, null);
    }

    public RacingLineupConfirmSlot(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RacingLineupConfirmSlot(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context)
                .inflate(R.layout.racing_lineup_confirm_slot, this, true);

        ButterKnife.bind(this);
    }

    public GarageItem getItem()
    {
        return item;
    }

    public void setIsConsumed(boolean consumed)
    {
        // A consumed slot is drawn at half opacity; only its opacity changes.
        setAlpha(consumed ? 0.5f : 1f);
    }

    public void setIsSource(boolean isSource)
    {
        // Swaps the container background between the active and the normal drawable to mark the
        // source slot.
        int resId = isSource ? R.drawable.racing_lineup_confirm_slot_background_active
                : R.drawable.racing_lineup_confirm_slot_background;

        container.setBackgroundResource(resId);
    }

    public boolean isDisplayingNitrous()
    {
        // Reads the icon's visibility, so it reports the hasNitrous value of the last updateToItem
        // call that got past the activity check.
        return nitrousIcon.getVisibility() == View.VISIBLE;
    }

    public void updateToItem(GarageItem item, boolean hasNitrous)
    {
        final GameActivity activity = (GameActivity)ChopshopUtils.getActivityFromContext(getContext());
        // Without a GameActivity nothing is updated, not even the stored item.
        if(activity == null){ return; }

        this.item = item;

        // The modifiers start at zero, so without nitrous the base stats are shown unchanged.
        BigDecimal accel = BigDecimal.ZERO;
        BigDecimal hand = BigDecimal.ZERO;
        BigDecimal speed = BigDecimal.ZERO;

        if(hasNitrous)
        {
            // The modifiers come from the shared RacingState instance, one for each stat.
            RacingState state = RacingState.getInstance();
            accel = state.getNitrousModifierForStat(InventoryItem.Stat.ACCELERATION);
            hand = state.getNitrousModifierForStat(InventoryItem.Stat.HANDLING);
            speed = state.getNitrousModifierForStat(InventoryItem.Stat.TOPSPEED);
        }

        /* Update the overlaid labels */
        accelerationLabel.setText(item.getSpec().getAccelerationStat().add(accel).toString());
        handlingLabel.setText(item.getSpec().getHandlingStat().add(hand).toString());
        speedLabel.setText(item.getSpec().getSpeedStat().add(speed).toString());

        // A positive modifier marks the figure as boosted: a base acceleration of 6.2 with a
        // modifier of 0.8 shows "7.0" in the boost colour, while a zero modifier shows the base
        // figure in the default colour.
        accelerationLabel.setTextColor(accel.compareTo(BigDecimal.ZERO) > 0 ? 0xFF80BFFF : 0xFFDDDDDD);
        handlingLabel.setTextColor(hand.compareTo(BigDecimal.ZERO) > 0 ? 0xFF80BFFF : 0xFFDDDDDD);
        speedLabel.setTextColor(speed.compareTo(BigDecimal.ZERO) > 0 ? 0xFF80BFFF : 0xFFDDDDDD);

        // GONE also removes the icon from the layout; isDisplayingNitrous reads this visibility
        // back.
        nitrousIcon.setVisibility(hasNitrous ? View.VISIBLE : View.GONE);

        if(item != null)
        {
            // Each outcome below calls onImageLoadDone, so the spinner is hidden whether the image
            // loads, fails, is missing, or can no longer be shown because the activity is not
            // valid for Glide.
            ImageProvider.getImageAsync(activity, activity.getActivePlayer().cid, item.getUuid(),
                    ImageProvider.MediaScale.THUMBNAIL_SMALL, true, new ImageProvider.OnImageProvidedListener()
            {
                @Override
                public void onImageProvided(final CSImage garageItemImage)
                {
                    if (garageItemImage != null)
                    {
                        if (ChopshopUtils.validGlideActivityContext(activity))
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    RequestOptions options = new RequestOptions().disallowHardwareConfig();

                                    // Both listener methods return false, so Glide still handles
                                    // the target as usual and sets the drawable or error state
                                    // itself.
                                    Glide.with(activity)
                                            .load(new File(garageItemImage.mediaPath))
                                            .apply(options)
                                            .listener(new RequestListener<Drawable>()
                                            {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                                                {
                                                    onImageLoadDone();
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                                                {
                                                    onImageLoadDone();
                                                    return false;
                                                }
                                            })
                                            .into(imageView);
                                }
                            });
                        }
                        else
                        {
                            onImageLoadDone();
                        }
                    }
                    else
                    {
                        onImageLoadDone();
                    }
                }
            });
        }

    }

    protected void onImageLoadDone()
    {
        // Copied to a local so the posted lambda uses the same instance that was checked here.
        final MaterialProgressBar pb = loadingSpinner;

        if(pb != null) {
            // Posting to the spinner runs the hide on the UI thread, because this can be reached
            // from the image provider's callback thread.
            pb.post(() -> pb.setVisibility(GONE));
        }
    }
}
