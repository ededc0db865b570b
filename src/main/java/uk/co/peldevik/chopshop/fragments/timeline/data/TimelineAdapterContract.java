/*
 * Defines what a timeline list adapter must offer to the rows it creates, the callbacks those rows
 * raise, and the row holder itself. Each ItemViewHolder binds its views, styles itself once at
 * construction for the profile or public display context, and owns a nested horizontal list of the
 * entry's items. Binding goes through updateTo, which fills the name, date, avatar, follow state,
 * items and message from one entry. Clicks look up the entry at the holder's current position
 * through a weakly held adapter and pass it to that adapter's listener, doing nothing if the
 * adapter, entry or listener is null.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.content.Context;
import android.text.Layout;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * Rows call back into their adapter through this type rather than a concrete class, and the holder
 * hands it on to the nested item adapter too.
 */
public interface TimelineAdapterContract {
    void receiveFollowing(Set<Integer> following, boolean animate);
    TimelinePublicAdapter.AdapterContext displayContext();
    TimelinePublicEntry getEntryForPosition(final int position);
    void notifyEntryChanged(TimelinePublicEntry entry, Object payload);
    void updateLikeStatus(int entryCid, int viewpointItemId, boolean isLiked, int likeCount);

    Listener getListener();

    /**
     * Receives user requests raised from a row; most calls carry the adapter and the entry so the
     * receiver can act on the matching row.
     */
    interface Listener {
        void timelinePublicEntryDidRequestModalTextDisplay(String text);
        void timelinePublicEntryDidRequestProfileView(int requestingEntryCid);
        void timelinePublicEntryDidRequestReorder(TimelineAdapterContract timelinePublicAdapter, TimelinePublicEntry owner);
        void timelinePublicEntryDidRequestComment(TimelineAdapterContract timelinePublicAdapter, TimelinePublicEntry owner);
        void timelinePublicEntryDidRequestFollow(TimelineAdapterContract timelinePublicAdapter, TimelinePublicEntry owner);
        void timelinePublicEntryDidRequestVehicleView(TimelineAdapterContract timelinePublicAdapter, TimelinePublicEntry owner, TimelinePublicEntryAdapter entryAdapter, TimelinePublicEntry.Capture capture);
        void timelinePublicEntryDidRequestRaceView(TimelineAdapterContract timelinePublicAdapter, TimelinePublicEntry owner, TimelinePublicEntryAdapter entryAdapter, TimelinePublicEntry.Race race);
        void timelinePublicEntryDidRequestToggleLike(TimelineAdapterContract timelinePublicAdapter, TimelinePublicEntry owner, TimelinePublicEntryAdapter entryAdapter, TimelinePublicEntry.Item item);
    }

    /**
     * The bound fields are filled by ButterKnife.bind in the constructor and are null before it
     * runs.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.topBorder) View topBorder;
        @BindView(R.id.bottomBorder) View bottomBorder;

        @BindView(R.id.charName) EuroTextView charNameLabel;

        @BindView(R.id.timeLabel) EuroTextView timeLabel;
        @BindView(R.id.timeHeroLabel) EuroTextView timeHeroLabel;

        @BindView(R.id.avatarImageView) ImageView avatarImageView;

        @BindView(R.id.messageLabel) EuroTextView messageLabel;

        @BindView(R.id.commentButton) ImageButton commentButton;
        @BindView(R.id.sortButton) ImageButton sortButton;

        @BindView(R.id.followButton) ImageButton followButton;
        @BindView(R.id.followingIcon) ImageView followingIcon;

        @BindView(R.id.recyclerView) RecyclerView recyclerView;

        /**
         * Weak, so a holder kept alive by the view tree does not keep its adapter alive;
         * getAdapter returns null once the adapter is collected.
         */
        private WeakReference<TimelineAdapterContract> adapterReference;
        /**
         * Read once at construction, and the layout choices made from it are never revisited, so a
         * holder stays styled for one context.
         */
        private TimelinePublicAdapter.AdapterContext displayContext;

