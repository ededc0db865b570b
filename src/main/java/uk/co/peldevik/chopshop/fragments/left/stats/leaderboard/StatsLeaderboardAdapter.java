/*
 * Feeds a RecyclerView with leaderboard rows fetched page by page through StatsService, with
 * optional pager rows above and below the player rows and a single loader row while nothing is
 * shown. Once the list has a height, the number of rows per page is set and page -1 is loaded in
 * replace mode. load sends the request and hands the parsed fields to receivePage on the UI
 * thread. receivePage merges the page into referenceEntries, rebuilds entries, moves the head and
 * tail page bounds and scrolls. getItemCount, getItemViewType and onBindViewHolder all derive the
 * row layout from the same flags, so those flags must change together with a notify.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.leaderboard;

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
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.network.StatsService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class StatsLeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * View type codes returned by getItemViewType and switched on when creating and binding rows;
	 * the loader row stands alone, and pagers only take the first and last positions.
	 */
	private static final int VH_TYPE_LOADER = 0;
	private static final int VH_TYPE_ITEM = 1;
	private static final int VH_TYPE_PAGER = 2;

	/**
	 * Told when a request starts and when its reply is handled, success or not; load null-checks
	 * it before each call.
	 */
	protected LeaderboardAdapterListener listener;

	// Network state
	private int cid, perPage;
	/**
	 * playerIsOnView means the viewer's row is among the held entries, and playerIsOnBoard means
	 * the server reports them as ranked; together they decide whether the bottom pager offers a
	 * jump to the viewer. hasLoaded turns the loader spinner into the empty view.
	 */
	private boolean playerIsOnView, playerIsOnBoard, isLoading, hasLoaded, hasPrevious, hasNext;
	/**
	 * First and last page numbers currently held: a prepend lowers headPage, an append raises
	 * tailPage, and trimming pulls the opposite bound in by one.
	 */
	private int headPage, tailPage;

	// UI
	private List<LeaderboardEntry> referenceEntries = new ArrayList<>(), entries = new ArrayList<>();
	private RequestOptions avatarRequestOptions = new RequestOptions().disallowHardwareConfig().circleCrop().placeholder(R.drawable.leaderboard_avatar_loading);
	private int avatarRequestSize;
	private LinearLayoutManager manager;
	private Activity context;

	public StatsLeaderboardAdapter(final int cid, final RecyclerView recyclerView, Activity context)
	{
		isLoading = hasLoaded = hasPrevious = hasNext = false;
		perPage = 10;
		headPage = tailPage = 0;
		this.cid = cid;
		playerIsOnView = true;
		playerIsOnBoard = true;
		this.context = context;

		manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
		// 52dp is the row height, used here to size pages and later as a one-row scroll offset.
		final int rowHeight = (int) DimensionHelper.dpToPx(context, 52);
		avatarRequestSize = (int) DimensionHelper.dpToPx(context, 35);

		// A height of zero means the list hasn't been laid out yet, so the page size can't be
		// worked out.
		int rvHeight = manager.getHeight();
		if(rvHeight!=0)
		{
			// Example: a 700px list with 104px rows gives 6, which setPerPage raises to 10.
			setPerPage((int) Math.floor(rvHeight/rowHeight));
			load(-1, true);
		}
		else
		{
			// Wait until the RecyclerView has been drawn before working with height-derived values, listen for
			// the OnPreDraw event for the RecyclerView, which will do all this processing
			recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				@Override
				public boolean onPreDraw()
				{
					// Skip pre-draws until we can actually get height information out
					if(manager.getHeight() == 0) return(false);

					// Detach the listener
					recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

					// Set up UI that depends on height
					setPerPage((int) Math.floor(manager.getHeight()/rowHeight));

					// Load initial page
					load(-1, true);
					return false;
				}
			});
		}
	}

	private void setPerPage(int proposedPerPage)
	{
		// Clamps to 10..50: a short list still asks for ten rows, a very tall one for at most
		// fifty.
		if(proposedPerPage < 10) proposedPerPage = 10;
		perPage = proposedPerPage > 50 ? 50 : proposedPerPage;
	}

	/**
	 * A positive jump repeats the constructor's request for page -1; anything else loads page 0.
	 * Both replace everything held.
	 */
	private void onPagerJumpClicked(int jumpDirection)
	{
		if(jumpDirection > 0)
			load(-1, true);
		else
			load(0, true);
	}

	/**
	 * Extends the held range by one page on the side tapped, past tailPage or before headPage,
	 * merging instead of replacing.
	 */
	private void onPagerClicked(int direction)
	{
		if(direction > 0)
			load(tailPage+1, false);
		else
			load(headPage-1, false);
	}

	private void load(final int page, final boolean replace)
	{
		// Only one request at a time; a tap made while one is in flight is dropped, not queued.
		if(isLoading) return;
		isLoading = true;

		if(listener!=null) listener.onLoadingItems();

		StatsService.getLeaderboard(context, page, perPage, new NetworkCurator.Callback()
		{
			@Override
			public void onDone(boolean success, int requestCode, final JSONObject result)
			{
				super.onDone(success, requestCode, result);

				boolean error = false;
				if(!success || result==null || !result.has("records"))
					error = true;
				else
				{
					try
					{
						// Set before parsing, so even a malformed reply ends the spinner; the
						// error path sets it again.
						hasLoaded = true;

						int minPage = result.getInt("minPage");
						int maxPage = result.getInt("maxPage");
						int recvPage = result.getInt("thisPage");
						boolean viewerOnBoard = result.getBoolean("viewerOnBoard");

						JSONArray records = result.getJSONArray("records");
						// Merged on the UI thread, so what getItemCount reads changes in the step that notifies.
						context.runOnUiThread(() -> receivePage(replace, records, minPage, maxPage, recvPage, viewerOnBoard));
					}
					catch(final JSONException e)
					{
						ChopshopUtils.reportException(e);
						error = true;
					}
				}

				isLoading = false;
				// On failure nothing is merged, so only a refresh is needed; with no entries, the
				// loader row now shows its empty view.
				if(error)
				{
					hasLoaded = true;
					context.runOnUiThread(() -> StatsLeaderboardAdapter.this.notifyDataSetChanged());
				}

				if(listener!=null) listener.onLoadingItemsFinished();
			}
		});
	}

	private void receivePage(final boolean replace, JSONArray records, int minPage, int maxPage, int recvPage, boolean viewerIsOnBoard)
	{
		// Compared with the tail from before this call, because a replace resets the bounds only
		// below; a page below the tail is prepended, any other page appended.
		boolean recvBefore = recvPage < tailPage;
		int selfIndex = -1, insertCount = 0;
		List<LeaderboardEntry> newEntries;

		if(replace)
		{
			referenceEntries.clear();
			headPage = tailPage = recvPage;
		}

		try
		{
			if(recvBefore)
			{
				// Walks the page backwards and inserts each slot at index 0, so records end up at
				// the front in server order with blank padding after them.
				for(int i = perPage - 1; i >= 0; i--)
				{
					LeaderboardEntry le;
					if(i < records.length())
					{
						JSONObject record = records.getJSONObject(i);
						le = new LeaderboardEntry(context, record.getInt("position"), record.getInt("cid"), record.getString("charName"), record.getString("avatar"), record.getString("value"), record.getString("progress"));
					}
					else
						le = new LeaderboardEntry();

					referenceEntries.add(0, le);
				}
			}
			else
			{
				// insertCount counts only real rows; the scroll after an append uses it to find
				// the first new one.
				for(int i = 0; i < perPage; i++)
				{
					LeaderboardEntry le;
					if(i < records.length())
					{
						JSONObject record = records.getJSONObject(i);
						le = new LeaderboardEntry(context, record.getInt("position"), record.getInt("cid"), record.getString("charName"), record.getString("avatar"), record.getString("value"), record.getString("progress"));

						referenceEntries.add(le);
						insertCount++;
					}
					else
					{
						referenceEntries.add(new LeaderboardEntry());
					}
				}
			}
		}
		catch(final JSONException e)
		{
			ChopshopUtils.reportException(e);
			// Returns before entries, the page bounds or the view are updated.
			return;
		}

		// Keep at most five pages in memory, dropping the page at the far end from the one just received
		if(referenceEntries.size() > perPage*5)
		{
			// Example with perPage 10: a sixth page makes 60 slots, which is over 50, so after an
			// append slots 0-9 go and headPage moves up one.
			if(!recvBefore)
			{
				referenceEntries.subList(0, perPage).clear();
				headPage++;
			}
			else
			{
				referenceEntries.subList(referenceEntries.size()-perPage, referenceEntries.size()).clear();
				tailPage--;
			}
		}

		newEntries = new ArrayList<>();
		int index = 0;
		// index counts every slot of referenceEntries, blanks included.
		for(LeaderboardEntry entry : referenceEntries)
		{
			if(entry.cid!=-1)
			{
				newEntries.add(entry);
				if(entry.cid==cid)
				{
					selfIndex = index;
				}
			}

			index++;
		}

		entries = newEntries;
		playerIsOnView = selfIndex != -1;
		playerIsOnBoard = viewerIsOnBoard;
		if(recvBefore)
			headPage = recvPage;
		else
			tailPage = recvPage;
		// Example: with minPage 0, maxPage 8, headPage 2 and tailPage 4, both directions offer
		// more pages; once headPage is 0, there is no previous page.
		hasPrevious = minPage < headPage;
		hasNext = maxPage > tailPage;

		final int finalSelfIndex = selfIndex;
		final int finalInsertCount = insertCount;
		final boolean finalRecvBefore = recvBefore;
		// receivePage runs on the UI thread, so this runs at once, in the step that changed the rows.
		context.runOnUiThread(() ->
		{
			// Every row is rebound because one merge can move all positions and add or remove a
			// pager at either end.
			notifyDataSetChanged();
			boolean sawSelf = finalSelfIndex != -1;

			if(replace)
			{
				if(sawSelf)
				{
					// The top pager is added to get the adapter position; an offset of half the
					// list height less 26dp (half a 52dp row) centres the viewer's row.
					final int scrollPosition = finalSelfIndex + topPagerRows();
					final int targetOffset = (int) (manager.getHeight()/2 - DimensionHelper.dpToPx(context, 26f));
					manager.scrollToPositionWithOffset(scrollPosition, targetOffset);
				}
				else
					manager.scrollToPositionWithOffset(0, 0);
			}
			else
			{
				int offset = (int) DimensionHelper.dpToPx(context, 52f);
				int position;

				if(finalRecvBefore)
				{
					// After a prepend, the row that was first before it now sits at this position
					// and is placed one row below the top.
					position = topPagerRows() + perPage;
				}
				else
				{
					// Example: 30 entries with 10 just appended and a top pager give position 21,
					// the first new row, placed 75dp above the bottom edge.
					position = topPagerRows() + entries.size() - finalInsertCount;
					offset = (int) (manager.getHeight() - DimensionHelper.dpToPx(context, 75f));
				}

				manager.scrollToPositionWithOffset(position, offset);
			}
		});
	}

	public interface LeaderboardAdapterListener
	{
		void onLoadingItems();

		void onLoadingItemsFinished();
	}

	/**
	 * One row prepared for display; cid -1 marks a blank padding slot, which receivePage filters
	 * out of entries.
	 */
	private static class LeaderboardEntry
	{
		int cid;
		String position, playerName, playerTag, playerAvatar;
		SpannableStringBuilder valueSb, playerIdSb;
		ProfileFragment.Pane profilePane;

		LeaderboardEntry()
		{
			cid = -1;
			position = playerName = playerTag = playerAvatar = "";
			valueSb = playerIdSb = null;
		}

		LeaderboardEntry(Context context, int position, int cid, String playerId, String playerAvatar, String value, String progress)
		{
			this.position = "#" + ChopshopUtils.number_format(position);
			this.cid = cid;

			// Only the last '#' part becomes the tag: "Ann#Lee#42" gives name "Ann#Lee" and tag
			// "#42". With no '#', or only a trailing one (split drops trailing empty parts), the
			// whole id is the name.
			String[] idParts = playerId.split("#");
			if(idParts.length > 1)
			{
				this.playerName = TextUtils.join("#", Arrays.copyOfRange(idParts, 0, idParts.length - 1));
				playerTag = "#" + idParts[idParts.length - 1];
			}
			else
			{
				playerName = playerId;
				playerTag = "";
			}

			this.playerAvatar = playerAvatar;

			playerIdSb = new SpannableStringBuilder();
			playerIdSb.append(playerName);
			playerIdSb.append(playerTag);
			// The tag is drawn grey at 13dp, spanning from the end of the name to the end of the
			// text.
			if(playerTag.length() > 0)
			{
				playerIdSb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mutedGrey)), playerName.length(), playerIdSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				playerIdSb.setSpan(new AbsoluteSizeSpan((int) DimensionHelper.dpToPx(context, 13)), playerName.length(), playerIdSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			valueSb = new SpannableStringBuilder();
			valueSb.append(value);
			valueSb.append(progress);
			// The progress text after the value gets the same grey 13dp styling.
			valueSb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mutedGrey)), value.length(), valueSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			valueSb.setSpan(new AbsoluteSizeSpan((int) DimensionHelper.dpToPx(context, 13)), value.length(), valueSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			profilePane = ProfileFragment.Pane.PROFILE;
		}
	}

	/**
	 * cid and profilePane are refreshed on each bind and read when the avatar or name is tapped.
	 */
	private static class LeaderboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		int cid;
		TextView nameView, valueView, positionView;
		ImageView avatarView;
		View redOverlay;
		ProfileFragment.Pane profilePane;
		ViewTooltip.TooltipView tooltipView;

		LeaderboardViewHolder(View view)
		{
			super(view);

			nameView = view.findViewById(R.id.leaderboardItemName);
			valueView = view.findViewById(R.id.leaderboardItemValue);
			avatarView = view.findViewById(R.id.leaderboardItemAvatar);
			positionView = view.findViewById(R.id.leaderboardItemPosition);
			redOverlay = view.findViewById(R.id.leaderboardRowOverlay);

			positionView.setMinWidth((int) DimensionHelper.dpToPx(view.getContext(), 60));

			nameView.setOnLongClickListener(view1 ->
			{
				Layout textLayout = nameView.getLayout();
				if(textLayout!=null)
				{
					final int lineCount = textLayout.getLineCount();
					// A long press shows the full name only when the last line is ellipsized;
					// otherwise it returns false and leaves the long press unhandled.
					if(lineCount > 0 && textLayout.getEllipsisCount(lineCount-1)>0)
					{
						if(tooltipView != null)
						{
							tooltipView.remove();
							tooltipView = null;
						}

						Activity context = ChopshopUtils.getActivityFromContext(nameView.getContext());
						// Auto-hide and click-to-hide are off because the touch listener below
						// removes the tooltip when the finger lifts.
						tooltipView = ViewTooltip.on(context, nameView)
								.autoHide(false, 0)
								.clickToHide(false)
								.corner((int) DimensionHelper.dpToPx(nameView.getContext(), 5))
								.color(ContextCompat.getColor(context, R.color.colorLeaderboardGrey))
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

			nameView.setOnTouchListener((view1, motionEvent) ->
			{
				// Lifting or cancelling the press that showed a tooltip removes it and consumes
				// the event, so that release does not also fire the click that opens the profile.
				if(motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
				{
					if(tooltipView != null)
					{
						tooltipView.remove();
						tooltipView = null;
						return true;
					}
				}

				return false;
			});
		}

		@Override
		public void onClick(View v)
		{
			// Resolves the hosting activity from the view and slides up the profile for this row's
			// player through its menu fragment.
			GameActivity context = (GameActivity) ChopshopUtils.getActivityFromContext(v.getContext());
			if(context!=null)
			{
				ProfileFragment pf = ProfileFragment.newInstance(cid, profilePane, ProfileFragment.DisplayContext.UNDER_BARS);
				context.getMenuFragment().slideUp(pf);
			}
		}
	}

	/**
	 * The sole row while no entries are shown: a spinner before the first reply, the empty view
	 * after it.
	 */
	private static class LeaderboardLoaderViewHolder extends RecyclerView.ViewHolder
	{
		View loadingView, emptyView;

		LeaderboardLoaderViewHolder(View view)
		{
			super(view);

			loadingView = view.findViewById(R.id.leaderboardLoaderSpinner);
			emptyView = view.findViewById(R.id.leaderboardLoaderEmpty);
		}
	}

	/**
	 * The left half pages and the right half jumps; onBindViewHolder sets adapter, and update sets
	 * the other state on each bind.
	 */
	private static class LeaderboardPagerViewHolder extends RecyclerView.ViewHolder
	{
		View leftPart, rightPart, divider;
		TextView leftTextView, leftIconView, rightTextView, rightIconView;
		StatsLeaderboardAdapter adapter;
		int direction, jumpDirection;
		boolean isLoading = false;

		LeaderboardPagerViewHolder(View view)
		{
			super(view);

			leftPart = view.findViewById(R.id.leaderboardPagerLeftPart);
			rightPart = view.findViewById(R.id.leaderboardPagerRightPart);
			divider = view.findViewById(R.id.leaderboardPagerDivider);
			leftTextView = view.findViewById(R.id.leaderboardPagerLeftText);
			leftIconView = view.findViewById(R.id.leaderboardPagerLeftIcon);
			rightTextView = view.findViewById(R.id.leaderboardPagerRightText);
			rightIconView = view.findViewById(R.id.leaderboardPagerRightIcon);

			leftPart.setOnClickListener(v -> onPartClicked(true));
			rightPart.setOnClickListener(v -> onPartClicked(false));
		}

		private void onPartClicked(boolean isLeft)
		{
			boolean leftShown = leftIconView.getVisibility()==View.VISIBLE;
			boolean rightShown = rightIconView.getVisibility()==View.VISIBLE;

			// A tap on a half with nothing shown falls through to the other half when that one is
			// shown, so either side of a one-button row works.
			if((isLeft && leftShown) || (!isLeft && !rightShown && leftShown))
			{
				// isLoading is the value from the last bind; both icons spin until the next notify
				// rebinds the row.
				if(adapter != null && !isLoading)
				{
					leftIconView.setText("{fa-circle-o-notch spin}");
					rightIconView.setText("{fa-circle-o-notch spin}");
					adapter.onPagerClicked(direction);
				}
			}
			else if((!isLeft && rightShown) || (isLeft && !leftShown && rightShown))
			{
				if(adapter != null && !isLoading)
				{
					leftIconView.setText("{fa-circle-o-notch spin}");
					rightIconView.setText("{fa-circle-o-notch spin}");
					adapter.onPagerJumpClicked(jumpDirection);
				}
			}
		}

		/**
		 * direction: negative for previous, positive for next, zero hides the left half;
		 * jumpDirection: negative for top, positive for the viewer, zero hides the right half.
		 */
		void update(int direction, boolean isLoading, int jumpDirection)
		{
			this.direction = direction;
			this.jumpDirection = jumpDirection;
			this.isLoading = isLoading;

			boolean leftShown, rightShown;
			if(direction != 0)
			{
				if(direction < 0)
				{
					leftTextView.setText(R.string.leaderboard_page_previous);
					leftIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-angle-up}");
				}
				else
				{
					leftTextView.setText(R.string.leaderboard_page_next);
					leftIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-angle-down}");
				}
				leftTextView.setVisibility(View.VISIBLE);
				leftIconView.setVisibility(View.VISIBLE);
				leftShown = true;
			}
			else
			{
				leftTextView.setVisibility(View.GONE);
				leftIconView.setVisibility(View.GONE);
				leftShown = false;
			}
			if(jumpDirection != 0)
			{
				if(jumpDirection < 0)
				{
					rightTextView.setText(R.string.leaderboard_page_top);
					rightIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-angle-double-up}");
				}
				else
				{
					rightTextView.setText(R.string.leaderboard_page_self);
					rightIconView.setText(isLoading ? "{fa-circle-o-notch spin}" : "{fa-crosshairs}");
				}
				rightTextView.setVisibility(View.VISIBLE);
				rightIconView.setVisibility(View.VISIBLE);
				rightShown = true;
			}
			else
			{
				rightTextView.setVisibility(View.GONE);
				rightIconView.setVisibility(View.GONE);
				rightShown = false;
			}
			divider.setVisibility(leftShown && rightShown ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v;
		switch (viewType)
		{
			case VH_TYPE_LOADER:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_loader_row, parent, false);
				return new LeaderboardLoaderViewHolder(v);
			case VH_TYPE_PAGER:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_pager_row, parent, false);
				return new LeaderboardPagerViewHolder(v);
			case VH_TYPE_ITEM:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_item_row, parent, false);
				return new LeaderboardViewHolder(v);
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		switch (holder.getItemViewType())
		{
			case VH_TYPE_LOADER:
				LeaderboardLoaderViewHolder llvh = (LeaderboardLoaderViewHolder) holder;
				if(hasLoaded)
				{
					llvh.emptyView.setVisibility(View.VISIBLE);
					llvh.loadingView.setVisibility(View.GONE);
				}
				else
				{
					llvh.emptyView.setVisibility(View.GONE);
					llvh.loadingView.setVisibility(View.VISIBLE);
				}
				break;

			case VH_TYPE_ITEM:
				// Item positions are shifted by the top pager row, and entries holds no blanks.
				int targetIndex = position - topPagerRows();
				LeaderboardEntry entry = entries.get(targetIndex);
				LeaderboardViewHolder lvh = (LeaderboardViewHolder) holder;
				lvh.cid = entry.cid;
				lvh.profilePane = entry.profilePane;

				lvh.nameView.setText(entry.playerIdSb, TextView.BufferType.NORMAL);
				lvh.valueView.setText(entry.valueSb);
				lvh.positionView.setText(entry.position);

				lvh.redOverlay.setVisibility(entry.cid==cid ? View.VISIBLE : View.GONE);

				// A null or empty avatar name loads the local placeholder with the same
				// circle-crop options.
				if(entry.playerAvatar!=null && entry.playerAvatar.length()>0)
				{
					String url = ProfilesService.getAbsoluteAvatarUrl(entry.playerAvatar, avatarRequestSize);
					Glide.with(lvh.avatarView).load(url).apply(avatarRequestOptions).into(lvh.avatarView);
				}
				else
				{
					Glide.with(lvh.avatarView).load(R.drawable.profile_avatar_placeholder).apply(avatarRequestOptions).into(lvh.avatarView);
				}

				// A recycled holder may still carry a tooltip from its previous row.
				if(lvh.tooltipView!=null)
				{
					lvh.tooltipView.remove();
					lvh.tooltipView = null;
				}
				break;

			case VH_TYPE_PAGER:
				LeaderboardPagerViewHolder pvh = (LeaderboardPagerViewHolder) holder;
				int direction = position==0 ? -1 : 1;

				int jumpDirection;
				// The top pager offers a jump to the top whenever the head page is past 0; the
				// bottom one offers a jump to the viewer only when they are ranked but not among
				// the held rows.
				if(direction < 0)
					jumpDirection = headPage > 0 ? -1 : 0;
				else
					jumpDirection = playerIsOnBoard && !playerIsOnView ? 1 : 0;
				// With no page on that side the left half is hidden (direction 0), and the row may
				// still show just the jump.
				pvh.update((direction < 0 && hasPrevious) || (direction > 0 && hasNext) ? direction : 0, isLoading, jumpDirection);

				pvh.adapter = this;

				break;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// No entries, whether loaded or not, means the single loader row.
		if(entries.size() == 0) return VH_TYPE_LOADER;

		// The first condition matches topPagerRows and the second the extra row in getItemCount,
		// so pager positions line up with the count.
		return ((hasPrevious || headPage > 0) && position==0 || (hasNext || (playerIsOnBoard && !playerIsOnView)) && position==getItemCount()-1) ? VH_TYPE_PAGER : VH_TYPE_ITEM;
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
		// Example: 20 entries, headPage 1 and hasNext true give 20 + 1 + 1 = 22 rows, with pagers
		// at 0 and 21.
		return !hasLoaded || entries.size() == 0 ? 1 : entries.size()+((hasNext || (playerIsOnBoard && !playerIsOnView)) ? 1 : 0)+topPagerRows();
	}
}
