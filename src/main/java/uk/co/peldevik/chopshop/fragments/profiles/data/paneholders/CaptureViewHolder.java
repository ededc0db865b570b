package uk.co.peldevik.chopshop.fragments.profiles.data.paneholders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileAdapter;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileDataModel;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.utils.EuroButton;

/**
 * Provides a view holder for the capture and tab panel.
 *
 */
public class CaptureViewHolder extends RecyclerView.ViewHolder {
    /**
     * Butter Knife bindings.
     */
    @BindView(R.id.profileFeatureImage) ImageView imageView;
    /**
     * These fields are nulled by the generated unbind(). Code that runs later, such as the Glide
     * callbacks, must check them before use.
     */
    @BindView(R.id.profileFeatureLoading) MaterialProgressBar progressBar;
    @BindView(R.id.profileTabButtonProfile) EuroButton tabButtonProfile;
    @BindView(R.id.profileTabButtonTimeline) EuroButton tabButtonTimeline;
    @BindView(R.id.profileTabButtonRacing) EuroButton tabButtonRacing;

    /**
     * Weak reference to the owning adapter.
     */
    protected WeakReference<ProfileAdapter> adapterReference;

    /**
     * Constructor.
     */
    public CaptureViewHolder(View v, ProfileAdapter a) {
        // The adapter is held weakly, so this holder does not keep it alive. Every use must
        // therefore allow for it having been cleared.
        super(v);

        // Map the variables.
        this.adapterReference = new WeakReference<>(a);

        // Bind the fields.
        ButterKnife.bind(this, v);
    }

    @OnClick(R.id.profileTabButtonProfile) protected void onProfileTabClicked() {
        // The enabled flag is read for every tab, but only the racing case passes it on to the
        // delegate.
        this.onTabClicked( ProfileFragment.Pane.PROFILE, this.tabButtonProfile.isEnabledTouchable() );
    }

    @OnClick(R.id.profileTabButtonRacing) protected void onRacingTabClicked() {
        this.onTabClicked( ProfileFragment.Pane.RACING, this.tabButtonRacing.isEnabledTouchable() );
    }

    @OnClick(R.id.profileTabButtonTimeline) protected void onTimelineTabClicked() {
        this.onTabClicked( ProfileFragment.Pane.TIMELINE, this.tabButtonTimeline.isEnabledTouchable() );
    }

    /**
     * Triggered when a tab is clicked.
     *
     * @param switchTo Which tab to switch to.
     * @param enabled Indicates if the tab is enabled or not.
     */
    protected void onTabClicked(ProfileFragment.Pane switchTo, boolean enabled) {
        // Get the adapter - we don't do anything without that.
        ProfileAdapter adapter = this.getAdapter();
        // If the adapter has been collected or has no delegate, a tab click does nothing.
        if ( adapter == null ) return;

        // Get the owner delegate - if there isn't one, we don't do anything.
        ProfileAdapter.Delegate delegate = adapter.getDelegate();
        if ( delegate == null ) return;

        // Find the tab which was clicked and act accordingly.
        switch (switchTo) {
            case PROFILE:
                delegate.onTabButtonProfileClicked();
                break;

            case TIMELINE:
                delegate.onTabButtonTimelineClicked();
                break;

            // The delegate is called even when the racing tab is not touchable, so it can respond
            // to a click on the disabled tab.
            case RACING:
                // Pass on whether the racing tab is enabled.
                delegate.onTabButtonRacingClicked(enabled);
                break;

            default:
                break;
        }
    }

    /**
     * Gets the adapter from its weak reference.
     *
     * @return ProfileAdapter
     */
    protected ProfileAdapter getAdapter() {
        // This returns null when there is no reference or when the referent has been cleared.
        return this.adapterReference != null
                ? this.adapterReference.get()
                : null;
    }

    /**
     * Updates the tab panes based on the currently selected pane.
     *
     * @param active The currently active pane.
     */
    public void updatePane(ProfileFragment.Pane active) {
        // At most one tab is activated. A null or unmatched pane deactivates all three.
        this.tabButtonProfile.setActivated(active == ProfileFragment.Pane.PROFILE);
        this.tabButtonRacing.setActivated(active == ProfileFragment.Pane.RACING);
        this.tabButtonTimeline.setActivated(active == ProfileFragment.Pane.TIMELINE);
    }

    /**
     * Updates the position to display data from the user data model.
     *
     * @param dataModel The data model.
     * @param activePane The pane which is active.
     */
    public void updateTo(ProfileDataModel dataModel, ProfileFragment.Pane activePane) {
        // Fail-safe - if the data is empty, do not apply it.
        if ( dataModel == null ) return;

        // Display the pane.
        this.updatePane(activePane);

        // Perform configuration on each of the tabs to match the pane state.
        this.tabButtonRacing.setEnabledTouchable(dataModel.racing.seasonDataList.size() > 0);
        // Racing uses the touchable state, which is read back on click. Timeline uses plain
        // setEnabled. Both racing and timeline must be non-null, or this throws.
        this.tabButtonTimeline.setEnabled(dataModel.timeline.entries.size() > 0);

        // Start the loading spinner.
        this.progressBar.setVisibility(View.VISIBLE);

        // Load the feature image into the view.
        if ( dataModel.featuredCaptureUuid != null ) {
            // This is a server-relative path, so it is joined to API_URL before loading.
            String featuredImagePath = ImageProvider.getServerPathForImage(
                    this.imageView.getContext(), dataModel.featuredCaptureUuid,
                    ImageProvider.MediaScale.MAX, ImageProvider.MediaQuality.MEDIUM,
                    dataModel.isSelf
            );
            String featuredServerPath = NetworkCurator.API_URL + featuredImagePath;

            // Load the image into Glide.
            RequestOptions glideOptions = new RequestOptions().disallowHardwareConfig();
            // The spinner is shown before this request, so both listener callbacks must hide it
            // whether the load succeeds or fails.
            Glide.with(this.imageView)
                    .load(featuredServerPath)
                    .apply(glideOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The bar can be nulled by unbind. It is checked here before posting
                            // and again inside the posted task, because unbind may run in between.
                            if ( CaptureViewHolder.this.progressBar != null ) {
                                CaptureViewHolder.this.progressBar.post(() -> {
                                    if ( CaptureViewHolder.this.progressBar != null ) {
                                        CaptureViewHolder.this.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            // Returning false lets Glide carry on with its normal failure handling
                            // on the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if ( CaptureViewHolder.this.progressBar != null ) {
                                CaptureViewHolder.this.progressBar.post(() -> {
                                    if ( CaptureViewHolder.this.progressBar != null ) {
                                        CaptureViewHolder.this.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            // Returning false lets Glide set the loaded drawable on the image view
                            // itself.
                            return false;
                        }
                    })
                    .into(this.imageView);
        } else {
            // Load the placeholder image into the view as we don't have a featured image.
            Glide.with(this.imageView)
                    .load(R.drawable.profile_featured_placeholder)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The placeholder load hides the spinner on either outcome, the same
                            // way the featured image does.
                            if ( CaptureViewHolder.this.progressBar != null ) {
                                CaptureViewHolder.this.progressBar.post(() -> {
                                    if ( CaptureViewHolder.this.progressBar != null ) {
                                        CaptureViewHolder.this.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if ( CaptureViewHolder.this.progressBar != null ) {
                                CaptureViewHolder.this.progressBar.post(() -> {
                                    if ( CaptureViewHolder.this.progressBar != null ) {
                                        CaptureViewHolder.this.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            return false;
                        }
                    })
                    .into(this.imageView);
        }
    }
}
