/*
 * Feeds a RecyclerView with a timeline row at position 0, an optional tutorial row, the garage
 * rows with an optional staff-picks row after the first garage, and a footer note when some
 * garages had expired at construction. displayPositionToArrayPosition maps positions to garages,
 * and getItemId, getItemViewType and onBindViewHolder all depend on it, so its slot order must
 * agree with getItemCount. Each garage row borrows its item grid from a static LRU cache keyed by
 * garage id and moves that grid into its own container on bind. Bound garage holders register with
 * GarageState and ask their adapter to rebind the row when their model is invalidated.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.TimelineState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.TutorialState.TutorialStep;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.GarageItemRecyclerView;
import uk.co.peldevik.chopshop.views.elements.GarageListTutorialStepView;
import uk.co.peldevik.chopshop.views.events.GaragePreviewListener;

public class GarageAdapter extends Adapter<ViewHolder> {
	/**
	 * View type codes from getItemViewType. The footer type (1) is the fallback for any position
	 * that no other check claims.
	 */
	public static final int VH_TYPE_LIST_ITEM = 0;
	public static final int VH_TYPE_FOOTER_ITEM = 1;
	public static final int VH_TYPE_STAFFPICKS_ITEM = 2;
	public static final int VH_TYPE_TIMELINE_ITEM = 3;
	public static final int VH_TYPE_TUTORIAL_ITEM = 4;


	/**
	 * Pixel sizes fixed once in the constructor from the screen width. PREVIEW_OVERLAP may be
	 * negative, and its sign decides how garage rows pad or centre their grid.
	 */
	private final int COLUMN_COUNT;
	private final int PREVIEW_WIDTH;
	private final int PREVIEW_MARGIN;
	private final int PREVIEW_OVERLAP;


	/**
	 * Never reassigned in this class, so position 0 is always the timeline row.
	 */
	private boolean hasTimeline = true;
	/**
	 * Set only in the constructor, so the footer row can't appear later through this adapter even
	 * if more garages expire.
	 */
	private boolean hasSubscriptionFooterNote;
	private boolean hasTutorial;
	private boolean hasStaffPicks;

	private List<Garage> garageList;
	private StaffPicksAdapter picksAdapter;
	private GaragePreviewListener mListener;



	/**
	 * Each grid that leaves the cache is disposed, whether it is evicted by the size limit,
	 * dropped by evictAll or replaced by put.
	 */
	private static class GarageLruCache extends LruCache<Integer, GarageItemRecyclerView> {
		public GarageLruCache(int size) {
			super(size);
		}

		@Override
		protected void entryRemoved(boolean evicted, Integer key, GarageItemRecyclerView oldValue,
		                            GarageItemRecyclerView newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
			oldValue.dispose();
		}
	}

	// Capture lists are kept per garage id so they survive view holder recycling
	private static GarageLruCache captureLists = new GarageLruCache(100);


	/**
	 * Returns the cached grid for this id, or inflates a new one with a COLUMN_COUNT grid layout,
	 * the listener and the id, then caches it. A cache hit keeps the settings it was built with,
	 * even when another adapter with other sizes or another listener asks.
	 */
	private static GarageItemRecyclerView getCaptureListForGarageID(GarageAdapter self, Context context, int id,
	                                                                @Nullable ViewGroup parent,
	                                                                GaragePreviewListener listener) {
		GarageItemRecyclerView recyclerView = captureLists.get(id);
		if (recyclerView == null) {
			// parent only supplies the LinearLayout params read below. The grid is attached later,
			// in onBindViewHolder.
			recyclerView = (GarageItemRecyclerView) LayoutInflater.from(context).inflate(R.layout.garageitemlist,
					parent, false);


			// With a positive overlap the row is wider than the grid needs, so the grid wraps its
			// content and onCreateViewHolder centres it.
			if (self.PREVIEW_OVERLAP > 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				recyclerView.setLayoutParams(params);
			}

			recyclerView.setLayoutManager(new GridLayoutManager(context, self.COLUMN_COUNT, GridLayoutManager.VERTICAL,
					false));
			recyclerView.setListener(listener);
			recyclerView.setGarageId(id);
			// Caching by id lets the same grid instance follow its garage across holder recycling.
			captureLists.put(id, recyclerView);
		}
		return recyclerView;
	}


	/**
	 * Returns null unless a grid was built for this id and hasn't been removed yet. The lookup
	 * also marks it as most recently used.
	 */
	@Nullable
	public static GarageItemRecyclerView getCachedCaptureListForGarageId(int garageId) {
		return captureLists.get(garageId);
	}

	/**
	 * Disposes every cached grid through entryRemoved, so later binds inflate fresh ones.
	 */
	public static void clearViewCaches() {
		captureLists.evictAll();
	}

	public GarageAdapter(Context context, List<Garage> garageList, boolean hasTutorial, boolean hasStaffPicks,
	                     GaragePreviewListener listener, StaffPicksAdapter picksAdapter) {
		super();


		// 67dp is the width of one grid item. Every size below is derived from it, the 25dp margin
		// and the 290dp minimum row width.
		int itemWidth = (int) DimensionHelper.dpToPx(context, 67f);
		int screenWidthPx = context.getResources().getDisplayMetrics().widthPixels;
		int marginPx = (int) DimensionHelper.dpToPx(context, 25f);
		int availableWidth = screenWidthPx - marginPx;
		int minGarageWidthPx = (int) DimensionHelper.dpToPx(context, 290f);
		int columnsForAvailableScreenWidth;
		int columnsForScreenWidth;
		// Use whichever of the two widths fits more item columns
		columnsForAvailableScreenWidth = (int) Math.floor(availableWidth / itemWidth);
		// Integer division truncates before Math.floor runs. For example, 800px at density 2 gives
		// 800 / 134 = 5 columns.
		columnsForScreenWidth = (int) Math.floor(screenWidthPx / itemWidth);
		if (columnsForScreenWidth > columnsForAvailableScreenWidth) {
			COLUMN_COUNT = columnsForScreenWidth;
		} else {
			COLUMN_COUNT = columnsForAvailableScreenWidth;
		}


		// With 800px at density 2: availableWidth is 750 and PREVIEW_WIDTH is max(5 × 134, 580) =
		// 670. The margin is then (800 − 670) / 2 = 65 and the overlap 750 − 670 = 80.
		PREVIEW_WIDTH = Math.max(COLUMN_COUNT * itemWidth, minGarageWidthPx);
		PREVIEW_MARGIN = (screenWidthPx - PREVIEW_WIDTH) / 2;
		// Goes negative when the minimum width exceeds availableWidth. For example, 300px at
		// density 1 gives a width of max(4 × 67, 290) = 290 and an overlap of 275 − 290 = −15.
		PREVIEW_OVERLAP = availableWidth - PREVIEW_WIDTH;

		this.garageList = garageList;
		mListener = listener;
		this.picksAdapter = picksAdapter;

		// Read once here to decide whether a footer exists. The count it shows is read again at
		// bind time.
		int expiredSubs = PlayerState.getInstance().getExpiredGaragesCount();
		if (expiredSubs != 0)
			hasSubscriptionFooterNote = true;

		this.hasTutorial = hasTutorial;
		this.hasStaffPicks = hasStaffPicks;


		// Stable ids come from getItemId. Garage ids must not clash with the −1 to −4 ids used for
		// the other rows.
		setHasStableIds(true);
	}

	public boolean hasTutorial() {
		return hasTutorial;
	}

	/**
	 * The timeline row sits at 0 and the tutorial row, when shown, at 1.
	 */
	private int getTimelineIndex() {
		return 0;
	}

	private int getTutorialIndex() {
		return 1;
	}

	/**
	 * Staff picks sit at 3 with the tutorial and at 2 without it. Either way, exactly one garage
	 * row comes before them.
	 */
	private int getStaffPicksIndex() {
		return hasTutorial ? 3 : 2;
	}

	/**
	 * Does nothing if the value is unchanged. The index is taken from the current hasTutorial, so
	 * the tutorial state must be settled before this runs.
	 */
	public void setHasStaffPicks(boolean hasStaffPicks) {
		if (this.hasStaffPicks != hasStaffPicks) {
			this.hasStaffPicks = hasStaffPicks;
			if (hasStaffPicks)
				notifyItemInserted(getStaffPicksIndex());
			else
				notifyItemRemoved(getStaffPicksIndex());
		}
	}

	/**
	 * Toggling the tutorial also moves the staff-picks index between 2 and 3. Only the tutorial
	 * row is announced; RecyclerView shifts the later rows by one itself.
	 */
	public void setHasTutorial(boolean hasTutorial) {
		if (this.hasTutorial != hasTutorial) {
			this.hasTutorial = hasTutorial;
			if (hasTutorial)
				notifyItemInserted(getTutorialIndex());
			else
				notifyItemRemoved(getTutorialIndex());

		}
	}

	/**
	 * For example, 3 garages with the tutorial and staff picks but no footer give 3 + 1 + 1 + 1 =
	 * 6.
	 */
	@Override
	public int getItemCount() {
		int count = garageList.size();
		if (hasTimeline)
			count += 1;
		if (hasTutorial)
			count += 1;
		if (hasStaffPicks)
			count += 1;
		if (hasSubscriptionFooterNote)
			count += 1;
		return count;
	}


	// Maps an adapter position to an index in garageList, or -1 for non-garage rows
	private int displayPositionToArrayPosition(int position) {
		// With no garages, every position is a non-garage row.
		if (garageList.size() == 0) {
			return -1;
		}

		if (position == getTimelineIndex()) {
			return -1;
		}

		if (hasTutorial) {
			if (position == getTutorialIndex()) {
				return -1;
			}
		}

		// Skips the timeline row and, when shown, the tutorial row.
		int slidingPosition = position - 1;

		if (hasTutorial) {
			slidingPosition--;
		}

		if (hasStaffPicks) {
			if (position == getStaffPicksIndex()) {
				return -1;
			}

			// Past the picks row, one more row is skipped. For example, with the tutorial shown,
			// position 4 gives 4 − 1 − 1 − 1 = garage 1.
			if (position > getStaffPicksIndex()) {
				slidingPosition--;

				if (slidingPosition < garageList.size()) {
					return slidingPosition;
				}
				return -1;
			}

			// Only one position lies between the header rows and the picks row, and it holds the
			// first garage.
			return 0;
		}

		// Positions past the last garage, such as the footer, give −1. For example, with 2 garages
		// and neither tutorial nor picks, position 3 gives 2, which is not below 2.
		if (slidingPosition < garageList.size()) {
			return slidingPosition;
		}
		return -1;
	}

	/**
	 * Garage rows use the garage id. Staff picks get −2, the timeline −3, the tutorial −4, and the
	 * footer or any other row −1.
	 */
	@Override
	public long getItemId(int position) {
		int gPosition = displayPositionToArrayPosition(position);
		if (gPosition > -1)
			return garageList.get(gPosition).getId();
		else if (hasStaffPicks && position == getStaffPicksIndex())
			return -2;
		else if (position == getTutorialIndex() && hasTutorial)
			return -4;
		else if (position == getTimelineIndex())
			return -3;
		else
			return -1;
	}

	@Override
	public int getItemViewType(int position) {
		if (displayPositionToArrayPosition(position) > -1) {
			return VH_TYPE_LIST_ITEM;
		} else if (hasTutorial && position == getTutorialIndex()) {
			return VH_TYPE_TUTORIAL_ITEM;
		} else if (position == getTimelineIndex()) {
			return VH_TYPE_TIMELINE_ITEM;
		} else if (hasStaffPicks && position == getStaffPicksIndex()) {
			return VH_TYPE_STAFFPICKS_ITEM;
		} else {
			return VH_TYPE_FOOTER_ITEM;
		}
	}

	/**
	 * Inflates each layout without attaching it. Garage rows get their width, margin, grid padding
	 * and touch handlers once here, because binding only swaps their content. An unknown view type
	 * returns null.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder rt;
		switch (viewType) {
			case VH_TYPE_LIST_ITEM:
				ViewGroup gGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout
						.garagepreview, parent, false);
				// Inflating against parent gives RecyclerView.LayoutParams, which this cast relies
				// on.
				RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) gGroup.getLayoutParams();
				layoutParams.width = PREVIEW_WIDTH;
				layoutParams.leftMargin = PREVIEW_MARGIN;
				gGroup.setLayoutParams(layoutParams);

				GarageViewHolder holder = new GarageViewHolder(gGroup);

				// A negative overlap pads each side by half of it. For example, −15 gives (int)
				// 7.5 = 7 px.
				if (PREVIEW_OVERLAP < 0) {
					int overlap = (int) Math.abs(PREVIEW_OVERLAP / 2f);
					holder.listView.setPadding(overlap, holder.listView.getPaddingTop(), overlap, holder.listView
							.getPaddingBottom());
				} else if (PREVIEW_OVERLAP > 0) {
					// A positive overlap centres the wrap-content grid and removes its side
					// padding.
					holder.listView.setGravity(Gravity.CENTER_HORIZONTAL);
					holder.listView.setPadding(0, holder.listView.getPaddingTop(), 0, holder.listView
							.getPaddingBottom());
				}


				// Long press on the garage name opens the rename action
				final GestureDetectorCompat gdc = new GestureDetectorCompat(parent.getContext(), new GestureDetector
						.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
						if (mListener != null) {
							// garageID is read when the press happens, so the handler follows
							// rebinding. It is 0 once the holder has been recycled.
							mListener.onGarageRenamePressed(holder.garageID);
						}
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}
				});

				// Because onDown returns true, the detector claims the whole gesture, which lets
				// it see the long press.
				holder.nameView.setOnTouchListener((v, event) -> gdc.onTouchEvent(event));


				holder.enterButton.setOnClickListener(v -> {
					if (mListener != null) {
						mListener.onGaragePressed(holder.garageID);
					}
				});
				holder.defaultView.setOnClickListener(v -> {
					if (mListener != null) {
						mListener.onSetGarageDefaultPressed(holder.garageID);
					}
				});


				// Tapping the row body opens only expired garages. Live garages are opened through
				// enterButton.
				holder.itemView.setOnClickListener(v -> {
					if (mListener != null && holder.isExpired) {
						mListener.onGaragePressed(holder.garageID);
					}
				});

				rt = holder;
				break;
			case VH_TYPE_FOOTER_ITEM:
				ViewGroup footerGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout
						.garagelistfooter, parent, false);

				rt = new FooterViewHolder(footerGroup);
				break;
			case VH_TYPE_STAFFPICKS_ITEM:
				ViewGroup staffPickGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout
						.garageliststaffpicks, parent, false);
				rt = new StaffPicksViewHolder(staffPickGroup);
				break;
			case VH_TYPE_TUTORIAL_ITEM:
				ViewGroup tutorialRoot = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout
						.garage_list_tutorial, parent, false);
				rt = new TutorialViewHolder(tutorialRoot, mListener);
				break;
			case VH_TYPE_TIMELINE_ITEM:
				ViewGroup timeline = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout
						.garage_list_timeline_preview, parent, false);
				rt = new TimelineViewHolder(timeline, mListener);
				break;
			default:
				rt = null;
		}

		return rt;
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		switch (holder.getItemViewType()) {
			case VH_TYPE_LIST_ITEM:
				GarageViewHolder gHolder = (GarageViewHolder) holder;
				// The result isn't checked for −1, because this case is only reached for positions
				// that getItemViewType mapped to a garage.
				int p = displayPositionToArrayPosition(position);
				GarageState gs = GarageState.getInstance();
				Garage garage = garageList.get(p);
				// The default-star toggle is shown only when normal and brand garages together
				// number more than one.
				int garageCount = gs.getGarageCount() + gs.getBrandGarageCount();
				boolean single = false;

				gHolder.adapterRef = this;


				// The holder registers only when it switches garage, so rebinding the same garage
				// doesn't register it twice. onViewRecycled undoes the registration.
				if (gHolder.garageID != garage.getId()) {
					gs.registerHolder(garage.getId(), gHolder);
				}
				gHolder.garageID = garage.getId();
				gHolder.isExpired = garage.isExpired();
				gHolder.nameView.setText(garage.getName());
				gHolder.moneyView.setText(ChopshopUtils.number_format(garage.getValue().longValue()));
				if (garageCount > 1) {
					gHolder.defaultView.setVisibility(View.VISIBLE);
					gHolder.defaultView.setText(garage.isDefault() ? "{fa-star}" : "{fa-star-o}");
				} else {
					gHolder.defaultView.setVisibility(View.GONE);
					// With one garage or fewer, the info card shows only when that garage holds no
					// items.
					if (gs.getItemCountForGarage(garage.getId()) == 0) {
						single = true;
					}
				}
				gHolder.infoCard.setVisibility(single ? View.VISIBLE : View.GONE);

				// A cached grid can still sit in another row's container. A view that already has
				// a parent can't be added again, so it is detached first.
				GarageItemRecyclerView list = getCaptureListForGarageID(this, holder.itemView.getContext(), garage
						.getId(), gHolder.listView, mListener);
				ViewGroup currentParent = (ViewGroup) list.getParent();
				if (currentParent != gHolder.listView) {
					if (currentParent != null) {
						currentParent.removeView(list);
					}
					// Clears any grid left in this container from the holder's previous garage.
					gHolder.listView.removeAllViews();
					gHolder.listView.addView(list);
				}


				// Expired garages are drawn greyscale and partly transparent
				if (garage.isExpired()) {
					ColorMatrix matrix = new ColorMatrix();
					matrix.setSaturation(0f);

					Paint greyscaler = new Paint();
					greyscaler.setColorFilter(new ColorMatrixColorFilter(matrix));

					// The zero-saturation paint makes these layers draw in grey, and the grid is
					// also disabled.
					gHolder.moneyView.setLayerType(View.LAYER_TYPE_HARDWARE, greyscaler);
					gHolder.defaultView.setLayerType(View.LAYER_TYPE_HARDWARE, greyscaler);
					list.setLayerType(View.LAYER_TYPE_HARDWARE, greyscaler);
					list.setEnabled(false);

					gHolder.itemView.setAlpha(0.8f);
				} else {
					gHolder.moneyView.setLayerType(View.LAYER_TYPE_NONE, null);
					gHolder.defaultView.setLayerType(View.LAYER_TYPE_NONE, null);
					list.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					list.setEnabled(true);

					gHolder.itemView.setAlpha(1f);
				}

				break;
			case VH_TYPE_FOOTER_ITEM:
				FooterViewHolder fHolder = (FooterViewHolder) holder;
				// The count chooses the plural form and also fills its placeholder.
				int numSubs = PlayerState.getInstance().getExpiredGaragesCount();
				fHolder.textView.setText(String.format(fHolder.itemView.getContext().getResources().getQuantityString
						(R.plurals.garage_sub_expiry_hint_pl, numSubs), numSubs));
				break;
			case VH_TYPE_STAFFPICKS_ITEM:
				StaffPicksViewHolder sHolder = (StaffPicksViewHolder) holder;
				StaffPicksAdapter picksAdapter = (StaffPicksAdapter) sHolder.recyclerView.getAdapter();
				// The shared picks adapter is set only when the list shows a different one, so a
				// rebind doesn't reset the list.
				if (picksAdapter == null || picksAdapter != this.picksAdapter) {
					sHolder.recyclerView.setAdapter(this.picksAdapter);
				}
				break;
			case VH_TYPE_TUTORIAL_ITEM:
				TutorialViewHolder tHolder = (TutorialViewHolder) holder;
				tHolder.configure(TutorialState.getInstance());
				break;
			case VH_TYPE_TIMELINE_ITEM:
				TimelineViewHolder tHolder2 = (TimelineViewHolder) holder;
				TimelineState state = TimelineState.getInstance();
				int unread = state.getUnreadCount();
				// For example, 7 unread shows "+7". Zero hides the bubble.
				if (unread > 0) {
					tHolder2.unreadCountBubble.setText(String.format(Locale.getDefault(), "+%d", unread));
					tHolder2.unreadCountBubble.setVisibility(View.VISIBLE);
				} else {
					tHolder2.unreadCountBubble.setVisibility(View.GONE);
				}
				tHolder2.updateToFeatureList(state.getFeaturedItems());
				break;
		}
	}

	@Override
	public void onViewRecycled(@NonNull ViewHolder holder) {
		// Only garage rows hold outside state. The holder leaves GarageState, and resetting
		// garageID to 0 makes the next bind register afresh.
		switch (holder.getItemViewType()) {
			case VH_TYPE_LIST_ITEM:
				GarageViewHolder gHolder = (GarageViewHolder) holder;

				GarageState.getInstance().unregisterHolder(gHolder.garageID, gHolder);
				gHolder.garageID = 0;
				break;
		}
	}

	public static class StaffPicksViewHolder extends ViewHolder {
		private RecyclerView recyclerView;

		/**
		 * A horizontal list whose adapter is set at bind time. Fixed size tells the RecyclerView
		 * that adapter changes don't alter its own size.
		 */
		StaffPicksViewHolder(@NonNull ViewGroup itemView) {
			super(itemView);
			recyclerView = itemView.findViewById(R.id.picksRecyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
			recyclerView.setHasFixedSize(true);
		}
	}

	public static class TutorialViewHolder extends ViewHolder {
		@BindView(R.id.tutorialStep1)
		GarageListTutorialStepView captureVehicleStep;

		@BindView(R.id.tutorialStep2)
		GarageListTutorialStepView valueVehicleStep;

		@BindView(R.id.tutorialStep3)
		GarageListTutorialStepView matchmakingRaceStep;

		@BindView(R.id.tutorialStep4)
		GarageListTutorialStepView racingRepStep;

		@BindView(R.id.dismissButton)
		EuroButton dismissButton;

		/**
		 * Dismiss is wired only when a listener is given. Without one, the button does nothing.
		 */
		TutorialViewHolder(@NonNull ViewGroup itemView, GaragePreviewListener listener) {
			super(itemView);
			ButterKnife.bind(this, itemView);

			if (listener != null) {
				dismissButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onTutorialDismissPressed();
					}
				});
			}
		}

		/**
		 * Runs on every bind, so a reused holder shows the current completion of all four steps
		 * and whether dismissing is allowed.
		 */
		public void configure(TutorialState tutState) {
			if (tutState.isTutorialStepComplete(TutorialStep.CAPTURE_VEHICLE)) {
				captureVehicleStep.setComplete(true);
			} else {
				captureVehicleStep.setComplete(false);
			}

			if (tutState.isTutorialStepComplete(TutorialStep.VALUE_VEHICLE)) {
				valueVehicleStep.setComplete(true);
			} else {
				valueVehicleStep.setComplete(false);
			}

			if (tutState.isTutorialStepComplete(TutorialStep.MATCHMAKING_RACE)) {
				matchmakingRaceStep.setComplete(true);
			} else {
				matchmakingRaceStep.setComplete(false);
			}

			if (tutState.isTutorialStepComplete(TutorialStep.RACING_REP_TARGET)) {
				racingRepStep.setComplete(true);
			} else {
				racingRepStep.setComplete(false);
			}

			dismissButton.setVisibility(tutState.mayDismissTutorial() ? View.VISIBLE : View.GONE);
		}
	}

	public static class TimelineViewHolder extends ViewHolder {
		@BindViews({R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6})
		List<ViewGroup> itemList;

		/**
		 * 50dp in pixels, the size requested for the server images.
		 */
		private final int imageSize;

		@BindView(R.id.unreadBubble)
		EuroTextView unreadCountBubble;

		TimelineViewHolder(@NonNull ViewGroup itemView, GaragePreviewListener listener) {
			super(itemView);
			imageSize = (int) DimensionHelper.dpToPx(itemView.getContext(), 50);
			ButterKnife.bind(this, itemView);

			// Each slot reports the capture id stored in its tag, which updateToFeatureList sets
			// for slots 1 to 5. Slot 0 never gets a tag, so a tap there passes null.
			if (listener != null) {
				for (ViewGroup vg : itemList) {
					vg.setOnClickListener(v -> {
						Integer id = (Integer) vg.getTag();
						listener.onTimelineFeaturePressed(id);
					});
				}
			}
		}

		/**
		 * Slots 1 to 5 show featureList entries 0 to 4, slots 1 to 4 on a screen narrower than
		 * 340dp. Extra features are ignored, and slots without a feature are hidden.
		 */
		public void updateToFeatureList(List<TimelineState.TimelinePreviewFeature> featureList) {
			// The first slot is always the timeline home icon
			ViewGroup vgHome = itemList.get(0);
			vgHome.findViewById(R.id.loadingSpinner).setVisibility(View.GONE);
			ImageView iv = vgHome.findViewById(R.id.imageView);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.timeline_home_icon);

			// showUpTo is an exclusive slot bound: 6 keeps slots 1 to 5, and 5 keeps slots 1 to 4.
			int showUpTo = 6;

			// getWidth returns 0 before the row is laid out, so a bind before layout shows at most
			// four features.
			if (itemView.getWidth() < DimensionHelper.dpToPx(itemView.getContext(), 340)) {
				showUpTo = 5;
			}

			for (int i = 1; i < itemList.size(); i++) {
				int featureIndex = i - 1;
				ViewGroup vg = itemList.get(i);
				if (featureIndex < featureList.size()) {
					iv = vg.findViewById(R.id.imageView);
					MaterialProgressBar progressBar = vg.findViewById(R.id.loadingSpinner);
					TimelineState.TimelinePreviewFeature feature = featureList.get(featureIndex);
					// The tag records which capture the slot already shows, so a rebind can skip
					// the reload.
					Integer setId = (Integer) vg.getTag();
					String imageId = "ec_" + feature.entryCaptureId;
					// Only reload when the slot shows a different capture or has no image yet
					if (setId == null || setId != feature.entryCaptureId || iv.getDrawable() == null) {
						// The tag is set before loading, so a tap during the load already reports
						// the new capture id.
						vg.setTag(feature.entryCaptureId);
						progressBar.setVisibility(View.VISIBLE);
						// The row's context must be a FragmentActivity, or this cast throws.
						FragmentActivity context = (FragmentActivity) vg.getContext();
						// When Glide can't use the activity, no request is made and the spinner
						// stays visible.
						if (ChopshopUtils.validGlideActivityContext(context)) {
							GlideUrl glideUrl = ImageProvider.getServerUriForPublicImageOfSize(imageId, imageSize,
									false);
							RequestOptions options = new RequestOptions().disallowHardwareConfig();

							Glide.with(context)
									.load(glideUrl)
									.apply(options)
									.listener(new RequestListener<Drawable>() {
										@Override
										public boolean onLoadFailed(GlideException e, Object model,
										                            com.bumptech.glide.request.target.Target<Drawable>
												                            target,
										                            boolean isFirstResource) {
											// Both callbacks only hide the spinner. Returning
											// false leaves Glide's normal handling of the target
											// in place.
											progressBar.setVisibility(View.GONE);
											return false;
										}

										@Override
										public boolean onResourceReady(Drawable resource, Object model,
										                               com.bumptech.glide.request.target.Target<Drawable>
												                               target,
										                               DataSource dataSource, boolean isFirstResource) {
											progressBar.setVisibility(View.GONE);
											return false;
										}
									})
									.into(iv);
						}
					}
				}
			}


			// Visibility is set in a posted runnable on the UI thread. For example, 3 features
			// with showUpTo 6 show slots 1 to 3 and hide slots 4 and 5.
			final int fShowUpTo = showUpTo;
			itemView.post(() -> {
				for (int i = 1; i < itemList.size(); i++) {
					int featureIndex = i - 1;
					ViewGroup vg = itemList.get(i);
					vg.setVisibility(featureIndex < featureList.size() && i < fShowUpTo ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	public static class GarageViewHolder extends ViewHolder implements GarageState.GarageHolder {

		/**
		 * The adapter that onModelInvalidated tells to rebind this row. It is set on each bind or
		 * replaced through moveToAdapter.
		 */
		private GarageAdapter adapterRef;

		private TextView nameView;
		private TextView moneyView;
		private TextView defaultView;
		private LinearLayout listView;
		private Button enterButton;
		private View infoCard;

		/**
		 * 0 means the holder is unbound. onBindViewHolder registers with GarageState whenever this
		 * differs from the new garage's id.
		 */
		private int garageID;
		private boolean isExpired;

		GarageViewHolder(@NonNull ViewGroup v) {
			super(v);
			nameView = v.findViewById(R.id.garageName);
			moneyView = v.findViewById(R.id.garageMoney);
			defaultView = v.findViewById(R.id.garageDefault);
			listView = v.findViewById(R.id.garageListScrollView);
			enterButton = v.findViewById(R.id.garageListEnterButton);
			infoCard = v.findViewById(R.id.garageInfoCard);
		}

		@Override
		public void onModelInvalidated() {
			// The change is posted rather than run inside GarageState's callback. It applies only
			// while the holder still has an adapter position.
			itemView.post(() -> {
				if (getAdapterPosition() != RecyclerView.NO_POSITION) adapterRef.notifyItemChanged(getAdapterPosition());
			});
		}

		@Override
		public void onModelDestroyed() {

		}

		@Override
		public void onChildrenInvalidated() {

		}

		public void moveToAdapter(GarageAdapter adapter) {
			adapterRef = adapter;
		}
	}

	public static class FooterViewHolder extends ViewHolder {
		private TextView textView;

		FooterViewHolder(@NonNull ViewGroup v) {
			super(v);
			textView = v.findViewById(R.id.garageListFooterTextView);
		}
	}


}
