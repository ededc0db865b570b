/*
 * Shows the vehicle makes of the current canonical nation in two panes for the capture flow: a
 * grid of popular makes and an alphabet-indexed list of every make with a preview. Tapping a make
 * passes its id, parsed from the view tag, to the parent fragment, which must implement
 * DefineCaptureMakeListener. The last tapped make and the pane it was tapped in survive
 * recreation. When the view is rebuilt, they are used to highlight that make in both adapters and
 * to reopen the ALL pane when needed.
 */
package uk.co.peldevik.chopshop.fragments.definecapture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.views.adapters.VehicleMakesAdapter;
import uk.co.peldevik.chopshop.views.adapters.VehicleMakesIndexedAdapter;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.SplitButton;

public class DefineCaptureMakeFragment extends Fragment
{
	/**
	 * Which of the two lists is visible; selectedPane tracks the current one, and
	 * selectedButtonPane records the pane of the last tap.
	 */
	private enum Pane
	{
		POPULAR,
		ALL
	}

	@BindView(R.id.defineCaptureMakeHeaderView)
	protected HeaderView headerView;
	@BindView(R.id.defineCaptureMakeTogglePopular)
	protected SplitButton toggleMakesPopular;
	@BindView(R.id.defineCaptureMakeToggleAll)
	protected SplitButton toggleMakesAll;
	@BindView(R.id.defineCaptureMakeListPopular)
	protected RecyclerView makesListPopular;
	@BindView(R.id.defineCaptureMakeListAllIndexed)
	protected IndexFastScrollRecyclerView makesListAllIndexed;
	@BindView(R.id.claimCaptureOverlay)
	protected FrameLayout claimCaptureOverlay;

	private Unbinder unbinder;
	private Pane selectedPane;

	/**
	 * Id of the last tapped make, with -1 meaning none; it is saved so the pick stays highlighted
	 * after recreation or after coming back from the body page.
	 */
	private int selectedButtonTag = -1;
	private Pane selectedButtonPane = null;

	private View.OnClickListener defineButtonListener;

	protected DefineCaptureMakeListener makeListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The parent is the dialog fragment; a parent that does not implement the listener makes
		// this cast throw.
		makeListener = (DefineCaptureMakeListener) getParentFragment();

		defineButtonListener = v -> {
			// View tags must be numeric strings holding the make id; any other tag throws
			// NumberFormatException.
			int id = Integer.parseInt((String) v.getTag());
			selectedButtonTag = id;
			selectedButtonPane = selectedPane;
			if (makeListener != null)
				makeListener.onSelectMake(id);
		};

		if (savedInstanceState != null)
		{
			selectedButtonTag = savedInstanceState.getInt("selectedButtonTag", -1);
			selectedButtonPane = (Pane) savedInstanceState.getSerializable("selectedButtonPane");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("selectedButtonTag", selectedButtonTag);
		outState.putSerializable("selectedButtonPane", selectedButtonPane);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate main view layout
		View view = inflater.inflate(R.layout.dialog_define_capture_make, container, false);
		unbinder = ButterKnife.bind(this, view);

		toggleMakesPopular.setOnClickListener(v -> {
			if (selectedPane != Pane.POPULAR)
				setPane(Pane.POPULAR);
		});
		toggleMakesAll.setOnClickListener(v -> {
			if (selectedPane != Pane.ALL)
				setPane(Pane.ALL);
		});

		headerView.setLeftButtonListener(v -> {
			makeListener.onCancelSelectMake();
		});

		// The overlay is shown only during a tutorial capture.
		claimCaptureOverlay.setVisibility(makeListener.getTutorialCapture() != null
				? View.VISIBLE : View.GONE);

		{
			// Sizes are converted from dp to pixels with rounding. For example, density 2.0 gives
			// a 190 px cell and 4 px padding, so a 198 px padded cell; a 1080 px wide screen then
			// fits floor(1080 / 198) = 5 columns.
			float density = getResources().getDisplayMetrics().density;
			int cellSize = (int) (95.0F * density + 0.5F);
			int padding = (int) (2.0F * density + 0.5F);

			int paddedCellSize = cellSize + 2 * padding;
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int numColumns = (int) Math.floor(screenWidth / (float) paddedCellSize);

			LinearLayoutManager allPaneLayoutManager = new LinearLayoutManager(getContext());
			GridLayoutManager popularPaneLayoutManager = new GridLayoutManager(getContext(), numColumns);

			makesListAllIndexed.setLayoutManager(allPaneLayoutManager);
			makesListPopular.setLayoutManager(popularPaneLayoutManager);

			populateMakesLists(cellSize, padding, numColumns);
		}

		// Read after populateMakesLists, which may already have switched to ALL, so the field
		// matches whichever list the layout or setPane left visible.
		selectedPane = makesListPopular.getVisibility() == View.VISIBLE ? Pane.POPULAR : Pane.ALL;

		return view;
	}

