/*
 * Connects the slot's fields to its inflated child views by id, and wires each clickable child to
 * the slot's handler through a debouncing listener. The constructor looks up every view, casts it
 * to its field type and assigns it; the clickable views are also kept here so their listeners can
 * be removed later. unbind nulls every bound field on the slot, detaches the listeners and can
 * only run once.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class PaddockManagementViewSlot_ViewBinding implements Unbinder
    {
    /**
     * Set to null by unbind; that null is how a second unbind call is detected.
     */
    private PaddockManagementViewSlot target;

    /**
     * These references let unbind detach the listeners even after the slot's own fields are
     * cleared.
     */
    private View thumbnailView;

    private View switchCaptureView;

    private View emptyOverlayView;

    private View nitrousToggleView;

    private View nitrousIncrementView;

    private View nitrousDecrementView;

    private View switchTyreView;

    @UiThread
    public PaddockManagementViewSlot_ViewBinding(PaddockManagementViewSlot target)
        {
        // The slot inflates its layout into itself, so the slot is also the root searched for the
        // views.
        this(target, target);
        }

    @UiThread
    public PaddockManagementViewSlot_ViewBinding(final PaddockManagementViewSlot target,
            View source)
        {
        this.target = target;

        View view;
        // Throws if the id is missing or the view has the wrong type; the description string only
        // names the field in that error.
        target.imageViewContainer = Utils.findRequiredViewAsType(source, R.id.imageContainer, "field 'imageViewContainer'", FrameLayout.class);
        // One lookup serves both the field and the click handler, and is then cast to the field's
        // type.
        view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onThumbnailClicked'");
        target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", ImageView.class);
        thumbnailView = view;
        // The debouncing listener drops repeated clicks that come in too quickly, then calls the
        // slot's handler.
        view.setOnClickListener(new DebouncingOnClickListener()
            {
            @Override
            public void doClick(View p0)
                {
                target.onThumbnailClicked();
                }
            });
        target.imageLabel = Utils.findRequiredViewAsType(source, R.id.imageLabel, "field 'imageLabel'", EuroTextView.class);
        target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
        target.accelerationLabel = Utils.findRequiredViewAsType(source, R.id.labelAcceleration, "field 'accelerationLabel'", EuroTextView.class);
        target.speedLabel = Utils.findRequiredViewAsType(source, R.id.labelSpeed, "field 'speedLabel'", EuroTextView.class);
        target.handlingLabel = Utils.findRequiredViewAsType(source, R.id.labelHandling, "field 'handlingLabel'", EuroTextView.class);
        view = Utils.findRequiredView(source, R.id.switchButton, "field 'switchButton' and method 'onSwitchCaptureButtonClicked'");
        target.switchButton = Utils.castView(view, R.id.switchButton, "field 'switchButton'", ImageButton.class);
        switchCaptureView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
            {
            @Override
            public void doClick(View p0)
                {
                target.onSwitchCaptureButtonClicked();
                }
            });
        target.tyreIcon = Utils.findRequiredViewAsType(source, R.id.tyreIcon, "field 'tyreIcon'", ImageView.class);
        target.tyreLabel = Utils.findRequiredViewAsType(source, R.id.tyreLabel, "field 'tyreLabel'", EuroTextView.class);
        target.nitrousLabel = Utils.findRequiredViewAsType(source, R.id.nitrousLabel, "field 'nitrousLabel'", EuroTextView.class);
        view = Utils.findRequiredView(source, R.id.emptyOverlay, "field 'emptyOverlay' and method 'onEmptyOverlayClicked'");
        // The field is a plain View, so no cast is needed.
        target.emptyOverlay = view;
        emptyOverlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
            {
            @Override
            public void doClick(View p0)
                {
                target.onEmptyOverlayClicked();
                }
            });
        view = Utils.findRequiredView(source, R.id.nitrousToggle, "field 'nitrousToggle' and method 'onToggleNitrousButtonClicked'");
        target.nitrousToggle = Utils.castView(view, R.id.nitrousToggle, "field 'nitrousToggle'", ImageButton.class);
        nitrousToggleView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
            {
            @Override
            public void doClick(View p0)
                {
                target.onToggleNitrousButtonClicked();
                }
            });
        target.nitrousOverlay = Utils.findRequiredViewAsType(source, R.id.nitrousOverlay, "field 'nitrousOverlay'", LinearLayout.class);
        target.nitrousReadout = Utils.findRequiredViewAsType(source, R.id.nitrousReadout, "field 'nitrousReadout'", EuroTextView.class);
        view = Utils.findRequiredView(source, R.id.nitrousIncrement, "field 'nitrousIncrement' and method 'onIncrementNitrousButtonClicked'");
        target.nitrousIncrement = Utils.castView(view, R.id.nitrousIncrement, "field 'nitrousIncrement'", ImageButton.class);
        nitrousIncrementView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
            {
            @Override
            public void doClick(View p0)
                {
                target.onIncrementNitrousButtonClicked();
                }
            });
        view = Utils.findRequiredView(source, R.id.nitrousDecrement, "field 'nitrousDecrement' and method 'onDecrementNitrousButtonClicked'");
        target.nitrousDecrement = Utils.castView(view, R.id.nitrousDecrement, "field 'nitrousDecrement'", ImageButton.class);
        nitrousDecrementView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
            {
            @Override
            public void doClick(View p0)
                {
                target.onDecrementNitrousButtonClicked();
                }
            });
        target.plusImageView = Utils.findRequiredViewAsType(source, R.id.plus, "field 'plusImageView'", ImageView.class);
        target.banIconView = Utils.findRequiredViewAsType(source, R.id.ban, "field 'banIconView'", IconTextView.class);
        // Only a click handler is bound here, with no field, so the local reference is the only
        // one kept for unbinding.
        view = Utils.findRequiredView(source, R.id.switchTyreButton, "method 'onSwitchTyreButtonClicked'");
        switchTyreView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
            {
            @Override
            public void doClick(View p0)
                {
                target.onSwitchTyreButtonClicked();
                }
            });
        }

    /**
     * After this runs, the slot's bound fields are null, and slot methods that use them would
     * throw a NullPointerException.
     */
    @Override
    @CallSuper
    public void unbind()
        {
        PaddockManagementViewSlot target = this.target;
        // Calling unbind a second time is an error rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewContainer = null;
        target.imageView = null;
        target.imageLabel = null;
        target.titleLabel = null;
        target.accelerationLabel = null;
        target.speedLabel = null;
        target.handlingLabel = null;
        target.switchButton = null;
        target.tyreIcon = null;
        target.tyreLabel = null;
        target.nitrousLabel = null;
        target.emptyOverlay = null;
        target.nitrousToggle = null;
        target.nitrousOverlay = null;
        target.nitrousReadout = null;
        target.nitrousIncrement = null;
        target.nitrousDecrement = null;
        target.plusImageView = null;
        target.banIconView = null;

        // Removing the listeners stops the views from calling back into the slot after unbinding.
        thumbnailView.setOnClickListener(null);
        thumbnailView = null;
        switchCaptureView.setOnClickListener(null);
        switchCaptureView = null;
        emptyOverlayView.setOnClickListener(null);
        emptyOverlayView = null;
        nitrousToggleView.setOnClickListener(null);
        nitrousToggleView = null;
        nitrousIncrementView.setOnClickListener(null);
        nitrousIncrementView = null;
        nitrousDecrementView.setOnClickListener(null);
        nitrousDecrementView = null;
        switchTyreView.setOnClickListener(null);
        switchTyreView = null;
        }
    }
