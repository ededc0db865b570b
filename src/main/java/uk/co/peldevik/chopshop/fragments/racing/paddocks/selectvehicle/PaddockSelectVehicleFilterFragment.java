/*
 * Shows a filter modal over a blurred view of the racing host, fills it from a FilterDefinition,
 * and hands the user's choice back to the parent fragment. newInstance stores the definition under
 * the "definition" argument key and registers the parent as target with REQUEST_FILTER_UPDATE.
 * onCreateView binds the views and reads that same key to preset the tier switch and search text.
 * The filter and clear buttons both go through returnFilterDefinition, which passes the result to
 * the target and pops the back stack; tapping the blur layer pops without sending a result.
 * onDestroyView releases the bindings through the stored Unbinder.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.Serializable;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.FontCache;

public class PaddockSelectVehicleFilterFragment extends Fragment {

	/**
	 * Request code given to setTargetFragment and sent back to the target's onActivityResult, so
	 * the parent can tell this result apart from its others.
	 */
	public static final int REQUEST_FILTER_UPDATE = 1;

	/**
	 * Serializable so the same object can go into both the argument Bundle and the result Intent;
	 * the defaults (null search, includeAllTiers false) are exactly what the clear button returns.
	 */
	public static class FilterDefinition implements Serializable {
		private static final long serialVersionUID = -6464116142883075734L;
		public String searchString = null;
		public boolean includeAllTiers = false;
	}

	public static PaddockSelectVehicleFilterFragment newInstance(PaddockSelectVehicleFragment parent, FilterDefinition filterDefinition) {
		PaddockSelectVehicleFilterFragment fragment = new PaddockSelectVehicleFilterFragment();

		Bundle args = new Bundle();
		args.putSerializable("definition", filterDefinition);
		fragment.setArguments(args);

		fragment.setTargetFragment(parent, REQUEST_FILTER_UPDATE);

		return fragment;
	}

	/**
	 * These fields are filled by the matching _ViewBinding class in onCreateView and set back to
	 * null when it unbinds.
	 */
	@BindView(R.id.blurLayer) protected BlurView blurView;
	@BindView(R.id.modalContent) protected View contentView;

	@BindView(R.id.searchLayout) protected TextInputLayout searchLayout;
	@BindView(R.id.searchInput) protected TextInputEditText searchField;
	@BindView(R.id.tierSwitch) protected SwitchCompat tierSwitch;

	Unbinder unbinder;

	public PaddockSelectVehicleFilterFragment() {}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The null check covers a view destroyed before onCreateView assigned the unbinder.
		if (unbinder != null)
			unbinder.unbind();
	}

	@Nullable @Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_filter_paddock_vehicle_selection, container, false);

		unbinder = ButterKnife.bind(this, rootView);

		Activity activity = getActivity();

		// The RenderScript blur is set up only on API 17 and above; older devices get a flat
		// storeBackground colour instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			// Set up the blur view
			float radius = 8f;

			View decorView = activity.getWindow().getDecorView();

			// The blur samples the racingFragmentHost container from the activity's decor view, so
			// this modal only works inside an activity whose layout has that id.
			final ViewGroup rootContainer = decorView.findViewById(R.id.racingFragmentHost);

			blurView.setupWith(rootContainer)
					.setBlurAlgorithm(new RenderScriptBlur(getContext()))
					.setBlurRadius(radius)
					.setHasFixedTransformationMatrix(true);

		} else {
			blurView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.storeBackground));
		}

		// Configure the input hint font
		Typeface font = FontCache.getFont(inflater.getContext(), "fonts/Aero Matics Regular.ttf");

		searchLayout.setTypeface(font);

		Bundle args = getArguments();

		if (args != null) {
			FilterDefinition filterDefinition = (FilterDefinition) args.getSerializable("definition");

			if (filterDefinition != null) {
				tierSwitch.setChecked(filterDefinition.includeAllTiers);

				// The hint is cleared when text is preset, which matches what
				// onSearchInputFocusChanged does for a non-empty field.
				if (filterDefinition.searchString != null) {
					searchField.setText(filterDefinition.searchString);
					searchLayout.setHint("");
				}
			}
		}

		return rootView;
	}

	@OnClick(R.id.blurLayer)
	protected void onBlurOverlayClicked() {
		FragmentManager fragmentManager = getFragmentManager();

		if (fragmentManager != null) {
			fragmentManager.popBackStack();
		}
	}

	/**
	 * The empty handler makes the content view clickable, so taps on the modal are consumed there
	 * and don't reach the blur layer, whose click dismisses the modal.
	 */
	@OnClick(R.id.modalContent)
	protected void onContentContainerClicked() {}

	@OnFocusChange(R.id.searchInput)
	protected void onSearchInputFocusChanged(boolean hasFocus) {
		// The hint shows only when the field is empty and unfocused: empty and focused gives "",
		// empty and unfocused gives the search hint string, and any text gives "".
		if (searchField.getText().length() == 0) {
			searchLayout.setHint(hasFocus ? "" : getString(R.string.paddock_select_vehicle_filter_search_hint));
		} else {
			searchLayout.setHint("");
		}
	}

	@OnClick(R.id.positiveButton)
	protected void onFilterButtonClicked() {
		FilterDefinition definition = new FilterDefinition();

		definition.includeAllTiers = tierSwitch.isChecked();

		// An empty field yields searchString "" rather than null, so a filter with cleared text is
		// distinct from the clear button's null.
		if (searchField.getText() != null)
			definition.searchString = searchField.getText().toString();

		returnFilterDefinition(definition);
	}

	@OnClick(R.id.negativeButton)
	protected void onClearButtonClicked() {
		// Clearing sends a fresh default definition: null search and includeAllTiers false.
		returnFilterDefinition(new FilterDefinition());
	}

	private void returnFilterDefinition(FilterDefinition definition) {
		Fragment targetFragment = getTargetFragment();

		if (targetFragment != null) {
			Intent intent = new Intent();
			intent.putExtra("definition", definition);

			// The target's onActivityResult is called directly and synchronously, always with
			// RESULT_OK, before this fragment is popped.
			targetFragment.onActivityResult(REQUEST_FILTER_UPDATE, Activity.RESULT_OK, intent);
		}

		FragmentManager fragmentManager = getFragmentManager();

		// The pop happens even when there is no target fragment, so the modal always closes.
		if (fragmentManager != null) {
			fragmentManager.popBackStack();
		}
	}
}
