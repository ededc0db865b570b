/*
 * Drives the root screen of the racing section, which shows the player's paddock tiers, the
 * vehicles of the selected tier, season stats, sponsor status and resource counters, and routes
 * button taps to child screens through the parent RacingFragment. Once state and player are ready,
 * onCreateView's callback registers this object with several singleton state classes, and their
 * invalidation callbacks redraw the matching widgets on the main thread. updateFromState rebuilds
 * the five tier buttons and their service bars from today's paddocks. selectPaddockTier and
 * updatePaddockDisplayTo share the selectedTier field and the per-slot UUID cache. The chosen tier
 * is persisted in default SharedPreferences under "selectedPaddockTier" so it survives view
 * recreation.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.ext.CustomTypefaceSpan;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.left.inventory.InventoryFragment;
import uk.co.peldevik.chopshop.fragments.left.parts.BuyPartsFragment;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.racing.history.RacingHistory1v1Fragment;
import uk.co.peldevik.chopshop.fragments.racing.history.RacingHistory5v5Fragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.PaddocksFragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.SelectPaddockTierDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceMatchmakingFragment;
import uk.co.peldevik.chopshop.fragments.racing.sponsors.RacingSponsorsFragment;
import uk.co.peldevik.chopshop.fragments.store.StoreSplashDialogFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.models.InventoryItem;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.RaceTierSponsorship;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SkillpointsService;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.SponsorsState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

/**
 * Several interface callbacks here are empty on purpose (race day, race day wins, pursuits, public
 * challenge results, nitrous), so only the state changes this screen displays trigger redraws.
 * Every callback that touches views first checks that ButterKnife views are still bound, because
 * state notifications can arrive after onDestroyView.
 */
