/*
 * Shows a full-screen, non-cancelable grid of vehicle makes that belong to the current canonical
 * nation and are not excluded, and reports the chosen make id or a cancellation to the target
 * fragment, which must implement DefineDealershipMakeListener. The preselected make id arrives in
 * the arguments. onCreate takes the listener from the target fragment, and onCreateView hides the
 * split header, sizes square tiles from the screen width and fills the grid from the VehicleState
 * and LocationState singletons. A tile tap, the header close button and a back-key release each
 * notify the listener and dismiss, while pausing dismisses silently.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership.definedealership;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.Predicate;
import uk.co.peldevik.chopshop.views.adapters.VehicleMakesAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DefineDealershipMakeDialogFragment extends DialogFragment{

    public interface DefineDealershipMakeListener {
        /**
         * makeID is parsed from the tapped tile's tag; onDefineCancelled comes from the header
         * close button or the back key.
         */
        void onDefineMake(int makeID);
        void onDefineCancelled();
    }

    @BindView(R.id.defineCaptureMakeHeaderView)
    protected HeaderView headerView;

    @BindView(R.id.defineCaptureMakeListPopular)
    protected RecyclerView makesListPopular;

    @BindView(R.id.defineCaptureMakeHeader)
    ViewGroup splitButtonContainer;

    private DefineDealershipMakeListener defineListener;

    /**
     * selectedVal is a make id, not a grid position; populateMakesLists finds the position.
     */
    public static DefineDealershipMakeDialogFragment newInstance(int selectedVal) {
        DefineDealershipMakeDialogFragment frag = new DefineDealershipMakeDialogFragment();
        Bundle args = new Bundle();

        args.putInt("selectedValue", selectedVal);
        frag.setArguments(args);
        return frag;
    }

    public DefineDealershipMakeDialogFragment() {
        // Back and outside touches no longer close the dialog by themselves, so the key listener
        // below can report the cancel first.
        this.setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // Only a back-key release with no repeat count cancels and is consumed; every other
            // key event returns false.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    defineListener.onDefineCancelled();
                    dismiss();
                    return true;
                }
            }

            return false;
        });

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The target fragment must implement DefineDealershipMakeListener, because every exit path
        // calls defineListener.
        defineListener = (DefineDealershipMakeListener) getTargetFragment();
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        if (window != null) {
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
        ButterKnife.bind(this, view);

        // Use the "x" button in the header to cancel and close.
        headerView.setLeftButtonListener(v -> {
            defineListener.onDefineCancelled();
            dismiss();
        });

        // GONE removes the split header container from layout entirely, leaving only the header
        // view and the single grid.
        splitButtonContainer.setVisibility(View.GONE);

        float scale = getResources().getDisplayMetrics().density;
        // Convert 95dp to px for width and height.
        int itemWidthHeight = (int) (95.0f * scale + 0.5f);
        // Worked example at density 3.0: tile (int)(285.5) = 285 px and margin (int)(6.5) = 6 px;
        // a 1080 px wide screen divided by 297 px per column gives 3 columns.
        int itemmargin = (int) (2.0f * scale + 0.5f);

        int numCols = (int)Math.floor(getResources().getDisplayMetrics().widthPixels/(itemWidthHeight+itemmargin+itemmargin));
        GridLayoutManager glm = new GridLayoutManager(this.getContext(), numCols);
        makesListPopular.setLayoutManager(glm);
        populateMakesLists(itemWidthHeight, itemmargin);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    private void populateMakesLists(int itemWidth, int margin) {
        // Missing arguments or a missing key both give -1, which matches no make unless one has id
        // -1.
        int selectedVal = getArguments() != null ? getArguments().getInt("selectedValue", -1) : -1;
        int selectedIndex = -1;
        int index = 0;
        final List<VehicleMake> makesPopular = new ArrayList<>();
        // The nation id is read once and made final so the anonymous predicate can capture it.
        final int nationId = LocationState.getInstance().getCanonicalNationId();

        // Only the makes of the client's nation that aren't excluded.
        for(VehicleMake make : VehicleState.getInstance().getMakesMatching(new Predicate<VehicleMake>() {
            @Override
            public boolean test(VehicleMake candidate) {
                return !candidate.excluded && candidate.nationId == nationId;
            }
        })) {
            makesPopular.add(make);
            // There is no break, so if several makes shared the id the last one would win. index
            // counts only filtered makes, so selectedIndex is a position in makesPopular; for
            // example, the matching make being the third kept one gives 2.
            if(make.id == selectedVal) {
                selectedIndex = index;
            }
            index++;
        }

        View.OnClickListener clickListener = view -> {
            // Each tile's tag must be a String holding a decimal make id for the cast and parseInt
            // to work.
            defineListener.onDefineMake(Integer.parseInt((String) view.getTag()));
            dismiss();
        };
        // The same size is passed for width and height, so the tiles are square.
        VehicleMakesAdapter adapter = new VehicleMakesAdapter(makesPopular, itemWidth, itemWidth, margin, false, selectedIndex, 0);
        adapter.setOnClickListener(clickListener);
        makesListPopular.setAdapter(adapter);

        // The grid scrolls to the preselected make; with no match it stays at the top.
        if(selectedIndex != -1) {
            makesListPopular.getLayoutManager().scrollToPosition(selectedIndex);
        }
    }

}
