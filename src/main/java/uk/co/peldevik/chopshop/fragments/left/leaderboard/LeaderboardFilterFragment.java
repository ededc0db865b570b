/*
 * Lets the user choose which leaderboard to view: a national or regional scope, an entry on the
 * area wheel, and a time segment on a second wheel. For seasonal score types a third wheel lists
 * the standings within the chosen season. newInstance packs the score type and current selections
 * into arguments, and onCreate unpacks them into fields. onCreateView builds the wheels on the UI
 * thread once StateCoordinator reports state is ready. Wheel and button handlers only rewrite the
 * three selected ids, and onUpdateButtonClicked hands them to the target LeaderboardFragment and
 * closes the dialog by popping the parent's child back stack.
 */
package uk.co.peldevik.chopshop.fragments.left.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aigestudio.wheelpicker.WheelPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.DisplayArea;
import uk.co.peldevik.chopshop.models.DisplayNation;
import uk.co.peldevik.chopshop.models.LeaderboardRacingSeason;
import uk.co.peldevik.chopshop.models.LeaderboardSegment;
import uk.co.peldevik.chopshop.network.LeaderboardService;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;

public class LeaderboardFilterFragment extends Fragment
{
    @BindView(R.id.leaderboardFilterRegionalButton) protected Button regionalButton;
    @BindView(R.id.leaderboardFilterNationalButton) protected Button nationalButton;
    @BindView(R.id.leaderboardFilterAreaContainer) protected ViewGroup filterAreaContainer;
    @BindView(R.id.leaderboardFilterTimeContainer) protected ViewGroup filterTimeContainer;
    @BindView(R.id.leaderboardFilterSubTimeContainer) protected ViewGroup filterSubTimeContainer;
    @BindView(R.id.leaderboardFilterArea) protected WheelPicker filterArea;
    @BindView(R.id.leaderboardFilterTime) protected WheelPicker filterTime;
    @BindView(R.id.leaderboardFilterSubTime) protected WheelPicker filterSubTime;
    @BindView(R.id.leaderboardFilterCountryImage) protected ImageView filterCountryDisplay;

    /**
     * Current choice, changed by the wheels and scope buttons and reported when View is pressed;
     * an area id of 0 means national scope, which updateUI shows as the nations list.
     */
    private int selectedNationId;
    private int selectedAreaId;
    /**
     * In seasonal lists, segment id 0 is labelled "Current", and 0 is also forced when the stored
     * segment lies outside any season.
     */
    private int selectedSegmentId;

    /**
     * isSeasonal decides whether the time wheel lists one entry per season with a sub-time wheel,
     * or one month per segment.
     */
    private LeaderboardService.ScoreType activeScoreType;

    /**
     * Kept from onCreateView so onDestroyView can release the bound views.
     */
    private Unbinder unbinder;

