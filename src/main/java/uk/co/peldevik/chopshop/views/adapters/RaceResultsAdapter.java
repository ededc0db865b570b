/*
 * Presents the result of a match as a RecyclerView list: one race row for each entry in the
 * model's races list, followed by a single summary row. getItemCount and getItemViewType agree on
 * that shape, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills each
 * race row from the race at the same index, and fills the summary from totals it computes over all
 * races plus match-level fields. Both holder types share the adapter's weak delegate reference and
 * turn button taps into delegate calls, while isHistoric and isTimeline change only which summary
 * buttons appear and how the share button is sized.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.models.RaceHistory5v5TrackModel;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;

/**
 * RecyclerView Adapter for the results screen that displays each race of a match, followed by a summary.
 *
 */
public class RaceResultsAdapter extends RecyclerView.Adapter {

    // Constants
    private static final int ITEM_TYPE_RACE = 1;
    /**
     * Together with ITEM_TYPE_RACE, these are the only view type codes getItemViewType returns and
     * the two cases the create and bind switches handle.
     */
    private static final int ITEM_TYPE_SUMMARY = 2;


    // Delegate
    public interface Delegate {
        /**
         * One callback for each button a row exposes. The race callbacks receive the row's adapter
         * position, and the summary callbacks take no argument.
         */
        void onRaceSkipButtonPressed(int index);
        void onRaceNextButtonPressed(int index);

        void onSummaryCloseButtonPressed();
        void onSummaryMatchmakingButtonPressed();
        void onSummarySharePressed();

        void onSummaryVersusButtonPressed();
        void onSummarySelfAvatarPressed();
        void onSummaryOtherAvatarPressed();
    }
    /**
     * Held weakly so the adapter and its holders do not keep the delegate alive. The same
     * reference object is passed to every holder, and a tap that arrives after the delegate has
     * been collected is silently dropped.
     */
    protected WeakReference<Delegate> delegate;

    // Data Source
    protected RaceHistory5v5Model dataSource;


    // PROPERTIES -------------------------------------------------------------------------------------------------

    protected boolean isHistoric;
    protected boolean isTimeline;


    // INITIALIZERS -----------------------------------------------------------------------------------------------


    public RaceResultsAdapter(RaceHistory5v5Model dataSource, boolean isHistoric, boolean isTimeline, Delegate delegate) {
        // The model is stored by reference and read again by getItemCount and on each bind, so it
        // and its races list must be set before the list is shown.
        this.dataSource = dataSource;
        this.delegate = new WeakReference<>(delegate);
        this.isHistoric = isHistoric;
        this.isTimeline = isTimeline;
    }


    // CREATING VIEWS ---------------------------------------------------------------------------------------------


    @Override public int getItemViewType(int position) {
        // Positions below the race count are race rows, and the first position past them is the
        // summary. Example: with five races, positions 0 to 4 are races and position 5, the last
        // one getItemCount allows, is the summary.
        if (position < dataSource.races.size()) {
            return ITEM_TYPE_RACE;
        } else {
            return ITEM_TYPE_SUMMARY;
        }
    }

