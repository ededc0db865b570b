/*
 * Binds the hand-in dialog's list, submit button and loading overlay to their views by resource ID
 * with ButterKnife, and sends submit clicks to onHandInButtonClicked. unbind nulls the three
 * fields and removes the click listener, and it may run only once per binding.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class WantedListHandInDialogFragment_ViewBinding implements Unbinder {
  private WantedListHandInDialogFragment target;

  private View view7f09080c;

  public WantedListHandInDialogFragment_ViewBinding(final WantedListHandInDialogFragment target,
      View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.wantedListHandInListView, "field 'listView'", RecyclerView.class);
    view7f09080c = Utils.findRequiredView(source, R.id.wantedListHandInSubmitButton, "field 'handInSubmit' and method 'onHandInButtonClicked'");
    target.handInSubmit = Utils.castView(view7f09080c, R.id.wantedListHandInSubmitButton, "field 'handInSubmit'", Button.class);
    // Debounced, so a quick double tap on submit reaches the listener only once.
    view7f09080c.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onHandInButtonClicked();
      }
    });
    target.loadingOverlay = Utils.findRequiredView(source, R.id.wantedListHandInLoadingOverlay, "field 'loadingOverlay'");
  }

  @Override
  public void unbind() {
    WantedListHandInDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.handInSubmit = null;
    target.loadingOverlay = null;

    // Detaching the listener drops its reference to the dialog fragment.
    view7f09080c.setOnClickListener(null);
    view7f09080c = null;
  }
}
