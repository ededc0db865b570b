/*
 * Shows vehicle body types as a list of DefineButton items with at most one selected. Tapping an
 * item moves the selection, rebinding the old and new rows so that only the selected one is
 * activated, and then forwards the click to an optional listener. Binding picks each label from
 * the dealership name, the grouped name or the plain name, according to the two flags.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.views.elements.DefineButton;

public class VehicleBodyTypeAdapter extends RecyclerView.Adapter<VehicleBodyTypeAdapter.ViewHolder> {

    private List<VehicleBodyType> bodyTypeList;
    private View.OnClickListener mClickListener;

    private int buttonWidth, buttonHeight, buttonMargin;
    private boolean showDealershipNames;
    private boolean showGroupedNames;

    /**
     * -1 means nothing is selected; the constructor replaces this with its argument.
     */
    private int selectedPosition = -1;

    /**
     * When both flags are true, dealership names take precedence over grouped names.
     */
    public VehicleBodyTypeAdapter(List<VehicleBodyType> bodyTypeList, int buttonWidth, int buttonHeight, int buttonMargin, int selectedPosition, boolean showGroupedNames, boolean showDealershipNames) {

        this.bodyTypeList = bodyTypeList;
        this.buttonWidth = buttonWidth;
        this.buttonHeight = buttonHeight;
        this.buttonMargin = buttonMargin;
        this.selectedPosition = selectedPosition;
        this.showDealershipNames = showDealershipNames;
        this.showGroupedNames = showGroupedNames;
    }

    public void setOnClickListener(View.OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each button is created blank; onBindViewHolder fills in its label, value and icon.
        final ViewHolder holder = new ViewHolder(DefineButton.makeLinearDefineButton(parent.getContext(), "", "", "", false, buttonWidth, buttonHeight, buttonMargin));

        holder.itemView.setOnClickListener(v -> {

            // Read at click time because a recycled holder may now show a different position.
            int newSelectedPosition = holder.getAdapterPosition();

            if (newSelectedPosition != selectedPosition) {
                // Rebinding the old row clears its activated state, and rebinding the new one sets
                // it.
                notifyItemChanged(selectedPosition);
                selectedPosition = newSelectedPosition;
                notifyItemChanged(newSelectedPosition);
            }

            if (mClickListener != null) {
                // The listener is called even when the tapped row was already selected.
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
    public VehicleBodyType getSelected() {

        return bodyTypeList.get(selectedPosition);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final VehicleBodyType bodyType = bodyTypeList.get(position);

        // Set on every bind because recycled holders keep the state of their previous row.
        holder.itemView.setActivated(position == selectedPosition);

        String bodyName;
        String valueString = Integer.toString(bodyType.id);
        if (showDealershipNames) {
            bodyName = bodyType.getNameForDealership(holder.itemView.getContext());
        } else {
            bodyName = (showGroupedNames ? bodyType.getGroupedName() : bodyType.name);
        }

        // The value is the body type id as a string, and the icon name is "body_" plus the
        // transformed name.
        holder.configure(bodyName, valueString, ("body_" + bodyType.getTransformedName()));
    }


    @Override
    public int getItemCount() {
        return bodyTypeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(DefineButton button) {

            super(button);
        }

        void configure(String name, String value, String iconName) {

            DefineButton dButton = (DefineButton) itemView;
            dButton.configure(name, value, iconName, false);
        }
    }
}
