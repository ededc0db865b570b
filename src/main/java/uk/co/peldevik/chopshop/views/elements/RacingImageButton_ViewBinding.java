/*
 * A ButterKnife view binder for RacingImageButton. It assigns the label, background and icon views
 * found by id in the source to the button's fields. unbind nulls them and may run only once.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingImageButton_ViewBinding implements Unbinder {
    private RacingImageButton target;

    /**
     * The button is its own source, because its layout is inflated into itself.
     */
    public RacingImageButton_ViewBinding(RacingImageButton target) {
        this(target, target);
    }

    public RacingImageButton_ViewBinding(RacingImageButton target, View source) {
        this.target = target;

        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", EuroTextView.class);
        target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundProvider, "field 'backgroundImageView'", ImageView.class);
        target.trackIconImageView = Utils.findRequiredViewAsType(source, R.id.trackIcon, "field 'trackIconImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        RacingImageButton target = this.target;
        // Throws on a repeated unbind. The target is cleared on the first call, before its fields
        // are released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.label = null;
        target.backgroundImageView = null;
        target.trackIconImageView = null;
    }
}
