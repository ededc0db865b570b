/*
 * Shows one tutorial step as a title, subtitle and icon, inflated from its own layout into a
 * vertical LinearLayout. The step comes from the gltsvStep layout attribute, and configure picks
 * the step's texts and its pair of complete and incomplete icons. setComplete then switches
 * between those icons and strikes the title through when the step is done.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class GarageListTutorialStepView extends LinearLayout {

    @BindView(R.id.title)    protected EuroTextView titleLabel;
    @BindView(R.id.icon)     protected ImageView iconImageView;
    @BindView(R.id.subtitle) protected EuroTextView subtitleLabel;

    /**
     * Drawable resource ids chosen by configure; both stay 0 when no step is configured.
     */
    private int iconComplete;
    private int iconIncomplete;

    public GarageListTutorialStepView(Context context) {
        this(context, null);
    }

    public GarageListTutorialStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarageListTutorialStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Setup and inflate
        setOrientation(VERTICAL);

        // Children must be inflated and attached before binding, or the bound fields would have no
        // views to find.
        LayoutInflater.from(context).inflate(R.layout.garage_list_tutorial_step, this, true);
        ButterKnife.bind(this);

        // Load attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GarageListTutorialStepView, defStyle, 0);

        try {
            // The attribute holds a TutorialStep ordinal. If it is missing or -1, the view is left
            // unconfigured with both icon ids at 0. An out-of-range ordinal throws
            // ArrayIndexOutOfBoundsException.
            if (typedArray.hasValue(R.styleable.GarageListTutorialStepView_gltsvStep)) {
                int stepIndex = typedArray.getInt(R.styleable.GarageListTutorialStepView_gltsvStep, -1);

                if (stepIndex != -1) {
                    TutorialState.TutorialStep tutorialStep = TutorialState.TutorialStep.values()[stepIndex];
                    configure(tutorialStep);
                }
            }
        } finally {
            // Recycled in finally so the styled attributes are released even when the ordinal
            // lookup throws.
            typedArray.recycle();
        }
    }

    private void configure(TutorialState.TutorialStep step) {
        // A step matching none of the cases keeps the texts from the layout and leaves both icon
        // ids unchanged.
        switch (step) {
            case CAPTURE_VEHICLE:
                titleLabel.setText(R.string.first_steps_tutorial_capture_vehicle_title);
                subtitleLabel.setText(R.string.first_steps_tutorial_capture_vehicle_subtitle);
                iconIncomplete = R.drawable.tutorial_capture_icon;
                iconComplete = R.drawable.tutorial_capture_icon_on;
                break;

            case VALUE_VEHICLE:
                titleLabel.setText(R.string.first_steps_tutorial_value_vehicle_title);
                subtitleLabel.setText(R.string.first_steps_tutorial_value_vehicle_subtitle);
                iconIncomplete = R.drawable.tutorial_dealership_icon;
                iconComplete = R.drawable.tutorial_dealership_icon_on;
                break;

            case MATCHMAKING_RACE:
                titleLabel.setText(R.string.first_steps_tutorial_matchmaking_race_title);
                subtitleLabel.setText(R.string.first_steps_tutorial_matchmaking_race_subtitle);
                iconIncomplete = R.drawable.tutorial_racing_icon;
                iconComplete = R.drawable.tutorial_racing_icon_on;
                break;

            case RACING_REP_TARGET:
                titleLabel.setText(R.string.first_steps_tutorial_racing_rep_title);
                subtitleLabel.setText(R.string.first_steps_tutorial_racing_rep_subtitle);
                // Reuses the racing icons of MATCHMAKING_RACE, so these two steps differ only in
                // their texts.
                iconIncomplete = R.drawable.tutorial_racing_icon;
                iconComplete = R.drawable.tutorial_racing_icon_on;
                break;
        }

        // The complete icon shows until setComplete is first called.
        iconImageView.setImageResource(iconComplete);
    }

    /**
     * Only the strike-through bit changes and other paint flags are kept: flags of 1 become 1 | 16
     * = 17 when complete, and 17 & ~16 = 1 when not.
     */
    public void setComplete(boolean isComplete) {
        iconImageView.setImageResource(isComplete ? iconComplete : iconIncomplete);

        if (isComplete) {
            titleLabel.setPaintFlags(titleLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            titleLabel.setPaintFlags(titleLabel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

}
