/*
 * Binds a ProfileFragment's view fields and three click handlers to views found inside a source
 * view, and later undoes that binding. The constructor looks up each required view by resource id,
 * casts it to the field's type and stores it on the target. The close button, the right button and
 * the award-inspect background each also get a debouncing click listener that forwards to a method
 * on the fragment, and those three views are kept in this object's own fields. unbind may succeed
 * only once per instance: it nulls every field the constructor set on the target and detaches the
 * three listeners.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import eightbitlab.com.blurview.BlurView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import uk.co.peldevik.chopshop.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the fragment's fields; unbind sets it to null, and that null is how a
   * second unbind is detected.
   */
  private ProfileFragment target;

  /**
   * Close button view, held so unbind can remove the listener that calls onCloseButtonClicked.
   */
  private View view7f0904f3;

  /**
   * Right button view, held so unbind can remove the listener that calls onRightButtonClicked.
   */
  private View view7f0904f4;

  /**
   * Award-inspect background view; it has a click listener but no matching field on the fragment,
   * so this is the only reference used to detach it.
   */
  private View view7f0904e7;

  /**
   * Every id looked up here must exist in source, because each lookup is the required kind; the
   * quoted string names the field or method for the error raised when a view is absent.
   */
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.blurLayer = Utils.findRequiredViewAsType(source, R.id.profileBlurLayer, "field 'blurLayer'", BlurView.class);
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mainRecyclerView'", RecyclerView.class);
    target.editProfileHostView = Utils.findRequiredViewAsType(source, R.id.profileEditHost, "field 'editProfileHostView'", LinearLayout.class);
    // Looked up once as a plain View because the same view serves both the closeButton field and
    // the click handler, then cast for the field.
    view = Utils.findRequiredView(source, R.id.profileButtonClose, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.profileButtonClose, "field 'closeButton'", ImageButton.class);
    view7f0904f3 = view;
    // The debouncing listener keeps rapid repeat taps from each firing the handler; the anonymous
    // class captures the final target parameter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileButtonRight, "field 'rightButton' and method 'onRightButtonClicked'");
    target.rightButton = Utils.castView(view, R.id.profileButtonRight, "field 'rightButton'", ImageButton.class);
    view7f0904f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightButtonClicked();
      }
    });
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.profileLoadingOverlay, "field 'loadingOverlay'", LinearLayout.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.profileLoading, "field 'loadingSpinner'", MaterialProgressBar.class);
    target.loadingFailedIcon = Utils.findRequiredViewAsType(source, R.id.profileLoadingFailed, "field 'loadingFailedIcon'", IconTextView.class);
    target.positionContainer = Utils.findRequiredViewAsType(source, R.id.profilePositioner, "field 'positionContainer'", ViewGroup.class);
    target.profileModalHost = Utils.findRequiredViewAsType(source, R.id.profileModalHost, "field 'profileModalHost'", ViewGroup.class);
    target.charNameTextView = Utils.findRequiredViewAsType(source, R.id.profileCharNameTextView, "field 'charNameTextView'", TextView.class);
    target.featuredTextView = Utils.findRequiredViewAsType(source, R.id.profileFeatureTextView, "field 'featuredTextView'", TextView.class);
    target.awardInspectGroup = Utils.findRequiredViewAsType(source, R.id.profileAwardInspectGroup, "field 'awardInspectGroup'", Group.class);
    target.awardInspectRecyclerView = Utils.findRequiredViewAsType(source, R.id.profileAwardInspectRecyclerView, "field 'awardInspectRecyclerView'", RecyclerView.class);
    // Only a click handler is bound here, so there is no cast and no fragment field.
    view = Utils.findRequiredView(source, R.id.profileAwardInspectBackground, "method 'onProfileAwardInspectBackgroundClicked'");
    view7f0904e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileAwardInspectBackgroundClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // The first unbind nulls this.target, so calling unbind a second time throws here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blurLayer = null;
    target.mainRecyclerView = null;
    target.editProfileHostView = null;
    target.closeButton = null;
    target.rightButton = null;
    target.loadingOverlay = null;
    target.loadingSpinner = null;
    target.loadingFailedIcon = null;
    target.positionContainer = null;
    target.profileModalHost = null;
    target.charNameTextView = null;
    target.featuredTextView = null;
    target.awardInspectGroup = null;
    target.awardInspectRecyclerView = null;

    // The anonymous listeners hold the fragment, so clearing them keeps these views from
    // referencing it after unbind.
    view7f0904f3.setOnClickListener(null);
    view7f0904f3 = null;
    view7f0904f4.setOnClickListener(null);
    view7f0904f4 = null;
    view7f0904e7.setOnClickListener(null);
    view7f0904e7 = null;
  }
}
