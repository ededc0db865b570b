/*
 * Shows a make button that can be dragged sideways inside a container, along with a loading
 * overlay. The touch listener moves the button with the finger. A release with little horizontal
 * travel goes to the main click listener. Any other release calls setPosition with AUTO, which
 * snaps the button to LEFT, CLOSED or RIGHT around the container's centre and tells the settle
 * listener where it landed. trySetPosition places the button without animation or notification.
 * displayActionState blocks dragging and shows the overlay for every state except IDLE.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.ActionState;

public class DealershipPreviewView
		extends RelativeLayout {
	private static final String TAG = "CS:DealershipPreviewView";
	
	@BindView(R.id.dealershipPreviewMakeButton)
	protected RelativeLayout makeView;
	
	@BindView(R.id.dealershipPreviewMakeContainer)
	protected ViewGroup makeViewContainer;
	
	@BindView(R.id.dealershipPreviewLoadingContainer)
	protected ViewGroup loadingContainer;
	
	protected OnClickListener onClickListener;
	protected DealershipMakeButtonSettleListener settleListener;
	/**
	 * Both the touch listener and setPosition use this animator. A running animation is cancelled
	 * when a finger goes down and before a new one starts, so a drag and a snap never move the
	 * button at the same time.
	 */
	private ObjectAnimator makeAnimator;
	/**
	 * Stays null until trySetPosition or setPosition first runs.
	 */
	private Position displayedPosition;
	
	public DealershipPreviewView( final Context context ) {
		super( context );
		
		LayoutInflater.from( context ).inflate( R.layout.dealershippreview, this );
		ButterKnife.bind( this );
		
		// set loading indicator colour
		((ProgressBar) findViewById( R.id.dealershipPreviewLoading )).getIndeterminateDrawable()
		                                                             .setColorFilter( 0xFFFF002B,
		                                                                              PorterDuff.Mode.SRC_IN );
		
		
		makeView.setOnTouchListener( new OnTouchListener() {
			private float dX;
			private float sX;
			private float sY;
			private float sumX;
			private float trackingX;
			
			@Override
			public boolean onTouch( View view, MotionEvent event ) {
				// isEnabled refers to the outer view, which displayActionState disables; returning
				// false lets the touch pass on to other handlers.
				if ( !isEnabled() ) {
					return false;
				}
				
				switch ( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
						getParent().requestDisallowInterceptTouchEvent( true );
						
						if ( makeAnimator != null && makeAnimator.isRunning() ) {
							makeAnimator.cancel();
						}
						
						// dX keeps the grab offset. With the button at x=200 and the finger at raw
						// x=260, dX is -60, so moving the finger to 300 puts the button at 240
						// rather than jumping its edge to the finger.
						dX = makeView.getX() - event.getRawX();
						sX = event.getRawX();
						sY = event.getRawY();
						trackingX = sX;
						sumX = 0;
						return true;
					case MotionEvent.ACTION_MOVE:
						// user has moved in vertical direction the further than in horizontal direction -> break
						if ( Math.abs( sY - event.getRawY() ) > Math.abs( sX - event.getRawX() ) ) {
							getParent().requestDisallowInterceptTouchEvent( false );
							return false;
						}
						
						// Adding to sumX on every move means the click test on release uses total
						// travel, not net displacement.
						trackDistance( event );
						makeView.setX( event.getRawX() + dX );
						return true;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						getParent().requestDisallowInterceptTouchEvent( false );
						trackDistance( event );
						
						// a release with little horizontal movement counts as a click
						if ( event.getAction() == MotionEvent.ACTION_UP ) {
							long duration = event.getEventTime() - event.getDownTime();
							float maxMove = DimensionHelper.dpToPx( getContext(), 10 );
							
							if ( ( duration <= ViewConfiguration.getLongPressTimeout() &&
							       sumX <= maxMove ) || sumX <= maxMove ) {
								// With no listener the release is still consumed, and the button
								// is not resettled.
								if ( onClickListener != null ) {
									onClickListener.onClick( makeView );
								}
								return true;
							}
						}
						
						// Reached on a cancel or a longer drag: the button snaps over 100ms and
						// the settle listener is notified.
						setPosition( Position.AUTO, 100, true );
						return true;
				}
				return true;
			}
			
			// trackingX follows the last event, so each call adds only the movement since the
			// previous one. Moving to +5px and releasing at the start gives sumX = 5 + 5 = 10.
			private void trackDistance( MotionEvent event ) {
				float dx = Math.abs( event.getRawX() - trackingX );
				
				if ( dx > 0 ) {
					sumX += dx;
				}
				trackingX = event.getRawX();
			}
		} );
	}
	
	public void setOnMainClickListener( OnClickListener listener ) {
		this.onClickListener = listener;
	}
	
	public void setOnMakeButtonSettleListener( DealershipMakeButtonSettleListener listener ) {
		settleListener = listener;
	}
	
	/**
	 * Places the button using the display width and a fixed 133dp size instead of measured views,
	 * so it works before layout. The context must be an Activity or the cast throws. It never
	 * notifies, and because it has no AUTO case, AUTO gets the centred placement.
	 */
	public void trySetPosition( Position position ) {
		float xPos;
		DisplayMetrics metrics = new DisplayMetrics();
		
		( (Activity) getContext() ).getWindowManager().getDefaultDisplay().getMetrics( metrics );
		
		int screenWidth = metrics.widthPixels / 2;
		
		int size = (int) DimensionHelper.dpToPx( getContext(), 133 );
		
		switch ( position ) {
			case LEFT:
				xPos = screenWidth - size * 1.5f;
				break;
			case PREVIEW:
			case RIGHT:
				xPos = screenWidth + size * 0.5f;
				break;
			case CLOSED:
			default:
				xPos = screenWidth - size / 2;
				break;
		}
		
		makeView.setX( xPos );
		displayedPosition = position;
	}
	
	/**
	 * Uses measured widths, so the views must already be laid out. An animationTime of 0 or less
	 * moves the button at once. With notify set, the listener gets the resolved position, never
	 * AUTO.
	 */
	public void setPosition( Position position, int animationTime, boolean notify ) {
		float xPos;
		int containerWidth = makeViewContainer.getWidth() / 2;
		float screenWidth = containerWidth + makeViewContainer.getX();
		int size = makeView.getWidth();
		
		// AUTO compares the button's centre with a band one button wide around the container
		// centre. A container of width 600 at x=0 and a button of width 100 give the band
		// 250..350, so a centre at 240 becomes LEFT, 300 becomes CLOSED and 360 becomes RIGHT.
		if ( position == Position.AUTO ) {
			float pos = makeView.getX() + makeView.getWidth() / 2;
			int buttonWidth = size / 2;
			float rightPosition = buttonWidth + screenWidth;
			float leftPosition = screenWidth - buttonWidth;
			
			if ( pos <= leftPosition ) {
				position = Position.LEFT;
			} else if ( pos >= rightPosition ) {
				position = Position.RIGHT;
			} else {
				position = Position.CLOSED;
			}
		}
		
		// In that example LEFT puts the button's left edge at 300-150=150, CLOSED at 300-50=250
		// (centred), and RIGHT or PREVIEW at 300+50=350.
		switch ( position ) {
			case LEFT:
				xPos = screenWidth - size * 1.5f;
				break;
			case PREVIEW:
			case RIGHT:
				xPos = screenWidth + size * 0.5f;
				break;
			case CLOSED:
			default:
				xPos = screenWidth - size / 2;
				break;
		}
		
		if ( animationTime > 0 ) {
			if ( makeAnimator != null && makeAnimator.isRunning() ) {
				makeAnimator.cancel();
			}
			
			makeAnimator = ObjectAnimator.ofFloat( makeView, X, makeView.getX(), xPos );
			makeAnimator.setDuration( animationTime );
			makeAnimator.start();
		} else {
			makeView.setX( xPos );
		}
		
		// Set before any animation ends, so getDisplayedPosition and the callback report the
		// target position while the button may still be moving.
		displayedPosition = position;
		
		if ( settleListener != null && notify ) {
			settleListener.onSettle( position );
		}
	}
	
	public Position getDisplayedPosition() {
		return displayedPosition;
	}
	
	/**
	 * Every state except IDLE disables the view, which makes onTouch ignore drags, and shows the
	 * loading overlay.
	 */
	public void displayActionState( ActionState actionState ) {
		switch ( actionState ) {
			case IDLE:
				setEnabled( true );
				loadingContainer.setVisibility( GONE );
				break;
			default:
				setEnabled( false );
				loadingContainer.setVisibility( VISIBLE );
				break;
		}
	}
	
	public enum Position {
		LEFT,
		RIGHT,
		PREVIEW,
		CLOSED,
		AUTO
	}
	
	public interface DealershipPreviewListener {
		void onDealershipPressed( int dealershipId );
		
		void onDealershipPinPressed( int dealershipId,
		                             int currentMake,
		                             DealershipPreviewView dealershipPreviewView );
		
		void onDealershipUnpinPressed( int dealershipId,
		                               int currentMake,
		                               DealershipPreviewView dealershipPreviewView );
		
		void onDealershipSnoozePressed( int dealershipId,
		                                int currentMake,
		                                DealershipPreviewView dealershipPreviewView );
		
		void onDealershipWakePressed( int dealershipId,
		                              int currentMake,
		                              DealershipPreviewView dealershipPreviewView );
		
		void onDealershipSellPressed( int dealershipId,
		                              int currentMake,
		                              DealershipPreviewView dealershipPreviewView );
	}
	
	public interface DealershipMakeButtonSettleListener {
		void onSettle( Position position );
	}
}
