/*
 * Shows one capture and carries out the player's chosen action on it. onCreate reads the item from
 * the intent extras and swaps in GarageState's live instance when there is one. It starts a
 * two-stage image load, registers the screen as that item's holder and draws it once. render()
 * derives every view from the item's current state and runs again whenever GarageState reports the
 * item invalidated; if the item is destroyed, the screen closes. Each action marks the item busy,
 * starts the service request and finishes at once with a result. The request's callback later
 * returns the item to IDLE, even after this screen is gone.
 */
package uk.co.peldevik.chopshop.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.parents.BaseActivity;
import uk.co.peldevik.chopshop.fragments.captures.ChangeVehicleSpecDialogFragment;
import uk.co.peldevik.chopshop.fragments.captures.UpgradeVehicleFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.ActionState;
import uk.co.peldevik.chopshop.models.CaptureState;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.GarageItemSpec;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.network.CaptureService;
import uk.co.peldevik.chopshop.network.GarageService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.VehicleService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.DoubleEuroButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * A screen that shows one of the player's captures: a garage item or an upload-queue item. The
 * action button sells a priced car, removes an unpriced one, dismisses a hidden one or takes an
 * item off the upload queue. Priced cars with a spec show the racing pane, from which the spec and
 * upgrades can be changed. The header menu shares a fresh priced car to the timeline, asks for a
 * recheck of a recent hidden one or asks for a priced car's racing spec. The caller gets
 * RESULT_OK with "garageID" and one item extra naming what happened (noActionItem when the screen
 * is simply closed).
 */
public class InspectCaptureActivity extends BaseActivity implements GarageState.GarageItemHolder {

    /**
     * The single model instance the screen draws and acts on. Every later read, action-state
     * change and result extra goes through it.
     */
    private GarageItem item;

    @BindView(R.id.inspectCaptureImage)
    protected PhotoView capturedImage;
    @BindView(R.id.inspectCaptureImageFixed)
    protected ImageView capturedImageFixed;
    @BindView(R.id.inspectCaptureHeader)
    protected HeaderView headerView;
    @BindView(R.id.inspectCaptureMessage)
    protected TextView messageView;
    @BindView(R.id.inspectCaptureMessageAdditional)
    protected TextView messageViewAdditional;
    @BindView(R.id.inspectCaptureInfoIcon)
    protected TextView infoIcon;
    @BindView(R.id.inspectCaptureInfo)
    protected TextView infoLabel;
    @BindView(R.id.inspectCaptureTagContainer)
    protected LinearLayout tagContainer;
    @BindView(R.id.inspectCaptureBodyType)
    protected TextView bodyTypeView;
    @BindView(R.id.inspectCaptureTime)
    protected TextView timeView;
    @BindView(R.id.inspectCaptureButton)
    protected Button actionButton;
    @BindView(R.id.inspectCaptureDebugGem)
    protected TextView debugGem;
    @BindView(R.id.inspectCaptureDebugSize)
    protected TextView debugSize;
    @BindView(R.id.inspectCaptureLoader)
    protected MaterialProgressBar loaderSpinner;
    @BindView(R.id.inspectCaptureLoaderIcon)
    protected TextView loaderIcon;
    @BindView(R.id.inspectCaptureSimpleView)
    protected View simpleInfoPane;
    @BindView(R.id.inspectCaptureRacingView)
    protected View racingInfoPane;
    @BindView(R.id.inspectCaptureProcessContainer)
    protected ConstraintLayout pricingProgressContainer;
    @BindView(R.id.inspectCaptureProcessBarView)
    protected View pricingProgressBarView;
    @BindView(R.id.racingActionButtons)
    protected ViewGroup racingActionButtons;
    @BindView(R.id.inspectCaptureRacingSellButton)
    protected DoubleEuroButton racingSellButton;
    @BindView(R.id.inspectCaptureRacingSpecButton)
    protected DoubleEuroButton racingSpecButton;
    @BindView(R.id.inspectCaptureRacingUpgradeButton)
    protected DoubleEuroButton racingUpgradeButton;
    @BindView(R.id.racingSellLoadingOverlay)
    protected ViewGroup racingSellLoadingOverlay;
    @BindView(R.id.labelEngine)
    protected EuroTextView racingInfoEngineTag;
    @BindView(R.id.labelPower)
    protected EuroTextView racingInfoEnginePower;
    @BindView(R.id.labelTorque)
    protected EuroTextView racingInfoEngineTorque;
    @BindView(R.id.labelDrivetrain)
    protected EuroTextView racingInfoDriveType;
    @BindView(R.id.labelWeight)
    protected EuroTextView racingInfoWeight;
    @BindView(R.id.labelUpgrades)
    protected EuroTextView racingInfoUpgradePerf;
    @BindView(R.id.labelAcceleration)
    protected EuroTextView racingInfoAcceleration;
    @BindView(R.id.labelHandling)
    protected EuroTextView racingInfoHandling;
    @BindView(R.id.labelSpeed)
    protected EuroTextView racingInfoSpeed;
    @BindView(R.id.inspectCaptureRacingMessage)
    protected TextView racingMessageView;

