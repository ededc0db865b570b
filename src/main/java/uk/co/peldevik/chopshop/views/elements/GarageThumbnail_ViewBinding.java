/*
 * Wires GarageThumbnail's annotated fields to child views found in a source view, and clears them
 * again on unbind. The one-argument constructor searches the thumbnail itself. A required lookup
 * throws if the id is absent or has the wrong type, while an optional one leaves null, so a layout
 * may omit the make, model, value, hint, fade and glow views. unbind may run once only.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class GarageThumbnail_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private GarageThumbnail target;

    @UiThread
    public GarageThumbnail_ViewBinding(GarageThumbnail target) {
        this(target, target);
    }

    @UiThread
    public GarageThumbnail_ViewBinding(GarageThumbnail target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.garageThumbnailImage, "field 'imageView'", ImageView.class);
        target.glossView = Utils.findRequiredView(source, R.id.garageThumbnailGloss, "field 'glossView'");
        target.imageGem = Utils.findRequiredViewAsType(source, R.id.garageThumbnailDebugGem, "field 'imageGem'", TextView.class);
        target.queueGem = Utils.findRequiredViewAsType(source, R.id.garageThumbnailQueueGem, "field 'queueGem'", TextView.class);
        // Optional lookups return null when the layout has no view with that id.
        target.makeView = Utils.findOptionalViewAsType(source, R.id.garageThumbnailMake, "field 'makeView'", TextView.class);
        target.modelView = Utils.findOptionalViewAsType(source, R.id.garageThumbnailModel, "field 'modelView'", TextView.class);
        target.valueView = Utils.findOptionalViewAsType(source, R.id.garageThumbnailValue, "field 'valueView'", TextView.class);
        // fadeView and glowView are fetched with a plain findViewById as untyped Views, so they
        // are null when absent and get no type check.
        target.fadeView = source.findViewById(R.id.garageThumbnailFade);
        target.glowView = source.findViewById(R.id.garageThumbnailGlow);
        target.activeHint = Utils.findOptionalViewAsType(source, R.id.garageThumbnailActiveHint, "field 'activeHint'", TextView.class);
        target.imageIconView = Utils.findRequiredViewAsType(source, R.id.garageThumbnailImageIcon, "field 'imageIconView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GarageThumbnail target = this.target;
        // A null target means the bindings were already cleared, so a second unbind throws instead
        // of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.glossView = null;
        target.imageGem = null;
        target.queueGem = null;
        target.makeView = null;
        target.modelView = null;
        target.valueView = null;
        target.fadeView = null;
        target.glowView = null;
        target.activeHint = null;
        target.imageIconView = null;
    }
}
