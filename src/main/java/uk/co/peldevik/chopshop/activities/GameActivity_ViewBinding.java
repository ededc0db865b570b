/*
 * Binds four views in GameActivity's window to its fields by resource id and clears them again on
 * unbind. Each lookup throws an exception naming the field if the layout lacks that id.
 */
package uk.co.peldevik.chopshop.activities;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.SharedLoadingOverlayView;

public class GameActivity_ViewBinding implements Unbinder {
  private GameActivity target;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public GameActivity_ViewBinding(GameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GameActivity_ViewBinding(GameActivity target, View source) {
    this.target = target;

    target.rootViewPager = Utils.findRequiredViewAsType(source, R.id.rootViewPager, "field 'rootViewPager'", ViewPager.class);
    target.rootViewTabHost = Utils.findRequiredViewAsType(source, R.id.tabHost, "field 'rootViewTabHost'", FrameLayout.class);
    target.rootViewTabs = Utils.findRequiredViewAsType(source, R.id.rootViewTabs, "field 'rootViewTabs'", TabLayout.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loadingOverlay, "field 'loadingOverlay'", SharedLoadingOverlayView.class);
  }

  @Override
  public void unbind() {
    GameActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootViewPager = null;
    target.rootViewTabHost = null;
    target.rootViewTabs = null;
    target.loadingOverlay = null;
  }
}
