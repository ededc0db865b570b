/*
 * Shows the latest capture image with its chosen make and body type, lets the user edit a note and
 * pick a plate option, and passes every choice to the parent fragment through
 * DefineCaptureConfirmListener. newInstance packs the inputs into arguments, onCreate unpacks them
 * and takes the parent as listener, and onCreateView binds views, wires the buttons and starts the
 * image load. The image comes from the server when a tutorial capture is given and from a local
 * file path otherwise. Both loads end in onImageLoaded or onImageFailed, and only a successful
 * load reveals the definition bar, the action buttons and the warning. Views are bound in
 * onCreateView and cleared in onDestroyView, so image callbacks that arrive late check each view
 * for null.
 */
package uk.co.peldevik.chopshop.fragments.definecapture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.io.File;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.models.PlayerRestriction;
import uk.co.peldevik.chopshop.models.VehicleBodyType;
import uk.co.peldevik.chopshop.models.VehicleMake;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.TutorialState;
import uk.co.peldevik.chopshop.state.VehicleState;
import uk.co.peldevik.chopshop.utils.EuroTextView;
import uk.co.peldevik.chopshop.utils.FontCache;
import uk.co.peldevik.chopshop.views.elements.HeaderView;

/**
 * A fragment which displays a preview of the most recent capture, together with the chosen
 * vehicle definition. This fragment is based on the
 * {@link uk.co.peldevik.chopshop.R.layout#dialog_define_capture_confirm define_capture_confirm}
 * layout.
 * <p>
 * The containing object should hand it an image, a car make, a body type, and optionally a note,
 * through the {@link #newInstance(String, int, int, String, TutorialState.TutorialCapture) newInstance} method.
 * <p>
 * The fragment allows the user to view the image with its car make and body type, add an optional
 * note, and then take an action on the info: either confirm, cancel or modify.
 */
public class DefineCaptureConfirmFragment extends Fragment
{
   /**
    * Every bound view is assigned when onCreateView binds this fragment and is set back to null
    * when onDestroyView unbinds it, which is why the image callbacks check each one for null.
    */
   @BindView(R.id.defineCaptureConfirmPreview)
   protected ImageView previewView;

   @BindView(R.id.defineCaptureConfirmPreviewPending)
   protected View previewPendingView;

   @BindView(R.id.defineCaptureConfirmHeaderView)
   protected HeaderView headerView;

   @BindView(R.id.defineCaptureConfirmDefinitionBar)
   protected View definitionBar;

   @BindView(R.id.defineCaptureConfirmButton)
   protected LinearLayout confirmButton;

   @BindView(R.id.defineCaptureConfirmButtonText)
   protected TextView confirmButtonText;

   @BindView(R.id.defineCaptureConfirmMakeImageView)
   protected ImageView makeImageView;

   @BindView(R.id.defineCaptureConfirmBodyTypeImageView)
   protected ImageView bodyTypeImageView;

   @BindView(R.id.defineCaptureConfirmNoteTextLayout)
   protected TextInputLayout noteTextInputLayout;

   @BindView(R.id.defineCaptureConfirmNoteTextView)
   protected TextInputEditText noteTextInputTextView;

   @BindView(R.id.defineCaptureConfirmActionContainer)
   protected ViewGroup actionContainer;

   @BindView(R.id.defineCaptureConfirmPreviewWaiting)
   protected ProgressBar waitingSpinner;

   @BindView(R.id.defineCaptureConfirmPreviewFailed)
   protected TextView failedIcon;

   @BindView(R.id.defineCaptureConfirmHighValueWarning)
   protected LinearLayout highValueWarning;

   @BindView(R.id.defineCaptureConfirmPrivacy)
   protected LinearLayout privacyContainer;

   @BindView(R.id.defineCaptureConfirmPrivacyHint)
   protected EuroTextView privacyHintLabel;

   @BindView(R.id.defineCaptureConfirmPrivacySpinner)
   protected Spinner privacySpinner;

   /**
    * The parent fragment, cast in onCreate; every user action and every note or plate change is
    * reported here.
    */
   protected DefineCaptureConfirmListener confirmListener;
   protected Unbinder unbinder;
   /**
    * Local path of the capture file. It stays null when none was passed, and the value "FAILURE"
    * makes updateImagePreview show the failed state instead of loading.
    */
   protected String imagePath;
   /**
    * Looked up in VehicleState only after the image loads, to pick the make icon, the button label
    * and the high-value warning.
    */
   protected int makeID;
   protected int bodyTypeID;
   protected String note;
   /**
    * When non-null the fragment runs in tutorial mode: the image comes from the server, and the
    * note field and plate picker are hidden.
    */
   protected TutorialState.TutorialCapture tutorialCapture;

