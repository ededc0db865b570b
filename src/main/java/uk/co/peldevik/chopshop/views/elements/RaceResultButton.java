/*
 * Compound view that shows a race number, an icon and a background chosen from a neutral, win or
 * loss theme. The constructor inflates its layout into itself and then binds the label, icon and
 * container fields, so the setters can only be used once construction has finished.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RaceResultButton extends RelativeLayout {
  @BindView(R.id.label)
  protected EuroTextView label;
  @BindView(R.id.icon)
  protected ImageView icon;
  @BindView(R.id.container)
  protected View container;

  /**
   * Picks one of three background drawables in setBackgroundTheme.
   */
  public enum Theme {
    NEUTRAL,
    WIN,
    LOSS
  }

  public RaceResultButton(Context context) {
    this(context, null);
  }

  public RaceResultButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RaceResultButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Inflate the XML layout.
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflation must come before binding, because the bound views are looked up among the inflated
    // children.
    inflater.inflate(R.layout.raceresult_button, this);

    // Wire up butterknife.
    ButterKnife.bind(this);
  }

  public void setRaceNo(int raceNo) {
    label.setText(Integer.toString(raceNo));
  }

  public void setIconResource(int resId) {
    icon.setImageResource(resId);
  }

  /**
   * Sets the background on the inner container, not on this layout. A null theme throws in the
   * switch.
   */
  public void setBackgroundTheme(Theme theme) {
    int bg = 0;

    switch (theme) {
      case NEUTRAL:
        bg = R.drawable.race_results_button_background_neutral_state;
        break;
      case WIN:
        bg = R.drawable.race_results_button_background_win_state;
        break;
      case LOSS:
        bg = R.drawable.race_results_button_background_loss_state;
        break;
    }

    container.setBackgroundResource(bg);
  }
}
