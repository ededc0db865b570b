/*
 * Shows the outcome of a versus race series as a full-screen dialog: both vehicles' names and
 * stats side by side, up to five race rows, vehicle images and avatars, plus an optional timeline
 * menu for hiding or liking the entry. The caller fills the public dataSource and flags and calls
 * setDelegate before the view is created, because onCreateView binds the views and populates them
 * from that state only once. When the delegate supplies a timeline delegate, the header gains a
 * menu whose items call TimelineService, and their callbacks broadcast updates through
 * TimelineDataManager. The nested DataModel converts the result to and from the server's JSON
 * layout, and the click handlers expect a RaceEntryDialogFragment as the parent fragment.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceEntryDialogFragment;
import uk.co.peldevik.chopshop.fragments.racing.race.RaceResultsFragment;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelineDataManager;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.network.TimelineService;
import uk.co.peldevik.chopshop.state.management.PersistableState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RacingVersusResultRow;

/**
 * Acts as its own popup menu listener, so the menu built in doTimelineMenuAction routes every item
 * click to onMenuItemClick below.
 */
public class VersusResultsFragment extends DialogFragment implements PopupMenu.OnMenuItemClickListener {
    // Data member
    public DataModel dataSource = null;
    /**
     * When true, the positive button becomes a textured "CLOSE" button, the win conditions view is
     * shown, and the player's vehicle image path is built with its last flag set to false.
     */
    public boolean isPublicEntry = false;
    /**
     * Set to true in onCreateView when the delegate provides a timeline delegate.
     */
    public boolean isTimelineEntry = false;

    // UI Data members
    @BindView(R.id.headerView) protected HeaderView headerView;
    @BindView(R.id.selfTitle) protected EuroTextView selfTitleLabel;
    @BindView(R.id.selfName) protected EuroTextView selfCharacterName;
    @BindView(R.id.selfAvatarImage) protected ImageView selfAvatarImageView;
    @BindView(R.id.imageViewSelf) protected ImageView selfImageView;
    @BindView(R.id.accelerationSelf) protected EuroTextView selfAccelerationLabel;
    @BindView(R.id.handlingSelf) protected EuroTextView selfHandlingLabel;
    @BindView(R.id.speedSelf) protected EuroTextView selfSpeedLabel;
    @BindView(R.id.driveTypeLabelSelf) protected EuroTextView selfDriveTypeLabel;
    @BindView(R.id.tyreLabelSelf) protected EuroTextView selfTyreLabel;
    @BindView(R.id.otherTitle) protected EuroTextView otherTitleLabel;
    @BindView(R.id.winConditions) protected View winConditions;
    @BindView(R.id.otherName) protected EuroTextView otherCharacterName;
    @BindView(R.id.otherAvatarImage) protected ImageView otherAvatarImageView;
    @BindView(R.id.imageViewOther) protected ImageView otherImageView;
    @BindView(R.id.accelerationOther) protected EuroTextView otherAccelerationLabel;
    @BindView(R.id.handlingOther) protected EuroTextView otherHandlingLabel;
    @BindView(R.id.speedOther) protected EuroTextView otherSpeedLabel;
    @BindView(R.id.driveTypeLabelOther) protected EuroTextView otherDriveTypeLabel;
    @BindView(R.id.tyreLabelOther) protected EuroTextView otherTyreLabel;
    @BindView(R.id.grudgeRaces) protected EuroTextView grudgeRacesLabel;
    /**
     * The five rows are matched to data.races by position, so updateUiFromData needs at least five
     * race entries or the list lookup throws IndexOutOfBoundsException.
     */
    @BindViews({R.id.race1, R.id.race2, R.id.race3, R.id.race4, R.id.race5})
    protected List<RacingVersusResultRow> raceRows;
    @BindView(R.id.positiveButton) protected Button positiveButton;
    private Unbinder unbinder;
    /**
     * Held weakly so this fragment does not keep the delegate alive; get() can return null once it
     * is collected, so every use checks for null first.
     */
    private WeakReference<RaceResultsFragment.Delegate> delegate;

    // States for binding and unbinding views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_racing_versus_results, container, false);
        // Binding must come before updateUiFromData, which writes into the bound fields; the
        // unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // If dataSource has not been set, the views keep their layout defaults and are not filled
        // in later by this class.
        if (dataSource != null) {
            updateUiFromData(dataSource);
        }

