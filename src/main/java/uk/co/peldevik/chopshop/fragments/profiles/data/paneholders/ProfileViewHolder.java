package uk.co.peldevik.chopshop.fragments.profiles.data.paneholders;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileAdapter;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileDataModel;
import uk.co.peldevik.chopshop.models.DisplayArea;
import uk.co.peldevik.chopshop.models.DisplayNation;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.adapters.ProfileAwardAdapter;

/**
 * Provides the ViewHolder for handling the Profile pane.
 *
 */
public class ProfileViewHolder extends RecyclerView.ViewHolder {
    /**
     * Butter Knife bindings.
     */
    @BindView(R.id.profileStatLevelTextView) protected TextView statLevelTextView;
    @BindView(R.id.profileStatRankTextView) protected TextView statRankTextView;
    @BindView(R.id.profileStatCapturesTextView) protected TextView statCapturesTextView;
    @BindView(R.id.profileStatDealsTextView) protected TextView statDealsTextView;
    @BindView(R.id.profileBioTextView) protected TextView bioTextView;
    @BindView(R.id.profileLocationTextView) protected TextView locationTextView;
    @BindView(R.id.profileAwardContainer) protected LinearLayout awardContainer;
    @BindView(R.id.profileAwardRecyclerView) protected RecyclerView awardList;
    @BindView(R.id.profileAvatarImageView) protected ImageView avatarImageView;

    /**
     * Weak reference to the owning adapter.
     */
    protected WeakReference<ProfileAdapter> adapterReference;

    /**
     * Narrow layout flag taken from the owning adapter, passed on to the award adapter.
     */
    private boolean isNarrow = true;

    /**
     * Constructor.
     */
    public ProfileViewHolder(View v, ProfileAdapter a) {
        super(v);

        // Map the variables.
        this.adapterReference = new WeakReference<>(a);
        // The adapter must be non-null here. The narrow flag is read once and is not refreshed
        // later.
        this.isNarrow = a.isNarrow();

        // Bind the fields.
        ButterKnife.bind(this, v);

        // Apply a shadow to the profile stat items.
        float shadowRadius = DimensionHelper.dpToPx(v.getContext(), 1);
        int shadowColor = ContextCompat.getColor(v.getContext(), R.color.colorBlack);
        // The shadow is offset 1dp right and down. On a screen at 3x density that is 3px each way.
        this.statLevelTextView.setShadowLayer(1.0f, shadowRadius, shadowRadius, shadowColor);
        this.statRankTextView.setShadowLayer(1.0f, shadowRadius, shadowRadius, shadowColor);
        this.statCapturesTextView.setShadowLayer(1.0f, shadowRadius, shadowRadius, shadowColor);
        this.statDealsTextView.setShadowLayer(1.0f, shadowRadius, shadowRadius, shadowColor);

        // Configure the recycler view - mostly with layout manager settings.
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(v.getContext(), RecyclerView.HORIZONTAL, false);
        this.awardList.setLayoutManager(recyclerViewLayoutManager);

        // Configure the snap helper.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        // The snap helper settles the horizontal award list on a single item after each fling.
        snapHelper.attachToRecyclerView(this.awardList);
    }

    /**
     * Updates the position to display data from the user data model.
     *
     * @param dataModel The data model.
     */
    public void updateTo(ProfileDataModel dataModel) {
        // Fail-safe - if the data is empty, do not apply it.
        if ( dataModel == null ) return;

        // Get the context of the item view.
        Context currentContext = this.itemView.getContext();

        // Configure the awards.
        if ( dataModel.awardList != null && dataModel.awardList.size() > 0 ) {
            // There is data - display the award panel and allocate data to the award list.
            ProfileAwardAdapter awardAdapter = new ProfileAwardAdapter(
                dataModel, true, this.isNarrow, DimensionHelper.dpToPx(currentContext, 2), false,
                (ProfileAwardAdapter.Listener)this.adapterReference.get().getDelegate()
            );
            // A new award adapter is built on every update. The owning adapter must still be
            // reachable, and its delegate must implement ProfileAwardAdapter.Listener, or this
            // throws.
            this.awardList.setAdapter(awardAdapter);
            this.awardContainer.setVisibility(View.VISIBLE);
        } else {
            // There is no data - hide the award panel.
            this.awardContainer.setVisibility(View.GONE);
        }

        // Display the bio.
        displayBio(dataModel.bio);

        // Update the field contents.
        this.statLevelTextView.setText(Integer.toString(dataModel.level));
        // The rank is shown as a plain integer. Captures and deals go through number_format
        // instead.
        this.statRankTextView.setText(Integer.toString(dataModel.rank));
        this.statCapturesTextView.setText(ChopshopUtils.number_format(dataModel.totalCaptures, true, 1));
        this.statDealsTextView.setText(ChopshopUtils.number_format(dataModel.totalDeals, true, 1));

        // Select a colour for the level text field.
        int levelTextColor;
        // Levels 1–8 are green, 9–12 yellow, 13–16 orange, and 17 and above red.
        if      ( dataModel.level < 9 )   levelTextColor = R.color.colorLevelGreen;
        else if ( dataModel.level < 13 )  levelTextColor = R.color.colorLevelYellow;
        else if ( dataModel.level < 17 )  levelTextColor = R.color.colorLevelOrange;
        else                              levelTextColor = R.color.colorLevelRed;
        this.statLevelTextView.setTextColor( ContextCompat.getColor(currentContext, levelTextColor) );

        // Display the location.
        displayLocation(dataModel.nationId, dataModel.areaId);

        // avatarUrl must be non-null. An empty URL loads the placeholder through Glide, which also
        // replaces any earlier pending request on the view.
        if (dataModel.avatarUrl.length() > 0) {
            // Display the avatar image to the image view.
            displayAvatar(dataModel.avatarUrl);
        } else {
            // Load the profile avatar placeholder to the imageview.
            Glide.with(this.avatarImageView)
                    .load(R.drawable.profile_avatar_placeholder)
                    .into(this.avatarImageView);
        }
    }

