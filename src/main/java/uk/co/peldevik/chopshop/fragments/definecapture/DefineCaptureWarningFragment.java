package uk.co.peldevik.chopshop.fragments.definecapture;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * Provides a dialog warning to the user of some of their potential plans
 */
public class DefineCaptureWarningFragment extends Fragment
{
	/**
	 * Serves as the holder fragment for this dialog
	 */
	private DefineCaptureWarningListener defineListener;
	
	/**
	 * Releases the view bindings when the view is destroyed
	 */
	protected Unbinder unbinder;
	
	/**
	 * Provides the window-style header with the dialog buttons
	 */
	@BindView(R.id.defineCaptureWarningHeaderView)
	protected HeaderView headerView;
	
	/**
	 * Allows the user to dismiss the warning and continue on without the action
	 */
	@BindView(R.id.defineCaptureWarningDismiss)
	protected Button dismissButton;
	
	/**
	 * @param showForHeatBuffer     Show a warning for heat buffer availability
	 * @param showForAvailableSpace Show a warning for available garage space
	 * @param showForHint           Whether or not the warning is a general hint
	 * @param preAction             Whether or not the warning will be shown before a user's action takes place
	 * @return A new instance of {@link DefineCaptureWarningFragment}
	 */
	public static DefineCaptureWarningFragment newInstance(final boolean showForHeatBuffer,
	                                                       final boolean showForAvailableSpace,
	                                                       final boolean showForHint,
	                                                       final boolean preAction)
	{
		// The keys written here must match those read in onCreateView. A key that is missing reads
		// back as false.
		final DefineCaptureWarningFragment fragment = new DefineCaptureWarningFragment();
		final Bundle args = new Bundle();
		
		args.putBoolean("hintProcess", showForHint);
		args.putBoolean("warnHeat", showForHeatBuffer);
		args.putBoolean("warnCapacity", showForAvailableSpace);
		args.putBoolean("preWarning", preAction);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The fragment must be added as a child of a fragment implementing
		// DefineCaptureWarningListener, or this cast fails.
		defineListener = (DefineCaptureWarningListener) getParentFragment();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         final Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.dialog_define_capture_warning, container, false);
		unbinder = ButterKnife.bind(this, root);
		
		final Bundle args = this.getArguments();
		final Context context = this.getContext();
		
		// Without arguments or a context nothing is wired. The header and dismiss button get no
		// listeners, and no card is made visible.
		if (args != null && context != null)
		{
			final boolean hintProcess = args.getBoolean("hintProcess");
			final boolean warnHeat = args.getBoolean("warnHeat");
			final boolean warnCapacity = args.getBoolean("warnCapacity");
			final boolean preWarning = args.getBoolean("preWarning");
			
			// The header's REMOVE button and the dismiss button report the same dismissal to the
			// parent.
			headerView.setLeftButton(HeaderView.ButtonType.REMOVE);
			headerView.setLeftButtonListener((view) -> defineListener.onWarningDismissed());
			
			dismissButton.setOnClickListener((view) -> defineListener.onWarningDismissed());
			
			// A hint takes precedence. The heat, capacity and pre-action flags are then ignored.
			if (hintProcess)
			{
				headerView.setTitle(this.getString(R.string.capture_hint_title));
				
				// The hint card depends on whether notifications are currently allowed. This is
				// checked each time the view is created.
				final int cardId = NotificationManagerCompat.from(this.getContext()).areNotificationsEnabled() ? R.id.captureHintInfoCard : R.id.captureHintNoPermInfoCard;
				final View card = root.findViewById(cardId);
				card.setVisibility(View.VISIBLE);
			}
			else
			{
				// Choose the appropriate card resources based on whether or not we want a warning for before or after an action
				final int heatCardId = preWarning ? R.id.heatPreInfoCard : R.id.heatPostInfoCard;
				// preAction only chooses which variant of each card is looked up. warnHeat and
				// warnCapacity still decide which cards are shown.
				final int capacityCardId = preWarning ? R.id.spacePreInfoCard : R.id.spacePostInfoCard;
				
				final View heatCard = root.findViewById(heatCardId);
				final View capacityCard = root.findViewById(capacityCardId);
				
				// Show the relevant cards
				if (warnHeat)
				{
					heatCard.setVisibility(View.VISIBLE);
				}
				
				if (warnCapacity)
				{
					capacityCard.setVisibility(View.VISIBLE);
				}
				
				// Show the divider if both are visible
				if (warnHeat && warnCapacity)
				{
					final View dividerView = root.findViewById(R.id.defineCaptureWarningDivider);
					dividerView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		return root;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		if (unbinder != null)
		{
			unbinder.unbind();
		}
	}
	
	/**
	 * Interface for handling button presses from the warning message
	 */
	public interface DefineCaptureWarningListener
	{
		
		/**
		 * Called when the warning should be dismissed
		 */
		void onWarningDismissed();
		
	}
}
