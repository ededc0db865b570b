package uk.co.peldevik.chopshop.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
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
import uk.co.peldevik.chopshop.fragments.racing.leaderboard.RacingActivityLeaderboardFragment;
import uk.co.peldevik.chopshop.models.SeasonRewardDefinition;
import uk.co.peldevik.chopshop.network.LeaderboardService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class RacingActivityLeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int VH_TYPE_LOADER = 0;
	private static final int VH_TYPE_ITEM = 1;
	private static final int VH_TYPE_PAGER = 2;
	
	private RacingActivityLeaderboardFragment.Board filter_board;
	private int filter_segmentId;
	private int filter_seasonId;
	private int filter_tierNo;
	private int cid;
	
	protected LeaderboardAdapterListener listener;
	
	/**
	 * referenceEntries holds up to five whole pages, padding included; entries holds only the real
	 * rows that get drawn.
	 */
	private List<LeaderboardEntry> referenceEntries = new ArrayList<>();
	private List<LeaderboardEntry> entries          = new ArrayList<>();
	
	private boolean isLoading = false;
	private boolean hasLoaded = false;
	
	/**
	 * Whether this page of the results has previous results.
	 */
	private boolean hasPrevious = false;
	/**
	 * Whether this page of the results has next results.
	 */
	private boolean hasNext = false;
	/**
	 * Per page limit for results. This should be 1 page worth.
	 */
	private int perPage = 10;
	/**
	 * Head of reference entries.
	 */
	private int headPage = 0;
	/**
	 * Tail of reference entries.
	 */
	private int tailPage = 0;
	
	private LinearLayoutManager manager;
	private Activity context;
	/**
	 * Whether the player is currently on this view.
	 * This is separate to hasPrev/hasNext, which are for determining whether you can page up/down.
	 */
	private boolean playerIsOnView;
	/**
	 * Whether the player appears anywhere on the board.
	 */
	private boolean playerIsOnBoard;
	
	private RequestOptions avatarRequestOptions = new RequestOptions()
	  .disallowHardwareConfig()
	  .circleCrop()
	  .placeholder(R.drawable.leaderboard_avatar_loading)
    ;
	
	private int avatarRequestSize = 35;
	
	/**
	 * Create the adapter. This will cause a load to be performed.
	 * @param recyclerView to get the layout manager from, so we can calculate the correct perPage value. The layout
	 * manager must be an instance of LinearLayoutManager.
	 * @param context the activity context, used for resources and for posting updates to the UI thread.
	 * @param filter_board to filter the results by
	 * @param cid for the result to initially centre on
	 */
	public RacingActivityLeaderboardAdapter(
	  int cid,
	  final RecyclerView recyclerView,
	  Activity context,
	  RacingActivityLeaderboardFragment.Board filter_board,
	  int filter_segmentId,
	  int filter_seasonId,
	  int filter_tierNo,
	  LeaderboardAdapterListener listener
	)
	{
		this.cid = cid;
		this.listener        = listener;
		this.filter_board    = filter_board;
		this.filter_segmentId= filter_segmentId;
		this.filter_seasonId = filter_seasonId;
		this.filter_tierNo   = filter_tierNo;
		
		this.playerIsOnView = true;
		this.playerIsOnBoard = true;
		
		this.context = context;
		this.manager = (LinearLayoutManager)recyclerView.getLayoutManager();
		final int rowHeight = (int)DimensionHelper.dpToPx(context, 52);

		// Convert to pixels
		avatarRequestSize = (int)DimensionHelper.dpToPx(context, 35);
		
		// perPage is calculated from the height of the view. If the height is 0 the view hasn't been laid out yet,
		// so wait for the first pre-draw pass before loading.
		if (manager.getHeight() != 0)
		{
			// Integer division already floors. With a 1200px view and 156px rows this gives 7,
			// which setPerPage raises to 10.
			setPerPage((int)Math.floor(manager.getHeight() / rowHeight));
			
			// Page -1 asks for the page holding the player.
			load(-1, true);
		}
		else {
			recyclerView.getViewTreeObserver().
              addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
													@Override
													public boolean onPreDraw()
													{
														// The listener is removed first so the load runs
														// only once. Returning false cancels this draw pass.
														recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
														setPerPage((int)Math.floor(manager.getHeight() / rowHeight));
														
														load(-1, true);
														
														return false;
													}
												});
		}
	}
	private void setPerPage(int perPage) {
		// perPage is kept within 10 to 50 rows.
		if (perPage < 10) {
			perPage = 10;
		}
		if (perPage > 50) {
			perPage = 50;
		}
		this.perPage = perPage;
	}
	
	/**
	 * Called when the user clicks one of the jump buttons on the pager. This will focus on the page with the indicated
	 * score.
	 */
	private void onPagerJumpClicked(int direction)
	{
		if (direction > 0) {
			// Jump down
			load(-1, true); // This will orient on the player.
		}
		else {
			// Jump to top
			load(0, true);
		}
	}
	
	private void onPagerClicked(int direction)
	{
		if (direction > 0) {
			// Page forward
			load(this.tailPage + 1, false);
		}
		else {
			// Page back
			load(this.headPage - 1, false);
		}
	}

