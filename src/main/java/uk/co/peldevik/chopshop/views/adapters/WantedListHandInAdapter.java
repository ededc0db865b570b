/*
 * Lists garage items that can be handed in to a wanted list and lets the user pick one. The
 * constructor turns UUIDs into GarageItem objects through the shared GarageState. Each bound row
 * shows a rounded thumbnail loaded with Glide, the make and model, the formatted value and a
 * status icon. Rows that are locked or in the paddock are dimmed and refuse selection with a
 * toast. Tapping any other row moves the single highlighted position and passes that row's UUID to
 * the dialog fragment. Each holder remembers the UUID it last showed, so the same thumbnail is not
 * reloaded.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.UUID;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.left.wantedlist.WantedListHandInDialogFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class WantedListHandInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GarageItem> items = new ArrayList<>();
    /**
     * Position of the highlighted row. It starts at AdapterView.INVALID_POSITION (-1), so no row
     * is highlighted until the first tap on an available row.
     */
    private int selectedPosition = android.widget.AdapterView.INVALID_POSITION;
    private WantedListHandInDialogFragment listener;

    public WantedListHandInAdapter(ArrayList<UUID> garageUuids, WantedListHandInDialogFragment listener) {
        // UUIDs that GarageState cannot resolve are dropped. Adapter positions therefore index
        // this filtered list and may not line up with garageUuids.
        for (UUID uuid : garageUuids) {
            GarageItem item = GarageState.getInstance().getItem(uuid);
            if (item != null) {
                items.add(item);
            }
        }
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(
                        R.layout.wantedlist_handin_row,
                        viewGroup,
                        false
                );

        return new WantedListHandInViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        WantedListHandInViewHolder vh = (WantedListHandInViewHolder) holder;
        GarageItem item = items.get(i);

        // Compares UUID references, not equals. The thumbnail request is made only when the holder
        // last showed a different UUID instance, so rebinding a row after a selection change keeps
        // its loaded image.
        if (vh.uuid != item.getUuid()) {
            String imagePath = ImageProvider.getServerPathForImage(holder.itemView.getContext(), item.getUuid(), ImageProvider.MediaScale.THUMBNAIL_SMALL, ImageProvider.MediaQuality.MEDIUM, true);

            // The full URL is the API base plus the server path for the small thumbnail at medium
            // quality.
            final String resolvedUrl = NetworkCurator.API_URL + imagePath;
            RequestOptions options = new RequestOptions();

            // Glide is told not to decode into a hardware bitmap config. Corners are rounded with
            // a 3dp radius and no margin.
            options.disallowHardwareConfig();
            options.transform(new RoundedCornersTransformation((int) DimensionHelper.dpToPx(vh.itemView.getContext(), 3), 0));

            Glide.with(vh.itemView.getContext())
                    .load(resolvedUrl)
                    .apply(options)
                    .into(vh.imageView);
        }

        // Both flags are set on every bind because holders are recycled. Each setter recomputes
        // the dimmed state from the current pair of flags.
        vh.setLocked(item.isLocked());
        vh.setInPaddock(item.isInPaddock());
        vh.textView.setText(item.getMake().name + " " + item.getModelName());
        vh.valueView.setText(ChopshopUtils.number_format(item.getValue().longValue()));
        vh.setSelected(i == selectedPosition);
        // Stored last, so the next bind of this holder can compare against it and onClick can
        // report it.
        vh.uuid = item.getUuid();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class WantedListHandInViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView iconView;
        private TextView textView;
        private TextView valueView;
        private ViewGroup imageContainerView;
        private ImageView imageView;

        private UUID uuid;

        private boolean locked, inPaddock;

        WantedListHandInViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            imageContainerView = v.findViewById(R.id.wantedListHandInRowImageContainer);
            imageView = v.findViewById(R.id.wantedListHandInRowImage);
            textView = v.findViewById(R.id.wantedListHandInRowText);
            iconView = v.findViewById(R.id.wantedListHandInRowCheck);
            valueView = v.findViewById(R.id.wantedListHandInRowValue);
        }

        void setSelected(boolean selected) {
            if (selected) {
                iconView.setTextColor(0xFF73DF72);
            } else {
                iconView.setTextColor(0xFF2F2F2F);
            }
        }

        void setLocked(boolean locked) {
            this.locked = locked;
            manageUnavailableState();
        }

        void setInPaddock(boolean inPaddock) {
            this.inPaddock = inPaddock;
            manageUnavailableState();
        }

        private void manageUnavailableState() {
            boolean isUnavailable = locked || inPaddock;
            imageContainerView.setAlpha(isUnavailable ? 0.4f : 1);
            textView.setAlpha(isUnavailable ? 0.4f : 1);
            valueView.setAlpha(isUnavailable ? 0.4f : 1);
            // Locked wins over paddock when both are set. Available rows show the check icon,
            // whose colour setSelected controls.
            iconView.setText(isUnavailable ? (locked ? "{fa-lock}" : "{fa-flag-checkered}") : "{fa-check}");
        }

        @Override
        public void onClick(View view) {
            // Ignores clicks on a holder that no longer has a position. -1 is also RecyclerView's
            // no-position value.
            if (getAdapterPosition() != android.widget.AdapterView.INVALID_POSITION) {
                if (locked) {
                    ChopshopUtils.makeToast(itemView.getContext(), R.string.wantedlist_handin_locked, Toast.LENGTH_SHORT);

                } else if (inPaddock) {
                    ChopshopUtils.makeToast(itemView.getContext(), R.string.wantedlist_handin_paddock, Toast.LENGTH_SHORT);
                } else {
                    // Redraws the old highlighted row first and then the new one, so only one row
                    // stays highlighted. The listener hears the UUID only for an available row.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = getAdapterPosition();
                    notifyItemChanged(selectedPosition);

                    if (listener != null) {
                        listener.onItemSelected(uuid);
                    }
                }
            }
        }
    }
}
