/*
 * Maps a ProfileDataModel onto RecyclerView rows whose shape depends on visiblePane: outside
 * TIMELINE there are exactly two rows, while on TIMELINE the timeline entry at index i sits at
 * adapter position i+1, and a loading row follows the last entry while isLoading is true. Callers
 * replace data with receiveUpdatedDataModel, switch panes with setVisiblePane, and push partial
 * changes through the notify and receive methods. Those methods send string payloads such as
 * "Pane", "Tier" or "Likes", which the payload form of onBindViewHolder turns into targeted holder
 * updates. Paging goes startLoading, then either receivePage or cancelLoading. The delegate is
 * held weakly, so getListener and getDelegate can return null once it is gone.
 */
package uk.co.peldevik.chopshop.fragments.profiles.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.profiles.data.paneholders.CaptureViewHolder;
import uk.co.peldevik.chopshop.fragments.profiles.data.paneholders.ProfileViewHolder;
import uk.co.peldevik.chopshop.fragments.profiles.data.paneholders.RacingViewHolder;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineAdapterContract;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicAdapter;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;

/* ProfileAdapter -
    This adapter is responsible for displaying the content of profile's content-panes (Racing, Profile, Timeline).
    Row 0 is always the "Capture/Racing" button box; row 1 is the profile or racing pane, or, on the timeline pane,
    the timeline entries follow from row 1 onwards with an optional loading row at the end.

    (we make use of payloads to keep the recyclerview view holders between changes, so they don't have to "reload" the data from scratch all the time)
 */

public class ProfileAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> implements TimelineAdapterContract {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; the five
     * values must stay distinct.
     */
    public static final int VH_TYPE_CAPTURE = 0;
    public static final int VH_TYPE_PROFILE = 1;
    public static final int VH_TYPE_TIMELINE = 2;
    public static final int VH_TYPE_RACING = 3;
    public static final int VH_TYPE_LOADING = 4;

    /**
     * Shared model read by every bind; the timeline paths use dataModel.timeline without null
     * checks, so it must be hydrated before TIMELINE is shown or paging starts.
     */
    public ProfileDataModel dataModel = null;

    /**
     * When true, one extra loading row is counted after the last timeline entry; it is only
     * counted while the pane is TIMELINE.
     */
    private boolean isLoading = false;
    private boolean isNarrow = true;

    /**
     * Weak so that the adapter does not keep the delegate alive.
     */
    protected WeakReference<Delegate> delegateReference;

    /**
     * A null value means the pane area is hidden; setVisiblePane treats a change from null as a
     * full refresh.
     */
    protected ProfileFragment.Pane visiblePane = ProfileFragment.Pane.PROFILE;

    @Override
    public TimelinePublicAdapter.AdapterContext displayContext() {
        return TimelinePublicAdapter.AdapterContext.PROFILE;
    }

    @Override
    public TimelinePublicEntry getEntryForPosition(int position) {
        // Shifted by one because row 0 is the capture box, so position 1 reads entries[0]; the
        // loading row's position must never be passed here.
        return dataModel.timeline.entries.get(position-1);
    }

    @Override
    public Listener getListener() {
        // Returns null once the delegate has been collected.
        return delegateReference.get();
    }

    public ProfileAdapter(Delegate delegateSource, boolean isNarrow) {
        this.isNarrow = isNarrow;
        this.delegateReference = new WeakReference<>(delegateSource);
    }

    public Delegate getDelegate() {
        return this.delegateReference != null ? this.delegateReference.get() : null;
    }

    public boolean isNarrow() {
        return isNarrow;
    }

    /**
     * The model is replaced whole; while the pane is null nothing is notified, and the later
     * change from null in setVisiblePane refreshes everything.
     */
    public void receiveUpdatedDataModel(ProfileDataModel dataModel) {
        this.dataModel = dataModel;

        // re-sync the visible pane in case it's getting shown now
        if (this.visiblePane != null)
            notifyDataSetChanged();
    }

    public ProfileFragment.Pane getVisiblePane() {
        return visiblePane;
    }

