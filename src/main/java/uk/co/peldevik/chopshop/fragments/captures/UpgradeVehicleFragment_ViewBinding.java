/*
 * Fills the ten view fields of UpgradeVehicleFragment from the inflated layout by id and sets them
 * back to null on unbind. The binding has no click handlers. Each lookup fails at bind time if a
 * view is missing or has the wrong type, so the fragment can rely on every field being set between
 * binding and unbind.
 */
package uk.co.peldevik.chopshop.fragments.captures;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.UpgradeVehicleStatView;

public class UpgradeVehicleFragment_ViewBinding implements Unbinder {
  private UpgradeVehicleFragment target;

  /**
   * Seven fields are looked up and then cast in two steps; the last three use
   * findRequiredViewAsType, which does both in one call.
   */
  public UpgradeVehicleFragment_ViewBinding(UpgradeVehicleFragment target, View source) {
    this.target = target;

    View view;
    // The quoted field name appears in the error message if the header view cannot be found or
    // cast.
    view = Utils.findRequiredView(source, R.id.header, "field 'headerView'");
    target.headerView = Utils.castView(view, R.id.header, "field 'headerView'", HeaderView.class);
    view = Utils.findRequiredView(source, R.id.statViewAcceleration, "field 'statViewAcceleration'");
    target.statViewAcceleration = Utils.castView(view, R.id.statViewAcceleration, "field 'statViewAcceleration'", UpgradeVehicleStatView.class);
    view = Utils.findRequiredView(source, R.id.statViewTopSpeed, "field 'statViewTopSpeed'");
    target.statViewTopSpeed = Utils.castView(view, R.id.statViewTopSpeed, "field 'statViewTopSpeed'", UpgradeVehicleStatView.class);
    view = Utils.findRequiredView(source, R.id.statViewHandling, "field 'statViewHandling'");
    target.statViewHandling = Utils.castView(view, R.id.statViewHandling, "field 'statViewHandling'", UpgradeVehicleStatView.class);
    view = Utils.findRequiredView(source, R.id.statViewEv, "field 'statViewEv'");
    target.statViewEv = Utils.castView(view, R.id.statViewEv, "field 'statViewEv'", UpgradeVehicleStatView.class);
    view = Utils.findRequiredView(source, R.id.footerHint, "field 'footerHintTextView'");
    target.footerHintTextView = Utils.castView(view, R.id.footerHint, "field 'footerHintTextView'", EuroTextView.class);
    view = Utils.findRequiredView(source, R.id.headerHint, "field 'headerHintTextView'");
    target.headerHintTextView = Utils.castView(view, R.id.headerHint, "field 'headerHintTextView'", EuroTextView.class);
    // The header hint container is typed only as ViewGroup, so any layout subclass satisfies it.
    target.headerHintContainer = Utils.findRequiredViewAsType(source, R.id.headerHintContainer, "field 'headerHintContainer'", ViewGroup.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingScreen, "field 'loadingOverlay'", RelativeLayout.class);
    target.errorOverlay = Utils.findRequiredViewAsType(source, R.id.errorScreen, "field 'errorOverlay'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Clearing the target first means a repeated unbind throws instead of clearing the fields
    // twice.
    UpgradeVehicleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, fragment code that runs later must check them before use.
    target.headerView = null;
    target.statViewAcceleration = null;
    target.statViewTopSpeed = null;
    target.statViewHandling = null;
    target.statViewEv = null;
    target.footerHintTextView = null;
    target.headerHintTextView = null;
    target.headerHintContainer = null;
    target.loadingOverlay = null;
    target.errorOverlay = null;
  }
}
