/*
 * Feeds a RecyclerView with daily task tiles followed by garage capture tiles: positions below
 * taskList.size() are tasks, and later positions index itemList after subtracting that count. The
 * two static builders wrap raw models in stateful wrappers and reuse wrappers from an earlier
 * adapter, so context flags and hints survive a data refresh. On bind, each holder registers with
 * the GarageState or DailyTaskState singleton and unregisters on recycle. Those singletons call
 * onModelInvalidated, which posts notifyItemChanged back through adapterRef. Capture images load
 * in two stages: an AsyncTask fetches a CSImage through ImageProvider, then Glide draws the file
 * on the UI thread.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.ActionState;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.DailyTask;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.PreloadState;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.contracts.GarageThumbnailContract;
import uk.co.peldevik.chopshop.views.events.GarageThumbnailListener;

/**
 * Adapts a list of {@link GarageItem} to supply views and view holders to the garage thumbnails
 * in their different configurations and states.
 */
public class GarageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Passed back to the listener with every item or task press so the receiver knows which garage
	 * was touched.
	 */
	private int garageID;
	
	/**
	 * View type constants returned by getItemViewType; onCreateViewHolder tests only for
	 * TYPE_CAPTURE and builds a task holder for any other value.
	 */
	private static int TYPE_CAPTURE = 0;
	
	private static int TYPE_TASK = 1;
	
	/**
	 * Held by reference, not copied: getInternalGarageItemList hands out this same list and
	 * holders index it through adapterRef, so outside changes must be followed by a matching
	 * notify call.
	 */
	private List<GarageItemModel> itemList;
	
	/**
	 * Tasks fill the first taskList.size() adapter positions, so every item position in this class
	 * is shifted by this list's size.
	 */
	private List<DailyTaskModel> taskList;
	
	/**
	 * May be null; both click handlers check it before dispatching.
	 */
	private GarageThumbnailListener mListener;
	
	
	/**
	 * Constructs a list of stateful garage items around a list of stateless garage items, reusing
	 * matching items in a reference adapter to preserve their internal state.
	 *
	 * @param raw
	 * 		the list of stateless items
	 * @param referenceAdapter
	 * 		an optional reference adapter to reuse previously stateful items from, pass
	 * 		{@code null} if not in use
	 */
	public static List<GarageItemModel> constructStatefulGarageItemList(@NonNull List<GarageItem> raw, @Nullable
			GarageItemAdapter referenceAdapter) {
		
		// Output order follows raw, whatever order the reference adapter held.
		List<GarageItemModel> state = new ArrayList<>();
		
		for (GarageItem source : raw) {
			
			boolean found = false;
			
			if (referenceAdapter != null) {
				// Linear scan of the reference list for each raw item, so the cost grows with the
				// product of both list sizes.
				for (GarageItemModel test : referenceAdapter.itemList) {
					if (ObjectsCompat.equals(test.model.getUuid(), source.getUuid())) {
						// The reused wrapper keeps its own earlier GarageItem in model; source is
						// not stored into it, only its UUID is used to find the match.
						state.add(test);
						found = true;
						// Stops at the first wrapper with this UUID, so each raw item yields
						// exactly one entry.
						break;
					}
				}
			}
			
			// New wrappers start with both context flags false and no hint.
			if (!found) {
				state.add(new GarageItemModel(source));
			}
		}
		
		return state;
	}
	
	
	/**
	 * Constructs a list of stateful daily task items around a list of stateless daily task
	 * items, reusing matching items in a reference adapter to preserve their internal state.
	 *
	 * @param raw
	 * 		the list of stateless items
	 * @param referenceAdapter
	 * 		an optional reference adapter to reuse previously stateful items from, pass
	 * 		{@code null} if not in use
	 */
	public static List<DailyTaskModel> constructStatefulDailyTaskList(@NonNull List<DailyTask> raw, @Nullable
			GarageItemAdapter referenceAdapter) {
		
		List<DailyTaskModel> state = new ArrayList<>();
		
		for (DailyTask source : raw) {
			
			boolean found = false;
			
			if (referenceAdapter != null) {
				// Matching is by the numeric task id, and the scan does not stop at a hit, so
				// every reference wrapper carrying this id is appended.
				for (DailyTaskModel test : referenceAdapter.taskList) {
					if (test.model.id == source.id) {
						state.add(test);
						found = true;
					}
				}
			}
			
			if (!found) {
				state.add(new DailyTaskModel(source));
			}
		}
		
		return state;
	}
	
	
	/**
	 * Constructs a GarageItemAdapter around two lists of stateful models, the garage item list
	 * and the daily task list. Tasks are displayed ahead of the garage items.
	 *
	 * @param garageID
	 * 		the id of the garage the items and tasks will be belonging to
	 * @param itemList
	 * 		the list of GarageItemModel objects to drive the adapter and item views, must not be
	 * 		null but can be empty
	 * @param taskList
	 * 		the list of DailyTaskModel objects to drive the adapter and task views, must not be
	 * 		null but can be empty
	 */
	public GarageItemAdapter(int garageID, List<GarageItemModel> itemList, List<DailyTaskModel>
			taskList, GarageThumbnailListener listener) {
		// The lists are stored as given; the caller keeps sharing them with this adapter.
		this.garageID = garageID;
		this.itemList = itemList;
		this.taskList = taskList;
		this.mListener = listener;
		
		// Stable ids make RecyclerView rely on getItemId, which must therefore stay unique across
		// both tasks and capture items.
		setHasStableIds(true);
	}
	
	
	/*
	 * Returns a reference to the internal stateful GarageItem list the adapter belongs to.
	 */
	public List<GarageItemModel> getInternalGarageItemList() {
		// The returned list is the live backing list, so structural edits to it must be paired
		// with a notify call on this adapter.
		return itemList;
	}
	
	
	/*
	 * Returns a reference to the internal stateful DailyTask list the adapter belongs to.
	 */
	public List<DailyTaskModel> getInternalDailyTaskList() {
		return taskList;
	}
	
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view;
		
		if (viewType == TYPE_CAPTURE) {
			
			view = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.garage_large_thumbnail, parent, false);
			
			// The cast requires the root of garage_large_thumbnail to be a ViewGroup.
			CaptureViewHolder holder = new CaptureViewHolder((ViewGroup) view);
			
			
			// The listener is attached once per holder, so it looks up the model at click time
			// instead of capturing whatever was bound when the holder was created.
			holder.itemView.setOnClickListener(v -> {
				if (mListener != null) {
					GarageItemModel target = holder.getStatefulModel();
					// getStatefulModel returns null while the holder has no adapter position, for
					// instance during a pending removal, and the click is dropped.
					if (target != null) {
						mListener.onGarageItemPressed(garageID, holder, target);
					}
				}
			});
			
			// The fade overlay is drawn in its own hardware layer whose paint uses MULTIPLY, so
			// when the layer is composited it darkens the thumbnail under it rather than covering
			// it.
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			holder.fadeView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
			
			return holder;
		}
		else {
			
			view = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.garage_large_task, parent, false);
			
			TaskViewHolder holder = new TaskViewHolder((ViewGroup) view);
			
			
			holder.itemView.setOnClickListener(v -> {
				if (mListener != null) {
					// The task is looked up in DailyTaskState by the id stored at bind, not read
					// from taskList, and a click is ignored if that state no longer knows the id.
					DailyTask target = DailyTaskState.getInstance().getTaskById(holder.taskId);
					if (target != null) {
						mListener.onDailyTaskPressed(garageID, target);
					}
				}
			});
			
			return holder;
		}
	}
	
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof CaptureViewHolder) {
			
			CaptureViewHolder captureHolder = (CaptureViewHolder) holder;
			// Item positions are offset by the task count: with 3 tasks, position 5 reads itemList
			// index 2.
			GarageItemModel itemModel = itemList.get(position - taskList.size());
			GarageItem item = itemModel.model;
			
			// Reassigned on every bind so a holder that moved between adapters maps positions
			// through the lists of the adapter that bound it last.
			captureHolder.adapterRef = this;
			
			
			// Set the UUID and register the holder if it has changed since the last binding (or
			// if this is the first binding).
			if (captureHolder.uuid != item.getUuid()) {
				// The item view carries the current UUID as its tag.
				captureHolder.itemView.setTag(item.getUuid());
				captureHolder.uuid = item.getUuid();
				
				// Registration lets GarageState reach this holder through onModelInvalidated when
				// the item changes.
				GarageState.getInstance().registerHolder(captureHolder.uuid, captureHolder);
			}
			
			// Runs before the alpha handling below, because for non-idle action states it sets
			// alphaContainer to 0.6 and that value is meant to survive this bind.
			captureHolder.displayActionState(item.getActionState(), item.getCaptureState(),
					item.isLocked(), item.isUnclaimedReward(), item.isInPaddock());
			
			// Only today's race day decides whether the pink slip icon shows.
			captureHolder.displayVersusState(
					item.isVersusExchanged(RaceDay.Name.TODAY),
					item.isVersusExchangedLost(RaceDay.Name.TODAY));
			
			
			// Unclaimed reward items show the reward task's image with the task overlay and hide
			// the captured information. Other items display the captured information as normal.
			if (item.isUnclaimedReward()) {
				DailyTask reward =
						DailyTaskState.getInstance().getTaskById(item.getRewardTaskId());
				
				// If the reward task is unknown to DailyTaskState, the item's own captured image
				// is shown instead, while the task overlay layout below still applies.
				if (reward != null) {
					captureHolder.loadImageFrom(reward);
				}
				else {
					captureHolder.loadImageFrom(item);
				}
				
				captureHolder.borderView.setVisibility(View.GONE);
				captureHolder.makeView.setVisibility(View.GONE);
				captureHolder.modelView.setVisibility(View.GONE);
				captureHolder.valueView.setVisibility(View.GONE);
				
				captureHolder.taskOverlayView.setVisibility(View.VISIBLE);
				captureHolder.sleeperView.setVisibility(View.GONE);
			}
			else {
				captureHolder.loadImageFrom(item);
				captureHolder.makeView.setText(item.getMake().name);
				
				if (item.isUnreadSleeper()) {
					captureHolder.sleeperView.setVisibility(View.VISIBLE);
					captureHolder.borderView.setVisibility(View.GONE);
				}
				else {
					captureHolder.sleeperView.setVisibility(View.GONE);
					captureHolder.borderView.setVisibility(View.VISIBLE);
				}
				
				captureHolder.makeView.setVisibility(View.VISIBLE);
				captureHolder.taskOverlayView.setVisibility(View.GONE);
				
				// A null or empty model name hides the model line and clears its text, so a
				// recycled view never shows the previous item's model.
				if (item.getModelName() != null && !item.getModelName().equals("")) {
					captureHolder.modelView.setText(item.getModelName());
					captureHolder.modelView.setVisibility(View.VISIBLE);
				}
				else {
					captureHolder.modelView.setVisibility(View.GONE);
					captureHolder.modelView.setText("");
				}
				
				// The value is formatted from its long value; while the item is context activated
				// it becomes INVISIBLE, keeping its space, instead of GONE.
				if (item.getValue() != null) {
					captureHolder.valueView.setText(
							ChopshopUtils.number_format(item.getValue().longValue()));
					captureHolder.valueView.setVisibility(itemModel.isContextActivated() ? View
							.INVISIBLE : View.VISIBLE);
				}
				else {
					captureHolder.valueView.setText("");
					captureHolder.valueView.setVisibility(View.GONE);
				}
			}
			
			// Items disabled in the current context are desaturated and dimmed.
			if (itemModel.isContextDisabled()) {
				// Color matrix that desaturates the whole item view layer.
				ColorMatrix matrix = new ColorMatrix();
				// Saturation 0 turns the colour matrix into a full greyscale conversion.
				matrix.setSaturation(0f);
				
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				
				// Setting the filter on a hardware layer greys the whole item view, children
				// included, in one pass.
				captureHolder.itemView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
				captureHolder.alphaContainer.setAlpha(0.6f);
			}
			else {
				// Clearing the layer type also removes the grey filter, so a holder that was
				// disabled for an earlier item shows in colour again.
				captureHolder.itemView.setLayerType(View.LAYER_TYPE_NONE, null);
				
				// Only idle items get full opacity back; for other action states
				// displayActionState has already set 0.6 earlier in this bind.
				if (item.getActionState() == ActionState.IDLE) {
					captureHolder.alphaContainer.setAlpha(1f);
				}
			}
			
			captureHolder.fadeView.setVisibility(
					itemModel.isContextActivated() ? View.VISIBLE : View.INVISIBLE);
			captureHolder.glowView.setVisibility(
					itemModel.isContextActivated() ? View.VISIBLE : View.INVISIBLE);
			// The spinner shows for any preload state other than IDLE.
			captureHolder.spinner.setVisibility(
					itemModel.getModel().getPreloadState() == PreloadState.IDLE ? View.GONE :
							View.VISIBLE);
			// Restores full alpha on the support views in case fadeOutSupportViews left them at 0
			// on this reused holder.
			captureHolder.resetSupportViews();
			
			// A null hint leaves the previous text in place; it is only shown while the item is
			// context activated.
			if (itemModel.contextActivatedHint != null) {
				captureHolder.activeHint.setText(itemModel.contextActivatedHint);
			}
			captureHolder.activeHint.setVisibility(
					itemModel.isContextActivated() ? View.VISIBLE : View.INVISIBLE);
		}
		else {
			
			TaskViewHolder taskHolder = (TaskViewHolder) holder;
			// Tasks come first, so the adapter position indexes taskList directly.
			DailyTaskModel taskModel = taskList.get(position);
			DailyTask task = taskModel.model;
			
			taskHolder.adapterRef = this;
			
			
			// The image reload and registration run only when the bound task id changes; recycling
			// resets taskId to 0, so a rebind after recycling normally loads again.
			if (taskHolder.taskId != task.id) {
				taskHolder.taskId = task.id;
				taskHolder.loadImageFrom(task);
				
				DailyTaskState.getInstance().registerHolder(taskHolder.taskId, taskHolder);
			}
			
			// Tasks disabled in the current context are desaturated and dimmed.
			if (taskModel.isContextDisabled()) {
				// Color matrix that desaturates the whole task view layer.
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0f);
				
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				
				taskHolder.itemView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
				taskHolder.alphaContainer.setAlpha(0.6f);
			}
			else {
				taskHolder.itemView.setLayerType(View.LAYER_TYPE_NONE, null);
				// Unlike capture items, tasks always return to full opacity when not disabled,
				// since they have no action state.
				taskHolder.alphaContainer.setAlpha(1f);
			}
		}
	}
	
	
	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		if (holder instanceof CaptureViewHolder) {
			CaptureViewHolder captureHolder = (CaptureViewHolder) holder;
			
			// Unregistering stops GarageState from invalidating a holder that is about to show a
			// different item.
			GarageState.getInstance().unregisterHolder(captureHolder.uuid, captureHolder);
			
			captureHolder.uuid = null;
			// Clearing imageRef makes the next loadImageFrom call treat any source as new and
			// start a fresh load.
			captureHolder.imageRef = null;
			// Clearing the Glide target cancels its pending request and releases the bitmap held
			// by the image view.
			Glide.with(captureHolder.itemView.getContext()).clear(captureHolder.imageView);
		}
		else if (holder instanceof TaskViewHolder) {
			TaskViewHolder taskHolder = (TaskViewHolder) holder;
			
			DailyTaskState.getInstance().unregisterHolder(taskHolder.taskId, taskHolder);
			
			// Zero marks the holder as unbound so the next bind's id check reloads and
			// re-registers.
			taskHolder.taskId = 0;
			Glide.with(taskHolder.itemView.getContext()).clear(taskHolder.imageView);
		}
	}
	
	
	/**
	 * Linear search by capture ID that notifies the adapter position, item index plus task count:
	 * with 2 tasks, a match at item index 4 notifies position 6. Nothing is notified when no item
	 * has the ID.
	 */
	public void notifyItemChangedForId(long captureID) {
		int index = 0;
		for (GarageItemModel model : itemList) {
			if (model.getModel().getCaptureID() == captureID) {
				notifyItemChanged(index + taskList.size());
				break;
			}
			index++;
		}
	}
	
	
	@Override
	public int getItemCount() {
		// Tasks and items share one position range, tasks first.
		return taskList.size() + itemList.size();
	}
	
	
	@Override
	public long getItemId(int position) {
		int taskSize = taskList.size();
		if (taskSize > 0) {
			if (position <= taskSize - 1) {
				// Task ids are negated to keep them apart from capture IDs: task 7 at position 0
				// yields -7.
				return -taskList.get(position).model.id;
			}
			else {
				// Shift into itemList space: with 2 tasks, position 4 reads item index 2 and
				// returns its capture ID.
				position -= taskSize;
			}
		}
		
		return itemList.get(position).model.getCaptureID();
	}
	
	
	@Override
	public int getItemViewType(int position) {
		int taskSize = taskList.size();
		// Positions below the task count are tasks; everything else, including every position when
		// there are no tasks, is a capture tile.
		if (taskSize > 0 && position < taskSize) {
			return TYPE_TASK;
		}
		return TYPE_CAPTURE;
	}
	
	
	/**
	 * Wraps a {@link GarageItem} with further stateful record for its display in the adapter.
	 */
	public static class GarageItemModel {
		
		/**
		 * Wrapped item; when the wrapper is reused by constructStatefulGarageItemList this stays
		 * the GarageItem it was first built with.
		 */
		protected GarageItem model;
		
		/**
		 * Flags read by onBindViewHolder; the setters below store them without notifying the
		 * adapter, so callers must trigger a rebind to show a change.
		 */
		protected boolean isContextActivated = false;
		protected boolean isContextDisabled = false;
		
		/**
		 * Text for the active hint view, applied on bind only when non-null.
		 */
		protected String contextActivatedHint;
		
		GarageItemModel(GarageItem model) {
			this.model = model;
		}
		
		public GarageItem getModel() {
			return model;
		}
		
		public boolean isContextActivated() {
			return isContextActivated;
		}
		
		public boolean isContextDisabled() {
			return isContextDisabled;
		}
		
		/**
		 * The flag and hint are set together, so passing a null hint keeps whatever text the hint
		 * view already shows.
		 */
		public void setContextActivated(boolean isContextActivated, String contextActivatedHint) {
			this.isContextActivated = isContextActivated;
			this.contextActivatedHint = contextActivatedHint;
		}
		
		public void setContextDisabled(boolean isContextDisabled) {
			this.isContextDisabled = isContextDisabled;
		}
	}
	
	
	/**
	 * Wraps a {@link DailyTask} with further stateful record for its display in the adapter.
	 */
	public static class DailyTaskModel {
		
		/**
		 * Wrapped task; its id drives matching in constructStatefulDailyTaskList and image reloads
		 * in the holders.
		 */
		protected DailyTask model;
		
		protected boolean isContextActivated = false;
		/**
		 * onBindViewHolder reads this flag for tasks to grey and dim the tile.
		 */
		protected boolean isContextDisabled = false;
		
		protected String contextActivatedHint;
		
		DailyTaskModel(DailyTask model) {
			this.model = model;
		}
		
		public DailyTask getModel() {
			return model;
		}
		
		public boolean isContextActivated() {
			return isContextActivated;
		}
		
		public boolean isContextDisabled() {
			return isContextDisabled;
		}
		
		public void setContextActivated(boolean isContextActivated, String contextActivatedHint) {
			this.isContextActivated = isContextActivated;
			this.contextActivatedHint = contextActivatedHint;
		}
		
		public void setContextDisabled(boolean isContextDisabled) {
			this.isContextDisabled = isContextDisabled;
		}
	}
	
	
	/**
	 * Adapts an XML representation of a garage item to display a loaded image against cast
	 * views such as
	 * text views.
	 */
	public static class CaptureViewHolder extends RecyclerView.ViewHolder
			implements GarageThumbnailContract, GarageState.GarageItemHolder {
		
		/**
		 * Adapter whose lists this holder indexes; set on every bind and by moveToAdapter.
		 */
		private GarageItemAdapter adapterRef;
		
		/**
		 * Identity of the image currently requested: a UUID for a capture or a boxed task id for a
		 * reward, used to skip reloading the same source on rebind. Null after recycling.
		 */
		private Object imageRef;
		
		private UUID uuid;
		
		/**
		 * Latest capture image task; a newer load cancels it so an older result cannot land on a
		 * rebound holder.
		 */
		private AsyncImageLoader imageLoader;
		
		
		private ViewGroup alphaContainer;
		
		private ImageView imageView;
		
		private TextView originIcon;
		
		private TextView actionIcon;
		
		private TextView extraIcon;
		
		private ImageView imageIcon;
		
		protected TextView makeView;
		
		protected TextView modelView;
		
		protected TextView valueView;
		
		protected TextView activeHint;
		
		private View glossView;
		
		protected View fadeView;
		
		protected View glowView;
		
		private TextView sizeView;
		
		protected View borderView;
		
		protected View sleeperView;
		
		protected ProgressBar spinner;
		
		protected View taskOverlayView;
		
		
		private CaptureState captureState;
		
		
		CaptureViewHolder(ViewGroup root) {
			super(root);
			
			alphaContainer = root.findViewById(R.id.garageThumbnailAlphaContainer);
			imageView = root.findViewById(R.id.garageThumbnailImage);
			originIcon = root.findViewById(R.id.garageThumbnailDebugGem);
			actionIcon = root.findViewById(R.id.garageThumbnailQueueGem);
			extraIcon = root.findViewById(R.id.garageThumbnailAdditionalGem);
			imageIcon = root.findViewById(R.id.garageThumbnailImageIcon);
			makeView = root.findViewById(R.id.garageThumbnailMake);
			modelView = root.findViewById(R.id.garageThumbnailModel);
			valueView = root.findViewById(R.id.garageThumbnailValue);
			activeHint = root.findViewById(R.id.garageThumbnailActiveHint);
			glossView = root.findViewById(R.id.garageThumbnailGloss);
			fadeView = root.findViewById(R.id.garageThumbnailFade);
			glowView = root.findViewById(R.id.garageThumbnailGlow);
			sizeView = root.findViewById(R.id.garageThumbnailDebugSize);
			borderView = root.findViewById(R.id.garageThumbnailBorder);
			sleeperView = root.findViewById(R.id.garageThumbnailBorderSleeper);
			spinner = root.findViewById(R.id.garageThumbnailSpinner);
			taskOverlayView = root.findViewById(R.id.garageThumbnailTaskOverlay);
			
			// Tints the spinner's indeterminate drawable grey with SRC_IN, which keeps the
			// drawable's shape and replaces its colour.
			spinner.getIndeterminateDrawable()
					.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		}
		
		
		private void loadImageFrom(GarageItem source) {
			UUID sourceID = source.getUuid();
			// A load starts only when the UUID differs from imageRef, so rebinding the same item
			// keeps the image already shown.
			if (sourceID != imageRef) {
				imageRef = sourceID;
				
				if (imageLoader != null) {
					// cancel(false) does not interrupt a running fetch, but the AsyncTask then
					// calls onCancelled instead of onPostExecute, so the old result is never
					// drawn.
					imageLoader.cancel(false);
				}
				
				imageLoader = new AsyncImageLoader();
				imageLoader.setTargetViewHolder(this);
				// The thread pool executor lets several thumbnails fetch in parallel rather than
				// queueing on the serial default.
				imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
			}
		}
		
		
		private void loadImageFrom(DailyTask source) {
			Integer sourceID = source.id;
			// The id is boxed so equals can compare it with imageRef, which may hold a UUID from a
			// capture load; that comparison is simply unequal and a load starts.
			if (!sourceID.equals(imageRef)) {
				imageRef = sourceID;
				
				// Cancel any pending capture image load so it can't replace the task image.
				if (imageLoader != null) {
					imageLoader.cancel(false);
					imageLoader = null;
				}
				
				// Display reward based on the type:
				// - Capture: use the task's image path.
				// - Part: use part image from drawables.
				if (source.rewardType == DailyTask.RewardType.CAPTURE) {
					// The image path is requested for a 132dp size converted to pixels for this
					// device.
					String exampleImagePath = source.getImagePath(
							(int) DimensionHelper.dpToPx(itemView.getContext(),
									132f));
					
					// Corners are rounded by 3dp, and disallowHardwareConfig keeps decoded bitmaps
					// in a software config.
					RequestOptions requestOptions =
							new RequestOptions().disallowHardwareConfig().transform(
									new RoundedCornersTransformation(
											(int) DimensionHelper.dpToPx(
													itemView.getContext(),
													3f),
											0));
					
					Glide.with(itemView.getContext()).load(exampleImagePath).apply(requestOptions)
							.into(imageView);
				}
				else if (source.rewardType == DailyTask.RewardType.PART) {
					RequestOptions requestOptions =
							new RequestOptions().disallowHardwareConfig().transform(
									new RoundedCornersTransformation(
											(int) DimensionHelper.dpToPx(
													itemView.getContext(),
													3f),
											0));
					
					// Part rewards load a drawable resource id rather than a file path, with the
					// same rounding.
					Glide.with(itemView.getContext()).load(source.getImageResourceId(true))
							.apply(requestOptions).into(imageView);
				}
			}
		}
		
		
		/**
		 * Maps the adapter position back to itemList by removing the task offset, and returns null
		 * when the holder has no position.
		 */
		public GarageItemModel getStatefulModel() {
			int position = getAdapterPosition();
			if (position != RecyclerView.NO_POSITION) {
				int itemPosition = position - adapterRef.taskList.size();
				return adapterRef.itemList.get(itemPosition);
			}
			return null;
		}
		
		
		/**
		 * Repoints the holder at another adapter so later position lookups and invalidations go
		 * through that adapter's lists.
		 */
		public void moveToAdapter(GarageItemAdapter adapter) {
			this.adapterRef = adapter;
		}
		
		
		/*
		 * Sets the origin gem color based on the provided image's origin.
		 * Helper for development.
		 */
		private void displayImageDebug(CSImage image) {
			
			int originColor;
			
			// Colours the origin gem by where the image came from; any origin not listed here gets
			// white.
			switch (image.mediaOrigin) {
				case PLACEHOLDER: {
					originColor = R.color.colorRed;
				}
				break;
				case PROCESSED_TEMPORARY: {
					originColor = R.color.colorLightBlue;
				}
				break;
				case PROCESSED: {
					originColor = R.color.colorBlue;
				}
				break;
				case REMOTE: {
					originColor = R.color.colorOrange;
				}
				break;
				case GALLERY: {
					originColor = R.color.colorPurple;
				}
				break;
				
				default: {
					originColor = R.color.colorWhite;
				}
				break;
			}
			originIcon.setTextColor(ContextCompat.getColor(originIcon.getContext(), originColor));
		}
		
		
		private void displayVersusState(boolean exchange, boolean lost) {
			// An exchanged item shows the pink slip icon, reversed when lost; otherwise the icon
			// is removed from layout.
			if (exchange) {
				imageIcon.setImageResource(
						lost ? R.drawable.pink_slip_reverse_large : R.drawable.pink_slip_large);
				imageIcon.setVisibility(View.VISIBLE);
			}
			else {
				imageIcon.setVisibility(View.GONE);
			}
		}
		
		
		private void displayActionState(ActionState actionState, CaptureState captureState,
										boolean isLocked, boolean isUnclaimedReward,
										boolean isInPaddock) {
			// Kept on the holder; it is assigned here and not read elsewhere in this class.
			this.captureState = captureState;
			
			// Priced items show a lock gem when locked, otherwise a flag gem when in the
			// paddock.
			if (captureState == CaptureState.CAPTURED_PRICED && isLocked) {
				extraIcon.setText("{fa-lock}");
			}
			else if (captureState == CaptureState.CAPTURED_PRICED && isInPaddock) {
				extraIcon.setText("{fa-flag}");
			}
			else {
				extraIcon.setText("");
			}
			
			// For idle items, the action gem reflects the capture pipeline stage, shown as
			// icon-font tokens that the TextView renders.
			if (actionState == ActionState.IDLE) {
				switch (captureState) {
					case NEW: {
						actionIcon.setText("{fa-asterisk}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
					case PROCESSING: {
						actionIcon.setText("{fa-cog spin}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
					case PROCESSED: {
						actionIcon.setText("{fa-cloud-upload}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
					case UPLOADING: {
						actionIcon.setText("{fa-cog spin}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
					case UPLOADED: {
						actionIcon.setText("{fa-check}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
					case UNRECOVERABLE_ERROR: {
						actionIcon.setText("{fa-times}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
					case CAPTURED_UNPRICED: {
						actionIcon.setText("{fa-clock-o}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
					case CAPTURED_HIDDEN: {
						actionIcon.setText("{fa-remove}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
					
					case CAPTURED_PRICED: {
						if (isUnclaimedReward) {
							actionIcon.setText("{fa-exclamation-circle}");
							// A priced item with an unclaimed reward gets an exclamation gem in a
							// fixed opaque accent colour; otherwise the gem is blank.
							actionIcon.setTextColor(0xFFFFA600);
						}
						else {
							actionIcon.setText("");
							actionIcon.setTextColor(Color.WHITE);
						}
					}
					break;
				}
			}
			else {
				// Any non-idle action dims the tile; onBindViewHolder relies on this to keep
				// non-idle items at 0.6.
				alphaContainer.setAlpha(0.6f);
				switch (actionState) {
					// Selling, moving and removing share a spinning cog; other non-idle states
					// leave the action gem as it was.
					case SELLING:
					case MOVING:
					case REMOVING: {
						actionIcon.setText("{fa-cog spin}");
						actionIcon.setTextColor(Color.WHITE);
					}
					break;
				}
			}
		}
		
		
		@Override
		public View getThumbnailView() {
			return imageView;
		}
		
		
		@Override
		public GarageItem getModel() {
			// Resolves through the current adapter position, so the answer follows the list
			// contents rather than the last bind.
			return getStatefulModel().getModel();
		}
		
		
		@Override
		public void showSpinner() {
			spinner.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		public void hideSpinner() {
			spinner.setVisibility(View.GONE);
		}
		
		
		private void resetSupportViews() {
			// Alpha is reset only on API 21 and later, matching fadeOutSupportViews, which only
			// animates there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				glossView.setAlpha(1f);
				actionIcon.setAlpha(1f);
				extraIcon.setAlpha(1f);
				originIcon.setAlpha(1f);
				makeView.setAlpha(1f);
				valueView.setAlpha(1f);
				modelView.setAlpha(1f);
				sizeView.setAlpha(1f);
				imageIcon.setAlpha(1f);
			}
		}
		
		
		@Override
		public void fadeOutSupportViews(Runnable callback) {
			// The spinner is hidden at once, not faded with the other views.
			spinner.setVisibility(View.GONE);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				AnimatorSet animator = new AnimatorSet();
				ArrayList<Animator> animations = new ArrayList<>();
				
				// Nine overlay views fade from full to zero alpha together over 200 ms, leaving
				// only the image, fade, glow and hint layers.
				animations.add(ObjectAnimator.ofFloat(glossView, View.ALPHA, 1f, 0f));
				animations.add(ObjectAnimator.ofFloat(actionIcon, View.ALPHA, 1f, 0f));
				animations.add(ObjectAnimator.ofFloat(originIcon, View.ALPHA, 1f, 0f));
				animations.add(ObjectAnimator.ofFloat(extraIcon, View.ALPHA, 1f, 0f));
				animations.add(ObjectAnimator.ofFloat(makeView, View.ALPHA, 1f, 0f));
				animations.add(ObjectAnimator.ofFloat(valueView, View.ALPHA, 1f, 0f));
				animations.add(ObjectAnimator.ofFloat(modelView, View.ALPHA, 1f, 0f));
				animations.add(ObjectAnimator.ofFloat(sizeView, View.ALPHA, 1f, 0f));
				animations.add(ObjectAnimator.ofFloat(imageIcon, View.ALPHA, 1f, 0f));
				
				animator.setDuration(200);
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(final Animator animation) {
					}
					
					
					@Override
					public void onAnimationEnd(final Animator animation) {
						// The callback runs once the fade set ends; a null callback is skipped
						// here.
						if (callback != null) {
							callback.run();
						}
					}
					
					
					@Override
					public void onAnimationCancel(final Animator animation) {
					}
					
					
					@Override
					public void onAnimationRepeat(final Animator animation) {
					}
				});
				
				animator.playTogether(animations);
				animator.start();
			}
			else {
				// Below API 21 there is no animation and the callback runs immediately.
				callback.run();
			}
		}
		
		
		public void fadeInSupportViews() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The gloss view stands in for all nine support views: a non-zero alpha means they
				// are visible or already fading in, so no new animation starts.
				if (glossView.getAlpha() > 0f) {
					return;
				}
				
				AnimatorSet animator = new AnimatorSet();
				ArrayList<Animator> animations = new ArrayList<>();
				
				animations.add(ObjectAnimator.ofFloat(glossView, View.ALPHA, 0f, 1f));
				animations.add(ObjectAnimator.ofFloat(actionIcon, View.ALPHA, 0f, 1f));
				animations.add(ObjectAnimator.ofFloat(originIcon, View.ALPHA, 0f, 1f));
				animations.add(ObjectAnimator.ofFloat(extraIcon, View.ALPHA, 0f, 1f));
				animations.add(ObjectAnimator.ofFloat(makeView, View.ALPHA, 0f, 1f));
				animations.add(ObjectAnimator.ofFloat(valueView, View.ALPHA, 0f, 1f));
				animations.add(ObjectAnimator.ofFloat(modelView, View.ALPHA, 0f, 1f));
				animations.add(ObjectAnimator.ofFloat(sizeView, View.ALPHA, 0f, 1f));
				animations.add(ObjectAnimator.ofFloat(imageIcon, View.ALPHA, 0f, 1f));
				
				animator.setDuration(200);
				animator.playTogether(animations);
				animator.start();
			}
		}
		
		
		@Override
		public void onModelInvalidated() {
			// Posting to the item view defers the notify until the state callback has returned;
			// the position check drops it if the holder was detached in the meantime.
			itemView.post(() -> {
				if (getAdapterPosition() != RecyclerView.NO_POSITION) adapterRef.notifyItemChanged(getAdapterPosition());
			});
		}
		
		
		@Override
		public void onModelDestroyed() {
		}
		
	}
	
	
	/**
	 * Minimal holder for task tiles: it tracks only the bound task id and the views needed for the
	 * image and the disabled dimming.
	 */
	public static class TaskViewHolder extends RecyclerView.ViewHolder
			implements DailyTaskState.DailyTaskHolder {
		
		private GarageItemAdapter adapterRef;
		
		/**
		 * Zero means unbound; onBindViewHolder compares it with the task id to decide whether to
		 * reload and re-register.
		 */
		private int taskId;
		
		private ViewGroup alphaContainer;
		
		private ImageView imageView;
		
		
		TaskViewHolder(ViewGroup root) {
			super(root);
			
			alphaContainer = root.findViewById(R.id.garageThumbnailAlphaContainer);
			imageView = root.findViewById(R.id.garageThumbnailImage);
		}
		
		
		/**
		 * Same reward image sources as CaptureViewHolder's task loader, but loaded without corner
		 * rounding or a bitmap config option.
		 */
		private void loadImageFrom(DailyTask source) {
			
			if (source.rewardType == DailyTask.RewardType.CAPTURE) {
				String exampleImagePath = source.getImagePath(
						(int) DimensionHelper.dpToPx(itemView.getContext(),
								132f));
				
				Glide.with(itemView.getContext()).load(exampleImagePath).into(imageView);
			}
			else if (source.rewardType == DailyTask.RewardType.PART) {
				Glide.with(itemView.getContext()).load(source.getImageResourceId(true))
						.into(imageView);
			}
		}
		
		
		@Override
		public void onModelInvalidated() {
			// Defers the rebind through the view's message queue and skips it when the holder no
			// longer has an adapter position.
			itemView.post(() -> {
				if (getAdapterPosition() != RecyclerView.NO_POSITION) adapterRef.notifyItemChanged(getAdapterPosition());
			});
		}
		
	}
	
	
	/**
	 * One-shot loader for one capture holder: the CSImage lookup runs on a background thread and
	 * the Glide request is issued on the UI thread in onPostExecute.
	 */
	private static class AsyncImageLoader extends AsyncTask<GarageItem, Void, CSImage> {
		
		private CaptureViewHolder viewHolder;
		
		
		void setTargetViewHolder(CaptureViewHolder holder) {
			this.viewHolder = holder;
		}
		
		
		@Override
		protected CSImage doInBackground(GarageItem... args) {
			// Returns early if cancellation arrived before the background work began.
			if (isCancelled()) {
				return null;
			}
			
			GarageItem target = args[0];
			
			// Fetches the large-thumbnail image for the item's owner and UUID, using the holder's
			// context.
			return ImageProvider.getImage(viewHolder.itemView.getContext(), target.getOwner(),
					target.getUuid(), ImageProvider.MediaScale.THUMBNAIL_LARGE,
					true);
		}
		
		
		@Override
		protected void onCancelled() {
			// Runs on the UI thread in place of onPostExecute after cancel, dropping the holder
			// reference.
			viewHolder = null;
		}
		
		
		@Override
		protected void onPostExecute(CSImage image) {
			// Second check in case cancel raced with the end of the background work.
			if (isCancelled()) {
				viewHolder = null;
				return;
			}
			
			if (image != null) {
				// The cast requires the item view's context to be a FragmentActivity; the validity
				// check then guards the Glide call against an unusable activity.
				FragmentActivity context = ((FragmentActivity) viewHolder.itemView.getContext());
				
				if (ChopshopUtils.validGlideActivityContext(context)) {
					
					RequestOptions requestOptions =
							new RequestOptions().disallowHardwareConfig().transform(
									new RoundedCornersTransformation(
											(int) DimensionHelper.dpToPx(
													context,
													3f),
											0));
					
					// Loads the resolved media file with the same 3dp rounding used for task
					// images.
					Glide.with(context).load(new File(image.mediaPath)).apply(requestOptions)
							.into(viewHolder.imageView);
					
					// Colours the origin gem by the origin of the image that was actually
					// returned.
					viewHolder.displayImageDebug(image);
				}
			}
			
			// The holder reference is dropped once the result is handed over, so a finished loader
			// no longer points at the holder's views.
			viewHolder = null;
		}
		
	}
	
	
}
