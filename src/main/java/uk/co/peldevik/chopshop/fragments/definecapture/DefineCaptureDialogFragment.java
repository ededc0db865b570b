/*
 * Runs the capture-definition flow inside a full-screen dialog that cannot be cancelled by the
 * usual means. Child fragments swap in and out of the defineCaptureCard container in this order: a
 * make picker, then a body picker, then a confirm preview. A warning page can appear instead of
 * the make picker at the start, or in place of the confirm page at the end. The child pages call
 * back through the listener interfaces this class implements, and this class keeps their picks.
 * The target fragment's DefineCaptureListener hears one outcome, either the defined capture or a
 * cancellation, and is then cleared so that a later pause or dismiss reports nothing more.
 */
package uk.co.peldevik.chopshop.fragments.definecapture;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.models.PlayerRestriction;
import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * Coordinator and state holder for the child pages: it keeps the image paths, the chosen make and
 * body, the note and the plate option, and saves all but the plate option across recreation.
 */
public class DefineCaptureDialogFragment extends DialogFragment implements
		DefineCaptureMakeFragment.DefineCaptureMakeListener,
		DefineCaptureBodyFragment.DefineCaptureBodyListener,
		DefineCaptureConfirmFragment.DefineCaptureConfirmListener,
		DefineCaptureWarningFragment.DefineCaptureWarningListener
{
	private DefineCaptureListener defineListener;
	private boolean hasPresented = false;

	private TutorialState.TutorialCapture tutorialCapture;
	private String imagePath; // Image shown in preview
	private String originalPath; // Original image path
	private VehicleMake selectedMake;
	private VehicleBodyType selectedBody;
	private String imageNote;
	private String plateOption;
	private Boolean isGalleryImage;

	/**
	 * Not cancelable, so the dialog does not close itself on back or on an outside touch; back
	 * presses are handled by the key listener set in onCreateDialog.
	 */
	public DefineCaptureDialogFragment()
	{
		super();
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Set before super.onCreateDialog so the dialog is built with the full-screen theme.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Set dialog animation and keyboard mode
		final Window window = dialog.getWindow();
		if (window != null)
		{
			window.getAttributes().windowAnimations = R.style.DialogAnimation;
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		dialog.setOnKeyListener((d, keyCode, event) -> {
			// Only the first key-up of a back press is handled, so a held key does not pop several
			// pages.
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{
				// If our visible fragment is body selector or capture confirm, go back one step
				for (Fragment f : getChildFragmentManager().getFragments())
				{
					// Body and confirm pages were added with addToBackStack, so popping returns to
					// the make or body page; the make page and warning pages have nothing to pop,
					// so back cancels the whole flow.
					if (f != null && f.isVisible() && (f instanceof DefineCaptureBodyFragment
							|| f instanceof DefineCaptureConfirmFragment))
					{
						getChildFragmentManager().popBackStack();
						return true;
					}
				}

				reportCancelled();
				dismiss();
				return true;
			}
			return false;
		});

		return dialog;
	}

	@Override
	public TutorialState.TutorialCapture getTutorialCapture()
	{
		return tutorialCapture;
	}

	public static DefineCaptureDialogFragment newInstance(String originalPath, String imagePath, Boolean isGalleryImage,
	                                                      TutorialState.TutorialCapture tutorialCapture)
	{
		DefineCaptureDialogFragment frag = new DefineCaptureDialogFragment();
		Bundle args = new Bundle();
		args.putString("originalPath", originalPath);
		args.putString("imagePath", imagePath);
		args.putSerializable("withGalleryImage", isGalleryImage);
		args.putSerializable("tutorialCapture", tutorialCapture);
		frag.setArguments(args);
		return frag;
	}

	// Updates the image paths and refreshes the confirm preview if it is shown
	public void receiveImagePath(String originalPath, String imagePath)
	{
		this.originalPath = originalPath;
		this.imagePath = imagePath;

		if (isAdded())
		{
			DefineCaptureConfirmFragment confirmFragment = (DefineCaptureConfirmFragment) getChildFragmentManager()
					.findFragmentByTag("confirm_fragment");
			if (confirmFragment != null)
			{
				confirmFragment.imagePath = imagePath;
				confirmFragment.updateImagePreview();
			}
		}
	}

	public boolean hasPresented()
	{
		// Whether present() has been called on this instance
		return hasPresented;
	}

	public void present(FragmentManager manager, String tag)
	{
		hasPresented = true;
		show(manager, tag);
	}

	public int present(FragmentTransaction transaction, String tag)
	{
		hasPresented = true;
		return show(transaction, tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate main view
		return inflater.inflate(R.layout.dialog_define_capture, container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The listener is the target fragment, which must implement DefineCaptureListener or this
		// cast throws; without a target no outcome is reported.
		Fragment target = getTargetFragment();
		if (target != null)
		{
			defineListener = (DefineCaptureListener) target;
		}

		// Child fragments are added only on a fresh start; after recreation the child fragment
		// manager restores them, and only this class's own fields are read back.
		if (savedInstanceState == null)
		{
			Bundle args = getArguments();
			if (args == null)
				return;

			// Each field is filled from the arguments only when still null, so paths already given
			// through receiveImagePath win.
			if (imagePath == null)
				imagePath = args.getString("imagePath");

			if (originalPath == null)
				originalPath = args.getString("originalPath");

			if (isGalleryImage == null)
				isGalleryImage = (Boolean) args.getSerializable("withGalleryImage");

			if (tutorialCapture == null)
				tutorialCapture = (TutorialState.TutorialCapture) args.getSerializable("tutorialCapture");

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment fragment;

			GameActivity activity = (GameActivity) getActivity();
			if (activity == null)
			{
				// Can't start the other fragment now either
				return;
			}

			PlayerState player = PlayerState.getInstance();
			List<Garage> garages = GarageState.getInstance().getGarages();
			boolean checkGarages = args.getBoolean("garagesFull", false);
			boolean checkHeat = args.getBoolean("heatFull", false);

			// When neither full flag is set in the arguments, fullness is worked out here. For
			// example, garages with 3 and 2 free slots and 5 pending uploads give 5 - 5 = 0, so
			// the garages count as full; expired garages add nothing.
			if (checkGarages == false && checkHeat == false)
			{
				// Determine capture status based on heat/garages
				int pendingUploads = activity.uploadQueue.getPendingSize();
				int availableSpace = 0;
				for (Garage g : garages)
				{
					if (g.isExpired())
						continue;
					availableSpace += g.getAvailableSpace();
				}
				checkGarages = availableSpace - pendingUploads <= 0;
				checkHeat = player.getHeatValue(activity.uploadQueue) >= player.getMaxHeatValue();
			}

			// Either condition shows the warning page instead of the make picker, so a capture
			// cannot be started when it could not be stored.
			if (checkGarages || checkHeat)
			{
				fragment = DefineCaptureWarningFragment.newInstance(checkHeat, checkGarages,
						false, true);
			}
			else
			{
				fragment = new DefineCaptureMakeFragment();
			}

			ft.add(R.id.defineCaptureCard, fragment);
			ft.commit();
		}
		else
		{
			if (imagePath == null)
				imagePath = savedInstanceState.getString("imagePath", null);
			if (originalPath == null)
				originalPath = savedInstanceState.getString("originalPath", null);
			if (isGalleryImage == null)
				isGalleryImage = (Boolean) savedInstanceState.getSerializable("isGalleryImage");
			if (tutorialCapture == null)
				tutorialCapture = (TutorialState.TutorialCapture) savedInstanceState.getSerializable("tutorialCapture");

			// An id of 0 is used as "nothing selected", the same value finishDefinition reports
			// when no make or body was chosen.
			int selectedMakeId = savedInstanceState.getInt("selectedMakeId", 0);
			if (selectedMakeId != 0)
				selectedMake = VehicleState.getInstance().getMakeByID(selectedMakeId);

			int selectedBodyId = savedInstanceState.getInt("selectedBodyId", 0);
			if (selectedBodyId != 0)
				selectedBody = VehicleState.getInstance().getBodyTypeByID(selectedBodyId);

			imageNote = savedInstanceState.getString("imageNote", null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (imagePath != null)
			outState.putString("imagePath", imagePath);
		if (originalPath != null)
			outState.putString("originalPath", originalPath);

		if (selectedMake != null)
			outState.putInt("selectedMakeId", selectedMake.id);
		if (selectedBody != null)
			outState.putInt("selectedBodyId", selectedBody.id);

		if (imageNote != null)
			outState.putString("imageNote", imageNote);

		if (isGalleryImage != null)
			outState.putSerializable("isGalleryImage", isGalleryImage);

		if (tutorialCapture != null)
			outState.putSerializable("tutorialCapture", tutorialCapture);
	}

	@Override
	public void onResume()
	{
		// Make the dialog fill the screen
		final Window window = getDialog().getWindow();
		if (window != null)
		{
			WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			p.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(p);
		}

		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Cancel the definition when paused
		onCancelCapture();
	}

	/* DefineCaptureMakeFragment */

	@Override
	public void onSelectMake(int makeId)
	{
		// A capture restriction on this make blocks the selection with a toast, and the flow stays
		// on the make page.
		PlayerRestriction restriction = PlayerState.getInstance().getFurthestRestrictionMatching(
				r -> r.type == PlayerRestriction.Type.CAPTURE_MAKE && r.attributeId == makeId
		);
		if (restriction != null)
		{
			ChopshopUtils.makeToast(getContext(), getString(R.string.restriction_capture_make,
					PlayerRestriction.formatEndDateForUi(restriction.endDate)), Toast.LENGTH_SHORT);
			return;
		}

		selectedMake = VehicleState.getInstance().getMakeByID(makeId);

		// Switch to next page
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.defineCaptureCard, new DefineCaptureBodyFragment());
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Reports the cancellation once: clearing the listener stops a later onPause or step from
	 * reporting it again.
	 */
	private void reportCancelled()
	{
		if (defineListener != null)
		{
			defineListener.onDefineCancelled(imagePath);
			defineListener = null;
		}
	}

	@Override
	public void onCancelSelectMake()
	{
		reportCancelled();

		dismiss();
	}

	/* DefineCaptureBodyFragment */

	@Override
	public void onSelectBody(int bodyId)
	{
		// Builds the confirm page from selectedMake, which onSelectMake sets before the body page
		// is shown.
		selectedBody = VehicleState.getInstance().getBodyTypeByID(bodyId);

		// Switch to confirmation preview
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.defineCaptureCard, DefineCaptureConfirmFragment.newInstance(imagePath,
				selectedMake.id, selectedBody.id, imageNote, tutorialCapture), "confirm_fragment");
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onCancelSelectBody()
	{
		FragmentManager fm = getChildFragmentManager();
		fm.popBackStack();
	}

	/* DefineCaptureConfirmFragment */

	@Override
	public void onConfirmCapture()
	{
		// Measure garage space before the capture is added
		List<Garage> garages = GarageState.getInstance().getGarages();
		int availableSpace = 0;
		for (Garage g : garages)
		{
			if (g.isExpired())
				continue;
			availableSpace += g.getAvailableSpace();
		}

		GameActivity activity = (GameActivity) getActivity();
		if (activity == null)
			return;

		int pendingUploads = activity.uploadQueue.getPendingSize();
		PlayerState player = PlayerState.getInstance();
		int heatStart = player.getHeatValue(activity.uploadQueue);
		int maxHeat = player.getMaxHeatValue();

		// Reports the capture and clears the listener before anything else can dismiss, so the
		// later dismiss and onPause cannot also report a cancel.
		finishDefinition();
		player.invalidateStats();

		// If space or heat is nearly exhausted, show a warning before ending
		availableSpace -= pendingUploads;
		// A value of 1 or less means this capture takes the last slot or heat point. For example,
		// 4 free slots with 3 pending uploads leaves 1, so the warning is shown.
		boolean isGaragesFull = availableSpace <= 1;
		boolean isHeatFull = maxHeat - heatStart <= 1;

		// Show additional warning to new users the first time they capture vehicles
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean hasCapturedAVehicle = sPrefs.getBoolean("hasCapturedVehicle", false);
		// The first capture also shows the warning page, with its first-time flag, and the
		// preference is written at once so it appears only once.
		if (!hasCapturedAVehicle)
		{
			sPrefs.edit().putBoolean("hasCapturedVehicle", true).apply();
		}

		// Completely dismiss dialog or keep open for warning
		if (!isGaragesFull && !isHeatFull && hasCapturedAVehicle)
		{
			dismiss();
		}
		else
		{
			// Not added to the back stack, so back from the warning cancels and dismisses rather
			// than returning to the confirm page.
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace(R.id.defineCaptureCard, DefineCaptureWarningFragment.newInstance(isHeatFull,
					isGaragesFull, !hasCapturedAVehicle, false));
			ft.commit();
		}
	}

	@Override
	public void onModifyCapture()
	{
		FragmentManager fm = getChildFragmentManager();
		fm.popBackStack();
	}

	@Override
	public void onChangedNote(String note)
	{
		imageNote = note;
	}

	@Override
	public void onChangedPlateOption(String option)
	{
		plateOption = option;
	}

	@Override
	public void onCancelCapture()
	{
		reportCancelled();

		dismiss();
	}

	/* DefineCaptureWarningFragment */

	@Override
	public void onWarningDismissed()
	{
		reportCancelled();

		dismiss();
	}

	/* Misc. */

	private void finishDefinition()
	{
		if (defineListener != null)
		{
			int makeId = selectedMake != null ? selectedMake.id : 0;
			int bodyId = selectedBody != null ? selectedBody.id : 0;
			defineListener.onDefineCapture(
					isGalleryImage, tutorialCapture, originalPath,
					imagePath, makeId, bodyId, imageNote, plateOption
			);
			defineListener = null;
		}
	}

	/**
	 * Implemented by the target fragment. Each dialog reports at most one of these calls, because
	 * both paths clear the listener.
	 */
	public interface DefineCaptureListener
	{
		void onDefineCapture(boolean isGalleryImage, TutorialState.TutorialCapture tutorialCapture,
								String originalPath, String imagePath, int makeId, int bodyId,
								String imageNote, String plateOption);

		void onDefineCancelled(String imagePath);
	}
}
