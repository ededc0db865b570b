/*
 * Connects PaddockSelectVehicleFragment's view fields and click handlers to its inflated layout.
 * The fragment covers the header, the vehicle list, a loading overlay, the My Vehicles and
 * Marketplace tabs, and the marketplace credit purchase controls. The constructor looks up every
 * id as required, so a layout missing any of them fails at bind time instead of leaving a null
 * field. Views with click handlers get debounced listeners and are also kept here. unbind nulls
 * every fragment field, detaches those listeners, and may run only once.
 */
package uk.co.peldevik.chopshop.fragments.racing.paddocks.selectvehicle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;

public class PaddockSelectVehicleFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; null afterwards means the bindings are
   * cleared.
   */
  private PaddockSelectVehicleFragment target;

  /**
   * These six views are kept only so unbind can remove their click listeners.
   */
  private View clear1v1VehicleView;

  private View tabMyVehiclesView;

  private View tabMarketplaceView;

  private View purchaseButtonView;

  private View marketplaceCollapsedView;

  private View marketplaceShrinkView;

  @UiThread
  public PaddockSelectVehicleFragment_ViewBinding(final PaddockSelectVehicleFragment target,
      View source) {
    this.target = target;

    View view;
    // Views that are fields only, with no handler, are found and cast in one step by
    // findRequiredViewAsType and are not kept here.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // loadingOverlay is bound as a plain View, so no cast is done.
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
    // When an id is both a field and a click target, it is found once, cast for the field, kept
    // for unbind, and given a listener.
    view = Utils.findRequiredView(source, R.id.clear1v1Vehicle, "field 'remove1v1VehicleButton' and method 'onClear1v1VehicleButtonClicked'");
    target.remove1v1VehicleButton = Utils.castView(view, R.id.clear1v1Vehicle, "field 'remove1v1VehicleButton'", EuroButton.class);
    clear1v1VehicleView = view;
    // Each debounced listener ignores its View argument and calls the fragment handler with no
    // parameters.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClear1v1VehicleButtonClicked();
      }
    });
    // Each of the two tabs has its own handler; deciding which tab is active is left to the
    // fragment.
    view = Utils.findRequiredView(source, R.id.tabMyVehicles, "field 'myVehiclesButton' and method 'onMyVehiclesButtonClicked'");
    target.myVehiclesButton = Utils.castView(view, R.id.tabMyVehicles, "field 'myVehiclesButton'", SplitButton.class);
    tabMyVehiclesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyVehiclesButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabMarketplace, "field 'marketplaceButton' and method 'onMarketplaceButtonClicked'");
    target.marketplaceButton = Utils.castView(view, R.id.tabMarketplace, "field 'marketplaceButton'", SplitButton.class);
    tabMarketplaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMarketplaceButtonClicked();
      }
    });
    // The container fields are bound to the header ids: myVehiclesHeader fills
    // myVehiclesContainer, and marketplaceHeader fills marketplaceContainer.
    target.myVehiclesContainer = Utils.findRequiredViewAsType(source, R.id.myVehiclesHeader, "field 'myVehiclesContainer'", ViewGroup.class);
    target.marketplaceContainer = Utils.findRequiredViewAsType(source, R.id.marketplaceHeader, "field 'marketplaceContainer'", ViewGroup.class);
    // The slider and its readout and max labels get no listener here, so any seek handling has to
    // be installed by the fragment itself.
    target.marketplacePurchaseSlider = Utils.findRequiredViewAsType(source, R.id.marketplaceCreditsSlider, "field 'marketplacePurchaseSlider'", SeekBar.class);
    target.marketplacePurchaseReadoutLabel = Utils.findRequiredViewAsType(source, R.id.marketplaceCreditsReadout, "field 'marketplacePurchaseReadoutLabel'", TextView.class);
    target.marketplacePurchaseMaxLabel = Utils.findRequiredViewAsType(source, R.id.marketplaceCreditsHigh, "field 'marketplacePurchaseMaxLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.purchaseButton, "field 'purchaseButton' and method 'onPurchaseButtonClicked'");
    target.purchaseButton = Utils.castView(view, R.id.purchaseButton, "field 'purchaseButton'", EuroButton.class);
    purchaseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurchaseButtonClicked();
      }
    });
    target.purchaseButtonLabel = Utils.findRequiredViewAsType(source, R.id.purchaseButtonLabel, "field 'purchaseButtonLabel'", TextView.class);
    // The expanded marketplace view is a field only; collapsing it is handled by the separate
    // marketplaceShrink control below.
    target.marketplaceExpandedContainer = Utils.findRequiredViewAsType(source, R.id.marketplaceExpandedView, "field 'marketplaceExpandedContainer'", ViewGroup.class);
    // Tapping the collapsed credits view calls onExpandMarketplaceCreditsClicked, making this view
    // the expand control.
    view = Utils.findRequiredView(source, R.id.marketplaceCollapsedView, "field 'marketplaceCollapsedContainer' and method 'onExpandMarketplaceCreditsClicked'");
    target.marketplaceCollapsedContainer = Utils.castView(view, R.id.marketplaceCollapsedView, "field 'marketplaceCollapsedContainer'", ViewGroup.class);
    marketplaceCollapsedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandMarketplaceCreditsClicked();
      }
    });
    target.marketplaceCreditBalance = Utils.findRequiredViewAsType(source, R.id.marketplaceCreditBalance, "field 'marketplaceCreditBalance'", TextView.class);
    target.marketplaceCreditModifiedBalance = Utils.findRequiredViewAsType(source, R.id.marketplaceCreditBalanceMod, "field 'marketplaceCreditModifiedBalance'", TextView.class);
    target.marketplaceCreditModifiedBalanceContainer = Utils.findRequiredViewAsType(source, R.id.marketplaceCreditBalanceModContainer, "field 'marketplaceCreditModifiedBalanceContainer'", LinearLayout.class);
    target.marketplaceCreditBalanceContainer = Utils.findRequiredViewAsType(source, R.id.marketplaceCreditBalanceContainer, "field 'marketplaceCreditBalanceContainer'", LinearLayout.class);
    target.marketplaceCreditBalanceArrow = Utils.findRequiredViewAsType(source, R.id.marketplaceCreditBalanceArrow, "field 'marketplaceCreditBalanceArrow'", TextView.class);
    // marketplaceShrink has a handler but no field, so the kept view is the only reference to it.
    view = Utils.findRequiredView(source, R.id.marketplaceShrink, "method 'onShrinkMarketplaceCreditsClicked'");
    marketplaceShrinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShrinkMarketplaceCreditsClicked();
      }
    });
    // The legend labels are collected from col2Label to col6Label in that order, so index 0 is
    // col2Label. findRequiredViewAsType throws when a view is missing, so listFilteringNull never
    // drops one and the list always holds five labels.
    target.marketplaceLegendPriceLabels = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.col2Label, "field 'marketplaceLegendPriceLabels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.col3Label, "field 'marketplaceLegendPriceLabels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.col4Label, "field 'marketplaceLegendPriceLabels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.col5Label, "field 'marketplaceLegendPriceLabels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.col6Label, "field 'marketplaceLegendPriceLabels'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    PaddockSelectVehicleFragment target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, including the label list, so the fragment holds no views after
    // its view is destroyed.
    target.headerView = null;
    target.recyclerView = null;
    target.loadingOverlay = null;
    target.remove1v1VehicleButton = null;
    target.myVehiclesButton = null;
    target.marketplaceButton = null;
    target.myVehiclesContainer = null;
    target.marketplaceContainer = null;
    target.marketplacePurchaseSlider = null;
    target.marketplacePurchaseReadoutLabel = null;
    target.marketplacePurchaseMaxLabel = null;
    target.purchaseButton = null;
    target.purchaseButtonLabel = null;
    target.marketplaceExpandedContainer = null;
    target.marketplaceCollapsedContainer = null;
    target.marketplaceCreditBalance = null;
    target.marketplaceCreditModifiedBalance = null;
    target.marketplaceCreditModifiedBalanceContainer = null;
    target.marketplaceCreditBalanceContainer = null;
    target.marketplaceCreditBalanceArrow = null;
    target.marketplaceLegendPriceLabels = null;

    // Only the six views given click listeners need one removed; the other bound views had none
    // set here.
    clear1v1VehicleView.setOnClickListener(null);
    clear1v1VehicleView = null;
    tabMyVehiclesView.setOnClickListener(null);
    tabMyVehiclesView = null;
    tabMarketplaceView.setOnClickListener(null);
    tabMarketplaceView = null;
    purchaseButtonView.setOnClickListener(null);
    purchaseButtonView = null;
    marketplaceCollapsedView.setOnClickListener(null);
    marketplaceCollapsedView = null;
    marketplaceShrinkView.setOnClickListener(null);
    marketplaceShrinkView = null;
  }
}
