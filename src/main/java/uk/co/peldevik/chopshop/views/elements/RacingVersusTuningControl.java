package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.ref.WeakReference;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * A control for tuning a single stat (Acceleration, Handling or Top Speed).
 * <p/>
 * The control is presented with 4 buttons that allow choosing -2, -1, +1, +2. Tapping the
 * currently activated button selects 0.
 */
@SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
public class RacingVersusTuningControl
    extends FrameLayout {
  // The delegate is held weakly.
  protected WeakReference<Delegate> delegate;

  @SuppressWarnings("UnusedDeclaration")
  @BindView(R.id.title)
  protected EuroTextView titleLabel;

  @BindView(R.id.icon)
  protected ImageView iconImageView;

  @BindView(R.id.minusTwo)
  protected TabbedButton minusTwo;

  @BindView(R.id.minusOne)
  protected TabbedButton minusOne;

  @BindView(R.id.plusOne)
  protected TabbedButton plusOne;

  @BindView(R.id.plusTwo)
  protected TabbedButton plusTwo;

  /**
   * Constructs a new instance of the control.
   *
   * @param context the context which the control should exist within, not null
   */
  public RacingVersusTuningControl(final Context context) {
    this(context, null);
  }

  /**
   * Constructs a new instance of the control.
   *
   * @param context      the context which the control should exist within, not null
   * @param attributeSet a set of attributes for configuring the control, nullable
   */
  public RacingVersusTuningControl(final Context context, final AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  /**
   * Constructs a new instance of the control.
   *
   * @param context      the context which the control should exist within, not null
   * @param attributeSet a set of attributes for configuring the control, nullable
   * @param defaultStyle the default style attribute passed to the superclass, 0 for none
   */
  public RacingVersusTuningControl(final Context context,
                                   final AttributeSet attributeSet, final int defaultStyle) {
    super(context, attributeSet, defaultStyle);

    // Inflating attaches the layout's views to this control. This must come before
    // ButterKnife.bind, which finds the views by id inside this control.
    LayoutInflater.from(context).inflate(R.layout.racing_versus_tuning_control, this, true);
    ButterKnife.bind(this);

    final ColorStateList negativeStateList = ContextCompat.getColorStateList(context,
        R.color.tuning_control_negative_state);
    final ColorStateList positiveStateList = ContextCompat.getColorStateList(context,
        R.color.tuning_control_positive_state);

    // The minus buttons take the negative colours and the plus buttons the positive ones. Each
    // state list picks its colour from the button's state.
    minusOne.label.setTextColor(negativeStateList);
    minusTwo.label.setTextColor(negativeStateList);
    plusOne.label.setTextColor(positiveStateList);
    plusTwo.label.setTextColor(positiveStateList);

    final Resources.Theme theme = context.getTheme();
    final int[] styleable = R.styleable.RacingVersusTuningControl;
    final TypedArray ta = theme.obtainStyledAttributes(attributeSet, styleable, 0, 0);
    try {
      final int attribute = ta.getInt(R.styleable.RacingVersusTuningControl_rvtcStat, 0);

      int titleId = 0;
      int iconId = 0;

      // 1 is acceleration, 2 is handling and 3 is top speed. With 0 (attribute absent) or any
      // other value, both ids stay 0 and the layout's own title and icon are left untouched.
      switch (attribute) {
        case 1:
          titleId = R.string.item_stat_acceleration;
          iconId = R.drawable.lineups_stat_acceleration_icon_small;
          break;
        case 2:
          titleId = R.string.item_stat_handling;
          iconId = R.drawable.lineups_stat_handling_icon_small;
          break;
        case 3:
          titleId = R.string.item_stat_topspeed;
          iconId = R.drawable.lineups_stat_speed_icon_small;
          break;
      }

      if (titleId != 0) {
        titleLabel.setText(titleId);
      }
      if (iconId != 0) {
        iconImageView.setImageResource(iconId);
      }
    } finally {
      // Recycling happens in finally so the TypedArray is released even if setting the title or
      // icon throws.
      ta.recycle();
    }
  }

  /**
   * Sets the delegate which is notified when a value is selected.
   *
   * @param delegate a suitable delegate
   */
  public void setDelegate(final Delegate delegate) {
    // The reference is weak, so the control never keeps the delegate alive. The caller must hold
    // its own reference, or callbacks stop once the delegate is collected.
    this.delegate = new WeakReference<>(delegate);
  }

  /**
   * Gets and returns the delegate.
   *
   * @return the delegate, or null if none has been set
   */
  protected Delegate getDelegate() {
    return (delegate != null) ? delegate.get() : null;
  }

  @OnClick(R.id.minusOne)
  protected void onMinusOneButtonClicked() {
    // Tapping the already activated button reports 0, which deselects. None of these handlers
    // changes the buttons' own state; that happens only through setValue.
    if (minusOne.isActivated()) {
      onValueChanged(0);
    } else {
      onValueChanged(-1);
    }
  }

  @OnClick(R.id.minusTwo)
  protected void onMinusTwoButtonClicked() {
    if (minusTwo.isActivated()) {
      onValueChanged(0);
    } else {
      onValueChanged(-2);
    }
  }

  @OnClick(R.id.plusOne)
  protected void onPlusOneButtonClicked() {
    if (plusOne.isActivated()) {
      onValueChanged(0);
    } else {
      onValueChanged(1);
    }
  }

  @OnClick(R.id.plusTwo)
  protected void onPlusTwoButtonClicked() {
    if (plusTwo.isActivated()) {
      onValueChanged(0);
    } else {
      onValueChanged(2);
    }
  }

  /**
   * Forwards the selected value to the delegate, if one is set.
   *
   * @param value the value to pass to the delegate
   */
  protected void onValueChanged(final int value) {
    final Delegate delegate = getDelegate();

    if (delegate != null) {
      delegate.tuningControlDidSelectValue(this, value);
    }
  }

  /**
   * Sets the value of the Tuning Control. The button matching -2, -1, 1 or 2 is activated; any
   * other value, such as 0, leaves none of the buttons activated.
   *
   * @param value the new value
   */
  public void setValue(int value) {
    // Each comparison is independent, so at most one button is ever activated.
    minusTwo.setActivated(value == -2);
    minusOne.setActivated(value == -1);
    plusOne.setActivated(value == 1);
    plusTwo.setActivated(value == 2);
  }

  /**
   * Defines an object suitable as a delegate for the tuning control.
   */
  public interface Delegate {
    /**
     * Called when a value has been selected on the control.
     *
     * @param tuningControl the control which triggered the value change
     * @param newValue      the new value of the control
     */
    void tuningControlDidSelectValue(RacingVersusTuningControl tuningControl, int newValue);
  }
}
