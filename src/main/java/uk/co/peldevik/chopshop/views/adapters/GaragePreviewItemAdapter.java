/*
 * Drives a RecyclerView row of garage thumbnails in which daily tasks come first and garage
 * captures follow, so every capture position is offset by the task count. Capture holders register
 * with GarageState under their item's UUID so model changes reach onModelInvalidated, which
 * re-notifies the adapter; they unregister when recycled. Capture thumbnails are read from storage
 * by an AsyncTask and then shown with Glide, while task images load through Glide straight away.
 * Clicks go to an optional GaragePreviewListener together with the garage ID.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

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
import uk.co.peldevik.chopshop.views.events.GaragePreviewListener;

public class GaragePreviewItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static int TYPE_CAPTURE = 0;
    private static int TYPE_TASK = 1;

    /**
     * Passed to the listener on every click so it knows which garage the row belongs to.
     */
    private int garageID;
    private List<DailyTask> taskList;
    private List<GarageItem> itemList;
    private GaragePreviewListener mListener;

    /**
     * Both lists are kept as given, not copied; stable IDs let RecyclerView match holders to items
     * across changes through getItemId.
     */
    public GaragePreviewItemAdapter(int id, List<GarageItem> items, List<DailyTask> tasks, GaragePreviewListener listener) {
        garageID = id;
        itemList = items;
        taskList = tasks;
        mListener = listener;

        setHasStableIds(true);
    }

    public int getGarageID() {
        return garageID;
    }

    /**
     * The click handlers read mListener at click time, so a new listener also applies to holders
     * created earlier; null silences clicks.
     */
    public void setListener(GaragePreviewListener listener) {
        this.mListener = listener;
    }

    /**
     * Finds the capture with the given ID and notifies its adapter position; e.g. with 2 tasks,
     * the capture at itemList index 3 is position 5. Nothing happens if no capture matches.
     */
    public void notifyItemChangedForId(long id) {
        int i = 0;
        for (GarageItem item : itemList) {
            if (item.getCaptureID() == id) {
                // captures come after the tasks in the adapter
                notifyItemChanged(i + taskList.size());
                break;
            }
            i++;
        }
    }

    @Override
    public int getItemCount() {
        return taskList.size() + itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Task rows return their ID negated, which keeps them apart from capture IDs as long as
        // both are positive; e.g. with 3 tasks, position 1 gives minus the ID of task 1 and
        // position 4 gives the capture ID at itemList index 1.
        int taskCount = taskList.size();
        if (taskCount > 0) {
            if (position <= taskCount - 1) {
                return -taskList.get(position).id;
            }
            position -= taskCount;
        }

        return itemList.get(position).getCaptureID();
    }

    @Override
    public int getItemViewType(int position) {
        int taskCount = taskList.size();
        // Positions below the task count are task rows; every other position is a capture.
        if (taskCount > 0 && position < taskCount) {
            return TYPE_TASK;
        } else {
            return TYPE_CAPTURE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAPTURE) {
            RelativeLayout wrapper = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.garage_preview_thumbnail, parent, false);
            CaptureViewHolder holder = new CaptureViewHolder(wrapper);
            // The holder itself goes to the listener rather than a position, so the listener can
            // read the current model through getModel.
            wrapper.setOnClickListener(( view) -> {
                if (mListener != null) {
                    mListener.onGarageItemPressed(garageID, holder);
                }
            });
            return holder;
        } else {
            RelativeLayout wrapper = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.garage_preview_task, parent, false);
            TaskViewHolder holder = new TaskViewHolder(wrapper);
            wrapper.setOnClickListener(( view) -> {
                if (mListener != null) {
                    // The task is looked up again by ID at click time, so a task that
                    // DailyTaskState no longer knows gives no callback.
                    DailyTask task = DailyTaskState.getInstance().getTaskById(holder.taskId);
                    if (task != null) {
                        mListener.onDailyTaskPressed(garageID, task);
                    }
                }
            });
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CaptureViewHolder) {
            CaptureViewHolder captureHolder = (CaptureViewHolder) holder;
            // Subtracting the task count turns the adapter position into an itemList index.
            GarageItem item = itemList.get(position - taskList.size());

            // Keeps the holder's back reference current so getModel and onModelInvalidated use
            // this adapter's lists.
            captureHolder.moveToAdapter(this);

            // register this holder for the new item if the item has changed targets
            if (captureHolder.uuid != item.getUuid()) {
                captureHolder.itemView.setTag(item.getUuid());

                captureHolder.uuid = item.getUuid();
                GarageState.getInstance().registerHolder(captureHolder.uuid, captureHolder);
            }

            // A capture awarded by a task and still unread shows the task overlay and the task's
            // image; if the task is not found, the capture's own image is used instead.
            if (item.getRewardTaskId() != 0 && item.isUnread()) {
                captureHolder.glossView.setVisibility(View.GONE);
                captureHolder.borderView.setVisibility(View.GONE);
                captureHolder.taskView.setVisibility(View.VISIBLE);
                captureHolder.sleeperView.setVisibility(View.GONE);

                DailyTask task = DailyTaskState.getInstance().getTaskById(item.getRewardTaskId());
                captureHolder.taskId = item.getRewardTaskId();
                if (task != null) {
                    captureHolder.loadImageFrom(task);
                } else {
                    captureHolder.loadImageFrom(item);
                }
            } else if (item.isUnreadSleeper()) {
                captureHolder.taskView.setVisibility(View.GONE);
                captureHolder.glossView.setVisibility(View.VISIBLE);
                captureHolder.borderView.setVisibility(View.GONE);
                captureHolder.sleeperView.setVisibility(View.VISIBLE);

                captureHolder.taskId = 0;
                captureHolder.loadImageFrom(item);
            } else {
                captureHolder.taskView.setVisibility(View.GONE);
                captureHolder.glossView.setVisibility(View.VISIBLE);
                captureHolder.borderView.setVisibility(View.VISIBLE);
                captureHolder.sleeperView.setVisibility(View.GONE);

                // taskId is reset to 0 so the holder no longer refers to a reward task.
                captureHolder.taskId = 0;
                captureHolder.loadImageFrom(item);
            }

            // Alphas are restored first because fadeOutSupportViews may have left the overlays at
            // 0 while this holder showed an earlier item.
            captureHolder.resetSupportViews();
            // The spinner shows while the preload state is anything other than IDLE.
            captureHolder.spinner.setVisibility(item.getPreloadState() != PreloadState.IDLE ? View.VISIBLE : View.GONE);
            captureHolder.displayActionState(item.getActionState(), item.getCaptureState(), item.isUnread(), item.isLocked(), item.isInPaddock());
            // Versus status is read for today's race day only.
            captureHolder.displayVersusState(
                    item.isVersusExchanged(RaceDay.Name.TODAY),
                    item.isVersusExchangedLost(RaceDay.Name.TODAY)
            );
        } else if (holder instanceof TaskViewHolder) {
            TaskViewHolder taskHolder = (TaskViewHolder) holder;
            DailyTask task = taskList.get(position);

            // The image is reloaded only when the holder now shows a different task;
            // onViewRecycled sets taskId to 0 so the next bind always reloads.
            if (taskHolder.taskId != task.id) {
                taskHolder.taskId = task.id;
                taskHolder.loadImageFrom(task);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof CaptureViewHolder) {
            CaptureViewHolder captureHolder = (CaptureViewHolder) holder;
            // Unregistering stops GarageState from calling back into a holder that is about to
            // show another item.
            GarageState.getInstance().unregisterHolder(captureHolder.uuid, captureHolder);

            captureHolder.uuid = null;
            // Clearing uuid and imageReference makes the next bind register again and reload, and
            // the Glide clear drops any request for the old image.
            captureHolder.imageReference = null;
            Glide.with(captureHolder.itemView.getContext()).clear(captureHolder.imageView);
        } else if (holder instanceof TaskViewHolder) {
            TaskViewHolder taskHolder = (TaskViewHolder) holder;
            taskHolder.taskId = 0;
            Glide.with(taskHolder.itemView.getContext()).clear(taskHolder.imageView);
        }
    }

    public static class CaptureViewHolder extends RecyclerView.ViewHolder implements GarageThumbnailContract, GarageState.GarageItemHolder {

        /**
         * uuid is the key this holder is registered under, taskId the reward task shown (0 when
         * none), and imageReference the UUID or task ID whose image is loaded or loading.
         */
        private UUID uuid;
        private int taskId;
        private Object imageReference;
        private GaragePreviewItemAdapter adapterRef;
        private CaptureState captureState;
        /**
         * Loader for the current capture image, kept so it can be cancelled when a newer image is
         * requested.
         */
        private AsyncCaptureImageLoader imageLoader;

        // View Holding

        private ImageView imageView;
        private TextView originIcon;
        private IconTextView actionIcon;
        private View borderView;
        private View taskView;
        private View sleeperView;
        private View glossView;
        private TextView sizeView;
        private ProgressBar spinner;
        private ImageView versusIcon;

        CaptureViewHolder(ViewGroup wrapper) {
            super(wrapper);

            imageView = itemView.findViewById(R.id.garageThumbnailImage);
            originIcon = itemView.findViewById(R.id.garageThumbnailDebugGem);
            actionIcon = itemView.findViewById(R.id.garageThumbnailQueueGem);
            borderView = itemView.findViewById(R.id.garageThumbnailBorder);
            taskView = itemView.findViewById(R.id.garageThumbnailTaskOverlay);
            sleeperView = itemView.findViewById(R.id.garageThumbnailBorderSleeper);
            glossView = itemView.findViewById(R.id.garageThumbnailGloss);
            sizeView = itemView.findViewById(R.id.garageThumbnailDebugSize);
            spinner = itemView.findViewById(R.id.garageThumbnailSpinner);
            versusIcon = itemView.findViewById(R.id.garageThumbnailImageIcon);

            // Tints the indeterminate spinner gray; SRC_IN keeps the drawable's shape and replaces
            // its colour.
            spinner.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }

        private void loadImageFrom(GarageItem item) {
            Object newImageReference = item.getUuid();

            // Compared by reference; the same reference means this image is already loaded or
            // loading, so nothing new is started.
            if (imageReference != newImageReference) {
                try {
                    imageReference = newImageReference;

                    // The previous loader is cancelled so its late result cannot overwrite the new
                    // image; cancel(false) lets a running background step finish, but
                    // onPostExecute is then skipped in favour of onCancelled.
                    if (imageLoader != null) imageLoader.cancel(false);
                    imageLoader = new AsyncCaptureImageLoader();
                    imageLoader.setTargetViewHolder(this);
                    // THREAD_POOL_EXECUTOR runs loads in parallel rather than on AsyncTask's
                    // default serial executor.
                    imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
                } catch (RejectedExecutionException e) {
                    // If the pool refuses the task, the reference is cleared so the next bind
                    // tries again.
                    imageReference = null;
                }
            }
        }

        private void loadImageFrom(DailyTask item) {
            Object newImageReference = item.id;

            // Same skip rule as the capture overload, keyed on the task ID.
            if (imageReference != newImageReference) {
                imageReference = newImageReference;

                // Any capture loader in flight is cancelled and dropped so it cannot replace the
                // task image when it finishes.
                if (imageLoader != null) {
                    imageLoader.cancel(false);
                    imageLoader = null;
                }

                if (item.rewardType == DailyTask.RewardType.CAPTURE) {
                    // Requests a remote image sized to 51 dp, converted to pixels for this device.
                    Integer size = (int) DimensionHelper.dpToPx(itemView.getContext(), 51);
                    String url = item.getImagePath(size);
                    Glide.with(itemView.getContext()).load(url).into(imageView);
                } else if (item.rewardType == DailyTask.RewardType.PART) {
                    // Part rewards use a bundled drawable; any other reward type leaves the image
                    // view as it was.
                    Integer res = item.getImageResourceId(false);
                    Glide.with(itemView.getContext()).load(res).into(imageView);
                }
            }
        }

        /**
         * Colours the origin gem by the source of the image; origins not listed stay white.
         */
        private void displayImageDebug(CSImage image) {
            int color = R.color.colorWhite;
            switch (image.mediaOrigin) {
                case PLACEHOLDER:
                    color = R.color.colorRed;
                    break;
                case PROCESSED_TEMPORARY:
                    color = R.color.colorLightBlue;
                    break;
                case PROCESSED:
                    color = R.color.colorBlue;
                    break;
                case REMOTE:
                    color = R.color.colorOrange;
                    break;
                case GALLERY:
                    color = R.color.colorPurple;
                    break;
                default:
                    break;
            }

            originIcon.setTextColor(ContextCompat.getColor(originIcon.getContext(), color));
        }

        private void displayVersusState(boolean exchanged, boolean lost) {
            if (exchanged) {
                versusIcon.setImageResource(lost ? R.drawable.pink_slip_reverse_small : R.drawable.pink_slip_small);
                versusIcon.setVisibility(View.VISIBLE);
            } else {
                versusIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Idle items are fully opaque and show an icon for their capture state; items with a sell,
         * move or remove in progress are dimmed to 60% and show a spinning cog.
         */
        private void displayActionState(ActionState action, CaptureState state, boolean unread, boolean locked, boolean paddocked) {
            captureState = state;

            if (action == ActionState.IDLE) {
                itemView.setAlpha(1);
                switch (state) {
                    case NEW:
                        actionIcon.setText("{fa-asterisk}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case PROCESSING:
                        actionIcon.setText("{fa-cog spin}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case PROCESSED:
                        actionIcon.setText("{fa-cloud-upload}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case UPLOADING:
                        actionIcon.setText("{fa-cog spin}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case UPLOADED:
                        actionIcon.setText("{fa-check}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case UNRECOVERABLE_ERROR:
                        actionIcon.setText("{fa-times}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case CAPTURED_PRICED:
                        // Priced captures are checked in the order unread, locked, paddocked, so
                        // an unread locked item shows the orange exclamation; with none of these
                        // the icon text is cleared and its colour is left as it was.
                        if (unread) {
                            actionIcon.setText("{fa-exclamation-circle}");
                            actionIcon.setTextColor(0xffffa600);
                        } else if (locked) {
                            actionIcon.setText("{fa-lock}");
                            actionIcon.setTextColor(Color.WHITE);
                        } else if (paddocked) {
                            actionIcon.setText("{fa-flag}");
                            actionIcon.setTextColor(Color.WHITE);
                        } else {
                            actionIcon.setText("");
                        }
                        break;
                    case CAPTURED_UNPRICED:
                        actionIcon.setText("{fa-clock-o}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case CAPTURED_HIDDEN:
                        actionIcon.setText("{fa-remove}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
            } else {
                itemView.setAlpha(0.6f);

                switch (action) {
                    case SELLING:
                        actionIcon.setText("{fa-cog spin}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case MOVING:
                        actionIcon.setText("{fa-cog spin}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    case REMOVING:
                        actionIcon.setText("{fa-cog spin}");
                        actionIcon.setTextColor(Color.WHITE);
                        break;
                    default:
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
            // Maps the holder's current adapter position back to an itemList index through
            // adapterRef, which is set at bind; returns null when the holder has no position, e.g.
            // while it is being removed.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                position = position - adapterRef.taskList.size();
                return adapterRef.itemList.get(position);
            }

            return null;
        }

        public void moveToAdapter(GaragePreviewItemAdapter newAdapter) {
            adapterRef = newAdapter;
        }

        @Override
        public void fadeOutSupportViews(final Runnable callback) {
            spinner.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 21) {
                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> animationsList = new ArrayList<>();

                animationsList.add(ObjectAnimator.ofFloat(glossView, View.ALPHA, 1f, 0f));
                animationsList.add(ObjectAnimator.ofFloat(actionIcon, View.ALPHA, 1f, 0f));
                animationsList.add(ObjectAnimator.ofFloat(originIcon, View.ALPHA, 1f, 0f));
                animationsList.add(ObjectAnimator.ofFloat(sizeView, View.ALPHA, 1f, 0f));
                animationsList.add(ObjectAnimator.ofFloat(versusIcon, View.ALPHA, 1f, 0f));

                animatorSet.setDuration(200);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart( Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd( Animator animation) {
                        if (callback != null) callback.run();
                    }

                    @Override
                    public void onAnimationCancel( Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat( Animator animation) {
                    }
                });
                animatorSet.playTogether(animationsList);
                animatorSet.start();
            } else {
                callback.run();
            }
        }

        @Override
        public void showSpinner() {
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideSpinner() {
            spinner.setVisibility(View.GONE);
        }

        void resetSupportViews() {
            // Sets all overlay views back to full opacity at once, undoing fadeOutSupportViews
            // without animation.
            glossView.setAlpha(1.0f);
            actionIcon.setAlpha(1.0f);
            originIcon.setAlpha(1.0f);
            sizeView.setAlpha(1.0f);
            versusIcon.setAlpha(1.0f);
        }

        public void fadeInSupportViews() {
            if (Build.VERSION.SDK_INT >= 21) {
                // Gloss alpha stands in for all the overlays: above 0 they are taken as already
                // visible and no fade runs. Below API 21 the method does nothing.
                if (glossView.getAlpha() > 0.0f) return;

                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> animationsList = new ArrayList<>();

                animationsList.add(ObjectAnimator.ofFloat(glossView, View.ALPHA, 0f, 1f));
                animationsList.add(ObjectAnimator.ofFloat(actionIcon, View.ALPHA, 0f, 1f));
                animationsList.add(ObjectAnimator.ofFloat(originIcon, View.ALPHA, 0f, 1f));
                animationsList.add(ObjectAnimator.ofFloat(sizeView, View.ALPHA, 0f, 1f));
                animationsList.add(ObjectAnimator.ofFloat(versusIcon, View.ALPHA, 0f, 1f));

                animatorSet.setDuration(200);
                animatorSet.playTogether(animationsList);
                animatorSet.start();
            }
        }

        @Override
        public void onModelInvalidated() {
            // Posted to the item view's queue so the notify runs on the UI thread; the position is
            // read when the runnable runs, and nothing happens if the holder has lost its position
            // by then.
            itemView.post(() -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    adapterRef.notifyItemChanged(position);
                }
            });
        }

        @Override
        public void onModelDestroyed() {
        }
    }

    /**
     * Holder for a task thumbnail; taskId records the task shown so rebinding the same task skips
     * the image load.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {

        private int taskId;
        private ImageView imageView;

        TaskViewHolder(ViewGroup wrapper) {
            super(wrapper);

            imageView = itemView.findViewById(R.id.garageThumbnailImage);
        }

        private void loadImageFrom(DailyTask task) {
            // Capture rewards load a 51 dp remote image; every other reward type loads a drawable
            // resource.
            if (task.rewardType == DailyTask.RewardType.CAPTURE) {
                Integer size = (int) DimensionHelper.dpToPx(itemView.getContext(), 51);
                String url = task.getImagePath(size);
                Glide.with(itemView.getContext()).load(url).into(imageView);
            } else {
                Integer res = task.getImageResourceId(false);
                Glide.with(itemView.getContext()).load(res).into(imageView);
            }
        }
    }

    /**
     * Reads a capture thumbnail off the main thread and applies it to its holder on the main
     * thread; the holder reference is dropped when the task finishes or is cancelled.
     */
    private static class AsyncCaptureImageLoader extends AsyncTask<GarageItem, Void, CSImage> {

        private CaptureViewHolder viewHolder;

        void setTargetViewHolder(CaptureViewHolder target) {
            viewHolder = target;
        }

        @Override
        protected CSImage doInBackground(GarageItem... items) {
            // Returns early if cancelled before starting.
            if (isCancelled()) return null;

            GarageItem item = items[0];
            // Asks ImageProvider for the small thumbnail of this owner and UUID, using the
            // holder's context.
            return ImageProvider.getImage(viewHolder.itemView.getContext(), item.getOwner(), item.getUuid(), ImageProvider.MediaScale.THUMBNAIL_SMALL, true);
        }

        @Override
        protected void onCancelled() {
            viewHolder = null;
        }

        @Override
        protected void onPostExecute(CSImage image) {
            // A null image is ignored, leaving whatever the view already shows.
            if (!isCancelled() && image != null) {
                // The item view's context is cast to FragmentActivity, so the list must be
                // inflated from one; the Glide load is skipped when the activity fails
                // validGlideActivityContext.
                FragmentActivity context = (FragmentActivity) viewHolder.itemView.getContext();
                if (ChopshopUtils.validGlideActivityContext(context)) {
                    // Hardware bitmaps are disallowed, and corners are rounded with a 3 dp radius
                    // and zero margin.
                    RequestOptions options = new RequestOptions().disallowHardwareConfig()
                            .transform(new RoundedCornersTransformation((int) DimensionHelper.dpToPx(viewHolder.itemView.getContext(), 3), 0));

                    Glide.with(context)
                            .load(new File(image.mediaPath))
                            .apply(options)
                            .into(viewHolder.imageView);

                    // Also colours the origin gem for the loaded image's source.
                    viewHolder.displayImageDebug(image);
                }
            }

            viewHolder = null;
        }
    }
}
