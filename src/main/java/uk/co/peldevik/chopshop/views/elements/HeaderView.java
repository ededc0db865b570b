/*
 * Builds a title bar with an optional button on each side, configured from XML attributes or at
 * run time. The constructor inflates the layout, binds the views, reads the title and two button
 * numbers from the HeaderView styleable, and then paints the title with a vertical grey gradient.
 * Each button change goes through setButton, which clears activation and either sets a drawable or
 * hides the button. manageTitleAlignment then shows both spacers when either button is visible and
 * hides them when neither is.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import uk.co.peldevik.chopshop.R;

public class HeaderView extends RelativeLayout {

    @BindView(R.id.headerViewTitleSpacerLeft) protected View titleLeftSpacer;
    @BindView(R.id.headerViewTitleSpacerRight) protected View titleRightSpacer;
    @BindView(R.id.headerViewTitle) protected TextView txtTitle;
    @BindView(R.id.headerViewLeftButton) protected HeaderButton leftButton;
    @BindView(R.id.headerViewRightButton) protected HeaderButton rightButton;

    /**
     * Cached title text; getTitle returns this field, not the TextView's text.
     */
    private String title;

    /**
     * Defines the different types of button that can appear in the header.
     */
    public enum ButtonType {
        /**
         * Each constant's buttonNo equals its ordinal, from 0 to 15, so the constructor can pass
         * NONE.ordinal() as the default and still get NONE back from valueOf(int).
         */
        NONE(0),
        BACK(1),
        REMOVE(2),
        MENU(3),
        CHECK(4),
        CART(5),
        MINIMISE(6),
        BRAND(7),
        CALENDAR(8),
        ADD(9),
        WRITE(10),
        CART_ADD(11),
        QUESTION(12),
        EXCLAMATION(13),
        FILTER(14),
        CART_ADD_GOLD(15),;

        /**
         * Reverse lookup from buttonNo to constant, filled once when the enum class is
         * initialised; with unique numbers it holds one entry per constant, 16 in all.
         */
        private static Map<Integer, ButtonType> map = new HashMap<>();

        static {
            for (ButtonType buttonType : ButtonType.values()) {
                map.put(buttonType.buttonNo, buttonType);
            }
        }

        private int buttonNo;

        ButtonType(int buttonNo) {
            this.buttonNo = buttonNo;
        }

        /**
         * Overloads the built-in valueOf(String). It returns null for any number no constant
         * carries, such as 16, while 8 gives CALENDAR.
         */
        public static ButtonType valueOf(int buttonNo) {
            return map.get(buttonNo);
        }
    }

    /*******************************************************************************************************************
     * Setup and initialisation
     */

    public HeaderView(Context context) { this(context, null); }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.header, this, true);

        ButterKnife.bind(this);

        // With a zero default style attribute and zero default style resource, values come only
        // from the XML attributes and the theme.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HeaderView,
                0, 0);

        try {
            // Populate the title
            String resultTitle = attributeArray.getString(R.styleable.HeaderView_hvTitle);
            // A missing hvTitle falls back to the fixed text No Title.
            if (resultTitle != null) {
                title = resultTitle;
            } else { title = "No Title"; }

            // Button Settings
            int leftButtonType = attributeArray.getInt(R.styleable.HeaderView_hvLeftButton, ButtonType.NONE.ordinal());
            // Both attribute integers are button numbers, and a missing one defaults to 0, which
            // is NONE.
            int rightButtonType = attributeArray.getInt(R.styleable.HeaderView_hvRightButton, ButtonType.NONE.ordinal());

            // Apply the buttons
            setLeftButton(ButtonType.valueOf(leftButtonType));
            setRightButton(ButtonType.valueOf(rightButtonType));

        } finally {
            // The TypedArray is recycled in finally, so it is released even if a read or a button
            // setup throws, and it must not be read afterwards.
            attributeArray.recycle();
        }

        // Apply title shader and set param
        Paint txtPaint = txtTitle.getPaint();
        // The gradient runs top to bottom over one line height, and REPEAT restarts it on each
        // further line. For example, with a 20 px line it shades light to dark for y 0 to 20 and
        // again for 20 to 40.
        Shader titleGradient = new LinearGradient(
                0, 0,
                0,
                txtTitle.getLineHeight(),
                Color.parseColor("#AAAAAA"),
                Color.parseColor("#666666"),
                Shader.TileMode.REPEAT);
        // A shader on the TextView's own paint replaces its plain text colour when the text is
        // drawn.
        txtPaint.setShader(titleGradient);

        // Set the title
        setTitle(title);
    }

    /*******************************************************************************************************************
     * Manage the title of the header
     */

    public void setTitle(String title) {
        // Keeps the cached field and the displayed text in step.
        this.title = title;
        txtTitle.setText(title);
    }

    public String getTitle() {
        return title;
    }

    /*******************************************************************************************************************
     * Manage the left and right buttons of the header. Also includes access to the button elements if needed.
     */

    public void setLeftButton(ButtonType buttonType) {
        // Alignment is recomputed after every button change because it depends on the visibility
        // of both buttons.
        setButton(leftButton, buttonType);
        manageTitleAlignment();
    }

    public void setRightButton(ButtonType buttonType) {
        setButton(rightButton, buttonType);
        manageTitleAlignment();
    }

    public HeaderButton getLeftButton() {
        return leftButton;
    }

    public HeaderButton getRightButton() {
        return rightButton;
    }

    private void manageTitleAlignment() {
        // Both spacers change together, so a header with no buttons loses them entirely through
        // GONE.
        if (leftButton.getVisibility() == VISIBLE || rightButton.getVisibility() == VISIBLE) {
            titleLeftSpacer.setVisibility(View.VISIBLE);
            titleRightSpacer.setVisibility(View.VISIBLE);
        } else {
            titleLeftSpacer.setVisibility(View.GONE);
            titleRightSpacer.setVisibility(View.GONE);
        }
    }

    /*******************************************************************************************************************
     * Button listeners
     */

    public void setLeftButtonListener(OnClickListener listener) {
        // Goes through HeaderButton, which attaches the listener to its first child.
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    /**
     * setButton clears this flag on every type change, so activation has to be set after the
     * button type is chosen.
     */
    public void setLeftButtonActivated(boolean activated) {
        leftButton.setActivated(activated);
    }

    public void setRightButtonActivated(boolean activated) {
        rightButton.setActivated(activated);
    }

    /*******************************************************************************************************************
     * Private mutators
     */

    private void setButton(HeaderButton button, ButtonType buttonType) {
        // Activation is cleared on every call, NONE included.
        button.setActivated(false);

        switch (buttonType) {
            // NONE hides the button with GONE and returns early, leaving its previous image in
            // place and skipping the VISIBLE at the end.
            case NONE: button.setVisibility(View.GONE); return;
            case BACK: button.setImageResource(R.drawable.header_button_back); break;
            case REMOVE: button.setImageResource(R.drawable.header_button_remove); break;
            case MENU: button.setImageResource(R.drawable.header_button_menu); break;
            case CHECK: button.setImageResource(R.drawable.header_button_check); break;
            case CART: button.setImageResource(R.drawable.header_button_cart); break;
            case MINIMISE: button.setImageResource(R.drawable.header_button_minimise); break;
            case BRAND: button.setImageResource(R.drawable.header_button_brand_state); break;
            case CALENDAR: button.setImageResource(R.drawable.header_button_calendar_state); break;
            case ADD: button.setImageResource(R.drawable.header_button_add); break;
            case WRITE: button.setImageResource(R.drawable.header_button_write); break;
            case CART_ADD: button.setImageResource(R.drawable.header_button_cart_plus); break;
            case QUESTION: button.setImageResource(R.drawable.header_button_question); break;
            case EXCLAMATION: button.setImageResource(R.drawable.header_button_exclamation); break;
            case FILTER: button.setImageResource(R.drawable.header_button_filter); break;
            case CART_ADD_GOLD: button.setImageResource(R.drawable.header_button_cart_plus_gold); break;
        }

        // Every type other than NONE is made visible after its image is set.
        button.setVisibility(View.VISIBLE);
    }
}
