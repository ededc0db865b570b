/*
 * Wires InspectCaptureActivity's layout to its fields and click handlers. The constructor looks up
 * each view by resource id, assigns it to the activity and attaches debounced listeners to four
 * buttons. unbind nulls every field and detaches those listeners. The four button views are also
 * kept in this object because unbind needs them after the activity's own fields are cleared.
 * Construction must follow setting the activity's content view, and unbind may run only once: a
 * second call throws.
 */
package uk.co.peldevik.chopshop.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.DoubleEuroButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class InspectCaptureActivity_ViewBinding implements Unbinder {
  private InspectCaptureActivity target;

  /**
   * Held only so unbind can reach the views whose listeners it set, because the activity fields
   * pointing at the same buttons are nulled before the listeners are removed.
   */
  private View actionButtonClickTarget;
  private View racingSellButtonClickTarget;
  private View racingSpecButtonClickTarget;
  private View racingUpgradeButtonClickTarget;

  public InspectCaptureActivity_ViewBinding(InspectCaptureActivity target) {
    // Searches from the window's decor view, so every id below must already be present in the
    // layout installed on the window.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the anonymous listeners below can call back into the activity.
   */
  public InspectCaptureActivity_ViewBinding(final InspectCaptureActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws IllegalStateException if the id is missing or the view is
    // not of the given class. The quoted string is used only in that error message.
    target.capturedImage = Utils.findRequiredViewAsType(source, R.id.inspectCaptureImage, "field 'capturedImage'", PhotoView.class);
    target.capturedImageFixed = Utils.findRequiredViewAsType(source, R.id.inspectCaptureImageFixed, "field 'capturedImageFixed'", ImageView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.inspectCaptureHeader, "field 'headerView'", HeaderView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.inspectCaptureMessage, "field 'messageView'", TextView.class);
    target.messageViewAdditional = Utils.findRequiredViewAsType(source, R.id.inspectCaptureMessageAdditional, "field 'messageViewAdditional'", TextView.class);
    target.infoIcon = Utils.findRequiredViewAsType(source, R.id.inspectCaptureInfoIcon, "field 'infoIcon'", TextView.class);
    target.infoLabel = Utils.findRequiredViewAsType(source, R.id.inspectCaptureInfo, "field 'infoLabel'", TextView.class);
    target.tagContainer = Utils.findRequiredViewAsType(source, R.id.inspectCaptureTagContainer, "field 'tagContainer'", LinearLayout.class);
    target.bodyTypeView = Utils.findRequiredViewAsType(source, R.id.inspectCaptureBodyType, "field 'bodyTypeView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.inspectCaptureTime, "field 'timeView'", TextView.class);
    // Lookup and cast are split here because the untyped view is also needed to own the listener
    // and is saved for unbind. The same three steps repeat for each clickable button.
    view = Utils.findRequiredView(source, R.id.inspectCaptureButton, "field 'actionButton' and method 'onActionButtonClicked'");
    target.actionButton = Utils.castView(view, R.id.inspectCaptureButton, "field 'actionButton'", Button.class);
    actionButtonClickTarget = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // waiting to be re-enabled, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionButtonClicked();
      }
    });
    target.debugGem = Utils.findRequiredViewAsType(source, R.id.inspectCaptureDebugGem, "field 'debugGem'", TextView.class);
    target.debugSize = Utils.findRequiredViewAsType(source, R.id.inspectCaptureDebugSize, "field 'debugSize'", TextView.class);
    target.loaderSpinner = Utils.findRequiredViewAsType(source, R.id.inspectCaptureLoader, "field 'loaderSpinner'", MaterialProgressBar.class);
    target.loaderIcon = Utils.findRequiredViewAsType(source, R.id.inspectCaptureLoaderIcon, "field 'loaderIcon'", TextView.class);
    // These two panes are bound as plain View with no cast, so any view type in the layout is
    // accepted.
    target.simpleInfoPane = Utils.findRequiredView(source, R.id.inspectCaptureSimpleView, "field 'simpleInfoPane'");
    target.racingInfoPane = Utils.findRequiredView(source, R.id.inspectCaptureRacingView, "field 'racingInfoPane'");
    target.pricingProgressContainer = Utils.findRequiredViewAsType(source, R.id.inspectCaptureProcessContainer, "field 'pricingProgressContainer'", ConstraintLayout.class);
    target.pricingProgressBarView = Utils.findRequiredView(source, R.id.inspectCaptureProcessBarView, "field 'pricingProgressBarView'");
    target.racingActionButtons = Utils.findRequiredViewAsType(source, R.id.racingActionButtons, "field 'racingActionButtons'", ViewGroup.class);
    // The sell button calls the same onActionButtonClicked as the main action button, and no
    // argument tells the activity which one was pressed.
    view = Utils.findRequiredView(source, R.id.inspectCaptureRacingSellButton, "field 'racingSellButton' and method 'onActionButtonClicked'");
    target.racingSellButton = Utils.castView(view, R.id.inspectCaptureRacingSellButton, "field 'racingSellButton'", DoubleEuroButton.class);
    racingSellButtonClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionButtonClicked();
      }
    });
    // Each racing button gets its own listener instance; only the activity method it calls
    // differs.
    view = Utils.findRequiredView(source, R.id.inspectCaptureRacingSpecButton, "field 'racingSpecButton' and method 'onChangeSpecButtonClicked'");
    target.racingSpecButton = Utils.castView(view, R.id.inspectCaptureRacingSpecButton, "field 'racingSpecButton'", DoubleEuroButton.class);
    racingSpecButtonClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeSpecButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.inspectCaptureRacingUpgradeButton, "field 'racingUpgradeButton' and method 'onUpgradeVehicleButtonClicked'");
    target.racingUpgradeButton = Utils.castView(view, R.id.inspectCaptureRacingUpgradeButton, "field 'racingUpgradeButton'", DoubleEuroButton.class);
    racingUpgradeButtonClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgradeVehicleButtonClicked();
      }
    });
    target.racingSellLoadingOverlay = Utils.findRequiredViewAsType(source, R.id.racingSellLoadingOverlay, "field 'racingSellLoadingOverlay'", ViewGroup.class);
    // The stat labels use unprefixed ids but are searched from the same root, so if an id appears
    // twice in the window, whichever match the view search finds first is bound.
    target.racingInfoEngineTag = Utils.findRequiredViewAsType(source, R.id.labelEngine, "field 'racingInfoEngineTag'", EuroTextView.class);
    target.racingInfoEnginePower = Utils.findRequiredViewAsType(source, R.id.labelPower, "field 'racingInfoEnginePower'", EuroTextView.class);
    target.racingInfoEngineTorque = Utils.findRequiredViewAsType(source, R.id.labelTorque, "field 'racingInfoEngineTorque'", EuroTextView.class);
    target.racingInfoDriveType = Utils.findRequiredViewAsType(source, R.id.labelDrivetrain, "field 'racingInfoDriveType'", EuroTextView.class);
    target.racingInfoWeight = Utils.findRequiredViewAsType(source, R.id.labelWeight, "field 'racingInfoWeight'", EuroTextView.class);
    target.racingInfoUpgradePerf = Utils.findRequiredViewAsType(source, R.id.labelUpgrades, "field 'racingInfoUpgradePerf'", EuroTextView.class);
    target.racingInfoAcceleration = Utils.findRequiredViewAsType(source, R.id.labelAcceleration, "field 'racingInfoAcceleration'", EuroTextView.class);
    target.racingInfoHandling = Utils.findRequiredViewAsType(source, R.id.labelHandling, "field 'racingInfoHandling'", EuroTextView.class);
    target.racingInfoSpeed = Utils.findRequiredViewAsType(source, R.id.labelSpeed, "field 'racingInfoSpeed'", EuroTextView.class);
    target.racingMessageView = Utils.findRequiredViewAsType(source, R.id.inspectCaptureRacingMessage, "field 'racingMessageView'", TextView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the field be cleared at once, so any later unbind sees null and throws.
    InspectCaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With every bound field nulled, code that touches these views after unbind fails with a
    // NullPointerException instead of acting on a detached view.
    target.capturedImage = null;
    target.capturedImageFixed = null;
    target.headerView = null;
    target.messageView = null;
    target.messageViewAdditional = null;
    target.infoIcon = null;
    target.infoLabel = null;
    target.tagContainer = null;
    target.bodyTypeView = null;
    target.timeView = null;
    target.actionButton = null;
    target.debugGem = null;
    target.debugSize = null;
    target.loaderSpinner = null;
    target.loaderIcon = null;
    target.simpleInfoPane = null;
    target.racingInfoPane = null;
    target.pricingProgressContainer = null;
    target.pricingProgressBarView = null;
    target.racingActionButtons = null;
    target.racingSellButton = null;
    target.racingSpecButton = null;
    target.racingUpgradeButton = null;
    target.racingSellLoadingOverlay = null;
    target.racingInfoEngineTag = null;
    target.racingInfoEnginePower = null;
    target.racingInfoEngineTorque = null;
    target.racingInfoDriveType = null;
    target.racingInfoWeight = null;
    target.racingInfoUpgradePerf = null;
    target.racingInfoAcceleration = null;
    target.racingInfoHandling = null;
    target.racingInfoSpeed = null;
    target.racingMessageView = null;

    // Listeners are removed so the views no longer call into the activity, then each saved view is
    // dropped. The views are never null here because the constructor sets all four
    // unconditionally.
    actionButtonClickTarget.setOnClickListener(null);
    actionButtonClickTarget = null;
    racingSellButtonClickTarget.setOnClickListener(null);
    racingSellButtonClickTarget = null;
    racingSpecButtonClickTarget.setOnClickListener(null);
    racingSpecButtonClickTarget = null;
    racingUpgradeButtonClickTarget.setOnClickListener(null);
    racingUpgradeButtonClickTarget = null;
  }
}
