/*
 * Binds the history fragment's view fields to views in its inflated layout and clears them again.
 * The constructor looks up each view by id and requires it to exist, and to be of the given type
 * where a type is named. unbind nulls every field and the stored target, so a second call fails.
 */
package uk.co.peldevik.chopshop.fragments.left.wantedlist;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class WantedListHistoryFragment_ViewBinding implements Unbinder {
  private WantedListHistoryFragment target;

  public WantedListHistoryFragment_ViewBinding(WantedListHistoryFragment target, View source) {
    this.target = target;

    // A lookup fails if the id is absent or, where a class is given, if the view is of another
    // type; the field name goes into the error message.
    target.header = Utils.findRequiredViewAsType(source, R.id.wantedListHistoryHeaderView, "field 'header'", HeaderView.class);
    target.historyList = Utils.findRequiredViewAsType(source, R.id.wantedListHistoryList, "field 'historyList'", RecyclerView.class);
    // The overlay is kept as a plain View, so no type is checked for it.
    target.loadingOverlay = Utils.findRequiredView(source, R.id.wantedListHistoryLoading, "field 'loadingOverlay'");
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.wantedListHistoryLoadingSpinner, "field 'loadingSpinner'", ProgressBar.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.wantedListHistoryLoadingResultIcon, "field 'loadingIcon'", TextView.class);
    target.loadingMessage = Utils.findRequiredViewAsType(source, R.id.wantedListHistoryLoadingText, "field 'loadingMessage'", TextView.class);
    target.loadingButton = Utils.findRequiredViewAsType(source, R.id.wantedListHistoryLoadingButton, "field 'loadingButton'", Button.class);
  }

  @Override
  public void unbind() {
    WantedListHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind hits the guard above.
    this.target = null;

    target.header = null;
    target.historyList = null;
    target.loadingOverlay = null;
    target.loadingSpinner = null;
    target.loadingIcon = null;
    target.loadingMessage = null;
    target.loadingButton = null;
  }
}
