/*
 * Connects TuningStageSelectVehicleFilterFragment to its inflated layout. It looks up each
 * required view by id, casts it into the fragment's fields, and attaches click and focus listeners
 * that forward to the fragment's handlers. Each view that gets a listener is kept in its own field
 * so unbind can detach it later. unbind clears the fragment's view fields and all listeners, and
 * it may run only once.
 */
package uk.co.peldevik.chopshop.fragments.racing.pursuits.claim.tuning;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurView;

import uk.co.peldevik.chopshop.R;

public class TuningStageSelectVehicleFilterFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, so a second unbind call throws.
   */
  private TuningStageSelectVehicleFilterFragment target;

  private View view7f0900a7;

  private View view7f09041b;

  private View view7f0905ed;

  private View view7f0904db;

  private View view7f090441;

  @UiThread
  public TuningStageSelectVehicleFilterFragment_ViewBinding(
      final TuningStageSelectVehicleFilterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the string names the field and method in that
    // error message.
    view = Utils.findRequiredView(source, R.id.blurLayer, "field 'blurView' and method 'onBlurOverlayClicked'");
    target.blurView = Utils.castView(view, R.id.blurLayer, "field 'blurView'", BlurView.class);
    view7f0900a7 = view;
    // The debouncing listener drops clicks that arrive before the previous one has been handled,
    // so a fast double tap cannot run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlurOverlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.modalContent, "field 'contentView' and method 'onContentContainerClicked'");
    target.contentView = view;
    view7f09041b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentContainerClicked();
      }
    });
    // searchLayout has no listener, so no view reference is kept for it.
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.searchInput, "field 'searchField' and method 'onSearchInputFocusChanged'");
    target.searchField = Utils.castView(view, R.id.searchInput, "field 'searchField'", TextInputEditText.class);
    view7f0905ed = view;
    // Focus changes are not debounced; every gain and loss reaches the fragment with the new focus
    // state.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onSearchInputFocusChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.positiveButton, "method 'onFilterButtonClicked'");
    view7f0904db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.negativeButton, "method 'onClearButtonClicked'");
    view7f090441 = view;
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
    TuningStageSelectVehicleFilterFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blurView = null;
    target.contentView = null;
    target.searchLayout = null;
    target.searchField = null;

    // Detaching the listeners means the views stop holding the fragment through these anonymous
    // classes.
    view7f0900a7.setOnClickListener(null);
    view7f0900a7 = null;
    view7f09041b.setOnClickListener(null);
    view7f09041b = null;
    view7f0905ed.setOnFocusChangeListener(null);
    view7f0905ed = null;
    view7f0904db.setOnClickListener(null);
    view7f0904db = null;
    view7f090441.setOnClickListener(null);
    view7f090441 = null;
  }
}
