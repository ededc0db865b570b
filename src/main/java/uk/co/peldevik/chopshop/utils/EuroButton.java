package uk.co.peldevik.chopshop.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import uk.co.peldevik.chopshop.R;

/**
 * Button counterpart of EuroTextView, using the same Aero Matics faces.
 */
public class EuroButton extends AppCompatButton {

    /**
     * While false the button looks disabled but still receives clicks, so a tap can explain why.
     */
    private boolean enabledTouchable = true;
    private ColorStateList defaultTextColors;

    public EuroButton(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public EuroButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public EuroButton(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public boolean isEnabledTouchable() {
        return enabledTouchable;
    }

    public void setEnabledTouchable(boolean enabledTouchable) {
        this.enabledTouchable = enabledTouchable;
        setAlpha(enabledTouchable ? 1.0f : 0.5f);
    }

    /**
     * Shows the text in the attention colour, or back in the colours it had before.
     */
    public void setRequiresAttention(boolean requiresAttention) {
        if (requiresAttention) {
            if (defaultTextColors == null) {
                defaultTextColors = getTextColors();
            }
            setTextColor(ContextCompat.getColor(getContext(), R.color.colorRequiresAttention));
        } else if (defaultTextColors != null) {
            setTextColor(defaultTextColors);
            defaultTextColors = null;
        }
    }
}
