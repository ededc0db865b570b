/*
 * Connects a LogbookPhotoChoiceFragment to its grid and loading overlay. The constructor looks up
 * both views by id in the inflated layout and assigns them, and unbind sets them back to null.
 * Both lookups are required, so a missing or wrongly typed view fails at bind time.
 */
package uk.co.peldevik.chopshop.fragments.left.stats.overlaypicker;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class LogbookPhotoChoiceFragment_ViewBinding implements Unbinder {
  private LogbookPhotoChoiceFragment target;

  public LogbookPhotoChoiceFragment_ViewBinding(LogbookPhotoChoiceFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    LogbookPhotoChoiceFragment target = this.target;
    // Clearing the target first makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.loadingOverlay = null;
  }
}
