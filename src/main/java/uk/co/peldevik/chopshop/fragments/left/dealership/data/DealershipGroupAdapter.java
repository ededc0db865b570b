package uk.co.peldevik.chopshop.fragments.left.dealership.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.DealershipVehicleGroup;
import uk.co.peldevik.chopshop.models.DealershipVehicleModel;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * This adapter represents a single group of dealership models, e.g. the list of models, or list of variants.
 * It provides a few methods to query the currently selected item in the list, and fires an event
 * if a user-driven event occurs to change selection.
 */
public class DealershipGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held weakly so this adapter never keeps the delegate alive. getDelegate returns null once
     * the delegate has been collected.
     */
    private WeakReference<Delegate> delegate;
    private DealershipVehicleGroup group;
    /**
     * This is an index into group.items, not an adapter position, and -1 means nothing is
     * selected. The adapter position is always this index plus one, because row 0 is the header.
     */
    private int selectedListIndex;

    /**
     * Compared with an item's yearEnd. With a current year of Y, only models ending before Y - 10
     * are labelled by name.
     */
    private final int yearEndRecent;
    
    /**
     * The two view types only need to differ from each other.
     */
    final static private int VIEW_TYPE_HEADER = 686;
    final static private int VIEW_TYPE_ITEM = 123;

    public DealershipGroupAdapter(Delegate delegate) {
        // Requires getItemId to give each row a unique id that stays with its item.
        setHasStableIds(true);

        this.delegate = new WeakReference<>(delegate);
        this.group = null;
        this.selectedListIndex = -1;

        // Year end value from which we consider vehicles to be "recent"
        this.yearEndRecent = Calendar.getInstance().get(Calendar.YEAR) - 10;
    }

    /**
     * An interface method called when a user has selected a changed value in this group.
     */
    public interface Delegate {
        void dealershipGroupAdapterDidChangeSelection(DealershipVehicleGroup group, DealershipVehicleModel model);
    }

    protected Delegate getDelegate() {
        if (delegate != null) {
            return delegate.get();
        }
        else return null;
    }

    /**
     * Sets the vehicle group to be considered for this list view.
     * @param group        The group to consider.
     * @param selectedItem The index of the item selected.
     */
    public void setData(DealershipVehicleGroup group, int selectedItem) {
        this.group = group;
        this.selectedListIndex = selectedItem;

        notifyDataSetChanged();
    }

    /**
     * Sets the selected item in the group to match that passed. This is called even if it's
     * been changed by this adapter, just to drive it from an external source for consistency.
     * @param item The item to select.
     */
    public void setSelectedItem(DealershipVehicleModel item) {
        if (group == null) {
            return;
        }

        // indexOf gives -1 for an item not in the group, which clears the selection just as null
        // does.
        int oldSelectedIndex = selectedListIndex;
        if (item != null) {
            selectedListIndex = group.items.indexOf(item);
        } else {
            selectedListIndex = -1;
        }

        int newSelectedIndex = selectedListIndex;

        //
        // Changing the selected item will notify both the old index and the new index
        if (oldSelectedIndex != -1) {
            // The +1 skips the header row, so item index 2 refreshes adapter position 3.
            notifyItemChanged(oldSelectedIndex + 1);
        }

        if (newSelectedIndex != -1) {
            notifyItemChanged(newSelectedIndex + 1);
        }
    }

    /**
     * Method to query the group ID.
     * @return The group id, or 0 if no group is set.
     */
    public int getGroupId() {
        if (group != null) {
            return group.id;
        }
        else return 0;
    }

    /**
     * Represents the currently selected item in the group list.
     * @return The selected item, or -1 if none.
     */
    public int getSelectedItemIndex() {
        return selectedListIndex;
    }

    @Override
    public int getItemCount() {
        // An empty group shows no header either. 3 items give 4 rows.
        if (group == null) {
            return 0;
        } else {
            int count = group.items.size();
            if (count > 0) {
                return count + 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        switch(position) {
            case 0:
                // This is the header's id, so no item id may be -1.
                return -1;

            default:
                DealershipVehicleModel item = group.items.get(position - 1);
                return item.getId();
        }
    }

    /**
     * The highlight is updated before the delegate runs, so getSelectedItemIndex already reflects
     * the choice inside the callback.
     */
    protected void onAdapterPositionSelected(int adapterPosition) {
        DealershipVehicleModel item = group.items.get(adapterPosition - 1);
        setSelectedItem(item);

        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.dealershipGroupAdapterDidChangeSelection(group, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view;

        if(viewType == VIEW_TYPE_HEADER) {
            view = layoutInflater.inflate(R.layout.dealership_groups_header_row, parent, false);
            return new HeaderViewHolder(view);
        }

        view = layoutInflater.inflate(R.layout.dealership_groups_item_row, parent, false);

        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.button.setOnClickListener(view1 -> {
            // Read at click time rather than bind time, because the holder may since have been
            // bound to another row.
            int adapterPosition = viewHolder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            onAdapterPositionSelected(adapterPosition);
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is built from the enum constant name, e.g. "CHOOSE MODEL:".
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).titleLabel.setText("CHOOSE " + group.nomenclature.name() + ":");
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            int index = position - 1;
            DealershipVehicleModel item = group.items.get(index);

            String itemText = "";

            // Only the first item gets a substitute label. Later items always show their own name.
            if (index == 0) {
                switch (group.nomenclature) {
                    // A null yearEnd counts as 0, which is below any cutoff, so a non-empty name
                    // is shown.
                    case GENERATION:
                        // Label generation only for older cars, else set as "Recent".
                        if (!item.model.name.isEmpty() && (item.model.yearEnd != null ? item.model.yearEnd : 0) < yearEndRecent) {
                            itemText = item.model.name;
                        } else {
                            itemText = "Recent";
                        }
                        break;
                    case VARIANT:
                    case MODEL:
                        // Model name can be empty, so substitute "Standard".
                        itemText = (item.model.name.isEmpty() ? "Standard" : item.model.name);
                        break;
                    default:
                        itemText = "Undefined";
                }
            } else {
                itemText = item.model.name;
            }

            itemHolder.button.setText(itemText);
            // Set on every bind, so a recycled button loses a previous activated state.
            itemHolder.button.setActivated(index == selectedListIndex);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }


    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.button)
        EuroButton button;

        ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        EuroTextView titleLabel;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
