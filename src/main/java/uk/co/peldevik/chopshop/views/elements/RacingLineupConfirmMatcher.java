/*
 * Pairs the player's own vehicle with an opponent's for one race slot, showing the slot number,
 * the track and weather, and for each side a thumbnail, short name, drive type, today's tyre and
 * upgrade count. The host fills it through setSlotIndex, setRaceConfiguration, receiveSelfItem and
 * receiveOtherItem. User actions go back through the weakly held Delegate when the self image is
 * clicked or something is dropped on it. The self item is the only vehicle state kept; it drives
 * the drop hint and is returned by getSelfItem. Thumbnails load asynchronously through
 * ImageProvider and reach their views through Glide on the UI thread.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.RaceConfig;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;

public class RacingLineupConfirmMatcher extends FrameLayout
{
    @BindView(R.id.slotLabel)
    protected EuroTextView slotLabel;

    @BindView(R.id.raceTypeLabel) protected EuroTextView raceLabel;
    @BindView(R.id.raceWeatherImageView) protected ImageView raceWeatherImageView;
    @BindView(R.id.raceTypeImageView) protected ImageView raceTypeImageView;

    @BindView(R.id.imageViewSelf) protected ImageView imageViewSelf;
    @BindView(R.id.selfTitle) protected EuroTextView titleLabelSelf;
    @BindView(R.id.driveTypeLabelSelf) protected EuroTextView driveTypeLabelSelf;
    @BindView(R.id.tyreLabelSelf) protected EuroTextView tyreLabelSelf;
    @BindView(R.id.upgradeLabelContainerSelf) protected LinearLayout upgradeLabelContainerSelf;
    @BindView(R.id.upgradeLabelSelf) protected EuroTextView upgradeLabelSelf;
    @BindView(R.id.nitrousIcon) protected ImageView nitrousIconSelf;

    @BindView(R.id.imageViewOther) protected ImageView imageViewOther;
    @BindView(R.id.otherTitle) protected EuroTextView titleLabelOther;
    @BindView(R.id.driveTypeLabelOther) protected EuroTextView driveTypeLabelOther;
    @BindView(R.id.tyreLabelOther) protected EuroTextView tyreLabelOther;
    @BindView(R.id.upgradeLabelContainerOther) protected LinearLayout upgradeLabelContainerOther;
    @BindView(R.id.upgradeLabelOther) protected EuroTextView upgradeLabelOther;

    @BindView(R.id.dropHint) protected ImageView dropHintImageView;

    /**
     * Held weakly so this view does not keep its host alive; getDelegate yields null if
     * setDelegate was never called or the host has been collected.
     */
    protected WeakReference<RacingLineupConfirmMatcher.Delegate> delegate;

    boolean forwardDragEnds = false;

    /**
     * The vehicle on the self side, or null when empty; set by receiveSelfItem and read by the
     * drop-hint logic and by the stale-image check in the thumbnail callback.
     */
    protected GarageItem item;

    /**
     * Built by setRaceConfiguration and shared by the three track-detail views, so clicks on those
     * views rely on that method having run first.
     */
    private OnClickListener trackInfoProviderListener;

    public RacingLineupConfirmMatcher(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context)
                .inflate(R.layout.racing_lineup_confirm_matcher, this, true);

        // Binding must come before any bound field is used; the drag listener below needs
        // imageViewSelf to be set already.
        ButterKnife.bind(this);

        /* Drag listeners */
        imageViewSelf.setOnDragListener(dragListener);
    }

    /**
     * Every constructor funnels into the three-argument one, which inflates the layout and binds
     * the views.
     */
    public RacingLineupConfirmMatcher(Context context) { this(context, null); }

    public RacingLineupConfirmMatcher(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public void setDelegate(RacingLineupConfirmMatcher.Delegate delegate)
    {
        this.delegate = new WeakReference<>(delegate);
    }

    protected RacingLineupConfirmMatcher.Delegate getDelegate()
    {
        return this.delegate != null ? this.delegate.get() : null;
    }

    public void setSlotIndex(int slotIndex)
    {
        // Slot indexes are zero-based while the label is one-based: index 0 shows "1", index 3
        // shows "4".
        slotLabel.setText(Integer.toString(slotIndex + 1));
    }

    public void setRaceConfiguration(final RaceConfig raceConfig)
    {
        Context context = getContext();
        // With no context the method returns before touching the track views or the listener,
        // leaving both as they were.
        if(context == null){ return; }
        final Resources resources = context.getResources();

        raceLabel.setText(RaceDay.getTrackName(getContext(), raceConfig.track, false));
        raceTypeImageView.setImageResource(RaceDay.getTrackDrawableResource(raceConfig.track,
                RaceDay.TrackTheme.WHITE, false));

        raceWeatherImageView.setImageResource(RaceDay.getWeatherDrawableResource(raceConfig.weather));

        // The description string is fetched from resources only when the dialog is opened, and its
        // HTML markup is rendered by Html.fromHtml.
        trackInfoProviderListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                (new MaterialDialog.Builder(context))
                        .content(Html.fromHtml(resources.getString
                                (raceConfig.track.getDescriptionStringRes())))
                        .typeface(FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"),
                                FontCache.getFont(context, "fonts/Aero Matics Regular.ttf"))
                        .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
                        .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
                        .show();
            }
        };
    }

    public void setIsDropTarget(boolean isDropReceiver)
    {
        // While this slot is the drop candidate the active icon shows; otherwise the plain hint
        // shows only when the self side is empty, and resource 0 clears it once a vehicle is
        // placed.
        if(isDropReceiver){
            dropHintImageView.setImageResource(R.drawable.racing_drag_and_drop_icon_active);
        }
        else{
            dropHintImageView.setImageResource(item == null ? R.drawable.racing_drag_and_drop_icon : 0);
        }
    }

    public void receiveOtherItem(GarageItem item)
    {
        // The cast expects the host activity to be a GameActivity; if no activity is found,
        // nothing on the opponent side is updated.
        final GameActivity activity = (GameActivity)ChopshopUtils.getActivityFromContext(getContext());
        if(activity == null){ return; }

        if (item != null)
        {
            // Clears any earlier thumbnail so the previous opponent's image is not shown while the
            // new one loads.
            imageViewOther.setImageResource(0);
            // Undoes the colour set by the unrevealed branch below, since the same views are
            // reused between calls.
            titleLabelOther.setTextColor(Color.WHITE);
            driveTypeLabelOther.setVisibility(View.VISIBLE);
            tyreLabelOther.setVisibility(View.VISIBLE);
            upgradeLabelOther.setVisibility(View.VISIBLE);

            // The callback may arrive off the UI thread, so the view update is posted with
            // runOnUiThread, and it is skipped if the image is null or the activity can no longer
            // be used by Glide.
            ImageProvider.getImageAsync(activity, activity.getActivePlayer().cid, item.getUuid(),
                    ImageProvider.MediaScale.THUMBNAIL_LARGE, true, new ImageProvider.OnImageProvidedListener()
            {
                @Override
                public void onImageProvided(final CSImage image)
                {
                    if (image != null && ChopshopUtils.validGlideActivityContext(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Stops Glide from decoding into hardware bitmaps for this view.
                                RequestOptions options = new RequestOptions().disallowHardwareConfig();

                                Glide.with(activity)
                                        .load(new File(image.mediaPath))
                                        .apply(options)
                                        .into(imageViewOther);
                            }
                        });
                    }
                }
            });

            GarageItemSpec spec = item.getSpec();

            titleLabelOther.setText(spec.specShortName);
            driveTypeLabelOther.setVisibility(View.VISIBLE);
            tyreLabelOther.setVisibility(View.VISIBLE);
            upgradeLabelContainerOther.setVisibility(View.VISIBLE);

            driveTypeLabelOther.setText(spec.driveType);
            // Shows the enum constant name of the tyre selected for today's race.
            tyreLabelOther.setText(item.getRacing().getTyreStateByDay(RaceDay.Name.TODAY)
                    .getSelected().name());
            // Concatenation turns the integer into text; passing the int straight to setText would
            // be read as a string resource id.
            upgradeLabelOther.setText("" + spec.getAppliedUpgradeCount());

        }
        else
        {
            // With no opponent vehicle the side shows a placeholder icon and label and hides the
            // stat rows; INVISIBLE keeps their space so the layout does not shift.
            imageViewOther.setImageResource(R.drawable.racing_unrevealed_icon);
            titleLabelOther.setText("Unrevealed");
            titleLabelOther.setTextColor(0xFFFF002B);

            driveTypeLabelOther.setVisibility(View.INVISIBLE);
            tyreLabelOther.setVisibility(View.INVISIBLE);
            upgradeLabelContainerOther.setVisibility(View.INVISIBLE);
        }
    }

    public void receiveSelfItem(GarageItem item, boolean usingNitrous)
    {
        final GameActivity activity = (GameActivity)ChopshopUtils.getActivityFromContext(getContext());
        if(activity == null){ return; }

        // Stored before the async request so the stale-image check in the callback compares
        // against the newest assignment.
        this.item = item;

        if(item != null)
        {
            ImageProvider.getImageAsync(activity, activity.getActivePlayer().cid, item.getUuid(),
                    ImageProvider.MediaScale.THUMBNAIL_LARGE, true, new ImageProvider.OnImageProvidedListener()
                    {
                        @Override
                        public void onImageProvided(final CSImage image)
                        {
                            if (image != null && ChopshopUtils.validGlideActivityContext(activity))
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Skip the image if this side has since been given another vehicle or emptied.
                                        if (RacingLineupConfirmMatcher.this.item != item) return;
                                        RequestOptions options = new RequestOptions().disallowHardwareConfig();

                                        Glide.with(activity)
                                                .load(new File(image.mediaPath))
                                                .apply(options)
                                                .into(imageViewSelf);
                                    }
                                });
                            }
                        }
                    });

            GarageItemSpec spec = item.getSpec();

            titleLabelSelf.setText(spec.specShortName);
            driveTypeLabelSelf.setVisibility(View.VISIBLE);
            tyreLabelSelf.setVisibility(View.VISIBLE);
            upgradeLabelContainerSelf.setVisibility(View.VISIBLE);

            driveTypeLabelSelf.setText(spec.driveType);
            tyreLabelSelf.setText(item.getRacing().getTyreStateByDay(RaceDay.Name.TODAY)
                    .getSelected().name());
            upgradeLabelSelf.setText("" + spec.getAppliedUpgradeCount());
        }
        else
        {
            // Resource 0 clears the image; a thumbnail load still in flight for an earlier vehicle
            // is discarded by the stale check, because item no longer matches it.
            imageViewSelf.setImageResource(0);
            titleLabelSelf.setText("");

            driveTypeLabelSelf.setVisibility(View.INVISIBLE);
            tyreLabelSelf.setVisibility(View.INVISIBLE);
            upgradeLabelContainerSelf.setVisibility(View.INVISIBLE);
        }

        // Applied on both branches; GONE removes the icon from the layout rather than just hiding
        // it.
        nitrousIconSelf.setVisibility(usingNitrous ? View.VISIBLE : View.GONE);

        // Same rule as setIsDropTarget(false): the hint shows only while the self side is empty.
        dropHintImageView.setImageResource(item == null ? R.drawable.racing_drag_and_drop_icon : 0);
    }

    public GarageItem getSelfItem()
    {
        return this.item;
    }

    @OnClick(R.id.imageViewSelf)
    protected void onImageViewSelfClicked()
    {
        RacingLineupConfirmMatcher.Delegate delegate = getDelegate();

        if(delegate != null)
        {
            delegate.onLineupMatcherTargetClicked(this);
        }
    }

    @OnClick({R.id.raceTypeLabel, R.id.raceWeatherImageView, R.id.raceTypeImageView})
    protected void onTrackDetailProviderClicked(View view)
    {
        // All three track views share one handler, which opens the track description dialog.
        trackInfoProviderListener.onClick(view);
    }

    /**
     * Returning true for every event keeps this view receiving the drag after it starts, so it is
     * later sent ACTION_DROP; only the drop itself is forwarded, and the delegate decides what was
     * dropped.
     */
    private final OnDragListener dragListener = (view, event) ->
    {
        if (event.getAction() == DragEvent.ACTION_DROP)
        {
            final RacingLineupConfirmMatcher.Delegate delegate = getDelegate();

            if (delegate != null)
            {
                delegate.onLineupMatcherTargetDropped(RacingLineupConfirmMatcher.this);
            }
        }
        return true;
    };

    /**
     * Callbacks for the hosting screen; each passes this view so one delegate can serve several
     * slots.
     */
    public interface Delegate
    {
        void onLineupMatcherTargetClicked(RacingLineupConfirmMatcher sender);
        void onLineupMatcherTargetDropped(RacingLineupConfirmMatcher sender);
    }
}
