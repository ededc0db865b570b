/*
 * Shows a full-screen store dialog with a garages pane and a gold pane over a blurred view of the
 * activity window, and fills prices and button states from the billing repository's live data.
 * newInstance stores the calling class and the starting pane in the arguments, and onCreateView
 * reads them back and shows that pane. onCreateView then waits on StateCoordinator before it
 * registers with PlayerState and attaches the billing observers on the UI thread. Those observers
 * set price text, enable or dim each buy button, and end the loading state. Click handlers start
 * billing flows, ask the server for a free extra garage, or open subscription management, and
 * onDestroyView unbinds the views and unregisters from PlayerState.
 */
package uk.co.peldevik.chopshop.fragments.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.SkuDetails;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.activities.GameActivity;
import uk.co.peldevik.chopshop.fragments.AsyncFlowAwareFragment;
import uk.co.peldevik.chopshop.fragments.HomeFragment;
import uk.co.peldevik.chopshop.fragments.garage.BrandGarageListFragment;
import uk.co.peldevik.chopshop.fragments.garage.GarageListFragment;
import uk.co.peldevik.chopshop.managers.iab.BillingRepository;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.PremiumService;
import uk.co.peldevik.chopshop.state.GameConfigurationState;
import uk.co.peldevik.chopshop.state.PlayerState;
import uk.co.peldevik.chopshop.state.management.StateCoordinator;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;
import uk.co.peldevik.chopshop.utils.EuroButton;

