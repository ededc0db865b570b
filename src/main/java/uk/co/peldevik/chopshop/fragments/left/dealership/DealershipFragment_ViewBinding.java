/*
 * Connects a DealershipFragment to the views of its inflated layout and later detaches it again.
 * The constructor looks up each required view by resource ID under the given root view and stores
 * it in the matching fragment field. It also attaches click listeners to the retry button and the
 * heart view. Those two views are kept in this object's own fields so that unbind can remove their
 * listeners. unbind is meant to run once, after construction, and it nulls everything the
 * constructor set.
 */
package uk.co.peldevik.chopshop.fragments.left.dealership;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.github.chrisbanes.photoview.PhotoView;
import com.joanzapata.iconify.widget.IconTextView;
import com.nex3z.flowlayout.FlowLayout;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

import xyz.hanks.library.bang.SmallBangView;

public class DealershipFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled in; unbind sets it to null, and that is how a second unbind
   * call is detected.
   */
  private DealershipFragment target;

  /**
   * Retry button view, held only so unbind can clear its click listener.
   */
  private View view7f0901a5;

  /**
   * Heart view, held for the same reason as the retry button.
   */
  private View view7f0902b7;

  /**
   * source is the root view to search, and every lookup is required. If the layout lacks any of
   * these IDs, or holds a view of another type, construction fails with an error that quotes the
   * given field description.
   */
  public DealershipFragment_ViewBinding(final DealershipFragment target, View source) {
    this.target = target;

    View view;
    target.headerView = Utils.findRequiredViewAsType(source, R.id.dealershipHeader, "field 'headerView'", HeaderView.class);
    target.modelPicker = Utils.findRequiredViewAsType(source, R.id.dealershipModelSpinner, "field 'modelPicker'", WheelPicker.class);
    target.specListView = Utils.findRequiredViewAsType(source, R.id.dealershipSpecListView, "field 'specListView'", FlowLayout.class);
    target.trimContainer = Utils.findRequiredView(source, R.id.dealershipTrimContainer, "field 'trimContainer'");
    target.specContainer = Utils.findRequiredView(source, R.id.dealershipSpecContainer, "field 'specContainer'");
    target.specSlider = Utils.findRequiredViewAsType(source, R.id.dealershipSpecSlider, "field 'specSlider'", SeekBar.class);
    target.specReadout = Utils.findRequiredViewAsType(source, R.id.dealershipSpecReadout, "field 'specReadout'", TextView.class);
    target.ageSlider = Utils.findRequiredViewAsType(source, R.id.dealershipAgeSlider, "field 'ageSlider'", SeekBar.class);
    target.ageLow = Utils.findRequiredViewAsType(source, R.id.dealershipAgeLow, "field 'ageLow'", TextView.class);
    target.ageHigh = Utils.findRequiredViewAsType(source, R.id.dealershipAgeHigh, "field 'ageHigh'", TextView.class);
    target.ageReadout = Utils.findRequiredViewAsType(source, R.id.dealershipAgeReadout, "field 'ageReadout'", TextView.class);
    target.passButton = Utils.findRequiredViewAsType(source, R.id.dealershipPassButton, "field 'passButton'", Button.class);
    target.priceButton = Utils.findRequiredViewAsType(source, R.id.dealershipPriceButton, "field 'priceButton'", Button.class);
    target.bidButton = Utils.findRequiredViewAsType(source, R.id.dealershipBidButton, "field 'bidButton'", Button.class);
    target.captureImage = Utils.findRequiredViewAsType(source, R.id.dealershipInspectCaptureImage, "field 'captureImage'", PhotoView.class);
    target.loadingOverlay = Utils.findRequiredView(source, R.id.dealershipLoading, "field 'loadingOverlay'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.dealershipScrollView, "field 'scrollView'", NestedScrollView.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.dealershipLoadingSpinner, "field 'loadingSpinner'", ProgressBar.class);
    target.loadingResultIcon = Utils.findRequiredViewAsType(source, R.id.dealershipLoadingResultIcon, "field 'loadingResultIcon'", IconTextView.class);
    target.loadingResultText = Utils.findRequiredViewAsType(source, R.id.dealershipLoadingText, "field 'loadingResultText'", TextView.class);
    // This view backs both a field and a click method, so it is found untyped once, cast for the
    // field, and then reused for the listener.
    view = Utils.findRequiredView(source, R.id.dealershipLoadingButton, "field 'loadingRetryButton' and method 'onLoadingFailedButtonClick'");
    target.loadingRetryButton = Utils.castView(view, R.id.dealershipLoadingButton, "field 'loadingRetryButton'", Button.class);
    view7f0901a5 = view;
    // The debouncing listener ignores a click that comes too soon after another, so a quick double
    // tap calls the retry handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam turns the clicked view into the Button parameter the handler declares; this
        // listener is only set on that button, so the cast matches.
        target.onLoadingFailedButtonClick(Utils.castParam(clicked, "doClick", 0, "onLoadingFailedButtonClick", 0, Button.class));
      }
    });
    target.thiefNoteView = Utils.findRequiredViewAsType(source, R.id.dealershipThiefView, "field 'thiefNoteView'", LinearLayout.class);
    target.thiefNoteTextView = Utils.findRequiredViewAsType(source, R.id.dealershipThiefNote, "field 'thiefNoteTextView'", TextView.class);
    target.specTitleText = Utils.findRequiredViewAsType(source, R.id.dealershipSpecTitle, "field 'specTitleText'", EuroTextView.class);
    target.dealershipSpecHelpIcon = Utils.findRequiredViewAsType(source, R.id.dealershipSpecHelpIcon, "field 'dealershipSpecHelpIcon'", TextView.class);
    target.dealershipTrimHelpIcon = Utils.findRequiredViewAsType(source, R.id.dealershipTrimHelpIcon, "field 'dealershipTrimHelpIcon'", TextView.class);
    target.groupContainer = Utils.findRequiredViewAsType(source, R.id.dealershipGroupContainer, "field 'groupContainer'", RecyclerView.class);
    // Same find-once pattern as the retry button, but the heart handler takes no argument, so the
    // clicked view is never cast.
    view = Utils.findRequiredView(source, R.id.heartView, "field 'heartView' and method 'onHeartViewClicked'");
    target.heartView = Utils.castView(view, R.id.heartView, "field 'heartView'", SmallBangView.class);
    view7f0902b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHeartViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied into a local before the field is cleared, so the view fields below can still be
    // reached.
    DealershipFragment target = this.target;
    // Guards against a second call, whose fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later call fails at the check above.
    this.target = null;

    // Dropping every view reference means the fragment stops holding this layout's views once they
    // are gone.
    target.headerView = null;
    target.modelPicker = null;
    target.specListView = null;
    target.trimContainer = null;
    target.specContainer = null;
    target.specSlider = null;
    target.specReadout = null;
    target.ageSlider = null;
    target.ageLow = null;
    target.ageHigh = null;
    target.ageReadout = null;
    target.passButton = null;
    target.priceButton = null;
    target.bidButton = null;
    target.captureImage = null;
    target.loadingOverlay = null;
    target.scrollView = null;
    target.loadingSpinner = null;
    target.loadingResultIcon = null;
    target.loadingResultText = null;
    target.loadingRetryButton = null;
    target.thiefNoteView = null;
    target.thiefNoteTextView = null;
    target.specTitleText = null;
    target.dealershipSpecHelpIcon = null;
    target.dealershipTrimHelpIcon = null;
    target.groupContainer = null;
    target.heartView = null;

    // Both anonymous listeners capture the fragment, so removing them cuts the link from these
    // views back to it; the fields are then nulled so this object no longer holds the views
    // either.
    view7f0901a5.setOnClickListener(null);
    view7f0901a5 = null;
    view7f0902b7.setOnClickListener(null);
    view7f0902b7 = null;
  }
}