        public ItemViewHolder(View itemView, TimelineAdapterContract adapter) {
            super(itemView);
            adapterReference = new WeakReference<>(adapter);
            displayContext = adapter.displayContext();
            // Must run before any bound field below is touched, since those fields are null until
            // bound.
            ButterKnife.bind(this, itemView);

            // Profile rows become inset cards that show the large time label with no name or
            // borders; other rows keep a dark full-width background with borders, the small time
            // label and the name.
            if (displayContext == TimelinePublicAdapter.AdapterContext.PROFILE) {
                itemView.setBackgroundResource(R.drawable.profile_card_background);
                int padding = (int)DimensionHelper.dpToPx(itemView.getContext(), 5);

                // The cast needs itemView to already carry RecyclerView layout params; only the
                // left and right margins change, to 5dp each, while top and bottom keep their
                // values.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.setMargins(padding, layoutParams.topMargin, padding, layoutParams.bottomMargin);
                itemView.setLayoutParams(layoutParams);

                topBorder.setVisibility(View.GONE);
                bottomBorder.setVisibility(View.GONE);
                timeLabel.setVisibility(View.GONE);
                timeHeroLabel.setVisibility(View.VISIBLE);
                charNameLabel.setVisibility(View.GONE);
            } else {
                itemView.setBackgroundColor(0xFF303236);
                topBorder.setVisibility(View.VISIBLE);
                bottomBorder.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.VISIBLE);
                timeHeroLabel.setVisibility(View.GONE);
                charNameLabel.setVisibility(View.VISIBLE);
            }

