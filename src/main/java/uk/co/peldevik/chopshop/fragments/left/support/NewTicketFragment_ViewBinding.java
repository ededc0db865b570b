/*
 * Links NewTicketFragment's annotated fields to views found in the given layout and sends clicks
 * on the send button to onSendButtonClicked through a debouncing listener. unbind clears those
 * fields and the click listener, and it can be called only once.
 */
package uk.co.peldevik.chopshop.fragments.left.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class NewTicketFragment_ViewBinding implements Unbinder
{
	private NewTicketFragment target;

	/**
	 * Kept so unbind can remove the click listener from the button.
	 */
	private View submitButtonView;


	public NewTicketFragment_ViewBinding(NewTicketFragment target, View source) {
		this.target = target;

		target.header = Utils.findRequiredViewAsType(source, R.id.newTicketHeader, "field 'header'", HeaderView.class);
		target.messageTextView = Utils.findRequiredViewAsType(source, R.id.newTicketMessage, "field 'messageTextView'", EditText.class);
		// Throws if the id is not found in the layout; the text names the field and method in that
		// error.
		View view = Utils.findRequiredView(source, R.id.newTicketSendButton, "field 'submitButton' and method 'onSendButtonClicked'");
		target.submitButton = Utils.castView(view, R.id.newTicketSendButton, "field 'submitButton'", Button.class);
		submitButtonView = view;
		// The debouncing listener ignores clicks that follow too quickly after one it has just
		// handled.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0) {
				target.onSendButtonClicked();
			}
		});
		target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.newTicketLoadingOverlay, "field 'loadingOverlay'", ViewGroup.class);
	}


	@Override
	public void unbind() {
		NewTicketFragment target = this.target;
		// A second call finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.header = null;
		target.messageTextView = null;
		target.submitButton = null;
		target.loadingOverlay = null;

		submitButtonView.setOnClickListener(null);
		submitButtonView = null;
	}
}
