package uk.co.peldevik.chopshop.fragments.garage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.Date;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.DailyTask;
import uk.co.peldevik.chopshop.network.DailyTasksService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.VehicleState;

/**
 * Full-screen modal for one daily task. While its view exists it is registered with
 * DailyTaskState, so task changes redraw progress, the claim button and the note; the countdown
 * runs on its own.
 */
public class DailyTaskDialogFragment extends DialogFragment implements DailyTaskState.DailyTasksHolder {

    @BindView(R.id.dailyTaskModalBlurLayer)
    BlurView blurView;
    @BindView(R.id.dailyTaskModalContent)
    LinearLayout contentView;
    @BindView(R.id.dailyTaskModalTitleText)
    TextView titleTextView;
    @BindView(R.id.dailyTaskModalObjectiveText)
    TextView objectiveTextView;
    @BindView(R.id.dailyTaskModalTimerText)
    TextView timerTextView;
    @BindView(R.id.dailyTaskModalRewardText)
    TextView rewardTextView;
    @BindView(R.id.dailyTaskModalObjectiveContainer)
    LinearLayout objectiveContainer;
    @BindView(R.id.dailyTaskModalPipContainer)
    LinearLayout pipContainer;
    @BindView(R.id.dailyTaskModalRewardThumbnail)
    ImageView rewardThumbnail;
    @BindView(R.id.dailyTaskModalClaimButton)
    Button claimButton;
    @BindView(R.id.dailyTaskModalBottomNote)
    TextView bottomNote;

    Unbinder unbinder;

    /**
     * Read from the arguments in onCreate, which runs before onCreateView looks the task up. Stays
     * 0 when no arguments were supplied.
     */
    private int taskId;

    /**
     * Only created when the task had not expired when the view was built; cancelled in
     * onDestroyView.
     */
    private CountDownTimer countDownTimer;

    /**
     * @param taskId The id of the task to display
     * @return A new modal instance
     */
    public static DailyTaskDialogFragment newInstance(int taskId) {
        DailyTaskDialogFragment fragment = new DailyTaskDialogFragment();

        // attach the task id
        Bundle arguments = new Bundle();
        // Key must match the one read back in onCreate.
        arguments.putInt("taskId", taskId);
        fragment.setArguments(arguments);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_daily_task, container);
        Activity activity = getActivity();

        unbinder = ButterKnife.bind(this, view);

        // get the task to display, make sure to the latest up-to-date info
        DailyTask task = DailyTaskState.getInstance().getTaskById(taskId);

        // the task may be missing from the state; close the dialog instead of showing it
        if (task == null) {
            dismiss();
            return view;
        }

