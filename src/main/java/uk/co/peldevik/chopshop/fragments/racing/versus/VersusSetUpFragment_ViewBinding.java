/*
 * Binds a VersusSetUpFragment to its inflated layout. The constructor finds each required view by
 * id in source, checks its type and stores it on the fragment. It also attaches debounced click
 * listeners that forward to four of the fragment's handler methods. The four private view fields
 * exist only so unbind can detach those listeners later. unbind may be called once: it clears
 * every bound field on the fragment, then removes the listeners, and a second call throws
 * IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RacingFocusBar;
import uk.co.peldevik.chopshop.views.elements.RacingVersusRow;
import uk.co.peldevik.chopshop.views.elements.RacingVersusTuningControl;
import uk.co.peldevik.chopshop.views.elements.TabbedButton;

public class VersusSetUpFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the bindings; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private VersusSetUpFragment target;

  /**
   * Kept so unbind can remove the click listener from the self image view; the other three ViewRef
   * fields do the same for their buttons.
   */
  private View selfImageViewRef;
  private View tracksButtonViewRef;
  private View tuningButtonViewRef;
  private View positiveButtonViewRef;

  /**
   * source must contain every id looked up here, each of the expected type. The findRequired
   * lookups throw when a view is absent or cannot be cast, and the quoted description goes into
   * the message, so a layout missing any id fails while binding rather than later.
   */
  public VersusSetUpFragment_ViewBinding(final VersusSetUpFragment target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderView.class);
    target.focusBar = Utils.findRequiredViewAsType(source, R.id.focusBar, "field 'focusBar'", RacingFocusBar.class);
    target.tierLabel = Utils.findRequiredViewAsType(source, R.id.tierLabel, "field 'tierLabel'", EuroTextView.class);
    target.selfTitleLabel = Utils.findRequiredViewAsType(source, R.id.selfTitle, "field 'selfTitleLabel'", EuroTextView.class);
    // Reused for each view that needs both a field and a click listener: findRequiredView fetches
    // it untyped, castView checks the type, and the raw reference is kept for unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.imageViewSelf, "field 'selfImageView' and method 'onSelfImageViewClicked'");
    target.selfImageView = Utils.castView(view, R.id.imageViewSelf, "field 'selfImageView'", ImageView.class);
    selfImageViewRef = view;
    // DebouncingOnClickListener suppresses further clicks until it re-enables itself on the main
    // thread, so a rapid double tap reaches the handler once; the View argument is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelfImageViewClicked();
      }
    });
    target.selfAccelerationLabel = Utils.findRequiredViewAsType(source, R.id.accelerationSelf, "field 'selfAccelerationLabel'", EuroTextView.class);
    target.selfSpeedLabel = Utils.findRequiredViewAsType(source, R.id.speedSelf, "field 'selfSpeedLabel'", EuroTextView.class);
    target.selfHandlingLabel = Utils.findRequiredViewAsType(source, R.id.handlingSelf, "field 'selfHandlingLabel'", EuroTextView.class);
    target.selfDriveTypeLabel = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelSelf, "field 'selfDriveTypeLabel'", EuroTextView.class);
    target.selfTyreImageView = Utils.findRequiredViewAsType(source, R.id.tyreImageViewSelf, "field 'selfTyreImageView'", ImageView.class);
    target.otherTitleLabel = Utils.findRequiredViewAsType(source, R.id.otherTitle, "field 'otherTitleLabel'", EuroTextView.class);
    target.otherImageView = Utils.findRequiredViewAsType(source, R.id.imageViewOther, "field 'otherImageView'", ImageView.class);
    target.otherAccelerationLabel = Utils.findRequiredViewAsType(source, R.id.accelerationOther, "field 'otherAccelerationLabel'", EuroTextView.class);
    target.otherSpeedLabel = Utils.findRequiredViewAsType(source, R.id.speedOther, "field 'otherSpeedLabel'", EuroTextView.class);
    target.otherHandlingLabel = Utils.findRequiredViewAsType(source, R.id.handlingOther, "field 'otherHandlingLabel'", EuroTextView.class);
    target.otherDriveTypeLabel = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelOther, "field 'otherDriveTypeLabel'", EuroTextView.class);
    target.pointCounterLabel = Utils.findRequiredViewAsType(source, R.id.pointsReadout, "field 'pointCounterLabel'", EuroTextView.class);
    // Same three steps as the self image: typed field, raw reference for unbind, listener
    // forwarding to the fragment's handler.
    view = Utils.findRequiredView(source, R.id.tracksButton, "field 'tracksButton' and method 'onTracksButtonClicked'");
    target.tracksButton = Utils.castView(view, R.id.tracksButton, "field 'tracksButton'", TabbedButton.class);
    tracksButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTracksButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tuningButton, "field 'tuningButton' and method 'onTuningButtonClicked'");
    target.tuningButton = Utils.castView(view, R.id.tuningButton, "field 'tuningButton'", TabbedButton.class);
    tuningButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTuningButtonClicked();
      }
    });
    // The two page containers are plain fields with no listeners, so unbind only nulls them.
    target.tracksPage = Utils.findRequiredViewAsType(source, R.id.tracks, "field 'tracksPage'", LinearLayout.class);
    target.tuningPage = Utils.findRequiredViewAsType(source, R.id.tuning, "field 'tuningPage'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.positiveButton, "field 'positiveButton' and method 'onPositiveButtonClicked'");
    target.positiveButton = Utils.castView(view, R.id.positiveButton, "field 'positiveButton'", EuroButton.class);
    positiveButtonViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveButtonClicked();
      }
    });
    target.tuningAcceleration = Utils.findRequiredViewAsType(source, R.id.tuningAcceleration, "field 'tuningAcceleration'", RacingVersusTuningControl.class);
    target.tuningHandling = Utils.findRequiredViewAsType(source, R.id.tuningHandling, "field 'tuningHandling'", RacingVersusTuningControl.class);
    target.tuningSpeed = Utils.findRequiredViewAsType(source, R.id.tuningSpeed, "field 'tuningSpeed'", RacingVersusTuningControl.class);
    // trackRows holds the race rows in order, race1 at index 0 through race5 at index 4.
    // listFilteringNull would drop null entries, but each required lookup either returns a view or
    // throws, so the list has five rows.
    target.trackRows = Utils.listFilteringNull(new RacingVersusRow[]{
        Utils.findRequiredViewAsType(source, R.id.race1, "field 'trackRows'", RacingVersusRow.class),
        Utils.findRequiredViewAsType(source, R.id.race2, "field 'trackRows'", RacingVersusRow.class),
        Utils.findRequiredViewAsType(source, R.id.race3, "field 'trackRows'", RacingVersusRow.class),
        Utils.findRequiredViewAsType(source, R.id.race4, "field 'trackRows'", RacingVersusRow.class),
        Utils.findRequiredViewAsType(source, R.id.race5, "field 'trackRows'", RacingVersusRow.class)
    });
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the field, so the fragment's fields can still
    // be nulled below while this binding already counts as unbound.
    VersusSetUpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to the destroyed view hierarchy;
    // code reading them after unbind sees null.
    target.headerView = null;
    target.focusBar = null;
    target.tierLabel = null;
    target.selfTitleLabel = null;
    target.selfImageView = null;
    target.selfAccelerationLabel = null;
    target.selfSpeedLabel = null;
    target.selfHandlingLabel = null;
    target.selfDriveTypeLabel = null;
    target.selfTyreImageView = null;
    target.otherTitleLabel = null;
    target.otherImageView = null;
    target.otherAccelerationLabel = null;
    target.otherSpeedLabel = null;
    target.otherHandlingLabel = null;
    target.otherDriveTypeLabel = null;
    target.pointCounterLabel = null;
    target.tracksButton = null;
    target.tuningButton = null;
    target.tracksPage = null;
    target.tuningPage = null;
    target.positiveButton = null;
    target.tuningAcceleration = null;
    target.tuningHandling = null;
    target.tuningSpeed = null;
    target.trackRows = null;

    // Each anonymous listener captures target, so the listeners are removed as well; otherwise the
    // views would keep the fragment reachable.
    selfImageViewRef.setOnClickListener(null);
    selfImageViewRef = null;
    tracksButtonViewRef.setOnClickListener(null);
    tracksButtonViewRef = null;
    tuningButtonViewRef.setOnClickListener(null);
    tuningButtonViewRef = null;
    positiveButtonViewRef.setOnClickListener(null);
    positiveButtonViewRef = null;
  }
}
