/*
 * Binds the InventoryTooltipFragment's blur layer, text and image views, action button, button
 * label and loading overlay into its fields. It routes taps on the blur layer, the action button
 * and the modal content container to the fragment's handlers. Each of those three clickable views
 * is also held here, so unbind can remove its listener after nulling the fragment's fields. A
 * lookup fails with an exception when an id is missing or has the wrong view type, so binding
 * either completes or throws. A second unbind throws as well.
 */
package uk.co.peldevik.chopshop.fragments.left.inventory;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eightbitlab.com.blurview.BlurView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class InventoryTooltipFragment_ViewBinding implements Unbinder {
  private InventoryTooltipFragment target;

  private View view7f0900a7;

  private View view7f09003d;

  private View view7f090324;

  @UiThread
  public InventoryTooltipFragment_ViewBinding(final InventoryTooltipFragment target, View source) {
    this.target = target;

    View view;
    // The blur layer is found once, then cast into the field and given the listener that closes
    // the tooltip.
    view = Utils.findRequiredView(source, R.id.blurLayer, "field 'blurView' and method 'onBackgroundContainerClicked'");
    target.blurView = Utils.castView(view, R.id.blurLayer, "field 'blurView'", BlurView.class);
    view7f0900a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundContainerClicked();
      }
    });
    // All of these lookups are required, so the tooltip layout must contain every id, including
    // ones the fragment later null-checks.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", EuroTextView.class);
    target.titleBulletTextView = Utils.findRequiredViewAsType(source, R.id.titleBullet, "field 'titleBulletTextView'", TextView.class);
    target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleTextView'", EuroTextView.class);
    target.subtitleIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'subtitleIcon'", ImageView.class);
    target.partImageView = Utils.findRequiredViewAsType(source, R.id.partImage, "field 'partImageView'", ImageView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionTextView'", EuroTextView.class);
    target.manufacturerImageView = Utils.findRequiredViewAsType(source, R.id.manufacturerImage, "field 'manufacturerImageView'", ImageView.class);
    // Debouncing keeps a quick double tap on the action button from opening two sell confirmation
    // dialogs.
    view = Utils.findRequiredView(source, R.id.actionButton, "field 'actionButton' and method 'onActionButtonClicked'");
    target.actionButton = Utils.castView(view, R.id.actionButton, "field 'actionButton'", EuroButton.class);
    view7f09003d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionButtonClicked();
      }
    });
    target.actionButtonLabel = Utils.findRequiredViewAsType(source, R.id.actionButtonLabel, "field 'actionButtonLabel'", EuroTextView.class);
    // The loading overlay has no listener; the fragment only toggles its visibility during a sale.
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", FrameLayout.class);
    // The content container is bound only for its click, which the fragment leaves empty so that
    // it consumes taps.
    view = Utils.findRequiredView(source, R.id.inventoryTooltipModalContent, "method 'onContentContainerClicked'");
    view7f090324 = view;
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
    InventoryTooltipFragment target = this.target;
    // Guards against a repeat unbind, which would otherwise dereference the nulled click views
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blurView = null;
    target.titleTextView = null;
    target.titleBulletTextView = null;
    target.subtitleTextView = null;
    target.subtitleIcon = null;
    target.partImageView = null;
    target.descriptionTextView = null;
    target.manufacturerImageView = null;
    target.actionButton = null;
    target.actionButtonLabel = null;
    // Nulling loadingOverlay is what the fragment's sell callbacks check before touching it after
    // teardown.
    target.loadingOverlay = null;

    // Removing the listeners releases the anonymous handlers, each of which captures the fragment.
    view7f0900a7.setOnClickListener(null);
    view7f0900a7 = null;
    view7f09003d.setOnClickListener(null);
    view7f09003d = null;
    view7f090324.setOnClickListener(null);
    view7f090324 = null;
  }
}
