/*
 * Feeds a RecyclerView listing the vehicles that can be picked for a paddock slot, mixing header
 * and footer rows with vehicle rows. The owner pushes the whole list, the counts and the status
 * sets in one call to updateTo. Every positional call (view type, id, bind, click) goes through
 * adapterIndexToItemIndex, which turns a row position into an itemList index, or -1 for a header
 * row. Binding picks one display state per vehicle from an ordered chain of checks. ItemViewHolder
 * then uses that state both to draw the status icon and to decide whether a tap reaches the
 * delegate or only shows a toast. Images come from a remote URL in marketplace mode and from a
 * background AsyncImageLoader otherwise.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.managers.images.CSImage;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemRacing;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class PaddockSelectVehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the tapped vehicle only for rows whose state is NORMAL or SELECTED_AVAILABLE; a tap
     * on any other row shows a toast instead.
     */
    public interface OnItemClickListener {
        void onItemClicked(PaddockSelectVehicleItem selectVehicleItem);
    }

    /**
     * Any position that maps to item index -1 is drawn as TYPE_HEADER, and that includes the
     * marketplace footer row.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    // delegate variables - being set externally
    private OnItemClickListener delegate;
    private boolean isMarketplaceMode;
    /**
     * Tier the slot accepts: vehicles of any other tier are bound as WRONG_TIER, and the value is
     * also formatted into the header titles.
     */
    private int baseTier;
    /**
     * Read only when there are no regular items, where it picks the all-tiers header title over
     * the per-tier header and footer.
     */
    private boolean hasMultipleTiers;
    /**
     * Regular items sit at indices below regularItemCount and the other vehicles follow them; the
     * list starts empty so every count is zero before updateTo.
     */
    private List<PaddockSelectVehicleItem> itemList = Collections.emptyList();
    private int regularItemCount; // of these, how many items are of interest to user. items outside this list are "other vehicles"
    private Set<UUID> lockedItemSet = Collections.emptySet();
    private Set<UUID> selectedItemSet = Collections.emptySet();
    private Set<UUID> selectedAvailableItemSet = Collections.emptySet(); // SELECTED_AVAILABLE takes priority over SELECTED_MODEL
    private Set<UUID>unavailableItemSet = Collections.emptySet();
    /**
     * Keyed by global model id rather than UUID, so one chosen vehicle can block every other
     * vehicle of the same model.
     */
    private Set<Integer> selectedModelSet = Collections.emptySet();

    /**
     * Used only as a path segment of the marketplace image URL; local thumbnails ignore it.
     */
    private int vehicleImageSize;
    /**
     * Versus-gained vehicles are blocked only when this is true.
     */
    private boolean is1v1Slot;


    // internal data
    private final ItemViewHolderClickListener listener = new ItemViewHolderClickListener() {
        @Override
        public void onItemClicked(int position) {
            if (PaddockSelectVehicleAdapter.this.delegate != null) {
                int itemIndex = adapterIndexToItemIndex(position);
                if (itemIndex >= 0) {
                    PaddockSelectVehicleItem selectedItem = itemList.get(itemIndex);
                    PaddockSelectVehicleAdapter.this.delegate.onItemClicked(selectedItem);
                }
            }
        }

    };

    PaddockSelectVehicleAdapter(boolean is1v1Slot, int vehicleImageSize, OnItemClickListener delegate) {
        this.is1v1Slot = is1v1Slot;
        this.delegate = delegate;
        this.vehicleImageSize = vehicleImageSize;
        // Stable ids are enabled, so getItemId has to give each row a consistent id across
        // updates.
        setHasStableIds(true);
    }

    /**
     * Replaces every input together and redraws all rows; regularItemCount must not exceed
     * itemList.size(), since getItemCount subtracts it from the list size.
     */
    public void updateTo(boolean isMarketplaceMode, int baseTier, boolean hasMultipleTiers, List<PaddockSelectVehicleItem> itemList, int regularItemCount, Set<UUID>lockedItemSet, Set<UUID> selectedItemSet, Set<UUID> unavailableItemSet, Set<Integer> selectedModelSet, Set<UUID> selectedAvailableItemSet) {
        this.isMarketplaceMode = isMarketplaceMode;
        this.baseTier = baseTier;
        this.hasMultipleTiers = hasMultipleTiers;
        this.itemList = itemList;
        this.regularItemCount = regularItemCount;
        this.lockedItemSet = lockedItemSet;
        this.selectedItemSet = selectedItemSet;
        this.selectedAvailableItemSet = selectedAvailableItemSet;
        this.unavailableItemSet = unavailableItemSet;
        this.selectedModelSet = selectedModelSet;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns these two types, so the null return is not reached for
        // this adapter's rows.
        switch (viewType) {
            case TYPE_HEADER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lineup_select_vehicle_divider, parent, false);
                return new HeaderViewHolder(v);
            }
            case TYPE_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lineup_select_vehicle_row, parent, false);
                return new ItemViewHolder(v, listener);
            }
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            Resources res = headerViewHolder.itemView.getResources();

            String title;
            boolean showLeftDivider;
            boolean showRightDivider;

            // Example: with 3 regular items, the header at position 0 gets the regular title and
            // the one at position 4 gets the other title. With no regular items and a single tier,
            // position 0 gets the other title and any later header row is treated as the footer
            // naming the season day.
            if (regularItemCount > 0) { // has some regular items
                if (position == 0) { // first header
                    title = res.getString(R.string.paddock_select_vehicle_header_regular, baseTier);
                    showLeftDivider = true;
                    showRightDivider = true;
                } else { // second header
                    title = res.getString(R.string.paddock_select_vehicle_header_other, baseTier);
                    showLeftDivider = true;
                    showRightDivider = true;
                }
            } else { // no regular items
                if (hasMultipleTiers) { // has items from multiple tiers
                    title = res.getString(R.string.paddock_select_vehicle_header_other_all);
                    showLeftDivider = true;
                    showRightDivider = true;
                } else {
                    if (position == 0) { // first header only
                        title = res.getString(R.string.paddock_select_vehicle_header_other, baseTier);
                        showLeftDivider = true;
                        showRightDivider = true;
                    } else { // footer
                        title = res.getString(R.string.paddock_select_vehicle_header_marketplace_footer,
                                RacingState.getInstance().getSeasonWeekDayName());
                        // The footer hides both divider lines; INVISIBLE rather than GONE keeps
                        // their space in the layout.
                        showLeftDivider = false;
                        showRightDivider = false;
                    }
                }
            }

            headerViewHolder.titleLabel.setText(title);
            headerViewHolder.leftDivider.setVisibility(showLeftDivider ? View.VISIBLE : View.INVISIBLE);
            headerViewHolder.rightDivider.setVisibility(showRightDivider ? View.VISIBLE : View.INVISIBLE);
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The index is non-negative here because only rows that map to an item get TYPE_ITEM
            // and so an ItemViewHolder.
            PaddockSelectVehicleItem data = itemList.get(adapterIndexToItemIndex(position));
            GarageItemSpec itemSpec = data.item.getSpec();
            GarageItemRacing itemRacing = data.item.getRacing();

            // Disabled rows are dimmed to 40% opacity but still bound and clickable, so a tap can
            // still explain why the row is blocked.
            itemViewHolder.itemView.setAlpha(data.isDisabled ? 0.4f : 1.0f);
            if (isMarketplaceMode) {
                // Marketplace rows show the credit cost, so a cost of 3 prints "3x"; other rows
                // show wins, with the singular label only when winCount is exactly 1.
                itemViewHolder.purchaseLabel.setText(String.format(Locale.getDefault(), "%dx", data.getCreditCost()));
            } else {
                itemViewHolder.winsLabel.setText(Integer.toString(itemRacing.winCount));
                itemViewHolder.winsSubLabel.setText((itemRacing.winCount == 1) ? R.string.paddock_select_vehicle_win : R.string.paddock_select_vehicle_wins);
            }
            itemViewHolder.titleLabel.setText(itemSpec.specShortName);
            // The subtitle joins the drive type with the tag of today's tyre state.
            String tyreStateTag = itemRacing.getTyreStateByDay(RaceDay.Name.TODAY).getUnlockedTag();
            itemViewHolder.subtitleLabel.setText(itemViewHolder.itemView.getResources().getString(R.string.paddock_select_vehicle_subtitle, itemSpec.driveType, tyreStateTag));
            itemViewHolder.accelerationLabel.setText(itemSpec.getAccelerationStat().toString());
            itemViewHolder.handlingLabel.setText(itemSpec.getHandlingStat().toString());
            itemViewHolder.speedLabel.setText(itemSpec.getSpeedStat().toString());
            itemViewHolder.tierLabel.setText(itemViewHolder.itemView.getResources().getString(R.string.inspect_capture_racing_tier, data.tier));

            ChopshopUtils.applyColorsToTierBadge(itemViewHolder.tierLabel, data.tier);
            itemViewHolder.loadImageFrom(data.item, isMarketplaceMode, vehicleImageSize);

            // The first matching check wins, so the order sets the priority. A vehicle of another
            // tier that is also locked shows WRONG_TIER, and one in both selectedItemSet and
            // selectedAvailableItemSet shows SELECTED, which blocks taps.
            if (isMarketplaceMode && data.isDisabled) {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.PURCHASABLE_UNAVAILABLE);
            } else if (data.isVersusGained && is1v1Slot) {
                // gained vehicles in non-1v1 slots should be treated as regular items
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.VERSUS_UNAVAILABLE_GAINED);
            } else if (data.isVersusLost) {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.VERSUS_UNAVAILABLE_LOST);
            } else if (data.tier != baseTier) {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.WRONG_TIER);
            } else if (unavailableItemSet.contains(data.item.getUuid())) {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.UNAVAILABLE);
            } else if (lockedItemSet.contains(data.item.getUuid())) {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.LOCKED);
            } else if (selectedItemSet.contains(data.item.getUuid())) {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.SELECTED);
            } else if (selectedAvailableItemSet.contains(data.item.getUuid())) {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.SELECTED_AVAILABLE);
            } else if (selectedModelSet.contains(data.item.getGlobalModelId())) {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.SELECTED_MODEL);
            } else {
                itemViewHolder.setState(isMarketplaceMode, ItemViewHolder.State.NORMAL);
            }
        }
    }

    /**
     * Worked example outside marketplace mode with 5 items, 3 of them regular: position 0 gives -1
     * (regular header), 1..3 give 0..2, 4 gives -1 (other header), and 5..6 give 3..4. In
     * marketplace mode, rows map one-to-one and every position past the list is the footer.
     */
    private int adapterIndexToItemIndex(int adapterIndex) {
        if (isMarketplaceMode) {
            if (adapterIndex >= itemList.size()) {
                return -1; // footer
            } else {
                return adapterIndex;
            }
        }

        // header -> items
        if (regularItemCount <= 0) {
            // Without regular items there is a single leading header, so every later position
            // shifts down by one.
            if (adapterIndex == 0) { // header
                return -1;
            } else {
                adapterIndex -= 1;
                return adapterIndex; // other item
            }
        }

        // regular header -> regular items -> other header -> other items
        if (adapterIndex == 0) { // regular header
            return -1; // before any regular item
        }
        adapterIndex -= 1;

        if (adapterIndex < regularItemCount) {
            return adapterIndex; // regular item
        }
        if (adapterIndex == regularItemCount) {
            return -1; // other header
        }
        adapterIndex -= 1; // compensate for other header

        return adapterIndex; // other item
    }

    @Override
    public int getItemViewType(int position) {
        // Every row with no item becomes a header, so the headers and the footer share one layout
        // and onBindViewHolder tells them apart by position.
        return (adapterIndexToItemIndex(position) == -1) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        /*  [tier header] regular items
         * (other header, outside marketplace mode)
         *   other items
         * (footer, marketplace mode only)
         */
        int marketplaceItemCount = itemList.size() - regularItemCount;
        // Example: 5 items, 3 regular, not marketplace gives 3 + 1 + 1 + 2 + 0 = 7 rows, matching
        // positions 0..6 in adapterIndexToItemIndex. Marketplace with 4 items and none regular
        // gives 0 + 0 + 0 + 4 + 1 = 5 rows, the last being the footer.
        int tierHeader = (regularItemCount > 0) ? 1 : 0;
        int purchaseHeader = (isMarketplaceMode || marketplaceItemCount <= 0) ? 0 : 1;
        int purchaseFooter = isMarketplaceMode ? 1 : 0;
        return regularItemCount + tierHeader + purchaseHeader + marketplaceItemCount + purchaseFooter;
    }

    @Override
    public long getItemId(int position) {
        // Item rows use the vehicle's capture id; header rows get -1 at position 0 and -2 at any
        // later position, so the two kinds of header keep separate stable ids.
        int itemIndex = adapterIndexToItemIndex(position);
        if (itemIndex == -1) {
            if (position == 0) {
                return -1L;
            } else {
                return -2L;
            }
        }
        PaddockSelectVehicleItem item = itemList.get(itemIndex);
        long code = item.item.getCaptureID();
        return code;
    }


    private interface ItemViewHolderClickListener {
        void onItemClicked(int position);
    }

    /**
     * Looks up a local thumbnail off the main thread, then hands it to Glide on the main thread.
     * Each instance serves one bind and drops its holder reference when it finishes or is
     * cancelled.
     */
    private static class AsyncImageLoader extends AsyncTask<GarageItem, Void, CSImage> {

        private ItemViewHolder viewHolder; // set to null onPostExecute to release

        void setTargetViewHolder(ItemViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        protected CSImage doInBackground(GarageItem... vehicles) {
            // Checking before the lookup means a loader cancelled before it started does no image
            // work.
            if (isCancelled()) {
                return null;
            }
            // Only the first vehicle passed to execute is loaded.
            GarageItem vehicle = vehicles[0];
            CSImage image = ImageProvider.getImage(viewHolder.itemView.getContext(), vehicle.getOwner(), vehicle.getUuid(), ImageProvider.MediaScale.THUMBNAIL_LARGE, true);
            return image;
        }

        @Override
        protected void onCancelled() {
            viewHolder = null;
        }

        @Override
        protected void onPostExecute(CSImage image) {
            if (!isCancelled()) {
                if (image != null) {
                    Activity activity = ChopshopUtils.getActivityFromContext(viewHolder.itemView.getContext());
                    // Glide is started only for an activity that validGlideActivityContext
                    // accepts, since Glide.with refuses a destroyed activity.
                    if (ChopshopUtils.validGlideActivityContext(activity)) {
                        RequestOptions ro = new RequestOptions().disallowHardwareConfig();
                        Glide.with(activity)
                                .load(new File(image.mediaPath))
                                .apply(ro)
                                .into(viewHolder.imageView);
                    }
                }
            }
            viewHolder = null;
        }
    }

    /**
     * Keeps one vehicle row's views, its current display state and its pending image load, so that
     * a recycled row can be rebound without showing stale data.
     */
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
             * Only these two states let a tap reach the delegate; every other state goes to the
             * toast path in onClick.
             */
            boolean isAvailable() {
                return (this == NORMAL || this == SELECTED_AVAILABLE);
            }
        }

        private ItemViewHolderClickListener listener;
        private AsyncImageLoader imageLoader;
        /**
         * Compared with == in loadImageFrom, so a rebind skips reloading only when getUuid returns
         * the same UUID object.
         */
        private Object imageReference; // UUID of the bound vehicle

        // views
        ImageView imageView;

        EuroTextView winsLabel;
        EuroTextView winsSubLabel;
        ViewGroup winsContainer;
        EuroTextView titleLabel;
        EuroTextView subtitleLabel;
        EuroTextView accelerationLabel;
        EuroTextView speedLabel;
        EuroTextView handlingLabel;
        EuroTextView tierLabel;
        IconTextView iconView;

        ViewGroup purchaseContainer;
        EuroTextView purchaseLabel;
        ImageView versusImageView;

        /**
         * onBindViewHolder sets this on every item bind, so onClick reads the state of the vehicle
         * currently shown.
         */
        State state; // set by setState

        ItemViewHolder(View v, ItemViewHolderClickListener listener) {
            super(v);
            this.listener = listener;
            v.setOnClickListener(this);

            imageView = (ImageView) v.findViewById(R.id.imageView);

            winsLabel = (EuroTextView) v.findViewById(R.id.winsLabel);
            winsSubLabel = (EuroTextView) v.findViewById(R.id.winsSublabel);
            titleLabel = (EuroTextView) v.findViewById(R.id.title);
            subtitleLabel = (EuroTextView) v.findViewById(R.id.subtitle);
            accelerationLabel = (EuroTextView) v.findViewById(R.id.labelAcceleration);
            speedLabel = (EuroTextView) v.findViewById(R.id.labelSpeed);
            handlingLabel = (EuroTextView) v.findViewById(R.id.labelHandling);

            tierLabel = (EuroTextView) v.findViewById(R.id.tierBadge);
            iconView = (IconTextView) v.findViewById(R.id.icon);

            winsContainer = (ViewGroup) v.findViewById(R.id.winsContainer);

            versusImageView = (ImageView) v.findViewById(R.id.versusImageView);

            purchaseContainer = (ViewGroup) v.findViewById(R.id.purchaseContainer);
            purchaseLabel = (EuroTextView) v.findViewById(R.id.purchaseLabel);
        }

        @Override
        public void onClick(View view) {
            // Header rows use HeaderViewHolder and never register this listener, so this only
            // guards against an unexpected type.
            if (getItemViewType() != TYPE_ITEM) {
                return; // header view
            }

            if (state.isAvailable()) {
                int position = getAdapterPosition();
                if (listener != null) {
                    listener.onItemClicked(position); // delegate
                }
                return;
            }

            // disabled state with message
            int errorStringId = 0;
            switch (state) {
                case LOCKED:
                    errorStringId = R.string.paddock_select_vehicle_error_locked;
                    break;
                case SELECTED:
                    errorStringId = R.string.paddock_select_vehicle_error_selected;
                    break;
                case SELECTED_MODEL:
                    errorStringId = R.string.paddock_select_vehicle_error_selected_model;
                    break;
                case UNAVAILABLE:
                    errorStringId = R.string.paddock_select_vehicle_error_unavailable;
                    break;
                case WRONG_TIER: {
                    errorStringId = R.string.paddock_select_vehicle_error_tier;
                    break;
                }
                case VERSUS_UNAVAILABLE_GAINED:
                    errorStringId = R.string.paddock_select_vehicle_error_versus_gained;
                    break;
                case VERSUS_UNAVAILABLE_LOST:
                    errorStringId = R.string.paddock_select_vehicle_error_versus_lost;
                    break;
                case PURCHASABLE_UNAVAILABLE:
                    errorStringId = R.string.paddock_select_vehicle_marketplace_unpurchasable;
                    break;
            }
            if (errorStringId != 0) {
                ChopshopUtils.makeToast(view.getContext(), errorStringId, 0);
            }
        }

        /**
         * Blocking states get the lock icon and the two selected states get the check icon; NORMAL
         * and PURCHASABLE_UNAVAILABLE hide it. Text and colour are written only when the icon is
         * visible.
         */
        public void setState(boolean isMarketplaceMode, State newState) {
            state = newState;

            int stateIconVisibility;
            String stateIconText;
            int stateIconColor;

            switch (state) {
                case LOCKED:
                    stateIconVisibility = View.VISIBLE;
                    stateIconText = "{fa-lock}";
                    stateIconColor = 0xffdecd2b;
                    break;
                case SELECTED_MODEL:
                    stateIconVisibility = View.VISIBLE;
                    stateIconText = "{fa-lock}";
                    stateIconColor = 0xffdecd2b;
                    break;
                case UNAVAILABLE:
                    stateIconVisibility = View.VISIBLE;
                    stateIconText = "{fa-lock}";
                    stateIconColor = 0xffdecd2b;
                    break;
                case WRONG_TIER:
                    stateIconVisibility = View.VISIBLE;
                    stateIconText = "{fa-lock}";
                    stateIconColor = 0xffdecd2b;
                    break;
                case VERSUS_UNAVAILABLE_GAINED:
                    stateIconVisibility = View.VISIBLE;
                    stateIconText = "{fa-lock}";
                    stateIconColor = 0xffdecd2b;
                    break;
                case VERSUS_UNAVAILABLE_LOST:
                    stateIconVisibility = View.VISIBLE;
                    stateIconText = "{fa-lock}";
                    stateIconColor = 0xffdecd2b;
                    break;
                case SELECTED:
                case SELECTED_AVAILABLE:
                    stateIconVisibility = View.VISIBLE;
                    stateIconText = "{fa-check}";
                    stateIconColor = 0xff73df72;
                    break;
                default:
                    stateIconVisibility = View.INVISIBLE;
                    stateIconText = "";
                    stateIconColor = 0;
                    break;
            }

            iconView.setVisibility(stateIconVisibility);
            if (stateIconVisibility == View.VISIBLE) {
                iconView.setText(stateIconText);
                iconView.setTextColor(stateIconColor);
            }

            // Marketplace rows show only the price. Other rows show the wins block, except
            // versus-gained ones, which swap it for the versus image.
            if (isMarketplaceMode) {
                purchaseContainer.setVisibility(View.VISIBLE);
                winsContainer.setVisibility(View.GONE);
                versusImageView.setVisibility(View.GONE);

            } else {
                purchaseContainer.setVisibility(View.GONE);

                if (state == State.VERSUS_UNAVAILABLE_GAINED) {
                    winsContainer.setVisibility(View.GONE);
                    versusImageView.setVisibility(View.VISIBLE);
                } else {
                    winsContainer.setVisibility(View.VISIBLE);
                    versusImageView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Because holders are recycled, binding a new vehicle first cancels the previous loader
         * and clears the Glide target, so neither an old request nor the old picture lands on this
         * row.
         */
        private void loadImageFrom(GarageItem item, boolean isMarketplaceMode, int vehicleImageSize) {
            UUID uuid = item.getUuid();
            if (imageReference == uuid) {
                return; // already bound to the same UUID
            }

            imageReference = uuid;
            if (imageLoader != null) {
                // cancel(false) lets a running lookup finish, but its result goes to onCancelled,
                // which drops the holder instead of drawing into it.
                imageLoader.cancel(false);
            }
            Glide.with(imageView.getContext()).clear(imageView);

            if (isMarketplaceMode) {
                // Example: a size of 200 gives API_URL followed by media/marketplace/200/, the
                // UUID and .jpg.
                String path = NetworkCurator.API_URL + "media/marketplace/" + vehicleImageSize + "/" + uuid.toString() + ".jpg";

                RequestOptions ro = new RequestOptions().disallowHardwareConfig();
                Glide.with(imageView)
                        .load(path)
                        .apply(ro)
                        .into(imageView);
            } else {
                imageLoader = new AsyncImageLoader();
                imageLoader.setTargetViewHolder(this);
                // The thread pool executor lets loads for several rows run in parallel instead of
                // queueing on AsyncTask's serial executor.
                imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
            }
        }
    }

    /**
     * Serves both the section headers and the marketplace footer; onBindViewHolder sets the text
     * and the divider visibility.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleLabel;
        View leftDivider;
        View rightDivider;

        HeaderViewHolder(View view) {
            super(view);
            titleLabel = (TextView) view.findViewById(R.id.title);
            leftDivider = view.findViewById(R.id.divider1);
            rightDivider = view.findViewById(R.id.divider2);
        }
    }

}
