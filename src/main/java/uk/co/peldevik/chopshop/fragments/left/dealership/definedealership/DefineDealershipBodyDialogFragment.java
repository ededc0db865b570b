/*
 * Shows a full-screen, non-cancelable grid of vehicle body types and reports the user's pick or a
 * cancellation to the target fragment, which must implement DefineDealershipBodyListener.
 * newInstance stores the body type list and the preselected body type id in the arguments.
 * onCreate takes the listener from the target fragment, onCreateView sizes the grid from the
 * screen width and fills it, and onResume stretches the window over the whole screen. A tile tap,
 * the header close button and a back-key release each notify the listener and then dismiss, while
 * pausing dismisses without notifying.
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
import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.views.adapters.VehicleBodyTypeAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DefineDealershipBodyDialogFragment extends DialogFragment {

    /**
     * onDefineBodyType receives the id parsed from the tapped tile's tag; onDefineCancelled is
     * called for the header close button and the back key.
     */
    public interface DefineDealershipBodyListener {
        void onDefineBodyType(int bodyTypeValue);
        void onDefineCancelled();
    }

    @BindView(R.id.defineCaptureBodyHeaderView)
    protected HeaderView headerView;

    @BindView(R.id.defineCaptureBodyList)
    protected RecyclerView bodyList;

    private DefineDealershipBodyListener defineListener;

    /**
     * selectedVal is a body type id, not a list position; populateBodyList turns it into a
     * position by searching the list.
     */
    public static DefineDealershipBodyDialogFragment newInstance(ArrayList<VehicleBodyType> bodyTypes,
                                                     int selectedVal) {
        DefineDealershipBodyDialogFragment frag = new DefineDealershipBodyDialogFragment();
        Bundle args = new Bundle();

        args.putSerializable("bodyTypes", bodyTypes);
        args.putInt("selectedValue", selectedVal);

        frag.setArguments(args);
        return frag;
    }

    public DefineDealershipBodyDialogFragment() {
        // Back presses and outside touches then don't close the dialog by themselves; the key
        // listener below handles back so that the listener hears about the cancel.
        this.setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // Only a back-key release with no repeat count cancels, and returning true consumes
            // it; every other key event is left to the dialog.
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

        // The caller must set a target fragment that implements DefineDealershipBodyListener,
        // because every exit path calls defineListener.
        defineListener = (DefineDealershipBodyListener) getTargetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_define_capture_body, container, false);
        ButterKnife.bind(this, view);

        // Use the "x" button in the header to cancel and close.
        headerView.setLeftButtonListener(v -> {
            defineListener.onDefineCancelled();
            dismiss();
        });

        headerView.setLeftButton(HeaderView.ButtonType.REMOVE);

        float scale = getResources().getDisplayMetrics().density;
        // Convert 142dp to px for itemWidth and 95dp for itemHeight.
        int itemWidth = (int) (142.0f * scale + 0.5f);
        int itemHeight = (int) (95.0f * scale + 0.5f);
        // Worked example at density 2.0: width (int)(284.5) = 284 px, height (int)(190.5) = 190
        // px, margin (int)(4.5) = 4 px.
        int itemmargin = (int) (2.0f * scale + 0.5f);

        // Integer division already drops the remainder. For example, a 1080 px wide screen with
        // 284 + 4 + 4 = 292 px per column gives 3 columns.
        int numCols = (int) Math.floor(getResources().getDisplayMetrics().widthPixels / (itemWidth + itemmargin + itemmargin));
        GridLayoutManager glm = new GridLayoutManager(this.getContext(), numCols);

        bodyList.setLayoutManager(glm);

        populateBodyList(itemWidth, itemHeight, itemmargin);
        return view;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is set to fill the screen in both directions on each resume, before
            // super.onResume runs.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the dialog without calling onDefineCancelled.
        dismiss();
    }

    private void populateBodyList(int itemWidth, int itemHeight, int itemmargin) {
        List<VehicleBodyType> bodyTypes = (List<VehicleBodyType>) getArguments().getSerializable("bodyTypes");

        // Without a list, no adapter is set and the grid stays empty.
        if (bodyTypes == null) {
            return;
        }

        // getInt gives 0 when the key is absent, so a missing selection matches a body type whose
        // id is 0.
        final int selectedVal = getArguments().getInt("selectedValue");
        int selectedIndex = -1;
        int index = 0;

        // Finds the first type whose id matches. For example, ids [4, 7, 9] with selectedVal 7
        // give selectedIndex 1; if nothing matches, it stays -1.
        for (VehicleBodyType type : bodyTypes) {
            if (type.id == selectedVal) {
                selectedIndex = index;
                break;
            }
            index++;
        }

        View.OnClickListener clickListener = view -> {
            // Each tile's tag must be a String holding a decimal id, because the cast and parseInt
            // here depend on it.
            defineListener.onDefineBodyType(Integer.parseInt((String) view.getTag()));
            dismiss();
        };

        VehicleBodyTypeAdapter adapter = new VehicleBodyTypeAdapter(bodyTypes, itemWidth, itemHeight, itemmargin, selectedIndex, true, true);
        adapter.setOnClickListener(clickListener);
        bodyList.setItemAnimator(null);
        bodyList.setHasFixedSize(true);
        bodyList.setAdapter(adapter);

        // The grid scrolls so the preselected tile is in view; with no match it stays at the top.
        if(selectedIndex != -1) {
            bodyList.getLayoutManager().scrollToPosition(selectedIndex);
        }
    }
}
