/*
 * Binds each view field of a ChangeVehicleSpecViewHolder to the view with the matching id inside
 * one row, and later clears those same fields. The constructor does every lookup at once from the
 * row's root view. unbind then nulls the thirteen fields it set. The two must be called in that
 * order, and unbind only once per binding object.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class ChangeVehicleSpecAdapter$ChangeVehicleSpecViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, and that null also marks the bindings as already
   * cleared.
   */
  private ChangeVehicleSpecAdapter.ChangeVehicleSpecViewHolder target;

  @UiThread
  public ChangeVehicleSpecAdapter$ChangeVehicleSpecViewHolder_ViewBinding(
    ChangeVehicleSpecAdapter.ChangeVehicleSpecViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if source lacks the id or the view is of
    // another type, so a layout mismatch shows up when the row is created rather than later as a
    // null field.
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTextView'", EuroTextView.class);
    target.tierTextView = Utils.findRequiredViewAsType(source, R.id.tier, "field 'tierTextView'", EuroTextView.class);
    target.seasonTextView = Utils.findRequiredViewAsType(source, R.id.season, "field 'seasonTextView'", EuroTextView.class);
    target.upgradeIconImageView = Utils.findRequiredViewAsType(source, R.id.upgradeIcon, "field 'upgradeIconImageView'", ImageView.class);
    // The row layout is a grid: columns 1 to 3 hold power, weight and torque, row 1 holds the
    // value and row 2 its unit, and column 1 row 3 holds the two tag lines.
    target.powerTextView = Utils.findRequiredViewAsType(source, R.id.col1Row1, "field 'powerTextView'", EuroTextView.class);
    target.powerUnitsTextView = Utils.findRequiredViewAsType(source, R.id.col1Row2, "field 'powerUnitsTextView'", EuroTextView.class);
    target.weightTextView = Utils.findRequiredViewAsType(source, R.id.col2Row1, "field 'weightTextView'", EuroTextView.class);
    target.weightUnitsTextView = Utils.findRequiredViewAsType(source, R.id.col2Row2, "field 'weightUnitsTextView'", EuroTextView.class);
    target.torqueTextView = Utils.findRequiredViewAsType(source, R.id.col3Row1, "field 'torqueTextView'", EuroTextView.class);
    target.torqueUnitsTextView = Utils.findRequiredViewAsType(source, R.id.col3Row2, "field 'torqueUnitsTextView'", EuroTextView.class);
    target.tagLine1TextView = Utils.findRequiredViewAsType(source, R.id.col1Row3Line1, "field 'tagLine1TextView'", EuroTextView.class);
    target.tagLine2TextView = Utils.findRequiredViewAsType(source, R.id.col1Row3Line2, "field 'tagLine2TextView'", EuroTextView.class);
    target.checkIconView = Utils.findRequiredViewAsType(source, R.id.vehicleChangeSpecRowCheck, "field 'checkIconView'", IconTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeVehicleSpecAdapter.ChangeVehicleSpecViewHolder target = this.target;
    // A second call finds target already null and throws, so unbind cannot be repeated safely on
    // the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the holder's fields so the binding drops its own reference even though the
    // holder object itself stays alive.
    this.target = null;

    target.nameTextView = null;
    target.tierTextView = null;
    target.seasonTextView = null;
    target.upgradeIconImageView = null;
    target.powerTextView = null;
    target.powerUnitsTextView = null;
    target.weightTextView = null;
    target.weightUnitsTextView = null;
    target.torqueTextView = null;
    target.torqueUnitsTextView = null;
    target.tagLine1TextView = null;
    target.tagLine2TextView = null;
    target.checkIconView = null;
  }
}
