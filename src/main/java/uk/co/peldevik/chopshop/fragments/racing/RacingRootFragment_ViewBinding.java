/*
 * Connects a RacingRootFragment to the views inside a layout root. The constructor looks up each
 * required id under source, writes the typed view into the fragment's fields, hooks click
 * callbacks onto the clickable views and keeps those views in private fields. unbind() reverses
 * this: it nulls every view field on the fragment, then removes each stored listener, and it may
 * run only once per binding. The fragment's fields are written directly, so they must stay visible
 * to this class and keep the declared types. The constructor must finish before unbind() is
 * called, because unbind() dereferences each stored view without a null check.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

/**
 * An instance serves a single bind: after unbind() its target is null and any further unbind()
 * throws.
 */
public class RacingRootFragment_ViewBinding implements Unbinder {
  /**
   * Set once by the constructor and nulled by unbind(); a null value is how unbind() tells that
   * the bindings were already cleared.
   */
  private RacingRootFragment target;

  /**
   * These fields keep each clickable view so unbind() can detach its listener. Views that only
   * take a listener, such as seasonBox and the paddock buttons, are reachable only through these
   * fields.
   */
  private View introStartButtonView;

  private View getUpgradesButtonView;

  private View inventoryButtonView;

  private View goldButtonView;

  private View creditsButtonView;

  private View nitrousButtonView;

  private View enterRacingButtonView;

  private View matchmakingResultsButtonView;

  private View versusResultsButtonView;

  private View enterPaddockButtonView;

  /**
   * Holds the seasonBox view; no fragment field receives it, so the listener is its only link to
   * the fragment.
   */
  private View seasonBoxView;

  /**
   * The five paddock button fields hold the same views that later go into paddockTierButtons, each
   * with its own listener calling the shared handler.
   */
  private View paddockButton1View;

  private View paddockButton2View;

  private View paddockButton3View;

  private View paddockButton4View;

  private View paddockButton5View;

  /**
   * Refers to the view with id showPayoutsButton rather than a separate view, so clearing its
   * listener in unbind() also strips the payouts handler from the view the fragment knows as
   * enterSponsorsButton.
   */
  private View sponsorsBoxView;

