/*
 * A composite view that inflates its own layout, binds the child views, and shows one season
 * reward: spec, model, engine name and image, an XP target, a tier badge, and a progress bar sized
 * by earned XP. Tier styling is applied once in the constructor from the rarvTier XML attribute,
 * and can be applied again later through setRewardTier. setReward fills in the per-reward data.
 * Both methods write to the bound fields, so binding has to finish before either one runs.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Locale;

import butterknife.BindView;
import butterknife.ButterKnife;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.SeasonRewardDefinition;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingActivityRewardView extends ConstraintLayout {

    @BindView(R.id.fadeLeft)
    View fadeLeftView;

    @BindView(R.id.fadeRight)
    View fadeRightView;

    @BindView(R.id.title)
    EuroTextView titleLabel;

    @BindView(R.id.specName)
    EuroTextView specLabel;

    @BindView(R.id.modelName)
    EuroTextView modelLabel;

    @BindView(R.id.engineName)
    EuroTextView engineLabel;

    @BindView(R.id.xpTarget)
    EuroTextView targetXpLabel;

    @BindView(R.id.targetLabel)
    EuroTextView targetStringLabel;

    @BindView(R.id.tierBadge)
    EuroTextView tierTagLabel;

    @BindView(R.id.image)
    ImageView imageView;

    /**
     * Its width is set as a fraction of its constraint span by setReward, not by its content.
     */
    @BindView(R.id.progressBar)
    View progressBarView;

    public RacingActivityRewardView(Context context) {
        this(context, null);
    }

    public RacingActivityRewardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RacingActivityRewardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated into this view as parent before binding, so every bound id can be
        // found among its children.
        LayoutInflater.from(context).inflate(R.layout.racing_activity_reward_view, this, true);

        // This must run before setRewardTier below, because that method writes to the bound
        // fields, which are null until binding is done.
        ButterKnife.bind(this);

        // Obtain the attribute values
        final TypedArray attributeValues = context
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.RacingActivityRewardView, 0, 0);

        // Read values
        try {
            // When the attribute is absent, tier 0 is used.
            final int rewardTier = attributeValues.getInt(R.styleable.RacingActivityRewardView_rarvTier, 0);
            setRewardTier(rewardTier);
        } finally {
            // Recycle the TypedArray, so the values can be reused
            attributeValues.recycle();
        }
    }

    /**
     * Fills the labels from the definition, sizes the progress bar by the currentXp to rewardXp
     * ratio, and picks the engine image by name.
     */
    public void setReward(SeasonRewardDefinition rewardDefinition) {
        targetXpLabel.setText(ChopshopUtils.number_format(rewardDefinition.rewardXp, true, 0));
        specLabel.setText(rewardDefinition.specName);
        modelLabel.setText(" - " + rewardDefinition.modelString);
        engineLabel.setText(rewardDefinition.engineString);
        // Gives a short badge such as "T4" for specTier 4.
        tierTagLabel.setText("T" + rewardDefinition.specTier);

        ChopshopUtils.applyColorsToTierBadge(tierTagLabel, rewardDefinition.specTier);

        // The float cast makes this a fractional division, for example 1500 / 2000 = 0.75.
        float progressValue = (float) rewardDefinition.currentXp / rewardDefinition.rewardXp;

        // The ratio is clamped to 0..1 because it is used as a width percentage, so 2500 / 2000 =
        // 1.25 becomes 1.0.
        if (progressValue > 1.0f) {
            progressValue = 1.0f;
        }

        if (progressValue < 0.0f) {
            progressValue = 0.0f;
        }

        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) progressBarView.getLayoutParams();
        layoutParams.matchConstraintPercentWidth = progressValue;
        // The modified params are set back on the view so the new percentage takes effect in
        // layout.
        progressBarView.setLayoutParams(layoutParams);

        // Looks up a drawable named from the abbreviation, so "V8" gives engine_v8. Locale.ROOT
        // keeps the lowercasing the same on every device locale. getIdentifier returns 0 when
        // there is no such drawable.
        int engineImageResource = getResources().getIdentifier("engine_" + rewardDefinition.engineAbbr.toLowerCase(Locale.ROOT), "drawable", getContext().getPackageName());

        if (engineImageResource == 0) {
            engineImageResource = R.drawable.engine_i4;
        }

        imageView.setImageResource(engineImageResource);
    }

    /**
     * Sets the title to "TIER n" and the target caption to "TIER n XP", for example "TIER 3" and
     * "TIER 3 XP".
     */
    public void setRewardTier(int rewardTier) {
        titleLabel.setText("TIER " + rewardTier);
        targetStringLabel.setText("TIER " + rewardTier + " XP");

        ChopshopUtils.applyColorsToTierViews(null, null, targetXpLabel, rewardTier);
        ChopshopUtils.applyColorsToTierViews(null, progressBarView, null, rewardTier);

        // The fade backgrounds are found by tier number, for example tier_fade_left_3. If no
        // drawable has that name, the id is 0 and setBackgroundResource(0) leaves the view with no
        // background.
        int fadeLeftResource = getResources().getIdentifier("tier_fade_left_" + rewardTier, "drawable", getContext().getPackageName());
        int fadeRightResource = getResources().getIdentifier("tier_fade_right_" + rewardTier, "drawable", getContext().getPackageName());

        fadeLeftView.setBackgroundResource(fadeLeftResource);
        fadeRightView.setBackgroundResource(fadeRightResource);
    }
}
