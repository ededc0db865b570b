/*
 * Wires the timeline row holder to its layout. The constructor looks up each required view by id
 * from the row's root, stores it in the holder's matching field, and attaches click listeners that
 * forward to the holder's handler methods. It also keeps its own references to the six clickable
 * views so that unbind can detach their listeners later. unbind may be called only once: it clears
 * the holder's fields and those listeners so the views no longer call back into the holder.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * The holder stays strongly referenced until unbind sets this to null, and that null also marks
 * the binding as cleared.
 */
public class TimelineAdapterContract$ItemViewHolder_ViewBinding implements Unbinder {
  private TimelineAdapterContract.ItemViewHolder target;

  /**
   * Each of these six views gets a click listener in the constructor; the references are kept only
   * so unbind can remove those listeners.
   */
  private View charNameLabelBinding;

  private View avatarBinding;

  private View messageBinding;

  private View commentBinding;

  private View sortBinding;

  private View followBinding;

  public TimelineAdapterContract$ItemViewHolder_ViewBinding(
      final TimelineAdapterContract.ItemViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws an exception naming the quoted description when the id is absent
    // from the layout, so every view looked up here must exist in the row layout.
    target.topBorder = Utils.findRequiredView(source, R.id.topBorder, "field 'topBorder'");
    target.bottomBorder = Utils.findRequiredView(source, R.id.bottomBorder, "field 'bottomBorder'");
    View view;
    // One lookup serves both the field and the click handler; the name label and the avatar both
    // route to the same profile handler.
    view = Utils.findRequiredView(source, R.id.charName, "field 'charNameLabel' and method 'onPlayerIdentityElementsClicked'");
    target.charNameLabel = Utils.castView(view, R.id.charName, "field 'charNameLabel'", EuroTextView.class);
    charNameLabelBinding = view;
    // The debouncing listener ignores clicks that follow another too closely, so a quick double
    // tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerIdentityElementsClicked();
      }
    });
    target.timeLabel = Utils.findRequiredViewAsType(source, R.id.timeLabel, "field 'timeLabel'", EuroTextView.class);
    target.timeHeroLabel = Utils.findRequiredViewAsType(source, R.id.timeHeroLabel, "field 'timeHeroLabel'", EuroTextView.class);
    view = Utils.findRequiredView(source, R.id.avatarImageView, "field 'avatarImageView' and method 'onPlayerIdentityElementsClicked'");
    target.avatarImageView = Utils.castView(view, R.id.avatarImageView, "field 'avatarImageView'", ImageView.class);
    avatarBinding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerIdentityElementsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.messageLabel, "field 'messageLabel' and method 'onMessageLabelClicked'");
    target.messageLabel = Utils.castView(view, R.id.messageLabel, "field 'messageLabel'", EuroTextView.class);
    messageBinding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageLabelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.commentButton, "field 'commentButton' and method 'onCommentButtonClicked'");
    target.commentButton = Utils.castView(view, R.id.commentButton, "field 'commentButton'", ImageButton.class);
    commentBinding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.sortButton, "field 'sortButton' and method 'onSortButtonClicked'");
    target.sortButton = Utils.castView(view, R.id.sortButton, "field 'sortButton'", ImageButton.class);
    sortBinding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.followButton, "field 'followButton' and method 'onFollowButtonClicked'");
    target.followButton = Utils.castView(view, R.id.followButton, "field 'followButton'", ImageButton.class);
    followBinding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowButtonClicked();
      }
    });
    target.followingIcon = Utils.findRequiredViewAsType(source, R.id.followingIcon, "field 'followingIcon'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Copying to a local lets the field be nulled before the rest runs; a second call then sees
    // null and throws instead of touching views that are already cleared.
    TimelineAdapterContract.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBorder = null;
    target.bottomBorder = null;
    target.charNameLabel = null;
    target.timeLabel = null;
    target.timeHeroLabel = null;
    target.avatarImageView = null;
    target.messageLabel = null;
    target.commentButton = null;
    target.sortButton = null;
    target.followButton = null;
    target.followingIcon = null;
    target.recyclerView = null;

    // Listeners are removed from the views as well as the fields nulled, because each anonymous
    // listener captures target and would otherwise keep it reachable from the view tree.
    charNameLabelBinding.setOnClickListener(null);
    charNameLabelBinding = null;
    avatarBinding.setOnClickListener(null);
    avatarBinding = null;
    messageBinding.setOnClickListener(null);
    messageBinding = null;
    commentBinding.setOnClickListener(null);
    commentBinding = null;
    sortBinding.setOnClickListener(null);
    sortBinding = null;
    followBinding.setOnClickListener(null);
    followBinding = null;
  }
}
