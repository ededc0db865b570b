/*
 * Connects SelectPaddockTierDialogFragment's fields to the views in its inflated layout and routes
 * clicks on the five tier rows to onTierClicked. The constructor, run through ButterKnife.bind,
 * looks up each view by ID, casts it to the field type and stores it on the fragment. Each tier
 * row is also kept in a local field so its listener can be removed later. unbind, called from the
 * fragment's onDestroyView, nulls every fragment field and detaches the click listeners, and may
 * run only once per binding.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class SelectPaddockTierDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private SelectPaddockTierDialogFragment target;

  /**
   * Held apart from the fragment's fields so unbind can still reach the rows to remove their
   * listeners after it has nulled those fields.
   */
  private View tier5ClickedView;
  private View tier4ClickedView;
  private View tier3ClickedView;
  private View tier2ClickedView;
  private View tier1ClickedView;

  public SelectPaddockTierDialogFragment_ViewBinding(final SelectPaddockTierDialogFragment target,
      View source) {
    this.target = target;

    // Required lookups throw if the ID is missing from the layout or the view has another type, so
    // the layout and the fields must stay in step.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.selectTierHeader, "field 'headerView'", HeaderView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.selectTier5, "field 'tier5View' and method 'onTierClicked'");
    target.tier5View = Utils.castView(view, R.id.selectTier5, "field 'tier5View'", RelativeLayout.class);
    tier5ClickedView = view;
    // The debouncing listener drops clicks that arrive too soon after the previous one, so a
    // double tap does not report a tier twice. castParam turns the clicked View into the
    // RelativeLayout that onTierClicked expects.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierClicked(Utils.castParam(p0, "doClick", 0, "onTierClicked", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.selectTier4, "field 'tier4View' and method 'onTierClicked'");
    target.tier4View = Utils.castView(view, R.id.selectTier4, "field 'tier4View'", RelativeLayout.class);
    tier4ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierClicked(Utils.castParam(p0, "doClick", 0, "onTierClicked", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.selectTier3, "field 'tier3View' and method 'onTierClicked'");
    target.tier3View = Utils.castView(view, R.id.selectTier3, "field 'tier3View'", RelativeLayout.class);
    tier3ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierClicked(Utils.castParam(p0, "doClick", 0, "onTierClicked", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.selectTier2, "field 'tier2View' and method 'onTierClicked'");
    target.tier2View = Utils.castView(view, R.id.selectTier2, "field 'tier2View'", RelativeLayout.class);
    tier2ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierClicked(Utils.castParam(p0, "doClick", 0, "onTierClicked", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.selectTier1, "field 'tier1View' and method 'onTierClicked'");
    target.tier1View = Utils.castView(view, R.id.selectTier1, "field 'tier1View'", RelativeLayout.class);
    tier1ClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierClicked(Utils.castParam(p0, "doClick", 0, "onTierClicked", 0, RelativeLayout.class));
      }
    });
    // All labels are bound before the constructor returns, and so before the fragment hands its
    // state callback to StateCoordinator.
    target.tier5Label = Utils.findRequiredViewAsType(source, R.id.packageLabelTier5, "field 'tier5Label'", EuroTextView.class);
    target.tier4Label = Utils.findRequiredViewAsType(source, R.id.packageLabelTier4, "field 'tier4Label'", EuroTextView.class);
    target.tier3Label = Utils.findRequiredViewAsType(source, R.id.packageLabelTier3, "field 'tier3Label'", EuroTextView.class);
    target.tier2Label = Utils.findRequiredViewAsType(source, R.id.packageLabelTier2, "field 'tier2Label'", EuroTextView.class);
    target.tier1Label = Utils.findRequiredViewAsType(source, R.id.packageLabelTier1, "field 'tier1Label'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    SelectPaddockTierDialogFragment target = this.target;
    // A second unbind fails at once rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's tier1Label null check depends on these fields being nulled, so it skips
    // updates once its view is gone.
    target.headerView = null;
    target.tier5View = null;
    target.tier4View = null;
    target.tier3View = null;
    target.tier2View = null;
    target.tier1View = null;
    target.tier5Label = null;
    target.tier4Label = null;
    target.tier3Label = null;
    target.tier2Label = null;
    target.tier1Label = null;

    // Removing the listeners stops a late click from calling into a fragment whose view fields are
    // now null.
    tier5ClickedView.setOnClickListener(null);
    tier5ClickedView = null;
    tier4ClickedView.setOnClickListener(null);
    tier4ClickedView = null;
    tier3ClickedView.setOnClickListener(null);
    tier3ClickedView = null;
    tier2ClickedView.setOnClickListener(null);
    tier2ClickedView = null;
    tier1ClickedView.setOnClickListener(null);
    tier1ClickedView = null;
  }
}
