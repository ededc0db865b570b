/*
 * Provides a text view that applies a custom typeface chosen from the XML textStyle attribute, and
 * can draw text with a coloured outline. When the stroke width is positive, onDraw bypasses the
 * normal TextView drawing and paints each layout line twice with the shared paint: first as a
 * stroke in strokeColor, then as a fill in the current text colour. The isDrawing flag is set for
 * the duration of that pass, and invalidate() is ignored while it is set. The static font helpers
 * are also used by other widgets.
 */
package uk.co.peldevik.chopshop.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class EuroTextView extends AppCompatTextView {

    /**
     * Zero disables the outline; any positive value switches onDraw to the custom two-pass
     * drawing.
     */
    private float strokeWidth = 0.0f;
    /**
     * Left at the int default of 0 until setStrokeColor is called.
     */
    private int strokeColor;

    /**
     * True only while the custom drawing pass in onDraw runs.
     */
    private boolean isDrawing = false;

    public EuroTextView(Context context) {
        super(context);
        applyCustomFont(this, context, null);
    }

    public EuroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(this, context, attrs);
    }

    public EuroTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(this, context, attrs);
    }

    /** Also sets the faces of EuroButton and EuroCheckBox. */
    static void applyCustomFont(TextView view, Context context, AttributeSet attrs) {
        // 0 equals Typeface.NORMAL, so a view built without attributes gets the regular face.
        int textStyle = 0;
        if (attrs != null) {
            // Read straight from the tag's attributes, so a textStyle given only through a style
            // or theme is not seen. Combined flags arrive as one int, e.g. bold|italic gives 3 and
            // selects the bold italic face.
            textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        }
        // In the layout editor preview the default typeface is kept.
        if (!view.isInEditMode()) {
            view.setTypeface(selectTypeFace(context, textStyle));
        }
    }

    /**
     * Does not trigger a redraw; the new width shows at the next draw.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public void invalidate() {
        // Invalidation requested while the custom pass is drawing is dropped, so it does not
        // schedule another draw.
        if (!isDrawing) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or a negative width falls through to the normal TextView drawing.
        if (strokeWidth > 0.0f) {
            isDrawing = true;

            Paint paint = getPaint();
            int textColor = getCurrentTextColor();
            TransformationMethod method = getTransformationMethod();

            String text;
            if (method != null) {
                // The layout's line offsets index into the transformed text (for example all-caps
                // or password dots), so the substrings must be cut from it.
                text = method.getTransformation(getText(), this).toString();
            } else {
                text = getText().toString();
            }

            final Layout layout = getLayout();

            for (int i = 0; i < layout.getLineCount(); ++i) {
                final int lineStart = layout.getLineStart(i);
                final int lineEnd = layout.getLineEnd(i);
                // The end offset is exclusive and can include the line's trailing space or
                // newline.
                final String line = text.substring(lineStart, lineEnd);

                // Left and baseline are in layout coordinates; adding the total padding moves them
                // into view coordinates.
                final float left = layout.getLineLeft(i);
                final int baseline = layout.getLineBaseline(i);

                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // The stroke is centred on the glyph edges, so drawing the fill afterwards covers
                // its inner half and leaves an outline outside the letters.
                canvas.drawText(line, left + getTotalPaddingLeft(), baseline + getTotalPaddingTop(), paint);

                // Colour and style are restored on the shared paint each line before the fill
                // pass.
                paint.setColor(textColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(line, left + getTotalPaddingLeft(), baseline + getTotalPaddingTop(), paint);
            }
            isDrawing = false;
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Maps the style constants to font assets loaded through FontCache.getFont; any other value,
     * including NORMAL, gives the regular face.
     */
    public static Typeface selectTypeFace(Context context, int textStyle) {
        switch (textStyle) {
            case Typeface.BOLD:     // 1, bold
                return FontCache.getFont(context, "fonts/Aero Matics Bold.ttf");
            case Typeface.ITALIC:   // 2, italic
                return FontCache.getFont(context, "fonts/Aero Matics Italic.ttf");
            case Typeface.BOLD_ITALIC:  // 3, bold italic
                return FontCache.getFont(context, "fonts/Aero Matics Bold Italic.ttf");
            default:
                return FontCache.getFont(context, "fonts/Aero Matics Regular.ttf");
        }
    }
}
