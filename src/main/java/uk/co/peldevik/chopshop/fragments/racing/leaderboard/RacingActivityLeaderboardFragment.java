/*
 * Shows racing leaderboards in two modes. A REP board is picked by year and month segment, and an
 * XP board is picked by season and tier. Four filter fields hold the current choice; every tab
 * selection reaches onTabSelected, which calls onFilterChanged to set the headers, rebuild the
 * visible tabs and swap in a new list adapter. Season and year tabs are built only when
 * StateCoordinator reports that state and player are ready, on the UI thread; the fragment then
 * registers as a stats, pursuits and challenges holder until onDestroyView. The remaining
 * callbacks keep the header badges, the daily rep readout and the rewards button current, and move
 * work onto the main thread when needed.
 */
package uk.co.peldevik.chopshop.fragments.racing.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.RacingFragment;
import uk.co.peldevik.chopshop.models.LeaderboardRacingSeason;
import uk.co.peldevik.chopshop.models.LeaderboardSegment;
import uk.co.peldevik.chopshop.models.SeasonRewardDefinition;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.state.ChallengesState;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.adapters.RacingActivityLeaderboardAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderButton;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

public class RacingActivityLeaderboardFragment
    extends Fragment
    implements TabLayout.OnTabSelectedListener,
               RacingActivityLeaderboardAdapter.LeaderboardAdapterListener,
               RacingMenuHeaderView.Delegate,
               RacingState.RacingPursuitsHolder,
               RacingState.RacingStatsHolder,
               ChallengesState.ChallengesHolder {

    /**
     * REP shows the rep header with year and month tabs; XP shows the XP header with season and
     * tier tabs.
     */
    public enum Board {
        REP, XP
    }

    @BindView(R.id.raceHeaderView) RacingMenuHeaderView raceHeader;
    @BindView(R.id.rewardsButton) EuroButton rewardsButton;
    @BindView(R.id.title) EuroTextView titleLabel;
    @BindView(R.id.tabLayoutSegment) TabLayout segmentTabLayout;
    @BindView(R.id.tabLayoutMode) TabLayout modeTabLayout;
    @BindView(R.id.tabLayoutTier) TabLayout tierTabLayout;
	@BindView(R.id.listView) RecyclerView listView;
    @BindView(R.id.repHeaderGroup) Group repHeaderGroup;
    @BindView(R.id.xpHeaderGroup) Group xpHeaderGroup;
	@BindView(R.id.repHeaderRep) EuroTextView repReadout;
    @BindView(R.id.repHeaderRepToday) EuroTextView repReadoutToday;
    @BindView(R.id.repHeaderHelp) HeaderButton repHeaderHelpButton;
	@BindView(R.id.seasonExpiry) EuroTextView seasonExpiryLabel;
    @BindView(R.id.tabLayoutYear) TabLayout yearTabLayout;
    @BindView(R.id.tabLayoutMonth) TabLayout monthTabLayout;

    /**
     * Null before binding and after onDestroyView; delayed callbacks check it so they skip work
     * once the views are gone.
     */
    private Unbinder unbinder;
    /**
     * Set from the adapter's callback; the rewards button does nothing unless this list is
     * non-empty.
     */
    private ArrayList<SeasonRewardDefinition> seasonRewards;
    /**
     * Indexed by segment tab position in onTabSelected: entry 0 is season 0, which the XP title
     * calls weekly activity, and each later entry matches one season tab in the order it was
     * added.
     */
    private List<Integer> segmentSeasonIds = new ArrayList<>();
    /**
     * Year strings in the same order as the year tabs, so a year tab's position picks its year.
     */
    private List<String> segmentYears = new ArrayList<>();
    /**
     * Maps a year to its segment ids, kept in the order getLeaderboardSegments returns them; month
     * tab positions index into this list.
     */
    private Map<String, List<Integer>> segmentYearSegments = new HashMap<>();
    private Board filter_board = Board.REP;
    /**
     * Segment 0 is a valid id here, since segment 0 is grouped into a year like the others.
     */
    private int filter_segmentId = 0;
    private int filter_seasonId = 0;
    /**
     * 0 means all tiers, both in the XP title and in the tier tab mapping.
     */
    private int filter_tierNo = 0;
    private boolean isUpdating = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_racing_activity_leaderboard,
                                     container, false);
        // Binding has to come before any use of the annotated fields below.
        this.unbinder = ButterKnife.bind(this, view);

        this.raceHeader.setDelegate(this);
        this.repHeaderHelpButton.setImageResource(R.drawable.header_button_question);

        // These lists are instance fields and outlive a destroyed view, so without clearing, a
        // recreated view would get duplicate years and season ids.
        segmentSeasonIds.clear();
        segmentYears.clear();
        segmentYearSegments.clear();
        // Stands for the tab at position 0, which has no season of its own.
        segmentSeasonIds.add(0);

        LinearLayoutManager layout_manager = new LinearLayoutManager(this.getContext());
        listView.setLayoutManager(layout_manager);
        DividerBetweenRowsDecoration divider = new DividerBetweenRowsDecoration(listView.getContext());
        Drawable divider_drawable = ContextCompat.getDrawable(listView.getContext(), R.drawable.generic_row_divider);
        if (divider_drawable != null) {
            divider.setDrawable(divider_drawable);
        }
        listView.addItemDecoration(divider);
        // Turns off item animations, so rows of a swapped-in adapter appear without animating.
        listView.setItemAnimator(null);

        // The callback may arrive off the main thread, so UI work is hopped onto it. A null
        // activity means the fragment has been detached and there is nothing to update.
        StateCoordinator.awaitStateAndPlayer(() -> {
            Activity activity = this.getActivity();

            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> {
                // The view was destroyed before state became ready, so the bound fields are
                // already null.
                if (this.unbinder == null) {
                    return;
                }
                GameConfigurationState config = GameConfigurationState.getInstance();
                List<LeaderboardSegment> segments = config.getLeaderboardSegments();
                List<LeaderboardSegment> segmentsReversed = new ArrayList<>(segments);
                Collections.reverse(segmentsReversed);

                // LinkedHashSet drops repeated season ids and keeps first-seen order; season 0 is
                // skipped because position 0 already stands for it.
                Set<Integer> seasonIds = new LinkedHashSet<>();
                for (LeaderboardSegment segment : segments) {
                    if (segment.racingSeasonId == 0) {
                        continue;
                    }
                    seasonIds.add(segment.racingSeasonId);
                }

                for (Integer seasonId : seasonIds) {
                    // When no season filter is set yet, the first season found becomes the default
                    // and its tab is selected below.
                    if (this.filter_seasonId == 0) {
                        this.filter_seasonId = seasonId;
                    }
                    LeaderboardRacingSeason season = config.getLeaderboardSeason(seasonId);
                    TabLayout.Tab tab = this.segmentTabLayout.newTab();
                    tab.setText(season.shortName);
                    this.segmentTabLayout.addTab(tab);
                    this.segmentSeasonIds.add(seasonId);

                    // Selecting here does not trigger onFilterChanged, because the tab listeners
                    // are only attached further down.
                    if (this.filter_seasonId == seasonId) {
                        tab.select();
                    }
                }

                // Years use the Europe/London zone, the same zone manageTabsForFilter uses, so
                // both code paths map a segment to the same year key.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"), Locale.UK);
                for (LeaderboardSegment segment : segmentsReversed) {
                    // Only segment 0 and ids above 35 get year and month tabs; all other segments
                    // are left out of the REP tabs.
                    if (segment.segmentId == 0
                        || segment.segmentId > 35) {
                        calendar.setTime(segment.segmentDate);
                        String year = String.valueOf(calendar.get(Calendar.YEAR));

                        if (!this.segmentYears.contains(year)) {
                            this.segmentYears.add(year);
                            this.segmentYearSegments.put(year, new ArrayList<>());
                            TabLayout.Tab tab = this.yearTabLayout.newTab();
                            tab.setText(year);
                            this.yearTabLayout.addTab(tab);
                        }

                        // Iterating in reverse and inserting at the front restores the original
                        // order: segments A, B, C of one year give [C], then [B, C], then [A, B,
                        // C].
                        this.segmentYearSegments.get(year).add(0, segment.segmentId);
                    }
                }

                // Selects the last year tab while listeners are still detached, so it changes only
                // the highlight and not the filter.
                this.yearTabLayout.getTabAt(this.yearTabLayout.getTabCount() - 1).select();
                // The first adapter load, using the default or retained filters.
                onFilterChanged(this.filter_board, this.filter_segmentId, this.filter_seasonId, this.filter_tierNo);
                // Badges and the rep readout are filled in now, because updates before
                // registration below would not reach this fragment.
                this.onChallengesInvalidated();
                this.onRacingStatsInvalidated();
                RacingState.getInstance().registerStatHolder(this);
                RacingState.getInstance().registerPursuitsHolder(this);
                ChallengesState.getInstance().registerHolder(this);

                // Listeners are attached only after all the programmatic tab setup, so none of it
                // causes an extra reload.
                modeTabLayout.addOnTabSelectedListener(this);
                tierTabLayout.addOnTabSelectedListener(this);
                monthTabLayout.addOnTabSelectedListener(this);
                segmentTabLayout.addOnTabSelectedListener(this);
                yearTabLayout.addOnTabSelectedListener(this);

                // show the season end date from the racing state
                seasonExpiryLabel.setText("Ends "+RacingState.getInstance().getSeasonEnd());
            });
        });

        return view;
    }

    @OnClick(R.id.repHeaderHelp)
    protected void onRepHeaderHelpButtonClicked() {
        Context context = this.getContext();

        if (context == null) {
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // The tutorial string is HTML and is rendered with Html.fromHtml before it goes into the
        // dialog.
        builder.content(Html.fromHtml(getString(R.string.racing_dailyrep_tutorial)))
               .typeface(FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"),
                         FontCache.getFont(context, "fonts/Aero Matics Regular.ttf"))
               .contentColor(ContextCompat.getColor(context, R.color.mutedGrey))
               .backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey))
               .show();
    }

    /**
     * Stores the filters, sets the headers, rebuilds the tabs and replaces the list adapter. For
     * XP with season 3 and tier 2 the title is "SEASON ACTIVITY - TIER 2"; with season 0 and tier
     * 0 it is "WEEKLY ACTIVITY - ALL TIERS". REP leaves the title as it was.
     */
    public void onFilterChanged(Board filter_board,
                                int filter_segmentId,
                                int filter_seasonId,
                                int filter_tierNo) {
        // The host activity must be a GameActivity, because it supplies the active player's cid
        // for the adapter.
        GameActivity activity = (GameActivity)this.getActivity();
        if (activity == null) {
            return;
        }

        this.isUpdating = true;
        this.filter_board = filter_board;
        this.filter_segmentId = filter_segmentId;
        this.filter_seasonId = filter_seasonId;
        this.filter_tierNo = filter_tierNo;

        if (filter_board == Board.XP) {
            String title1 = (filter_seasonId != 0) ? "SEASON ACTIVITY" : "WEEKLY ACTIVITY";
            String title2 = (filter_tierNo != 0) ? " - TIER "+filter_tierNo : " - ALL TIERS";
            titleLabel.setText(title1+title2);
            this.xpHeaderGroup.setVisibility(View.VISIBLE);
            this.repHeaderGroup.setVisibility(View.GONE);
        }
        else {
            this.repHeaderGroup.setVisibility(View.VISIBLE);
            this.xpHeaderGroup.setVisibility(View.GONE);
        }

        // Must run after the fields are updated, because the month tabs are rebuilt from
        // filter_segmentId.
        manageTabsForFilter();

        RacingActivityLeaderboardAdapter adapter =
            new RacingActivityLeaderboardAdapter(activity.getActivePlayer().cid,
                                                 this.listView,
                                                 this.getActivity(),
                                                 filter_board,
                                                 filter_segmentId,
                                                 filter_seasonId,
                                                 filter_tierNo,
                                                 this);
        // A fresh adapter is built for every filter change; passing true discards the old
        // adapter's recycled views.
        this.listView.swapAdapter(adapter, true);
    }

    /**
     * In REP mode, rebuilds the month tabs for the year containing filter_segmentId and marks that
     * segment's month. The segment must exist in the configuration, and its year must be a key in
     * segmentYearSegments.
     */
    private void manageTabsForFilter() {
        if (this.filter_board == Board.XP) {
            this.yearTabLayout.setVisibility(View.GONE);
            this.tierTabLayout.setVisibility(View.VISIBLE);
            this.segmentTabLayout.setVisibility(View.VISIBLE);
            this.monthTabLayout.setVisibility(View.GONE);
        }
        else {
            this.yearTabLayout.setVisibility(View.VISIBLE);
            this.tierTabLayout.setVisibility(View.GONE);
            this.segmentTabLayout.setVisibility(View.GONE);
            this.monthTabLayout.setVisibility(View.VISIBLE);

            GameConfigurationState config = GameConfigurationState.getInstance();

            LeaderboardSegment filtered_segment = config.getLeaderboardSegment(this.filter_segmentId);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"), Locale.UK);
            calendar.setTime(filtered_segment.segmentDate);
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            List<Integer> segment_ids = this.segmentYearSegments.get(year);

            TabLayout.Tab selectedMonthTab = null;
            // The listener is removed during the rebuild because adding a tab to an empty
            // TabLayout selects it, which would otherwise call onFilterChanged again and recurse.
            this.monthTabLayout.removeAllTabs();
            this.monthTabLayout.removeOnTabSelectedListener(this);

            for (int segment_id : segment_ids) {
                LeaderboardSegment segment = config.getLeaderboardSegment(segment_id);
                TabLayout.Tab tab = this.monthTabLayout.newTab();

                calendar.setTime(segment.segmentDate);
                String month = calendar.getDisplayName(Calendar.MONTH,
                                                       Calendar.SHORT,
                                                       Locale.UK);

                tab.setText(month.toUpperCase());
                this.monthTabLayout.addTab(tab);

                if (segment_id == filtered_segment.segmentId) {
                    selectedMonthTab = tab;
                }
            }

            final TabLayout.Tab finalSelectedMonthTab = selectedMonthTab;
            // The matching month is selected first and the listener is re-attached only
            // afterwards, so that selection does not reload the list. Both steps are posted to run
            // after the current work on the UI thread.
            this.monthTabLayout.post(() -> {
                if (finalSelectedMonthTab != null) {
                    finalSelectedMonthTab.select();
                }
                this.monthTabLayout.addOnTabSelectedListener(this);
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the view fields, so the null checks in posted runnables and callbacks
        // skip work from then on.
        super.onDestroyView();

        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }

        // Unregistering keeps the state singletons from calling back into a fragment whose view is
        // gone.
        RacingState.getInstance().unregisterStatHolder(this);
        RacingState.getInstance().unregisterPursuitsHolder(this);
        ChallengesState.getInstance().unregisterHolder(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.parent == this.modeTabLayout) {
            // Mode tab 0 is REP and any other position is XP; the other filters carry over
            // unchanged.
            onFilterChanged((tab.getPosition() == 0) ? Board.REP : Board.XP,
                            this.filter_segmentId,
                            this.filter_seasonId,
                            this.filter_tierNo);
        }
        else if (tab.parent == this.monthTabLayout) {
            // The month list is taken from the selected year's segments, in the same order
            // manageTabsForFilter used to build the tabs, so month positions line up.
            int year_position = this.yearTabLayout.getSelectedTabPosition();
            int month_position = tab.getPosition();

            String year = this.segmentYears.get(year_position);
            int segment_id = this.segmentYearSegments.get(year).get(month_position);
            
            onFilterChanged(this.filter_board,
                            segment_id,
                            this.filter_seasonId,
                            this.filter_tierNo);
        }
        else if (tab.parent == this.tierTabLayout) {
            int tab_position = tab.getPosition();
            int tierNo = 0;
            if (tab_position != 0) {
                // Tiers run in reverse after the all-tiers tab: position 1 gives tier 5, and
                // position 5 gives tier 1.
                tierNo = 6 - tab_position;
            }
            onFilterChanged(this.filter_board,
                            this.filter_segmentId,
                            this.filter_seasonId,
                            tierNo);
        }
        else if (tab.parent == this.segmentTabLayout) {
            int tab_position = tab.getPosition();
            // Position 0 gives season 0, and each later position gives the season whose tab was
            // added in that place.
            int seasonId = this.segmentSeasonIds.get(tab_position);

            onFilterChanged(this.filter_board,
                            this.filter_segmentId,
                            seasonId,
                            this.filter_tierNo);
        }
        else if (tab.parent == this.yearTabLayout) {
            int year_position = tab.getPosition();
            String year = this.segmentYears.get(year_position);
            // Picking a year jumps to that year's first segment; onFilterChanged then rebuilds the
            // month tabs and marks that segment's month.
            int segment_id = this.segmentYearSegments.get(year).get(0);
            
            onFilterChanged(this.filter_board,
                            segment_id,
                            this.filter_seasonId,
                            this.filter_tierNo);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

	@Override
    public void onTabReselected(TabLayout.Tab tab) {}

    @Override
    public void onLoadingItems() {}

    @Override
    public void onLoadingItemsFinished() {}

    @Override
    public void onReceivedSeasonRewards(ArrayList<SeasonRewardDefinition> rewards) {
        final Activity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if (this.unbinder == null) {
                return;
            }
            this.seasonRewards = rewards;
            // The button is shown only for a non-empty list, which matches the guard in
            // onRewardsButtonClicked.
            this.rewardsButton.setVisibility((rewards != null && rewards.size() > 0) ? View.VISIBLE : View.GONE);
        });
    }

	@Override
	public void onChallengesInvalidated() {
        this.invalidateRaceHeaderChallenges();
    }

	@Override
	public void onPublicChallengeResultsInvalidated() {}

	@Override
	public void onChallengesRequiresAttentionInvalidated() {
        this.invalidateRaceHeaderChallenges();
    }

    /**
     * Sets the challenges badge on the header from ChallengesState for the active player; it does
     * nothing without an activity or player.
     */
    private void invalidateRaceHeaderChallenges() {
        GameActivity activity = (GameActivity)this.getActivity();
        if (activity == null) {
            return;
        }

        ServerPlayer player = activity.getActivePlayer();
        if (player == null) {
            return;
        }

        if (this.raceHeader != null) {
            // The null check is repeated inside the post because the view can be unbound between
            // posting and running.
            this.raceHeader.post(() -> {
                if (this.raceHeader != null) {
                    this.raceHeader.setTabRequiresAttention(RacingMenuHeaderView.Tab.CHALLENGES,
                                                            ChallengesState.getInstance().doesRequireAttention(player.cid, activity),
                                                            true);

                }
            });
        }
    }

    /**
     * Updates the skills badge and the rep readout. On the main thread it runs at once; otherwise
     * it is posted through raceHeader, and if the view is already unbound the update is dropped.
     */
    @Override
    public void onRacingStatsInvalidated() {
        Runnable runnable = () -> {
            RacingState racer = RacingState.getInstance();
            this.updateSkillpointsTabAttention();

            if (this.repReadout != null) {
                int daily_rep = racer.getDailyRep();
                int daily_rep_past = racer.getDailyRepPast();
                // The readout shows past rep, with today's gain after it only when positive: past
                // 120 and today 15 show "120" and "(+15)", while today 0 leaves the second label
                // blank.
                this.repReadout.setText(String.valueOf(daily_rep_past));

                if (daily_rep > 0) {
                    this.repReadoutToday.setText(String.format(Locale.getDefault(),
                                                               "(+%d)",
                                                               daily_rep));
                }
                else {
                    this.repReadoutToday.setText("");
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }
        else if (this.raceHeader != null) {
            this.raceHeader.post(runnable);
        }
    }

    @Override
    public void onRacingPursuitsInvalidated() {}

    @Override
    public void onRacingPursuitsVisited() {
        // Same main-thread routing as onRacingStatsInvalidated, but only the skills badge depends
        // on pursuits.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.updateSkillpointsTabAttention();
        }
        else if (this.raceHeader != null) {
            this.raceHeader.post(() -> {
                this.updateSkillpointsTabAttention();
            });
        }
    }

    /**
     * The skills tab needs attention while free skillpoints remain or the pursuits screen has not
     * been visited.
     */
    private void updateSkillpointsTabAttention() {
        if (this.raceHeader != null) {
            RacingState state = RacingState.getInstance();
            this.raceHeader.setTabRequiresAttention(RacingMenuHeaderView.Tab.SKILLS,
                                                    state.getFreeSkillpoints() > 0
                                                    || !state.hasVisitedPursuitsScreen(this.raceHeader.getContext()),
                                                    true);
        }
    }

	@Override
    public void onHeaderViewTabSelected(RacingMenuHeaderView.Tab tab) {
        // STATS is the tab for this screen, so selecting it changes nothing; every other tab is
        // handed to the parent, which must be a RacingFragment.
        if (tab == RacingMenuHeaderView.Tab.STATS) {
            return;
        }
        else {
            RacingFragment fragment = (RacingFragment)this.getParentFragment();
            fragment.onFragmentHeaderBarDidSelectTab(this, tab);
        }
    }

    @OnClick(R.id.rewardsButton)
    protected void onRewardsButtonClicked() {
        // A null or empty list means the rewards have not arrived or there are none, so nothing is
        // presented.
        if (this.seasonRewards == null || this.seasonRewards.size() == 0) {
            return;
        }

        RacingActivityRewardsFragment fragment = RacingActivityRewardsFragment.newInstance(this.seasonRewards);
        RacingFragment parent = (RacingFragment)this.getParentFragment();
        // The parent RacingFragment presents the rewards screen, using the list received in
        // onReceivedSeasonRewards.
        parent.presentWith(fragment, false);
    }
}
