/*
 * Looks up an UpgradeVehicleStatView's child views by resource id, assigns them to its fields,
 * connects six buttons to its click handlers, and undoes all of this in unbind. Where a type is
 * given, each lookup also checks the view's class. A missing or mismatched view therefore fails
 * during construction, with a message naming the field. Each clickable view is also kept in a
 * private field so that unbind can detach its listener. Binding happens once, in the constructor;
 * unbind may be called once, and afterwards every bound field on the target is null.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class UpgradeVehicleStatView_ViewBinding implements Unbinder {
  /**
   * Holds the target until unbind; null here means the bindings were already cleared.
   */
  private UpgradeVehicleStatView target;

  /**
   * view798, view797, view796 and view795 hold the button1 to button4 tabs so that unbind can
   * remove their click listeners.
   */
  private View view798;

  private View view797;

  private View view796;

  private View view795;

  /**
   * view146 holds positiveButton and view160 holds negativeButton, for the same reason.
   */
  private View view146;

  private View view160;

  /**
   * Uses the target as its own search root, so every id must be found inside the view's own
   * hierarchy.
   */
  public UpgradeVehicleStatView_ViewBinding(UpgradeVehicleStatView target) {
    this(target, target);
  }

  /**
   * The ids are searched under source, and the found views are written into target in the order
   * shown. The first missing id throws, so the fields after it stay unassigned.
   */
  public UpgradeVehicleStatView_ViewBinding(final UpgradeVehicleStatView target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found, cast into the field, stored for unbind and
    // given a listener.
    View view;
    // findRequiredView throws IllegalStateException when no view with this id exists under source,
    // and the field text appears in the message.
    target.headerContainer = Utils.findRequiredView(source, R.id.headerPanel, "field 'headerContainer'");
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
    target.progressBarBase = Utils.findRequiredView(source, R.id.progressBase, "field 'progressBarBase'");
    target.progressBarUpgrade = Utils.findRequiredView(source, R.id.progressAddition, "field 'progressBarUpgrade'");
    target.progressBarCurrentOperation = Utils.findRequiredView(source, R.id.progressPending, "field 'progressBarCurrentOperation'");
    target.progressBarHighlight = Utils.findRequiredView(source, R.id.progressHighlight, "field 'progressBarHighlight'");
    // findRequiredViewAsType also checks the class, so an id bound to the wrong widget type fails
    // here rather than at a later use.
    target.leftGuide = Utils.findRequiredViewAsType(source, R.id.leftGuide, "field 'leftGuide'", Guideline.class);
    target.rightGuide = Utils.findRequiredViewAsType(source, R.id.rightGuide, "field 'rightGuide'", Guideline.class);
    // The three stat rows repeat one pattern of title, current value, upgraded value and arrow,
    // with ids ending in 1, 2 and 3.
    target.stat1TitleLabel = Utils.findRequiredViewAsType(source, R.id.title1, "field 'stat1TitleLabel'", EuroTextView.class);
    target.stat1ValueLabel = Utils.findRequiredViewAsType(source, R.id.currentStatValue1, "field 'stat1ValueLabel'", EuroTextView.class);
    target.stat1NewValueLabel = Utils.findRequiredViewAsType(source, R.id.upgradeStatValue1, "field 'stat1NewValueLabel'", EuroTextView.class);
    target.stat1UpgradeArrow = Utils.findRequiredView(source, R.id.upgradeArrow1, "field 'stat1UpgradeArrow'");
    target.stat2TitleLabel = Utils.findRequiredViewAsType(source, R.id.title2, "field 'stat2TitleLabel'", EuroTextView.class);
    target.stat2ValueLabel = Utils.findRequiredViewAsType(source, R.id.currentStatValue2, "field 'stat2ValueLabel'", EuroTextView.class);
    target.stat2NewValueLabel = Utils.findRequiredViewAsType(source, R.id.upgradeStatValue2, "field 'stat2NewValueLabel'", EuroTextView.class);
    target.stat2UpgradeArrow = Utils.findRequiredView(source, R.id.upgradeArrow2, "field 'stat2UpgradeArrow'");
    target.stat3TitleLabel = Utils.findRequiredViewAsType(source, R.id.title3, "field 'stat3TitleLabel'", EuroTextView.class);
    target.stat3ValueLabel = Utils.findRequiredViewAsType(source, R.id.currentStatValue3, "field 'stat3ValueLabel'", EuroTextView.class);
    target.stat3NewValueLabel = Utils.findRequiredViewAsType(source, R.id.upgradeStatValue3, "field 'stat3NewValueLabel'", EuroTextView.class);
    target.stat3UpgradeArrow = Utils.findRequiredView(source, R.id.upgradeArrow3, "field 'stat3UpgradeArrow'");
    // The description names both the field and the handler, so an error for button1 points at both
    // uses.
    view = Utils.findRequiredView(source, R.id.button1, "field 'tab1' and method 'onTab1Clicked'");
    target.tab1 = Utils.castView(view, R.id.button1, "field 'tab1'", EuroButton.class);
    view798 = view;
    // DebouncingOnClickListener ignores a click that arrives while another click from any such
    // listener is still pending in the same frame. For example, with two fast taps on tab1 then
    // tab2, only onTab1Clicked runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This calls the final constructor parameter, not this.target, so the listener keeps its
        // reference after unbind nulls the field; unbind removes the listener to end that.
        target.onTab1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "field 'tab2' and method 'onTab2Clicked'");
    target.tab2 = Utils.castView(view, R.id.button2, "field 'tab2'", EuroButton.class);
    view797 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTab2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "field 'tab3' and method 'onTab3Clicked'");
    target.tab3 = Utils.castView(view, R.id.button3, "field 'tab3'", EuroButton.class);
    view796 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTab3Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button4, "field 'tab4' and method 'onTab4Clicked'");
    target.tab4 = Utils.castView(view, R.id.button4, "field 'tab4'", EuroButton.class);
    view795 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTab4Clicked();
      }
    });
    target.countLabel = Utils.findRequiredViewAsType(source, R.id.upgradeCapacity, "field 'countLabel'", EuroTextView.class);
    target.contentContainer = Utils.findRequiredView(source, R.id.contentPanel, "field 'contentContainer'");
    target.contentDivider = Utils.findRequiredView(source, R.id.line, "field 'contentDivider'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.maskView = Utils.findRequiredViewAsType(source, R.id.maskView, "field 'maskView'", UpgradeVehicleSectionMaskView.class);
    target.contentTitleLabel = Utils.findRequiredViewAsType(source, R.id.contentTitle, "field 'contentTitleLabel'", EuroTextView.class);
    target.contentSubtitleLabel = Utils.findRequiredViewAsType(source, R.id.contentSubtitle, "field 'contentSubtitleLabel'", EuroTextView.class);
    target.contentTagline1Label = Utils.findRequiredViewAsType(source, R.id.tagline1, "field 'contentTagline1Label'", EuroTextView.class);
    target.contentTagline2Label = Utils.findRequiredViewAsType(source, R.id.tagline2, "field 'contentTagline2Label'", EuroTextView.class);
    target.contentTagline3Label = Utils.findRequiredViewAsType(source, R.id.tagline3, "field 'contentTagline3Label'", EuroTextView.class);
    // The positive and negative buttons follow the tab pattern, calling onPositiveButtonClicked
    // and onNegativeButtonClicked.
    view = Utils.findRequiredView(source, R.id.positiveButton, "field 'contentPositiveButton' and method 'onPositiveButtonClicked'");
    target.contentPositiveButton = Utils.castView(view, R.id.positiveButton, "field 'contentPositiveButton'", EuroButton.class);
    view146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPositiveButtonClicked();
      }
    });
    // The negative button's container and label are bound as separate fields from the clickable
    // button itself.
    target.contentNegativeButtonContainer = Utils.findRequiredViewAsType(source, R.id.negativeButtonContainer, "field 'contentNegativeButtonContainer'", FrameLayout.class);
    target.contentNegativeButtonLabel = Utils.findRequiredViewAsType(source, R.id.negativeButtonLabel, "field 'contentNegativeButtonLabel'", EuroTextView.class);
    view = Utils.findRequiredView(source, R.id.negativeButton, "field 'contentNegativeButton' and method 'onNegativeButtonClicked'");
    target.contentNegativeButton = Utils.castView(view, R.id.negativeButton, "field 'contentNegativeButton'", EuroButton.class);
    view160 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNegativeButtonClicked();
      }
    });
    // Collects crate1 through crate7 into one list in that order. listFilteringNull drops nulls,
    // but each lookup here is required and throws instead of returning null, so the list holds all
    // seven.
    target.crateViews = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.crate1, "field 'crateViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.crate2, "field 'crateViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.crate3, "field 'crateViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.crate4, "field 'crateViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.crate5, "field 'crateViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.crate6, "field 'crateViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.crate7, "field 'crateViews'", ImageView.class));
  }

  @Override
  public void unbind() {
    UpgradeVehicleStatView target = this.target;
    // A second unbind throws here rather than failing on the already-null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before the fields are nulled, so any repeated call is caught by the check
    // above.
    this.target = null;

    // Drops every reference from the target to its child views, including the crate list.
    target.headerContainer = null;
    target.loadingOverlay = null;
    target.progressBarBase = null;
    target.progressBarUpgrade = null;
    target.progressBarCurrentOperation = null;
    target.progressBarHighlight = null;
    target.leftGuide = null;
    target.rightGuide = null;
    target.stat1TitleLabel = null;
    target.stat1ValueLabel = null;
    target.stat1NewValueLabel = null;
    target.stat1UpgradeArrow = null;
    target.stat2TitleLabel = null;
    target.stat2ValueLabel = null;
    target.stat2NewValueLabel = null;
    target.stat2UpgradeArrow = null;
    target.stat3TitleLabel = null;
    target.stat3ValueLabel = null;
    target.stat3NewValueLabel = null;
    target.stat3UpgradeArrow = null;
    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.tab4 = null;
    target.countLabel = null;
    target.contentContainer = null;
    target.contentDivider = null;
    target.imageView = null;
    target.maskView = null;
    target.contentTitleLabel = null;
    target.contentSubtitleLabel = null;
    target.contentTagline1Label = null;
    target.contentTagline2Label = null;
    target.contentTagline3Label = null;
    target.contentPositiveButton = null;
    target.contentNegativeButtonContainer = null;
    target.contentNegativeButtonLabel = null;
    target.contentNegativeButton = null;
    target.crateViews = null;

    // Removing each listener releases the anonymous listener's hold on the target; the stored
    // field is then nulled so this binding keeps no view either.
    view798.setOnClickListener(null);
    view798 = null;
    view797.setOnClickListener(null);
    view797 = null;
    view796.setOnClickListener(null);
    view796 = null;
    view795.setOnClickListener(null);
    view795 = null;
    view146.setOnClickListener(null);
    view146 = null;
    view160.setOnClickListener(null);
    view160 = null;
  }
}
