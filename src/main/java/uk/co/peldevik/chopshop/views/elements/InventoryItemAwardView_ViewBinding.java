/*
 * Binds the six view fields of InventoryItemAwardView to the children with matching ids under a
 * source view, and clears them again on unbind. Each lookup is required, so a missing or wrongly
 * typed child throws at bind time.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class InventoryItemAwardView_ViewBinding implements Unbinder {
  private InventoryItemAwardView target;

  @UiThread
  public InventoryItemAwardView_ViewBinding(InventoryItemAwardView target) {
    // Uses the target as its own source, since the card's children are inflated into the card
    // itself.
    this(target, target);
  }

  @UiThread
  public InventoryItemAwardView_ViewBinding(InventoryItemAwardView target, View source) {
    this.target = target;

    target.backingImageView = Utils.findRequiredViewAsType(source, R.id.backingImage, "field 'backingImageView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", EuroTextView.class);
    target.subtitleLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleLabel'", EuroTextView.class);
    target.subtitleIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'subtitleIcon'", ImageView.class);
    target.itemImageView = Utils.findRequiredViewAsType(source, R.id.itemImage, "field 'itemImageView'", ImageView.class);
    target.manufacturerImageView = Utils.findRequiredViewAsType(source, R.id.manufacturerImage, "field 'manufacturerImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InventoryItemAwardView target = this.target;
    // A second unbind throws, because the first one sets target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the card no longer refers to any of its bound children.
    target.backingImageView = null;
    target.titleLabel = null;
    target.subtitleLabel = null;
    target.subtitleIcon = null;
    target.itemImageView = null;
    target.manufacturerImageView = null;
  }
}
