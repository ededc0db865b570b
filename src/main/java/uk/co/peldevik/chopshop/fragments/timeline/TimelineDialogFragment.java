/*
 * Hosts the timeline as a dialog with two tabs, an activity list and a following list, each shown
 * as a child fragment. The activity fragment is added once at the base of the child container. The
 * following list is pushed on the child back stack under the name "following_list", and modal
 * fragments are pushed under "modal". updateUIToPage keeps the header title, left header button
 * and tab highlight in step with the current page. The back key, the header button and the tab
 * taps all come down to popping that stack or dismissing the dialog.
 */
package uk.co.peldevik.chopshop.fragments.timeline;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.AnimatedDialogFragment;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;

/**
 * A dialog fragment which houses the other timeline fragments, and shows the tabs
 */
public class TimelineDialogFragment extends AnimatedDialogFragment {
    /**
     * The two pages. Their constant names are used directly as the header title.
     */
    enum Page {
        ACTIVITY,
        FOLLOWING
    };

    @BindView(R.id.header) protected HeaderView headerView;
    @BindView(R.id.loadingOverlay) protected FrameLayout loadingOverlay;
    @BindView(R.id.activityButton) SplitButton activityButton;
    @BindView(R.id.followingButton) SplitButton followingButton;

    private Unbinder unbinder;

    /**
     * A null id stores no arguments bundle, so onViewCreated finds getArguments() null and passes
     * null to the public fragment. The id is boxed and put as Serializable, which lets it stay
     * nullable.
     */
    public static TimelineDialogFragment newInstance(Integer entryCaptureId) {
        TimelineDialogFragment timelineFragment = new TimelineDialogFragment();
        if (entryCaptureId != null) {
            Bundle args = new Bundle();
            args.putSerializable("entry_capture_id", entryCaptureId);
            timelineFragment.setArguments(args);
        }
        return timelineFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_timeline, container, false);
        // Keeps the Unbinder. Its non-null state doubles as the flag setLoading checks to know the
        // views are still bound.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinds before calling super and nulls the reference, so a repeated onDestroyView cannot
        // trigger the binding's "already cleared" exception.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Integer entryCaptureId = null;
        Bundle args = getArguments();
        if (args != null) {
            entryCaptureId = (Integer)args.getSerializable("entry_capture_id");
        }
        // The header and tabs start on FOLLOWING if the restored child back stack holds the
        // following list, otherwise on ACTIVITY.
        FragmentManager fragmentManager = getChildFragmentManager();
        boolean onFollowing = false;
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            if ("following_list".equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                onFollowing = true;
            }
        }
        updateUIToPage(onFollowing ? Page.FOLLOWING : Page.ACTIVITY);

        // Adds the base fragment only on first creation. After a restore, the child fragment
        // manager recreates it itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            TimelinePublicFragment publicFragment = TimelinePublicFragment.newInstance(entryCaptureId);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.timelineRootView, publicFragment).commit();
        }
    }
    
    @OnClick(R.id.followingButton)
    protected void onFollowingButtonClicked() {
        // An activated tab means the page is already showing. Without this guard, a second tap
        // would push another following list onto the stack.
        if (followingButton.isActivated()) return;

        setLoading(true);
        getChildFragmentManager().beginTransaction()
                .add(R.id.timelineRootView,TimelineFollowingFragment.newInstance())
                .addToBackStack("following_list")
                .commit();
        // Updates the tabs right away rather than waiting for the transaction, which commit runs
        // asynchronously.
        updateUIToPage(Page.FOLLOWING);
    }

    @OnClick(R.id.activityButton)
    protected void onActivityButtonClicked() {
        // Returns early when already on the activity page. This avoids a pop and redundant header
        // updates.
        if (activityButton.isActivated()) return;

        popToActivity();
    }

    private void updateUIToPage(Page pageToShow) {
        // The title comes from the enum name, so the header shows "ACTIVITY" or "FOLLOWING"
        // exactly as written.
        headerView.setTitle(pageToShow.name());

        switch (pageToShow) {
            case ACTIVITY:
                activityButton.setActivated(true);
                followingButton.setActivated(false);
                headerView.setLeftButton(HeaderView.ButtonType.MINIMISE);
                // On the activity page, the left header button closes the whole dialog. On
                // following, it returns to activity instead.
                headerView.setLeftButtonListener(v -> dismissAllowingStateLoss());
                break;
            case FOLLOWING:
                activityButton.setActivated(false);
                followingButton.setActivated(true);
                headerView.setLeftButton(HeaderView.ButtonType.BACK);
                headerView.setLeftButtonListener(v -> popToActivity());
                break;
        }
    }

    /**
     * Pops one entry synchronously, so the count can be checked right away. For example, with
     * stack [following_list, modal], the first back removes the modal, leaving a count of 1, so
     * the page stays FOLLOWING. The second back empties the stack and switches to ACTIVITY. With
     * an empty stack, the dialog is dismissed.
     */
    public void handleBackAction() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                updateUIToPage(Page.ACTIVITY);
            }
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void popToActivity() {
        // Pops the following list and every entry stacked above it.
        getChildFragmentManager().popBackStack("following_list", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        updateUIToPage(Page.ACTIVITY);
    }

    /**
     * Pushes a fragment over the current page under the name "modal". The four animations cover
     * enter, exit, and pop enter and pop exit, so it slides up in and down out. Because the name
     * is not "following_list", the page check in onViewCreated ignores it.
     */
    public void displayModally(Fragment fragmentToDisplay, boolean showAnim) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (showAnim) {
            transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
        }
        transaction.add(R.id.timelineRootView,fragmentToDisplay)
                .addToBackStack("modal");
        transaction.commit();
    }

    public void setLoading(boolean showLoading) {
        // Returns early once the views have been unbound, because loadingOverlay would then be
        // null.
        if (unbinder == null) {
            return;
        }
        loadingOverlay.post(() -> {
            // Checked again inside the runnable, because unbind can null the field between posting
            // and running.
            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Only the release of a non-repeating back press is consumed and routed to
        // handleBackAction. Other keys and events return false and fall through to the dialog's
        // default handling.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                handleBackAction();
                return true;
            }
            return false;
        });
        return dialog;
    }
}
