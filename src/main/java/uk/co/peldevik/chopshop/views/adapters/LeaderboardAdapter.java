package uk.co.peldevik.chopshop.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.network.LeaderboardService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * An adapter for a leaderboard {@link RecyclerView}. Displays leaderboard entries and handles
 * downloading of new (and previous) leaderboard entries from the network. Will not display any
 * entries until it has been notified of the height of the leaderboard (which can be done by passing
 * in a {@link RecyclerView} to the constructor).
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/** View type for the loader as a row item. */
	private static final int VH_TYPE_LOADER = 0;
	
	/** View type for displaying a leaderboard entry as a row item. */
	private static final int VH_TYPE_ITEM = 1;
	
	/** View type for displaying the paging row. */
	private static final int VH_TYPE_PAGER = 2;
	
	/** Leaderboard row entries in the entire reference set */
	private List<LeaderboardEntry> referenceEntries = new ArrayList<>();
	
	/**
	 * Leaderboard row entries actually visible to user. Is a copy of {@link #referenceEntries}, but
	 * with all entries having CID = -1 (ie. padder entries) removed. This is the list of entries
	 * which {@link LeaderboardAdapter#onBindViewHolder(RecyclerView.ViewHolder, int)} will be
	 * retrieving from.
	 */
	private List<LeaderboardEntry> entries = new ArrayList<>();
	
	/** The CID of the user that this leaderboard instance is being displayed to */
	private int cid;
	
	/** True if leaderboard is currently loading from network, false otherwise */
	private boolean isLoading = false;
	
	/** True once the leaderboard has finished its first load attempt */
	private boolean hasLoaded = false;
	
	/** The context that this leaderboard instance is being displayed in */
	private Activity context;
	
	/** True if a previous page is available to display on the leaderboard */
	private boolean hasPrevious = false;
	
	/** True if a next page is available to display on the leaderboard */
	private boolean hasNext = false;
	
	/** The number of content rows per page */
	private int perPage = 10;
	
	/** The current head page being displayed */
	private int headPage = 0;
	
	/** The current tail page being displayed */
	private int tailPage = 0;
	
	/** Listener notified when loading starts and finishes */
	protected LeaderboardAdapterListener listener;
	
	/** True if the parent player is currently visible on the leaderboard, false otherwise */
	private boolean playerIsOnView;
	
	/** True if the parent player is at all on the leaderboard, false otherwise */
	private boolean playerIsOnBoard;
	
	/** Options for Glide */
	private RequestOptions avatarRequestOptions = new RequestOptions()
		.disallowHardwareConfig()
		.circleCrop()
		.placeholder(R.drawable.leaderboard_avatar_loading);
	
	/** The size to request the avatars at */
	private int avatarRequestSize = 35;
	
	/** The type of leaderboard this adapter represents */
	private LeaderboardService.ScoreType filter_scoreType;
	
	/** The parent nation of this leaderboard. */
	private int filter_nationId;
	
	/** The parent area of this leaderboard, or zero if being fetched for a whole nation */
	private int filter_areaId;
	
	/** The target primary offset of this leaderboard */
	private int filter_primaryOffsetId;
		
	/**
	 * The layout manager for the paged list. This needs to be cached by us so we can use it to
	 * decide how to scroll following incoming request results.
	 */
	private LinearLayoutManager manager;
	
	/**
	 * Pages are sized from the list height at 52dp per row, so the first load waits until the
	 * RecyclerView has been measured. parentView must already have a LinearLayoutManager.
	 */
	public LeaderboardAdapter(
			int parentCid,
			RecyclerView parentView,
			Activity context,
			LeaderboardService.ScoreType type,
			int nationId,
			int areaId,
			int primaryOffsetId,
			LeaderboardAdapterListener listener) {
		super();
		
		// Store parameters
		this.cid = parentCid;
		this.listener = listener;
		this.filter_scoreType = type;
		this.filter_nationId = nationId;
		this.filter_areaId = areaId;
		this.filter_primaryOffsetId = primaryOffsetId;
		
		// Set up the player variables
		this.playerIsOnView = true; // enable the initial load request
		this.playerIsOnBoard = true; // assume cool until told otherwise
		
		// Store the context
		this.context = context;
		
		// Cache the layout manager
		manager = (LinearLayoutManager)parentView.getLayoutManager();
		
		// Determine the row height constant depending on screen size
		final int rowHeight = (int)DimensionHelper.dpToPx(context, 52f);
		
		// Store the actual pixel sizes for the current screen size
		avatarRequestSize = (int)DimensionHelper.dpToPx(context, 35f);
		
		// If layout manager already had dimensions calculate content and auto-load first page
		if(manager.getHeight() != 0) {
			// Calculate the maximum content rows possible in this space
			setPerPage((int)Math.floor(manager.getHeight() / rowHeight));
			
			// Load the first page with content
			load(-1, true);
		} else {
			// Hook up a listener to receive the dimensions later
			parentView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					// Runs on the first frame after layout, when the height is known. Returning
					// false cancels drawing of this frame.
					@Override
					public boolean onPreDraw() {
						// Only needs to run once
						parentView.getViewTreeObserver().removeOnPreDrawListener(this);
						
						// Calculate the maximum content rows possible in this space
						setPerPage((int)Math.floor(manager.getHeight() / rowHeight));
						
						// Load the first page with content
						load(-1, true);
						
						// Skip this draw pass
						return false;
					}
				}
			);
		}
	}
	
	private void setPerPage(final int perPage) {
		// Clamps rows per page to 10..50. For example, a 1,000px list with 104px rows gives 9,
		// which becomes 10, so a page can be taller than the list.
		this.perPage = perPage < 10 ? 10 : perPage > 50 ? 50 : perPage;
	}
	
	/**
	 * Private method which is used to handle the jump to top and jump to player buttons.
	 * @param dir -1 to jump to the top, +1 to jump to the player
	 */
	private void onPagerJumpClicked(int dir) {
		// +1 loads the viewer's own page (-1); anything else loads page zero. Both replace the
		// whole window.
		if(dir > 0) {
			load(-1, true);
		} else {
			load(0, true);
		}
	}
	
	/**
	 * Private method which is used to handle the previous and next page buttons.
	 * @param dir -1 for the previous page, +1 for the next page
	 */
	private void onPagerClicked(int dir) {
		// Next appends after the tail page and previous inserts before the head page; neither
		// replaces.
		if(dir > 0) {
			load(tailPage + 1, false);
		} else {
			load(headPage - 1, false);
		}
	}
	
	/**
	 * Method used to load entries from the network.
	 * @param page the page to load, or -1 to load the viewer's page
	 * @param replace true to replace the current page, false otherwise
	 */
	private void load(int page, final boolean replace) {
		// Abort if already fetching data
		if(isLoading) {
			// A request already in flight wins; this call is dropped, not queued.
			return;
		} else {
			isLoading = true;
		}
		
		// Emit loading start event
		if(listener != null) {
			listener.onLoadingItems();
		}
		
		// An area id of 0 means the whole nation, and the id sent with the request follows the
		// same choice.
		final LeaderboardService.GeoType gtype = filter_areaId == 0 ?
			LeaderboardService.GeoType.NATIONAL :
			LeaderboardService.GeoType.REGIONAL;
		
		// Request a single page from the leaderboard service
		LeaderboardService.get(
			context,
			gtype,
			(filter_areaId == 0 ? filter_nationId : filter_areaId),
			filter_scoreType,
			filter_primaryOffsetId,
			page,
			perPage,
			new NetworkCurator.Callback() {
				@Override
				public void onDone(boolean success, int code, JSONObject data) {
					super.onDone(success, code, data);
					boolean requestSucceeded = false;
					if(success && data != null && data.has("records")) {
						try {
							// Marked loaded whether or not parsing succeeds, so the loader row
							// switches from spinner to empty view.
							hasLoaded = true;
							JSONArray recs = data.getJSONArray("records");
							int minPage = data.getInt("minPage"), maxPage = data.getInt("maxPage"), thisPage = data.getInt("thisPage");
							boolean viewerOnBoard = data.getBoolean("viewerOnBoard");
							// Merged on the UI thread, so what getItemCount reads changes in the step that notifies.
							context.runOnUiThread(() -> receivePage(
								replace,
								recs,
								minPage,
								maxPage,
								thisPage,
								viewerOnBoard
							));
							requestSucceeded = true;
						} catch (JSONException e) {
							ChopshopUtils.reportException(e);
						}
					}
					
					// Cleared on both paths and before the listener runs, so a failed request does
					// not block later loads.
					isLoading = false;
					
					// On failure the data is unchanged, but the loader row must rebind to show the
					// empty view. Notifications are posted to the UI thread because the callback
					// is not assumed to run there.
					if(!requestSucceeded) {
						hasLoaded = true;
						context.runOnUiThread(() -> {
							notifyDataSetChanged();
						});
					}
					
					// Emit loading finished event
					if(listener != null) {
						listener.onLoadingItemsFinished();
					}
					
				}
			}
		);
	}
	
	/**
	 * Receive a page of data into memory.
	 * @param replace true to replace current entries, false to add them to end
	 * @param records JSON array of records
	 */
	private void receivePage(
		final boolean replace,
		final JSONArray records,
		final int minPage,
		final int maxPage,
		final int thisPage,
		final boolean viewerOnBoard) {
		// Determine load direction
		final boolean isReversed = thisPage < tailPage;
		
		// Are we replacing the current page? If so start a fresh reference set
		if(replace) {
			// The load direction above was taken against the old tailPage, before this reset. On a
			// replace the list is empty, so inserting at the front or appending gives the same
			// order.
			referenceEntries.clear();
			headPage = thisPage;
			tailPage = thisPage;
		}
		
		try {
			int playerIndex = -1;
			int newEntriesAdded = 0;
			
			// Add the incoming page to the reference set
			if(isReversed) {
				// Walks the page backwards, inserting each record at the front, so the page keeps
				// its server order ahead of the old entries. newEntriesAdded is not counted here;
				// the upward scroll does not use it.
				for(int i = perPage - 1; i >= 0; i--) {
					if(i < records.length()) {
						JSONObject rec = records.getJSONObject(i);
						LeaderboardEntry entry = new LeaderboardEntry(
							context,
							filter_scoreType,
							rec.getInt("position"),
							rec.getInt("cid"),
							rec.getString("charName"),
							rec.getString("avatar"),
							rec.getString("value")
						);
						
						referenceEntries.add(0, entry);
					} else {
						referenceEntries.add(0, new LeaderboardEntry());
					}
				}
			} else {
				for(int i = 0; i < perPage; i++) {
					if(i < records.length()) {
						JSONObject rec = records.getJSONObject(i);
						LeaderboardEntry entry = new LeaderboardEntry(
							context,
							filter_scoreType,
							rec.getInt("position"),
							rec.getInt("cid"),
							rec.getString("charName"),
							rec.getString("avatar"),
							rec.getString("value")
						);
						referenceEntries.add(entry);
						newEntriesAdded++;
					} else {
						// Short pages are padded with empty entries (CID -1) so every page fills
						// exactly perPage slots in the reference set. The pruning below removes
						// perPage entries at a time and relies on this to drop exactly one page.
						referenceEntries.add(new LeaderboardEntry());
					}
				}
			}
			
			// If needed, prune the reference set
			if(referenceEntries.size() > perPage * 5) {
				if(!isReversed) {
					referenceEntries.subList(0, perPage).clear();
					headPage++;
				} else {
					referenceEntries.subList(
						referenceEntries.size() - perPage,
						referenceEntries.size()
					).clear();
					tailPage--;
				}
			}
			
			// Construct effective dataset
			List<LeaderboardEntry> newEntries = new ArrayList<>();
			boolean newPlayerIsOnView = false;
			int newEntriesIndex = 0;
			for(LeaderboardEntry e : referenceEntries) {
				if(e.cid != -1) {
					newEntries.add(e);
					if(e.cid == cid) {
						playerIndex = newEntriesIndex;
						newPlayerIsOnView = true;
					}
				}
				newEntriesIndex++;
			}
			
			entries = newEntries;
			playerIsOnView = newPlayerIsOnView;
			playerIsOnBoard = viewerOnBoard;
			
			// Set head and tail page
			if(isReversed) {
				// The far end is set last. Loading upward sets headPage to the new page, after the
				// prune has already moved tailPage back. Loading downward sets tailPage.
				headPage = thisPage;
			} else {
				tailPage = thisPage;
			}
			
			// Update paging flags
			hasPrevious = minPage < headPage;
			hasNext = maxPage > tailPage;
			
			// Capture values for use on the UI thread
			final int pi = playerIndex;
			final boolean ir = isReversed;
			final int naf = newEntriesAdded;
			
			context.runOnUiThread(() -> {
				notifyDataSetChanged();
				if(replace) {
					if(pi != -1) {
						// Adds one for the top pager row, which exists under the same condition
						// used in getItemViewType. An offset of half the list height minus 26dp
						// (half a 52dp row) centres the viewer's row: a 1,000px list at 2x density
						// gives 500 - 52 = 448px.
						manager.scrollToPositionWithOffset(
							pi + topPagerRows(),
							(int)(manager.getHeight() / 2 - DimensionHelper.dpToPx(context, 26f))
						);
					} else {
						manager.scrollToPositionWithOffset(0, 0);
					}
				} else {
					// After a page is added above, position perPage plus the pager row is the
					// first row that was already showing, placed 52dp from the top. After a page
					// is added below, entries.size() - naf is the first new row, placed 75dp above
					// the bottom.
					manager.scrollToPositionWithOffset(
						ir ? topPagerRows() + perPage : topPagerRows() + entries.size() - naf,
						ir ? (int)(DimensionHelper.dpToPx(context, 52f)) : (int)(manager.getHeight() - DimensionHelper.dpToPx(context, 75f))
					);
				}
			});
			
		} catch (JSONException e) {
			// A malformed record ends processing here, before entries is rebuilt. The rows on
			// screen stay as they were, though the reference set may hold part of the page.
			ChopshopUtils.reportException(e);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch(viewType) {
			case VH_TYPE_LOADER:
				return new LeaderboardLoaderViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(
						R.layout.leaderboard_loader_row, parent, false
					)
				);
			case VH_TYPE_ITEM:
				return new LeaderboardViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(
						R.layout.leaderboard_item_row, parent, false
					)
				);
			case VH_TYPE_PAGER:
				return new LeaderboardPagerViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(
						R.layout.leaderboard_pager_row, parent, false
					)
				);
		}
		
		return null;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch(holder.getItemViewType()) {
			case VH_TYPE_LOADER: {
				final LeaderboardLoaderViewHolder lvh = (LeaderboardLoaderViewHolder)holder;
				if(hasLoaded) {
					lvh.emptyView.setVisibility(View.VISIBLE);
					lvh.loadingView.setVisibility(View.GONE);
				} else {
					lvh.emptyView.setVisibility(View.GONE);
					lvh.loadingView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case VH_TYPE_ITEM: {
				// Get the content index
				final int idx = position - topPagerRows();
				
				// Get the current entry
				final LeaderboardEntry entry = entries.get(idx);
				
				// Get a reference to the current view holder
				final LeaderboardViewHolder vh = (LeaderboardViewHolder)holder;
				
				// Store the CID of this row
				vh.cid = entry.cid;
				
				// Store the type of profile pane to show
				vh.profilePane = entry.profilePane;
				
				// Update the placeholder fields
				vh.nameView.setText(entry.playerIdSb, TextView.BufferType.NORMAL);
				vh.valueView.setText(entry.value);
				vh.positionView.setText(entry.position);
				
				
				// Set both ways because rows are recycled; only the viewer's own row is
				// highlighted.
				vh.redOverlay.setVisibility(entry.cid == cid ? View.VISIBLE : View.GONE);
				
				// Load and display player avatar
				if(entry.playerAvatar != null && entry.playerAvatar.length() > 0) {
					String path = ProfilesService.getAbsoluteAvatarUrl(
						entry.playerAvatar,
						this.avatarRequestSize
					);
					Glide.with(vh.avatarView)
						.load(path)
						.apply(avatarRequestOptions)
						.into(vh.avatarView);
				} else {
					Glide.with(vh.avatarView)
						.load(R.drawable.profile_avatar_placeholder)
						.apply(avatarRequestOptions)
						.into(vh.avatarView);
				}
				
				// Remove any tooltip on the name field
				
				if(vh.tooltipView != null) {
					// A tooltip belongs to the player the row last showed, so it is dropped when
					// the holder is rebound.
					vh.tooltipView.remove();
					vh.tooltipView = null;
				}
				
				break;
			}
			case VH_TYPE_PAGER: {
				// Get a reference to the view holder
				final LeaderboardPagerViewHolder lpvh = (LeaderboardPagerViewHolder)holder;
				
				// Determine the direction to configure this row for
				final int direction = position == 0 ? -1 : 1;
				
				// Determine the type of jump button to show
				int jumpDirection = 0;
				
				// The top row offers the jump to top only past page zero. The bottom row offers
				// the jump to self only when the viewer is ranked but outside the loaded window.
				if(direction < 0) {
					if(headPage > 0) {
						jumpDirection = -1;
					}
				} else {
					if(playerIsOnBoard && !playerIsOnView) {
						jumpDirection = 1;
					}
				}
				
				// Run an update on the row
				lpvh.update(
					(direction < 0 ? hasPrevious : hasNext) ? direction : 0,
					isLoading,
					jumpDirection
				);
				
				// The holder is static and reaches back here through this reference for its button
				// taps.
				lpvh.adapter = this;
				
				break;
			}
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// With no visible entries, the single row counted by getItemCount is the loader.
		if(entries.size() == 0) {
			return VH_TYPE_LOADER;
		}
		
		// The top pager row appears whenever a previous page exists or the head page is past page
		// zero, the latter for the jump-to-top button.
		if((hasPrevious || headPage > 0) && position == 0) {
			return VH_TYPE_PAGER;
		}
		
		// The bottom pager row also appears when there is no next page but the viewer is on the
		// board outside the loaded window, so it can offer the jump to self.
		if((hasNext || playerIsOnBoard && !playerIsOnView) && position == getItemCount() - 1) {
			return VH_TYPE_PAGER;
		}
		
		return VH_TYPE_ITEM;
	}
	
	/**
	 * The rows the top pager takes: one whenever a previous page exists or the head page is past
	 * page zero (for the jump-to-top button), otherwise none.
	 */
	private int topPagerRows() {
		return hasPrevious || headPage > 0 ? 1 : 0;
	}

	@Override
	public int getItemCount() {
		// Before the first load finishes, or when it returned nothing, only the loader row is
		// shown. It shows the spinner or the empty view depending on hasLoaded.
		if(!hasLoaded || entries.size() == 0) {
			return 1;
		}
		
		// Each extra term is the exact negation of a pager condition in getItemViewType. The two
		// methods must change together or the last row gets the wrong view type.
		return entries.size() +
			((!hasNext && (!playerIsOnBoard || playerIsOnView)) ? 0 : 1) +
			((!hasPrevious && headPage <= 0) ? 0 : 1);
	}
	
	/**
	 * A listener which can be attached to this adapter.
	 */
	public interface LeaderboardAdapterListener {
		public void onLoadingItems();
		
		public void onLoadingItemsFinished();
	}
	
	/**
	 * Private utility class used to store individual leaderboard entries in memory.
	 */
	private static class LeaderboardEntry {
		/** The position of the player on the leaderboard */
		String position;
		
		/** The player name for the user on this row */
		String playerName;
		
		/** The player tag for the user on this row */
		String playerTag;
		
		/** The URL path (not including server host) to this entry's avatar */
		String playerAvatar;
		
		/** The formatted value for this entry */
		String value;
		
		/** The formatted player id for this entry */
		SpannableStringBuilder playerIdSb;
		
		/** The CID of the player that this entry represents */
		int cid = -1;
		
		/** The type of Profile pane to show */
		ProfileFragment.Pane profilePane;
		
		/**
		 * Padder entry. cid keeps its default of -1, so the entry is filtered out of the visible
		 * list and playerIdSb, left null, is never bound.
		 */
		LeaderboardEntry() {
			position = "";
			playerName = "";
			playerTag = "";
			playerAvatar = "";
			value = "";
			playerIdSb = null;
		}
		
		/**
		 * Generate a new entry from given parameters.
		 * @param context the context to obtain localised strings for
		 * @param type the type of leaderboard that we are generating for
		 * @param position the rank
		 * @param cid the CID of the player
		 * @param playerIdAndTag the player name and tag
		 * @param playerAvatar the avatar
		 * @param playerAmount the amount the player achieved in this leaderboard
		 */
		LeaderboardEntry(
				Context context,
				LeaderboardService.ScoreType type,
				int position,
				int cid,
				String playerIdAndTag,
				String playerAvatar,
				String playerAmount) {
			// Generate the position
			this.position = "#" + ChopshopUtils.number_format(position);
			
			// Store the CID
			this.cid = cid;
			
			// Extract player name and tag
			String[] parts = playerIdAndTag.split("#");
			// String.split drops trailing empty parts. "Name#1234" gives name "Name" and tag
			// "#1234", and "A#B#7" gives "A#B" and "#7". "Name#" has only one part and is kept
			// whole as the name.
			if(parts.length > 1) {
				this.playerName = TextUtils.join("#", Arrays.copyOfRange(parts, 0, parts.length - 1));
				this.playerTag = "#" + parts[parts.length - 1];
			} else {
				this.playerName = playerIdAndTag;
				this.playerTag = "";
			}
			
			// Store the player avatar
			this.playerAvatar = playerAvatar;
			
			// Construct the player id spannable string
			playerIdSb = new SpannableStringBuilder();
			playerIdSb.append(this.playerName);
			playerIdSb.append(this.playerTag);
			
			// Spans cover only the tag, from the end of the name to the end of the text.
			// AbsoluteSizeSpan takes pixels here, hence the dp conversion.
			if(this.playerTag.length() > 0) {
				playerIdSb.setSpan(
					new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mutedGrey)),
					this.playerName.length(),
					playerIdSb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				
				playerIdSb.setSpan(
					new AbsoluteSizeSpan(
						(int)DimensionHelper.dpToPx(context, 13f)
					),
					this.playerName.length(),
					playerIdSb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
			}
			
			// Format the values
			switch(type) {
				case UNIQUE_CAPTURES:
					this.value = context.getString(
						R.string.leaderboard_unique_captures_value,
						ChopshopUtils.number_format(playerAmount)
					);
					this.profilePane = ProfileFragment.Pane.PROFILE;
					break;
				
				case PLAYER_MONEY:
					this.value = context.getString(
						R.string.leaderboard_player_money_value,
						ChopshopUtils.number_format(playerAmount)
					);
					this.profilePane = ProfileFragment.Pane.PROFILE;
					break;
				
				case DEALERSHIP_MONEY:
					this.value = context.getString(
						R.string.leaderboard_dealer_money_value,
						ChopshopUtils.number_format(playerAmount)
					);
					this.profilePane = ProfileFragment.Pane.PROFILE;
					break;
				
				case RACING_MONEY:
					this.value = context.getString(
						R.string.leaderboard_racing_money_value,
						ChopshopUtils.number_format(playerAmount)
					);
					this.profilePane = ProfileFragment.Pane.RACING;
					break;
			}
		}
	}
	
	/**
	 * A private view holder for displaying a loader as a recycler view row.
	 */
	private static class LeaderboardLoaderViewHolder extends RecyclerView.ViewHolder {
		View emptyView;
		View loadingView;
		
		LeaderboardLoaderViewHolder(View view) {
			super(view);
			
			this.loadingView = view.findViewById(R.id.leaderboardLoaderSpinner);
			this.emptyView = view.findViewById(R.id.leaderboardLoaderEmpty);
		}
	}
	
	/**
	 * A private view holder for generic leaderboard rows.
	 */
	private static class LeaderboardViewHolder
			extends RecyclerView.ViewHolder
			implements View.OnClickListener {
		TextView nameView;
		TextView valueView;
		ImageView avatarView;
		TextView positionView;
		View redOverlay;
		
		int cid;
		
		ViewTooltip.TooltipView tooltipView;
		
		ProfileFragment.Pane profilePane;
		
		LeaderboardViewHolder(View view) {
			super(view);
			
			this.nameView = view.findViewById(R.id.leaderboardItemName);
			this.valueView = view.findViewById(R.id.leaderboardItemValue);
			this.avatarView = view.findViewById(R.id.leaderboardItemAvatar);
			this.positionView = view.findViewById(R.id.leaderboardItemPosition);
			this.redOverlay = view.findViewById(R.id.leaderboardRowOverlay);
			
			nameView.setOnLongClickListener(v -> {
				// Show detailed tooltip if name has been truncated
				Layout layout = nameView.getLayout();
				if(layout != null) {
					int lines = layout.getLineCount();
					// Only the last line is checked for ellipsis. If nothing was cut off, the long
					// click is not consumed.
					if(lines > 0 && layout.getEllipsisCount(lines-1) > 0 ) {
						// Remove old tooltip if necessary
						if(tooltipView != null) {
							tooltipView.remove();
							tooltipView = null;
						}
						
						// Lets build a new tooltip
						Activity activity = ChopshopUtils.getActivityFromContext(nameView.getContext());
						
						tooltipView = ViewTooltip.on(activity, nameView)
							.autoHide(false, 0)
							.clickToHide(false)
							.corner((int)DimensionHelper.dpToPx(nameView.getContext(), 5f))
							.color(ContextCompat.getColor(activity, R.color.colorLeaderboardGrey))
							.position(ViewTooltip.Position.TOP)
							.shadow(0, 0)
							.text(nameView.getText().toString())
							.show();
						
						return true;
					}
				}
				
				return false;
			});
			
			avatarView.setOnClickListener(this);
			nameView.setOnClickListener(this);
			nameView.setOnTouchListener((v, e) -> {
				// Consuming the release while a tooltip is up hides it and stops the same press
				// from also counting as a click that opens the profile.
				if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
					if(tooltipView != null) {
						tooltipView.remove();
						tooltipView = null;
						return true;
					}
				}
				
				return false;
			});
		}
		
		@Override
		public void onClick(View v) {
			// The cast requires the rows to be hosted in a GameActivity.
			final GameActivity activity = (GameActivity)ChopshopUtils.getActivityFromContext(v.getContext());
			if(activity != null) {
				// Create the profile fragment
				final ProfileFragment newFragment = ProfileFragment.newInstance(
					cid,
					profilePane,
					ProfileFragment.DisplayContext.UNDER_BARS
				);
				
				// Slide up the new fragment
				activity.getMenuFragment().slideUp(newFragment);
			}
		}
	}
	
	/**
	 * A private view holder for the paging buttons on the leaderboard.
	 */
	private static class LeaderboardPagerViewHolder extends RecyclerView.ViewHolder {
		TextView leftTextView;
		TextView leftIconView;
		TextView rightTextView;
		TextView rightIconView;
		View leftPart;
		View rightPart;
		View divider;
		
		LeaderboardAdapter adapter;
		
		int direction;
		int jumpDirection;
		boolean isLoading = false;
		
		LeaderboardPagerViewHolder(View view) {
			super(view);
			
			leftPart = view.findViewById(R.id.leaderboardPagerLeftPart);
			rightPart = view.findViewById(R.id.leaderboardPagerRightPart);
			divider = view.findViewById(R.id.leaderboardPagerDivider);
			leftTextView = view.findViewById(R.id.leaderboardPagerLeftText);
			leftIconView = view.findViewById(R.id.leaderboardPagerLeftIcon);
			rightTextView = view.findViewById(R.id.leaderboardPagerRightText);
			rightIconView = view.findViewById(R.id.leaderboardPagerRightIcon);
			
			leftPart.setOnClickListener(v -> this.onPartClicked(true));
			rightPart.setOnClickListener(v -> this.onPartClicked(false));
		}
		
		private void onPartClicked(final boolean isLeft) {
			final boolean isLeftEnabled = leftIconView.getVisibility() == View.VISIBLE;
			final boolean isRightEnabled = rightIconView.getVisibility() == View.VISIBLE;
			
			// Determine if left or right part should activate based on what icons are showing
			if((isLeft && isLeftEnabled) || (!isLeft && !isRightEnabled && isLeftEnabled)) {
				// Trigger the adapter to load the next / previous page
				if(adapter != null && !isLoading) {
					// The spinner is shown at once for feedback; the rebind after the load
					// replaces it.
					leftIconView.setText("{fa-circle-o-notch spin}");
					rightIconView.setText("{fa-circle-o-notch spin}");
					adapter.onPagerClicked(direction);
				}
			} else if((!isLeft && isRightEnabled) || (isLeft && !isLeftEnabled && isRightEnabled)) {
				if(adapter != null && !isLoading) {
					leftIconView.setText("{fa-circle-o-notch spin}");
					rightIconView.setText("{fa-circle-o-notch spin}");
					adapter.onPagerJumpClicked(jumpDirection);
				}
			}
		}
		
		/**
		 * Update the configuration of the paging row.
		 * @param direction the paging direction of this row, -1 for previous, 0 for none, +1 for next
		 * @param isLoading true if the parent adapter is currently loading, false otherwise
		 * @param jumpDirection the direction to jump in, -1 for top, 0 for none, +1 for self
		 */
		void update(int direction, final boolean isLoading, final int jumpDirection) {
			this.direction = direction;
			this.jumpDirection = jumpDirection;
			this.isLoading = isLoading;
			
			int visibleCount = 0;
			
			// Configure the left button
			
			if(direction != 0) {
				if(direction < 0) {
					leftTextView.setText(R.string.leaderboard_page_previous);
					leftIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-angle-up}");
				} else {
					leftTextView.setText(R.string.leaderboard_page_next);
					leftIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-angle-down}");
				}
				
				leftTextView.setVisibility(View.VISIBLE);
				leftIconView.setVisibility(View.VISIBLE);
				visibleCount++;
			} else {
				leftTextView.setVisibility(View.GONE);
				leftIconView.setVisibility(View.GONE);
			}
			
			// Configure the right button
			
			if(jumpDirection != 0) {
				if(jumpDirection < 0) {
					rightTextView.setText(R.string.leaderboard_page_top);
					rightIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-angle-double-up}");
				} else {
					rightTextView.setText(R.string.leaderboard_page_self);
					rightIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-crosshairs}");
				}
				
				rightTextView.setVisibility(View.VISIBLE);
				rightIconView.setVisibility(View.VISIBLE);
				visibleCount++;
			} else {
				rightTextView.setVisibility(View.GONE);
				rightIconView.setVisibility(View.GONE);
			}
			
			// Configure the divider
			
			divider.setVisibility(visibleCount > 1 ? View.VISIBLE : View.GONE);
		}
	}
}
