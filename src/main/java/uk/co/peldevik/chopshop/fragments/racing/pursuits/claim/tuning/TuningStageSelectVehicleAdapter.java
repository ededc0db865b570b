/*
 * Lists garage vehicles the player can choose for a tuning-stage reward. Position 0 is an infobox
 * and position 1 a header. The regular items follow, then, when regular items exist, a second
 * header and the remaining items. adapterIndexToItemIndex maps list positions to itemList indices,
 * with -1 for non-item rows, and view types, ids, binding and clicks all rely on it. updateTo
 * replaces the data and redraws everything. Taps on available rows reach the delegate with the
 * item, while tapped locked or versus rows show a toast. Each row loads its thumbnail on a
 * background AsyncTask and cancels the previous load when it is rebound to another vehicle.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemRacing;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class TuningStageSelectVehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClicked(TuningStageSelectVehicleItem item);
    }

    private static final int TYPE_INFOBOX = 0;
    private static final int TYPE_HEADER  = 1;
    private static final int TYPE_ITEM    = 2;

    /**
     * Empty defaults let getItemCount run before updateTo; with no items the count is 1, so only
     * the infobox shows.
     */
    private Set<UUID> lockedItemSet = Collections.emptySet();
    private List<TuningStageSelectVehicleItem> itemList = Collections.emptyList();

    /**
     * Formatted into the header titles.
     */
    private int baseTier;
    /**
     * The first regularItemCount entries of itemList form the regular section, and the entries
     * after them sit below the second header.
     */
    private int regularItemCount;

    private OnItemClickListener delegate;

    /**
     * Turns a row position into an item and passes it to the delegate. Header and infobox
     * positions map to -1 and are ignored, as is any tap when no delegate is set.
     */
    private final ItemViewHolderClickListener listener = new ItemViewHolderClickListener() {
        @Override
        public void onItemClicked(int adapterPosition) {
            if (TuningStageSelectVehicleAdapter.this.delegate == null) {
                return;
            }

            final int index = adapterIndexToItemIndex(adapterPosition);
            if (index == -1) {
                return;
            }

            final TuningStageSelectVehicleItem item = TuningStageSelectVehicleAdapter.this.itemList.get(index);
            TuningStageSelectVehicleAdapter.this.delegate.onItemClicked(item);
        }
    };

    TuningStageSelectVehicleAdapter(OnItemClickListener delegate) {
        this.delegate = delegate;

        // Stable ids come from getItemId, which uses the vehicle's capture ID for item rows.
        this.setHasStableIds(true);
    }

    /**
     * The list and the locked set are kept as given and are not copied, so later changes to them
     * affect what is drawn. notifyDataSetChanged rebinds every row.
     */
    public void updateTo(
            int baseTier,
            List<TuningStageSelectVehicleItem> items,
            int regularItemCount,
            Set<UUID> lockedUUID,
            Set<UUID> disabledUUID) {
        this.baseTier = baseTier;
        this.itemList = items;
        this.regularItemCount = regularItemCount;
        this.lockedItemSet = lockedUUID;

        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces these three view types.
        switch (viewType) {
            case TYPE_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lineup_select_vehicle_row, parent, false);
                return new ItemViewHolder(v, this.listener);
            }
            case TYPE_HEADER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lineup_select_vehicle_divider, parent, false);
                return new HeaderViewHolder(v);
            }
            case TYPE_INFOBOX: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.racing_pursuits_claim_tuning_header, parent, false);
                return new InfoboxViewholder(v);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header title depends on its position and on whether a regular section exists. With
        // regular items, position 1 gets the regular header and the second header gets the "other"
        // text, both formatted with baseTier. Without regular items, position 1 gets the "other"
        // text. Any other header position then gets the marketplace footer, formatted with the
        // season week-day name, and its dividers are hidden.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder)holder;
            boolean showDividers = true;
            String stringName;

            Resources resources = header.itemView.getResources();
            if (this.regularItemCount > 0) {
                if (position == 1) {
                    stringName = resources.getString(R.string.paddock_select_vehicle_header_regular, this.baseTier);
                } else {
                    stringName = resources.getString(R.string.paddock_select_vehicle_header_other, this.baseTier);
                }
            } else {
                if (position == 1) {
                    // last section only
                    stringName = resources.getString(R.string.paddock_select_vehicle_header_other, this.baseTier);
                } else {
                    // last section.
                    // Even though this is normal header at runtime, this actually adds the last row description
                    stringName = resources.getString(R.string.paddock_select_vehicle_header_marketplace_footer, RacingState.getInstance().getSeasonWeekDayName());
                    showDividers = false;
                }
            }

            header.titleLabel.setText(stringName);
            header.leftDivider.setVisibility(showDividers ? View.VISIBLE : View.INVISIBLE);
            header.rightDivider.setVisibility(showDividers ? View.VISIBLE : View.INVISIBLE);
        } else if (holder instanceof ItemViewHolder) {
            final ItemViewHolder item = (ItemViewHolder)holder;
            // Only reached for item rows, so the mapped index is never -1 here.
            final TuningStageSelectVehicleItem itemModel = this.itemList.get(this.adapterIndexToItemIndex(position));
            final GarageItemSpec carData = itemModel.item.getSpec();
            final GarageItemRacing raceData = itemModel.item.getRacing();

            // Disabled rows are drawn at 0.4 alpha. Whether a tap goes through depends only on the
            // state set below.
            item.itemView.setAlpha(itemModel.isDisabled ? 0.4f : 1);
            item.winsLabel.setText(Integer.toString(raceData.winCount));
            // The singular string is used only for exactly one win.
            item.winsSubLabel.setText((raceData.winCount == 1) ? R.string.paddock_select_vehicle_win : R.string.paddock_select_vehicle_wins);

            item.titleLabel.setText(carData.specShortName);

            // The tyre tag shown is taken from today's race-day tyre state.
            String tyreName = raceData.getTyreStateByDay(RaceDay.Name.TODAY).getUnlockedTag();
            int stage = itemModel.item.getTuningStage();
            // The stage addition is cleared when the stage is 0 because holders are reused and
            // could otherwise keep another vehicle's text.
            if (stage > 0) {
                item.subtitleLabel.setText(item.itemView.getResources().getString(R.string.paddock_select_vehicle_subtitle_stage, new Object[] { carData.driveType, tyreName }));
                item.subtitleAdditionLabel.setText(item.itemView.getResources().getString(R.string.paddock_select_vehicle_stage_addition, stage));
            } else {
                item.subtitleLabel.setText(item.itemView.getResources().getString(R.string.paddock_select_vehicle_subtitle, new Object[] { carData.driveType, tyreName }));
                item.subtitleAdditionLabel.setText("");
            }

            item.accelerationLabel.setText(carData.getAccelerationStat().toString());
            item.handlingLabel.setText(carData.getHandlingStat().toString());
            item.speedLabel.setText(carData.getSpeedStat().toString());

            item.tierLabel.setText(item.itemView.getResources().getString(R.string.inspect_capture_racing_tier, itemModel.tier));
            ChopshopUtils.applyColorsToTierBadge(item.tierLabel, itemModel.tier);

            item.loadImageFrom(itemModel.item);

            // Precedence is versus-gained, then versus-lost, then locked (membership of
            // lockedItemSet by UUID), then normal.
            if (itemModel.isVersusGained) {
                item.setState(ItemViewHolder.State.VERSUS_UNAVAILABLE_GAINED);
            } else if (itemModel.isVersusLost) {
                item.setState(ItemViewHolder.State.VERSUS_UNAVAILABLE_LOST);
            } else {
                if (this.lockedItemSet.contains(itemModel.item.getUuid())) {
                    item.setState(ItemViewHolder.State.LOCKED);
                } else {
                    item.setState(ItemViewHolder.State.NORMAL);
                }
            }
        }
    }

    /**
     * For example, with regularItemCount 2, the divider sits at position 4. Positions 2 and 3 map
     * to items 0 and 1, position 4 returns -1, and positions 5, 6 and 7 map to items 2, 3 and 4.
     * Without regular items, every position from 2 onward maps to position minus 2.
     */
    private int adapterIndexToItemIndex(int adapterIndex) {
        if (this.regularItemCount > 0) {
            if (adapterIndex <= 1) {
                return -1;
            }

            final int divider = this.regularItemCount + 2;
            if (adapterIndex < divider) {
                return adapterIndex - 2; // previous two will be header and infobox
            } else if (adapterIndex == divider) {
                return -1;
            }
            return adapterIndex - 3; // also skip the second header
        } else {
            if (adapterIndex <= 1) {
                return -1;
            }
            return adapterIndex - 2; // just show header
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (this.adapterIndexToItemIndex(position) == -1) {
            // Of the non-item rows, only position 0 is the infobox; every other one is a header.
            return position == 0 ? TYPE_INFOBOX : TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // if there are regular items, then there is a separate section for the regular items
        // itemList is a combination of regular items AND marketplace items
        final int normalHeaderCount    = (this.regularItemCount > 0) ? 1 : 0;
        // Counts 1 when itemList holds entries beyond the regular ones. For example, 2 regular
        // items out of 5 gives 1 + 5 + 1 + 1 = 8 rows. With 5 regular out of 5 it gives 7, since
        // no second header is needed.
        final int marketplaceRowCount  = (this.itemList.size() - this.regularItemCount > 0) ? 1 : 0;
        return 1 +
               this.itemList.size() +
               normalHeaderCount +
               marketplaceRowCount;
    }

    @Override
    public long getItemId(int position) {
        // Every non-item row reports -1.
        final int itemIndex = this.adapterIndexToItemIndex(position);
        if (itemIndex == -1) {
            return -1;
        } else {
            return this.itemList.get(itemIndex).item.getCaptureID();
        }
    }

    private static class InfoboxViewholder extends RecyclerView.ViewHolder {
        InfoboxViewholder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View leftDivider;
        TextView titleLabel;
        View rightDivider;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            this.titleLabel = itemView.findViewById(R.id.title);
            this.leftDivider = itemView.findViewById(R.id.divider1);
            this.rightDivider = itemView.findViewById(R.id.divider2);
        }
    }

    private interface ItemViewHolderClickListener {
        void onItemClicked(int adapterPosition);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        enum State {
            NORMAL,
            LOCKED,
            SELECTED,
            SELECTED_AVAILABLE,
            SELECTED_MODEL,
            UNAVAILABLE,
            WRONG_TIER,
            VERSUS_UNAVAILABLE_LOST,
            VERSUS_UNAVAILABLE_GAINED,
            PURCHASABLE_UNAVAILABLE,
            ;

            /**
             * Only NORMAL and SELECTED_AVAILABLE let a tap through. This adapter assigns only
             * NORMAL, LOCKED and the two versus states.
             */
            boolean isAvailable() {
                return this == NORMAL || this == SELECTED_AVAILABLE;
            }
        }

        State state;

        private ItemViewHolderClickListener listener;

        EuroTextView winsLabel;
        EuroTextView winsSubLabel;
        EuroTextView titleLabel;
        EuroTextView subtitleLabel;
        EuroTextView subtitleAdditionLabel;
        EuroTextView accelerationLabel;
        EuroTextView speedLabel;
        EuroTextView handlingLabel;
        EuroTextView tierLabel;
        ImageView imageView;
        IconTextView iconView;
        ViewGroup winsContainer;
        ImageView versusImageView;
        ViewGroup purchaseContainer;
        EuroTextView purchaseLabel;

        private Object imageReference; // UUID of the item whose image was last requested
        private AsyncImageLoader imageLoader;

        ItemViewHolder(@NonNull View itemView, ItemViewHolderClickListener listener) {
            super(itemView);

            this.listener = listener;
            itemView.setOnClickListener(this);

            this.imageView = itemView.findViewById(R.id.imageView);
            this.winsLabel = itemView.findViewById(R.id.winsLabel);
            this.winsSubLabel = itemView.findViewById(R.id.winsSublabel);
            this.titleLabel = itemView.findViewById(R.id.title);
            this.subtitleLabel = itemView.findViewById(R.id.subtitle);
            this.subtitleAdditionLabel = itemView.findViewById(R.id.subtitleAddition);
            this.accelerationLabel = itemView.findViewById(R.id.labelAcceleration);
            this.speedLabel = itemView.findViewById(R.id.labelSpeed);
            this.handlingLabel = itemView.findViewById(R.id.labelHandling);
            this.tierLabel = itemView.findViewById(R.id.tierBadge);
            this.iconView = itemView.findViewById(R.id.icon);
            this.winsContainer = itemView.findViewById(R.id.winsContainer);
            this.versusImageView = itemView.findViewById(R.id.versusImageView);
            this.purchaseContainer = itemView.findViewById(R.id.purchaseContainer);
            this.purchaseLabel = itemView.findViewById(R.id.purchaseLabel);

            // The purchase area is hidden for every row this adapter creates.
            this.purchaseContainer.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Only item rows react to taps. Unavailable rows show a toast for the locked and
            // versus states, and any other unavailable state stays silent because message remains
            // 0.
            final int type = this.getItemViewType();
            if (type == TYPE_ITEM) {
                if (!state.isAvailable()) {
                    int message = 0;
                    switch (state) {
                        case LOCKED:
                            message = R.string.paddock_select_vehicle_error_tuning;
                            break;
                        case VERSUS_UNAVAILABLE_GAINED:
                            message = R.string.paddock_select_vehicle_error_versus_gained;
                            break;
                        case VERSUS_UNAVAILABLE_LOST:
                            message = R.string.paddock_select_vehicle_error_versus_lost;
                            break;
                        default:
                            // unknown
                            break;
                    }
                    if (message != 0) {
                        ChopshopUtils.makeToast(v.getContext(), message, Toast.LENGTH_SHORT);
                    }
                } else {
                    // The listener maps this position back to an itemList index.
                    final int adapterPosition = this.getAdapterPosition();
                    if (this.listener != null) {
                        this.listener.onItemClicked(adapterPosition);
                    }
                }
            }
        }

        /**
         * Locked and both versus states show a lock icon, and the selected states show a check.
         * Any other state hides the icon. The icon's text and colour are only set while it is
         * visible.
         */
        public void setState(State state) {
            this.state = state;

            String iconName = "";
            int color = Color.TRANSPARENT;
            int visibility = View.INVISIBLE;
            switch (state) {
                case LOCKED:
                case VERSUS_UNAVAILABLE_LOST:
                case VERSUS_UNAVAILABLE_GAINED:
                    iconName = "{fa-lock}";
                    color = 0xffdecd2b;
                    visibility = View.VISIBLE;
                    break;
                case SELECTED:
                case SELECTED_AVAILABLE:
                    iconName = "{fa-check}";
                    color = 0xff73df72;
                    visibility = View.VISIBLE;
                    break;
            }

            this.iconView.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                this.iconView.setText(iconName);
                this.iconView.setTextColor(color);
            }

            // Versus-gained swaps the wins counter for the versus image, and every other state
            // restores the counter.
            if (state == State.VERSUS_UNAVAILABLE_GAINED) {
                this.winsContainer.setVisibility(View.GONE);
                this.versusImageView.setVisibility(View.VISIBLE);
            } else {
                this.winsContainer.setVisibility(View.VISIBLE);
                this.versusImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Fetches the thumbnail through ImageProvider off the main thread. onPostExecute then
         * hands the file to Glide for the holder's imageView, provided the task was not cancelled
         * and the activity is valid for Glide. The holder reference is dropped on both completion
         * and cancellation.
         */
        private static class AsyncImageLoader extends AsyncTask<GarageItem, Void, CSImage> {
            private ItemViewHolder viewHolder;

            void setTargetViewHolder(ItemViewHolder cell) {
                this.viewHolder = cell;
            }

            @Override
            protected CSImage doInBackground(GarageItem... items) {
                // Skips the lookup if cancel was called before the task started running.
                if (this.isCancelled()) {
                    return null;
                }

                // Only the first argument is used; loadImageFrom always passes exactly one item.
                final GarageItem item = items[0];
                return ImageProvider.getImage(
                        this.viewHolder.itemView.getContext(),
                        item.getOwner(),
                        item.getUuid(),
                        ImageProvider.MediaScale.THUMBNAIL_LARGE,
                        true);
            }

            @Override
            protected void onCancelled() {
                this.viewHolder = null;
            }

            @Override
            protected void onPostExecute(CSImage result) {
                if (!this.isCancelled()) {
                    if (result != null) {
                        final Activity activity = ChopshopUtils.getActivityFromContext(this.viewHolder.itemView.getContext());
                        if (ChopshopUtils.validGlideActivityContext(activity)) {
                            final RequestOptions options = new RequestOptions()
                                    .disallowHardwareConfig();
                            Glide.with(activity)
                                    .load(new File(result.mediaPath))
                                    .apply(options)
                                    .into(this.viewHolder.imageView);
                        }
                    }
                }
                this.viewHolder = null;
            }
        }

        /**
         * A new load starts only when the item's UUID object differs from the one last requested,
         * so rebinding the same vehicle keeps the current picture.
         */
        private void loadImageFrom(GarageItem item) {
            final UUID uuid = item.getUuid();
            if (this.imageReference != uuid) {
                // only update the picture if we're not already showing this object
                this.imageReference = uuid;

                // cancel previous (if there was one)
                if (this.imageLoader != null) {
                    // cancel(false) does not interrupt a running lookup. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the old task never writes into this
                    // holder's image view.
                    this.imageLoader.cancel(false);
                }

                this.imageLoader = new ItemViewHolder.AsyncImageLoader();
                this.imageLoader.setTargetViewHolder(this);
                // THREAD_POOL_EXECUTOR lets thumbnails for several rows load in parallel rather
                // than one after another.
                this.imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
            }
        }
    }
}
