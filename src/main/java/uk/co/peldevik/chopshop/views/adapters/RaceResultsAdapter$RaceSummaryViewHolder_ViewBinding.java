/*
 * Connects a RaceResultsAdapter.RaceSummaryViewHolder to the summary layout. Single views go into
 * holder fields, and five sets of per-race views plus the dividers are gathered into ordered
 * lists. Six views get click listeners that forward to the holder's handlers; five of them are
 * also stored in holder fields, while next gets a listener only. unbind clears every field the
 * constructor filled, removes the six listeners and drops the stored views, and it may run once; a
 * second call throws.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RaceResultsAdapter$RaceSummaryViewHolder_ViewBinding implements Unbinder {
  private RaceResultsAdapter.RaceSummaryViewHolder target;

  /**
   * The six clickable views are kept here so that unbind can detach their listeners. No other code
   * in this class reads them.
   */
  private View view7f0902dc;

  private View view7f0902db;

  private View view7f0907e5;

  private View view7f09012d;

  private View view7f09062a;

  private View view7f090449;

  public RaceResultsAdapter$RaceSummaryViewHolder_ViewBinding(
      final RaceResultsAdapter.RaceSummaryViewHolder target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another class stops the bind with an error quoting the description
    // string, so each of these ids must exist in the summary layout.
    target.outcomeLabel = Utils.findRequiredViewAsType(source, R.id.outcomeLabel, "field 'outcomeLabel'", EuroTextView.class);
    target.racesWonCountLabel = Utils.findRequiredViewAsType(source, R.id.racesWonCountLabel, "field 'racesWonCountLabel'", EuroTextView.class);
    target.totalTrumpsCountLabel = Utils.findRequiredViewAsType(source, R.id.totalTrumpsCountLabel, "field 'totalTrumpsCountLabel'", EuroTextView.class);
    // A view that is both a field and a click target is looked up once as a plain View and then
    // cast to the field's type. The field and the listener therefore always refer to the same view
    // object.
    view = Utils.findRequiredView(source, R.id.imageViewSelf, "field 'selfImageView' and method 'onSelfAvatarClicked'");
    target.selfImageView = Utils.castView(view, R.id.imageViewSelf, "field 'selfImageView'", ImageView.class);
    view7f0902dc = view;
    // The listener calls the final constructor parameter, not this.target, so the holder stays
    // reachable from the avatar view until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelfAvatarClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewOther, "field 'otherImageView' and method 'onOtherAvatarClicked'");
    target.otherImageView = Utils.castView(view, R.id.imageViewOther, "field 'otherImageView'", ImageView.class);
    view7f0902db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOtherAvatarClicked();
      }
    });
    target.repchangeGroup = Utils.findRequiredViewAsType(source, R.id.repchangeGroup, "field 'repchangeGroup'", LinearLayout.class);
    target.repchangeLabel = Utils.findRequiredViewAsType(source, R.id.reputationChange, "field 'repchangeLabel'", EuroTextView.class);
    target.xpRacesWonLabel = Utils.findRequiredViewAsType(source, R.id.xpRacesWon, "field 'xpRacesWonLabel'", EuroTextView.class);
    target.xpDifficultyLabel = Utils.findRequiredViewAsType(source, R.id.xpDifficulty, "field 'xpDifficultyLabel'", EuroTextView.class);
    target.xpSummaryLabel = Utils.findRequiredViewAsType(source, R.id.xpSummary, "field 'xpSummaryLabel'", EuroTextView.class);
    target.xpRankUpLabel = Utils.findRequiredViewAsType(source, R.id.xpRankUp, "field 'xpRankUpLabel'", EuroTextView.class);
    target.xpNextRankContainer = Utils.findRequiredViewAsType(source, R.id.xpNextRankContainer, "field 'xpNextRankContainer'", ViewGroup.class);
    target.xpGroup = Utils.findRequiredViewAsType(source, R.id.xpBox, "field 'xpGroup'", LinearLayout.class);
    target.versusGroup = Utils.findRequiredViewAsType(source, R.id.versusBoxGroup, "field 'versusGroup'", Group.class);
    target.versusVehicleGroup = Utils.findRequiredViewAsType(source, R.id.versusVehicleGroup, "field 'versusVehicleGroup'", Group.class);
    target.versusImageView = Utils.findRequiredViewAsType(source, R.id.versusVehicleImageView, "field 'versusImageView'", ImageView.class);
    target.versusNameLabel = Utils.findRequiredViewAsType(source, R.id.versusVehicleNameLabel, "field 'versusNameLabel'", EuroTextView.class);
    // These two labels use the ids driveTypeLabelOther and upgradeLabelOther, which the race row
    // layout also uses. The lookups search only the summary source view, so the two layouts do not
    // clash.
    target.versusDriveTypeLabel = Utils.findRequiredViewAsType(source, R.id.driveTypeLabelOther, "field 'versusDriveTypeLabel'", EuroTextView.class);
    target.versusUpgradeLabel = Utils.findRequiredViewAsType(source, R.id.upgradeLabelOther, "field 'versusUpgradeLabel'", EuroTextView.class);
    target.versusMessageLabel = Utils.findRequiredViewAsType(source, R.id.versusMessageLabel, "field 'versusMessageLabel'", EuroTextView.class);
    view = Utils.findRequiredView(source, R.id.versusButton, "field 'versusButton' and method 'onVersusButtonClicked'");
    target.versusButton = Utils.castView(view, R.id.versusButton, "field 'versusButton'", EuroButton.class);
    view7f0907e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVersusButtonClicked();
      }
    });
    target.tierBadge = Utils.findRequiredViewAsType(source, R.id.tierBadge, "field 'tierBadge'", EuroTextView.class);
    target.nextContainer = Utils.findRequiredViewAsType(source, R.id.nextContainer, "field 'nextContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.closeButton, "field 'closeButton'", EuroButton.class);
    view7f09012d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'onShareButtonClicked'");
    target.shareButton = Utils.castView(view, R.id.shareButton, "field 'shareButton'", EuroButton.class);
    view7f09062a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });
    target.sponsorshipOutcomeLabel = Utils.findRequiredViewAsType(source, R.id.sponsorshipOutcome, "field 'sponsorshipOutcomeLabel'", EuroTextView.class);
    // The next view gets no holder field, only a listener. On the summary row it triggers
    // onMatchmakingButtonClicked rather than a next-race handler.
    view = Utils.findRequiredView(source, R.id.next, "method 'onMatchmakingButtonClicked'");
    view7f090449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMatchmakingButtonClicked();
      }
    });
    // Each list keeps the order of its ids, so index 0 is row1 and index 4 is row5. Every element
    // comes from a required lookup, which fails instead of returning null. The null filter
    // therefore leaves all five rows here and all four dividers in the next list.
    target.raceRows = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.row1, "field 'raceRows'"),
        Utils.findRequiredView(source, R.id.row2, "field 'raceRows'"),
        Utils.findRequiredView(source, R.id.row3, "field 'raceRows'"),
        Utils.findRequiredView(source, R.id.row4, "field 'raceRows'"), 
        Utils.findRequiredView(source, R.id.row5, "field 'raceRows'"));
    target.raceDividers = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.divider1, "field 'raceDividers'"),
        Utils.findRequiredView(source, R.id.divider2, "field 'raceDividers'"),
        Utils.findRequiredView(source, R.id.divider3, "field 'raceDividers'"), 
        Utils.findRequiredView(source, R.id.divider4, "field 'raceDividers'"));
    // The label lists line up by index with raceRows: element i of each list belongs to the race
    // at index i. The adapter relies on this alignment when it fills each row of the summary
    // table.
    target.raceNoLabels = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.raceNoLabel1, "field 'raceNoLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.raceNoLabel2, "field 'raceNoLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.raceNoLabel3, "field 'raceNoLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.raceNoLabel4, "field 'raceNoLabels'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.raceNoLabel5, "field 'raceNoLabels'", EuroTextView.class));
    target.raceSelfTitles = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.selfTitle1, "field 'raceSelfTitles'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.selfTitle2, "field 'raceSelfTitles'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.selfTitle3, "field 'raceSelfTitles'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.selfTitle4, "field 'raceSelfTitles'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.selfTitle5, "field 'raceSelfTitles'", EuroTextView.class));
    target.raceSelfTimes = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.selfTime1, "field 'raceSelfTimes'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.selfTime2, "field 'raceSelfTimes'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.selfTime3, "field 'raceSelfTimes'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.selfTime4, "field 'raceSelfTimes'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.selfTime5, "field 'raceSelfTimes'", EuroTextView.class));
    target.raceOtherTitles = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.otherTitle1, "field 'raceOtherTitles'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.otherTitle2, "field 'raceOtherTitles'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.otherTitle3, "field 'raceOtherTitles'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.otherTitle4, "field 'raceOtherTitles'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.otherTitle5, "field 'raceOtherTitles'", EuroTextView.class));
    target.raceOtherTimes = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.otherTime1, "field 'raceOtherTimes'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.otherTime2, "field 'raceOtherTimes'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.otherTime3, "field 'raceOtherTimes'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.otherTime4, "field 'raceOtherTimes'", EuroTextView.class),
        Utils.findRequiredViewAsType(source, R.id.otherTime5, "field 'raceOtherTimes'", EuroTextView.class));
  }

  @Override
  public void unbind() {
    RaceResultsAdapter.RaceSummaryViewHolder target = this.target;
    // A second unbind finds the target already null and throws, because the first pass cleared it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared, including the five lists, so the holder no
    // longer references the summary views.
    target.outcomeLabel = null;
    target.racesWonCountLabel = null;
    target.totalTrumpsCountLabel = null;
    target.selfImageView = null;
    target.otherImageView = null;
    target.repchangeGroup = null;
    target.repchangeLabel = null;
    target.xpRacesWonLabel = null;
    target.xpDifficultyLabel = null;
    target.xpSummaryLabel = null;
    target.xpRankUpLabel = null;
    target.xpNextRankContainer = null;
    target.xpGroup = null;
    target.versusGroup = null;
    target.versusVehicleGroup = null;
    target.versusImageView = null;
    target.versusNameLabel = null;
    target.versusDriveTypeLabel = null;
    target.versusUpgradeLabel = null;
    target.versusMessageLabel = null;
    target.versusButton = null;
    target.tierBadge = null;
    target.nextContainer = null;
    target.closeButton = null;
    target.shareButton = null;
    target.sponsorshipOutcomeLabel = null;
    target.raceRows = null;
    target.raceDividers = null;
    target.raceNoLabels = null;
    target.raceSelfTitles = null;
    target.raceSelfTimes = null;
    target.raceOtherTitles = null;
    target.raceOtherTimes = null;

    // Removing each listener before nulling its stored view drops that view's reference to the
    // holder, which the listener captured.
    view7f0902dc.setOnClickListener(null);
    view7f0902dc = null;
    view7f0902db.setOnClickListener(null);
    view7f0902db = null;
    view7f0907e5.setOnClickListener(null);
    view7f0907e5 = null;
    view7f09012d.setOnClickListener(null);
    view7f09012d = null;
    view7f09062a.setOnClickListener(null);
    view7f09062a = null;
    view7f090449.setOnClickListener(null);
    view7f090449 = null;
  }
}
