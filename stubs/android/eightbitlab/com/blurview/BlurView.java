// Stand-in for the BlurView library (not served here): only the members this app calls. Blurring is rendering and is
// not rebuilt: the view is a plain FrameLayout and setupWith hands back a facade that keeps the settings.
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurViewFacade setupWith(ViewGroup rootView) {
        return new BlurViewFacade(rootView);
    }
}
