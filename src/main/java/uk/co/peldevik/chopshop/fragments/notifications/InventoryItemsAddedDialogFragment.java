/*
 * Shows a full-screen, non-cancelable dialog that presents newly awarded inventory items and drops
 * as a stack of swipeable cards, then marks them redeemed. Ids arrive in the arguments and are
 * matched against InventoryState in onViewCreated. Once StateCoordinator reports state ready,
 * renderStacks builds one card per entry, and a text switcher shows the tagline of the next entry
 * to be consumed. Each card dragged past its threshold consumes one entry, drops before items.
 * When both stacks are used up, or the dismiss button is pressed, redeemStacks queues the ids to
 * LocalStateQueue and notifies the delegate, and the dialog dismisses itself.
 */
package uk.co.peldevik.chopshop.fragments.notifications;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.managers.sync.LocalStateQueue;
import uk.co.peldevik.chopshop.models.InventoryDrop;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.protocols.InventoryItemAwardViewDelegate;
import uk.co.peldevik.chopshop.state.InventoryState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.InventoryItemAwardView;

public class InventoryItemsAddedDialogFragment extends DialogFragment implements InventoryItemAwardViewDelegate, AsyncFlowAwareFragment {
	@BindView(R.id.blurLayer)
	BlurView blurView;

	@BindView(R.id.inventoryAwardLabel1)
	EuroTextView label1;

	@BindView(R.id.inventoryAwardLabel2)
	EuroTextView label2;

	@BindView(R.id.inventoryAwardStackView)
	LinearLayout stackView;

	@BindView(R.id.inventoryAwardLabelSwitcher)
	TextSwitcher textSwitcher;

	@BindView(R.id.inventoryAwardLabelContainer)
	FrameLayout rewardLabelContainer;

	@BindView(R.id.dismissButton)
	Button dismissButton;

	private Unbinder unbinder;

	/**
	 * The glow radius for the tagline shadow: at 2x density 16dp is 32px, capped to 25, while at
	 * 1x it stays 16.
	 */
	private int shadowRadius;

	/**
	 * Each list pairs with an index that counts down from its last entry to the next one to
	 * consume; -1 means that list is used up.
	 */
	private List<InventoryItem> itemStack;
	private int itemStackIndex = 0;

	private List<InventoryDrop> dropStack;
	private int dropStackIndex = 0;

	/**
	 * Held weakly, so the dialog does not keep the delegate alive.
	 */
	private WeakReference<InventoryItemsAddedDialogDelegate> delegate;

	/**
	 * Set to true only once redeemStacks has walked the stacks; it is exposed through
	 * hasRedeemed().
	 */
	private boolean hasRedeemed;

	/**
	 * Only ids go into the arguments; the item and drop objects are looked up again from
	 * InventoryState when the view is created.
	 */
	public static InventoryItemsAddedDialogFragment newInstance(ArrayList<Integer> inventoryItemIds, ArrayList<Integer> inventoryDropIds) {
		InventoryItemsAddedDialogFragment fragment = new InventoryItemsAddedDialogFragment();

		Bundle args = new Bundle();
		args.putIntegerArrayList("inventoryItemIds", inventoryItemIds);
		args.putIntegerArrayList("inventoryDropIds", inventoryDropIds);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasRedeemed = false;
		setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
		// Back presses and outside touches do not close the dialog; only the swipe path or the
		// dismiss button reach dismiss().
		setCancelable(false);

		// Restored dialogs are not supported, so close them straight away
		if(savedInstanceState != null) {
			dismiss();
		}
	}

	public void setDelegate(InventoryItemsAddedDialogDelegate delegate) {
		this.delegate = new WeakReference<>(delegate);
	}

	public boolean hasRedeemed() {
		return hasRedeemed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.dialog_inventoryitemsadded, container, false);
		unbinder = ButterKnife.bind(this, root);

		GameActivity activity = (GameActivity) getActivity();

		// Set shadow radius to 16dp or 25px max
		shadowRadius = (int) Math.min(DimensionHelper.dpToPx(activity, 16), 25);

