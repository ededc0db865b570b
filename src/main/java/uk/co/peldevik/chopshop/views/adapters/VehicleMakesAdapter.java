/*
 * Shows vehicle makes as DefineButton items with at most one selected, giving the first
 * favouriteCount entries a separate text colour. A click moves the selection unless the button is
 * context-disabled, and it always reaches the optional listener. With values displayed, the hint
 * depends on setIsForFreePurchase: in free-purchase mode, makes available free show a zero price
 * and stay selectable, while the rest show their buy price and are context-disabled; otherwise
 * every make shows its buy price.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.elements.DefineButton;

public class VehicleMakesAdapter extends RecyclerView.Adapter<VehicleMakesAdapter.ViewHolder> {

    private List<VehicleMake> makesList;
    private View.OnClickListener mClickListener;

    private int buttonWidth, buttonHeight, buttonMargin;
    private boolean displayValues;
    
    private int selectedPosition = -1;

    /**
     * Read only while binding, so changing it affects rows as they are next bound.
     */
    private boolean isForFreePurchase = false;
    /**
     * Favourites are taken to be the first entries of the list.
     */
    private int favouriteCount = 0;

    public VehicleMakesAdapter(List<VehicleMake> makesList, int buttonWidth, int buttonHeight, int buttonMargin, boolean displayValues, int selectedPosition, int favouriteCount) {

        this.makesList = makesList;
        this.buttonWidth = buttonWidth;
        this.buttonHeight = buttonHeight;
        this.buttonMargin = buttonMargin;
        this.displayValues = displayValues;
        this.selectedPosition = selectedPosition;
        this.favouriteCount = favouriteCount;
    }

    public void setOnClickListener(View.OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final ViewHolder holder = new ViewHolder(DefineButton.makeLinearDefineButton(parent.getContext(), "", "", "", displayValues, buttonWidth, buttonHeight, buttonMargin));

        holder.itemView.setOnClickListener(v -> {

            final DefineButton button = (DefineButton) holder.itemView;

            int newSelectedPosition = holder.getAdapterPosition();

            // Context-disabled makes cannot become selected, yet the listener below still receives
            // the click.
            if (newSelectedPosition != selectedPosition && !button.isContextDisabled()) {
                notifyItemChanged(selectedPosition);
                selectedPosition = newSelectedPosition;
                notifyItemChanged(newSelectedPosition);
            }

            if (mClickListener != null) {
                mClickListener.onClick(v);
            }
        });


        return holder;
    }

    public void setSelectedPosition(int newPosition) {

        notifyItemChanged(selectedPosition);
        selectedPosition = newPosition;
        notifyItemChanged(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Needs a selection; with selectedPosition at -1, List.get throws IndexOutOfBoundsException.
     */
    public VehicleMake getSelected() {

        return makesList.get(selectedPosition);
    }

    public void setIsForFreePurchase(boolean isForFreePurchase) {
        this.isForFreePurchase = isForFreePurchase;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final VehicleMake make = makesList.get(position);

        DefineButton parent = (DefineButton) holder.itemView;

        parent.setActivatedInternal(position == selectedPosition, false);
        // With favouriteCount 3, positions 0 to 2 bind as favourites and position 3 onwards do
        // not.
        holder.configure(make, displayValues, position < favouriteCount);
    }


    @Override
    public int getItemCount() {
        return makesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Buy price shown at the last bind; it is recorded only outside free-purchase mode with
         * values displayed.
         */
        long dealershipPrice;

        ViewHolder(DefineButton button) {

            super(button);
        }

        void configure(VehicleMake vehicleMake, boolean displayValues, boolean isFavourite) {

            final DefineButton button = (DefineButton) itemView;
            button.configure(vehicleMake.name, Integer.toString(vehicleMake.id), "make_small_" + vehicleMake.getTransformedName(), displayValues);
            // Favourites and other makes get different text colours; both are set on every bind
            // because holders are recycled.
            button.setTextColor(isFavourite ? 0xFFFFF606 : 0xFFFFFFFF);

            if (displayValues) {

                if (isForFreePurchase) {

                    if (vehicleMake.dealershipAvailableFree) {
                        button.setValueHint("Get\n£0");
                        // Context-disabled state is set in every branch, so a recycled button
                        // never keeps its previous row's state.
                        button.setContextDisabled(false);

                    } else {
                        button.setValueHint("Buy\n£" + ChopshopUtils.number_format((vehicleMake.dealershipBuyPrice), true, 1));
                        button.setContextDisabled(true);
                    }

                } else {
                    button.setContextDisabled(false);
                    dealershipPrice = vehicleMake.dealershipBuyPrice;
                    button.setValueHint("Buy\n£" + ChopshopUtils.number_format(vehicleMake.dealershipBuyPrice, true, 1));
                }
            }
        }

        public boolean isDirty() {

            // True when the make now at this holder's position has a buy price different from the
            // one recorded at the last bind. It relies on getAdapterPosition, so the holder must
            // be bound to a row.
            return !makesList.get(getAdapterPosition()).dealershipBuyPrice.equals(dealershipPrice);
        }
    }
}
