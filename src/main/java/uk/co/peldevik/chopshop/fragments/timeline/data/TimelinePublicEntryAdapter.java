package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

import xyz.hanks.library.bang.SmallBangView;

/**
 * {@link RecyclerView.Adapter Adapter} which controls the cells displayed for the items of a single public timeline entry.
 */
public class TimelinePublicEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	// Other resources.
	private WeakReference<TimelineAdapterContract> parentReference;

	// Local entries.
	private List<TimelinePublicEntry.Item> uiList;
	/**
	 * Set together with uiList in updateToItem. The click and like handlers pass it to the
	 * listener as the parent of the tapped item.
	 */
	private TimelinePublicEntry entry;

	// Cell ViewHolder types.
	protected static final int VH_TYPE_CAPTURE = 1;
	/**
	 * Both race types come from TimelinePublicEntry.Race. getItemViewType chooses between them by
	 * race.type.
	 */
	protected static final int VH_TYPE_MATCHMAKING_RACE = 2;
	protected static final int VH_TYPE_VERSUS_RACE = 3;

	/**
	 * Base constructor.
	 *
	 * @param parentAdapter
	 * 		the parent TimelineAdapterContract
	 */
	public TimelinePublicEntryAdapter(TimelineAdapterContract parentAdapter)
	{
		// Held weakly so this child adapter does not keep its parent adapter reachable.
		this.parentReference = new WeakReference<>(parentAdapter);
	}

	/**
	 * Returns the attached {@link TimelineAdapterContract TimelineAdapterContract} if still
	 * available.
	 *
	 * @return the parent, or null if the parent is no longer available.
	 */
	private TimelineAdapterContract getParentAdapter()
	{
		// The parent is held through a weak reference, so it can be gone; every caller must handle
		// null and then skip its work.
		return parentReference != null ? parentReference.get() : null;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Each view type inflates its own layout. All three layouts must contain the views
		// EntryViewHolder binds, otherwise binding throws.
		if(viewType == VH_TYPE_CAPTURE)
		{
			// Vehicle Capture ViewHolder.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
					                                                          .timeline_public_entry_item, parent, false);
			return new CaptureViewHolder(v, this);
		}
		else if(viewType == VH_TYPE_MATCHMAKING_RACE)
		{
			// Matchmaking race Capture ViewHolder.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
					                                                          .timeline_public_entry_matchmaking_race, parent, false);
			return new MatchmakingRaceViewHolder(v, this);
		}
		else if(viewType == VH_TYPE_VERSUS_RACE)
		{
			// Versus race ViewHolder.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
					                                                          .timeline_public_entry_versus_race, parent, false);
			return new VersusRaceViewHolder(v, this);
		}
		else
		{
			// Reached for -1, which getItemViewType returns while uiList is null, and for any
			// other unknown type.
			throw new IllegalArgumentException("Unsupported viewType: " + viewType);
		}
	}

	/**
	 * Any non-empty payload, such as the one sent by cancelLoading, only hides the loading
	 * overlay. The full rebind is skipped, so text and images are not reloaded.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads)
	{
		// Determine which bind-method to use.
		if(!payloads.isEmpty())
		{
			// Cancel loading.
			if(holder instanceof CaptureViewHolder)
				((CaptureViewHolder) holder).cancelLoading();
			else if(holder instanceof MatchmakingRaceViewHolder)
				((MatchmakingRaceViewHolder) holder).cancelLoading();
			else if(holder instanceof VersusRaceViewHolder)
				((VersusRaceViewHolder) holder).cancelLoading();
		}
		else
		{
			// Redirect to the other method.
			onBindViewHolder(holder, position);
		}
	}

	/**
	 * The cast below must match the holder type. This holds because getItemViewType and
	 * onCreateViewHolder derive both from the same uiList entry.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		if(holder instanceof CaptureViewHolder)
		{
			final CaptureViewHolder captureHolder = (CaptureViewHolder) holder;
			TimelinePublicEntry.Capture item = (TimelinePublicEntry.Capture) uiList.get(position);
			// Update details.
			captureHolder.updateTo(entry, item);
		}
		else if(holder instanceof MatchmakingRaceViewHolder)
		{
			MatchmakingRaceViewHolder raceHolder = (MatchmakingRaceViewHolder) holder;
			TimelinePublicEntry.Race item = (TimelinePublicEntry.Race) uiList.get(position);
			// Update details.
			raceHolder.updateTo(entry, item);
		}
		else if(holder instanceof VersusRaceViewHolder)
		{
			VersusRaceViewHolder raceHolder = (VersusRaceViewHolder) holder;
			TimelinePublicEntry.Race item = (TimelinePublicEntry.Race) uiList.get(position);
			// Update details.
			raceHolder.updateTo(entry, item);
		}
	}

	/**
	 * Called to update this adapter's list of data items.
	 *
	 * @param entry
	 * 		TimelinePublicEntry which has updated in some way.
	 */
	public void updateToItem(TimelinePublicEntry entry)
	{
		// Set items.
		this.entry = entry;
		// Generate the uiList.
		uiList = new ArrayList<>(entry.itemList);
		// Reverse if required.
		if(entry.isReversed)
			Collections.reverse(uiList);
		// Re-draw.
		notifyDataSetChanged();
	}

	/**
	 * Cancels all loading processes by invalidating the ViewHolders so that they make a call to
	 * cancelLoading.
	 */
	public void cancelLoading()
	{
		// Rebinds every current row with a payload, which reaches the payload branch of
		// onBindViewHolder. uiList must already be set by updateToItem.
		notifyItemRangeChanged(0, uiList.size(), "CancelLoading");
	}

	/**
	 * Any item that is not a Capture is cast to Race, so entry.itemList may hold only these two
	 * kinds. Races whose type is not MATCHMAKING use the versus layout.
	 */
	@Override
	public int getItemViewType(int position)
	{
		if(uiList != null)
		{
			TimelinePublicEntry.Item item = uiList.get(position);
			// Determine type.
			if(item instanceof TimelinePublicEntry.Capture)
				return VH_TYPE_CAPTURE;
			else
			{
				TimelinePublicEntry.Race race = (TimelinePublicEntry.Race) item;
				return race.type == TimelinePublicEntry.Race.Type.MATCHMAKING ? VH_TYPE_MATCHMAKING_RACE : VH_TYPE_VERSUS_RACE;
			}
		}
		else
		{
			// -1 matches no VH_TYPE value. While uiList is null, getItemCount is 0, so no row asks
			// for a type.
			return -1;
		}
	}

	@Override
	public int getItemCount()
	{
		// Zero until updateToItem supplies the first entry.
		return uiList != null ? uiList.size() : 0;
	}

	/**
	 * ViewHolder for vehicle captures.
	 */
	protected static class CaptureViewHolder extends EntryViewHolder
	{
		/**
		 * Base constructor.
		 *
		 * @param itemView
		 * 		the itemView
		 * @param adapter
		 *        parent adapter
		 */
		public CaptureViewHolder(View itemView, TimelinePublicEntryAdapter adapter)
		{
			super(itemView, adapter);
		}

		/**
		 * Method to provide parent views and data for the capture display.
		 *
		 * @param parent
		 * 		the parent TimelinePublicEntry responsible for this view.
		 * @param item
		 * 		the TimelineEntry item behind this view.
		 */
		public void updateTo(TimelinePublicEntry parent, TimelinePublicEntry.Capture item)
		{
			// The base update runs first. It resets the text, the like state and the loading
			// overlay before the capture image is requested.
			super.updateTo(parent, item);
			// Set overlay image.
			overlayImageView.setImageResource(item.isFeatured ? R.drawable.timeline_public_item_image_featured : R.drawable.timeline_public_item_image);
			// Load image.
			loadCapture(imageView.getContext(), item.imageIdentifier, item.imageScope);
		}

		/**
		 * Internal method to load vehicle capture images from the server.
		 *
		 * @param context
		 * 		current context
		 * @param capture
		 * 		image identifier
		 * @param scope
		 * 		scope of the image ('private' or 'public')
		 */
		private void loadCapture(Context context, String capture, String scope)
		{
			// Load a larger image.
			Activity activity = ChopshopUtils.getActivityFromContext(context);
			// No request is made when the activity cannot be used with Glide. The image view then
			// keeps whatever it last showed.
			if(!ChopshopUtils.validGlideActivityContext(activity))
			{
				return;
			}

			// Determine identifier.
			GlideUrl url = ImageProvider.getServerUriForPublicImageOfSize(capture, (int) (DimensionHelper.dpToPx(context, 108)), "private".equals(scope));
			// Build Glide options.
			RequestOptions options = new RequestOptions().disallowHardwareConfig();
			// Load external image.
			Glide.with(activity).load(url).apply(options).into(imageView);
		}

		/**
		 * Called when the 'image view' is clicked.
		 */
		@OnClick(R.id.imageView)
		protected void onImageViewClick()
		{
			TimelinePublicEntryAdapter adapter = getAdapter();
			// This position indexes uiList. When the entry is reversed, it is not the item's index
			// in entry.itemList.
			int position = getAdapterPosition();
			// Get the currently chosen item.
			if(adapter != null && position != RecyclerView.NO_POSITION)
			{
				TimelinePublicEntry parent = adapter.entry;
				TimelinePublicEntry.Item item = adapter.uiList.get(position);
				// Forward position to the listener.
				TimelineAdapterContract contract = adapter.getParentAdapter();
				if(contract != null)
				{
					TimelineAdapterContract.Listener listener = contract.getListener();
					// The loading overlay is shown only when a listener exists. cancelLoading or
					// the next bind hides it again.
					if(listener != null)
					{
						// Start loading.
						loadingOverlay.setVisibility(View.VISIBLE);
						// Inform listener of change.
						if(item instanceof TimelinePublicEntry.Capture)
							listener.timelinePublicEntryDidRequestVehicleView(contract, parent, adapter, (TimelinePublicEntry.Capture) item);
					}
				}
			}
		}
	}

	/**
	 * ViewHolder for vehicle races.
	 */
	protected static class VersusRaceViewHolder extends EntryViewHolder
	{
		/**
		 * The second race image. Only the versus layout has this view.
		 */
		@BindView(R.id.imageView2)
		protected ImageView imageView2;

		/**
		 * Base constructor.
		 *
		 * @param itemView
		 * 		the itemView
		 * @param adapter
		 *        parent adapter
		 */
		public VersusRaceViewHolder(View itemView, TimelinePublicEntryAdapter adapter)
		{
			super(itemView, adapter);
		}

		/**
		 * Method to provide parent views and data for the VersusRaceView display.
		 *
		 * @param parent
		 * 		the parent TimelinePublicEntry responsible for this view.
		 * @param item
		 * 		the TimelineEntry item behind this view.
		 */
		public void updateTo(TimelinePublicEntry parent, TimelinePublicEntry.Race item)
		{
			super.updateTo(parent, item);
			// Load images.
			loadCapture(itemView.getContext(), item.imageIdentifiers.get(0), item.imageScope, imageView);
			// Index 1 fills imageView2, so a versus race needs at least two image identifiers.
			loadCapture(itemView.getContext(), item.imageIdentifiers.get(1), item.imageScope, imageView2);
		}

		/**
		 * Internal method to load vehicle capture images from the server.
		 *
		 * @param context
		 * 		current context
		 * @param capture
		 * 		image identifier
		 * @param scope
		 * 		scope of the image ('private' or 'public')
		 * @param imageView
		 * 		ImageView in which to embed
		 */
		private void loadCapture(Context context, String capture, String scope, ImageView imageView)
		{
			// Load a larger image.
			Activity activity = ChopshopUtils.getActivityFromContext(context);
			if(!ChopshopUtils.validGlideActivityContext(activity))
			{
				return;
			}

			// Determine identifier.
			GlideUrl url = ImageProvider.getServerUriForPublicImageOfSize(capture, (int) (DimensionHelper.dpToPx(context, 229)), "private".equals(scope));
			// Build Glide options.
			RequestOptions options = new RequestOptions().disallowHardwareConfig();
			// Load external image.
			Glide.with(activity).load(url).apply(options).into(imageView);
		}

		/**
		 * Called when the first or second image view is clicked.
		 */
		@OnClick({R.id.imageView, R.id.imageView2})
		protected void onImageViewClick()
		{
			// Both image views call this handler, so a tap on either opens the same race.
			TimelinePublicEntryAdapter adapter = getAdapter();
			int position = getAdapterPosition();
			// Get the currently chosen item.
			if(adapter != null && position != RecyclerView.NO_POSITION)
			{
				TimelinePublicEntry parent = adapter.entry;
				TimelinePublicEntry.Item item = adapter.uiList.get(position);
				// Forward position to the listener.
				TimelineAdapterContract contract = adapter.getParentAdapter();
				if(contract != null)
				{
					TimelineAdapterContract.Listener listener = contract.getListener();
					if(listener != null)
					{
						// Start loading.
						loadingOverlay.setVisibility(View.VISIBLE);
						// Inform listener of change.
						if(item instanceof TimelinePublicEntry.Race)
							listener.timelinePublicEntryDidRequestRaceView(contract, parent, adapter, (TimelinePublicEntry.Race) item);
					}
				}
			}
		}
	}

	/**
	 * ViewHolder for matchmaking races.
	 */
	protected static class MatchmakingRaceViewHolder extends EntryViewHolder
	{
		/**
		 * Base constructor.
		 *
		 * @param itemView
		 * 		the itemView
		 * @param adapter
		 *        parent adapter
		 */
		MatchmakingRaceViewHolder(View itemView, TimelinePublicEntryAdapter adapter)
		{
			super(itemView, adapter);
		}

		/**
		 * Method to provide parent views and data for the matchmaking race display.
		 *
		 * @param parent
		 * 		the parent TimelinePublicEntry responsible for this view.
		 * @param item
		 * 		the TimelineEntry item behind this view.
		 */
		public void updateTo(TimelinePublicEntry parent, TimelinePublicEntry.Race item)
		{
			// Matchmaking races show only the first image identifier, so at least one is needed.
			super.updateTo(parent, item);
			// Load image.
			loadCapture(itemView.getContext(), item.imageIdentifiers.get(0), item.imageScope);
		}

		/**
		 * Internal method to load the entry's image.
		 *
		 * @param context
		 * 		current context.
		 * @param capture
		 * 		image identifier
		 * @param scope
		 * 		scope of the image ('private' or 'public')
		 */
		private void loadCapture(Context context, String capture, String scope)
		{
			// Load a larger image.
			Activity activity = ChopshopUtils.getActivityFromContext(context);
			if(!ChopshopUtils.validGlideActivityContext(activity))
			{
				return;
			}

			// Determine identifier.
			GlideUrl url = ImageProvider.getServerUriForPublicImageOfSize(capture, (int) (DimensionHelper.dpToPx(context, 229)), "private".equals(scope));
			// Build Glide options.
			RequestOptions options = new RequestOptions().disallowHardwareConfig();
			// Load external image.
			Glide.with(activity).load(url).apply(options).into(imageView);
		}

		/**
		 * Called when the image view is clicked.
		 */
		@OnClick(R.id.imageView)
		protected void onImageViewClick()
		{
			TimelinePublicEntryAdapter adapter = getAdapter();
			int position = getAdapterPosition();
			// Get the currently chosen item.
			if(adapter != null && position != RecyclerView.NO_POSITION)
			{
				TimelinePublicEntry parent = adapter.entry;
				TimelinePublicEntry.Item item = adapter.uiList.get(position);
				// Forward position to the listener.
				TimelineAdapterContract contract = adapter.getParentAdapter();
				if(contract != null)
				{
					TimelineAdapterContract.Listener listener = contract.getListener();
					if(listener != null)
					{
						// Start loading.
						loadingOverlay.setVisibility(View.VISIBLE);
						// Inform listener of change.
						if(item instanceof TimelinePublicEntry.Race)
							listener.timelinePublicEntryDidRequestRaceView(contract, parent, adapter, (TimelinePublicEntry.Race) item);
					}
				}
			}
		}
	}

	/**
	 * ViewHolder which manages the base entry UI, incorporated into all view holders inside this adapter.
	 */
	protected static class EntryViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * These views are required. Binding throws if any of the three item layouts lacks one.
		 */
		@BindView(R.id.imageView)
		protected ImageView imageView;

		@BindView(R.id.imageOverlay)
		protected ImageView overlayImageView;

		@BindView(R.id.hiddenIcon)
		protected ImageView hiddenIcon;

		@BindView(R.id.titleLabel)
		protected EuroTextView titleLabel;

		@BindView(R.id.heartView)
		SmallBangView heartView;

		@BindView(R.id.likesLabel)
		EuroTextView likesLabel;

		@BindView(R.id.loadingOverlay)
		View loadingOverlay;

		// Parent adapter
		protected WeakReference<TimelinePublicEntryAdapter> adapterReference;
		/**
		 * Copied from item.likeCount on every bind, then adjusted per heart tap, so the label
		 * updates without waiting for the listener.
		 */
		protected int localLikeCount = 0;

		/**
		 * Base constructor.
		 *
		 * @param itemView
		 * 		the itemView
		 * @param adapter
		 *        parent adapter
		 */
		EntryViewHolder(View itemView, TimelinePublicEntryAdapter adapter)
		{
			super(itemView);
			// Bind entities.
			this.adapterReference = new WeakReference<>(adapter);
			// Binding must come before the shadow setup, because likesLabel is null until bound.
			ButterKnife.bind(this, itemView);
			// Set shadow values.
			float values = DimensionHelper.dpToPx(itemView.getContext(), 1);
			// Radius and both offsets are 1dp each. On a screen with density 3, that is 3px.
			likesLabel.setShadowLayer(values, values, values, Color.BLACK);
		}

		/**
		 * Retrieves the parent adapter.
		 *
		 * @return parent adapter, or null if not still present.
		 */
		protected TimelinePublicEntryAdapter getAdapter()
		{
			return adapterReference != null ? adapterReference.get() : null;
		}

		/**
		 * This only hides the overlay. Glide requests already started are not stopped here.
		 */
		public void cancelLoading()
		{
			loadingOverlay.setVisibility(View.GONE);
		}

		/**
		 * Base updateTo method for all View items associated with this Adapter.
		 *
		 * @param parent
		 * 		TimelinePublicEntry instance to which this entry belongs.
		 * @param item
		 * 		Item instance to present.
		 */
		public void updateTo(TimelinePublicEntry parent, TimelinePublicEntry.Item item)
		{
			// Set text content
			imageView.setAlpha(item.isHidden ? 0.5f : 1);
			hiddenIcon.setVisibility(item.isHidden ? View.VISIBLE : View.GONE);
			titleLabel.setText(item.name);
			// Reset on each bind so a recycled holder does not carry over its previous item's
			// count.
			localLikeCount = item.likeCount;
			// Reset loading.
			cancelLoading();
			// For viewpoints, show the like count. For non-viewpoints, show the view point has liked.
			if(parent.isViewpoint)
			{
				heartView.setVisibility(View.GONE);
				// Viewpoint wording: 1 gives "1 like", and every other positive count gets
				// "likes". Zero shows an empty label.
				if(item.likeCount > 0)
					likesLabel.setText(ChopshopUtils.number_format(item.likeCount) + " like" + (item.likeCount != 1 ? "s" : ""));
				else
					likesLabel.setText("");
			}
			else
			{
				// Other viewers see the heart, selected if the viewpoint has already liked this
				// item, and the bare count only.
				heartView.setSelected(item.viewpointHasLiked);
				heartView.setVisibility(View.VISIBLE);
				if(item.likeCount > 0)
					likesLabel.setText(ChopshopUtils.number_format(item.likeCount));
				else
					likesLabel.setText("");
			}
		}

		/**
		 * Called when the heart view is clicked.
		 */
		@OnClick(R.id.heartView)
		protected void onHeartViewClick()
		{
			// The direction of the change comes from the heart's current selection, not from the
			// model.
			boolean isNowSelected = !heartView.isSelected();
			// Fire haptics
			if(isNowSelected)
			{
				heartView.setSelected(true);
				heartView.likeAnimation();
				heartView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				// For example, 4 likes becomes 5 on select and returns to 4 on deselect.
				localLikeCount++;
			}
			else
			{
				heartView.setSelected(false);
				localLikeCount--;
			}
			// Update label
			likesLabel.setText(localLikeCount > 0 ? ChopshopUtils.number_format(localLikeCount) : "");
			// Forward position to the listener.
			forwardLikeStatusChangedToListener(isNowSelected);
		}

		/**
		 * Internal method which takes the state of the contained heart view and forwards it
		 * to the listener.
		 *
		 * @param state
		 *        holds the state of the heart view.
		 */
		private void forwardLikeStatusChangedToListener(boolean state)
		{
			TimelinePublicEntryAdapter adapter = getAdapter();
			int position = getAdapterPosition();
			// Get the currently chosen item.
			if(adapter != null && position != RecyclerView.NO_POSITION)
			{
				TimelinePublicEntry parent = adapter.entry;
				TimelinePublicEntry.Item item = adapter.uiList.get(position);
				// The model's liked flag is written before the listener is looked up, so it
				// changes even when no listener is attached.
				item.viewpointHasLiked = state;
				// Forward position to the listener.
				TimelineAdapterContract contract = adapter.getParentAdapter();
				if(contract != null)
				{
					TimelineAdapterContract.Listener listener = contract.getListener();
					if(listener != null)
					{
						listener.timelinePublicEntryDidRequestToggleLike(contract, parent, adapter, item);
					}
				}
			}
		}
	}
}
