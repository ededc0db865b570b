/*
 * A ConstraintLayout row that shows one past race for a sponsor tier. The constructor inflates the
 * layout, binds the child views and then styles the row once as a win or a loss from an XML
 * attribute. Each call to receive fills in the rank, name, money change, skill level, date and
 * avatar, but leaves the win or loss styling alone. A row can be given new data many times, and
 * each call overwrites the last, so a reused row never keeps a stale avatar or skill color.
 */
package uk.co.peldevik.chopshop.fragments.racing.sponsors.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.text.DateFormat;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * Used twice by RacingSponsorTierView, once as its last-win row and once as its last-loss row,
 * with the attribute in XML choosing which styling each one gets.
 */
public class RacingSponsorTierActivityRow extends ConstraintLayout {

    @BindView(R.id.title) protected EuroTextView titleLabel;
    @BindView(R.id.gradientLine) protected ImageView gradientLine;
    @BindView(R.id.rank) protected EuroTextView rankLabel;
    @BindView(R.id.name) protected EuroTextView nameLabel;
    @BindView(R.id.skillLabel) protected EuroTextView skillLabel;
    @BindView(R.id.timeLabel) protected EuroTextView timeLabel;
    @BindView(R.id.moneyLabel) protected EuroTextView moneyLabel;
    @BindView(R.id.imageView) protected ImageView avatarImageView;

    public RacingSponsorTierActivityRow(@NonNull Context context) {
        this(context, null);
    }

    public RacingSponsorTierActivityRow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RacingSponsorTierActivityRow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflate the layout and bind it
        LayoutInflater.from(context).inflate(R.layout.racing_sponsor_activity_row, this);
        // Binding has to come after inflation, because the views it looks up by id only exist once
        // the layout has been added as children.
        ButterKnife.bind(this);

        // Attributes
        Resources.Theme theme = context.getTheme();
        // A row built from code gets null attrs through the shorter constructors, so the attribute
        // is missing and the default below applies.
        TypedArray properties = theme.obtainStyledAttributes(attrs, R.styleable.RacingSponsorTierActivityRow, 0, 0);
        try {
            // A row without the attribute defaults to 1 and is styled as a win, and any value
            // other than 1 gets loss styling.
            int type = properties.getInt(R.styleable.RacingSponsorTierActivityRow_rstarType, 1);
            boolean isWin = type == 1;

            titleLabel.setText(isWin ? "LAST WIN" : "LAST LOSS");
            titleLabel.setTextColor(isWin ? 0xFF22E56D : 0xFFE53622);
            gradientLine.setImageResource(isWin ? R.drawable.sponsors_green_gradient : R.drawable.sponsors_red_gradient);
            moneyLabel.setTextColor(isWin ? 0xFF22E56D : 0xFFE53622);
        } finally {
            // The recycle sits in finally so the TypedArray is handed back even if one of the
            // setters throws.
            properties.recycle();
        }
    }

    /**
     * Null data returns early and leaves the row showing whatever it was last given. A non-null
     * model must have a non-null eventDate and avatarUrl, because both are dereferenced below.
     */
    public void receive(RaceHistory5v5Model data) {
        if (data == null) return;

        rankLabel.setText(data.rank);
        nameLabel.setText(data.charName);
        // Adds a pound sign in front of ChopshopUtils.number_format's result. The tier view calls
        // the same helper but passes 1 as the last argument instead of 0.
        moneyLabel.setText("£"+ChopshopUtils.number_format(data.moneyChange, true, 0));

        // Skill level
        String skillLevel;
        // Only 2 and 1 have their own text and color. Every other value, whether 0, negative or
        // above 2, takes the level-0 text and color.
        if(data.skillLevel == 2) {
            skillLevel = getResources().getString(R.string.racing_skill_level_2);
            skillLabel.setTextColor((0xFFFF002B));
        } else if(data.skillLevel == 1) {
            skillLevel = getResources().getString(R.string.racing_skill_level_1);
            skillLabel.setTextColor((0xFFFFBF00));
        } else {
            skillLevel = getResources().getString(R.string.racing_skill_level_0);
            skillLabel.setTextColor((0xFF00ff00));
        }
        // The chosen level name becomes the single argument of the race_matchmaking_skill format
        // string, so the label shows that wrapper text around it.
        skillLevel = getResources().getString(R.string.race_matchmaking_skill, skillLevel);
        skillLabel.setText(skillLevel);

        // Date
        String dateString;
        // DateUtils.isToday checks against the device's current day. A race from earlier today
        // shows only a short time, and a race from yesterday or earlier shows a medium date in the
        // default locale.
        if(DateUtils.isToday(data.eventDate.getTime())) {
            dateString = DateFormat.getTimeInstance(DateFormat.SHORT).format(data.eventDate);
        } else {
            dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(data.eventDate);
        }
        timeLabel.setText(dateString);

        // Avatar
        if (data.avatarUrl.length() > 0) {
            // Asks for an avatar 70dp wide, converted to pixels. On a screen with density 2.0 that
            // gives 140, and that number is passed into the avatar URL.
            int size = (int) DimensionHelper.dpToPx(getContext(), 70);
            // Stops Glide decoding this image into a hardware bitmap.
            RequestOptions requestOptions = new RequestOptions().disallowHardwareConfig();
            String url = ProfilesService.getAbsoluteAvatarUrl(data.avatarUrl, size);

            Glide.with(getContext())
                    .load(url)
                    .apply(requestOptions)
                    .into(avatarImageView);
        } else {
            // The placeholder goes through Glide as well, so it replaces any URL load still
            // running on this ImageView from an earlier receive.
            Glide.with(getContext()).load(R.drawable.profile_avatar_placeholder).into(avatarImageView);
        }
    }

}
