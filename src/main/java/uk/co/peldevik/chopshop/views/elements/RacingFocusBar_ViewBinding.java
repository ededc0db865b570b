/*
 * A ButterKnife view binder for RacingFocusBar. The constructor looks up each child by id in the
 * source and assigns it to the bar's protected fields. unbind clears those fields and the held
 * target, and it throws if called a second time.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingFocusBar_ViewBinding implements Unbinder {
    private RacingFocusBar target;

    public RacingFocusBar_ViewBinding(RacingFocusBar target) {
        this(target, target);
    }

    public RacingFocusBar_ViewBinding(RacingFocusBar target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field name if the id is missing. The AsType calls also
        // cast the view to the class given.
        target.gradientView = Utils.findRequiredView(source, R.id.gradientView, "field 'gradientView'");
        target.weatherIcon = Utils.findRequiredViewAsType(source, R.id.weatherIcon, "field 'weatherIcon'", ImageView.class);
        target.trackIcon = Utils.findRequiredViewAsType(source, R.id.trackIcon, "field 'trackIcon'", ImageView.class);
        target.weatherLabel = Utils.findRequiredViewAsType(source, R.id.condition, "field 'weatherLabel'", EuroTextView.class);
        target.focusLabel = Utils.findRequiredViewAsType(source, R.id.track, "field 'focusLabel'", EuroTextView.class);
    }

    @Override
    public void unbind() {
        RacingFocusBar target = this.target;
        // The check guards against a double unbind, because the target is nulled on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gradientView = null;
        target.weatherIcon = null;
        target.trackIcon = null;
        target.weatherLabel = null;
        target.focusLabel = null;
    }
}