    /**
     * Inflating with attachToRoot false builds the view with the parent's layout parameters but
     * leaves adding it to the list to RecyclerView.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_RACE: {
                ViewGroup raceView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.raceresult_race, parent, false);
                return new RaceItemViewHolder(raceView, delegate);
            }
            case ITEM_TYPE_SUMMARY: {
                ViewGroup summaryView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.raceresult_summary, parent, false);
                return new RaceSummaryViewHolder(summaryView, delegate);
            }
        }
        return null;
    }


    // ASSIGNING DATA ---------------------------------------------------------------------------------------------


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Resources, context and activity are fetched once per bind. The activity lookup result is
        // cast to GameActivity, so these rows must be hosted by that activity.
        Resources res = holder.itemView.getResources();
        final Context localContext = holder.itemView.getContext();
        final GameActivity activity = (GameActivity) ChopshopUtils.getActivityFromContext(holder.itemView.getContext());
        switch (getItemViewType(position)) {
            case ITEM_TYPE_RACE: {
                final RaceItemViewHolder raceHolder = (RaceItemViewHolder) holder;
                // The adapter position is used directly as the index into races; getItemViewType
                // only routes positions below races.size() here, so the index is in range.
                final RaceHistory5v5TrackModel data = dataSource.races.get(position);

                raceHolder.raceNoLabel.setText(res.getString(R.string.race_results_race_no, data.raceNo));
                raceHolder.raceTrackLabel.setText(RaceDay.getTrackName(activity, data.track, true));
                // Only RAINY shows Wet; every other weather value, null included, shows Dry.
                raceHolder.raceWeatherLabel.setText((data.weather== RaceDay.Weather.RAINY) ? "Wet":"Dry");

                raceHolder.selfTimeLabel.setText(data.getSelfTime());
                raceHolder.otherTimeLabel.setText(data.getOtherTime());
                // A racer with nitrous gets the nitrous tint on their time and a visible icon.
                // Without nitrous the text goes white and the icon is set to GONE, so it takes no
                // space.
                raceHolder.selfTimeLabel.setTextColor(data.selfVehicleHasNitrous ? 0xFF80BFFF: 0xFFFFFFFF);
                raceHolder.otherTimeLabel.setTextColor(data.otherVehicleHasNitrous ? 0xFF80BFFF: 0xFFFFFFFF);
                raceHolder.nitrousIconSelf.setVisibility(data.selfVehicleHasNitrous ? View.VISIBLE : View.GONE);
                raceHolder.nitrousIconOther.setVisibility(data.otherVehicleHasNitrous ? View.VISIBLE : View.GONE);
                raceHolder.timeMarginLabel.setText(data.getTimeMargin());

                raceHolder.selfVehicleLabel.setText(data.selfVehicleTitle);
                raceHolder.otherVehicleLabel.setText(data.otherVehicleTitle);

                raceHolder.selfDriveTypeLabel.setText(data.selfVehicleDriveType);
                raceHolder.selfTyreLabel.setText(data.selfVehicleTyreTag);
                raceHolder.selfUpgradeLabel.setText(Integer.toString(data.selfVehicleUpgradeCount));

                raceHolder.otherDriveTypeLabel.setText(data.otherVehicleDriveType);
                raceHolder.otherTyreLabel.setText(data.otherVehicleTyreTag);
                raceHolder.otherUpgradeLabel.setText(Integer.toString(data.otherVehicleUpgradeCount));

                // The outcome stroke is green for a win and red otherwise, and the text comes from
                // the race's result string resource.
                raceHolder.outcomeLabel.setStrokeColor(data.isWin() ? 0xFF0F6A00 : 0xFF6B0000);
                raceHolder.outcomeLabel.setText(data.getResultStringResId());

                // Both tier badges in the row show the match tier and get its colours, so they
                // always agree.
                raceHolder.raceTierLabel.setText(res.getString(R.string.racing_tier_badge, dataSource.tierNo));
                raceHolder.raceTierLabelSummary.setText(res.getString(R.string.racing_tier_badge, dataSource.tierNo));
                ChopshopUtils.applyColorsToTierBadge(raceHolder.raceTierLabel, dataSource.tierNo);
                ChopshopUtils.applyColorsToTierBadge(raceHolder.raceTierLabelSummary, dataSource.tierNo);

                // footerBar shows on every race except the last, and footerBarLast only on the
                // last. The last race number is 3 in a 3v3 match and 5 otherwise, and it is
                // compared with raceNo, not the position. Example: in a 3v3 match, the row whose
                // raceNo is 3 shows footerBarLast.
                final int lastRaceNo = dataSource.is3v3 ? 3 : 5;
                raceHolder.footerBar.setVisibility((data.raceNo==lastRaceNo)? View.GONE: View.VISIBLE);
                raceHolder.footerBarLast.setVisibility((data.raceNo==lastRaceNo)? View.VISIBLE: View.GONE);

                raceHolder.trackIcon.setImageResource(data.getTrackDrawableResource());
                // A new listener replaces the one from any earlier bind of this recycled holder,
                // so the dialog always describes the track of the race now shown. The description
                // is rendered from HTML with a bold and a regular font.
                raceHolder.trackIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(localContext)
                                .content(Html.fromHtml(res.getString(data.track.getDescriptionStringRes())))
                                .typeface(
                                        FontCache.getFont(localContext, "fonts/Aero Matics Bold.ttf"),
                                        FontCache.getFont(localContext, "fonts/Aero Matics Regular.ttf")
                                )
                                .contentColor(ContextCompat.getColor(localContext, R.color.mutedGrey))
                                .backgroundColor(ContextCompat.getColor(localContext, R.color.dialogBackgroundGrey))
                                .show();
                    }
                });

                // The holder decides which facet arrows to show from the race's facets, seen from
                // the viewpoint side; null facets hide the whole advantage block.
                raceHolder.updateFacetDisplay(data.outcomeFacets, dataSource.viewpointIsSender);

                // Vehicle images load only when the activity passes the Glide context check;
                // otherwise the image views keep whatever they showed before.
                if (ChopshopUtils.validGlideActivityContext(activity)) {
                    // Each holder remembers the last vehicle UUID it requested for each side and
                    // skips the load when the new one matches. The check uses != on UUID objects,
                    // so it compares references: an equal UUID held in a separate object still
                    // triggers a reload.
                    if(raceHolder.otherUuidCache!=data.otherVehicleUuid) {
                        raceHolder.otherUuidCache = data.otherVehicleUuid;
                        // The image URL is API_URL followed by the server path for this UUID at
                        // the holder's pixel size and medium quality. The last argument is false
                        // for the opponent's vehicle; for the player's own vehicle it is true
                        // unless the viewpoint is external.
                        Uri imageUri = Uri.parse(NetworkCurator.API_URL+ ImageProvider.getServerPathForImage(
                                data.otherVehicleUuid,
                                raceHolder.vehicleImageDimension,
                                ImageProvider.MediaQuality.MEDIUM,
                                false
                        ));
                        // disallowHardwareConfig tells Glide not to decode this image into a
                        // hardware bitmap.
                        RequestOptions options = new RequestOptions().disallowHardwareConfig();
                        Glide.with(activity).load(imageUri).apply(options).into(raceHolder.otherVehicleImage);
                    }

                    if(raceHolder.selfUuidCache!=data.selfVehicleUuid) {
                        raceHolder.selfUuidCache = data.selfVehicleUuid;
                        Uri imageUri = Uri.parse(NetworkCurator.API_URL+ ImageProvider.getServerPathForImage(
                                data.selfVehicleUuid,
                                raceHolder.vehicleImageDimension,
                                ImageProvider.MediaQuality.MEDIUM,
                                !dataSource.viewpointIsExternal
                        ));
                        RequestOptions options = new RequestOptions().disallowHardwareConfig();
                        Glide.with(activity).load(imageUri).apply(options).into(raceHolder.selfVehicleImage);
                    }
                }

                break;
            }


            case ITEM_TYPE_SUMMARY: {
                final RaceSummaryViewHolder summaryHolder = (RaceSummaryViewHolder) holder;

                // The counters are rebuilt from the races list on every bind, so the summary
                // reflects whatever the model holds at that moment.
                int racesWonCount = 0;
                int totalRaceCount = 0;
                int totalTrumpCount = 0;

                // Index i addresses both the race and the i-th entry of each bound row list. Those
                // lists hold five views, so the races list must not have more than five entries.
                for (int i=0; i<dataSource.races.size(); i++) {
                    RaceHistory5v5TrackModel race = dataSource.races.get(i);

                    // Racer wins/losses column
                    if (race.isWin()) {
                        racesWonCount++;
                    }
                    totalRaceCount++;
                    // The result colour tints both the race number and the player's time in this
                    // row.
                    final int resultColor = race.isWin() ? 0xFF339123 : 0xFFB42B2B;

                    // Vehicle names column
                    summaryHolder.raceSelfTitles.get(i).setText(race.selfVehicleTitle);
                    summaryHolder.raceOtherTitles.get(i).setText(race.otherVehicleTitle);
                    summaryHolder.raceSelfTitles.get(i).setTextColor( race.selfVehicleHasNitrous ? 0xFF80BFFF: 0xFFEAEAEA);
                    summaryHolder.raceOtherTitles.get(i).setTextColor(race.otherVehicleHasNitrous ? 0xFF80BFFF: 0xFFEAEAEA);

                    // Vehicle times column
                    summaryHolder.raceOtherTimes.get(i).setText(race.getOtherTime());
                    summaryHolder.raceNoLabels.get(i).setTextColor(resultColor);
                    EuroTextView selfTimeLabel = summaryHolder.raceSelfTimes.get(i);
                    // The player's time cell shows the margin and the time together: a margin M
                    // and a time T render as (M) T. Locale.US keeps the format independent of the
                    // device's locale.
                    selfTimeLabel.setText(String.format(Locale.US, "(%s) %s", race.getTimeMargin(), race.getSelfTime()));
                    selfTimeLabel.setTextColor(resultColor);

                    // Total trumps column
                    if (race.outcomeFacets != null) {
                        for (RaceHistory5v5TrackModel.OutcomeFacets.Facet facet : RaceHistory5v5TrackModel.OutcomeFacets.Facet.values()) {
                            if (facet == RaceHistory5v5TrackModel.OutcomeFacets.Facet.NOS) {
                                continue;
                            }
                            int facetDirection = race.outcomeFacets.getFacetDirection(facet, dataSource.viewpointIsSender);
                            if (facetDirection == +1) {
                                totalTrumpCount++;
                            }
                        }
                    }
                }

                // In a 3v3 match the fourth and fifth rows and the third and fourth dividers are
                // hidden. The indexes follow the order of the ids in the bindings.
                if (dataSource.is3v3) {
                    // Hide the last two rows
                    summaryHolder.raceRows.get(3).setVisibility(View.GONE);
                    summaryHolder.raceRows.get(4).setVisibility(View.GONE);
                    // Hide the last two dividers
                    summaryHolder.raceDividers.get(2).setVisibility(View.GONE);
                    summaryHolder.raceDividers.get(3).setVisibility(View.GONE);
                }

                // The XP box and the versus views are shown only on a win. The
                // isDisplayingXpVersus block further down runs later and sets xpBox and the versus
                // groups again, so its choice takes effect when both apply.
                summaryHolder.setXpAndWonGroupsVisibility((dataSource.isWin ? View.VISIBLE : View.GONE));
                int imageSizeSelf, imageSizeOther;
                // On a win the player's avatar is large and padded while the opponent's is small
                // with no padding. These sizes are also passed to the avatar URLs below.
                if (dataSource.isWin) {
                    imageSizeSelf = summaryHolder.largeAvatarSize;
                    imageSizeOther = summaryHolder.smallAvatarSize;

                    if (dataSource.viewpointIsSender) {
                        // When the viewpoint is the sender, a win shows the money value. Otherwise
                        // it shows fixed text and adds the sponsorship line only when moneyChange
                        // is positive.
                        summaryHolder.outcomeLabel.setText(res.getString(R.string.race_results_summary_win, ChopshopUtils.number_format(Math.abs(dataSource.moneyValue), true, 1)));
                        summaryHolder.sponsorshipOutcomeLabel.setVisibility(View.GONE);
                    } else {
                        summaryHolder.outcomeLabel.setText(R.string.race_versus_summary_win);
                        // Show sponsorship money gained, if any
                        if (dataSource.moneyChange > 0) {
                            summaryHolder.sponsorshipOutcomeLabel.setText(res.getString(R.string.race_results_summary_sponsorship, ChopshopUtils.number_format(Math.abs(dataSource.moneyChange), true)));
                            summaryHolder.sponsorshipOutcomeLabel.setVisibility(View.VISIBLE);
                        } else {
                            summaryHolder.sponsorshipOutcomeLabel.setVisibility(View.GONE);
                        }
                    }
                    summaryHolder.outcomeLabel.setStrokeColor(0xFF0F6A00);
                    LinearLayout.LayoutParams selfParams = (LinearLayout.LayoutParams) summaryHolder.selfImageView.getLayoutParams();
                    selfParams.width = imageSizeSelf;
                    selfParams.height = imageSizeSelf;
                    summaryHolder.selfImageView.setLayoutParams(selfParams);
                    summaryHolder.selfImageView.setPadding(summaryHolder.avatarPadding, summaryHolder.avatarPadding, summaryHolder.avatarPadding, summaryHolder.avatarPadding);

                    LinearLayout.LayoutParams otherParams = (LinearLayout.LayoutParams) summaryHolder.otherImageView.getLayoutParams();
                    otherParams.width = imageSizeOther;
                    otherParams.height = imageSizeOther;
                    summaryHolder.otherImageView.setLayoutParams(otherParams);
                    summaryHolder.otherImageView.setPadding(0, 0, 0, 0);

                    // The double-XP amount is spent on wins XP first, up to doubling it, and any
                    // remainder goes to difficulty XP. Example: wins 100, difficulty 40, double-XP
                    // 150 gives wins 200 with 50 left, so difficulty becomes 90 and both labels
                    // take the highlight colour. With double-XP 30, wins becomes 130 and
                    // difficulty stays 40.
                    int accumulatedXpForWins = dataSource.xpGainedForWins;
                    int xpLeft = dataSource.xpGainedForDoubleXp;
                    int accumulatedXpForDifficulty = dataSource.xpGainedForDifficulty;

                    boolean isDoublingWins = false;
                    boolean isDoublingDifficulty = false;

                    if (xpLeft > 0) {
                        if (xpLeft >= dataSource.xpGainedForWins) { // We can completely double wins XP
                            accumulatedXpForWins += dataSource.xpGainedForWins;
                            xpLeft -= dataSource.xpGainedForWins;
                        } else { // We can use up the rest of the double XP powerup
                            accumulatedXpForWins += xpLeft;
                            xpLeft = 0;
                        }
                        isDoublingWins = true;
                    }

                    if (xpLeft > 0) { // If there is anything left over, contribute to difficulty bonus
                        accumulatedXpForDifficulty += xpLeft;
                        isDoublingDifficulty = true;
                    }

                    summaryHolder.xpRacesWonLabel.setText("+" + accumulatedXpForWins);
                    summaryHolder.xpRacesWonLabel.setTextColor(isDoublingWins ? 0xFFFF002B : 0xFFDDDDDD);

                    summaryHolder.xpDifficultyLabel.setText("+" + accumulatedXpForDifficulty);
                    summaryHolder.xpDifficultyLabel.setTextColor(isDoublingDifficulty ? 0xFFFF002B : 0xFFDDDDDD);

                    // The sign is written explicitly from the value: -12 shows as -12, while 0 and
                    // 7 show as +0 and +7.
                    summaryHolder.repchangeLabel.setText((dataSource.repChange < 0 ? "-" : "+") + Math.abs(dataSource.repChange));

                    // A rank-up shows its label and hides the progress container. Otherwise
                    // progress reads total / target, or total / MAX when xpForNextRank is zero or
                    // below; the MAX case passes a different last argument to number_format.
                    if (dataSource.xpDidRankUp) {
                        summaryHolder.xpRankUpLabel.setVisibility(View.VISIBLE);
                        summaryHolder.xpNextRankContainer.setVisibility(View.GONE);
                    } else {
                        summaryHolder.xpRankUpLabel.setVisibility(View.GONE);
                        if (dataSource.xpForNextRank > 0) {
                            String totalXpStr = ChopshopUtils.number_format(dataSource.xpTotalPost, true, 1);
                            String targetXpStr = ChopshopUtils.number_format(dataSource.xpForNextRank, true, 1);
                            summaryHolder.xpSummaryLabel.setText(totalXpStr + " / " + targetXpStr);
                        } else {
                            String totalXpStr = ChopshopUtils.number_format(dataSource.xpTotalPost, true, 2);
                            summaryHolder.xpSummaryLabel.setText(totalXpStr + " / MAX");
                        }
                        summaryHolder.xpNextRankContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A loss swaps the avatar roles: the opponent is large and padded, and the
                    // player is small with no padding.
                    imageSizeSelf = summaryHolder.smallAvatarSize;
                    imageSizeOther = summaryHolder.largeAvatarSize;

                    if (dataSource.viewpointIsSender) {
                        // The loss text uses moneyChange, while the sender's win text above uses
                        // moneyValue; both are passed as absolute values.
                        summaryHolder.outcomeLabel.setText(res.getString(R.string.race_results_summary_loss, ChopshopUtils.number_format(Math.abs(dataSource.moneyChange), true, 1)));
                    } else {
                        summaryHolder.outcomeLabel.setText(R.string.race_versus_summary_loss);
                    }
                    summaryHolder.outcomeLabel.setStrokeColor(0xFF6B0000);

                    LinearLayout.LayoutParams selfParams = (LinearLayout.LayoutParams) summaryHolder.selfImageView.getLayoutParams();
                    selfParams.width = imageSizeSelf;
                    selfParams.height = imageSizeSelf;
                    summaryHolder.selfImageView.setLayoutParams(selfParams);
                    summaryHolder.selfImageView.setPadding(0, 0, 0, 0);

                    LinearLayout.LayoutParams otherParams = (LinearLayout.LayoutParams) summaryHolder.otherImageView.getLayoutParams();
                    otherParams.width = imageSizeOther;
                    otherParams.height = imageSizeOther;
                    summaryHolder.otherImageView.setLayoutParams(otherParams);
                    summaryHolder.otherImageView.setPadding(summaryHolder.avatarPadding, summaryHolder.avatarPadding, summaryHolder.avatarPadding, summaryHolder.avatarPadding);
                }

                // Example: three wins out of five races shows 3/5.
                summaryHolder.racesWonCountLabel.setText(String.format(Locale.US, "%d/%d", racesWonCount, totalRaceCount));
                summaryHolder.totalTrumpsCountLabel.setText(Integer.toString(totalTrumpCount));

                if (ChopshopUtils.validGlideActivityContext(activity)) {
                    // A non-empty avatar URL is built at the size chosen for that side and loaded
                    // in an action posted to the UI thread. That action checks the image field
                    // again when it runs. An empty or null URL shows the placeholder instead.
                    if (dataSource.viewpointAvatarUrl != null && dataSource.viewpointAvatarUrl.length()>0) {

                        final String avatarUrl = ProfilesService.getAbsoluteAvatarUrl(dataSource.viewpointAvatarUrl, imageSizeSelf);
                        activity.runOnUiThread(()->{
                            if (summaryHolder.selfImageView != null) {
                                RequestOptions options = new RequestOptions().disallowHardwareConfig();
                                Glide.with(activity).load(avatarUrl).apply(options).into(summaryHolder.selfImageView);
                            }
                        });
                    } else {
                        summaryHolder.selfImageView.setImageResource(R.drawable.profile_avatar_placeholder);
                    }

                    if (dataSource.avatarUrl != null && dataSource.avatarUrl.length()>0) {
                        final String avatarUrl = ProfilesService.getAbsoluteAvatarUrl(dataSource.avatarUrl, imageSizeOther);
                        activity.runOnUiThread(()->{
                            if (summaryHolder.otherImageView != null) {
                                RequestOptions options = new RequestOptions().disallowHardwareConfig();
                                Glide.with(activity).load(avatarUrl).apply(options).into(summaryHolder.otherImageView);
                            }
                        });
                    } else {
                        summaryHolder.otherImageView.setImageResource(R.drawable.profile_avatar_placeholder);
                    }
                }

                // Historic results hide the next container and the close button. Timeline entries
                // never show share; other entries show it only inside the share window, and make
                // it touchable only for a win that is not 3v3.
                summaryHolder.nextContainer.setVisibility(isHistoric ? View.GONE : View.VISIBLE);
                summaryHolder.closeButton.setVisibility(isHistoric ? View.GONE : View.VISIBLE);
                if (isTimeline) {
                    // Never show share button when viewing timeline entry
                    summaryHolder.shareButton.setVisibility(View.GONE);
                } else {
                    // Only show share button if within share window
                    summaryHolder.shareButton.setVisibility((dataSource.isInShareWindow) ? View.VISIBLE : View.GONE);
                    // Only show as active for a win that is not 3v3
                    summaryHolder.shareButton.setEnabledTouchable((dataSource.isWin && !dataSource.is3v3) ? true : false);

                    // The share button takes a layout weight of 0.5 in historic views and 0
                    // otherwise.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) summaryHolder.shareButton.getLayoutParams();
                    params.weight = (isHistoric ? 0.5f : 0.0f);
                    summaryHolder.shareButton.setLayoutParams(params);
                }


                // The versus XP display rewrites the XP labels with the raw gains and an XP
                // suffix, replacing the doubled values set in the win branch. It also recomputes
                // rank progress, and here a next-rank value of zero still counts as a target,
                // while the win branch requires it to be above zero.
                if (dataSource.isDisplayingXpVersus) {
                    summaryHolder.xpRacesWonLabel.setText(String.format(Locale.US, "+%dXP", dataSource.xpGainedForWins));
                    summaryHolder.xpDifficultyLabel.setText(String.format(Locale.US, "+%dXP", dataSource.xpGainedForDifficulty));

                    if (dataSource.xpDidRankUp) {
                        summaryHolder.xpNextRankContainer.setVisibility(View.GONE);
                        summaryHolder.xpRankUpLabel.setVisibility(View.VISIBLE);
                    } else {
                        if (dataSource.xpForNextRank >=0) {
                            summaryHolder.xpSummaryLabel.setText(
                                    String.format(
                                            Locale.US,
                                            "%s / %s",
                                            ChopshopUtils.number_format(dataSource.xpTotalPost, true, 1),
                                            ChopshopUtils.number_format(dataSource.xpForNextRank, true, 1)
                                    )
                            );
                        } else {
                            summaryHolder.xpSummaryLabel.setText(
                                    String.format(
                                            Locale.US,
                                            "%s / %s",
                                            ChopshopUtils.number_format(dataSource.xpTotalPost, true, 1),
                                            "MAX"
                                    )
                            );
                        }
                        summaryHolder.xpNextRankContainer.setVisibility(View.VISIBLE);
                        summaryHolder.xpRankUpLabel.setVisibility(View.GONE);
                    }

                    if (dataSource.versusVehicleUuid != null) {
                        // Versus vehicle exists:
                        summaryHolder.versusVehicleGroup.setVisibility(View.VISIBLE);
                        summaryHolder.versusMessageLabel.setVisibility(View.GONE);

                        summaryHolder.versusNameLabel.setText(dataSource.versusVehicleDisplayName);
                        summaryHolder.versusDriveTypeLabel.setText(dataSource.versusVehicleDriveType);
                        summaryHolder.versusUpgradeLabel.setText(Integer.toString(dataSource.versusVehicleUpgradeCount));

                        // Unlike the race rows, this cache check uses equals, so the versus image
                        // reloads only when the UUID value changes. The last path argument is true
                        // only for a non-external viewpoint that lost the match.
                        if (!dataSource.versusVehicleUuid.equals(summaryHolder.versusUuidCache)) {
                            summaryHolder.versusUuidCache = dataSource.versusVehicleUuid;
                            Uri imageUri = Uri.parse(NetworkCurator.API_URL+ ImageProvider.getServerPathForImage(
                                    dataSource.versusVehicleUuid,
                                    summaryHolder.versusVehicleImageDimension,
                                    ImageProvider.MediaQuality.MEDIUM,
                                    !dataSource.viewpointIsExternal && !dataSource.isWin
                            ));
                            RequestOptions options = new RequestOptions().disallowHardwareConfig();
                            Glide.with(activity).load(imageUri).apply(options).into(summaryHolder.versusImageView);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the vehicle group's space in the layout
                        // while the message is shown instead.
                        summaryHolder.versusVehicleGroup.setVisibility(View.INVISIBLE);
                        summaryHolder.versusMessageLabel.setVisibility(View.VISIBLE);
                        // Show the string resource named by the challenge key, or nothing if it doesn't exist
                        if (dataSource.maySendChallengeStringKey != null) {
                            // The key names a string resource looked up in the app's own package.
                            // getIdentifier returns 0 when no such resource exists, and then the
                            // label is cleared. A null key leaves the label with whatever text it
                            // had before.
                            int stringId = res.getIdentifier(dataSource.maySendChallengeStringKey, "string", holder.itemView.getContext().getPackageName());
                            if (stringId != 0){
                                summaryHolder.versusMessageLabel.setText(stringId);
                            } else {
                                summaryHolder.versusMessageLabel.setText("");
                            }
                        }
                    }
                    // The versus button's touchability follows maySendChallenge, whether or not a
                    // versus vehicle is shown.
                    summaryHolder.versusButton.setEnabledTouchable(dataSource.maySendChallenge);

                    summaryHolder.xpGroup.setVisibility(View.VISIBLE);
                    summaryHolder.versusGroup.setVisibility(View.VISIBLE);
                } else {
                    // Without the versus display, the XP box and both versus groups are hidden,
                    // overriding the visibility set earlier for a win.
                    summaryHolder.xpGroup.setVisibility(View.GONE);
                    summaryHolder.versusGroup.setVisibility(View.GONE);
                    summaryHolder.versusVehicleGroup.setVisibility(View.GONE);
                }
                    // The tier badge is set on every summary bind, whichever branches ran above.
                    summaryHolder.tierBadge.setText(res.getString(R.string.racing_tier_badge, dataSource.tierNo));
                    ChopshopUtils.applyColorsToTierBadge(summaryHolder.tierBadge, dataSource.tierNo);

                break;
            }

        }
    }


    // OPERATIONS -------------------------------------------------------------------------------------------------


    @Override
    public int getItemCount() {
        // One more than the race count, for the trailing summary row. With zero races the list
        // holds only the summary.
        return dataSource.races.size() + 1;
    }


    // SUB-CLASSES ------------------------------------------------------------------------------------------------


    /**
     * ViewHolder class for row views - displays the details of a single race during the results screen.
     */
    static class RaceItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled by ButterKnife.bind in the constructor; each id must exist in the raceresult_race
         * layout.
         */
        @BindView(R.id.raceNo) EuroTextView raceNoLabel;
        @BindView(R.id.raceTrack) EuroTextView raceTrackLabel;
        @BindView(R.id.raceWeather) EuroTextView raceWeatherLabel;

