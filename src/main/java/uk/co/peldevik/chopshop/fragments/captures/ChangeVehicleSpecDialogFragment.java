/*
 * Shows a dialog that loads the specs a garage vehicle can switch to, lays them out in a
 * two-column grid and sends the chosen change to the server. onCreateView sizes the container and
 * sets up the grid. Inside StateCoordinator.awaitState it decides read-only mode from today's
 * versus exchange status and then requests the specs. handleResponse turns the reply into adapter
 * data and records the spec marked as selected. onSpecChanged keeps the confirm button in step
 * with the current pick, and a click leads through initiateChangeSpec, which sends the change and
 * blocks cancelling until the request finishes. The dialog dismisses itself when restored from
 * saved state or paused, so it never outlives the screen that opened it.
 */
package uk.co.peldevik.chopshop.fragments.captures;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconTextView;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.ext.DividerBetweenCellColumnsDecoration;
import uk.co.peldevik.chopshop.ext.DividerBetweenCellRowsDecoration;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.RaceDay;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.VehicleService;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.adapters.ChangeVehicleSpecAdapter;

public class ChangeVehicleSpecDialogFragment extends DialogFragment implements ChangeVehicleSpecAdapter.ChangeVehicleSpecChangeListener {
	/**
	 * The UUID goes into a plain field, not the arguments bundle, so a recreated instance has a
	 * null uuid; onCreateView dismisses in that case.
	 */
	public static ChangeVehicleSpecDialogFragment newInstance(UUID uuid) {
		ChangeVehicleSpecDialogFragment result = new ChangeVehicleSpecDialogFragment();
		result.uuid = uuid;
		return result;
	}


	private Unbinder unbinder;
	private UUID uuid;
	/**
	 * Set inside the awaitState block before the spec request is sent; handleResponse reads it
	 * when it builds the adapter.
	 */
	private boolean readOnly = false;

