/*
 * Backs a RecyclerView list made of one header followed by public race results that have been
 * filtered by vehicle tier. The header holder contains a horizontal list of pending challenges
 * with incoming and outgoing tabs, an empty or locked overlay, and the five tier filter buttons.
 * Pressing those buttons rebuilds the filtered displayList. New results are added at the top with
 * recieveNewerData and older ones at the bottom with receiveOlderData. In both cases every result
 * is kept in publicResultModels, and only the ones that pass the filter go into displayList.
 * Adapter position p greater than 0 always maps to displayList index p minus 1.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.PendingChallenge;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.IndefiniteArticle;
import uk.co.peldevik.chopshop.views.elements.FilterTierButton;
import uk.co.peldevik.chopshop.views.elements.RacingFocusBar;
import uk.co.peldevik.chopshop.views.elements.TabbedButton;

public class RacingChallengesAdapter extends RecyclerView.Adapter
{
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ROW = 1;

	/**
	 * Both delegates are held weakly, so the adapter does not keep its listeners alive. Callers
	 * must therefore check for a cleared reference.
	 */
	WeakReference<Delegate> delegate;
	WeakReference<RacingPendingChallengesAdapter.PendingChallengesDelegate> challengesDelegate;

	private int dataPage = 0;
	/**
	 * Index i is the tier i plus 1 switch. data.tierNo must be between 1 and 5, or the lookups
	 * below throw.
	 */
	private boolean[] tierFilter = new boolean[] {true, true, true, true, true};
	/**
	 * Every result received, in feed order. displayList is always a filtered view of this list.
	 */
	private List<VersusResultsFragment.DataModel> publicResultModels =
		new ArrayList<>();
	private List<VersusResultsFragment.DataModel> displayList = new ArrayList<>();
	private List<PendingChallenge> incomingChallenges = new ArrayList<>();
	private List<PendingChallenge> outgoingChallenges = new ArrayList<>();
	private List<PendingChallenge> resultChallenges = new ArrayList<>();

    public RacingChallengesAdapter(Delegate delegate,
			RacingPendingChallengesAdapter.PendingChallengesDelegate challengesDelegate)
	{
		// Stable ids require getItemId to give each row a unique id. The header takes id 0, and
		// each row uses its raceId.
		setHasStableIds(true);
        this.delegate = new WeakReference<>(delegate);
		this.challengesDelegate = new WeakReference<>(challengesDelegate);
    }

	private void setTierFilter(boolean[] filter)
	{
		// The array is stored as passed. notifyFilterChanged builds a fresh one on every click.
		tierFilter = filter;
		rebuildDisplayList();
	}

	public void receiveChallenges(List<PendingChallenge> incoming,
		List<PendingChallenge> outgoing, List<PendingChallenge> results)
	{
		incomingChallenges = incoming;
		outgoingChallenges = outgoing;
		resultChallenges = results;
		// Only the header shows challenges. This notify carries no payload, so the full bind runs
		// and passes the new lists to the header holder.
		notifyItemChanged(0);
	}

	private void rebuildDisplayList()
	{
		List<VersusResultsFragment.DataModel> newList = new ArrayList<>();
		// When every filter is off, all results are shown rather than none. For example, with all
		// five switched off every tier appears, while {true,false,false,false,false} keeps only
		// tier 1.
		boolean rebuildAllFalse = ChopshopUtils.isAllFalse(tierFilter);

		for (VersusResultsFragment.DataModel data : publicResultModels)
		{
			//add data in correct order
			if (rebuildAllFalse || tierFilter[data.tierNo - 1])
			{
				newList.add(data);
			}
		}

		// The list is replaced and a full refresh is issued, because rows can vanish from any
		// position.
		displayList = newList;
		notifyDataSetChanged();
	}

	public void recieveNewerData(List<VersusResultsFragment.DataModel> moreData)
	{
		int usableDataCount = 0;
		boolean rebuildAllFalse = ChopshopUtils.isAllFalse(tierFilter);

		// Walking backwards while inserting at index 0 keeps the batch in its own order. For a
		// batch [A,B,C], C goes in first, then B, then A, which leaves A,B,C at the top.
		for (int i = moreData.size() - 1; i >= 0; i--)
		{
			VersusResultsFragment.DataModel data = moreData.get(i);
			publicResultModels.add(0, data);

			//add new data at top, may be newer than already displayed data
			if ( rebuildAllFalse || tierFilter[data.tierNo - 1])
			{
				displayList.add(0, data); //index to position 1 because 0 is header
				++usableDataCount;
			}
		}

		//update display if any new data is relevant
		if (usableDataCount != 0)
		{
			// Filtered rows now fill displayList indexes 0 to usableDataCount minus 1. With the
			// header at position 0, they are adapter positions 1 to usableDataCount.
			notifyItemRangeInserted(1, usableDataCount);
		}
	}

	public void receiveOlderData(List<VersusResultsFragment.DataModel> moreData)
	{
		int usableDataCount = 0;
		//start at position after last entry
		int insertAtIndex = Math.max(displayList.size() + 1, 1); //+1 to account for header, min of 1 to not allow index 0
		boolean rebuildAllFalse = ChopshopUtils.isAllFalse(tierFilter);

		for (VersusResultsFragment.DataModel data : moreData)
		{
			//add older data at end of feed
			publicResultModels.add(data);

			if (rebuildAllFalse || tierFilter[data.tierNo - 1])
			{
				displayList.add(data);
				++usableDataCount;
			}
		}

		//update display if any new data is relevant
		if (usableDataCount != 0)
		{
			notifyItemRangeInserted(insertAtIndex, usableDataCount);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
			case TYPE_HEADER:
				return new HeaderViewHolder(
					(ViewGroup) (LayoutInflater.from(parent.getContext())
						.inflate(R.layout.racing_challenges_header, parent, false)), this);
			case TYPE_ROW:
				return new RowViewHolder(
					(ViewGroup) (LayoutInflater.from(parent.getContext())
						.inflate(R.layout.racing_challenges_row, parent, false)));
			default:
				// Only TYPE_HEADER and TYPE_ROW are ever returned by getItemViewType.
				return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		switch (holder.getItemViewType())
		{
			case TYPE_HEADER:
				//ensure we are hitting a header holder
				if (holder instanceof HeaderViewHolder)
				{
					((HeaderViewHolder)holder).receiveNewChallenges(incomingChallenges,
						outgoingChallenges, resultChallenges);
					((HeaderViewHolder)holder)
						.setVersusIsUnlocked(RacingState.getInstance().versusIsUnlocked());
				}
				break;
			case TYPE_ROW:
				//ensure we are hitting a row holder
				if (holder instanceof RowViewHolder)
				{
					((RowViewHolder)holder).updateTo(displayList.get(position - 1)); //-1 to account for header view
				}
				break;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
	{
		//a payload on the header only refreshes the unlock/empty state
		if (position == 0 && payloads.size() != 0)
		{
			if (holder instanceof HeaderViewHolder)
			{
				((HeaderViewHolder)holder)
					.setVersusIsUnlocked(RacingState.getInstance().versusIsUnlocked());
			}
		}
		else
		{
			onBindViewHolder(holder, position);
		}
	}

	@Override
	public long getItemId(int position)
	{
		if (position == 0)
		{
			// A row whose raceId is 0 would share this id with the header.
			return 0;
		}
		else
		{
			return displayList.get(position - 1).raceId;
		}
	}

    @Override
    public int getItemCount()
    {
		//+1 to account for header row in first position
        return displayList.size() + 1;
    }

	@Override
	public int getItemViewType(int position)
	{
		//header row at 0
		if (position == 0)
		{
			return TYPE_HEADER;
		}
		else
		{
			//all other rows = TYPE_ROW
			return TYPE_ROW;
		}
	}

	protected class HeaderViewHolder extends RecyclerView.ViewHolder
		implements RacingState.RaceDayHolder, ChallengesState.ChallengesHolder
	{
		@BindView(R.id.focusBar) protected RacingFocusBar focusBar;
		@BindView(R.id.incomingButton) protected TabbedButton incomingButton;
		@BindView(R.id.outgoingButton) protected TabbedButton outgoingButton;
		@BindView(R.id.recyclerView) protected RecyclerView recyclerView;
		@BindView(R.id.selectTier1) protected FilterTierButton button1;
		@BindView(R.id.selectTier2) protected FilterTierButton button2;
		@BindView(R.id.selectTier3) protected FilterTierButton button3;
		@BindView(R.id.selectTier4) protected FilterTierButton button4;
		@BindView(R.id.selectTier5) protected FilterTierButton button5;
		@BindView(R.id.emptyOverlay) protected LinearLayout emptyOverlay;
		@BindView(R.id.emptyOverlayTitle) protected EuroTextView emptyOverlayTitle;
		@BindView(R.id.hint) protected EuroTextView emptyOverlayHint;

		private boolean versusIsUnlocked = false;

		HeaderViewHolder(View itemView, RacingChallengesAdapter challengesAdapter)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);

			//update header conditions
			StateCoordinator.awaitState(() ->
			{
				onRaceDayInvalidated();
				ChallengesState.getInstance().registerHolder(HeaderViewHolder.this);
				RacingState.getInstance().registerHolder(HeaderViewHolder.this);
			});

			// The incoming tab starts out active, so the pending list, the empty-state hint and
			// the highest-id tracking all begin in incoming mode.
			incomingButton.setActivated(true);
			LinearLayoutManager lm = new LinearLayoutManager(itemView.getContext(),
               LinearLayoutManager.HORIZONTAL, false);
			// Item animation is turned off for the inner horizontal list.
			recyclerView.setItemAnimator(null);
			recyclerView.setLayoutManager(lm);

			// The pending adapter receives the outer adapter's current list objects. Later updates
			// arrive through receiveNewChallenges.
			RacingPendingChallengesAdapter pca = new RacingPendingChallengesAdapter(
				challengesDelegate.get(), incomingChallenges, outgoingChallenges, resultChallenges);
			recyclerView.setAdapter(pca);
		}

		void receiveNewChallenges(List<PendingChallenge> incoming, List<PendingChallenge> outgoing,
				List<PendingChallenge> results)
		{
			RacingPendingChallengesAdapter pca =
				RacingPendingChallengesAdapter.class.cast(recyclerView.getAdapter());
			if (pca != null)
			{
				pca.receiveNewData(incoming, outgoing, results);
			}
			// Both checks run after the pending adapter has its new data, so they see the latest
			// challenges.
			manageHighestChallengeId();
			manageRequiresAttention();
		}

		/**
		 * Only while the incoming tab is showing, this finds the largest incoming challenge id and
		 * records it for the active player. For example, ids 4, 9 and 7 record 9. An empty list
		 * leaves the highest id at 0, and nothing is recorded.
		 */
		void manageHighestChallengeId()
		{
			//if incoming tab is active, update highest challenge id seen
			if (incomingButton.isActivated())
			{
				int highestIdSeen = 0;
				for (PendingChallenge challenge : incomingChallenges)
				{
					if (challenge.id > highestIdSeen)
					{
						highestIdSeen = challenge.id;
					}
				}

				if (highestIdSeen != 0)
				{
					// The recycler's context must be a GameActivity, or this cast throws.
					GameActivity gameActivity = (GameActivity)recyclerView.getContext();
					ServerPlayer player = gameActivity.getActivePlayer();
					final int highestId = highestIdSeen;
					gameActivity.runOnUiThread(() -> ChallengesState.getInstance()
						.setHighestPendingChallengeIdSeen(player.cid, highestId, gameActivity));
				}
			}
		}

		void setVersusIsUnlocked(boolean isUnlocked)
		{
			versusIsUnlocked = isUnlocked;
			manageEmptyPendingState(versusIsUnlocked, incomingButton.isActivated(),
				RacingPendingChallengesAdapter.class.cast(recyclerView.getAdapter()));
		}

		@OnClick(R.id.incomingButton)
		void onIncomingTabClicked()
		{
			// Tapping the tab that is already active does nothing, so the pending list is not
			// reset.
			if (incomingButton.isActivated())
			{
				return;
			}

			incomingButton.setActivated(true);
			outgoingButton.setActivated(false);

			RacingPendingChallengesAdapter pca =
				(RacingPendingChallengesAdapter) recyclerView.getAdapter();
			if (pca != null)
			{
				pca.setIsDisplayingIncoming(true);
			}

			manageEmptyPendingState(versusIsUnlocked, true, pca);
			manageHighestChallengeId();
			manageRequiresAttention();
		}

		@OnClick(R.id.outgoingButton)
		void onOutgoingTabClicked()
		{
			if (outgoingButton.isActivated())
			{
				return;
			}

			incomingButton.setActivated(false);
			outgoingButton.setActivated(true);

			RacingPendingChallengesAdapter pca =
				(RacingPendingChallengesAdapter) recyclerView.getAdapter();
			if (pca != null)
			{
				pca.setIsDisplayingIncoming(false);
			}

			manageEmptyPendingState(versusIsUnlocked, false, pca);
			manageHighestChallengeId();
			manageRequiresAttention();
		}

		void manageEmptyPendingState(boolean isUnlocked, boolean isIncoming,
			RacingPendingChallengesAdapter pca)
		{
			if (pca == null)
			{
				return;
			}

			// The overlay is hidden only when versus is unlocked and the pending list has items.
			// When it is locked, the locked text is shown. When it is unlocked but empty, the
			// empty title is shown with a hint for incoming or outgoing.
			if (isUnlocked && pca.getItemCount() > 0)
			{
				emptyOverlay.setVisibility(View.GONE);
				return;
			}
			else
			{
				int title = R.string.pending_challenges_empty_title;
				int hint = R.string.pending_challenges_empty_incoming;

				if (!isUnlocked)
				{
					title = R.string.pending_challenges_locked_title;
					hint = R.string.pending_challenges_locked;
				}
				else if (!isIncoming)
				{
					hint = R.string.pending_challenges_empty_outgoing;
				}

				emptyOverlayTitle.setText(title);
				emptyOverlayHint.setText(hint);
				emptyOverlay.setVisibility(View.VISIBLE);
			}
		}

		void manageRequiresAttention()
		{
			// Like manageHighestChallengeId, this requires the item view's context to be a
			// GameActivity.
			GameActivity gameActivity = (GameActivity)itemView.getContext();
			ServerPlayer player = gameActivity.getActivePlayer();
			boolean incomingAttention = ChallengesState.getInstance()
						.doesRequireAttentionForIncoming(player.cid, gameActivity);
			boolean incomingRespondAttention = ChallengesState.getInstance()
						.doesRequireAttentionForOutgoing();
			// Each tab gets the first color when ChallengesState reports it needs attention, and
			// the second otherwise.
			incomingButton.setTextColor(incomingAttention ? 0xFFFFA600 : 0xFFFFFFFF);
			outgoingButton.setTextColor(incomingRespondAttention ? 0xFFFFA600 : 0xFFFFFFFF);
		}

		@OnClick({R.id.selectTier1, R.id.selectTier2, R.id.selectTier3, R.id.selectTier4,
			R.id.selectTier5})
		void onTierButtonClicked(FilterTierButton fb)
		{
			// The tapped button's state is flipped first, and then all five states are read back,
			// so the filter always matches what the buttons show.
			fb.setActivated(!fb.isActivated());
			notifyFilterChanged();
		}

		void notifyFilterChanged()
		{
			boolean filterArray[] = new boolean[] { button1.isActivated(),
				button2.isActivated(), button3.isActivated(), button4.isActivated(),
				button5.isActivated() };
			setTierFilter(filterArray);
		}

		@Override
		public void onRaceDayInvalidated()
		{
			Runnable update = () ->
			{
				if (focusBar != null)
				{
					final RacingState state = RacingState.getInstance();
					if (focusBar != null)
					{
						focusBar.setFocus(state.getWeatherFocusForDay(RaceDay.Name.TODAY),
							state.getTrackFocusForDay(RaceDay.Name.TODAY));
					}
				}
			};

			// State callbacks can arrive on any thread. The focus bar is updated directly on the
			// main thread, and from any other thread the update is posted to the view.
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				update.run();
			}
			else
			{
				itemView.post(update);
			}
		}

		@Override
		public void onChallengesInvalidated()
		{

		}

		@Override
		public void onChallengesRequiresAttentionInvalidated()
		{
			manageRequiresAttention();
		}

		@Override
		public void onRaceDayWinsInvalidated()
		{

		}

		@Override
		public void onPublicChallengeResultsInvalidated()
		{

		}
	}

	class RowViewHolder extends RecyclerView.ViewHolder
	{
		private int imageDimension = 68; //dp, converted to px in constructor

		@BindView(R.id.tierBadge) EuroTextView tierBadge;
		@BindView(R.id.title) EuroTextView titleLabel;
		@BindView(R.id.subtitle) EuroTextView subtitleLabel;
		@BindView(R.id.imageView) ImageView imageView;

		RowViewHolder(View itemView)
		{
			super(itemView);

			// After this line the field holds pixels, and that pixel size is what the image URL
			// below asks for.
			imageDimension = (int)DimensionHelper.dpToPx(itemView.getContext(), imageDimension);

			itemView.setOnClickListener((view) ->
			{
				// The adapter position is shifted past the header. The header, or a NO_POSITION
				// result of minus 1, gives a negative index here and is ignored.
				int position = getAdapterPosition() - 1; //-1 to account for header row
				if (position < 0)
				{
					return;
				}
				//pass the selected model to the delegate to display
				VersusResultsFragment.DataModel resultModel = displayList.get(position);
				// The delegate is held weakly and may already be gone. In that case the click is
				// dropped.
				if (delegate != null && delegate.get() != null)
				{
					delegate.get().publicRaceHistoryItemDidSelect(resultModel);
				}
			});

			ButterKnife.bind(this, itemView);
		}

		void updateTo(VersusResultsFragment.DataModel model)
		{
			ChopshopUtils.applyColorsToTierBadge(tierBadge, model.tierNo);
			tierBadge.setText(String.format(Locale.US, "T%d", model.tierNo));

			//build string
			String template = itemView.getContext()
				.getString(R.string.race_challenges_public_title);

			//create won/lost as green or red text
			int winLossColor = model.isWin ? 0xFF339123 : 0xFFB42B2B;
			int winLossStringRef = model.isWin ? R.string.won : R.string.lost;
			String winLossString = itemView.getContext().getString(winLossStringRef);
			Spannable winLossSpannable = new SpannableString(winLossString);
			winLossSpannable.setSpan(new ForegroundColorSpan(winLossColor), 0,
				winLossString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			//get other vehicle title
			String otherVehicle = model.isWin ? model.otherVehicleTitle : model.selfVehicleTitle;

			//expand template
			titleLabel.setText(TextUtils.expandTemplate(
				template, //template
				model.selfCharname, //slot 1
				winLossSpannable, //slot 2
				IndefiniteArticle.get(otherVehicle), //slot 3
				otherVehicle //slot 4
			));

			//build subtitle string
			String subtitleTemplate = itemView.getContext()
				.getString(R.string.race_challenges_public_subtitle);

			//create bold opponent name
			Spannable otherCharSpannable = new SpannableString(model.otherCharName);
			otherCharSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
				otherCharSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			//opponent's verb: "lost to" on a win, "won with" on a loss
			int verbRef = model.isWin ? R.string.lost_to : R.string.won_with;
			String verb = itemView.getContext().getString(verbRef);

			//date string
			//time only if today, medium date if earlier
			DateFormat dateFormatter;
			// Results from today show only a short time. Earlier results show a medium date in the
			// default locale.
			if (DateUtils.isToday(model.eventDate.getTime()))
			{
				dateFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
			}
			else
			{
				dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			}
			String dateString = itemView.getResources().getString(R.string
				.race_challenges_public_suffix, dateFormatter.format(model.eventDate));
			Spannable dateStringSpannable = new SpannableString(dateString);
			dateStringSpannable.setSpan(new ForegroundColorSpan(0xFFAAAAAA), 0,
				dateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			//get relevant vehicle title
			String relVehicle = model.isWin ? model.selfVehicleTitle : model.otherVehicleTitle;

			//expand subtitle template
			subtitleLabel.setText(TextUtils.expandTemplate(
				subtitleTemplate, //template
				otherCharSpannable, //slot 1
				verb, //slot 2
				IndefiniteArticle.get(relVehicle), //slot 3
				relVehicle, //slot 4
				dateStringSpannable //slot 5
			));

			//create image URL
			Uri firstUrl = Uri.parse(NetworkCurator.API_URL +
				ImageProvider.getServerPathForImage(
					model.exchangedVehicleUuid,
					imageDimension,
					ImageProvider.MediaQuality.MEDIUM,
					!model.isWin));

			//Glide image fetch request
			Activity glideActivity = ChopshopUtils.getActivityFromContext(itemView.getContext());
			//check glide condition is good, abort load if not
			if (ChopshopUtils.validGlideActivityContext(glideActivity))
			{
				RequestOptions glideOptions = new RequestOptions().disallowHardwareConfig();

				Glide.with(glideActivity)
					.load(firstUrl)
					.apply(glideOptions)
					.into(imageView);
			}
		}
	}

    public interface Delegate
    {
		/**
		 * Called with the tapped row's result when a row is clicked, if the delegate is still
		 * alive.
		 */
		void publicRaceHistoryItemDidSelect(VersusResultsFragment.DataModel model);
    }
}
