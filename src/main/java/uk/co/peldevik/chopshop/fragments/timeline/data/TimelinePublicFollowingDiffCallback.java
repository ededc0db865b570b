/*
 * Tells DiffUtil how a following list changed. Each size is at least one because an empty list is
 * still shown as one row, and cidAt gives that row the id -1. Contents match when both lists are
 * empty, or when every shown field of the two entries is equal.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Diffs two following lists the way TimelinePublicFollowingAdapter shows them: an empty list is a
 * single label row (id -1), and entries match by cid. Note the new list comes first.
 */
public class TimelinePublicFollowingDiffCallback extends DiffUtil.Callback {
    private final List<TimelinePublicFollowingEntry> newList;
    private final List<TimelinePublicFollowingEntry> oldList;
    
    public TimelinePublicFollowingDiffCallback(List<TimelinePublicFollowingEntry> newList, List<TimelinePublicFollowingEntry> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }
    
    @Override
    public int getOldListSize() {
        // For example, an empty old list reports size 1, so DiffUtil asks about position 0; cidAt
        // and areContentsTheSame answer that without indexing the list.
        return Math.max(oldList.size(), 1);
    }
    
    @Override
    public int getNewListSize() {
        return Math.max(newList.size(), 1);
    }
    
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return cidAt(oldList, oldItemPosition) == cidAt(newList, newItemPosition);
    }
    
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldList.isEmpty() || newList.isEmpty()) {
            return oldList.isEmpty() && newList.isEmpty();
        }
        
        TimelinePublicFollowingEntry oldItem = oldList.get(oldItemPosition);
        TimelinePublicFollowingEntry newItem = newList.get(newItemPosition);
        
        // Name and tag are compared as one joined string. Objects.equals keeps a null rank,
        // lastActive or avatarToken from throwing.
        return oldItem.isReciprocal == newItem.isReciprocal &&
                oldItem.level == newItem.level &&
                oldItem.entryCount == newItem.entryCount &&
                Objects.equals(oldItem.rank, newItem.rank) &&
                Objects.equals(oldItem.lastActive, newItem.lastActive) &&
                Objects.equals(oldItem.avatarToken, newItem.avatarToken) &&
                Objects.equals(oldItem.playerName + oldItem.playerTag, newItem.playerName + newItem.playerTag);
    }
    
    /**
     * The position is ignored for an empty list, since its one row is the label row.
     */
    private static long cidAt(List<TimelinePublicFollowingEntry> list, int position) {
        return list.isEmpty() ? -1 : list.get(position).cid;
    }
}
