/*
 * Connects a DailyTaskDialogFragment to its inflated dialog layout. The constructor finds each
 * view by resource id, stores it in the fragment's matching field, and hooks the blur layer,
 * content container and claim button to the fragment's click handlers. unbind reverses this: it
 * nulls every field and removes the three listeners. The fragment calls it from onDestroyView, and
 * the fragment's own null checks on views such as pipContainer and timerTextView rely on that
 * nulling.
 */
package uk.co.peldevik.chopshop.fragments.garage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eightbitlab.com.blurview.BlurView;

import uk.co.peldevik.chopshop.R;

public class DailyTaskDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which also uses it to detect a second call.
   */
  private DailyTaskDialogFragment target;

  /**
   * The three clickable views are kept only so unbind can detach their listeners.
   */
  private View view7f090187;

  private View view7f09018a;

  private View view7f090189;

  public DailyTaskDialogFragment_ViewBinding(final DailyTaskDialogFragment target, View source) {
    this.target = target;

    View view;
    // This is a required lookup, so if the layout lacks this id, binding fails here instead of
    // leaving the field null.
    view = Utils.findRequiredView(source, R.id.dailyTaskModalBlurLayer, "field 'blurView' and method 'onBlurOverlayClicked'");
    target.blurView = Utils.castView(view, R.id.dailyTaskModalBlurLayer, "field 'blurView'", BlurView.class);
    view7f090187 = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap on the overlay pops the
    // back stack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlurOverlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dailyTaskModalContent, "field 'contentView' and method 'onContentContainerClicked'");
    target.contentView = Utils.castView(view, R.id.dailyTaskModalContent, "field 'contentView'", LinearLayout.class);
    view7f09018a = view;
    // Setting a listener makes the content clickable, so taps on it are consumed by an empty
    // handler rather than reaching the views behind it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentContainerClicked();
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.dailyTaskModalTitleText, "field 'titleTextView'", TextView.class);
    target.objectiveTextView = Utils.findRequiredViewAsType(source, R.id.dailyTaskModalObjectiveText, "field 'objectiveTextView'", TextView.class);
    target.timerTextView = Utils.findRequiredViewAsType(source, R.id.dailyTaskModalTimerText, "field 'timerTextView'", TextView.class);
    target.rewardTextView = Utils.findRequiredViewAsType(source, R.id.dailyTaskModalRewardText, "field 'rewardTextView'", TextView.class);
    target.objectiveContainer = Utils.findRequiredViewAsType(source, R.id.dailyTaskModalObjectiveContainer, "field 'objectiveContainer'", LinearLayout.class);
    target.pipContainer = Utils.findRequiredViewAsType(source, R.id.dailyTaskModalPipContainer, "field 'pipContainer'", LinearLayout.class);
    target.rewardThumbnail = Utils.findRequiredViewAsType(source, R.id.dailyTaskModalRewardThumbnail, "field 'rewardThumbnail'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.dailyTaskModalClaimButton, "field 'claimButton' and method 'onClaimTaskRewardButtonClicked'");
    target.claimButton = Utils.castView(view, R.id.dailyTaskModalClaimButton, "field 'claimButton'", Button.class);
    view7f090189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to Button and passed in, and the handler disables that same
        // button while the reward claim is in flight.
        target.onClaimTaskRewardButtonClicked(Utils.castParam(p0, "doClick", 0, "onClaimTaskRewardButtonClicked", 0, Button.class));
      }
    });
    target.bottomNote = Utils.findRequiredViewAsType(source, R.id.dailyTaskModalBottomNote, "field 'bottomNote'", TextView.class);
  }

  @Override
  public void unbind() {
    DailyTaskDialogFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blurView = null;
    target.contentView = null;
    target.titleTextView = null;
    target.objectiveTextView = null;
    target.timerTextView = null;
    target.rewardTextView = null;
    target.objectiveContainer = null;
    target.pipContainer = null;
    target.rewardThumbnail = null;
    target.claimButton = null;
    target.bottomNote = null;

    // Detaching the listeners drops the views' references to the fragment, which the anonymous
    // listeners captured through target.
    view7f090187.setOnClickListener(null);
    view7f090187 = null;
    view7f09018a.setOnClickListener(null);
    view7f09018a = null;
    view7f090189.setOnClickListener(null);
    view7f090189 = null;
  }
}
