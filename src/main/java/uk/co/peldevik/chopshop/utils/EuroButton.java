package uk.co.peldevik.chopshop.utils;

import android.content.Context;
import android.content.res.ColorStateList;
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
        EuroTextView.applyCustomFont(this, context, null);
    }

    public EuroButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        EuroTextView.applyCustomFont(this, context, attrs);
    }

    public EuroButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EuroTextView.applyCustomFont(this, context, attrs);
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
