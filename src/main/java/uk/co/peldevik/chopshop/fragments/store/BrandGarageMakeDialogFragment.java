/*
 * Builds a full-screen dialog whose grid lists the makes a brand garage can still take and reports
 * the tapped make through a Listener given at creation. The makes come from VehicleState, filtered
 * by the client's nation from LocationState and by the makes of the garages GarageState already
 * holds. The style and window animation are set while the dialog is built, and the window is
 * stretched to full size on each resume.
 */
package uk.co.peldevik.chopshop.fragments.store;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.BrandGarage;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.views.adapters.VehicleMakesAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * Full-screen grid of the makes a brand garage can take: those of the client's nation that are not
 * excluded and have no brand garage yet. Picking one passes its id to the listener and closes.
 */
public class BrandGarageMakeDialogFragment extends DialogFragment {

    public interface Listener {
        void onMakeChosen(int makeId);
    }

    /**
     * Not kept in the fragment's arguments; only newInstance sets it, so an instance made any
     * other way has no listener.
     */
    private Listener listener;

    public static BrandGarageMakeDialogFragment newInstance(Listener listener) {
        BrandGarageMakeDialogFragment frag = new BrandGarageMakeDialogFragment();
        frag.listener = listener;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must come before super.onCreateDialog, which reads the theme set here when it builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        return dialog;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window's own params are given full width and height before super.onResume, so
            // the dialog covers the whole screen.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_define_capture_make, container, false);

        HeaderView headerView = view.findViewById(R.id.defineCaptureMakeHeaderView);
        headerView.setTitle(getString(R.string.brand_garage_make_title));
        headerView.setLeftButtonListener(v -> dismiss());

        // This dialog shows a single list, so the list switch is hidden.
        view.findViewById(R.id.defineCaptureMakeHeader).setVisibility(View.GONE);

        // Items are 95dp square with 2dp margins on each side, converted to pixels with rounding.
        // For example, at density 2.0 an item is 190px plus 4px of margin on each side, or 198px
        // in all, so a 1080px-wide screen gets 1080 / 198 = 5 columns.
        float scale = getResources().getDisplayMetrics().density;
        int itemWidthHeight = (int) (95.0f * scale + 0.5f);
        int itemMargin = (int) (2.0f * scale + 0.5f);
        int numCols = (int) Math.floor(getResources().getDisplayMetrics().widthPixels / (itemWidthHeight + itemMargin + itemMargin));

        RecyclerView makesList = view.findViewById(R.id.defineCaptureMakeListPopular);
        makesList.setLayoutManager(new GridLayoutManager(getContext(), numCols));

        // These are the makes that already have a brand garage, and they are left out of the grid.
        final List<Integer> takenMakeIds = new ArrayList<>();
        for (BrandGarage brandGarage : GarageState.getInstance().getBrandGarages()) {
            takenMakeIds.add(brandGarage.getMakeID());
        }
        final int nationId = LocationState.getInstance().getCanonicalNationId();

        // A make is listed only when it is not excluded, belongs to the client's nation and is not
        // in takenMakeIds.
        ArrayList<VehicleMake> makes = new ArrayList<>(VehicleState.getInstance().getMakesMatching(
                make -> !make.excluded && make.nationId == nationId && !takenMakeIds.contains(make.id)));

        VehicleMakesAdapter adapter = new VehicleMakesAdapter(makes, itemWidthHeight, itemWidthHeight, itemMargin, false, -1, 0);
        adapter.setOnClickListener(v -> {
            // The tag holds the make id as a String, as for the define-make dialogs.
            listener.onMakeChosen(Integer.parseInt((String) v.getTag()));
            // Runs after the listener, so the listener is called while the dialog is still
            // showing.
            dismiss();
        });
        makesList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes on pause like the define-make dialogs; the listener does not survive a restore.
        dismiss();
    }
}