	@OnClick(R.id.defineCaptureMakeNextButton)
	protected void onTutorialNextButtonClicked()
	{
		if (makeListener != null)
		{
			TutorialState.TutorialCapture tutorialCapture = makeListener.getTutorialCapture();
			// Picks the make set by the tutorial, following the same path as a normal tap.
			makeListener.onSelectMake(tutorialCapture.makeId);
		}
	}

	private void setPane(Pane pane)
	{
		selectedPane = pane;
		switch (pane)
		{
			case POPULAR:
				toggleMakesPopular.setActivated(true);
				toggleMakesAll.setActivated(false);

				makesListAllIndexed.setVisibility(View.GONE);
				makesListPopular.setVisibility(View.VISIBLE);
				break;
			case ALL:
				toggleMakesAll.setActivated(true);
				toggleMakesPopular.setActivated(false);

				makesListPopular.setVisibility(View.GONE);
				makesListAllIndexed.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void populateMakesLists(int cellSize, int padding, int numColumns)
	{
		ArrayList<VehicleMake> previewsList = new ArrayList<>();
		ArrayList<VehicleMake> popularList = new ArrayList<>();
		ArrayList<VehicleMake> allList = new ArrayList<>();
		int selectedMakeAllListIndex = -1;

		// Three columns show 6 popular makes, giving two rows; any other column count allows 8.
		int popularLimit = numColumns == 3 ? 6 : 8;
		int allNum = 0;
		int popularNum = 0;
		int i = 0;

		int capturedMakeId = LocationState.getInstance().getCanonicalNationId();
		for (VehicleMake make : VehicleState.getInstance().getMakesMatching(v -> v.nationId == capturedMakeId))
		{
			// The indexed ALL list holds every make of the nation with a preview other than "-",
			// excluded makes included; the grid holds only makes that are not excluded.
			if (!make.previewString.equals("-"))
				previewsList.add(make);

			// Non-excluded makes ranked within the popular limit go first, sorted by
			// favourite index; the other non-excluded makes follow in their given order.
			if (!make.excluded)
			{
				// A favouriteIndex of 0 means not ranked. For example, with a limit of 8, indexes
				// 3 and 8 go to the popular group, while 0 and 9 join the rest.
				if (make.favouriteIndex == 0 || make.favouriteIndex > popularLimit)
				{
					allList.add(make);
					allNum += 1;
				}
				else
				{
					popularList.add(make);
					popularNum += 1;
				}
			}

			// Records the selected make's position in previewsList, the list the ALL adapter
			// shows.
			if (make.id == selectedButtonTag && !make.previewString.equals("-"))
				selectedMakeAllListIndex = previewsList.size() - 1;
		}

		// Collections.sort is stable, so popular makes with equal indexes keep the order in which
		// they were found.
		Collections.sort(popularList, (a, b) -> Integer.compare(a.favouriteIndex, b.favouriteIndex));
		ArrayList<VehicleMake> sortedPopularList = new ArrayList<>(allNum + popularNum);
		sortedPopularList.addAll(popularList);
		sortedPopularList.addAll(allList);

		int selectedMakeListIndex = -1;
		i = 0;

		// Finds the selected make's position in the combined grid list, or -1 if it is not there.
		for (VehicleMake make : sortedPopularList)
		{
			if (make.id == selectedButtonTag)
			{
				selectedMakeListIndex = i;
			}
			i += 1;
		}

		VehicleMakesIndexedAdapter allListAdapter = new VehicleMakesIndexedAdapter(previewsList,
				selectedMakeAllListIndex);
		// popularNum tells the adapter how many leading items are the ranked popular makes.
		VehicleMakesAdapter popularListAdapter = new VehicleMakesAdapter(sortedPopularList,
				cellSize, cellSize, padding, false, selectedMakeListIndex, popularNum);

		allListAdapter.setOnClickListener(defineButtonListener);
		popularListAdapter.setOnClickListener(defineButtonListener);

		makesListPopular.setHasFixedSize(true);
		makesListPopular.setItemAnimator(null); // Disable change animations
		makesListPopular.setAdapter(popularListAdapter);
		makesListAllIndexed.setHasFixedSize(true);
		makesListAllIndexed.setItemAnimator(null);
		makesListAllIndexed.setAdapter(allListAdapter);

		// Reopens the ALL pane when the last pick was made there or is missing from the grid, so
		// the highlighted make is visible.
		if (selectedButtonTag != -1 && (selectedButtonPane == Pane.ALL || selectedMakeListIndex == -1))
			setPane(Pane.ALL);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Releases the ButterKnife bindings; the bound views are unusable from here until
		// onCreateView binds them again.
		if (unbinder != null)
			unbinder.unbind();
	}

	/**
	 * Implemented by the parent dialog fragment, which supplies the tutorial capture and receives
	 * the make selection or cancellation.
	 */
	interface DefineCaptureMakeListener
	{
		TutorialState.TutorialCapture getTutorialCapture();

		void onSelectMake(int id);

		void onCancelSelectMake();
	}
}
