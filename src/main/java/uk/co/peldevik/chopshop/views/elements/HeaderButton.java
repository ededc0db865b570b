/*
 * Wraps an inflated header button layout. setImageResource looks up the image child on each call,
 * setEnabled passes its state to the direct children, and click listeners go to the first child
 * rather than to this layout.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.peldevik.chopshop.R;

public class HeaderButton extends RelativeLayout {

    public HeaderButton(Context context) {
        this(context, null);
    }

    public HeaderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.header_button, this, true);
    }

    public void setImageResource(int resourceId) {
        ImageView imageView = findViewById(R.id.headerButtonImage);
        imageView.setImageResource(resourceId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children are changed; deeper descendants keep their own enabled state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener goes to the first inflated child, not to this layout, so it relies on
        // inflation in the constructor having added that child.
        this.getChildAt(0).setOnClickListener(listener);
    }
}
