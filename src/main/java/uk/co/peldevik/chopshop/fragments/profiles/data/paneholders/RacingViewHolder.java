/*
 * Binds the racing pane of a profile to a ProfileDataModel. updateTo decides whether any season
 * exists; renderSeason then draws that season's pager, rank, rep readout and five tier buttons,
 * and passes the default tier to renderSeasonTier. renderSeasonTier fills the stats and paddock
 * slots and finishes in updateVersusVictories. The current selection (season index, season id,
 * tier number) is written into the shared data model, and the click handlers read it back through
 * the adapter to page seasons or switch tiers. Missing versus victories are requested from the
 * adapter's delegate, and updateVersusVictoriesFromDataModel can later redraw them from the stored
 * selection.
 */
package uk.co.peldevik.chopshop.fragments.profiles.data.paneholders;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileAdapter;
import uk.co.peldevik.chopshop.fragments.profiles.data.ProfileDataModel;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.LeaderboardRacingSeason;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.adapters.ProfileVersusVictoriesAdapter;

/**
 * Also acts as the listener of the victories list adapter, so taps on a victory are forwarded to
 * the profile adapter's delegate.
 */
public class RacingViewHolder extends RecyclerView.ViewHolder implements ProfileVersusVictoriesAdapter.Listener{
    @BindView(R.id.profileRepReadout) protected EuroTextView repReadoutTextView;
    @BindView(R.id.profileRacingRepLabel) protected EuroTextView repReadoutTitleLabel;
    @BindView(R.id.profileSeasonRank) protected EuroTextView seasonRankTextView;
    @BindView(R.id.profileRacingRank) protected EuroTextView seasonRankNameTextView;
    @BindView(R.id.profileRacingRankAdditional) protected EuroTextView seasonRankAdditionalTextView;
    @BindView(R.id.profileRacingSeasonName) protected EuroTextView seasonNameTextView;
    /**
     * Index i of this list pairs with tier number i + 1 and with selectedSeason.tiers.get(i)
     * throughout the render code.
     */
    @BindViews({R.id.profileRacingTier1, R.id.profileRacingTier2, R.id.profileRacingTier3, R.id.profileRacingTier4, R.id.profileRacingTier5}) protected List<EuroButton> racingTierSelectorButtons;
    /**
     * Slot 0 is the versus slot, used for paddock entries from index 5 onward; slots 1 to 5 hold
     * paddock entries 0 to 4.
     */
    @BindViews({R.id.profileRacingPaddockSlot1, R.id.profileRacingPaddockSlot2, R.id.profileRacingPaddockSlot3, R.id.profileRacingPaddockSlot4, R.id.profileRacingPaddockSlot5, R.id.profileRacingPaddockSlot6}) protected List<FrameLayout> racingPaddockSlots;
    /**
     * Only dividers 0, 3 and 4 are toggled by renderSeasonTier; the others keep their layout
     * visibility.
     */
    @BindViews({R.id.profileRacingPaddockDivider1, R.id.profileRacingPaddockDivider2, R.id.profileRacingPaddockDivider3, R.id.profileRacingPaddockDivider4, R.id.profileRacingPaddockDivider5}) protected List<ViewGroup> racingPaddockDividers;
    @BindView(R.id.profileRacingUpgradesLabel) protected EuroTextView racingUpgradesTextView;
    @BindView(R.id.profileRacingPowerLabel) protected EuroTextView racingTotalPowerTextView;
    @BindView(R.id.profileRacingTierSelector) protected ViewGroup racingTierButtonSection;
    @BindView(R.id.profileRacingStatsContainer) protected ViewGroup racingStatsSection;
    @BindView(R.id.profileRacingVersusSectionGroup) protected Group racingVersusSectionGroup;
    @BindView(R.id.profileRacingMatchmakingWinsLabel) protected EuroTextView racingMatchmakingWinsTextView;
    @BindView(R.id.profileRacingVersusWinsLabel) protected EuroTextView racingVersusWinsTextView;
    @BindView(R.id.profileRacingVersusWinsRecyclerView) protected RecyclerView racingVersusVictoryRecyclerView;
    @BindView(R.id.profileRacingSeasonPageLeft) protected LinearLayout pagerLeftContainer;
    @BindView(R.id.profileRacingSeasonPageRight) protected LinearLayout pagerRightContainer;
    @BindView(R.id.profileRacingSeasonPageLeftTextView) protected EuroTextView pagerLeftText;
    @BindView(R.id.profileRacingSeasonPageRightTextView) protected EuroTextView pagerRightText;
    @BindView(R.id.profileRacingPaddockView) protected HorizontalScrollView racingPaddockScrollView;
    /**
     * Held weakly so the holder does not keep the adapter alive; getAdapter yields null once it
     * has been released.
     */
    @Nullable
    private WeakReference<ProfileAdapter> adapterReference;