        @BindView(R.id.selfTime) EuroTextView selfTimeLabel;
        @BindView(R.id.otherTime) EuroTextView otherTimeLabel;
        @BindView(R.id.marginTime) EuroTextView timeMarginLabel;

        @BindView(R.id.selfTitle) EuroTextView selfVehicleLabel;
        @BindView(R.id.otherTitle) EuroTextView otherVehicleLabel;

        @BindView(R.id.imageViewSelf) ImageView selfVehicleImage;
        @BindView(R.id.imageViewOther) ImageView otherVehicleImage;

        @BindView(R.id.driveTypeLabelSelf) EuroTextView selfDriveTypeLabel;
        @BindView(R.id.driveTypeLabelOther) EuroTextView otherDriveTypeLabel;
        @BindView(R.id.tyreLabelSelf) EuroTextView selfTyreLabel;
        @BindView(R.id.tyreLabelOther) EuroTextView otherTyreLabel;
        @BindView(R.id.upgradeLabelSelf) EuroTextView selfUpgradeLabel;
        @BindView(R.id.upgradeLabelOther) EuroTextView otherUpgradeLabel;
        @BindView(R.id.nitrousIconSelf) ImageView nitrousIconSelf;
        @BindView(R.id.nitrousIconOther) ImageView nitrousIconOther;

