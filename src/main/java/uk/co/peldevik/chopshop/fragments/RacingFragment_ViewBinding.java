/*
 * Binds the loading overlay into a RacingFragment and clears it again in unbind.
 */
package uk.co.peldevik.chopshop.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class RacingFragment_ViewBinding implements Unbinder {
  private RacingFragment target;

  public RacingFragment_ViewBinding(RacingFragment target, View source) {
    this.target = target;

    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.racingLoadingOverlay, "field 'loadingOverlay'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    RacingFragment target = this.target;
    // Throws if unbind has already run, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingOverlay = null;
  }
}
