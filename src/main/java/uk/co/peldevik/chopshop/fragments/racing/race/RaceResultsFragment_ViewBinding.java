/*
 * Wires a RaceResultsFragment to its inflated layout. The constructor looks up each required view
 * and stores it in the fragment's fields. It attaches click listeners that forward to the
 * fragment's handler methods. It also gathers the five race buttons, five large race buttons and
 * five large-button containers into lists. unbind reverses all of this by nulling the fragment's
 * fields and removing every listener it set, and it can succeed only once per binding.
 */
package uk.co.peldevik.chopshop.fragments.racing.race;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.RaceResultButton;

/**
 * Each view field below holds one view that received a click listener, kept only so unbind can
 * detach that listener later.
 */
public class RaceResultsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being populated; unbind sets this to null, which also marks the binding as
   * cleared.
   */
  private RaceResultsFragment target;

  private View view2131297806;

  private View view2131297382;

  private View view2131296439;

  private View view2131296440;

  private View view2131296441;

  private View view2131296442;

  private View view2131296443;

  public RaceResultsFragment_ViewBinding(final RaceResultsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw IllegalStateException, naming the quoted
    // field, when the id is absent from source, so a layout missing any of these views fails here
    // instead of leaving a null field.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerView'", HeaderView.class);
    target.selfCharNameLabel = Utils.findRequiredViewAsType(source, R.id.selfCharName, "field 'selfCharNameLabel'", EuroTextView.class);
    target.otherCharNameLabel = Utils.findRequiredViewAsType(source, R.id.otherCharName, "field 'otherCharNameLabel'", EuroTextView.class);
    // The plain View is fetched first because it is used twice: cast to ImageView for the field,
    // and given a click listener.
    view = Utils.findRequiredView(source, R.id.selfAvatar, "field 'selfAvatarImageView' and method 'onOtherAvatarClicked'");
    target.selfAvatarImageView = Utils.castView(view, R.id.selfAvatar, "field 'selfAvatarImageView'", ImageView.class);
    view2131297806 = view;
    // DebouncingOnClickListener forwards to doClick while dropping clicks that come too soon after
    // a previous one; the anonymous listener captures target, so the view keeps the fragment
    // reachable until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherAvatarClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.otherAvatar, "field 'otherAvatarImageView' and method 'onSelfAvatarClicked'");
    target.otherAvatarImageView = Utils.castView(view, R.id.otherAvatar, "field 'otherAvatarImageView'", ImageView.class);
    view2131297382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelfAvatarClicked();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The five small buttons only get listeners here; the same ids are looked up again below,
    // typed as RaceResultButton, to fill raceButtons.
    view = Utils.findRequiredView(source, R.id.button1, "method 'onButton1Clicked'");
    view2131296439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "method 'onButton2Clicked'");
    view2131296440 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "method 'onButton3Clicked'");
    view2131296441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton3Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button4, "method 'onButton4Clicked'");
    view2131296442 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton4Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button5, "method 'onButton5Clicked'");
    view2131296443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButton5Clicked();
      }
    });
    // listFilteringNull drops nulls, but every lookup is required and throws on absence, so each
    // of these lists ends up with exactly five views in id order, with button1 at index 0.
    target.raceButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.button1, "field 'raceButtons'", RaceResultButton.class),
        Utils.findRequiredViewAsType(source, R.id.button2, "field 'raceButtons'", RaceResultButton.class),
        Utils.findRequiredViewAsType(source, R.id.button3, "field 'raceButtons'", RaceResultButton.class),
        Utils.findRequiredViewAsType(source, R.id.button4, "field 'raceButtons'", RaceResultButton.class),
        Utils.findRequiredViewAsType(source, R.id.button5, "field 'raceButtons'", RaceResultButton.class));
    target.largeRaceButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.largeButton1, "field 'largeRaceButtons'", RaceResultButton.class),
        Utils.findRequiredViewAsType(source, R.id.largeButton2, "field 'largeRaceButtons'", RaceResultButton.class),
        Utils.findRequiredViewAsType(source, R.id.largeButton3, "field 'largeRaceButtons'", RaceResultButton.class),
        Utils.findRequiredViewAsType(source, R.id.largeButton4, "field 'largeRaceButtons'", RaceResultButton.class),
        Utils.findRequiredViewAsType(source, R.id.largeButton5, "field 'largeRaceButtons'", RaceResultButton.class));
    // The containers are fetched untyped, so any View subclass in the layout is accepted for them.
    target.largeRaceButtonContainers = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.largeButtonContainer1, "field 'largeRaceButtonContainers'"),
        Utils.findRequiredView(source, R.id.largeButtonContainer2, "field 'largeRaceButtonContainers'"),
        Utils.findRequiredView(source, R.id.largeButtonContainer3, "field 'largeRaceButtonContainers'"),
        Utils.findRequiredView(source, R.id.largeButtonContainer4, "field 'largeRaceButtonContainers'"),
        Utils.findRequiredView(source, R.id.largeButtonContainer5, "field 'largeRaceButtonContainers'"));
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling the field before any other work makes a second call hit the
    // IllegalStateException instead of clearing already-cleared fields.
    RaceResultsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops the fragment from holding on to the unbound view tree.
    target.headerView = null;
    target.selfCharNameLabel = null;
    target.otherCharNameLabel = null;
    target.selfAvatarImageView = null;
    target.otherAvatarImageView = null;
    target.recyclerView = null;
    target.raceButtons = null;
    target.largeRaceButtons = null;
    target.largeRaceButtonContainers = null;

    // Removing each listener breaks the chain from the view to the anonymous listener to the
    // fragment, before the binding drops its own reference to the view.
    view2131297806.setOnClickListener(null);
    view2131297806 = null;
    view2131297382.setOnClickListener(null);
    view2131297382 = null;
    view2131296439.setOnClickListener(null);
    view2131296439 = null;
    view2131296440.setOnClickListener(null);
    view2131296440 = null;
    view2131296441.setOnClickListener(null);
    view2131296441 = null;
    view2131296442.setOnClickListener(null);
    view2131296442 = null;
    view2131296443.setOnClickListener(null);
    view2131296443 = null;
  }
}
