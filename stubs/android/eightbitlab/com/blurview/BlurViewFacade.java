// Stand-in for the BlurView library (not served here): the settings facade returned by BlurView.setupWith.
package eightbitlab.com.blurview;

import android.view.ViewGroup;

/**
 * Setters only store values; unlike the BlurView library, no setting changes any drawn blur here.
 */
public class BlurViewFacade {
    final ViewGroup rootView;
    RenderScriptBlur algorithm;
    float radius;
    boolean autoUpdate = true;
    boolean hasFixedTransformationMatrix;

    BlurViewFacade(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public BlurViewFacade setBlurAlgorithm(RenderScriptBlur algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    public BlurViewFacade setBlurRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public BlurViewFacade setBlurAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
        return this;
    }

    public BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        this.hasFixedTransformationMatrix = hasFixedTransformationMatrix;
        return this;
    }
}
