/*
 * A bar that shows a race day's weather and focus. setFocus turns the two enum values into label
 * strings, icons from RaceDay helpers, and a left-to-right tinted gradient chosen by weather. The
 * constructor inflates the layout and binds the views first, then makes the whole bar clickable. A
 * click opens a dialog with the tutorial text.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;

public class RacingFocusBar extends ConstraintLayout {

    @BindView(R.id.gradientView)
    protected View gradientView;

    @BindView(R.id.weatherIcon)
    protected ImageView weatherIcon;

    @BindView(R.id.trackIcon)
    protected ImageView trackIcon;

    @BindView(R.id.condition)
    protected EuroTextView weatherLabel;

    @BindView(R.id.track)
    protected EuroTextView focusLabel;

    public RacingFocusBar(Context context) {
        this(context, null);
    }

    public RacingFocusBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RacingFocusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.racing_focus_bar, this, true);

        ButterKnife.bind(this);

        // The context is checked again on each click before the dialog is built. The tutorial
        // string is parsed as HTML, so its markup is rendered and not shown as raw tags.
        setOnClickListener((v) -> {
            Context c = getContext();

            if (c != null) {
                new MaterialDialog.Builder(c)
                        .content(Html.fromHtml(c.getString(R.string.racing_focus_bar_tutorial)))
                        .typeface(FontCache.getFont(c, "fonts/Aero Matics Bold.ttf"), FontCache.getFont(c,"fonts/Aero Matics Regular.ttf"))
                        .contentColor(ContextCompat.getColor(c,R.color.mutedGrey))
                        .backgroundColor(ContextCompat.getColor(c,R.color.dialogBackgroundGrey))
                        .show();
            }
        });
    }

    /**
     * Builds a new two-stop gradient running from leftColor on the left to rightColor on the
     * right, and replaces the gradient view's background with it.
     */
    protected void setColors(int leftColor, int rightColor) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{leftColor, rightColor});
        gradientView.setBackground(gradient);
    }

    /**
     * Both switches run on enum values, so a null weather or focus throws a NullPointerException.
     * A value matched by no case leaves its text and colours at 0.
     */
    public void setFocus(RaceDay.Weather weather, RaceDay.Focus focus) {
        int weatherText = 0;
        int focusText = 0;
        int startColor = 0;
        int endColor = 0;
        int weatherDrawable = RaceDay.getWeatherDrawableResource(weather);
        int focusDrawable = RaceDay.getFocusDrawableResource(focus, false);

        switch (weather) {
            case CLOUDY:
                weatherText = R.string.raceday_weather_cloudy;
                // Colours are ARGB. Each weather fades from alpha 0x64 (100 of 255) to fully
                // transparent in the same RGB, so the tint is strongest at the left edge.
                startColor = 0x64CCCCCC;
                endColor = 0x00CCCCCC;
                break;

            case RAINY:
                weatherText = R.string.raceday_weather_rainy;
                startColor = 0x640000FF;
                endColor = 0x000000FF;
                break;

            case SUNNY:
                weatherText = R.string.raceday_weather_sunny;
                startColor = 0x64FFFF00;
                endColor = 0x00FFFF00;
                break;

            case MIXED:
                weatherText = R.string.raceday_weather_mixed;
                startColor = 0x64E6E6E6;
                endColor = 0x00E6E6E6;
                break;

            case SHOWERS:
                weatherText = R.string.raceday_weather_showers;
                startColor = 0x6433FFFF;
                endColor = 0x0033FFFF;
                break;
        }

        switch (focus) {
            case RALLY:
                focusText = R.string.raceday_focus_rally;
                break;

            case SPEED:
                focusText = R.string.raceday_focus_speed;
                break;

            case HANDLING:
                focusText = R.string.raceday_focus_handling;
                break;

            case ACCELERATION:
                focusText = R.string.raceday_focus_acceleration;
                break;

            case NONE:
                focusText = R.string.raceday_focus_none;
                break;
        }

        // If the weather matched no case, both colours are 0, which gives a fully transparent
        // gradient.
        setColors(startColor, endColor);

        weatherLabel.setText(weatherText);
        focusLabel.setText(focusText);

        weatherIcon.setImageResource(weatherDrawable);
        trackIcon.setImageResource(focusDrawable);
    }
}