   /**
    * Starts empty so it is never null; onCreateView replaces it with the configured options, and
    * spinner positions index into it.
    */
   protected String[] plateOptionsList = new String[0];

   /**
    * Values go into the arguments bundle rather than fields so that onCreate can read them back
    * when the fragment is recreated.
    */
   public static DefineCaptureConfirmFragment newInstance(@Nullable String imagePath,
                                                          int makeID,
                                                          int bodyTypeID,
                                                          String note,
                                                          TutorialState.TutorialCapture tutorialCapture)
   {
      DefineCaptureConfirmFragment fragment = new DefineCaptureConfirmFragment();
      Bundle args = new Bundle();

      // A null path is left out of the bundle, so onCreate finds no key and imagePath stays null.
      if (imagePath != null) {
         args.putString("imagePath", imagePath);
      }

      args.putInt("makeID", makeID);
      args.putInt("bodyTypeID", bodyTypeID);
      args.putString("note", note);

      // May be null; a null value is read back as null and selects the normal capture flow.
      args.putSerializable("tutorialCapture", tutorialCapture);

      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Without arguments every field keeps its default: both IDs 0, and path, note and tutorial
      // capture null.
      final Bundle args = getArguments();
      if (args != null) {
         final String filePath = args.getString("imagePath");

         if (filePath != null) {
            imagePath = filePath;
         }

         makeID = args.getInt("makeID");
         bodyTypeID = args.getInt("bodyTypeID");
         note = args.getString("note");

         tutorialCapture = (TutorialState.TutorialCapture) args.getSerializable("tutorialCapture");
      }

      // The fragment must be hosted as a child of a fragment that implements
      // DefineCaptureConfirmListener; any other parent fails this cast, and the header and confirm
      // handlers assume the listener is set.
      confirmListener = ((DefineCaptureConfirmListener)getParentFragment());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.dialog_define_capture_confirm, container, false);

      // Must run before any bound field is used below; the returned Unbinder is released in
      // onDestroyView.
      unbinder = ButterKnife.bind(this, view);

      // set up the header button listeners
      headerView.setLeftButtonListener(v -> confirmListener.onModifyCapture());
      headerView.setRightButtonListener(v -> confirmListener.onCancelCapture());

      // confirm button listener
      confirmButton.setOnClickListener(v -> {
         // The current note is sent before confirming, so the parent has the latest text even if
         // the field never lost focus.
         if(noteTextInputTextView != null) {
            confirmListener.onChangedNote(noteTextInputTextView.getText().toString());
         }

         confirmListener.onConfirmCapture();
      });

      noteTextInputTextView.setText(note);
      // Losing focus hides the keyboard and reports the note, so edits reach the parent as soon as
      // the user leaves the field.
      noteTextInputTextView.setOnFocusChangeListener((viewWithoutFocus, hasFocus) -> {
         if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) view
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
               imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }

