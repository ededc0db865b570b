/*
 * A ButterKnife view binder for RacingActivityRewardView. The constructor looks up each child view
 * by id in the source view and assigns it to the matching package-visible field of the target.
 * unbind nulls those fields and the held target again, so it can succeed only once per binder.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingActivityRewardView_ViewBinding implements Unbinder {
    private RacingActivityRewardView target;

    /**
     * The view itself serves as the source, because it inflates its layout into itself.
     */
    public RacingActivityRewardView_ViewBinding(RacingActivityRewardView target) {
        this(target, target);
    }

    public RacingActivityRewardView_ViewBinding(RacingActivityRewardView target, View source) {
        this.target = target;

        // findRequiredView fails with an error naming the quoted field if the id is not in the
        // source.
        target.fadeLeftView = Utils.findRequiredView(source, R.id.fadeLeft, "field 'fadeLeftView'");
        target.fadeRightView = Utils.findRequiredView(source, R.id.fadeRight, "field 'fadeRightView'");
        // The AsType variant also casts the view to the given class, so a layout that uses another
        // widget type for this id fails here.
        target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
        target.specLabel = Utils.findRequiredViewAsType(source, R.id.specName, "field 'specLabel'", EuroTextView.class);
        target.modelLabel = Utils.findRequiredViewAsType(source, R.id.modelName, "field 'modelLabel'", EuroTextView.class);
        target.engineLabel = Utils.findRequiredViewAsType(source, R.id.engineName, "field 'engineLabel'", EuroTextView.class);
        target.targetXpLabel = Utils.findRequiredViewAsType(source, R.id.xpTarget, "field 'targetXpLabel'", EuroTextView.class);
        target.targetStringLabel = Utils.findRequiredViewAsType(source, R.id.targetLabel, "field 'targetStringLabel'", EuroTextView.class);
        target.tierTagLabel = Utils.findRequiredViewAsType(source, R.id.tierBadge, "field 'tierTagLabel'", EuroTextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        target.progressBarView = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBarView'");
    }

    @Override
    public void unbind() {
        RacingActivityRewardView target = this.target;
        // A second unbind call throws, since the target reference was cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binder drops the target before clearing its fields, so it no longer keeps the view
        // reachable.
        this.target = null;

        target.fadeLeftView = null;
        target.fadeRightView = null;
        target.titleLabel = null;
        target.specLabel = null;
        target.modelLabel = null;
        target.engineLabel = null;
        target.targetXpLabel = null;
        target.targetStringLabel = null;
        target.tierTagLabel = null;
        target.imageView = null;
        target.progressBarView = null;
    }
}
