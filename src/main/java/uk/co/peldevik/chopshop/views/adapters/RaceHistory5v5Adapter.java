/*
 * Shows a list of 5v5 race history entries in a RecyclerView, one row per race, and reports row
 * taps to a delegate. Callers feed data through clearData and receiveOlderData, which change the
 * backing list and send the matching notifications. The RecyclerView then calls onCreateViewHolder
 * and onBindViewHolder. RowViewHolder.updateTo turns one model into tier badge, rank, name, skill,
 * date, money, REP change and avatar. StatsModel copies one tier's 5v5 counters out of a
 * RacingState.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RaceHistory5v5Adapter extends RecyclerView.Adapter {
    /**
     * The only type getItemViewType returns; onCreateViewHolder and onBindViewHolder act on this
     * value.
     */
    public static final int TYPE_ROW = 1;

    public interface Delegate {
        /** Called when the user clicks on a race row. */
        void onRaceHistoryItemClicked(RaceHistory5v5Model details);
    }

    /**
     * Held weakly so the adapter does not keep the delegate reachable; once it is collected, taps
     * are ignored.
     */
    private WeakReference<Delegate> delegateWeakReference;
    private List<RaceHistory5v5Model> historyModels = new ArrayList<RaceHistory5v5Model>();

    public RaceHistory5v5Adapter(Delegate delegate) {
        // Stable ids come from raceId in getItemId, so each race in the list needs a distinct
        // raceId for change tracking and animations to stay correct.
        setHasStableIds(true);
        this.delegateWeakReference = new WeakReference<Delegate>(delegate);
    }

    public void clearData() {
        this.historyModels.clear();
        this.notifyDataSetChanged();
    }

    /**
     * With clearOld, the given list becomes the backing list itself and the whole view refreshes.
     * Otherwise the items are appended and only the new range is announced. Example: 20 rows held
     * and 10 items received give start 20 and count 10, so positions 20 to 29 are reported
     * inserted.
     */
    public void receiveOlderData(List<RaceHistory5v5Model> items, boolean clearOld) {
        if (clearOld) {
            historyModels = items;
            notifyDataSetChanged();
        } else {
            int start = historyModels.size();
            int count = 0;
            Iterator<RaceHistory5v5Model> itr = items.iterator();
            while (itr.hasNext()) {
                RaceHistory5v5Model model = itr.next();
                historyModels.add(model);
                ++count;
            }
            // An empty items list gives count 0, so nothing is reported inserted.
            notifyItemRangeInserted(start, count);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ROW) {
            ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.matchmaking_player_row,
                    parent,
                    false);

            return new RowViewHolder(root);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both checks guard the cast, since every holder this adapter creates for TYPE_ROW is a
        // RowViewHolder.
        if (holder.getItemViewType() == TYPE_ROW) {
            if (holder instanceof RowViewHolder) {
                ((RowViewHolder)holder).updateTo(historyModels.get(position));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return historyModels.get(position).raceId;
    }

    @Override
    public int getItemCount() {
        return historyModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item is a race row
        return TYPE_ROW;
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tierBadge)
        protected EuroTextView tierBadge;

        @BindView(R.id.imageView)
        protected ImageView imageView;

        @BindView(R.id.rank)
        protected EuroTextView rankLabel;

        @BindView(R.id.name)
        protected EuroTextView nameLabel;

        @BindView(R.id.skillLabel)
        protected EuroTextView skillLabel;

        @BindView(R.id.trophyIcon)
        protected TextView recordIconLabel;

        @BindView(R.id.recordLabel)
        protected EuroTextView recordLabel;

        @BindView(R.id.moneyLabel)
        protected EuroTextView moneyLabel;

        @BindView(R.id.multiplierLabel)
        protected EuroTextView repMultiplierLabel;

        @BindView(R.id.repchangeLabel)
        protected EuroTextView repChangeLabel;

        RowViewHolder(View root) {
            super(root);

            // Binding has to come before the lines below, which use the bound fields.
            ButterKnife.bind(this, root);

            tierBadge.setVisibility(View.VISIBLE);
            // Set once per holder rather than per bind, because every row in this list shows a
            // date in recordLabel, with this icon token beside it.
            recordIconLabel.setText("{fa-clock-o}");

            // The model is looked up by the adapter position at tap time, not the one bound, so
            // taps still match after rows are inserted above. NO_POSITION means the holder's item
            // is being removed or not yet laid out, and such taps are ignored.
            root.setOnClickListener(view -> {
                if (delegateWeakReference != null) {
                    Delegate del = delegateWeakReference.get();
                    if (del != null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION)
                            del.onRaceHistoryItemClicked(historyModels.get(pos));
                    }
                }
            });

            // We don't use this indicator here
            repMultiplierLabel.setVisibility(View.GONE);
        }

        /**
         * Sets every field on each bind and sets visibility in both branches, so a recycled holder
         * never keeps a previous race's text, colour or hidden state.
         */
        void updateTo(RaceHistory5v5Model model) {
            Resources res = this.itemView.getResources();

            tierBadge.setText("T" + model.tierNo);
            ChopshopUtils.applyColorsToTierBadge(tierBadge, model.tierNo);
            rankLabel.setText(model.rank);
            nameLabel.setText(model.charName);

            // Only skillLevel 2 and 1 get their own strings. Any other value, including negatives
            // or values above 2, falls back to the level 0 text here and its colour below.
            int fmtId = R.string.racing_skill_level_0;
            if (model.skillLevel == 2)
                fmtId = R.string.racing_skill_level_2;
            else if (model.skillLevel == 1)
                fmtId = R.string.racing_skill_level_1;

            skillLabel.setText(res.getString(R.string.race_matchmaking_skill,
                    res.getString(fmtId)));

            if (model.skillLevel == 2) {
                skillLabel.setTextColor(0xFFFF002B);
            } else if (model.skillLevel == 1) {
                skillLabel.setTextColor(0xFFFFBF00);
            } else {
                skillLabel.setTextColor(0xFF00FF00);
            }

            DateFormat fmt;
            // Races from today show a short time, and older ones a medium date in the default
            // locale. Both are drawn in the same grey span.
            if (DateUtils.isToday(model.eventDate.getTime()))
                fmt = DateFormat.getTimeInstance(DateFormat.SHORT);
            else
                fmt = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

            String date = fmt.format(model.eventDate);
            Spannable txtDate = new SpannableString(date);
            txtDate.setSpan(new ForegroundColorSpan(0xFFAAAAAA), 0, txtDate.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            recordLabel.setText(txtDate);

            // For the viewer's own records, sign and colour come from isWin, and the amount from
            // the magnitude of moneyValue. So a loss with moneyValue 500 or -500 shows a minus
            // sign followed by the formatted 500.
            if (model.viewpointIsSender) {
                // These are the stats for your own records
                String fmtStr = String.format("%s%s", (model.isWin ? "" : "-"),
                    itemView.getResources().getString(R.string.race_matchmaking_money,
                        ChopshopUtils.number_format(Math.abs(model.moneyValue), true, 1)));
                moneyLabel.setText(fmtStr);
                moneyLabel.setTextColor(model.isWin ? 0xFF22E56D : 0xFFF53622);
                moneyLabel.setVisibility(View.VISIBLE);
            } else {
                // These are the records of other players
                if (model.moneyChange == 0) {
                    moneyLabel.setVisibility(View.GONE);
                } else {
                    String fmtStr = String.format("%s%s",
                        (model.moneyChange < 0) ? "-" : "",
                        itemView.getResources().getString(R.string.race_matchmaking_money,
                            ChopshopUtils.number_format(Math.abs(model.moneyChange), true, 1)));
                    moneyLabel.setText(fmtStr);
                    moneyLabel.setTextColor((model.moneyChange < 0) ? 0xFFF53622 : 0xFF22E56D);
                    moneyLabel.setVisibility(View.VISIBLE);
                }
            }

            // Example: repChange -15 gives "- 15 REP" in the loss colour, and 15 gives "+ 15 REP";
            // zero hides the label.
            if (model.repChange != 0) {
                // This is displaying your overall REP change (can be negative or positive)
                repChangeLabel.setText(((model.repChange > 0) ? "+ " : "- ") + String
                        .valueOf(Math.abs(model.repChange)) + " REP");
                repChangeLabel.setTextColor((model.repChange > 0) ? 0xFF22E56D : 0xFFFF002B);
                repChangeLabel.setVisibility(View.VISIBLE);
            } else {
                repChangeLabel.setVisibility(View.GONE);
            }

            // A null or empty avatarUrl loads the placeholder. Otherwise the URL is resolved for a
            // 70dp size converted to pixels, and hardware bitmaps are disallowed for the load.
            // Both branches load into imageView, so a recycled row's earlier image request is
            // replaced.
            if (model.avatarUrl != null && model.avatarUrl.length() > 0) {
                int photoSize = (int)DimensionHelper.dpToPx(itemView.getContext(), 70.0f);
                RequestOptions options = new RequestOptions().disallowHardwareConfig();
                Glide.with(itemView.getContext())
                     .load(ProfilesService.getAbsoluteAvatarUrl(model.avatarUrl, photoSize))
                     .apply(options)
                     .into(imageView);
            } else {
                Glide.with(itemView.getContext())
                     .load(R.drawable.profile_avatar_placeholder)
                     .into(imageView);
            }
        }
    }

    /**
     * Plain snapshot of one tier's 5v5 win, loss, streak and earnings counters.
     */
    public static class StatsModel {
        public int tierNo;
        public int winCount;
        public int lossCount;
        public int streak;
        public int topStreak;
        public int earnings;

        /**
         * Copies the five 5v5 counters for tierNo from the state's tier stats. It needs
         * getStatsForTier to return an object for that tier, since the result is read without a
         * null check.
         */
        public static StatsModel fromState(RacingState rs, int tierNo) {
            RacingState.RaceStatTier rst = rs.getStatsForTier(tierNo);

            StatsModel sm = new StatsModel();
            sm.tierNo = tierNo;
            sm.winCount = rst.wins5v5;
            sm.lossCount = rst.losses5v5;
            sm.streak = rst.winStreak5v5;
            sm.topStreak = rst.topStreak5v5;
            sm.earnings = rst.earnings5v5;
            return sm;
        }
    }

    class StatHeaderViewHolder extends RecyclerView.ViewHolder {
        public StatHeaderViewHolder(View root) {
            super(root);

            ButterKnife.bind(this, root);
        }

        public void updateTo(StatsModel model) {

        }
    }
}