//-----------------------------------------------------------------------------------------------------------------
	private void load(final int pageNo, final boolean replace) {
		// Only one request runs at a time; calls made during a load are dropped, not queued.
		if (this.isLoading) { return; }

		this.isLoading = true;
		if (this.listener != null) {
			this.listener.onLoadingItems();
		}

		final RacingActivityLeaderboardAdapter ref = this;
		final RacingActivityLeaderboardFragment.Board board = this.filter_board;

		LeaderboardService.getRacingActivity(context, board, this.filter_segmentId, this.filter_seasonId, this.filter_tierNo, pageNo, this.perPage, new NetworkCurator.Callback() {
			@Override
			public void onDone(boolean success, int status, JSONObject data)
			{
				super.onDone(success, status, data);

				boolean successfullyLoadedSomething = false;

				if (success && data != null) {
					if (data.has("records")) {
						try {
							// hasLoaded is set even if parsing fails below, so the loader row
							// shows the empty state instead of spinning.
							ref.hasLoaded = true;
							JSONArray records = data.getJSONArray("records");
							int minPage = data.getInt("minPage");
							int maxPage = data.getInt("maxPage");
							int thisPage = data.getInt("thisPage");
							boolean playerIsOnBoard = data.getBoolean("viewerOnBoard");

							// Merged on the UI thread, so what getItemCount reads changes in the step that notifies.
							ref.context.runOnUiThread(() -> receivePage(replace, records, minPage, maxPage, thisPage, playerIsOnBoard));
							successfullyLoadedSomething = true;


						} catch (JSONException err) {
							ChopshopUtils.reportException(err);
						}
					}

					// Parse rewards and post to any listening view
					if (data.has("rewards") && ref.listener != null) {
						try {
							JSONArray rewards = data.getJSONArray("rewards");
							ArrayList<SeasonRewardDefinition> list = new ArrayList<>();

							for (int i = 0; i < rewards.length(); i++) {
								JSONObject def = rewards.getJSONObject(i);
								SeasonRewardDefinition definition = new SeasonRewardDefinition(def);
								list.add(definition);
							}

							ref.listener.onReceivedSeasonRewards(list);
						} catch (JSONException err) {
							ChopshopUtils.reportException(err);
						}
					}

				}
				
				// Cleared before onLoadingItemsFinished so a listener can start the next load. The
				// finish callback runs after every response, success or not.
				ref.isLoading = false;
				
				// receivePage posts its own refresh; this path covers failed, empty or unparsable
				// responses.
				if (!successfullyLoadedSomething) {
					ref.hasLoaded = true; // Ensure the loader spinner is hidden.
					ref.context.runOnUiThread(() -> { ref.notifyDataSetChanged(); });
				}
				
				if (ref.listener != null) {
					ref.listener.onLoadingItemsFinished();
				}
			}
		});
	}
	
	/**
	 * Merges one page of records into referenceEntries and rebuilds the drawable list. "downwards"
	 * means the page comes before the current tailPage, so it is prepended; it is worked out
	 * before replace resets head and tail, so it compares against the old tail.
	 */
	private void receivePage(final boolean replace, JSONArray records, int minPage, int maxPage, int thisPage, boolean playerIsOnBoard)
	{
		final RacingActivityLeaderboardAdapter ref = this;
		boolean downwards = thisPage < this.tailPage;

		// Replace is a special case. We're replacing our references from the top.
		if (replace) {
			this.referenceEntries.clear();
			this.headPage = thisPage;
			this.tailPage = thisPage;
		}
		
		try {
			int playerPosition = -1;
			int added = 0;
			
			if (downwards) {
				// Add at the start.
				for (int i = perPage - 1; i >= 0; i--) {
					if (i < records.length()) {
						JSONObject row = records.getJSONObject(i);
						LeaderboardEntry entry = new LeaderboardEntry(
							this.filter_board,
							this.context,
							row.getInt("position"),
							row.getInt("cid"),
							row.getString("charName"),
							row.getString("avatar"),
							row.getString("value"),
							row.getString("rank"),
							row.getString("supplemental"),
							row.getInt("arrow")
						);

						this.referenceEntries.add(0, entry);
					}
					else {
						this.referenceEntries.add(0, new LeaderboardEntry());
					}
				}
			}
			else {
				// Add at the end.
				for (int i = 0; i < perPage; i++) {
					if (i < records.length()) {
						JSONObject row = records.getJSONObject(i);
						LeaderboardEntry entry = new LeaderboardEntry(
							this.filter_board,
							this.context,
							row.getInt("position"),
							row.getInt("cid"),
							row.getString("charName"),
							row.getString("avatar"),
							row.getString("value"),
							row.getString("rank"),
							row.getString("supplemental"),
							row.getInt("arrow")
						);
						
						this.referenceEntries.add(entry);
						// Only real rows count as added, so the scroll below can find the first
						// new row. The prepend branch leaves added at 0.
						added++;
					}
					else {
						this.referenceEntries.add(new LeaderboardEntry());
					}
				}
			}
			
			// At most five pages are kept. With perPage 10, a sixth page makes 60 entries, so 10
			// are cut from the far end and the matching head or tail page moves in by one.
			if (this.referenceEntries.size() > this.perPage *5) {
				// Axe the items on the opposite side.
				if (downwards) {
					this.referenceEntries.subList(this.referenceEntries.size() - this.perPage, this.referenceEntries.size()).clear();
					this.tailPage--;
				}
				else {
					this.referenceEntries.subList(0, this.perPage).clear();
					this.headPage++;
				}
			}

			// Placeholder rows (cid -1) are dropped from the drawn list. playerPosition is still
			// counted over referenceEntries, placeholders included.
			List<LeaderboardEntry> drawableEntries = new ArrayList<>();
			boolean playerFound = false;
			int i = 0;
			for (LeaderboardEntry e : this.referenceEntries) {
				if (e.cid != -1) {
					drawableEntries.add(e);
					if (e.cid == this.cid) {
						playerFound = true;
						playerPosition = i;
					}
				}
				i++;
			}
			
			this.entries = drawableEntries;
			this.playerIsOnView = playerFound;
			this.playerIsOnBoard = playerIsOnBoard;
			
			// Update paging info
			if (downwards) {
				this.headPage = thisPage;
			}
			else {
				this.tailPage = thisPage;
			}

			this.hasPrevious = minPage < this.headPage;
			this.hasNext = maxPage > this.tailPage;
			
			final boolean dir = downwards;
			final int trueAdded = added;
			final int trueReferencePos = playerPosition;

			context.runOnUiThread(new Runnable() {
				public void run()
				{
					ref.notifyDataSetChanged();
					
					if (replace) {
						int offset = 0;
						
						if (trueReferencePos != -1) {
							// Shift by one when a pager row sits above the entries; this mirrors
							// the top-pager test in getItemCount.
							offset = ref.topPagerRows();
							
							// Half the list height minus half a 52dp row puts the player's row in
							// the middle of the view.
							ref.manager.scrollToPositionWithOffset(trueReferencePos + offset, (int)((ref.manager.getHeight() /2) - DimensionHelper.dpToPx(context, 26)));
						}
						else {
							ref.manager.scrollToPositionWithOffset(0, 0);
						}
					}
					else {
						// If we only paged up/down, take the index of the top/bottom entry (depending on direction)
						int index = 0;
						int offset = (int)DimensionHelper.dpToPx(context, 52);

						if (dir) {
							// After a prepend, row perPage (after any top pager) is the row that
							// was first before, so it stays one row below the top.
							index = ref.topPagerRows() + ref.perPage;
						}
						else {
							// After an append, this is the first new row. Because the new rows are
							// last, this holds even after a page was cut from the top. It is
							// placed 90dp above the bottom.
							index = ref.topPagerRows() + ref.entries.size() - trueAdded;
							offset = (int)(ref.manager.getHeight() - DimensionHelper.dpToPx(context, 90));
						}
						ref.manager.scrollToPositionWithOffset(index, offset);
					}
				}
			});

			
		} catch (JSONException err) {
			ChopshopUtils.reportException(err);
		}
	}

