/*
 * Builds a garage item tile from one of two inflated layouts and keeps its text, badges and
 * transparency in step with a GarageItem. The constructor inflates the preview or the large
 * layout, binds the child views through ButterKnife, registers with GarageState under the item's
 * uuid and fills the views via updateFromModel. Later, onModelInvalidated posts the same refresh.
 * setThumbnail loads the picture with Glide and colours a gem by the image's origin, while the
 * context-activated and context-disabled modes add overlays and greyscale on top. Alpha is shared
 * state: pending actions and context disabling both lower it to 0.6, and each restores full
 * opacity only when the other is not still holding it down.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.models.ActionState;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.contracts.GarageThumbnailContract;

/**
 * Garage Item Thumbnail
 *
 * Renders a garage item's image together with its make, model, value and status gems
 *
 */
public class GarageThumbnail extends RelativeLayout
        implements GarageState.GarageItemHolder, GarageThumbnailContract {

    // View Holder Pattern - Elements
    @BindView(R.id.garageThumbnailImage) protected ImageView imageView;
    @BindView(R.id.garageThumbnailGloss) protected View glossView;
    @BindView(R.id.garageThumbnailImageIcon) protected ImageView imageIconView;
    @BindView(R.id.garageThumbnailDebugGem) protected TextView imageGem;
    @BindView(R.id.garageThumbnailQueueGem) protected TextView queueGem;
    /**
     * These labels are bound optionally, so they are null when the inflated layout lacks them; the
     * update and fade code checks for null before touching them.
     */
    @Nullable @BindView(R.id.garageThumbnailMake) protected TextView makeView;
    @Nullable @BindView(R.id.garageThumbnailModel) protected TextView modelView;
    @Nullable @BindView(R.id.garageThumbnailValue) protected TextView valueView;

    // Context Active elements
    @Nullable @BindView(R.id.garageThumbnailFade) protected View fadeView;
    /**
     * Glow, fade overlay and active hint are all optional and are shown only while the tile is
     * context activated.
     */
    @Nullable @BindView(R.id.garageThumbnailGlow) protected View glowView;
    @BindView(R.id.garageThumbnailActiveHint) @Nullable
    protected TextView activeHint;

    // Membership
    protected GarageItem model;
    /**
     * Last image handed to Glide; setThumbnail compares each new image against it to skip
     * reloading the same picture.
     */
    private CSImage displayedImage;

    // Modes
    private boolean mContextActivated = false;
    /**
     * Read by setPendingAction, so that finishing an action does not undo the dimming applied by
     * disabling.
     */
    private boolean mContextDisabled = false;

    /*******************************************************************************************************************
     * Constructors
     */

    /**
     * New Garage Thumbnail
     *
     */
    public GarageThumbnail(Context context, AttributeSet attrs, int defStyleAttr, GarageItem model, boolean preview) {
        super(context, attrs, defStyleAttr);

        this.model = model;

        // The preview flag picks the layout, and ButterKnife.bind must come after inflation
        // because it looks up the children it fills.
        LayoutInflater.from(context).inflate(preview ? R.layout.garage_preview_thumbnail : R.layout.garage_large_thumbnail, this);
        ButterKnife.bind(this);

        // A null model skips both registration and the first refresh, so such a thumbnail shows no
        // item data until something else fills it.
        if (this.model != null) {
            // Registering before the first refresh ties this holder to the uuid, so GarageState
            // can reach it through the GarageItemHolder callbacks.
            GarageState.getInstance().registerHolder(this.model.getUuid(), this);
            updateFromModel();
        }

        // Allow children to draw outside the view's bounds
        setClipChildren(false);

        // The fade overlay gets its own hardware layer drawn with a MULTIPLY transfer mode, so
        // when shown it darkens the pixels beneath it rather than painting over them.
        View fadeLayer = findViewById(R.id.garageThumbnailFade);
        if (fadeLayer != null) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            fadeLayer.setLayerType(LAYER_TYPE_HARDWARE, paint);
        }
    }

    public GarageThumbnail(Context context) {
        this(context, null);
    }

    public GarageThumbnail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instances inflated from XML have no model and use the large layout.
     */
    public GarageThumbnail(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null, false);
    }

    /**
     * Code-created thumbnails pass the item and the layout choice directly.
     */
    public GarageThumbnail(Context context, GarageItem item, boolean preview) {
        this(context, null, 0, item, preview);
    }

    /**
     * Pushes the model's current fields into the views and requires a non-null model. It also tags
     * the view with the uuid, so the view can be found by that tag.
     */
    protected void updateFromModel() {
        setTag(model.getUuid());

        // Only today's race day is consulted for the versus badge.
        setVersusDisplay(model.isVersusExchanged(RaceDay.Name.TODAY), model.isVersusExchangedLost(RaceDay.Name.TODAY));

        if (makeView != null) { makeView.setText(model.getMake().name); }

        if (modelView != null) {
            // A null or empty model name hides the label with GONE, so it takes no space.
            if (model.getModelName() == null || model.getModelName().equals("")) {
                modelView.setText("");
                modelView.setVisibility(GONE);
            } else {
                modelView.setText(model.getModelName());
                modelView.setVisibility(VISIBLE);
            }
        }

        // Order matters here. The action display writes the queue gem first, and for an idle item
        // the capture display then overwrites it. For example, IDLE with UPLOADED ends on the
        // check icon, while MOVING keeps the spinning cog whatever the capture state is.
        setActionDisplay(model.getActionState());

        // An idle item with no capture state keeps the empty gem set by setActionDisplay.
        if (model.getActionState() == ActionState.IDLE && model.getCaptureState() != null) {
            setCaptureDisplay(model.getCaptureState());
        }

        if (valueView != null) {
            if (model.getValue() != null) {
                // The value is converted with longValue before formatting, so any fractional part
                // is dropped.
                valueView.setText(ChopshopUtils.number_format(model.getValue().longValue()));
                valueView.setVisibility(VISIBLE);
            } else {
                valueView.setText("");
                valueView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Busy states show a spinning cog and dim the tile through setPendingAction; IDLE clears the
     * gem and may restore full opacity.
     */
    private void setActionDisplay(ActionState actionState) {
        switch (actionState) {
            case REMOVING:
            case MOVING:
            case SELLING:
                queueGem.setText("{fa-cog spin}");
                setPendingAction(true);
                break;
            case IDLE:
                queueGem.setText("");
                setPendingAction(false);
                break;
        }
    }

    /**
     * versusActive decides whether the pink-slip icon appears at all, and exchanged picks between
     * its two drawables.
     */
    private void setVersusDisplay(boolean versusActive, boolean exchanged) {
        if (versusActive) {
            imageIconView.setImageResource(exchanged ? R.drawable.pink_slip_reverse_icon : R.drawable.pink_slip_large);
            imageIconView.setVisibility(VISIBLE);
        } else {
            imageIconView.setVisibility(GONE);
        }
    }

    /**
     * Maps each capture stage to an icon token in the queue gem; CAPTURED_PRICED and
     * CAPTURED_HIDDEN clear it.
     */
    private void setCaptureDisplay(CaptureState captureState) {
        // Debug / Photo Queue
        switch (captureState) {
            case CAPTURED_PRICED:
            case CAPTURED_HIDDEN: queueGem.setText("");               break;
            case CAPTURED_UNPRICED: queueGem.setText("{fa-clock-o}"); break;
            case NEW: queueGem.setText("{fa-asterisk}");              break;
            case PROCESSING: queueGem.setText("{fa-cog spin}");       break;
            case PROCESSED: queueGem.setText("{fa-tag}");             break;
            case TAGGING: queueGem.setText("{fa-cog spin}");          break;
            case TAGGED: queueGem.setText("{fa-cloud-upload}");       break;
            case UPLOADING: queueGem.setText("{fa-cog spin}");        break;
            case UPLOADED: queueGem.setText("{fa-check}");            break;
            case UNRECOVERABLE_ERROR: queueGem.setText("{fa-times}"); break;
        }
    }

    /*******************************************************************************************************************
     * Image Manipulation
     */

    public void setThumbnail(CSImage image) {

        // If the image resolves to the one already shown, no new Glide load is started; the gem
        // colour below is still updated on every call.
        if (!image.resolvesTo(displayedImage)) {
            // Hardware bitmaps are disallowed and corners are rounded by 3 dp, converted to pixels
            // for the screen density, for example 6 px at density 2.
            RequestOptions options = new RequestOptions().disallowHardwareConfig()
                    .transform(new RoundedCornersTransformation(
                            (int) DimensionHelper.dpToPx(getContext(), 3),
                            0));

            // The context must be an Activity, because it is cast here and passed to Glide.with,
            // which ties the request to that activity's lifecycle.
            Activity activity = (Activity) getContext();
            Glide.with(activity).load(new File(image.mediaPath)).apply(options).into(imageView);
            // Recorded only when a new load was started, so the next call compares against this
            // image.
            displayedImage = image;
        }

        // Debug gem colour shows where the image came from

        int debugColour = R.color.colorWhite;

        // Any origin not listed here keeps the white default.
        switch (image.mediaOrigin) {
            case REMOTE:
                debugColour = R.color.colorOrange;
                break;
            case PROCESSED:
                debugColour = R.color.colorBlue;
                break;
            case PROCESSED_TEMPORARY:
                debugColour = R.color.colorLightBlue;
                break;
            case PLACEHOLDER:
                debugColour = R.color.colorRed;
                break;
            case GALLERY:
                debugColour = R.color.colorPurple;
                break;
        }

        // The colour is a resource id, so it is resolved to a colour int through the context
        // first.
        imageGem.setTextColor(ContextCompat.getColor(getContext(), debugColour));
    }

    /*******************************************************************************************************************
     * Getters
     */

    @Override public ImageView getThumbnailView() {
        return imageView;
    }

    /**
     * Below API 21 the callback runs at once with no fade. Otherwise the gloss, both gems and
     * whichever text labels exist fade from 1 to 0 together over 200 ms, and the callback runs
     * when the animation ends. The versus icon and the context overlays are not faded.
     */
    @Override public void fadeOutSupportViews(final Runnable callback) {
        // Fade out the overlay views, then run the callback
        if (Build.VERSION.SDK_INT < 21) {
            callback.run();
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animations = new ArrayList<>();
            // Each animator starts explicitly at 1, so a view that is already faded jumps back to
            // opaque before fading out.
            animations.add(ObjectAnimator.ofFloat(glossView, View.ALPHA, 1f, 0f));
            animations.add(ObjectAnimator.ofFloat(queueGem, View.ALPHA, 1f, 0f));
            animations.add(ObjectAnimator.ofFloat(imageGem, View.ALPHA, 1f, 0f));

            if (makeView != null) {
                animations.add(ObjectAnimator.ofFloat(makeView, View.ALPHA, 1f, 0f));
            }

            if (valueView != null) {
                animations.add(ObjectAnimator.ofFloat(valueView, View.ALPHA, 1f, 0f));
            }

            if (modelView != null) {
                animations.add(ObjectAnimator.ofFloat(modelView, View.ALPHA, 1f, 0f));
            }

            animatorSet.setDuration(200);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationEnd(Animator animation) { callback.run(); }
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
            });
            animatorSet.playTogether(animations);

            animatorSet.start();
        }
    }

    /**
     * Fades the same views from 0 back to 1. Below API 21 it does nothing, which matches the
     * fade-out never having lowered alpha there.
     */
    public void fadeInSupportViews() {
        // Fade the overlay views back in
        if (Build.VERSION.SDK_INT >= 21) {
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animations = new ArrayList<>();
            animations.add(ObjectAnimator.ofFloat(glossView, View.ALPHA, 0f, 1f));
            animations.add(ObjectAnimator.ofFloat(queueGem, View.ALPHA, 0f, 1f));
            animations.add(ObjectAnimator.ofFloat(imageGem, View.ALPHA, 0f, 1f));

            if (makeView != null) {
                animations.add(ObjectAnimator.ofFloat(makeView, View.ALPHA, 0f, 1f));
            }

            if (valueView != null) {
                animations.add(ObjectAnimator.ofFloat(valueView, View.ALPHA, 0f, 1f));
            }

            if (modelView != null) {
                animations.add(ObjectAnimator.ofFloat(modelView, View.ALPHA, 0f, 1f));
            }

            animatorSet.setDuration(200);
            animatorSet.playTogether(animations);
            animatorSet.start();
        }
    }

    public CSImage getDisplayedImage() {
        return displayedImage;
    }

    /**
     * Passes a null hint, so the hint keeps whatever text it already has and only its visibility
     * changes.
     */
    public void setContextActivated(boolean contextActivated) {
        setContextActivated(contextActivated, null);
    }

    public void setContextActivated(boolean contextActivated, String hint) {
        mContextActivated = contextActivated;

        // INVISIBLE rather than GONE keeps the overlays' space in the layout while they are off.
        if (fadeView != null) {
            fadeView.setVisibility(contextActivated ? View.VISIBLE : View.INVISIBLE);
        }

        if (glowView != null) {
            glowView.setVisibility(contextActivated ? View.VISIBLE : View.INVISIBLE);
        }

        // A null hint leaves the existing text unchanged.
        if (activeHint != null) {
            if (hint != null) { activeHint.setText(hint); }
            activeHint.setVisibility(contextActivated ? View.VISIBLE : View.INVISIBLE);
        }

        // Hide the price when in context activated mode
        if (valueView != null && model.getValue() != null) {
            // The price is toggled only when the model has a value; a valueless item keeps the
            // GONE state set by updateFromModel instead of becoming visible.
            valueView.setVisibility(contextActivated ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public boolean isContextActivated() {
        return mContextActivated;
    }

    /**
     * Disabling draws the whole tile, children included, through a hardware layer whose paint
     * drops saturation to 0, which renders it in greyscale, and dims it to 0.6.
     */
    public void setContextDisabled(boolean contextDisabled) {
        mContextDisabled = contextDisabled;
        if (contextDisabled) {
            ColorMatrix saturation = new ColorMatrix();
            saturation.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(saturation));
            setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            setAlpha(0.6f);
        } else {
            // Dropping the layer removes the greyscale filter. Opacity returns to 1 only for an
            // idle item, because a pending action still keeps the 0.6 alpha.
            setLayerType(View.LAYER_TYPE_NONE, null);
            // Check if it is in a pending state.
            if (model.getActionState() == ActionState.IDLE) {
                setAlpha(1f);
            }
        }
    }

    public boolean isContextDisabled() {
        return mContextDisabled;
    }

    /**
     * Read from the model on each call rather than from the alpha, so it reflects the latest
     * action state even before a posted refresh runs.
     */
    public boolean isPendingAction() {
        return model.getActionState() != ActionState.IDLE;
    }

    /**
     * Pending dims the tile to 0.6. Clearing it restores 1 only when the tile is not
     * context-disabled; for example, a disabled tile whose action finishes stays at 0.6 until
     * setContextDisabled(false).
     */
    private void setPendingAction(boolean pending) {
        if (pending) {
            setAlpha(0.6f);
        } else if (!isContextDisabled()) {
            setAlpha(1f);
        }
    }

    @Override
    public GarageItem getModel() {
        return model;
    }

    /**
     * Only swaps the reference; it neither registers with GarageState nor refreshes the views.
     */
    public void setModel(GarageItem model) {
        this.model = model;
    }

    @Override
    public void onModelInvalidated() {
        // post queues the refresh on the view's UI thread, so the views are updated there whatever
        // thread the invalidation arrives on.
        post(this::updateFromModel);
    }

    /**
     * Nothing happens on destruction; the views keep their last content.
     */
    @Override
    public void onModelDestroyed() {
    }

    /**
     * Hides only the make and model labels; the image, gems and value stay as they are.
     */
    public void makeDecorative() {
        this.makeView.setVisibility(GONE);
        this.modelView.setVisibility(GONE);
    }

    /**
     * Both spinner callbacks from the contract are no-ops in this view.
     */
    @Override
    public void showSpinner() {
    }

    @Override
    public void hideSpinner() {
    }

}
