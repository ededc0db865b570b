/*
 * Lists make-history items under one header row: position 0 is the header with a fixed hint, and
 * position n shows data item n - 1. A cell shows a server thumbnail found from the item's uuid,
 * the model name, a rosette or a trophy by certification, and up to five tier badges.
 * receiveImageUpdate sets a new uuid on the matching item and refreshes only that row. Each cell
 * holder remembers the uuid it last loaded, so rebinding the same image starts no new load. Clicks
 * go to a listener held through a weak reference.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.MakeHistoryItem;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class StatsMakeHistoryAdapter extends RecyclerView.Adapter
{
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_CELL = 2;

    private List<MakeHistoryItem> data;

    /**
     * Held weakly so the adapter does not keep the listener alive; it stays null when no listener
     * was passed, and clicks then do nothing.
     */
    private WeakReference<OnItemClickedListener> listener;

    public StatsMakeHistoryAdapter(List<MakeHistoryItem> data, OnItemClickedListener clickedListener)
    {
        this.data = data;
        if (clickedListener != null)
            this.listener = new WeakReference<>(clickedListener);
    }

    @Override
    public int getItemCount()
    {
        // One extra row for the header, so three items give a count of 4.
        return 1 + data.size();
    }

    private MakeHistoryItem getItem(int position)
    {
        // Turns an adapter position into a data index by skipping the header, so position 1 gives
        // item 0; position 0 would give index -1, so callers pass positions above 0.
        return data.get(position - 1);
    }

    public void receiveImageUpdate(String type, int modelId, UUID uuid)
    {
        // Holds the data index of the matched item, or stays -1 when nothing matches.
        int removationNo = -1;
        int numItems = data.size();

        // An update of type "chopping" matches only certified items and any other type matches
        // only uncertified ones, so a server id that is in both sets is told apart by kind.
        boolean certified = type.equals("chopping");

        for (int i = 0; i < numItems; i++)
        {
            MakeHistoryItem item = data.get(i);

            // Only the first matching item gets the uuid, because the loop breaks there.
            if (item.serverId == modelId && certified == item.certified)
            {
                removationNo = i;
                item.uuid = uuid;
                break;
            }
        }

        // One is added to turn the data index into an adapter position, so the item at index 2
        // refreshes row 3; with no match nothing is refreshed.
        if (removationNo != -1)
            notifyItemChanged(1 + removationNo);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == VIEW_TYPE_HEADER)
        {
            ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.make_history_header, parent, false);
            return new MakeHistoryHeaderViewHolder(group);
        }
        else
        {
            ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.make_history_cell, parent, false);

            MakeHistoryItemViewHolder holder = new MakeHistoryItemViewHolder(group);

            // The click listener is set once per holder and reads the position when tapped, so it
            // follows whatever item the holder was last bound to.
            holder.itemView.setOnClickListener(view -> {
                if (listener != null)
                {
                    OnItemClickedListener clickedListener = listener.get();

                    if (clickedListener != null)
                    {
                        int position = holder.getAdapterPosition();
                        // getAdapterPosition gives -1 while the position is unknown, so this check
                        // skips that case as well as the header at position 0.
                        if (position > 0)
                            clickedListener.onClick(getItem(position));
                    }

                }
            });

            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder unbranchedHolder, int position)
    {
        if (unbranchedHolder instanceof MakeHistoryHeaderViewHolder)
        {
            MakeHistoryHeaderViewHolder holder = (MakeHistoryHeaderViewHolder) unbranchedHolder;

            holder.textView.setText(R.string.stats_make_stats_pick_overlay_hint);
        }
        else
        {
            MakeHistoryItemViewHolder holder = (MakeHistoryItemViewHolder) unbranchedHolder;

            MakeHistoryItem item = getItem(position);

            Context context = holder.itemView.getContext();

            if (context != null)
            {
                if (item.uuid != null)
                {
                    // A holder that already shows this uuid keeps its image, so rebinding after an
                    // unrelated change starts no new load.
                    if (!item.uuid.equals(holder.uuid))
                    {
                        String imagePath = ImageProvider.getServerPathForImage(unbranchedHolder.itemView.getContext(),
                                item.uuid, ImageProvider.MediaScale.THUMBNAIL_SMALL, ImageProvider.MediaQuality.MEDIUM, true);

                        // The image address is the API base URL followed by the path ImageProvider
                        // gives for a small, medium-quality thumbnail of this uuid.
                        String url = NetworkCurator.API_URL + imagePath;

                        RequestOptions requestOptions = new RequestOptions().disallowHardwareConfig();

                        Glide.with(context).load(url).apply(requestOptions).into(holder.imageView);
                    }

                    holder.uuid = item.uuid;
                    holder.dimmer.setVisibility(View.GONE);
                }
                else
                {
                    // Clearing cancels any Glide load still pending for this reused holder, so an
                    // older image cannot arrive later; resetting uuid to null makes the next item
                    // with a uuid load again.
                    Glide.with(context).clear(holder.imageView);
                    holder.imageView.setImageBitmap(null);
                    holder.uuid = null;
                    holder.dimmer.setVisibility(View.VISIBLE);
                }

                holder.modelPart.setText(item.model);

                if (item.certified)
                    holder.gemView.setImageResource(R.drawable.make_stats_rosette);
                else
                    holder.gemView.setImageResource(R.drawable.make_stats_trophy);

                // Each entry in tierNos fills one badge with "T" and the number, so {2, 4} shows
                // T2 and T4 in the first two badges; more than five tiers make getTierBadgeAt
                // throw.
                for (int t = 0; t < item.tierNos.length; t++)
                {
                    TextView badgeTextView = holder.getTierBadgeAt(t);

                    ChopshopUtils.applyColorsToTierBadge(badgeTextView, item.tierNos[t]);

                    badgeTextView.setText("T" + item.tierNos[t]);
                    badgeTextView.setVisibility(View.VISIBLE);
                }

                // Holders are reused, so the badges past the item's tiers are hidden to clear any
                // left from an earlier binding.
                if (item.tierNos.length < 5)
                {
                    for (int t = item.tierNos.length; t < 5; t++)
                    {
                        TextView badgeTextView = holder.getTierBadgeAt(t);
                        badgeTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
            return VIEW_TYPE_HEADER;
        else
            return VIEW_TYPE_CELL;
    }

    private static class MakeHistoryItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView modelPart;
        ImageView imageView;

        ImageView gemView;
        View dimmer;

        TextView tierBadge1;
        TextView tierBadge2;
        TextView tierBadge3;
        TextView tierBadge4;
        TextView tierBadge5;

        /**
         * The uuid whose image was last loaded into this holder, or null after the image was
         * cleared.
         */
        UUID uuid;

        MakeHistoryItemViewHolder(@NonNull View itemView)
        {
            super(itemView);

            modelPart = itemView.findViewById(R.id.makeHistoryCellModel);
            imageView = itemView.findViewById(R.id.makeHistoryCellImage);
            gemView = itemView.findViewById(R.id.makeHistoryCellGem);
            dimmer = itemView.findViewById(R.id.makeHistoryCellDimmer);

            tierBadge1 = itemView.findViewById(R.id.tierBadge1);
            tierBadge2 = itemView.findViewById(R.id.tierBadge2);
            tierBadge3 = itemView.findViewById(R.id.tierBadge3);
            tierBadge4 = itemView.findViewById(R.id.tierBadge4);
            tierBadge5 = itemView.findViewById(R.id.tierBadge5);
        }

        /**
         * Maps a tier index from 0 to 4 onto the five badge views; any other index throws.
         */
        public TextView getTierBadgeAt(int position)
        {
            switch (position)
            {
                case 0:
                    return tierBadge1;

                case 1:
                    return tierBadge2;

                case 2:
                    return tierBadge3;

                case 3:
                    return tierBadge4;

                case 4:
                    return tierBadge5;

                default:
                    throw new IllegalArgumentException("No tier badge for index " + position);
            }
        }
    }

    private static class MakeHistoryHeaderViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView;

        public MakeHistoryHeaderViewHolder(@NonNull View itemView)
        {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    public interface OnItemClickedListener
    {
        void onClick(MakeHistoryItem item);
    }
}
