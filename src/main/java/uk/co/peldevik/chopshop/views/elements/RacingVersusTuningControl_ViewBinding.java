/*
 * Binds a RacingVersusTuningControl to its icon, title and four step buttons, and sends each
 * button's clicks to the matching click method on the control. Those methods turn a click into -2,
 * -1, +1, +2, or 0 when the button is already activated. The four button views are stored so
 * unbind can take their listeners off again. Binding must happen before the control uses these
 * fields, and after unbind they are null again.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingVersusTuningControl_ViewBinding implements Unbinder {
  private RacingVersusTuningControl target;

  /**
   * These mirror the target's four TabbedButton fields. Only unbind uses them, to remove listeners
   * that hold the control.
   */
  private View minusTwoButtonView;
  private View minusOneButtonView;
  private View plusOneButtonView;
  private View plusTwoButtonView;

  public RacingVersusTuningControl_ViewBinding(RacingVersusTuningControl target) {
    this(target, target);
  }

  public RacingVersusTuningControl_ViewBinding(final RacingVersusTuningControl target, View source) {
    this.target = target;

    View view;
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconImageView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    // The method name in this description appears in the exception thrown when the minusTwo id is
    // absent under source.
    view = Utils.findRequiredView(source, R.id.minusTwo, "field 'minusTwo' and method 'onMinusTwoButtonClicked'");
    target.minusTwo = Utils.castView(view, R.id.minusTwo, "field 'minusTwo'", TabbedButton.class);
    minusTwoButtonView = view;
    // A click here reaches onMinusTwoButtonClicked, which reports -2, or 0 if minusTwo is already
    // activated. Repeated taps within one debounce window count once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinusTwoButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.minusOne, "field 'minusOne' and method 'onMinusOneButtonClicked'");
    target.minusOne = Utils.castView(view, R.id.minusOne, "field 'minusOne'", TabbedButton.class);
    minusOneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinusOneButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.plusOne, "field 'plusOne' and method 'onPlusOneButtonClicked'");
    target.plusOne = Utils.castView(view, R.id.plusOne, "field 'plusOne'", TabbedButton.class);
    plusOneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlusOneButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.plusTwo, "field 'plusTwo' and method 'onPlusTwoButtonClicked'");
    target.plusTwo = Utils.castView(view, R.id.plusTwo, "field 'plusTwo'", TabbedButton.class);
    plusTwoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlusTwoButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RacingVersusTuningControl target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.titleLabel = null;
    target.minusTwo = null;
    target.minusOne = null;
    target.plusOne = null;
    target.plusTwo = null;

    // The views were saved separately from the target's fields, so their listeners can still be
    // removed after those fields are nulled.
    minusTwoButtonView.setOnClickListener(null);
    minusTwoButtonView = null;
    minusOneButtonView.setOnClickListener(null);
    minusOneButtonView = null;
    plusOneButtonView.setOnClickListener(null);
    plusOneButtonView = null;
    plusTwoButtonView.setOnClickListener(null);
    plusTwoButtonView = null;
  }
}
