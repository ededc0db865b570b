/*
 * Binds DefineButton's icon and text views by id and nulls them on unbind. The value overlay views
 * are built by DefineButton itself, so they are not bound here.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;

public class DefineButton_ViewBinding
		implements Unbinder {
	private DefineButton target;
	
	public DefineButton_ViewBinding( DefineButton target ) {
		this( target, target );
	}
	
	public DefineButton_ViewBinding( DefineButton target, View source ) {
		this.target = target;
		
		target.icon = Utils.findRequiredViewAsType( source, R.id.defineButtonIcon, "field 'icon'", ImageView.class );
		target.text = Utils.findRequiredViewAsType( source, R.id.defineButtonText, "field 'text'", TextView.class );
	}
	
	@Override
	public void unbind() {
		DefineButton target = this.target;
		// Calling unbind a second time throws.
		if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
		this.target = null;
		
		target.icon = null;
		target.text = null;
	}
}
