package uk.co.peldevik.chopshop.fragments.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.permissions.PermissionsDialogFragment;
import uk.co.peldevik.chopshop.network.SettingsService;
import uk.co.peldevik.chopshop.protocols.PolicyReviewListener;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.utils.PermissionUtil;

/**
 * Provides a dialog that can cover the entire UI up and that synchronously calls method calls for
 * confirmation of policies and permissions.
 */
public class OnboardingDialogFragment extends DialogFragment implements PolicyReviewListener, AsyncFlowAwareFragment {

  private static final String TAG = "CS:OnboardingDialog";

  /**
   * A listener that informs the consumer once the onboarding dialog is removed from the screen once
   * the user has finished responding to all prompts.
   */
  public interface OnboardingListener {
    /**
     * Called once the user has finished responding to all onboarding prompts and the dialog is
     * removed from the screen.
     */
    void onOnboardingCompleted();
  }

  @BindView(R.id.onboardingViewSwitcher)
  protected ViewSwitcher viewSwitcher;

  /**
   * May be null. Every caller checks it before notifying.
   */
  protected OnboardingListener mListener;
  protected Unbinder unbinder;
  /**
   * Both flags default to true when the arguments or their keys are missing.
   */
  protected boolean isReviewingPolicies = true;
  protected boolean isReviewingPermissions = true;

  /**
   * Constructs a new dialog to be displayed.
   * @param shouldReviewPolicies Whether or not the policies should be displayed.
   * @param shouldReviewPermissions Whether or not the permissions should be displayed.
   * @return A dialog to be displayed to the user.
   */
  public static OnboardingDialogFragment newInstance(boolean shouldReviewPolicies, boolean shouldReviewPermissions) {
    OnboardingDialogFragment fragment = new OnboardingDialogFragment();

    // The flags travel in the arguments, not in fields, and onCreateView reads them from there.
    Bundle args = new Bundle();
    args.putBoolean("shouldReviewPolicies", shouldReviewPolicies);
    args.putBoolean("shouldReviewPermissions", shouldReviewPermissions);
    fragment.setArguments(args);

    // Cannot be cancelled without going through the flow!
    fragment.setCancelable(false);
    return fragment;
  }

