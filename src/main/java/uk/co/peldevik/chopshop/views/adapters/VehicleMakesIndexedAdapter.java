/*
 * Lists vehicle makes for an alphabetical index: each row shows the make's name and preview text,
 * with the selected row activated and the make id stored as the row's tag. As a SectionIndexer,
 * getSections builds one section per distinct upper-cased first letter and records where each
 * first appears; getPositionForSection reads those records, so getSections must run first. Tapping
 * a row moves the selection and forwards the click to an optional listener.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class VehicleMakesIndexedAdapter extends RecyclerView.Adapter implements SectionIndexer {

    private ArrayList<VehicleMake> makesList;
    private View.OnClickListener mClickListener;

    private int selectedPosition = -1;
    /**
     * Filled by getSections and null until its first call.
     */
    private ArrayList<Integer> sectionPositions;

    public VehicleMakesIndexedAdapter(ArrayList<VehicleMake> makesList, int selectedPosition) {

        this.makesList = makesList;
        this.selectedPosition = selectedPosition;
    }

    public void setOnClickListener(View.OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_make_indexed_row, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        holder.itemView.setOnClickListener(v -> {

            int newSelectedPosition = holder.getAdapterPosition();

            // Rebinds the old and new rows so that only the new selection is activated.
            if (newSelectedPosition != selectedPosition) {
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            final ViewHolder castHolder = (ViewHolder) holder;
            VehicleMake make = makesList.get(position);

            castHolder.titleLabel.setText(make.name);

            // Set on every bind because recycled holders keep the state of their previous row.
            castHolder.itemView.setActivated(position == selectedPosition);

            String previewString = makesList.get(position).previewString;

            castHolder.subtitleLabel.setText(previewString);

            // The make id, as a string, travels with the view that the click listener receives.
            castHolder.itemView.setTag(String.valueOf(make.id));
        }
    }


    @Override
    public int getItemCount() {
        return makesList.size();
    }

    @Override
    public Object[] getSections() {

        List<String> sections = new ArrayList<>();
        sectionPositions = new ArrayList<>();

        // Names Audi, alfa and BMW give sections A and B with positions 0 and 2, since case is
        // folded and only a letter's first appearance is recorded.
        for (int i = 0; i < makesList.size(); i++) {

            String section = String.valueOf(makesList.get(i).name.charAt(0)).toUpperCase();

            if (!sections.contains(section)) {
                sections.add(section);
                sectionPositions.add(i);
            }
        }

        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0, whatever the position.
        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        EuroTextView titleLabel;

        @BindView(R.id.subtitle)
        EuroTextView subtitleLabel;

        public ViewHolder(View view) {
            super(view);
            // Fills the two @BindView fields through the matching ViewBinding class.
            ButterKnife.bind(this, view);
        }
    }
}
