/*
 * Looks up each view the versus results fragment needs in a given root view, stores it in that
 * fragment's fields, and routes clicks on four of them to the fragment's handler methods. The
 * constructor does every lookup at once, so the root view's layout must hold every listed ID;
 * unbind then reverses the work a single time. The four click views are also kept here, because
 * their listeners capture the fragment and unbind has to detach them as well as clear the
 * fragment's fields.
 */
package uk.co.peldevik.chopshop.fragments.racing.versus;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RacingVersusResultRow;

public class VersusResultsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets this to null, which makes a second unbind fail.
   */
  private VersusResultsFragment target;

  /**
   * The four views below are kept only so unbind can remove the click listeners set on them.
   */
  private View selfAvatarView;

  private View otherAvatarView;

  private View grudgeRacesView;

  private View positiveButtonView;

  public VersusResultsFragment_ViewBinding(final VersusResultsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException naming the quoted field if the ID is
    // absent from the layout or the view is of another type, so a layout change fails here rather
    // than leaving a null field.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderView.class);
    target.selfCharacterName = Utils.findRequiredViewAsType(source, R.id.selfName, "field 'selfCharacterName'", EuroTextView.class);
    target.otherCharacterName = Utils.findRequiredViewAsType(source, R.id.otherName, "field 'otherCharacterName'", EuroTextView.class);
    target.selfTitleLabel = Utils.findRequiredViewAsType(source, R.id.selfTitle, "field 'selfTitleLabel'", EuroTextView.class);
    // A view that both fills a field and takes a click is found once as a plain View and then cast
    // for the field, so the same instance gets the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.selfAvatarImage, "field 'selfAvatarImageView' and method 'onSelfAvatarClicked'");
    target.selfAvatarImageView = Utils.castView(view, R.id.selfAvatarImage, "field 'selfAvatarImageView'", ImageView.class);
    selfAvatarView = view;
    // The debouncing listener drops further clicks until a reset posted to the main thread has
    // run, so a quick double tap reaches onSelfAvatarClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelfAvatarClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.otherAvatarImage, "field 'otherAvatarImageView' and method 'onOtherAvatarClicked'");
    target.otherAvatarImageView = Utils.castView(view, R.id.otherAvatarImage, "field 'otherAvatarImageView'", ImageView.class);
    otherAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherAvatarClicked();
      }
    });
    target.selfImageView = Utils.findRequiredViewAsType(source, R.id.imageViewSelf, "field 'selfImageView'", ImageView.class);
    target.selfAccelerationLabel = Utils.findRequiredViewAsType(source, R.id.accelerationSelf, "field 'selfAccelerationLabel'", EuroTextView.class);
    target.selfSpeedLabel = Utils.findRequiredViewAsType(source, R.id.speedSelf, "field 'selfSpeedLabel'", EuroTextView.class);
    target.selfHandlingLabel = Utils.findRequiredViewAsType(source, R.id.handlingSelf, "field 'selfHandlingLabel'", EuroTextView.class);
    target.selfDriveTypeLabel = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelSelf, "field 'selfDriveTypeLabel'", EuroTextView.class);
    target.selfTyreLabel = Utils.findRequiredViewAsType(source, R.id.tyreLabelSelf, "field 'selfTyreLabel'", EuroTextView.class);
    // The grudge races label is a text view, but it is wired like a button to
    // onGrudgeRacesButtonClicked.
    view = Utils.findRequiredView(source, R.id.grudgeRaces, "field 'grudgeRacesLabel' and method 'onGrudgeRacesButtonClicked'");
    target.grudgeRacesLabel = Utils.castView(view, R.id.grudgeRaces, "field 'grudgeRacesLabel'", EuroTextView.class);
    grudgeRacesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGrudgeRacesButtonClicked();
      }
    });
    target.otherTitleLabel = Utils.findRequiredViewAsType(source, R.id.otherTitle, "field 'otherTitleLabel'", EuroTextView.class);
    target.otherImageView = Utils.findRequiredViewAsType(source, R.id.imageViewOther, "field 'otherImageView'", ImageView.class);
    target.otherAccelerationLabel = Utils.findRequiredViewAsType(source, R.id.accelerationOther, "field 'otherAccelerationLabel'", EuroTextView.class);
    target.otherSpeedLabel = Utils.findRequiredViewAsType(source, R.id.speedOther, "field 'otherSpeedLabel'", EuroTextView.class);
    target.otherHandlingLabel = Utils.findRequiredViewAsType(source, R.id.handlingOther, "field 'otherHandlingLabel'", EuroTextView.class);
    target.otherDriveTypeLabel = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelOther, "field 'otherDriveTypeLabel'", EuroTextView.class);
    target.otherTyreLabel = Utils.findRequiredViewAsType(source, R.id.tyreLabelOther, "field 'otherTyreLabel'", EuroTextView.class);
    // The positive button calls onSummaryButtonClicked, not a handler named after the button.
    view = Utils.findRequiredView(source, R.id.positiveButton, "field 'positiveButton' and method 'onSummaryButtonClicked'");
    target.positiveButton = Utils.castView(view, R.id.positiveButton, "field 'positiveButton'", Button.class);
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSummaryButtonClicked();
      }
    });
    // There is no cast here: the fragment receives this view as a plain View.
    target.winConditions = Utils.findRequiredView(source, R.id.winConditions, "field 'winConditions'");
    // The five result rows are gathered in race1 to race5 order; each lookup already throws when a
    // row is missing, so the null filtering leaves all five in the list.
    target.raceRows = Utils.listFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.race1, "field 'raceRows'", RacingVersusResultRow.class),
      Utils.findRequiredViewAsType(source, R.id.race2, "field 'raceRows'", RacingVersusResultRow.class),
      Utils.findRequiredViewAsType(source, R.id.race3, "field 'raceRows'", RacingVersusResultRow.class),
      Utils.findRequiredViewAsType(source, R.id.race4, "field 'raceRows'", RacingVersusResultRow.class),
      Utils.findRequiredViewAsType(source, R.id.race5, "field 'raceRows'", RacingVersusResultRow.class));
  }

  @Override
  public void unbind() {
    VersusResultsFragment target = this.target;
    // Unbinding twice throws rather than passing silently, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment outlive its views without holding on to them.
    target.headerView = null;
    target.selfCharacterName = null;
    target.otherCharacterName = null;
    target.selfTitleLabel = null;
    target.selfAvatarImageView = null;
    target.otherAvatarImageView = null;
    target.selfImageView = null;
    target.selfAccelerationLabel = null;
    target.selfSpeedLabel = null;
    target.selfHandlingLabel = null;
    target.selfDriveTypeLabel = null;
    target.selfTyreLabel = null;
    target.grudgeRacesLabel = null;
    target.otherTitleLabel = null;
    target.otherImageView = null;
    target.otherAccelerationLabel = null;
    target.otherSpeedLabel = null;
    target.otherHandlingLabel = null;
    target.otherDriveTypeLabel = null;
    target.otherTyreLabel = null;
    target.positiveButton = null;
    target.winConditions = null;
    target.raceRows = null;

    // The anonymous listeners capture the fragment, so each one is removed before the view
    // reference is dropped.
    selfAvatarView.setOnClickListener(null);
    selfAvatarView = null;
    otherAvatarView.setOnClickListener(null);
    otherAvatarView = null;
    grudgeRacesView.setOnClickListener(null);
    grudgeRacesView = null;
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
  }
}
