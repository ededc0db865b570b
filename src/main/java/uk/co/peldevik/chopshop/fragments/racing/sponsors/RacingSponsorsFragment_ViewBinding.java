/*
 * Binds RacingSponsorsFragment to its layout. It stores the header, the nitrous switch and the
 * five tier views in the fragment's fields, and routes the switch's checked-change events to
 * onToggleNitrousCheckedChanged. unbind clears those fields and the listener, and throws if it is
 * called a second time.
 */
package uk.co.peldevik.chopshop.fragments.racing.sponsors;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.racing.sponsors.ui.RacingSponsorTierView;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class RacingSponsorsFragment_ViewBinding implements Unbinder {
  private RacingSponsorsFragment target;

  /**
   * Holds the switch so unbind can remove the checked-change listener attached to it.
   */
  private View view2131298178;

  public RacingSponsorsFragment_ViewBinding(final RacingSponsorsFragment target, View source) {
    this.target = target;

    View view;
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderView.class);
    view = Utils.findRequiredView(source, R.id.toggleNitrous, "field 'toggleNitrousSwitch' and method 'onToggleNitrousCheckedChanged'");
    target.toggleNitrousSwitch = Utils.castView(view, R.id.toggleNitrous, "field 'toggleNitrousSwitch'", SwitchCompat.class);
    view2131298178 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // castParam casts the CompoundButton argument to SwitchCompat and throws if it is another
        // type; the boolean is not forwarded, so the handler reads the checked state from the
        // switch itself.
        target.onToggleNitrousCheckedChanged(Utils.<SwitchCompat>castParam(p0, "onCheckedChanged", 0, "onToggleNitrousCheckedChanged", 0, SwitchCompat.class));
      }
    });
    // Every lookup is required and throws when missing, so the list always holds five tier views
    // in order, tier1 to tier5, which onSponsorsInvalidated relies on.
    target.tierViewList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tier1, "field 'tierViewList'", RacingSponsorTierView.class),
        Utils.findRequiredViewAsType(source, R.id.tier2, "field 'tierViewList'", RacingSponsorTierView.class),
        Utils.findRequiredViewAsType(source, R.id.tier3, "field 'tierViewList'", RacingSponsorTierView.class),
        Utils.findRequiredViewAsType(source, R.id.tier4, "field 'tierViewList'", RacingSponsorTierView.class),
        Utils.findRequiredViewAsType(source, R.id.tier5, "field 'tierViewList'", RacingSponsorTierView.class));
  }

  @Override
  public void unbind() {
    RacingSponsorsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.toggleNitrousSwitch = null;
    target.tierViewList = null;

    ((CompoundButton) view2131298178).setOnCheckedChangeListener(null);
    view2131298178 = null;
  }
}
