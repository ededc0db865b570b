/*
 * Looks up a SharedLoadingOverlayView's spinner, buttons, error container and text, start hint and
 * debug text under a source view, and stores them in the overlay's fields. Of the buttons, only
 * the contact button gets a click listener, which forwards to onContactButtonClicked; the others
 * are just assigned. Unbind nulls every field and removes that single listener, and it can run
 * only once.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class SharedLoadingOverlayView_ViewBinding implements Unbinder {
  private SharedLoadingOverlayView target;

  /**
   * Only the contact button's view is held, since it is the one view given a listener that unbind
   * must undo.
   */
  private View contactButtonView;

  public SharedLoadingOverlayView_ViewBinding(SharedLoadingOverlayView target) {
    this(target, target);
  }

  public SharedLoadingOverlayView_ViewBinding(final SharedLoadingOverlayView target, View source) {
    this.target = target;

    View view;
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.authSpinner, "field 'loadingSpinner'", ProgressBar.class);
    // The init, exit and retry buttons get no listener from this binding.
    target.initButton = Utils.findRequiredViewAsType(source, R.id.authInitButton, "field 'initButton'", Button.class);
    target.exitButton = Utils.findRequiredViewAsType(source, R.id.authExitButton, "field 'exitButton'", Button.class);
    target.errorContainer = Utils.findRequiredViewAsType(source, R.id.authErrorContainer, "field 'errorContainer'", ViewGroup.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.authErrorText, "field 'errorMessage'", TextView.class);
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.authRetryButton, "field 'retryButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.authContactButton, "field 'contactButton' and method 'onContactButtonClicked'");
    target.contactButton = Utils.castView(view, R.id.authContactButton, "field 'contactButton'", Button.class);
    contactButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactButtonClicked();
      }
    });
    // authStartPlayingHint is fetched as a plain View with no type check, so any view type under
    // that id is accepted.
    target.authStartPlayingHint = Utils.findRequiredView(source, R.id.authStartPlayingHint, "field 'authStartPlayingHint'");
    target.debugText = Utils.findRequiredViewAsType(source, R.id.authDebugText, "field 'debugText'", TextView.class);
  }

  @Override
  public void unbind() {
    SharedLoadingOverlayView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingSpinner = null;
    target.initButton = null;
    target.exitButton = null;
    target.errorContainer = null;
    target.errorMessage = null;
    target.retryButton = null;
    target.contactButton = null;
    target.authStartPlayingHint = null;
    target.debugText = null;

    // Removing the listener drops the anonymous listener that captured the overlay, so the button
    // no longer refers to it.
    contactButtonView.setOnClickListener(null);
    contactButtonView = null;
  }
}