        @BindView(R.id.tierBadge) EuroTextView raceTierLabel;
        @BindView(R.id.viewSummaryTierBadge) EuroTextView raceTierLabelSummary;
        @BindView(R.id.outcomeLabel) EuroTextView outcomeLabel;
        @BindView(R.id.trackIcon) ImageView trackIcon;

        @BindView(R.id.footerBar) ViewGroup footerBar;
        @BindView(R.id.footerBarLast) ViewGroup footerBarLast;

        @BindView(R.id.advantageContainer) ViewGroup facetContainer;
        @BindView(R.id.advAccelArrow) ImageView advAccelIcon;
        @BindView(R.id.advSpeedArrow) ImageView advSpeedIcon;
        @BindView(R.id.advHandlArrow) ImageView advHandlIcon;
        @BindView(R.id.advTyresArrow) ImageView advTyresIcon;
        @BindView(R.id.advNosArrow) ImageView advNosIcon;
        @BindView(R.id.advAccelLabel) EuroTextView advAccelLabel;
        @BindView(R.id.advSpeedLabel) EuroTextView advSpeedLabel;
        @BindView(R.id.advHandlLabel) EuroTextView advHandlLabel;
        @BindView(R.id.advTyresLabel) EuroTextView advTyresLabel;
        @BindView(R.id.advNosLabel) EuroTextView advNosLabel;

