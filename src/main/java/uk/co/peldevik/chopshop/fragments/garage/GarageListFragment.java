package uk.co.peldevik.chopshop.fragments.garage;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.iconify.widget.IconTextView;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.activities.InspectCaptureActivity;
import uk.co.peldevik.chopshop.activities.InspectStaffPickActivity;
import uk.co.peldevik.chopshop.activities.parents.BaseActivity;
import uk.co.peldevik.chopshop.fragments.CameraFragment;
import uk.co.peldevik.chopshop.fragments.HomeFragment;
import uk.co.peldevik.chopshop.fragments.profiles.ProfileFragment;
import uk.co.peldevik.chopshop.fragments.store.StoreSplashDialogFragment;
import uk.co.peldevik.chopshop.fragments.timeline.TimelineDialogFragment;
import uk.co.peldevik.chopshop.managers.images.ImageProvider;
import uk.co.peldevik.chopshop.managers.uploads.UploadQueue;
import uk.co.peldevik.chopshop.managers.uploads.UploadQueueItem;
import uk.co.peldevik.chopshop.models.ActionState;
import uk.co.peldevik.chopshop.models.AppMessage;
import uk.co.peldevik.chopshop.models.DailyTask;
import uk.co.peldevik.chopshop.models.Garage;
import uk.co.peldevik.chopshop.models.GarageItem;
import uk.co.peldevik.chopshop.models.PreloadState;
import uk.co.peldevik.chopshop.models.ServerPlayer;
import uk.co.peldevik.chopshop.network.GarageService;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.TutorialService;
import uk.co.peldevik.chopshop.state.DailyTaskState;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.GarageState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.StaffPicksState;
import uk.co.peldevik.chopshop.state.TimelineState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.views.adapters.GarageAdapter;
import uk.co.peldevik.chopshop.views.adapters.GaragePreviewItemAdapter;
import uk.co.peldevik.chopshop.views.adapters.StaffPicksAdapter;
import uk.co.peldevik.chopshop.views.contracts.GarageThumbnailContract;
import uk.co.peldevik.chopshop.views.elements.GarageItemRecyclerView;
import uk.co.peldevik.chopshop.views.elements.GarageThumbnail;
import uk.co.peldevik.chopshop.views.elements.HeaderView;
import uk.co.peldevik.chopshop.views.elements.StatBar;
import uk.co.peldevik.chopshop.views.elements.UploadQueueView;
import uk.co.peldevik.chopshop.views.events.GaragePreviewListener;

