/*
 * Flattens two grid layouts, recently acquired items and storage, into one list of span entries
 * that a RecyclerView shows as header, item and empty-space cells. The constructor walks each
 * layout row by row. It emits a full-width header, then one entry per item at the first cell that
 * item covers, and a 1x1 spacer for each free cell. getSpanSizeForPosition gives each entry's
 * width and height to the layout side. Binding picks the cell kind from the entry, and item cells
 * route clicks back through a weak adapter reference to the listener.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.VehicleUpgradePart;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.items.InventoryLayoutManager;

public class InventoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VH_TYPE_HEADER = 0;
    private static final int VH_TYPE_ITEM = 1;
    private static final int VH_TYPE_SPACE = 2;

    private int maxSpanCount;
    /**
     * Number of distinct items placed from the recent layout; storageCount does the same for
     * storage, and both appear in the header text.
     */
    private int recentCount;
    private int storageCount;
    private InventoryViewListener listener;

    /**
     * Order is header, recent cells, header, storage cells, so indices here are adapter positions.
     */
    private ArrayList<SpanSpace> items = new ArrayList<>();

    public interface InventoryViewListener {
        void onInventoryItemClicked(InventoryItem item);
    }

    /**
     * Taps on spacer or header positions have no item and are dropped, as are all taps when no
     * listener was given.
     */
    private void onViewClicked(int position) {
        if (listener != null) {
            SpanSpace span = items.get(position);
            if (span.item != null) {
                listener.onInventoryItemClicked(span.item);
            }
        }
    }

    public InventoryAdapter(int maxSpanCount, List<InventoryItem> recentItems, InventoryLayoutManager.LayoutResult recentLayout, List<InventoryItem> storageItems, InventoryLayoutManager.LayoutResult storageLayout, InventoryViewListener l) {
        this.maxSpanCount = maxSpanCount;
        this.recentCount = 0;
        this.storageCount = 0;

        listener = l;

        // A negative row count is treated as zero, which emits no cells; the header is still
        // added.
        int recentRows = Math.max(recentLayout.rows, 0);
        // Passing a null item makes this a header entry, spanning every column and one row high.
        items.add(new SpanSpace(maxSpanCount, 1, null));

        // An item covering several cells is mapped from each of them to the same item index, so
        // only the first one met in row-major order emits an entry. For a 2x1 item on cells 0 and
        // 1 with 4 columns: cell 0 adds a width-2 entry, cell 1 adds nothing, and cells 2 and 3
        // add spacers.
        Set<Integer> used = new HashSet<>();
        for (int r = 0; r < recentRows; r++) {
            for (int c = 0; c < recentLayout.cols; c++) {
                // Row-major cell index, e.g. 4 columns, row 1, column 2 gives 6.
                int index = c + (recentLayout.cols * r);
                if (recentLayout.cellIndexItemIndexMap.containsKey(index)) {
                    Integer i = recentLayout.cellIndexItemIndexMap.get(index);
                    if (!used.contains(i)) {
                        InventoryItem item = recentItems.get(i);
                        used.add(i);
                        items.add(new SpanSpace(item.inventoryWidth, item.inventoryHeight, item));
                        recentCount++;
                    }
                } else {
                    // The two-argument constructor leaves item null and isHeader false, so this
                    // becomes a spacer cell.
                    items.add(new SpanSpace(1, 1));
                }
            }
        }

        items.add(new SpanSpace(maxSpanCount, 1, null));
        // Storage indices point into storageItems, a separate list, so recent indices must not
        // block them.
        used.clear();
        int storageRows = Math.max(storageLayout.rows, 0);
        for (int r = 0; r < storageRows; r++) {
            for (int c = 0; c < storageLayout.cols; c++) {
                int index = c + (storageLayout.cols * r);
                if (storageLayout.cellIndexItemIndexMap.containsKey(index)) {
                    Integer i = storageLayout.cellIndexItemIndexMap.get(index);
                    if (!used.contains(i)) {
                        InventoryItem item = storageItems.get(i);
                        used.add(i);
                        items.add(new SpanSpace(item.inventoryWidth, item.inventoryHeight, item));
                        storageCount++;
                    }
                } else {
                    items.add(new SpanSpace(1, 1));
                }
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VH_TYPE_ITEM) {
            View v = inflater.inflate(R.layout.inventory_item_cell, parent, false);
            holder = new InventoryAdapter.ViewHolder(v);
        } else if (viewType == VH_TYPE_HEADER) {
            View v = inflater.inflate(R.layout.inventory_header_cell, parent, false);
            holder = new HeaderHolder(v);
        } else {
            View v = inflater.inflate(R.layout.inventory_space_cell, parent, false);
            holder = new SpaceHolder(v);

        }

        return holder;
    }

    public class SpanSize {
        public int width;
        public int height;

        public SpanSize(int width, int height ) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Builds a new SpanSize on each call from the entry at that position; the position must be
     * within items.
     */
    public SpanSize getSpanSizeForPosition(int position) {
        SpanSpace item = items.get(position);
        return new SpanSize(item.width, item.height);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        SpanSpace spanSpace = items.get(position);

        if (viewType == VH_TYPE_ITEM) {
            ViewHolder vh = (ViewHolder) holder;
            // Set on every bind so a recycled holder always calls back into this adapter without
            // keeping it alive.
            vh.adapterWeakReference = new WeakReference<>(this);
            if (spanSpace.item != null) {
                VehicleUpgradePart part = spanSpace.item.asVehiclePart();
                vh.textView.setText(part.shortName);

                // Tiers outside 1 to 5 leave the backing view's current background as it is.
                switch(spanSpace.item.tier) {
                    case 1:
                        vh.backgroundView.setBackgroundResource(R.drawable.inventory_tier1_item_backing);
                        break;
                    case 2:
                        vh.backgroundView.setBackgroundResource(R.drawable.inventory_tier2_item_backing);
                        break;
                    case 3:
                        vh.backgroundView.setBackgroundResource(R.drawable.inventory_tier3_item_backing);
                        break;
                    case 4:
                        vh.backgroundView.setBackgroundResource(R.drawable.inventory_tier4_item_backing);
                        break;
                    case 5:
                        vh.backgroundView.setBackgroundResource(R.drawable.inventory_tier5_item_backing);
                        break;
                }
                vh.textView.setTextColor(part.getLevelColor());
                vh.foregroundImageView.setImageResource(RacingState.getInstance().getPartDrawableResource(holder.itemView.getContext(), part, false));

            } else {
                vh.textView.setText("");
            }
        } else if (viewType == VH_TYPE_HEADER){
            HeaderHolder hh = (HeaderHolder) holder;
            // Only two headers exist, so position 0 is the recent header and any other header
            // position is the storage one.
            if (position == 0) {
                hh.textView.setText("Recently Acquired (" + recentCount +")");
            } else {
                hh.textView.setText("Storage" + " (" + storageCount +")");
            }
        }

    }


    @Override
    public int getItemViewType(int position) {
        SpanSpace item = items.get(position);
        // Header entries always carry a null item, so checking isHeader first separates them from
        // spacers, which also have no item.
        if (item.isHeader) {
            return VH_TYPE_HEADER;
        } else if (item.item != null) {
            return VH_TYPE_ITEM;
        }
        return VH_TYPE_SPACE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * One grid entry: width and height in cells, plus the item it shows, if any.
     */
    static class SpanSpace {
        public int width;
        public int height;
        public boolean isHeader;
        public InventoryItem item;

        SpanSpace(int width, int height) {
            this.width = width;
            this.height = height;
            this.isHeader = false;
        }

        SpanSpace(int width, int height, InventoryItem item) {
            this.width = width;
            this.height = height;
            this.item = item;
            // Through this constructor a null item marks a header; spacers come from the
            // two-argument constructor.
            this.isHeader = item == null;
        }
    }

    public static class SpaceHolder extends RecyclerView.ViewHolder {
        public SpaceHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        View backgroundView;
        ImageView foregroundImageView;
        WeakReference<InventoryAdapter> adapterWeakReference;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            backgroundView = itemView.findViewById(R.id.backingImage);
            foregroundImageView = itemView.findViewById(R.id.partImage);

            // The holder is its own click listener, set once at creation and reused across binds.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is no longer tied to a list entry, and passing it on
            // would make items.get fail.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (adapterWeakReference != null) {
                InventoryAdapter adapter = adapterWeakReference.get();
                if (adapter != null) {
                    adapter.onViewClicked(getAdapterPosition());
                }
            }
        }
    }

}
