/*
 * Builds a textured button with a title, subtitle, badge, right image and right label, all taken
 * from its inflated layout. The constructor applies XML attributes through the same public setters
 * callers use later, so attributes and code behave alike. Enabled state and click listeners go to
 * the inner button, not to this frame.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class DoubleEuroButton
		extends FrameLayout {
	@BindView(R.id.tableRow)
	protected TableRow tableRow;
	
	@BindView(R.id.button)
	protected EuroButton button;
	
	@BindView(R.id.title)
	protected EuroTextView titleTextView;
	
	@BindView(R.id.subtitle)
	protected EuroTextView subtitleTextView;
	
	@BindView(R.id.badge)
	protected EuroTextView badgeTextView;
	
	@BindView(R.id.rightDrawable)
	protected ImageView rightImageView;
	
	@BindView(R.id.rightLabel)
	protected EuroTextView rightLabel;
	
	public DoubleEuroButton( Context context ) {
		this( context, null );
	}
	
	public DoubleEuroButton( Context context, AttributeSet attrs ) {
		this( context, attrs, 0 );
	}
	
	public DoubleEuroButton( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		
		LayoutInflater.from( context ).inflate( R.layout.double_euro_button, this );
		ButterKnife.bind( this );
		
		final TypedArray defaultAttributes =
				context.getTheme().obtainStyledAttributes( attrs,
				                                           R.styleable.DoubleEuroButton,
				                                           0,
				                                           0 );
		
		// finally recycles the TypedArray even if a setter throws.
		try {
			// The colours default to white. A right drawable of 0 hides it.
			setTitleText( defaultAttributes.getString( R.styleable.DoubleEuroButton_debTitle ) );
			setSubtitleText( defaultAttributes.getString( R.styleable.DoubleEuroButton_debSubtitle ) );
			setTitleTextColor( defaultAttributes.getColor( R.styleable.DoubleEuroButton_debTitleColor, Color.WHITE ) );
			setSubtitleTextColor( defaultAttributes.getColor( R.styleable.DoubleEuroButton_debSubtitleColor, Color.WHITE ) );
			setRightDrawableResource( defaultAttributes.getResourceId( R.styleable.DoubleEuroButton_debRightDrawable,
			                                                           0 ) );
			// texture attribute: 2 selects black, anything else red
			int textureColor = defaultAttributes.getInt( R.styleable.DoubleEuroButton_debTexture,
			                                             1 );
			
			// With the default of 1, a button that has no texture attribute gets the red
			// background.
			if ( textureColor != 2 ) {
				setTextureColor( TextureColor.RED );
			} else {
				setTextureColor( TextureColor.BLACK );
			}
		} finally {
			defaultAttributes.recycle();
		}
	}
	
	@Override
	public void setEnabled( boolean enabled ) {
		super.setEnabled( enabled );
		// The inner button is the clickable child, so it has to follow this frame's enabled state.
		button.setEnabled( enabled );
	}
	
	@Override
	public void setOnClickListener( OnClickListener listener ) {
		// Only the inner button receives the listener, so onClick gets that button, not this
		// frame.
		button.setOnClickListener( listener );
	}
	
	public void setTitleText( String text ) {
		titleTextView.setText( text );
	}
	
	public void setSubtitleText( String text ) {
		subtitleTextView.setText( text );
	}
	
	public void setSubtitleDrawableLeft( int resourceId ) {
		// A nonzero id puts the drawable to the left of the subtitle with 2dp of padding; 0
		// removes all compound drawables and the padding.
		if ( resourceId != 0 ) {
			subtitleTextView.setCompoundDrawablesWithIntrinsicBounds( resourceId, 0, 0, 0 );
			
			subtitleTextView.setCompoundDrawablePadding( (int) DimensionHelper.dpToPx( getContext(), 2 ) );
		} else {
			subtitleTextView.setCompoundDrawables( null, null, null, null );
			subtitleTextView.setCompoundDrawablePadding( 0 );
		}
	}
	
	public void setTitleTextColor( int color ) {
		titleTextView.setTextColor( color );
	}
	
	public void setSubtitleTextColor( int color ) {
		subtitleTextView.setTextColor( color );
	}
	
	public void setTextureColor( TextureColor textureColor ) {
		// A null argument throws NullPointerException, because switching on a null enum
		// dereferences it.
		switch ( textureColor ) {
			case RED:
				button.setBackgroundResource( R.drawable.red_textured_button_state );
				break;
			case BLACK:
				button.setBackgroundResource( R.drawable.black_textured_button_state );
				break;
		}
	}
	
	public void setRightDrawableResource( int resourceId ) {
		if ( resourceId == 0 ) {
			rightImageView.setImageDrawable( null );
			// GONE takes the image out of layout, so it uses no space.
			rightImageView.setVisibility( GONE );
		} else {
			rightImageView.setImageResource( resourceId );
			rightImageView.setVisibility( VISIBLE );
		}
	}
	
	public void setBadgeText( String title ) {
		// null hides the badge, but an empty string still shows it.
		if ( title != null ) {
			badgeTextView.setText( title );
			badgeTextView.setVisibility( VISIBLE );
			
			Rect bounds = new Rect();
			Paint textPaint = badgeTextView.getPaint();
			textPaint.getTextBounds( title, 0, title.length(), bounds );
		} else {
			badgeTextView.setVisibility( GONE );
		}
	}
	
	public void setBadgeBackgroundColor( int color ) {
		badgeTextView.setBackgroundColor( color );
	}
	
	public void setRightLabelText( CharSequence text ) {
		if ( text != null ) {
			// With a label, the row's content is left-aligned and vertically centred; with null,
			// the content is centred and the label leaves layout.
			tableRow.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
			rightLabel.setVisibility( VISIBLE );
			rightLabel.setText( text );
		} else {
			tableRow.setGravity( Gravity.CENTER );
			rightLabel.setVisibility( GONE );
		}
	}
	
	public boolean isEnabledTouchable() {
		return button.isEnabledTouchable();
	}
	
	public void setEnabledTouchable( boolean enabled ) {
		button.setEnabledTouchable( enabled );
	}
	
	/**
	 * Because this enum is package-private, code outside this package cannot name a value to pass
	 * to setTextureColor.
	 */
	enum TextureColor {
		RED,
		BLACK
	}
}
