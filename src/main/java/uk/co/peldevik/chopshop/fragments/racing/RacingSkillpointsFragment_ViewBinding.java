/*
 * Attaches the views of a skill-points layout to fields of RacingSkillpointsFragment, wires their
 * clicks to the fragment's two handlers, and later undoes both. The constructor finds each view by
 * id under the given root. It fills four single fields, then attaches debounced click listeners to
 * five paddock-unlock images and fifteen tier tiles, and finally builds three lists in id order.
 * The views that carry listeners are kept in this object's own fields so that unbind can detach
 * those listeners. Call unbind at most once after construction; a second call throws.
 */
package uk.co.peldevik.chopshop.fragments.racing;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.HeaderButton;
import uk.co.peldevik.chopshop.views.elements.RacingMenuHeaderView;

/**
 * Implements the ButterKnife Unbinder contract, so the fragment can hold this object and call
 * unbind when its view hierarchy is being torn down.
 */
public class RacingSkillpointsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set to null by unbind, and that null is also the
   * marker unbind checks to reject a second call.
   */
  private RacingSkillpointsFragment target;

  /**
   * Each of these twenty view fields exists only so unbind can remove the click listener set on
   * it. The fragment never reads them, and each one refers to the same object the fragment gets
   * through its lists.
   */
  private View paddockUnlock1View;

  private View paddockUnlock2View;

  private View paddockUnlock3View;

  private View paddockUnlock4View;

  private View paddockUnlock5View;

  /**
   * The fifteen tier fields run tier 1 to 5, with levels 1 to 3 inside each tier, and match the
   * fifteen tiles wired below.
   */
  private View tier1Level1View;

  private View tier1Level2View;

  private View tier1Level3View;

  private View tier2Level1View;

  private View tier2Level2View;

  private View tier2Level3View;

  private View tier3Level1View;

  private View tier3Level2View;

  private View tier3Level3View;

  private View tier4Level1View;

  private View tier4Level2View;

  private View tier4Level3View;

  private View tier5Level1View;

  private View tier5Level2View;

  private View tier5Level3View;

  /**
   * Every lookup here is "required", so ButterKnife throws IllegalStateException if an id is
   * missing under source or has the wrong type. The quoted description string only shapes that
   * message. A failure partway leaves the assignments made before it in place.
   */
  public RacingSkillpointsFragment_ViewBinding(final RacingSkillpointsFragment target,
      View source) {
    // Stored before any lookup, so this object always refers to the fragment it was built for;
    // unbind reads it from here.
    this.target = target;

    // Scratch variable reused for each clickable view between its lookup and the storing of its
    // listener.
    View view;
    // The lookup fails with an exception if the view under this id is not a RacingMenuHeaderView,
    // rather than leaving a badly typed field.
    target.raceMenu = Utils.findRequiredViewAsType(source, R.id.raceHeaderView, "field 'raceMenu'", RacingMenuHeaderView.class);
    target.skillPointsReadout = Utils.findRequiredViewAsType(source, R.id.pointsReadout, "field 'skillPointsReadout'", EuroTextView.class);
    target.skillpointsLabel = Utils.findRequiredViewAsType(source, R.id.pointsLabel, "field 'skillpointsLabel'", EuroTextView.class);
    target.helpButton = Utils.findRequiredViewAsType(source, R.id.helpButton, "field 'helpButton'", HeaderButton.class);
    // The description names the handler method rather than a field because this lookup exists to
    // attach a click listener.
    view = Utils.findRequiredView(source, R.id.paddockUnlock1, "method 'onPaddockUnlockButtonClicked'");
    paddockUnlock1View = view;
    // ButterKnife's DebouncingOnClickListener uses one enabled flag shared by all its instances.
    // After a click it ignores further clicks on any bound button until the main thread has run
    // the pending re-enable, so a fast double tap reaches the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to ImageView before it is passed on, so the handler gets the
        // exact button that was tapped. Because all five buttons share this handler, that argument
        // is the only way the handler can tell them apart.
        target.onPaddockUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockUnlockButtonClicked", 0, ImageView.class));
      }
    });
    // Buttons 2 to 5 repeat the pattern of button 1 and reach the same handler, each through its
    // own listener instance.
    view = Utils.findRequiredView(source, R.id.paddockUnlock2, "method 'onPaddockUnlockButtonClicked'");
    paddockUnlock2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaddockUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockUnlockButtonClicked", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.paddockUnlock3, "method 'onPaddockUnlockButtonClicked'");
    paddockUnlock3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaddockUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockUnlockButtonClicked", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.paddockUnlock4, "method 'onPaddockUnlockButtonClicked'");
    paddockUnlock4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaddockUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockUnlockButtonClicked", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.paddockUnlock5, "method 'onPaddockUnlockButtonClicked'");
    paddockUnlock5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaddockUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onPaddockUnlockButtonClicked", 0, ImageView.class));
      }
    });
    // The fifteen tier tiles all route to onTierUnlockButtonClicked. Each one is stored, for
    // unbind, before its listener is set.
    view = Utils.findRequiredView(source, R.id.tier1Level1, "method 'onTierUnlockButtonClicked'");
    tier1Level1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tile is cast to LinearLayout. It is the same view object that tierUpgradeViews
        // holds, because both come from the same id under the same root.
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    // The remaining tiles follow the same lookup, store and listen pattern through tier 5 level 3.
    view = Utils.findRequiredView(source, R.id.tier1Level2, "method 'onTierUnlockButtonClicked'");
    tier1Level2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier1Level3, "method 'onTierUnlockButtonClicked'");
    tier1Level3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier2Level1, "method 'onTierUnlockButtonClicked'");
    tier2Level1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier2Level2, "method 'onTierUnlockButtonClicked'");
    tier2Level2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier2Level3, "method 'onTierUnlockButtonClicked'");
    tier2Level3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier3Level1, "method 'onTierUnlockButtonClicked'");
    tier3Level1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier3Level2, "method 'onTierUnlockButtonClicked'");
    tier3Level2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier3Level3, "method 'onTierUnlockButtonClicked'");
    tier3Level3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier4Level1, "method 'onTierUnlockButtonClicked'");
    tier4Level1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier4Level2, "method 'onTierUnlockButtonClicked'");
    tier4Level2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier4Level3, "method 'onTierUnlockButtonClicked'");
    tier4Level3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier5Level1, "method 'onTierUnlockButtonClicked'");
    tier5Level1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier5Level2, "method 'onTierUnlockButtonClicked'");
    tier5Level2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tier5Level3, "method 'onTierUnlockButtonClicked'");
    tier5Level3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTierUnlockButtonClicked(Utils.castParam(p0, "doClick", 0, "onTierUnlockButtonClicked", 0, LinearLayout.class));
      }
    });
    // ButterKnife's listFilteringNull builds a list in argument order and drops nulls. Required
    // lookups never yield null, so the list always has all five buttons, and index 0 is
    // paddockUnlock1. These ids were already looked up above, and both lookups return the same
    // view instances.
    target.paddockUnlockButtons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.paddockUnlock1, "field 'paddockUnlockButtons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.paddockUnlock2, "field 'paddockUnlockButtons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.paddockUnlock3, "field 'paddockUnlockButtons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.paddockUnlock4, "field 'paddockUnlockButtons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.paddockUnlock5, "field 'paddockUnlockButtons'", ImageView.class));
    // The fifteen star icons are ordered tier first, so index = (tier - 1) * 3 + (level - 1). For
    // example, tier 3 level 2 gives 2 * 3 + 1 = 7, and tier 5 level 3 gives 14.
    target.tierUpgradeIcons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tier1Level1Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier1Level2Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier1Level3Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier2Level1Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier2Level2Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier2Level3Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier3Level1Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier3Level2Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier3Level3Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier4Level1Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier4Level2Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier4Level3Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier5Level1Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier5Level2Star, "field 'tierUpgradeIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.tier5Level3Star, "field 'tierUpgradeIcons'", ImageView.class));
    // Uses the same tier-first order as tierUpgradeIcons, so index i here is the tile whose star
    // sits at index i there. For example, tier2Level1 is at 3 in both lists.
    target.tierUpgradeViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tier1Level1, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier1Level2, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier1Level3, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier2Level1, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier2Level2, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier2Level3, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier3Level1, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier3Level2, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier3Level3, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier4Level1, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier4Level2, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier4Level3, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier5Level1, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier5Level2, "field 'tierUpgradeViews'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.tier5Level3, "field 'tierUpgradeViews'", LinearLayout.class));
  }

  /**
   * Releases what the constructor set up. It validates first, then clears this object's fragment
   * reference, then clears the fragment's bound fields, and last removes every listener.
   */
  @Override
  public void unbind() {
    RacingSkillpointsFragment target = this.target;
    // A second unbind, or one after construction failed before target was set, stops here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a call re-entered from inside this method also fails the
    // check above.
    this.target = null;

    // The fragment no longer points into a view hierarchy that may be discarded. Fragment code
    // that reads these fields after unbind gets null, so it must check for that or avoid running
    // after this point.
    target.raceMenu = null;
    target.skillPointsReadout = null;
    target.skillpointsLabel = null;
    target.helpButton = null;
    // Only the list fields are cleared; the list objects themselves are left as they are.
    target.paddockUnlockButtons = null;
    target.tierUpgradeIcons = null;
    target.tierUpgradeViews = null;

    // The anonymous listeners capture the constructor's target parameter, not this.target. Nulling
    // the field above does not release the fragment, but removing each listener cuts that path
    // from the views back to it.
    paddockUnlock1View.setOnClickListener(null);
    // Dropping the stored view as well means this object holds no view after unbind. Any later use
    // of these fields would throw NullPointerException.
    paddockUnlock1View = null;
    paddockUnlock2View.setOnClickListener(null);
    paddockUnlock2View = null;
    paddockUnlock3View.setOnClickListener(null);
    paddockUnlock3View = null;
    paddockUnlock4View.setOnClickListener(null);
    paddockUnlock4View = null;
    paddockUnlock5View.setOnClickListener(null);
    paddockUnlock5View = null;
    // The fifteen tier tiles are detached in the same tier-then-level order in which their
    // listeners were added.
    tier1Level1View.setOnClickListener(null);
    tier1Level1View = null;
    tier1Level2View.setOnClickListener(null);
    tier1Level2View = null;
    tier1Level3View.setOnClickListener(null);
    tier1Level3View = null;
    tier2Level1View.setOnClickListener(null);
    tier2Level1View = null;
    tier2Level2View.setOnClickListener(null);
    tier2Level2View = null;
    tier2Level3View.setOnClickListener(null);
    tier2Level3View = null;
    tier3Level1View.setOnClickListener(null);
    tier3Level1View = null;
    tier3Level2View.setOnClickListener(null);
    tier3Level2View = null;
    tier3Level3View.setOnClickListener(null);
    tier3Level3View = null;
    tier4Level1View.setOnClickListener(null);
    tier4Level1View = null;
    tier4Level2View.setOnClickListener(null);
    tier4Level2View = null;
    tier4Level3View.setOnClickListener(null);
    tier4Level3View = null;
    tier5Level1View.setOnClickListener(null);
    tier5Level1View = null;
    tier5Level2View.setOnClickListener(null);
    tier5Level2View = null;
    // The last tile is handled like the rest. After this line, none of the twenty views bound in
    // the constructor has a listener from this object, and every field of this object is null.
    tier5Level3View.setOnClickListener(null);
    tier5Level3View = null;
  }
}
