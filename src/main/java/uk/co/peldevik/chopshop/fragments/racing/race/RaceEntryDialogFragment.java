/*
 * Shows one race flow full screen and swaps its screens in fragmentHost through the child fragment
 * manager. The factory that built the instance decides the first screen in onViewCreated. The
 * screens report back through the three Delegate interfaces this class implements, and these
 * handlers store the next model and show the next screen. Work that may arrive on other threads
 * goes through runOnUiThread, which drops it once the dialog is detached. Leaving a lineup or a
 * set-up cancels the session through a network service before closing, and the outer
 * RaceEntryDialogDelegate, held weakly, is told about responses and about the end of matchmaking.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;


import java.lang.ref.WeakReference;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusResultsFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusSetUpFragment;
import uk.co.peldevik.chopshop.fragments.racing.versus.VersusSummaryFragment;
import uk.co.peldevik.chopshop.fragments.timeline.data.TimelinePublicEntry;
import uk.co.peldevik.chopshop.models.RaceHistory5v5Model;
import uk.co.peldevik.chopshop.models.RacingSession1v1;
import uk.co.peldevik.chopshop.models.RacingSession5v5;
import uk.co.peldevik.chopshop.network.MatchmakingService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.VersusService;

/**
 * Full-screen dialog that hosts the race screens in fragmentHost: the 5v5 lineup and its results,
 * the 1v1 set-up, results and summary, or a past result opened from a list.
 */
