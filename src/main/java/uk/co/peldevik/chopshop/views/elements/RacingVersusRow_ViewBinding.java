/*
 * Wires a RacingVersusRow to its image button and its allow, deny and block buttons, and sends
 * each of those three buttons' clicks to the matching handler on the row. The three clicked views
 * are kept in fields so unbind can detach their listeners after it nulls the row's view fields.
 * Unbind may run only once.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class RacingVersusRow_ViewBinding implements Unbinder {
  private RacingVersusRow target;

  /**
   * These are kept only so unbind can remove the listeners. The listeners capture the row, so
   * leaving them set would keep the row reachable from these views.
   */
  private View allowButtonView;
  private View denyButtonView;
  private View blockButtonView;

  public RacingVersusRow_ViewBinding(RacingVersusRow target) {
    this(target, target);
  }

  public RacingVersusRow_ViewBinding(final RacingVersusRow target, View source) {
    this.target = target;

    View view;
    target.imageButton = Utils.findRequiredViewAsType(source, R.id.imageButton, "field 'imageButton'", RacingImageButton.class);
    // One lookup serves both the field and the click handler. The view is fetched untyped, and
    // castView then checks that it is a RacingVersusRowButton before it is assigned.
    view = Utils.findRequiredView(source, R.id.allow, "field 'allowButton' and method 'onAllowButtonClicked'");
    target.allowButton = Utils.castView(view, R.id.allow, "field 'allowButton'", RacingVersusRowButton.class);
    allowButtonView = view;
    // The debouncing listener drops clicks that arrive before its posted re-enable runs, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllowButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.deny, "field 'denyButton' and method 'onDenyButtonClicked'");
    target.denyButton = Utils.castView(view, R.id.deny, "field 'denyButton'", RacingVersusRowButton.class);
    denyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDenyButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.block, "field 'blockButton' and method 'onBlockButtonClicked'");
    target.blockButton = Utils.castView(view, R.id.block, "field 'blockButton'", RacingVersusRowButton.class);
    blockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlockButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RacingVersusRow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageButton = null;
    target.allowButton = null;
    target.denyButton = null;
    target.blockButton = null;

    allowButtonView.setOnClickListener(null);
    allowButtonView = null;
    denyButtonView.setOnClickListener(null);
    denyButtonView = null;
    blockButtonView.setOnClickListener(null);
    blockButtonView = null;
  }
}
