/*
 * Connects a RacingVersusRowButton to its button, icon and counter views, found under a source
 * view, and clears those references again on unbind. Each lookup throws if its id is missing or
 * the view has another type, and the message names the field.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingVersusRowButton_ViewBinding implements Unbinder {
  private RacingVersusRowButton target;

  public RacingVersusRowButton_ViewBinding(RacingVersusRowButton target) {
    // The target view is used as its own search root.
    this(target, target);
  }

  public RacingVersusRowButton_ViewBinding(RacingVersusRowButton target, View source) {
    this.target = target;

    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", EuroButton.class);
    target.iconLabel = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconLabel'", IconTextView.class);
    target.counterLabel = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counterLabel'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    RacingVersusRowButton target = this.target;
    // Setting target to null first makes a second unbind call throw instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;
    target.iconLabel = null;
    target.counterLabel = null;
  }
}
