/*
 * Shows one staff pick read-only. onCreate checks the launching intent's extras, looks the pick up
 * by id in StaffPicksState, then loads its full image into the zoomable PhotoView with Glide and
 * fills the header, date, story, year-or-body-type and player name views. Glide's listener calls
 * onImageLoadResult, which posts the loader and tag container updates to the main thread. A long
 * press on the tag container shows the full date and time in a tooltip, and lifting or cancelling
 * the touch removes it. Tapping the player name returns that player's cid to the caller.
 * getInspectIntent builds the extras that onCreate expects.
 */
package uk.co.peldevik.chopshop.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.sufficientlysecure.htmltextview.HtmlTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.parents.BaseActivity;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.models.StaffPick;
import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.state.StaffPicksState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * A screen that shows a staff pick. It does not allow editing.
 */
public class InspectStaffPickActivity extends BaseActivity {
    private static final String TAG = "CS:InspectStaffPick";

    /**
     * Set once in onCreate and non-null after its checks pass. The tooltip listener and
     * onCharacterNameClicked read it later.
     */
    StaffPick pick;

    @BindView(R.id.inspectCaptureImage)
    protected PhotoView capturedImage;

    @BindView(R.id.inspectCaptureImageFixed)
    protected ImageView capturedImageFixed;

    @BindView(R.id.inspectCaptureHeader)
    protected HeaderView headerView;
    @BindView(R.id.inspectCaptureTagContainer)
    protected LinearLayout tagContainer;
    @BindView(R.id.inspectCaptureBodyTypeIcon)
    protected ImageView bodyTypeIcon;
    @BindView(R.id.inspectCaptureBodyType)
    protected TextView bodyTypeView;
    @BindView(R.id.inspectCaptureTime)
    protected TextView timeView;
    @BindView(R.id.inspectCaptureCharacterName)
    protected TextView characterNameView;
    @BindView(R.id.inspectCaptureCharacterIcon)
    protected ImageView characterIconView;
    @BindView(R.id.inspectCaptureInfoIcon)
    protected TextView infoIconView;
    @BindView(R.id.inspectCaptureInfo)
    protected TextView infoLabelView;
    @BindView(R.id.inspectCaptureDebugGem)
    protected TextView debugGem;
    @BindView(R.id.inspectCaptureDebugSize)
    protected TextView debugSize;
    @BindView(R.id.inspectCaptureLoader)
    protected MaterialProgressBar loaderSpinner;
    @BindView(R.id.inspectCaptureLoaderIcon)
    protected TextView loaderIcon;

    @BindView(R.id.inspectCaptureStoryContainer)
    protected NestedScrollView storyContainer;
    @BindView(R.id.inspectCaptureStoryTextView)
    protected HtmlTextView storyTextView;

    private Unbinder unbinder;
    /**
     * The tooltip shown by a long press, or null when none is showing. The long-click and touch
     * listeners share it, so each can remove the one the other made.
     */
    ViewTooltip.TooltipView tooltipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( uk.co.peldevik.chopshop.R.layout.activity_inspectcapture);
        unbinder = ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Without both extras the pick cannot be found, so the activity closes before any view is
        // filled.
        if (extras == null || !extras.containsKey("activePlayer") || !extras.containsKey("pickId")) {
            finish();
            return;
        }

        // A recreated activity closes at once, so the screen is only built from a fresh launch
        // intent.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        ServerPlayer activePlayer = (ServerPlayer) extras.getSerializable("activePlayer");
        setAuthenticatedPlayer(activePlayer);

        int pickId = extras.getInt("pickId");

        // Reads the in-memory StaffPicksState. A null here means the pick is not loaded, and the
        // screen closes rather than showing empty views.
        pick = StaffPicksState.getInstance().getPick(pickId);

        if (pick == null) {
            finish();
            return;
        }

        // Only the zoomable PhotoView is used here; the fixed ImageView stays hidden.
        capturedImageFixed.setVisibility(View.GONE);
        capturedImage.setVisibility(View.VISIBLE);

        headerView.setLeftButtonListener((View v) -> finish());

        debugGem.setVisibility(View.GONE);

