/*
 * Looks up the title, icon and subtitle views of a GarageListTutorialStepView by id in a source
 * view and assigns them to its fields; unbind nulls them again. The one-argument constructor
 * searches the step view itself.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class GarageListTutorialStepView_ViewBinding implements Unbinder {
  private GarageListTutorialStepView target;

  public GarageListTutorialStepView_ViewBinding(GarageListTutorialStepView target) {
    this(target, target);
  }

  public GarageListTutorialStepView_ViewBinding(GarageListTutorialStepView target, View source) {
    this.target = target;

    // Throws, naming the field, if an id is missing from the source or its view has another type.
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconImageView'", ImageView.class);
    target.subtitleLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleLabel'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    GarageListTutorialStepView target = this.target;
    // A second unbind throws here, since the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.iconImageView = null;
    target.subtitleLabel = null;
  }
}
