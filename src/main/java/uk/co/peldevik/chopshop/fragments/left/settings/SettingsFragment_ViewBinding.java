/*
 * Connects SettingsFragment to its inflated layout: the constructor finds each view by id in
 * source, stores it in a field of the target and attaches listeners that forward taps and switch
 * changes to the target's handler methods. The constructor runs once per view hierarchy, and
 * unbind reverses it once by clearing every target field and removing each listener. A missing id
 * or a view of the wrong type makes the constructor throw IllegalStateException, with the quoted
 * description naming the field and method involved. A second unbind throws too, because target is
 * cleared on the first call.
 */
package uk.co.peldevik.chopshop.fragments.left.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaredrummler.materialspinner.MaterialSpinner;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;

/**
 * Binds SettingsFragment's buttons, switches, spinners, panes and tab buttons, and wires its click
 * and checked-change handlers. The views carrying listeners are kept so unbind can detach them.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value means the bindings are already
   * cleared.
   */
  private SettingsFragment target;

  /**
   * Each of these holds a view that received a listener, so unbind can detach it without searching
   * the hierarchy again. Views bound only to a field (header, spinners, panes) have no entry here.
   */
  private View selectCidView;
  private View syncNameButtonView;
  private View changeNameButtonView;
  private View clearLocalContentView;
  private View clearCachedContentView;
  private View toggleAutoPriceCapturesView;
  private View toggleShareCapturesView;
  private View toggleStoreOriginalView;
  private View settingsToggleSupportView;
  private View settingsToggleOptionsView;
  private View goToNotificationSettingsView;
  private View reviewTermsOfServiceView;
  private View reviewPrivacyPolicyView;
  private View signOutButtonView;
  private View showErrorOverlayView;
  private View showStateLogView;

  /**
   * source must contain every id used below, or construction stops at the first missing one with
   * an exception.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // A single local is reused for each lookup and handed on to the matching listener field.
    View view;
    // Throws if settingsHeader is missing or is not a HeaderView; the quoted text names the field
    // in that message.
    target.header = Utils.findRequiredViewAsType(source, R.id.settingsHeader, "field 'header'", HeaderView.class);
    // The description covers both the field and the handler, because this one view feeds both.
    view = Utils.findRequiredView(source, R.id.selectCid, "field 'selectCid' and method 'onSelectCidClicked'");
    // castView checks the type after the lookup, so a selectCid that is not a Button fails here
    // with its own message.
    target.selectCid = Utils.castView(view, R.id.selectCid, "field 'selectCid'", Button.class);
    selectCidView = view;
    // DebouncingOnClickListener ignores a click that comes before the reset posted after an
    // earlier debounced click has run, so a double tap calls onSelectCidClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCidClicked();
      }
    });
    // Same pattern as selectCid: field, kept view and debounced handler.
    view = Utils.findRequiredView(source, R.id.syncNameButton, "field 'syncNameButton' and method 'onSyncNameClicked'");
    target.syncNameButton = Utils.castView(view, R.id.syncNameButton, "field 'syncNameButton'", Button.class);
    syncNameButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSyncNameClicked();
      }
    });
    // Same pattern again, forwarding to onChangeNameClicked.
    view = Utils.findRequiredView(source, R.id.changeNameButton, "field 'changeNameButton' and method 'onChangeNameClicked'");
    target.changeNameButton = Utils.castView(view, R.id.changeNameButton, "field 'changeNameButton'", Button.class);
    changeNameButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeNameClicked();
      }
    });
    // The layout id clearLocalContent feeds the field clearLocalButton; error messages use the
    // field name.
    view = Utils.findRequiredView(source, R.id.clearLocalContent, "field 'clearLocalButton' and method 'onClearLocalContentClicked'");
    target.clearLocalButton = Utils.castView(view, R.id.clearLocalContent, "field 'clearLocalButton'", Button.class);
    clearLocalContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to Button for the handler's parameter. The clicked view
        // is this same view, already checked as a Button above.
        target.onClearLocalContentClicked(Utils.castParam(p0, "doClick", 0, "onClearLocalContentClicked", 0, Button.class));
      }
    });
    // Same as the local-content button, for the cached-content id and its handler.
    view = Utils.findRequiredView(source, R.id.clearCachedContent, "field 'clearCachedButton' and method 'onClearCachedContentClicked'");
    target.clearCachedButton = Utils.castView(view, R.id.clearCachedContent, "field 'clearCachedButton'", Button.class);
    clearCachedContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearCachedContentClicked(Utils.castParam(p0, "doClick", 0, "onClearCachedContentClicked", 0, Button.class));
      }
    });
    // The id toggleAutoPriceCaptures feeds the field toggleAutoprice.
    view = Utils.findRequiredView(source, R.id.toggleAutoPriceCaptures, "field 'toggleAutoprice' and method 'onToggleAutoPriceChanged'");
    target.toggleAutoprice = Utils.castView(view, R.id.toggleAutoPriceCaptures, "field 'toggleAutoprice'", SwitchCompat.class);
    // Kept so unbind can remove the checked-change listener, which is attached through a
    // CompoundButton cast.
    toggleAutoPriceCapturesView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the new checked state. This listener is not debounced, and it also fires when code
        // calls setChecked with a different state, so handlers see changes made in code as well as
        // taps.
        target.onToggleAutoPriceChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onToggleAutoPriceChanged", 0, SwitchCompat.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.toggleShareCaptures, "field 'toggleShareCaptures' and method 'onToggleShareCapturesChanged'");
    target.toggleShareCaptures = Utils.castView(view, R.id.toggleShareCaptures, "field 'toggleShareCaptures'", SwitchCompat.class);
    toggleShareCapturesView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Same forwarding as the auto-price switch, for the share switch.
        target.onToggleShareCapturesChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onToggleShareCapturesChanged", 0, SwitchCompat.class), p1);
      }
    });
    // The id toggleStoreOriginal feeds the field toggleSaveOriginalImage.
    view = Utils.findRequiredView(source, R.id.toggleStoreOriginal, "field 'toggleSaveOriginalImage' and method 'onToggleStoreOriginalChanged'");
    target.toggleSaveOriginalImage = Utils.castView(view, R.id.toggleStoreOriginal, "field 'toggleSaveOriginalImage'", SwitchCompat.class);
    toggleStoreOriginalView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onToggleStoreOriginalChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onToggleStoreOriginalChanged", 0, SwitchCompat.class), p1);
      }
    });
    // The spinners, tester section and panes are bound to fields only, with no listener and no
    // kept view.
    target.aliasSpinner = Utils.findRequiredViewAsType(source, R.id.selectTesterAlias, "field 'aliasSpinner'", MaterialSpinner.class);
    target.endpointSpinner = Utils.findRequiredViewAsType(source, R.id.selectApiEndpoint, "field 'endpointSpinner'", MaterialSpinner.class);
    target.testerSection = Utils.findRequiredViewAsType(source, R.id.settingsTesterSection, "field 'testerSection'", ViewGroup.class);
    // settingsPane comes from settingsPaneSupport and optionsPane from settingsPaneSettings.
    target.settingsPane = Utils.findRequiredViewAsType(source, R.id.settingsPaneSupport, "field 'settingsPane'", ViewGroup.class);
    target.optionsPane = Utils.findRequiredViewAsType(source, R.id.settingsPaneSettings, "field 'optionsPane'", ViewGroup.class);
    // The two SplitButton tabs are bound and debounced like the buttons above.
    view = Utils.findRequiredView(source, R.id.settingsToggleSupport, "field 'toggleSupportTab' and method 'onToggleSupportClicked'");
    target.toggleSupportTab = Utils.castView(view, R.id.settingsToggleSupport, "field 'toggleSupportTab'", SplitButton.class);
    settingsToggleSupportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleSupportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsToggleOptions, "field 'toggleOptionsTab' and method 'onToggleOptionsClicked'");
    target.toggleOptionsTab = Utils.castView(view, R.id.settingsToggleOptions, "field 'toggleOptionsTab'", SplitButton.class);
    settingsToggleOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleOptionsClicked();
      }
    });
    // The remaining click targets have no field on the fragment.
    view = Utils.findRequiredView(source, R.id.goToNotificationSettings, "method 'onNotificationSettingsButtonPressed'");
    // Views bound only for a handler are kept solely for unbind; the fragment has no field for
    // them.
    goToNotificationSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationSettingsButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.reviewTermsOfService, "method 'onReviewTermsOfServicePressed'");
    reviewTermsOfServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReviewTermsOfServicePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.reviewPrivacyPolicy, "method 'onReviewPrivacyPolicyPressed'");
    reviewPrivacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReviewPrivacyPolicyPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.signOutButton, "method 'onSignOutClicked'");
    signOutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The sign-out handler receives the clicked view as a Button, cast through castParam.
        target.onSignOutClicked(Utils.castParam(p0, "doClick", 0, "onSignOutClicked", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.showErrorOverlay, "method 'onShowErrorOverlayClicked'");
    showErrorOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // No argument is passed, so the handler does not see which view was tapped.
        target.onShowErrorOverlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.showStateLog, "method 'onShowStateLogClicked'");
    showStateLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowStateLogClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the field be cleared before the target's fields are reset.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field first makes any later unbind call throw instead of running twice.
    this.target = null;

    // After this point SettingsFragment code that reads these fields gets null, so such code must
    // not run after unbind.
    target.header = null;
    target.selectCid = null;
    target.syncNameButton = null;
    target.changeNameButton = null;
    target.clearLocalButton = null;
    target.clearCachedButton = null;
    target.toggleAutoprice = null;
    target.toggleShareCaptures = null;
    target.toggleSaveOriginalImage = null;
    target.aliasSpinner = null;
    target.endpointSpinner = null;
    target.testerSection = null;
    target.settingsPane = null;
    target.optionsPane = null;
    target.toggleSupportTab = null;
    target.toggleOptionsTab = null;

    // Removing the listeners stops these views from calling into the fragment if they outlive the
    // binding.
    selectCidView.setOnClickListener(null);
    selectCidView = null;
    syncNameButtonView.setOnClickListener(null);
    syncNameButtonView = null;
    changeNameButtonView.setOnClickListener(null);
    changeNameButtonView = null;
    clearLocalContentView.setOnClickListener(null);
    clearLocalContentView = null;
    clearCachedContentView.setOnClickListener(null);
    clearCachedContentView = null;
    ((CompoundButton) toggleAutoPriceCapturesView).setOnCheckedChangeListener(null);
    // Unlike the buttons, the switches lose their listener through the CompoundButton cast,
    // matching how it was attached.
    toggleAutoPriceCapturesView = null;
    ((CompoundButton) toggleShareCapturesView).setOnCheckedChangeListener(null);
    toggleShareCapturesView = null;
    ((CompoundButton) toggleStoreOriginalView).setOnCheckedChangeListener(null);
    toggleStoreOriginalView = null;
    // The tab buttons were attached with plain click listeners, so those are cleared here.
    settingsToggleSupportView.setOnClickListener(null);
    settingsToggleSupportView = null;
    settingsToggleOptionsView.setOnClickListener(null);
    settingsToggleOptionsView = null;
    // The views bound only for handlers are released the same way as the others.
    goToNotificationSettingsView.setOnClickListener(null);
    goToNotificationSettingsView = null;
    reviewTermsOfServiceView.setOnClickListener(null);
    reviewTermsOfServiceView = null;
    reviewPrivacyPolicyView.setOnClickListener(null);
    reviewPrivacyPolicyView = null;
    signOutButtonView.setOnClickListener(null);
    signOutButtonView = null;
    showErrorOverlayView.setOnClickListener(null);
    showErrorOverlayView = null;
    showStateLogView.setOnClickListener(null);
    showStateLogView = null;
  }
}
