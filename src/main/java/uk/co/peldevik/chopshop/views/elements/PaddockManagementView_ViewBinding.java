/*
 * Looks up the child views of a PaddockManagementView by id, stores them in its fields and wires
 * four clickable views to its handler methods, and unbind reverses all of it. Every lookup is
 * required, so a layout that lacks any of these ids, or holds the wrong view type under one, fails
 * at construction with an exception naming the field. The four clickable views are also kept in
 * fields here, because unbind needs them to detach their listeners after the target's fields have
 * been nulled.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class PaddockManagementView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared, so a
   * second unbind throws.
   */
  private PaddockManagementView target;

  /**
   * Kept only so unbind can remove this view's click listener, as with the three fields below.
   */
  private View switchTierButtonView;

  private View collapseTopAreaView;

  private View clearPaddockButtonView;

  private View collapseActionView;

  /**
   * Uses the target itself as the search root, which works once the target has inflated its layout
   * into itself.
   */
  public PaddockManagementView_ViewBinding(PaddockManagementView target) {
    this(target, target);
  }

  /**
   * Every id is looked up under source here, so the layout must already be inflated beneath source
   * before this runs.
   */
  public PaddockManagementView_ViewBinding(final PaddockManagementView target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message if the id is missing.
    view = Utils.findRequiredView(source, R.id.switchTierButton, "field 'switchTierButton' and method 'onSwitchTierButtonClicked'");
    target.switchTierButton = Utils.castView(view, R.id.switchTierButton, "field 'switchTierButton'", EuroButton.class);
    switchTierButtonView = view;
    // A click is ignored until a runnable posted to the main thread re-enables clicking. That flag
    // is shared by all such listeners, so a double tap, or taps on two of these views in one
    // frame, fires one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchTierButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearPaddockButton, "field 'clearPaddockButton' and method 'onClearTierButtonClicked'");
    target.clearPaddockButton = Utils.castView(view, R.id.clearPaddockButton, "field 'clearPaddockButton'", EuroButton.class);
    clearPaddockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearTierButtonClicked();
      }
    });
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.statusLabel, "field 'statusLabel'", EuroTextView.class);
    target.statusReadoutLabel = Utils.findRequiredViewAsType(source, R.id.statusReadout, "field 'statusReadoutLabel'", EuroTextView.class);
    target.statusGroup = Utils.findRequiredViewAsType(source, R.id.statusReadoutGroup, "field 'statusGroup'", Group.class);
    target.powerStarsLabel = Utils.findRequiredViewAsType(source, R.id.powerStarLabel, "field 'powerStarsLabel'", IconTextView.class);
    target.progressBarLabel = Utils.findRequiredViewAsType(source, R.id.progressBarLabel, "field 'progressBarLabel'", EuroTextView.class);
    // Taken as a plain View, so any view type under this id is accepted.
    target.progressBarBlackout = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBarBlackout'");
    // Both this container and the top area below call the same shrink handler, so a tap on either
    // collapses the view; each has its own listener and its own field for unbind.
    view = Utils.findRequiredView(source, R.id.collapseActionView, "field 'collapseActionContainer' and method 'onShrinkViewButtonClicked'");
    target.collapseActionContainer = Utils.castView(view, R.id.collapseActionView, "field 'collapseActionContainer'", LinearLayout.class);
    collapseActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShrinkViewButtonClicked();
      }
    });
    // collapseAreaTop is a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.collapseTopArea, "field 'collapseAreaTop' and method 'onShrinkViewButtonClicked'");
    target.collapseAreaTop = view;
    collapseTopAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShrinkViewButtonClicked();
      }
    });
    target.row2Group = Utils.findRequiredViewAsType(source, R.id.row2Group, "field 'row2Group'", Group.class);
    // The list holds slot1 to slot6 in that order. Required lookups never return null, so the null
    // filter always leaves six entries.
    target.slots = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.slot1, "field 'slots'", PaddockManagementViewSlot.class), 
        Utils.findRequiredViewAsType(source, R.id.slot2, "field 'slots'", PaddockManagementViewSlot.class), 
        Utils.findRequiredViewAsType(source, R.id.slot3, "field 'slots'", PaddockManagementViewSlot.class), 
        Utils.findRequiredViewAsType(source, R.id.slot4, "field 'slots'", PaddockManagementViewSlot.class), 
        Utils.findRequiredViewAsType(source, R.id.slot5, "field 'slots'", PaddockManagementViewSlot.class), 
        Utils.findRequiredViewAsType(source, R.id.slot6, "field 'slots'", PaddockManagementViewSlot.class));
  }

  @Override
  public void unbind() {
    PaddockManagementView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchTierButton = null;
    target.clearPaddockButton = null;
    target.titleLabel = null;
    target.statusLabel = null;
    target.statusReadoutLabel = null;
    target.statusGroup = null;
    target.powerStarsLabel = null;
    target.progressBarLabel = null;
    target.progressBarBlackout = null;
    target.collapseActionContainer = null;
    target.collapseAreaTop = null;
    target.row2Group = null;
    target.slots = null;

    // The listeners are removed through the views kept in this class, because the target's fields
    // were already nulled above.
    switchTierButtonView.setOnClickListener(null);
    switchTierButtonView = null;
    clearPaddockButtonView.setOnClickListener(null);
    clearPaddockButtonView = null;
    collapseActionView.setOnClickListener(null);
    collapseActionView = null;
    collapseTopAreaView.setOnClickListener(null);
    collapseTopAreaView = null;
  }
}
