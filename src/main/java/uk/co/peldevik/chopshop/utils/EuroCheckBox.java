/*
 * Each constructor runs the matching superclass constructor first and then hands the view, its
 * context and the layout attributes to EuroTextView.applyCustomFont, so a check box gets its face
 * whether it is inflated or built in code.
 */
package uk.co.peldevik.chopshop.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box counterpart of EuroTextView, using the same Aero Matics faces.
 */
public class EuroCheckBox extends AppCompatCheckBox {

    public EuroCheckBox(Context context) {
        super(context);
        // Built from code there are no layout attributes, so null is passed in their place.
        EuroTextView.applyCustomFont(this, context, null);
    }

    public EuroCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        EuroTextView.applyCustomFont(this, context, attrs);
    }

    public EuroCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EuroTextView.applyCustomFont(this, context, attrs);
    }
}
