/*
 * Assigns the onboarding dialog's view switcher from the given root view, throwing if it is
 * missing or is not a ViewSwitcher; unbind clears that field.
 */
package uk.co.peldevik.chopshop.fragments.onboarding;

import android.view.View;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class OnboardingDialogFragment_ViewBinding implements Unbinder {
  private OnboardingDialogFragment target;

  public OnboardingDialogFragment_ViewBinding(OnboardingDialogFragment target, View source) {
    this.target = target;

    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.onboardingViewSwitcher, "field 'viewSwitcher'", ViewSwitcher.class);
  }

  @Override
  public void unbind() {
    OnboardingDialogFragment target = this.target;
    // A null target marks bindings already cleared, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSwitcher = null;
  }
}
