/*
 * Shows a dialog listing the vehicle UUIDs that can be handed in for one wanted list item, records
 * which one the user picks, and passes itself to a listener when submit is pressed. newInstance
 * stores the item and listener in plain fields. onCreateView binds the views and fills the
 * RecyclerView through a WantedListHandInAdapter, which reports choices back through
 * onItemSelected. The listener then reads getSelectedUuid and getItem, and can call setLoading to
 * show an overlay and block cancelling while it works. The dialog dismisses itself when restored
 * from saved state and on every pause.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.UUID;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenRowsDecoration;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.models.WantedListItem;
import uk.co.peldevik.chopshop.views.adapters.WantedListHandInAdapter;

/**
 * Fragment displaying a dialog allowing the user to select which vehicle they want to hand in to
 * complete a wanted list item
 */
public class WantedListHandInDialogFragment extends DialogFragment implements AsyncFlowAwareFragment {
    /**
     * Bound by ButterKnife in onCreateView, null before binding, after unbind and when the view
     * was created from saved state.
     */
    @BindView(R.id.wantedListHandInListView)
    protected RecyclerView listView;
    
    @BindView(R.id.wantedListHandInSubmitButton)
    protected Button handInSubmit;
    
    @BindView(R.id.wantedListHandInLoadingOverlay)
    protected View loadingOverlay;
    
    /**
     * The listener and item live only in these fields, not in the arguments, so they are lost when
     * the fragment is recreated; this is why a restored dialog is closed.
     */
    private WantedListHandInListener listener;
    
    /**
     * Null until the adapter calls onItemSelected.
     */
    private UUID selectedUuid;
    
    private WantedListItem item;
    /**
     * Stays null when onCreateView returned early for saved state, which is why onDestroyView
     * checks it.
     */
    private Unbinder unbinder;
    
    public interface WantedListHandInListener {
        /**
         * Runs when the hand in capture button is clicked
         */
        void onHandInCaptureSelected(WantedListHandInDialogFragment caller);
    }
    
    /**
     * The item must not be null, because onCreateView calls getHandInUuidList on it.
     */
    public static WantedListHandInDialogFragment newInstance(WantedListItem item, WantedListHandInListener listener) {
        WantedListHandInDialogFragment dialog = new WantedListHandInDialogFragment();
        dialog.item = item;
        dialog.listener = listener;
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wanted_list_handins, container, false);
        
        // A restored dialog has lost its item and listener, so it is closed straight away
        if (savedInstanceState != null) {
            dismiss();
            return view;
        }
        
        unbinder = ButterKnife.bind(this, view);
        
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(manager);
        listView.setHasFixedSize(true);
        // With no item animator, adapter changes are applied without animation.
        listView.setItemAnimator(null);
        
        DividerBetweenRowsDecoration divider = new DividerBetweenRowsDecoration(getContext());
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.generic_row_divider);
        // ContextCompat.getDrawable may return null, and the decoration is then added without a
        // drawable being set.
        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable);
        }
        listView.addItemDecoration(divider);
        
        // The adapter is given this fragment so it can report the user's choice through
        // onItemSelected.
        WantedListHandInAdapter adapter = new WantedListHandInAdapter(item.getHandInUuidList(), this);
        listView.setAdapter(adapter);
        
        return view;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog for the style and theme to apply to the
        // dialog built there.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // A dim amount of 0.95 almost hides the screen behind the dialog.
            window.setDimAmount(0.95f);
        }
        return dialog;
    }
    
    public UUID getSelectedUuid() {
        return this.selectedUuid;
    }
    
    public WantedListItem getItem() {
        return this.item;
    }

    /**
     * Callers may be on any thread, so the work is posted to the UI thread; loading also makes the
     * dialog non-cancelable, so back or an outside tap cannot close it mid-request.
     */
    public void setLoading(boolean loading) {
        Activity activity = getActivity();
        if (activity !=null) {
            activity.runOnUiThread(() -> {
                setCancelable(!loading);
                // The overlay can be null once the view is unbound, so the visibility change is
                // skipped.
                if (loadingOverlay != null) {
                    loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
    
    /**
     * Each call replaces the earlier choice and enables submit.
     */
    public void onItemSelected(UUID selectedItemUuid) {
        selectedUuid = selectedItemUuid;
        handInSubmit.setEnabled(true);
    }
    
    @OnClick(R.id.wantedListHandInSubmitButton)
    protected void onHandInButtonClicked() {
        // The listener is null when the fragment was created without newInstance, and the click is
        // then ignored.
        if (listener != null) {
            listener.onHandInCaptureSelected(this);
        }
    }

    @Override
    public void onPause() {
        // Dismissing on every pause means the dialog never survives going to the background.
        dismiss();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Select whether this Fragment can present async flows.
     * @return true if this Fragment is able to present async flows; false otherwise.
     */
    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        return false;
    }
}
