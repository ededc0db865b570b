/*
 * Connects PaddockSelectVehicleFilterFragment's view fields and handlers to the views in its
 * inflated layout. The constructor finds each required id in source, casts it, stores it on the
 * fragment, and installs listeners: debounced click listeners on the blur layer, the modal
 * content, and the positive and negative buttons, plus a focus listener on the search input. The
 * views that carry listeners are also kept here so that unbind can detach them, and unbind may run
 * only once.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurView;

import uk.co.peldevik.chopshop.R;

public class PaddockSelectVehicleFilterFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null to mark the bindings as
   * cleared.
   */
  private PaddockSelectVehicleFilterFragment target;

  /**
   * These views are kept only so their listeners can be removed in unbind; for the positive and
   * negative buttons this is the only reference, because the fragment has no fields for them.
   */
  private View blurLayerView;

  private View modalContentView;

  private View searchInputView;

  private View positiveButtonView;

  private View negativeButtonView;

  @UiThread
  public PaddockSelectVehicleFilterFragment_ViewBinding(
      final PaddockSelectVehicleFilterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.blurLayer, "field 'blurView' and method 'onBlurOverlayClicked'");
    target.blurView = Utils.castView(view, R.id.blurLayer, "field 'blurView'", BlurView.class);
    blurLayerView = view;
    // ButterKnife's DebouncingOnClickListener drops repeated clicks that arrive before the first
    // one is handled, so a fast double tap does not pop the back stack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlurOverlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.modalContent, "field 'contentView' and method 'onContentContainerClicked'");
    target.contentView = view;
    modalContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentContainerClicked();
      }
    });
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.searchInput, "field 'searchField' and method 'onSearchInputFocusChanged'");
    target.searchField = Utils.castView(view, R.id.searchInput, "field 'searchField'", TextInputEditText.class);
    searchInputView = view;
    // The focus listener is not debounced, so every gain and loss of focus reaches the fragment
    // and the hint stays in step.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onSearchInputFocusChanged(p1);
      }
    });
    target.tierSwitch = Utils.findRequiredViewAsType(source, R.id.tierSwitch, "field 'tierSwitch'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.positiveButton, "method 'onFilterButtonClicked'");
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.negativeButton, "method 'onClearButtonClicked'");
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PaddockSelectVehicleFilterFragment target = this.target;
    // A second call to unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blurView = null;
    target.contentView = null;
    target.searchLayout = null;
    target.searchField = null;
    target.tierSwitch = null;

    // Removing the listeners breaks the references the anonymous listeners hold to the fragment
    // through target.
    blurLayerView.setOnClickListener(null);
    blurLayerView = null;
    modalContentView.setOnClickListener(null);
    modalContentView = null;
    searchInputView.setOnFocusChangeListener(null);
    searchInputView = null;
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
  }
}
