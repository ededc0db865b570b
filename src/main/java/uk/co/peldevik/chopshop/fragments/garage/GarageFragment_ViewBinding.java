/*
 * Connects a GarageFragment to its inflated layout. The constructor looks up eleven views by
 * resource id and assigns them to the fragment's fields, wiring only the autofill text view to a
 * click handler, onSetAutofillPressed. unbind clears all of those fields and that one listener,
 * after which the fragment's view fields are null.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class GarageFragment_ViewBinding implements Unbinder {
  private GarageFragment target;

  /**
   * Held only so unbind can remove the autofill listener.
   */
  private View view7f090264;

  public GarageFragment_ViewBinding(final GarageFragment target, View source) {
    this.target = target;

    View view;
    target.headerView = Utils.findRequiredViewAsType(source, R.id.garageHeaderView, "field 'headerView'", HeaderView.class);
    // This field is bound as a plain View, so no type cast is checked for it.
    target.pendingView = Utils.findRequiredView(source, R.id.garagePending, "field 'pendingView'");
    target.nameView = Utils.findRequiredViewAsType(source, R.id.garageName, "field 'nameView'", TextView.class);
    target.valueView = Utils.findRequiredViewAsType(source, R.id.garageMoney, "field 'valueView'", TextView.class);
    target.defaultView = Utils.findRequiredViewAsType(source, R.id.garageDefault, "field 'defaultView'", TextView.class);
    // The lookup and the cast are split so the same view instance can also be kept for the
    // listener and for unbind.
    view = Utils.findRequiredView(source, R.id.garageAutofill, "field 'autofillView' and method 'onSetAutofillPressed'");
    target.autofillView = Utils.castView(view, R.id.garageAutofill, "field 'autofillView'", TextView.class);
    view7f090264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetAutofillPressed();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.garageList, "field 'listView'", RecyclerView.class);
    target.collectiveSell = Utils.findRequiredViewAsType(source, R.id.garageCollectiveSell, "field 'collectiveSell'", HeaderView.class);
    target.collectiveMove = Utils.findRequiredViewAsType(source, R.id.garageCollectiveMove, "field 'collectiveMove'", HeaderView.class);
    target.expiryHintTextView = Utils.findRequiredViewAsType(source, R.id.garageExpiryHint, "field 'expiryHintTextView'", TextView.class);
    target.expiryRenewButton = Utils.findRequiredViewAsType(source, R.id.garageExpiryRenewButton, "field 'expiryRenewButton'", Button.class);
  }

  @Override
  public void unbind() {
    GarageFragment target = this.target;
    // Throws on a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.pendingView = null;
    target.nameView = null;
    target.valueView = null;
    target.defaultView = null;
    target.autofillView = null;
    target.listView = null;
    target.collectiveSell = null;
    target.collectiveMove = null;
    target.expiryHintTextView = null;
    target.expiryRenewButton = null;

    // Removing the listener releases the view's reference to the fragment captured by the
    // anonymous listener.
    view7f090264.setOnClickListener(null);
    view7f090264 = null;
  }
}
