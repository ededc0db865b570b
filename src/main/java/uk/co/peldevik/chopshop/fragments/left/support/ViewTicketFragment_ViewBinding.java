/*
 * Looks up five required views by id inside the source view and stores them in the matching fields
 * of the ticket-viewing fragment. unbind later sets those same fields back to null so the fragment
 * no longer holds them. The binder keeps its own reference to the fragment only until unbind runs.
 */
package uk.co.peldevik.chopshop.fragments.left.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class ViewTicketFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind runs; null afterwards marks the bindings as cleared.
   */
  private ViewTicketFragment target;

  public ViewTicketFragment_ViewBinding(ViewTicketFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // requested class, and the quoted field text goes into that error message.
    target.header = Utils.findRequiredViewAsType(source, R.id.viewTicketHeader, "field 'header'", HeaderView.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.viewTicketLoadingOverlay, "field 'loadingOverlay'", ViewGroup.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.viewTicketLoadingSpinner, "field 'loadingSpinner'", ProgressBar.class);
    target.loadingResultIcon = Utils.findRequiredViewAsType(source, R.id.viewTicketLoadingResultIcon, "field 'loadingResultIcon'", IconTextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.viewTicketList, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ViewTicketFragment target = this.target;
    // A second unbind call fails here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.loadingOverlay = null;
    target.loadingSpinner = null;
    target.loadingResultIcon = null;
    target.listView = null;
  }
}