            if (confirmListener != null && noteTextInputTextView != null) {
               confirmListener.onChangedNote(noteTextInputTextView.getText().toString());
            }
         }
      });

      noteTextInputTextView.setTypeface(FontCache.getFont(getContext(),"fonts/Aero Matics Regular.ttf"));
      noteTextInputLayout.setTypeface(FontCache.getFont(getContext(),"fonts/Aero Matics Regular.ttf"));

      // Tutorial mode skips the local file preview, hides the note field and gives the confirm
      // button a fixed width converted from dp.
      if (tutorialCapture != null) {
         loadTutorialCaptureImage();
         noteTextInputLayout.setVisibility(View.GONE);

         LinearLayout.LayoutParams confirmButtonParams = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
         confirmButtonParams.width = (int) DimensionHelper.dpToPx(confirmButton.getContext(), 295);
         confirmButton.setLayoutParams(confirmButtonParams);
      }
      else {
         updateImagePreview();
      }

      // Read each time the view is created, so the spinner reflects the current game
      // configuration.
      plateOptionsList = GameConfigurationState.getInstance().getPlateOptions();

      // Set up the plate option picker
      if (tutorialCapture == null && plateOptionsList.length > 0) {
         // The picker only appears outside tutorial mode and when at least one option exists;
         // otherwise the container is hidden and onChangedPlateOption is never sent.
         ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(),
               R.layout.define_capture_spinner,
               R.id.value,
               plateOptionsList);
         adapter.setDropDownViewResource(R.layout.define_capture_spinner_dropdown);
         privacySpinner.setAdapter(adapter);

         // Look for a capture note restriction
         PlayerRestriction restriction = PlayerState.getInstance().getFurthestRestrictionMatching(r -> r.type == PlayerRestriction.Type.NOTES);

         // With an active notes restriction the spinner is disabled and gets no selection
         // listener, so the parent never hears a plate change; otherwise the hint starts in its
         // off wording, matching position 0.
         if (restriction != null) {
            privacyHintLabel.setText(R.string.define_capture_privacy_hint_restricted);
            privacyHintLabel.setTextColor(0xffbf0000);
            privacySpinner.setEnabled(false);
         } else {
            privacySpinner.setOnItemSelectedListener(onDefaultRaceTierChanged);
            privacyHintLabel.setText(R.string.define_capture_privacy_hint_off);
            privacyHintLabel.setTypeface(privacyHintLabel.getTypeface(), Typeface.ITALIC);
         }

         privacyContainer.setVisibility(View.VISIBLE);
      } else {
         privacyContainer.setVisibility(View.GONE);
      }

      return view;
   }

   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
      // unbinder is null if onCreateView never ran, in which case there is nothing to release.
      if(unbinder != null) {
         unbinder.unbind();
      }
   }

   /**
    * Fetches the tutorial capture image from the API server into previewView, then reports through
    * onImageLoaded or onImageFailed.
    */
   protected void loadTutorialCaptureImage() {
      // Without an activity Glide has no context to bind to, so nothing is loaded and the waiting
      // spinner stays.
      if (getActivity() == null) {
         return;
      }

      LazyHeaders.Builder imageUrlBuilder = new LazyHeaders.Builder();
      HttpUrl url = HttpUrl.parse(NetworkCurator.API_URL + "tutorial/capture/get");
      PersistentCookieJar cookieJar = NetworkCurator.getSharedCookieJar();

      if (cookieJar != null) {
         // pass the session cookies along with the image request
         for (Cookie cookie : cookieJar.loadForRequest(url)) {
            imageUrlBuilder.addHeader("Cookie", cookie.toString());
         }
      }

      // The headers are fixed once built; the GlideUrl pairs them with the parsed URL so that
      // Glide sends them with the fetch.
      LazyHeaders imageHeaders = imageUrlBuilder.build();
      GlideUrl imageUrl = new GlideUrl(url.url(), imageHeaders);

      // Disk caching is off, so each display fetches the server's current image; hardware bitmaps
      // are disallowed and ARGB_8888 is preferred, giving full-colour software bitmaps.
      RequestOptions options = new RequestOptions()
            .disallowHardwareConfig()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .format(DecodeFormat.PREFER_ARGB_8888);

      // Both callbacks return false, so Glide still hands the bitmap or the error to previewView
      // after the state change here.
      RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
         @Override
         public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            onImageFailed();
            return false;
         }

         @Override
         public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            onImageLoaded();
            return false;
         }
      };

      // Binding the request to the activity ties it to that activity's lifecycle.
      Glide.with(getActivity())
            .asBitmap()
            .apply(options)
            .load(imageUrl)
            .listener(requestListener)
            .into(previewView);
   }

   /**
    * Attempts to set the preview image using the path that was set at creation time.
    */
   public void updateImagePreview()
   {
      // With no path nothing is loaded and the waiting spinner keeps showing.
      if (imagePath == null) {
         return;
      }

      final Activity activity = getActivity();
      if (activity == null) {
         return;
      }

      // The labelled block splits two outcomes: a real path posts a Glide load and returns, while
      // "FAILURE" breaks out to the failed-state code after the block.
      file_loop:
      {
         if (imagePath.equals("FAILURE"))
            break file_loop;

         // Posting through runOnUiThread lets callers use this method from any thread; on the main
         // thread the task runs at once.
         activity.runOnUiThread(() -> {
            // Unlike the tutorial load, disk caching is left at Glide's default here.
            RequestOptions options = new RequestOptions()
                  .disallowHardwareConfig()
                  .format(DecodeFormat.PREFER_ARGB_8888);

            RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
               @Override
               public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                  onImageFailed();
                  return false;
               }

               @Override
               public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                  onImageLoaded();
                  return false;
               }
            };

            Glide.with(getActivity())
                  .asBitmap()
                  .apply(options)
                  .load(new File(imagePath))
                  .listener(requestListener)
                  .into(previewView);
         });

         return;
      }

      // Example: imagePath "FAILURE" skips the load, hides the spinner and shows the failed icon,
      // while the definition bar and actions stay hidden.
      activity.runOnUiThread(() -> {
         // disable the loading spinner
         if (waitingSpinner != null) {
            waitingSpinner.setVisibility(View.GONE);
         }

         if (failedIcon != null) {
            failedIcon.setVisibility(View.VISIBLE);
         }
      });
   }

   /**
    * Shared failure path for both loaders; it only swaps the spinner for the failed icon and
    * leaves the definition bar and actions hidden.
    */
   final void onImageFailed() {
      // disable the loading spinner
      if (waitingSpinner != null) {
         waitingSpinner.setVisibility(View.GONE);
      }

      if (failedIcon != null) {
         failedIcon.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Runs after a successful load from either loader, and is the only place where the definition
    * bar, make and body icons, confirm label, action buttons and warning become visible.
    */
   final void onImageLoaded() {
      // The Glide callback can arrive after detach; without an activity, or while the fragment is
      // not added, there are no resources to resolve, so it stops.
      Activity activity = getActivity();
      if (activity == null) {
         return;
      }

      if (!isAdded()) {
         return;
      }

      if (previewPendingView != null) {
         previewPendingView.setVisibility(View.GONE);
      }

      // look up the make icon
      VehicleMake vehicleMake = VehicleState.getInstance().getMakeByID(makeID);
      // Icons are found by resource name: the make's transformed name is appended to
      // "make_small_", and getIdentifier returns 0 when no drawable has that name, which hides the
      // icon instead of failing.
      int makeResID = activity.getResources().getIdentifier(
            "make_small_" + vehicleMake.getTransformedName(),
            "drawable",
            activity.getPackageName());

      if (makeImageView != null) {
         if (makeResID == 0) {
            makeImageView.setVisibility(View.GONE);
         }
         else {
            makeImageView.setImageResource(makeResID);
            makeImageView.setVisibility(View.VISIBLE);
         }
      }

      // The body type uses the same lookup with the "body_" prefix.
      VehicleBodyType vehicleBodyType = VehicleState.getInstance().getBodyTypeByID(bodyTypeID);
      int bodyResID = activity.getResources().getIdentifier(
            "body_" + vehicleBodyType.getTransformedName(),
            "drawable",
            activity.getPackageName());

      if (bodyTypeImageView != null) {
         if (bodyResID == 0) {
            bodyTypeImageView.setVisibility(View.GONE);
         }
         else {
            bodyTypeImageView.setImageResource(bodyResID);
            bodyTypeImageView.setVisibility(View.VISIBLE);
         }
      }

      // display the header text and show the header bar
      if (confirmButtonText != null) {
         // The label joins the make's name and the body type's grouped name with a single space.
         confirmButtonText.setText(vehicleMake.name + " " + vehicleBodyType.getGroupedName());
      }

      if (definitionBar != null) {
         definitionBar.setVisibility(View.VISIBLE);
      }

      // show the capture note and reveal action buttons
      if (actionContainer != null) {
         actionContainer.setVisibility(View.VISIBLE);
      }

      // show/hide the high value warning
      if (highValueWarning != null) {
         // Hidden by default; shown only when PlayerState flags this make for the high-value
         // warning.
         int vis = View.GONE;
         if (PlayerState.getInstance().shouldDisplayHighValueWarningForMakeId(makeID)) {
            vis = View.VISIBLE;
         }

         highValueWarning.setVisibility(vis);
      }
   }

   /**
    * Required interface - listener for the outer fragment so it can react to events.
    */
   interface DefineCaptureConfirmListener
   {
      /**
       * Sent by the right header button.
       */
      void onCancelCapture();
      /**
       * Sent by the confirm button, always right after onChangedNote with the field's text.
       */
      void onConfirmCapture();
      /**
       * Sent by the left header button.
       */
      void onModifyCapture();
      /**
       * Can arrive several times with the same text, on focus loss and again before each confirm.
       */
      void onChangedNote(String note);
      /**
       * Receives the option string at the selected spinner position, not the position itself.
       */
      void onChangedPlateOption(String plateNumber);
   }

   // Listener for the plate option changing
   private AdapterView.OnItemSelectedListener onDefaultRaceTierChanged = new AdapterView.OnItemSelectedListener() {
      // The spinner can also report its initial selection once laid out, so the parent may receive
      // the first option without a tap.
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
         if (confirmListener != null) {
            confirmListener.onChangedPlateOption(plateOptionsList[pos]);
         }

         // Position 0 shows the off wording in italics; any other position shows the on wording in
         // bold.
         if (pos == 0) {
            privacyHintLabel.setText(R.string.define_capture_privacy_hint_off);
            privacyHintLabel.setTypeface(privacyHintLabel.getTypeface(), Typeface.ITALIC);
         } else {
            privacyHintLabel.setText(R.string.define_capture_privacy_hint_on);
            privacyHintLabel.setTypeface(privacyHintLabel.getTypeface(), Typeface.BOLD);
         }
      }

      public void onNothingSelected(AdapterView<?> parent) { /* do nothing because we don't care */ }
   };
}