  /**
   * source is the view tree searched for every id, and target's fields are overwritten on each
   * construction. A missing id or a view of the wrong class throws from the Utils lookup, with the
   * quoted field or method text in the message, and fields assigned before that point stay set on
   * target.
   */
  public RacingRootFragment_ViewBinding(final RacingRootFragment target, View source) {
    this.target = target;

    // Reused for each clickable lookup so the same object can be both cast into the target field
    // and stored for unbind().
    View view;
    // findRequiredViewAsType does lookup and cast in one step and is used for views that only need
    // a field; clickable views are fetched first and cast separately.
    target.introPane = Utils.findRequiredViewAsType(source, R.id.racingIntroPane, "field 'introPane'", ViewGroup.class);
    // The description names both the field and the handler, so a missing id reports every binding
    // that depends on it.
    view = Utils.findRequiredView(source, R.id.racingIntroStartButton, "field 'introButton' and method 'onRacingIntroStartButtonClicked'");
    target.introButton = Utils.castView(view, R.id.racingIntroStartButton, "field 'introButton'", EuroButton.class);
    introStartButtonView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the main-thread
    // message it posted after the last accepted click has run; its flag is static, so a quick
    // second tap on any of these views is ignored too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the final target parameter, so the fragment stays
        // reachable from the view until unbind() removes the listener.
        target.onRacingIntroStartButtonClicked();
      }
    });
    target.introTitleLabel = Utils.findRequiredViewAsType(source, R.id.racingIntroSeasonTitle, "field 'introTitleLabel'", EuroTextView.class);
    target.raceHeader = Utils.findRequiredViewAsType(source, R.id.raceHeaderView, "field 'raceHeader'", RacingMenuHeaderView.class);
    view = Utils.findRequiredView(source, R.id.getUpgradesButton, "field 'getUpgradesButton' and method 'onGetUpgradesButtonClicked'");
    target.getUpgradesButton = Utils.castView(view, R.id.getUpgradesButton, "field 'getUpgradesButton'", EuroButton.class);
    getUpgradesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetUpgradesButtonClicked();
      }
    });
    // The id and the field name differ here (inventoryButton goes to getInventoryButton); the id
    // is what the layout must contain.
    view = Utils.findRequiredView(source, R.id.inventoryButton, "field 'getInventoryButton' and method 'onInventoryButtonClicked'");
    target.getInventoryButton = Utils.castView(view, R.id.inventoryButton, "field 'getInventoryButton'", EuroButton.class);
    inventoryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInventoryButtonClicked();
      }
    });
    // The gold, credits and nitrous targets are ConstraintLayout groups, not buttons, so the whole
    // group takes the click; castView throws if the layout supplies a view that is not a
    // ConstraintLayout.
    view = Utils.findRequiredView(source, R.id.goldButton, "field 'getGoldGroup' and method 'onGetGoldButtonClicked'");
    target.getGoldGroup = Utils.castView(view, R.id.goldButton, "field 'getGoldGroup'", ConstraintLayout.class);
    goldButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetGoldButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.creditsButton, "field 'getCreditsGroup' and method 'onGetCreditsButtonClicked'");
    target.getCreditsGroup = Utils.castView(view, R.id.creditsButton, "field 'getCreditsGroup'", ConstraintLayout.class);
    creditsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetCreditsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nitrousButton, "field 'getNitrousGroup' and method 'onGetNitrousButtonClicked'");
    target.getNitrousGroup = Utils.castView(view, R.id.nitrousButton, "field 'getNitrousGroup'", ConstraintLayout.class);
    nitrousButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetNitrousButtonClicked();
      }
    });
    // These seven labels only receive text from the fragment and take no listeners, so no stored
    // field is kept for them here.
    target.seasonLabel = Utils.findRequiredViewAsType(source, R.id.seasonLabel, "field 'seasonLabel'", EuroTextView.class);
    target.rankLabel = Utils.findRequiredViewAsType(source, R.id.rankLabel, "field 'rankLabel'", EuroTextView.class);
    target.xpLabel = Utils.findRequiredViewAsType(source, R.id.xpLabel, "field 'xpLabel'", EuroTextView.class);
    target.matchesTitleLabel = Utils.findRequiredViewAsType(source, R.id.matchmakingTitleLabel, "field 'matchesTitleLabel'", EuroTextView.class);
    target.matchesLabel = Utils.findRequiredViewAsType(source, R.id.matchesLabel, "field 'matchesLabel'", EuroTextView.class);
    target.versusWinsLabel = Utils.findRequiredViewAsType(source, R.id.versusWinsLabel, "field 'versusWinsLabel'", EuroTextView.class);
    target.repBoardLabel = Utils.findRequiredViewAsType(source, R.id.repBoardLabel, "field 'repBoardLabel'", EuroTextView.class);
    // Unlike most handlers here, this one takes the clicked view as a parameter.
    view = Utils.findRequiredView(source, R.id.enterRacingButton, "field 'enterRacingButton' and method 'onEnterRacingButtonClicked'");
    target.enterRacingButton = Utils.castView(view, R.id.enterRacingButton, "field 'enterRacingButton'", EuroButton.class);
    enterRacingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts p0, the clicked view, to EuroButton before calling the handler; it would
        // throw for another class, but castView above has already required this view to be a
        // EuroButton.
        target.onEnterRacingButtonClicked(Utils.castParam(p0, "doClick", 0, "onEnterRacingButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.matchmakingResultsButton, "field 'matchmakingHistoryButton' and method 'onMatchmakingResultsButtonClicked'");
    target.matchmakingHistoryButton = Utils.castView(view, R.id.matchmakingResultsButton, "field 'matchmakingHistoryButton'", EuroButton.class);
    matchmakingResultsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMatchmakingResultsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.versusResultsButton, "field 'versusHistoryButton' and method 'onVersusResultsButtonClicked'");
    target.versusHistoryButton = Utils.castView(view, R.id.versusResultsButton, "field 'versusHistoryButton'", EuroButton.class);
    versusResultsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVersusResultsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.enterPaddockButton, "field 'enterPaddockButton' and method 'onEnterPaddockButtonClicked'");
    target.enterPaddockButton = Utils.castView(view, R.id.enterPaddockButton, "field 'enterPaddockButton'", EuroButton.class);
    enterPaddockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterPaddockButtonClicked();
      }
    });
    // Also given the payouts click handler below (sponsorsBoxView keeps it for unbind()).
    target.enterSponsorsButton = Utils.findRequiredViewAsType(source, R.id.showPayoutsButton, "field 'enterSponsorsButton'", EuroButton.class);
    // These two views are plain lookups with no listener; unbind() only nulls them.
    target.noSponsorsHintLabel = Utils.findRequiredViewAsType(source, R.id.sponsorHint, "field 'noSponsorsHintLabel'", EuroTextView.class);
    target.primarySponsorImageView = Utils.findRequiredViewAsType(source, R.id.sponsorLogo, "field 'primarySponsorImageView'", ImageView.class);
    // The description lists only the method because seasonBox has no fragment field; the view is
    // kept in seasonBoxView alone.
    view = Utils.findRequiredView(source, R.id.seasonBox, "method 'onSeasonBoxClicked'");
    seasonBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeasonBoxClicked();
      }
    });
    // All five paddock buttons route to one handler, and the clicked button is passed in so the
    // fragment can tell which of the five was tapped.
    view = Utils.findRequiredView(source, R.id.paddockButton1, "method 'onPaddockButtonClicked'");
    paddockButton1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // No castView precedes this castParam, but a paddock button that is not a EuroButton still
        // fails during construction, at the paddockTierButtons lookup, before any click can reach
        // here.
        target.onPaddockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.paddockButton2, "method 'onPaddockButtonClicked'");
    paddockButton2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaddockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.paddockButton3, "method 'onPaddockButtonClicked'");
    paddockButton3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaddockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.paddockButton4, "method 'onPaddockButtonClicked'");
    paddockButton4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaddockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.paddockButton5, "method 'onPaddockButtonClicked'");
    paddockButton5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaddockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockButtonClicked", 0, EuroButton.class));
      }
    });
    // showPayoutsButton is looked up a second time, after its field binding, to attach the payouts
    // handler; a layout missing this id has already failed at the earlier lookup.
    view = Utils.findRequiredView(source, R.id.showPayoutsButton, "method 'onEnterPayoutsScreenButtonClicked'");
    sponsorsBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterPayoutsScreenButtonClicked();
      }
    });
    // Builds the list in id order, so index 0 matches paddockButton1, progressBacking1 and
    // progressBar1. listFilteringNull drops nulls, but each entry comes from a required lookup, so
    // each of the three tier lists always holds five entries.
    target.paddockTierButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.paddockButton1, "field 'paddockTierButtons'", EuroButton.class),
        Utils.findRequiredViewAsType(source, R.id.paddockButton2, "field 'paddockTierButtons'", EuroButton.class),
        Utils.findRequiredViewAsType(source, R.id.paddockButton3, "field 'paddockTierButtons'", EuroButton.class),
        Utils.findRequiredViewAsType(source, R.id.paddockButton4, "field 'paddockTierButtons'", EuroButton.class),
        Utils.findRequiredViewAsType(source, R.id.paddockButton5, "field 'paddockTierButtons'", EuroButton.class));
    // Fetched as plain View with no type check, since these lists only need the base type.
    target.paddockTierProgressBackings = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.progressBacking1, "field 'paddockTierProgressBackings'"),
        Utils.findRequiredView(source, R.id.progressBacking2, "field 'paddockTierProgressBackings'"),
        Utils.findRequiredView(source, R.id.progressBacking3, "field 'paddockTierProgressBackings'"),
        Utils.findRequiredView(source, R.id.progressBacking4, "field 'paddockTierProgressBackings'"),
        Utils.findRequiredView(source, R.id.progressBacking5, "field 'paddockTierProgressBackings'"));
    // Same order as the backings, so backing i and bar i sit under the same paddock button i.
    target.paddockTierProgressBars = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.progressBar1, "field 'paddockTierProgressBars'"),
        Utils.findRequiredView(source, R.id.progressBar2, "field 'paddockTierProgressBars'"),
        Utils.findRequiredView(source, R.id.progressBar3, "field 'paddockTierProgressBars'"),
        Utils.findRequiredView(source, R.id.progressBar4, "field 'paddockTierProgressBars'"),
        Utils.findRequiredView(source, R.id.progressBar5, "field 'paddockTierProgressBars'"));
    // This list takes six ids where the tier lists take five, so code pairing it by index with
    // paddockTierButtons must not assume the sizes match.
    target.paddockVehicleImageViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.vehicleImage1, "field 'paddockVehicleImageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.vehicleImage2, "field 'paddockVehicleImageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.vehicleImage3, "field 'paddockVehicleImageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.vehicleImage4, "field 'paddockVehicleImageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.vehicleImage5, "field 'paddockVehicleImageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.vehicleImage6, "field 'paddockVehicleImageViews'", ImageView.class));
  }

  /**
   * Clears every binding made by the constructor; a second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    // Copied into a local because this.target is nulled before the fragment's fields are cleared.
    RacingRootFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a failure later in this method still leaves the binding
    // marked as used.
    this.target = null;

    // Nulls the fragment's view fields so it holds no views once its layout is released; fragment
    // code reading these fields after unbind() sees null.
    target.introPane = null;
    target.introButton = null;
    target.introTitleLabel = null;
    target.raceHeader = null;
    target.getUpgradesButton = null;
    target.getInventoryButton = null;
    target.getGoldGroup = null;
    target.getCreditsGroup = null;
    target.getNitrousGroup = null;
    target.seasonLabel = null;
    target.rankLabel = null;
    target.xpLabel = null;
    target.matchesTitleLabel = null;
    target.matchesLabel = null;
    target.versusWinsLabel = null;
    target.repBoardLabel = null;
    target.enterRacingButton = null;
    target.matchmakingHistoryButton = null;
    target.versusHistoryButton = null;
    target.enterPaddockButton = null;
    target.enterSponsorsButton = null;
    target.noSponsorsHintLabel = null;
    target.primarySponsorImageView = null;
    // The lists themselves are dropped, not emptied, so any other reference to them keeps its
    // contents.
    target.paddockTierButtons = null;
    target.paddockTierProgressBackings = null;
    target.paddockTierProgressBars = null;
    target.paddockVehicleImageViews = null;

    // Removing each listener drops the anonymous class, and with it the captured fragment, from
    // the view. Each stored field is dereferenced without a check, relying on the constructor
    // having set all of them.
    introStartButtonView.setOnClickListener(null);
    introStartButtonView = null;
    getUpgradesButtonView.setOnClickListener(null);
    getUpgradesButtonView = null;
    inventoryButtonView.setOnClickListener(null);
    inventoryButtonView = null;
    goldButtonView.setOnClickListener(null);
    goldButtonView = null;
    creditsButtonView.setOnClickListener(null);
    creditsButtonView = null;
    nitrousButtonView.setOnClickListener(null);
    nitrousButtonView = null;
    enterRacingButtonView.setOnClickListener(null);
    enterRacingButtonView = null;
    matchmakingResultsButtonView.setOnClickListener(null);
    matchmakingResultsButtonView = null;
    versusResultsButtonView.setOnClickListener(null);
    versusResultsButtonView = null;
    enterPaddockButtonView.setOnClickListener(null);
    enterPaddockButtonView = null;
    // seasonBox and the paddock buttons lose their listeners only here; the fragment had no field
    // for seasonBox, and it held the paddock buttons only through the list dropped above.
    seasonBoxView.setOnClickListener(null);
    seasonBoxView = null;
    paddockButton1View.setOnClickListener(null);
    paddockButton1View = null;
    paddockButton2View.setOnClickListener(null);
    paddockButton2View = null;
    paddockButton3View.setOnClickListener(null);
    paddockButton3View = null;
    paddockButton4View.setOnClickListener(null);
    paddockButton4View = null;
    paddockButton5View.setOnClickListener(null);
    paddockButton5View = null;
    // Last of the seventeen stored views; after this the binding keeps no view references at all.
    sponsorsBoxView.setOnClickListener(null);
    sponsorsBoxView = null;
  }
}
