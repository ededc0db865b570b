/*
 * Shows a profile's awards in a RecyclerView, taking either every award or only the visible ones
 * from a ProfileDataModel, both at construction and in updateDataList. When only visible awards
 * are shown and every award is hidden, a single placeholder row stands in for the list. Binding
 * picks medal and background drawables from each award's level, tier and location, looking up
 * nation-specific drawables by name at runtime. For the profile's owner, each row's toggle asks
 * ProfilesService to flip the award's hidden flag, stores the server's answer in that
 * ProfileAward, notifies the weakly held Listener and rebinds the row.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileDataModel;
import uk.co.peldevik.chopshop.models.ProfileAward;
import uk.co.peldevik.chopshop.network.LeaderboardService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class ProfileAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * VH_TYPE_EMPTY is used only when the current list is empty. VH_TYPE_AWARD covers every real
     * award row.
     */
    private static final int VH_TYPE_EMPTY = 1;
    private static final int VH_TYPE_AWARD = 2;

    private List<ProfileAward> data;
    /**
     * Held weakly so the adapter does not keep the listener alive. It is checked when view holders
     * are created, so holders built while it is gone get no click handlers.
     */
    protected WeakReference<Listener> listenerReference;
    private final boolean isNarrow;
    private final boolean isSelf;
    private final boolean isOnlyVisible;

    private final float strokeMetaWidth;
    /**
     * Set only in visible-only mode. In full-list mode it stays false, so an empty award list
     * gives zero rows rather than a placeholder.
     */
    private boolean hasHiddenAwards = false;

    public ProfileAwardAdapter(ProfileDataModel dataModel,
                               boolean isOnlyVisible,
                               boolean isNarrow,
                               float strokeMetaWidth,
                               boolean isSelf,
                               Listener profileAwardListener) {
        data = isOnlyVisible ? dataModel.getVisibleAwardList() : dataModel.awardList;
        this.isNarrow = isNarrow;
        this.isSelf = isSelf;
        this.strokeMetaWidth = strokeMetaWidth;
        this.listenerReference = new WeakReference<>(profileAwardListener);
        this.isOnlyVisible = isOnlyVisible;

        if (isOnlyVisible) {
            // For example, 5 awards with 2 visible gives true, and 3 visible out of 3 gives false.
            hasHiddenAwards = dataModel.awardList.size() > data.size();
        }
    }

    /**
     * Replaces the list and redraws every row. It must be called with a fresh model after a
     * visibility change so that the visible-only filter reflects the new hidden flags.
     */
    public void updateDataList(ProfileDataModel model) {
        data = isOnlyVisible ? model.getVisibleAwardList() : model.awardList;
        if (isOnlyVisible) {
            hasHiddenAwards = model.awardList.size() > data.size();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 0 visible with hidden awards gives 1 row (the placeholder), 3 visible gives
        // 3 rows, and 0 awards with none hidden gives 0 rows.
        return Math.max(data.size(), hasHiddenAwards ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored. An empty list can only have a row when the placeholder is
        // counted, so that single row is the empty type.
        if (data.size() == 0) {
            return VH_TYPE_EMPTY;
        }
        return VH_TYPE_AWARD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup root;
        if (viewType == VH_TYPE_AWARD) {
            root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_award_item, parent, false);
            return new ProfileAwardItemViewHolder(root, strokeMetaWidth);
        } else {
            root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_award_empty, parent, false);
            return new ProfileAwardEmptyViewHolder(root, strokeMetaWidth);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        // Dispatches on the holder's class rather than on the view type.
        if (view instanceof ProfileAwardItemViewHolder) {
            ProfileAwardItemViewHolder holder = (ProfileAwardItemViewHolder) view;
            ProfileAward bindData = data.get(position);
            String medalName;
            Context context;
            int resId;
            holder.textView.setText(bindData.string);
            holder.metaTextView.setText(bindData.metaString);
            // The owner sees the toggle, labelled with the action it will take. Hidden awards are
            // dimmed to 40% opacity.
            if (isSelf) {
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setText(bindData.isHidden ? "SHOW" : "HIDE");
                // Re-enables a button that onToggleButtonClicked disabled. The rebind posted after
                // the request ends comes through here.
                holder.toggleButton.setEnabled(true);
                holder.awardContainer.setAlpha(bindData.isHidden ? 0.4F : 1.0F);
            } else {
                holder.toggleButton.setVisibility(View.GONE);
                holder.awardContainer.setAlpha(1.0F);
            }
            // Placed awards get a medal over the plain background. Other awards get no medal, and
            // their tier selects the background.
            if (bindData.awardLevel == ProfileAward.AwardLevel.PLACED) {
                if (bindData.locationType == LeaderboardService.GeoType.NATIONAL) {
                    medalName = null;
                    switch (bindData.awardTier) {
                        case 1: // gold
                            // The drawable name joins tier and location id, so tier 1 at location
                            // id N looks up "profile_award_medal_gold_nation_N".
                            medalName = "profile_award_medal_gold_nation_" + bindData.locationId;
                            break;
                        case 2: // silver
                            medalName = "profile_award_medal_silver_nation_" + bindData.locationId;
                            break;
                        case 3: // bronze
                            medalName = "profile_award_medal_bronze_nation_" + bindData.locationId;
                            break;
                    }
                    if (medalName != null) {
                        context = view.itemView.getContext();
                        if (context != null) {
                            resId = context.getResources().getIdentifier(medalName, "drawable", context.getPackageName());
                            // getIdentifier returns 0 when no drawable has that name. The medal
                            // image is then cleared.
                            holder.medalImage.setImageResource(resId);
                        }
                    }
                } else {
                    switch (bindData.awardTier) {
                        case 1:
                            holder.medalImage.setImageResource(R.drawable.profile_award_medal_gold);
                            break;
                        case 2:
                            holder.medalImage.setImageResource(R.drawable.profile_award_medal_silver);
                            break;
                        case 3:
                            holder.medalImage.setImageResource(R.drawable.profile_award_medal_bronze);
                            break;
                    }
                }
                holder.backgroundImage.setImageResource(!isNarrow ? R.drawable.profile_award_wide : R.drawable.profile_award_narrow);
                // Adds 10dp of left padding for placed awards. The other branch resets it to zero
                // because holders are recycled between both kinds.
                holder.backgroundContainer.setPadding((int) DimensionHelper.dpToPx(holder.backgroundContainer.getContext(), 10),
                        0,
                        0,
                        0);
            } else {
                // Resource id 0 clears the medal image.
                holder.medalImage.setImageResource(0);
                holder.backgroundContainer.setPadding(0, 0, 0, 0);
                // Only tier 2 (dimmed background) and tier 1 (normal background) set a background
                // here.
                switch (bindData.awardTier) {
                    case 2: {
                        if (bindData.locationType == LeaderboardService.GeoType.NATIONAL) {
                            // For example, a narrow row at location id N looks up
                            // "profile_award_narrow_dim_nation_N".
                            String resName = "profile_award_" + (isNarrow ? "narrow" : "wide") + "_dim_nation_" + bindData.locationId;
                            context = view.itemView.getContext();
                            if (context != null) {
                                resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                                // A nation without its own background falls back to the plain one.
                                holder.backgroundImage.setImageResource(resId != 0 ? resId : (isNarrow ? R.drawable.profile_award_narrow_dim : R.drawable.profile_award_wide_dim));
                            }
                        } else {
                            holder.backgroundImage.setImageResource(isNarrow ? R.drawable.profile_award_narrow_dim : R.drawable.profile_award_wide_dim);
                        }
                        break;
                    }
                    case 1: {
                        if (bindData.locationType == LeaderboardService.GeoType.NATIONAL) {
                            String resName = "profile_award_" + (isNarrow ? "narrow" : "wide") + "_nation_" + bindData.locationId;
                            context = view.itemView.getContext();
                            if (context != null) {
                                resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                                // A nation without its own background falls back to the plain one.
                                holder.backgroundImage.setImageResource(resId != 0 ? resId : (!isNarrow ? R.drawable.profile_award_wide : R.drawable.profile_award_narrow));
                            }
                        } else {
                            holder.backgroundImage.setImageResource(!isNarrow ? R.drawable.profile_award_wide : R.drawable.profile_award_narrow);
                        }
                        break;
                    }
                }
            }
        } else if (view instanceof ProfileAwardEmptyViewHolder) {
            ProfileAwardEmptyViewHolder holder = (ProfileAwardEmptyViewHolder) view;
            // The placeholder only needs the background that matches the width.
            holder.backgroundImage.setImageResource(!isNarrow ? R.drawable.profile_award_wide : R.drawable.profile_award_narrow);

        }
    }

    /**
     * Holds the views of one real award row. Its click handlers are attached once, when the holder
     * is created.
     */
    private class ProfileAwardItemViewHolder extends RecyclerView.ViewHolder {
        EuroTextView textView;
        EuroTextView metaTextView;
        ImageView medalImage;
        FrameLayout backgroundContainer;
        ImageView backgroundImage;
        Button toggleButton;
        View awardContainer;

        ProfileAwardItemViewHolder(View itemView, float strokeWidth) {
            super(itemView);
            awardContainer = itemView.findViewById(R.id.awardPart);
            textView = itemView.findViewById(R.id.profileAwardItemText);
            metaTextView = itemView.findViewById(R.id.profileAwardItemMetaText);
            medalImage = itemView.findViewById(R.id.profileAwardItemMedal);
            backgroundContainer = itemView.findViewById(R.id.profileAwardItemBackgroundContainer);
            textView.setStrokeColor(Color.BLACK);
            textView.setStrokeWidth(strokeWidth);
            backgroundImage = itemView.findViewById(R.id.profileAwardItemBackground);
            toggleButton = itemView.findViewById(R.id.toggleButton);
            // The listener is only checked here. The click lambda calls get() again when the click
            // happens.
            if (listenerReference.get() != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION during a layout change, and
                // it is passed on unchanged.
                itemView.setOnClickListener(view -> ProfileAwardAdapter.this.listenerReference.get().onProfileAwardClicked(getAdapterPosition()));
                toggleButton.setOnClickListener(view -> onToggleButtonClicked());
            }
        }

        /**
         * Resolves the row, disables the button against repeated taps and sends the inverse of the
         * current hidden flag. On success it stores the server's value and notifies the listener.
         * Whatever the outcome, onDone posts a rebind of the row, which re-enables the button.
         */
        void onToggleButtonClicked() {
            Activity activity = ChopshopUtils.getActivityFromContext(itemView.getContext());
            int adapterPosition = getAdapterPosition();
            // Ignores a tap on a row that is being removed or whose data has just changed.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ProfileAward item = data.get(adapterPosition);

            toggleButton.setEnabled(false);

            // Reads the position again when it runs, because the row may have moved during the
            // request.
            Runnable onDone = () -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) notifyItemChanged(getAdapterPosition());
            };

            ProfilesService.setProfileAwardVisibility(item.id, !item.isHidden, activity, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);

                    // A response without "result" leaves the award unchanged, though onDone still
                    // rebinds the row.
                    if (!json.has("result")) {
                        return;
                    }

                    try {
                        // The server's value, not the requested one, becomes the award's state.
                        // The item is the same object held in data, so the next bind shows it.
                        item.isHidden = json.getBoolean("result");

                        if (listenerReference.get() != null) {
                            listenerReference.get().onProfileAwardVisibilityInvalidated();
                        }
                    } catch (JSONException e) {
                        ChopshopUtils.reportException(e);
                    }
                }

                @Override
                public void onDone(boolean success, int code, JSONObject json) {
                    super.onDone(success, code, json);
                    if (itemView != null) {
                        // post runs the rebind on the main thread through the view's message
                        // queue.
                        itemView.post(onDone);
                    }
                }
            });
        }
    }

    /**
     * Holds the placeholder row. A click on it reports the row's adapter position.
     */
    private class ProfileAwardEmptyViewHolder extends RecyclerView.ViewHolder {
        EuroTextView textView;
        ImageView backgroundImage;

        ProfileAwardEmptyViewHolder(View itemView, float strokeWidth) {
            super(itemView);
            textView = itemView.findViewById(R.id.profileAwardItemText);
            textView.setStrokeColor(Color.BLACK);
            textView.setStrokeWidth(strokeWidth);
            backgroundImage = itemView.findViewById(R.id.profileAwardItemBackground);
            if (listenerReference.get() != null) {
                itemView.setOnClickListener(view -> ProfileAwardAdapter.this.listenerReference.get().onProfileAwardClicked(getAdapterPosition()));
            }
        }
    }

    public interface Listener {
        void onProfileAwardClicked(int position);

        void onProfileAwardVisibilityInvalidated();
    }
}
