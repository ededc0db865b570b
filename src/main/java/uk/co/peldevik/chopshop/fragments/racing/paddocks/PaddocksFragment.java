/*
 * Shows the player's racing paddocks for either today or tomorrow: up to five tier previews, plus
 * one expandable management view that is moved into the list under whichever tier is selected.
 * Data comes from the PaddockState, RacingState and TutorialState singletons once StateCoordinator
 * reports state is ready. The fragment then registers as a holder so each state invalidation
 * re-runs updateFromState or the header refreshes on the UI thread. Management-view delegate
 * callbacks open vehicle and tyre pickers or tier dialogs, or send paddock changes to
 * RacingService behind a loading overlay. Nitrous edits are buffered in NitrousManager and only
 * sent when the fragment pauses or its view is destroyed.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.activities.InspectCaptureActivity;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle.PaddockSelectVehicleFragment;
import uk.co.peldevik.chopshop.managers.sync.PollJobService;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.PendingChallenge;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.RacingService;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.PaddockManagementView;
import uk.co.peldevik.chopshop.views.elements.PaddockPreview;

/**
 * Acts as the delegate for the embedded management view and the tier dialog, as a listener for
 * paddock and racing state changes, and as a listener for background poll ticks.
 */
public class PaddocksFragment
        extends Fragment
        implements
            PaddockState.PaddockListHolder,
            PaddockManagementView.Delegate,
            SelectPaddockTierDialogFragment.Delegate,
            RacingState.RaceDayHolder,
            RacingState.RacingStatsHolder,
            PollJobService.Listener {
    /**
     * The bind order matches tier order, so index tier - 1 is always the preview for that tier;
     * refreshRunnable, updateFromState and managePreviewVisibility all index it that way.
     */
    @BindViews({R.id.paddockPreviewTier1, R.id.paddockPreviewTier2, R.id.paddockPreviewTier3, R.id.paddockPreviewTier4, R.id.paddockPreviewTier5})
    protected List<PaddockPreview> paddockPreviews;

    /**
     * Holds the previews and receives the management view at child index equal to the selected
     * tier; removing the view first keeps that index meaningful.
     */
    @BindView(R.id.paddockList)
    protected LinearLayout paddockList;
    @BindView(R.id.paddocksTodayContainer)
    protected LinearLayout todayContainer;
    @BindView(R.id.paddocksTomorrowContainer)
    protected LinearLayout tomorrowContainer;
    /**
     * Set to half of the computed column width in onCreateView, as is its tomorrow twin below.
     */
    @BindView(R.id.paddocksTodayResponsiveChild)
    protected LinearLayout paddocksTodayResponsiveChild;
    @BindView(R.id.paddocksTomorrowResponsiveChild)
    protected LinearLayout paddocksTomorrowResponsiveChild;
    @BindView(R.id.header)
    protected HeaderView headerView;
    /**
     * Shown only while RacingState reports 3v3 matchmaking or a recent 5v5 unlock; see
     * onRacingStatsInvalidated.
     */
    @BindView(R.id.matchmakingUnlockHint)
    protected ViewGroup headerMatchmakingContainer;
    @BindView(R.id.matchmakingUnlockHintLabel)
    protected EuroTextView headerMatchmakingHint;
    @BindView(R.id.headerHint)
    protected EuroTextView headerHint;
    @BindView(R.id.paddockManagementView)
    protected PaddockManagementView paddockManagementView;
    @BindView(R.id.backgroundProvider)
    protected View backgroundProvider;
    /**
     * Made visible for the length of each clear-tier or change-tier request and hidden from the
     * request callback.
     */
    @BindView(R.id.loadingOverlay)
    protected FrameLayout loadingOverlay;
    /**
     * Used only by the one-shot layout listener in selectPaddock to bring the management view on
     * screen.
     */
    @BindView(R.id.scrollView)
    protected NestedScrollView scrollView;

    @BindView(R.id.paddocksTodayWeather)
    protected ImageView todayWeatherImageView;
    @BindView(R.id.paddocksTodayFocus)
    protected ImageView todayFocusImageView;
    @BindView(R.id.paddocksTodaySubtitle)
    protected EuroTextView todaySubtitleLabel;

    @BindView(R.id.paddocksTomorrowWeather)
    protected ImageView tomorrowWeatherImageView;
    @BindView(R.id.paddocksTomorrowFocus)
    protected ImageView tomorrowFocusImageView;
    @BindView(R.id.paddocksTomorrowSubtitle)
    protected EuroTextView tomorrowSubtitleLabel;

    /**
     * Set in onCreateView and unbound in onDestroyView.
     */
    protected Unbinder unbinder;
    /**
     * Null only before the first onCreateView; the null check there uses it to tell first creation
     * from a view recreation, so the chosen day survives recreation.
     */
    protected RaceDay.Name layoutMode;

    /**
     * One flag per tier (index tier - 1), rebuilt by updateFromState from the paddocks of the
     * current day and read by managePreviewVisibility.
     */
    protected boolean[] paddockVisibility = new boolean[5];
    /**
     * Paddock the tier dialog was opened for; 0 means no dialog result is expected. It is consumed
     * by onSelectPaddockTierDidReturn.
     */
    private int pendingActionPaddockId = 0;
    /**
     * Tier whose management view is expanded, 1 to 5, or 0 when collapsed. It is persisted to
     * default SharedPreferences when selected in today mode.
     */
    private int selectedPaddockTier = 0;
    /**
     * Id of the selected paddock, kept so updateFromState can follow the selection when the
     * paddock's tier or the shown day changes.
     */
    private int selectedPaddockId = 0;
    /**
     * Buffers nitrous edits made through the management view until onPause or onDestroyView
     * flushes them.
     */
    private NitrousManager nitrousManager = new NitrousManager();

    /**
     * Both change flags are ignored; every poll tick refreshes service status, and the work is
     * posted to the UI thread because poll callbacks can arrive from any thread.
     */
    @Override
    public void onPollOpportunity(boolean anyChanges, boolean paddocksChanged) {
        Activity activity = getActivity();

        // A detached fragment has no activity, so the tick is dropped.
        if (activity != null) {
            activity.runOnUiThread(refreshRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_racing_paddocks, container, false);

        // Captured for use inside the awaitState lambda; requireActivity throws if the fragment is
        // not attached.
        final Activity activity = requireActivity();

        // Bind Views using Butter Knife
        unbinder = ButterKnife.bind(this, view);

        // Set up paddock management view
        paddockManagementView.setDelegate(this);

        // First creation only: start on today and restore the tier the user last expanded (0 if
        // none was stored).
        if (layoutMode == null) {
            layoutMode = RaceDay.Name.TODAY;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                inflater.getContext().getApplicationContext());

            selectedPaddockTier = preferences.getInt("selectedPaddockTier", 0);
        }

        // The lambda runs once state is available. updateFromState is posted to the UI thread, and
        // the two invalidation handlers switch to it themselves. The argument is true when
        // restoring from saved instance state.
        StateCoordinator.awaitState(() -> {
            activity.runOnUiThread(() -> updateFromState(savedInstanceState != null));
            onRaceDayInvalidated();
            onRacingStatsInvalidated();

            // Initial selection, the scroll and the tutorial hint happen only on a fresh start,
            // not on restore.
            if (savedInstanceState == null) {
                if (selectedPaddockTier == 0) {
                    PaddockState paddockState = PaddockState.getInstance();

                    // With no stored tier and exactly one paddock, that paddock is expanded
                    // automatically. For example, a new player with one tier-1 paddock sees it
                    // open.
                    if (paddockState.getPaddockCount() == 1) {
                        selectedPaddockTier = paddockState.getPaddocks(layoutMode).get(0).tier;
                    }
                }

                // Not animated, so the stored preference is not rewritten. triggerScroll asks for
                // the management view to be scrolled into view after layout.
                selectPaddock(selectedPaddockTier, false, true);

                // Ensure that the correct day button is selected on the racing screen
                setSelectedModeButton(layoutMode);

                TutorialState tutorialState = TutorialState.getInstance();

                if (tutorialState.tutorialIsPresent()) {
                    // During the matchmaking-race tutorial step, warn if the first today paddock
                    // lacks the 3 (3v3) or 5 (5v5) filled slots needed to race.
                    if (!tutorialState.isTutorialStepComplete(TutorialState.TutorialStep.MATCHMAKING_RACE)) {
                        List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(RaceDay.Name.TODAY);

                        if (!paddocks.isEmpty()) {
                            Paddock paddock = paddocks.get(0);
                            boolean is3v3 = RacingState.getInstance().matchmakingIs3v3();

                            if (!paddock.isFull(is3v3)) {
                                String message = "You'll need to fill the first " + (is3v3 ? "3" : "5") + " slots of your paddock to race!";
                                ChopshopUtils.makeToast(activity, message, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }

            // Register state listeners
            PaddockState.getInstance().registerHolder(this);
            // Holders are registered last, after the initial population, so invalidation callbacks
            // only start once the view has been filled in.
            RacingState.getInstance().registerHolder(this);
            RacingState.getInstance().registerStatHolder(this);
        });

        // Set up left header button listener
        headerView.setLeftButtonListener(fab -> {
            // Going back pops the parent fragment's child back stack. popBackStackImmediate throws
            // IllegalStateException after state has been saved; here that is only logged.
            Fragment parentFragment = getParentFragment();

            if (parentFragment != null) {
                try {
                    parentFragment.getChildFragmentManager().popBackStackImmediate();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        // The right header button opens a help dialog whose body is the HTML tutorial string,
        // styled with the app's fonts and grey palette.
        headerView.setRightButtonListener(v -> {
            Context context = getContext();

            if (context != null) {
                new MaterialDialog.Builder(context)
                        .content(Html.fromHtml(getString(R.string.racing_paddocks_tutorial)))
                        .typeface(FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"), FontCache.getFont(context, "fonts/Aero Matics Regular.ttf"))
                        .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
                        .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
                        .show();
            }
        });

        // Responsive sizing
        int dayColumnLeftRightMargin = (int) DimensionHelper.dpToPx(inflater.getContext(), 214);
        // Worked example at 1 px per dp: a 360 px screen gives available 360, paddock column 146,
        // car column min(73, 90) = 73, total 360. A 600 px screen is capped at 394, giving column
        // 180, car column 90, total 394.
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int minimumCarWidth = (int) DimensionHelper.dpToPx(inflater.getContext(), 70);
        int maximumCarWidth = (int) DimensionHelper.dpToPx(inflater.getContext(), 90);
        int paddockListMaximumWidth = (int) DimensionHelper.dpToPx(inflater.getContext(), 394);

        int paddockListAvailableWidth = Math.min(displayWidth, paddockListMaximumWidth);
        // A display narrower than 214 dp would make this negative; the arithmetic does not clamp
        // it.
        int paddockColumnWidth = paddockListAvailableWidth - dayColumnLeftRightMargin;
        int carColumnWidth = (int) Math.min(
                Math.floor(((double) paddockColumnWidth) / 2.0),
                maximumCarWidth);
        // Equals the available width minus any odd pixel lost to the floor, or less once the car
        // width hits its 90 dp cap.
        int totalColumnsWidth = dayColumnLeftRightMargin + (2 * carColumnWidth);

        // The minimum slot width never drops below the computed column. On a 320 px screen the car
        // column is 53 and the minimum stays 70.
        minimumCarWidth = Math.max(carColumnWidth, minimumCarWidth);

        // Adjust paddock management view slot size
        paddockManagementView.setResponsiveDimension(carColumnWidth, carColumnWidth, minimumCarWidth);

        // Adjust main list responsive dimensions
        LinearLayout.LayoutParams constraintParams = (LinearLayout.LayoutParams) paddockList.getLayoutParams();

        // The list is forced to the exact computed width so previews and the management view share
        // the same columns.
        constraintParams.width = totalColumnsWidth;
        paddockList.setLayoutParams(constraintParams);

        // Adjust day column widths
        constraintParams = (LinearLayout.LayoutParams) paddocksTodayResponsiveChild.getLayoutParams();
        // Integer halving: an odd total such as 361 gives each day column 180.
        constraintParams.width = totalColumnsWidth / 2;
        paddocksTodayResponsiveChild.setLayoutParams(constraintParams);

        constraintParams = (LinearLayout.LayoutParams) paddocksTomorrowResponsiveChild.getLayoutParams();
        constraintParams.width = totalColumnsWidth / 2;
        paddocksTomorrowResponsiveChild.setLayoutParams(constraintParams);

        // Return the hierarchy root
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The poll listener is added here and removed at the end of onDestroyView, so ticks only
        // arrive while a view exists.
        super.onViewCreated(view, savedInstanceState);

        // Register for service poll opportunities
        PollJobService.addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Teardown order matters: views are unbound first, and every async callback below checks
        // bound fields for null before touching them.
        super.onDestroyView();

        // Release button listeners
        headerView.setLeftButtonListener(null);

        // Unbind the views
        if (unbinder != null) {
            // ButterKnife's unbind clears the bound view fields, which is why posted runnables and
            // network callbacks recheck them.
            unbinder.unbind();
        }

        // Unregister state listeners
        PaddockState.getInstance().unregisterHolder(this);
        // Holders are dropped so later state changes no longer reach this destroyed view.
        RacingState.getInstance().unregisterHolder(this);
        RacingState.getInstance().unregisterStatHolder(this);

        // Ensure nitrous is applied
        if (nitrousManager != null) {
            // Pending nitrous edits are sent as the page closes; without an activity the flush is
            // skipped and the edits stay buffered in the manager.
            FragmentActivity activity = getActivity();

            if (activity != null) {
                nitrousManager.onClosePage(activity);
            }
        }

        // Un-register for service poll opportunities
        PollJobService.removeListener(this);
    }

    @Override
    public void onPause() {
        // Flushing on pause too means edits are sent when the app goes to the background, not only
        // when the page closes.
        super.onPause();

        if (nitrousManager != null) {
            FragmentActivity activity = getActivity();

            if (activity != null) {
                nitrousManager.onPause(activity);
            }
        }
    }

    /**
     * Any paddock list change triggers a full rebuild, posted to the UI thread because state
     * callbacks can come from other threads.
     */
    @Override
    public void onChildrenInvalidated() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> updateFromState(true));
        }
    }

    @Override
    public void onChildrenNitrousInvalidated() {
        if (paddockManagementView != null) {
            // Posted to the view's queue. The field is checked again inside because the view may
            // have been unbound before the runnable runs.
            paddockManagementView.post(() -> {
                if (paddockManagementView != null) paddockManagementView.onNitrousInvalidated();
            });
        }
    }

    /**
     * Rebuilds previews and the management view for the current day, then restores the selection.
     * It tries, in order, the same tier, the same paddock id, and then a paddock linked to the
     * selection on the other day; if none matches it collapses.
     */
    protected void updateFromState(boolean updateManagementView) {
        PaddockState paddockState = PaddockState.getInstance();
        RacingState racingState = RacingState.getInstance();
        TutorialState tutorialState = TutorialState.getInstance();

        List<Paddock> paddocks = paddockState.getPaddocks(layoutMode);
        boolean is3v3 = racingState.matchmakingIs3v3();

        // True while the tutorial exists and the matchmaking race step is unfinished; the
        // management view receives it with every update.
        boolean onRacingTutorialStep = tutorialState.tutorialIsPresent() && !tutorialState.isTutorialStepComplete(TutorialState.TutorialStep.MATCHMAKING_RACE);

        // A fresh array each time, so a tier whose paddock disappeared becomes hidden.
        paddockVisibility = new boolean[5];

        boolean canFullyAssign = false;
        for (Paddock paddock : paddocks) {
            // Paddock tiers are taken as 1 to 5; a tier outside that range would index past the
            // five-element arrays.
            paddockVisibility[paddock.tier - 1] = true;

            paddockPreviews.get(paddock.tier - 1).updateTo(paddock, layoutMode, is3v3);

            // Note; this can technically produce multiple updates (it won't every time)
            if (paddock.tier == selectedPaddockTier) {
                // If several paddocks share the selected tier the view is updated more than once;
                // the last one wins.
                paddockManagementView.updateTo(paddock, paddockState.getPaddockCount(), layoutMode, is3v3, onRacingTutorialStep);

                canFullyAssign = true;
            }
        }

        // First fallback: the selected paddock's tier changed, so it is found by id and the tier
        // follows it. For example, paddock 17 moved from tier 2 to tier 3 keeps its view open
        // under tier 3.
        if (selectedPaddockTier != 0) {
            if (!canFullyAssign) {
                for (Paddock paddock : paddocks) {
                    if (paddock.id == selectedPaddockId) {
                        paddockManagementView.updateTo(paddock, paddockState.getPaddockCount(), layoutMode, is3v3, onRacingTutorialStep);
                        selectedPaddockTier = paddock.tier;

                        canFullyAssign = true;

                        break;
                    }
                }
            }
        }

        // Second fallback, typically after switching day: a paddock whose paired paddock on the
        // other day has the old tier or id takes over. For example, today tier 2 selected, switch
        // to tomorrow, and its tomorrow pair at tier 4 becomes selected.
        if (selectedPaddockTier != 0) {
            if (!canFullyAssign) {
                for (Paddock paddock : paddocks) {
                    if (paddock.isTomorrow()) {
                        Paddock paired = paddock.getToday();

                        if (paired != null && (paired.tier == selectedPaddockTier || paired.id == selectedPaddockId)) {
                            paddockManagementView.updateTo(paddock, paddockState.getPaddockCount(), layoutMode, is3v3, onRacingTutorialStep);

                            selectedPaddockTier = paddock.tier;
                            selectedPaddockId = paddock.id;
                            canFullyAssign = true;
                            break;
                        }
                    } else if (paddock.isToday()) {
                        Paddock paired = paddock.getTomorrow();

                        if (paired != null && (paired.tier == selectedPaddockTier || paired.id == selectedPaddockId)) {
                            paddockManagementView.updateTo(paddock, paddockState.getPaddockCount(), layoutMode, is3v3, onRacingTutorialStep);

                            selectedPaddockTier = paddock.tier;
                            selectedPaddockId = paddock.id;
                            canFullyAssign = true;
                            break;
                        }
                    }
                }
            }
        }

        // Nothing matched, so the selection is cleared and selectPaddock below removes the
        // management view.
        if (!canFullyAssign) {
            selectedPaddockTier = 0;
            selectedPaddockId = 0;
        }

        // Passes animated = true, so in today mode the corrected tier is written back to
        // preferences.
        selectPaddock(selectedPaddockTier, true, false);

        // Update the header hint block
        if (paddockState.hasTomorrow()) {
            // The hint text reflects whether PaddockState has a tomorrow entry; its visibility is
            // governed separately by setSelectedModeButton.
            headerHint.setText(R.string.paddock_header_hint_tomorrow_changed);
        } else {
            headerHint.setText(R.string.paddock_header_hint_tomorrow_unchanged);
        }
    }

    public void setLayoutMode(RaceDay.Name mode) {
        // Reselecting the current day does nothing, so no rebuild or onRaceDayChanged fires.
        if (mode == layoutMode) {
            return;
        }

        // Highlight the selected day button
        setSelectedModeButton(mode);

        // The management view is told before layoutMode changes and before the rebuild that
        // follows.
        paddockManagementView.onRaceDayChanged();

        // Update the current UI state
        layoutMode = mode;
        updateFromState(true);
    }

    /**
     * Styles the two day buttons: the selected one at full opacity with no background, the other
     * at 0.7 alpha with the deselected background. A null context (detached) skips it all.
     */
    protected void setSelectedModeButton(RaceDay.Name mode) {
        Context context = getContext();

        if (context == null) {
            return;
        }

        int verticalPadding = (int) DimensionHelper.dpToPx(context, 15);

        todayContainer.setAlpha(mode == RaceDay.Name.TODAY ? 1 : 0.7f);
        todayContainer.setBackgroundResource(mode == RaceDay.Name.TODAY ? 0 : R.drawable.lineups_day_deselected_background);
        // Padding is reapplied after setBackgroundResource, which can replace a view's padding
        // with the drawable's own.
        todayContainer.setPadding(0, verticalPadding, 0, verticalPadding);

        tomorrowContainer.setAlpha(mode == RaceDay.Name.TOMORROW ? 1 : 0.7f);
        tomorrowContainer.setBackgroundResource(mode == RaceDay.Name.TOMORROW ? 0 : R.drawable.lineups_day_deselected_background);
        tomorrowContainer.setPadding(0, verticalPadding, 0, verticalPadding);

        // Note; not ideal, but effective
        headerHint.setVisibility((mode != RaceDay.Name.TOMORROW) ? View.GONE : View.VISIBLE);
    }

    /** Hides the preview slot of the selected tier and the slots of tiers without a paddock. */
    protected void managePreviewVisibility(int tier) {
        // Tier 0 means nothing is selected, so every tier that has a paddock shows its preview.
        paddockPreviews.get(0).setVisibility((tier == 1 || !paddockVisibility[0]) ? View.GONE : View.VISIBLE);
        paddockPreviews.get(1).setVisibility((tier == 2 || !paddockVisibility[1]) ? View.GONE : View.VISIBLE);
        paddockPreviews.get(2).setVisibility((tier == 3 || !paddockVisibility[2]) ? View.GONE : View.VISIBLE);
        paddockPreviews.get(3).setVisibility((tier == 4 || !paddockVisibility[3]) ? View.GONE : View.VISIBLE);
        paddockPreviews.get(4).setVisibility((tier == 5 || !paddockVisibility[4]) ? View.GONE : View.VISIBLE);
    }

    /**
     * Expands the management view under the paddock of the given tier in the current day, or
     * removes it for tier 0. It also records selectedPaddockId and persists the tier when animated
     * in today mode.
     */
    protected void selectPaddock(int tier, boolean animated, boolean triggerScroll) {
        managePreviewVisibility(tier);

        if (tier > 0) {
            TutorialState tutorialState = TutorialState.getInstance();

            boolean onRacingTutorialStep = tutorialState.tutorialIsPresent() && !tutorialState.isTutorialStepComplete(TutorialState.TutorialStep.MATCHMAKING_RACE);
            List<Paddock> paddocks = PaddockState.getInstance().getPaddocks(layoutMode);

            for (Paddock paddock : paddocks) {
                // Only the first paddock of that tier is used. If the current day has no paddock
                // at that tier the view is left where it is, but the tier is still recorded below.
                if (paddock.tier == tier) {
                    // Move the management view below the selected tier's preview
                    paddockList.removeView(paddockManagementView);
                    paddockManagementView.updateTo(
                        paddock,
                        PaddockState.getInstance().getPaddockCount(),
                            layoutMode,
                        RacingState.getInstance().matchmakingIs3v3(),
                            onRacingTutorialStep);

                    paddockList.addView(paddockManagementView, tier);

                    if (triggerScroll) {
                        // Scroll the management view into view once it has been laid out
                        paddockList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            // One-shot listener: it removes itself after its first run, and only
                            // scrolls when the management view starts below the top of the visible
                            // area.
                            @Override
                            public void onGlobalLayout() {
                                // The listener can fire after views were unbound; then it neither
                                // scrolls nor removes itself.
                                if (scrollView != null && paddockList != null) {
                                    Rect currentViewport = new Rect();
                                    scrollView.getDrawingRect(currentViewport);

                                    float viewY = paddockManagementView.getY();

                                    if (currentViewport.top < viewY) {
                                        Rect constrainedPaddockViewport = new Rect();
                                        paddockManagementView.getHitRect(constrainedPaddockViewport);
                                        // immediate = true jumps straight to the rectangle rather
                                        // than smooth-scrolling.
                                        scrollView.requestChildRectangleOnScreen(paddockList, constrainedPaddockViewport, true);
                                    }

                                    paddockList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                    }

                    // Recorded so updateFromState can find this paddock again by id if its tier
                    // changes.
                    selectedPaddockId = paddock.id;
                    break;
                }
            }
        } else {
            paddockList.removeView(paddockManagementView);
        }

        // Stored even when no paddock matched the tier.
        selectedPaddockTier = tier;

        // Note; only persist preferences if the race day mode is today
        if (animated && layoutMode == RaceDay.Name.TODAY) {
            // Only user-driven (animated) selections in today mode are persisted; the initial
            // non-animated select never overwrites the stored value.
            Context context = getContext();

            if (context != null) {
                context = context.getApplicationContext();

                if (context != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    preferences.edit().putInt("selectedPaddockTier", selectedPaddockTier).apply();
                }
            }
        }
    }

    @OnClick(R.id.paddockPreviewTier1)
    protected void onTier1PreviewClicked() {
        // Tapping a preview expands that tier without scrolling; the tapped preview itself is
        // hidden by managePreviewVisibility.
        selectPaddock(1, true, false);
    }

    @OnClick(R.id.paddockPreviewTier2)
    protected void onTier2PreviewClicked() {
        selectPaddock(2, true, false);
    }

    @OnClick(R.id.paddockPreviewTier3)
    protected void onTier3PreviewClicked() {
        selectPaddock(3, true, false);
    }

    @OnClick(R.id.paddockPreviewTier4)
    protected void onTier4PreviewClicked() {
        selectPaddock(4, true, false);
    }

    @OnClick(R.id.paddockPreviewTier5)
    protected void onTier5PreviewClicked() {
        selectPaddock(5, true, false);
    }

    @OnClick(R.id.paddocksTodayContainer)
    protected void onTodayButtonClicked() {
        setLayoutMode(RaceDay.Name.TODAY);
    }

    @OnClick(R.id.paddocksTomorrowContainer)
    protected void onTomorrowButtonClicked() {
        Context context = getContext();

        if (context != null) {
            TutorialState tutorialState = TutorialState.getInstance();

            // While the tutorial exists, tomorrow stays locked until the matchmaking race step is
            // complete; outside the tutorial it always opens.
            if (tutorialState.tutorialIsPresent()) {
                // In tutorial mode; only allow transition if step is complete
                if (tutorialState.isTutorialStepComplete(TutorialState.TutorialStep.MATCHMAKING_RACE)) {
                    setLayoutMode(RaceDay.Name.TOMORROW);
                } else {
                    ChopshopUtils.makeToast(context, "The tomorrow view is disabled until after your first race.", Toast.LENGTH_SHORT);
                }
            } else {
                // Can toggle with no restrictions
                setLayoutMode(RaceDay.Name.TOMORROW);
            }
        }
    }

    /**
     * Collapses the view; as an animated selection in today mode this stores 0, so the page
     * reopens collapsed.
     */
    @Override
    public void managementViewShrinkButtonClicked(PaddockManagementView view) {
        // Contract management view
        selectPaddock(0, true, false);
    }

    /**
     * Opens the vehicle picker for an empty slot, with the alternate-slot option off, through the
     * parent fragment, which is cast to RacingFragment.
     */
    @Override
    public void managementViewAddVehicleClicked(PaddockManagementView view, int vehicleSlot) {
        if (getFragmentManager() == null) {
            return;
        }

        PaddockSelectVehicleFragment selectVehicleFragment = PaddockSelectVehicleFragment.newInstance(view.getPaddockId(), vehicleSlot, false, layoutMode);

        RacingFragment racingFragment = (RacingFragment) getParentFragment();

        if (racingFragment != null) {
            racingFragment.transitionTo(selectVehicleFragment, false, false, true);
        }
    }

    /**
     * Opens the tier dialog for the shown paddock. In today mode, a paddock whose service readout
     * is below 100 is refused with a toast.
     */
    @Override
    public void managementViewSwitchTierClicked(final PaddockManagementView view) {
        Context context = getContext();

        if (getFragmentManager() == null || context == null) {
            return;
        }

        // Double check that paddock is operational
        final int paddockId = view.getPaddockId();
        // The paddock is re-read from state by id; if it no longer exists the click does nothing.
        final Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);

        if (paddock == null) {
            return;
        }

        if (layoutMode == RaceDay.Name.TODAY && paddock.getServiceReadout() < 100) {
            ChopshopUtils.makeToast(context, R.string.paddock_change_tier_reject_repairing, Toast.LENGTH_SHORT);
        } else {
            // Remembered so the dialog result in onSelectPaddockTierDidReturn knows which paddock
            // to change.
            pendingActionPaddockId = view.getPaddockId();

            SelectPaddockTierDialogFragment.newInstance(layoutMode, this)
                    .show(getFragmentManager(), "dialog_select_tier");
        }
    }

    /**
     * Asks for confirmation, then clears the paddock's tier on the server. The same
     * service-readout check as for tier switching applies in today mode.
     */
    @Override
    public void managementViewClearTierClicked(final PaddockManagementView view) {
        final Activity activity = getActivity();

        if (getFragmentManager() == null || activity == null) {
            return;
        }

        // Double check that paddock is operational
        final int paddockId = view.getPaddockId();
        final Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);

        if (paddock == null) {
            return;
        }

        if (layoutMode == RaceDay.Name.TODAY && paddock.getServiceReadout() < 100) {
            ChopshopUtils.makeToast(activity, R.string.paddock_change_tier_reject_repairing, Toast.LENGTH_SHORT);
        } else {
            // For a today paddock, counts incoming plus outgoing pending challenges at its tier.
            // Any count above zero picks the warning text that clearing cancels them; tomorrow
            // paddocks always get the plain text.
            int cancellations = 0;

            if (paddock.isToday()) {
                List<PendingChallenge> incoming = ChallengesState.getInstance().getIncomingChallenges();

                for (PendingChallenge challenge : incoming) {
                    if (challenge.tierNo == paddock.tier) {
                        cancellations++;
                    }
                }

                List<PendingChallenge> outgoing = ChallengesState.getInstance().getOutgoingChallenges();

                for (PendingChallenge challenge : outgoing) {
                    if (challenge.tierNo == paddock.tier) {
                        cancellations++;
                    }
                }
            }

            // Runs only after confirmation. The overlay is shown here and hidden from the callback
            // whatever the outcome.
            Runnable clearTask = new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.VISIBLE);

                    RacingService.clearPaddock(paddockId, layoutMode, activity, new NetworkCurator.Callback() {
                        @Override
                        public void onDone(boolean success, int code, JSONObject contents) {
                            super.onDone(success, code, contents);

                            if (loadingOverlay != null) {
                                // The overlay stays up at least 1000 ms from request start: a
                                // requestDuration of 300 gives a 700 ms delay, 1500 gives none.
                                loadingOverlay.postDelayed(() -> {
                                    if (loadingOverlay != null) {
                                        loadingOverlay.setVisibility(View.GONE);
                                    }
                                }, Math.max(1000L - requestDuration, 0L));
                            }
                        }
                    });
                }
            };

            new MaterialDialog.Builder(activity)
                    .title(R.string.paddock_clear_tier_confirm_title)
                    .content(cancellations > 0 ? R.string.paddock_clear_tier_cancelling_confirm_content : R.string.paddock_clear_tier_confirm_content)
                    .positiveText(R.string.paddock_clear_tier_confirm_positive)
                    .negativeText(R.string.paddock_clear_tier_confirm_negative)
                    .onPositive((dialog, which) -> clearTask.run())
                    .show();
        }
    }

    /**
     * Opens the vehicle picker for an occupied slot. The alternate-slot option is enabled only for
     * slot index 5 when the paddock has a versus vehicle.
     */
    @Override
    public void managementViewSwitchVehicleClicked(PaddockManagementView view, int vehicleIndex) {
        if (getFragmentManager() == null) {
            return;
        }

        int paddockId = view.getPaddockId();

        boolean alternateSlotAllowed = (vehicleIndex == 5)
                && PaddockState.getInstance().getPaddockById(paddockId).getVersusVehicle() != null;

        PaddockSelectVehicleFragment selectVehicleFragment = PaddockSelectVehicleFragment.newInstance(view.getPaddockId(), vehicleIndex, alternateSlotAllowed, layoutMode);

        RacingFragment racingFragment = (RacingFragment) getParentFragment();

        if (racingFragment != null) {
            racingFragment.transitionTo(selectVehicleFragment, false, false, true);
        }
    }

    @Override
    public void managementViewSwitchTyresClicked(PaddockManagementView view, int vehicleIndex) {
        if (getFragmentManager() == null) {
            return;
        }

        Paddock paddock = PaddockState.getInstance().getPaddockById(view.getPaddockId());
        // An empty slot holds null here, so no tyre dialog opens for it.
        UUID vehicleId = paddock.vehicles.get(vehicleIndex);

        if (vehicleId != null) {
            SelectTyreDialogFragment fragment = SelectTyreDialogFragment.newInstance(layoutMode, vehicleId);

            fragment.show(getFragmentManager(), "dialog_select_tyre");
        }
    }

    @Override
    public void managementViewDidIncrementNitrous(PaddockManagementView view, int vehicleIndex) {
        Paddock paddock = PaddockState.getInstance().getPaddockById(view.getPaddockId());

        // The change is only recorded locally and the view redrawn; nothing reaches the server
        // until a flush.
        nitrousManager.increment(paddock.id, paddock.tier, vehicleIndex, layoutMode);
        paddockManagementView.onNitrousInvalidated();
    }

    @Override
    public void managementViewDidDecrementNitrous(PaddockManagementView view, int vehicleIndex) {
        Paddock paddock = PaddockState.getInstance().getPaddockById(view.getPaddockId());

        nitrousManager.decrement(paddock.id, paddock.tier, vehicleIndex, layoutMode);
        paddockManagementView.onNitrousInvalidated();
    }

    @Override
    public int managementViewNitrousCountForIndex(PaddockManagementView view, int vehicleIndex) {
        // Server count plus any unsent delta for this slot and day.
        return nitrousManager.getAppliedForPaddockSlot(view.getPaddockId(), vehicleIndex, layoutMode);
    }

    @Override
    public int managementViewNitrousMinimumForIndex(PaddockManagementView view, int vehicleIndex) {
        // 0 for today; for tomorrow, today's effective count at the same tier and slot.
        return nitrousManager.getMinimumForPaddockSlot(view.getPaddockId(), vehicleIndex, layoutMode);
    }

    @Override
    public int managementViewNitrousMaximumForIndex(PaddockManagementView view, int vehicleIndex) {
        // The same ceiling applies to every slot: nitrous the player still has unassigned after
        // pending edits.
        return nitrousManager.getAvailable();
    }

    /**
     * Opens the inspect screen for the slot's vehicle. On Lollipop and later the tapped thumbnail
     * animates as the shared element named "captureImage"; an empty slot does nothing.
     */
    @Override
    public void managementViewThumbnailClicked(PaddockManagementView view, int vehicleIndex, View sourceView) {
        final int paddockId = view.getPaddockId();
        final Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);
        final UUID vehicleId = paddock.vehicles.get(vehicleIndex);

        if (vehicleId != null) {
            final GameActivity activity = (GameActivity) getActivity();

            Intent intent = InspectCaptureActivity.getInspectIntent(activity, GarageState.getInstance().getItem(vehicleId));

            Bundle options = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Pair<View, String> fab_pair = Pair.create(sourceView, "captureImage");

                options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), fab_pair).toBundle();
            }

            startActivityForResult(intent, Chopshop.INSPECT_CAPTURE_REQUEST, options);
        }
    }

    /**
     * Cancelling leaves pendingActionPaddockId set; the next switch-tier click overwrites it.
     */
    @Override
    public void onSelectPaddockTierDidCancel() {

    }

    /**
     * Applies the tier chosen in the dialog to the pending paddock, asking for confirmation only
     * when the paddock holds vehicles. It always returns true.
     */
    @Override
    public boolean onSelectPaddockTierDidReturn(final int tier) {
        final Activity activity = getActivity();

        if (pendingActionPaddockId != 0 && activity != null) {
            final Paddock paddock = PaddockState.getInstance().getPaddockById(pendingActionPaddockId);
            final int paddockId = pendingActionPaddockId;

            // Cleared before any work, so a second result for the same dialog finds 0 and does
            // nothing.
            pendingActionPaddockId = 0;

            final Runnable changeTask = new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.VISIBLE);

                    RacingService.setPaddockTier(paddockId, tier, layoutMode, activity, new NetworkCurator.Callback() {
                        @Override
                        public void onDone(boolean success, int code, JSONObject contents) {
                            super.onDone(success, code, contents);

                            if (loadingOverlay != null) {
                                loadingOverlay.postDelayed(() -> {
                                    if (loadingOverlay != null) {
                                        loadingOverlay.setVisibility(View.GONE);
                                    }
                                }, Math.max(1000L - requestDuration, 0L));
                            }
                        }
                    });
                }
            };

            // An empty paddock has nothing to lose, so the change is sent without a dialog.
            if (paddock.getVehicleCount() == 0) {
                // Apply change now
                changeTask.run();
            } else {
                // Show confirmation dialog
                int cancellations = 0;

                // Same challenge count as in managementViewClearTierClicked, here choosing the
                // text for the change-tier confirmation.
                if (paddock.isToday()) {
                    List<PendingChallenge> incoming = ChallengesState.getInstance().getIncomingChallenges();

                    for (PendingChallenge challenge : incoming) {
                        if (challenge.tierNo == paddock.tier) {
                            cancellations++;
                        }
                    }

                    List<PendingChallenge> outgoing = ChallengesState.getInstance().getOutgoingChallenges();

                    for (PendingChallenge challenge : outgoing) {
                        if (challenge.tierNo == paddock.tier) {
                            cancellations++;
                        }
                    }
                }

                new MaterialDialog.Builder(activity)
                        .title(R.string.paddock_change_tier_confirm_title)
                        .content(cancellations > 0 ? R.string.paddock_change_tier_cancelling_confirm_content : R.string.paddock_change_tier_confirm_content)
                        .positiveText(R.string.paddock_change_tier_confirm_positive)
                        .negativeText(R.string.paddock_change_tier_confirm_negative)
                        .onPositive((dialog, which) -> changeTask.run())
                        .show();
            }
        }

        return true;
    }

    @Override
    public void onRacingStatsInvalidated() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Header matchmaking hint: in 3v3 it names the rank that unlocks 5v5; after a recent 5v5
        // unlock it shows the unlocked text; otherwise it is hidden.
        Runnable onMain = () -> {
            RacingState racingState = RacingState.getInstance();

            if (headerMatchmakingContainer != null) {
                if (racingState.matchmakingIs3v3()) {
                    headerMatchmakingHint.setText(getString(R.string.matchmaking_unlock_hint, racingState.get5v5MatchmakingUnlockRankName()));
                    headerMatchmakingContainer.setVisibility(View.VISIBLE);
                } else if (racingState.hasRecentlyUnlocked5v5()) {
                    headerMatchmakingHint.setText(R.string.matchmaking_unlocked_hint);
                    headerMatchmakingContainer.setVisibility(View.VISIBLE);
                } else {
                    headerMatchmakingContainer.setVisibility(View.GONE);
                }
            }
        };

        // Runs inline when already on the main thread so the header updates immediately, otherwise
        // posts to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMain.run();
        } else {
            activity.runOnUiThread(onMain);
        }
    }

    @Override
    public void onRaceDayInvalidated() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Sets the weather icon, focus icon and text tag for both today and tomorrow from
        // RacingState; each view is null-checked because this can run after unbind.
        Runnable onMain = () -> {
            RacingState racingState = RacingState.getInstance();

            RaceDay.Weather todayWeather = racingState.getWeatherFocusForDay(RaceDay.Name.TODAY);
            RaceDay.Focus todayFocus = racingState.getTrackFocusForDay(RaceDay.Name.TODAY);

            if (todayWeatherImageView != null) {
                todayWeatherImageView.setImageResource(RaceDay.getWeatherDrawableResource(todayWeather));
            }

            if (todayFocusImageView != null) {
                todayFocusImageView.setImageResource(RaceDay.getFocusDrawableResource(todayFocus, true));
            }

            if (todaySubtitleLabel != null) {
                todaySubtitleLabel.setText(RaceDay.getDayTag(activity, todayWeather, todayFocus));
            }

            RaceDay.Weather tomorrowWeather = racingState.getWeatherFocusForDay(RaceDay.Name.TOMORROW);
            RaceDay.Focus tomorrowFocus = racingState.getTrackFocusForDay(RaceDay.Name.TOMORROW);

            if (tomorrowWeatherImageView != null) {
                tomorrowWeatherImageView.setImageResource(RaceDay.getWeatherDrawableResource(tomorrowWeather));
            }

            if (tomorrowFocusImageView != null) {
                tomorrowFocusImageView.setImageResource(RaceDay.getFocusDrawableResource(tomorrowFocus, true));
            }

            if (tomorrowSubtitleLabel != null) {
                tomorrowSubtitleLabel.setText(RaceDay.getDayTag(activity, tomorrowWeather, tomorrowFocus));
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMain.run();
        } else {
            activity.runOnUiThread(onMain);
        }
    }

    @Override
    public void onRaceDayWinsInvalidated() {
        // Unused
    }

    /**
     * Lightweight poll refresh: only service status, only in today mode, touching each today
     * preview and the management view when its tier is selected.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (layoutMode == RaceDay.Name.TOMORROW) {
                // Nothing to update
                return;
            }

            PaddockState paddockState = PaddockState.getInstance();
            List<Paddock> paddocks = paddockState.getPaddocks(RaceDay.Name.TODAY);

            for (Paddock paddock : paddocks) {
                // The same tier - 1 indexing as updateFromState, so a tier outside 1 to 5 fails
                // here too.
                int index = paddock.tier - 1;
                paddockPreviews.get(index).updateServiceStatus(paddock);

                if (paddock.tier == selectedPaddockTier) {
                    paddockManagementView.updateServiceStatus(paddock);
                }
            }
        }
    };

    /**
     * Buffers nitrous changes per day under keys "paddockId.slotIndex", keeps running totals for
     * the availability limit, and tracks today's changes by tier and slot so tomorrow's minimum
     * can follow them. updateServer sends the buffer and, on success, subtracts only what was
     * sent.
     */
    private static class NitrousManager {
        Map<String, Integer> nitrousDeltasToday = new HashMap<>();
        Map<String, Integer> nitrousDeltasTomorrow = new HashMap<>();

        /**
         * Net of all increments and decrements for each day; both feed getAvailable and are
         * reduced when a send succeeds.
         */
        int totalDeltaToday = 0;
        int totalDeltaTomorrow = 0;

        /**
         * Five tiers by six slots (indexes 0 to 5); increment and decrement index it with tier - 1
         * and the slot index.
         */
        int[][] todayDeltaByTier = new int[5][6];

        /**
         * True while a send is in flight, so at most one request is outstanding.
         */
        boolean isProcessing = false;

        private void updateServer(final Activity activity) {
            // A flush requested during a send does nothing; remaining deltas wait for the next
            // onPause or onClosePage.
            if (isProcessing) {
                // Nothing to do
                return;
            }

            isProcessing = true;
            // Snapshots are sent so that edits made while the request is in flight are kept and
            // sent next time.
            final Map<String, Integer> sentToday = new HashMap<>(nitrousDeltasToday);
            final Map<String, Integer> sentTomorrow = new HashMap<>(nitrousDeltasTomorrow);
            final int[][] sentByTier = new int[5][];
            for (int i = 0; i < 5; i++) {
                sentByTier[i] = todayDeltaByTier[i].clone();
            }
            RacingService.updateAssignedNitrous(sentToday, sentTomorrow, activity, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject contents) {
                    super.onSuccess(contents);

                    // Sent deltas are cleared only when the response carries a "success" key. Otherwise
                    // they stay and are sent again with the next flush.
                    if (contents.has("success")) {
                        // Remove the deltas that were sent, keeping later changes
                        totalDeltaToday -= removeSent(nitrousDeltasToday, sentToday);
                        totalDeltaTomorrow -= removeSent(nitrousDeltasTomorrow, sentTomorrow);
                        // Today's per-tier deltas are reduced by the snapshot as well, keeping
                        // tomorrow's minimums consistent with what the server now holds.
                        for (int i = 0; i < 5; i++) {
                            for (int j = 0; j < sentByTier[i].length; j++) {
                                todayDeltaByTier[i][j] -= sentByTier[i][j];
                            }
                        }
                    }
                }

                @Override
                public void onDone(boolean success, int code, JSONObject contents) {
                    super.onDone(success, code, contents);

                    // Reset in onDone so the next flush can send whether this one succeeded or
                    // not.
                    isProcessing = false;
                }
            });
        }

        /**
         * Subtracts the sent values from the live map and returns their sum. For example, live
         * {"12.0": 3} and sent {"12.0": 2} leave {"12.0": 1} and return 2. A key that reaches zero
         * is removed, and a missing key counts as 0.
         */
        private static int removeSent(Map<String, Integer> deltas, Map<String, Integer> sent) {
            int total = 0;
            for (Map.Entry<String, Integer> entry : sent.entrySet()) {
                String key = entry.getKey();
                int remaining = (deltas.containsKey(key) ? deltas.get(key) : 0) - entry.getValue();
                if (remaining == 0) {
                    deltas.remove(key);
                } else {
                    deltas.put(key, remaining);
                }
                total += entry.getValue();
            }
            return total;
        }

        void onClosePage(Activity activity) {
            // Any per-slot entry is sent, even when a +1 on one slot and a -1 on another net to
            // zero.
            if (!nitrousDeltasToday.isEmpty() || !nitrousDeltasTomorrow.isEmpty()) {
                // Skipped when both maps are empty; the isProcessing guard in updateServer still
                // applies.
                updateServer(activity);
            }
        }

        /**
         * Same condition as onClosePage, so pausing and leaving flush the same way.
         */
        public void onPause(Activity activity) {
            if (!nitrousDeltasToday.isEmpty() || !nitrousDeltasTomorrow.isEmpty()) {
                updateServer(activity);
            }
        }

        private static String getChangeKey(int paddockId, int slotIndex) {
            // For example, paddock 42, slot 3 gives "42.3".
            return paddockId + "." + slotIndex;
        }

        /**
         * Adds 1 to the slot's delta for the given day and to that day's total; today also updates
         * the per-tier grid. For example, two taps on "42.3" store 2.
         */
        void increment(int paddockId, int tier, int slotIndex, RaceDay.Name day) {
            Map<String, Integer> deltaMap = (day == RaceDay.Name.TODAY) ? nitrousDeltasToday : nitrousDeltasTomorrow;
            String changeKey = getChangeKey(paddockId, slotIndex);

            if (deltaMap.containsKey(changeKey)) {
                deltaMap.put(changeKey, deltaMap.get(changeKey) + 1);
            } else {
                deltaMap.put(changeKey, 1);
            }

            if (day == RaceDay.Name.TODAY) {
                totalDeltaToday++;
                todayDeltaByTier[tier - 1][slotIndex]++;
            } else {
                totalDeltaTomorrow++;
            }
        }

        void decrement(int paddockId, int tier, int slotIndex, RaceDay.Name day) {
            Map<String, Integer> deltaMap = (day == RaceDay.Name.TODAY) ? nitrousDeltasToday : nitrousDeltasTomorrow;
            String changeKey = getChangeKey(paddockId, slotIndex);

            if (deltaMap.containsKey(changeKey)) {
                // Deltas can go negative. A +1 followed by a -1 leaves the key at 0, and it stays
                // in the map until sent.
                deltaMap.put(changeKey, deltaMap.get(changeKey) - 1);
            } else {
                deltaMap.put(changeKey, -1);
            }

            if (day == RaceDay.Name.TODAY) {
                totalDeltaToday--;
                todayDeltaByTier[tier - 1][slotIndex]--;
            } else {
                totalDeltaTomorrow--;
            }
        }

        /** Gets the current adjusted count for the given paddock and slot position. */
        int getAppliedForPaddockSlot(int paddockId, int slotIndex, RaceDay.Name day) {
            // Example: a server count of 2 with a pending +1 returns 3.
            String changeKey = getChangeKey(paddockId, slotIndex);

            Paddock paddock = PaddockState.getInstance().getPaddockById(paddockId);

            int baseValue = 0;

            // The server count is used unless tomorrow is shown for a paddock that is a today
            // paddock; then the base is 0 and only tomorrow deltas count.
            if (day != RaceDay.Name.TOMORROW || !paddock.isToday()) {
                baseValue = paddock.nitrousCounts.get(slotIndex);
            }

            Map<String, Integer> deltaMap = (day == RaceDay.Name.TODAY) ? nitrousDeltasToday : nitrousDeltasTomorrow;

            if (deltaMap.containsKey(changeKey)) {
                baseValue += deltaMap.get(changeKey);
            }

            return baseValue;
        }

        /**
         * Today cannot go below zero. For tomorrow, the minimum is today's server count at the
         * same tier and slot plus today's unsent delta there.
         */
        int getMinimumForPaddockSlot(int paddockId, int slotIndex, RaceDay.Name day) {
            if (day == RaceDay.Name.TODAY) {
                return 0;
            }

            PaddockState paddockState = PaddockState.getInstance();
            Paddock paddock = paddockState.getPaddockById(paddockId);

            // Starting nitrous count is the minimum
            int minimum = paddockState.getTodayNitrousCounts()[paddock.tier - 1][slotIndex];

            // Apply deltas
            minimum += todayDeltaByTier[paddock.tier - 1][slotIndex];

            // Example: today tier 2 slot 1 holds 2 with a pending +1, so tomorrow's slot cannot go
            // below 3.
            return minimum;
        }

        /**
         * Player stock minus nitrous already assigned in PaddockState minus both days' unsent
         * totals. For example, 10 owned, 6 assigned, today +1 and tomorrow +2 leaves 1.
         */
        int getAvailable() {
            int max = PlayerState.getInstance().getNitrousCount();

            max -= PaddockState.getInstance().getNitrousTotal();
            max -= totalDeltaTomorrow;
            max -= totalDeltaToday;

            return max;
        }
    }
}