		// Blurs the window's decor view behind the dialog on API 17 and above when there is an
		// activity; otherwise it falls back to a solid store background colour.
		if(activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();

			blurView.setupWith(rootView)
					.setBlurAlgorithm(new RenderScriptBlur(getContext()))
					.setBlurRadius(4f)
					.setHasFixedTransformationMatrix(true);
		} else {
			blurView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.storeBackground));
		}


		LayoutTransition layoutTransition = new LayoutTransition();
		// Removing a swiped card is not animated by the layout transition, while other layout
		// changes still are; older APIs get the same effect by clearing the disappearing animator.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
		} else {
			layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
		}

		stackView.setLayoutTransition(layoutTransition);

		// Tagline changes cross-fade.
		textSwitcher.setInAnimation(activity, R.anim.fade_in);
		textSwitcher.setOutAnimation(activity, R.anim.fade_out);

		// Show button after 4 seconds
		dismissButton.postDelayed(() -> {
			// The delayed action can run after onDestroyView has nulled the field, hence the
			// check; it fades the button to full opacity over one second.
			if(dismissButton != null) {
				dismissButton.setVisibility(View.VISIBLE);
				dismissButton.animate().alpha(1f).setDuration(1000).start();
			}
		}, 4000);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		itemStack = new ArrayList<>();
		dropStack = new ArrayList<>();

		// Retrieve instance args for objects
		Bundle args = getArguments();
		if(args != null) {
			List<Integer> inventoryItemIds = args.getIntegerArrayList("inventoryItemIds");
			InventoryState inventoryState = InventoryState.getInstance();

			if(inventoryItemIds != null) {
				// Walks the state's items rather than the id list, so the stack keeps
				// InventoryState's order, and ids with no matching item or repeated ids add
				// nothing extra.
				for (InventoryItem item : inventoryState.getItems()) {
					int idIdx = inventoryItemIds.indexOf(item.id);
					if (idIdx != -1) {
						itemStack.add(item);
					}
				}
			}


			List<Integer> inventoryDropIds = args.getIntegerArrayList("inventoryDropIds");

			if(inventoryDropIds != null) {
				for (InventoryDrop drop : inventoryState.getDrops()) {
					int idIdx = inventoryDropIds.indexOf(drop.id);
					if (idIdx != -1) {
						dropStack.add(drop);
					}
				}
			}
		}

		// Wait until state is ready before rendering the stacks
		StateCoordinator.awaitState(() -> {
			// Posting to stackView runs the render on the UI thread; the check skips it if views
			// were unbound before state became ready.
			if(stackView != null) {
				stackView.post(() -> renderStacks(itemStack, dropStack));
			}
		});
	}

	/**
	 * Initialize views in the lists based on the stacks.
	 */
	private void renderStacks(List<InventoryItem> items, List<InventoryDrop> drops) {
		Context context = getContext();
		// unbinder is nulled in onDestroyView, so rendering is skipped once the views are released
		// or there is no context.
		if(unbinder != null && context != null) {
			// A spacing of 0dp leaves no gap; each card is a fixed 248 by 235 dp.
			int spacing = (int) DimensionHelper.dpToPx(context, 0);
			int itemWidth = (int) DimensionHelper.dpToPx(context, 248);
			int itemHeight = (int) DimensionHelper.dpToPx(context, 235);

			stackView.removeAllViews();

			// Starts at the last item, which the loop below leaves first among the item cards,
			// because each card is inserted at child position 0.
			itemStackIndex = items.size() - 1;
			for (InventoryItem item : items) {
				InventoryItemAwardView awardView = new InventoryItemAwardView(context);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(itemWidth, itemHeight);

				layout.setMargins(0, 0, spacing, 0);

				awardView.setLayoutParams(layout);

				awardView.setDelegate(this);
				awardView.updateTo(item);

				// Always insert at top of list
				// splices into the start of the list
				stackView.addView(awardView, 0);
			}

			// Drops are inserted after the items, so every drop card sits before every item card,
			// and the last drop ends at position 0, matching dropStackIndex.
			dropStackIndex = drops.size() - 1;
			for (InventoryDrop drop : drops) {
				InventoryItemAwardView awardView = new InventoryItemAwardView(context);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(itemWidth, itemHeight);

				layout.setMargins(0, 0, spacing, 0);

				awardView.setLayoutParams(layout);

				awardView.setDelegate(this);

				awardView.updateTo(drop);

				// Always insert at top of list
				// splices into the start of the list
				stackView.addView(awardView, 0);
			}

			// Shows the first tagline without animation.
			renderDetailsForNext(false);
		}
	}

	private void renderDetailsForNext(boolean animate) {
		// Drops are checked before items, matching the order in which entries are consumed; with
		// both stacks empty nothing is rendered.
		if(dropStackIndex >= 0) {
			InventoryDrop topDrop = dropStack.get(dropStackIndex);
			renderDetailsForDrop(topDrop, animate);
		} else if(itemStackIndex >= 0) {
			InventoryItem topItem = itemStack.get(itemStackIndex);
			renderDetailsForItem(topItem, animate);
		}
	}

	private void renderDetails(String text, int tier, boolean animate) {
		Resources resources = getResources();

		int color;
		// Tiers 2 to 5 get their own glow colour; tier 1, the -1 passed for drops and any other
		// value use the tier 1 colour.
		switch (tier) {
			case 2:
				color = resources.getColor(R.color.itemGlowTier2);
				break;
			case 3:
				color = resources.getColor(R.color.itemGlowTier3);
				break;
			case 4:
				color = resources.getColor(R.color.itemGlowTier4);
				break;
			case 5:
				color = resources.getColor(R.color.itemGlowTier5);
				break;
			default:
			case 1:
				color = resources.getColor(R.color.itemGlowTier1);
				break;
		}

		View view;
		// When animating, the hidden next view is styled and then faded in by setText; otherwise
		// the visible view is restyled and setCurrentText swaps its text without animation.
		if(animate) {
			view = textSwitcher.getNextView();
		} else {
			view = textSwitcher.getCurrentView();
		}

		TextView textView = (TextView) view;

		textView.setShadowLayer(shadowRadius, 0, 0, color);

		// Software layers needed to show shadows
		textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Software layers needed to show shadows
		textSwitcher.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		if(animate) {
			textSwitcher.setText(text);
		} else {
			textSwitcher.setCurrentText(text);
		}
	}

	private void renderDetailsForDrop(InventoryDrop drop, boolean animate) {
		// Drops use the default glow color
		renderDetails(drop.getAwardTagline(), -1, animate);
	}

	private void renderDetailsForItem(InventoryItem item, boolean animate) {
		renderDetails(item.getAwardTagline(), item.tier, animate);
	}

	/**
	 * Calls when the user has removed the item
	 * past the movement threshold.
	 * @param view The underlying view of the item
	 */
	@Override
	public void awardViewDidPassThreshold(InventoryItemAwardView view) {
		// Consumes the entry at the current index, drops before items, whichever card view was
		// dragged.
		if (dropStackIndex >= 0) {
			InventoryDrop bottomDrop = dropStack.get(dropStackIndex);
			bottomDrop.isRedeemed = true;
			dropStackIndex -= 1;
		} else if (itemStackIndex >= 0) {
			InventoryItem bottomItem = itemStack.get(itemStackIndex);
			bottomItem.isRedeemed = true;
			itemStackIndex -= 1;
		}


		// When the last entry is consumed, everything is redeemed and the dialog closes; otherwise
		// the dragged card is removed and the next tagline fades in.
		if(dropStackIndex < 0 && itemStackIndex < 0) {
			redeemStacks();

			dismiss();
		} else {
			stackView.removeView(view);
			renderDetailsForNext(true);
		}
	}

	@OnClick(R.id.dismissButton)
	protected void onDismissButtonClicked() {
		// Redeems every entry, including cards not yet swiped.
		redeemStacks();

		dismiss();
	}

	private void redeemStacks() {
		// itemStack is null only if onViewCreated never ran, and dropStack is assigned alongside
		// it; in that case nothing is queued and hasRedeemed stays false, but the delegate is
		// still notified.
		if(itemStack != null) {
			// Ids are gathered into sets, so a repeated id is queued once; an empty set queues
			// nothing.
			Set<Object> redeemedItems = new HashSet<>();

			for(InventoryItem item : itemStack) {
				redeemedItems.add(item.id);

				// Set redeemed
				item.isRedeemed = true;
			}

			if(redeemedItems.size() != 0) {
				LocalStateQueue.getInstance().pushState("item_redeemed", redeemedItems);
			}

			Set<Object> redeemedDrops = new HashSet<>();

			for(InventoryDrop drop : dropStack) {
				redeemedDrops.add(drop.id);

				// Set redeemed
				drop.isRedeemed = true;
			}

			if(redeemedDrops.size() != 0) {
				LocalStateQueue.getInstance().pushState("drop_redeemed", redeemedDrops);
			}

			hasRedeemed = true;
		}

		if(delegate != null) {
			// If the delegate has been garbage-collected, no notice is sent.
			InventoryItemsAddedDialogDelegate currentDelegate = delegate.get();
			if(currentDelegate != null) {
				currentDelegate.onRedemptionComplete();
			}
		}
	}

	@Override
	public void onDestroyView() {
		if(unbinder != null) {
			// Release resources
			unbinder.unbind();
			// Nulling unbinder also tells renderStacks that the views are gone.
			unbinder = null;
		}

		super.onDestroyView();
	}

	@Override
	public boolean doesAllowAsyncFlowPresentation() {
		return false;
	}

	/**
	 * Set through setDelegate and called from redeemStacks on every redemption, by swipe or by
	 * button.
	 */
	public interface InventoryItemsAddedDialogDelegate {
		/**
		 * Called when the redemption process has been
		 * completed after dismissing the items
		 */
		void onRedemptionComplete();
	}
}
