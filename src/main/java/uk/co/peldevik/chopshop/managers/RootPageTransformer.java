/*
 * Animates the camera page while the root pager scrolls. Whenever the page's position is below
 * one, the camera fragment is told it may become visible, and the right-hand controls are offset
 * vertically.
 */
package uk.co.peldevik.chopshop.managers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;

public class RootPageTransformer implements ViewPager.PageTransformer {

    public RootPageTransformer(GameActivity activity) {
        this.activity = activity;
    }

    private GameActivity activity;

    @Override
    public void transformPage(View view, float position) {
        if (view.getId() == R.id.cameraFragmentView) {

            if (position < 1f) {
                activity.getCameraFragment().informMayBecomeVisible();
            }

            View rightControls = view.findViewById(R.id.rightCameraControls);

            // The offset is the controls' height times the position; for example, a height of 200
            // gives an offset of 100 at position 0.5 and 0 when the page is centred.
            float height = rightControls.getHeight();

            // Slide the camera controls in vertically as the page comes into view
            rightControls.setTranslationY(height * position);
        }
    }
}
