package uk.co.peldevik.chopshop.fragments.left.dealership;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.joanzapata.iconify.widget.IconTextView;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.left.dealership.data.DealershipGroupAdapter;
import uk.co.peldevik.chopshop.fragments.left.dealership.definedealership.DefineDealershipBodyDialogFragment;
import uk.co.peldevik.chopshop.fragments.left.dealership.definedealership.DefineDealershipMakeDialogFragment;
import uk.co.peldevik.chopshop.fragments.left.dealership.definedealership.DefineDealershipReportFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.models.Dealership;
import uk.co.peldevik.chopshop.models.DealershipItem;
import uk.co.peldevik.chopshop.models.DealershipReportReason;
import uk.co.peldevik.chopshop.models.DealershipVehicleGroup;
import uk.co.peldevik.chopshop.models.DealershipVehicleModel;
import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.models.VehicleModel;
import uk.co.peldevik.chopshop.network.DealershipService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.DealershipState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.utils.LRUCache;
import uk.co.peldevik.chopshop.utils.Localization;
import uk.co.peldevik.chopshop.views.adapters.DealershipSpecAdapter;
import uk.co.peldevik.chopshop.views.elements.DefineButton;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

import xyz.hanks.library.bang.SmallBangView;

/**
 * Shows the user a dealership vehicle to price
 */
