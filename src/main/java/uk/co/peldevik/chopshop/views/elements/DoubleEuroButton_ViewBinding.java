/*
 * Binds DoubleEuroButton's seven @BindView fields from its inflated layout and nulls them on
 * unbind. Binding happens in the constructor before any setter runs, so the setters always find
 * these fields filled.
 */
package uk.co.peldevik.chopshop.views.elements;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.EuroButton;
import uk.co.peldevik.chopshop.utils.EuroTextView;

public class DoubleEuroButton_ViewBinding
		implements Unbinder {
	private DoubleEuroButton target;
	
	/**
	 * The view is its own source because its layout is inflated into itself.
	 */
	public DoubleEuroButton_ViewBinding( DoubleEuroButton target ) {
		this( target, target );
	}
	
	/**
	 * A lookup throws if the id is missing or the view has another type, and the error names the
	 * field.
	 */
	public DoubleEuroButton_ViewBinding( DoubleEuroButton target, View source ) {
		this.target = target;
		
		target.button = Utils.findRequiredViewAsType( source, R.id.button, "field 'button'", EuroButton.class );
		target.titleTextView =
				Utils.findRequiredViewAsType( source, R.id.title, "field 'titleTextView'", EuroTextView.class );
		target.subtitleTextView =
				Utils.findRequiredViewAsType( source, R.id.subtitle, "field 'subtitleTextView'", EuroTextView.class );
		target.badgeTextView =
				Utils.findRequiredViewAsType( source, R.id.badge, "field 'badgeTextView'", EuroTextView.class );
		target.rightImageView =
				Utils.findRequiredViewAsType( source, R.id.rightDrawable, "field 'rightImageView'", ImageView.class );
		target.rightLabel =
				Utils.findRequiredViewAsType( source, R.id.rightLabel, "field 'rightLabel'", EuroTextView.class );
		target.tableRow = Utils.findRequiredViewAsType( source, R.id.tableRow, "field 'tableRow'", TableRow.class );
	}
	
	@Override
	public void unbind() {
		DoubleEuroButton target = this.target;
		if ( target == null ) throw new IllegalStateException( "Bindings already cleared." );
		// target is cleared first, so a second unbind throws.
		this.target = null;
		
		// After this, the view's setters throw NullPointerException, since they dereference these
		// fields.
		target.button = null;
		target.titleTextView = null;
		target.subtitleTextView = null;
		target.badgeTextView = null;
		target.rightImageView = null;
		target.rightLabel = null;
		target.tableRow = null;
	}
}