            // Each row hosts its own horizontal list, whose adapter is given the outer adapter so
            // that item events reach the same listener.
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new TimelinePublicEntryAdapter(adapter));
        }

        @OnClick(R.id.commentButton)
        protected void onCommentButtonClicked() {
            TimelineAdapterContract adapter = getAdapter();
            if (adapter != null) {
                // getAdapterPosition gives the holder's current position, which can differ from
                // the one it was bound at after items are inserted or removed.
                TimelinePublicEntry entry = adapter.getEntryForPosition(getAdapterPosition());
                if (entry != null) {
                    Listener listener = adapter.getListener();
                    if (listener != null) {
                        listener.timelinePublicEntryDidRequestComment(adapter, entry);
                    }
                }
            }
        }

        @OnClick(R.id.sortButton)
        protected void onSortButtonClicked() {
            TimelineAdapterContract adapter = getAdapter();
            if (adapter != null) {
                TimelinePublicEntry entry = adapter.getEntryForPosition(getAdapterPosition());
                if (entry != null) {
                    Listener listener = adapter.getListener();
                    if (listener != null) {
                        listener.timelinePublicEntryDidRequestReorder(adapter, entry);
                    }
                }
            }
        }

        @OnClick(R.id.followButton)
        protected void onFollowButtonClicked() {
            TimelineAdapterContract adapter = getAdapter();
            if (adapter != null) {
                TimelinePublicEntry entry = adapter.getEntryForPosition(getAdapterPosition());
                if (entry != null) {
                    Listener listener = adapter.getListener();
                    if (listener != null) {
                        listener.timelinePublicEntryDidRequestFollow(adapter, entry);
                    }
                }
            }
        }

        /**
         * The name label and the avatar share this handler, which passes only the entry's cid and
         * not the adapter.
         */
        @OnClick({R.id.charName, R.id.avatarImageView})
        protected void onPlayerIdentityElementsClicked() {
            TimelineAdapterContract adapter = getAdapter();
            if (adapter != null) {
                TimelinePublicEntry entry = adapter.getEntryForPosition(getAdapterPosition());
                if (entry != null) {
                    Listener listener = adapter.getListener();
                    if (listener != null) {
                        listener.timelinePublicEntryDidRequestProfileView(entry.cid);
                    }
                }
            }
        }

        private TimelineAdapterContract getAdapter() {
            if (adapterReference != null) {
                return adapterReference.get();
            } else {
                return null;
            }
        }

        /**
         * A null entry leaves the previous contents in place. Both time labels get the same text,
         * because which one shows was fixed in the constructor.
         */
        public void updateTo(TimelinePublicEntry entry, Set<Integer> following) {
            if (entry == null) {
                return;
            }

            charNameLabel.setText(entry.charName);

            commentButton.setVisibility(entry.isViewpoint ? View.VISIBLE : View.GONE);
            // Reordering is offered only for the viewpoint entry, when it allows reordering and
            // has at least one item.
            sortButton.setVisibility(entry.isViewpoint && entry.canReorder && entry.itemList.size() > 0 ? View.VISIBLE : View.GONE);

            updateFollowing(entry, following);

            String dateString = formatDate(timeLabel.getContext(), entry.postedDate);
            timeLabel.setText(dateString);
            timeHeroLabel.setText(dateString);

            loadAvatar(avatarImageView.getContext(), entry.avatarToken);

            updateItems(entry);
            updateMessage(entry);
        }

        public void updateMessage(TimelinePublicEntry entry) {
            messageLabel.setText(entry.message);
            // An empty message hides the label so it takes no space in the row.
            messageLabel.setVisibility(entry.message.isEmpty() ? View.GONE : View.VISIBLE);
        }

        @OnClick(R.id.messageLabel)
        protected void onMessageLabelClicked() {
            // getLayout is null until the label has been laid out, so a click before then does
            // nothing.
            Layout layout = messageLabel.getLayout();
            if (layout != null) {
                int lines = layout.getLineCount();
                if (lines > 0) {
                    // Only offer the full text when the message has been truncated
                    int ellipsisCount = layout.getEllipsisCount(lines-1);
                    if (ellipsisCount > 0) {
                        TimelineAdapterContract adapter = getAdapter();
                        if (adapter != null) {
                            Listener listener = adapter.getListener();
                            if (listener != null) {
                                listener.timelinePublicEntryDidRequestModalTextDisplay(messageLabel.getText().toString());
                            }
                        }
                    }
                }
            }
        }

        /**
         * Follow controls appear only on non-viewpoint entries outside the profile context, where
         * membership of the entry's cid in following picks the button or the icon. For example,
         * with following {7, 12}, an entry with cid 12 shows the icon and one with cid 9 shows the
         * button.
         */
        public void updateFollowing(TimelinePublicEntry entry, Set<Integer> following) {
            if (!entry.isViewpoint && displayContext != TimelinePublicAdapter.AdapterContext.PROFILE) {
                boolean isFollowing = following.contains(entry.cid);
                followButton.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
                followingIcon.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
            } else {
                followButton.setVisibility(View.GONE);
                followingIcon.setVisibility(View.GONE);
            }
        }

        public void updateItems(TimelinePublicEntry entry) {
            // The cast relies on the nested list holding the adapter set in the constructor.
            TimelinePublicEntryAdapter adapter = (TimelinePublicEntryAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateToItem(entry);

                // A value of -1 means no scroll is pending; resetting it after scheduling makes
                // the request one-shot, so later rebinds of the same entry do not scroll again.
                if (entry.scrollListToIndexOnce != -1) {
                    LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected int getHorizontalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };

                    scroller.setTargetPosition(entry.scrollListToIndexOnce);
                    // Posting runs the scroll on a later pass of the UI thread, after this bind
                    // and the updateToItem call above have returned.
                    recyclerView.post(() -> recyclerView.getLayoutManager().startSmoothScroll(scroller));

                    entry.scrollListToIndexOnce = -1;
                }
            }
        }

        private void loadAvatar(Context context, String avatarToken) {
            // A null or empty token shows the local placeholder and makes no network request.
            if (avatarToken == null || avatarToken.isEmpty()) {
                avatarImageView.setImageResource(R.drawable.profile_avatar_placeholder);
            } else {
                // The URL asks for an image 40dp square in pixels, and disallowHardwareConfig
                // keeps Glide from decoding into hardware bitmaps.
                String url = ProfilesService.getAbsoluteAvatarUrl(avatarToken, (int)DimensionHelper.dpToPx(context, 40));
                RequestOptions options = new RequestOptions().disallowHardwareConfig();
                Glide.with(context).load(url).apply(options).into(avatarImageView);
            }
        }

        /**
         * Times from today are shown relative to now, and older dates use the device's medium date
         * format. Traced: 90 seconds ago gives "Just now", 45 minutes gives "45 minutes ago", 60
         * to 119 minutes give "1 hour ago", and 150 minutes gives "2 hours ago". A time later
         * today than now gives negative seconds, so it also shows "Just now".
         */
        private static String formatDate(Context context, Date date) {
            if (DateUtils.isToday(date.getTime())) {
                long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
                if (seconds < 120) {
                    return "Just now";
                } else {
                    long minutes = seconds / 60;
                    if (minutes < 60) {
                        return String.format(Locale.getDefault(), "%d minutes ago", minutes);
                    } else {
                        long hours = minutes / 60;
                        // Integer division rounds hours down, and the plural s is dropped only
                        // when hours is exactly 1.
                        return String.format(Locale.getDefault(), "%d hour" + (hours != 1 ? "s" : "") + " ago", hours);
                    }
                }
            } else {
                return DateFormat.getMediumDateFormat(context).format(date);
            }
        }
    }
}
