/*
 * Links the fragment to its layout: it finds the header and the four switches by id, stores them
 * in the fragment's fields, and routes each switch's checked-change events to the matching handler
 * with the button cast to SwitchCompat. unbind reverses this, clearing the fields and detaching
 * the listeners. The four View fields keep the switch references after the fragment's own fields
 * are nulled, so the listeners can still be removed. An instance can be unbound only once.
 */
package uk.co.peldevik.chopshop.fragments.left.settings;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class PushNotificationSettings_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private PushNotificationSettings target;

  /**
   * Kept here because unbind nulls the fragment's field before it removes this switch's listener.
   */
  private View view7f090784;

  private View view7f090781;

  private View view7f090787;

  private View view7f090783;

  public PushNotificationSettings_ViewBinding(final PushNotificationSettings target,
      View source) {
    this.target = target;

    View view;
    // The lookup fails with an exception naming the field if the id is missing or has the wrong
    // type.
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", HeaderView.class);
    // The description string names both the field and the handler, so an error points at both.
    view = Utils.findRequiredView(source, R.id.togglePricingNotifications, "field 'togglePricingNotifications' and method 'onTogglePricingNotificationsChanged'");
    target.togglePricingNotifications = Utils.castView(view, R.id.togglePricingNotifications, "field 'togglePricingNotifications'", SwitchCompat.class);
    view7f090784 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // castParam narrows the CompoundButton to SwitchCompat to fit the handler's parameter
        // type.
        target.onTogglePricingNotificationsChanged(Utils.castParam(button, "onCheckedChanged", 0, "onTogglePricingNotificationsChanged", 0, SwitchCompat.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleDealershipNotifications, "field 'toggleDealershipNotifications' and method 'onToggleDealershipNotificationsChanged'");
    target.toggleDealershipNotifications = Utils.castView(view, R.id.toggleDealershipNotifications, "field 'toggleDealershipNotifications'", SwitchCompat.class);
    view7f090781 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onToggleDealershipNotificationsChanged(Utils.castParam(button, "onCheckedChanged", 0, "onToggleDealershipNotificationsChanged", 0, SwitchCompat.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleVersusNotifications, "field 'toggleVersusNotifications' and method 'onToggleVersusNotificationsChanged'");
    target.toggleVersusNotifications = Utils.castView(view, R.id.toggleVersusNotifications, "field 'toggleVersusNotifications'", SwitchCompat.class);
    view7f090787 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onToggleVersusNotificationsChanged(Utils.castParam(button, "onCheckedChanged", 0, "onToggleVersusNotificationsChanged", 0, SwitchCompat.class), isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.togglePaddockNotifications, "field 'togglePaddockNotifications' and method 'onTogglePaddockNotificationsChanged'");
    target.togglePaddockNotifications = Utils.castView(view, R.id.togglePaddockNotifications, "field 'togglePaddockNotifications'", SwitchCompat.class);
    view7f090783 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onTogglePaddockNotificationsChanged(Utils.castParam(button, "onCheckedChanged", 0, "onTogglePaddockNotificationsChanged", 0, SwitchCompat.class), isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    PushNotificationSettings target = this.target;
    // A second unbind throws; the fragment nulls its unbinder after one call, so it never makes a
    // second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from touching views that have been destroyed.
    target.header = null;
    target.togglePricingNotifications = null;
    target.toggleDealershipNotifications = null;
    target.toggleVersusNotifications = null;
    target.togglePaddockNotifications = null;

    ((CompoundButton) view7f090784).setOnCheckedChangeListener(null);
    // After its listener is removed, the switch no longer calls into the fragment.
    view7f090784 = null;
    ((CompoundButton) view7f090781).setOnCheckedChangeListener(null);
    view7f090781 = null;
    ((CompoundButton) view7f090787).setOnCheckedChangeListener(null);
    view7f090787 = null;
    ((CompoundButton) view7f090783).setOnCheckedChangeListener(null);
    view7f090783 = null;
  }
}
