// Stand-in for the BlurView library (not served here): the blur algorithm handed to BlurViewFacade. Blurring is not
// rebuilt, so it only keeps its context.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
    final Context context;

    public RenderScriptBlur(Context context) {
        this.context = context;
    }
}
