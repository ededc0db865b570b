/*
 * Renders one finished race between "self" and "other" as a row. A DataModel is filled from a JSON
 * object by fromServer or receiveJsonStore, and getJsonStore writes it back with the same keys.
 * setData then pushes the model into the views that ButterKnife bound in the constructor. It first
 * fills the race number, track name and weather, and rebuilds the listener that opens a dialog
 * describing the track. It then lets setRaceResults pick one display case from the two tactics.
 * Only the case where neither side blocked or denied the other outright shows both times, the
 * margin, a win- or loss-themed track icon and an optional tinted background.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconTextView;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;

public class RacingVersusResultRow extends ConstraintLayout {

    /*****************
     ** Inner Types **
     *****************/

    public static class DataModel implements PersistableState {
        /**
         * Shown as "<raceNo>/5", e.g. 3 gives "3/5".
         */
        public int         raceNo;
        public RaceDay.Track     track;
        public RaceDay.Weather   weather;
        public RaceDay.RaceTactic selfTactic;
        public RaceDay.RaceTactic otherTactic;
        /**
         * Only matters when the result area is shown, where it tints the background according to
         * isWin.
         */
        public boolean     isSignificant;
        public String      selfTime;
        public String      otherTime;
        /**
         * Drives self's time colour, the track icon theme and the background tint in the normal
         * result case.
         */
        public boolean     isWin;
        /**
         * Stored under the JSON key self_margin and shown in parentheses before selfTime.
         */
        public String      marginTime;

        /**
         * Reads the same keys getJsonStore writes. A missing key or a wrongly typed value surfaces
         * as JSONException, while an enum string that matches no constant makes valueOf throw
         * IllegalArgumentException.
         */
        public static DataModel fromServer(JSONObject serverObject) throws JSONException {
            DataModel model = new DataModel();
            model.receiveJsonStore(serverObject);
            return model;
        }

        @Override
        public JSONObject getJsonStore() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("race_no", this.raceNo);
            object.put("track", this.track.name());
            object.put("weather", this.weather.name());
            object.put("self_tactic", this.selfTactic.name());
            object.put("other_tactic", this.otherTactic.name());
            object.put("is_significant", this.isSignificant);
            object.put("self_time_str", this.selfTime);
            object.put("other_time_str", this.otherTime);
            object.put("is_win", this.isWin);
            object.put("self_margin", this.marginTime);
            return object;
        }

        @Override
        public void receiveJsonStore(JSONObject jsonObject) throws JSONException {
            this.raceNo = jsonObject.getInt("race_no");
            // Names are upper-cased with Locale.ROOT, so "rainy" and "RAINY" both match, and the
            // case mapping does not depend on the device language (e.g. the Turkish dotted i).
            this.track = RaceDay.Track.valueOf(jsonObject.getString("track").toUpperCase(Locale.ROOT));
            this.weather = RaceDay.Weather.valueOf(jsonObject.getString("weather").toUpperCase(Locale.ROOT));
            this.selfTactic = RaceDay.RaceTactic.valueOf(jsonObject.getString("self_tactic").toUpperCase(Locale.ROOT));
            this.otherTactic = RaceDay.RaceTactic.valueOf(jsonObject.getString("other_tactic").toUpperCase(Locale.ROOT));
            this.isSignificant = jsonObject.getBoolean("is_significant");
            this.selfTime = jsonObject.getString("self_time_str");
            this.otherTime = jsonObject.getString("other_time_str");
            this.isWin = jsonObject.getBoolean("is_win");
            this.marginTime = jsonObject.getString("self_margin");
        }
    }

    /************************
     ** Instance User Data **
     ************************/

    private float smallIconTextSize = 10;
    /**
     * Both sizes start as dp and are replaced with pixel values in the constructor. setRaceResults
     * applies them with COMPLEX_UNIT_PX, so they must not be converted again.
     */
    private float largeIconTextSize = 15;
    /**
     * Rebuilt by every setRaceDetails call so the dialog always shows the latest track; it stays
     * null until setData has run.
     */
    private View.OnClickListener trackDetailsProviderListener;

    /**********************
     ** Instance Methods **
     **********************/

    public RacingVersusResultRow(final @NonNull Context context) {
        this(context, null);
    }

    public RacingVersusResultRow(final @NonNull Context context,
                                 final @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initialisers run after super returns, so the dp defaults above already hold when the
     * body converts them.
     */
    public RacingVersusResultRow(final @NonNull Context context,
                                 final @Nullable AttributeSet attrs,
                                 final @StyleRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the layout's children directly to this view. This must come before
        // ButterKnife.bind, which looks those children up by id.
        inflater.inflate(R.layout.racing_versus_results_row, this, true);

        // Turns the 10 and 15 dp defaults into pixels for the current screen density.
        smallIconTextSize = DimensionHelper.dpToPx(context, smallIconTextSize);
        largeIconTextSize = DimensionHelper.dpToPx(context, largeIconTextSize);

        // Fills the @BindView fields and hooks onTrackInfoProviderClicked to the title and track
        // icon.
        ButterKnife.bind(this);
    }

    /**
     * Header details come first so the track-info listener exists before any result styling.
     * Calling this again with another model restyles the same row.
     */
    public void setData(final @NonNull DataModel dataModel) {
        setRaceDetails(dataModel.raceNo, dataModel.track, dataModel.weather);
        setRaceResults(dataModel);
    }

    private void setRaceDetails(final int raceNo,
                                final @NonNull RaceDay.Track track,
                                final @NonNull RaceDay.Weather weather) {
        final Context context = getContext();
        // With no context nothing is updated, including the dialog listener, which keeps whatever
        // value it held before.
        if (context == null) {
            return;
        }

        final Resources resources = context.getResources();

        // Locale.US keeps the digits in ASCII whatever the device locale.
        counterLabel.setText(String.format(Locale.US, "%d/5", raceNo));
        titleLabel.setText(RaceDay.getTrackName(context, track, true));
        // Only RAINY counts as wet; every other weather value shows "Dry".
        conditionLabel.setText((weather == RaceDay.Weather.RAINY) ? "Wet" : "Dry");

        // Captures context, resources and track, so each tap builds a fresh dialog from this
        // track's description string, parsed as HTML.
        trackDetailsProviderListener = new OnClickListener() {
            @Override
            public void onClick(final View view) {
                new MaterialDialog.Builder(context)
                        .content(Html.fromHtml(resources.getString(track.getDescriptionStringRes())))
                        .typeface(FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"), FontCache.getFont(context, "fonts/Aero Matics Regular.ttf"))
                        .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
                        .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
                        .show();
            }
        };
    }

    /**
     * Shared by the title and the track icon. setData must have run first, because the tap is
     * forwarded to the listener it creates.
     */
    @OnClick({ R.id.title, R.id.trackIcon })
    protected void onTrackInfoProviderClicked(final @NonNull View view) {
        trackDetailsProviderListener.onClick(view);
    }

    /**
     * Picks exactly one display case, testing in this order: both blocked, self blocked, other
     * blocked, both denied, self denied, other denied, and otherwise the normal result. Because of
     * that order, later tests only need to rule out ALLOW. For example, self DENY with other ALLOW
     * skips every deny branch and lands in the normal case with both times shown. Every branch
     * sets the visibility of all four time and icon labels, so a reused row keeps no visibility
     * from an earlier model.
     */
    private void setRaceResults(final DataModel model) {
        // Set only by the final branch; it selects the themed track icon and the tint below.
        boolean configureResultArea = false;

        // Neither side raced, so both times are hidden and each side gets a large ban icon.
        if (model.selfTactic == RaceDay.RaceTactic.BLOCK && model.otherTactic == RaceDay.RaceTactic.BLOCK) {
            selfTimeLabel.setVisibility(GONE);
            otherTimeLabel.setVisibility(GONE);

            selfIconLabel.setText("{fa-ban}");
            selfIconLabel.setVisibility(VISIBLE);
            selfIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeIconTextSize);

            otherIconLabel.setText("{fa-ban}");
            otherIconLabel.setVisibility(VISIBLE);
            otherIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeIconTextSize);

            selfIconLabel.setTextColor(0xffE53622);
            otherIconLabel.setTextColor(0xffE53622);
        } else if (model.selfTactic == RaceDay.RaceTactic.BLOCK) {
            selfTimeLabel.setVisibility(GONE);

            selfIconLabel.setText("{fa-ban}");
            selfIconLabel.setTextColor(0xffE53622);
            selfIconLabel.setVisibility(VISIBLE);
            selfIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeIconTextSize);

            otherTimeLabel.setText("Blocked");
            otherTimeLabel.setTextColor(0xffEAEAEA);
            otherTimeLabel.setVisibility(VISIBLE);

            otherIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);

            if (model.otherTactic != RaceDay.RaceTactic.NONE) {
                if (model.otherTactic == RaceDay.RaceTactic.ALLOW) {
                    otherIconLabel.setText("{fa-thumbs-up}");
                    otherIconLabel.setTextColor(0x40339123);
                } else if (model.otherTactic == RaceDay.RaceTactic.DENY) {
                    otherIconLabel.setText("{fa-thumbs-down}");
                    otherIconLabel.setTextColor(0x40E53622);
                }

                otherIconLabel.setVisibility(VISIBLE);
            } else {
                otherIconLabel.setVisibility(GONE);
            }
        } else if (model.otherTactic == RaceDay.RaceTactic.BLOCK) {
            otherTimeLabel.setVisibility(GONE);

            otherIconLabel.setText("{fa-ban}");
            otherIconLabel.setTextColor(0xffE53622);
            otherIconLabel.setVisibility(VISIBLE);
            otherIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeIconTextSize);

            selfTimeLabel.setText("Blocked");
            selfTimeLabel.setTextColor(0xffEAEAEA);
            selfTimeLabel.setVisibility(VISIBLE);

            selfIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);

            if (model.selfTactic != RaceDay.RaceTactic.NONE) {
                if (model.selfTactic == RaceDay.RaceTactic.ALLOW) {
                    selfIconLabel.setText("{fa-thumbs-up}");
                    selfIconLabel.setTextColor(0x4022E56D);
                } else if (model.selfTactic == RaceDay.RaceTactic.DENY) {
                    selfIconLabel.setText("{fa-thumbs-down}");
                    selfIconLabel.setTextColor(0x40E53622);
                }

                selfIconLabel.setVisibility(VISIBLE);
            } else {
                selfIconLabel.setVisibility(GONE);
            }
        } else if (model.selfTactic == RaceDay.RaceTactic.DENY && model.otherTactic == RaceDay.RaceTactic.DENY) {
            selfTimeLabel.setVisibility(GONE);
            otherTimeLabel.setVisibility(GONE);

            selfIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);
            otherIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);

            selfIconLabel.setText("{fa-thumbs-down}");
            otherIconLabel.setText("{fa-thumbs-down}");
            selfIconLabel.setVisibility(VISIBLE);
            otherIconLabel.setVisibility(VISIBLE);

            selfIconLabel.setTextColor(0xffE53622);
            otherIconLabel.setTextColor(0xffE53622);
        } else if (model.selfTactic == RaceDay.RaceTactic.DENY && model.otherTactic != RaceDay.RaceTactic.ALLOW) {
            selfTimeLabel.setVisibility(GONE);

            selfIconLabel.setText("{fa-thumbs-down}");
            selfIconLabel.setTextColor(0xffE53622);
            selfIconLabel.setVisibility(VISIBLE);
            selfIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeIconTextSize);

            otherTimeLabel.setText("Denied");
            otherTimeLabel.setTextColor(0xffEAEAEA);
            otherTimeLabel.setVisibility(VISIBLE);

            otherIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);
            otherIconLabel.setVisibility(GONE);
        } else if (model.otherTactic == RaceDay.RaceTactic.DENY && model.selfTactic != RaceDay.RaceTactic.ALLOW) {
            otherTimeLabel.setVisibility(GONE);

            otherIconLabel.setText("{fa-thumbs-down}");
            otherIconLabel.setTextColor(0xffE53622);
            otherIconLabel.setVisibility(VISIBLE);
            otherIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeIconTextSize);

            selfTimeLabel.setText("Denied");
            selfTimeLabel.setTextColor(0xffEAEAEA);
            selfTimeLabel.setVisibility(VISIBLE);

            selfIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);
            selfIconLabel.setVisibility(GONE);
        } else {
            configureResultArea = true;
            selfTimeLabel.setVisibility(VISIBLE);
            otherTimeLabel.setVisibility(VISIBLE);

            selfIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);
            otherIconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);

            switch (model.selfTactic) {
                case ALLOW:
                    selfIconLabel.setVisibility(VISIBLE);
                    selfIconLabel.setText("{fa-thumbs-up}");
                    selfIconLabel.setTextColor(0xff22E56D);
                    break;
                case DENY:
                    selfIconLabel.setVisibility(VISIBLE);
                    selfIconLabel.setText("{fa-thumbs-down}");
                    selfIconLabel.setTextColor(0xffE53622);
                    break;
                default:
                    selfIconLabel.setVisibility(GONE);
            }

            switch (model.otherTactic) {
                case ALLOW:
                    otherIconLabel.setVisibility(VISIBLE);
                    otherIconLabel.setText("{fa-thumbs-up}");
                    otherIconLabel.setTextColor(0xff339123);
                    break;
                case DENY:
                    otherIconLabel.setVisibility(VISIBLE);
                    otherIconLabel.setText("{fa-thumbs-down}");
                    otherIconLabel.setTextColor(0xffE53622);
                    break;
                default:
                    otherIconLabel.setVisibility(GONE);
            }
        }

        if (configureResultArea) {
            // Margin goes first, e.g. margin "A" and time "B" give "(A) B"; other's time is shown
            // unchanged.
            selfTimeLabel.setText(String.format(Locale.US, "(%s) %s", model.marginTime, model.selfTime));
            otherTimeLabel.setText(model.otherTime);
            // Self's colour follows isWin, while other's time always gets one fixed colour.
            selfTimeLabel.setTextColor((model.isWin) ? 0xff339123 : 0xffB42B2B);
            otherTimeLabel.setTextColor(0xffEEEEEE);

            RaceDay.TrackTheme trackTheme;
            if (model.isWin) {
                trackTheme = RaceDay.TrackTheme.GREEN;
            } else {
                trackTheme = RaceDay.TrackTheme.RED;
            }

            // GREEN for a win and RED otherwise; the final true differs from the false passed in
            // the no-result case.
            trackIcon.setImageResource(RaceDay.getTrackDrawableResource(model.track, trackTheme, true));

            // Tint with alpha 0x33 only for significant races. Otherwise the background is set
            // fully transparent, which also clears a tint left by an earlier model.
            if (model.isSignificant) {
                backgroundProvider.setBackgroundColor(model.isWin ? 0x3322E56D : 0x33E53622);
            } else {
                backgroundProvider.setBackgroundColor(0x00000000);
            }
        } else {
            // Blocked and denied races use the WHITE theme and never get a tint.
            trackIcon.setImageResource(RaceDay.getTrackDrawableResource(model.track, RaceDay.TrackTheme.WHITE, false));
            backgroundProvider.setBackgroundColor(0x00000000);
        }
    }

    /********************
     ** View Injection **
     ********************/

    @BindView(R.id.title)
    protected EuroTextView titleLabel;

    @BindView(R.id.counter)
    protected EuroTextView counterLabel;

    @BindView(R.id.raceWeather)
    protected EuroTextView conditionLabel;

    @BindView(R.id.trackIcon)
    protected ImageView trackIcon;

    /**
     * Shows self's time, or "Blocked" or "Denied" when other blocked or denied self.
     */
    @BindView(R.id.selfTime)
    protected EuroTextView selfTimeLabel;

    @BindView(R.id.selfIcon)
    protected IconTextView selfIconLabel;

    /**
     * Shows other's time, or "Blocked" or "Denied" when self blocked or denied other.
     */
    @BindView(R.id.otherTime)
    protected EuroTextView otherTimeLabel;

    @BindView(R.id.otherIcon)
    protected IconTextView otherIconLabel;

    /**
     * Receives the significant-result tint in setRaceResults.
     */
    @BindView(R.id.backgroundProvider)
    protected View backgroundProvider;
}