        /**
         * Starts as 77 dp and is converted to pixels once in the constructor. The field
         * initialiser runs before the constructor body, so the conversion sees 77.
         */
        int vehicleImageDimension = 77;
        /**
         * The last UUIDs requested for each side, null until the first image load.
         * onBindViewHolder compares against them to skip repeat loads.
         */
        UUID otherUuidCache, selfUuidCache;

        WeakReference<Delegate> delegate;

        RaceItemViewHolder(View view, WeakReference<Delegate> delegate) {
            super(view);
            this.delegate = delegate;

            vehicleImageDimension = (int) DimensionHelper.dpToPx(view.getContext(), vehicleImageDimension);

            // Binding must come before the next line, which uses outcomeLabel.
            ButterKnife.bind(this, view);

            outcomeLabel.setStrokeWidth(DimensionHelper.dpToPx(view.getContext(), 4));
        }

        /**
         * For non-null facets, walks every Facet value and either shows its arrow and label or
         * sets both to GONE, depending on isDisplayingFacet. Significant facets are drawn larger,
         * bold and fully opaque; the others are smaller, regular weight and at 65 percent alpha.
         */
        void updateFacetDisplay(RaceHistory5v5TrackModel.OutcomeFacets facets, boolean viewpointIsSender) {
            if (facets == null) {
                // Hide everything
                facetContainer.setVisibility(View.GONE);
                return;
            }

            for (RaceHistory5v5TrackModel.OutcomeFacets.Facet facet : RaceHistory5v5TrackModel.OutcomeFacets.Facet.values()) {
                ImageView icon = getFacetIcon(facet);
                EuroTextView label = getFacetLabel(facet);

                if (facets.isDisplayingFacet(facet)) {
                    boolean isSignificant = facets.facetIsSignificant(facet, viewpointIsSender);
                    int direction = facets.getFacetDirection(facet, viewpointIsSender);

                    // Direction +1 shows an up arrow, with a separate nitrous arrow for NOS.
                    // Direction 0 shows a flat line, and any other value shows a down arrow.
                    if (direction == +1) {
                        if (facet == RaceHistory5v5TrackModel.OutcomeFacets.Facet.NOS) {
                            icon.setImageResource(R.drawable.matchmaking_advantage_nitrous_arrow_up);
                        } else {
                            icon.setImageResource(R.drawable.matchmaking_advantage_up_arrow);
                        }
                    } else if (direction == 0) {
                        icon.setImageResource(R.drawable.matchmaking_advantage_line);
                    } else {
                        icon.setImageResource(R.drawable.matchmaking_advantage_down_arrow);
                    }

                    icon.setVisibility(View.VISIBLE);
                    label.setVisibility(View.VISIBLE);

                    if (isSignificant) {
                        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        icon.setAlpha(1.0f);
                        label.setAlpha(1.0f);
                        label.setTypeface(EuroTextView.selectTypeFace(label.getContext(), Typeface.BOLD));
                    } else {
                        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                        label.setTypeface(EuroTextView.selectTypeFace(label.getContext(), Typeface.NORMAL));
                        icon.setAlpha(0.65f);
                        label.setAlpha(0.65f);
                    }
                } else {
                    icon.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                }
            }

            // The container is made visible at the end, so a recycled holder that was hidden by
            // null facets shows again.
            facetContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Maps each facet to its arrow view; a facet value outside these five cases reaches the
         * throw.
         */
        private ImageView getFacetIcon(RaceHistory5v5TrackModel.OutcomeFacets.Facet facet) {
            switch (facet) {
                case ACCEL: { return advAccelIcon; }
                case SPEED: { return advSpeedIcon; }
                case HANDL: { return advHandlIcon; }
                case TYRE: { return advTyresIcon; }
                case NOS: { return advNosIcon; }
            }
            throw new RuntimeException("Invalid facet icon requested for matchmaking race");
        }

        /**
         * The same mapping as getFacetIcon, for the text labels, with the same throw for an
         * unmatched facet.
         */
        private EuroTextView getFacetLabel(RaceHistory5v5TrackModel.OutcomeFacets.Facet facet) {
            switch (facet) {
                case ACCEL: { return advAccelLabel; }
                case SPEED: { return advSpeedLabel; }
                case HANDL: { return advHandlLabel; }
                case TYRE: { return advTyresLabel; }
                case NOS: { return advNosLabel; }
            }
            throw new RuntimeException("Invalid facet label requested for matchmaking race");
        }


        /**
         * getAdapterPosition can return RecyclerView.NO_POSITION when the holder is no longer tied
         * to a position. The value is passed to the delegate unchanged.
         */
        @OnClick(R.id.next) void onNextRaceButtonClicked() {
            if (delegate != null) {
                Delegate commonDel = delegate.get();
                if (commonDel != null) {
                    commonDel.onRaceNextButtonPressed(getAdapterPosition());
                }
            }
        }

        /**
         * Both the skip button and the summary view report a skip for this row's position.
         */
        @OnClick({R.id.skipButton, R.id.viewSummary}) void onSkipButtonClicked() {
            if (delegate != null) {
                Delegate commonDel = delegate.get();
                if (commonDel != null) {
                    commonDel.onRaceSkipButtonPressed(getAdapterPosition());
                }
            }
        }
    }


