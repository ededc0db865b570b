/*
 * Shows a scrolling list with one header row at position 0 and one thumbnail cell per
 * LogbookPhotoChoiceItem below it, so every adapter position is one more than its index in the
 * backing list. Tapping a cell hands its item to a listener that is held only weakly. Each photo
 * cell starts its own background task, which asks ImageProvider for a large thumbnail stored on
 * the device. Glide then draws that file, or loads the server copy from API_URL when the provider
 * returns nothing. A check mark appears on the cell whose uuid equals the uuid passed in as the
 * current image.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class LogbookPhotoChoiceAdapter extends RecyclerView.Adapter
{
	public static final int VIEW_TYPE_PHOTO = 1;
	public static final int VIEW_TYPE_HEADER = 2;


	public interface OnClickListener
	{
		void onPhotoChoiceClick(final LogbookPhotoChoiceItem item);
	}


	private final int playerId;

	private final UUID existingImageUuid;

	private final List<LogbookPhotoChoiceItem> data;

	/**
	 * Held weakly so the adapter does not keep the listener alive; getListener returns null once
	 * it has been collected or if none was given.
	 */
	private WeakReference<OnClickListener> listener;


	public LogbookPhotoChoiceAdapter(int playerId, UUID currentUuid, List<LogbookPhotoChoiceItem> data,
	                                 OnClickListener listener) {
		this.playerId = playerId;
		this.data = data;
		this.existingImageUuid = currentUuid;

		if (listener != null)
			this.listener = new WeakReference<>(listener);
	}


	protected OnClickListener getListener() {
		if (listener != null)
			return listener.get();
		return null;
	}


	/**
	 * Appends to the same list the constructor received, so the caller's list grows too; the range
	 * starts one past the old size because of the header, e.g. 10 held items plus 5 new fill
	 * indices 10 to 14, which are adapter positions 11 to 15.
	 */
	public void add(final List<LogbookPhotoChoiceItem> data) {
		final int pos = this.data.size();
		this.data.addAll(data);
		notifyItemRangeInserted(pos + 1, data.size());
	}


	// Position 0 is the header, so photo items are offset by one
	protected LogbookPhotoChoiceItem getPhotoChoiceAt(int position) {
		// Callers must pass a position of at least 1, since position 0 is the header and would
		// index -1.
		return data.get(position - 1);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			final View cell = inflater.inflate(R.layout.logbook_photo_choice_header, parent, false);

			return new HeaderViewHolder(cell);
		} else {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			final View cell = inflater.inflate(R.layout.logbook_photo_choice_cell, parent, false);

			final PhotoViewHolder holder = new PhotoViewHolder(cell);
			// Set once per holder at creation; the position is read at tap time, so a recycled
			// holder reports the item it currently shows.
			holder.itemView.setOnClickListener(v -> {
				final LogbookPhotoChoiceItem choice = getPhotoChoiceAt(holder.getAdapterPosition());
				if (choice != null) {
					final OnClickListener listener = getListener();
					if (listener != null)
						listener.onPhotoChoiceClick(choice);
				}
			});

			return holder;
		}
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof PhotoViewHolder) {
			final PhotoViewHolder vh = (PhotoViewHolder) holder;
			final LogbookPhotoChoiceItem choice = getPhotoChoiceAt(position);

			// Starts a new load only when the uuid object differs from the one this holder last
			// requested.
			vh.loadImage(playerId, choice.uuid);
			vh.checkmarkLabel.setVisibility(choice.uuid.equals(existingImageUuid) ? View.VISIBLE : View.GONE);
		} else if (holder instanceof HeaderViewHolder) {
			final HeaderViewHolder vh = (HeaderViewHolder) holder;

			// Position 0 is the only position getItemViewType maps to the header type.
			if (position == 0)
				vh.textView.setText("Choose a picture from your past captures");
		}
	}


	@Override
	public int getItemCount() {
		// The extra row is the header, so an empty list still shows one row.
		return data.size() + 1;
	}


	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VIEW_TYPE_HEADER;
		} else {
			return VIEW_TYPE_PHOTO;
		}
	}


	private static class HeaderViewHolder extends RecyclerView.ViewHolder {
		TextView textView;


		HeaderViewHolder(View itemView) {
			super(itemView);

			textView = itemView.findViewById(R.id.textView);
		}
	}


	private static class PhotoViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		ProgressBar loadingSpinner;
		IconTextView checkmarkLabel;

		/**
		 * The task in flight for this cell and the uuid it was last asked for, used to skip repeat
		 * loads and cancel stale ones.
		 */
		AsyncImageLoader imageLoader;
		UUID imageReference;


		PhotoViewHolder(View itemView) {
			super(itemView);

			imageView = itemView.findViewById(R.id.imageView);
			loadingSpinner = itemView.findViewById(R.id.loadingSpinner);
			checkmarkLabel = itemView.findViewById(R.id.checkmark);
		}


		private void loadImage(final int playerId, final UUID uuid) {
			// Compares references, not equals, so only the very same UUID object skips the reload.
			if (imageReference == uuid)
				return;

			imageReference = uuid;
			// Cancelling stops a late result for the old uuid from being drawn into the recycled
			// cell; with false a running doInBackground may finish, but onCancelled runs instead
			// of onPostExecute.
			if (imageLoader != null)
				imageLoader.cancel(false);

			// Clears the previous picture and shows the spinner until onPostExecute hides it.
			loadingSpinner.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(null);

			imageLoader = new AsyncImageLoader();
			imageLoader.setTargetViewHolder(this);
			// The thread pool lets several cells load at once instead of queueing on the default
			// serial executor.
			imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new AsyncImageLoader.LoadTask(playerId, uuid));
		}
	}


	/**
	 * Fetches a CSImage off the main thread, then on the main thread draws it into the target
	 * holder and drops the holder reference.
	 */
	private static class AsyncImageLoader extends AsyncTask<AsyncImageLoader.LoadTask, Void, CSImage>
	{
		private PhotoViewHolder viewHolder;
		private LoadTask task;


		void setTargetViewHolder(PhotoViewHolder holder) {
			viewHolder = holder;
		}


		@Override
		protected CSImage doInBackground(LoadTask... tasks) {
			if (isCancelled()) return null;
			// Kept so onPostExecute can use the uuid to build the server path when nothing is
			// found locally.
			task = tasks[0];

			return ImageProvider.getImage(viewHolder.itemView.getContext(), task.ownerId, task.uuid,
					ImageProvider.MediaScale.THUMBNAIL_LARGE, false);
		}


		@Override
		protected void onCancelled() {
			// Drops the holder so a cancelled task keeps no link to the recycled view.
			viewHolder = null;
		}


		@Override
		protected void onPostExecute(CSImage textureImage) {
			if (!isCancelled()) {
				final Activity activity = ChopshopUtils.getActivityFromContext(viewHolder.itemView.getContext());
				// Glide is used only when the activity passes this check; the spinner is hidden
				// either way.
				if (ChopshopUtils.validGlideActivityContext(activity)) {
					if (textureImage != null) {
						final RequestOptions options = new RequestOptions().disallowHardwareConfig();
						Glide.with(activity)
								.load(new File(textureImage.mediaPath))
								.apply(options)
								.into(viewHolder.imageView);
					} else {
						// Not cached locally, load from the server instead
						final String serverPath = ImageProvider.getServerPathForImage(
								viewHolder.itemView.getContext(), task.uuid, ImageProvider.MediaScale.THUMBNAIL_LARGE,
								ImageProvider.MediaQuality.MEDIUM, true);

						// The full address is the API base joined with the path ImageProvider
						// builds for a medium-quality large thumbnail.
						final String targetUrl = NetworkCurator.API_URL + serverPath;
						final RequestOptions options = new RequestOptions().disallowHardwareConfig();
						Glide.with(activity)
								.load(targetUrl)
								.apply(options)
								.into(viewHolder.imageView);
					}
				}

				viewHolder.loadingSpinner.setVisibility(View.GONE);
			}
			// Releases the holder on every outcome.
			viewHolder = null;
		}


		/**
		 * Carries the owner id and image uuid into doInBackground.
		 */
		static class LoadTask
		{
			int ownerId;
			UUID uuid;


			public LoadTask(int ownerId, UUID uuid) {
				this.ownerId = ownerId;
				this.uuid = uuid;
			}
		}
	}
}