public class StoreSplashDialogFragment extends DialogFragment implements AsyncFlowAwareFragment, PlayerState.PlayerStateHolder
{
	/**
	 * Both values go into the arguments bundle under the keys that onCreateView reads back. A null
	 * initialPane means setPane is never called, so the layout keeps its inflated visibility.
	 */
	public static StoreSplashDialogFragment newInstance(Class senderClass, StorePane initialPane)
	{
		StoreSplashDialogFragment fragment = new StoreSplashDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("senderClass", senderClass);
		arguments.putSerializable("initialPane", initialPane);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Always false, so the AsyncFlowAwareFragment check reports that async flows may not be
	 * presented while this dialog is the fragment being asked.
	 */
	@Override
	public boolean doesAllowAsyncFlowPresentation()
	{
		return false;
	}

	/**
	 * Panes chosen by the two tab buttons; setPane shows one layout, hides the other and moves the
	 * activated highlight.
	 */
	public enum StorePane {
		GARAGES, GOLD
	}

	/**
	 * ButterKnife binds these views in onCreateView and unbinds them in onDestroyView. After that
	 * they are null, which is why the late network callbacks check the buy buttons for null.
	 */
	@BindView(R.id.storeLoadingLayout)
	protected View loadingLayout;
	@BindView(R.id.storeLoadingSpinner)
	protected MaterialProgressBar loadingSpinner;
	@BindView(R.id.storeWrapperLayout)
	protected View wrapperLayout;
	@BindView(R.id.storeInteractiveLayout)
	protected View interactiveLayout;
	@BindView(R.id.storeBlurLayer)
	protected BlurView blurView;
	@BindView(R.id.storeGarageTabButton)
	protected EuroButton garageTabButton;
	@BindView(R.id.storeGoldTabButton)
	protected EuroButton goldTabButton;
	@BindView(R.id.storeScrollLayout)
	protected NestedScrollView scrollLayout;
	@BindView(R.id.storeGoldLayout)
	protected View goldLayout;
	@BindView(R.id.storeGoldTier1Button)
	protected Button goldTier1Button;
	@BindView(R.id.storeGoldTier2Button)
	protected Button goldTier2Button;
	@BindView(R.id.storeGoldTier3Button)
	protected Button goldTier3Button;
	@BindView(R.id.storeGoldTier4Button)
	protected Button goldTier4Button;
	@BindView(R.id.storeGoldTier5Button)
	protected Button goldTier5Button;
	@BindView(R.id.storeGoldTier6Button)
	protected Button goldTier6Button;
	@BindView(R.id.storeGarageLayout)
	protected View garageLayout;
	@BindView(R.id.storeSubscriptionButton)
	protected ViewGroup subscriptionButton;
	@BindView(R.id.storeSubscriptionButtonUpperLine)
	protected TextView subscriptionButtonUpper;
	@BindView(R.id.storeSubscriptionButtonLowerLine)
	protected TextView subscriptionButtonLower;
	@BindView(R.id.storeExtraGarageBuyButton)
	protected Button extraGarageButton;
	@BindView(R.id.storeBrandGarageBuyButton)
	protected Button brandGarageButton;

	@BindView(R.id.storeExtraGarageBulletOne)
	protected TextView extraGarageBulletOne;
	@BindView(R.id.storeExtraGarageBulletTwo)
	protected TextView extraGarageBulletTwo;
	@BindView(R.id.storeBrandGarageBulletOne)
	protected TextView brandGarageBulletOne;

	@BindView(R.id.storeElementExtraGarage)
	protected LinearLayout extraGarageElement;
	@BindView(R.id.storeExtraGarageIcon)
	protected ImageView extraGarageIcon;

	/**
	 * The class that opened this dialog, used to
	 * tailor the dialog's behaviour to its caller.
	 */
	protected Class senderClass;

	/**
	 * The initial pane to setup the dialog with.
	 */
	protected StorePane initialPane = StorePane.GARAGES;

	/**
	 * Writes the brand garage price into its button. This is the only observer that ends the
	 * loading state: onCreateView shows loadingLayout when subscription details are missing, and
	 * the first brand garage details swap it for the scroll layout.
	 */
	private final Observer<SkuDetails> brandGarageSkuObserver = sku -> {
		brandGarageButton.setText(String.format(
			this.getString(R.string.store_brand_garage_buy),
			sku.getPrice()));

		if (this.loadingLayout.getVisibility() == View.VISIBLE) {
			// TODO: animate
			this.loadingLayout.setVisibility(View.GONE);
			this.scrollLayout.setVisibility(View.VISIBLE);
		}
	};

	private final Observer<SkuDetails> extraGarageSkuObserver = sku ->
		updateExtraGarageCallToAction(sku);

	private final Observer<SkuDetails> subscriptionSkuObserver = sku ->
		updateSubscriptionCallToAction(sku);

	/**
	 * One observer shared by all six gold SKUs. getButtonForSku maps each SKU id to its tier
	 * button, so "currency_gold_t3" updates goldTier3Button with that tier's price.
	 */
	private final Observer<SkuDetails> goldSkusObserver = sku -> {
		Button button = (Button)getButtonForSku(sku.getSku());
		button.setText(String.format(this.getString(R.string.store_currency_gold_buy), sku.getPrice()));
	};

	/**
	 * Receives the id of each consumed purchase. It acts only on "brand_garage" when the dialog
	 * was opened from GarageListFragment: the dialog closes and the home fragment moves to the
	 * brand list. Other SKUs, and other callers, leave the dialog open.
	 */
	private final Observer<String> consumedPurchaseObserver = sku -> {
		// When the player buys a brand garage while they are in
		// the garage fragment, push them into the new fragment
		if ("brand_garage".equals(sku) && this.senderClass == GarageListFragment.class) {
			GameActivity activity = (GameActivity)this.getActivity();
			if (activity != null) {
				dismiss();

				HomeFragment home = activity.getHomeFragment();
				if (home != null) {
					home.transitionToBrandList();
				}
			}

			this.dismiss();
		}
	};

	/**
	 * Non-null only between bind in onCreateView and onDestroyView; the awaitState callback uses
	 * this to skip work once the view is gone.
	 */
	private Unbinder unbinder;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_store_splash, container, false);
		this.unbinder = ButterKnife.bind(this, view);

		GameActivity activity = (GameActivity)this.requireActivity();

		// On API 17 and above the blur is drawn with RenderScript from the activity's decor view
		// at radius 8. Older devices get a flat store background colour instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();