//-----------------------------------------------------------------------------------------------------------------
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType) {
			case VH_TYPE_LOADER:
				View loader_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_loader_row, parent, false);
				return new LeaderboardLoaderViewHolder(loader_view);
				
			case VH_TYPE_ITEM:
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_racing_row, parent, false);
				return new LeaderboardViewHolder(v);
				
			case VH_TYPE_PAGER:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_pager_row, parent, false);
				return new LeaderboardPagerViewHolder(v);
		}
		return null;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		switch (holder.getItemViewType()) {
			case VH_TYPE_LOADER:
				LeaderboardLoaderViewHolder lholder = (LeaderboardLoaderViewHolder)holder;
				if (this.hasLoaded) {
					lholder.emptyView.setVisibility(View.VISIBLE);
					lholder.loadingView.setVisibility(View.GONE);
				}
				else {
					lholder.emptyView.setVisibility(View.GONE);
					lholder.loadingView.setVisibility(View.VISIBLE);
				}
				
				break;
				
			case VH_TYPE_ITEM:
				int index_shifted = position - topPagerRows();
				final LeaderboardEntry entry = this.entries.get(index_shifted);
				final LeaderboardViewHolder h = (LeaderboardViewHolder)holder;
				// The click listener is set once per holder, so the cid is stored here to open the
				// profile of the entry bound now.
				h.cid = entry.cid;
				h.nameView.setText(entry.playerIdSb, TextView.BufferType.NORMAL);
				h.valueView.setText(entry.value);
				h.positionView.setText(entry.position);
				h.redOverlay.setVisibility(entry.cid == this.cid ? View.VISIBLE : View.GONE);
				h.supplementalView.setText(entry.supplementalString);
				h.rankNameView.setText("Rank: " + entry.rankName);
				h.rankUpView.setVisibility(entry.arrowDirection == 1 ? View.VISIBLE : View.INVISIBLE);
				h.rankDownView.setVisibility(entry.arrowDirection == -1 ? View.VISIBLE : View.INVISIBLE);

				if (entry.playerAvatar != null && entry.playerAvatar.length() > 0) {
					String img = ProfilesService.getAbsoluteAvatarUrl(entry.playerAvatar, this.avatarRequestSize);
					Glide.with(h.avatarView)
						.load(img)
					  .apply(this.avatarRequestOptions)
					  .into(h.avatarView)
					;
				}
				else {
					// The placeholder is loaded through Glide as well so a recycled view never
					// keeps the previous player's avatar.
					Glide.with(h.avatarView)
						.load(R.drawable.profile_avatar_placeholder)
					  .apply(this.avatarRequestOptions)
					  .into(h.avatarView)
					;
				}

				// A recycled holder may still show a tooltip from its last entry, so it is removed
				// on every bind.
				if (h.tooltipView != null) {
					h.tooltipView.remove();
					h.tooltipView = null;
				}
				
				break;
			
			case VH_TYPE_PAGER:
				LeaderboardPagerViewHolder pholder = (LeaderboardPagerViewHolder)holder;
				// Position 0 is the top (previous) pager and any other pager position is the
				// bottom (next) one.
				int direction = position == 0 ? -1 : 1;

				int jump_direction = 0;
				if (direction < 0) {
					jump_direction = this.headPage > 0 ? -1 : 0;
				}
				else {
					jump_direction = this.playerIsOnBoard && !this.playerIsOnView ? 1 : 0;
				}
				
				boolean btn_should_display = direction < 0 ? this.hasPrevious : this.hasNext;
				
				// With no page that way, the direction is zeroed so only the jump button shows.
				// The top jump appears only once the view has left page 0.
				direction = btn_should_display ? direction : 0;
				
				pholder.update(direction, this.isLoading, jump_direction);
				pholder.adapter = this;
				
				break;
		}
	}
	@Override
	public int getItemViewType(int position)
	{
		if (this.entries.size() == 0) {
			return VH_TYPE_LOADER;
		}
		
		if ((this.hasPrevious || this.headPage > 0) && position == 0) {
			return VH_TYPE_PAGER;
		}
		// Must match the row count in getItemCount. The bottom pager also appears when the player
		// is on the board but not in the loaded pages, so the jump-to-self button can show.
		if ((this.hasNext || this.playerIsOnBoard && !this.playerIsOnView) && position == this.getItemCount() - 1) {
			return VH_TYPE_PAGER;
		}
		
		return VH_TYPE_ITEM;
	}
	/**
	 * The rows the top pager takes: one whenever a previous page exists or the head page is past
	 * page zero (for the jump-to-top button), otherwise none.
	 */
	private int topPagerRows()
	{
		return hasPrevious || headPage > 0 ? 1 : 0;
	}

	@Override
	public int getItemCount()
	{
		// Before the first response, or with no rows, only the loader row is shown. Otherwise the
		// count is the entries plus an optional pager row at each end: 10 entries with both pagers
		// gives 12 rows, with pagers at 0 and 11.
		if (!this.hasLoaded || this.entries.size() == 0) {
			return 1; // Loader view at index 0
		}
		return this.entries.size()
		         + (this.hasNext || this.playerIsOnBoard && !this.playerIsOnView ? 1 : 0)
						 + topPagerRows();
	}
	
	private static class LeaderboardViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView valueView;
		ImageView avatarView;
		TextView positionView;
		View redOverlay;
		
		TextView rankNameView;
		TextView supplementalView;
		
		ImageView rankUpView;
		ImageView rankDownView;
		
		int cid;
		
		ViewTooltip.TooltipView tooltipView;
		
		LeaderboardViewHolder(View v)
		{
			super(v);
			nameView     = (TextView)v.findViewById(R.id.leaderboardItemName);
			valueView    = (TextView)v.findViewById(R.id.leaderboardItemValue);
			avatarView   = (ImageView)v.findViewById(R.id.leaderboardItemAvatar);
			positionView = (TextView)v.findViewById(R.id.leaderboardItemPosition);
			redOverlay   = v.findViewById(R.id.leaderboardRowOverlay);
			
			rankNameView = (TextView)v.findViewById(R.id.leaderboardItemRankName);
			supplementalView = (TextView)v.findViewById(R.id.leaderboardItemSupplemental);
			rankUpView   = (ImageView)v.findViewById(R.id.leaderboardItemRankUp);
			rankDownView = (ImageView)v.findViewById(R.id.leaderboardItemRankDown);
			
			v.setOnClickListener((view) -> {
				GameActivity activity = (GameActivity)ChopshopUtils.getActivityFromContext(view.getContext());
				if (activity != null) {
					ProfileFragment frag = ProfileFragment.newInstance(
					  this.cid,
						ProfileFragment.Pane.RACING,
						ProfileFragment.DisplayContext.UNDER_BARS
					);
					activity.getRacingFragment().slideUp(frag);
				}
			});
		}
	}
	private static class LeaderboardLoaderViewHolder extends RecyclerView.ViewHolder {
		View loadingView;
		View emptyView;

		LeaderboardLoaderViewHolder(View v)
		{
			super(v);
			loadingView = v.findViewById(R.id.leaderboardLoaderSpinner);
			emptyView   = v.findViewById(R.id.leaderboardLoaderEmpty);
		}
	}