    /**
     * The selections travel as arguments so they are available again in onCreate; the target
     * fragment and request code let onUpdateButtonClicked find the LeaderboardFragment to notify.
     */
    public static LeaderboardFilterFragment newInstance(LeaderboardFragment target, LeaderboardService.ScoreType scoreType, int selectedNationId, int selectedAreaId, int selectedSegmentId)
    {
        LeaderboardFilterFragment fragment = new LeaderboardFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable("activeScoreType", scoreType);
        args.putInt("selectedNationId", selectedNationId);
        args.putInt("selectedAreaId", selectedAreaId);
        args.putInt("selectedSegmentId", selectedSegmentId);
        fragment.setArguments(args);

        fragment.setTargetFragment(target, Chopshop.LEADERBOARD_FILTER_REQUEST);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments the ids keep their default of 0 and activeScoreType stays null.
        Bundle args = this.getArguments();
        if (args != null)
        {
            activeScoreType = (LeaderboardService.ScoreType)args.getSerializable("activeScoreType");
            selectedNationId = args.getInt("selectedNationId");
            selectedAreaId = args.getInt("selectedAreaId");
            selectedSegmentId = args.getInt("selectedSegmentId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_filter_leaderboard, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        // A click on the root view, outside the controls, closes the dialog without reporting any
        // change.
        view.setOnClickListener(dialogView -> {
            Fragment parent = this.getParentFragment();
            if (parent != null)
            {
                parent.getChildFragmentManager().popBackStackImmediate();
            }
        });

        // The sub-time wheel only applies to seasonal score types, so it is hidden for the rest.
        this.filterSubTimeContainer.setVisibility(activeScoreType.isSeasonal() ? View.VISIBLE : View.GONE);

        // Configuration and location lists are read only after StateCoordinator signals readiness;
        // the work is moved onto the UI thread and skipped when the activity is gone or the
        // fragment is no longer added, so views are not touched after teardown.
        StateCoordinator.awaitState(() -> {
            Activity activity = this.getActivity();
            if (activity == null) { return; }
            activity.runOnUiThread(() -> {
                if (!this.isAdded() || this.isRemoving()) { return; }
                if (LocationState.getInstance().isExcluded())
                {
                    //Excluded users can't choose a regional setting.
                    //This state will ALWAYS be national.
                    this.regionalButton.setEnabled(false);
                    this.regionalButton.setAlpha(0.4F);
                }

                // Fills the area wheel and scope buttons for the incoming nation and area before
                // the time wheels are built.
                updateUI(this.selectedNationId, this.selectedAreaId);

                // timeText holds the time-wheel labels and segmentIndexes maps each wheel position
                // back to its index in segments, because seasonal mode skips entries. For example,
                // segments [A season 5, B season 5, C season 7] give two labels, for A and C, with
                // segmentIndexes [0, 2].
                List<LeaderboardSegment> segments = GameConfigurationState.getInstance().getLeaderboardSegments();
                List<String> timeText = new ArrayList<>();
                List<Integer> segmentIndexes = new ArrayList<>();
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                Set<Integer> loadedSeasons = new HashSet<>();

                // i starts at -1 and is incremented before any continue, so it always equals the
                // current index in segments.
                int i = -1;
                int selected = 0;

                boolean foundSelected = false;
                for (LeaderboardSegment segment : segments)
                {
                    boolean isSelectedSegment = segment.segmentId == this.selectedSegmentId;
                    i++;
                    // Only the first segment seen for each non-zero racing season gets a wheel
                    // entry; the later segments of that season are reached through the sub-time
                    // wheel instead.
                    if (this.activeScoreType.isSeasonal())
                    {
                        if (segment.racingSeasonId != 0)
                        {
                            if (loadedSeasons.contains(segment.racingSeasonId))
                            {
                                //This season is already listed.
                                continue;
                            }

                            loadedSeasons.add(segment.racingSeasonId);
                            LeaderboardRacingSeason racingSeason = GameConfigurationState.getInstance().getLeaderboardSeason(segment.racingSeasonId);
                            // The label is the season name plus "Current" when this first segment
                            // has id 0, and plus the season's endTag otherwise.
                            timeText.add(racingSeason.name + " (" + (segment.segmentId == 0 ? "Current" : racingSeason.endTag) + ")");
                            segmentIndexes.add(i);

                            if (isSelectedSegment)
                            {
                                // Opens the sub-time wheel on this season with the season's first
                                // segment selected.
                                this.updateSubSegments(segment, segment, segments);
                            }
                        }
                        else
                        {
                            //Segments outside a season aren't listed.
                            continue;
                        }
                    }
                    else
                    {
                        timeText.add(sdf.format(segment.segmentDate));
                        segmentIndexes.add(i);
                    }

                    // selected is a wheel position, not an index in segments; it stays 0 if
                    // nothing matches.
                    if (isSelectedSegment)
                    {
                        foundSelected = true;
                        selected = segmentIndexes.size() - 1;
                    }
                }

                // In seasonal mode the selected segment can be a later segment of its season,
                // which has no entry of its own. In that case the season's first segment is found,
                // its wheel position is chosen, and the sub-time wheel opens on the selected
                // segment itself.
                if (!foundSelected && this.activeScoreType.isSeasonal())
                {
                    //We couldn't find the segment they're on.
                    LeaderboardSegment currentSegment = GameConfigurationState.getInstance().getLeaderboardSegment(this.selectedSegmentId);
                    int racingSeason = currentSegment.racingSeasonId;
                    if (racingSeason != 0)
                    {
                        LeaderboardSegment targetSegment = null;
                        for (LeaderboardSegment segment : segments)
                        {
                            if (segment.racingSeasonId == racingSeason)
                            {
                                targetSegment = segment;
                                break;
                            }
                        }

                        if (targetSegment != null)
                        {
                            // Turns the season's first segment into a wheel position by walking
                            // segmentIndexes, since positions differ from indexes in segments.
                            int segmentIndex = 0;
                            for (int index : segmentIndexes)
                            {
                                LeaderboardSegment segment = segments.get(index);
                                if (segment.segmentId == targetSegment.segmentId)
                                {
                                    selected = segmentIndex;
                                    break;
                                }
                                segmentIndex++;
                            }

                            this.updateSubSegments(targetSegment, currentSegment, segments);
                        }
                    }
                    else
                    {
                        //Forcibly set them on the current segment.
                        this.selectedSegmentId = 0;
                        // The selected segment lies outside any season. The time wheel stays on
                        // position 0, and passing null for selectSegment puts the sub-time wheel,
                        // built for the first listed season, on its first entry.
                        this.updateSubSegments(segments.get(segmentIndexes.get(0)), null, segments);
                    }
                }

                this.filterTime.setData(timeText);
                this.filterTime.setSelectedItemPosition(selected, false);
                // Picking a time entry records its segment id at once. In seasonal mode it also
                // rebuilds the sub-time wheel for that season, and that wheel's own listener can
                // later replace the id with a later segment.
                this.filterTime.setOnItemSelectedListener((picker, data, position) -> {
                    int index = segmentIndexes.get(position);
                    LeaderboardSegment segment = segments.get(index);
                    this.selectedSegmentId = segment.segmentId;
                    if (this.activeScoreType.isSeasonal())
                    {
                        if (segment.racingSeasonId != 0)
                        {
                            this.updateSubSegments(segment, segment, segments);
                        }
                        else
                        {
                            this.filterSubTime.setData(Collections.emptyList());
                        }
                    }
                });
            });
        });

        // Items are DisplayNation or DisplayArea, depending on which list updateUI last loaded.
        // Choosing a nation resets the area to 0; choosing an area also updates the nation and the
        // flag.
        this.filterArea.setOnItemSelectedListener((picker, data, position) -> {
            if (data instanceof DisplayNation)
            {
                DisplayNation nation = (DisplayNation)data;
                selectedNationId = nation.id;
                selectedAreaId = 0;
            }
            else if (data instanceof DisplayArea)
            {
                DisplayArea area = (DisplayArea)data;
                this.selectedAreaId = area.id;
                this.selectedNationId = area.nationId;
                this.setAreaCountry(area.countryId);
            }
        });

        return view;
    }

    /**
     * Shows the large flag drawable for a country, found by the resource name
     * "country_<id>_large"; for example, id 7 looks for country_7_large. Id 0, a missing context
     * or an unknown name hides the image. The first check stops the call once the views have been
     * unbound or the fragment is leaving.
     */
    protected void setAreaCountry(int countryId)
    {
        if (!this.isAdded() || this.isRemoving() || this.filterCountryDisplay == null) { return; }

        if (countryId == 0)
        {
            this.filterCountryDisplay.setVisibility(View.GONE);
            return;
        }

        Context context = this.getContext();
        int drawable = 0;
        if (context != null)
        {
            // getIdentifier returns 0 when no resource matches, which falls through to hiding the
            // image.
            drawable = this.getResources().getIdentifier("country_" + countryId + "_large", "drawable", context.getPackageName());
        }

        if (drawable != 0)
        {
            this.filterCountryDisplay.setImageResource(drawable);
            this.filterCountryDisplay.setVisibility(View.VISIBLE);
        }
        else
        {
            this.filterCountryDisplay.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the sub-time wheel for primarySegment's season: primarySegment first, then every
     * other segment with the same racingSeasonId in list order. selectSegment sets the starting
     * position, which is 0 when selectSegment is null or not in the season. The listener captures
     * this call's activeSegments, so each call replaces both the labels and the position-to-id
     * mapping.
     */
    private void updateSubSegments(LeaderboardSegment primarySegment, LeaderboardSegment selectSegment, List<LeaderboardSegment> segments)
    {
        List<LeaderboardSegment> activeSegments = new ArrayList<>();
        activeSegments.add(primarySegment);
        for (LeaderboardSegment segment : segments)
        {
            if (segment.segmentId == primarySegment.segmentId) { continue; }
            if (segment.racingSeasonId != primarySegment.racingSeasonId) { continue; }
            activeSegments.add(segment);
        }

        int selected = 0;

        if (selectSegment != null)
        {
            for (int i = 0; i < activeSegments.size(); i++)
            {
                if (activeSegments.get(i).segmentId == selectSegment.segmentId)
                {
                    selected = i;
                    break;
                }
            }
        }

        List<String> dates = new ArrayList<>();
        // The doubled quote puts a literal apostrophe before the two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM ''yy", Locale.getDefault());
        for (LeaderboardSegment segment : activeSegments)
        {
            dates.add(sdf.format(segment.segmentDate) + " Standings");
        }

        this.filterSubTime.setData(dates);
        this.filterSubTime.setSelectedItemPosition(selected, false);
        this.filterSubTime.setOnItemSelectedListener((picker, data, postion) -> {
            this.selectedSegmentId = activeSegments.get(postion).segmentId;
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Releases the view references taken in onCreateView; unbinder is null if onCreateView
        // never ran.
        if (this.unbinder != null)
        {
            this.unbinder.unbind();
        }
    }

    @OnClick(R.id.leaderboardFilterRegionalButton)
    protected void onRegionalButtonClicked()
    {
        // Tapping the scope that is already active does nothing, so the wheel keeps its current
        // choice. Regional resets to the user's own nation and area from LocationState, and
        // excluded users cannot tap it because the button is disabled.
        if (!this.regionalButton.isActivated())
        {
            this.selectedNationId = LocationState.getInstance().getNationId();
            this.selectedAreaId = LocationState.getInstance().getAreaId();
            this.updateUI(this.selectedNationId, this.selectedAreaId);
        }
    }

    @OnClick(R.id.leaderboardFilterNationalButton)
    protected void onNationalButtonClicked()
    {
        if (!this.nationalButton.isActivated())
        {
            // National keeps the user's own nation and clears the area, which makes updateUI load
            // the nations list.
            this.selectedNationId = LocationState.getInstance().getNationId();
            this.selectedAreaId = 0;
            this.updateUI(this.selectedNationId, this.selectedAreaId);
        }
    }

    @OnClick(R.id.leaderboardFilterViewButton)
    protected void onUpdateButtonClicked()
    {
        // This is the target set in newInstance. Without a target nothing is reported and the
        // dialog stays open.
        LeaderboardFragment fragment = (LeaderboardFragment)this.getTargetFragment();
        if (fragment != null)
        {
            fragment.onFilterChanged(null, this.selectedNationId, this.selectedAreaId, this.selectedSegmentId);

            Fragment parent = this.getParentFragment();
            if (parent != null)
            {
                parent.getChildFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Switches the area wheel between the nations list (area 0) and the sorted areas list,
     * activates the matching scope button and selects the given id. An unknown nation falls back
     * to position 0. Among areas the last match wins, and no match also gives 0. The flag is
     * hidden for nations and shows the selected area's country otherwise.
     */
    private void updateUI(int selectedNationId, int selectedAreaId)
    {
        if (selectedAreaId == 0)
        {
            this.nationalButton.setActivated(true);
            this.regionalButton.setActivated(false);

            Collection<DisplayNation> nations = LocationState.getInstance().getNations();
            List<DisplayNation> nationList = new ArrayList<>(nations);
            int index = 0;
            boolean found = false;
            for (DisplayNation nation : nations)
            {
                if (nation.id == selectedNationId)
                {
                    found = true;
                    break;
                }
                index++;
            }
            if (!found)
            {
                index = 0;
            }

            // The lists are copied from the collections in their iteration order, so loop counts
            // match wheel positions.
            this.filterArea.setData(nationList);
            this.filterArea.setSelectedItemPosition(index, false);
            this.setAreaCountry(0);
        }
        else
        {
            this.nationalButton.setActivated(false);
            this.regionalButton.setActivated(true);

            Collection<DisplayArea> areas = LocationState.getInstance().getAreasSorted();
            List<DisplayArea> areaList = new ArrayList<>(areas);
            int index = 0;
            int count = 0;
            for (DisplayArea area : areas)
            {
                if (area.id == selectedAreaId)
                {
                    index = count;
                }
                count++;
            }

            this.filterArea.setData(areaList);
            this.filterArea.setSelectedItemPosition(index, false);
            this.setAreaCountry(areaList.get(index).countryId);
        }
    }
}
