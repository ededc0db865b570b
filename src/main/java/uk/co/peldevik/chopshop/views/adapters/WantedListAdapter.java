/*
 * Shows a list of WantedList entries, each row giving the entry's date string and a text label for
 * its state, and reports the tapped entry to an ItemSelectedListener. The adapter reads straight
 * from the list it is given. add appends to that same list and announces only the new range, so
 * RecyclerView updates just those rows. Each row's click handler is set once when its holder is
 * created and looks up the row's position at click time, so a recycled holder reports the item it
 * currently shows.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.WantedList;

/**
 * Adapter used by UI components that need to present the user with available WantedLists to
 * choose from.
 */
public class WantedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the list passed to the constructor, not a copy, so the caller and this adapter work on
     * the same contents.
     */
    private final List<WantedList> data;

    private ItemSelectedListener itemSelectedListener;

    public WantedListAdapter(final List<WantedList> data, final ItemSelectedListener itemSelectedListener) {
        this.data = data;
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private WantedList getItem(int position) {
        return data.get(position);
    }

    /**
     * Appends at the end and notifies from the old size. With 3 rows and 2 new items, positions 3
     * and 4 are announced as inserted.
     */
    public void add(List<WantedList> newData) {
        int currentSize = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(currentSize, newData.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(
                        R.layout.wantedlist_history_row,
                        viewGroup,
                        false
                );

        WantedListViewHolder holder = new WantedListViewHolder(v);
        holder.itemView.setOnClickListener(view -> {
            // Position is read at click time. NO_POSITION covers a holder whose item was removed
            // or whose layout is still pending, and the listener may be null.
            int position = holder.getAdapterPosition();
            if (itemSelectedListener != null && position != RecyclerView.NO_POSITION) {
                itemSelectedListener.onItemSelected(getItem(position));
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        WantedListViewHolder vh = (WantedListViewHolder) holder;
        WantedList item = getItem(i);
        vh.nameView.setText(item.getDateString());
        // Only PASSED and COMPLETE have their own label. Any other state shows the unknown-status
        // text.
        switch (item.getState()) {
            case PASSED: {
                vh.statusView.setText(R.string.wantedlist_status_passed);
                break;
            }
            case COMPLETE: {
                vh.statusView.setText(R.string.wantedlist_status_complete);
                break;
            }
            default: {
                vh.statusView.setText(R.string.wantedlist_status_unknown);
                break;
            }
        }
    }

    public interface ItemSelectedListener {
        void onItemSelected(WantedList item);
    }

    private static class WantedListViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView statusView;

        WantedListViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.wantedListHistoryName);
            statusView = v.findViewById(R.id.wantedListHistoryStatus);
        }
    }
}
