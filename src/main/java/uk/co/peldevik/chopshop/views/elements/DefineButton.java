package uk.co.peldevik.chopshop.views.elements;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import uk.co.peldevik.chopshop.R;

/**
 * Rickety un-generic view. gross.
 */
public class DefineButton
		extends RelativeLayout {
	/**
	 * Shows text and an icon. When it has a value, an overlay is added whose alpha follows the
	 * activated state. While context-disabled, setActivated is ignored.
	 */
	@BindView(R.id.defineButtonText)
	protected TextView text;
	@BindView(R.id.defineButtonIcon)
	protected ImageView icon;
	protected TextView valueHint;
	protected LinearLayout valueOverlay;
	
	protected boolean isContextDisabled = false;
	private String value;
	
	/**
	 * Creates a new DefineButton, using the given context.
	 * <p>
	 * If the following attributes are included in the view XML, they will be used to define the default state of the
	 * button:
	 * <ul>
	 * <li>text - the text to display on the button</li>
	 * <li>icon - the icon to display on the button</li>
	 * <li>value - the value denoted by this DefineButton. Defaults to null</li>
	 * <li>hasValue - if this DefineButton has a value or not. If false, the button will be in the undefined state,
	 * otherwise it will be in the defined state</li>
	 * </ul>
	 *
	 * @param context
	 * 		the context to use during creation
	 */
	public DefineButton( final Context context ) {
		this( context, null );
	}
	
	/**
	 * Creates a new DefineButton, using the given context and attributes.
	 * <p>
	 * If the following attributes are included in the view XML, they will be used to define the default state of the
	 * button:
	 * <ul>
	 * <li>text - the text to display on the button</li>
	 * <li>icon - the icon to display on the button</li>
	 * <li>value - the value denoted by this DefineButton. Defaults to null</li>
	 * <li>hasValue - if this DefineButton has a value or not. If false, the button will be in the undefined state,
	 * otherwise it will be in the defined state</li>
	 * </ul>
	 *
	 * @param context
	 * 		the context to use during creation
	 * @param attrs
	 * 		the attributes to set as part of the creation
	 */
	public DefineButton( final Context context, final AttributeSet attrs ) {
		this( context, attrs, 0 );
	}
	
	/**
	 * Creates a new DefineButton, using the given context, attributes and style.
	 * <p>
	 * If the following attributes are included in the view XML, they will be used to define the default state of the
	 * button:
	 * <ul>
	 * <li>text - the text to display on the button</li>
	 * <li>icon - the icon to display on the button</li>
	 * <li>value - the value denoted by this DefineButton. Defaults to null</li>
	 * <li>hasValue - if this DefineButton has a value or not. If false, the button will be in the undefined state,
	 * otherwise it will be in the defined state</li>
	 * </ul>
	 *
	 * @param context
	 * 		the context to use during creation
	 * @param attrs
	 * 		attributes to set as part of the creation
	 * @param defStyleAttr
	 * 		the style to set as part of the creation
	 */
	public DefineButton( final Context context, final AttributeSet attrs, final int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		
		LayoutInflater.from( context ).inflate( R.layout.definebutton, this );
		ButterKnife.bind( this );
		
		// The raw indices used below must match the order of entries in the DefineButton styleable
		// array.
		final TypedArray defaultAttributes =
				context.getTheme().obtainStyledAttributes( attrs,
				                                           R.styleable.DefineButton,
				                                           0,
				                                           0 );
		
		try {
			// Index 3 is text, 4 is value, 2 is icon (defaulting to make_small_default), 1 is
			// activated and 0 is hasValue.
			final String defaultText = defaultAttributes.getString( 3 );
			final String defaultValue = defaultAttributes.getString( 4 );
			final int defaultIcon = defaultAttributes.getResourceId( 2,
			                                                         R.drawable.make_small_default );
			final boolean defaultActivated = defaultAttributes.getBoolean( 1,
			                                                               false );
			final boolean defaultHasValue = defaultAttributes.getBoolean( 0, false );
			
			final String defaultTextSafe = defaultText != null ? defaultText : "todo";
			
			this.value = defaultValue;
			
			// update state with defaults
			setHasValue( defaultHasValue );
			setText( defaultTextSafe );
			setActivated( defaultActivated );
			setIcon( defaultIcon );
		} finally {
			// Recycled in finally so the TypedArray is released even if a setter throws.
			defaultAttributes.recycle();
		}
	}
	
	/**
	 * Sets whether or not this DefineButton has a value. This change will persist between calls of {@link
	 * #setValue(String)}
	 *
	 * @param hasValue
	 * 		true if this DefineButton has a value, false if not
	 */
	public void setHasValue( final boolean hasValue ) {
		// Repeated calls with the same value do nothing. The overlay is added as the last child,
		// so it draws above the text and icon.
		if ( hasValue && valueOverlay == null ) {
			this.valueOverlay =
					(LinearLayout) LayoutInflater.from( getContext() )
					                             .inflate( R.layout.definebutton_valueoverlay, this, false );
			
			valueHint = (TextView) valueOverlay.findViewById( R.id.valueHint );
			valueOverlay.setAlpha( isActivated() ? 1.0f : 0.0f );
			
			addView( valueOverlay );
		} else if ( !hasValue && valueOverlay != null ) {
			// valueHint is cleared too, so setValueHint becomes a no-op until an overlay exists
			// again.
			removeView( valueOverlay );
			valueOverlay = null;
			valueHint = null;
		}
	}
	
	/**
	 * Sets text
	 *
	 * @param text
	 * 		text
	 */
	public void setText( final String text ) {
		this.text.setText( text );
	}
	
	public void setTextColor( final int textColor ) {
		this.text.setTextColor( textColor );
	}
	
	/**
	 * Sets icon resource
	 *
	 * @param resource
	 * 		resource
	 */
	public void setIcon( final int resource ) {
		icon.setImageResource( resource );
	}
	
	/**
	 * Sets value
	 *
	 * @param value
	 * 		value
	 */
	public void setValue( final String value ) {
		this.value = value;
	}
	
	/**
	 * Returns the value of this DefineButton.
	 *
	 * @return the value of this DefineButton, or null if no value has been set
	 */
	public String getValue() {
		return value;
	}
	
	public boolean isContextDisabled() {
		return isContextDisabled;
	}
	
	/**
	 * Only fades the view; the current activated state is left unchanged.
	 */
	public void setContextDisabled( boolean contextDisabled ) {
		isContextDisabled = contextDisabled;
		setAlpha( isContextDisabled ? 0.4f : 1f );
	}
	
	@Override
	public void setActivated( boolean activated ) {
		// setActivatedInternal bypasses this guard.
		if ( isContextDisabled ) {
			return;
		}
		
		setActivatedInternal( activated, true );
	}
	
	/**
	 * With animate false, the overlay alpha is set at once.
	 */
	public void setActivatedInternal( boolean activated, boolean animate ) {
		boolean wasActivated = isActivated();
		super.setActivated( activated );
		
		// The fade runs only when the state actually flips, so repeated calls do not restart it.
		if ( valueOverlay != null && activated != wasActivated ) {
			if ( animate ) {
				ObjectAnimator o;
				if ( activated ) {
					o = ObjectAnimator.ofFloat( valueOverlay, View.ALPHA, 0f, 1f );
				} else {
					o = ObjectAnimator.ofFloat( valueOverlay, View.ALPHA, 1f, 0f );
				}
				o.setDuration( 100 );
				o.start();
			} else {
				valueOverlay.setAlpha( activated ? 1.0f : 0.0f );
			}
		}
	}
	
	/**
	 * Ignored while there is no overlay.
	 */
	public void setValueHint( String hint ) {
		if ( valueOverlay != null ) {
			valueHint.setText( hint );
		}
	}
	
	/**
	 * Configures this DefineButton with the given {@code text}, {@code value} and {@code icon}. This method will also
	 * change the state of this DefineButton by calling {@link #setHasValue(boolean)}.
	 *
	 * @param text
	 * 		the text to assign, not null
	 * @param value
	 * 		the value to assign, not null
	 * @param icon
	 * 		the icon to assign, not null
	 * @param hasValue
	 * 		if this DefineButton will now have a value or not
	 */
	public void configure( final String text,
	                       final String value,
	                       final String icon,
	                       boolean hasValue ) {
		
		// The icon is a drawable resource name, not a path. getIdentifier returns 0 for an unknown
		// name, which falls back to the default icon.
		final int resId = getContext().getResources().getIdentifier( icon,
		                                                             "drawable",
		                                                             getContext().getPackageName() );
		
		final int resolvedIcon;
		
		if ( resId == 0 ) {
			resolvedIcon = R.drawable.make_small_default;
		} else {
			resolvedIcon = resId;
		}
		
		setHasValue( hasValue );
		setText( text );
		setIcon( resolvedIcon );
		setValue( value );
		
		setTag( value );
	}
	
	/**
	 * Margins, not padding, are set on all four sides. The enabled flag is passed to configure as
	 * hasValue, not to setEnabled.
	 */
	public static DefineButton makeLinearDefineButton( Context context,
	                                                   String title,
	                                                   String value,
	                                                   String iconPath,
	                                                   boolean enabled,
	                                                   int width,
	                                                   int height,
	                                                   int padding ) {
		DefineButton button = new DefineButton( context );
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( width, height );
		layoutParams.setMargins( padding, padding, padding, padding );
		
		button.setLayoutParams( layoutParams );
		button.configure( title,
		                  value,
		                  iconPath,
		                  enabled );
		return button;
	}
}
