/*
 * Connects the fragment's view fields and its tutorial button click to an inflated layout, and
 * detaches them again on unbind. The constructor fills the fields straight away, so the fragment
 * can use them as soon as binding returns. Lookups marked optional leave a field null when the
 * layout lacks that view, which is why the fragment null-checks those fields. Required lookups
 * throw when their view is missing.
 */
package uk.co.peldevik.chopshop.fragments.definecapture;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DefineCaptureBodyFragment_ViewBinding implements Unbinder {
	private DefineCaptureBodyFragment target;
	
	private View tutorialClaimCaptureButtonView;
	
	public DefineCaptureBodyFragment_ViewBinding(DefineCaptureBodyFragment target, View source) {
		this.target = target;
		
		// Optional lookup: yields null instead of throwing if the id is absent from the layout.
		target.bodyList = Utils.findOptionalViewAsType(source, R.id.defineCaptureBodyList, "field 'bodyList'", RecyclerView.class);
		target.headerView = Utils.findOptionalViewAsType(source, R.id.defineCaptureBodyHeaderView, "field 'headerView'", HeaderView.class);
		target.bodyTypeHintContainer = Utils.findOptionalViewAsType(source, R.id.defineCaptureBodyHint, "field 'bodyTypeHintContainer'", LinearLayout.class);
		target.claimCaptureOverlay = Utils.findRequiredViewAsType(source, R.id.claimCaptureOverlay, "field 'claimCaptureOverlay'", FrameLayout.class);
		View view;
		view = Utils.findRequiredView(source, R.id.tutorialClaimCaptureButton, "method 'onTutorialNextButtonClicked'");
		tutorialClaimCaptureButtonView = view;
		// The debouncing listener ignores rapid repeat clicks before forwarding to the fragment.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onTutorialNextButtonClicked();
			}
		});
	}
	
	@Override
	public void unbind() {
		DefineCaptureBodyFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		
		// Clearing target first makes a second unbind call hit the IllegalStateException above.
		this.target = null;
		
		target.bodyList = null;
		target.headerView = null;
		target.bodyTypeHintContainer = null;
		target.claimCaptureOverlay = null;
		
		// Removes the click listener so the button no longer references the fragment after
		// unbinding.
		tutorialClaimCaptureButtonView.setOnClickListener(null);
		tutorialClaimCaptureButtonView = null;
	}
}
