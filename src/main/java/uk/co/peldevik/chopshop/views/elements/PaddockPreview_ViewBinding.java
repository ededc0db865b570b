/*
 * Fills the view fields of a PaddockPreview from its layout and nulls them again on unbind. Every
 * lookup is required, so a missing id or a view of the wrong type fails at construction with an
 * exception naming the field. No click listeners are attached, so unbind only clears fields.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class PaddockPreview_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws.
   */
  private PaddockPreview target;

  /**
   * Uses the preview itself as the search root, which works once its layout has been inflated into
   * it.
   */
  public PaddockPreview_ViewBinding(PaddockPreview target) {
    this(target, target);
  }

  public PaddockPreview_ViewBinding(PaddockPreview target, View source) {
    this.target = target;

    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.statusLabel, "field 'statusLabel'", EuroTextView.class);
    target.statusReadoutLabel = Utils.findRequiredViewAsType(source, R.id.statusReadout, "field 'statusReadoutLabel'", EuroTextView.class);
    target.statusReadoutContainer = Utils.findRequiredViewAsType(source, R.id.statusReadoutContainer, "field 'statusReadoutContainer'", ViewGroup.class);
    target.slot6Blocked = Utils.findRequiredViewAsType(source, R.id.slot6Blocked, "field 'slot6Blocked'", IconTextView.class);
    // The slot6Label view is stored as slot1v1Label; PaddockPreview fades it for the 1v1 slot at
    // index 5.
    target.slot1v1Label = Utils.findRequiredViewAsType(source, R.id.slot6Label, "field 'slot1v1Label'", EuroTextView.class);
    // Builds slots in slot1 to slot6 order, which PaddockPreview indexes from 0 to 5. Required
    // lookups never return null, so the list always has six entries.
    target.slots = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.slot1, "field 'slots'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.slot2, "field 'slots'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.slot3, "field 'slots'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.slot4, "field 'slots'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.slot5, "field 'slots'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.slot6, "field 'slots'", ImageView.class));
  }

  @Override
  public void unbind() {
    PaddockPreview target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.statusLabel = null;
    target.statusReadoutLabel = null;
    target.statusReadoutContainer = null;
    target.slot6Blocked = null;
    target.slot1v1Label = null;
    target.slots = null;
  }
}