    /**
     * ViewHolder class for the 'Summary' row, which appears after the last race row, does not display
     * any of the relevant race information to that of the race rows, and instead displays a low-detail
     * summary of the results.
     */
    static class RaceSummaryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled by ButterKnife.bind in the constructor from the raceresult_summary layout.
         */
        @BindView(R.id.outcomeLabel) EuroTextView outcomeLabel;
        @BindView(R.id.racesWonCountLabel) EuroTextView racesWonCountLabel;
        @BindView(R.id.totalTrumpsCountLabel) EuroTextView totalTrumpsCountLabel;

        @BindView(R.id.imageViewSelf) ImageView selfImageView;
        @BindView(R.id.imageViewOther) ImageView otherImageView;

        @BindView(R.id.repchangeGroup) LinearLayout repchangeGroup;
        @BindView(R.id.reputationChange) EuroTextView repchangeLabel;

        @BindView(R.id.xpRacesWon) EuroTextView xpRacesWonLabel;
        @BindView(R.id.xpDifficulty) EuroTextView xpDifficultyLabel;
        @BindView(R.id.xpSummary) EuroTextView xpSummaryLabel;
        @BindView(R.id.xpRankUp) EuroTextView xpRankUpLabel;
        @BindView(R.id.xpNextRankContainer) ViewGroup xpNextRankContainer;