			blurView.setupWith(rootView)
					.setBlurAlgorithm(new RenderScriptBlur(this.getContext()))
					.setBlurRadius(8.0f)
					.setHasFixedTransformationMatrix(true);
		}
		else {
			blurView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.storeBackground));
		}

		// Tapping the area around the panel closes the dialog. The state-loss variant avoids an
		// IllegalStateException if the activity has already saved its state.
		wrapperLayout.setOnClickListener(v -> dismissAllowingStateLoss());

		// The empty listener makes the panel consume its own taps, so they do not fall through to
		// the wrapper's dismiss listener.
		interactiveLayout.setOnClickListener(v -> {});

		GameConfigurationState gameConfigurationState = GameConfigurationState.getInstance();
		// Both bullet templates are filled with capacities from the game configuration through
		// String.format.
		extraGarageBulletOne.setText(String.format(
			this.getString(R.string.store_extra_garage_bullet_one),
			gameConfigurationState.getExtraGarageCapacity()));
		brandGarageBulletOne.setText(String.format(
			this.getString(R.string.store_brand_garage_bullet_one),
			gameConfigurationState.getBrandGarageCapacity()));

		// Without arguments, senderClass stays null and initialPane keeps its GARAGES default.
		Bundle arguments = this.getArguments();
		if (arguments != null) {
			this.senderClass = (Class)arguments.getSerializable("senderClass");
			this.initialPane = (StorePane)arguments.getSerializable("initialPane");
		}

		Chopshop game = (Chopshop)activity.getApplication();

		// Gathers every LiveData subscription into one runnable. Each subscription is tied to the
		// view lifecycle owner, so it detaches when the view is destroyed, and it has to run on
		// the main thread, which is why it is posted with runOnUiThread.
		Runnable run = () -> {
			game.appContainer.billingRepository.getSkuDetails("brand_garage").observe(getViewLifecycleOwner(), brandGarageSkuObserver);
			game.appContainer.billingRepository.getSkuDetails("extra_garage").observe(getViewLifecycleOwner(), extraGarageSkuObserver);
			game.appContainer.billingRepository.getSkuDetails("subscription").observe(getViewLifecycleOwner(), subscriptionSkuObserver);

			game.appContainer.billingRepository.getSkuDetails("currency_gold_t1").observe(getViewLifecycleOwner(), goldSkusObserver);
			game.appContainer.billingRepository.getSkuDetails("currency_gold_t2").observe(getViewLifecycleOwner(), goldSkusObserver);
			game.appContainer.billingRepository.getSkuDetails("currency_gold_t3").observe(getViewLifecycleOwner(), goldSkusObserver);
			game.appContainer.billingRepository.getSkuDetails("currency_gold_t4").observe(getViewLifecycleOwner(), goldSkusObserver);
			game.appContainer.billingRepository.getSkuDetails("currency_gold_t5").observe(getViewLifecycleOwner(), goldSkusObserver);
			game.appContainer.billingRepository.getSkuDetails("currency_gold_t6").observe(getViewLifecycleOwner(), goldSkusObserver);

			// Each in-app SKU gets its own canPurchase observer that feeds updateCanPurchase. The
			// subscription gets a separate observation below.
			for (String sku : BillingRepository.INAPP_SKUS) {
				game.appContainer.billingRepository.canPurchase(sku).observe(getViewLifecycleOwner(), can -> updateCanPurchase(sku, can));
			}

			game.appContainer.billingRepository.canPurchase("subscription")
				.observe(getViewLifecycleOwner(), can -> updateCanPurchase("subscription", can));

			game.appContainer.billingDataSource.observeConsumedPurchases().observe(getViewLifecycleOwner(), consumedPurchaseObserver);
		};

		// The callback may run well after onCreateView returns. If the view was destroyed in
		// between, the unbinder is null and nothing is registered, so no observer touches unbound
		// views.
		StateCoordinator.awaitState(() -> {
			if (this.unbinder == null) return;
			// This fragment can be opened before the game is ready,
			// so we have to wait for certain events to have happened
			// in the game before we start accessing things on the
			// billing repository and such.

			// TODO: Lessen jank by only registering certain observers in certain circumstances
			PlayerState.getInstance().registerHolder(this);
			activity.runOnUiThread(run);
		});

		// The starting pane is applied before the view is returned, so the first frame already
		// shows the right tab highlight.
		if (this.initialPane != null) {
			this.setPane(this.initialPane);
			this.initialPane = null;
		}

		// If the sub SKU isn't available we're assuming
		// that it is being looked up on the network still
		if (game.appContainer.billingRepository.getSkuDetails("subscription").getValue() == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			scrollLayout.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * A purchasable button is shown at full opacity, and an unavailable one is disabled and drawn
	 * at 0.2 alpha. An active subscription forces the subscription button on, because pressing it
	 * then opens subscription management; for example, canPurchase false with an active
	 * subscription still ends as enabled at alpha 1.0.
	 */
	private void updateCanPurchase(String sku, boolean canPurchase) {
		if ("subscription".equals(sku)) {
			if (PlayerState.getInstance().hasSubscription()) {
				canPurchase = true;
			}
		}

		View button = this.getButtonForSku(sku);
		button.setEnabled(canPurchase);
		button.setAlpha(canPurchase ? 1.0f : 0.2f);
	}

	/**
	 * Maps SKU ids to their bound views, and any other id throws IllegalArgumentException. A SKU
	 * added to BillingRepository.INAPP_SKUS therefore needs a case here, or updateCanPurchase
	 * throws when its observer fires.
	 */
	private View getButtonForSku(String sku) {
		switch (sku) {
			case "brand_garage":
				return this.brandGarageButton;
			case "extra_garage":
				return this.extraGarageButton;
			case "subscription":
				return this.subscriptionButton;

			case "currency_gold_t1":
				return this.goldTier1Button;
			case "currency_gold_t2":
				return this.goldTier2Button;
			case "currency_gold_t3":
				return this.goldTier3Button;
			case "currency_gold_t4":
				return this.goldTier4Button;
			case "currency_gold_t5":
				return this.goldTier5Button;
			case "currency_gold_t6":
				return this.goldTier6Button;
		}
		throw new IllegalArgumentException("Unknown gold SKU: " + sku);
	}

	/**
	 * Subscribers see the manage text. Everyone else sees the price, and a null argument makes the
	 * method fall back to the repository's current details. If the activity is gone, or there are
	 * still no details, the text is left as it was.
	 */
	private void updateSubscriptionCallToAction(SkuDetails sku) {
		PlayerState playerState = PlayerState.getInstance();
		if (playerState.hasSubscription()) {
			subscriptionButtonUpper.setText(R.string.store_garage_subscription_manage);
		}
		else {
			if (sku == null) {
				// No details were passed in, so fall back
				// to the ones held by the billing repository.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}

				Chopshop game = (Chopshop)activity.getApplication();
				sku = game.appContainer.billingRepository.getSkuDetails("subscription").getValue();
			}

			if (sku != null) {
				subscriptionButtonUpper.setText(String.format(
					this.getString(R.string.store_garage_subscription_buy),
					sku.getPrice()));
			}
		}
	}

	/**
	 * Subscribers get the green "free" styling, and everyone else gets blue priced styling once
	 * details exist. In this class it is called only from extraGarageSkuObserver, so the styling
	 * refreshes when the SKU details change, not when the player state is invalidated.
	 */
	private void updateExtraGarageCallToAction(SkuDetails sku) {
		PlayerState playerState = PlayerState.getInstance();
		if (playerState.hasSubscription()) {
			extraGarageButton.setBackgroundResource(R.drawable.store_button_green_state);
			extraGarageButton.setText(R.string.store_extra_garage_free);
			extraGarageElement.setBackgroundResource(R.drawable.store_element_background_subscription);
			extraGarageIcon.setImageResource(R.drawable.store_extra_garage_icon_green);
		}
		else {
			if (sku == null) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}

				Chopshop game = (Chopshop)activity.getApplication();
				sku = game.appContainer.billingRepository.getSkuDetails("extra_garage").getValue();
			}

			if (sku != null) {
				extraGarageButton.setText(String.format(
					this.getString(R.string.store_extra_garage_buy),
					sku.getPrice()));
				extraGarageButton.setBackgroundResource(R.drawable.store_button_blue_state);
				extraGarageElement.setBackgroundResource(R.drawable.store_element_background_onetime);
				extraGarageIcon.setImageResource(R.drawable.store_extra_garage_icon_blue);
			}
		}
	}

	/**
	 * Switches to a different store panel, handling the
	 * selected button highlight.
	 */
	public void setPane(StorePane pane) {
		// Choosing GOLD also shows a short toast about gold when the dialog was opened from either
		// garage list, and it does so on every switch to that tab.
		switch (pane) {
			case GARAGES:
				this.garageLayout.setVisibility(View.VISIBLE);
				this.goldLayout.setVisibility(View.GONE);
				this.goldTabButton.setActivated(false);
				this.garageTabButton.setActivated(true);
				break;
			case GOLD:
				this.garageLayout.setVisibility(View.GONE);
				this.goldLayout.setVisibility(View.VISIBLE);
				this.goldTabButton.setActivated(true);
				this.garageTabButton.setActivated(false);

				if (this.senderClass == GarageListFragment.class || this.senderClass == BrandGarageListFragment.class) {
					ChopshopUtils.makeToast(
						this.goldLayout.getContext(),
						"Gold is used to purchase part upgrades and nitrous!",
						Toast.LENGTH_SHORT);
				}
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set here, before the dialog is created, for the frameless
		// full-screen theme to take effect.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);

		if (savedInstanceState != null) {
			// Don't restore this dialog from
			// saved state, just get rid of it.
			this.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		// Clearing the unbinder lets a late awaitState callback see null and return without
		// touching views.
		super.onDestroyView();

		if (this.unbinder != null) {
			this.unbinder.unbind();
			this.unbinder = null;
		}

		// Mirrors registerHolder in the awaitState callback, and runs even when that callback
		// never fired.
		PlayerState.getInstance().unregisterHolder(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Stretches the dialog window to match its parent in both directions before
		// super.onResume, so the store covers the whole screen.
		Window window = getDialog().getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		}
		super.onResume();
	}

	/**
	 * PlayerState calls this on every holder registered through registerHolder. Passing null makes
	 * updateSubscriptionCallToAction read the stored subscription details.
	 */
	@Override
	public void onPlayerStateInvalidated() {
		// TODO: Be smarter about what needs updating
		updateSubscriptionCallToAction(null);
	}

	/**
	 * Each tier button passes its tier number, 1 to 6, to startGoldPurchase.
	 */
	@OnClick(R.id.storeGoldTier1Button)
	protected void onGoldTier1ButtonPressed() {
		this.startGoldPurchase(1);
	}

	@OnClick(R.id.storeGoldTier2Button)
	protected void onGoldTier2ButtonPressed() {
		this.startGoldPurchase(2);
	}

	@OnClick(R.id.storeGoldTier3Button)
	protected void onGoldTier3ButtonPressed() {
		this.startGoldPurchase(3);
	}

	@OnClick(R.id.storeGoldTier4Button)
	protected void onGoldTier4ButtonPressed() {
		this.startGoldPurchase(4);
	}

	@OnClick(R.id.storeGoldTier5Button)
	protected void onGoldTier5ButtonPressed() {
		this.startGoldPurchase(5);
	}

	@OnClick(R.id.storeGoldTier6Button)
	protected void onGoldTier6ButtonPressed() {
		this.startGoldPurchase(6);
	}

	/**
	 * BillingRepository turns the tier number into a gold SKU, and buySku starts the flow with the
	 * player's public token. The method returns false when the fragment is detached; the click
	 * handlers ignore the result.
	 */
	private boolean startGoldPurchase(int tier) {
		GameActivity activity = (GameActivity)this.getActivity();
		if (activity == null) {
			return false;
		}

		Chopshop game = (Chopshop)activity.getApplication();

		String sku = BillingRepository.getGoldSkuForPurchaseTier(tier);
		return game.appContainer.billingRepository.buySku(activity, GameConfigurationState.getInstance().getPlayerPublicToken(), sku);
	}

	/**
	 * Subscribers claim a free extra garage through PremiumService. Everyone else first asks the
	 * server for a purchase intent and then launches billing for "extra_garage". On both paths the
	 * button is disabled while the request runs and re-enabled on the UI thread once it finishes
	 * or fails.
	 */
	@OnClick(R.id.storeExtraGarageBuyButton)
	protected void onExtraGaragePressed() {
		PlayerState playerState = PlayerState.getInstance();
		GameConfigurationState config = GameConfigurationState.getInstance();
		GameActivity activity = (GameActivity)this.getActivity();
		if (activity == null) {
			return;
		}

		if (playerState.hasSubscription()) {
			this.extraGarageButton.setEnabled(false);
			this.extraGarageButton.setAlpha(0.2f);

			PremiumService.buyExtraGarage(activity, new NetworkCurator.Callback() {
				@Override
				public void onDone(boolean success, int statusCode, JSONObject payload) {
					super.onDone(success, statusCode, payload);

					activity.runOnUiThread(() -> {
						// The view may have been unbound by the time the network reply arrives, so
						// the button can be null here.
						if (extraGarageButton != null) {
							extraGarageButton.setEnabled(true);
							extraGarageButton.setAlpha(1.0f);
						}
					});
				}
			});
		}
		else {
			Chopshop game = (Chopshop)activity.getApplication();
			final SkuDetails sku = game.appContainer.billingRepository.getSkuDetails("extra_garage").getValue();
			this.extraGarageButton.setEnabled(false);
			this.extraGarageButton.setAlpha(0.2f);

			Runnable enableButton = () -> {
				if (extraGarageButton != null) {
					extraGarageButton.setEnabled(true);
					extraGarageButton.setAlpha(1.0f);
				}
			};

			// The quantity sent for an extra garage is always the string "0", while the brand
			// garage path sends the quantity the player picked.
			PremiumService.getPurchaseIntent(sku, String.valueOf(0), activity, new NetworkCurator.Callback() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);

					// The billing flow starts only when the server reply carries an intent_token.
					// Otherwise the button is simply re-enabled.
					if (response.has("intent_token")) {
						activity.runOnUiThread(() -> game.appContainer.billingRepository.buySku(activity, config.getPlayerPublicToken(), sku.getSku()));
					}

					activity.runOnUiThread(enableButton);
				}

				@Override
				public void onFail(int statusCode) {
					super.onFail(statusCode);
					activity.runOnUiThread(enableButton);
				}
			});
		}
	}

	/**
	 * Subscribers are sent through an ACTION_VIEW intent to the Play Store subscription page for
	 * the "subscription" SKU of this app's package. Everyone else starts the subscription
	 * purchase.
	 */
	@OnClick(R.id.storeSubscriptionButton)
	protected void onSubscriptionButtonPressed() {
		GameActivity activity = (GameActivity)this.requireActivity();
		Chopshop game = (Chopshop)activity.getApplication();

		PlayerState playerState = PlayerState.getInstance();
		if (playerState.hasSubscription()) {
			String url = String.format(
				"https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
				"subscription",
				activity.getApplicationContext().getPackageName());
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		else {
			GameConfigurationState state = GameConfigurationState.getInstance();
			game.appContainer.billingRepository.buySku(activity, state.getPlayerPublicToken(), "subscription");
		}
	}

	@OnClick(R.id.storeBrandGarageBuyButton)
	protected void onBrandGarageButtonPressed() {
		// A brand garage purchase first opens a picker dialog. Its callback receives the chosen
		// quantity and runs the same intent-token flow as the extra garage, passing that quantity
		// as a string.
		BrandGarageMakeDialogFragment dialog = BrandGarageMakeDialogFragment.newInstance(quantity -> {
			GameActivity activity = (GameActivity)this.getActivity();
			if (activity == null) {
				return;
			}
			Chopshop game = (Chopshop)activity.getApplication();

			GameConfigurationState config = GameConfigurationState.getInstance();
			final SkuDetails sku = game.appContainer.billingRepository.getSkuDetails("brand_garage").getValue();
			brandGarageButton.setEnabled(false);
			brandGarageButton.setAlpha(0.2f);

			Runnable enableButton = () -> {
				if (brandGarageButton != null) {
					brandGarageButton.setEnabled(true);
					brandGarageButton.setAlpha(1.0f);
				}
			};

			PremiumService.getPurchaseIntent(sku, String.valueOf(quantity), activity, new NetworkCurator.Callback() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);

					if (response.has("intent_token")) {
						game.appContainer.billingRepository.buySku(activity, config.getPlayerPublicToken(), sku.getSku());
					}

					activity.runOnUiThread(enableButton);
				}

				@Override
				public void onFail(int statusCode) {
					super.onFail(statusCode);
					activity.runOnUiThread(enableButton);
				}
			});
		});

		// The picker is shown through a transaction added to the back stack, so Back pops it.
		// show(transaction, tag) commits that transaction, and the IllegalStateException it can
		// throw after state has been saved is swallowed.
		FragmentManager fragmentManager = this.getFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager
				.beginTransaction()
				.addToBackStack(null);

			try {
				dialog.show(transaction, "dialog_store_brand_pick");
			}
			catch (IllegalStateException illegal) {
				// The user probably navigated away
				// from the dialog, and this can be ignored
			}
		}
	}

	/**
	 * The tab buttons only switch panes through setPane; nothing is reloaded when the tab changes.
	 */
	@OnClick(R.id.storeGarageTabButton)
	protected void onGaragesTabButtonPressed() {
		this.setPane(StorePane.GARAGES);
	}

	@OnClick(R.id.storeGoldTabButton)
	protected void onGoldTabButtonPressed() {
		this.setPane(StorePane.GOLD);
	}

}
