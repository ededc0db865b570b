/*
 * Shows a tier as a coloured textured background, a matching line image and a "T" label. The tier
 * comes from the ftbTier attribute (default 0) or from setTier, and activation shows or hides the
 * line.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class FilterTierButton
		extends FrameLayout {
	@BindView(R.id.line)
	protected ImageView line;
	
	@BindView(R.id.label)
	protected EuroTextView label;
	
	public FilterTierButton( final Context context ) {
		this( context, null );
	}
	
	public FilterTierButton( final Context context, final AttributeSet attrs ) {
		this( context, attrs, 0 );
	}
	
	public FilterTierButton( final Context context, final AttributeSet attrs, final int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		
		LayoutInflater.from( context ).inflate( R.layout.tabbed_button, this );
		ButterKnife.bind( this );
		
		final TypedArray defaultAttributes =
				context.getTheme().obtainStyledAttributes( attrs,
				                                           R.styleable.FilterTierButton,
				                                           0,
				                                           0 );
		
		try {
			final int tier = defaultAttributes.getInt( R.styleable.FilterTierButton_ftbTier, 0 );
			setTier( tier );
		} finally {
			defaultAttributes.recycle();
		}
		
		// Lets children draw outside this frame and its padding.
		setClipChildren( false );
		setClipToPadding( false );
	}
	
	public void setTier( final int tier ) {
		final int backgroundRes;
		final int drawableRes;
		
		// Tiers 1 to 5 each pick a background and line colour pair; any other value uses resource
		// 0, which removes the background.
		switch ( tier ) {
			case 5:
				backgroundRes = R.drawable.yellow_textured_button_state;
				drawableRes = R.drawable.yellow_button_line;
				break;
			case 4:
				backgroundRes = R.drawable.purple_textured_button_state;
				drawableRes = R.drawable.purple_button_line;
				break;
			case 3:
				backgroundRes = R.drawable.blue_textured_button_state;
				drawableRes = R.drawable.blue_button_line;
				break;
			case 2:
				backgroundRes = R.drawable.green_textured_button_state;
				drawableRes = R.drawable.green_button_line;
				break;
			case 1:
				backgroundRes = R.drawable.lightgrey_textured_button_state;
				drawableRes = R.drawable.lightgrey_button_line;
				break;
			default:
				backgroundRes = 0;
				drawableRes = 0;
		}
		
		setBackgroundResource( backgroundRes );
		line.setImageResource( drawableRes );
		
		// Locale.US keeps the digits ASCII on any device locale: tier 3 shows "T3", and the
		// default 0 shows "T0" with no background.
		label.setText( String.format( Locale.US, "T%d", tier ) );
	}
	
	@Override
	public void setActivated( boolean activated ) {
		super.setActivated( activated );
		
		// INVISIBLE, unlike GONE, keeps the line's space, so toggling activation does not shift
		// the layout.
		line.setVisibility( activated ? VISIBLE : INVISIBLE );
	}
}
