/*
 * Binds the InventorySearchFragment's blur layer, Clear and Apply buttons and search input into
 * its fields. It routes taps on four views to the fragment's handlers: the blur layer, Clear,
 * Apply and the modal content container. Each clickable view is held in its own field here so
 * unbind can remove its listener. unbind nulls the fragment's fields first and throws if called
 * twice.
 */
package uk.co.peldevik.chopshop.fragments.left.inventory;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import eightbitlab.com.blurview.BlurView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;

public class InventorySearchFragment_ViewBinding implements Unbinder {
  private InventorySearchFragment target;

  private View view7f0900a7;

  private View view7f090309;

  private View view7f090308;

  private View view7f09031f;

  @UiThread
  public InventorySearchFragment_ViewBinding(final InventorySearchFragment target, View source) {
    this.target = target;

    View view;
    // The blur layer is both a bound field and a click target, so one lookup serves the field cast
    // and the listener.
    view = Utils.findRequiredView(source, R.id.blurLayer, "field 'blurView' and method 'onBlurOverlayClicked'");
    target.blurView = Utils.castView(view, R.id.blurLayer, "field 'blurView'", BlurView.class);
    view7f0900a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlurOverlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonClear, "field 'clearButton' and method 'onClearButtonPressed'");
    target.clearButton = Utils.castView(view, R.id.inventoryFilterButtonClear, "field 'clearButton'", EuroButton.class);
    view7f090309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearButtonPressed();
      }
    });
    // Apply is wired the same way as Clear, and both use debouncing, so a fast double tap sends
    // only one filter update.
    view = Utils.findRequiredView(source, R.id.inventoryFilterButtonApply, "field 'applyButton' and method 'onApplyButtonPressed'");
    target.applyButton = Utils.castView(view, R.id.inventoryFilterButtonApply, "field 'applyButton'", EuroButton.class);
    view7f090308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApplyButtonPressed();
      }
    });
    // The search input gets no listener; the fragment reads its text only when Apply is pressed.
    target.searchInput = Utils.findRequiredViewAsType(source, R.id.inventoryFilterSearchInput, "field 'searchInput'", TextInputEditText.class);
    // The content container has no field on the fragment and is looked up only to attach the
    // listener that swallows its taps.
    view = Utils.findRequiredView(source, R.id.inventoryFilterModalContent, "method 'onContentContainerClicked'");
    view7f09031f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentContainerClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InventorySearchFragment target = this.target;
    // Stops a repeat unbind from dereferencing the click-view fields after they were nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blurView = null;
    target.clearButton = null;
    target.applyButton = null;
    target.searchInput = null;

    // Each listener captures the fragment, so detaching all four releases it from the views.
    view7f0900a7.setOnClickListener(null);
    view7f0900a7 = null;
    view7f090309.setOnClickListener(null);
    view7f090309 = null;
    view7f090308.setOnClickListener(null);
    view7f090308 = null;
    view7f09031f.setOnClickListener(null);
    view7f09031f = null;
  }
}