    public RacingViewHolder(View view, ProfileAdapter adapter) {
        super(view);
        // Binding must happen before any bound field is used; until then every view field here is
        // null.
        ButterKnife.bind(this, view);

        this.adapterReference = new WeakReference<>(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        racingVersusVictoryRecyclerView.setLayoutManager(manager);
        // The divider decoration is added only when the drawable resolves to non-null.
        Drawable divider = ContextCompat.getDrawable(view.getContext(), R.drawable.divider_vertical_space_2dp);
        if (divider != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), RecyclerView.HORIZONTAL);
            dividerItemDecoration.setDrawable(divider);
            racingVersusVictoryRecyclerView.addItemDecoration(dividerItemDecoration);
        }
        // Created once with this holder as listener; updateVersusVictories reads it back from the
        // RecyclerView and casts it, returning early if none is set.
        racingVersusVictoryRecyclerView.setAdapter(new ProfileVersusVictoriesAdapter(this));
        // Kept hidden until a tier with at least one versus victory is rendered.
        racingVersusSectionGroup.setVisibility(View.GONE);
    }

    /**
     * Returns the owning adapter, or null if no reference is held or it has been released.
     */
    @Nullable
    protected ProfileAdapter getAdapter() {
        if (this.adapterReference != null) {
            return this.adapterReference.get();
        } else {
            return null;
        }
    }


    /**
     * A null model is ignored, leaving the views showing whatever they last displayed.
     */
    public void updateTo(ProfileDataModel dataModel, ProfileFragment.Pane selectedPane) {
        if (dataModel == null) return;

        // With at least one season, the sections are shown and a season is rendered; with none,
        // every racing section, including the versus group, is hidden.
        if (dataModel.racing.seasonDataList.size() > 0) {
            this.racingStatsSection.setVisibility(View.VISIBLE);
            this.racingTierButtonSection.setVisibility(View.VISIBLE);
            this.racingPaddockScrollView.setVisibility(View.VISIBLE);

            // An index of -1 means nothing is selected yet, so the first season is shown. Versus
            // loading is offered only when the racing pane is the selected one, so rebinding while
            // another pane is open does not trigger a load request.
            this.renderSeason(
                dataModel,
                dataModel.racing.selectedSeasonIndex == -1 ? 0 : dataModel.racing.selectedSeasonIndex,
                    selectedPane == ProfileFragment.Pane.RACING);
        }
        else {
            this.racingStatsSection.setVisibility(View.GONE);
            this.racingTierButtonSection.setVisibility(View.GONE);
            this.racingVersusSectionGroup.setVisibility(View.GONE);
            this.racingPaddockScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * seasonIndex must lie between 0 and size - 1, because the list is read without a bounds
     * check. The index is stored first so the click handlers page from it.
     */
    public void renderSeason(ProfileDataModel profile, int seasonIndex, boolean loadMissingVersusVictoriesIfNeeded) {
        profile.racing.selectedSeasonIndex = seasonIndex;

        GameConfigurationState configuration = GameConfigurationState.getInstance();
        // The right pager shows the season at the lower index and is GONE at index 0. The left
        // pager shows the higher index and becomes INVISIBLE at the last index, which keeps its
        // layout space.
        if (seasonIndex > 0) {
            LeaderboardRacingSeason nextUpSeason = configuration.getLeaderboardSeason(profile.racing.seasonDataList.get(seasonIndex - 1).id);
            this.pagerRightText.setText(nextUpSeason.shortName);
            this.pagerRightContainer.setVisibility(View.VISIBLE);
        }
        else {
            this.pagerRightContainer.setVisibility(View.GONE);
        }
        if (seasonIndex < profile.racing.seasonDataList.size() - 1) {
            LeaderboardRacingSeason nextUpSeason = configuration.getLeaderboardSeason(profile.racing.seasonDataList.get(seasonIndex + 1).id);
            this.pagerLeftText.setText(nextUpSeason.shortName);
            this.pagerLeftContainer.setVisibility(View.VISIBLE);
        }
        else {
            this.pagerLeftContainer.setVisibility(View.INVISIBLE);
        }


        // Display names come from the configuration's leaderboard season looked up by id, not from
        // the profile data.
        ProfileFragment.RacingProfileSeason selectedSeason = profile.racing.seasonDataList.get(seasonIndex);
        LeaderboardRacingSeason leaderboardSeason = configuration.getLeaderboardSeason(selectedSeason.id);


        // The id is stored alongside the index so both describe the same selection.
        profile.racing.selectedSeasonId = selectedSeason.id;
        this.seasonNameTextView.setText(leaderboardSeason.name.toUpperCase());

        // The rank name is split at its first "+". For example "GOLD +2" gives front "GOLD "
        // (trimmed to "GOLD") and back "+2", which keeps the plus sign and is shown in the extra
        // label.
        if (selectedSeason.xpRankName.contains("+"))
        {
            int idx = selectedSeason.xpRankName.indexOf("+");
            String front = selectedSeason.xpRankName.substring(0, idx);
            String back = selectedSeason.xpRankName.substring(idx);

            this.seasonRankNameTextView.setText(front.trim());
            this.seasonRankAdditionalTextView.setText(back);
            this.seasonRankAdditionalTextView.setVisibility(View.VISIBLE);
        }
        else {
            this.seasonRankNameTextView.setText(selectedSeason.xpRankName);
            this.seasonRankAdditionalTextView.setVisibility(View.GONE);
        }

        // A rank of 0 or below shows "-"; a rank of 12 shows "#12".
        if (selectedSeason.seasonRank > 0) {
            this.seasonRankTextView.setText("#" + selectedSeason.seasonRank);
        }
        else {
            this.seasonRankTextView.setText("-");
        }

        // topRep of -1 or below switches the readout from rep to weekly rank. The label is "TOP"
        // for index 0 and "WEEKLY" otherwise; a topRep of exactly 0 shows "-".
        if (selectedSeason.topRep > -1) {
            this.repReadoutTitleLabel.setText("MOST REP");
            this.repReadoutTextView.setText(selectedSeason.topRep > 0 ? ChopshopUtils.number_format(selectedSeason.topRep, true) : "-");
        }
        else
        {
            if (seasonIndex > 0)
                this.repReadoutTitleLabel.setText("TOP");
            else
                this.repReadoutTitleLabel.setText("WEEKLY");

            if (selectedSeason.weeklyRank > 0) {
                this.repReadoutTextView.setText("#" + selectedSeason.weeklyRank);
            }
            else {
                this.repReadoutTextView.setText("-");
            }
        }

        // Assumes tiers holds at least five entries. A null entry marks an unavailable tier: grey,
        // struck through and disabled. Available tiers clear the strike-through flag explicitly
        // because the same buttons are reused across seasons.
        for (int index = 0; index < 5; ++index) {
            int tierNo = index + 1;
            ProfileFragment.RacingProfileSeasonTier tierData = selectedSeason.tiers.get(index);
            EuroButton tierButton = racingTierSelectorButtons.get(index);
            if (tierData != null) {
                tierButton.setPaintFlags(tierButton.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                tierButton.setEnabled(true);
                if (tierNo == selectedSeason.defaultTierNo) {
                    tierButton.setActivated(true);
                    ChopshopUtils.applyColorsToTierViews(null, null, tierButton, tierNo, true);
                }
                else {
                    tierButton.setActivated(false);
                    tierButton.setTextColor(0xffeeeeee);
                }
            }
            else {
                tierButton.setTextColor(0xff999999);
                tierButton.setPaintFlags(tierButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tierButton.setEnabled(false);
                tierButton.setActivated(false);
            }
        }

        // A default tier number from 1 to 5 selects tiers.get(number - 1). Any other value renders
        // with a null tier and no load offer.
        if (selectedSeason.defaultTierNo > 0 && selectedSeason.defaultTierNo < 6) {
            ProfileFragment.RacingProfileSeasonTier tier = selectedSeason.tiers.get(selectedSeason.defaultTierNo - 1);
            this.renderSeasonTier(profile, selectedSeason, tier, loadMissingVersusVictoriesIfNeeded);
        }
        else {
            this.renderSeasonTier(profile, selectedSeason, null, false);
        }
    }

    public void renderSeasonTier(ProfileDataModel profile, ProfileFragment.RacingProfileSeason selectedSeason, ProfileFragment.RacingProfileSeasonTier tier, boolean loadMissingVersusVictoriesIfNeeded) {
        // A null tier, whether from an out-of-range default or a null list entry, resets the stats
        // and hides the paddock and versus sections. It returns before updateVersusVictories and
        // leaves selectedSeasonTierNo unchanged.
        if (tier == null) {
            String zero = String.valueOf(0);

            this.racingTotalPowerTextView.setText("-");
            this.racingUpgradesTextView.setText("-");
            this.racingMatchmakingWinsTextView.setText(zero);
            this.racingVersusWinsTextView.setText(zero);
            this.racingPaddockScrollView.setVisibility(View.GONE);
            this.racingVersusSectionGroup.setVisibility(View.GONE);
            return;
        }
        else {
            this.racingPaddockScrollView.setVisibility(View.VISIBLE);

            // Written before the loop below, which compares each button against it;
            // updateVersusVictoriesFromDataModel also reads it back.
            profile.racing.selectedSeasonTierNo = tier.tierNo;

            // Restyles only available tiers, moving the highlight to the chosen one; disabled
            // buttons keep the styling renderSeason gave them.
            for (int index = 0; index < 5; ++index) {
                int tierNo = index + 1;
                ProfileFragment.RacingProfileSeasonTier tierData = selectedSeason.tiers.get(index);
                EuroButton tierButton = racingTierSelectorButtons.get(index);
                if (tierData != null) {
                    if (tierNo == profile.racing.selectedSeasonTierNo) {
                        ChopshopUtils.applyColorsToTierViews(null, null, tierButton, tierNo, true);
                        tierButton.setActivated(true);
                    }
                    else {
                        tierButton.setTextColor(0xffeeeeee);
                        tierButton.setActivated(false);
                    }
                }
            }

            this.racingTotalPowerTextView.setText(Integer.toString(tier.totalPower));
            this.racingUpgradesTextView.setText(Integer.toString(tier.upgradeCount));
            this.racingMatchmakingWinsTextView.setText(ChopshopUtils.number_format(tier.matchmadeWins, true, 1));
            this.racingVersusWinsTextView.setText(ChopshopUtils.number_format(tier.versusWins, true, 1));

            // The title background follows the tier number: tiers 2 to 5 each have a colour, and
            // tier 1 or any other value falls back to the default.
            int paddockButtonColour;
            switch (tier.tierNo) {
                case 2: paddockButtonColour = 0xff062608; break;
                case 3: paddockButtonColour = 0xff07102E; break;
                case 4: paddockButtonColour = 0xff25072B; break;
                case 5: paddockButtonColour = 0xff26230A; break;
                default: paddockButtonColour = 0xff212121; break;
            }

            // showFirstDivider follows whether a versus vehicle is shown.
            // hideSecondAndThirdDividers stays true unless paddock index 3 or 4 holds a vehicle.
            boolean showFirstDivider = false;
            boolean hideSecondAndThirdDividers = true;
            // Every slot is hidden first so slots filled by a previously rendered tier with more
            // vehicles do not stay visible.
            for (FrameLayout paddockSlot : this.racingPaddockSlots) {
                paddockSlot.setVisibility(View.GONE);
            }
            // For example, with seven UUIDs, indexes 0 to 4 fill slots 1 to 5, and indexes 5 and 6
            // both write slot 0, so the last one is what stays shown.
            for (int index = 0; index < tier.paddockVehicleUuids.size(); ++index) {
                FrameLayout slot;
                boolean vs;
                // The first five vehicles fill slots 2-6; any further one takes the leading versus slot.
                if (index < 5) {
                    vs = false;
                    slot = this.racingPaddockSlots.get(index+1);
                }
                else {
                    vs = true;
                    slot = this.racingPaddockSlots.get(0);
                }
                
                UUID vehicleUuid = tier.paddockVehicleUuids.get(index);
                if (vs) {
                    // Overwritten by each versus entry, so the divider ends up reflecting only the
                    // last versus UUID.
                    showFirstDivider = vehicleUuid != null;
                }
                else {
                    if (index >= 3 && vehicleUuid != null) {
                        hideSecondAndThirdDividers = false;
                    }
                }
                // A null UUID hides its slot. Slots beyond the list's length stay hidden.
                if (vehicleUuid != null) {
                    // Names are read by the same index as the UUIDs, so the names list must be at
                    // least as long wherever a UUID is non-null.
                    final String vehicleName = tier.paddockVehicleNames.get(index);

                    final EuroTextView titleView = slot.findViewById(R.id.title);
                    final ImageView imageView = slot.findViewById(R.id.image);
                    final MaterialProgressBar progressBar = slot.findViewById(R.id.loadingSpinner);

                    titleView.setText(vehicleName);
                    titleView.setBackgroundColor(paddockButtonColour);


                    // The spinner is shown before the request and hidden by the listener on
                    // success or failure. Both callbacks return false, so Glide still handles the
                    // target itself.
                    progressBar.setVisibility(View.VISIBLE);
                    // The image URL joins the API base with the server path for a large,
                    // low-quality thumbnail; profile.isSelf is passed through to that path lookup.
                    Uri uri = Uri.parse(NetworkCurator.API_URL + ImageProvider.getServerPathForImage(imageView.getContext(), vehicleUuid, ImageProvider.MediaScale.THUMBNAIL_LARGE, ImageProvider.MediaQuality.LOW, profile.isSelf));
                    Glide.with(imageView.getContext()).load(uri).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(imageView);
                    
                    // The versus hint appears only for entries placed in slot 0; the slot views
                    // are reused, so it is reset on every bind.
                    slot.findViewById(R.id.versusHint).setVisibility(vs ? View.VISIBLE : View.GONE);
                    
                    slot.setVisibility(View.VISIBLE);
                }
                else {
                    slot.setVisibility(View.GONE);
                }
            }

            // Divider 0 follows the versus slot, while dividers 3 and 4 toggle together based on
            // paddock indexes 3 and 4.
            this.racingPaddockDividers.get(0).setVisibility(showFirstDivider ? View.VISIBLE : View.GONE);
            this.racingPaddockDividers.get(3).setVisibility(hideSecondAndThirdDividers ? View.GONE : View.VISIBLE);
            this.racingPaddockDividers.get(4).setVisibility(hideSecondAndThirdDividers ? View.GONE : View.VISIBLE);

            // Posted so the scroll runs after the new slot visibilities are laid out, returning
            // the paddock to its left edge.
            this.racingPaddockScrollView.post(() -> racingPaddockScrollView.smoothScrollTo(0, 0));
        }
        // Reached only for a non-null tier, since the null branch returns early.
        this.updateVersusVictories(selectedSeason, tier, loadMissingVersusVictoriesIfNeeded);
    }

    /**
     * Redraws victories from the stored selection without offering a new load. It requires a valid
     * selectedSeasonIndex (not -1) and a selectedSeasonTierNo from 1 to 5; tier number 3, for
     * example, reads tiers.get(2).
     */
    public void updateVersusVictoriesFromDataModel(ProfileDataModel dataModel) {
        ProfileFragment.RacingProfileSeason selectedSeason = dataModel.racing.seasonDataList.get(dataModel.racing.selectedSeasonIndex);
        ProfileFragment.RacingProfileSeasonTier tier = selectedSeason.tiers.get(dataModel.racing.selectedSeasonTierNo - 1);
        updateVersusVictories(selectedSeason, tier, false);
    }

    /**
     * Non-null victories are shown: a non-empty list reveals the section and scrolls to the first
     * item, while an empty list hides it. Null victories clear the list and ask the delegate to
     * load them, but only when loading is allowed; otherwise the list and section are left as they
     * were.
     */
    public void updateVersusVictories(ProfileFragment.RacingProfileSeason selectedSeason, ProfileFragment.RacingProfileSeasonTier tier, boolean loadMissingVictoriesIfNeeded) {
        ProfileVersusVictoriesAdapter adapter = (ProfileVersusVictoriesAdapter)racingVersusVictoryRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        if (tier.versusVictories != null) {
            adapter.setVictories(tier.versusVictories);

            if (tier.versusVictories.size() > 0) {
                this.racingVersusSectionGroup.setVisibility(View.VISIBLE);
            this.racingVersusVictoryRecyclerView.scrollToPosition(0);
            }
            else {
                this.racingVersusSectionGroup.setVisibility(View.GONE);
            }
        }
        else {
            if (loadMissingVictoriesIfNeeded) {
                // Cleared so victories from the previously shown tier do not linger while loading;
                // the section's visibility is not changed here.
                adapter.setVictories(Collections.emptyList());
                this.offerLoadVersusVictoriesOpportunity(selectedSeason, tier);
            }
        }
    }
    
    /**
     * The request is dropped silently if either the adapter or its delegate is no longer
     * available.
     */
    private void offerLoadVersusVictoriesOpportunity(ProfileFragment.RacingProfileSeason selectedSeason, ProfileFragment.RacingProfileSeasonTier tier) {
        ProfileAdapter adapter = this.getAdapter();
        if (adapter != null) {
            ProfileAdapter.Delegate delegate = adapter.getDelegate();
            if (delegate != null) {
                delegate.offerLoadVersusVictoriesOpportunity(selectedSeason, tier);
            }
        }
    }

    /**
     * The left pager moves to the higher index; the bounds check matches the range for which that
     * pager is visible.
     */
    @OnClick(R.id.profileRacingSeasonPageLeft)
    protected void onPreviousSeasonClicked() {
        ProfileAdapter adapter = this.getAdapter();
        if (adapter != null) {
            if (adapter.dataModel.racing.selectedSeasonIndex < adapter.dataModel.racing.seasonDataList.size() - 1) {
                renderSeason(adapter.dataModel, adapter.dataModel.racing.selectedSeasonIndex + 1, true);
            }
        }
    }

    /**
     * The right pager moves to the lower index and stops at 0.
     */
    @OnClick(R.id.profileRacingSeasonPageRight)
    protected void onNextSeasonClicked() {
        ProfileAdapter adapter = this.getAdapter();
        if (adapter != null) {
            if (adapter.dataModel.racing.selectedSeasonIndex > 0) {
                renderSeason(adapter.dataModel, adapter.dataModel.racing.selectedSeasonIndex - 1, true);
            }
        }
    }

    /**
     * Maps the button id to its tiers index. A null tier entry, or an id outside the five buttons,
     * leaves the display unchanged. Clicks render with loading allowed, so choosing a tier without
     * victories offers a load.
     */
    @SuppressWarnings("unused")
    @OnClick({R.id.profileRacingTier1, R.id.profileRacingTier2, R.id.profileRacingTier3, R.id.profileRacingTier4, R.id.profileRacingTier5})
    protected void onTierButtonClicked(EuroButton selectedButton) {
        ProfileAdapter adapter = this.getAdapter();

        ProfileFragment.RacingProfileSeason selectedSeason = adapter.dataModel.racing.seasonDataList.get(adapter.dataModel.racing.selectedSeasonIndex);
        ProfileFragment.RacingProfileSeasonTier newTier;
        int buttonId = selectedButton.getId();
        switch (buttonId) {
            case R.id.profileRacingTier1: newTier = selectedSeason.tiers.get(0); break;
            case R.id.profileRacingTier2: newTier = selectedSeason.tiers.get(1); break;
            case R.id.profileRacingTier3: newTier = selectedSeason.tiers.get(2); break;
            case R.id.profileRacingTier4: newTier = selectedSeason.tiers.get(3); break;
            case R.id.profileRacingTier5: newTier = selectedSeason.tiers.get(4); break;
            default: newTier = null;
        }

        if (newTier != null) {
            renderSeasonTier(adapter.dataModel, selectedSeason, newTier, true);
        }
    }

    /**
     * Forwards a tapped victory to the delegate only when both the adapter and its delegate are
     * still available.
     */
    @Override
    public void onVersusVictoryClicked(ProfileFragment.RacingProfileVersusVictory victory) {
        ProfileAdapter adapter = this.getAdapter();
        if (adapter != null) {
            ProfileAdapter.Delegate delegate = adapter.getDelegate();
            if (delegate != null) {
                delegate.onVersusVictoryClicked(victory);
            }
        }
    }
}
