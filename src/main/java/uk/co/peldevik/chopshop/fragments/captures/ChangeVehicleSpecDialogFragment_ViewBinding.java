/*
 * Finds each view the dialog fragment needs by id, casts it to the field's type and stores it on
 * the target. It also wires the confirm button to onSwitchSpecButtonClicked through a debouncing
 * listener. unbind clears all seven view fields and the click listener, and a second unbind throws
 * because the target reference is already gone.
 */
package uk.co.peldevik.chopshop.fragments.captures;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class ChangeVehicleSpecDialogFragment_ViewBinding implements Unbinder {
  private ChangeVehicleSpecDialogFragment target;

  /**
   * Holds the confirm button so unbind can detach its click listener.
   */
  private View view7f0907d3;

  public ChangeVehicleSpecDialogFragment_ViewBinding(final ChangeVehicleSpecDialogFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error raised when the view is missing or has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.vehicleChangeSpecContainer, "field 'containerView'");
    target.containerView = Utils.castView(view, R.id.vehicleChangeSpecContainer, "field 'containerView'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.vehicleChangeSpecList, "field 'listView'");
    target.listView = Utils.castView(view, R.id.vehicleChangeSpecList, "field 'listView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.vehicleChangeSpecConfirmButton, "field 'actionButton' and method 'onSwitchSpecButtonClicked'");
    target.actionButton = Utils.castView(view, R.id.vehicleChangeSpecConfirmButton, "field 'actionButton'", EuroButton.class);
    view7f0907d3 = view;
    // ButterKnife's debouncing listener ignores repeat clicks that arrive in quick succession, so
    // a double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSwitchSpecButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vehicleChangeSpecReadOnlyHint, "field 'readOnlyHintLabel'");
    target.readOnlyHintLabel = Utils.castView(view, R.id.vehicleChangeSpecReadOnlyHint, "field 'readOnlyHintLabel'", EuroTextView.class);
    view = Utils.findRequiredView(source, R.id.vehicleChangeSpecLoadingOverlay, "field 'loadingGroup'");
    target.loadingGroup = Utils.castView(view, R.id.vehicleChangeSpecLoadingOverlay, "field 'loadingGroup'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.loadingSpinner, "field 'loadingSpinner'");
    target.loadingSpinner = Utils.castView(view, R.id.loadingSpinner, "field 'loadingSpinner'", MaterialProgressBar.class);
    view = Utils.findRequiredView(source, R.id.loadingFailedIcon, "field 'loadingFailedIcon'");
    target.loadingFailedIcon = Utils.castView(view, R.id.loadingFailedIcon, "field 'loadingFailedIcon'", IconTextView.class);
  }

  @Override
  public void unbind() {
    ChangeVehicleSpecDialogFragment target = this.target;
    // The target doubles as the bound flag: unbind nulls it, so a second call is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerView = null;
    target.listView = null;
    target.actionButton = null;
    target.readOnlyHintLabel = null;
    target.loadingGroup = null;
    target.loadingSpinner = null;
    target.loadingFailedIcon = null;

    // Removing the listener stops the button from keeping a reference to the fragment through the
    // anonymous class.
    view7f0907d3.setOnClickListener(null);
    view7f0907d3 = null;
  }
}
