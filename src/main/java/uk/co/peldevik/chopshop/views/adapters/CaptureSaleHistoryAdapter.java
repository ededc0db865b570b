/*
 * Shows capture sale history entries, each with a rounded thumbnail that Glide loads from the API
 * server, the make icon, make and model name, date, time and value. add appends entries and
 * notifies only the inserted range. Each holder keeps the uuid it last showed. It starts a new
 * thumbnail load only when the item's uuid is not that same object, so rebinding an unchanged row
 * does not reload its image.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.List;
import java.util.UUID;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.CaptureSaleHistoryItem;
import uk.co.peldevik.chopshop.network.NetworkCurator;

public class CaptureSaleHistoryAdapter extends RecyclerView.Adapter {
    /**
     * The constructor keeps the given list itself, and add appends into it, so the caller's list
     * grows too.
     */
    private final List<CaptureSaleHistoryItem> data;

    public CaptureSaleHistoryAdapter(List<CaptureSaleHistoryItem> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private CaptureSaleHistoryItem getItem(int position) {
        return data.get(position);
    }


    public void add(List<CaptureSaleHistoryItem> data) {
        int currentLength = this.data.size();
        this.data.addAll(data);

        // currentLength is read before addAll so it is the first new position; with 10 rows and 5
        // added, positions 10 to 14 are reported.
        notifyItemRangeInserted(currentLength, data.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context viewContext = parent.getContext();
        LayoutInflater viewInflater = LayoutInflater.from(viewContext);

        ViewGroup rowView = (ViewGroup) viewInflater.inflate(R.layout.capture_sale_history_row, parent, false);
        return new CaptureSaleHistoryItemViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only makes CaptureSaleHistoryItemViewHolder
        // instances.
        CaptureSaleHistoryItemViewHolder viewHolder = (CaptureSaleHistoryItemViewHolder) holder;

        CaptureSaleHistoryItem item = getItem(position);

        if (viewHolder.uuid != item.uuid) {
            // The path comes from the item's uuid at small thumbnail scale and medium quality, and
            // is then prefixed with the API base URL.
            String imageServerPath = ImageProvider.getServerPathForImage(
                    holder.itemView.getContext(),
                    item.uuid,
                    ImageProvider.MediaScale.THUMBNAIL_SMALL,
                    ImageProvider.MediaQuality.MEDIUM,
                    true);
            String imageURL = NetworkCurator.API_URL + imageServerPath;

            // The corner radius is 3 dp converted to pixels with a margin of 0; at a density of 2
            // it is 6 px. Glide is also told not to decode into hardware bitmaps.
            RequestOptions options = new RequestOptions()
                    .disallowHardwareConfig()
                    .transform(
                            new RoundedCornersTransformation(
                                    (int) DimensionHelper.dpToPx(viewHolder.itemView.getContext(), 3),
                                    0
                            )
                    );

            Glide.with(viewHolder.itemView.getContext()).load(imageURL).apply(options).into(viewHolder.imageView);
        }

        viewHolder.modelPart.setText(String.format("%s %s", item.makeName, item.modelName));

        // Identify the appropriate drawable for this make, or fallback to the questionable default.
        int imageResourceID = holder.itemView.getContext().getResources().getIdentifier(
                "make_small_" + item.makeTransformedName,
                "drawable",
                holder.itemView.getContext().getPackageName()
        );

        // getIdentifier returns 0 when no drawable matches, so the default make icon is used.
        if (imageResourceID == 0) {
            imageResourceID = R.drawable.make_small_default;
        }
        viewHolder.makeIconView.setImageResource(imageResourceID);


        viewHolder.datePart.setText(item.date);
        viewHolder.timePart.setText(item.time);
        viewHolder.valuePart.setText(item.value);

        // Stored only after the row is filled, so the next bind compares against the item now
        // shown.
        viewHolder.uuid = item.uuid;
    }


    private static class CaptureSaleHistoryItemViewHolder extends RecyclerView.ViewHolder {
        UUID uuid;
        ImageView imageView;
        ImageView makeIconView;
        TextView modelPart;
        TextView valuePart;
        TextView timePart;
        TextView datePart;

        /**
         * Each view is looked up once here, so binds only set content.
         */
        CaptureSaleHistoryItemViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.captureSaleHistoryImage);
            makeIconView = (ImageView) itemView.findViewById(R.id.captureSaleHistoryMakeIcon);
            modelPart = (TextView) itemView.findViewById(R.id.captureSaleHistoryText);
            valuePart = (TextView) itemView.findViewById(R.id.captureSaleHistoryValue);
            timePart = (TextView) itemView.findViewById(R.id.captureSaleHistoryTimePart);
            datePart = (TextView) itemView.findViewById(R.id.captureSaleHistoryDatePart);
        }
    }
}
