/*
 * Connects an inventory filter screen's views to fields and click handlers of an
 * InventoryFilterFragment. The constructor looks up each required view in the source hierarchy and
 * casts it to its declared type. It stores the view on the target, keeps its own reference, and
 * attaches a debouncing listener that forwards clicks to the target. The five tier buttons share
 * one handler, and the eight category checkboxes share another; each handler receives the clicked
 * view so it can tell which one fired. unbind may run once after construction: it clears the
 * target's sixteen view fields and detaches all seventeen listeners, and a second call throws.
 */
package uk.co.peldevik.chopshop.fragments.left.inventory;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eightbitlab.com.blurview.BlurView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroCheckBox;
import uk.co.peldevik.chopshop.views.elements.FilterTierButton;

public class InventoryFilterFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear the target's fields; unbind sets it to null, which is how a
   * repeated unbind is detected.
   */
  private InventoryFilterFragment target;

  /**
   * Each view field keeps a view whose click listener is set in the constructor, so unbind can
   * detach it without searching the hierarchy again.
   */
  private View view2131296423;

  private View view2131297033;

  private View view2131297032;

  private View view2131297036;

  private View view2131297037;

  private View view2131297038;

  private View view2131297039;

  private View view2131297040;

  private View view2131297043;

  private View view2131297050;

  private View view2131297047;

  private View view2131297045;

  private View view2131297042;

  private View view2131297049;

  private View view2131297044;

  private View view2131297046;

  private View view2131297055;

  /**
   * Every id used below must exist in source: findRequiredView throws if one is missing, and
   * castView throws if the view is not of the requested class. The description string names the
   * field and method in that exception's message. The lookups do not depend on each other, so
   * their order carries no meaning.
   */
  public InventoryFilterFragment_ViewBinding(InventoryFilterFragment target, View source) {
    this.target = target;

    View view;
    // The blur layer is both a field on the target and a click target, so it gets a stored view
    // and a listener.
    view = Utils.findRequiredView(source, R.id.blurLayer, "field 'blurView' and method 'onBlurOverlayClicked'");
    target.blurView = Utils.castView(view, R.id.blurLayer, "field 'blurView'", BlurView.class);
    view2131296423 = view;
    // ButterKnife's debouncing listener shares one enabled flag across all its instances and
    // re-enables it by posting to the main thread. A second tap arriving before that post runs is
    // dropped, even on a different button in this binding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlurOverlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonClear, "field 'clearButton' and method 'onClearButtonPressed'");
    target.clearButton = Utils.castView(view, R.id.inventoryFilterButtonClear, "field 'clearButton'", EuroButton.class);
    view2131297033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonApply, "field 'applyButton' and method 'onApplyButtonPressed'");
    target.applyButton = Utils.castView(view, R.id.inventoryFilterButtonApply, "field 'applyButton'", EuroButton.class);
    view2131297032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApplyButtonPressed();
      }
    });
    // Each tier button routes to the same handler as the other four, so the handler has to work
    // out the tier from the button it is passed.
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonTier1, "field 'tier1Button' and method 'onTierButtonPressed'");
    target.tier1Button = Utils.castView(view, R.id.inventoryFilterButtonTier1, "field 'tier1Button'", FilterTierButton.class);
    view2131297036 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to FilterTierButton for the shared handler; if the view
        // were of another type it would throw instead of calling the handler.
        target.onTierButtonPressed(Utils.castParam(p0, "doClick", 0, "onTierButtonPressed", 0, FilterTierButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonTier2, "field 'tier2Button' and method 'onTierButtonPressed'");
    target.tier2Button = Utils.castView(view, R.id.inventoryFilterButtonTier2, "field 'tier2Button'", FilterTierButton.class);
    view2131297037 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierButtonPressed(Utils.castParam(p0, "doClick", 0, "onTierButtonPressed", 0, FilterTierButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonTier3, "field 'tier3Button' and method 'onTierButtonPressed'");
    target.tier3Button = Utils.castView(view, R.id.inventoryFilterButtonTier3, "field 'tier3Button'", FilterTierButton.class);
    view2131297038 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierButtonPressed(Utils.castParam(p0, "doClick", 0, "onTierButtonPressed", 0, FilterTierButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonTier4, "field 'tier4Button' and method 'onTierButtonPressed'");
    target.tier4Button = Utils.castView(view, R.id.inventoryFilterButtonTier4, "field 'tier4Button'", FilterTierButton.class);
    view2131297039 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierButtonPressed(Utils.castParam(p0, "doClick", 0, "onTierButtonPressed", 0, FilterTierButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonTier5, "field 'tier5Button' and method 'onTierButtonPressed'");
    target.tier5Button = Utils.castView(view, R.id.inventoryFilterButtonTier5, "field 'tier5Button'", FilterTierButton.class);
    view2131297040 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierButtonPressed(Utils.castParam(p0, "doClick", 0, "onTierButtonPressed", 0, FilterTierButton.class));
      }
    });
    // The eight category checkboxes below follow one pattern: stored as EuroCheckBox, with clicks
    // sent to a shared onCategoryCheckPressed.
    view = Utils.findRequiredView(source, R.id.inventoryFilterCheckBoltons, "field 'boltOnsCheckbox' and method 'onCategoryCheckPressed'");
    target.boltOnsCheckbox = Utils.castView(view, R.id.inventoryFilterCheckBoltons, "field 'boltOnsCheckbox'", EuroCheckBox.class);
    view2131297043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler's parameter is typed CheckBox, so the click-time cast targets CheckBox
        // rather than the EuroCheckBox used for the field.
        target.onCategoryCheckPressed(Utils.castParam(p0, "doClick", 0, "onCategoryCheckPressed", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterCheckTurbo, "field 'turboCheckbox' and method 'onCategoryCheckPressed'");
    target.turboCheckbox = Utils.castView(view, R.id.inventoryFilterCheckTurbo, "field 'turboCheckbox'", EuroCheckBox.class);
    view2131297050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryCheckPressed(Utils.castParam(p0, "doClick", 0, "onCategoryCheckPressed", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterCheckEngine, "field 'engineCheckbox' and method 'onCategoryCheckPressed'");
    target.engineCheckbox = Utils.castView(view, R.id.inventoryFilterCheckEngine, "field 'engineCheckbox'", EuroCheckBox.class);
    view2131297047 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryCheckPressed(Utils.castParam(p0, "doClick", 0, "onCategoryCheckPressed", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterCheckDrivetrain, "field 'drivetrainCheckbox' and method 'onCategoryCheckPressed'");
    target.drivetrainCheckbox = Utils.castView(view, R.id.inventoryFilterCheckDrivetrain, "field 'drivetrainCheckbox'", EuroCheckBox.class);
    view2131297045 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryCheckPressed(Utils.castParam(p0, "doClick", 0, "onCategoryCheckPressed", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterCheckBody, "field 'bodyCheckbox' and method 'onCategoryCheckPressed'");
    target.bodyCheckbox = Utils.castView(view, R.id.inventoryFilterCheckBody, "field 'bodyCheckbox'", EuroCheckBox.class);
    view2131297042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryCheckPressed(Utils.castParam(p0, "doClick", 0, "onCategoryCheckPressed", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterCheckSuspension, "field 'suspensionCheckbox' and method 'onCategoryCheckPressed'");
    target.suspensionCheckbox = Utils.castView(view, R.id.inventoryFilterCheckSuspension, "field 'suspensionCheckbox'", EuroCheckBox.class);
    view2131297049 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryCheckPressed(Utils.castParam(p0, "doClick", 0, "onCategoryCheckPressed", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterCheckBrakes, "field 'brakesCheckbox' and method 'onCategoryCheckPressed'");
    target.brakesCheckbox = Utils.castView(view, R.id.inventoryFilterCheckBrakes, "field 'brakesCheckbox'", EuroCheckBox.class);
    view2131297044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryCheckPressed(Utils.castParam(p0, "doClick", 0, "onCategoryCheckPressed", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterCheckEV, "field 'evCheckbox' and method 'onCategoryCheckPressed'");
    target.evCheckbox = Utils.castView(view, R.id.inventoryFilterCheckEV, "field 'evCheckbox'", EuroCheckBox.class);
    view2131297046 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryCheckPressed(Utils.castParam(p0, "doClick", 0, "onCategoryCheckPressed", 0, CheckBox.class));
      }
    });
    // Only a listener is attached here: the target has no field for this container, so unbind has
    // nothing to clear on the target for it and only detaches the listener.
    view = Utils.findRequiredView(source, R.id.inventoryFilterModalContent, "method 'onContentContainerClicked'");
    view2131297055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentContainerClicked();
      }
    });
  }

  /**
   * The target is read and cleared before anything else, so a repeated call fails fast instead of
   * nulling fields twice. Then the target's view fields are cleared, and then each stored view's
   * listener is removed.
   */
  @Override
  public void unbind() {
    InventoryFilterFragment target = this.target;
    // After a successful unbind this field is null, so a second call always ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, fragment code that touches these fields sees null instead of views from a
    // torn-down layout.
    target.blurView = null;
    target.clearButton = null;
    target.applyButton = null;
    target.tier1Button = null;
    target.tier2Button = null;
    target.tier3Button = null;
    target.tier4Button = null;
    target.tier5Button = null;
    target.boltOnsCheckbox = null;
    target.turboCheckbox = null;
    target.engineCheckbox = null;
    target.drivetrainCheckbox = null;
    target.bodyCheckbox = null;
    target.suspensionCheckbox = null;
    target.brakesCheckbox = null;
    target.evCheckbox = null;

    // Each anonymous listener captured the target, so removing it stops the views from holding a
    // reference to the fragment after unbind.
    view2131296423.setOnClickListener(null);
    view2131296423 = null;
    view2131297033.setOnClickListener(null);
    view2131297033 = null;
    view2131297032.setOnClickListener(null);
    view2131297032 = null;
    view2131297036.setOnClickListener(null);
    view2131297036 = null;
    view2131297037.setOnClickListener(null);
    view2131297037 = null;
    view2131297038.setOnClickListener(null);
    view2131297038 = null;
    view2131297039.setOnClickListener(null);
    view2131297039 = null;
    view2131297040.setOnClickListener(null);
    view2131297040 = null;
    view2131297043.setOnClickListener(null);
    view2131297043 = null;
    view2131297050.setOnClickListener(null);
    view2131297050 = null;
    view2131297047.setOnClickListener(null);
    view2131297047 = null;
    view2131297045.setOnClickListener(null);
    view2131297045 = null;
    view2131297042.setOnClickListener(null);
    view2131297042 = null;
    view2131297049.setOnClickListener(null);
    view2131297049 = null;
    view2131297044.setOnClickListener(null);
    view2131297044 = null;
    view2131297046.setOnClickListener(null);
    view2131297046 = null;
    // The content container is released the same way as the others, even though it never had a
    // field on the target.
    view2131297055.setOnClickListener(null);
    view2131297055 = null;
  }
}
