/*
 * Shows a one-on-one race history, one row per result, appending pages of older results through
 * receiveOlderData. Each row shows a tier badge and a title told from the opponent's side. It also
 * shows a subtitle told from the user's side with a grey date suffix, a vehicle image and a green
 * or red background for a win or loss. Row clicks go to a weakly held Delegate.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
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

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.IndefiniteArticle;

public class RaceHistory1v1Adapter extends RecyclerView.Adapter {

	public static final int TYPE_ROW = 1;

	private List<VersusResultsFragment.DataModel> historyModels = new ArrayList<>();
	private int dataPage = 0;
	private WeakReference<Delegate> delegateWeakReference;

	public RaceHistory1v1Adapter(Delegate delegate) {
		this.setHasStableIds(true);
		delegateWeakReference = new WeakReference<>(delegate);
	}

	/**
	 * Appends at the end and announces only the inserted range, so existing rows keep their state.
	 * An empty input gives a count of 0.
	 */
	public void receiveOlderData(List<VersusResultsFragment.DataModel> dataModels) {
		int positionStart = historyModels.size();
		int count = 0;
		for (VersusResultsFragment.DataModel dataModel : dataModels) {
			historyModels.add(dataModel);
			count++;
		}

		// For example, with 20 rows already held and 10 new ones, this announces 10 rows inserted
		// starting at 20.
		notifyItemRangeInserted(positionStart, count);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		switch (viewType) {
			case TYPE_ROW:
				ViewGroup root = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.racing_challenges_row, viewGroup, false);
				return new RowViewHolder(root);
			default:
				// getItemViewType only ever returns TYPE_ROW, so this branch is not reached.
				return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		switch (viewHolder.getItemViewType()) {
			case TYPE_ROW:
				if (viewHolder instanceof RowViewHolder) {
					((RowViewHolder) viewHolder).updateTo(historyModels.get(i));
				}
				break;
		}
	}

	@Override
	public long getItemId(int position) {
		// raceId serves as the stable id enabled in the constructor.
		return historyModels.get(position).raceId;
	}

	@Override
	public int getItemCount() {
		return historyModels.size();
	}

	@Override
	public int getItemViewType(int i) {
		return TYPE_ROW;
	}

	class RowViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.container) ViewGroup container;
		@BindView(R.id.tierBadge) EuroTextView tierBadge;
		@BindView(R.id.title) EuroTextView titleLabel;
		@BindView(R.id.subtitle) EuroTextView subtitleLabel;
		@BindView(R.id.imageView) ImageView imageView;

		/**
		 * Starts as 68 and the constructor converts it from dp to pixels. It is the image size
		 * requested from the server.
		 */
		private int imageDimension = 68;

		RowViewHolder(View itemView) {
			super(itemView);
			imageDimension = (int) DimensionHelper.dpToPx(itemView.getContext(), imageDimension);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener((View view) -> {
						// The click is dropped if the delegate is gone or the row has no valid
						// position.
						if (delegateWeakReference == null) {
							return;
						}
						Delegate delegate = delegateWeakReference.get();
						if (delegate == null) {
							return;
						}
						int position = getAdapterPosition();
						if (position == RecyclerView.NO_POSITION) {
							return;
						}
						delegate.onRaceHistoryItemClicked(historyModels.get(position));
					}
			);
		}

		void updateTo(VersusResultsFragment.DataModel dataModel) {
			ChopshopUtils.applyColorsToTierBadge(tierBadge, dataModel.tierNo);
			tierBadge.setText(String.format(Locale.US, "T%d", dataModel.tierNo));

			String template = itemView.getContext().getString(R.string.race_challenges_public_title);
			// Every title argument is picked from the opponent's side: on a user win it says lost,
			// their and the opponent's vehicle, and on a loss it says won, your and the user's own
			// vehicle.
			String won = itemView.getContext().getString(dataModel.isWin ? R.string.lost : R.string.won);
			String apostrophe = (dataModel.isWin) ? "their" : "your";
			String vehicleTitle = (dataModel.isWin) ? dataModel.otherVehicleTitle : dataModel.selfVehicleTitle;
			titleLabel.setText(TextUtils.expandTemplate(template, dataModel.otherCharName, won, apostrophe, vehicleTitle));

			template = itemView.getContext().getString(R.string.race_challenges_public_subtitle);
			SpannableString you = new SpannableString("You");
			you.setSpan(new StyleSpan(Typeface.BOLD), 0, you.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			won = itemView.getContext().getString(dataModel.isWin ? R.string.won_with : R.string.lost_to);
			// Events from today show a short time, and older ones show a medium date in the
			// default locale.
			DateFormat dateFormat = DateUtils.isToday(dataModel.eventDate.getTime())
					? DateFormat.getTimeInstance(DateFormat.SHORT)
					: DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			String dateString = itemView.getResources().getString(R.string.race_challenges_public_suffix, dateFormat.format(dataModel.eventDate));
			SpannableString spannableString = new SpannableString(dateString);
			// Opaque grey for the whole date suffix.
			spannableString.setSpan(new ForegroundColorSpan(0xFFAAAAAA), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vehicleTitle = (dataModel.isWin) ? dataModel.selfVehicleTitle : dataModel.otherVehicleTitle;
			// The subtitle is told from the user's side: a bold "You", won with or lost to, an
			// article chosen for the vehicle title, the vehicle, then the dated suffix.
			subtitleLabel.setText(TextUtils.expandTemplate(template, you, won, IndefiniteArticle.get(vehicleTitle), vehicleTitle, spannableString));

			// The image shows the same vehicle as the title: the opponent's on a win and the
			// user's own on a loss.
			UUID uuid = (dataModel.isWin) ? dataModel.otherVehicleUuid : dataModel.selfVehicleUuid;
			Uri uri = Uri.parse(NetworkCurator.API_URL + ImageProvider.getServerPathForImage(uuid, imageDimension, ImageProvider.MediaQuality.MEDIUM, !dataModel.isWin));
			Activity activity = ChopshopUtils.getActivityFromContext(itemView.getContext());
			// When the activity is not usable by Glide, no load starts and the image view keeps
			// whatever it showed before.
			if (ChopshopUtils.validGlideActivityContext(activity)) {
				RequestOptions requestOptions = new RequestOptions()
						.disallowHardwareConfig();
				Glide.with(activity)
						.load(uri)
						.apply(requestOptions)
						.into(imageView);
			}
			// Opaque dark green for a win and dark red for a loss.
			container.setBackgroundColor(dataModel.isWin ? 0xFF0D2209 : 0xFF2E0C0C);
		}
	}

	public interface Delegate {
		void onRaceHistoryItemClicked(VersusResultsFragment.DataModel dataModel);
	}
}
