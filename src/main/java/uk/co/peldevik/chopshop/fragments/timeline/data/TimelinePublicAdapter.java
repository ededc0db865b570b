/*
 * Feeds a paged public timeline into a list, with an optional loading row at the top or bottom
 * while another page is fetched. data holds entries in display order and loadingDirection says
 * whether a loading row exists and where; every position-to-entry mapping shifts by one when that
 * row is on top. startLoading and the matching receivePage or cancelLoading must use the same
 * direction so the inserted and removed row positions agree. Likes, followed characters and
 * message edits are pushed as string payloads that ItemViewHolder applies without a full rebind.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.peldevik.chopshop.R;

public class TimelinePublicAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements TimelineAdapterContract
{
	public enum AdapterContext {
		GLOBAL,
		PROFILE,
	}

	private static class LoadingViewHolder extends RecyclerView.ViewHolder {
		public LoadingViewHolder(@NonNull View itemView) {
			super(itemView);
			// no need for butterknife
		}
	}

	private static final int VH_TYPE_LOADING = 0;
	private static final int VH_TYPE_ITEM = 1;

	/**
	 * Weak, so the adapter does not keep the listener alive; getListener can return null once it
	 * has been collected.
	 */
	private WeakReference<Listener> listenerReference;
	protected AdapterContext adapterContext;
	private ArrayList<TimelinePublicEntry> data = new ArrayList<>();
	/**
	 * Character ids the viewer follows; starts empty and is replaced, not merged, by
	 * receiveFollowing.
	 */
	private Set<Integer> followingCids = Collections.emptySet();

	//-1 loading row at the top, 1 loading row at the bottom, 0 not loading
	private int loadingDirection = 0;

	public TimelinePublicAdapter(AdapterContext context, Listener listener) {
		this.adapterContext = context;
		listenerReference = new WeakReference<>(listener);
		setHasStableIds(true);
	}

	@Override
	public Listener getListener() {
		return listenerReference != null
				? listenerReference.get()
				: null;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		if (viewType == VH_TYPE_ITEM) {
			View v = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.timeline_public_item_row, parent, false);
			return new ItemViewHolder(v, this);
		} else {
			View v = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.timeline_public_loading_row, parent, false);
			return new LoadingViewHolder(v);
		}

	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
		super.onBindViewHolder(holder, position, payloads);

		// An empty payload list means a full rebind. Unknown payload strings are ignored, and a
		// row with no entry, such as the loading row, is left alone.
		if (payloads.isEmpty()) {
			onBindViewHolder(holder, position);
			return;
		}

		if (holder instanceof ItemViewHolder) {
			TimelinePublicEntry entry = getEntryForPosition(position);
			ItemViewHolder pVh = (ItemViewHolder) holder;
			if (entry != null) {
				for (Object payload: payloads) {
					if ("Likes".equals(payload) || "Reorder".equals(payload)) {
						pVh.updateItems(entry);
					} else if ("Following".equals(payload)) {
						pVh.updateFollowing(entry, followingCids);
					} else if ("Message".equals(payload)) {
						pVh.updateMessage(entry);
					}
				}
			}
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			TimelinePublicEntry entry = getEntryForPosition(position);
			ItemViewHolder pVh = (ItemViewHolder) holder;
			if (entry != null) pVh.updateTo(entry, followingCids);
		}
	}

	@Override
	public int getItemCount() {
		// One extra row only while loading, e.g. 10 entries while loading older pages gives 11
		// rows, the loading row at 0.
		return data.size() + (loadingDirection != 0 ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (loadingDirection < 0) {
			return position == 0 ? VH_TYPE_LOADING : VH_TYPE_ITEM;
		} else if (loadingDirection > 0) {
			return position == data.size() ? VH_TYPE_LOADING : VH_TYPE_ITEM;
		} else return VH_TYPE_ITEM;
	}

	@Override
	public AdapterContext displayContext() {
		return adapterContext;
	}

	@Override
	public TimelinePublicEntry getEntryForPosition(int position) {
		// With the loading row on top, position 0 maps to -1 and returns null and position 1 maps
		// to data[0]; a bottom loading row at data.size() also falls outside and returns null.
		if (loadingDirection < 0) position--;
		if (position >= 0 && position < data.size()) return data.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		TimelinePublicEntry entry = getEntryForPosition(position);
		return entry != null ? entry.id : -1;
	}

	public void startLoading(boolean older) {
		loadingDirection = older ? -1 : 1;
		// The loading row sits at 0 for older pages, or just after the last entry for newer ones.
		notifyItemInserted(older ? 0 : data.size());
	}

	public void cancelLoading(boolean older) {
		loadingDirection = 0;
		notifyItemRemoved(older ? 0 : data.size());
	}

	public void receiveInitialPage(ArrayList<TimelinePublicEntry> entries) {
		// The given list is kept as the adapter's own and later pages are added to it.
		data = entries;
		notifyDataSetChanged();
	}

	public void receivePage(boolean older, List<TimelinePublicEntry> entries) {
		// Removing the loading row first means the insert positions below are counted without it:
		// older pages go in at 0, newer ones start at the old size.
		cancelLoading(older);
		if (older) {
			data.addAll(0, entries);
			notifyItemRangeInserted(0, entries.size());
		} else {
			int prevLast = data.size() - 1;
			data.addAll(entries);
			notifyItemRangeInserted(prevLast + 1, entries.size());
		}
	}

	@Override
	public void receiveFollowing(Set<Integer> following, boolean refresh) {
		// Without refresh nothing is redrawn; only the stored set changes.
		Set<Integer> cidChanges = Collections.emptySet();
		if (refresh) {
			// The changed ids are the symmetric difference of old and new: old {1,2} and new {2,3}
			// give union {1,2,3} minus shared {2}, so {1,3}. Each entry by one of those characters
			// is rebound in full.
			cidChanges = new HashSet<>(followingCids);
			cidChanges.addAll(following);

			Set<Integer> same = new HashSet<>(followingCids);
			same.retainAll(following);

			cidChanges.removeAll(same);
		}

		followingCids = following;

		if (cidChanges.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				TimelinePublicEntry entry = data.get(i);
				if (cidChanges.contains(entry.cid)) {
					int pos = loadingDirection < 0  ? i+1 : i;
					notifyItemChanged(pos);
				}
			}
		}
	}

	@Override
	public void updateLikeStatus(int entryId, int likeId, boolean userLiked, int likeCount) {
		for (int i = 0; i < data.size(); i++) {
			TimelinePublicEntry e = data.get(i);
			// Only the first entry with this id is searched; if it has no item with likeId,
			// nothing is notified. The item is changed in place and redrawn with the "Likes"
			// payload.
			if (e.id == entryId) {
				for (TimelinePublicEntry.Item item : e.itemList) {
					if (item.id == likeId) {
						int pos = loadingDirection < 0 ? i+1 : i;
						item.viewpointHasLiked = userLiked;
						item.likeCount = likeCount;
						notifyItemChanged(pos, "Likes");
						return;
					}
				}
				return;
			}
		}
	}

	@Override
	public void notifyEntryChanged(TimelinePublicEntry entry, Object payload) {
		for (int i = 0; i < data.size(); i++) {
			TimelinePublicEntry e = data.get(i);
			if (e.id == entry.id) {
				// The stored entry is replaced by the passed object, matched by id; if none
				// matches, nothing changes.
				data.set(i, entry);
				int pos = loadingDirection < 0 ? i+1 : i;
				notifyItemChanged(pos, payload);
				break;
			}
		}
	}
}
