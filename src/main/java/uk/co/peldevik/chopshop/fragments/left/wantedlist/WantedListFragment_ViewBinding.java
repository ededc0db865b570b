/*
 * Binds a WantedListFragment's view fields to the views in its inflated layout with ButterKnife,
 * and routes clicks on the retry, claim and skip buttons to the fragment's handler methods. The
 * constructor looks up each view by resource ID, assigns it to the matching field, and keeps the
 * three button views so their listeners can be detached later. unbind reverses this by nulling
 * every bound field and removing the listeners. unbind may run only once per binding, and a second
 * call throws.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class WantedListFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can reach the fragment's fields, and set to null there to mark the bindings as
   * cleared.
   */
  private WantedListFragment target;

  /**
   * Kept only so unbind can remove the retry button's click listener; the other two view fields
   * play the same part for the claim and skip buttons.
   */
  private View view7f090823;

  private View view7f090804;

  private View view7f090828;

  public WantedListFragment_ViewBinding(final WantedListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent from the layout or the view has the wrong
    // type; the quoted text only names the field in that error message.
    target.header = Utils.findRequiredViewAsType(source, R.id.wantedListHeaderView, "field 'header'", HeaderView.class);
    target.itemList = Utils.findRequiredViewAsType(source, R.id.wantedListItemList, "field 'itemList'", LinearLayout.class);
    target.loadingOverlay = Utils.findRequiredView(source, R.id.wantedListLoading, "field 'loadingOverlay'");
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.wantedListLoadingSpinner, "field 'loadingSpinner'", ProgressBar.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.wantedListLoadingResultIcon, "field 'loadingIcon'", TextView.class);
    target.loadingMessage = Utils.findRequiredViewAsType(source, R.id.wantedListLoadingText, "field 'loadingMessage'", TextView.class);
    // The view is looked up once and used twice: it is cast into the loadingButton field and also
    // given the click listener.
    view7f090823 = Utils.findRequiredView(source, R.id.wantedListLoadingButton, "field 'loadingButton' and method 'onRetryButtonPressed'");
    target.loadingButton = Utils.castView(view7f090823, R.id.wantedListLoadingButton, "field 'loadingButton'", Button.class);
    // DebouncingOnClickListener ignores clicks that arrive while an earlier click is still being
    // handled, so a rapid double tap calls onRetryButtonPressed only once.
    view7f090823.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onRetryButtonPressed();
      }
    });
    target.waitingOverlay = Utils.findRequiredView(source, R.id.wantedListWaiting, "field 'waitingOverlay'");
    target.buttonsContainer = Utils.findRequiredViewAsType(source, R.id.wantedListButtons, "field 'buttonsContainer'", LinearLayout.class);
    view7f090804 = Utils.findRequiredView(source, R.id.wantedListClaimButton, "field 'claimButton' and method 'onClaimButtonPressed'");
    target.claimButton = Utils.castView(view7f090804, R.id.wantedListClaimButton, "field 'claimButton'", Button.class);
    view7f090804.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClaimButtonPressed();
      }
    });
    view7f090828 = Utils.findRequiredView(source, R.id.wantedListSkipButton, "field 'skipButton' and method 'onSkipButtonPressed'");
    target.skipButton = Utils.castView(view7f090828, R.id.wantedListSkipButton, "field 'skipButton'", Button.class);
    view7f090828.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSkipButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    WantedListFragment target = this.target;
    // A second unbind finds target already null and fails here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.itemList = null;
    target.loadingOverlay = null;
    target.loadingSpinner = null;
    target.loadingIcon = null;
    target.loadingMessage = null;
    target.loadingButton = null;
    target.waitingOverlay = null;
    target.buttonsContainer = null;
    target.claimButton = null;
    target.skipButton = null;

    // Removing each listener drops the anonymous listener's reference to the fragment, so a view
    // that outlives the binding no longer holds it.
    view7f090823.setOnClickListener(null);
    view7f090823 = null;
    view7f090804.setOnClickListener(null);
    view7f090804 = null;
    view7f090828.setOnClickListener(null);
    view7f090828 = null;
  }
}