public class RaceEntryDialogFragment extends DialogFragment
    implements RaceLineupFragment.Delegate, RaceResultsFragment.Delegate, VersusSetUpFragment.Delegate {
    /**
     * Bound in onCreateView and cleared when onDestroyView unbinds.
     */
    @BindView(R.id.fragmentHost)
    protected ViewGroup fragmentHost;
    /**
     * Shown while a cancel request is pending. It is null-checked because the reply can come after
     * the views are unbound.
     */
    @BindView(R.id.loadingOverlay)
    protected ViewGroup loadingOverlay;

    protected Unbinder unbinder;
    /**
     * Held weakly so the dialog does not keep its delegate alive; getDelegate then returns null,
     * and every caller checks for that.
     */
    private WeakReference<RaceEntryDialogDelegate> delegate;

    // Each factory sets one of the four models; the flows below fill in the later ones.
    private RacingSession5v5 session5v5;
    private RacingSession1v1 session1v1;
    private RaceHistory5v5Model raceResult;
    private VersusResultsFragment.DataModel versusResult;
    /**
     * Set by the versus-result factory and reset to false when a fresh 1v1 result arrives; it
     * turns the summary action into a close.
     */
    private boolean isPublicEntry = false;
    /**
     * True only for results opened by the history factory, and false again once a live lineup
     * completes.
     */
    private boolean raceResultIsHistoric = false;

    public interface RaceEntryDialogDelegate {
        RaceEntryTimelineDelegate raceEntryDialogRequestsTimelineDelegate();

        /**
         * Receives the raw JSON of a completed lineup before the results screen is shown.
         */
        void raceEntryDialogDidReceiveResponse(JSONObject response);

        /**
         * Called after a cancel succeeds, after the results close button, and when a 1v1 challenge
         * is left waiting for the opponent.
         */
        void raceEntryDialogDidEndMatchmaking();
    }

    public interface RaceEntryTimelineDelegate {
        Pair<TimelinePublicEntry, TimelinePublicEntry.Race> raceResultViewRequestsTimelineData(RaceHistory5v5Model race);

        Pair<TimelinePublicEntry, TimelinePublicEntry.Race> versusResultViewRequestsTimelineData(VersusResultsFragment.DataModel race);
    }

    public static RaceEntryDialogFragment newInstance(RacingSession5v5 session, RaceEntryDialogDelegate delegate) {
        RaceEntryDialogFragment fragment = newInstance(delegate);
        fragment.session5v5 = session;
        return fragment;
    }

    public static RaceEntryDialogFragment newInstance(RacingSession1v1 session, RaceEntryDialogDelegate delegate) {
        RaceEntryDialogFragment fragment = newInstance(delegate);
        fragment.session1v1 = session;
        return fragment;
    }

    /**
     * With isPublic true, the results screen's summary action dismisses the dialog instead of
     * opening a summary.
     */
    public static RaceEntryDialogFragment newInstance(VersusResultsFragment.DataModel result, boolean isPublic, RaceEntryDialogDelegate delegate) {
        RaceEntryDialogFragment fragment = newInstance(delegate);
        fragment.versusResult = result;
        fragment.isPublicEntry = isPublic;
        return fragment;
    }

    /**
     * Marks the result as historic, which RaceResultsFragment can read through
     * raceResultScreenIsHistoric.
     */
    public static RaceEntryDialogFragment newInstance(RaceHistory5v5Model result, RaceEntryDialogDelegate delegate) {
        RaceEntryDialogFragment fragment = newInstance(delegate);
        fragment.raceResult = result;
        fragment.raceResultIsHistoric = true;
        return fragment;
    }

    /**
     * Shared by every public factory; a null delegate gives a reference whose get returns null.
     */
    private static RaceEntryDialogFragment newInstance(RaceEntryDialogDelegate delegate) {
        RaceEntryDialogFragment fragment = new RaceEntryDialogFragment();
        fragment.delegate = new WeakReference<>(delegate);
        return fragment;
    }

    private RaceEntryDialogDelegate getDelegate() {
        return delegate != null ? delegate.get() : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_race_entry, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored instance lacks the session, result and delegate that only newInstance sets,
        // so it closes with its restored screen; an open session is offered again by the list.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        Fragment firstScreen;
        // The checks run in order 5v5 session, 1v1 session, versus result, and otherwise the 5v5
        // result, so the first model that is set picks the screen.
        if (session5v5 != null) {
            firstScreen = RaceLineupFragment.newInstance(this, session5v5);
        } else if (session1v1 != null) {
            firstScreen = VersusSetUpFragment.newInstance(session1v1, this);
        } else if (versusResult != null) {
            firstScreen = newVersusResultsFragment();
        } else {
            firstScreen = newRaceResultsFragment();
        }
        // Added without a back stack entry, so back on this first screen reaches the instanceof
        // branches of handleBackAction rather than popping.
        getChildFragmentManager().beginTransaction().add(R.id.fragmentHost, firstScreen).commit();
    }

    @Override
    public void onDestroyView() {
        // The reference is cleared so a later call does not unbind twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog so the new dialog is built with the
        // full-screen theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Gives the window its own enter and exit animations.
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // The back key goes through the same paths as the screens' own back buttons, so a
            // session is never left open by closing the dialog.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                handleBackAction();
                // Only the first key-up counts, so a held key acts once. Consuming it keeps
                // Dialog's own back handling, which acts on key-up, from cancelling the dialog.
                return true;
            }
            return false;
        });
        return dialog;
    }

    private void handleBackAction() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Screens added with a back stack entry, such as slid-up screens or the versus summary,
        // are popped before any cancel or close logic runs.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        // The visible screen decides the action: a lineup cancels the 5v5 session, a set-up
        // cancels the 1v1 session, and a results screen acts like its close button.
        Fragment current = fragmentManager.findFragmentById(R.id.fragmentHost);
        if (current instanceof RaceLineupFragment) {
            onRaceLineupFragmentDidTriggerBack();
        } else if (current instanceof VersusSetUpFragment) {
            versusSetUpFragmentDidCancel((VersusSetUpFragment) current);
        } else if (current instanceof RaceResultsFragment) {
            onRaceResultsScreenDidFinish(true);
        } else {
            // Any other screen, such as versus results, simply slides the dialog away.
            performAnimatedDismiss();
        }
    }

    private RaceResultsFragment newRaceResultsFragment() {
        RaceResultsFragment fragment = new RaceResultsFragment();
        fragment.dataSource = raceResult;
        fragment.setDelegate(this);
        return fragment;
    }

    private VersusResultsFragment newVersusResultsFragment() {
        VersusResultsFragment fragment = new VersusResultsFragment();
        fragment.dataSource = versusResult;
        fragment.isPublicEntry = isPublicEntry;
        fragment.setDelegate(this);
        return fragment;
    }

    /**
     * Replaces the screen without a back stack entry. commitAllowingStateLoss avoids the exception
     * a normal commit throws after state is saved, since this runs from posted tasks.
     */
    private void showScreen(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.fragmentHost, fragment)
            .commitAllowingStateLoss();
    }

    /**
     * Network callbacks arrive off the UI thread; the task is dropped once the dialog is detached.
     */
    private void runOnUiThread(Runnable task) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // isAdded is checked inside the posted task because the dialog may be removed
                // between posting and running.
                if (isAdded()) {
                    task.run();
                }
            });
        }
    }

    /**
     * The new screen is added on top with a back stack entry, so the back key or popBackStack
     * slides it away again.
     */
    public void slideUp(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit.
        ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
        ft.add(R.id.fragmentHost, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void performAnimatedDismiss() {
        View view = getView();
        // Without a view there is nothing to animate, so the dialog is dismissed at once.
        if (view == null) {
            dismissAllowingStateLoss();
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_down);
        // Keeps the content off screen between the end of the slide and the dismissal.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation can end after state is saved, so the dismissal allows state loss.
                dismissAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public void handleGoToSummaryForVersusResult() {
        // A public entry is someone else's race; its button reads CLOSE and there is no summary.
        if (isPublicEntry) {
            performAnimatedDismiss();
            return;
        }
        // The summary replaces the results and is pushed on the back stack, so
        // handleGoBackForVersusSummary or the back key brings the results back.
        VersusSummaryFragment summary = new VersusSummaryFragment();
        summary.dataSource = versusResult;
        getChildFragmentManager().beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.fragmentHost, summary)
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    public void handleGoBackForVersusSummary() {
        getChildFragmentManager().popBackStack();
    }

    /**
     * Cancels the open session, then closes the dialog and ends matchmaking. On failure the dialog
     * stays open.
     */
    private void cancelSession(Runnable cancelRequest) {
        // The overlay stays visible until the request ends; onFail hides it, and onSuccess
        // dismisses the whole dialog.
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
        // The request starts right away; its callback, from newCancelCallback, decides what
        // happens next.
        cancelRequest.run();
    }

    /**
     * Each cancel gets a new callback, and both of its branches move their work onto the UI
     * thread.
     */
    private NetworkCurator.Callback newCancelCallback() {
        return new NetworkCurator.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                runOnUiThread(() -> {
                    // The dialog starts sliding away before the delegate is told that matchmaking
                    // ended.
                    performAnimatedDismiss();
                    RaceEntryDialogDelegate delegate = getDelegate();
                    if (delegate != null) {
                        delegate.raceEntryDialogDidEndMatchmaking();
                    }
                });
            }

            @Override
            public void onFail(int errorCode) {
                super.onFail(errorCode);
                runOnUiThread(() -> {
                    if (loadingOverlay != null) {
                        loadingOverlay.setVisibility(View.GONE);
                    }
                });
            }
        };
    }

    // RaceLineupFragment.Delegate

    @Override
    public void onRaceLineupFragmentDidComplete(JSONObject json, RaceHistory5v5Model raceResult) {
        // The delegate receives the JSON on the calling thread, before the screen change is
        // posted.
        RaceEntryDialogDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.raceEntryDialogDidReceiveResponse(json);
        }
        runOnUiThread(() -> {
            // The result is stored inside the UI task so that newRaceResultsFragment reads it, and
            // it is marked live rather than historic.
            this.raceResult = raceResult;
            raceResultIsHistoric = false;
            showScreen(newRaceResultsFragment());
        });
    }

    @Override
    public void onRaceLineupFragmentDidTriggerBack() {
        Activity activity = getActivity();
        // With no activity the back action does nothing and the session is not cancelled.
        if (activity == null) return;
        // Uses the tier and cid of the 5v5 session, which the lineup screen was built from.
        cancelSession(
            () -> MatchmakingService.cancelSession(session5v5.tierNo, session5v5.cid, activity, newCancelCallback()));
    }

    // RaceResultsFragment.Delegate, also the delegate of VersusResultsFragment

    @Override
    public void onRaceResultsScreenDidFinish(boolean closeButtonPressed) {
        // The dialog is dismissed whichever button was pressed; only close also ends matchmaking.
        performAnimatedDismiss();
        // Close leaves matchmaking; the other button returns to the opponent list.
        if (closeButtonPressed) {
            RaceEntryDialogDelegate delegate = getDelegate();
            if (delegate != null) {
                delegate.raceEntryDialogDidEndMatchmaking();
            }
        }
    }

    @Override
    public void onRaceResultsFragmentDidStart1v1Session(RacingSession1v1 session) {
        // Moves from 5v5 results to a 1v1 set-up in the same dialog and stores the session so a
        // later cancel can use its id.
        runOnUiThread(() -> {
            session1v1 = session;
            showScreen(VersusSetUpFragment.newInstance(session, this));
        });
    }

    @Override
    public RaceEntryTimelineDelegate raceResultRequestsTimelineDelegate() {
        // Returns null when the outer delegate is gone, so callers must handle a missing timeline
        // delegate.
        RaceEntryDialogDelegate delegate = getDelegate();
        return delegate != null ? delegate.raceEntryDialogRequestsTimelineDelegate() : null;
    }

    @Override
    public boolean raceResultScreenIsHistoric() {
        return raceResultIsHistoric;
    }

    // VersusSetUpFragment.Delegate

    @Override
    public void versusSetUpFragmentDidCancel(VersusSetUpFragment setUpFragment) {
        Activity activity = getActivity();
        if (activity == null) return;
        // Cancels by the 1v1 session id, which comes from the 1v1 factory or from a 1v1 session
        // started from results.
        cancelSession(
            () -> VersusService.cancelSession(session1v1.sessionId, activity, newCancelCallback()));
    }

    @Override
    public void versusSetUpFragmentDidSucceed(VersusSetUpFragment setUpFragment, VersusResultsFragment.DataModel resultsModel) {
        runOnUiThread(() -> {
            // Without a result the challenge now waits for the opponent.
            if (resultsModel == null) {
                performAnimatedDismiss();
                RaceEntryDialogDelegate delegate = getDelegate();
                if (delegate != null) {
                    delegate.raceEntryDialogDidEndMatchmaking();
                }
                return;
            }
            // The new result replaces any earlier one, and isPublicEntry is cleared so the summary
            // action opens the summary.
            versusResult = resultsModel;
            isPublicEntry = false;
            showScreen(newVersusResultsFragment());
        });
    }
}
