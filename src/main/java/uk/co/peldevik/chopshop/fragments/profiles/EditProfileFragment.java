/*
 * Lets a player edit their profile: bio text, avatar image, whether a display area is shown, and a
 * default race tier. Each control sends its change through ProfilesService. On success the
 * ProfileEditable read from the arguments is updated and handed to the target ProfileFragment
 * through notifySender. On failure the control is re-enabled or rolled back. Controls are disabled
 * while a request is in flight, and callbacks change views through runOnUiThread with null checks,
 * because unbinding in onDestroyView sets the bound fields to null. Changing the avatar chains two
 * activity results: an image pick, then a square crop, then an upload.
 */
package uk.co.peldevik.chopshop.fragments.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.models.ProfileEditable;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.ProfilesService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;

public class EditProfileFragment extends Fragment implements AsyncFlowAwareFragment {
	/**
	 * Spinner labels; the selected index (0 for "Automatic", 1 to 5 for the tiers) is what gets
	 * sent as the tier and stored in preferRaceTier, so preferRaceTier must stay within 0..5 for
	 * setSelection.
	 */
	private static final List<String> DEFAULT_TIERS = Arrays.asList("Automatic", "Tier 1", "Tier 2", "Tier 3", "Tier 4", "Tier 5");
	/**
	 * Request code given to setTargetFragment and reused by notifySender when handing results back
	 * to the ProfileFragment.
	 */
	public static final int REQUEST_EDIT_PROFILE = 1;
	/**
	 * Request code for the image chooser; onActivityResult matches on it to start the crop step.
	 */
	public static final int REQUEST_PICK_AVATAR = 2;
	/**
	 * Bio limit: above it the counter switches to the warning color and onSaveChangesClicked
	 * refuses to send, e.g. 141 characters shows "141/140" and a toast instead of a request.
	 */
	private static final int MAX_BIO_CHARS = 140;

	private Unbinder unbinder;
	protected int cid;
	/**
	 * Working copy read from the arguments in onCreateView; each successful server change is
	 * written into it before notifySender, and failure paths read it to roll controls back.
	 */
	protected ProfileEditable editable;
	@BindView(R.id.profileEditToggleDisplayArea)
	protected SwitchCompat toggleDisplayRegion;
	@BindView(R.id.profileEditBio)
	protected EditText bioInput;
	@BindView(R.id.profileEditBioLength)
	protected TextView bioLength;
	@BindView(R.id.profileEditAvatarPreview)
	protected ImageView avatarPreview;
	@BindView(R.id.profileEditPickAvatar)
	protected Button avatarPickButton;
	@BindView(R.id.profileEditAvatarLoader)
	protected MaterialProgressBar avatarLoader;
	@BindView(R.id.profileEditAvatarClear)
	protected Button avatarClear;
	@BindView(R.id.profileEditDefaultTierSpinner)
	protected Spinner defaultTierSpinner;
	@BindView(R.id.profileEditSaveChanges)
	protected EuroButton saveChanges;