        @BindView(R.id.xpBox) LinearLayout xpGroup;
        @BindView(R.id.versusBoxGroup) Group versusGroup;
        @BindView(R.id.versusVehicleGroup) Group versusVehicleGroup;
        @BindView(R.id.versusVehicleImageView) ImageView versusImageView;
        @BindView(R.id.versusVehicleNameLabel) EuroTextView versusNameLabel;
        @BindView(R.id.driveTypeLabelOther) EuroTextView versusDriveTypeLabel;
        @BindView(R.id.upgradeLabelOther) EuroTextView versusUpgradeLabel;
        @BindView(R.id.versusMessageLabel) EuroTextView versusMessageLabel;
        @BindView(R.id.versusButton) EuroButton versusButton;

        @BindView(R.id.tierBadge) EuroTextView tierBadge;

        @BindView(R.id.nextContainer) ViewGroup nextContainer;
        @BindView(R.id.closeButton) EuroButton closeButton;
        @BindView(R.id.shareButton) EuroButton shareButton;
        @BindView(R.id.sponsorshipOutcome) EuroTextView sponsorshipOutcomeLabel;

        /**
         * Each list follows the order of its ids, so index i belongs to race i. There are five
         * rows and four dividers between them.
         */
        @BindViews({R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5}) List<View> raceRows;
        @BindViews({R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4}) List<View> raceDividers;
        @BindViews({R.id.raceNoLabel1, R.id.raceNoLabel2, R.id.raceNoLabel3, R.id.raceNoLabel4, R.id.raceNoLabel5}) List<EuroTextView> raceNoLabels;
        @BindViews({R.id.selfTitle1, R.id.selfTitle2, R.id.selfTitle3, R.id.selfTitle4, R.id.selfTitle5}) List<EuroTextView> raceSelfTitles;
        @BindViews({R.id.selfTime1, R.id.selfTime2, R.id.selfTime3, R.id.selfTime4, R.id.selfTime5}) List<EuroTextView> raceSelfTimes;
        @BindViews({R.id.otherTitle1, R.id.otherTitle2, R.id.otherTitle3, R.id.otherTitle4, R.id.otherTitle5}) List<EuroTextView> raceOtherTitles;
        @BindViews({R.id.otherTime1, R.id.otherTime2, R.id.otherTime3, R.id.otherTime4, R.id.otherTime5}) List<EuroTextView> raceOtherTimes;