        // set up a blurry layer
        if (Build.VERSION.SDK_INT >= 17) { // RenderScript requires api version 17+
            ViewGroup rootContentView = (ViewGroup) activity.getWindow().getDecorView();
            // Blurs the activity's decor view, so the screen behind the dialog shows through
            // blurred.
            blurView.setupWith(rootContentView)
                    .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                    .setBlurRadius(8)
                    .setHasFixedTransformationMatrix(true);
        } else {
            // fall back to a solid color
            blurView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.storeBackground));
        }

        // set basic text fields
        titleTextView.setText(task.definitionTitle);
        objectiveTextView.setText(task.objectiveText);

        // setup tick timer
        Date now = new Date();
        // The countdown length is taken once from the current clock; later clock changes do not
        // shift it.
        Date expiry = task.expiryDate;

        if (expiry.after(now)) {
            // Ticks every second, though the text only changes at minute steps (see
            // renderTaskRemainingTime).
            countDownTimer = new CountDownTimer(expiry.getTime() - now.getTime(), 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    renderTaskRemainingTime(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // one final tick is needed here, otherwise we will only reach "1[sec]" remaining
                    renderTaskRemainingTime(0L);
                }
            };

            countDownTimer.start();
        } else {
            // if it's already expired just reflect that state
            renderTaskRemainingTime(0L);
        }

        // reward image/text
        if (task.rewardType == DailyTask.RewardType.CAPTURE) {
            // The 51dp thumbnail width is converted to pixels and passed so the path can ask for a
            // suitably sized image.
            int captureMaxWidth = (int) DimensionHelper.dpToPx(activity, 51);
            String captureImagePath = task.getImagePath(captureMaxWidth);

            Glide.with(activity).load(captureImagePath).into(rewardThumbnail);
            rewardTextView.setText(R.string.daily_task_reward_capture);
        } else {
            int rewardImageResource = task.getImageResourceId(false);

            Glide.with(activity).load(rewardImageResource).into(rewardThumbnail);
            rewardTextView.setText(R.string.daily_task_reward_part);
        }

        // render the properties that could change during display
        renderTransientUi(task);

        // register for further changes (like task state) from the sate
        DailyTaskState.getInstance().registerHolder(this);

        return view;
    }

    /**
     * Render fields that could change during display.
     */
    protected void renderTransientUi(DailyTask task) {

        // getActivity() is null once detached, and the update is then dropped. runOnUiThread lets
        // callers on any thread use this.
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(() -> {
                // render task progression
                renderTaskProgress(task);

                // active claim button of the task is done
                if (claimButton != null) {
                    // Claim is enabled only for a completed task not yet rewarded. The null checks
                    // cover callbacks arriving after unbind.
                    if (task.completed && !task.rewarded) {
                        claimButton.setEnabled(true);
                    } else {
                        claimButton.setEnabled(false);
                    }
                }

                if (bottomNote != null) {
                    // display bottom note based on task id
                    if (DailyTaskState.getInstance().taskIdIsDelayedTask(task.id)) {
                        bottomNote.setText(getString(R.string.daily_task_delayed_note));
                        bottomNote.setVisibility(View.VISIBLE);
                    } else {
                        bottomNote.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Try to render the visual representation of task progress
     */
    protected void renderTaskProgress(DailyTask task) {

        Context context = getContext();

        // Quietly skips when detached, when given no task, or after the views are unbound.
        if (context == null || task == null || pipContainer == null) {
            return;
        }

        // run on the pip container's message queue; the views may have been unbound by then
        pipContainer.post(() -> {
            if (pipContainer == null) {
                return;
            }

            // Views are built only once, on the first call with an empty pip container. Later
            // calls only switch pip images, so a later change of requirementQuantity does not
            // rebuild them.
            if (pipContainer.getChildCount() == 0) {
                // set up based on the task configuration
                LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                LinearLayout.LayoutParams objectivesParams = (LinearLayout.LayoutParams) objectiveContainer.getLayoutParams();

                // A banner name selects the taller panel (328dp, with 66dp for objectives) showing
                // one banner image. Without one, the panel is 305dp with 44dp objectives and one
                // icon per requirement.
                boolean hasBanner = task.getBannerName() != null;
                // One LayoutParams instance is shared by every pip added below, so changing it
                // affects all of them.
                LinearLayout.LayoutParams childrenViewParams;

                if (hasBanner) {
                    int marginPx = (int) DimensionHelper.dpToPx(context, 10);

                    childrenViewParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    childrenViewParams.setMargins(marginPx, 0, marginPx, 0);

                    // adjust container size to be bigger with space for the banner image
                    containerParams.height = (int) DimensionHelper.dpToPx(context, 328);
                    objectivesParams.height = (int) DimensionHelper.dpToPx(context, 66);

                } else {
                    // Weight sum equals the pip count and each pip has weight 1 and width 0. For
                    // example, 4 pips each take a quarter of the row.
                    pipContainer.setWeightSum(task.requirementQuantity);

                    // we want the views to be spaced evenly
                    childrenViewParams = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    childrenViewParams.weight = 1;

                    // reduce container size
                    containerParams.height = (int) DimensionHelper.dpToPx(context, 305);
                    objectivesParams.height = (int) DimensionHelper.dpToPx(context, 44);
                }

                // apply container size changes
                contentView.setLayoutParams(containerParams);

                // add all the pips
                for (int i = 0; i < task.requirementQuantity; i++) {
                    ImageView pipView = new ImageView(context);
                    pipView.setScaleType(ImageView.ScaleType.CENTER);
                    pipView.setLayoutParams(childrenViewParams);

                    pipContainer.addView(pipView);
                }

                // add objective points
                Resources resources = getResources();

                if (hasBanner) {
                    // Use the banner image
                    ImageView bannerView = new ImageView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    bannerView.setLayoutParams(layoutParams);
                    bannerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    // load the image item name
                    int bannerImageId = resources.getIdentifier(
                            "task_banner_" + task.getBannerName(),
                            "drawable",
                            context.getPackageName()
                    );

                    // getIdentifier returns 0 when no drawable named task_banner_<name> is
                    // bundled; the image is then fetched from getBannerPath.
                    if (bannerImageId != 0) {
                        // local file exists, just use that directly
                        bannerView.setImageResource(bannerImageId);
                    } else {
                        // network download path
                        String bannerImagePath = task.getBannerPath();

                        Glide.with(context).load(bannerImagePath).into(bannerView);
                    }

                    objectiveContainer.addView(bannerView);
                } else {
                    objectiveContainer.setWeightSum(task.requirementQuantity);
                    // Stays 0 for requirement types other than MAKE and BODYTYPE, which leads to
                    // the default icon below.
                    int iconImageId = 0;

                    // determine the identifier of the image to use for the requirement
                    switch (task.requirementType) {
                        case MAKE:
                            iconImageId = resources.getIdentifier(
                                    "make_small_" + VehicleState.getInstance().getMakeByID(task.requirementParameter).getTransformedName(),
                                    "drawable",
                                    context.getPackageName()
                            );

                            break;

                        case BODYTYPE:
                            iconImageId = resources.getIdentifier(
                                    "body_" + VehicleState.getInstance().getBodyTypeByID(task.requirementParameter).getTransformedName(),
                                    "drawable",
                                    context.getPackageName()
                            );

                            break;
                    }

                    // getIdentifier also gives 0 when the make or body drawable name is not
                    // bundled.
                    if (iconImageId == 0) {
                        // use a default icon
                        iconImageId = R.drawable.make_small_default;
                    }

                    int marginPx = (int) DimensionHelper.dpToPx(context, 10);

                    childrenViewParams = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    childrenViewParams.weight = 1;
                    // Half of 10dp on each side, so neighbouring icons end up 10dp apart.
                    childrenViewParams.setMargins(marginPx / 2, 0, marginPx / 2, 0);

                    // add all the objective icons
                    for (int i = 0; i < task.requirementQuantity; i++) {
                        ImageView iconView = new ImageView(context);
                        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        iconView.setLayoutParams(childrenViewParams);

                        iconView.setImageResource(iconImageId);

                        objectiveContainer.addView(iconView);
                    }
                }
            }

            // always re-adjust the on/off images of pip images
            for (int i = 0; i < pipContainer.getChildCount(); i++) {
                // Pips below completedQuantity are on. For example, 5 pips with 2 completed gives
                // two on and three off; a completed count above the pip count lights them all.
                ImageView pipView = (ImageView) pipContainer.getChildAt(i);
                int imageId = i < task.completedQuantity ? R.drawable.daily_task_modal_pip_on
                        : R.drawable.daily_task_modal_pip_off;

                pipView.setImageResource(imageId);
            }
        });
    }

    /**
     * Format and apply remaining task time to display.
     */
    protected void renderTaskRemainingTime(long millisUntilExpire) {
        // Local copy, so the posted lambdas still hold the view if unbind clears the field in the
        // meantime.
        TextView timerTextView = this.timerTextView;
        if (timerTextView == null) {
            return;
        }

        // Zero or negative shows the expired text; onFinish and already-expired tasks pass 0.
        if (millisUntilExpire <= 0L) {
            timerTextView.post(() -> timerTextView.setText(R.string.daily_task_expired));
        } else {
            // Seconds round up, hours round down and the leftover minutes round up. For example,
            // 3,725,400 ms gives 3726 s, which is 1 h plus 126 s, and ceil(2.1) = 3, so "1h 3m
            // left"; 7,170,000 ms rounds up to 60 minutes, which carry into the hour: "2h 0m left".
            int seconds = (int) Math.ceil(millisUntilExpire / 1000.0);
            int hours = (int) Math.floor(seconds / 3600); // does not round to the nearest whole number
            seconds -= hours * 3600;
            int minutes = seconds > 0 ? (int) Math.ceil(seconds / 60.0) : 0;
            if (minutes == 60) { hours++; minutes = 0; }

            String timeText = (hours > 0 ? hours + "h " : " ") + minutes + "m" + " left";
            timerTextView.post(() -> timerTextView.setText(timeText));

        }
    }

    @OnClick(R.id.dailyTaskModalClaimButton)
    protected void onClaimTaskRewardButtonClicked(Button button) {
        // prepare to claim reward
        Context context = getContext();

        if (context == null) {
            return;
        }

        // Disabled while the claim request runs, so a second tap cannot send another claim.
        button.setEnabled(false);

        DailyTasksService.claimReward(taskId, context, new NetworkCurator.Callback() {
            @Override
            public void onDone(boolean success, int code, JSONObject payload) {
                super.onDone(success, code, payload);

                // Only a successful call whose payload has a "success" key closes the dialog;
                // otherwise it stays open.
                if (success && payload.has("success")) {
                    FragmentManager fragmentManager = DailyTaskDialogFragment.this.getFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack("dialog_daily_task", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }

                if (claimButton != null) {
                    // Re-enabled after every response, posted so the change runs on the button's
                    // UI thread.
                    button.post(() -> button.setEnabled(true));
                }
            }
        });
    }

    @OnClick(R.id.dailyTaskModalBlurLayer)
    protected void onBlurOverlayClicked() {
        // Pops back to and including the "dialog_daily_task" entry; nothing happens if no entry
        // has that name.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack("dialog_daily_task", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Having a click listener makes the panel consume its own taps; only taps on the blur layer
     * close the dialog.
     */
    @OnClick(R.id.dailyTaskModalContent)
    protected void onContentContainerClicked() {
        // swallow clicks on the content so they do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. obtain the task id of which information to display
        Bundle arguments = getArguments();
        if (arguments != null) {
            taskId = arguments.getInt("taskId");
        }

        // 2. Set up full screen styling
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);

        // On recreation, such as a configuration change, the dialog closes instead of being
        // rebuilt from saved state.
        if (savedInstanceState != null) {
            // the dialog is not restored from saved state, dismiss it instead
            dismiss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();

            if (window != null) {
                window.setWindowAnimations(R.style.DialogAnimation_Fade);
            }
        }
    }

    @Override
    public void onResume() {
        // Forcing MATCH_PARENT both ways before super.onResume keeps the frameless dialog covering
        // the whole screen.
        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        // when you navigate away from the dialog, pop this dialog fragment from the back stack
        FragmentManager fragmentManager = getFragmentManager();

        // Leaving the screen closes the dialog, so it does not reappear on return.
        if (fragmentManager != null) {
            fragmentManager.popBackStack("dialog_daily_task", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unbind first; a timer tick or state callback arriving later then finds null views and
        // returns early.
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Pairs with registerHolder in onCreateView, so the state stops calling back into a
        // destroyed view.
        DailyTaskState.getInstance().unregisterHolder(this);

        super.onDestroyView();
    }

    @Override
    public void onChildrenInvalidated(DailyTaskState state) {
        // always use up-to-date info from the state
        DailyTask task = state.getTaskById(taskId);

        // The task may be missing from the state; nothing is redrawn then.
        if (task != null) {
            renderTransientUi(task);
        }
    }
}
