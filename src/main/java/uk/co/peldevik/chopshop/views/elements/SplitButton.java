/*
 * Builds one half of a split button from an inflated layout and XML attributes. The attributes set
 * the label text and size, the side, whether a light and an outer arrow show, and the starting
 * activated state. The side chooses the background of the inflated root and, when the arrow is on,
 * the edge the arrow aligns to. Clicks are routed to the inflated root rather than to this layout.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.HashMap;
import java.util.Map;

import uk.co.peldevik.chopshop.R;

/**
 * A button forming the left or right half of a split button, with an optional light and an
 * optional arrow on its outer side.
 */

public class SplitButton extends RelativeLayout {

  @SuppressWarnings("UnusedDeclaration")
  @BindView(R.id.splitButtonText)
  protected TextView textView;

  /**
   * Maps the integer sbSide attribute to a side, with 1 as LEFT and 2 as RIGHT. The static block
   * fills the lookup map once from values().
   */
  private enum ButtonSide {
    LEFT(1),
    RIGHT(2);

    private int sideNo;
    private static Map<Integer, ButtonSide> map = new HashMap<>();

    static {
      for(ButtonSide side: ButtonSide.values()) {
        map.put(side.sideNo, side);
      }
    }

    ButtonSide(int sideNo) {
      this.sideNo = sideNo;
    }

    /**
     * This overloads the enum's built-in valueOf(String). Any number other than 1 or 2 has no map
     * entry and yields null.
     */
    public static ButtonSide valueOf(int sideNo) {
      return map.get(sideNo);
    }
  }

  public SplitButton(Context context) {
    this(context, null);
  }

  public SplitButton(Context context, AttributeSet attributes) {
    this(context, attributes, 0);
  }

  public SplitButton(Context context, AttributeSet attributes, int defaultStyle) {
    super(context, attributes, defaultStyle);

    // With a non-null root, this inflate attaches the layout, so its root becomes child 0. The
    // background, click forwarding and arrow placement all rely on that.
    LayoutInflater.from(context).inflate(R.layout.splitbutton, this);
    ButterKnife.bind(this);

    final Resources.Theme theme = context.getTheme();
    final int[] styleable = R.styleable.SplitButton;
    final TypedArray ta = theme.obtainStyledAttributes(attributes, styleable, 0, 0);
    try {
      // Missing text shows "No Title".
      String text = ta.getString(R.styleable.SplitButton_sbText);
      if (text == null) {
        text = "No Title";
      }
      // getTextSize is already in pixels, so the default keeps the current size. The value is
      // applied below with COMPLEX_UNIT_PX to avoid scaling twice: for example, 16sp at a scale of
      // 2 is read as 32 and set as 32 px.
      int textDimension = ta.getDimensionPixelSize(R.styleable.SplitButton_sbTextSize, (int) textView.getTextSize());

      // When sbSide is absent, the side falls back to 1, which is LEFT.
      ButtonSide buttonSide = ButtonSide.valueOf(ta.getInt(R.styleable.SplitButton_sbSide, ButtonSide.LEFT.sideNo));

      boolean activeLight = ta.getBoolean(R.styleable.SplitButton_sbShowLight, true);
      boolean activeArrow = ta.getBoolean(R.styleable.SplitButton_sbShowArrow, false);

      if (!activeLight) {
        findViewById(R.id.splitButtonLight).setVisibility(GONE);
      }

      switch (buttonSide) {
        case LEFT:
          getChildAt(0).setBackgroundResource(R.drawable.splitbutton_left_state);
          break;
        case RIGHT:
          getChildAt(0).setBackgroundResource(R.drawable.splitbutton_right_state);
          break;
      }

      if (activeArrow) {
        ImageView arrow = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This is 5dp in pixels, for example 15 at density 3. It is the left margin for LEFT and
        // the right margin for RIGHT, so the arrow sits the same distance in from either outer
        // edge.
        int leftMargin = (int) DimensionHelper.dpToPx(getContext(), 5.0F);

        switch (buttonSide) {
          case LEFT:
            params.addRule(ALIGN_PARENT_LEFT);
            params.setMargins(leftMargin, 0, 0, 0);
            arrow.setImageResource(R.drawable.dotarrow_left);
            break;
          case RIGHT:
            params.addRule(ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, leftMargin, 0);
            arrow.setImageResource(R.drawable.dotarrow_right);
            break;
        }
        params.addRule(CENTER_VERTICAL);
        arrow.setLayoutParams(params);
        // The arrow is added after the inflated root, so child 0 is unchanged.
        addView(arrow);
      }

      boolean activated = ta.getBoolean(R.styleable.SplitButton_sbActivated, false);

      // A ViewGroup passes its activated state down to its children, so the state-list backgrounds
      // can show it.
      setActivated(activated);

      textView.setText(text);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimension);

    } finally {
      ta.recycle();
    }
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    // The listener goes to child 0 rather than this layout, so taps on the inflated content reach
    // it.
    getChildAt(0).setOnClickListener(listener);
  }

  public void setTextColor(int color) {
    textView.setTextColor(color);
  }
  
  public void setTextSize(float size) {
    // This uses TextView's default unit, sp, unlike the pixel size set from sbTextSize.
    textView.setTextSize(size);
  }

  public void setAllCaps(boolean allCaps) {
    textView.setAllCaps(allCaps);
  }
}
