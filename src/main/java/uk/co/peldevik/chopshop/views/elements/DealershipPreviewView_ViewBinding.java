/*
 * Fills DealershipPreviewView's three @BindView fields when ButterKnife.bind runs in its
 * constructor, and clears them on unbind.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class DealershipPreviewView_ViewBinding
		implements Unbinder {
	private DealershipPreviewView target;
	
	/**
	 * Uses the view as its own source, because its layout is inflated into itself.
	 */
	public DealershipPreviewView_ViewBinding( DealershipPreviewView target ) {
		this( target, target );
	}
	
	/**
	 * Each lookup throws if source lacks the id or the view has another type, so the layout must
	 * contain all three views.
	 */
	public DealershipPreviewView_ViewBinding( DealershipPreviewView target, View source ) {
		this.target = target;
		
		target.makeView =
				Utils.findRequiredViewAsType( source, R.id.dealershipPreviewMakeButton, "field 'makeView'",
				                              RelativeLayout.class );
		target.makeViewContainer =
				Utils.findRequiredViewAsType( source, R.id.dealershipPreviewMakeContainer, "field 'makeViewContainer'",
				                              ViewGroup.class );
		target.loadingContainer =
				Utils.findRequiredViewAsType( source, R.id.dealershipPreviewLoadingContainer, "field 'loadingContainer'",
				                              ViewGroup.class );
	}
	
	@Override
	public void unbind() {
		DealershipPreviewView target = this.target;
		// Clearing target first means a second unbind throws.
		if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
		this.target = null;
		
		target.makeView = null;
		target.makeViewContainer = null;
		target.loadingContainer = null;
	}
}
