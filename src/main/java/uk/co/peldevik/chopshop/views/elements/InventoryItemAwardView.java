/*
 * Shows one awarded reward as a card that the user can drag and fling off the screen. Inflation
 * and binding fill the child view fields, and the two updateTo methods fill them for either a part
 * item or a credits drop. A touch listener moves the card under the finger and, on release, either
 * snaps it back or starts two fling animations. On each animation frame the card checks whether it
 * has left the display; if it has, both flings stop and the weakly held delegate is told.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.InventoryDrop;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.VehicleUpgradePart;
import uk.co.peldevik.chopshop.protocols.InventoryItemAwardViewDelegate;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class InventoryItemAwardView extends LinearLayout implements DynamicAnimation.OnAnimationUpdateListener {
    @BindView(R.id.itemImage) public ImageView itemImageView;
    @BindView(R.id.backingImage) public ImageView backingImageView;
    @BindView(R.id.title) public EuroTextView titleLabel;
    @BindView(R.id.subtitle) public EuroTextView subtitleLabel;
    @BindView(R.id.icon) public ImageView subtitleIcon;
    @BindView(R.id.manufacturerImage) public ImageView manufacturerImageView;

    /**
     * Held weakly so this view does not keep the delegate alive; onAnimationUpdate checks whether
     * it is still there.
     */
    WeakReference<InventoryItemAwardViewDelegate> delegateWeakReference;

    /**
     * Obtained on ACTION_DOWN and recycled and nulled on ACTION_UP or ACTION_CANCEL, so it exists
     * only while a gesture is in progress.
     */
    VelocityTracker velocityTracker;
    FlingAnimation flingAnimationX;
    FlingAnimation flingAnimationY;
    /**
     * Minimum release speed in pixels per second, set to the display width; on a 1080-pixel-wide
     * display a release must exceed 1080 px/s to fling.
     */
    private int magnitudeThreshold;
    /**
     * startX and startY keep the touch-down position for snapping back; deltaX and deltaY keep the
     * card-to-finger offset so the card does not jump to the finger.
     */
    float startX = 0;
    float startY = 0;
    float deltaX = 0;
    float deltaY = 0;

    private Rect screenRect = new Rect();
    private Rect frameRect = new Rect();
    int[] screenLocation = new int[2];

    public InventoryItemAwardView(final Context context) {
        super(context);
        sharedInit(context);
    }

    public InventoryItemAwardView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        sharedInit(context);
    }

    public InventoryItemAwardView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sharedInit(context);
    }

    @RequiresApi(api = 21)
    public InventoryItemAwardView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sharedInit(context);
    }

    /**
     * All four constructors route here, so every instance is inflated, bound and wired the same
     * way.
     */
    protected void sharedInit(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.inventoryitem_notification, this);
        // Must follow the inflate call, because binding looks up the inflated children by id, and
        // the text fields are used just below.
        ButterKnife.bind(this);

        final float shadowPadding = DimensionHelper.dpToPx(context, 1);
        final int semiTransparentBlack = 0xB3000000;
        titleLabel.setShadowLayer(shadowPadding, shadowPadding, shadowPadding, semiTransparentBlack);
        subtitleLabel.setShadowLayer(shadowPadding, shadowPadding, shadowPadding, semiTransparentBlack);

        flingAnimationX = new FlingAnimation(this, DynamicAnimation.TRANSLATION_X);
        flingAnimationY = new FlingAnimation(this, DynamicAnimation.TRANSLATION_Y);
        flingAnimationX.setFriction(0.05f);
        flingAnimationY.setFriction(0.05f);
        flingAnimationX.addUpdateListener(this);
        flingAnimationY.addUpdateListener(this);

        // Covers the whole display from the origin, matching the screen coordinates that
        // getLocationOnScreen returns later.
        screenRect.set(0, 0, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        magnitudeThreshold = screenRect.width();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Puts the event in screen coordinates so the velocity tracker measures finger
                // motion on the display, not relative to a card that moves under the finger.
                event.setLocation(event.getRawX(), event.getRawY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (velocityTracker == null) {
                                velocityTracker = VelocityTracker.obtain();
                            } else {
                                velocityTracker.clear();
                            }

                            startX = v.getX();
                            startY = v.getY();
                            // Example: card at x 100 and finger at raw x 150 give deltaX -50, so a
                            // finger moved to 300 places the card at 250.
                            deltaX = v.getX() - event.getRawX();
                            deltaY = v.getY() - event.getRawY();
                        }
                        v.animate()
                                .x(event.getRawX() + deltaX)
                                .y(event.getRawY() + deltaY).setDuration(0).start();

                        velocityTracker.addMovement(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Units of 1000 give pixels per second, the same scale as
                        // magnitudeThreshold.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float xVelocity = velocityTracker.getXVelocity();
                        final float yVelocity = velocityTracker.getYVelocity();
                        // Example: velocities 800 and 600 give 1000, below a 1080-pixel threshold,
                        // so the card snaps back.
                        final double magnitude = Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);

                        if (magnitude > magnitudeThreshold) {
                            flingAnimationX.setStartVelocity(xVelocity);
                            flingAnimationY.setStartVelocity(yVelocity);
                            flingAnimationX.start();
                            flingAnimationY.start();
                        } else {
                            v.animate()
                                        .x(startX)
                                        .y(startY)
                                        .setDuration(100)
                                        .start();
                        }
                        // Cleared so the next touch-down obtains a fresh tracker.
                        velocityTracker.recycle();
                        velocityTracker = null;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Runs on every frame of either fling. Once the card's on-screen frame no longer overlaps the
     * display, both flings are cancelled and the delegate, if still alive, is told.
     */
    @Override public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        this.getLocationOnScreen(screenLocation);
        frameRect.set(screenLocation[0], screenLocation[1], screenLocation[0] + getMeasuredWidth(), screenLocation[1] + getMeasuredHeight());

        if (!Rect.intersects(screenRect, frameRect)) {
            flingAnimationX.cancel();
            flingAnimationY.cancel();

            if (delegateWeakReference != null) {
                final InventoryItemAwardViewDelegate delegate = delegateWeakReference.get();
                if (delegate != null) {
                    delegate.awardViewDidPassThreshold(this);
                }
            }
        }
    }

    public void setDelegate(@NonNull final InventoryItemAwardViewDelegate delegate) {
        delegateWeakReference = new WeakReference<>(delegate);
    }

    /**
     * A drop hides the manufacturer and subtitle rows and uses a red backing. A CREDITS drop uses
     * typeId as the count, spelled out in upper case in the title; any other type clears the item
     * image.
     */
    public void updateTo(InventoryDrop item) {
        if (getContext() == null) return;

        manufacturerImageView.setVisibility(View.GONE);
        subtitleLabel.setVisibility(View.GONE);
        subtitleIcon.setVisibility(View.GONE);
        backingImageView.setImageResource(R.drawable.inventoryitem_backing_red);

        switch (item.type) {
            case CREDITS:
                titleLabel.setText(String.format("%s VEHICLE CREDITS", ChopshopUtils.number_as_word(item.typeId).toUpperCase()));
                itemImageView.setImageResource(R.drawable.vehicle_ticket_award);
                break;
            default:
                itemImageView.setImageBitmap(null);
                break;
        }
    }

    /**
     * Updates the immediate UI elements to new values
     * @param item The item used to propagate the UI elements
     */
    public void updateTo(InventoryItem item) {
        Context context = getContext();
        if ( context == null) return;

        // Made visible again because the drop variant hides them and the same view can be
        // refilled.
        manufacturerImageView.setVisibility(View.VISIBLE);
        subtitleLabel.setVisibility(View.VISIBLE);
        subtitleIcon.setVisibility(View.VISIBLE);

        VehicleUpgradePart upgradePart = item.asVehiclePart();

        // Gray is kept for any tier the switch does not list, such as 1 or anything above 5.
        int resource = R.drawable.inventoryitem_backing_gray;
        titleLabel.setText(upgradePart.name);
        manufacturerImageView.setImageResource(item.getManufacturer().getDrawableResource());
        subtitleLabel.setText(context.getString(R.string.item_redemption_part_subtitle, upgradePart.category.userString()));
        subtitleIcon.setImageResource(upgradePart.category.getDrawableResource());

        itemImageView.setImageResource(RacingState.getInstance().getPartDrawableResource(context, upgradePart, true));

        switch (item.tier) {
            case 5:
                resource = R.drawable.inventoryitem_backing_yellow;
                break;
            case 4:
                resource = R.drawable.inventoryitem_backing_purple;
                break;
            case 3:
                resource = R.drawable.inventoryitem_backing_blue;
                break;
            case 2:
                resource = R.drawable.inventoryitem_backing_green;
                break;
        }

        backingImageView.setImageResource(resource);
    }
}
