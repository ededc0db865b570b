/*
 * Binds a RacingViewHolder to the views under a given root view. The constructor looks up each
 * view by id, casts it to the type of the holder's field and assigns it to that field. It also
 * installs debounced click listeners that forward taps on the two season pager containers and on
 * the five tier buttons to the holder's handler methods. This class keeps its own references to
 * those clickable views so that unbind can detach their listeners. unbind nulls the holder's
 * fields and clears the listeners, and calling it a second time throws IllegalStateException.
 */
package uk.co.peldevik.chopshop.fragments.profiles.data.paneholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * Implements Unbinder so that whoever creates the binding can later release the holder's view
 * references in one call.
 */
public class RacingViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder that receives the views; it is set to null by unbind, and that null is how a
   * repeated unbind is detected.
   */
  private RacingViewHolder target;

  /**
   * The pager and tier views are kept here apart from the holder's fields because unbind nulls
   * those fields before it clears the listeners, so these copies are the only way left to reach
   * the views.
   */
  private View pagerLeftView;

  private View pagerRightView;

  /**
   * The tier buttons have no single holder field of their own, only a list, so each clickable tier
   * view is remembered individually here for unbind.
   */
  private View tier1View;

  private View tier2View;

  private View tier3View;

  private View tier4View;

  private View tier5View;

  /**
   * The source view must contain every id used below; a required lookup throws when an id is
   * missing or has the wrong type, and the quoted description names the field or method in that
   * error.
   */
  public RacingViewHolder_ViewBinding(final RacingViewHolder target, View source) {
    this.target = target;

    // A scratch variable reused for each view that needs both a lookup and a click listener.
    View view;
    target.seasonNameTextView = Utils.findRequiredViewAsType(source, R.id.profileRacingSeasonName, "field 'seasonNameTextView'", EuroTextView.class);
    target.seasonRankNameTextView = Utils.findRequiredViewAsType(source, R.id.profileRacingRank, "field 'seasonRankNameTextView'", EuroTextView.class);
    target.seasonRankAdditionalTextView = Utils.findRequiredViewAsType(source, R.id.profileRacingRankAdditional, "field 'seasonRankAdditionalTextView'", EuroTextView.class);
    target.seasonRankTextView = Utils.findRequiredViewAsType(source, R.id.profileSeasonRank, "field 'seasonRankTextView'", EuroTextView.class);
    target.repReadoutTitleLabel = Utils.findRequiredViewAsType(source, R.id.profileRacingRepLabel, "field 'repReadoutTitleLabel'", EuroTextView.class);
    target.repReadoutTextView = Utils.findRequiredViewAsType(source, R.id.profileRepReadout, "field 'repReadoutTextView'", EuroTextView.class);
    // The view is found once and then cast, so the same instance serves both the holder field and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.profileRacingSeasonPageLeft, "field 'pagerLeftContainer' and method 'onPreviousSeasonClicked'");
    target.pagerLeftContainer = Utils.castView(view, R.id.profileRacingSeasonPageLeft, "field 'pagerLeftContainer'", LinearLayout.class);
    pagerLeftView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap on the pager
    // does not call the season handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPreviousSeasonClicked();
      }
    });
    // The pager label is bound separately from its container; only the container receives clicks.
    target.pagerLeftText = Utils.findRequiredViewAsType(source, R.id.profileRacingSeasonPageLeftTextView, "field 'pagerLeftText'", EuroTextView.class);
    view = Utils.findRequiredView(source, R.id.profileRacingSeasonPageRight, "field 'pagerRightContainer' and method 'onNextSeasonClicked'");
    target.pagerRightContainer = Utils.castView(view, R.id.profileRacingSeasonPageRight, "field 'pagerRightContainer'", LinearLayout.class);
    pagerRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextSeasonClicked();
      }
    });
    target.pagerRightText = Utils.findRequiredViewAsType(source, R.id.profileRacingSeasonPageRightTextView, "field 'pagerRightText'", EuroTextView.class);
    target.racingTotalPowerTextView = Utils.findRequiredViewAsType(source, R.id.profileRacingPowerLabel, "field 'racingTotalPowerTextView'", EuroTextView.class);
    target.racingUpgradesTextView = Utils.findRequiredViewAsType(source, R.id.profileRacingUpgradesLabel, "field 'racingUpgradesTextView'", EuroTextView.class);
    target.racingMatchmakingWinsTextView = Utils.findRequiredViewAsType(source, R.id.profileRacingMatchmakingWinsLabel, "field 'racingMatchmakingWinsTextView'", EuroTextView.class);
    target.racingVersusWinsTextView = Utils.findRequiredViewAsType(source, R.id.profileRacingVersusWinsLabel, "field 'racingVersusWinsTextView'", EuroTextView.class);
    target.racingPaddockScrollView = Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockView, "field 'racingPaddockScrollView'", HorizontalScrollView.class);
    target.racingVersusVictoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.profileRacingVersusWinsRecyclerView, "field 'racingVersusVictoryRecyclerView'", RecyclerView.class);
    target.racingTierButtonSection = Utils.findRequiredViewAsType(source, R.id.profileRacingTierSelector, "field 'racingTierButtonSection'", ViewGroup.class);
    target.racingStatsSection = Utils.findRequiredViewAsType(source, R.id.profileRacingStatsContainer, "field 'racingStatsSection'", ViewGroup.class);
    target.racingVersusSectionGroup = Utils.findRequiredViewAsType(source, R.id.profileRacingVersusSectionGroup, "field 'racingVersusSectionGroup'", Group.class);
    // The tier buttons bind only a method here. The handler receives the clicked view cast to
    // EuroButton, which is how one method tells the five tiers apart, and castParam throws if the
    // view is not a EuroButton.
    view = Utils.findRequiredView(source, R.id.profileRacingTier1, "method 'onTierButtonClicked'");
    tier1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onTierButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.profileRacingTier2, "method 'onTierButtonClicked'");
    tier2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onTierButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.profileRacingTier3, "method 'onTierButtonClicked'");
    tier3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onTierButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.profileRacingTier4, "method 'onTierButtonClicked'");
    tier4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onTierButtonClicked", 0, EuroButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.profileRacingTier5, "method 'onTierButtonClicked'");
    tier5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTierButtonClicked(Utils.castParam(clicked, "doClick", 0, "onTierButtonClicked", 0, EuroButton.class));
      }
    });
    // The same five tier ids are looked up again as EuroButton to build the list, in id order from
    // tier 1 to tier 5. Required lookups throw rather than return null, so the list always holds
    // five entries, and index 0 is tier 1.
    target.racingTierSelectorButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.profileRacingTier1, "field 'racingTierSelectorButtons'", EuroButton.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingTier2, "field 'racingTierSelectorButtons'", EuroButton.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingTier3, "field 'racingTierSelectorButtons'", EuroButton.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingTier4, "field 'racingTierSelectorButtons'", EuroButton.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingTier5, "field 'racingTierSelectorButtons'", EuroButton.class));
    // Six paddock slots in id order, so index 0 is slot 1 and index 5 is slot 6.
    target.racingPaddockSlots = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockSlot1, "field 'racingPaddockSlots'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockSlot2, "field 'racingPaddockSlots'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockSlot3, "field 'racingPaddockSlots'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockSlot4, "field 'racingPaddockSlots'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockSlot5, "field 'racingPaddockSlots'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockSlot6, "field 'racingPaddockSlots'", FrameLayout.class));
    // Five paddock dividers in id order, one fewer than there are slots.
    target.racingPaddockDividers = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockDivider1, "field 'racingPaddockDividers'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockDivider2, "field 'racingPaddockDividers'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockDivider3, "field 'racingPaddockDividers'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockDivider4, "field 'racingPaddockDividers'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.profileRacingPaddockDivider5, "field 'racingPaddockDividers'", ViewGroup.class));
  }

  /**
   * Must follow a successful construction. Afterwards the holder's view fields are null, so any
   * later use of them by the holder would fail.
   */
  @Override
  public void unbind() {
    // The target is read into a local variable so that the field can be cleared at once while the
    // local copy is still used to null the holder's fields.
    RacingViewHolder target = this.target;
    // A second call finds the target already null and fails here, before it touches any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the holder outlive its views without keeping them reachable.
    target.seasonNameTextView = null;
    target.seasonRankNameTextView = null;
    target.seasonRankAdditionalTextView = null;
    target.seasonRankTextView = null;
    target.repReadoutTitleLabel = null;
    target.repReadoutTextView = null;
    target.pagerLeftContainer = null;
    target.pagerLeftText = null;
    target.pagerRightContainer = null;
    target.pagerRightText = null;
    target.racingTotalPowerTextView = null;
    target.racingUpgradesTextView = null;
    target.racingMatchmakingWinsTextView = null;
    target.racingVersusWinsTextView = null;
    target.racingPaddockScrollView = null;
    target.racingVersusVictoryRecyclerView = null;
    target.racingTierButtonSection = null;
    target.racingStatsSection = null;
    target.racingVersusSectionGroup = null;
    target.racingTierSelectorButtons = null;
    target.racingPaddockSlots = null;
    target.racingPaddockDividers = null;

    // Listeners are removed through the stored references because the holder fields are already
    // null. Without this the views would keep listeners that still reference the holder.
    pagerLeftView.setOnClickListener(null);
    pagerLeftView = null;
    pagerRightView.setOnClickListener(null);
    pagerRightView = null;
    tier1View.setOnClickListener(null);
    tier1View = null;
    tier2View.setOnClickListener(null);
    tier2View = null;
    tier3View.setOnClickListener(null);
    tier3View = null;
    tier4View.setOnClickListener(null);
    tier4View = null;
    tier5View.setOnClickListener(null);
    tier5View = null;
  }
}
