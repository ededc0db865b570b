/*
 * A tile for one track that shows a numbered track label, a decorative background image and a
 * track icon. The constructor inflates and binds the views, outlines the label text, and on
 * screens at least 450dp wide detaches the icon's left constraint. setTrack picks the label text,
 * icon and background from the track value. setIsBlocked greys the background out or restores its
 * colours.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingImageButton extends ConstraintLayout {

    @BindView(R.id.label)
    protected EuroTextView label;

    @BindView(R.id.backgroundProvider)
    protected ImageView backgroundImageView;

    @BindView(R.id.trackIcon)
    protected ImageView trackIconImageView;

    public RacingImageButton(Context context) {
        this(context, null);
    }

    public RacingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RacingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.racing_versus_imagebutton, this, true);

        ButterKnife.bind(this);

        // Outlines the label with a 4dp stroke converted to pixels. 0x80000000 is black at alpha
        // 0x80 (128 of 255), roughly half opacity.
        label.setStrokeWidth(DimensionHelper.dpToPx(context, 4));
        label.setStrokeColor(0x80000000);

        DisplayMetrics displayMetrics =  context.getResources().getDisplayMetrics();
        // Converts the width to dp. For example, 1080 px at density 2.625 is about 411dp and keeps
        // the default layout, while 1440 px at density 3 is 480dp and takes the branch below.
        float screenWidth = displayMetrics.widthPixels / displayMetrics.density;

        if (screenWidth >= 450.0f) {
            ConstraintLayout.LayoutParams ll = (LayoutParams) trackIconImageView.getLayoutParams();
            // With the left constraint unset, the icon is held only from its right side. The
            // margins keep only the existing right margin.
            ll.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            ll.setMargins(0, 0, ll.rightMargin, 0);
            trackIconImageView.setLayoutParams(ll);
        }
    }

    public void setIsBlocked(boolean blocked) {
        if (blocked) {
            // Black & White filter
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 removes all colour, so the background renders in greyscale.
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

            backgroundImageView.setColorFilter(filter);
        } else {
            // A null filter restores the image's own colours.
            backgroundImageView.setColorFilter(null);
        }
    }

    public void setTrack(int trackNumber, RaceDay.Track track) {
        // Formats the label from the track number and the track's name.
        label.setText(getResources().getString(R.string.racing_versus_track_name, trackNumber, RaceDay.getTrackName(getContext(), track, false)));
        // Always uses the yellow-themed icon variant.
        int icon = RaceDay.getTrackDrawableResource(track, RaceDay.TrackTheme.YELLOW, true);
        int background;

        switch (track) {
            case BYPASS_LOOP:
                background = R.drawable.racing_track_decor_bypass_loop;
                break;
            case HIGH_SPEED_BOWL:
                background = R.drawable.racing_track_decor_high_speed_bowl;
                break;
            case DIRT_TRACK:
                background = R.drawable.racing_track_decor_dirt_track;
                break;
            case CITY_BLOCKS:
                background = R.drawable.racing_track_decor_city_blocks;
                break;
            case EIGHTH_DRAG:
                background = R.drawable.racing_track_decor_eighth_drag;
                break;
            case CITY_STREETS:
                background = R.drawable.racing_track_decor_city_streets;
                break;
            case FAST_CIRCUIT:
                background = R.drawable.racing_track_decor_fast_circuit;
                break;
            case QUARTER_DRAG:
                background = R.drawable.racing_track_decor_quarter_drag;
                break;
            case COASTAL_ROUTE:
                background = R.drawable.racing_track_decor_coastal_route;
                break;
            case COUNTRY_ROADS:
                background = R.drawable.racing_track_decor_country_roads;
                break;
            case TWISTY_CIRCUIT:
                background = R.drawable.racing_track_decor_twisty_circuit;
                break;
            case INTERCHANGE_ROUTE:
                background = R.drawable.racing_track_decor_interchange_route;
                break;
            case RALLYCROSS_CIRCUIT:
                background = R.drawable.racing_track_decor_rallycross_circuit;
                break;
            // Any track not listed above gets the placeholder background.
            default:
                background = R.drawable.placeholder;
                break;
        }

        backgroundImageView.setImageResource(background);
        trackIconImageView.setImageResource(icon);
    }
}