    public void setVisiblePane(ProfileFragment.Pane pane) {
        // Choosing the same pane again is a no-op, so no rows are disturbed.
        if (this.visiblePane == pane) return;

        final ProfileFragment.Pane prevPane = this.visiblePane;
        // Captured before isLoading may be cleared, so the removal count below still includes a
        // loading row that was on screen.
        final boolean wasLoading = this.isLoading;
        this.visiblePane = pane;
        // if we're changing pane, mark our loading to false.
        if (pane != ProfileFragment.Pane.TIMELINE)
            this.isLoading = false;

        // if we're transitioning from null (hidden), we're just going to do a full data refresh.
        if (prevPane == null) {
            // From hidden there is no earlier row layout to diff against, so everything is
            // rebound.
            notifyDataSetChanged();
        }
        // if the previous pane was timeline, and we're changing away from it ....
        else if (prevPane == ProfileFragment.Pane.TIMELINE) {
            // Leaving TIMELINE: row 0 gets only the "Pane" payload, row 1 turns from entry 0 into
            // the pane view, and rows from 2 on are removed. With 5 entries and a loading row, 7
            // rows shrink to 2, so count = 5 - 1 + 1 = 5 rows are removed starting at 2.
            notifyItemChanged(0, "Pane");
            notifyItemChanged(1);
            // remove the list items.
            final int count = dataModel.timeline.entries.size()-1 + (wasLoading ? 1 : 0);
            if (count > 0) {
                this.notifyItemRangeRemoved(2, count);
            }
        }
        else {
            // Here the previous pane was PROFILE or RACING, so there were two rows.
            notifyItemChanged(0, "Pane");
            if (pane == ProfileFragment.Pane.TIMELINE) {
                // Entering TIMELINE with no entries leaves only the capture row, so row 1 is
                // removed; otherwise row 1 becomes entry 0. With 4 entries, count = 3 rows are
                // inserted at 2, giving 1 + 4 = 5 rows.
                if (dataModel.timeline.entries.size() == 0)
                    notifyItemRemoved(1);
                else
                    notifyItemChanged(1);
                // add the list items after the first entry.
                final int count = dataModel.timeline.entries.size()-1;
                if (count > 0) {
                    this.notifyItemRangeInserted(2, count);
                }
            }
            // otherwise we're just changing between the profile and racing panes.
            else {
                // row 1 now shows the other pane.
                notifyItemChanged(1);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Exactly two rows, capture plus the pane view, which also holds while visiblePane is
        // null.
        if (visiblePane != ProfileFragment.Pane.TIMELINE)
            return 2;
        // For example, 3 entries with loading gives 1 + 3 + 1 = 5 rows.
        return 1 + (dataModel != null ? dataModel.timeline.entries.size() : 0) + (isLoading ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Each type inflates its own layout; every holder except the loading one is handed this
        // adapter.
        switch (viewType) {
            case VH_TYPE_CAPTURE: {
                View v = inflater.inflate(R.layout.profile_vh_capture, parent, false);
                return new CaptureViewHolder(v, this);
            }
            case VH_TYPE_PROFILE: {
                View v = inflater.inflate(R.layout.profile_vh_profile, parent, false);
                return new ProfileViewHolder(v, this);
            }
            case VH_TYPE_TIMELINE: {
                View v = inflater.inflate(R.layout.timeline_public_item_row, parent, false);
                return new TimelineAdapterContract.ItemViewHolder(v, this);
            }
            case VH_TYPE_RACING: {
                View v = inflater.inflate(R.layout.profile_vh_racing, parent, false);
                return new RacingViewHolder(v, this);
            }
            case VH_TYPE_LOADING: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.timeline_public_loading_row, parent, false);
                return new LoadingViewHolder(v);
            }
        }
        // Only reached for a type id that getItemViewType never returns.
        throw new RuntimeException("Invalid viewType: " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, and the base class routes that to the
        // two-argument onBindViewHolder below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Several payloads can arrive merged into one list; each is applied in turn, and a payload
        // a holder type does not handle is ignored.
        if (holder instanceof CaptureViewHolder) {
            CaptureViewHolder vh = (CaptureViewHolder) holder;
            for(Object payload : payloads) {
                if ("Pane".equals(payload)) {
                    vh.updatePane(visiblePane);
                }
            }
        }
        else if (holder instanceof RacingViewHolder) {
            RacingViewHolder vh = (RacingViewHolder) holder;
            for(Object payload : payloads) {
                if ("VersusVictories".equals(payload)) {
                    vh.updateVersusVictoriesFromDataModel(dataModel);
                }
                else if ("Tier".equals(payload)) {
                    // The selected season and tier indices default to -1, so a "Tier" payload
                    // needs valid selections; selectedSeasonTierNo is used directly as an index
                    // into tiers.
                    final ProfileFragment.RacingProfileSeason season = dataModel.racing.seasonDataList.get(dataModel.racing.selectedSeasonIndex);
                    final ProfileFragment.RacingProfileSeasonTier tier = season.tiers.get(dataModel.racing.selectedSeasonTierNo);

                    vh.renderSeasonTier(dataModel, season, tier, true);
                }
            }
        }
        else if (holder instanceof ProfileViewHolder) {
            ProfileViewHolder vh = (ProfileViewHolder) holder;
            for(Object payload : payloads) {
                if ("Area".equals(payload)) {
                    vh.displayLocation(dataModel.nationId, dataModel.areaId);
                }
                else if ("Bio".equals(payload)) {
                    vh.displayBio(dataModel.bio);
                }
                else if ("Avatar".equals(payload)) {
                    vh.displayAvatar(dataModel.avatarUrl);
                }
                else if ("Awards".equals(payload)) {
                    vh.displayAwards(dataModel);
                }
            }
        }
        else if (holder instanceof TimelineAdapterContract.ItemViewHolder) {
            // Timeline rows resolve their entry through the same position-1 mapping.
            final TimelinePublicEntry timelineEntry = getEntryForPosition(position);
            final TimelineAdapterContract.ItemViewHolder vhTimeline = (TimelineAdapterContract.ItemViewHolder)holder;

            if (timelineEntry != null) {
                for (Object payload : payloads) {
                    // "Likes" and "Reorder" both redraw the entry's items.
                    if ("Likes".equals(payload) || "Reorder".equals(payload)) {
                        vhTimeline.updateItems(timelineEntry);
                    } else if ("Following".equals(payload)) {
                        vhTimeline.updateFollowing(timelineEntry, dataModel.timeline.followingCids);
                    } else if ("Message".equals(payload)) {
                        vhTimeline.updateMessage(timelineEntry);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full bind: each holder pulls what it needs from dataModel; the loading holder matches no
        // branch and has nothing to bind.
        if (holder instanceof CaptureViewHolder) {
            ((CaptureViewHolder)holder).updateTo(this.dataModel, this.visiblePane);
        }
        else if (holder instanceof ProfileViewHolder) {
            ((ProfileViewHolder)holder).updateTo(dataModel);
        }
        else if (holder instanceof RacingViewHolder) {
            ((RacingViewHolder)holder).updateTo(dataModel, this.visiblePane);
        }
        else if (holder instanceof TimelineAdapterContract.ItemViewHolder) {
            ((TimelineAdapterContract.ItemViewHolder) holder).updateTo(getEntryForPosition(position), dataModel.timeline.followingCids);
        }
    }

    // row 0 is always the capture box; the rest depends on the visible pane.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return VH_TYPE_CAPTURE;

        switch (visiblePane) {
            case PROFILE: return VH_TYPE_PROFILE;
            case RACING: return VH_TYPE_RACING;
            case TIMELINE: {
                // Positions past the last entry are the loading row: with 3 entries, positions 1
                // to 3 are entries and position 4 is loading.
                if (isLoading && position > dataModel.timeline.entries.size())
                    return VH_TYPE_LOADING;
                return VH_TYPE_TIMELINE;
            }
        }
        // Only reached if visiblePane matches none of the cases above.
        throw new RuntimeException("Invalid position " + position);
    }

    public void notifyVersusVictoriesUpdated() {
        // Row 1 holds a different holder type on other panes, so the payload is sent only while
        // RACING is visible.
        if (visiblePane != ProfileFragment.Pane.RACING) return;
        notifyItemChanged(1, "VersusVictories");
    }

    /**
     * The payload is forwarded as is; the ProfileViewHolder branch handles "Area", "Bio", "Avatar"
     * and "Awards".
     */
    public void notifyProfileUpdated(Object payload) {
        if (visiblePane != ProfileFragment.Pane.PROFILE) return;
        notifyItemChanged(1, payload);
    }

    /**
     * The RacingViewHolder branch handles "VersusVictories" and "Tier".
     */
    public void notifyRacingUpdated(Object payload) {
        if (visiblePane != ProfileFragment.Pane.RACING) return;
        notifyItemChanged(1, payload);
    }

    @Override
    public void notifyEntryChanged(TimelinePublicEntry entry, Object payload) {
        // Matches on entry id, stores the given object in place of the old one and notifies
        // position i+1. If no entry matches, nothing happens, and the visible pane is not checked.
        for(int i = 0; i < dataModel.timeline.entries.size(); ++i) {
            if (dataModel.timeline.entries.get(i).id == entry.id) {
                dataModel.timeline.entries.set(i, entry);
                notifyItemChanged(i+1, payload);
                return;
            }
        }
    }

    @Override
    public void receiveFollowing(final Set<Integer> cids, boolean doUpdate) {
        // With doUpdate, changedCids becomes the symmetric difference of the old and new sets. For
        // old {1,2} and new {2,3}, the union {1,2,3} minus the intersection {2} leaves {1,3}. The
        // old followingCids must be non-null on this path.
        Set<Integer> changedCids = Collections.emptySet();
        if (doUpdate) {
            changedCids = new HashSet<>(this.dataModel.timeline.followingCids);
            changedCids.addAll(cids);

            Set<Integer> mergedSet = new HashSet<Integer>(this.dataModel.timeline.followingCids); //inter first (make mutably)
            mergedSet.retainAll(cids); // get intersection
            changedCids.removeAll(mergedSet); // remove intersection, leaving only "what's not repeated"
        }

        // Keeps the caller's set object; without doUpdate the set is stored and no rows are
        // notified.
        this.dataModel.timeline.followingCids = cids;
        if (changedCids.size() > 0) {
            for (int i = 0; i < this.dataModel.timeline.entries.size(); ++i) {
                TimelinePublicEntry entry = this.dataModel.timeline.entries.get(i);
                // Entries whose cid is in the changed set get a full rebind with no payload, at
                // their shifted position i+1.
                if (changedCids.contains(entry.cid)) {
                    this.notifyItemChanged(i + 1);
                }
            }
        }
    }

    @Override
    public void updateLikeStatus(int entryId, int itemId, boolean newHasLiked, int newLikeCount) {
        // Finds the entry by id, then the item by id, and changes the item in place before sending
        // "Likes". The search stops after the first matching entry even when no item matches.
        for(int i = 0; i < dataModel.timeline.entries.size(); ++i) {
            TimelinePublicEntry entry = dataModel.timeline.entries.get(i);
            if (entry.id == entryId) {
                for (TimelinePublicEntry.Item item : entry.itemList) {
                    if (item.id == itemId) {
                        item.viewpointHasLiked = newHasLiked;
                        item.likeCount = newLikeCount;
                        notifyItemChanged(i+1, "Likes");
                        break;
                    }
                }
                break;
            }
        }
    }

    public void startLoading() {
        // Calling it repeatedly does nothing extra. The loading row sits at size+1, so with 3
        // entries it appears at position 4, which is the same rule getItemViewType uses.
        if (isLoading) return;
        isLoading = true;
        notifyItemInserted(dataModel.timeline.entries.size()+1);
    }

    public void cancelLoading() {
        if (!isLoading) return;
        isLoading = false;
        notifyItemRemoved(dataModel.timeline.entries.size()+1);
    }

    public void receivePage(List<TimelinePublicEntry> entries) {
        // The loading row is removed first so the insert positions below start right after the
        // last old entry.
        cancelLoading();

        // With 3 old entries and 2 new ones, the new rows go in at positions 4 and 5. Entries are
        // appended even on other panes, but rows are notified only on TIMELINE because only there
        // do they exist.
        int count = dataModel.timeline.entries.size();
        dataModel.timeline.entries.addAll(entries);

        if (visiblePane == ProfileFragment.Pane.TIMELINE)
            notifyItemRangeInserted(count+1, entries.size());
    }

    /**
     * Holder for the loading row; it carries no data and is never bound.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks the adapter's owner implements; because it extends Listener, the same object is
     * what getListener returns.
     */
    public interface Delegate extends Listener {
        void onTabButtonProfileClicked();
        void onTabButtonRacingClicked(boolean force);
        void onVersusVictoryClicked(ProfileFragment.RacingProfileVersusVictory vv);
        void onTabButtonTimelineClicked();
        void offerLoadVersusVictoriesOpportunity(ProfileFragment.RacingProfileSeason season, ProfileFragment.RacingProfileSeasonTier seasonTier);
        void onProfileAwardClicked(int index);
    }
}
