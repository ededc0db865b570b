/*
 * Shows a full-screen dialog that lists part drop chances in a vertical RecyclerView, using the
 * list passed to newInstance. Tapping the outer container dismisses the dialog. Taps on the modal
 * content are taken by their own empty handler, so they never count as a tap outside. The view
 * bindings made in onCreateView are released in onDestroyView.
 */
package uk.co.peldevik.chopshop.fragments.left.parts;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.PartDropChanceLine;
import uk.co.peldevik.chopshop.views.adapters.BuyPartsDropRateAdapter;

public class BuyPartsDropRateDialogFragment extends DialogFragment {

    protected @BindView(R.id.recyclerView) RecyclerView recyclerView;

    /**
     * Held only in a field and never put in the arguments bundle, so a copy that Android rebuilds
     * with the default constructor has this as null.
     */
    private List<PartDropChanceLine> lines;
    private Unbinder unbinder;

    /**
     * Builds the dialog around the given list; the list goes straight into the field rather than
     * into a Bundle.
     */
    public static BuyPartsDropRateDialogFragment newInstance(List<PartDropChanceLine> lines) {
        BuyPartsDropRateDialogFragment fragment = new BuyPartsDropRateDialogFragment();
        fragment.lines = lines;
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view and click listeners; nulling the field stops a second
        // unbind, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super builds the Dialog, or the full-screen theme is not
        // applied to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_buy_parts_chances, container, false);
        // A saved state means the fragment was recreated and lines is null, so it closes at once
        // instead of binding an adapter with no data.
        if (savedInstanceState != null) {
            dismiss();
            return view;
        }

        unbinder = ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new BuyPartsDropRateAdapter(lines));

        return view;
    }

    @OnClick(R.id.container)
    protected void onOuterContainerClicked() {
        dismiss();
    }

    /**
     * The empty handler still puts a click listener on the modal content, so taps inside it are
     * used up there and are not taken as a tap outside.
     */
    @OnClick(R.id.modalContent)
    protected void onModalContentClicked() {
        // Stop event from bubbling up.
    }
}
