/*
 * Shows a search dialog over a blurred backdrop that edits the search term of an
 * InventoryFilterDefinition and sends the result to the InventoryFragment set as its target
 * fragment. The definition arrives serialized in the arguments through newInstance. onCreate reads
 * it, onCreateView puts its term into the text field, and Apply reads the field back into it.
 * Clear replaces the definition with a fresh one. Apply and Clear hand the definition to the
 * target and pop the back stack only when the target is an InventoryFragment. Tapping the blur
 * layer pops the back stack without sending anything.
 */
package uk.co.peldevik.chopshop.fragments.left.inventory;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.models.InventoryFilterDefinition;
import uk.co.peldevik.chopshop.utils.EuroButton;

public class InventorySearchFragment extends Fragment implements AsyncFlowAwareFragment {

    @BindView(R.id.inventoryFilterButtonApply)
    protected EuroButton applyButton;
    @BindView(R.id.inventoryFilterButtonClear)
    protected EuroButton clearButton;
    @BindView(R.id.blurLayer)
    protected BlurView blurView;
    @BindView(R.id.inventoryFilterSearchInput)
    protected TextInputEditText searchInput;
    /**
     * Non-null from onCreate on; it is either the definition from the arguments or a default one.
     */
    private InventoryFilterDefinition definition;

    private Unbinder unbinder;

    /**
     * Storing the definition in the arguments bundle lets it survive the fragment being recreated.
     * It needs InventoryFilterDefinition to be Serializable.
     */
    public static InventorySearchFragment newInstance(InventoryFilterDefinition definition) {
        InventorySearchFragment fragment = new InventorySearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("definition", definition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, or none under this key, the code falls through to the default
        // definition below.
        if (args != null && args.containsKey("definition")) {
            definition = (InventoryFilterDefinition) args.getSerializable("definition");
        }

        if (definition == null) {
            definition = new InventoryFilterDefinition();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        View v = inflater.inflate(R.layout.dialog_search_inventory, container, false);

        unbinder = ButterKnife.bind(this, v);

        // On API 17 and above, the blur samples the racingFragmentHost view found in the
        // activity's decor view. On older versions the layer just gets a flat store background
        // colour. This assumes getActivity is non-null while the view is being created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View decorView = activity.getWindow().getDecorView();
            ViewGroup rootView = decorView.findViewById(R.id.racingFragmentHost);
            blurView.setupWith(rootView)
                    .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                    .setBlurRadius(8f)
                    .setHasFixedTransformationMatrix(true);
        } else {
            int color = ContextCompat.getColor(inflater.getContext(), R.color.storeBackground);
            blurView.setBackgroundColor(color);
        }

        // Must come after the bind, because updateUiFromDefinition uses searchInput directly.
        updateUiFromDefinition(definition);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Activity activity = getActivity();

        // The fragment can be started while detached; in that case focus and keyboard are skipped.
        if (activity == null) return;

        if (searchInput != null) {
            // Focusing the field first lets showSoftInput attach the keyboard to it. SHOW_IMPLICIT
            // asks for the keyboard without forcing it.
            searchInput.requestFocus();

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @OnClick(R.id.inventoryFilterButtonClear)
    protected void onClearButtonPressed() {
        // A new default definition resets everything it holds, not only the search term shown in
        // this dialog.
        definition = new InventoryFilterDefinition();
        updateUiFromDefinition(definition);

        FragmentManager fm;
        Fragment target = getTargetFragment();
        // If the target is missing or of another type, nothing is sent and the dialog stays open.
        if (target instanceof InventoryFragment) {
            ((InventoryFragment) target).receiveFilterUpdate(definition);
            fm = getFragmentManager();
            if (fm != null) {
                fm.popBackStack();
            }
        }
    }

    @OnClick(R.id.inventoryFilterButtonApply)
    protected void onApplyButtonPressed() {
        if (searchInput != null) {
            // The term is written into the existing definition, so any other settings it already
            // carries are kept and sent along with it.
            definition.setSearchTerm(searchInput.getText().toString());
        }

        FragmentManager fm;
        Fragment target = getTargetFragment();
        if (target instanceof InventoryFragment) {
            ((InventoryFragment) target).receiveFilterUpdate(definition);
            fm = getFragmentManager();
            if (fm != null) {
                fm.popBackStack();
            }
        }
    }

    private void updateUiFromDefinition(InventoryFilterDefinition definition) {
        // Runs on creation and after Clear; the second case empties the field back to the default
        // term.
        searchInput.setText(definition.getSearchTerm());
    }

    @OnClick(R.id.blurLayer)
    protected void onBlurOverlayClicked() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }
    /**
     * A click listener makes the content container consume taps inside it, so they are not passed
     * to whatever lies beneath.
     */
    @OnClick(R.id.inventoryFilterModalContent)
    protected void onContentContainerClicked() {
        // Do nothing.
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is null if onCreateView never ran, so the check avoids a null call.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public boolean doesAllowAsyncFlowPresentation() {
        return false;
    }
}
