/*
 * Shows one support ticket whose id arrives in the fragment arguments. When the view is created it
 * requests the ticket, builds a TicketViewAdapter from the response, and then registers with
 * SupportState. After that, each onTicketListInvalidated call loads the ticket again and updates
 * the existing adapter in place. The loading overlay shows either a spinner or an error icon.
 * Network callbacks do their UI work on the main thread and do nothing once the fragment is no
 * longer added or is being removed.
 */
package uk.co.peldevik.chopshop.fragments.left.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.joanzapata.iconify.widget.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.SupportService;
import uk.co.peldevik.chopshop.state.SupportState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.adapters.TicketViewAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class ViewTicketFragment extends Fragment implements SupportState.SupportStateHolder
{
	@BindView(R.id.viewTicketHeader)
	protected HeaderView header;

	@BindView(R.id.viewTicketList)
	protected RecyclerView listView;

	@BindView(R.id.viewTicketLoadingOverlay)
	protected ViewGroup loadingOverlay;

	@BindView(R.id.viewTicketLoadingResultIcon)
	protected IconTextView loadingResultIcon;

	@BindView(R.id.viewTicketLoadingSpinner)
	protected ProgressBar loadingSpinner;

	private Unbinder unbinder;


	/**
	 * Set from the arguments in onCreateView and reused by every reload.
	 */
	protected int ticketId;


	/**
	 * Passing the id as an argument keeps it when the system recreates the fragment.
	 */
	public static ViewTicketFragment newInstance(int ticketId) {
		final ViewTicketFragment fragment = new ViewTicketFragment();

		final Bundle args = new Bundle();
		args.putInt("ticketId", ticketId);
		fragment.setArguments(args);

		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		final View view = inflater.inflate(R.layout.fragment_left_viewticket, container, false);
		unbinder = ButterKnife.bind(this, view);

		final Bundle args = getArguments();
		// Without arguments the bare view is returned, with no back handler and no ticket request.
		if (args == null) return view;

		ticketId = args.getInt("ticketId");
		header.setLeftButtonListener(v -> {
			// hide keyboard
			final InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			final Fragment parent = getParentFragment();
			if (parent != null)
				parent.getChildFragmentManager().popBackStackImmediate();
		});

		listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		listView.setHasFixedSize(true);

		final Activity activity = getActivity();
		if (activity != null) {
			SupportService.loadTicket(ticketId, activity, new NetworkCurator.Callback()
			{
				@Override
				public void onDone(boolean successful, int responseCode, JSONObject response) {
					super.onDone(successful, responseCode, response);

					if (successful && response.has("ticket")) {
						activity.runOnUiThread(() -> {
							// The response can arrive after the fragment has left the screen, so
							// it is ignored then.
							if (!isAdded() || isRemoving()) return;

							handleTicketResponse(response, false);
							setLoading(false, false);
							// Registration happens only if an adapter was set, since a parse
							// failure leaves none and the update path casts the existing adapter.
							if (listView.getAdapter() != null)
								SupportState.getInstance().registerHolder(ViewTicketFragment.this);
						});
					} else {
						activity.runOnUiThread(() -> {
							if (!isAdded() || isRemoving()) return;

							// On failure the spinner goes away and the overlay stays up with the
							// error icon.
							setLoading(false, true);
						});
					}
				}
			});
		}


		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (unbinder != null) unbinder.unbind();
	}


	/**
	 * With update false a new adapter replaces the list's adapter, and with true the current one
	 * is updated; a JSONException is reported and the list keeps what it showed.
	 */
	protected void handleTicketResponse(final JSONObject response, final boolean update) {
		if (!update) {
			try {
				final TicketViewAdapter adapter = TicketViewAdapter.forTicketResponse(getContext(), response);
				listView.setAdapter(adapter);
			} catch (JSONException e) {
				ChopshopUtils.reportException(e);
			}
		} else {
			try {
				((TicketViewAdapter) listView.getAdapter()).updateFromResponse(response);
			} catch (JSONException e) {
				ChopshopUtils.reportException(e);
			}
		}
	}


	protected void setLoading(boolean isLoading, boolean isError) {
		// The overlay is up while loading or after an error: (true, false) shows the spinner,
		// (false, true) the error icon, and (false, false) hides everything.
		loadingOverlay.setVisibility((isLoading || isError) ? View.VISIBLE : View.GONE);
		loadingSpinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		loadingResultIcon.setVisibility(isError ? View.VISIBLE : View.GONE);
	}


	@Override
	public void onTicketListInvalidated() {
		final Activity activity = getActivity();
		if (activity != null) {
			SupportService.loadTicket(ticketId, activity, new NetworkCurator.Callback()
			{
				@Override
				public void onDone(boolean successful, int responseCode, JSONObject response) {
					super.onDone(successful, responseCode, response);

					if (successful && response.has("ticket")) {
						activity.runOnUiThread(() -> {
							if (!isAdded() || isRemoving()) return;

							handleTicketResponse(response, true);
						});
					}
				}
			});
		}
	}
}