    /**
     * Released in onDestroy. Unbinding clears the bound view fields, which is why late callbacks
     * test a bound view for null before touching the layout.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspectcapture);
        // Binding must come before any bound view is used below.
        unbinder = ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // The item travels in the extras, so a recreated screen can show it again.
        if (extras == null || extras.getSerializable("garageItem") == null) {
            finish();
            return;
        }

        // The player that getInspectIntent put in the extras.
        setAuthenticatedPlayer((ServerPlayer) extras.getSerializable("activePlayer"));

        // The instance held in GarageState is used when there is one, so action states set here
        // show in the garage lists. Upload-queue items are not held there.
        GarageItem passed = (GarageItem) extras.getSerializable("garageItem");
        // Null when GarageState does not hold this uuid, as for upload-queue items; the
        // deserialized copy is then used.
        GarageItem held = GarageState.getInstance().getItem(passed.getUuid());
        item = held != null ? held : passed;

        // Resets the initial visibilities: the zoomable PhotoView is shown rather than the fixed
        // image, and the debug labels are hidden. The sell overlay stays hidden until a
        // sale-confirmation request starts.
        capturedImageFixed.setVisibility(View.GONE);
        capturedImage.setVisibility(View.VISIBLE);
        debugGem.setVisibility(View.GONE);
        debugSize.setVisibility(View.GONE);
        racingSellLoadingOverlay.setVisibility(View.GONE);

        headerView.setLeftButtonListener(v -> onBackPressed());
        headerView.setRightButtonListener(this::showMenu);

        // The item first resolves a media file at ORIGINAL scale, then Glide decodes that file.
        // The item's callback may come off the main thread, so the work is moved onto it.
        item.getImageAsync(this, ImageProvider.MediaScale.ORIGINAL, image -> runOnUiThread(() -> {
            // Null once the views are unbound, meaning the screen closed before the image arrived.
            if (capturedImage == null) {
                return;
            }

            // With no media the spinner stops and the loader icon turns into a warning.
            if (image == null) {
                onImageLoadResult(false);
                return;
            }

            // Glide decodes at full colour depth and at the file's own size rather than the view's
            // size, so zooming in the PhotoView shows real detail. fitCenter keeps the whole
            // picture visible at first.
            RequestOptions opts = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .dontAnimate()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .fitCenter();

            Glide.with(this)
                    .asBitmap()
                    .load(new File(image.mediaPath))
                    .apply(opts)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            onImageLoadResult(false);
                            // Returning false lets Glide carry on with its normal handling of the
                            // failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            onImageLoadResult(true);
                            // Returning false lets Glide put the bitmap into the PhotoView as
                            // usual.
                            return false;
                        }
                    })
                    .into(capturedImage);
        }));

        // Registration uses the resolved item's uuid so invalidations reach onModelInvalidated;
        // onDestroy unregisters with the same uuid.
        GarageState.getInstance().registerHolder(item.getUuid(), this);
        render();
    }

    /**
     * Runs on create and after every invalidation, so it sets every visibility and text each time
     * instead of only toggling changes.
     */
    private void render() {
        CaptureState state = item.getCaptureState();
        GarageItemSpec spec = item.getSpec();
        // A priced car without a spec still gets the simple pane, plus the header menu entry for
        // requesting a spec.
        boolean isRacing = state == CaptureState.CAPTURED_PRICED && spec != null;
        // An empty string when the item has no value yet, so the format strings below still get an
        // argument.
        String value = item.getValue() != null ? ChopshopUtils.number_format(item.getValue().longValue()) : "";

        VehicleMake make = item.getMake();
        String makeName = make != null ? make.name : "";
        // For example, make "X" and model "Y" give "X Y", and a missing model gives just "X".
        headerView.setTitle(isRacing ? spec.specShortName : item.getModelName() != null ? makeName + " " + item.getModelName() : makeName);

        // Model years when known, otherwise the body type.
        Integer yearStart = item.getModelYearStart();
        Integer yearEnd = item.getModelYearEnd();
        VehicleBodyType bodyType = VehicleState.getInstance().getBodyTypeByID(item.getBodyTypeId());
        infoIcon.setVisibility(yearStart != null ? View.VISIBLE : View.GONE);
        infoLabel.setVisibility(yearStart != null ? View.VISIBLE : View.GONE);
        bodyTypeView.setVisibility(yearStart == null && bodyType != null ? View.VISIBLE : View.GONE);
        if (yearStart != null) {
            // For example, 2004 to 2009 shows "2004-2009", while 2004 to 2004 or an open end shows
            // "2004".
            infoLabel.setText(yearEnd == null || yearEnd.equals(yearStart) ? yearStart.toString() : yearStart + "-" + yearEnd);
        } else if (bodyType != null) {
            bodyTypeView.setText(bodyType.name);
        }

        // Today's captures show only a short time; older ones show a medium date in the default
        // locale.
        DateFormat time = DateUtils.isToday(item.getDate().getTime()) ? DateFormat.getTimeInstance(DateFormat.SHORT) : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        timeView.setText(time.format(item.getDate()));

        simpleInfoPane.setVisibility(isRacing ? View.GONE : View.VISIBLE);
        racingInfoPane.setVisibility(isRacing ? View.VISIBLE : View.GONE);
        // The racing pane has its own sell button, bound to the same click handler, so the plain
        // action button is hidden there.
        actionButton.setVisibility(isRacing ? View.GONE : View.VISIBLE);
        // Hidden by default on each pass; only the unpriced case with a process state shows it
        // again.
        pricingProgressContainer.setVisibility(View.GONE);
        String additional = null;

        // States other than the four named, the upload-queue states, fall to default and offer
        // cancelling the upload.
        switch (state) {
            case CAPTURED_PRICED:
                messageView.setText(getString(R.string.inspect_message_priced, value));
                actionButton.setText(getString(R.string.inspect_action_sell, value));
                break;
            case CAPTURED_UNPRICED:
                messageView.setText(R.string.inspect_message_unpriced);
                actionButton.setText(R.string.inspect_action_remove);
                // The delegated reason is shown as extra text only when the item is delegated.
                additional = item.isDelegated() ? item.getDelegatedReason() : null;

                if (item.getProcessState() != null) {
                    pricingProgressContainer.setVisibility(View.VISIBLE);
                    pricingProgressBarView.setBackgroundColor(item.getProcessState().getColourInt());
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) pricingProgressBarView.getLayoutParams();
                    // ConstraintLayout reads this as a fraction of the container's width, so 0.5
                    // fills half the track. setLayoutParams applies the change.
                    lp.matchConstraintPercentWidth = item.getProcessState().getProgressPercentage();
                    pricingProgressBarView.setLayoutParams(lp);
                }
                break;
            case CAPTURED_HIDDEN:
                messageView.setText(R.string.inspect_message_hidden);
                actionButton.setText(R.string.inspect_action_dismiss);
                additional = item.getHiddenReason();
                break;
            case UNRECOVERABLE_ERROR:
                messageView.setText(R.string.inspect_message_failed);
                actionButton.setText(R.string.inspect_action_dismiss);
                break;
            default:
                messageView.setText(R.string.inspect_message_queued);
                actionButton.setText(R.string.inspect_action_cancel_upload);
                break;
        }