public class DealershipFragment extends Fragment
		implements  DefineDealershipBodyDialogFragment.DefineDealershipBodyListener,
	                DefineDealershipMakeDialogFragment.DefineDealershipMakeListener,
	                DealershipBidDialogFragment.Delegate, DealershipGroupAdapter.Delegate {
	
	/**
	 * The dealershipID
	 */
	protected int dealershipID;
	
	/**
	 * The UUID of the captured image
	 */
	protected UUID uuid;
	
	/**
	 * The note provided by the thief
	 */
	protected String note = "";
	
	/**
	 * Whether the thief note is long
	 */
	private boolean hasLongNote = false;
	
	/**
	 * If this captured image is a tutorial capture that shouldn't be bid on, otherwise false
	 */
	private boolean isTutorial = false;
	
	/**
	 * The dealership header/thiefImage/spec slider/anim view.
	 */
	@BindView(R.id.dealershipHeader)                   protected HeaderView     headerView;
	@BindView(R.id.dealershipScrollView)               protected NestedScrollView scrollView;
	@BindView(R.id.dealershipInspectCaptureImage)      protected PhotoView      captureImage;
	@BindView(R.id.dealershipThiefView)                protected LinearLayout   thiefNoteView;
	@BindView(R.id.dealershipThiefNote)                protected TextView       thiefNoteTextView;
	@BindView(R.id.dealershipLoading)                  protected View           loadingOverlay;
	@BindView(R.id.dealershipLoadingText)              protected TextView       loadingResultText;
	@BindView(R.id.dealershipLoadingButton)            protected Button         loadingRetryButton;
	@BindView(R.id.dealershipLoadingResultIcon)        protected IconTextView   loadingResultIcon;
	@BindView(R.id.dealershipLoadingSpinner)           protected ProgressBar    loadingSpinner;
	@BindView(R.id.dealershipGroupContainer)           protected RecyclerView   groupContainer;
	@BindView(R.id.dealershipSpecSlider)               protected SeekBar        specSlider;
	@BindView(R.id.dealershipSpecReadout)              protected TextView       specReadout;
	@BindView(R.id.dealershipSpecContainer)            protected View           specContainer;
	@BindView(R.id.dealershipSpecHelpIcon)             protected TextView       dealershipSpecHelpIcon;
	@BindView(R.id.dealershipSpecTitle)                protected EuroTextView   specTitleText;
	@BindView(R.id.dealershipAgeReadout)               protected TextView       ageReadout;
	@BindView(R.id.dealershipAgeLow)                   protected TextView       ageLow;
	@BindView(R.id.dealershipAgeHigh)                  protected TextView       ageHigh;
	@BindView(R.id.dealershipAgeSlider)                protected SeekBar        ageSlider;
	@BindView(R.id.dealershipTrimHelpIcon)             protected TextView       dealershipTrimHelpIcon;
	@BindView(R.id.dealershipModelSpinner)             protected WheelPicker    modelPicker;
	@BindView(R.id.dealershipSpecListView)             protected FlowLayout     specListView;
	@BindView(R.id.dealershipTrimContainer)            protected View           trimContainer;
	@BindView(R.id.dealershipBidButton)                protected Button         bidButton;
	@BindView(R.id.dealershipPassButton)               protected Button         passButton;
	@BindView(R.id.dealershipPriceButton)              protected Button         priceButton;
	@BindView(R.id.heartView)                          protected SmallBangView  heartView;
	
	/**
	 * Adapts the group selector list
	 */
	protected DealershipGroupAdapter groupAdapter;
	
	/**
	 * Adapts spec list view
	 */
	protected DealershipSpecAdapter specListAdapter;
	
	/**
	 * The unbinder for ButterKnife to use
	 */
	protected Unbinder unbinder;
	
	/**
	 * The makeButton for changing make
	 */
	protected DefineButton makeButton;
	
	/**
	 * The selected make
	 */
	private VehicleMake selectedMake;
	
	/**
	 * The (optional) body type button for changing body type
	 */
	protected DefineButton bodyTypeButton;
	
	/**
	 * The body type we're showing models for
	 */
	private VehicleBodyType selectedBodyType;
	
	/**
	 * The selected model in this fragment
	 */
	private DealershipVehicleModel selectedModel;
	
	/**
	 * The selected model picker item in this fragment
	 */
	private DealershipItem selectedItem;
	
	/**
	 * The cached mappings for this capture
	 */
	private LRUCache<Integer, DealershipService.DealershipCaptureResponseMapped> cachedMappings;

	/**
	 * The current steps we've generated for the age slider
	 */
	private SparseArrayCompat<String> ageSteps;

	/**
	 * The min year for this capture
	 */
	private int minYear;
	
	/**
	 * The max year in this set of ageSteps
	 */
	private int ageRef;
	
	/**
	 * Request codes passed to setTargetFragment so results can be told apart.
	 */
	public static final int DEFINE_MAKE_REQUEST = 1;
	public static final int DEFINE_BODY_REQUEST = 2;
	public static final int DEFINE_REPORT_REQUEST = 3;
	
	/**
	 * If this fragment has a tooltip being shown currently
	 */
	private ViewTooltip.TooltipView specTooltip;
	
	/**
	 * The last user selected age progress. Or the last selected age progress if we are refreshing setData state
	 */
	private int lastAgeProgress = -1;
	
	/**
	 * Creates a new instance of this fragment
	 * @param dealershipID The dealershipID
	 * @return The new fragment
	 */
	public static DealershipFragment newInstance(int dealershipID) {
		// The ID goes in the arguments so it survives the fragment being recreated.
		DealershipFragment fragment = new DealershipFragment();
		
		Bundle args = new Bundle();
		args.putInt("dealershipID", dealershipID);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialise the capture cache
		this.cachedMappings = LRUCache.newInstance(3);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_left_dealership, container, false);
		
		this.unbinder = ButterKnife.bind(this, fragmentView);
		
		// Get the argument
		Bundle arguments = this.getArguments();
		// container must be non-null here, since its context is used for the layout manager, sizes
		// and toasts.
		final Context containerContext = container.getContext();
		
		// Views and listeners are only set up on a fresh creation. After a state restore the
		// fragment pops itself off the back stack instead.
		if( savedInstanceState == null && arguments != null ) {
			this.dealershipID = arguments.getInt("dealershipID");
			
			// if they click back, go back
			this.headerView.setLeftButtonListener(view -> {
				Fragment parentFragment = this.getParentFragment();
				if(parentFragment != null) {
					try {
						// popBackStackImmediate throws IllegalStateException once state has been
						// saved, so the back click is ignored then.
						parentFragment.getChildFragmentManager().popBackStackImmediate();
					} catch(IllegalStateException e) {
						// nothing we can do, discard
					}
				}
			});
			
			this.headerView.setRightButtonListener(view -> {
				Context ctx = this.getContext();
				if(ctx != null) {
					new MaterialDialog.Builder(ctx)
							.content(Html.fromHtml(getString(R.string.dealership_tutorial_text)))
							.typeface(
									FontCache.getFont(ctx, "fonts/Aero Matics Bold.ttf"),
									FontCache.getFont(ctx, "fonts/Aero Matics Regular.ttf")
							)
							.contentColor(ContextCompat.getColor(ctx, R.color.mutedGrey))
							.backgroundColor(ContextCompat.getColor(ctx, R.color.dialogBackgroundGrey))
							.show();
				}
			});
			
			// The dealership must already be known to DealershipState, or getMake() fails.
			Dealership dealership = DealershipState.getInstance().getDealership(this.dealershipID);
			
			// show the make in the title
			this.headerView.setTitle(String.format(Locale.UK, getString(R.string.dealership_title),
			                                       dealership.getMake().name));
			
			// init models list
			this.modelPicker.setData( Collections.emptyList() );
			// handle when a new model is selected
			this.modelPicker.setOnItemSelectedListener((picker, obj, position) -> {
				this.onItemChanged(false, (DealershipItem) obj, null);
			});
			
			// init spec list
			this.specListAdapter = new DealershipSpecAdapter(this.specListView);
			
			// init group view
			this.groupAdapter = new DealershipGroupAdapter(this);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(containerContext, RecyclerView.VERTICAL, false);
			this.groupContainer.setLayoutManager(linearLayoutManager);
			// No item animator, so rebinding the group list changes in place without animating.
			this.groupContainer.setItemAnimator(null);
			// Nested scrolling is off so the list scrolls with the enclosing NestedScrollView
			// instead of on its own.
			this.groupContainer.setNestedScrollingEnabled(false);
			this.groupContainer.setAdapter(this.groupAdapter);
			
			// init spec slider
			this.specSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					DealershipFragment.this.specReadout.setText(String.format(Locale.UK, "%d", progress));
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// we don't care
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// we don't care
				}
			});
			
			// init age slider
			this.ageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// ageSteps is null until the first capture arrives, so progress changes before
					// that are ignored.
					if( DealershipFragment.this.ageSteps != null ) {
						if( fromUser ) {
							// Only user drags are remembered. Programmatic setProgress calls, such
							// as the defaults in onItemChanged, never overwrite the stored choice.
							DealershipFragment.this.lastAgeProgress = progress;
						}
						
						// Progress 0 is the oldest position. It shows the minYear-based readout
						// instead of a step label.
						if( progress == 0 ) {
							DealershipFragment.this.ageReadout.setText(DealershipFragment.this.getString(R.string.dealership_age_readout_old, DealershipFragment.this.minYear));
						} else {
							// ageSteps is a SparseArrayCompat keyed by year and kept sorted by
							// key, so index n is the year minYear + n. With minYear 2010, progress
							// 3 reads the entry for 2013.
							DealershipFragment.this.ageReadout.setText(DealershipFragment.this.getString(R.string.dealership_age_readout, DealershipFragment.this.ageSteps.valueAt(progress)));
						}
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// we don't care
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// we don't care
				}
			});
			
			this.priceButton.setOnClickListener((v) -> this.resolveCapture(new CaptureResolution(CaptureResolution.Choice.PRICE)));
			this.passButton.setOnClickListener((v) -> this.resolveCapture(new CaptureResolution(CaptureResolution.Choice.PASS)));
			this.bidButton.setOnClickListener((v) -> this.resolveCapture(new CaptureResolution(CaptureResolution.Choice.BID)));
			
			// setup the defineContainer
			ViewGroup defineContainer = (ViewGroup) fragmentView.findViewById(R.id.dealershipDefineContainer);
			float screenDensity = containerContext.getResources().getDisplayMetrics().density;
			// Converts dp to pixels with rounding. For example, 95dp at density 1.5 gives 142.5 +
			// 0.5, which truncates to 143px.
			int defineHeight = (int)(95 * screenDensity + 0.5f);
			
			// first, the makeButton button
			this.makeButton = DefineButton.makeLinearDefineButton(this.getContext(), "", "", "", false, defineHeight, defineHeight, 0);
			LinearLayout.LayoutParams lpDefine = (LinearLayout.LayoutParams) this.makeButton.getLayoutParams();
			lpDefine.setMargins(0, 0, (int)(5 * screenDensity + 0.5f), 0);
			this.makeButton.setLayoutParams(lpDefine);
			
			defineContainer.addView(this.makeButton);
			
			// make sure it performs the expected operation when clicked
			this.makeButton.setOnClickListener((view) -> {
				if( DealershipFragment.this.isTutorial ) {
					ChopshopUtils.makeToast(containerContext, R.string.dealership_tutorial_select_make_warning, Toast.LENGTH_SHORT);
				} else {
					DefineDealershipMakeDialogFragment dialogFragment = DefineDealershipMakeDialogFragment.newInstance(this.selectedMake.id);
					dialogFragment.setTargetFragment(this, DEFINE_MAKE_REQUEST);
					Fragment parentFragment = this.getParentFragment();
					if(parentFragment != null) {
						try {
							dialogFragment.show(parentFragment.getChildFragmentManager().beginTransaction()
							                                  .addToBackStack(null),
							                    "dialog_define_dealership_make");
						} catch(IllegalStateException e) {
							// nothing we can do, discard
						}
					}
				}
			});
			
			// Add the bodyTypeButton button too
			this.bodyTypeButton = DefineButton.makeLinearDefineButton(this.getContext(), "", "", "", false, (int)(142 * screenDensity + 0.5f), defineHeight, 0);
			defineContainer.addView(this.bodyTypeButton);
			
			// make sure it performs the expected operation when clicked
			this.bodyTypeButton.setOnClickListener((view) -> {
				if( DealershipFragment.this.isTutorial ) {
					ChopshopUtils.makeToast(containerContext, R.string.dealership_tutorial_select_body_warning, Toast.LENGTH_SHORT);
				} else {
					DefineDealershipBodyDialogFragment dialogFragment = DefineDealershipBodyDialogFragment.newInstance(
							this.cachedMappings.get(this.selectedMake.id).bodyTypes,
							DealershipFragment.this.selectedBodyType != null
							?
							DealershipFragment.this.selectedBodyType.id
							:
							-1
					);
					dialogFragment.setTargetFragment(this, DEFINE_BODY_REQUEST);
					Fragment parentFragment = this.getParentFragment();
					if(parentFragment != null) {
						dialogFragment.show(parentFragment.getChildFragmentManager().beginTransaction().addToBackStack(null),
						                    "dialog_define_dealership_body");
					}
				}
			});
			
			this.thiefNoteTextView.setMovementMethod(new ScrollingMovementMethod());
			
			this.thiefNoteTextView.setOnTouchListener((v, event) -> {
				if( DealershipFragment.this.hasLongNote ) {
					// do this or we won't be able to scroll the TextView
					switch( event.getAction() ) {
						case MotionEvent.ACTION_DOWN:
							// While a long note is touched, the NestedScrollView parent is told
							// not to intercept. Without this, vertical drags would scroll the page
							// instead of the note.
							v.getParent().requestDisallowInterceptTouchEvent(true);
							break;
						
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
				}
				// Returning false lets the ScrollingMovementMethod still receive the event and do
				// the scrolling.
				return false;
			});
			
			// set note text
			this.thiefNoteTextView.setText(this.note);
			
			// show tooltips from spec help icon
			this.dealershipSpecHelpIcon.setOnClickListener((v) -> {
				// hide previous tooltip
				if( this.specTooltip != null ) {
					this.specTooltip.close();
					this.specTooltip = null;
				} else {
					// show tooltip
					Context ctx = this.getContext();
					if(ctx != null) {
						this.specTooltip = ViewTooltip.on(this.dealershipSpecHelpIcon)
								.position(ViewTooltip.Position.TOP)
								.text(this.getString(R.string.dealership_spec_help_text))
								.shadow(0, 0)
								.color(ContextCompat.getColor(ctx, R.color.dealershipDropGrey))
								.align(ViewTooltip.ALIGN.CENTER)
								.textColor(ContextCompat.getColor(ctx, R.color.dealershipSub))
								.clickToHide(true)
								.scrollToHide(true)
								.onHide((view) -> this.specTooltip = null)
								.show();
					}
				}
			});
			
			// show tooltip from trim help icon
			this.dealershipTrimHelpIcon.setOnClickListener((v) -> {
				// hide previous tooltip
				if( this.specTooltip != null ) {
					this.specTooltip.close();
					this.specTooltip = null;
				} else {
					// show tooltip
					Context ctx = this.getContext();
					if(ctx != null) {
						this.specTooltip = ViewTooltip.on(this.dealershipTrimHelpIcon)
								.position(ViewTooltip.Position.TOP)
								.text(this.getString(R.string.dealership_trim_help_text))
								.shadow(0, 0)
								.color(ContextCompat.getColor(ctx, R.color.dealershipDropGrey))
								.align(ViewTooltip.ALIGN.CENTER)
								.textColor(ContextCompat.getColor(ctx, R.color.dealershipSub))
								.clickToHide(true)
								.scrollToHide(true)
								.onHide((view) -> this.specTooltip = null)
								.show();
					}
				}
			});
		} else {
			// pop the fragment
			Fragment parentFragment = this.getParentFragment();
			if(parentFragment != null) {
				parentFragment.getChildFragmentManager().popBackStack();
			}
		}
		
		return fragmentView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// As in onCreateView, a restored instance does not load a capture because it is being
		// popped.
		if( savedInstanceState == null ) {
			// load the capture info
			this.checkWithServerDealership();
		}
	}
	
	/**
	 * Called when the retry button is clicked and we try to check with server again
	 * @param button The button
	 */
	@OnClick(R.id.dealershipLoadingButton)
	protected void onLoadingFailedButtonClick(Button button) {
		// Disabled so repeated taps can't start parallel requests. resetLoadingOverlay enables it
		// again.
		button.setEnabled(false);
		this.checkWithServerDealership();
	}
	
	/**
	 * Calls to server for a dealership capture
	 */
	private void checkWithServerDealership() {
		this.resetLoadingOverlay();
		
		Activity activity = this.getActivity();
		if(activity == null) return;
		
		// ask for an image from the server
		DealershipService.getCapture(this.dealershipID, activity, new NetworkCurator.Callback() {
			@Override
			public void onSuccess(final JSONObject object) {
				super.onSuccess(object);
				
				// Network callbacks may arrive off the main thread, so UI work is posted to the
				// activity.
				activity.runOnUiThread(() -> DealershipFragment.this.receivedDealershipResponse(object));
			}
			
			@Override
			public void onFail(final int errorCode) {
				super.onFail(errorCode);
				
				activity.runOnUiThread(() -> {
					// Error code -4 is treated as "no capture available" and shown as the empty
					// state rather than as an error with retry.
					if( errorCode == -4 ) {
						// no capture available, we just need to show none available
						DealershipFragment.this.receivedDealershipResponse(null);
					} else {
						// show the error
						DealershipFragment.this.setErrorLoadingOverlay();
					}
				});
			}
		});
	}

	/**
	 * Resolves the capture with the given action
	 * @param resolution The chosen capture resolution
	 */
	private void resolveCapture(CaptureResolution resolution) {
		switch( resolution.choice ) {
			// Any unlisted choice takes the interactive PRICE/BID path.
			default:
			case PRICE:
			case BID:
				// this should be interactive
				Activity activity = this.getActivity();
				if(activity == null) return;
				
				// ensure all is set
				if( this.selectedBodyType == null ) {
					ChopshopUtils.makeToast(this.getContext(), R.string.dealership_choose_body_type, Toast.LENGTH_SHORT);
					return;
				} else if( this.selectedModel == null || this.selectedModel.model.id == 0 ) {
					ChopshopUtils.makeToast(this.getContext(), R.string.dealership_choose_model, Toast.LENGTH_SHORT);
					return;
				}
				
				// do we have trim? use it
				DealershipService.DealershipCaptureResponse.Spec spec = null;
				// A trim spec is only read when the model has a non-empty spec list. Otherwise
				// spec ID 0 is sent.
				if( this.selectedModel.specList != null && this.selectedModel.specList.size() > 0 ) {
					spec = this.specListAdapter.getSelectedSpec();
				}
				
				// obtain the 'craziness'/'age' of the car they chose
				int craziness = this.ageSlider.getMax() - this.ageSlider.getProgress(); // so its a reverse slider
				
				// make the resolution
				resolution.specLevel = this.specSlider.getProgress();
				// For example, with ageRef 2020, slider max 10 and progress 7, craziness is 10 - 7 = 3 and
				// the year sent is 2017.
				resolution.year = this.ageRef - craziness;
				resolution.model = this.selectedModel.model;
				resolution.make = this.selectedMake;
				resolution.spec = (spec != null ? spec.id : 0);
				resolution.uuid = this.uuid;
				
				this.setLoadExtraLoadingOverlay();
				
				DealershipService.confirmCapturePrice(
						resolution.choice,
						resolution.model,
						resolution.year,
						resolution.specLevel,
						resolution.spec,
						activity, new NetworkCurator.Callback() {
							@Override
							public void onSuccess(final JSONObject object) {
								super.onSuccess(object);
								// The response is dropped if the fragment has left, so no dialog
								// is shown on a detached fragment.
								if( DealershipFragment.this.isAdded() && !DealershipFragment.this.isRemoving() ) {
									DealershipFragment.this.handleCaptureResolutionResponse(resolution, object);
								}
							}
							
							@Override
							public void onFail(int errorCode) {
								super.onFail(errorCode);
								// On failure the overlay is faded out and the user stays on the
								// same capture.
								DealershipFragment.this.dismissLoadingOverlay();
							}
						}
				);
				
				break;
			
			case PASS:
				// show the report fragment for more information
				
				try {
					DefineDealershipReportFragment reportFragment = DefineDealershipReportFragment.newInstance(this);
					Fragment parentFragment = this.getParentFragment();
					if(parentFragment != null) {
						reportFragment.show(parentFragment.getChildFragmentManager().beginTransaction()
						                                  .addToBackStack(null),
						                    "define_dealership_report");
					}
				} catch(IllegalStateException e) {
					// do nothing
				}
				
				// rest of work takes place in onActivityResult and doReportCapture
				
				break;
		}
	}
	
	/**
	 * Handles the response (clearly focused on BID or PRICE)
	 * @param object The server response
	 */
	private void handleCaptureResolutionResponse(CaptureResolution resolution, JSONObject object) {
		Activity activity = this.getActivity();
		if(activity == null) return;
		
		String dialogMessage = null;
		boolean isPriceDialog = false;
		
		// If "price" is missing or unreadable, dialogMessage stays null, isPriceDialog stays
		// false, and the no-amount message is used below.
		if( object.has("price") ) {
			String dialogHeading;
			
			// show dialog with this price
			try {
				int price = object.getInt("price");
				
				dialogHeading = resolution.make.name;
				
				// The make name must be non-empty, because its first character picks between the
				// vowel and non-vowel strings.
				if( Localization.englishVowels.contains(dialogHeading.charAt(0)) ) {
					// an alt title for vowels
					dialogMessage = this.getString(R.string.dealership_confirm_price_with_amount_alt,
									                this.selectedMake.name,
									                resolution.model.name,
									                ChopshopUtils.number_format(price));
				} else {
					dialogMessage = this.getString(R.string.dealership_confirm_price_with_amount,
									                this.selectedMake.name,
									                resolution.model.name,
									                ChopshopUtils.number_format(price));
				}
				
				isPriceDialog = true;
				resolution.serverPrice = price;
				
			} catch( JSONException e ) {
				ChopshopUtils.reportException(e);
			}
		}
		
		if( object.has("name") ) {
			try {
				resolution.shortName = object.getString("name");
			} catch( JSONException e ) {
				ChopshopUtils.reportException(e);
			}
		}
		
		/*
		 * if dialogMessage is still null, we can't pull their price
		 */
		if( dialogMessage == null ) {
			String dialogHeading = resolution.make.name;
		    
		    if( Localization.englishVowels.contains(dialogHeading.charAt(0)) ) {
		        // an alt title for vowels
                dialogMessage = this.getString(R.string.dealership_confirm_price_no_amount_alt, this.selectedMake.name, resolution.model.name);
            } else {
		        dialogMessage = this.getString(R.string.dealership_confirm_price_no_amount, this.selectedMake.name, resolution.model.name);
            }
		}
		
		// show dialog
		if( isPriceDialog && resolution.choice == CaptureResolution.Choice.BID ) {
			activity.runOnUiThread(() -> {
				try {
					DealershipBidDialogFragment dialogFragment = DealershipBidDialogFragment.newInstance(resolution, this);
					dialogFragment.show(this.getChildFragmentManager(), "dialog_dealership_bid");
				} catch(IllegalStateException e) {
					// discard, bad moment to show this?
				}
			});
		} else {
			final String message = dialogMessage;
			activity.runOnUiThread(() -> {
				// Not cancelable, so the user must confirm (submit) or cancel (dismiss the
				// overlay), and the overlay never stays up unanswered.
				new MaterialDialog.Builder(activity)
						.title(R.string.dealership_confirm_title)
						.content(message)
						.positiveText(R.string.dealership_confirm_positive)
						.negativeText(R.string.txt_cancel)
						.cancelable(false)
						.onPositive((dialog, which) -> {
							// go ahead and confirm, this allows confirm for both price and bid
							this.submitCaptureResolution(resolution);
						})
						.onNegative((dialog, which) -> {
							// hide the loading overlay, its a cancellation
							DealershipFragment.this.dismissLoadingOverlay();
						})
						.show();
			});
		}
	}
	
	/**
	 * Sends the capture resolution to server
	 * @param resolution The resolution chosen
	 */
	private void submitCaptureResolution(CaptureResolution resolution) {
		// we need an activity for the network call
		Activity activity = this.getActivity();
		if(activity == null) return;
		
		DealershipService.priceCapture(resolution.choice,
		                               this.dealershipID,
		                               resolution.uuid,
		                               resolution.model,
		                               resolution.year,
		                               resolution.specLevel,
		                               resolution.spec,
		                               this.heartView.isSelected(),
		                               activity, new NetworkCurator.Callback() {
			@Override
			public void onSuccess(final JSONObject object) {
				super.onSuccess(object);
				
				// if success var, define capture
				if( object.has("success") ) {
					// load the next capture on the main thread
					activity.runOnUiThread(DealershipFragment.this::checkWithServerDealership);
				} else {
					// hide the loading overlay, its an error
					DealershipFragment.this.dismissLoadingOverlay();
				}
			}
			
			@Override
			public void onFail(int errorCode) {
				super.onFail(errorCode);
				
				// hide the loading overlay, its an error
				DealershipFragment.this.dismissLoadingOverlay();
			}
		});
	}
	
	/**
	 * Called when the server has responded (or not) with the capture image
	 * @param object The JSONObject from server, or null if no capture available
	 */
	private void receivedDealershipResponse(final JSONObject object) {
		// check its visible first
		if( this.isAdded() && this.isVisible() && !this.isRemoving() ) {
			// A response without "uuid" is shown the same as no capture at all.
			if( object == null || !object.has("uuid") ) {
				// we don't have an image, let the user know
				this.loadingSpinner.setVisibility(View.GONE);
				this.loadingResultIcon.setVisibility(View.VISIBLE);
				// Iconify icon markup, which the IconTextView renders as an icon.
				this.loadingResultIcon.setText("{fa-check}");
				this.loadingResultText.setText(this.getText(R.string.dealership_loading_empty));
				this.loadingRetryButton.setVisibility(View.GONE);
			} else {
				this.loadingResultText.setText(this.getText(R.string.dealership_loading_obtained));
				
				// try to load the image on the loading indicator
				this.processDealershipResponse(object);
			}
		}
	}
	
	/**
	 * Processes the {@link JSONObject} response from the server
	 * @param object The response from server
	 */
	private void processDealershipResponse(JSONObject object) {
		Activity activity = this.getActivity();
		if(activity == null) {
			this.setErrorLoadingOverlay();
			return;
		}
		
		try {
			final DealershipService.DealershipCaptureResponse capture = DealershipService.DealershipCaptureResponse.fromResponse(object);
			DealershipService.DealershipCaptureResponseMapped mappings = capture.toCacheable();
			
			// Mappings are cached by make ID. When the user switches back to this make,
			// onDefineMake reuses them instead of calling the server.
			this.cachedMappings = LRUCache.newInstance(3);
			this.cachedMappings.put(capture.makeID, mappings);
			this.uuid = capture.uuid;
			// note must be set before updateUIToMatch, which reads this.note to decide whether to
			// show the note view.
			this.note = capture.note;
			this.isTutorial = capture.isTutorial;
			
			// The controls are filled in before the image request, and the overlay stays up until
			// the image is ready or fails.
			this.updateUIToMatch(capture, mappings);
			
			// Each new capture starts at the top of the page.
			this.scrollView.scrollTo(0, 0);
			
			String imageUrl = NetworkCurator.API_URL + ImageProvider.getServerPathForImage(activity, this.uuid, ImageProvider.MediaScale.MAX, ImageProvider.MediaQuality.MEDIUM, false);
			
			// reset heart
			this.heartView.setSelected(false);
			
			// load the image at its original size
			RequestOptions requestOptions = new RequestOptions()
					.format(DecodeFormat.PREFER_ARGB_8888)
					.dontAnimate()
					.override(Target.SIZE_ORIGINAL)
					.fitCenter();
			
			// load the image
			Glide.with(this)
					.asBitmap()
					.load(imageUrl)
					.apply(requestOptions)
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							activity.runOnUiThread(() -> {
								// The fragment may have left while the image loaded, so its state
								// is checked again on the UI thread.
								if (DealershipFragment.this.isAdded() && DealershipFragment.this.isVisible() && !DealershipFragment.this.isRemoving()) {
									// we cannot show the image
									DealershipFragment.this.setErrorLoadingOverlay();
								}
							});
							
							// Returning false lets Glide carry on with its normal failure handling
							// on the target.
							return false;
						}
						
						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							activity.runOnUiThread(() -> {
								if (DealershipFragment.this.isAdded() && DealershipFragment.this.isVisible() && !DealershipFragment.this.isRemoving()) {
									// we have an image to show
									DealershipFragment.this.dismissLoadingOverlay();
								}
							});
							
							// Returning false lets Glide still set the bitmap into captureImage.
							return false;
						}
					}).into(this.captureImage);
		} catch(JSONException e) {
			// we couldn't process, show error
			ChopshopUtils.reportException(e);
			
			// handle error
			if( this.isAdded() && this.isVisible() && !this.isRemoving() ) {
				this.setErrorLoadingOverlay();
			}
		}
	}
	
	/**
	 * Configures the ui to match the capture provided
	 * @param capture The capture or {@code null} for caching
	 * @param captureMappings The capture data mappings
	 */
	private void updateUIToMatch(DealershipService.DealershipCaptureResponse capture, DealershipService.DealershipCaptureResponseMapped captureMappings) {
		// A capture or make change may arrive after the fragment has left, so nothing is touched
		// then.
		if( !this.isAdded() || this.isRemoving() ) {
			return;
		}
		
		// set defaults
		this.bidButton.setEnabled(!captureMappings.isTutorial);
		
		// obtain the vehicle properties from the server response
		VehicleMake make = VehicleState.getInstance().getMakeByID(captureMappings.makeID);
		VehicleBodyType bodyType;
		String makeTransformedName = make.getTransformedName();
		this.makeButton.configure(make.name, makeTransformedName, "make_small_" + makeTransformedName, false);
		this.makeButton.setActivated(true);
		this.selectedMake = make;
		
		// pick a body type
		if( capture != null ) {
			if( capture.defaultToAllModels ) {
				bodyType = VehicleState.getInstance().getBodyTypeByID(8); // show all model do this
			} else {
				// this is a newly loaded capture because capture is not null
				bodyType = VehicleState.getInstance().getBodyTypeByID(capture.bodyTypeID);
				
				// save the parent body type, its a lot better to use
				if( bodyType.parentBodyTypeId != 0 ) {
					// A child body type is replaced by its parent, so the picker lists the
					// parent's models.
					bodyType = VehicleState.getInstance().getBodyTypeByID(bodyType.parentBodyTypeId);
				}
			}
		} else {
			// With a single body type it is always used. Otherwise the previous selection is kept
			// if this make offers it, falling back to ID 8.
			if( captureMappings.bodyTypes.size() == 1 ) {
				bodyType = captureMappings.bodyTypes.get(0); // only 1, show that
			} else {
				bodyType = null; // allow old selection if possible
				if( this.selectedBodyType != null ) {
					int i = 0;
					for(VehicleBodyType bodyType1 : captureMappings.bodyTypes) {
						if( bodyType1.id == this.selectedBodyType.id ) {
							bodyType = captureMappings.bodyTypes.get(i);
							break;
						}
						
						i++;
					}
				}
				
				if( bodyType == null ) {
					bodyType = VehicleState.getInstance().getBodyTypeByID(8); // show all model do this
				}
			}
		}
		
		this.selectedBodyType = bodyType;
		
		if( bodyType != null ) {
			List<DealershipItem> items = captureMappings.getItemsByBodyTypeID( bodyType.id );
			
			// give the user the chance to pick "Not in this list"
			if( items.get(0).getId() != 0 ) {
				items.add(0, new DealershipVehicleModel());
			}
			
			this.modelPicker.setData(items);
			this.modelPicker.setSelectedItemPosition(0, false); // start at top of list
			
			// The position is read back after being set to 0, so the first item is the one shown.
			this.onItemChanged(true, items.get(this.modelPicker.getSelectedItemPosition()), null);
			
			// also update body type button
			String bodyTypeTransformedName = bodyType.getTransformedName();
			this.bodyTypeButton.configure(bodyType.getNameForDealership(this.getContext()), bodyTypeTransformedName, "body_" + bodyTypeTransformedName, false);
			this.bodyTypeButton.setActivated(true);
		} else {
			// force empty model picker (all not categorised)
			this.modelPicker.setData(Collections.emptyList());
			
			// also update body type button
			this.bodyTypeButton.configure("Body Type", "0", "exclamation_mark", false);
			this.bodyTypeButton.setActivated(false);
			
			this.onItemChanged(true, null, null);
		}
		
		// if this is a real capture (capture is not null)
		if( capture != null ) {
			// obtain new slider scale
			int sliderScale = capture.maxYear - capture.minYear;
			this.ageSteps = new SparseArrayCompat<>();
			
			int i = sliderScale;
			while( i >= 0 ) {
				int year = capture.maxYear - i;
				// substring(2) keeps the last two digits and expects a four-digit year.
				String readout = Integer.toString(year).substring(2);
				// The readout is the year's last two digits, a slash, then those digits as a
				// number plus 50. For example, 2013 gives "13/63", and 2005 gives "05/55" because
				// parseInt drops the leading zero.
				this.ageSteps.put(year, readout + "/" + (Integer.parseInt(readout) + 50));
				
				i--;
			}
			
			this.minYear = capture.minYear;
			this.ageSlider.setMax(sliderScale);
			this.ageSlider.setProgress(sliderScale / 2);
			this.ageLow.setText(this.getString(R.string.dealership_age_low, capture.minYear));
			this.ageHigh.setText(String.format(Locale.UK, "%d", capture.maxYear));

			this.ageRef = capture.maxYear;
			
			if( this.note.length() > 0 ) {
				this.thiefNoteView.setVisibility(View.VISIBLE);
				this.thiefNoteTextView.setText("\"" + this.note + "\"");
				this.thiefNoteView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						boolean remove = false;
						
						if( DealershipFragment.this.isAdded() && !DealershipFragment.this.isRemoving() ) {
							int tvh = DealershipFragment.this.thiefNoteTextView.getHeight();
							// The height is 0 until the note has been laid out. The listener stays
							// registered until a real height is available, then removes itself.
							if( tvh > 0 ) {
								int lineCount = DealershipFragment.this.thiefNoteTextView.getLineCount();
								int lineHeight = DealershipFragment.this.thiefNoteTextView.getLineHeight();
								
								// The note counts as long when its full text is taller than the
								// view. For example, 6 lines at 40px need 240px, which is more
								// than a 200px view.
								DealershipFragment.this.hasLongNote = lineCount * lineHeight > tvh;
								remove = true;
							}
						} else {
							// The fragment is going away, so the listener is dropped without
							// measuring.
							remove = true;
						}
						
						
						if( remove && DealershipFragment.this.thiefNoteView != null ) {
							DealershipFragment.this.thiefNoteView.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						
						// Returning false cancels the current drawing pass.
						return false;
					}
				});
			} else {
				this.thiefNoteView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void dealershipGroupAdapterDidChangeSelection(DealershipVehicleGroup group, DealershipVehicleModel item) {
		// Adapter selection callbacks with a null group or model are ignored.
		if( group != null && item != null ) {
			this.onItemChanged(false, group, item);
		}
	}
	
	/**
	 * Called when the current selected item is changed in the picker or from group adapter selection change
	 * @param item The item to show
	 * @param selectedGroupItem If item === group, then this may be the selected models in this group
	 */
	private void onItemChanged(boolean resetSliders, DealershipItem item, DealershipVehicleModel selectedGroupItem) {
		if( !DealershipFragment.this.isAdded() || DealershipFragment.this.isRemoving() ) {
			return;
		}
		
		// hide spec tooltip
		if( DealershipFragment.this.specTooltip != null ) {
			DealershipFragment.this.specTooltip.close();
			this.specTooltip = null;
		}
		
		if( resetSliders ) {
			// -1 means there is no remembered user choice, so the default age position is used
			// next.
			this.lastAgeProgress = -1;
		}
		
		DealershipVehicleModel model = null;
		DealershipVehicleGroup group = null;
		boolean showGroupSelector = false;
		boolean showSpecSlider = true;
		boolean enableSpecSlider = false;
		boolean enableAgeSlider = true;
		boolean showSpecList = false;
		boolean useCondition = false;
		Integer newSliderPosition = null;
		
		if( item instanceof DealershipVehicleGroup ) {
			group = (DealershipVehicleGroup) item;
			showGroupSelector = true;
			showSpecSlider = false;
			
			// if model is specified, use that
			if( selectedGroupItem != null ) {
				model = selectedGroupItem;
			}
		} else if( item instanceof DealershipVehicleModel ) {
			model = (DealershipVehicleModel) item;
		}
		
		if( model != null && model.model.hasSpec ) {
			enableSpecSlider = true;
		}
		
		// do we show a group selector or no?
		if( showGroupSelector ) {
			// show group selector with correct data
			if( this.groupAdapter.getGroupId() != group.id ) {
				// The adapter is rebuilt only when the group changes. The same group just moves
				// its selection.
				this.groupAdapter.setData(group, -1);
			} else {
				// set the selected item so we don't get an unintended onItemChanged callback
				this.groupAdapter.setSelectedItem(model);
			}
			
			this.groupContainer.setVisibility(View.VISIBLE);
		} else {
			this.groupAdapter.setData(null, -1);
			this.groupContainer.setVisibility(View.GONE);
		}
		
		if( model != null && model.model.id != 0 ) {
			// Old models lock the age slider at position 0 and show the old-model readout.
			if( model.isOld ) {
				showSpecList = model.specList != null;
				newSliderPosition = 0;
				enableAgeSlider = false;
				
				// With at most one trim and a price range, the spec slider is reused as a
				// condition slider. Otherwise it is hidden.
				if( (model.specList == null || model.specList.size() <= 1) && model.considersPriceRange ) {
					useCondition = true;
				} else {
					showSpecSlider = false;
				}
			} else {
				showSpecList = model.specList != null;
				// A model with a trim list gets the trim chooser in place of the spec slider.
				if( showSpecList ) {
					// the trim list replaces the spec slider
					showSpecSlider = false;
				}
				// Uses the user's last age choice if there is one, otherwise the default position
				// 5.
				newSliderPosition = this.lastAgeProgress != -1 ? this.lastAgeProgress : 5;
			}
		} else {
			newSliderPosition = this.lastAgeProgress != -1 ? this.lastAgeProgress : 5;
		}
		
		if( showSpecSlider ) {
			this.specContainer.setVisibility(View.VISIBLE);
			this.specSlider.setVisibility(View.VISIBLE);
			this.specSlider.setEnabled(enableSpecSlider);
			this.specSlider.setAlpha(enableSpecSlider ? 1f : 0.4f);
			if( model != null && model.model.hasSpec ) {
				this.specReadout.setText(String.format(Locale.UK, "%d", this.specSlider.getProgress()));
			} else {
				this.specReadout.setText( this.getText(R.string.dealership_spec_na) );
			}
			
			if( useCondition ) {
				this.specTitleText.setText(this.getString(R.string.dealership_condition_prefix));
				// A condition readout needs less width than a spec readout.
				this.specReadout.setMinEms(1);
				this.dealershipSpecHelpIcon.setVisibility(View.GONE);
			} else {
				this.specTitleText.setText(this.getString(R.string.dealership_spec_prefix));
				this.specReadout.setMinEms(2);
				this.dealershipSpecHelpIcon.setVisibility(View.VISIBLE);
			}
		} else {
			this.specContainer.setVisibility(View.GONE);
			this.specSlider.setVisibility(View.GONE);
		}
		
		if( resetSliders ) {
			// Resetting puts the spec slider at position 5.
			this.specSlider.setProgress(5);
			
			if( model == null || !model.model.hasSpec ) {
				this.specReadout.setText( this.getText(R.string.dealership_spec_na) );
			}
			
			if( newSliderPosition == null ) {
				newSliderPosition = 5;
			}
		}
		
		this.ageSlider.setEnabled(enableAgeSlider);
		this.ageSlider.setAlpha(enableAgeSlider ? 1f : 0.4f);
		
		if( newSliderPosition != null ) {
			this.ageSlider.setProgress(newSliderPosition);
		}
		
		// This must come after the age slider's setProgress above. That call fires the age
		// listener, which rewrites ageReadout with a year, so setting the text any earlier would
		// be overwritten. If the progress does not change, the listener does not fire and the text
		// holds anyway.
		if( model != null && model.isOld ) {
			// change the readout to show new car
			this.ageReadout.setText(R.string.dealership_age_readout_old_model);
		}
		
		if( showSpecList ) {
			this.specListAdapter.setData(model.specList, model.defaultSpecIndex);
			this.trimContainer.setVisibility(View.VISIBLE);
		} else {
			this.specListAdapter.setData(Collections.emptyList(), 0);
			this.trimContainer.setVisibility(View.GONE);
		}
		
		// set the selected item
		this.selectedItem = item;
		this.selectedModel = model;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Unbinding nulls every @BindView field. The null checks in the overlay helpers exist so
		// late network or animation callbacks don't touch views that are gone.
		this.unbinder.unbind();
		
		// hide tooltip immediately
		if( DealershipFragment.this.specTooltip != null ) {
			// closeNow hides the tooltip without animation, since its anchor view is being
			// destroyed.
			DealershipFragment.this.specTooltip.closeNow();
			this.specTooltip = null;
		}
		
		// don't null the vars
	}
	
	/**
	 * Resets the loading overlay to currently loading (visible)
	 */
	private void resetLoadingOverlay() {
		if (this.loadingOverlay != null) {
			this.loadingOverlay.setAlpha(1);
			this.loadingOverlay.setVisibility(View.VISIBLE);
			this.loadingSpinner.setVisibility(View.VISIBLE);
			this.loadingResultIcon.setVisibility(View.GONE);
			this.loadingResultText.setText(this.getText(R.string.dealership_loading_check));
			this.loadingRetryButton.setVisibility(View.GONE);
			// Re-enables the retry button that onLoadingFailedButtonClick disabled.
			this.loadingRetryButton.setEnabled(true);
		}
	}
	
	/**
	 * Sets the loading overlay to error (visible, non animate)
	 */
	private void setErrorLoadingOverlay() {
		if( this.loadingOverlay != null ) {
			this.loadingSpinner.setVisibility(View.GONE);
			this.loadingResultIcon.setVisibility(View.VISIBLE);
			this.loadingResultIcon.setText("{fa-exclamation-triangle}");
			this.loadingResultText.setText(this.getText(R.string.dealership_loading_error));
			this.loadingRetryButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the loading overlay to extra loading (used during price confirmations)
	 */
	private void setLoadExtraLoadingOverlay() {
		if( this.loadingOverlay != null ) {
			this.loadingOverlay.setAlpha(1);
			this.loadingOverlay.setVisibility(View.VISIBLE);
			this.loadingSpinner.setVisibility(View.VISIBLE);
			this.loadingResultIcon.setVisibility(View.GONE);
			this.loadingResultText.setText(this.getText(R.string.dealership_loading_obtained));
			this.loadingRetryButton.setVisibility(View.GONE);
			this.loadingRetryButton.setEnabled(true);
		}
	}

	/**
	 * Hides the loading overlay with an animation.
	 */
	private void dismissLoadingOverlay() {
		if( this.loadingOverlay != null ) {
			// post() runs the fade on the view's UI thread. Because of that, network callbacks can
			// call this method directly without runOnUiThread.
			this.loadingOverlay.post(() -> {
				// Checked again because unbind() in onDestroyView nulls the bound views, and that
				// can happen before the posted runnable runs.
				if( this.loadingOverlay != null ) {
					ObjectAnimator fade = ObjectAnimator.ofFloat(this.loadingOverlay, View.ALPHA, 1f, 0f);
					fade.setDuration(300);
					fade.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							
							if( DealershipFragment.this.loadingOverlay != null ) {
								DealershipFragment.this.loadingOverlay.setVisibility(View.GONE);
							}
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							super.onAnimationCancel(animation);
							
							if( DealershipFragment.this.loadingOverlay != null ) {
								DealershipFragment.this.loadingOverlay.setVisibility(View.GONE);
							}
						}
					});
					fade.start();
				}
			});
		}
	}

	@Override
	public void onDefineBodyType(int bodyTypeID) {
		// Choosing the body type that is already selected does nothing.
		if( this.selectedBodyType == null || bodyTypeID != this.selectedBodyType.id ) {
			VehicleBodyType bodyType = VehicleState.getInstance().getBodyTypeByID(bodyTypeID);
			
			String bodyTypeTransformedName = bodyType.getTransformedName();
			this.bodyTypeButton.configure(bodyType.getNameForDealership(this.getContext()), bodyTypeTransformedName, "body_" + bodyTypeTransformedName, false);
			this.bodyTypeButton.setActivated(true);
			this.selectedBodyType = bodyType;
			
			List<DealershipItem> items = this.cachedMappings.get(this.selectedMake.id).getItemsByBodyTypeID(bodyType.id);
			
			DealershipItem item = items.get(0);
			List<DealershipItem> newList;
			// A single-item list is shown as it is, without the placeholder row.
			if(items.size() > 1) {
				// give the user the chance to pick "Not in this list"
				newList = new ArrayList<>(items);
				if( item.getId() != 0 ) {
					newList.add(0, new DealershipVehicleModel());
				}
				item = newList.get(0);
			} else {
				newList = items;
			}
			
			this.modelPicker.setData(newList);
			this.modelPicker.setSelectedItemPosition(0, false); // start at top
			
			this.onItemChanged(true, item, null);
		}
	}

	@Override
	public void onDefineMake(final int makeID) {
		// selectedMake must already be set by a loaded capture.
		if( makeID != this.selectedMake.id ) {
			VehicleMake make = VehicleState.getInstance().getMakeByID(makeID);
			
			if( this.cachedMappings.containsKey(make.id) ) {
				this.updateUIToMatch(null, this.cachedMappings.get(make.id));
			} else {
				Activity activity = this.getActivity();
				if(activity == null) return;
				
				this.setLoadExtraLoadingOverlay();
				
				// we need to refresh the metadata
				DealershipService.getMetadataForCapture(this.dealershipID, this.uuid, make.id, activity, new NetworkCurator.Callback() {
					@Override
					public void onSuccess(final JSONObject object) {
						super.onSuccess(object);
						
						// parse response
						try {
							DealershipService.DealershipCaptureResponse response = DealershipService.DealershipCaptureResponse.fromResponse(object);
							final DealershipService.DealershipCaptureResponseMapped mappings = response.toCacheable();
							
							DealershipFragment.this.cachedMappings.put(response.makeID, mappings);
							
							// update the ui on main thread
							activity.runOnUiThread(() -> DealershipFragment.this.updateUIToMatch(null, mappings));
						} catch(JSONException e) {
							ChopshopUtils.reportException(e);
						} finally {
							// Runs on success and on parse failure alike, so the overlay never
							// stays up after this request.
							DealershipFragment.this.dismissLoadingOverlay();
						}
					}
					
					@Override
					public void onFail(int errorCode) {
						super.onFail(errorCode);
						
						// dismiss overlay
						DealershipFragment.this.dismissLoadingOverlay();
					}
				});
			}
		}
	}
	
	@Override
	public void onDefineCancelled() {
		// we don't care about this action, nor do we respond to it
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the report dialog's result is handled here. It continues the PASS flow started in
		// resolveCapture.
		if( requestCode == DEFINE_REPORT_REQUEST && resultCode == Activity.RESULT_OK && data != null ) {
			// report the capture
			final int reasonID = data.getIntExtra("reasonID", 0);
			
			// A missing extra defaults to 0, and then nothing is reported.
			if( reasonID > 0 ) {
				final Activity activity = this.getActivity();
				if(activity == null) return;
				
				DealershipReportReason reason = DealershipState.getInstance().getReportReason(reasonID);
				// Reasons with a question prompt for comments first. Others report straight away
				// with empty comments.
				if( reason != null && reason.question != null && reason.question.length() != 0 ) {
					new MaterialDialog.Builder(activity)
							.title(R.string.dealership_report_prompt_title)
							.content(reason.question)
							.positiveText(R.string.dealership_report_prompt_button)
							.inputRange(0, 255)
							.cancelable(false)
							.inputType(InputType.TYPE_CLASS_TEXT)
							.alwaysCallInputCallback()
							.input(activity.getText(R.string.dealership_report_prompt_hint), "", (dialog, input) -> { })
							.onAny((dialog, which) -> {
								// get the comments input
								EditText editText = dialog.getInputEditText();
								String comments;
								
								if( editText != null ) {
									// The dialog can't be cancelled and has one button, so onAny
									// always sends the report.
									comments = editText.getText().toString();
								} else {
									comments = "";
								}
								
								// report the capture
								DealershipFragment.this.doReportCapture(activity, DealershipFragment.this.dealershipID, DealershipFragment.this.uuid, reasonID, comments);
							})
							.show();
				} else {
					this.doReportCapture(activity, this.dealershipID, this.uuid, reasonID, "");
				}
			}
		}
	}
	
	/**
	 * Error reports the given capture to the server for further inspection
	 * @param activity The Activity context for network calls
	 * @param dealershipID The currently presented dealershipID
	 * @param uuid The uuid of the capture that is reported
	 * @param reasonID The reasonID for reporting
	 * @param comments The comments for why then provided, or {@code ""} if none
	 */
	private void doReportCapture(final Activity activity, int dealershipID, UUID uuid, int reasonID, String comments) {
		this.setLoadExtraLoadingOverlay();
		
		// The heart state is sent with the report, as it is with a price submission.
		DealershipService.reportCapture(dealershipID, uuid, reasonID, comments, this.heartView.isSelected(), activity, new NetworkCurator.Callback() {
			@Override
			public void onSuccess(final JSONObject object) {
				super.onSuccess(object);
				
				activity.runOnUiThread(() -> {
					// if success var, define capture
					if (object.has("success")) {
						// load the next capture
						DealershipFragment.this.checkWithServerDealership();
					} else {
						// hide the loading overlay, its an error
						DealershipFragment.this.dismissLoadingOverlay();
					}
				});
			}
			
			@Override
			public void onFail(int errorCode) {
				super.onFail(errorCode);
				
				// hide the loading overlay, its an error
				DealershipFragment.this.dismissLoadingOverlay();
			}
		});
	}
	
	@Override
	public void bidDialogDidReject(CaptureResolution resolution) {
		// hide loading view, bid was cancelled by user
		this.dismissLoadingOverlay();
	}
	
	@Override
	public void bidDialogDidConfirm(CaptureResolution resolution) {
		// submit the bid to server
		this.submitCaptureResolution(resolution);
	}
	
	/**
	 * Toggles the heart, animating it when it becomes selected
	 */
	@OnClick(R.id.heartView)
	protected void onHeartViewClicked() {
		// Tapping toggles the heart. The animation and haptic feedback only play when it becomes
		// selected.
		if( !this.heartView.isSelected() ) {
			this.heartView.likeAnimation();
			this.heartView.setSelected(true);
			this.heartView.performHapticFeedback(3);
		} else {
			this.heartView.setSelected(false);
		}
	}
	
	/**
	 * The class that defines a capture resolution when the user selects an option
	 */
	public static class CaptureResolution {
		
		/**
		 * The possible choices
		 */
		public enum Choice {PASS, PRICE, BID}
		
		/**
		 * The choice that the user made
		 */
		Choice choice;
		
		/**
		 * The year of the found vehicle
		 */
		int year;
		
		/**
		 * The chosen (or not chosen) trim spec ID
		 */
		int spec;
		
		/**
		 * The model that was found
		 */
		VehicleModel model;
		
		/**
		 * The make that was found
		 */
		VehicleMake make;
		
		/**
		 * The spec level chosen by the user
		 */
		int specLevel;
		
		/**
		 * The UUID of the image priced
		 */
		UUID uuid;
		
		/**
		 * The server's price based on the actual image information (not user supplied).
		 */
		int serverPrice;
		
		/**
		 * The short name the server provided to describe the capture, if any
		 */
		String shortName;
		
		/**
		 * Only the choice is set here. resolveCapture fills the rest before any network call.
		 */
		CaptureResolution(Choice choice) {
			this.choice = choice;
		}
		
	}

}
