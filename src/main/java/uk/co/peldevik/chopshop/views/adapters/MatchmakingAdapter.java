/*
 * Feeds a RecyclerView with a matchmaking screen: a header at position 0, one row per opponent at
 * positions 1 to n, and a footer at n+1. When the list is empty, position 1 is a placeholder row
 * instead and there is no footer. The header shows tier, service readout, money, focus and
 * daily-reward progress; that progress is read from the RacingState singleton rather than from
 * adapter fields. Clicks are forwarded to a weakly held Delegate. receiveListUpdate redraws every
 * position, while receiveHeaderUpdate redraws only position 0. Row IDs come from each opponent's
 * cid.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.ProgressImageView;
import uk.co.peldevik.chopshop.views.elements.RacingFocusBar;

public class MatchmakingAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private static final int VTYPE_HEADER = 0;
    private static final int VTYPE_ROW = 1;
    private static final int VTYPE_FOOTER = 2;
    private static final int VTYPE_EMPTY = 3;

    public static class DataModel {
        public int cid;
        public String charName;
        public String avatarUrl;
        public int skillLevel;
        public int winCount;
        public int lossCount;
        public String rank;
        public int moneyValue;
        public int depositValue;
        public boolean isBounty;
        public boolean isSession;
        public boolean isNotSession;
        public boolean isConsumed;
        public int repMultiplier;

        /**
         * Every key is read with a required getter, so a missing key or an unconvertible value
         * throws JSONException to the caller instead of leaving a default.
         */
        public static DataModel fromServer(JSONObject params) throws JSONException {
            DataModel parsed = new DataModel();

            parsed.cid = params.getInt("cid");
            parsed.charName = params.getString("char_name");
            parsed.avatarUrl = params.getString("avatar");
            parsed.skillLevel = params.getInt("skill_level");
            parsed.winCount = params.getInt("win_count");
            parsed.lossCount = params.getInt("loss_count");
            parsed.rank = params.getString("rank");
            parsed.moneyValue = params.getInt("money_value");
            parsed.depositValue = params.getInt("deposit_value");
            parsed.isBounty = params.getBoolean("is_bounty");
            parsed.isSession = params.getBoolean("is_session");
            parsed.isConsumed = params.getBoolean("is_consumed");
            parsed.repMultiplier = params.getInt("rep_multiplier");

            return parsed;
        }
    }

    /**
     * Header state, shown only when position 0 is bound.
     */
    protected int tier;
    protected int serviceStatus;
    protected long money;
    protected RaceDay.Weather weather;
    protected RaceDay.Focus focus;

    /**
     * Must not be null, because getItemCount, getItemViewType and getItemId all call size() on it.
     */
    protected List<DataModel> items;
    /**
     * Controls whether the footer button is enabled.
     */
    protected boolean mayRefresh;

    /**
     * Weak, so the adapter does not keep its delegate alive. Callers of getDelegate must handle
     * null once the delegate has been collected.
     */
    protected WeakReference<Delegate> delegate;

    public interface Delegate {
        void onFindNewOpponentsClicked();

        void onMatchmakingRowClicked(DataModel item);

        void onMatchmakingAvatarClicked(DataModel item);
    }

    public MatchmakingAdapter(int tier, int serviceStatus, long money, RaceDay.Weather weather, RaceDay.Focus focus, List<DataModel> items, boolean mayRefresh) {
        this.tier = tier;
        this.serviceStatus = serviceStatus;
        this.money = money;
        this.weather = weather;
        this.focus = focus;

        this.items = items;
        this.mayRefresh = mayRefresh;

        // Stable IDs depend on getItemId giving each position a distinct value. RecyclerView
        // rejects this call if observers are already registered, so it belongs in the constructor.
        setHasStableIds(true);
    }

    /**
     * Replaces the whole list and redraws every position. With stable IDs, rows whose cid is
     * unchanged can keep their views.
     */
    public void receiveListUpdate(List<DataModel> items, boolean mayRefresh) {
        this.items = items;
        this.mayRefresh = mayRefresh;

        notifyDataSetChanged();
    }

    /**
     * Tier is not updated here. The new readout replaces serviceStatus, and only the header is
     * redrawn.
     */
    public void receiveHeaderUpdate(long money, RaceDay.Weather weather, RaceDay.Focus focus, int currentReadout) {
        this.money = money;
        this.weather = weather;
        this.focus = focus;
        this.serviceStatus = currentReadout;

        notifyItemChanged(0);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    protected Delegate getDelegate() {
        if (delegate != null) {
            return delegate.get();
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 items: position 0 is the header, 1 to 3 are rows, 4 is the footer. With 0
        // items: 0 is the header and 1 is the empty row. The empty check comes before the footer
        // check, so an empty list never shows a footer.
        if (position == 0) {
            return VTYPE_HEADER;
        } else if (items.size() == 0) {
            return VTYPE_EMPTY;
        } else if (position == (items.size() + 1)) {
            return VTYPE_FOOTER;
        } else {
            return VTYPE_ROW;
        }
    }

    @Override
    public long getItemId(int position) {
        // The fixed IDs 0, -1 and -2 for the header, empty and footer views sit alongside row IDs
        // taken from cid. Stable IDs therefore need every cid to be unique and different from
        // these three values.
        if (position == 0) {
            return 0x00;
        } else if (items.size() == 0) {
            return -1;
        } else if (position == (items.size() + 1)) {
            return -2;
        } else {
            return items.get(position-1).cid;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup foundView;

        // Each layout is inflated against the parent for its layout params but not attached, as
        // RecyclerView requires. The null fallback is unreachable for the four types
        // getItemViewType produces.
        switch (viewType) {
            case VTYPE_HEADER:
                foundView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.matchmaking_header_row, parent, false);
                return new HeaderViewHolder(foundView);
            case VTYPE_FOOTER:
                foundView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.matchmaking_footer_row, parent, false);
                return new FooterViewHolder(foundView);
            case VTYPE_ROW:
                foundView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.matchmaking_player_row, parent, false);
                return new RowViewHolder(foundView);
            case VTYPE_EMPTY:
                foundView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.matchmaking_empty_row, parent, false);
                return new EmptyViewHolder(foundView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, which was fixed when the holder was created for
        // this position.
        switch (holder.getItemViewType()) {
            case VTYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Example: tier 3 gives "T3".
                headerViewHolder.tierLabel.setText(String.format(Locale.getDefault(), "T%d", tier));
                ChopshopUtils.applyColorsToTierViews(null, null, headerViewHolder.tierLabel, tier);

                headerViewHolder.focusBar.setFocus(weather, focus);

                // Example: a serviceStatus of 85 gives "85%"; the doubled percent sign is the
                // format escape.
                headerViewHolder.serviceReadoutLabel.setText(String.format("%d%%", serviceStatus));
                // The readout is mapped to a repair status that picks the text color. Statuses not
                // listed below keep the starting 0xFFFFFFFF.
                Paddock.Status readoutStatus = Paddock.serviceReadoutToStatus(serviceStatus, true);
                int readoutTextColor = 0xFFFFFFFF;

                switch (readoutStatus) {
                    case LIGHT_REPAIRS:
                        readoutTextColor = 0xFFEEEEEE;
                        break;
                    case EXTENSIVE_REPAIRS:
                        readoutTextColor = 0xFFEE9202;
                        break;
                    case MANDATORY_REPAIRS:
                        readoutTextColor = 0xFFED0202;
                        break;
                    default:
                        break; //just use white
                }

                headerViewHolder.serviceReadoutLabel.setTextColor(readoutTextColor);

                headerViewHolder.moneyLabel.setText(ChopshopUtils.number_format(money));

                // The reward strip is recomputed from RacingState on every header bind, so any
                // notifyItemChanged(0) also refreshes it.
                headerViewHolder.updateDailyRewards();

                break;

            case VTYPE_FOOTER:
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                footerHolder.button.setEnabled(mayRefresh);
                break;

            case VTYPE_ROW:
                RowViewHolder rowHolder = (RowViewHolder) holder;

                // The offset of 1 skips the header at position 0.
                MatchmakingAdapter.DataModel user = items.get(position - 1);

                rowHolder.rankLabel.setText(user.rank);
                rowHolder.charNameLabel.setText(user.charName);
                rowHolder.bountyView.setVisibility(user.isBounty ? View.VISIBLE : View.GONE);

                String difficulty;
                // Only skill levels 2 and 1 get their own string and color. Any other value,
                // including 0 or a negative number, falls through to the level 0 text and color.
                if (user.skillLevel == 2) {
                    difficulty = holder.itemView.getResources().getString(R.string.racing_skill_level_2);
                    rowHolder.skillLabel.setTextColor(0xFFFF002B);
                } else if (user.skillLevel == 1) {
                    difficulty = holder.itemView.getResources().getString(R.string.racing_skill_level_1);
                    rowHolder.skillLabel.setTextColor(0xFFFFBF00);
                } else {
                    difficulty = holder.itemView.getResources().getString(R.string.racing_skill_level_0);
                    rowHolder.skillLabel.setTextColor(0xFF00FF00);
                }

                // The difficulty word is inserted into the skill string resource; the record and
                // money rows below fill their own resources the same way.
                rowHolder.skillLabel.setText(holder.itemView.getResources().getString(R.string.race_matchmaking_skill, difficulty));

                String winCount = ChopshopUtils.number_format(user.winCount, false);
                String lossCount = ChopshopUtils.number_format(user.lossCount, false);
                rowHolder.recordLabel.setText(holder.itemView.getResources().getString(R.string.race_matchmaking_record, winCount, lossCount));

                String moneyValue = ChopshopUtils.number_format(user.moneyValue, true, 1);
                rowHolder.moneyLabel.setText(holder.itemView.getResources().getString(R.string.race_matchmaking_money, moneyValue));

                //check for empty avatar_url
                if(user.avatarUrl.length() > 0) {
                    // The 70dp display size, converted to pixels, is passed to
                    // getAbsoluteAvatarUrl when it builds the URL.
                    int finalIconSize = (int) DimensionHelper.dpToPx(holder.itemView.getContext(), 70);
                    // Stops Glide from decoding this avatar into a hardware bitmap.
                    RequestOptions requestOptions = new RequestOptions().disallowHardwareConfig();
                    Glide.with(holder.itemView.getContext())
                            .load(ProfilesService.getAbsoluteAvatarUrl(user.avatarUrl, finalIconSize))
                            .apply(requestOptions).into(rowHolder.profileImageView);
                }
                else {
                    Glide.with(holder.itemView.getContext())
                            .load(R.drawable.profile_avatar_placeholder)
                            .into(rowHolder.profileImageView);
                }

                // Visibility is set in both branches because holders are reused across opponents.
                if (user.isConsumed || user.isNotSession) {
                    rowHolder.disableOverlay.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.disableOverlay.setVisibility(View.GONE);
                }

                // Set in both branches for the same recycling reason.
                if (user.isSession) {
                    rowHolder.itemView.setBackgroundColor(0xFF0D2209);
                } else {
                    rowHolder.itemView.setBackgroundColor(0xFF17181A);
                }

                // Example: a multiplier of 3 shows "3X REP". A value of 1 or less hides the label.
                if(user.repMultiplier > 1) {
                    rowHolder.multiplierLabel.setText(String.format(Locale.getDefault(), "%dX REP", user.repMultiplier));
                    rowHolder.multiplierLabel.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.multiplierLabel.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Empty list: the header plus the placeholder row gives 2. Otherwise the header and footer
        // add 2 to the item count, matching the positions used in getItemViewType.
        if (items.size() == 0) {
            return 2;
        } else {
            return items.size() + 2;
        }
    }

    /**
     * A non-static inner class, so its listeners can reach the adapter's delegate and current
     * items.
     */
    private class RowViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImageView;
        EuroTextView rankLabel;
        EuroTextView charNameLabel;
        LinearLayout bountyView;
        EuroTextView moneyLabel;
        EuroTextView skillLabel;
        EuroTextView recordLabel;
        EuroTextView multiplierLabel;
        EuroTextView repChangeLabel;
        View disableOverlay;

        RowViewHolder(View itemView) {
            super(itemView);

            profileImageView = itemView.findViewById(R.id.imageView);
            rankLabel = itemView.findViewById(R.id.rank);
            charNameLabel = itemView.findViewById(R.id.name);
            bountyView = itemView.findViewById(R.id.bountyView);
            moneyLabel = itemView.findViewById(R.id.moneyLabel);
            skillLabel = itemView.findViewById(R.id.skillLabel);
            recordLabel = itemView.findViewById(R.id.recordLabel);
            multiplierLabel = itemView.findViewById(R.id.multiplierLabel);
            repChangeLabel = itemView.findViewById(R.id.repchangeLabel);
            disableOverlay = itemView.findViewById(R.id.overlay);

            itemView.setOnClickListener((v) -> {
                MatchmakingAdapter.Delegate eventReceiver = MatchmakingAdapter.this.getDelegate();
                // The position is read at click time, not at bind time, so it reflects later list
                // changes. NO_POSITION, seen while a layout is pending, is ignored. Subtracting 1
                // maps the position back into items.
                int position = getAdapterPosition();
                if (eventReceiver != null && position != RecyclerView.NO_POSITION) {
                    eventReceiver.onMatchmakingRowClicked(items.get(position - 1));
                }
            });

            profileImageView.setOnClickListener((v) -> {
                MatchmakingAdapter.Delegate eventReceiver = MatchmakingAdapter.this.getDelegate();
                int position = getAdapterPosition();
                if (eventReceiver != null && position != RecyclerView.NO_POSITION) {
                    eventReceiver.onMatchmakingAvatarClicked(items.get(position - 1));
                }
            });

            // Always hidden; nothing in this adapter shows it.
            repChangeLabel.setVisibility(View.GONE);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        EuroButton button;

        FooterViewHolder(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.button);
            // Disabled by onBindViewHolder when mayRefresh is false. The click is dropped if the
            // delegate has been collected.
            button.setOnClickListener((v) -> {
                MatchmakingAdapter.Delegate eventReceiver = MatchmakingAdapter.this.getDelegate();
                if (eventReceiver != null) {
                    eventReceiver.onFindNewOpponentsClicked();
                }
            });
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static, so it holds no adapter reference. Its annotated fields are filled by the binding
     * class when ButterKnife.bind runs.
     */
    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.focusBar)
        RacingFocusBar focusBar;

        @BindView(R.id.tier)
        EuroTextView tierLabel;

        @BindView(R.id.moneyLabel)
        EuroTextView moneyLabel;

        @BindView(R.id.serviceStatus)
        EuroTextView serviceReadoutLabel;

        @BindView(R.id.dailyProgressBar)
        protected ProgressImageView dailyProgressBar;

        @BindViews({R.id.dailyRewardLabel1, R.id.dailyRewardLabel2, R.id.dailyRewardLabel3, R.id.dailyRewardLabel4})
        protected List<EuroTextView> dailyRewardLabels;

        @BindViews({R.id.dailyRewardQuantity1, R.id.dailyRewardQuantity2, R.id.dailyRewardQuantity3, R.id.dailyRewardQuantity4})
        protected List<EuroTextView> dailyRewardQuantityLabels;

        @BindViews({R.id.dailyRewardIcon1, R.id.dailyRewardIcon2, R.id.dailyRewardIcon3, R.id.dailyRewardIcon4})
        protected List<ImageView> dailyRewardIcons;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // Must run before any field is used, since onBindViewHolder reads them right after
            // creation.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Walks the daily rewards in order, one per UI slot. It sets each slot's icon, threshold
         * and quantity, and accumulates a fill width in dp that sets the progress bar.
         */
        public void updateDailyRewards() {
            Context context = itemView.getContext();

            RacingState state = RacingState.getInstance();
            int currentWinTotal = state.getDailyWinProgress();

            int rewardIndex = 0;
            int leftTotal = 0;
            int finalWinFilled = 1;
            int previousWinTotal = 0;
            // Segment widths in dp, one per reward slot. They sum to 130, and 20 more are added
            // below when every reward is reached, giving 150, the same as spaceNeeded.
            int[] relativeLoadingWidths = new int[]{22, 36, 36, 36};

            int iconLeftOffset = (int) DimensionHelper.dpToPx(context, 5);
            int iconTopOffset = (int) DimensionHelper.dpToPx(context, 5);
            int currentWidth;
            // At most four rewards can be handled, because the view lists and widths have four
            // entries. A fifth would index past them.
            for (RacingState.DailyReward race : state.getDailyWinRewards()) {
                //Find the needed items.
                ImageView icon = dailyRewardIcons.get(rewardIndex);
                EuroTextView rewardLabel = dailyRewardLabels.get(rewardIndex);
                EuroTextView quantityLabel = dailyRewardQuantityLabels.get(rewardIndex);
                // Returns early without updating the progress bar.
                if (icon == null || rewardLabel == null || quantityLabel == null) {
                    return;
                }

                //Setup the icon first.
                ConstraintLayout.LayoutParams rewardParams = (ConstraintLayout.LayoutParams) quantityLabel.getLayoutParams();
                if (race.type == RacingState.DailyReward.Type.GOLD) {
                    icon.setImageResource(R.drawable.gold_nugget_icon);
                    rewardParams.setMargins(iconLeftOffset, iconTopOffset, 0, 0);
                } else {
                    icon.setImageResource(R.drawable.nitrous_tank_icon);
                    rewardParams.setMargins(0, iconTopOffset, 0, 0);
                }
                quantityLabel.setLayoutParams(rewardParams);

                //Check if the current value is greater than the reward limit.
                if (currentWinTotal >= race.requiredRaces) {
                    icon.clearColorFilter();
                    quantityLabel.setVisibility(View.VISIBLE);
                    quantityLabel.setText(Integer.toString(race.quantity));
                } else {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter cm = new ColorMatrixColorFilter(matrix);
                    icon.setColorFilter(cm);
                    quantityLabel.setVisibility(View.GONE);
                }

                //Now setup the label.
                rewardLabel.setText(Integer.toString(race.requiredRaces));

                //Calulcate the loading bar.
                currentWidth = relativeLoadingWidths[rewardIndex];
                // Example with thresholds 2, 5, 10, 15 and 7 wins: segment 1 adds 22 and segment 2
                // adds 36, reaching 58. Segment 3 has 2 of its 5 wins, adding ceil(2/5*36)=15 for
                // 73. Segment 4 gets 7-10=-3, so it adds nothing.
                if (currentWinTotal >= race.requiredRaces) {
                    leftTotal += currentWidth;
                } else {
                    int neededWidth = race.requiredRaces - previousWinTotal;
                    int currentNumber = currentWinTotal - previousWinTotal;
                    if (currentNumber > 0) {
                        // Math.ceil returns a double; the compound += narrows it back to int.
                        leftTotal += Math.ceil(((float) currentNumber / (float) neededWidth) * currentWidth);
                    }
                    // Any unreached reward rules out the final 20dp bonus.
                    finalWinFilled = 0;
                }
                // This threshold becomes the baseline for the next segment, so the rewards must
                // arrive in ascending requiredRaces order for the segment maths to hold.
                previousWinTotal = race.requiredRaces;

                rewardIndex += 1;
            }

            if (finalWinFilled == 1) {
                leftTotal += 20;
            }

            // Both values are converted to pixels, so their ratio stays the dp ratio apart from
            // truncation.
            int spaceNeeded = (int) DimensionHelper.dpToPx(context, 150);
            leftTotal = (int) DimensionHelper.dpToPx(context, leftTotal);

            // Truncated percentage. In the worked example, 73 of 150 gives about 48, and all
            // rewards reached gives 100.
            int progress = (int) ((double) leftTotal / (double) spaceNeeded * 100);

            dailyProgressBar.setHorizontalProgress(progress);
        }
    }
}
