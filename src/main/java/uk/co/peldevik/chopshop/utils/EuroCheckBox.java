package uk.co.peldevik.chopshop.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box counterpart of EuroTextView, using the same Aero Matics faces.
 */
public class EuroCheckBox extends AppCompatCheckBox {

    public EuroCheckBox(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public EuroCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public EuroCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        int textStyle = 0;
        if (attrs != null) {
            textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        }
        if (!isInEditMode()) {
            setTypeface(EuroTextView.selectTypeFace(context, textStyle));
        }
    }
}
