/*
 * Binds the dialog fragment's recyclerView field and its two click handlers to views found in the
 * inflated layout, and undoes all of it in unbind. Each lookup is required, so a layout without
 * recyclerView, modalContent or container fails when binding instead of later. Both listeners go
 * through DebouncingOnClickListener, which ignores repeat taps that arrive too close together. The
 * views are kept in fields only so unbind can detach their listeners.
 */
package uk.co.peldevik.chopshop.fragments.left.parts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class BuyPartsDropRateDialogFragment_ViewBinding implements Unbinder {

    private BuyPartsDropRateDialogFragment target;

    private View modalContentView;
    private View outerContainerView;

    /**
     * Runs during ButterKnife.bind in the dialog's onCreateView; the Unbinder it returns is the
     * one released in onDestroyView.
     */
    public BuyPartsDropRateDialogFragment_ViewBinding(final BuyPartsDropRateDialogFragment target, View source) {
        this.target = target;

        // Bind Views
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);

        // Bind Actions
        View modalContentView = Utils.findRequiredView(source, R.id.modalContent, "method 'onModalContentClicked'");
        this.modalContentView = modalContentView;
        modalContentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onModalContentClicked();
            }
        });
        View outerContainerView = Utils.findRequiredView(source, R.id.container, "method 'onOuterContainerClicked'");
        this.outerContainerView = outerContainerView;
        outerContainerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onOuterContainerClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BuyPartsDropRateDialogFragment target = this.target;
        // Unbinding may happen only once: target is cleared on the first call, so a second call
        // throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Unbind Views
        target.recyclerView = null;

        // Unbind Actions
        this.modalContentView.setOnClickListener(null);
        this.modalContentView = null;
        this.outerContainerView.setOnClickListener(null);
        this.outerContainerView = null;
    }
}