public class RacingRootFragment extends Fragment
    implements RacingMenuHeaderView.Delegate,
        PaddockState.PaddockListHolder,
        RacingState.RaceDayHolder,
        RacingState.RacingStatsHolder,
        RacingState.RacingConfigurationHolder,
        PlayerState.PlayerStateHolder,
        SponsorsState.SponsorsHolder,
        ChallengesState.ChallengesHolder,
        PollJobService.Listener,
        SelectPaddockTierDialogFragment.Delegate,
        RacingState.RacingPursuitsHolder,
        TutorialState.Holder {
    /**
     * Index i of this list is the button for tier i + 1; updateFromState, selectPaddockTier and
     * onPaddockButtonClicked all rely on that order.
     */
    @BindViews({
            R.id.paddockButton1,
            R.id.paddockButton2,
            R.id.paddockButton3,
            R.id.paddockButton4,
            R.id.paddockButton5
    }) protected List<EuroButton> paddockTierButtons;
    /**
     * Tier i + 1's bar background, shown only when that tier has a paddock today; parallel to
     * paddockTierButtons.
     */
    @BindViews({
            R.id.progressBacking1,
            R.id.progressBacking2,
            R.id.progressBacking3,
            R.id.progressBacking4,
            R.id.progressBacking5
    }) protected List<View> paddockTierProgressBackings;
    /**
     * Tier i + 1's service bar, whose visible length is set through its right margin rather than
     * its width in updateFromState.
     */
    @BindViews({
            R.id.progressBar1,
            R.id.progressBar2,
            R.id.progressBar3,
            R.id.progressBar4,
            R.id.progressBar5
    }) protected List<View> paddockTierProgressBars;
    /**
     * Six vehicle slots, one more than the tier lists; slot i shows paddock.vehicles.get(i) and in
     * 3v3 mode slots 3 and 4 are hidden.
     */
    @BindViews({
            R.id.vehicleImage1,
            R.id.vehicleImage2,
            R.id.vehicleImage3,
            R.id.vehicleImage4,
            R.id.vehicleImage5,
            R.id.vehicleImage6
    }) protected List<ImageView> paddockVehicleImageViews;

    @BindView(R.id.sponsorLogo) protected ImageView primarySponsorImageView;
    @BindView(R.id.sponsorHint) protected EuroTextView noSponsorsHintLabel;

    @BindView(R.id.matchesLabel) protected EuroTextView matchesLabel;
    @BindView(R.id.matchmakingTitleLabel) protected EuroTextView matchesTitleLabel;
    @BindView(R.id.seasonLabel) protected EuroTextView seasonLabel;
    @BindView(R.id.rankLabel) protected EuroTextView rankLabel;
    @BindView(R.id.repBoardLabel) protected EuroTextView repBoardLabel;
    @BindView(R.id.xpLabel) protected EuroTextView xpLabel;

    @BindView(R.id.versusWinsLabel) protected EuroTextView versusWinsLabel;

    @BindView(R.id.goldButton) protected ConstraintLayout getGoldGroup;
    @BindView(R.id.nitrousButton) protected ConstraintLayout getNitrousGroup;
    @BindView(R.id.creditsButton) protected ConstraintLayout getCreditsGroup;

    @BindView(R.id.enterPaddockButton) protected EuroButton enterPaddockButton;
    @BindView(R.id.enterRacingButton) protected EuroButton enterRacingButton;
    @BindView(R.id.showPayoutsButton) protected EuroButton enterSponsorsButton;
    @BindView(R.id.matchmakingResultsButton) protected EuroButton matchmakingHistoryButton;
    @BindView(R.id.versusResultsButton) protected EuroButton versusHistoryButton;
    @BindView(R.id.getUpgradesButton) protected EuroButton getUpgradesButton;
    @BindView(R.id.inventoryButton) protected EuroButton getInventoryButton;

    @BindView(R.id.raceHeaderView) protected RacingMenuHeaderView raceHeader;

    @BindView(R.id.racingIntroPane)protected ViewGroup introPane;
    @BindView(R.id.racingIntroSeasonTitle)protected EuroTextView introTitleLabel;
    @BindView(R.id.racingIntroStartButton)protected EuroButton introButton;

    /**
     * Non-null exactly while the views are bound; asynchronous callbacks test it to skip work
     * after onDestroyView has set it to null.
     */
    protected Unbinder unbinder;

    /**
     * One entry per vehicle slot, holding the UUID currently shown there, so
     * updatePaddockDisplayTo only reloads slots whose vehicle changed; null means the slot is
     * empty or was cleared.
     */
    protected List<UUID> paddockVehicleUuidCache = new ArrayList<>(Collections.nCopies(6, null));
    /**
     * Currently selected tier, 1 to 5, or -1 when none is selected; the value read from
     * preferences in onCreateView may also be -1.
     */
    private int selectedTier = -1;

    /**
     * Last non-zero bar track width measured in updateFromState, reused when the bar has not been
     * laid out yet and reports a width of 0.
     */
    private int barWidthCache = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before anything else, since every field used below is filled by
        // ButterKnife from this root view.
        View rootView = inflater.inflate(R.layout.fragment_racing_root, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        raceHeader.setDelegate(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(inflater.getContext().getApplicationContext());
        // -1 is the default when nothing was ever stored, which later makes the state callback
        // fall back to PaddockState's suggested tier.
        selectedTier = preferences.getInt("selectedPaddockTier", -1);
        // Reset so a recreated view does not keep slot UUIDs from its previous views, which would
        // stop the new ImageViews from being loaded.
        paddockVehicleUuidCache = new ArrayList<>(Collections.nCopies(6, null));

        // Shadow offset is 3dp converted to pixels, applied equally in x and y with the fixed ARGB
        // shadow colour.
        int shadowDistance = (int)DimensionHelper.dpToPx(inflater.getContext(), 3);
        getInventoryButton.setShadowLayer(1, shadowDistance, shadowDistance, 0x46000000);
        getUpgradesButton.setShadowLayer(1, shadowDistance, shadowDistance, 0x46000000);

        // The string is the icon glyph at index 0, two spaces and the 9-letter label, 12 chars in
        // all. The first span gives the glyph the icon font and the second span, 1 to 12, sets the
        // text font for the rest.
        SpannableStringBuilder iconAndLabelText = new SpannableStringBuilder("\uf4a1  INVENTORY");
        iconAndLabelText.setSpan(
                new CustomTypefaceSpan(FontCache.getFont(inflater.getContext(), "fonts/fontawesome_pro_solid.otf")),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconAndLabelText.setSpan(
                new CustomTypefaceSpan(FontCache.getFont(inflater.getContext(), "fonts/Aero Matics Bold Italic.ttf")),
                1,
                12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getInventoryButton.setText(iconAndLabelText);

        // Same layout as the inventory label: 1 glyph, 2 spaces and "GET PARTS" (9 chars) give a
        // length of 12, so the spans again cover 0 to 1 and 1 to 12.
        iconAndLabelText = new SpannableStringBuilder("\uf3bf  GET PARTS");
        iconAndLabelText.setSpan(
                new CustomTypefaceSpan(FontCache.getFont(inflater.getContext(), "fonts/fontawesome_pro_solid.otf")),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconAndLabelText.setSpan(
                new CustomTypefaceSpan(FontCache.getFont(inflater.getContext(), "fonts/Aero Matics Bold Italic.ttf")),
                1,
                12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getUpgradesButton.setText(iconAndLabelText);

        // Only one space here: 1 glyph, 1 space and "PAYOUTS" (7 chars) give 9, so the text span
        // ends at 9 and uses the non-italic bold font.
        iconAndLabelText = new SpannableStringBuilder("\uf33b PAYOUTS");
        iconAndLabelText.setSpan(
                new CustomTypefaceSpan(FontCache.getFont(inflater.getContext(), "fonts/fontawesome_pro_solid.otf")),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconAndLabelText.setSpan(
                new CustomTypefaceSpan(FontCache.getFont(inflater.getContext(), "fonts/Aero Matics Bold.ttf")),
                1,
                9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        enterSponsorsButton.setText(iconAndLabelText);

        // Sets icon and accent colour once; the label text of these three boxes is filled later by
        // onPlayerStateInvalidated.
        configureInventoryBoxButton(getCreditsGroup, R.drawable.vehicle_ticket_root, 0xffbf627f);
        configureInventoryBoxButton(getGoldGroup, R.drawable.gold_nugget_root, 0xffddb342);
        configureInventoryBoxButton(getNitrousGroup, R.drawable.nitrous_tank_root, 0xff5899d7);

        // The callback may run on any thread, so all view work is sent to the UI thread, while
        // holder registration happens directly in the callback.
        StateCoordinator.awaitStateAndPlayer(() -> {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> {
                // The view may have been destroyed between the await and this UI-thread hop; bail
                // out instead of touching unbound fields.
                if (unbinder == null) {
                    return;
                }

                // updateFromState runs first so the tier buttons are enabled and coloured before a
                // tier is selected below and the other invalidation handlers fill their widgets.
                updateFromState();
                onRaceDayInvalidated();
                onRaceDayWinsInvalidated();
                onRacingStatsInvalidated();
                onPlayerStateInvalidated();

                // With no stored tier the fallback is chosen explicitly, which also writes it to
                // preferences if it is above 0; a stored tier is re-applied without rewriting it.
                if (selectedTier == -1) {
                    selectPaddockTier(PaddockState.getInstance().getFallbackSelectedPaddockTier(), true);
                } else {
                    selectPaddockTier(selectedTier, false);
                }

                onSponsorsInvalidated();
                onChallengesInvalidated();
                onRacingConfigurationInvalidated();

                // Shows the vehicles of whichever of today's paddocks matches selectedTier; if
                // none matches, the slots keep whatever they showed.
                List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(
                        RaceDay.Name.TODAY);
                for (Paddock paddock : paddocks) {
                    if (paddock.tier == selectedTier) {
                        updatePaddockDisplayTo(paddock);
                        break;
                    }
                }
            });

            // Registration happens only after state is ready, so holder callbacks never run
            // against an unloaded state; the matching unregister calls are in onDestroyView.
            PaddockState.getInstance().registerHolder(this);
            RacingState.getInstance().registerHolder(this);
            RacingState.getInstance().registerStatHolder(this);
            RacingState.getInstance().registerConfigurationHolder(this);
            RacingState.getInstance().registerPursuitsHolder(this);
            PlayerState.getInstance().registerHolder(this);
            SponsorsState.getInstance().registerHolder(this);
            ChallengesState.getInstance().registerHolder(this);
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with removeListener in onDestroyView, so poll events only reach this fragment
        // while its view exists.
        PollJobService.addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters every holder first, so no state callback is sent after the views are unbound
        // below.
        PaddockState.getInstance().unregisterHolder(this);
        RacingState.getInstance().unregisterHolder(this);
        RacingState.getInstance().unregisterStatHolder(this);
        RacingState.getInstance().unregisterConfigurationHolder(this);
        RacingState.getInstance().unregisterPursuitsHolder(this);
        PlayerState.getInstance().unregisterHolder(this);
        SponsorsState.getInstance().unregisterHolder(this);
        ChallengesState.getInstance().unregisterHolder(this);
        PollJobService.removeListener(this);

        // Null check keeps a second onDestroyView, or one before binding, from unbinding twice;
        // clearing the field is what the asynchronous guards test.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPollOpportunity(boolean canShowNotifications, boolean onTouch) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (unbinder == null) {
                    return;
                }

                updateFromState();

                List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(
                        RaceDay.Name.TODAY);
                for (Paddock paddock : paddocks) {
                    if (paddock.tier == selectedTier) {
                        updatePaddockDisplayTo(paddock);
                        break;
                    }
                }
            });
        }
    }

    @Override
    public void onChildrenInvalidated() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (unbinder == null) {
                    return;
                }

                updateFromState();

                if (selectedTier == -1 && PaddockState.getInstance().getFallbackSelectedPaddockTier() > 0) {
                    selectPaddockTier(PaddockState.getInstance().getFallbackSelectedPaddockTier(), true);
                }

                List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(
                        RaceDay.Name.TODAY);
                for (Paddock paddock : paddocks) {
                    if (paddock.tier == selectedTier) {
                        updatePaddockDisplayTo(paddock);
                        break;
                    }
                }
            });
        }
    }

    @Override
    public void onChildrenNitrousInvalidated() {
        // do nothing
    }

    /**
     * Rebuilds the intro pane, season title and the five tier buttons with their service bars from
     * today's paddocks, then re-validates the selected tier. It returns early when detached or
     * unbound.
     */
    protected void updateFromState() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (unbinder == null) {
            return;
        }

        PaddockState paddockState = PaddockState.getInstance();
        RacingState racingState = RacingState.getInstance();

        List<Paddock> paddocks = paddockState.getPaddocks(RaceDay.Name.TODAY);
        // The intro pane, which offers the first paddock unlock, is shown only when the player has
        // no paddocks today.
        introPane.setVisibility(paddocks.size() == 0 ? View.VISIBLE : View.GONE);

        String name = racingState.getSeasonName();
        if (name != null) {
            introTitleLabel.setText("RACING - " + name.toUpperCase());
        }

        // Arrays are indexed by tier - 1, so every paddock tier must be in 1 to 5 or the index
        // throws. With two paddocks of the same tier, the later one's readout wins.
        boolean[] filteredTiersFound = new boolean[5];
        int[] filteredTierServiceReadouts = new int[5];
        for (Paddock paddock : paddocks) {
            filteredTiersFound[paddock.tier - 1] = true;
            filteredTierServiceReadouts[paddock.tier - 1] = paddock.getServiceReadout();
        }

        for (int i = 0; i < 5; i++) {
            EuroButton button = paddockTierButtons.get(i);
            View background = paddockTierProgressBackings.get(i);
            View progress = paddockTierProgressBars.get(i);
            if (filteredTiersFound[i]) {
                button.setEnabled(true);
                button.setAlpha(1.0f);
                background.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);

                // Maps the readout to a status that picks the bar colour; a status outside the
                // listed cases keeps the bar's previous colour.
                Paddock.Status status = Paddock.serviceReadoutToStatus(filteredTierServiceReadouts[i], false);
                switch (status) {
                    case READY:
                    case NEEDS_CARS: {
                        progress.setBackgroundColor(0xffffffff);
                        break;
                    }
                    case LIGHT_REPAIRS: {
                        progress.setBackgroundColor(0xffeeeeee);
                        break;
                    }
                    case EXTENSIVE_REPAIRS: {
                        progress.setBackgroundColor(0xffee9202);
                        break;
                    }
                    case MANDATORY_REPAIRS: {
                        progress.setBackgroundColor(0xffed0202);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                ConstraintLayout.LayoutParams progressLayoutParams = (ConstraintLayout.LayoutParams)progress.getLayoutParams();
                // The bar's full track width is its current width plus its current right margin,
                // since the margin is what shortens it. For example a 150px bar with a 50px margin
                // gives a 200px track.
                int parentWidth = progress.getWidth() + progressLayoutParams.rightMargin;
                // Readout is clamped to 0 to 100; for example 130 becomes 100 and -5 becomes 0.
                float clampedPercentage = Math.min(Math.max(filteredTierServiceReadouts[i], 0), 100);
                if (parentWidth == 0) {
                    parentWidth = barWidthCache;
                } else {
                    barWidthCache = parentWidth;
                }

                int edgeSpacing = (int) DimensionHelper.dpToPx(context, 1);
                // For a readout of 1 or more, the margin is the unfilled share of the track,
                // rounded. With a 200px track and 75%, that is 200 / 100 × 25 + 0.5 = 50.5, giving
                // 50px. It is capped at track - 2 × edge so even 1% leaves a sliver; with a 3px
                // edge, 1% gives min(198, 194) = 194.
                if (clampedPercentage >= 1) {
                    progressLayoutParams.rightMargin = Math.min(
                            (int) (((float) parentWidth) / 100.0f * (100 - clampedPercentage) + 0.5f),
                            parentWidth - edgeSpacing * 2);
                } else {
                    // A zero readout leaves one edge spacing of bar visible rather than hiding it.
                    progressLayoutParams.rightMargin = parentWidth - edgeSpacing;
                }

                progress.setLayoutParams(progressLayoutParams);
            } else {
                button.setEnabled(false);
                button.setAlpha(0.3f);
                background.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        }

        // A selected tier that still has a paddock is re-applied without persisting. Otherwise the
        // fallback is chosen explicitly, which stores it when positive. -1 skips this block.
        if (selectedTier > 0) {
            if (filteredTiersFound[selectedTier - 1]) {
                selectPaddockTier(selectedTier, false);
            } else {
                selectPaddockTier(PaddockState.getInstance().getFallbackSelectedPaddockTier(), true);
            }
        }
    }

    /**
     * Highlights the button for tier (tier - 1 indexes the list) and dims the others. A tier of -1
     * or any value outside 1 to 5 matches no button, so every button is deactivated. It stores the
     * tier and refreshes the history buttons for it.
     */
    protected void selectPaddockTier(int tier, boolean isExplicit) {
        int filteredSelection = tier - 1;
        for (int i = 0; i < paddockTierButtons.size(); i++) {
            EuroButton button = paddockTierButtons.get(i);
            if (i == filteredSelection) {
                ChopshopUtils.applyColorsToTierViews(null, null, button, tier);
                button.setActivated(true);
            } else {
                button.setActivated(false);
                button.setTextColor(0xffdddddd);
            }
        }

        selectedTier = tier;
        // Only explicit choices of a real tier are persisted, so clearing the selection (-1) or
        // automatic re-selection never overwrites the stored preference.
        if (isExplicit && tier > 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("selectedPaddockTier", selectedTier);
            editor.apply();
        }

        updateLogStatus();
    }

    @Override
    public void onChallengesInvalidated() {
        invalidateRaceHeaderChallenges();
    }

    @Override
    public void onChallengesRequiresAttentionInvalidated() {
        invalidateRaceHeaderChallenges();
    }

    @Override
    public void onPublicChallengeResultsInvalidated() {
    }

    /**
     * Sets the challenges tab's attention marker from ChallengesState for the active player's cid;
     * the update is posted to the header view's queue.
     */
    private void invalidateRaceHeaderChallenges() {
        GameActivity activity = (GameActivity)getActivity();
        if (activity == null) {
            return;
        }

        ServerPlayer player = activity.getActivePlayer();
        if (raceHeader != null) {
            // Re-checked inside the posted runnable because the view may be unbound by the time it
            // runs.
            raceHeader.post(() -> {
                if (raceHeader != null) {
                    raceHeader.setTabRequiresAttention(
                            RacingMenuHeaderView.Tab.CHALLENGES,
                            ChallengesState.getInstance().doesRequireAttention(player.cid, activity),
                            true);
                }
            });
        }
    }

    @Override
    public void onRaceDayInvalidated() {
    }

    @Override
    public void onRaceDayWinsInvalidated() {
    }

    @OnClick(R.id.seasonBox)
    protected void onSeasonBoxClicked() {
        // Opens the player's own profile on its racing pane, slid up through the activity's racing
        // fragment; it does nothing without a GameActivity or active player.
        GameActivity activity = (GameActivity) ChopshopUtils.getActivityFromContext(getContext());
        if (activity == null) {
            return;
        }

        ServerPlayer player = activity.getActivePlayer();
        if (player == null) {
            return;
        }

        Fragment fragment = ProfileFragment.newInstance(
                player.cid,
                ProfileFragment.Pane.RACING,
                ProfileFragment.DisplayContext.UNDER_BARS);

        activity.getRacingFragment().slideUp(fragment);
    }

    @OnClick({
            R.id.paddockButton1,
            R.id.paddockButton2,
            R.id.paddockButton3,
            R.id.paddockButton4,
            R.id.paddockButton5,
    }) protected void onPaddockButtonClicked(EuroButton sender) {
        int selection = paddockTierButtons.indexOf(sender);
        int tier = selection + 1;

        // Activates the tapped button straight away; selectPaddockTier below then redoes the
        // highlighting with tier colours.
        for (int i = 0; i < paddockTierButtons.size(); i++) {
            EuroButton button = paddockTierButtons.get(i);
            button.setActivated(i == selection);
        }

        List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(RaceDay.Name.TODAY);
        for (Paddock paddock : paddocks) {
            if (paddock.tier == tier) {
                selectPaddockTier(tier, true);
                updatePaddockDisplayTo(paddock);
                return;
            }
        }

        // A tier with no paddock today clears the selection without persisting, empties every
        // vehicle slot and disables racing.
        selectPaddockTier(-1, false);
        updatePaddockDisplayTo(null);
    }

    /**
     * Syncs the six vehicle slots and the race button with the given paddock, or clears them for
     * null. Images load asynchronously through ImageProvider and then Glide, which is why the
     * per-slot UUID cache is kept.
     */
    private void updatePaddockDisplayTo(Paddock paddock) {
        GameActivity activity = (GameActivity) getActivity();
        if (activity == null) {
            return;
        }

        boolean is3v3 = RacingState.getInstance().matchmakingIs3v3();

        if (paddock != null) {
            for (int i = 0; i < 6; i++) {
                ImageView imageView = paddockVehicleImageViews.get(i);
                // In 3v3 mode slots 3 and 4 are hidden and skipped, so their cache entries are
                // left unchanged.
                if (is3v3 && (i == 3 || i == 4)) {
                    imageView.setVisibility(View.GONE);
                    continue;
                }

                imageView.setVisibility(View.VISIBLE);

                UUID current = paddockVehicleUuidCache.get(i);
                // Requires paddock.vehicles to have at least six entries; a null entry means an
                // empty slot.
                UUID display = paddock.vehicles.get(i);

                // Only reload the image when the slot's vehicle changed
                if (display != current) {
                    // The cache is updated before the asynchronous load completes, so a repeat
                    // call with the same vehicle does not start a second load.
                    paddockVehicleUuidCache.set(i, display);
                    if (display == null) {
                        // Cancels any pending Glide load into this view before blanking it, so a
                        // late result cannot repaint an emptied slot.
                        Glide.with(activity).clear(imageView);
                        imageView.setImageDrawable(null);
                    } else {
                        ImageProvider.getImageOptimistic(
                                activity,
                                activity.getActivePlayer().cid,
                                display,
                                ImageProvider.MediaScale.THUMBNAIL_SMALL, true,
                                image -> {
                                    if (image != null) {
                                        // The image arrives on a callback; it is applied only when
                                        // the activity is still valid for Glide, and a null image
                                        // leaves the slot unchanged.
                                        if (ChopshopUtils.validGlideActivityContext(activity)) {
                                            activity.runOnUiThread(() -> {
                                                RequestOptions options = new RequestOptions()
                                                        .disallowHardwareConfig();

                                                Glide.with(activity)
                                                        .load(new File(image.mediaPath))
                                                        .apply(options)
                                                        .into(imageView);
                                            });
                                        }
                                    }
                                });
                    }
                }
            }

            // Racing is allowed only when the paddock's service status permits it and enough slots
            // are filled for the current mode. Taps on the disabled button are handled in
            // onEnterRacingButtonClicked.
            enterRacingButton.setEnabledTouchable(paddock.serviceStatusAllowsRacing() && paddock.vehicleCountAllowsMatchmakingRacing(is3v3));
        } else {
            // A fresh all-null cache makes the next non-null paddock reload every slot.
            paddockVehicleUuidCache = new ArrayList<>(Collections.nCopies(6, null));
            for (int i = 0; i < 6; i++) {
                ImageView imageView = paddockVehicleImageViews.get(i);
                if (is3v3 && (i == 3 || i == 4)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
                Glide.with(activity).clear(imageView);
                imageView.setImageDrawable(null);
            }

            enterRacingButton.setEnabledTouchable(false);
        }

        updateTutorialHints();
    }

    @Override
    public void onHeaderViewTabSelected(RacingMenuHeaderView.Tab tab) {
        // ROOT is this screen itself, so selecting it needs no navigation; other tabs are handed
        // to the parent RacingFragment.
        if (tab == RacingMenuHeaderView.Tab.ROOT) {
            return;
        }

        RacingFragment parent = (RacingFragment) getParentFragment();
        parent.onFragmentHeaderBarDidSelectTab(this, tab);
    }

    /**
     * Navigation helpers forward to the parent RacingFragment and do nothing when there is no
     * parent.
     */
    private void transitionTo(Fragment fragment) {
        RacingFragment racingFragment = (RacingFragment) getParentFragment();
        if (racingFragment != null) {
            racingFragment.transitionTo(fragment, true, false, false);
        }
    }

    public void presentWith(Fragment fragment, boolean animate) {
        RacingFragment racingFragment = (RacingFragment) getParentFragment();
        if (racingFragment != null) {
            racingFragment.presentWith(fragment, animate);
        }
    }

    public void slideUp(Fragment fragment) {
        RacingFragment racingFragment = (RacingFragment) getParentFragment();
        if (racingFragment != null) {
            racingFragment.slideUp(fragment);
        }
    }

    @OnClick(R.id.getUpgradesButton) protected void onGetUpgradesButtonClicked() {
        // Parts and history screens receive selectedTier, which may be -1 when no tier is
        // selected.
        transitionTo(BuyPartsFragment.newInstance(selectedTier));
    }

    @OnClick(R.id.inventoryButton) protected void onInventoryButtonClicked() {
        transitionTo(InventoryFragment.newInstance());
    }

    @OnClick(R.id.goldButton) protected void onGetGoldButtonClicked() {
        // A short toast explains gold before the store dialog opens on its gold pane, tagged
        // "store_dialog" in the child fragment manager.
        ChopshopUtils.makeToast(getGoldGroup.getContext(), "Gold is used to purchase part upgrades and nitrous!", Toast.LENGTH_SHORT);

        StoreSplashDialogFragment dialog = StoreSplashDialogFragment.newInstance(getClass(), StoreSplashDialogFragment.StorePane.GOLD);
        dialog.show(getChildFragmentManager(), "store_dialog");
    }

    @OnClick(R.id.nitrousButton) protected void onGetNitrousButtonClicked() {
        transitionTo(new RacingNitrousBuyScreen());
    }

    @OnClick(R.id.creditsButton) protected void onGetCreditsButtonClicked() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Shows the credits explanation from an HTML string resource in a dialog styled with the
        // app fonts and colours.
        new MaterialDialog.Builder(context)
                .content(Html.fromHtml(getString(R.string.racing_credits_tutorial)))
                .typeface(
                        FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"),
                        FontCache.getFont(context, "fonts/Aero Matics Regular.ttf"))
                .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
                .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
                .show();
    }

    @OnClick(R.id.enterPaddockButton) protected void onEnterPaddockButtonClicked() {
        transitionTo(new PaddocksFragment());
    }

    @OnClick(R.id.enterRacingButton) protected void onEnterRacingButtonClicked(EuroButton sender) {
        // This branch handles taps on a button set non-touchable by updatePaddockDisplayTo,
        // explaining why racing is blocked instead of navigating. Nothing happens if the selected
        // tier has no paddock today.
        if (!sender.isEnabledTouchable()) {
            List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(RaceDay.Name.TODAY);
            Paddock paddock = null;
            for (Paddock item : paddocks) {
                if (item.tier == selectedTier) {
                    paddock = item;
                    break;
                }
            }

            if (paddock == null) {
                return;
            }

            boolean is3v3 = RacingState.getInstance().matchmakingIs3v3();
            // The vehicle count is checked before service status, so a paddock failing both only
            // reports the missing vehicles.
            if (!paddock.vehicleCountAllowsMatchmakingRacing(is3v3)) {
                if (is3v3) {
                    ChopshopUtils.makeToast(getContext(), "You need the first three slots of your paddock filled to race!", Toast.LENGTH_SHORT);
                } else {
                    ChopshopUtils.makeToast(getContext(), "You need the first five slots of your paddock filled to race!", Toast.LENGTH_SHORT);
                }
            } else if (!paddock.serviceStatusAllowsRacing()) {
                // Counts today's paddocks whose service readout is below 100; that count selects
                // the service rate quoted in the message.
                int needServicingTodayCount = 0;
                for (Paddock scanPaddock : paddocks) {
                    if (!scanPaddock.isTomorrow()) {
                        if (scanPaddock.getServiceReadout() < 100) {
                            ++needServicingTodayCount;
                        }
                    }
                }

                String message;
                if (needServicingTodayCount > 0) {
                    // The rate is multiplied by 60 and truncated by intValue; for example a rate
                    // of 0.255 gives 15.3, shown as 15.
                    BigDecimal serviceRatePerSecond = RacingState.getInstance().getServiceRate(needServicingTodayCount);
                    BigDecimal serviceRatePerSecondMinute = serviceRatePerSecond.multiply(BigDecimal.valueOf(60));
                    int readout = serviceRatePerSecondMinute.intValue();
                    message = String.format(Locale.getDefault(), "This paddock's vehicles are undergoing mandatory servicing at %d%% per hour, try again later.", readout);
                } else {
                    message = "This paddock's vehicles are undergoing mandatory servicing, try again later.";
                }

                ChopshopUtils.makeToast(getContext(), message, Toast.LENGTH_SHORT);
            }

            return;
        }

        // Only reached when the button is touchable, so the selected paddock is ready to race.
        RaceMatchmakingFragment fragment = RaceMatchmakingFragment.newInstance(selectedTier);
        transitionTo(fragment);
    }

    @OnClick(R.id.matchmakingResultsButton) protected void onMatchmakingResultsButtonClicked() {
        transitionTo(RacingHistory5v5Fragment.newInstance(selectedTier));
    }

    @OnClick(R.id.versusResultsButton) protected void onVersusResultsButtonClicked() {
        transitionTo(RacingHistory1v1Fragment.newInstance(selectedTier));
    }

    @OnClick(R.id.showPayoutsButton) protected void onEnterPayoutsScreenButtonClicked() {
        transitionTo(new RacingSponsorsFragment());
    }

    @Override
    public void onRacingStatsInvalidated() {
        // Fills the season, rank, rep board, XP and match count labels. Each label is null-checked
        // because the runnable may run after unbinding.
        Runnable setTextRunnable = () -> {
            RacingState racingState = RacingState.getInstance();
            if (matchesTitleLabel != null) {
                matchesTitleLabel.setText(racingState.matchmakingIs3v3() ? "3V3s" : "5V5s");
            }

            if (seasonLabel != null) {
                seasonLabel.setText(racingState.getSeasonName());
            }

            if (rankLabel != null) {
                rankLabel.setText(racingState.getRankName());
            }

            if (repBoardLabel != null) {
                int repRank = racingState.getDailyRepRank();
                if (repRank > 0) {
                    // Rank 0 or below means no placing and shows "-"; for example rank 12 shows
                    // "#12".
                    repBoardLabel.setText(String.format(Locale.getDefault(), "#%d", repRank));
                } else {
                    repBoardLabel.setText("-");
                }
            }

            if (xpLabel != null) {
                String xp = ChopshopUtils.number_format(racingState.getXp(), true, 1);
                // An XP target of 0 or less shows "MAX" in place of a number, for example "1.2K /
                // MAX" (depending on number_format).
                String xpNext = racingState.getXpNext() > 0
                        ? ChopshopUtils.number_format(racingState.getXpNext(), true, 1)
                        : "MAX";

                xpLabel.setText(xp + " / " + xpNext);
            }

            // Stats come from getStatsForTier(0); the matches label shows 5v5 wins plus losses,
            // for example 7 + 3 = 10, and the versus label shows 1v1 wins only.
            RacingState.RaceStatTier stats = RacingState.getInstance().getStatsForTier(0);
            if (stats != null) {
                if (matchesLabel != null) {
                    matchesLabel.setText(Integer.toString(stats.wins5v5 + stats.losses5v5));
                }

                if (versusWinsLabel != null) {
                    versusWinsLabel.setText(Integer.toString(stats.wins1v1));
                }
            }

            updateSkillpointsTabAttention();
        };

        // Runs immediately on the main thread, otherwise posts via seasonLabel; if that view is
        // already unbound, the update is dropped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTextRunnable.run();
        } else {
            if (seasonLabel != null) {
                seasonLabel.post(setTextRunnable);
            }
        }
    }

    /**
     * Expects the group to contain views with ids icon and plus; the label child is filled
     * separately by setInventoryBoxButtonText.
     */
    private void configureInventoryBoxButton(ConstraintLayout group, int imageResource, int accentColor) {
        ImageView icon = group.findViewById(R.id.icon);
        EuroTextView plus = group.findViewById(R.id.plus);

        icon.setImageResource(imageResource);
        plus.setTextColor(accentColor);
    }

    private void setInventoryBoxButtonText(ConstraintLayout group, CharSequence text) {
        // A null group means the views were unbound; skip quietly.
        if (group == null) {
            return;
        }

        EuroTextView label = group.findViewById(R.id.label);
        label.setText(text);
    }

    @Override
    public void onPlayerStateInvalidated() {
        // Each box label is the formatted count plus its unit, for example "1,250 Gold", depending
        // on number_format.
        Runnable setTextRunnable = () -> {
            PlayerState state = PlayerState.getInstance();
            setInventoryBoxButtonText(getGoldGroup, ChopshopUtils.number_format(state.getGold()) + " Gold");
            setInventoryBoxButtonText(getNitrousGroup, ChopshopUtils.number_format(state.getNitrousCount()) + " Nitrous");
            setInventoryBoxButtonText(getCreditsGroup, ChopshopUtils.number_format(state.getVehicleCreditsCount()) + " Credits");
        };

        // Same thread rule as the other handlers, posting through getGoldGroup when called off the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTextRunnable.run();
        } else {
            if (getGoldGroup != null) {
                getGoldGroup.post(setTextRunnable);
            }
        }
    }

    @Override
    public void onRacingPursuitsInvalidated() {
    }

    @Override
    public void onRacingPursuitsVisited() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateSkillpointsTabAttention();
        } else {
            if (raceHeader != null) {
                raceHeader.post(this::updateSkillpointsTabAttention);
            }
        }
    }

    /**
     * The skills tab needs attention while free skill points remain or the pursuits screen has not
     * been visited.
     */
    private void updateSkillpointsTabAttention() {
        if (raceHeader != null) {
            RacingState state = RacingState.getInstance();
            raceHeader.setTabRequiresAttention(
                    RacingMenuHeaderView.Tab.SKILLS,
                    state.getFreeSkillpoints() > 0 || !state.hasVisitedPursuitsScreen(raceHeader.getContext()),
                    true);
        }
    }

    @Override
    public void onRacingConfigurationInvalidated() {
        // Configuration changes only affect the history buttons, via updateLogStatus for the
        // current tier.
        Runnable setTextRunnable = () -> {
            updateLogStatus();
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTextRunnable.run();
        } else {
            if (matchmakingHistoryButton != null) {
                matchmakingHistoryButton.post(setTextRunnable);
            }
        }
    }

    /**
     * Each history button is enabled when any log exists for selectedTier; the true-flag query
     * sets its attention marker. Runs from selectPaddockTier too, so it follows tier changes.
     */
    private void updateLogStatus() {
        RacingState.RacingLogStatusPair status = RacingState.getInstance().getLogStatusForTier(selectedTier);

        if (status.hasMatchmakingLogs(false)) {
            matchmakingHistoryButton.setEnabled(true);
            matchmakingHistoryButton.setRequiresAttention(status.hasMatchmakingLogs(true));
        } else {
            matchmakingHistoryButton.setEnabled(false);
        }

        if (status.hasVersusLogs(false)) {
            versusHistoryButton.setEnabled(true);
            versusHistoryButton.setRequiresAttention(status.hasVersusLogs(true));
        } else {
            versusHistoryButton.setEnabled(false);
        }
    }

    @Override
    public void onSponsorsInvalidated() {
        Runnable setTextRunnable = () -> {
            SponsorsState sponsorsState = SponsorsState.getInstance();
            // The runnable can run after unbinding; all three views are needed, so it exits if any
            // is null.
            if (noSponsorsHintLabel == null || enterSponsorsButton == null || primarySponsorImageView == null) {
                return;
            }

            // Sponsor tier 0 means no root-menu sponsor: the hint shows, the button keeps its
            // default colour and the logo is hidden.
            if (sponsorsState.getRootMenuSponsorTier() == 0) {
                noSponsorsHintLabel.setVisibility(View.VISIBLE);
                enterSponsorsButton.setTextColor(0xffeeeeee);
                primarySponsorImageView.setVisibility(View.GONE);
            } else {
                RaceTierSponsorship sponsorship = sponsorsState.getSponsorshipForTier(sponsorsState.getRootMenuSponsorTier());

                noSponsorsHintLabel.setVisibility(View.GONE);
                // The payouts label turns 0xffffa600 once the sponsorship's moneyValue reaches
                // that tier's threshold, otherwise it stays 0xffeeeeee.
                enterSponsorsButton.setTextColor(
                        sponsorship.moneyValue >= sponsorsState.getValueThresholdForTier(sponsorsState.getRootMenuSponsorTier())
                                ? 0xffffa600
                                : 0xffeeeeee);
                primarySponsorImageView.setImageResource(InventoryItem.getManufacturerDrawableResource(sponsorship.sponsorPrimary));
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTextRunnable.run();
        } else {
            if (enterSponsorsButton != null) {
                enterSponsorsButton.post(setTextRunnable);
            }
        }
    }

    @OnClick(R.id.racingIntroStartButton) protected void onRacingIntroStartButtonClicked() {
        // The dialog lists tiers for today and reports back through onSelectPaddockTierDidReturn
        // or onSelectPaddockTierDidCancel on this fragment.
        SelectPaddockTierDialogFragment dialog = SelectPaddockTierDialogFragment.newInstance(
                RaceDay.Name.TODAY,
                this);

        dialog.show(getChildFragmentManager(), "racing_intro_start");
    }

    @Override
    public void onSelectPaddockTierDidCancel() {
        // do nothing
    }

    @Override
    public boolean onSelectPaddockTierDidReturn(int selectedTier) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return true;
        }

        introButton.setEnabled(false);
        SkillpointsService.unlockAdditionalPaddock(
                1,
                selectedTier,
                activity,
                new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean success, int statusCode, JSONObject response) {
                // Handled the same for success and failure: the UI reacts to whatever paddocks
                // PaddockState now holds, not to the response.
                super.onDone(success, statusCode, response);
                if (introButton != null) {
                    introButton.post(() -> {
                        List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(
                                RaceDay.Name.TODAY);
                        // When a paddock now exists, the first one becomes the explicit selection
                        // and the paddocks screen opens; with none, only the button is re-enabled.
                        if (!paddocks.isEmpty()) {
                            Paddock paddock = paddocks.get(0);
                            RacingRootFragment.this.selectPaddockTier(paddock.tier, true);

                            transitionTo(new PaddocksFragment());
                        }

                        // Checked again because the view may have been unbound between posting and
                        // running.
                        if (introButton != null) {
                            introButton.setEnabled(true);
                        }
                    });
                }
            }
        });

        return true;
    }

    @Override
    public void onTutorialStateInvalidated(TutorialState state) {
        updateTutorialHints();
    }

    /**
     * The enter-paddock button needs attention only while a tutorial is running, its
     * matchmaking-race step is unfinished and the first of today's paddocks is not full for the
     * current mode. Every other case clears the marker.
     */
    private void updateTutorialHints() {
        TutorialState tutorialState = TutorialState.getInstance();
        if (
                tutorialState.tutorialIsPresent() &&
                !tutorialState.isTutorialStepComplete(TutorialState.TutorialStep.MATCHMAKING_RACE)) {
            RacingState racingState = RacingState.getInstance();
            List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(RaceDay.Name.TODAY);

            if (!paddocks.isEmpty() && !paddocks.get(0).isFull(racingState.matchmakingIs3v3())) {
                enterPaddockButton.setRequiresAttention(true);
                return;
            }
        }

        enterPaddockButton.setRequiresAttention(false);
    }
}