	@BindView(R.id.vehicleChangeSpecContainer)
	protected ConstraintLayout containerView;
	@BindView(R.id.vehicleChangeSpecList)
	protected RecyclerView listView;
	@BindView(R.id.vehicleChangeSpecConfirmButton)
	protected EuroButton actionButton;
	@BindView(R.id.vehicleChangeSpecReadOnlyHint)
	protected EuroTextView readOnlyHintLabel;
	@BindView(R.id.vehicleChangeSpecLoadingOverlay)
	protected ViewGroup loadingGroup;
	@BindView(R.id.loadingSpinner)
	protected MaterialProgressBar loadingSpinner;
	@BindView(R.id.loadingFailedIcon)
	protected IconTextView loadingFailedIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.dialog_vehicle_change_spec, container, false);

		// On restore the uuid is not available, so the dialog closes at once; the inflated layout
		// is still returned because onCreateView must return a view.
		if (savedInstanceState != null || uuid == null) {
			dismiss();
		} else {
			final Activity activity = getActivity();
			unbinder = ButterKnife.bind(this, result);

			// Screen width minus a 40dp margin, kept between 280dp and 360dp
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerView.getLayoutParams();
			int defaultWidth = (int) DimensionHelper.dpToPx(activity, 360);
			int minWidth = (int) DimensionHelper.dpToPx(activity, 280);
			// Worked example at 1 px per dp: a 411 px screen gives 371, raised to at least 280 and
			// capped at 360, so 360; a 300 px screen gives 260, which is raised to 280.
			int newWidth = Math.min(Math.max(getResources().getDisplayMetrics().widthPixels - (int) DimensionHelper.dpToPx(activity, 40), minWidth), defaultWidth);
			params.width = newWidth;
			containerView.setLayoutParams(params);

			GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
			listView.setLayoutManager(layoutManager);
			// With no item animator, selection changes redraw cells in place without change
			// animations.
			listView.setItemAnimator(null);

			DividerBetweenCellColumnsDecoration itemDecoration = new DividerBetweenCellColumnsDecoration(activity, 2);
			itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.choppinglist_row_divider_vertical));

			DividerBetweenCellRowsDecoration itemDecoration2 = new DividerBetweenCellRowsDecoration(activity, 2);
			itemDecoration2.setDrawable(ContextCompat.getDrawable(activity, R.drawable.choppinglist_row_divider_horizontal));
			// The row dividers are added before the column dividers, so they are drawn first.
			listView.addItemDecoration(itemDecoration2);

			listView.addItemDecoration(itemDecoration);
			// Everything that needs the garage item runs in this block, including the spec
			// request, so readOnly is settled before any reply can reach handleResponse.
			StateCoordinator.awaitState(() -> {
				GarageItem item = GarageState.getInstance().getItem(uuid);
				final int titleText;

				if (item.isVersusExchangedGained(RaceDay.Name.TODAY)) {
					readOnly = true;
					titleText = R.string.vehicle_change_spec_exchanged_won;
				} else if (item.isVersusExchangedLost(RaceDay.Name.TODAY)) {
					readOnly = true;
					titleText = R.string.vehicle_change_spec_exchanged_lost;
				} else {
					readOnly = false;
					titleText = 0;
				}

				// View fields are checked for null because unbinding in onDestroyView sets them to
				// null, and this block may run after that.
				if (actionButton != null) {
					actionButton.setVisibility(readOnly ? View.INVISIBLE : View.VISIBLE);
				}

				if (readOnlyHintLabel != null) {
					readOnlyHintLabel.setVisibility(readOnly ? View.VISIBLE : View.GONE);
					// A titleText of 0 marks the editable case, where the label is hidden and
					// keeps whatever text it had.
					if (titleText != 0)
						readOnlyHintLabel.setText(titleText);
				}

				NetworkCurator.Callback callback = new NetworkCurator.Callback() {
					@Override
					public void onSuccess(JSONObject responseObject) {
						super.onSuccess(responseObject);

						// Both outcomes go to handleResponse; a failure passes null, which sends
						// it to the failure display.
						ChangeVehicleSpecDialogFragment.this.handleResponse(true, responseObject);
					}

					@Override
					public void onFail(int statusCode) {
						super.onFail(statusCode);

						ChangeVehicleSpecDialogFragment.this.handleResponse(false, null);
					}
				};
				VehicleService.getSpecsForChange(uuid, activity, callback);
			});
		}

		return result;
	}

	/**
	 * Indexes into data, valid only once handleResponse has filled it; initialSelection is the
	 * spec the server marked as selected.
	 */
	private int currentSelection;
	private int initialSelection;
	private List<ChangeVehicleSpecAdapter.ChangeVehicleSpecDataModel> data;

	@Override
	public void onSpecChanged(int newSelection) {
		currentSelection = newSelection;
		ChangeVehicleSpecAdapter.ChangeVehicleSpecDataModel item = data.get(newSelection);

		if (actionButton != null) {
			// The update is posted so it runs on the button's UI thread, whichever thread called
			// this method.
			actionButton.post(() -> {
				// Checked again because the view may have been unbound between posting and
				// running.
				if (actionButton != null) {
					if (currentSelection == initialSelection) {
						actionButton.setText(getString(R.string.vehicle_change_spec_initial));
					} else {
						actionButton.setText(getString(R.string.vehicle_change_spec_action, ChopshopUtils.number_format(item.switchCost)));
					}
					actionButton.setEnabled(currentSelection != initialSelection);
				}
			});
		}
	}

	@OnClick(R.id.vehicleChangeSpecConfirmButton)
	protected void onSwitchSpecButtonClicked() {
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;

		// The item is captured now, so the confirmation dialog below submits this choice even if
		// the selection changes before it is accepted.
		ChangeVehicleSpecAdapter.ChangeVehicleSpecDataModel selectedItem = data.get(currentSelection);

		// The confirmation step depends on the spec the vehicle starts with: only when that spec
		// has upgrades must the user accept the warning.
		if (!data.get(initialSelection).hasUpgrades) {
			initiateChangeSpec(uuid, selectedItem);
		} else {
			new MaterialDialog.Builder(activity)
					.title(R.string.vehicle_change_spec_confirm_title)
					.content(R.string.vehicle_change_spec_confirm_hasupgrades)
					.positiveText(R.string.vehicle_change_spec_confirm_positive)
					.negativeText(R.string.vehicle_change_spec_confirm_negative)
					.onPositive((dialog, which) -> initiateChangeSpec(uuid, selectedItem))
					.show();
		}
	}

	/**
	 * Shows the loading overlay and makes the dialog non-cancelable while the change request runs.
	 * A reply containing "success" closes the dialog, any other reply leaves it open, and onDone
	 * undoes the overlay and the cancel lock.
	 */
	private void initiateChangeSpec(UUID uuid, ChangeVehicleSpecAdapter.ChangeVehicleSpecDataModel item) {
		Activity activity = getActivity();
		if (activity == null)
			return;

		loadingGroup.setVisibility(View.VISIBLE);
		setCancelable(false);
		// Inside the anonymous callback, this refers to the callback, so the fragment is held in
		// self.
		ChangeVehicleSpecDialogFragment self = this;
		VehicleService.changeSpec(uuid, item.id, activity, new NetworkCurator.Callback() {
			@Override
			public void onSuccess(JSONObject responseObject) {
				super.onSuccess(responseObject);

				activity.runOnUiThread(() -> {
					if (responseObject.has("success")) {
						//Just close the dialog.
						self.dismissAllowingStateLoss();
					}
				});
			}

			@Override
			public void onDone(boolean success, int httpCode, JSONObject jsonObject) {
				super.onDone(success, httpCode, jsonObject);

				activity.runOnUiThread(() -> {
					if (loadingGroup != null)
						loadingGroup.setVisibility(View.GONE);
					self.setCancelable(true);
				});
			}
		});
	}

	/**
	 * Parses the "specs" array into adapter data in server order. The last entry with "selected"
	 * true becomes initialSelection, so three specs with the second one flagged give 1. A failed
	 * request, a missing key or bad JSON falls through to the failure display.
	 */
	final void handleResponse(boolean success, JSONObject object) {
		if (success && object != null && object.has("specs")) {
			try {
				JSONArray specs = object.getJSONArray("specs");

				List<ChangeVehicleSpecAdapter.ChangeVehicleSpecDataModel> data = new ArrayList<>();
				// Reset before the loop, so a reply with no flagged spec starts on the first
				// entry.
				initialSelection = 0;

				for (int i = 0; i < specs.length(); i++) {
					JSONObject json = specs.getJSONObject(i);
					data.add(ChangeVehicleSpecAdapter.ChangeVehicleSpecDataModel.fromServer(json));

					if (json.has("selected") && json.getBoolean("selected")) {
						initialSelection = i;
					}
				}

				// Assigned before onSpecChanged runs below, because that method reads this field.
				this.data = data;
				ChangeVehicleSpecAdapter adapter = new ChangeVehicleSpecAdapter(data, readOnly, initialSelection, this);


				if (listView != null) {
					// The adapter is installed on the UI thread, and the loading overlay is hidden
					// only after the list has content.
					listView.post(() -> {


						if (listView != null) {
							listView.setAdapter(adapter);
							listView.scrollToPosition(initialSelection);
						}

						if (loadingGroup != null)
							loadingGroup.setVisibility(View.GONE);
					});
				}

				// Sets the button label for the initial spec; the method posts its own UI work.
				onSpecChanged(initialSelection);

				// Returning here skips the failure display below.
				return;
			} catch (JSONException e) {
				ChopshopUtils.reportException(e);
			}
		}

		if (loadingGroup != null) {
			// On failure the overlay stays up, but its spinner is swapped for the failed icon.
			loadingGroup.post(() -> {
				if (loadingSpinner != null)
					loadingSpinner.setVisibility(View.GONE);
				if (loadingFailedIcon != null)
					loadingFailedIcon.setVisibility(View.VISIBLE);
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style must be set before super.onCreateDialog builds the dialog, or it has no
		// effect.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog);
		Dialog result = super.onCreateDialog(savedInstanceState);
		Window window = result.getWindow();
		if (window != null) {
			window.setDimAmount(0.8f);
		}

		return result;
	}

	@Override
	public void onPause() {
		// Dismissing on pause means the dialog is never left showing when the user returns to the
		// screen.
		dismiss();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The unbinder is null when onCreateView dismissed early without binding.
		if (unbinder != null)
			unbinder.unbind();
	}
}
