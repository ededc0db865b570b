/*
 * Lets the player match their own vehicles to an opponent's race lineup and then starts the race.
 * onCreateView binds the views and sets up the header buttons. Once state is ready, it fills the
 * source slots from today's paddock of the session's tier, puts the opponent's cars and race
 * configs into the matchers, and hides the fourth and fifth of each in 3v3. SourceTouchListener
 * selects a source slot by tap or drag and stores it in sourceSlot. That field is shared with the
 * drag listener and the matcher callbacks, which move the item into a matcher and refresh
 * consumed-slot state. The positive button sends the vehicle ids of the visible matchers to
 * MatchmakingService.startRace and passes the parsed result to the delegate.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.Paddock;
import uk.co.peldevik.chopshop.models.RaceConfig;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.models.RacingSession5v5;
import uk.co.peldevik.chopshop.network.MatchmakingService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PaddockState;
import uk.co.peldevik.chopshop.state.RacingState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RacingLineupConfirmMatcher;
import uk.co.peldevik.chopshop.views.elements.RacingLineupConfirmSlot;

public class RaceLineupFragment extends Fragment implements RacingLineupConfirmMatcher.Delegate {
    @BindView(R.id.actionBar)
    protected FrameLayout actionBar;
    /**
     * This is attached to dragHost. It returns true for every action except ACTION_DROP, so the
     * view keeps getting events for the drag and so receives ACTION_DRAG_ENDED. A drop on the host
     * itself returns false, which means it is not handled there.
     */
    private final View.OnDragListener curatorDraglistener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            if (action != DragEvent.ACTION_DROP) {
                // Drag ended: clear every drop-target and source highlight
                if (action == DragEvent.ACTION_DRAG_ENDED) {
                    for (RacingLineupConfirmMatcher matcher : RaceLineupFragment.this.destinationMatchers) {
                        matcher.setIsDropTarget(false);
                    }
                    for (RacingLineupConfirmSlot slot : RaceLineupFragment.this.sourceSlots) {
                        slot.setIsSource(false);
                    }
                    // A drop onto a matcher calls onMatcherPaired with dragStop true, which leaves
                    // the selection in place; the selection is cleared here instead.
                    RaceLineupFragment.this.sourceSlot = null;
                }
                return true;
            }
            return false;
        }
    };
    /**
     * The reference is weak, so getDelegate returns null once the delegate is gone, and every
     * caller checks for that.
     */
    protected WeakReference<Delegate> delegate;
    /**
     * Matcher index i shows the opponent's lineup entry i and race config i and receives the
     * player's pick for race i.
     */
    @BindViews({R.id.matcher1, R.id.matcher2, R.id.matcher3, R.id.matcher4, R.id.matcher5})
    protected List<RacingLineupConfirmMatcher> destinationMatchers;
    @BindView(R.id.header)
    protected HeaderView headerView;
    @BindView(R.id.loadingOverlay)
    protected FrameLayout loadingOverlay;
    protected RacingSession5v5 session;
    /**
     * This is the slot picked by tap or drag, and null when no slot is picked; pairing reads its
     * item and its nitrous flag.
     */
    private RacingLineupConfirmSlot sourceSlot;
    /**
     * There are six dividers, but only those at index 3 and 4 are shown or hidden by mode.
     */
    @BindViews({R.id.slot1Divider, R.id.slot2Divider, R.id.slot3Divider, R.id.slot4Divider, R.id.slot5Divider, R.id.slot6Divider})
    protected List<View> sourceSlotDividers;
    @BindViews({R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5})
    protected List<RacingLineupConfirmSlot> sourceSlots;
    protected Unbinder unbinder;

    public interface Delegate {
        void onRaceLineupFragmentDidComplete(JSONObject json, RaceHistory5v5Model raceResult);

        void onRaceLineupFragmentDidTriggerBack();
    }

    /**
     * The delegate is held through setDelegate as a weak reference; the session is assigned
     * straight to the field.
     */
    public static RaceLineupFragment newInstance(Delegate delegate, RacingSession5v5 session) {
        RaceLineupFragment raceLineupFragment = new RaceLineupFragment();
        raceLineupFragment.setDelegate(delegate);
        raceLineupFragment.session = session;
        return raceLineupFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_racing_lineup_confirm, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        // On recreation the method returns right after binding, so the header listeners, matcher
        // setup and data fill below are skipped.
        if (savedInstanceState != null) {
            return view;
        }
        // Back goes to the delegate when there is one. Otherwise it pops the parent's child back
        // stack, and an IllegalStateException from that pop (for example, after state has been
        // saved) is swallowed.
        this.headerView.setLeftButtonListener(header -> {
            Delegate delegate = RaceLineupFragment.this.getDelegate();
            if (delegate != null) {
                delegate.onRaceLineupFragmentDidTriggerBack();
                return;
            }
            Fragment parent = RaceLineupFragment.this.getParentFragment();
            if (parent != null) {
                try {
                    parent.getChildFragmentManager().popBackStackImmediate();
                } catch (IllegalStateException e) {
                }
            }
        });
        // The tutorial dialog is shown only while the fragment has a context.
        this.headerView.setRightButtonListener(header -> {
            Context context = RaceLineupFragment.this.getContext();
            if (context != null) {
                new MaterialDialog.Builder(context).content(Html.fromHtml(RaceLineupFragment.this.getString(R.string.racing_matchmaking_lineup_tutorial))).typeface(FontCache.getFont(context, "fonts/Aero Matics Bold.ttf"), FontCache.getFont(context, "fonts/Aero Matics Regular.ttf")).contentColor(ContextCompat.getColor(context, R.color.mutedGrey)).backgroundColor(ContextCompat.getColor(context, R.color.dialogBackgroundGrey)).show();
            }
        });
        // Each matcher gets its position and this fragment as delegate. Both its own item and the
        // opponent's item are cleared before any data is filled in.
        for (int i = 0; i < this.destinationMatchers.size(); i++) {
            RacingLineupConfirmMatcher matcher = this.destinationMatchers.get(i);
            matcher.setSlotIndex(i);
            matcher.setDelegate(this);
            matcher.receiveSelfItem(null, false);
            matcher.receiveOtherItem(null);
        }
        // The listener sits on the container, so drag-ended events reset the highlights wherever
        // the drag finishes.
        view.findViewById(R.id.dragHost).setOnDragListener(this.curatorDraglistener);
        // The paddock, garage and matchmaking mode are read inside the block passed to
        // StateCoordinator.awaitState.
        StateCoordinator.awaitState(() -> {
            // First paddock of today whose tier matches the session's tier
            Paddock paddock = null;
            Iterator<Paddock> it = PaddockState.getInstance().getPaddocks(RaceDay.Name.TODAY).iterator();
            while (it.hasNext()) {
                Paddock curatedPaddock = it.next();
                if (curatedPaddock.tier == RaceLineupFragment.this.session.tierNo) {
                    paddock = curatedPaddock;
                    break;
                }
            }
            GarageState garageState = GarageState.getInstance();
            boolean matchmakingIs3v3 = RacingState.getInstance().matchmakingIs3v3();
            // Only the first raceCount source slots are filled and given touch listeners.
            int raceCount = matchmakingIs3v3 ? 3 : 5;
            // This 16dp limit is turned into pixels (48px at a density of 3) and used as each
            // SourceTouchListener's drag threshold.
            double maxDrag = DimensionHelper.dpToPx(inflater.getContext(), 16.0f);
            for (int i = 0; i < raceCount; i++) {
                // The paddock's vehicles and nitrousCounts are indexed by slot, and a null UUID
                // leaves that slot empty.
                UUID stockUuid = paddock.vehicles.get(i);
                if (stockUuid != null) {
                    // Nitrous counts as active when the count at this index is above zero.
                    boolean isNitrousActive = paddock.nitrousCounts.get(i).intValue() > 0;
                    GarageItem garageItem = garageState.getItem(stockUuid);
                    RaceLineupFragment.this.sourceSlots.get(i).updateToItem(garageItem, isNitrousActive);
                } else {
                    RaceLineupFragment.this.sourceSlots.get(i).updateToItem(null, false);
                }
                RaceLineupFragment.this.sourceSlots.get(i).setOnTouchListener(new SourceTouchListener(maxDrag));
            }
            // In 3v3 the fourth and fifth slots and their dividers are removed from the layout.
            RaceLineupFragment.this.sourceSlots.get(3).setVisibility(matchmakingIs3v3 ? View.GONE : View.VISIBLE);
            RaceLineupFragment.this.sourceSlotDividers.get(3).setVisibility(matchmakingIs3v3 ? View.GONE : View.VISIBLE);
            RaceLineupFragment.this.sourceSlots.get(4).setVisibility(matchmakingIs3v3 ? View.GONE : View.VISIBLE);
            RaceLineupFragment.this.sourceSlotDividers.get(4).setVisibility(matchmakingIs3v3 ? View.GONE : View.VISIBLE);
            // Opponent lineup entry i goes to matcher i; below, race config i is set on matcher i
            // in the same way.
            for (int i = 0; i < RaceLineupFragment.this.session.lineup.size(); i++) {
                GarageItem item = RaceLineupFragment.this.session.lineup.get(i);
                RaceLineupFragment.this.destinationMatchers.get(i).receiveOtherItem(item);
            }
            for (int i = 0; i < RaceLineupFragment.this.session.races.size(); i++) {
                RaceConfig raceConfig = RaceLineupFragment.this.session.races.get(i);
                RaceLineupFragment.this.destinationMatchers.get(i).setRaceConfiguration(raceConfig);
            }
            // Hidden matchers are skipped by onPositiveButtonClicked, so a 3v3 race sends three
            // ids.
            RaceLineupFragment.this.destinationMatchers.get(3).setVisibility(matchmakingIs3v3 ? View.GONE : View.VISIBLE);
            RaceLineupFragment.this.destinationMatchers.get(4).setVisibility(matchmakingIs3v3 ? View.GONE : View.VISIBLE);
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // unbind nulls the bound fields, including loadingOverlay; the network callbacks check it
        // for null for that reason.
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
        super.onDestroyView();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    protected Delegate getDelegate() {
        if (this.delegate != null) {
            return this.delegate.get();
        }
        return null;
    }

    /**
     * The UUIDs of the items placed in matchers are collected first, and each filled source slot
     * is marked consumed if its UUID is among them. The action bar shows only when the matched
     * count is not below the count of filled source slots. For example, 5 filled slots with 4
     * matched keeps it GONE, and 5 matched shows it.
     */
    protected void manageConsumedSlots() {
        Set<UUID> usedItems = new HashSet<>();
        int totalMatchedItems = 0;
        for (RacingLineupConfirmMatcher matcher : this.destinationMatchers) {
            GarageItem item = matcher.getSelfItem();
            if (item != null) {
                usedItems.add(item.getUuid());
                totalMatchedItems++;
            }
        }
        int totalSourceItems = 0;
        for (RacingLineupConfirmSlot slot : this.sourceSlots) {
            GarageItem item = slot.getItem();
            if (item != null) {
                totalSourceItems++;
                slot.setIsConsumed(usedItems.contains(item.getUuid()));
            } else {
                slot.setIsConsumed(false);
            }
        }
        this.actionBar.setVisibility(totalMatchedItems < totalSourceItems ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLineupMatcherTargetClicked(RacingLineupConfirmMatcher target) {
        if (this.sourceSlot != null) {
            onMatcherPaired(target, false);
        } else {
            onMatcherUnpaired(target);
        }
    }

    @Override
    public void onLineupMatcherTargetDropped(RacingLineupConfirmMatcher target) {
        // The drop passes dragStop true, leaving the selection and highlight reset to the drag
        // listener's ACTION_DRAG_ENDED.
        onMatcherPaired(target, true);
    }

    /**
     * The selected item goes into the target with the source slot's nitrous flag, and any other
     * matcher holding the same object is emptied, so the vehicle ends up only in the target. When
     * dragStop is false, the highlights and the selection are cleared here as well.
     */
    protected void onMatcherPaired(RacingLineupConfirmMatcher target, boolean dragStop) {
        // Nothing happens when no source slot is selected.
        if (this.sourceSlot != null) {
            GarageItem item = this.sourceSlot.getItem();
            for (RacingLineupConfirmMatcher matcher : this.destinationMatchers) {
                if (matcher == target) {
                    matcher.receiveSelfItem(item, this.sourceSlot.isDisplayingNitrous());
                } else if (matcher.getSelfItem() == item) {
                    matcher.receiveSelfItem(null, false);
                }
                if (!dragStop) {
                    matcher.setIsDropTarget(false);
                }
            }
            if (!dragStop) {
                for (RacingLineupConfirmSlot slot : this.sourceSlots) {
                    slot.setIsSource(false);
                }
                this.sourceSlot = null;
            }
            manageConsumedSlots();
        }
    }

    protected void onMatcherUnpaired(RacingLineupConfirmMatcher target) {
        if (target.getSelfItem() != null) {
            target.receiveSelfItem(null, false);
            manageConsumedSlots();
        }
    }

    /**
     * Ids are collected in matcher order from visible matchers only, with null for an empty
     * matcher, so list position matches race index. The loading overlay is shown before the
     * request.
     */
    @OnClick(2131297499)
    protected void onPositiveButtonClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null && this.session != null) {
            List<UUID> itemIds = new ArrayList<>();
            for (RacingLineupConfirmMatcher matcher : this.destinationMatchers) {
                if (matcher.getVisibility() == View.VISIBLE) {
                    GarageItem item = matcher.getSelfItem();
                    if (item != null) {
                        itemIds.add(item.getUuid());
                    } else {
                        itemIds.add(null);
                    }
                }
            }
            this.loadingOverlay.setVisibility(View.VISIBLE);
            MatchmakingService.startRace(this.session.tierNo, this.session.cid, itemIds, activity, new NetworkCurator.Callback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // When race_result parses, the delegate receives it and the overlay is left
                    // visible. When the key is missing, or parsing throws (the exception is
                    // reported), the code falls through and hides the overlay.
                    if (jsonObject.has("race_result")) {
                        try {
                            RaceHistory5v5Model raceResult = RaceHistory5v5Model.fromServer(jsonObject.getJSONObject("race_result"));
                            Delegate delegate = RaceLineupFragment.this.getDelegate();
                            if (delegate != null) {
                                delegate.onRaceLineupFragmentDidComplete(jsonObject, raceResult);
                            }
                            return;
                        } catch (JSONException e) {
                            ChopshopUtils.reportException(e);
                        }
                    }
                    if (RaceLineupFragment.this.loadingOverlay != null) {
                        // The hide is posted to the overlay's queue. The field is checked again
                        // when the task runs, because the views may be unbound between the post
                        // and the run.
                        RaceLineupFragment.this.loadingOverlay.post(new Runnable() {
                            @Override
                            public void run() {
                                if (RaceLineupFragment.this.loadingOverlay != null) {
                                    RaceLineupFragment.this.loadingOverlay.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(int status) {
                    super.onFail(status);
                    if (RaceLineupFragment.this.loadingOverlay != null) {
                        RaceLineupFragment.this.loadingOverlay.post(new Runnable() {
                            @Override
                            public void run() {
                                if (RaceLineupFragment.this.loadingOverlay != null) {
                                    RaceLineupFragment.this.loadingOverlay.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    // Starts a drag once the finger moves past the slop distance; a tap toggles the slot as the selected source
    private final class SourceTouchListener implements View.OnTouchListener {
        /**
         * isDragging is reset on each ACTION_DOWN, so a gesture starts at most one drag.
         */
        private boolean isDragging = false;
        private float startX = 0.0f;
        private float startY = 0.0f;
        /**
         * The threshold is in pixels, the same unit as the MotionEvent coordinates.
         */
        private double touchSlop;

        SourceTouchListener(double touchSlop) {
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Returning true here keeps the rest of the gesture's events coming to this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.startX = event.getX();
                this.startY = event.getY();
                this.isDragging = false;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float moveX = event.getX();
                float moveY = event.getY();
                // Moves closer than touchSlop to the down point are ignored. For example, from
                // (10,10) to (20,22) the distance is √(100+144) ≈ 15.6, which stays a tap when
                // touchSlop is 16.
                if (Math.sqrt(((moveX - this.startX) * (moveX - this.startX)) + ((moveY - this.startY) * (moveY - this.startY))) < this.touchSlop) {
                    return true;
                }
                if (!this.isDragging) {
                    this.isDragging = true;
                    // The clip data is empty; the dragged slot is passed as local state, and the
                    // matcher callbacks find the item through sourceSlot.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
                    if (RaceLineupFragment.this.sourceSlot != null) {
                        RaceLineupFragment.this.sourceSlot.setIsSource(false);
                    }
                    RaceLineupFragment.this.sourceSlot = (RacingLineupConfirmSlot) v;
                    RaceLineupFragment.this.sourceSlot.setIsSource(true);
                    // If the drag cannot start, the selection is rolled back; otherwise every
                    // matcher is highlighted as a drop target.
                    if (!v.startDrag(data, shadow, v, 0)) {
                        RaceLineupFragment.this.sourceSlot.setIsSource(false);
                        RaceLineupFragment.this.sourceSlot = null;
                    } else {
                        for (RacingLineupConfirmMatcher matcher : RaceLineupFragment.this.destinationMatchers) {
                            matcher.setIsDropTarget(true);
                        }
                    }
                }
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            } else {
                // Tapping the slot that is already selected deselects it and clears the matcher
                // highlights. Any other tap selects this slot, marks only it as source and
                // highlights every matcher.
                if (RaceLineupFragment.this.sourceSlot != null) {
                    RaceLineupFragment.this.sourceSlot.setIsSource(false);
                    if (RaceLineupFragment.this.sourceSlot == v) {
                        RaceLineupFragment.this.sourceSlot = null;
                        for (RacingLineupConfirmMatcher matcher : RaceLineupFragment.this.destinationMatchers) {
                            matcher.setIsDropTarget(false);
                        }
                        return false;
                    }
                    RaceLineupFragment.this.sourceSlot = (RacingLineupConfirmSlot) v;
                    RaceLineupFragment.this.sourceSlot.setIsSource(true);
                } else {
                    RaceLineupFragment.this.sourceSlot = (RacingLineupConfirmSlot) v;
                }
                for (RacingLineupConfirmSlot slot : RaceLineupFragment.this.sourceSlots) {
                    boolean isSource = false;
                    if (slot == v) {
                        isSource = true;
                    }
                    slot.setIsSource(isSource);
                }
                for (RacingLineupConfirmMatcher matcher : RaceLineupFragment.this.destinationMatchers) {
                    matcher.setIsDropTarget(true);
                }
                return false;
            }
        }
    }
}