        if (isPublicEntry) {
            positiveButton.setBackgroundResource(R.drawable.black_textured_button_state);
            positiveButton.setText("CLOSE");
        }

        // GONE rather than INVISIBLE, so the hidden win conditions take no space in the layout.
        winConditions.setVisibility(isPublicEntry ? View.VISIBLE : View.GONE);

        // Without a live delegate there is no timeline menu, so the header keeps its default right
        // button.
        if (delegate == null || delegate.get() == null) {
            return rootView;
        }

        RaceResultsFragment.Delegate currentDelegate = delegate.get();
        // The presence of a timeline delegate alone decides whether the menu is added; the menu
        // asks for the timeline data again each time it opens.
        RaceEntryDialogFragment.RaceEntryTimelineDelegate timelineDelegate = currentDelegate.raceResultRequestsTimelineDelegate();
        if (timelineDelegate != null) {
            isTimelineEntry = true;
            timelineDelegate.versusResultViewRequestsTimelineData(dataSource);
            headerView.setRightButton(HeaderView.ButtonType.MENU);
            // The listener only forwards to doTimelineMenuAction, which rebuilds the popup from
            // fresh delegate data on every press.
            headerView.setRightButtonListener(view -> {
                doTimelineMenuAction();
            });
        }

        return rootView;
    }

    /**
     * Call before the view is created; onCreateView reads the delegate only once, to decide
     * whether to add the timeline menu.
     */
    public void setDelegate(RaceResultsFragment.Delegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    /**
     * Returns null both when no delegate was ever set and when the weak reference has been
     * cleared.
     */
    private RaceResultsFragment.Delegate getDelegate() {
        return this.delegate != null ? this.delegate.get() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, because the dialog takes its theme
        // when it is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // The window can be null, so both tweaks are guarded; ADJUST_PAN pans the window for
            // the keyboard instead of resizing it.
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        return dialog;
    }

    /**
     * Requires every BigDecimal stat to be non-null and races to hold at least five entries; text
     * fields are filled first, so an early return later only skips the images.
     */
    private void updateUiFromData(@NonNull DataModel data) {
        /*
         * Populate vehicle data
         */
        Context context = getContext();

        selfCharacterName.setText(data.selfCharname);
        otherCharacterName.setText(data.otherCharName);
        selfTitleLabel.setText(data.selfVehicleTitle);
        otherTitleLabel.setText(data.otherVehicleTitle);
        // BigDecimal.toString keeps the stored scale, so a value parsed from "7.50" shows as 7.50,
        // not 7.5.
        selfAccelerationLabel.setText(data.selfAcceleration.toString());
        selfHandlingLabel.setText(data.selfHandling.toString());
        selfSpeedLabel.setText(data.selfTopSpeed.toString());
        selfDriveTypeLabel.setText(data.selfDrivetrain);
        selfTyreLabel.setText(data.selfTyres);

        otherAccelerationLabel.setText(data.otherAcceleration.toString());
        otherHandlingLabel.setText(data.otherHandling.toString());
        otherSpeedLabel.setText(data.otherTopSpeed.toString());
        otherDriveTypeLabel.setText(data.otherDrivetrain);
        otherTyreLabel.setText(data.otherTyres);


        // Stats where the player's vehicle is better are highlighted in green
        selfAccelerationLabel.setTextColor(data.selfAcceleration.compareTo(data.otherAcceleration) > 0 ?
                0xFF22E56D : Color.WHITE);
        // compareTo ignores scale, so 3.0 against 3.00 counts as equal and stays white; only a
        // strictly greater value turns green, and the opponent's labels are never recoloured.
        selfHandlingLabel.setTextColor(data.selfHandling.compareTo(data.otherHandling) > 0 ?
                0xFF22E56D : Color.WHITE);
        selfSpeedLabel.setTextColor(data.selfTopSpeed.compareTo(data.otherTopSpeed) > 0 ?
                0xFF22E56D : Color.WHITE);


        /*
         * Populate race data and hide any redundant results if this was a grudge match.
         */
        int decisiveRaceIndex = 0;
        // decisiveRaceIndex starts at 0, so if no race is flagged significant only the first row
        // stays visible.
        int raceIndex = 0;
        // Iterates the five bound rows, so any race entries past the fifth are never displayed.
        for (RacingVersusResultRow resultRow : raceRows) {
            RacingVersusResultRow.DataModel rowDataSource = data.races.get(raceIndex);

            resultRow.setData(rowDataSource);

            // A later significant row overwrites an earlier one, so the last flagged index decides
            // how many rows stay visible.
            if (rowDataSource.isSignificant) {
                decisiveRaceIndex = raceIndex;
            }

            raceIndex++;
        }

        // If the grudge match was won before there were 5 races, hide the unnecessary rows.
        if (decisiveRaceIndex >= 4) {
            // A decisive race at index 4 means all five rows are relevant, so there is nothing to
            // reveal and the label is hidden.
            grudgeRacesLabel.setVisibility(View.GONE);
        } else {
            // Example: if the decisive race is at index 2, rows 3 and 4 are hidden and the label
            // is shown so onGrudgeRacesButtonClicked can reveal them.
            for (int i = decisiveRaceIndex + 1; i < 5; i++) {
                raceRows.get(i).setVisibility(View.GONE);
            }

            grudgeRacesLabel.setVisibility(View.VISIBLE);
        }


        /*
         * Load images
         */
        // Get valid activity context from source context
        GameActivity activity = (GameActivity) ChopshopUtils.getActivityFromContext(context);

        // Return early if the activity can't be used by Glide
        if (!ChopshopUtils.validGlideActivityContext(activity)) {
            // Only the image loading is skipped here; names and stats are already on screen.
            return;
        }

        // Glide is told not to decode into hardware bitmaps; the same options are reused for all
        // four loads.
        RequestOptions requestOptions = new RequestOptions()
                .disallowHardwareConfig();

        // The 81 dp target height in pixels, truncated to an int by the cast, is sent in the image
        // path so the requested image matches the view height.
        int targetImageHeight = (int) DimensionHelper.dpToPx(context, 81);
        // The opponent's image is always requested with the last flag false, while the player's
        // one below passes !isPublicEntry, so the two requests differ only for non-public views.
        Uri enemyVehicleUri = Uri.parse(NetworkCurator.API_URL + ImageProvider.getServerPathForImage(
                data.otherVehicleUuid, targetImageHeight, ImageProvider.MediaQuality.MEDIUM, false));
        Glide.with(activity)
             .load(enemyVehicleUri)
             .apply(requestOptions)
             .into(otherImageView);

        Uri playerVehicleUri = Uri.parse(NetworkCurator.API_URL + ImageProvider.getServerPathForImage(
                data.selfVehicleUuid, targetImageHeight, ImageProvider.MediaQuality.MEDIUM, !isPublicEntry));
        Glide.with(activity)
             .load(playerVehicleUri)
             .apply(requestOptions)
             .into(selfImageView);

        int targetAvatarHeight = (int) DimensionHelper.dpToPx(context, 38);

        // Avatars load only for non-null, non-empty strings; otherwise the image views keep
        // whatever the layout gives them.
        if (data.selfAvatar != null && data.selfAvatar.length() > 0) {
            String selfAvatarUrl = ProfilesService.getAbsoluteAvatarUrl(data.selfAvatar, targetAvatarHeight);

            Glide.with(activity)
                 .load(selfAvatarUrl)
                 .apply(requestOptions)
                 .into(selfAvatarImageView);
        }
        if (data.otherAvatar != null && data.otherAvatar.length() > 0) {
            String otherAvatarUrl = ProfilesService.getAbsoluteAvatarUrl(data.otherAvatar, targetAvatarHeight);

            Glide.with(activity)
                 .load(otherAvatarUrl)
                 .apply(requestOptions)
                 .into(otherAvatarImageView);
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the unbinder after unbinding keeps a second destroy call from unbinding twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        super.onDestroyView();
    }

    @OnClick(R.id.summaryButton)
    protected void onSummaryButtonClicked() {
        // The cast assumes the parent is a RaceEntryDialogFragment and throws ClassCastException
        // otherwise; with no parent the click does nothing.
        RaceEntryDialogFragment parentFragment = (RaceEntryDialogFragment) getParentFragment();

        if (parentFragment != null) {
            parentFragment.handleGoToSummaryForVersusResult();
        }
    }

    @OnClick(R.id.grudgeRaces)
    protected void onGrudgeRacesButtonClicked() {
        // Shows all five rows no matter which race was decisive, then hides the label since
        // nothing is left to reveal.
        for (RacingVersusResultRow row : raceRows) {
            row.setVisibility(View.VISIBLE);
        }
        grudgeRacesLabel.setVisibility(View.GONE);
    }

    @OnClick(R.id.otherAvatarImage)
    protected void onOtherAvatarClicked() {
        // Needs dataSource set and a RaceEntryDialogFragment parent; the parent is not
        // null-checked here, unlike in onSummaryButtonClicked.
        ProfileFragment newFragment = ProfileFragment.newInstance(dataSource.otherCid);

        // Slide up over the race UI
        RaceEntryDialogFragment parentFragment = (RaceEntryDialogFragment) getParentFragment();
        parentFragment.slideUp(newFragment);
    }

    @OnClick(R.id.selfAvatarImage)
    protected void onSelfAvatarClicked() {
        // Same flow as the opponent avatar, but opens the player's own profile from selfCid.
        ProfileFragment newFragment = ProfileFragment.newInstance(dataSource.selfCid);

        // Slide up over the race UI
        RaceEntryDialogFragment parentFragment = (RaceEntryDialogFragment) getParentFragment();
        parentFragment.slideUp(newFragment);
    }

    /**
     * Builds and shows the timeline popup, choosing which of the four actions to offer from the
     * liked, owner and hidden state of the current entry.
     */
    private void doTimelineMenuAction() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Anchored to the header's right button, which onCreateView set to the menu type.
        PopupMenu menu = new PopupMenu(context, headerView.getRightButton());
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.timeline_inspect_race_context_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(this);

        Pair<TimelinePublicEntry, TimelinePublicEntry.Race> inspectPair = null;
        // These defaults apply when no timeline data is available: not owner and not liked, so
        // only Like ends up visible.
        boolean hasLiked = false, isOwnerUser = false, isHidden = false;
        RaceResultsFragment.Delegate delegate = getDelegate();
        if (delegate != null) {
            RaceEntryDialogFragment.RaceEntryTimelineDelegate timelineDelegate = delegate.raceResultRequestsTimelineDelegate();
            if (timelineDelegate != null) {
                inspectPair = timelineDelegate.versusResultViewRequestsTimelineData(dataSource);

                if (inspectPair != null) {
                    hasLiked = inspectPair.second.viewpointHasLiked;
                    isOwnerUser = inspectPair.first.isViewpoint;
                    isHidden = inspectPair.second.isHidden;
                }
            }
        }

        // These four rules leave exactly one of the four items visible: owners get Hide or Show
        // depending on isHidden, everyone else gets Like or Unlike depending on hasLiked.
        menu.getMenu().findItem(R.id.timelineInspectContextHide).setVisible(isOwnerUser && !isHidden);
        menu.getMenu().findItem(R.id.timelineInspectContextShow).setVisible(isOwnerUser && isHidden);
        menu.getMenu().findItem(R.id.timelineInspectContextLike).setVisible(!isOwnerUser && !hasLiked);
        menu.getMenu().findItem(R.id.timelineInspectContextUnlike).setVisible(!isOwnerUser && hasLiked);

        // The popup is shown only if the inflated menu has at least one visible item.
        if (menu.getMenu().hasVisibleItems()) {
            menu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false at any guard tells PopupMenu the click was not handled.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        final RaceResultsFragment.Delegate delegate = getDelegate();
        if (delegate == null) {
            return false;
        }

        RaceEntryDialogFragment.RaceEntryTimelineDelegate timelineDelegate = delegate.raceResultRequestsTimelineDelegate();
        if (timelineDelegate == null) {
            return false;
        }

        // Fetched again at click time rather than reused from when the menu opened, so the action
        // uses the delegate's current pair.
        final Pair<TimelinePublicEntry, TimelinePublicEntry.Race> inspectPair =
                timelineDelegate.versusResultViewRequestsTimelineData(dataSource);
        if (inspectPair == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.timelineInspectContextHide:
            case R.id.timelineInspectContextShow:
                // Hide and Show share one branch; the item id only picks the value of the hidden
                // flag sent for the race id.
                boolean shouldHide = item.getItemId() == R.id.timelineInspectContextHide;

                TimelineService.setRaceHidden(inspectPair.second.id, shouldHide, activity, new NetworkCurator.Callback() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        super.onSuccess(responseObject);

                        // The reply is used only when it has both "success" and "entry"; the
                        // parsed entry replaces the old one for all observers. Inside this
                        // anonymous class, this is the callback, not the fragment.
                        if (responseObject.has("success") && responseObject.has("entry")) {
                            try {
                                TimelinePublicEntry updatedEntry =
                                        TimelinePublicEntry.fromServer(responseObject.getJSONObject("entry"));

                                TimelineDataManager.getInstance().notifyObserversOfReplacementEntry(this, updatedEntry);

                            } catch (JSONException e) {
                                // Parse failures are reported, not rethrown, so observers simply
                                // receive no replacement entry.
                                ChopshopUtils.reportException(e);
                            }
                        }
                    }
                });

                // Returns true as soon as the request is started, before any reply arrives.
                return true;
            case R.id.timelineInspectContextLike:
            case R.id.timelineInspectContextUnlike:
                boolean shouldLike = item.getItemId() == R.id.timelineInspectContextLike;

                // Liking needs both the entry id and the race id and is tagged with the INSPECT
                // like context.
                TimelineService.setLikedEntry(inspectPair.first.id, inspectPair.second.id, shouldLike,
                        TimelineService.LikeContext.INSPECT, activity, new NetworkCurator.Callback() {
                            @Override
                            public void onSuccess(JSONObject responseObject) {
                                super.onSuccess(responseObject);

                                // Only the "success" key is checked; if viewpoint_liked or
                                // like_count is missing, getBoolean or getInt throws and the
                                // exception is reported instead of notifying observers.
                                if (responseObject.has("success")) {
                                    try {
                                        boolean hasLiked = responseObject.getBoolean("viewpoint_liked");
                                        int likeCount = responseObject.getInt("like_count");

                                        // inspectPair is a final local captured by this callback,
                                        // so the ids sent to observers match the ids in the
                                        // request.
                                        TimelineDataManager.getInstance().notifyObserversOfLikeStatusUpdate(
                                            this, inspectPair.first.id, inspectPair.second.id, hasLiked, likeCount);
                                    } catch (JSONException e) {
                                        ChopshopUtils.reportException(e);
                                    }
                                }
                            }
                        });

                return true;
        }

        // Any other menu id falls through as unhandled.
        return false;
    }

    /*
     * Data model
     */
    public static class DataModel implements PersistableState {
        /**
         * Numeric ids and tier are plain ints copied straight to and from JSON.
         */
        public int raceId;
        /**
         * Stored as a Date in milliseconds but serialised as whole seconds under "timestamp".
         */
        public Date eventDate;
        public int tierNo;
        public int selfCid;
        public int otherCid;
        public String selfCharname;
        public String otherCharName;
        public String selfAvatar;
        public String otherAvatar;
        public UUID selfVehicleUuid;
        public String selfVehicleTitle;
        public String selfDrivetrain;
        public String selfTyres;
        public BigDecimal selfAcceleration;
        public BigDecimal selfHandling;
        public BigDecimal selfTopSpeed;
        public UUID otherVehicleUuid;
        public String otherVehicleTitle;
        public String otherDrivetrain;
        public String otherTyres;
        public BigDecimal otherAcceleration;
        public BigDecimal otherHandling;
        public BigDecimal otherTopSpeed;
        /**
         * Starts empty and receiveJsonStore appends to it, so reading JSON twice into the same
         * instance doubles the list.
         */
        public List<RacingVersusResultRow.DataModel> races = new ArrayList<>();
        public boolean isWin;

        /**
         * The exchange block is always written and always required when reading, so these fields
         * must be non-null before getJsonStore runs.
         */
        public UUID exchangedVehicleUuid;
        public String exchangedVehicleName;
        public BigDecimal exchangedVehicleAcceleration;
        public BigDecimal exchangedVehicleSpeed;
        public BigDecimal exchangedVehicleHandling;
        public int exchangedVehicleTier;
        public int exchangedVehicleLastRaceDayId;

        /**
         * Controls whether the xp block is written; receiveJsonStore sets it from whether "xp" is
         * present and non-null.
         */
        public boolean isDisplayingXp;
        public int xpForWins;
        public int xpForDifficulty;
        public int xpForDoubleXp;
        public int xpTotalPost;
        public int xpForNextRank;
        public boolean xpDidRankUp;
        public int repChange;

        public boolean isInShareWindow;

        /**
         * Throws JSONException for any missing required key, and a malformed uuid or number string
         * throws from UUID.fromString or the BigDecimal constructor.
         */
        public static DataModel fromServer(@NonNull JSONObject jsonObject) throws JSONException {
            DataModel dataModel = new DataModel();
            dataModel.receiveJsonStore(jsonObject);
            return dataModel;
        }

        /**
         * Writes the same keys that receiveJsonStore reads. UUIDs and BigDecimals are written via
         * toString, so none may be null, and decimals travel as strings to keep their exact
         * digits.
         */
        @Override
        public JSONObject getJsonStore() throws JSONException {
            JSONObject rootObject = new JSONObject();

            rootObject.put("race_id", raceId);
            // Integer division drops the milliseconds, e.g. 1500999 ms is written as 1500, so a
            // round trip loses sub-second precision.
            rootObject.put("timestamp", eventDate.getTime() / 1000L);
            rootObject.put("tier_no", tierNo);
            rootObject.put("cid_self", selfCid);
            rootObject.put("cid_other", otherCid);
            rootObject.put("charname_self", selfCharname);
            rootObject.put("charname_other", otherCharName);
            rootObject.put("avatar_self", selfAvatar);
            rootObject.put("avatar_other", otherAvatar);

            JSONObject selfVehicleObject = new JSONObject();
            selfVehicleObject.put("uuid", selfVehicleUuid.toString());
            selfVehicleObject.put("name", selfVehicleTitle);
            selfVehicleObject.put("drive_type", selfDrivetrain);
            selfVehicleObject.put("tyre_abbr", selfTyres);
            selfVehicleObject.put("acceleration", selfAcceleration.toString());
            selfVehicleObject.put("handling", selfHandling.toString());
            selfVehicleObject.put("speed", selfTopSpeed.toString());
            rootObject.put("self_vehicle", selfVehicleObject);

            JSONObject otherVehicleObject = new JSONObject();
            otherVehicleObject.put("uuid", otherVehicleUuid.toString());
            otherVehicleObject.put("name", otherVehicleTitle);
            otherVehicleObject.put("drive_type", otherDrivetrain);
            otherVehicleObject.put("tyre_abbr", otherTyres);
            otherVehicleObject.put("acceleration", otherAcceleration.toString());
            otherVehicleObject.put("handling", otherHandling.toString());
            otherVehicleObject.put("speed", otherTopSpeed.toString());
            rootObject.put("other_vehicle", otherVehicleObject);

            JSONArray racesArray = new JSONArray();
            for (RacingVersusResultRow.DataModel race : races) {
                racesArray.put(race.getJsonStore());
            }
            rootObject.put("races", racesArray);
            rootObject.put("is_win", isWin);

            JSONObject exchangeObject = new JSONObject();
            exchangeObject.put("uuid", exchangedVehicleUuid.toString());
            exchangeObject.put("name", exchangedVehicleName);
            exchangeObject.put("acceleration", exchangedVehicleAcceleration.toString());
            exchangeObject.put("handling", exchangedVehicleHandling.toString());
            exchangeObject.put("speed", exchangedVehicleSpeed.toString());
            exchangeObject.put("tier_no", exchangedVehicleTier);
            exchangeObject.put("last_race_day_id", exchangedVehicleLastRaceDayId);
            rootObject.put("exchange", exchangeObject);

            // When XP is not displayed the block is left out entirely, and receiveJsonStore then
            // sets isDisplayingXp to false, so the flag survives a round trip.
            if (isDisplayingXp) {
                JSONObject xpObject = new JSONObject();
                xpObject.put("xp_for_win", xpForWins);
                xpObject.put("xp_for_difficulty", xpForDifficulty);
                xpObject.put("xp_for_dxp", xpForDoubleXp);
                xpObject.put("xp_total", xpTotalPost);
                xpObject.put("xp_next_rank", xpForNextRank);
                xpObject.put("xp_ranked_up", xpDidRankUp);
                rootObject.put("xp", xpObject);
            }

            rootObject.put("rep_change", repChange);
            rootObject.put("in_share_window", isInShareWindow);

            return rootObject;
        }

        /**
         * Each getX call throws JSONException if its key is missing, so every field here except
         * "xp" is required in the input.
         */
        @Override
        public void receiveJsonStore(JSONObject data) throws JSONException {
            raceId = data.getInt("race_id");
            // Seconds back to milliseconds, e.g. 1500 becomes 1500000 ms.
            eventDate = new Date(data.getLong("timestamp") * 1000L);
            tierNo = data.getInt("tier_no");
            selfCid = data.getInt("cid_self");
            otherCid = data.getInt("cid_other");
            selfCharname = data.getString("charname_self");
            otherCharName = data.getString("charname_other");
            selfAvatar = data.getString("avatar_self");
            otherAvatar = data.getString("avatar_other");

            JSONObject selfVehicleObject = data.getJSONObject("self_vehicle");
            selfVehicleUuid = UUID.fromString(selfVehicleObject.getString("uuid"));
            selfVehicleTitle = selfVehicleObject.getString("name");
            selfDrivetrain = selfVehicleObject.getString("drive_type");
            selfTyres = selfVehicleObject.getString("tyre_abbr");
            // Parsing from the string form keeps the scale, so "7.50" stays 7.50 and prints the
            // same way in the stats labels.
            selfAcceleration = new BigDecimal(selfVehicleObject.getString("acceleration"));
            selfHandling = new BigDecimal(selfVehicleObject.getString("handling"));
            selfTopSpeed = new BigDecimal(selfVehicleObject.getString("speed"));

            JSONObject otherVehicleObject = data.getJSONObject("other_vehicle");
            otherVehicleUuid = UUID.fromString(otherVehicleObject.getString("uuid"));
            otherVehicleTitle = otherVehicleObject.getString("name");
            otherDrivetrain = otherVehicleObject.getString("drive_type");
            otherTyres = otherVehicleObject.getString("tyre_abbr");
            otherAcceleration = new BigDecimal(otherVehicleObject.getString("acceleration"));
            otherHandling = new BigDecimal(otherVehicleObject.getString("handling"));
            otherTopSpeed = new BigDecimal(otherVehicleObject.getString("speed"));

            JSONArray racesArray = data.getJSONArray("races");
            // Each race object is parsed by the row's own DataModel and appended in array order,
            // which is the order the rows display in.
            for (int i = 0; i < racesArray.length(); i++) {
                RacingVersusResultRow.DataModel race =
                        RacingVersusResultRow.DataModel.fromServer(racesArray.getJSONObject(i));
                races.add(race);
            }
            isWin = data.getBoolean("is_win");

            JSONObject exchangeObject = data.getJSONObject("exchange");
            exchangedVehicleUuid = UUID.fromString(exchangeObject.getString("uuid"));
            exchangedVehicleName = exchangeObject.getString("name");
            exchangedVehicleAcceleration = new BigDecimal(exchangeObject.getString("acceleration"));
            exchangedVehicleHandling = new BigDecimal(exchangeObject.getString("handling"));
            exchangedVehicleSpeed = new BigDecimal(exchangeObject.getString("speed"));
            exchangedVehicleTier = exchangeObject.getInt("tier_no");
            exchangedVehicleLastRaceDayId = exchangeObject.getInt("last_race_day_id");

            // XP is optional: if it is missing or JSON null, the flag is cleared and the xp ints
            // keep their previous values, which are 0 on a fresh instance.
            if (data.has("xp") && !data.isNull("xp")) {
                JSONObject xpObject = data.getJSONObject("xp");
                xpForWins = xpObject.getInt("xp_for_win");
                xpForDifficulty = xpObject.getInt("xp_for_difficulty");
                xpForDoubleXp = xpObject.getInt("xp_for_dxp");
                xpTotalPost = xpObject.getInt("xp_total");
                xpForNextRank = xpObject.getInt("xp_next_rank");
                xpDidRankUp = xpObject.getBoolean("xp_ranked_up");
                isDisplayingXp = true;
            } else {
                isDisplayingXp = false;
            }

            // Reputation change and the share-window flag are read last and are both required.
            repChange = data.getInt("rep_change");

            isInShareWindow = data.getBoolean("in_share_window");
        }
    }
}
