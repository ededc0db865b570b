/*
 * Shows dealerships in a RecyclerView under a single header row and forwards taps on each row's
 * buttons to a DealershipPreviewListener. Position 0 is always the header and position n shows
 * dealershipList element n-1; getItemCount, getItemId, getItemViewType, onBindViewHolder and
 * notifyModelInvalidated all apply that offset. Each item holder remembers the id of the
 * dealership it last bound, and the click handlers wired once in onCreateViewHolder read that id
 * when tapped. Binding also draws a bell whose look depends on hasRequestedWaitingDealerships and
 * DealershipState, and restores the row's slide position from the model.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.List;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.ActionState;
import uk.co.peldevik.chopshop.models.Dealership;
import uk.co.peldevik.chopshop.state.DealershipState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.elements.DealershipPreviewView;

public class DealershipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int    TYPE_HEADER = 0;
	private static final int    TYPE_ITEM   = 1;
	/**
	 * While false, every row shows the outlined, breathing bell whatever the dealership's waiting
	 * state.
	 */
	private boolean hasRequestedWaitingDealerships = false;
	private DealershipPreviewView.DealershipPreviewListener mListener;
	private List<Dealership>                 dealershipList;

	public DealershipAdapter(List<Dealership> dealershipList, boolean hasRequestedWaitingDealerships,
			DealershipPreviewView.DealershipPreviewListener listener) {
		this.dealershipList = dealershipList;
		this.mListener = listener;
		this.hasRequestedWaitingDealerships = hasRequestedWaitingDealerships;
		setHasStableIds(true);
	}

	/**
	 * Only stores the flag; rows already bound keep their old bell until the caller triggers a
	 * rebind.
	 */
	public void setHasRequestedWaitingDealerships(boolean has) {
		hasRequestedWaitingDealerships = has;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		switch(viewType) {
			case TYPE_ITEM:
				final ItemViewHolder holder = new ItemViewHolder(
				  new DealershipPreviewView(parent.getContext()));

				final DealershipPreviewView previewView = (DealershipPreviewView)holder.itemView;

				// Listeners are attached once per holder and read holder.dealershipID when they
				// fire, so after recycling they act on whichever dealership was bound most
				// recently.
				previewView.setOnMainClickListener(view -> {
					if (mListener != null) {
						mListener.onDealershipPressed(holder.dealershipID);
					}
				});
				// When the user settles the row at a slide position, it is written to the
				// dealership held in DealershipState, and a later bind restores it through
				// setPosition.
				previewView.setOnMakeButtonSettleListener(position -> DealershipState.getInstance().getDealership(holder.dealershipID).setMakePosition(position));

				holder.pinButton.setOnClickListener(view -> {
					if (mListener != null) {
						// Position is read at tap time because the row may have moved since it was
						// bound.
						final int adapterPosition = holder.getAdapterPosition();
						mListener.onDealershipPinPressed(holder.dealershipID,
								adapterPosition, (DealershipPreviewView) holder.itemView);
					}
				});
				holder.unpinButton.setOnClickListener(view -> {
					if (mListener != null) {
						final int adapterPosition = holder.getAdapterPosition();
						mListener.onDealershipUnpinPressed(holder.dealershipID,
								adapterPosition, (DealershipPreviewView) holder.itemView);
					}
				});
				holder.snoozeButton.setOnClickListener(view -> {
					if (mListener != null) {
						final int adapterPosition = holder.getAdapterPosition();
						mListener.onDealershipSnoozePressed(holder.dealershipID,
								adapterPosition, (DealershipPreviewView) holder.itemView);
					}
				});
				holder.wakeButton.setOnClickListener(view -> {
					if (mListener != null) {
						final int adapterPosition = holder.getAdapterPosition();
						mListener.onDealershipWakePressed(holder.dealershipID,
								adapterPosition, (DealershipPreviewView) holder.itemView);
					}
				});

				// The sell button has no holder field, so it is looked up directly on the preview
				// view.
				previewView.findViewById(R.id.dealershipPreviewSellButton).setOnClickListener(view -> {
					if (mListener != null) {
						final int adapterPosition = holder.getAdapterPosition();
						mListener.onDealershipSellPressed(holder.dealershipID,
								adapterPosition, (DealershipPreviewView) holder.itemView);
					}
				});

				viewHolder = holder;
				break;
			case TYPE_HEADER:
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dealershipheader,
						parent,false);
				viewHolder = new HeaderViewHolder(view);
				break;
			// Only the two types returned by getItemViewType are expected here; any other value is
			// rejected.
			default:
				throw new RuntimeException(
						"There is no type that matches the view "
								+ viewType);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if(holder.getItemViewType() == TYPE_ITEM) {
			final ItemViewHolder itemHolder = (ItemViewHolder) holder;
			// Minus one skips the header row at position 0.
			final Dealership dealership = dealershipList.get(position-1);
			final Context context = holder.itemView.getContext();
			itemHolder.dealershipID = dealership.getId();

			// Looks up a drawable named after the make, e.g. a transformed name "abc" looks for
			// make_large_abc; getIdentifier returns 0 when no such drawable exists, which selects
			// the default image.
			int makeImageIdentifier = context.getResources().getIdentifier(
			  "make_large_" + dealership.getMake().getTransformedName(), "drawable",
			  context.getPackageName());

			if (makeImageIdentifier == 0) {
				makeImageIdentifier = R.drawable.make_large_default;
			}

			itemHolder.makeImageView.setImageResource(makeImageIdentifier);
			// The UK locale keeps the formatted text independent of the device's locale settings.
			itemHolder.earningsTotalText.setText(String.format(Locale.UK,
					context.getString(R.string.dealership_list_earnings_total),
					ChopshopUtils.number_format(dealership.getEarningsTotal(), true)));
			itemHolder.earningsTodayText.setText(String.format(Locale.UK,
					context.getString(R.string.dealership_list_earnings_today),
					ChopshopUtils.number_format(dealership.getEarningsToday(), true)));
			itemHolder.successRateText.setText(String.format(Locale.UK,
					context.getString(R.string.dealership_list_success_rate),
					dealership.getSuccessRate()));
			final int successRateColor = Color.parseColor(dealership.getSuccessRateColor());
			itemHolder.successRateText.setTextColor(successRateColor);
			itemHolder.doneCountText.setText(String.format(Locale.UK,
					context.getString(R.string.dealership_list_done),
					dealership.getSalesCount()));
			// The pending badge appears only for a non-zero count; the right column gets 8dp of
			// top padding with the badge and 12dp without it.
			if (dealership.getPendingCount() != 0) {
				itemHolder.pendingCountText.setText(Integer.toString(dealership.getPendingCount()));
				itemHolder.pendingCountContainer.setVisibility(View.VISIBLE);
				itemHolder.rightSubContainer.setPadding(0, (int) DimensionHelper.dpToPx(context, 8), 0, 0);
			} else {
				itemHolder.pendingCountContainer.setVisibility(View.GONE);
				itemHolder.rightSubContainer.setPadding(0,(int)DimensionHelper.dpToPx(context,12),0,0);
			}

			// Three bell states: the dealership is waiting (red accent, wiggling unless snoozed),
			// waiting dealerships were requested but this one is not waiting (grey, still), or
			// nothing was requested yet (grey outline, breathing). Each branch first removes any
			// animation a recycled holder may still carry.
			if(hasRequestedWaitingDealerships && DealershipState.getInstance().dealershipIsWaiting(dealership.getId())) {
				itemHolder.bellView.setTextColor(ContextCompat.getColor(context, R.color.chopshopRedAccent));
				itemHolder.removeBellAnimation();
				itemHolder.bellView.setAlpha(1f);
				if(dealership.isSnoozed()) {
					itemHolder.bellView.setText("{fa-bell-slash}");
				} else {
					itemHolder.bellView.setText("{fa-bell}");

					// The holder listens to this set, and its onAnimationEnd restarts it, so the
					// wiggle loops until removeBellAnimation detaches the listener.
					final AnimationSet animSet = new AnimationSet(true);
					animSet.addAnimation(AnimationUtils.loadAnimation(context, R.anim.wiggle));
					animSet.setAnimationListener(itemHolder);

					itemHolder.bellView.startAnimation(animSet);
				}
			} else if(hasRequestedWaitingDealerships) {
				itemHolder.removeBellAnimation();
				itemHolder.bellView.setAlpha(1f);
				if(dealership.isSnoozed()) {
					itemHolder.bellView.setText("{fa-bell-slash}");
				} else {
					itemHolder.bellView.setText("{fa-bell}");
				}
				itemHolder.bellView.setTextColor(Color.parseColor("#575a5d"));
			} else {
				itemHolder.removeBellAnimation();
				itemHolder.bellView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.breathe));
				itemHolder.bellView.setText("{fa-bell-o}");
				itemHolder.bellView.setTextColor(Color.parseColor("#575a5d"));
			}

			// Pin/unpin and snooze/wake are pairs where only one button of each is visible, so the
			// row offers only the action that changes the current state.
			if(dealership.isPinned()) {
				itemHolder.pinButton.setVisibility(View.GONE);
				itemHolder.unpinButton.setVisibility(View.VISIBLE);
				itemHolder.backgroundView.setBackgroundResource(R.drawable.dealershippreview_background_pinned);
			} else {
				itemHolder.pinButton.setVisibility(View.VISIBLE);
				itemHolder.unpinButton.setVisibility(View.GONE);
				itemHolder.backgroundView.setBackgroundResource(R.drawable.dealershippreview_background);
			}

			if(dealership.isSnoozed()) {
				itemHolder.snoozeButton.setVisibility(View.GONE);
				itemHolder.wakeButton.setVisibility(View.VISIBLE);
			} else {
				itemHolder.snoozeButton.setVisibility(View.VISIBLE);
				itemHolder.wakeButton.setVisibility(View.GONE);
			}

			itemHolder.displayActionState(dealership.getActionState());
			// A duration of 0 leaves the choice to setPosition: no animation before layout, and
			// 500 ms when the row currently shows PREVIEW.
			itemHolder.setPosition(dealership.getMakePosition(), 0);
		}
	}

	/**
	 * Linear search starting at 1 to match the header offset; only the first match is refreshed
	 * and an unknown id refreshes nothing. With ids [7, 9, 4] and a model with id 9, position 2 is
	 * notified.
	 */
	public void notifyModelInvalidated(Dealership model) {
		int position = 1;
		for (Dealership dealership : dealershipList) {
			if (dealership.getId() == model.getId()) {
				notifyItemChanged(position);
				break;
			}
			++position;
		}
	}

	@Override
	public int getItemCount() {
		// One extra for the header, so an empty list still shows the header row.
		return dealershipList.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		// The header has the fixed id 0; item rows report their dealership's id.
		if(position == 0) {
			return 0L;
		}

		return dealershipList.get(position-1).getId();
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	private static class HeaderViewHolder extends RecyclerView.ViewHolder {
		HeaderViewHolder(ViewGroup view) {
			super(view);
		}
	}


	/**
	 * Caches the preview's child views and the bound dealership id, and acts as listener of the
	 * wiggle animation so it can keep it looping.
	 */
	private static class ItemViewHolder extends RecyclerView.ViewHolder implements Animation.AnimationListener {
		private ImageView makeImageView;
		private TextView  earningsTotalText;
		private TextView  earningsTodayText;
		private TextView  successRateText;
		private TextView  doneCountText;
		private LinearLayout pendingCountContainer;
		private TextView  pendingCountText;
		private LinearLayout rightSubContainer;
		private TextView bellView;
		private View backgroundView;
		private Button pinButton;
		private Button unpinButton;
		private Button snoozeButton;
		private Button wakeButton;

		/**
		 * Set on every bind and read by the click handlers attached in onCreateViewHolder.
		 */
		private int dealershipID;

		ItemViewHolder(DealershipPreviewView view) {
			super(view);
			makeImageView = view.findViewById(R.id.dealershipPreviewMakeImage);
			earningsTotalText = view.findViewById(R.id.dealershipPreviewEarnings);
			earningsTodayText = view.findViewById(R.id.dealershipPreviewEarningsToday);
			successRateText = view.findViewById(R.id.dealershipPreviewSuccess);
			doneCountText = view.findViewById(R.id.dealershipPreviewCount);
			pendingCountContainer = view.findViewById(R.id.dealershipPreviewPending);
			pendingCountText = view.findViewById(R.id.dealershipPreviewPendingText);
			rightSubContainer = view.findViewById(R.id.dealershipPreviewRightSub);
			bellView = view.findViewById(R.id.dealershipPreviewBell);
			backgroundView = view.findViewById(R.id.dealershipPreviewBackground);
			pinButton = view.findViewById(R.id.dealershipPreviewPinButton);
			unpinButton = view.findViewById(R.id.dealershipPreviewUnpinButton);
			snoozeButton = view.findViewById(R.id.dealershipPreviewSnoozeButton);
			wakeButton = view.findViewById(R.id.dealershipPreviewWakeButton);
		}

		void displayActionState(ActionState actionState) {
			((DealershipPreviewView)itemView).displayActionState(actionState);
		}

		/**
		 * A width of 0 means the row has not been laid out yet, so trySetPosition is used instead
		 * of setPosition.
		 */
		void setPosition(DealershipPreviewView.Position position, int animDuration) {
			final DealershipPreviewView previewView = (DealershipPreviewView)itemView;
			if(itemView.getWidth() == 0) {
				previewView.trySetPosition(position);
			} else {
				// Bind always passes 0, so a row currently displayed at PREVIEW moves over 500 ms
				// while a row at any other displayed position is passed a duration of 0.
				if(animDuration == 0 && previewView.getDisplayedPosition() == DealershipPreviewView.Position.PREVIEW) {
					animDuration = 500;
				}
				((DealershipPreviewView)itemView).setPosition(position, animDuration, false);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// reset rewinds the animation so the same object can start again from the beginning.
			animation.reset();
			// Restart the animation so the bell keeps wiggling
			if(bellView != null) {
				bellView.startAnimation(animation);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		/**
		 * The listener is detached before clearing, so the end callback cannot restart the wiggle
		 * on a holder that is being rebound to another state.
		 */
		public void removeBellAnimation() {
			final Animation oldAnim = bellView.getAnimation();
			if(oldAnim != null) {
				oldAnim.setAnimationListener(null);
			}
			bellView.clearAnimation();
		}
	}
}