  @Override // AsyncFlowAwareFragment
  public boolean doesAllowAsyncFlowPresentation() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-frame full-screen style lets the dialog cover the whole UI.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);

    // After recreation the dialog closes without calling the listener, so the onboarding flow does
    // not resume.
    if(savedInstanceState != null) {
      // Restoring -- close immediately.
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    Window window = dialog.getWindow();

    // The window is null-checked; without one the dialog keeps its default size.
    if(window != null) {
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    return dialog;
  }

  /**
   * {@inheritDoc}
   * @param inflater The {@link LayoutInflater} from which layouts can be inflated
   * @param container The {@link ViewGroup} parent of the fragment
   * @param savedInstanceState A {@link Bundle} containing state from the previous fragment instance
   * @return The main fragment view
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.dialog_onboarding_container, container);
      this.unbinder = ButterKnife.bind(this, rootView);

      Bundle args = this.getArguments();

      // Absent arguments leave both flags at their true defaults.
      if(args != null) {
        this.isReviewingPolicies = args.getBoolean("shouldReviewPolicies", true);
        this.isReviewingPermissions = args.getBoolean("shouldReviewPermissions", true);
      }

      Log.i(TAG, "Onboarding for policies: " + this.isReviewingPolicies + ", permissions: " + this.isReviewingPermissions);

      // Child 0 is the policy page and child 1 the permission page. This method, onPolicyAccepted
      // and checkCanContinue all rely on that order.
      if(this.isReviewingPolicies) {
        this.viewSwitcher.setDisplayedChild(0);
      }
      else {
        this.viewSwitcher.setDisplayedChild(1);
      }

      if(this.isReviewingPermissions) {
        ViewGroup permissionContainer = (ViewGroup)this.viewSwitcher.getChildAt(1);

        PermissionsDialogFragment.setupPermissionLayout(inflater, getActivity(), permissionContainer);

        // Skipping completes onboarding without requesting any permission.
        permissionContainer.findViewById(R.id.permissionSkipButton).setOnClickListener(v -> {
          if(mListener != null) {
            mListener.onOnboardingCompleted();
          }

          OnboardingDialogFragment.this.dismiss();
        });
        
        permissionContainer.findViewById(R.id.permissionGrantButton).setOnClickListener((view) -> {
          // Runtime permission requests exist only from API 23. On older versions the button just
          // completes onboarding.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getActivity();

            // The activity makes the request, so the result goes to the activity. The dialog is
            // dismissed without waiting for it.
            if(activity != null) {
              // request the permissions listed by PermissionUtil
              activity.requestPermissions(PermissionUtil.PERMISSIONS, Chopshop.BATCH_PERMISSION_REQUEST);
            }
          }

          if(mListener != null) {
            mListener.onOnboardingCompleted();
          }

          OnboardingDialogFragment.this.dismiss();
        });
      }

      if(this.isReviewingPolicies) {
        ViewGroup policyContainer = (ViewGroup)this.viewSwitcher.getChildAt(0);
        // rootView is passed so the policy popup anchors to the whole dialog.
        this.setupPolicyContainer(policyContainer, rootView);
      }

      return rootView;
  }

  /**
   * Sets up if the various displayed buttons are visible and review buttons are presented. This
   * will also setup views so that the flow continuing is done through the required fields being
   * set.
   * @param policyContainer The view container holding the policy views.
   * @param layoutContainer Forwarded as a parameter for display policy ui.
   */
  private void setupPolicyContainer(ViewGroup policyContainer, ViewGroup layoutContainer) {
    // A policy row is shown only if the account still has to review that policy. Hidden rows are
    // never required and never confirmed.
    GameConfigurationState configurationState = GameConfigurationState.getInstance();

    LinearLayout termsContainer = policyContainer.findViewById(R.id.policyTermsContainer);
    if(configurationState.accountShouldReviewTermsOfService()) {
      policyContainer.findViewById(R.id.policyTermsButton).setOnClickListener((view) -> {
        // Passing this as the listener means accepting in the popup checks the matching box
        // through onPolicyAccepted.
        displayPolicyUi(false, layoutContainer, policyContainer.getContext(), GameConfigurationState.PolicyType.TERMS, this);
      });
    }
    else {
      termsContainer.setVisibility(View.GONE);
    }

    LinearLayout privacyContainer = policyContainer.findViewById(R.id.policyPrivacyContainer);
    if(configurationState.accountShouldReviewPrivacyPolicy()) {
      policyContainer.findViewById(R.id.policyPrivacyButton).setOnClickListener((view) -> {
        displayPolicyUi(false, layoutContainer, policyContainer.getContext(), GameConfigurationState.PolicyType.PRIVACY, this);
      });
    }
    else {
      privacyContainer.setVisibility(View.GONE);
    }

    policyContainer.findViewById(R.id.policyContinueButton).setOnClickListener((view) -> {
      // This button should not have been pressed if all fields are not checked.
      // Only confirm the policies that were presented.
      List<GameConfigurationState.PolicyType> policiesToConfirm = new ArrayList<>();

      // Row visibility is the only record of which policies were presented.
      if(termsContainer.getVisibility() == View.VISIBLE) {
        policiesToConfirm.add(GameConfigurationState.PolicyType.TERMS);
      }

      if(privacyContainer.getVisibility() == View.VISIBLE) {
        policiesToConfirm.add(GameConfigurationState.PolicyType.PRIVACY);
      }

      FragmentActivity activity = getActivity();

      // Nothing is sent when no policy row was shown.
      if(activity != null && policiesToConfirm.size() > 0) {
        SettingsService.notifyTermsConsent(policiesToConfirm, activity, null);
      }

      if(this.isReviewingPermissions) {
        // Continue to next view
        this.viewSwitcher.showNext();
      }
      else {
        // Just close the dialog
        if(this.mListener != null) {
          this.mListener.onOnboardingCompleted();
        }

        dismiss();
      }
    });

    // The continue button is recomputed only when a checkbox changes. This includes changes from
    // onPolicyAccepted. Until then, its state comes from the layout.
    CheckBox termsCheckBox = policyContainer.findViewById(R.id.policyTermsCheckbox);
    CheckBox policyCheckBox = policyContainer.findViewById(R.id.policyPrivacyCheckbox);

    termsCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
      checkCanContinue();
    });

    policyCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
      checkCanContinue();
    });
  }

  /**
   * Displays the policy in a pop up window. This call is available statically to allow for the
   * pop up window to show across different views.
   * @param dismissOnly Whether or not the UI should only be used for dismiss or allow choice.
   *                    Accept and decline buttons are not shown if this is true.
   * @param parent Provided as the parent for the view.
   * @param policyType Describe which policy should be presented.
   * @param context The context required to display the web view.
   * @param listener A listener to be notified when policies are accepted through the pop up policy
   *                 ui. Note: This will not be called if using the dismiss only option.
   */
  public static void displayPolicyUi(boolean dismissOnly, ViewGroup parent, Context context, GameConfigurationState.PolicyType policyType, PolicyReviewListener listener) {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Without an inflater service the popup is silently not shown.
    if(inflater == null) {
      return;
    }

    View parentPolicyViewGroup = inflater.inflate(R.layout.popup_policy_ui, parent, false);
    // The popup is focusable, so it receives key events such as back.
    PopupWindow policyPopup = new PopupWindow(parentPolicyViewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

    Button policyReviewAcceptButton = parentPolicyViewGroup.findViewById(R.id.policyReviewAccept);
    Button policyReviewDeclineButton = parentPolicyViewGroup.findViewById(R.id.policyReviewDecline);
    Button policyReviewDismissButton = parentPolicyViewGroup.findViewById(R.id.policyReviewDismiss);

    // In dismiss-only mode the listener is never called.
    if(dismissOnly) {
      policyReviewAcceptButton.setVisibility(View.GONE);
      policyReviewDeclineButton.setVisibility(View.GONE);
      policyReviewDismissButton.setVisibility(View.VISIBLE);

      policyReviewDismissButton.setOnClickListener((view) -> policyPopup.dismiss());
    }
    else {
      // The listener is notified before the popup closes.
      policyReviewAcceptButton.setOnClickListener((view) -> {
        if(listener != null) {
          // The person listening for this will handle how to treat the confirmation of this
          listener.onPolicyAccepted(policyType);
        }

        // Close the pop up once the acceptance has been notified
        policyPopup.dismiss();
      });

      // Declining records nothing, and the matching checkbox stays as it was.
      policyReviewDeclineButton.setOnClickListener((view) -> policyPopup.dismiss());
    }

    ProgressBar policyReviewSpinner = parentPolicyViewGroup.findViewById(R.id.policyReviewSpinner);
    WebView policyWebView = parentPolicyViewGroup.findViewById(R.id.policyReviewWebView);
    policyWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Accept is enabled only after the page has finished loading. The update is posted to the
        // WebView's thread.
        policyWebView.post(() -> {
          // Page has loaded, allow the policy to be accepted.
          policyReviewAcceptButton.setEnabled(true);
          policyReviewSpinner.setVisibility(View.GONE);
        });
      }

      // There are two overloads. The WebResourceRequest one is used on API 24 and up, the String
      // one on older versions. Both share the same handling.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if(this.sharedShouldOverrideUrlLoadingFromString(request.getUrl().toString())) {
          return true;
        }

        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(sharedShouldOverrideUrlLoadingFromString(url)) {
          return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
      }

      // A true return stops the WebView loading the link and hands it to another app. Matches are
      // case-sensitive and use the whole URL. For example, "…/doc.pdf?v=1" does not end with
      // ".pdf", so it loads in the WebView.
      private boolean sharedShouldOverrideUrlLoadingFromString(String url) {
        if(url.startsWith("mailto:")) {
          Intent intent = new Intent(Intent.ACTION_SENDTO);
          intent.setData(Uri.parse(url));
          context.startActivity(intent);
          return true;
        }
        else if(url.startsWith("tel:")) {
          Intent intent = new Intent(Intent.ACTION_DIAL);
          intent.setData(Uri.parse(url));
          context.startActivity(intent);
          return true;
        }
        else if(url.endsWith(".pdf")){
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          context.startActivity(intent);
          return true;
        }

        return false;
      }
    });

    policyWebView.setBackgroundColor(Color.BLACK);

    String reviewUrl;

    // For any other policy type the method returns after all the setup, and the popup is never
    // shown.
    switch(policyType) {
      case PRIVACY: {
        reviewUrl = context.getString(R.string.policy_url_privacy);
        break;
      }
      case TERMS: {
        reviewUrl = context.getString(R.string.policy_url_terms);
        break;
      }
      default: {
        // show nothing, invalid data.
        return;
      }
    }

    policyWebView.loadUrl(reviewUrl);
    // Gravity 0 at offset 0,0, with MATCH_PARENT size, lets the popup cover the parent's window.
    policyPopup.showAtLocation(parent, 0, 0, 0);
  }

  /**
   * Only PRIVACY and TERMS tick a box; any other type is ignored. Checking a box fires its change
   * listener, which calls checkCanContinue.
   */
  @Override
  public void onPolicyAccepted(GameConfigurationState.PolicyType policyType) {
    // This is triggered from the user accepting a policy and returning to the main screen
    ViewGroup policyContainer = (ViewGroup)this.viewSwitcher.getChildAt(0);

    CheckBox termsCheckBox = policyContainer.findViewById(R.id.policyTermsCheckbox);
    CheckBox policyCheckBox = policyContainer.findViewById(R.id.policyPrivacyCheckbox);

    // Check the box matching the accepted policy
    switch(policyType) {
      case PRIVACY: {
        policyCheckBox.setChecked(true);
        break;
      }
      case TERMS: {
        termsCheckBox.setChecked(true);
        break;
      }
    }
  }

  /**
   * Checks if the user can progress from the policies page and enables/disables the continue button
   * appropriately.
   */
  private void checkCanContinue() {
    ViewGroup policyContainer = (ViewGroup)this.viewSwitcher.getChildAt(0);

    LinearLayout termsContainer = policyContainer.findViewById(R.id.policyTermsContainer);
    LinearLayout privacyContainer = policyContainer.findViewById(R.id.policyPrivacyContainer);
    CheckBox termsCheckBox = policyContainer.findViewById(R.id.policyTermsCheckbox);
    CheckBox privacyCheckBox = policyContainer.findViewById(R.id.policyPrivacyCheckbox);

    // A hidden row counts as satisfied. Example: terms hidden and privacy shown but unchecked
    // gives false; checking privacy gives true.
    boolean canContinue = (termsContainer.getVisibility() != View.VISIBLE || termsCheckBox.isChecked()) &&
      (privacyContainer.getVisibility() != View.VISIBLE || privacyCheckBox.isChecked());

    policyContainer.findViewById(R.id.policyContinueButton).setEnabled(canContinue);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The unbinder is null if onCreateView never ran.
    if(this.unbinder != null) {
      this.unbinder.unbind();
    }
  }
}
