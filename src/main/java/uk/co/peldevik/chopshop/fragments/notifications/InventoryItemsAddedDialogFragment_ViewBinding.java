/*
 * Looks up the inventory-award dialog's views inside the given root view and stores them in the
 * fragment's fields, throwing if a required view is missing or has the wrong type. It also routes
 * dismiss-button clicks to the fragment. After the constructor has run, unbind nulls each field
 * and detaches the click listener.
 */
package uk.co.peldevik.chopshop.fragments.notifications;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eightbitlab.com.blurview.BlurView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class InventoryItemsAddedDialogFragment_ViewBinding implements Unbinder {
  private InventoryItemsAddedDialogFragment target;

  /**
   * Keeps the dismiss button view so that unbind can remove the click listener set on it.
   */
  private View view7f090209;

  public InventoryItemsAddedDialogFragment_ViewBinding(final InventoryItemsAddedDialogFragment target, View source) {
    this.target = target;

    View view;
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurLayer, "field 'blurView'", BlurView.class);
    target.rewardLabelContainer = Utils.findRequiredViewAsType(source, R.id.inventoryAwardLabelContainer, "field 'rewardLabelContainer'", FrameLayout.class);
    target.textSwitcher = Utils.findRequiredViewAsType(source, R.id.inventoryAwardLabelSwitcher, "field 'textSwitcher'", TextSwitcher.class);
    target.label1 = Utils.findRequiredViewAsType(source, R.id.inventoryAwardLabel1, "field 'label1'", EuroTextView.class);
    target.label2 = Utils.findRequiredViewAsType(source, R.id.inventoryAwardLabel2, "field 'label2'", EuroTextView.class);
    target.stackView = Utils.findRequiredViewAsType(source, R.id.inventoryAwardStackView, "field 'stackView'", LinearLayout.class);
    // The button is found once as a plain View and then cast, so one reference serves the field
    // and the listener.
    view = Utils.findRequiredView(source, R.id.dismissButton, "field 'dismissButton' and method 'onDismissButtonClicked'");
    target.dismissButton = Utils.castView(view, R.id.dismissButton, "field 'dismissButton'", Button.class);
    view7f090209 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDismissButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InventoryItemsAddedDialogFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blurView = null;
    target.rewardLabelContainer = null;
    target.textSwitcher = null;
    target.label1 = null;
    target.label2 = null;
    target.stackView = null;
    target.dismissButton = null;

    // Clearing the listener stops the button from holding a reference to the fragment after
    // unbinding.
    view7f090209.setOnClickListener(null);
    view7f090209 = null;
  }
}