        // Uses the same three tests that showMenu uses for its entry visibility, so the menu
        // button appears only when at least one entry would show.
        headerView.setRightButton(mayRequestRecheck() || item.mayShareToTimeline() || mayRequestSpec() ? HeaderView.ButtonType.MENU : HeaderView.ButtonType.NONE);

        // Null or empty extra text hides the line; setText(null) also clears text left by an
        // earlier pass.
        messageViewAdditional.setVisibility(additional != null && !additional.isEmpty() ? View.VISIBLE : View.GONE);
        messageViewAdditional.setText(additional);

        if (isRacing) {
            racingInfoEngineTag.setText(spec.engineTag);
            racingInfoEnginePower.setText(spec.enginePower);
            racingInfoEngineTorque.setText(spec.engineTorque);
            racingInfoDriveType.setText(spec.driveType);
            racingInfoWeight.setText(spec.weight);
            racingInfoUpgradePerf.setText(spec.upgradePerformance);
            racingInfoAcceleration.setText(spec.getAccelerationStat().toString());
            racingInfoHandling.setText(spec.getHandlingStat().toString());
            racingInfoSpeed.setText(spec.getSpeedStat().toString());
            // The spec tier is inserted into the racing message string.
            racingMessageView.setText(getString(R.string.inspect_capture_racing_tier, spec.specTier));
        }
    }

    /**
     * Runs on success and on failure. On failure the loader icon becomes a warning instead of
     * hiding.
     */
    private void onImageLoadResult(boolean success) {
        // Glide's listener may call this off the main thread. The null check covers a screen
        // already unbound.
        runOnUiThread(() -> {
            if (loaderSpinner == null) {
                return;
            }

            loaderSpinner.setVisibility(View.GONE);
            if (success) {
                loaderIcon.setVisibility(View.GONE);
            } else {
                loaderIcon.setText("{fa-exclamation-triangle}");
            }
            // The tags are revealed once loading settles, whether it succeeded or not.
            tagContainer.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Both the simple action button and the racing sell button land here. The switch uses the
     * state at click time, which may have changed since the screen opened.
     */
    @OnClick({R.id.inspectCaptureButton, R.id.inspectCaptureRacingSellButton})
    protected void onActionButtonClicked() {
        switch (item.getCaptureState()) {
            case CAPTURED_PRICED:
                confirmSell();
                break;
            case CAPTURED_UNPRICED:
                new MaterialDialog.Builder(this)
                        .title(R.string.inspect_remove_title)
                        .content(R.string.inspect_remove_content)
                        .positiveText(R.string.inspect_remove_positive)
                        .negativeText(R.string.inspect_remove_negative)
                        .onPositive((dialog, which) -> {
                            // The busy state is set and invalidated before the request so the
                            // garage lists show it at once. idleWhenDone resets it when the
                            // request ends.
                            item.setActionState(ActionState.REMOVING).invalidate();
                            GarageService.removeItems(item.getGarageID(), Collections.singletonList(item), this, idleWhenDone(item));
                            // The screen closes without waiting for the server; the result extra
                            // tells the caller what was started.
                            finishWithResult("removeUnpricedItem");
                        })
                        .show();
                break;
            case CAPTURED_HIDDEN:
                // Hidden items are dismissed without a confirmation dialog.
                item.setActionState(ActionState.REMOVING).invalidate();
                GarageService.dismissItems(item.getGarageID(), Collections.singletonList(item), this, idleWhenDone(item));
                finishWithResult("dismissHiddenItem");
                break;
            case UNRECOVERABLE_ERROR:
                // The caller takes upload-queue items off the queue itself.
                finishWithResult("dismissQueueItem");
                break;
            default:
                // Queued items are also removed by the caller, under a different result key.
                finishWithResult("removeQueueItem");
                break;
        }
    }

    /**
     * Refuses with the same reasons as selling from a garage, then asks for confirmation, warning
     * when the car is on the wanted list.
     */
    private void confirmSell() {
        // Zero means no refusal, since it is never a valid resource id. The first matching reason
        // wins, in this order: exchange won today, exchange lost today, locked, unclaimed reward,
        // in paddock, pending credit refund.
        int refusal = 0;
        if (item.isVersusExchangedGained(RaceDay.Name.TODAY)) refusal = R.string.garage_sell_exchanged_won;
        else if (item.isVersusExchangedLost(RaceDay.Name.TODAY)) refusal = R.string.garage_sell_exchanged_lost;
        else if (item.isLocked()) refusal = R.string.garage_sell_locked;
        else if (item.isUnclaimedReward()) refusal = R.string.garage_sell_unclaimed;
        else if (item.isInPaddock()) refusal = R.string.garage_sell_paddock;
        else if (item.getRefundMarketOfferCreditValue() > 0) refusal = R.string.garage_sell_credit_refund;

        if (refusal != 0) {
            ChopshopUtils.makeToast(this, refusal, Toast.LENGTH_SHORT);
            return;
        }

        // The dialog text then comes from the server's "message". If the request fails or returns
        // no message, the overlay hides and no dialog is shown.
        if (item.requiresSaleConfirmation()) {
            // The server says what selling this car involves (e.g. its upgrades) before it is sold.
            racingSellLoadingOverlay.setVisibility(View.VISIBLE);
            GarageService.confirmSellItems(item, this, new NetworkCurator.Callback() {
                @Override
                public void onDone(boolean successful, int responseCode, JSONObject data) {
                    super.onDone(successful, responseCode, data);
                    runOnUiThread(() -> {
                        // The screen may have been closed and unbound while the request was
                        // running.
                        if (racingSellLoadingOverlay == null) {
                            return;
                        }
                        racingSellLoadingOverlay.setVisibility(View.GONE);
                        if (successful && data.has("message")) {
                            showSellDialog(data.optString("message"));
                        }
                    });
                }
            });
            return;
        }

        // On the wanted list, the warning replaces the price text in the dialog.
        boolean isWanted = GarageState.getInstance().captureIdIsOnWantedList(item.getCaptureID());
        String value = ChopshopUtils.number_format(item.getValue().longValue());
        showSellDialog(isWanted ? getString(R.string.garage_sell_wanted_item_text) : getString(R.string.inspect_sell_content, value));
    }

    /**
     * Shared by both sell paths. Confirming marks the item SELLING, starts the sale and closes
     * with "sellPricedItem".
     */
    private void showSellDialog(String content) {
        new MaterialDialog.Builder(this)
                .title(R.string.garage_sell_item_title)
                .content(content)
                .positiveText(R.string.garage_sell_item_positive)
                .negativeText(R.string.garage_sell_item_negative)
                .onPositive((dialog, which) -> {
                    item.setActionState(ActionState.SELLING).invalidate();
                    GarageService.sellItems(item.getGarageID(), Collections.singletonList(item), this, idleWhenDone(item));
                    finishWithResult("sellPricedItem");
                })
                .show();
    }

    /**
     * The item shows its action state until the request ends either way, as in the garage's
     * collective modes.
     */
    private static NetworkCurator.Callback idleWhenDone(final GarageItem target) {
        // A new callback is made for each request and holds only the item. Being static, it keeps
        // no reference to this activity, which may be finished before the request ends.
        return new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean successful, int responseCode, JSONObject data) {
                super.onDone(successful, responseCode, data);
                // Runs whether or not the request succeeded, so the item never stays stuck busy.
                target.setActionState(ActionState.IDLE).invalidate();
            }
        };
    }

    /**
     * A recheck is allowed only for hidden captures not yet rechecked and taken after the cutoff
     * date.
     */
    private boolean mayRequestRecheck() {
        return item.getCaptureState() == CaptureState.CAPTURED_HIDDEN && !item.hasRequestedRecheck()
                && item.getDate().after(GarageItem.getRecheckDateCutoff());
    }

    /**
     * Once the spec arrives and render runs again, isRacing becomes true and this returns false.
     */
    private boolean mayRequestSpec() {
        return item.getCaptureState() == CaptureState.CAPTURED_PRICED && item.getSpec() == null;
    }

    private void showMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.inspect_capture_context_menu, menu.getMenu());
        // Each entry uses the same test as the header button, so hidden entries cannot be picked.
        menu.getMenu().findItem(R.id.inspectContextShare).setVisible(item.mayShareToTimeline());
        menu.getMenu().findItem(R.id.inspectContextRecheck).setVisible(mayRequestRecheck());
        menu.getMenu().findItem(R.id.inspectContextSpec).setVisible(mayRequestSpec());
        menu.setOnMenuItemClickListener(entry -> {
            if (entry.getItemId() == R.id.inspectContextShare) {
                // The toast appears right after the request is sent, without waiting for its
                // outcome.
                CaptureService.shareToTimeline(item.getUuid(), this);
                ChopshopUtils.makeToast(this, R.string.inspect_shared, Toast.LENGTH_SHORT);
            } else if (entry.getItemId() == R.id.inspectContextRecheck) {
                // The input does not allow empty text, so the recheck request is sent only with a
                // reason typed in, when the positive button is pressed.
                new MaterialDialog.Builder(this)
                        .title(R.string.inspect_recheck_title)
                        .positiveText(R.string.inspect_recheck_positive)
                        .negativeText(R.string.inspect_recheck_negative)
                        .input(getString(R.string.inspect_recheck_hint), "", false,
                                (dialog, input) -> CaptureService.requestRecheck(item.getUuid(), input.toString(), this))
                        .show();
            } else {
                // The spec arrives with the garages state, which redraws this screen.
                VehicleService.requestRacingSpec(item.getUuid(), this, null);
            }
            // Returning true marks the click as handled.
            return true;
        });
        menu.show();
    }

    @OnClick(R.id.inspectCaptureRacingSpecButton)
    protected void onChangeSpecButtonClicked() {
        // The dialog gets only the uuid; the fragment tag names it in the fragment manager.
        ChangeVehicleSpecDialogFragment.newInstance(item.getUuid()).show(getSupportFragmentManager(), "change_vehicle_spec");
    }

    @OnClick(R.id.inspectCaptureRacingUpgradeButton)
    protected void onUpgradeVehicleButtonClicked() {
        // Unlike the spec dialog, this one is given the item itself.
        UpgradeVehicleFragment.newInstance(item).show(getSupportFragmentManager(), "upgrade_vehicle");
    }

    /**
     * Every way out of the screen passes through here. The caller always gets RESULT_OK with the
     * garage ID and exactly one action key mapped to the item's uuid.
     */
    private void finishWithResult(String itemExtra) {
        Intent intent = new Intent();
        intent.putExtra("garageID", item.getGarageID());
        intent.putExtra(itemExtra, item.getUuid());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with "noActionItem" rather than a cancelled result.
        finishWithResult("noActionItem");
    }

    @Override
    public void onModelInvalidated() {
        runOnUiThread(() -> {
            if (headerView != null) {
                render();
            }
        });
    }

    @Override
    public void onModelDestroyed() {
        // The item is gone from GarageState, so the screen closes with no action.
        runOnUiThread(() -> finishWithResult("noActionItem"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The item is null when onCreate finished early for missing extras, so there is nothing to
        // unregister.
        if (item != null) {
            GarageState.getInstance().unregisterHolder(item.getUuid(), this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Generate the Intent that is used to initiate this activity.
     *
     * @param activity The current activity, for the active player.
     * @param item     The capture to inspect; the item itself travels in the extras, since
     *                 upload-queue items are not held in GarageState.
     */
    public static Intent getInspectIntent(final GameActivity activity, final GarageItem item) {
        final Intent intent = new Intent(activity, InspectCaptureActivity.class);
        intent.putExtra("activePlayer", activity.getActivePlayer());
        // The GarageItem itself is serialized into the extras, and onCreate finishes at once
        // without it.
        intent.putExtra("garageItem", item);
        return intent;
    }
}