/**
 * Contains logic and information for rendering a paging widget at the top and/or bottom of the recycler view.
 * These show the user they can page up/down and provide an interface to do that.
 * The code for these features is contained in here.
 */
	private static class LeaderboardPagerViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Which way this button pages:
		 *  -1: backwards
		 *   1: forwards
		 *   0: view is invisible
		 */
		int direction;
		
		/**
		 * Whether you should be able to jump to the player.
		 *  -1: back to top
		 *  1: back to self
		 *  0: Don't show the button. As long as direction isn't 0 this still shows the pager.
		 */
		int jumpDirection;

		View leftPart;
		TextView leftTextView;
		TextView leftIconView;
		View rightPart;
		TextView rightTextView;
		TextView rightIconView;
		View divider;
		
		/**
		 * Whether the pager is loading new results. If this is true, then the pager becomes disabled.
		 */
		boolean isLoading = false;
		
		/**
		 * The adapter which created this holder.
		 */
		RacingActivityLeaderboardAdapter adapter;
		
		LeaderboardPagerViewHolder(View view)
		{
			super(view);
			
			this.leftPart     = view.findViewById(R.id.leaderboardPagerLeftPart);
			this.rightPart    = view.findViewById(R.id.leaderboardPagerRightPart);
			this.divider      = view.findViewById(R.id.leaderboardPagerDivider);
			this.leftTextView = (TextView)view.findViewById(R.id.leaderboardPagerLeftText);
			this.leftIconView = (TextView)view.findViewById(R.id.leaderboardPagerLeftIcon);
			this.rightTextView= (TextView)view.findViewById(R.id.leaderboardPagerRightText);
			this.rightIconView= (TextView)view.findViewById(R.id.leaderboardPagerRightIcon);
			
			this.leftPart.setOnClickListener((v) -> {
				this.onPartClicked(true);
			});
			this.rightPart.setOnClickListener((v) -> {
				this.onPartClicked(false);
			});
		}
		
		/**
		 * The left part pages and the right part jumps. When only one button is shown, a tap on
		 * either part triggers it, so the whole pager acts as that one button. Taps are ignored
		 * while a load is running.
		 */
		private void onPartClicked(boolean left) {
			boolean leftVisible = this.leftIconView.getVisibility() == View.VISIBLE;
			boolean rightVisible = this.rightIconView.getVisibility() == View.VISIBLE;
			
			if ((left && leftVisible) ||
			    (!left && !rightVisible && leftVisible)
			) {
				if (this.adapter != null && !this.isLoading) {
					// Both icons turn to spinners at once. The next rebind after the load sets
					// them again through update.
					this.leftIconView.setText("{fa-circle-o-notch spin}");
					this.rightIconView.setText("{fa-circle-o-notch spin}");
					this.adapter.onPagerClicked(this.direction);
				}
				return;
			}
			if ((!left && rightVisible) ||
			    (left && !leftVisible && rightVisible)
			) {
				if (this.adapter != null && !this.isLoading) {
					this.leftIconView.setText("{fa-circle-o-notch spin}");
					this.rightIconView.setText("{fa-circle-o-notch spin}");
					this.adapter.onPagerJumpClicked(this.jumpDirection);
				}
				return;
			}
		}
		
		/**
		 * Configure which side of the pager the direction button shows on if it's visible, whether the button is
		 * visible, what the text on the button is and the icon on the button.
		 */
		void update(int direction, boolean isLoading, int jumpDirection)
		{
			this.direction = direction;
			this.jumpDirection = jumpDirection;
			this.isLoading = isLoading;
			
			int buttonCount = 0;
			
			if (direction != 0) {
				if (direction < 0) {
					this.leftTextView.setText(R.string.leaderboard_page_previous);
					this.leftIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-angle-up}" );
				}
				else {
					this.leftTextView.setText(R.string.leaderboard_page_next);
					this.leftIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-angle-down}" );
				}
				
				this.leftTextView.setVisibility(View.VISIBLE);
				this.leftIconView.setVisibility(View.VISIBLE);
				
				buttonCount++;
			}
			else {
				this.leftTextView.setVisibility(View.GONE);
				this.leftIconView.setVisibility(View.GONE);
			}
			
			if (jumpDirection != 0) {
				if (jumpDirection < 0) {
					this.rightTextView.setText(R.string.leaderboard_page_top);
					this.rightIconView.setText(!isLoading ? "{fa-angle-double-up}" : "{fa-circle-o-notch spin}" );
				}
				else {
					this.rightTextView.setText(R.string.leaderboard_page_self);
					this.rightIconView.setText(!isLoading ? "{fa-crosshairs}" : "{fa-circle-o-notch spin}" );
				}
				
				this.rightTextView.setVisibility(View.VISIBLE);
				this.rightIconView.setVisibility(View.VISIBLE);
				
				buttonCount++;
			}
			else {
				this.rightTextView.setVisibility(View.GONE);
				this.rightIconView.setVisibility(View.GONE);
			}
			
			// The divider shows only when both the page and jump buttons are visible.
			this.divider.setVisibility(buttonCount > 1 ? View.VISIBLE : View.GONE);
		}
	}
	
	public interface LeaderboardAdapterListener {
		void onLoadingItems();
		void onLoadingItemsFinished();
		
		void onReceivedSeasonRewards(ArrayList<SeasonRewardDefinition> rewards);
	}
	
	/**
	 * Generate a leaderboard entry object for the RacingActivityLeaderboardFragment
	 */
	private static class LeaderboardEntry
	{
		/**
		 * cid -1 marks a padding entry; these are never drawn.
		 */
		int cid = -1;
		String position = "";
		String playerName = "";
		String playerTag = "";
		String playerAvatar = "";
		String value = "";
		String rankName = "";
		String supplementalString = "";
		int    arrowDirection = 0;
		
		SpannableStringBuilder playerIdSb = null;
		
		/**
		 * Generate an empty LeaderboardEntry object. This is used as a placeholder row so a page keeps the correct
		 * number of rows.
		 */
		LeaderboardEntry (){}
		
		LeaderboardEntry(RacingActivityLeaderboardFragment.Board filter_board, Context context, int position, int cid, String playerId, String playerAvatar, String value, String rankName, String supplementalString, int arrowDirection)
		{
			this.position = "#" + ChopshopUtils.number_format(position) ;
			this.cid = cid;

			// Split up playerId into playerName and playerTag
			String[] playerIdSplit = playerId.split("#");
			// The last "#" segment is the tag and the rest is rejoined as the name:
			// "Ace#Racer#1234" gives "Ace#Racer" and "#1234". With no "#" the whole string is the
			// name. Because split drops trailing empty strings, "Ace#" also stays whole as the
			// name.
			if (playerIdSplit.length > 1) {
				this.playerName = TextUtils.join("#", Arrays.copyOfRange(playerIdSplit, 0, playerIdSplit.length -1));
				this.playerTag = "#" + playerIdSplit[playerIdSplit.length-1];
			}
			else {
				this.playerName = playerId;
			}
			this.playerAvatar = playerAvatar;
			
			this.playerIdSb = new SpannableStringBuilder();
			this.playerIdSb.append(this.playerName);
			this.playerIdSb.append(this.playerTag);
			
			// Only the tag part is greyed and set to 13dp.
			if (this.playerTag.length() > 0) {
				this.playerIdSb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mutedGrey)), this.playerName.length(), this.playerIdSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.playerIdSb.setSpan(new AbsoluteSizeSpan((int)DimensionHelper.dpToPx(context, 13)), this.playerName.length(), this.playerIdSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			this.value = context.getString(filter_board == RacingActivityLeaderboardFragment.Board.REP ? R.string.leaderboard_racing_activity_rep_value : R.string.leaderboard_racing_activity_xp_value, ChopshopUtils.number_format(value, true, 1));

			this.rankName = rankName;
			this.supplementalString = supplementalString;
			this.arrowDirection = arrowDirection;
		}
	}
}
