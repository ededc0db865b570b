/*
 * Binds a list of dealership specs into a FlowLayout as buttons, in the manner of a RecyclerView
 * adapter but without a RecyclerView. setData stores the list and selected index, then
 * notifyDataSetChanged inflates child views as needed, rebinds them by position and hides surplus
 * children with GONE. Each ViewHolder remembers its bound position. A click moves
 * selectedListIndex and rebinds the old and new positions with a "SELECT" payload, which only
 * updates the activated state.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.network.DealershipService;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class DealershipSpecAdapter {

    private FlowLayout layout;
    private List<ViewHolder> viewHolders;

    private List<DealershipService.DealershipCaptureResponse.Spec> specList;
    /**
     * Index into specList of the activated spec; starts at 0 and is changed by setData or by a
     * button click.
     */
    private int selectedListIndex;

    public DealershipSpecAdapter(FlowLayout layout) {
        this.layout = layout;

        specList = new ArrayList<>();
        viewHolders = new ArrayList<>();
        selectedListIndex = 0;
    }

    /**
     * The list is kept as given, not copied; selectedIndex must lie within it for getSelectedSpec
     * to return a spec.
     */
    public void setData(List<DealershipService.DealershipCaptureResponse.Spec> specList, int selectedIndex) {
        this.specList = specList;
        selectedListIndex = selectedIndex;
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // expand views to fill data
        int i = 0;
        int end = specList.size();
        for (; i < end; i++) {
            // A missing child at i means the layout has fewer views than data, so a holder is
            // created and appended. Children are only ever added here, so child i and
            // viewHolders.get(i) stay paired.
            if (layout.getChildAt(i) == null) {
                // Inflate new view
                // TODO: find out why view type is needed (currently only one type of view)
                ViewHolder holder = onCreateViewHolder(layout, 0);
                layout.addView(holder.itemView);
                viewHolders.add(holder);
                onBindViewHolder(holder, i);
            } else {
                // Reuse existing view
                onBindViewHolder(viewHolders.get(i), i);
            }
        }

        // hide old views
        for (i = 0; i < layout.getChildCount(); i++) {
            // Children beyond the data are hidden rather than removed so they can be reused later;
            // e.g. 5 children and 3 specs leaves children 3 and 4 GONE.
            layout.getChildAt(i).setVisibility(i < end ? View.VISIBLE : View.GONE);
        }
    }

    private void notifyItemChanged(int position) {
        onBindViewHolder(viewHolders.get(position), position);
    }

    private void notifyItemChanged(int position, Object payload) {
        onBindViewHolder(viewHolders.get(position), position, Collections.singletonList(payload));
    }

    public int getSelectedListIndex() {
        return selectedListIndex;
    }

    /**
     * Throws if the list is empty or the index is out of range, e.g. after setData with an empty
     * list.
     */
    public DealershipService.DealershipCaptureResponse.Spec getSelectedSpec() {
        return specList.get(selectedListIndex);
    }


    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.dealership_spec_button, parent, false);
        return new ViewHolder(wrapper);
    }

    /**
     * Payloads only toggle the activated state; with no payloads the whole item is rebound.
     */
    public void onBindViewHolder( ViewHolder holder, int position, List payloads) {
        if (!payloads.isEmpty()) {
            for (Object payload : payloads) {
                if ("SELECT".equals(payload)) {
                    manageActivation(holder, position);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    public void onBindViewHolder( ViewHolder holder, int adapterPosition) {
        DealershipService.DealershipCaptureResponse.Spec spec = specList.get(adapterPosition);

        // Stored so the click handler knows which spec this view shows.
        holder.adapterPosition = adapterPosition;

        holder.titleLabel.setText(spec.name);
        // Engine and power go on two lines under the name.
        holder.subtitleLabel.setText(String.format("%s\n%s", spec.engine, spec.power));

        manageActivation(holder, adapterPosition);
    }

    protected void manageActivation(ViewHolder holder, int position) {
        // Only the item at selectedListIndex is activated; every other bound item is cleared.
        holder.itemView.setActivated(position == selectedListIndex);
    }

    public int getItemCount() {
        return specList.size();
    }

    public long getItemId(int position) {
        return specList.get(position).id;
    }

    private class ViewHolder implements View.OnClickListener {

        View itemView;
        EuroButton button;
        EuroTextView titleLabel;
        EuroTextView subtitleLabel;

        /**
         * Stays -1 until the first bind, and clicks before then are ignored.
         */
        int adapterPosition = -1;

        public ViewHolder(View wrapper) {
            super();

            itemView = wrapper;
            button = wrapper.findViewById(R.id.button);
            titleLabel = wrapper.findViewById(R.id.title);
            subtitleLabel = wrapper.findViewById(R.id.subtitle);

            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (adapterPosition == -1) {
                return;
            }

            // Both the old and the new selection are rebound so exactly one item stays activated;
            // clicking the already selected button rebinds the same position twice.
            int oldSelection = selectedListIndex;
            selectedListIndex = adapterPosition;

            notifyItemChanged(oldSelection, "SELECT");
            notifyItemChanged(adapterPosition, "SELECT");
        }
    }

}