	/**
	 * Stores cid and a clone of editable in the arguments so they survive fragment re-creation,
	 * and registers sender as the target so notifySender can reach it.
	 */
	public static EditProfileFragment newInstance(int cid, ProfileEditable editable, ProfileFragment sender) {
		EditProfileFragment fragment = new EditProfileFragment();
		Bundle args = new Bundle();
		args.putInt("cid", cid);
		try {
			args.putSerializable("editable", editable.clone());
		} catch (CloneNotSupportedException ignored) {
		}
		fragment.setArguments(args);
		fragment.setTargetFragment(sender, REQUEST_EDIT_PROFILE);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.dialog_profile_edit, container, false);
		// Fills the @BindView fields and hooks up the text watcher and click handlers; it must run
		// before any bound field is used below.
		unbinder = ButterKnife.bind(this, layout);
		bioInput.setHorizontallyScrolling(false); // Disable single line
		bioInput.setImeOptions(EditorInfo.IME_ACTION_DONE); // Done option for bio field
		bioInput.setRawInputType(InputType.TYPE_CLASS_TEXT); // Text input for bio field
		// Done drops focus and hides the keyboard; with a null event, Next and Go are consumed
		// too; a key event arriving as IME_NULL is consumed; any other action returns false and
		// falls through to default handling.
		bioInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						bioInput.clearFocus();
						InputMethodManager manager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					} else if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO) {
						return false;
					}
				} else if (actionId == EditorInfo.IME_NULL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
					}
				} else {
					return false;
				}

				return true;
			}
		});
		// Arguments are read before setText below, because setText triggers updateBioLength
		// through the bound watcher and that method reads editable.
		Bundle args = getArguments();
		this.cid = args.getInt("cid");
		this.editable = (ProfileEditable)args.getSerializable("editable");
		bioInput.setText(editable.bioText);
		updateBioLength();
		loadAvatarPreview();
		// The listener is detached while the saved state is restored, so setChecked does not send
		// a request; displayAreaId -1 means no area and leaves the switch unchecked.
		toggleDisplayRegion.setOnCheckedChangeListener(null);
		if(editable.displayAreaId != -1) {
			toggleDisplayRegion.setChecked(true);
		}
		toggleDisplayRegion.setOnCheckedChangeListener(onDisplayRegionChanged);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(inflater.getContext(), R.layout.profile_edit_spinner, R.id.value, DEFAULT_TIERS);
		spinnerAdapter.setDropDownViewResource(R.layout.profile_edit_spinner_dropdown);
		defaultTierSpinner.setAdapter(spinnerAdapter);
		// The selection is set before the listener is attached, with animate false, so restoring
		// the stored tier is not treated as a user change.
		defaultTierSpinner.setSelection(editable.preferRaceTier, false);
		defaultTierSpinner.setOnItemSelectedListener(onDefaultRaceTierChanged);
		return layout;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Runs on each edit through the bound watcher and once from onCreateView; save is enabled only
	 * while the text differs from the last saved bio, so typing a change and then undoing it
	 * disables save again.
	 */
	@OnTextChanged(R.id.profileEditBio)
	protected void updateBioLength() {
		String text = bioInput.getText().toString();
		int length = text.length();
		bioLength.setText(length + "/" + MAX_BIO_CHARS);
		bioLength.setTextColor(length > MAX_BIO_CHARS ? 0xFFFF002B : 0xFFCCCCCC);
		saveChanges.setEnabled(!Objects.equals(text, editable.bioText));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(unbinder != null) {
			unbinder.unbind();
		}
	}

	/**
	 * Passes the updated editable back by calling the target fragment's onActivityResult directly
	 * with REQUEST_EDIT_PROFILE and RESULT_OK; does nothing when no target is set.
	 */
	private void notifySender() {
		ProfileFragment sender = (ProfileFragment) getTargetFragment();
		if(sender != null) {
			Intent intent = new Intent();
			intent.putExtra("editable", editable);
			sender.onActivityResult(REQUEST_EDIT_PROFILE, Activity.RESULT_OK, intent);
		}
	}

	@OnClick(R.id.profileEditSaveChanges)
	protected void onSaveChangesClicked() {
		Activity activity = getActivity();
		if(activity == null) {
			return;
		}
		String bio = bioInput.getText().toString();
		if(bio.length() <= MAX_BIO_CHARS) {
			saveChanges.setEnabled(false);
			bioInput.setEnabled(false);
			ProfilesService.setBio(bio, activity, new NetworkCurator.Callback() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						// The bio the server returns replaces both editable and the field; setText
						// then fires updateBioLength, which finds equal text and keeps save
						// disabled.
						final String newBio = response.getString("bio");
						editable.bioText = newBio;
						notifySender();
						activity.runOnUiThread(() -> {
							if(bioInput != null) {
								bioInput.setEnabled(true);
								bioInput.setText(newBio);
							}
						});
					} catch (JSONException e) {
						// A response without a bio re-enables both controls and leaves editable
						// unchanged.
						activity.runOnUiThread(() -> {
							if(saveChanges != null) {
								saveChanges.setEnabled(true);
							}
							if(bioInput != null) {
								bioInput.setEnabled(true);
							}
						});
					}
				}

				@Override
				public void onFail(int errorId) {
					super.onFail(errorId);
					activity.runOnUiThread(() -> {
						if(saveChanges != null) {
							saveChanges.setEnabled(true);
						}
						if(bioInput != null) {
							bioInput.setEnabled(true);
						}
					});
				}
			});
		} else {
			ChopshopUtils.makeToast(getContext(), getString(R.string.edit_profile_bio_length, MAX_BIO_CHARS), Toast.LENGTH_SHORT);
		}
	}

	@OnClick(R.id.profileEditPickAvatar)
	protected void onPickImageClicked() {
		FragmentActivity activity = getActivity();
		if(activity == null) {
			return;
		}
		Intent intent = ChopshopUtils.getPickImageChooserIntent(activity, "Select Source", false);
		avatarPickButton.setEnabled(false);
		startActivityForResult(intent, REQUEST_PICK_AVATAR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Two-stage flow: a picked image goes to a 1:1 crop of at least 256x256 pixels, and the
		// crop result is uploaded; the crop is started with this fragment so its result comes back
		// here.
		if (requestCode == REQUEST_PICK_AVATAR) {
			if (activity != null) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					CropImage.activity(data.getData())
							.setAspectRatio(1, 1)
							.setOutputCompressQuality(100)
							.setMinCropResultSize(256, 256)
							.setInitialCropWindowPaddingRatio(0)
							.setAllowFlipping(false)
							.setAllowRotation(false)
							.setAllowCounterRotation(false)
							.start(activity, this);

				} else {
					activity.runOnUiThread(() -> {
						if(avatarPickButton != null) {
							avatarPickButton.setEnabled(true);
						}
					});
				}
			}
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if(resultCode == Activity.RESULT_OK) {
				if(activity != null) {
					try {
						// A null path or a URISyntaxException skips the upload and falls through
						// to re-enabling the pick button.
						String path = ChopshopUtils.getPath(activity, result.getUri());
						if (path != null) {
							// Clears the preview and shows the loader during the upload; the Glide
							// listener in loadAvatarPreview hides it again.
							activity.runOnUiThread(() -> {
								if(avatarPreview != null) {
									avatarPreview.setImageBitmap(null);
								}
								if(avatarLoader != null) {
									avatarLoader.setVisibility(View.VISIBLE);
								}
							});
							ProfilesService.setAvatar(path, activity, new NetworkCurator.Callback() {
								@Override
								public void onDone(boolean success, int errorId, JSONObject resultOrError) {
									super.onDone(success, errorId, resultOrError);
									// Success needs both a successful call and an "avatar" key;
									// anything else, including a JSONException, falls through to
									// restore the button, hide the loader and reload the previous
									// preview.
									if (success && resultOrError.has("avatar")) {
										try {
											editable.avatarUrl = resultOrError.getString("avatar");
											notifySender();
											activity.runOnUiThread(() -> {
												loadAvatarPreview();
												if(avatarPickButton != null) {
													avatarPickButton.setEnabled(true);
												}
											});
											return;
										} catch (JSONException e) {
											ChopshopUtils.reportException(e);
										}
									}
									activity.runOnUiThread(() -> {
										if (avatarPickButton != null) {
											avatarPickButton.setEnabled(true);
										}
										if (avatarLoader != null) {
											avatarLoader.setVisibility(View.GONE);
										}
										loadAvatarPreview();
									});
								}
							});
							return;
						}
					} catch (URISyntaxException e) {
						ChopshopUtils.reportException(e);
					}
					activity.runOnUiThread(() -> {
						if(avatarPickButton != null) {
							avatarPickButton.setEnabled(true);
						}
					});
				}
			} else {
				// A failed crop is reported; a failed or cancelled one lets the player pick again.
				if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
					Throwable error = result.getError();
					ChopshopUtils.reportException(error);
				}
				if(activity != null) {
					activity.runOnUiThread(() -> {
						if (avatarPickButton != null) {
							avatarPickButton.setEnabled(true);
						}
					});
				}
			}
		}
	}

	/**
	 * Loads editable.avatarUrl into the preview at a size of 64dp (e.g. 128 px at density 2) and
	 * shows the clear button; an empty URL blanks the preview and hides the button instead. Either
	 * load outcome hides the loader.
	 */
	private void loadAvatarPreview() {
		if(avatarPreview == null) {
			return;
		}
		if(editable.avatarUrl.length() > 0) {
			int avatarPx = (int) DimensionHelper.dpToPx(avatarPreview.getContext(), 64);
			String absoluteUrl = ProfilesService.getAbsoluteAvatarUrl(editable.avatarUrl, avatarPx);
			RequestOptions requestOptions = new RequestOptions().disallowHardwareConfig();
			Glide.with(avatarPreview.getContext())
					.load(absoluteUrl)
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							if(avatarLoader != null) {
								avatarLoader.post(() -> avatarLoader.setVisibility(View.GONE));
							}
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							if(avatarLoader != null) {
								avatarLoader.post(() -> avatarLoader.setVisibility(View.GONE));
							}
							return false;
						}
					})
					.apply(requestOptions)
					.into(avatarPreview);
			avatarClear.setVisibility(View.VISIBLE);
		} else {
			avatarPreview.setImageBitmap(null);
			avatarClear.setVisibility(View.GONE);
		}
	}

	/**
	 * isPressed filters out programmatic setChecked calls, such as the rollbacks below, so only a
	 * user tap sends a request.
	 */
	private CompoundButton.OnCheckedChangeListener onDisplayRegionChanged = (buttonView, isChecked) -> {
		if(!buttonView.isPressed()) {
			return;
		}
		Activity activity = getActivity();
		if(activity == null) {
			return;
		}
		buttonView.setEnabled(false);
		ProfilesService.setDisplayRegion(isChecked, activity, new NetworkCurator.Callback() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// The switch follows the server rather than the tap: a missing area_id becomes -1,
				// which unchecks it.
				int areaId = response.optInt("area_id", -1);
				editable.displayAreaId = areaId;
				notifySender();
				activity.runOnUiThread(() -> {
					if(toggleDisplayRegion != null) {
						toggleDisplayRegion.setChecked(areaId != -1);
						toggleDisplayRegion.setEnabled(true);
					}
				});
			}

			@Override
			public void onFail(int errorId) {
				super.onFail(errorId);
				activity.runOnUiThread(() -> {
					if(toggleDisplayRegion != null) {
						// On failure the switch flips back to its state before the tap.
						toggleDisplayRegion.setChecked(!isChecked);
						toggleDisplayRegion.setEnabled(true);
					}
				});
			}
		});
	};

	@OnClick(R.id.profileEditAvatarClear)
	protected void onClearAvatarClicked() {
		Activity activity = getActivity();
		if(activity == null) {
			return;
		}
		avatarClear.setEnabled(false);
		avatarClear.setAlpha(0.6f);
		ProfilesService.clearAvatar(activity, new NetworkCurator.Callback() {
			@Override
			public void onDone(boolean success, int errorId, JSONObject resultOrError) {
				super.onDone(success, errorId, resultOrError);
				activity.runOnUiThread(() -> {
					if(success && resultOrError.optBoolean("success", false)) {
						editable.avatarUrl = "";
						notifySender();
						activity.runOnUiThread(EditProfileFragment.this::loadAvatarPreview);
					}
					if(avatarClear != null) {
						avatarClear.setEnabled(true);
						avatarClear.setAlpha(1);
					}
				});
			}
		});
	}

	/**
	 * Each selection sends its position as the tier; the rollbacks detach this listener around
	 * setSelection, so restoring the previous tier does not send another request.
	 */
	private AdapterView.OnItemSelectedListener onDefaultRaceTierChanged = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Activity activity = getActivity();
			if(activity == null) {
				return;
			}
			defaultTierSpinner.setEnabled(false);
			ProfilesService.setDefaultRaceTier(position, activity, new NetworkCurator.Callback() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					// The "success" value in the body must be true.
					if(response.optBoolean("success", false)) {
						editable.preferRaceTier = position;
						notifySender();
						activity.runOnUiThread(() -> {
							if(defaultTierSpinner != null) {
								defaultTierSpinner.setEnabled(true);
							}
						});
					} else {
						activity.runOnUiThread(() -> {
							if(defaultTierSpinner != null) {
								defaultTierSpinner.setOnItemSelectedListener(null);
								defaultTierSpinner.setSelection(editable.preferRaceTier, false);
								defaultTierSpinner.setOnItemSelectedListener(onDefaultRaceTierChanged);
								defaultTierSpinner.setEnabled(true);
							}
						});
					}
				}

				@Override
				public void onFail(int errorId) {
					super.onFail(errorId);
					activity.runOnUiThread(() -> {
						if(defaultTierSpinner != null) {
							defaultTierSpinner.setOnItemSelectedListener(null);
							defaultTierSpinner.setSelection(editable.preferRaceTier, false);
							defaultTierSpinner.setOnItemSelectedListener(onDefaultRaceTierChanged);
							defaultTierSpinner.setEnabled(true);
						}
					});
				}
			});
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Always answers false to the AsyncFlowAwareFragment query.
	 */
	@Override
	public boolean doesAllowAsyncFlowPresentation() {
		return false;
	}
}
