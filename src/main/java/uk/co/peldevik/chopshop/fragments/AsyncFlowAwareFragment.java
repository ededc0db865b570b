/*
 * Lets a fragment state whether an async flow may be presented over it.
 */
package uk.co.peldevik.chopshop.fragments;

public interface AsyncFlowAwareFragment {

	public boolean doesAllowAsyncFlowPresentation();
	
}
