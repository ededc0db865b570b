/*
 * Builds a compound toggle from a label, a counter label and an icon whose colour follows the
 * activated state. The constructor inflates the layout and reads the rvrbText, rvrbCounterText and
 * rvrbStyle XML attributes, using the style to choose the icon. Afterwards callers change the
 * button through setText, setCounterText, setIconAction and setActivated.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class RacingVersusRowButton extends RelativeLayout {
    /*****************
     ** Inner Types **
     *****************/

    public static enum IconAction {
        ALLOW,
        DENY,
        BLOCK
    }

    /**********************
     ** Instance Methods **
     **********************/

    public RacingVersusRowButton(final @NonNull Context context) { this(context, null); }
    public RacingVersusRowButton(final @NonNull Context context,
                                 final @Nullable AttributeSet attrs) { this(context, attrs, 0); }
    public RacingVersusRowButton(final @NonNull Context context,
                                 final @Nullable AttributeSet attrs,
                                 final @StyleRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.racing_versus_row_button, this, true);
        ButterKnife.bind(this);

        // The inner button does not take taps itself, so they reach this layout and whatever click
        // listener it has, such as the @OnClick handlers in RacingVersusRow.
        button.setClickable(false);

        // With no XML attributes the strings come back null and the style falls back to its
        // default 0.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RacingVersusRowButton, 0, 0);
        try {
            setText(attributes.getString(R.styleable.RacingVersusRowButton_rvrbText));
            setCounterText(attributes.getString(R.styleable.RacingVersusRowButton_rvrbCounterText));

            // 2 gives DENY and 3 gives BLOCK; any other value, including an absent attribute,
            // gives ALLOW.
            switch (attributes.getInt(R.styleable.RacingVersusRowButton_rvrbStyle, 0)) {
                case 2:
                    setIconAction(IconAction.DENY);
                    break;
                case 3:
                    setIconAction(IconAction.BLOCK);
                    break;
                default:
                    setIconAction(IconAction.ALLOW);
            }
        } finally {
            // Runs even if a setter throws, so the TypedArray is always returned to the pool.
            attributes.recycle();
        }
    }

    @Override
    public void setActivated(final boolean isActivated) {
        // A ViewGroup passes its activated state on to its children, so iconLabel's colour list
        // switches colour along with this button.
        super.setActivated(isActivated);
    }

    @Override
    public boolean isActivated() {
        return super.isActivated();
    }

    public void setText(final @Nullable String text) {
        button.setText(text);
    }

    public void setCounterText(final @Nullable String text) {
        counterLabel.setText(text);
    }

    /**
     * Sets the glyph, then a colour list in which the first matching state set wins. The activated
     * entry must stay ahead of the empty set, which matches any state and supplies 0xffEEEEEE.
     */
    public void setIconAction(final IconAction action) {
        switch (action) {
            case ALLOW:
                iconLabel.setText("{fa-thumbs-up}");
                break;
            case DENY:
                iconLabel.setText("{fa-thumbs-down}");
                break;
            case BLOCK:
                iconLabel.setText("{fa-ban}");
                break;
        }

        // ALLOW gets its own activated colour; DENY and BLOCK share a single activated colour.
        if (action == IconAction.ALLOW) {
            iconLabel.setTextColor(new ColorStateList(
                new int[][] {
                    new int[] { android.R.attr.state_activated },
                    new int[] {}
                },
                new int[] {
                    0xff22E56D,
                    0xffEEEEEE
                }
            ));
        } else {
            iconLabel.setTextColor(new ColorStateList(
                new int[][] {
                    new int[] { android.R.attr.state_activated },
                    new int[] {}
                },
                new int[] {
                    0xffE53622,
                    0xffEEEEEE
                }
            ));
        }
    }

    /********************
     ** View Injection **
     ********************/

    @BindView(R.id.icon)
    protected IconTextView iconLabel;

    /**
     * Text comes from the rvrbCounterText attribute or from setCounterText.
     */
    @BindView(R.id.counter)
    protected EuroTextView counterLabel;

    @BindView(R.id.button)
    protected EuroButton button;
}