        /**
         * These are dp values, converted to pixels in place by the constructor before any bind
         * reads them.
         */
        int smallAvatarSize = 38;
        int largeAvatarSize = 64;
        int avatarPadding = 2;

        int versusVehicleImageDimension;
        /**
         * Last versus UUID loaded, compared with equals in onBindViewHolder; null until the first
         * versus image load.
         */
        UUID versusUuidCache;

        WeakReference<Delegate> delegate;

        RaceSummaryViewHolder(View view, WeakReference<Delegate> delegate) {
            super(view);

            ButterKnife.bind(this, view);

            // The delegate is assigned after binding. This still works because the click handlers
            // read the field only when a tap occurs.
            this.delegate = delegate;

            smallAvatarSize = (int)DimensionHelper.dpToPx(view.getContext(), smallAvatarSize);
            largeAvatarSize = (int)DimensionHelper.dpToPx(view.getContext(), largeAvatarSize);
            avatarPadding = (int)DimensionHelper.dpToPx(view.getContext(), avatarPadding);

            outcomeLabel.setStrokeWidth(DimensionHelper.dpToPx(view.getContext(), 4));

            // Pixel size of the versus vehicle image, used when building its server path.
            versusVehicleImageDimension = (int)DimensionHelper.dpToPx(view.getContext(), 51);
        }

        /**
         * Looks up each view by id on every call instead of using the bound fields, so it also
         * reaches views that have no field, such as versusBox, versusTabContainer, the tab
         * dividers and upgradeIcon.
         */
        void setXpAndWonGroupsVisibility(int visibility) {
            itemView.findViewById(R.id.xpBox).setVisibility(visibility);

            int ids[] = {
                    R.id.versusBox,
                    R.id.versusVehicleImageView,
                    R.id.versusVehicleNameLabel,
                    R.id.versusTabContainer,
                    R.id.tabDividerLeft,
                    R.id.tabDividerRight,
                    R.id.driveTypeLabelOther,
                    R.id.upgradeLabelOther,
                    R.id.upgradeIcon,
                    R.id.versusButton
            };

            for (int id : ids) {
                itemView.findViewById(id).setVisibility(visibility);
            }
        }

        /**
         * On the summary row, the next id reports matchmaking rather than a next race.
         */
        @OnClick(R.id.next) void onMatchmakingButtonClicked() {
            if (delegate != null) {
                Delegate commonDel = delegate.get();
                if (commonDel != null) {
                    commonDel.onSummaryMatchmakingButtonPressed();
                }
            }
        }

        @OnClick(R.id.closeButton) void onCloseButtonClicked() {
            if (delegate != null) {
                Delegate commonDel = delegate.get();
                if (commonDel != null) {
                    commonDel.onSummaryCloseButtonPressed();
                }
            }
        }

        @OnClick(R.id.versusButton) void onVersusButtonClicked() {
            if (delegate != null) {
                Delegate commonDel = delegate.get();
                if (commonDel != null) {
                    commonDel.onSummaryVersusButtonPressed();
                }
            }
        }

        /**
         * Like the other summary handlers, this does nothing when the weak delegate has been
         * collected.
         */
        @OnClick(R.id.imageViewSelf) void onSelfAvatarClicked() {
            if (delegate != null) {
                Delegate commonDel = delegate.get();
                if (commonDel != null) {
                    commonDel.onSummarySelfAvatarPressed();
                }
            }
        }

        @OnClick(R.id.imageViewOther) void onOtherAvatarClicked() {
            if (delegate != null) {
                Delegate commonDel = delegate.get();
                if (commonDel != null) {
                    commonDel.onSummaryOtherAvatarPressed();
                }
            }
        }

        @OnClick(R.id.shareButton) void onShareButtonClicked() {
            if (delegate != null) {
                Delegate commonDel = delegate.get();
                if (commonDel != null) {
                    commonDel.onSummarySharePressed();
                }
            }
        }
    }
}