    /**
     * Displays the provided bio to the user bio panel.
     *
     * @param bio The bio to display.
     */
    public void displayBio(String bio) {
        // bio must be non-null. An empty string shows the default bio text.
        if ( bio.length() > 0 ) {
            // Display the bio.
            this.bioTextView.setText(bio);
        } else {
            // Display a default bio, saying the user hasn't entered a bio.
            this.bioTextView.setText(R.string.profile_bio_empty);
        }
    }

    /**
     * Displays an avatar image to the avatar view.
     *
     * @param imageUrl The URL to load the image from.
     */
    public void displayAvatar(String imageUrl) {
        Context currentContext = this.itemView.getContext();

        // The URL is built for a 64dp width. At 3x density that is 192px.
        if ( imageUrl.length() > 0 ) {
            // Determine the required Glide image size.
            int requiredGlideImageWidth = (int)DimensionHelper.dpToPx(currentContext, 64);

            // Load the image into Glide.
            RequestOptions glideOptions = new RequestOptions().disallowHardwareConfig();
            Glide.with(this.avatarImageView)
                    .load( ProfilesService.getAbsoluteAvatarUrl(imageUrl, requiredGlideImageWidth) )
                    .apply(glideOptions)
                    .into(this.avatarImageView);
        } else {
            // Load the image placeholder into the view.
            this.avatarImageView.setImageResource(R.drawable.profile_avatar_placeholder);
        }
    }

    /**
     * Re-applies a data model to an existing award adapter.
     *
     * @param dataModel The data model.
     */
    public void displayAwards(ProfileDataModel dataModel) {
        // This does nothing until updateTo has set an adapter, because there is no award list to
        // refresh.
        ProfileAwardAdapter awardAdapter = (ProfileAwardAdapter)this.awardList.getAdapter();
        if ( awardAdapter != null ) {
            awardAdapter.updateDataList(dataModel);
        }
    }

    /**
     * Displays the user nation and area with a flag on the user panel.
     *
     * @param nationId ID of the user's nation.
     * @param areaId ID of the user's area.
     */
    public void displayLocation(int nationId, int areaId) {
        // An area id of -1 is treated as no area.
        if ( areaId == -1 ) areaId = 0;

        // An area needs a non-zero nation. With nation 0, the text and flag fall back to nation 1
        // whatever the area is. The area text uses the area's own country name, not nationId.
        if (nationId != 0) {
            if (areaId != 0) {
                // Both nation and area defined.
                DisplayArea displayArea = LocationState.getInstance().getAreaById(areaId);
                this.locationTextView.setText(displayArea.name + ", " + displayArea.countryName);
                // Area flags live under flags/nation_N/area_M.png. Nation flags live under
                // flags/nation_N.png.
                displayFlagAsset("nation_" + nationId + "/", "area_" + areaId + ".png");
            } else {
                // Nation defined, but not area.
                DisplayNation displayNation = LocationState.getInstance().getNationById(nationId);
                this.locationTextView.setText(displayNation.name);
                displayFlagAsset("", "nation_" + nationId + ".png");
            }
        } else {
            // Nothing defined
            this.locationTextView.setText("United Kingdom");
            displayFlagAsset("", "nation_1.png");
        }
    }

    /**
     * Displays a flag by resolving it from an asset.
     *
     * @param pathString Path to the asset file, after /assets/flags/
     * @param filename Name of the flag image file.
     */
    private void displayFlagAsset(String pathString, String filename) {
        // Obtain the current activity context.
        Context currentContext = this.itemView.getContext();

        // Set up BitmapFactory options to treat the bitmap as having a density of 480 dpi (xxhdpi).
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Flags are decoded as xxhdpi images. A 96px flag is treated as 32dp, so on a 2x screen it
        // is drawn at 64px.
        options.inDensity = 480;

        try (InputStream imageStream = currentContext.getAssets().open("flags/" + pathString + filename)) {
            Drawable bitmap = Drawable.createFromResourceStream(this.locationTextView.getContext().getResources(), null, imageStream, filename, options);

            // Apply the drawable.
            this.locationTextView.setCompoundDrawablesWithIntrinsicBounds(bitmap, null, null, null);
        } catch (IOException ex) {
            // When the asset is missing, the error is reported and the previous drawable is left
            // in place.
            ChopshopUtils.reportException(ex);
        }
    }
}
