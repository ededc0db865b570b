/*
 * Screen for writing and sending a new support message. ButterKnife binds the views, and both the
 * header's back button and a successful send pop this fragment off the parent fragment's child
 * back stack. After the first real layout pass, the message box's line limit is fitted to the
 * height left over. Sending shows a loading overlay, posts the text through SupportService, and
 * hides the overlay again if the request fails.
 */
package uk.co.peldevik.chopshop.fragments.left.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SupportService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class NewTicketFragment extends Fragment
{
	@BindView(R.id.newTicketHeader)
	protected HeaderView header;

	@BindView(R.id.newTicketMessage)
	protected EditText messageTextView;

	@BindView(R.id.newTicketSendButton)
	protected Button submitButton;

	@BindView(R.id.newTicketLoadingOverlay)
	protected ViewGroup loadingOverlay;

	/**
	 * Released in onDestroyView, which clears every bound view field.
	 */
	private Unbinder unbinder;


	public static NewTicketFragment newInstance() {
		return new NewTicketFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		final View view = inflater.inflate(R.layout.fragment_left_newticket, container, false);
		unbinder = ButterKnife.bind(this, view);

		header.setLeftButtonListener(v -> {
			// Losing focus fires the focus listener below, so the keyboard is hidden before the
			// fragment is popped.
			messageTextView.clearFocus();
			final Fragment parent = getParentFragment();
			if (parent != null)
				parent.getChildFragmentManager().popBackStackImmediate();
		});

		messageTextView.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				final InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});

		messageTextView.setTypeface(FontCache.getFont(getContext(), "fonts/Aero Matics Regular.ttf"));
		// A starting limit that applies until the layout listener knows the real height.
		messageTextView.setMaxLines(4);

		// Once laid out, fit the message box's line count to the remaining height
		final ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout() {
				final int viewHeight = view.getHeight();
				// A height of 0 means the view is not laid out yet; the listener stays registered
				// and tries again on a later pass.
				if (viewHeight == 0)
					return;

				// Removed after the first measured pass so the line limit is set only once.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// Height left after the header, the button and a 100dp margin, divided by 18dp per
				// line; at 1px per dp a 600px view with a 60px header and 50px button gives 390 /
				// 18 = 21.67, floored to 21 lines.
				int availableHeight = viewHeight - header.getHeight() - submitButton.getHeight() -
						(int) DimensionHelper.dpToPx(view.getContext(), 100);


				final int lines = (int) Math.floor(availableHeight / DimensionHelper.dpToPx(view.getContext(), 18));
				messageTextView.setMaxLines(lines);
			}
		});

		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (unbinder != null) unbinder.unbind();
	}


	private void setLoading(boolean isLoading) {
		loadingOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}


	@OnClick(R.id.newTicketSendButton)
	protected void onSendButtonClicked() {
		final Activity activity = getActivity();
		// No activity means the fragment is detached, so nothing is sent.
		if (activity == null)
			return;

		final String message = messageTextView.getText().toString();
		// An empty message only shows a warning toast, and no request is made.
		if (message.length() > 0) {
			messageTextView.clearFocus();
			setLoading(true);
			SupportService.createTicket(message, activity, new NetworkCurator.Callback()
			{
				@Override
				public void onDone(boolean successful, int responseCode, JSONObject response) {
					super.onDone(successful, responseCode, response);

					// Success needs both the successful flag and a "success" key in the response;
					// UI changes are posted to the main thread.
					if (successful && response.has("success")) {
						activity.runOnUiThread(() -> {
							final Fragment parent = getParentFragment();
							if (parent != null)
								parent.getChildFragmentManager().popBackStackImmediate();
						});
					} else {
						activity.runOnUiThread(() -> {
							// The overlay field is null once onDestroyView has unbound the views,
							// so the overlay is left alone after the view is gone.
							if (loadingOverlay != null)
								setLoading(false);
						});
					}
				}
			});
		} else {
			ChopshopUtils.makeToast(getContext(), R.string.support_empty_message_warning, Toast.LENGTH_SHORT);
		}
	}
}
