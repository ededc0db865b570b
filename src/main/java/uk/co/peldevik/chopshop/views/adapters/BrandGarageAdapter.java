/*
 * Shows one row per brand garage in a RecyclerView, with the make's icon, the make name, the
 * garage value and its car count. Each holder registers itself with the GarageState singleton
 * under the garage ID it shows, and unregisters when recycled. Its invalidation callbacks post a
 * notifyItemChanged for the holder's current position to the adapter it was last bound to or moved
 * to. Item IDs are garage IDs, and all rows share one click listener, which can read the garage ID
 * from the row's tag.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.BrandGarage;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class BrandGarageAdapter extends RecyclerView.Adapter<BrandGarageAdapter.ViewHolder> {
    private List<BrandGarage> garageList;
    private View.OnClickListener listener;

    public BrandGarageAdapter(List<BrandGarage> garageList, View.OnClickListener listener) {
        this.garageList = garageList;
        this.listener = listener;
        // RecyclerView only accepts this before the adapter has observers, so it is set in the
        // constructor; getItemId supplies the matching IDs.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.brand_garage_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(rowView);

        // The listener is attached once per holder rather than per bind; which garage was clicked
        // comes from the tag set in onBindViewHolder.
        viewHolder.itemView.setOnClickListener(listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BrandGarage garage = this.garageList.get(position);
        VehicleMake make = VehicleState.getInstance().getMakeByID(garage.getMakeID());

        // Refreshed on every bind so the invalidation callbacks notify the adapter that most
        // recently bound this holder.
        holder.adapterRef = this;

        // Registration, tag and icon change only when the holder shows a different garage;
        // rebinding garage 7 to a holder already showing 7 skips them, while the text below is
        // rewritten every time.
        if (garage.getId() != holder.garageID) {
            holder.garageID = garage.getId();
            GarageState.getInstance().registerHolder(holder.garageID, holder);

            holder.itemView.setTag(garage.getId());

            // Identify the appropriate drawable for this make, or fallback to the questionable default.
            int imageResourceID = holder.itemView.getContext().getResources().getIdentifier(
                    "make_small_" + make.getTransformedName(),
                    "drawable",
                    holder.itemView.getContext().getPackageName()
            );

            // getIdentifier returns 0 when no drawable has the built name.
            if (imageResourceID == 0) {
                imageResourceID = R.drawable.make_small_default;
            }

            holder.makeView.setImageResource(imageResourceID);
        }

        holder.titleView.setText(make.name);
        holder.valueView.setText(ChopshopUtils.number_format(garage.getValue().longValue()));
        holder.countView.setText(String.format(Locale.UK, "%d", garage.getCarCount(true)));

        // Auto-fill garages get the normal count block, others the red one; both branches set it
        // because holders are reused.
        if (garage.isAutoFill()) {
            holder.countView.setBackgroundResource(R.drawable.row_count_block);
        }
        else {
            holder.countView.setBackgroundResource(R.drawable.row_count_block_red);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // The holder unregisters under its old ID, and the reset to 0 makes the next bind take the
        // registration branch again.
        GarageState.getInstance().unregisterHolder(holder.garageID, holder);
        holder.garageID = 0;
    }


    @Override
    public int getItemCount() {
        return garageList.size();
    }

    @Override
    public long getItemId(int i) {
        return garageList.get(i).getId();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements GarageState.GarageHolder {
        private TextView titleView;
        private TextView valueView;
        private TextView countView;
        private ImageView makeView;

        private BrandGarageAdapter adapterRef;

        private int garageID;

        public ViewHolder(ViewGroup rowView) {
            super(rowView);

            makeView = (ImageView) rowView.findViewById(R.id.brandGarageRowMakeIcon);
            titleView = (TextView) rowView.findViewById(R.id.brandGarageRowName);
            valueView = (TextView) rowView.findViewById(R.id.brandGarageRowValue);
            countView = (TextView) rowView.findViewById(R.id.brandGarageRowCount);
        }

        /**
         * Lets another adapter receive this holder's change notifications without a rebind.
         */
        public void moveToAdapter(BrandGarageAdapter newAdapter) {
            this.adapterRef = newAdapter;
        }


        @Override
        public void onModelDestroyed() {
            // NO-OP
        }

        @Override
        public void onModelInvalidated() {
            // The notify is posted to run later on the view's thread, and the position is checked
            // then because the holder may have left the adapter in the meantime.
            itemView.post(() -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) adapterRef.notifyItemChanged(getAdapterPosition());
            });
        }

        @Override
        public void onChildrenInvalidated() {
            itemView.post(() -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) adapterRef.notifyItemChanged(getAdapterPosition());
            });
        }
    }
}
