/*
 * A caller builds a SharedLoadingOverlayState with its chained setters and passes it to setState;
 * render later turns that one object into the visibility of the spinner, start button, hint, error
 * pane and retry button, and into the exit button's label. show, hide and the timed fade share the
 * view's animator, so each cancels or replaces the last. The exit and contact buttons read the
 * current state when tapped, so they follow the latest setState even before its render has run.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.co.peldevik.chopshop.BuildConfig;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.enums.SharedError;

/**
 * Full-screen overlay for sign-in and setup. It shows a spinner while an action is pending, an
 * error pane for any error type other than CLEAR, and the start button while no client sign-in
 * exists. Callers may set states from worker threads, so every change is posted to the view.
 */
public class SharedLoadingOverlayView extends FrameLayout
{
    @BindView(R.id.authSpinner)
    ProgressBar loadingSpinner;
    @BindView(R.id.authInitButton)
    Button initButton;
    @BindView(R.id.authExitButton)
    Button exitButton;
    @BindView(R.id.authErrorContainer)
    ViewGroup errorContainer;
    @BindView(R.id.authErrorText)
    TextView errorMessage;
    @BindView(R.id.authRetryButton)
    Button retryButton;
    @BindView(R.id.authContactButton)
    Button contactButton;
    @BindView(R.id.authStartPlayingHint)
    View authStartPlayingHint;
    @BindView(R.id.authDebugText)
    TextView debugText;

    /**
     * Starts as a blank state (no flags set, error CLEAR), so the exit and contact handlers have a
     * state to read before the first setState.
     */
    private SharedLoadingOverlayState state = new SharedLoadingOverlayState("");

    public SharedLoadingOverlayView(Context context)
    {
        this(context, null);
    }

