/*
 * Looks up the views of the challenges header layout and stores them in the fields of a
 * RacingChallengesAdapter.HeaderViewHolder. It also attaches click listeners that forward taps to
 * that holder: the incoming and outgoing tab buttons call their own handlers, and all five tier
 * buttons share one handler. The constructor does all of this binding in a single pass. unbind
 * clears the holder's view fields, removes every listener it attached, and may be called only
 * once.
 */
package uk.co.peldevik.chopshop.views.adapters;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.views.elements.FilterTierButton;
import uk.co.peldevik.chopshop.views.elements.RacingFocusBar;
import uk.co.peldevik.chopshop.views.elements.TabbedButton;

public class RacingChallengesAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private RacingChallengesAdapter.HeaderViewHolder target;

  /**
   * The views that received click listeners are kept here so unbind can still reach them after the
   * holder's own fields have been set to null.
   */
  private View incomingButtonView;

  private View outgoingButtonView;

  /**
   * These five fields hold the selectTier1 to selectTier5 button views, in that order, as assigned
   * in the constructor.
   */
  private View view2131297797;

  private View view2131297798;

  private View view2131297799;

  private View view2131297800;

  private View view2131297801;

  public RacingChallengesAdapter$HeaderViewHolder_ViewBinding(
      final RacingChallengesAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    View view;
    // A view is only looked up and cast here. The description string is used in the exception
    // message if the id is missing from source or the view has the wrong type.
    target.focusBar = Utils.findRequiredViewAsType(source, R.id.focusBar, "field 'focusBar'", RacingFocusBar.class);
    // The view is looked up once and then serves twice: it is cast into the holder's field, and it
    // also gets the tab listener.
    view = Utils.findRequiredView(source, R.id.incomingButton, "field 'incomingButton' and method 'onIncomingTabClicked'");
    target.incomingButton = Utils.castView(view, R.id.incomingButton, "field 'incomingButton'", TabbedButton.class);
    incomingButtonView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not run the tab switch
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIncomingTabClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.outgoingButton, "field 'outgoingButton' and method 'onOutgoingTabClicked'");
    target.outgoingButton = Utils.castView(view, R.id.outgoingButton, "field 'outgoingButton'", TabbedButton.class);
    outgoingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOutgoingTabClicked();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.selectTier1, "field 'button1' and method 'onTierButtonClicked'");
    target.button1 = Utils.castView(view, R.id.selectTier1, "field 'button1'", FilterTierButton.class);
    view2131297797 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to FilterTierButton. This lets all five tier listeners
        // call one handler, which toggles whichever button was tapped.
        target.onTierButtonClicked(Utils.castParam(v, "doClick", 0, "onTierButtonClicked", 0, FilterTierButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.selectTier2, "field 'button2' and method 'onTierButtonClicked'");
    target.button2 = Utils.castView(view, R.id.selectTier2, "field 'button2'", FilterTierButton.class);
    view2131297798 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTierButtonClicked(Utils.castParam(v, "doClick", 0, "onTierButtonClicked", 0, FilterTierButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.selectTier3, "field 'button3' and method 'onTierButtonClicked'");
    target.button3 = Utils.castView(view, R.id.selectTier3, "field 'button3'", FilterTierButton.class);
    view2131297799 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTierButtonClicked(Utils.castParam(v, "doClick", 0, "onTierButtonClicked", 0, FilterTierButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.selectTier4, "field 'button4' and method 'onTierButtonClicked'");
    target.button4 = Utils.castView(view, R.id.selectTier4, "field 'button4'", FilterTierButton.class);
    view2131297800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTierButtonClicked(Utils.castParam(v, "doClick", 0, "onTierButtonClicked", 0, FilterTierButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.selectTier5, "field 'button5' and method 'onTierButtonClicked'");
    target.button5 = Utils.castView(view, R.id.selectTier5, "field 'button5'", FilterTierButton.class);
    view2131297801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTierButtonClicked(Utils.castParam(v, "doClick", 0, "onTierButtonClicked", 0, FilterTierButton.class));
      }
    });
    target.emptyOverlay = Utils.findRequiredViewAsType(source, R.id.emptyOverlay, "field 'emptyOverlay'", LinearLayout.class);
    target.emptyOverlayTitle = Utils.findRequiredViewAsType(source, R.id.emptyOverlayTitle, "field 'emptyOverlayTitle'", EuroTextView.class);
    // The layout id here is hint, but it fills the emptyOverlayHint field.
    target.emptyOverlayHint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'emptyOverlayHint'", EuroTextView.class);
  }

  @Override
  public void unbind() {
    RacingChallengesAdapter.HeaderViewHolder target = this.target;
    // A second unbind fails fast instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields leaves the holder with no references to the views.
    target.focusBar = null;
    target.incomingButton = null;
    target.outgoingButton = null;
    target.recyclerView = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.button5 = null;
    target.emptyOverlay = null;
    target.emptyOverlayTitle = null;
    target.emptyOverlayHint = null;

    // The listeners are removed so that a view still on screen can no longer call back into the
    // unbound holder.
    incomingButtonView.setOnClickListener(null);
    incomingButtonView = null;
    outgoingButtonView.setOnClickListener(null);
    outgoingButtonView = null;
    view2131297797.setOnClickListener(null);
    view2131297797 = null;
    view2131297798.setOnClickListener(null);
    view2131297798 = null;
    view2131297799.setOnClickListener(null);
    view2131297799 = null;
    view2131297800.setOnClickListener(null);
    view2131297800 = null;
    view2131297801.setOnClickListener(null);
    view2131297801 = null;
  }
}
