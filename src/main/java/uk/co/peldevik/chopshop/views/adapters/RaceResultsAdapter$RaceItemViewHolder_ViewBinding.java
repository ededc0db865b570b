/*
 * Connects a RaceResultsAdapter.RaceItemViewHolder to the views of one race row. The constructor
 * looks up each listed view in the source layout by id and writes it into the holder's fields,
 * then attaches click listeners that call the holder's handler methods. unbind reverses this: it
 * clears those fields and detaches the three listeners. Between the two calls this binding keeps
 * the holder and the three clickable views in its own fields, so unbind can run only once, after
 * the constructor has completed.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RaceResultsAdapter$RaceItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills. unbind sets it to null, and that null is also how a
   * second unbind call is detected.
   */
  private RaceResultsAdapter.RaceItemViewHolder target;

  /**
   * These three views are kept only so that unbind can reach them and remove their listeners. Each
   * stays referenced until unbind runs.
   */
  private View view7f090449;

  private View view7f09063d;

  private View view7f0907f8;

  public RaceResultsAdapter$RaceItemViewHolder_ViewBinding(final RaceResultsAdapter.RaceItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error quoting the description string if the id is missing from the
    // row layout or the view is not of the requested class, so all of these ids must exist in the
    // race row layout.
    target.raceNoLabel = Utils.findRequiredViewAsType(source, R.id.raceNo, "field 'raceNoLabel'", EuroTextView.class);
    target.raceTrackLabel = Utils.findRequiredViewAsType(source, R.id.raceTrack, "field 'raceTrackLabel'", EuroTextView.class);
    target.raceWeatherLabel = Utils.findRequiredViewAsType(source, R.id.raceWeather, "field 'raceWeatherLabel'", EuroTextView.class);
    target.selfTimeLabel = Utils.findRequiredViewAsType(source, R.id.selfTime, "field 'selfTimeLabel'", EuroTextView.class);
    target.otherTimeLabel = Utils.findRequiredViewAsType(source, R.id.otherTime, "field 'otherTimeLabel'", EuroTextView.class);
    target.timeMarginLabel = Utils.findRequiredViewAsType(source, R.id.marginTime, "field 'timeMarginLabel'", EuroTextView.class);
    target.selfVehicleLabel = Utils.findRequiredViewAsType(source, R.id.selfTitle, "field 'selfVehicleLabel'", EuroTextView.class);
    target.otherVehicleLabel = Utils.findRequiredViewAsType(source, R.id.otherTitle, "field 'otherVehicleLabel'", EuroTextView.class);
    target.selfVehicleImage = Utils.findRequiredViewAsType(source, R.id.imageViewSelf, "field 'selfVehicleImage'", ImageView.class);
    target.otherVehicleImage = Utils.findRequiredViewAsType(source, R.id.imageViewOther, "field 'otherVehicleImage'", ImageView.class);
    target.selfDriveTypeLabel = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelSelf, "field 'selfDriveTypeLabel'", EuroTextView.class);
    target.otherDriveTypeLabel = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelOther, "field 'otherDriveTypeLabel'", EuroTextView.class);
    target.selfTyreLabel = Utils.findRequiredViewAsType(source, R.id.tyreLabelSelf, "field 'selfTyreLabel'", EuroTextView.class);
    target.otherTyreLabel = Utils.findRequiredViewAsType(source, R.id.tyreLabelOther, "field 'otherTyreLabel'", EuroTextView.class);
    target.selfUpgradeLabel = Utils.findRequiredViewAsType(source, R.id.upgradeLabelSelf, "field 'selfUpgradeLabel'", EuroTextView.class);
    target.otherUpgradeLabel = Utils.findRequiredViewAsType(source, R.id.upgradeLabelOther, "field 'otherUpgradeLabel'", EuroTextView.class);
    target.raceTierLabel = Utils.findRequiredViewAsType(source, R.id.tierBadge, "field 'raceTierLabel'", EuroTextView.class);
    target.raceTierLabelSummary = Utils.findRequiredViewAsType(source, R.id.viewSummaryTierBadge, "field 'raceTierLabelSummary'", EuroTextView.class);
    target.nitrousIconSelf = Utils.findRequiredViewAsType(source, R.id.nitrousIconSelf, "field 'nitrousIconSelf'", ImageView.class);
    target.nitrousIconOther = Utils.findRequiredViewAsType(source, R.id.nitrousIconOther, "field 'nitrousIconOther'", ImageView.class);
    target.outcomeLabel = Utils.findRequiredViewAsType(source, R.id.outcomeLabel, "field 'outcomeLabel'", EuroTextView.class);
    target.trackIcon = Utils.findRequiredViewAsType(source, R.id.trackIcon, "field 'trackIcon'", ImageView.class);
    target.footerBar = Utils.findRequiredViewAsType(source, R.id.footerBar, "field 'footerBar'", ViewGroup.class);
    target.footerBarLast = Utils.findRequiredViewAsType(source, R.id.footerBarLast, "field 'footerBarLast'", ViewGroup.class);
    target.facetContainer = Utils.findRequiredViewAsType(source, R.id.advantageContainer, "field 'facetContainer'", ViewGroup.class);
    target.advAccelIcon = Utils.findRequiredViewAsType(source, R.id.advAccelArrow, "field 'advAccelIcon'", ImageView.class);
    target.advSpeedIcon = Utils.findRequiredViewAsType(source, R.id.advSpeedArrow, "field 'advSpeedIcon'", ImageView.class);
    target.advHandlIcon = Utils.findRequiredViewAsType(source, R.id.advHandlArrow, "field 'advHandlIcon'", ImageView.class);
    target.advTyresIcon = Utils.findRequiredViewAsType(source, R.id.advTyresArrow, "field 'advTyresIcon'", ImageView.class);
    target.advNosIcon = Utils.findRequiredViewAsType(source, R.id.advNosArrow, "field 'advNosIcon'", ImageView.class);
    target.advAccelLabel = Utils.findRequiredViewAsType(source, R.id.advAccelLabel, "field 'advAccelLabel'", EuroTextView.class);
    target.advSpeedLabel = Utils.findRequiredViewAsType(source, R.id.advSpeedLabel, "field 'advSpeedLabel'", EuroTextView.class);
    target.advHandlLabel = Utils.findRequiredViewAsType(source, R.id.advHandlLabel, "field 'advHandlLabel'", EuroTextView.class);
    target.advTyresLabel = Utils.findRequiredViewAsType(source, R.id.advTyresLabel, "field 'advTyresLabel'", EuroTextView.class);
    target.advNosLabel = Utils.findRequiredViewAsType(source, R.id.advNosLabel, "field 'advNosLabel'", EuroTextView.class);
    // The next view is bound only as a click target, with no holder field. Its listener calls the
    // holder through the final constructor parameter rather than this.target, so nulling the field
    // alone would not release the holder; unbind therefore also removes the listener.
    view = Utils.findRequiredView(source, R.id.next, "method 'onNextRaceButtonClicked'");
    view7f090449 = view;
    // Clicks reach doClick through Butter Knife's debouncing listener, which reports a burst of
    // rapid taps once instead of calling the handler for each tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextRaceButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.skipButton, "method 'onSkipButtonClicked'");
    view7f09063d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonClicked();
      }
    });
    // The summary view is routed to the same handler as skipButton, so a tap on either view
    // reports onRaceSkipButtonPressed to the delegate.
    view = Utils.findRequiredView(source, R.id.viewSummary, "method 'onSkipButtonClicked'");
    view7f0907f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RaceResultsAdapter.RaceItemViewHolder target = this.target;
    // The field is copied to a local and cleared before any other work, so a second call throws
    // here instead of clearing everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the holder's fields drops its references to the inflated views. Any code that reads
    // these fields after unbind sees null.
    target.raceNoLabel = null;
    target.raceTrackLabel = null;
    target.raceWeatherLabel = null;
    target.selfTimeLabel = null;
    target.otherTimeLabel = null;
    target.timeMarginLabel = null;
    target.selfVehicleLabel = null;
    target.otherVehicleLabel = null;
    target.selfVehicleImage = null;
    target.otherVehicleImage = null;
    target.selfDriveTypeLabel = null;
    target.otherDriveTypeLabel = null;
    target.selfTyreLabel = null;
    target.otherTyreLabel = null;
    target.selfUpgradeLabel = null;
    target.otherUpgradeLabel = null;
    target.raceTierLabel = null;
    target.raceTierLabelSummary = null;
    target.nitrousIconSelf = null;
    target.nitrousIconOther = null;
    target.outcomeLabel = null;
    target.trackIcon = null;
    target.footerBar = null;
    target.footerBarLast = null;
    target.facetContainer = null;
    target.advAccelIcon = null;
    target.advSpeedIcon = null;
    target.advHandlIcon = null;
    target.advTyresIcon = null;
    target.advNosIcon = null;
    target.advAccelLabel = null;
    target.advSpeedLabel = null;
    target.advHandlLabel = null;
    target.advTyresLabel = null;
    target.advNosLabel = null;

    // Each listener holds the holder, so it is detached before the stored view reference is
    // dropped; the view field is needed to reach the listener, which fixes this order.
    view7f090449.setOnClickListener(null);
    view7f090449 = null;
    view7f09063d.setOnClickListener(null);
    view7f09063d = null;
    view7f0907f8.setOnClickListener(null);
    view7f0907f8 = null;
  }
}
