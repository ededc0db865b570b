/*
 * Shows a full-screen confirmation dialog for one capture resolution, with its title and server
 * price, and reports the player's choice to a delegate. newInstance puts the resolution and a weak
 * delegate reference straight into fields, so onCreateView fills the labels only on a fresh
 * creation and cancels at once when the fragment is restored from saved state. The positive
 * button, the header's left button and the back key each call bidDialogDidConfirm or
 * bidDialogDidReject and then dismiss. onDestroyView releases the view bindings.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DealershipBidDialogFragment extends DialogFragment {
    @BindView(R.id.headerView) protected HeaderView headerView;
    @BindView(R.id.title) protected EuroTextView titleLabel;
    @BindView(R.id.valueHint) protected EuroTextView priceLabel;
    private Unbinder unbinder;

    protected DealershipFragment.CaptureResolution resolution;
    /**
     * Held weakly, so the dialog does not keep the delegate alive; if nothing else references the
     * delegate, callbacks are skipped without error.
     */
    protected WeakReference<Delegate> delegate;

    /**
     * Both values are assigned to fields, not to the arguments bundle, so they are not restored
     * after recreation; onCreateView handles that case by cancelling.
     */
    public static DealershipBidDialogFragment newInstance(DealershipFragment.CaptureResolution resolution, Delegate delegate) {
        DealershipBidDialogFragment dialog = new DealershipBidDialogFragment();
        dialog.delegate = new WeakReference<>(delegate);
        dialog.resolution = resolution;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_dealership_bid, container, false);
        unbinder = ButterKnife.bind(this, view);

        if(savedInstanceState == null) {
            headerView.setLeftButtonListener(view1 -> cancelBid());

            if(resolution.shortName != null) {
                titleLabel.setText(resolution.shortName);
            } else {
                // Fallback title built from make and model names; for example make "A" and model
                // "B" gives "A B".
                titleLabel.setText(resolution.make.name + " " + resolution.model.name);
            }

            // The server price is formatted by number_format and prefixed with a pound sign.
            priceLabel.setText("£" + ChopshopUtils.number_format(resolution.serverPrice));
        } else {
            // If savedInstanceState is not null, the fragment was restored from a saved state and the delegate is no longer valid
            cancelBid();
        }
        return view;
    }

    /**
     * Returns null when no delegate was given or it has already been collected.
     */
    private Delegate getDelegate() {
        return delegate != null ? delegate.get() : null;
    }

    /**
     * Reject path shared by the header button, the back key and the restored-state case; the
     * dialog is dismissed even when no delegate is left to notify.
     */
    private void cancelBid() {
        Delegate delegate = getDelegate();
        if(delegate != null) {
            delegate.bidDialogDidReject(resolution);
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Force full screen
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if(window != null) {
            // Sliding animation
            window.getAttributes().windowAnimations = R.style.DialogAnimation;

            // Pan the window when the input method is shown
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Acts only on the release of a first, non-repeated back press; returning true
            // consumes the key, so the dialog's own back handling does not also run.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                cancelBid();
                return true;
            }

            return false;
        });

        return dialog;
    }

    @OnClick(R.id.positiveButton)
    protected void onPositiveButtonClicked() {
        Delegate delegate = getDelegate();
        if(delegate != null) {
            delegate.bidDialogDidConfirm(resolution);
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is null if onCreateView never ran, and calling unbind a second time throws.
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    public interface Delegate {
        void bidDialogDidConfirm(DealershipFragment.CaptureResolution original);
        void bidDialogDidReject(DealershipFragment.CaptureResolution original);
    }
}
