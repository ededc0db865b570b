// Stand-in for the SmallBang library (not served here): only the members this app calls. likeAnimation plays a short
// scale pulse instead of the particle burst.
package xyz.hanks.library.bang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmallBangView extends FrameLayout {
    public SmallBangView(Context context) {
        super(context);
    }

    public SmallBangView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void likeAnimation() {
        animate().cancel();
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(150)
            .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(150));
    }
}
