/*
 * Shows a grid of top-level vehicle body types for the current canonical nation and reports the
 * tapped body type id to the parent fragment. onCreate casts the parent to
 * DefineCaptureBodyListener and builds the shared click listener. onCreateView binds the views,
 * sizes the grid columns from the screen width and fills the adapter through populateBodyList. The
 * selected id survives recreation through the saved instance state, and the adapter uses it to
 * mark the current item.
 */
package uk.co.peldevik.chopshop.fragments.definecapture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Collection;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.state.LocationState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.views.adapters.VehicleBodyTypeAdapter;
import uk.co.peldevik.chopshop.views.elements.DefineButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

public class DefineCaptureBodyFragment extends Fragment {
	@BindView(R.id.defineCaptureBodyList) protected RecyclerView bodyList;
	@BindView(R.id.defineCaptureBodyHeaderView) protected HeaderView headerView;
	@BindView(R.id.defineCaptureBodyHint) protected LinearLayout bodyTypeHintContainer;
	@BindView(R.id.claimCaptureOverlay) protected FrameLayout claimCaptureOverlay;
	
	protected Unbinder unbinder;
	
	private View.OnClickListener defineButtonListener;
	
	private int selectedButtonTag = -1;
	
	protected DefineCaptureBodyListener bodyListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The parent fragment must implement DefineCaptureBodyListener, or this cast throws
		// ClassCastException.
		bodyListener = (DefineCaptureBodyListener) getParentFragment();
		
		defineButtonListener = v -> {
			// Each button's tag must be a String holding an integer id, or parseInt throws
			// NumberFormatException.
			int bodyTypeId = Integer.parseInt((String) ((DefineButton) v).getTag());
			selectedButtonTag = bodyTypeId;
			if (bodyListener != null) {
				bodyListener.onSelectBody(bodyTypeId);
			}
		};
		
		if (savedInstanceState != null) {
			// A default of -1 means no selection, so populateBodyList marks no position.
			selectedButtonTag = savedInstanceState.getInt("selectedButtonTag", -1);
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("selectedButtonTag", selectedButtonTag);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_define_capture_body, container, false);
		
		unbinder = ButterKnife.bind(this, v);
		
		if (headerView != null) {
			headerView.setLeftButtonListener(view -> bodyListener.onCancelSelectBody());
		}

		if (bodyTypeHintContainer != null) {
			bodyTypeHintContainer.setVisibility(View.VISIBLE);
		}

		// The overlay is shown only while the parent reports a tutorial capture; this view is a
		// required binding, so it has no null check.
		claimCaptureOverlay.setVisibility(bodyListener.getTutorialCapture() == null ? View.GONE : View.VISIBLE);
		
		if (bodyList != null) {
				final float scale = getResources().getDisplayMetrics().density;
				// Converts dp to pixels, rounding to nearest: at density 2.0, 142 * 2 + 0.5 =
				// 284.5 truncates to 284, and a 2dp margin gives 4.
				int buttonWidth = (int) (142 * scale + 0.5f);
				int buttonHeight = (int) (95 * scale + 0.5f);
				int buttonMargin = (int) (2 * scale + 0.5f);
				
				final int widthRemain = getResources().getDisplayMetrics().widthPixels;
				// Integer division already floors here: a 1080px screen with cells of 284 + 4 + 4
				// = 292px gives 3 columns.
				int columnCount = (int) Math.floor(widthRemain / (buttonWidth + (buttonMargin + buttonMargin)));
				
				GridLayoutManager manager = new GridLayoutManager(getContext(), columnCount);
				bodyList.setLayoutManager(manager);
				
				populateBodyList(bodyList, buttonWidth, buttonHeight, buttonMargin);
		}
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (unbinder != null) {
			unbinder.unbind();
		}
		
	}
	
	@SuppressWarnings("unused")
	@OnClick(R.id.tutorialClaimCaptureButton)
	protected void onTutorialNextButtonClicked() {
		if (bodyListener != null) {
			// Selects the tutorial capture's body type as a grid tap would, but leaves
			// selectedButtonTag unchanged.
			bodyListener.onSelectBody(bodyListener.getTutorialCapture().bodyTypeId);
		}
	}
	
	private void populateBodyList(RecyclerView list, int buttonWidth, int buttonHeight, int buttonMargin) {
		int nationId = LocationState.getInstance().getCanonicalNationId();
		
		Collection<VehicleBodyType> bodies = VehicleState.getInstance()
		                                                 .getBodyTypesMatching(i -> i.nationId == nationId);
		
		ArrayList<VehicleBodyType> configs = new ArrayList<>();
		// Stays -1 when the saved selection is not among the listed bodies.
		int currentPosition = -1;
		int i = 0;
		for (VehicleBodyType b : bodies) {
			
			// Body types with a nonzero parent are skipped; only entries that are added advance i,
			// so currentPosition is an index into configs.
			if (b.parentBodyTypeId != 0) {
				continue;
			}
			
			configs.add(b);
			
			if (b.id == selectedButtonTag) {
				currentPosition = i;
			}
			i++;
		}
		
		VehicleBodyTypeAdapter adapter = new VehicleBodyTypeAdapter(configs, buttonWidth, buttonHeight, buttonMargin, currentPosition, true, false);
		adapter.setOnClickListener(defineButtonListener);
		// Removing the animator stops item change animations, and setHasFixedSize tells
		// RecyclerView that adapter changes do not resize the list.
		list.setItemAnimator(null);
		list.setHasFixedSize(true);
		list.setAdapter(adapter);
	}
	
	/**
	 * The hosting parent fragment supplies the tutorial state and receives the selection and
	 * cancel events.
	 */
	interface DefineCaptureBodyListener {
		TutorialState.TutorialCapture getTutorialCapture();
		void onSelectBody(int id);
		void onCancelSelectBody();
	}
	
}