        // Decodes at ARGB_8888 quality and at the image's original size instead of the view's
        // bounds, then fit-centres it in the view with no transition animation.
        RequestOptions opts = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .dontAnimate()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .fitCenter();

        Glide.with(this)
                .asBitmap()
                .load(pick.getFullImagePath(1080))
                .apply(opts)
                .listener(new RequestListener<Bitmap>() {
                    // Returning false lets Glide carry on with its own failure handling for the
                    // target.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        onImageLoadResult(false);

                        return false;
                    }

                    // Returning false lets Glide still set the bitmap into capturedImage.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        onImageLoadResult(true);

                        return false;
                    }
                })
                .into(capturedImage);

        // A pick taken today shows only a short time. Any older pick shows a medium-length date in
        // the default locale.
        DateFormat time = DateUtils.isToday(pick.dateTaken.getTime()) ? DateFormat.getTimeInstance(DateFormat.SHORT) : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        DateFormat timeFull = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        timeView.setText(time.format(pick.dateTaken));
        final DateFormat finalTimeFull = timeFull;
        // Any earlier tooltip is removed before a new one is anchored above timeView. Auto-hide
        // and click-to-hide are off, so only the touch listener below removes it.
        tagContainer.setOnLongClickListener((v) -> {
            if (tooltipView != null) {
                tooltipView.remove();
                tooltipView = null;
            }
            Activity activity = ChopshopUtils.getActivityFromContext(timeView.getContext());

            tooltipView = ViewTooltip
                    .on(activity, timeView)
                    .autoHide(false, 0)
                    .clickToHide(false)
                    .shadow(0, 0)
                    .corner((int) DimensionHelper.dpToPx(this, 5))
                    .color(ContextCompat.getColor(activity, R.color.colorLeaderboardGrey))
                    .position(ViewTooltip.Position.TOP)
                    .text(finalTimeFull.format(pick.dateTaken))
                    .show();

            return true;
        });
        // On finger lift or cancel, an open tooltip is removed and the event is consumed.
        // Returning false for every other event leaves the view's normal long-press detection
        // working.
        tagContainer.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (tooltipView != null) {
                    tooltipView.remove();
                    tooltipView = null;
                    return true;
                }
            }
            return false;
        });

        // storyText must be non-null here. An empty story leaves the story container at its layout
        // visibility.
        if (pick.storyText.length() > 0) {
            Typeface typeface = FontCache.getFont(InspectStaffPickActivity.this,
                    "fonts/Aero Matics Regular.ttf");

            storyTextView.setTypeface(typeface, Typeface.NORMAL);

            // If the HTML fails to render, the error is reported and the container is not made
            // visible, so the screen still opens.
            try {
                storyTextView.setHtml(pick.storyText);
                storyContainer.setVisibility(View.VISIBLE);
            } catch (RuntimeException runtimeException) {
                ChopshopUtils.reportException(runtimeException);
            }
        }

        // Select shown body type. Use the grouped name when the alternative body type is a child of the main one.
        VehicleState vehicleState = VehicleState.getInstance();
        VehicleMake make = vehicleState.getMakeByID(pick.model.makeId);
        VehicleBodyType bodyType =  vehicleState.getBodyTypeByID(pick.model.bodyTypeId);
        VehicleBodyType altBodyType =  vehicleState.getBodyTypeByID(pick.model.altBodyTypeId);
        // bodyType must be non-null. For example, a main type with id 3 and an alternative whose
        // parentBodyTypeId is 3 gives bodyType.getGroupedName(). An alternative with any other
        // parent, or none, gives bodyType.name.
        String bodyTypeString = altBodyType == null ? bodyType.name : altBodyType.parentBodyTypeId == bodyType.id ? bodyType.getGroupedName() : bodyType.name;

        // The spec's short name takes priority. Otherwise make must be non-null to build the
        // make-plus-model title.
        if (pick.spec != null) {
            headerView.setTitle(pick.spec.specShortName);
        } else {
            headerView.setTitle(make.name + " " + pick.model.name);
        }

        Integer yearStart = pick.model.yearStart;
        Integer yearEnd = pick.model.yearEnd;

        // Years are shown in place of the body type. The body type appears only when either year
        // is missing.
        if (yearStart != null && yearEnd != null) {
            // Convert shit like 1973-1979 to 73-79
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - yearStart;

            String yearStartString = null;
            String yearEndString = null;

            // If the years are equal, as in 1990 to 1990, the label shows "1990". If the start
            // year is 100 or more years back, as in 1910 to 1915, it shows only "1910" and the end
            // year is dropped.
            if (age < 100 && !yearEnd.equals(yearStart)) {
                yearStartString = yearStart.toString();
                yearStartString = yearStartString.substring(yearStartString.length() - 2);

                yearEndString = yearEnd.toString();
                yearEndString = yearEndString.substring(yearEndString.length() - 2);
            }

            infoLabelView.setText(yearStartString == null ? yearStart.toString() :
                    String.format("%s-%s", yearStartString, yearEndString));

            // Show years
            infoIconView.setVisibility(View.VISIBLE);
            infoLabelView.setVisibility(View.VISIBLE);

            // Hide bodyType
            bodyTypeIcon.setVisibility(View.GONE);
            bodyTypeView.setVisibility(View.GONE);

        } else {
            // Hide years
            infoIconView.setVisibility(View.GONE);
            infoLabelView.setVisibility(View.GONE);

            // Show bodyType
            bodyTypeIcon.setVisibility(View.VISIBLE);
            bodyTypeView.setVisibility(View.VISIBLE);

            bodyTypeView.setText(bodyTypeString);
        }

        // The name and its icon are shown only for a non-empty name. Otherwise they keep their
        // layout visibility.
        if (pick.playerName != null && pick.playerName.length() > 0) {
            characterNameView.setText(pick.playerName);
            characterNameView.setVisibility(View.VISIBLE);
            characterIconView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called from the Glide listener. Each view is null-checked because unbind in onDestroy may
     * have cleared the fields before the load finishes. On failure the loader icon's text becomes
     * a warning glyph instead of being hidden. The tag container is revealed either way.
     */
    private void onImageLoadResult(boolean success) {
        Runnable onMainThread = () -> {
            // Do all thing to views on main thread only.
            if (loaderSpinner != null) {
                loaderSpinner.setVisibility(View.GONE);
            }

            if (loaderIcon != null) {
                if (success) {
                    loaderIcon.setVisibility(View.GONE);
                } else {
                    loaderIcon.setText("{fa-exclamation-triangle}");
                }
            }


            if (tagContainer != null) {
                tagContainer.setVisibility(View.VISIBLE);
            }
        };

        // Post to the view so the updates run on the main thread.
        if (loaderIcon != null) {
            // If loaderIcon is already cleared, nothing is posted and no view changes.
            loaderIcon.post(onMainThread);
        }

    }

    /**
     * When the activity is destroyed, release the view bindings.
     */
    @Override
    public void onDestroy() {
        // Unbinding sets every bound view field to null, so later callbacks must check them.
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Generate the Intent that is used to initiate this activity.
     *
     * @param activity The current activity. This is supplied so we can get the active player.
     * @param captureID     The ID of the staff pick to inspect.
     * @return An Intent whose extras can be used to set up this activity.
     */
    public static Intent getInspectIntent(final GameActivity activity, final int captureID) {
        // The extra keys must match the ones onCreate reads. The player is read back there with
        // getSerializable.
        final Intent inspectCaptureIntent = new Intent(activity, InspectStaffPickActivity.class);
        inspectCaptureIntent.putExtra("activePlayer", activity.getActivePlayer());
        inspectCaptureIntent.putExtra("pickId", captureID);
        return inspectCaptureIntent;
    }

    @OnClick(R.id.inspectCaptureCharacterName)
    protected void onCharacterNameClicked() {

        // A cid of 0 means no linked player, so the tap does nothing. Otherwise the caller
        // receives the cid under "viewProfileCid" and this screen closes.
        if (pick.playerCid != 0) {
            Intent intent = new Intent();
            intent.putExtra("viewProfileCid", pick.playerCid);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