    public SharedLoadingOverlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_shared_loading_overlay, this);
        // Binding must follow the inflate, since the bound views and the @OnClick contact handler
        // are found in the inflated layout.
        ButterKnife.bind(this);

        exitButton.setOnClickListener(v -> onExitButtonClicked());
        // The step label is only visible in debug builds, though render still sets its text in
        // release builds.
        debugText.setVisibility(BuildConfig.DEBUG ? VISIBLE : GONE);
    }

    public void setState(SharedLoadingOverlayState state)
    {
        this.state = state;
        // The field is replaced at once but drawn later; render reads the field when it runs, so
        // several quick setState calls may all draw the last state. The view keeps the object
        // itself, so changing it after this call also changes what a later render shows.
        post(this::render);
    }

    public void setOnRetryClicked(View.OnClickListener listener)
    {
        retryButton.setOnClickListener(listener);
    }

    public void setOnInitClicked(View.OnClickListener listener)
    {
        initButton.setOnClickListener(listener);
    }

    public void show()
    {
        post(() -> {
            // Cancelling stops a running fade before its end action runs, so that action cannot
            // hide the overlay again just after it is shown; the alpha is reset because a
            // cancelled fade leaves it partway down.
            animate().cancel();
            setAlpha(1.0f);
            setVisibility(VISIBLE);
        });
    }

    public void hide()
    {
        post(() -> {
            animate().cancel();
            setVisibility(GONE);
        });
    }

    /**
     * Fades out over durationMs after delayMs, then runs done (which may be null).
     */
    public void hide(int durationMs, int delayMs, Runnable done)
    {
        // The end action runs only if the fade finishes, so a later show or hide skips it and
        // done; the alpha goes back to 1 once hidden, ready for the next show.
        post(() -> animate().alpha(0.0f).setDuration(durationMs).setStartDelay(delayMs).withEndAction(() -> {
            setVisibility(GONE);
            setAlpha(1.0f);
            if (done != null)
            {
                done.run();
            }
        }));
    }

    private void render()
    {
        // Read once so the whole render works from a single state even if another thread calls
        // setState meanwhile.
        SharedLoadingOverlayState s = state;
        // A null error type counts as no error, like CLEAR.
        boolean isError = s.errorType != null && s.errorType != SharedError.Type.CLEAR;
        boolean isPending = s.clientActionPending || s.serverActionPending;
        boolean isBan = s.errorType == SharedError.Type.DEVICE_BAN || s.errorType == SharedError.Type.PLAYER_BAN;
        // The start button ignores errors: with NETWORK_ERROR, nothing pending and no client
        // connection, the start button, the error pane and retry all show, while the hint stays
        // hidden.
        boolean canStart = !isPending && !s.clientConnected;

        // An error hides the spinner even while an action is still pending.
        loadingSpinner.setVisibility(isPending && !isError ? VISIBLE : GONE);
        initButton.setVisibility(canStart ? VISIBLE : GONE);
        authStartPlayingHint.setVisibility(canStart && !isError && !s.supressesStartPlayingHint ? VISIBLE : GONE);

        errorContainer.setVisibility(isError ? VISIBLE : GONE);
        if (isError)
        {
            // The message is set only for an error, so the old text stays in the hidden pane until
            // the next error.
            errorMessage.setText(messageForError(s.errorType));
        }
        // A device or player ban shows its message without retry; the contact button's visibility
        // is never changed here.
        retryButton.setVisibility(isError && !isBan ? VISIBLE : GONE);
        exitButton.setText(s.allowsSignOut ? R.string.overlay_sign_out : R.string.overlay_exit);

        debugText.setText(s.label);
    }

    /**
     * Only called from render when there is an error, so the type is never null and CLEAR never
     * reaches it; any type not listed gets the unexpected-error text.
     */
    private static int messageForError(SharedError.Type type)
    {
        switch (type)
        {
            case NETWORK_ERROR:
                return R.string.overlay_error_network;
            case SERVICE_ERROR:
                return R.string.overlay_error_service;
            case PLAY_SERVICES_MISSING:
            case PLAY_SERVICES_OUTDATED:
            case PLAY_SERVICES_DISABLED:
            case PLAY_SERVICES_INVALID:
            case PLAY_SERVICES_UPDATING:
            case PLAY_SERVICES_PERMISSIONS:
            case PLAY_API_MISSING:
                return R.string.overlay_error_play_services;
            case PLAY_SIGN_IN_FAILED:
            case PLAY_SIGN_OUT_FAILED:
            case PLAY_SERVICES_RETRY_ERROR:
            case PLAY_SERVICES_SIGN_IN_CURRENTLY_IN_PROGRESS:
            case PLAY_DEVELOPER_ERROR:
                return R.string.overlay_error_sign_in;
            case PLAY_SERVICES_CANCELLED_ERROR:
                return R.string.overlay_error_cancelled;
            case PARENTAL_CONTROLS:
                return R.string.overlay_error_parental_controls;
            case DEVICE_BAN:
                return R.string.overlay_error_device_ban;
            case PLAYER_BAN:
                return R.string.overlay_error_player_ban;
            case TESTING:
                return R.string.overlay_error_testing;
            default:
                return R.string.overlay_error_unexpected;
        }
    }

    private void onExitButtonClicked()
    {
        Activity activity = ChopshopUtils.getActivityFromContext(getContext());
        // With no activity behind the context the tap does nothing.
        if (activity == null)
        {
            return;
        }

        // Signing out needs both the flag and a GameActivity; otherwise the activity is finished,
        // even if the button's label says sign out.
        if (state.allowsSignOut && activity instanceof GameActivity)
        {
            ((GameActivity) activity).startSignOut(null);
        }
        else
        {
            activity.finish();
        }
    }

    @OnClick(R.id.authContactButton)
    void onContactButtonClicked()
    {
        Context context = getContext();
        // ACTION_SENDTO with a mailto URI lets only mail apps answer the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.overlay_contact_address)));
        // String.valueOf puts the error type's name into the subject, or "null" if it was cleared
        // to null; the body carries the step label.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.overlay_contact_subject, String.valueOf(state.errorType), BuildConfig.VERSION_NAME));
        intent.putExtra(Intent.EXTRA_TEXT, state.label);

        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // With no mail app the tap shows nothing; the failure is only reported.
            ChopshopUtils.reportException(e);
        }
    }

    /**
     * One step of sign-in or setup. The label is only shown as debug text; the flags and the
     * error type decide what the overlay offers.
     */
    public static class SharedLoadingOverlayState
    {
        /**
         * The label is fixed at construction; every other field changes through the setters below.
         */
        final String label;
        boolean clientActionPending;
        boolean serverActionPending;
        boolean clientConnected;
        boolean serverConnected;
        boolean supressesStartPlayingHint;
        boolean allowsSignOut;
        SharedError.Type errorType = SharedError.Type.CLEAR;

        public SharedLoadingOverlayState(String label)
        {
            this.label = label;
        }

        /**
         * Each setter returns this, so a state can be built in one expression, e.g. new
         * SharedLoadingOverlayState("x").setClientActionPending(true).setAllowsSignOut(true).
         */
        public SharedLoadingOverlayState setClientActionPending(boolean clientActionPending)
        {
            this.clientActionPending = clientActionPending;
            return this;
        }

        public SharedLoadingOverlayState setServerActionPending(boolean serverActionPending)
        {
            this.serverActionPending = serverActionPending;
            return this;
        }

        public SharedLoadingOverlayState setClientConnected(boolean clientConnected)
        {
            this.clientConnected = clientConnected;
            return this;
        }

        public SharedLoadingOverlayState setServerConnected(boolean serverConnected)
        {
            this.serverConnected = serverConnected;
            return this;
        }

        public SharedLoadingOverlayState setErrorType(SharedError.Type errorType)
        {
            this.errorType = errorType;
            return this;
        }

        public SharedLoadingOverlayState setSupressesStartPlayingHint(boolean supressesStartPlayingHint)
        {
            this.supressesStartPlayingHint = supressesStartPlayingHint;
            return this;
        }

        public SharedLoadingOverlayState setAllowsSignOut(boolean allowsSignOut)
        {
            this.allowsSignOut = allowsSignOut;
            return this;
        }
    }
}