public class GarageListFragment extends Fragment
	implements
	UploadQueue.UploadQueueListener,
	GaragePreviewListener,
	UploadQueueView.UploadQueueViewListener,
	GarageState.GarageListHolder,
	PlayerState.PlayerStateHolder,
	GameConfigurationState.AppMessageHolder,
	StaffPicksState.StaffPicksHolder,
	TimelineState.PreviewHolder,
	DailyTaskState.DailyTasksHolder,
	BaseActivity.ServerPlayerChangeListener,
	TutorialState.Holder {

	// Constants
	public static final String TAG = "CS:GarageListFragment";
	private static final int minItemPressedInterval = 1000;

	// UI VARIABLES
	Unbinder unbinder;

	@BindView( R.id.garageHeaderView )    HeaderView headerView;
	@BindView( R.id.garageStatbar )       StatBar statBar;
	@BindView( R.id.garageUploadQueue )   UploadQueueView uploadQueueView;
	@BindView( R.id.garagePreviewList )   RecyclerView garagePreviewList;
	@BindView( R.id.appMessage )          ViewGroup appMessageView;

	// Adapters
	StaffPicksAdapter staffPicksAdapter;

	// State
	private long lastGarageItemPressed = 0;
	/**
	 * Number of times the fragment must still come into view before the upload queue is dismissed.
	 * 0 means no dismissal is pending. It is counted down only when the fragment changes from not
	 * visible to visible.
	 */
	private int hideUploadQueueOnShowCount = 0;
	/**
	 * Starts true, so the first setUserVisibleHint(true) is not treated as the fragment coming
	 * into view.
	 */
	private boolean thisConsideredVisible = true;

	// ------------------------------------------------------------------------
	//
	// LIFECYCLE
	//
	// ------------------------------------------------------------------------

	@Override
	public void onCreate( @Nullable Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		@Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState) {

		View root = inflater.inflate( R.layout.fragment_center_garagelist, container, false);
		unbinder = ButterKnife.bind( this, root);
		return root;
	}

	@Override
	public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated( view, savedInstanceState);

		final GameActivity activity = (GameActivity) getActivity();

		// REGISTER AS STATE HOLDER
		GarageState.getInstance().registerHolder( this);
		PlayerState.getInstance().registerHolder( this);
		GameConfigurationState.getInstance().registerHolder( this);
		StaffPicksState.getInstance().registerHolder( this);
		DailyTaskState.getInstance().registerHolder( this);
		TimelineState.getInstance().registerHolder( this);
		TutorialState.getInstance().registerHolder( this);

		// CREATE COMPONENT ADAPTERS
		this.staffPicksAdapter = new StaffPicksAdapter( this);

		// SET UP WIDGETS
		headerView.setRightButtonListener( mRightButtonClickListener);
		headerView.setLeftButtonListener( mLeftButtonClickListener);
		garagePreviewList.setLayoutManager( new LinearLayoutManager( getContext(), RecyclerView.VERTICAL, false));
		// With no item animator, notifyItemChanged rebinds rows in place without a change
		// animation.
		garagePreviewList.setItemAnimator( null);

		// IF RECREATING THEN WAIT FOR STATE BEFORE CREATING ADAPTERS
		if( savedInstanceState != null) {

			// When state is initialised, notify children
			StateCoordinator.awaitState( () -> onChildrenInvalidated());
		}

		// LINK WITH UPLOAD QUEUE
		if( activity != null) {

			// Observe changes to the active player
			activity.setServerPlayerListener( GarageListFragment.class.getName(), this);

			// Observe the upload queue
			activity.onGarageListReady( () -> {
				// The activity's upload queue may not exist yet. onStart makes the same link each
				// time the fragment starts.
				if( activity.uploadQueue != null) {
					syncUploadQueue( activity.uploadQueue);
					activity.uploadQueue.setGarageFragmentListener( this);
				}
			});
		}
		uploadQueueView.registerListener( this);
	}

	@Override
	public void onDestroyView() {
		// After the unbind below, the bound view fields are null. Posted callbacks check for that
		// before touching the views.
		super.onDestroyView();

		// UNBIND VIEWS
		unbinder.unbind();

		// REMOVE MIDDLEWARES
		Context context = getContext();
		if( context != null) {
			NetworkCurator
				.getNetworkCurator( context.getApplicationContext())
				.removeResponseMiddleware( "garageListFragment");
		}

		// UNREGISTER FROM STATE HOLDER
		GarageState.getInstance().unregisterHolder( this);
		PlayerState.getInstance().unregisterHolder( this);
		GameConfigurationState.getInstance().unregisterHolder( this);
		StaffPicksState.getInstance().unregisterHolder( this);
		DailyTaskState.getInstance().unregisterHolder( this);
		TimelineState.getInstance().unregisterHolder( this);
		TutorialState.getInstance().unregisterHolder( this);

		// STOP OBSERVING THE ACTIVE PLAYER
		GameActivity activity = (GameActivity) getActivity();
		if( activity != null) {
			// This uses the same key as setServerPlayerListener in onViewCreated.
			activity.removeServerPlayerListener( GarageListFragment.class.getName());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Pick up any existing upload queue
		final GameActivity activity = (GameActivity) getActivity();
		if( activity != null) {
			if( activity.uploadQueue != null) {
				syncUploadQueue( activity.uploadQueue);
				activity.uploadQueue.setGarageFragmentListener( this);
			}
		}
	}

	/**
	 * The result of syncWithQueue is read as follows. 0 hides the view now and -1 shows it. Any
	 * other value is stored as a pending-dismissal count, which setUserVisibleHint counts down.
	 */
	private void syncUploadQueue( UploadQueue uploadQueue) {

		// Ensure the view contains the correct items
		int visibility = uploadQueueView.syncWithQueue( uploadQueue);

		// Set the visibility of the view
		switch( visibility) {

			case 0:

				// Hide the upload queue
				uploadQueueView.setVisibility( View.GONE);
				break;

			case -1:

				// Show the upload queue
				uploadQueueView.setVisibility( View.VISIBLE);
				break;

			default:

				// Dismiss the upload queue once the fragment has come into view this many times
				hideUploadQueueOnShowCount = visibility;
				break;
		}
	}

	@Override
	public void onStop() {

		// Unhook from upload queue updates
		GameActivity gameActivity = (GameActivity) getActivity();
		if( gameActivity != null) {
			if( gameActivity.uploadQueue != null) {
				// The fragment stays detached while stopped, and onStart attaches it again.
				gameActivity.uploadQueue.setGarageFragmentListener( null);
			}
		}

		super.onStop();
	}

	@Override
	public void onQueueEmpty( int visibility) {

		// Schedule the upload queue to be dismissed when the fragment comes into view
		if( thisConsideredVisible) {
			// Already visible: the next time the user leaves and returns, the count reaches 0 and
			// the queue is dismissed.
			hideUploadQueueOnShowCount = 1;
		} else {
			// Not visible: the next return only brings the count down to 1, so the queue stays for
			// that viewing and is dismissed on the one after.
			hideUploadQueueOnShowCount = 2;
		}
	}

	@Override
	public void onQueueItemUpdated( UploadQueueItem item) {

		final Activity activity = getActivity();

		if( activity != null) {
			// Queue callbacks can arrive off the main thread, so view work is posted to it and
			// skipped once the views are unbound.
			activity.runOnUiThread( () -> {
				if( uploadQueueView != null) {
					uploadQueueView.updateGarageItem( item.asGarageItem());
				}
			});
		}
	}

	@Override
	public void onQueueItemAdded( UploadQueueItem item) {

		final Activity activity = getActivity();

		if( activity != null) {
			activity.runOnUiThread( () -> {
				if( uploadQueueView != null) {

					// Cancel any pending dismissal of the upload queue
					hideUploadQueueOnShowCount = 0;

					// Cancel any running animation (i.e. collapsing animation)
					Animation animation = uploadQueueView.getAnimation();
					if( animation != null) {
						// The listener is cleared before cancelling because cancel still delivers
						// onAnimationEnd. That would hide the view and remove every item,
						// including the one added below.
						animation.setAnimationListener( null);
						animation.cancel();
					}

					// Add the new item to the view
					uploadQueueView.addGarageItem( item.asGarageItem());

					// If the upload queue isn't visible then make it visible
					if( uploadQueueView.getVisibility() != View.VISIBLE) {
						uploadQueueView.setVisibility( View.VISIBLE);
					}

					// Reset the margin of the view to zero
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) uploadQueueView.getLayoutParams();
					// A cancelled collapse leaves a negative top margin, and zero brings the whole
					// queue back into view.
					params.topMargin = 0;
					uploadQueueView.setLayoutParams( params);
				}
			});
		}
	}

	@Override
	public void onQueueItemRemoved( @NonNull UUID itemUuid, boolean shouldCollapse) {

		final Activity activity = getActivity();

		if( activity != null) {
			activity.runOnUiThread( () -> {
				if( uploadQueueView == null) {
					return;
				}
				if( shouldCollapse) {

					// Collapse the entire queue
					dismissUploadQueue( true);

				} else {

					// Remove the queued item
					uploadQueueView.removeItemByUuid( itemUuid);
				}
			});
		}
	}

	/**
	 * Hides the upload queue and clears its items, either animated or at once, then flushes
	 * finished items from the activity's queue. The flush runs straight away, not when the
	 * animation ends.
	 */
	private void dismissUploadQueue( boolean animated) {

		if( animated) {

			// Collapse the list of upload items
			final int topMargin = -uploadQueueView.getHeight();

			Animation animation = new Animation() {
				@Override
				protected void applyTransformation( float interpolatedTime, Transformation t) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) uploadQueueView.getLayoutParams();
					// The margin slides from 0 to minus the view's height, which was read once
					// when the animation was built. This pulls the view up out of sight: for a 120
					// px tall view at interpolatedTime 0.5 the margin is -60.
					params.topMargin = (int) ((float) topMargin * interpolatedTime);
					uploadQueueView.setLayoutParams( params);
				}
			};
			animation.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationStart( Animation animation) { }

				@Override
				public void onAnimationEnd( Animation animation) {
					if( uploadQueueView != null) {
						uploadQueueView.clearAnimation();
						uploadQueueView.setVisibility( View.GONE);
						uploadQueueView.removeAllGarageItems();

						// Reset the margin for the next time the view is shown
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) uploadQueueView.getLayoutParams();
						params.topMargin = 0;
						uploadQueueView.setLayoutParams( params);
					}
				}

				@Override
				public void onAnimationRepeat( Animation animation) { }
			});
			animation.setDuration( 300);
			uploadQueueView.startAnimation( animation);
		} else {
			// Unlike the animated path, this leaves the top margin as it is.
			uploadQueueView.setVisibility( View.GONE);
			uploadQueueView.removeAllGarageItems();
		}

		// Flush the finished items from the upload queue
		GameActivity activity = (GameActivity) getActivity();
		if( activity != null) {
			activity.uploadQueue.flushDone();
		}
	}

	@Override
	public void onDailyTaskPressed( int garageId, DailyTask task) {

		// Show the daily task dialog
		DailyTaskDialogFragment fragment = DailyTaskDialogFragment.newInstance( task.id);
		FragmentManager fragmentManager = getFragmentManager();

		if( fragmentManager != null) {
			try {
				fragment.show(
					fragmentManager
						.beginTransaction()
						.addToBackStack( "dialog_daily_task"),
					"dialog_daily_task"
				);
			} catch( IllegalStateException ignored) {
				// Ignore when the fragment manager cannot commit the transaction
			}
		}
	}

	/**
	 * Opens the inspect screen for a thumbnail, with the result arriving in onActivityResult under
	 * INSPECT_CAPTURE_REQUEST. A press is dropped when it is debounced, when the thumbnail has no model,
	 * when the stored item is busy or already preloading, when its garage is expired, or when
	 * there is no activity. Unclaimed rewards open their daily task instead.
	 */
	@Override
	public void onGarageItemPressed( int garageId, GarageThumbnailContract contract) {

		// Debounce rapid presses
		long now = System.currentTimeMillis();
		long interval = now - lastGarageItemPressed;
		// The timestamp is stored before the check, so a rejected press also restarts the window.
		// After an accepted press, taps every 600 ms are all dropped until there is a gap of at
		// least 1000 ms. The very first press always passes because the field starts at 0.
		lastGarageItemPressed = now;
		if( interval < minItemPressedInterval) {
			return;
		}

		// IGNORE THUMBNAILS WITHOUT A MODEL
		GarageItem garageItem = contract.getModel();
		if( garageItem == null) {
			return;
		}

		// IGNORE IF THE ITEM IS BUSY OR ALREADY PRELOADING
		final UUID uuid = garageItem.getUuid();
		final GarageItem item = GarageState.getInstance().getItem( uuid);

		// These checks use the item held in GarageState, looked up by the model's UUID. If no item
		// is held, both checks pass.
		if( item != null && item.getActionState() != ActionState.IDLE) {
			return;
		}

		if( item != null && item.getPreloadState() == PreloadState.PRELOADING) {
			return;
		}

		// IF THE GARAGE IS EXPIRED THEN DON'T OPEN THE ITEM
		if( garageId != 0) {
			// Only a non-zero garageId is looked up. 0 is the id that returnToViewFromInspect
			// treats as the upload queue.
			Garage garage = GarageState.getInstance().getGarage( garageId);
			if( garage != null && garage.isExpired()) {
				return;
			}
		}

		GameActivity activity = (GameActivity) getActivity();
		if( activity == null) {
			return;
		}

		// If the item is an unclaimed reward, go to the task page instead
		if( item != null && item.isUnclaimedReward()) {
			// If no task matches the reward id, the press falls through and the item opens
			// normally.
			DailyTask task = DailyTaskState.getInstance().getTaskById( item.getRewardTaskId());

			if( task != null) {
				onDailyTaskPressed( garageId, task);
				return;
			}
		}

		// Get info from the activity
		final ServerPlayer activePlayer = activity.getActivePlayer();

		// Cache whether the item has a server backing
		final boolean hasServerBacking = garageItem.hasServerBacking();

		// Prepare the options for any activity transition
		Bundle options = null;

		// Shared-element transitions need API 21. Below that, options stays null and the activity
		// starts without a transition.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// Pass the garage item as a shared element
			Pair<View, String> thumbnailTransition = new Pair<>(
				contract.getThumbnailView(),
				"captureImage"
			);

			// Prepare an ActivityOptions bundle recording the transition
			options = ActivityOptions
				.makeSceneTransitionAnimation( getActivity(), thumbnailTransition)
				.toBundle();
		}

		// Create the intent for the inspect activity
		Intent intent = InspectCaptureActivity.getInspectIntent( activity, garageItem);
		final Bundle optionsBundle = options;

		// Run on a background thread because the image lookup is blocking
		new Thread( () -> {

			// Items without server backing, or not held in GarageState, open at once with no image
			// preload.
			if( !hasServerBacking || item == null) {
				GarageState.getInstance().setPreloadingCancelled();
				activity.runOnUiThread( () -> {
					contract.fadeOutSupportViews( () -> {
						startActivityForResult( intent, Chopshop.INSPECT_CAPTURE_REQUEST, optionsBundle);
					});
				});

				activity.getCameraFragment().setCameraState(
					CameraFragment.CameraState.OFF,
					"InspectCapture"
				);

				return;
			}

			// If the image is already available, then open the viewer activity
			if( ImageProvider.getImage(
				activity,
				activePlayer.cid,
				uuid,
				ImageProvider.MediaScale.ORIGINAL,
				false
			) != null) {
				GarageState.getInstance().setPreloadingCancelled();
				activity.runOnUiThread( () -> {
					contract.fadeOutSupportViews( () -> {
						startActivityForResult( intent, Chopshop.INSPECT_CAPTURE_REQUEST, optionsBundle);
					});
				});

				activity.getCameraFragment().setCameraState(
					CameraFragment.CameraState.OFF,
					"InspectCapture"
				);

			} else {

				// First set the state of the item
				GarageState.getInstance().setIsPreloading( item, true);

				// The item is marked PRELOADING before the spinner shows, so further presses are
				// rejected by the check above until the load finishes.
				activity.runOnUiThread(() -> {

					// Display a spinner view on the thumbnail
					contract.showSpinner();

					// Load the image, then open the viewer activity
					ImageProvider.getImageAsync(
						activity,
						activePlayer.cid,
						uuid,
						ImageProvider.MediaScale.ORIGINAL,
						true,
						image -> activity.runOnUiThread(() -> {

							// Check we still exist
							if( garagePreviewList != null) {

								// Fetch the view from the parent
								View thumbnail = garagePreviewList.findViewWithTag( item.getUuid());
								// The thumbnail is found again by its UUID tag rather than through
								// contract, so the view bound to the item at this moment is used.
								// If it has scrolled away or the list is gone, nothing opens.
								if( thumbnail != null) {

									// Fetch the view-holder for this thumbnail view
									RecyclerView parent = (RecyclerView) thumbnail.getParent();
									if( parent != null) {

										GaragePreviewItemAdapter.CaptureViewHolder viewHolder = (GaragePreviewItemAdapter.CaptureViewHolder) parent.findContainingViewHolder( thumbnail);
										if( viewHolder != null) {

											// Start the activity, if the preloading was not cancelled while the async request was running
											if( item.getPreloadState() == PreloadState.PRELOADING && getUserVisibleHint()) {

												// Whether or not the activity opens here, the
												// preload state is reset after this block.
												viewHolder.fadeOutSupportViews( () -> {
													startActivityForResult( intent, Chopshop.INSPECT_CAPTURE_REQUEST, optionsBundle);
												});
											} else {

												// Cancel the spinner animation
												viewHolder.hideSpinner();
											}
										}
									}
								}
							}

							// Reset preloading state
							GarageState.getInstance().setIsPreloading( item, false);
						})
					);
				});

				activity.getCameraFragment().setCameraState(
					CameraFragment.CameraState.OFF,
					"InspectCapture"
				);
			}
		}).start();
	}

	@Override
	public void onGaragePressed( int garageId) {

		// LAUNCH ANIMATION TO OPEN GARAGE
		HomeFragment fragment = (HomeFragment) getParentFragment();

		if( fragment != null) {
			fragment.transitionToGarage( garageId);
		}
	}

	/**
	 * Renames optimistically. The local name changes at once and reverts if the request fails or
	 * the response lacks "success". Names must be 3 to 20 characters, and an unchanged name sends
	 * no request.
	 */
	@Override
	public void onGarageRenamePressed( int garageId) {
		Garage garage = GarageState.getInstance().getGarage( garageId);

		if( garage.isExpired()) {
			return;
		}

		final CharSequence namePre = garage.getName();
		Context context = getContext();
		if( context == null) {
			return;
		}

		new MaterialDialog.Builder( context)
			.title( R.string.garage_rename_title)
			.content( R.string.garage_rename_text)
			.positiveText( R.string.garage_rename_positive)
			.negativeText( R.string.garage_rename_negative)
			.inputRange( 3, 20)
			.inputType( InputType.TYPE_CLASS_TEXT)
			.input( getContext().getText( R.string.garage_rename_hint), namePre, new MaterialDialog.InputCallback() {
				@Override
				public void onInput( MaterialDialog dialog, CharSequence input) {

					if( !input.toString().equals( namePre.toString())) {

						garage.setName( input.toString());
						garage.invalidate();

						GarageService.rename( garage.getId(), input.toString(), getContext(), new NetworkCurator.Callback() {
							@Override
							public void onDone( boolean success, int statusCode, JSONObject response) {
								super.onDone( success, statusCode, response);

								if( !success || !response.has( "success")) {
									garage.setName( namePre.toString());
									garage.invalidate();
								}
							}
						});
					}
				}
			})
			.show();
	}

	/**
	 * Asks the server to make this garage the default. Nothing changes locally until a successful
	 * response carries both "success" and "default_garage_id".
	 */
	@Override
	public void onSetGarageDefaultPressed( int garageId) {

		// Find the garage
		Garage garage = GarageState.getInstance().getGarage( garageId);

		// Make sure that the garage is not expired
		if( garage.isExpired()) {
			return;
		}

		// Attempt to change the default garage
		Context context = getContext();
		if( context == null) {
			return;
		}
		// A garage that is already the default sends no request.
		if( !garage.isDefault()) {
			GarageService.setDefault( garage.getId(), context, new NetworkCurator.Callback() {
				@Override
				public void onDone( boolean success, int statusCode, JSONObject response) {
					super.onDone( success, statusCode, response);

					if( success) {
						if( response.has( "success") && response.has( "default_garage_id")) {
							try {
								int garageId = response.getInt( "default_garage_id");
								GarageState.getInstance().receiveNewDefaultGarageId( garageId);

							} catch( JSONException e) {
								ChopshopUtils.reportException( e);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * INSPECT_CAPTURE_REQUEST comes from the inspect activity started in onGarageItemPressed, and INSPECT_PICK_REQUEST from
	 * the staff pick activity. Only the first result extra present, in the order below, is
	 * handled.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult( requestCode, resultCode, resultIntent);

		if( requestCode == Chopshop.INSPECT_CAPTURE_REQUEST) {
			if( resultCode == Activity.RESULT_OK) {
				// This is -1 when the extra is missing, and returnToViewFromInspect does nothing
				// for a negative id.
				int intentGarageId = resultIntent.getIntExtra( "garageID", -1);

				if( resultIntent.hasExtra( "movePricedItem")) {
					inspectDidMovePricedItem( (UUID) resultIntent.getSerializableExtra( "movePricedItem"), intentGarageId);

				} else if( resultIntent.hasExtra( "sellPricedItem")) {
					inspectDidSellPricedItem( (UUID) resultIntent.getSerializableExtra( "sellPricedItem"), intentGarageId);

				} else if( resultIntent.hasExtra( "dismissQueueItem")) {
					inspectDidRemoveQueueItem( (UUID) resultIntent.getSerializableExtra( "dismissQueueItem"));

				} else if( resultIntent.hasExtra( "removeQueueItem")) {
					inspectDidRemoveQueueItem( (UUID) resultIntent.getSerializableExtra( "removeQueueItem"));

				} else if( resultIntent.hasExtra( "removeUnpricedItem")) {
					inspectDidRemoveUnpricedItem( (UUID) resultIntent.getSerializableExtra( "removeUnpricedItem"), intentGarageId);

				} else if( resultIntent.hasExtra( "dismissHiddenItem")) {
					inspectDidDismissHiddenItem( (UUID) resultIntent.getSerializableExtra( "dismissHiddenItem"), intentGarageId);

				} else if( resultIntent.hasExtra( "noActionItem")) {
					inspectDidNothingWithItem( (UUID) resultIntent.getSerializableExtra( "noActionItem"), intentGarageId);

				}
			}

		} else if( requestCode == Chopshop.INSPECT_PICK_REQUEST) {
			if( resultCode == Activity.RESULT_OK) {
				// This is 0 when the extra is missing, meaning there is no profile to show.
				int cid = resultIntent.getIntExtra( "viewProfileCid", 0);

				if( cid != 0) {

					// Slide in the profile
					GameActivity activity = (GameActivity) getActivity();
					if( activity != null) {
						ProfileFragment fragment = ProfileFragment.newInstance( cid);
						activity.getHomeFragment().slideUp( fragment);
					}
				}
			}
		}
	}

	private void inspectDidRemoveQueueItem( UUID itemUuid) {
		if( itemUuid == null) {
			return;
		}

		GameActivity activity = (GameActivity) getActivity();
		if( activity != null) {
			// onStop detaches this fragment from the queue, so it is attached again here for the
			// removal's callbacks to reach it.
			activity.uploadQueue.setGarageFragmentListener( this);
			activity.uploadQueue.removeQueueItem( itemUuid, false);
		}
	}

	private void inspectDidRemoveUnpricedItem( UUID itemUuid, int returnGarageId) {
		returnToViewFromInspect( itemUuid, returnGarageId);
	}

	private void inspectDidMovePricedItem( UUID itemUuid, int returnGarageId) {
		returnToViewFromInspect( itemUuid, returnGarageId);
	}

	private void inspectDidSellPricedItem( UUID itemUuid, int returnGarageId) {
		returnToViewFromInspect( itemUuid, returnGarageId);
	}

	private void inspectDidDismissHiddenItem( UUID itemUuid, int returnGarageId) {
		returnToViewFromInspect( itemUuid, returnGarageId);
	}

	private void inspectDidNothingWithItem( UUID itemUuid, int returnGarageId) {
		returnToViewFromInspect( itemUuid, returnGarageId);
	}

	/**
	 * Fades back in the support views that were faded out when the item was opened. A positive
	 * garage id means a garage item and 0 means an upload-queue thumbnail. Any negative id does
	 * nothing.
	 */
	private void returnToViewFromInspect( UUID itemUuid, int returnGarageId) {

		// IGNORE MISSING DATA
		if( itemUuid == null) {
			return;
		}

		if( returnGarageId > 0) {

			boolean handled = false;

			// Fetch the view from the parent as if it is currently on-screen
			View thumbnail = garagePreviewList.findViewWithTag( itemUuid);

			if( thumbnail != null) {

				// Fetch the view-holder for this thumbnail view
				RecyclerView parent = (RecyclerView) thumbnail.getParent();

				if( parent != null) {
					GaragePreviewItemAdapter.CaptureViewHolder viewHolder = (GaragePreviewItemAdapter.CaptureViewHolder) parent.findContainingViewHolder( thumbnail);

					if( viewHolder != null) {
						viewHolder.fadeInSupportViews();
						handled = true;
					}
				}
			}

			// When the thumbnail is off screen, the cached nested list for its garage, if there is
			// one, rebinds the item by capture id.
			if( !handled) {

				// Refresh the item's view-holder instead
				GarageItem item = GarageState.getInstance().getItem( itemUuid);

				if( item != null) {
					GarageItemRecyclerView captureList = GarageAdapter.getCachedCaptureListForGarageId( item.getGarageID());

					if( captureList != null) {
						GaragePreviewItemAdapter adapter = (GaragePreviewItemAdapter) captureList.getAdapter();
						adapter.notifyItemChangedForId( item.getCaptureID());
					}
				}
			}

		} else if( returnGarageId == 0) {

			// Fetch the thumbnail from the upload queue
			View thumbnail = uploadQueueView.findViewWithTag( itemUuid);
			if( thumbnail != null) {
				((GarageThumbnail) thumbnail).fadeInSupportViews();
			}
		}
	}

	/**
	 * Each change from not visible to visible does one of two things. With a dismissal pending, it
	 * counts down and dismisses with animation when the count reaches 0. With none pending, it
	 * pokes the upload queue.
	 */
	@Override
	public void setUserVisibleHint( boolean isVisibleToUser) {
		super.setUserVisibleHint( isVisibleToUser);

		// CHECK THE UPLOAD QUEUE WHEN THE FRAGMENT COMES INTO VIEW
		if( !thisConsideredVisible && isVisibleToUser) {

			if( hideUploadQueueOnShowCount > 0) {
				hideUploadQueueOnShowCount--;

				if( hideUploadQueueOnShowCount == 0) {

					// Dismiss the upload queue when the user turns to the garages
					dismissUploadQueue( true);
				}

			} else {

				// Allow the upload process to continue if there is one
				GameActivity activity = (GameActivity) getActivity();
				if( activity != null) {
					activity.uploadQueue.poke();
				}
			}
		}

		thisConsideredVisible = isVisibleToUser;
	}

	/**
	 * Same as setUserVisibleHint, but it dismisses without animation and leaves
	 * thisConsideredVisible unchanged. A later setUserVisibleHint(true) is therefore still judged
	 * against the old value.
	 */
	public void setUserVisibleHintFromHistory( boolean isVisibleToUser) {
		super.setUserVisibleHint( isVisibleToUser);

		// CHECK THE UPLOAD QUEUE WHEN THE FRAGMENT COMES INTO VIEW
		if( !thisConsideredVisible && isVisibleToUser) {

			if( hideUploadQueueOnShowCount > 0) {
				hideUploadQueueOnShowCount--;

				if( hideUploadQueueOnShowCount == 0) {

					// Dismiss the upload queue when the user turns to the garages
					dismissUploadQueue( false);
				}

			} else {

				// Allow the upload process to continue if there is one
				GameActivity activity = (GameActivity) getActivity();
				if( activity != null) {
					activity.uploadQueue.poke();
				}
			}
		}
	}

	// ------------------------------------------------------------------------
	//
	// STATE UPDATES
	//
	// ------------------------------------------------------------------------

	@Override
	public void onStaffPicksInvalidated() {
		final Activity activity = getActivity();

		if( activity != null) {
			activity.runOnUiThread( () -> {
				if( garagePreviewList != null) {
					GarageAdapter garagePreviewAdapter = (GarageAdapter) garagePreviewList.getAdapter();

					if( garagePreviewAdapter != null) {

						// Determine whether there are any staff picks
						boolean hasStaffPicks = StaffPicksState.getInstance().getPickCount() > 0;

						// Show or hide the staff picks
						garagePreviewAdapter.setHasStaffPicks( hasStaffPicks);
					}
				}
			});
		}
	}

	@Override
	public void onTimelinePreviewInvalidated() {
		Activity activity = getActivity();

		if( activity != null) {
			activity.runOnUiThread( () -> {
				if( garagePreviewList != null) {
					GarageAdapter garagePreviewAdapter = (GarageAdapter) garagePreviewList.getAdapter();

					if( garagePreviewAdapter != null) {
						// Position 0 holds the timeline preview.
						garagePreviewAdapter.notifyItemChanged( 0);
					}
				}
			});
		}
	}

	// ------------------------------------------------------------------------
	//
	// TUTORIAL STATE UPDATES
	//
	// ------------------------------------------------------------------------

	@Override
	public void onTutorialStateInvalidated( TutorialState tutorialState) {
		Activity activity = getActivity();

		if( activity != null) {
			activity.runOnUiThread( () -> {
				if( garagePreviewList != null) {
					GarageAdapter garageAdapter = (GarageAdapter) garagePreviewList.getAdapter();

					if( garageAdapter == null) {
						return;
					}

					// If the presence of the tutorial has changed, rebuild the list
					if( garageAdapter.hasTutorial() != tutorialState.tutorialIsPresent()) {
						// The adapter's tutorial flag is fixed when it is built, so a change in
						// presence needs a new adapter.
						onChildrenInvalidated();

					} else {

						// Notify only the tutorial item
						garageAdapter.notifyItemChanged( 1);
					}
				}
			});
		}
	}

	// ------------------------------------------------------------------------
	//
	// GARAGE LIST CHILD UPDATES
	//
	// ------------------------------------------------------------------------

	@Override
	public void onChildrenInvalidated() {

		// Rebuilds the list adapter from the current garage, tutorial and staff-pick state. The
		// new adapter is discarded if the view has already been destroyed.
		final Activity activity = getActivity();

		if( activity != null) {

			activity.runOnUiThread( () -> {

				// Create a new adapter with the new garages
				GarageAdapter newAdapter = new GarageAdapter(
					activity,
					GarageState.getInstance().getGarages(),
					TutorialState.getInstance().tutorialIsPresent(),
					StaffPicksState.getInstance().getPickCount() > 0,
					this,
					staffPicksAdapter
				);

				if( garagePreviewList == null) {
					return;
				}

				// If there is no current adapter, then simply put the new one in place
				if( garagePreviewList.getAdapter() == null) {
					garagePreviewList.setAdapter( newAdapter);
				}

				// Otherwise move any relevant view nesters to the new adapter before swapping it in
				else {

					LinearLayoutManager recyclerViewLayoutManager = (LinearLayoutManager) garagePreviewList.getLayoutManager();
					int firstPos = recyclerViewLayoutManager.findFirstVisibleItemPosition();
					int lastPos = recyclerViewLayoutManager.findLastVisibleItemPosition();

					// NO_POSITION means nothing is laid out, so there are no rows to move.
					if( firstPos != RecyclerView.NO_POSITION) {

						// Move the nested recycler views to the new adapter so that it retains the nested scroll position
						for( int pos = firstPos; pos <= lastPos; pos++) {
							RecyclerView.ViewHolder holder = garagePreviewList.findViewHolderForAdapterPosition( pos);

							// Only visible rows are moved, and off-screen rows start with a fresh
							// nested list.
							if( holder != null && holder.getItemViewType() == GarageAdapter.VH_TYPE_LIST_ITEM) {
								((GarageAdapter.GarageViewHolder) holder).moveToAdapter( newAdapter);
							}
						}
					}

					// Passing false keeps the current views instead of removing and recycling them
					// all, so the moved nested lists stay in place.
					garagePreviewList.swapAdapter( newAdapter, false);
				}
			});
		}
	}

	@Override
	public void onChildrenInvalidated( DailyTaskState tasks) {
		if( getActivity() == null) {
			return;
		}

		// Update the default garage with any daily tasks
		for( Garage garage : GarageState.getInstance().getGarages( true)) {
			// Only the first default garage found is invalidated.
			if( garage.isDefault()) {
				garage.invalidateChildren();
				return;
			}
		}
	}

	@Override
	public void onBrandGarageOwnershipInvalidated() {
		final Activity activity = getActivity();

		if( activity != null) {
			activity.runOnUiThread( () -> {
				if( headerView != null) {

					if( GarageState.getInstance().hasBrandGarages()) {
						headerView.setLeftButton( HeaderView.ButtonType.BRAND);

					} else {
						headerView.setLeftButton( HeaderView.ButtonType.NONE);
					}
				}
			});
		}
	}

	@Override
	public void onPlayerStateInvalidated() {
		final Activity activity = getActivity();

		if( activity != null) {
			activity.runOnUiThread( () -> {
				if( statBar != null) {
					GameActivity gameActivity = (GameActivity) getActivity();
					statBar.update( gameActivity);
				}
			});
		}
	}

	@Override
	public void onServerPlayerChanged( ServerPlayer player) {
		final Activity activity = getActivity();

		if( activity != null) {
			activity.runOnUiThread( () -> {
				if( statBar != null) {
					GameActivity gameActivity = (GameActivity) getActivity();
					statBar.update( gameActivity);
				}
			});
		}
	}

	/**
	 * Warning colours are the default, so any style other than INFO or ERROR keeps them. The
	 * border is 1 dp, for example 3 px at a density of 3.
	 */
	@Override
	public void onMessageInvalidated() {

		final Activity activity = getActivity();
		if( activity == null) {
			return;
		}

		AppMessage message = GameConfigurationState.getInstance().getAppMessage();
		if( message != null) {

			// Show the message bar
			getActivity().runOnUiThread( () -> {

				// Ensure the views exist
				if( appMessageView == null) {
					return;
				}

				// Prepare a border width in pixels
				int borderPxWidth = (int) DimensionHelper.dpToPx( activity, 1);

				// Update appearance
				int fillColorRes = R.color.appMessageWarningFill;
				int borderColorRes = R.color.appMessageWarningBorder;
				int iconColorRes = R.color.appMessageWarningIcon;

				// Select the correct style
				switch( message.style) {

					case INFO:
						fillColorRes = R.color.appMessageInfoFill;
						borderColorRes = R.color.appMessageInfoBorder;
						iconColorRes = R.color.appMessageInfoIcon;
						break;

					case ERROR:
						fillColorRes = R.color.appMessageErrorFill;
						borderColorRes = R.color.appMessageErrorBorder;
						iconColorRes = R.color.appMessageErrorIcon;
						break;
				}

				// Set style properties
				GradientDrawable background = (GradientDrawable) appMessageView.getBackground().mutate();
				background.setColor( ContextCompat.getColor( activity, fillColorRes));
				background.setStroke( borderPxWidth, ContextCompat.getColor( activity, borderColorRes));

				IconTextView iconView = appMessageView.findViewById( R.id.appMessageIcon);
				iconView.setTextColor( ContextCompat.getColor( activity, iconColorRes));

				// Show the message
				TextView messageView = appMessageView.findViewById( R.id.appMessageText);
				messageView.setText( message.text);

				// Show the view
				appMessageView.setVisibility( View.VISIBLE);
			});

		} else {

			// Hide the message bar
			getActivity().runOnUiThread( () -> {
				if( appMessageView != null) {
					appMessageView.setVisibility( View.GONE);
				}
			});
		}
	}

	// ------------------------------------------------------------------------
	//
	// EVENT HANDLERS
	//
	// ------------------------------------------------------------------------

	private View.OnClickListener mRightButtonClickListener = ( final View view) -> {

		// SHOW THE GARAGES STORE
		HomeFragment fragment = (HomeFragment) getParentFragment();
		if( fragment != null) {
			fragment.showStore( GarageListFragment.class, StoreSplashDialogFragment.StorePane.GARAGES);
		}
	};

	private View.OnClickListener mLeftButtonClickListener = ( final View view) -> {

		// SHOW THE BRAND LIST
		HomeFragment fragment = (HomeFragment) getParentFragment();
		if( fragment != null) {
			fragment.transitionToBrandList();
		}
	};

	@OnClick( R.id.appMessageClose )
	protected void onCloseAppMessageClicked() {
		appMessageView.setVisibility( View.GONE);
	}

	@OnClick( R.id.appMessageViewWrapper )
	protected void onAppMessageClicked() {
		AppMessage message = GameConfigurationState.getInstance().getAppMessage();
		// Nothing happens without a link. A link that no app can open is reported rather than
		// thrown.
		if( message != null && message.url != null) {
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( message.url));

			try {
				startActivity( intent);
			} catch( ActivityNotFoundException exception) {
				ChopshopUtils.reportException( exception);
			}
		}
	}

	@Override
	public void onStaffPickPressed( int captureId) {
		// INSPECT_PICK_REQUEST is handled in onActivityResult to open a profile.
		startActivityForResult(
			InspectStaffPickActivity.getInspectIntent( (GameActivity) getActivity(), captureId),
			Chopshop.INSPECT_PICK_REQUEST
		);
	}

	@Override
	public void onTimelineFeaturePressed( Integer relevantCid) {

		// Show the public timeline dialog
		TimelineDialogFragment.newInstance( relevantCid).show( getChildFragmentManager(), "timeline_public");
	}

	@Override
	public void onTutorialDismissPressed() {

		Activity activity = getActivity();
		if( activity == null) {
			return;
		}

		if( TutorialState.getInstance().isTutorialStepComplete( TutorialState.TutorialStep.RACING_REP_TARGET)) {
			// Once the racing rep step is complete, dismiss the tutorial immediately
			TutorialService.dismissTutorial( activity, null);
		} else {
			// Ask the user to confirm
			new MaterialDialog.Builder( activity)
				.title( "Skip Tutorial")
				.content( "Are you sure you want to skip the rest of the tutorial?")
				.positiveText( "Skip")
				.negativeText( "Cancel")
				.onPositive( ( dialog, which) -> {
					TutorialService.dismissTutorial( activity, null);
				}).show();
		}
	}
}
