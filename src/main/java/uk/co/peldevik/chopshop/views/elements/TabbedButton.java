/*
 * Inflates its label-and-line layout, binds both views, then reads the tbMode, tbLabel and
 * tbHasLine attributes. setMode stores the mode and sets the matching state-list background.
 * setActivated still updates the framework activated state, so the background can follow it, but
 * it shows or hides the line only when hasLine is set. Until setActivated is first called, the
 * line's visibility is whatever the layout gives it.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

/**
 * Tab-style button with a left, center or right background and an optional line shown when activated.
 */

public class TabbedButton extends FrameLayout
{

    @BindView(R.id.label)
    protected EuroTextView label;

    @BindView(R.id.line)
    protected ImageView line;

    /**
     * Null until setMode runs; the constructor sets it only for tbMode values 1 to 3.
     */
    protected Mode mode;
    /**
     * Read once from tbHasLine; when false, setActivated never touches the line.
     */
    protected boolean hasLine = false;

    public TabbedButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tabbed_button, this);

        ButterKnife.bind(this);

        Resources.Theme t = context.getTheme();
        TypedArray attr = t.obtainStyledAttributes(attrs, R.styleable.TabbedButton, 0, 0);
        try
        {
            // A missing tbMode defaults to 1, which is LEFT; a value outside 1 to 3 matches no
            // case and leaves the mode and background unset.
            int modeInt = attr.getInt(R.styleable.TabbedButton_tbMode, 1);
            switch (modeInt)
            {
                case 1:
                    setMode(Mode.LEFT);
                    break;
                case 2:
                    setMode(Mode.CENTER);
                    break;
                case 3:
                    setMode(Mode.RIGHT);
            }

            String entry = attr.getString(R.styleable.TabbedButton_tbLabel);
            label.setText(entry);

            this.hasLine = attr.getBoolean(R.styleable.TabbedButton_tbHasLine, false);
        }
        finally
        {
            attr.recycle();
        }

    }

    public TabbedButton(Context context)
    {
        // Chains with no attributes, giving a left-mode button with no label text and no line
        // handling.
        this(context, null);
    }

    public TabbedButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }


    public void setMode(Mode _mode)
    {
        mode = _mode;

        switch (_mode)
        {
            case LEFT:
                setBackgroundResource(R.drawable.tabbed_button_left_state);
                break;
            case CENTER:
                setBackgroundResource(R.drawable.tabbed_button_center_state);
                break;
            case RIGHT:
                setBackgroundResource(R.drawable.tabbed_button_right_state);
        }
    }

    public void setTextColor(int _color)
    {
        label.setTextColor(_color);
    }

    @Override
    public void setActivated(boolean _activated)
    {
        super.setActivated(_activated);

        if (hasLine)
        {
            // INVISIBLE rather than GONE keeps the line's space in the layout, so activating the
            // button does not shift the label.
            line.setVisibility(_activated ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Package-private, so only code in this package can pass a Mode to setMode.
     */
    enum Mode
    {LEFT, CENTER, RIGHT}
}
