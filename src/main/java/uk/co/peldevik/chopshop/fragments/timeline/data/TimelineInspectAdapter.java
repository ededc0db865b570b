/*
 * Shows one timeline entry's details in a list: row 0 is a header with the entry's price and make,
 * and each later row is one like, or a single placeholder row when there are none. The adapter
 * holds one TimelineInspectData, and updateTo swaps it and redraws every row. Rows map to likes by
 * subtracting one for the header, so row positions and list indices differ by one throughout.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TimelineInspectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected static final int VH_TYPE_HEADER = 0;
	protected static final int VH_TYPE_LIKE = 1;

	private TimelineInspectData data;

	public TimelineInspectAdapter(TimelineInspectData data) {
		this.data = data;
		// Stable ids let the list keep row identity across notifyDataSetChanged; they come from
		// getItemId.
		setHasStableIds(true);
	}

	public void updateTo(TimelineInspectData data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v;
		if (viewType == VH_TYPE_HEADER) {
			v = inflater.inflate(R.layout.timeline_public_inspect_header, parent, false);
			return new HeaderViewHolder(v);
		} else {
			v = inflater.inflate(R.layout.timeline_public_inspect_like, parent, false);
			return new LikeViewHolder(v);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeaderViewHolder) {
			((HeaderViewHolder) holder).updateTo(data);
		} else {
			LikeViewHolder likeVH = (LikeViewHolder) holder;
			// With no likes the second row still exists (see getItemCount) and is bound with null,
			// which shows the placeholder text.
			if (data.likes.size() == 0) {
				likeVH.updateTo(null);
			} else {
				// Row 1 shows likes[0], row 2 shows likes[1], and so on.
				likeVH.updateTo(data.likes.get(position - 1));
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// The header and the empty-likes placeholder both report -1 as their id.
		if (position == 0 || data.likes.size() == 0) return -1;
		else return  data.likes.get(position - 1).id;
	}

	@Override
	public int getItemCount() {
		// There are at least two rows: 0 likes gives max(1, 2) = 2, header plus placeholder; 3
		// likes gives max(4, 2) = 4.
		return Math.max(data.likes.size() + 1, 2);
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VH_TYPE_HEADER;
		} else {
			return VH_TYPE_LIKE;
		}
	}

	protected static class HeaderViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.priceLabel)
		protected EuroTextView priceLabel;

		@BindView(R.id.makeLabel)
		protected EuroTextView makeLabel;

		@BindView(R.id.makeGroup)
		protected Group makeGroup;

		@BindView(R.id.likesGroup)
		protected Group likesGroup;

		public HeaderViewHolder(@NonNull View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void updateTo(TimelineInspectData data) {
			// The make row is hidden when the name is null or empty, which is what optString
			// yields when make_name is absent from the server data.
			priceLabel.setText(String.format(Locale.getDefault(), "£%s", ChopshopUtils.number_format(data.value)));
			if (data.makeName == null || data.makeName.isEmpty()) {
				makeGroup.setVisibility(View.GONE);
			} else {
				makeLabel.setText(data.makeName);
				makeGroup.setVisibility(View.VISIBLE);
			}
		}
	}

	protected static class LikeViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.name)
		protected EuroTextView nameLabel;

		@BindView(R.id.time)
		protected EuroTextView timeLabel;

		public LikeViewHolder(@NonNull View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void updateTo(TimelineInspectData.Like data) {

			// null means the list has no likes; timeLabel is cleared so a recycled row keeps no
			// old time.
			if (data == null) {
				nameLabel.setText("No-one has liked this yet.");
				timeLabel.setText("");
				return;
			}

			nameLabel.setText(data.charName);
			timeLabel.setText(String.format(Locale.getDefault(), " - %s", formatDate(timeLabel.getContext(), data.date)));
		}

		private static String formatDate(Context context, Date date) {
			String format;
			// Today's likes get a relative age, older ones the device's medium date format.
			// Anything under 120 seconds is "just now", so the minute branch only sees 2 to 59:
			// 150 seconds gives 2, "2 minutes ago"; 3700 seconds gives 61 minutes, hoursAgo 1, "1
			// hour ago". Integer division rounds down.
			if (DateUtils.isToday(date.getTime())) {
				long secondsAgo = (System.currentTimeMillis() - date.getTime()) / 1000;

				if (secondsAgo < 120)  return "just now";

				long minutesAgo = secondsAgo / 60;
				if (minutesAgo >= 60) {
					long hoursAgo = minutesAgo / 60;
					format = "%d hour" + (hoursAgo == 1 ? "" : "s") + " ago";
					return String.format(Locale.getDefault(), format, hoursAgo);
				} else {
					format = "%d minutes ago";
					return String.format(Locale.getDefault(), format, minutesAgo);
				}
			} else {
				return DateFormat.getMediumDateFormat(context).format(date);
			}
		}
	}
}
