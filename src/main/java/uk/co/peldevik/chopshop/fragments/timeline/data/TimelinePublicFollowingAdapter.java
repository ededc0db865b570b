/*
 * Shows the players the user follows in a RecyclerView, or a single instruction row while the list
 * is empty. The adapter reads directly from followingList. removeEntry edits that list in place,
 * and replaceEntries swaps it for a new one through a DiffUtil pass. Item ids come from each
 * entry's cid, so rows stay stable across both kinds of change. Row taps and the popup's Unfollow
 * item become calls on a weakly held Listener, which each ItemViewHolder reaches through a weakly
 * held adapter reference. The unfollow callback receives the adapter, and removeEntry is its
 * public way to drop a row.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TimelinePublicFollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * The label type is used only at position 0 while followingList is empty.
     */
    private static final int VH_TYPE_LABEL = 0;
    private static final int VH_TYPE_ITEM = 1;
    
    /**
     * The caller's list is stored, not copied, so removeEntry changes it in place, and
     * replaceEntries points this field at the list passed in.
     */
    private List<TimelinePublicFollowingEntry> followingList;
    
    /**
     * The reference is weak, so the adapter does not keep its listener alive. Once the listener
     * has been collected, callbacks are skipped without notice.
     */
    private WeakReference<Listener> listenerReference;
    
    public TimelinePublicFollowingAdapter(List<TimelinePublicFollowingEntry> followingList, Listener listener) {
        this.followingList = followingList;
        this.listenerReference = new WeakReference<>(listener);
        // Stable ids depend on getItemId returning each entry's cid, so two entries with the same
        // cid would share an id.
        setHasStableIds(true);
    }
    
    private Listener getListener() {
        return listenerReference != null ? listenerReference.get() : null;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        
        // Any view type other than the label type, including an unexpected value, inflates a
        // player row.
        if (viewType == VH_TYPE_LABEL) {
            return new LabelViewHolder(inflater.inflate(R.layout.timeline_public_label_row, parent, false));
        } else {
            return new ItemViewHolder(inflater.inflate(R.layout.timeline_public_following_row, parent, false), this);
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The dispatch checks the holder's class rather than the view type. While the list is
        // empty, position 0 gets a LabelViewHolder, so followingList is never indexed.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).updateTo(followingList.get(position));
        } else if (holder instanceof LabelViewHolder) {
            ((LabelViewHolder) holder).label.setText("Follow a player from a timeline entry or their profile menu.");
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // getItemCount reports 1 for an empty list, so position 0 then has no entry behind it and
        // must be the label row.
        if (position == 0 && followingList.size() == 0) {
            return VH_TYPE_LABEL;
        }
        
        return VH_TYPE_ITEM;
    }
    
    @Override
    public long getItemId(int position) {
        if (position == 0 && followingList.size() == 0) {
            // The label row uses -1 as its id, so an entry whose cid is -1 would collide with it.
            return -1;
        } else {
            return followingList.get(position).cid;
        }
    }
    
    @Override
    public int getItemCount() {
        // The count is never 0, because an empty list still shows the label row. For example, list
        // sizes 0, 1 and 5 give counts 1, 1 and 5.
        return Math.max(followingList.size(), 1);
    }
    
    /**
     * Matches by cid rather than identity, so a freshly parsed copy of the entry is enough; only
     * the first match is removed. Removing the last entry brings in the label row.
     */
    public void removeEntry(TimelinePublicFollowingEntry entry) {
        for (int o = 0; o < followingList.size(); o++) {
            if (followingList.get(o).cid == entry.cid) {
                followingList.remove(o);
                // With a single entry the count stays 1 after removal, because the label row takes
                // its place. The removal at 0 is therefore paired with an insertion at 0, so the
                // notified changes agree with getItemCount.
                notifyItemRemoved(o);
                if (followingList.isEmpty()) {
                    notifyItemInserted(0);
                }
                break;
            }
        }
    }
    
    public void replaceEntries(List<TimelinePublicFollowingEntry> newEntries) {
        // newEntries is passed first and the current list second. The diff is computed before
        // followingList is reassigned, so the callback compares the two lists as they stood.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new TimelinePublicFollowingDiffCallback(newEntries, this.followingList));
        
        this.followingList = newEntries;
        // Updates are dispatched after the reassignment, so any RecyclerView queries made during
        // the update read the new list.
        diffResult.dispatchUpdatesTo(this);
    }
    
    public interface Listener {
        void followingRowIsRequestingUnfollow(TimelinePublicFollowingAdapter adapter,
                                              TimelinePublicFollowingEntry entry);
        
        void followingRowIsRequestProfileDisplay(TimelinePublicFollowingEntry clickedEntry);
    }
    
    protected static class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        final SimpleDateFormat dateFormat;
        
        /**
         * This reference is weak like the adapter's listener reference. Once the adapter is gone,
         * row taps and menu picks do nothing.
         */
        private WeakReference<TimelinePublicFollowingAdapter> adapterReference;
        
        @BindView(R.id.avatarImageView)
        ImageView avatarImageView;
        
        @BindView(R.id.name)
        EuroTextView nameLabel;
        
        @BindView(R.id.level)
        EuroTextView levelLabel;
        
        @BindView(R.id.rank)
        EuroTextView rankLabel;
        
        @BindView(R.id.reciprocalIcon)
        ImageView reciprocalIcon;
        
        @BindView(R.id.lastActivity)
        EuroTextView activityLabel;
        
        @BindView(R.id.lastActivityCount)
        EuroTextView activityCountLabel;
        
        @BindView(R.id.menuButton)
        Button menuButton;
        
        public ItemViewHolder(View itemView, TimelinePublicFollowingAdapter adapter) {
            super(itemView);
            this.adapterReference = new WeakReference<>(adapter);
            
            // Each holder creates one formatter and reuses it on every bind. The pattern gives
            // day, month and a two-digit year.
            dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            ButterKnife.bind(this, itemView);
            
            // The whole row is the tap target for opening a profile. The menu button gets its own
            // click listener through the binding.
            itemView.setOnClickListener(v -> {
                onRowClicked();
            });
        }
        
        protected void onRowClicked() {
            TimelinePublicFollowingAdapter adapter = getAdapter();
            
            // getAdapterPosition returns NO_POSITION while the row is being removed or laid out
            // again, and indexing followingList with that value would throw.
            if (adapter != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                TimelinePublicFollowingEntry entry = adapter.followingList.get(getAdapterPosition());
                Listener listener = adapter.getListener();
                
                if (listener != null) {
                    listener.followingRowIsRequestProfileDisplay(entry);
                }
            }
        }
        
        @OnClick(R.id.menuButton)
        protected void onMenuButtonClicked() {
            Context mbContext = menuButton.getContext();
            
            if (mbContext == null) {
                return;
            }
            
            final PopupMenu menu = new PopupMenu(mbContext, menuButton);
            
            // The menu items come from a resource, and the popup is shown only if that resource
            // yields at least one visible item.
            menu.getMenuInflater().inflate(R.menu.timeline_following_menu, menu.getMenu());
            menu.setOnMenuItemClickListener(this);
            
            if (menu.getMenu().hasVisibleItems()) {
                menu.show();
            }
        }
        
        private TimelinePublicFollowingAdapter getAdapter() {
            return adapterReference != null ? adapterReference.get() : null;
        }
        
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the Unfollow item is acted on; any other item id falls through to the return.
            if (item.getItemId() == R.id.timelineFollowingUnfollow) {
                TimelinePublicFollowingAdapter adapter = getAdapter();
                
                if (adapter != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    TimelinePublicFollowingEntry entry = adapter.followingList.get(getAdapterPosition());
                    Listener listener = adapter.getListener();
                    
                    if (listener != null) {
                        // The entry is only reported to the listener. The list changes only if the
                        // listener then calls removeEntry.
                        listener.followingRowIsRequestingUnfollow(adapter, entry);
                    }
                }
            }
            
            // Returning false tells PopupMenu that the click was not consumed here.
            return false;
        }
        
        /**
         * Every view state is set on each bind, including visibility, because a recycled holder
         * may still show a previous entry's values.
         */
        public void updateTo(TimelinePublicFollowingEntry entry) {
            this.nameLabel.setText(entry.playerIdSb);
            this.reciprocalIcon.setVisibility(entry.isReciprocal ? View.VISIBLE : View.GONE);
            
            this.levelLabel.setText(String.format(Locale.getDefault(), "Level: %d", entry.level));
            this.rankLabel.setText(String.format(Locale.getDefault(), "Rank: %s", entry.rank));
            
            // lastActive is null when the server sent zero or a negative value, and the row then
            // shows "-" with no count. The noun follows the count: entryCount 1 gives "1 entry"
            // and 2 gives "2 entries".
            if (entry.lastActive != null) {
                this.activityLabel.setText(formatDate(dateFormat, entry.lastActive));
                this.activityCountLabel.setText(String.format(
                        "%s %s",
                        ChopshopUtils.number_format(entry.entryCount),
                        (entry.entryCount == 1 ? "entry" : "entries")));
                this.activityCountLabel.setVisibility(View.VISIBLE);
            } else {
                this.activityLabel.setText("-");
                this.activityCountLabel.setVisibility(View.GONE);
            }
            
            RequestOptions options = new RequestOptions().circleCrop()
                    .placeholder(R.drawable.leaderboard_avatar_loading)
                    .disallowHardwareConfig();
            
            // A null or empty token loads the local placeholder image. Both paths apply the same
            // options, so the circular crop and the loading image are used either way.
            if (entry.avatarToken == null || entry.avatarToken.isEmpty()) {
                Glide.with(avatarImageView)
                        .load(R.drawable.profile_avatar_placeholder)
                        .apply(options)
                        .into(avatarImageView);
            } else {
                // The pixel size of 35dp on this device is passed to getAbsoluteAvatarUrl along
                // with the token.
                String avatarURL = ProfilesService.getAbsoluteAvatarUrl(entry.avatarToken,
                                                                        (int) DimensionHelper.dpToPx(
                                                                                avatarImageView.getContext(), 35));
                
                Glide.with(avatarImageView)
                        .load(avatarURL)
                        .apply(options)
                        .into(avatarImageView);
            }
        }
        
        /**
         * A time from today is shown relative to now, and any other day is shown with dateFormat.
         * For example, 90 s ago gives "Just now" and 600 s ago gives "10 mins". A time later today
         * than now gives a negative delta, which is under 120, so it also shows "Just now".
         */
        private static String formatDate(SimpleDateFormat dateFormat, Date date) {
            if (DateUtils.isToday(date.getTime())) {
                long deltaSecs = (System.currentTimeMillis() - date.getTime()) / 1000;
                
                if (deltaSecs < 120) {
                    return "Just now";
                } else {
                    long mins = deltaSecs / 60;
                    
                    // Example: 5400 s gives 90 mins and then 1 hour, shown as "1 hour". 7200 s
                    // gives "2 hours".
                    if (mins >= 60) {
                        long hours = mins / 60;
                        return String.format(Locale.getDefault(),
                                             "%d hour" + (hours != 1 ? "s" : ""),
                                             hours);
                    } else {
                        // Minutes can only be 2 to 59 here, so this text needs no singular form.
                        return String.format(Locale.getDefault(), "%d mins", mins);
                    }
                }
            } else {
                return dateFormat.format(date);
            }
        }
    }
    
    /**
     * Holder for the empty-list row. Its text is set in onBindViewHolder.
     */
    protected static class LabelViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.label)
        EuroTextView label;
        
        public LabelViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
