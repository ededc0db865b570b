package uk.co.peldevik.chopshop.managers.iab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.Chopshop;
import uk.co.peldevik.chopshop.managers.iab.util.Security;
import uk.co.peldevik.chopshop.managers.iab.util.SingleMediatorLiveEvent;
import uk.co.peldevik.chopshop.network.NetworkCurator;
import uk.co.peldevik.chopshop.network.PremiumService;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

/**
 * Offers various utility methods for querying product information from Google Play and initiating
 * a purchase flow.
 *
 * This class provides all of the in-app billing methods that your app needs to interact with
 * Google Play.  Beyond the basic purchasing flow (which is also offered by
 * {@link BillingClient} there are several utility methods. e.g.:
 * {@link #isPurchased(String)} Check if user has purchased a product
 * {@link #canPurchase(String)} Check whether a product can be purchased
 * {@link #getSkuDetails(String)} The product metadata (price, description, title, etc)
 * {@link #refreshPurchases()} Trigger a (re)load of all purchases
 * {@link #observeNewPurchases()} Observe new purchases as they are acknowledged
 * {@link #observeConsumedPurchases()} Observe new consumed purchases
 */
public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener {

  private static volatile BillingDataSource sInstance;
  private static final String TAG = "CS:"+ BillingDataSource.class.getSimpleName();

  //These should be tuned to the needs of your application
  // Default time to wait to refresh skuDetails.
  private static final long SKU_DETAILS_REQUERY_TIME = 4 * 60 * 60 * 1000L; //4 Hours
  // Initial delay before a reconnect attempt
  private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
  //Maximum time to wait for a reconnect attempt
  private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;//15 mins

  // The following lists must be initialized from your app.
  private final List<String> knownInappSKUs;
  private final List<String> knownSubscriptionSKUs;
  private final Set<String> knownAutoConsumeSKUs;
  private final Set<String> knownNonConsumableSKUs;

  // Maps SKUs to their LiveData
  // Wherever possible it is advisable to use the LiveData instead of polling these
  private final Map<String, MutableLiveData<SkuState>> skuStateMap = new HashMap<>();
  private final Map<String, MutableLiveData<SkuDetails>> skuDetailsLiveDataMap = new HashMap<>();

  //Handlers and thread mechanics
  private static final Handler handler = new Handler(Looper.getMainLooper());
  private final Set<String> purchaseConsumptionInProcess = new HashSet<>();
  private final SingleMediatorLiveEvent<String> newPurchase = new SingleMediatorLiveEvent<>();
  private final SingleMediatorLiveEvent<String> purchaseConsumed = new SingleMediatorLiveEvent<>();

  //Reconnect exponential backoff mechanics
  private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
  // The last time that the skuDetails were fetched from the Google Play Store
  // If -SKU_DETAILS_REQUERY_TIME, it was a failed response and we need to retry now
  private long skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;

  private final BillingClient billingClient;
  private Chopshop application;

  /**
   * SKU stages.
   * SKUs can be in one of four local states calculated from the
   * purchase API
   */
  private enum SkuState {
    SKU_STATE_UNPURCHASED,
    SKU_STATE_PENDING,
    SKU_STATE_PURCHASED,
    SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
  }

  /**
   * Private constructor to establish a {@link BillingClient} and kick off the
   * connection.
   *
   * @param app the current application context
   * @param inappSKUs     a list of in app SKUs
   * @param subscriptionSKUs  a list of subscription SKUs
   * @param autoConsumeSKUs a list of in app SKUs which are consumable
   * @param nonConsumableSKUs a list of in app SKUs which are non-consumable
   */
  private BillingDataSource(Chopshop app, String[] inappSKUs, String[] subscriptionSKUs, String[] autoConsumeSKUs, String[] nonConsumableSKUs) {
    this.application = app;
    // Arrays.asList gives a fixed-size list backed by the caller's array, so later changes to that
    // array show through here.
    this.knownInappSKUs = (inappSKUs == null) ? new ArrayList<>() : Arrays.asList(inappSKUs);
    this.knownSubscriptionSKUs = (subscriptionSKUs == null) ? new ArrayList<>() : Arrays.asList(subscriptionSKUs);
    this.knownAutoConsumeSKUs = new HashSet<>();
    if (autoConsumeSKUs != null) {
      knownAutoConsumeSKUs.addAll(Arrays.asList(autoConsumeSKUs));
    }
    this.knownNonConsumableSKUs = new HashSet<>();
    if (nonConsumableSKUs != null) {
      knownNonConsumableSKUs.addAll(Arrays.asList(nonConsumableSKUs));
    }

    // Enables pending purchases for this billing client
    billingClient = BillingClient.newBuilder(app)
                                 .setListener(this)
                                 .enablePendingPurchases()
                                 .build();
    billingClient.startConnection(this);
    initializeLiveData();
  }

  /**
   * Static method call to get the single instance of this object.
   * @param chopshop the current application context
   * @param inappSKUs     a list of in app SKUs
   * @param subscriptionSKUs  a list of subscription SKUs
   * @param autoConsumeSKUs a list of in app SKUs which are consumable
   * @param nonConsumableSKUs a list of in app SKUs which are non-consumable
   * @return Returns a refernce to the billing data source
   */
  public static BillingDataSource getInstance(Chopshop chopshop, String[] inappSKUs, String[] subscriptionSKUs, String[] autoConsumeSKUs, String[] nonConsumableSKUs) {
    // Double-checked locking, which relies on sInstance being volatile. The SKU arguments are used
    // only on the first call, and later calls return the existing instance unchanged.
    if (sInstance == null) {
      synchronized (BillingDataSource.class) {
        if (sInstance == null) {
          sInstance = new BillingDataSource(chopshop, inappSKUs, subscriptionSKUs, autoConsumeSKUs, nonConsumableSKUs);
        }
      }
    }
    return sInstance;
  }

  //***************Billing Client LifeCycle Methods***************//

  /**
   * Called when the billing client connection setup has finished; retries on failure.
   */
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    int response = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    Log.d(TAG, "onBillingSetupFinished: " + response + " " + debugMessage);
    // Every response code other than OK is retried with backoff, including codes such as
    // BILLING_UNAVAILABLE.
    switch (response) {
      case BillingClient.BillingResponseCode.OK:
        // The billing client is ready. You can query purchases here.
        // This doesn't mean that your app is set up correctly in the console -- it just means
        // that you have a connection to the Billing service.
        reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        // SKU details and purchases are loaded on every successful connection, which includes each
        // reconnect.
        querySkuDetailsAsync();
        refreshPurchasesAsync(null);
        break;
      default:
        retryBillingServiceConnectionWithExponentialBackoff();
    }
  }

  /**
   * Called when the billing service disconnects; retries the connection.
   */
  @Override
  public void onBillingServiceDisconnected() {
    retryBillingServiceConnectionWithExponentialBackoff();
  }

  /**
   * Retries the billing service connection with exponential backoff, maxing out at the time
   * specified by RECONNECT_TIMER_MAX_TIME_MILLISECONDS
   */
  private void retryBillingServiceConnectionWithExponentialBackoff() {
    // The delay in use here is the value before doubling. Successive retries wait 1 s, 2 s, 4 s, 8
    // s and so on, up to 900000 ms (15 min). onBillingSetupFinished resets the delay to 1 s only
    // when the response is OK.
    handler.postDelayed(() -> billingClient.startConnection(BillingDataSource.this), reconnectMilliseconds);
    reconnectMilliseconds = Math.min((reconnectMilliseconds * 2), RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
  }

  //***************Data Source LiveData Stuff Methods***************//

  private void addSkuLiveData(List<String> skuList) {
    for (String sku : skuList) {
      MutableLiveData<SkuState> skuState = new MutableLiveData<>();
      MutableLiveData<SkuDetails> skuDetails = new MutableLiveData<SkuDetails>() {
        //Since the SKU details can change without the application knowing
        //about it, we might return old details. We will automatically refresh those details
        //if our SKU_DETAILS_REQUERY_TIME has passed, and we are observed
        @Override
        protected void onActive() {
          // The start value of -SKU_DETAILS_REQUERY_TIME makes this test pass on the first
          // activation, because elapsedRealtime() is never negative. For example, at 10 s after
          // boot, 10000 - (-14400000) = 14410000, which is above 14400000. The same happens after
          // any failed response.
          if (SystemClock.elapsedRealtime() - skuDetailsResponseTime > SKU_DETAILS_REQUERY_TIME) {
            // The timestamp is set before the query is sent. Otherwise every SKU LiveData that
            // becomes active before the response arrives would send its own query.
            skuDetailsResponseTime = SystemClock.elapsedRealtime();
            Log.v(TAG, "Skus not fresh, requerying");
            querySkuDetailsAsync();
          }
        }
      };
      skuStateMap.put(sku, skuState);
      skuDetailsLiveDataMap.put(sku, skuDetails);
    }
  }

  /**
   * Trigger the filling of the LiveData Map.
   */
  private void initializeLiveData() {
    addSkuLiveData(knownInappSKUs);
    addSkuLiveData(knownSubscriptionSKUs);
  }

  /**
   * Emits the SKU of each newly acknowledged or delivered purchase.
   */
  public final LiveData<String> observeNewPurchases() {
    return newPurchase;
  }

  /**
   * Emits the SKU of each consumed purchase.
   */
  public final LiveData<String> observeConsumedPurchases() {
    return purchaseConsumed;
  }

  /**
    * Returns whether or not the user has purchased a SKU. It does this by returning
     * a LiveData transformation on the SKU state.
     * It is safe to call this from the main thread.
     * @param sku Product SKU
   * @returns boolean true if it has been purchased
   */
  public LiveData<Boolean> isPurchased(String sku) {
    // Only PURCHASED_AND_ACKNOWLEDGED counts as purchased. A PURCHASED but still unacknowledged
    // SKU, a pending SKU, or a SKU whose state has not yet been set all map to false. sku must be
    // one of the known in-app or subscription SKUs.
    return Transformations.map(skuStateMap.get(sku), (mapIn) -> mapIn == SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
  }

  /**
   * Creates an aggregate purchaseable value from the skuDetailsLiveData's value and the
   * skuState value. The value is false while no SKU details are available.
   * @param result The mediator to set the output true or false on
   * @param skuDetailsLiveData The details of the sku
   * @param skuStateLiveData the state of the sku
   */
  private void canPurchaseFromSkuDetailsAndPurchaseLiveData(MediatorLiveData<Boolean> result, LiveData<SkuDetails> skuDetailsLiveData, LiveData<SkuState> skuStateLiveData) {
    SkuState skuState = skuStateLiveData.getValue();
    SkuDetails skuDetails = skuDetailsLiveData.getValue();
    // A purchase is possible only once details have loaded and the SKU is not pending or
    // purchased. A state that has not been set yet counts as unpurchased.
    result.setValue((skuDetails != null) && (skuState == null || skuState == SkuState.SKU_STATE_UNPURCHASED));
  }

  /**
   * Whether or not the sku can be purchased.
   * It does this by checking both the skuDetails and product state
   * It is safe to call this from the main thread.
   * @param sku product SKU
   * @return boolean to check if the sku state is in purchase
   */
  public LiveData<Boolean> canPurchase(String sku) {
    MediatorLiveData<Boolean> result = new MediatorLiveData<>();
    LiveData<SkuDetails> skuDetailsLiveData = skuDetailsLiveDataMap.get(sku);
    LiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);

    // The initial value is computed at once, so the result holds a value even before either source
    // emits.
    canPurchaseFromSkuDetailsAndPurchaseLiveData(result, skuDetailsLiveData, skuStateLiveData);
    result.addSource(skuDetailsLiveData, (skuDetails) -> canPurchaseFromSkuDetailsAndPurchaseLiveData(result, skuDetailsLiveData, skuStateLiveData));
    result.addSource(skuStateLiveData, (skuState) -> canPurchaseFromSkuDetailsAndPurchaseLiveData(result, skuDetailsLiveData, skuStateLiveData));
    return result;
  }

  /**
   * Returns the SKUs details.
   * It is safe to call this from the main thread
   * @param sku a SKU of a subscription or product
   * @returns a SkuDetails LiveData class or null if it isn't initialized
   */
  public final LiveData<SkuDetails> getSkuDetails(String sku) {
    return skuDetailsLiveDataMap.get(sku);
  }

  /**
   * Receives the result from {@link #querySkuDetailsAsync()}}.
   *
   * Store the SkuDetails and post them in the { MutableLiveData}. This allows other
   * parts of the app to use the {SkuDetails} to show SKU information to the user.
   *
   * @param billingResult
   * @param skuDetailsList
   */
  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    int response = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    switch (response) {
      case BillingClient.BillingResponseCode.OK:
        Log.i(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
          Log.e(TAG,
              "onSkuDetailsResponse: " +
                  "Found null or empty SkuDetails. " +
                  "Check to see if the SKUs you requested are correctly published " +
                  "in the Google Play Console.");
        } else {
          for (SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku();
            MutableLiveData<SkuDetails> skuDetailsMutableLiveData = skuDetailsLiveDataMap.get(sku);
            // Details for SKUs that are not in either known list are dropped.
            if (null != skuDetailsMutableLiveData) {
              skuDetailsMutableLiveData.postValue(skuDetails);
            } else {
              Log.e(TAG, "Unknown sku: " + sku);
            }
          }
        }
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        Log.i(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
        break;
      // These response codes are not expected.
      case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
      case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
      case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
      case BillingClient.BillingResponseCode.ERROR:
        Log.e(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
      case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
      case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
      default:
        Log.wtf(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
    }
    if (response == BillingClient.BillingResponseCode.OK) {
      skuDetailsResponseTime = SystemClock.elapsedRealtime();
    } else {
      // Pushing the time back a full period means the next onActive() requeries straight away
      // instead of waiting four hours. An OK response with an empty list still counts as fresh.
      skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;
    }
  }

  /**
   * Calls the billing client functions to query sku details for both the inapp and subscription SKUs .
   * SKU details are useful for displaying item names and price lists to the user, and are obtained
   * asynchronously with the {@link SkuDetailsResponseListener#onSkuDetailsResponse} call back.
   */
  private void querySkuDetailsAsync() {
    if (!knownInappSKUs.isEmpty()) {
      billingClient.querySkuDetailsAsync(
        SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.INAPP)
            .setSkusList(knownInappSKUs)
            .build(),
        this);
    }
    if (!knownSubscriptionSKUs.isEmpty()) {
      billingClient.querySkuDetailsAsync(
        SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.SUBS)
            .setSkusList(knownSubscriptionSKUs)
            .build(),
        this);
    }
  }

  //***************Purchase methods, classes, callbacks***************//

  /**
   * Called by the Billing Library when new purchases are detected.
   * @param billingResult
   * @param purchases
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    int response = billingResult.getResponseCode();
    switch (response) {
      case BillingClient.BillingResponseCode.OK:
        if (purchases != null) {
          // skusToUpdate is null here because this list carries only the purchases that changed.
          // Passing a SKU list would reset every other known SKU to unpurchased.
          processPurchaseList(purchases, null);
          return;
        } else {
          Log.d(TAG, "Null Purchase List Returned from OK response!");
        }
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
        break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                "does not recognize the configuration. If you are just getting started, " +
                "make sure you have configured the application correctly in the " +
                "Google Play Console. The SKU product ID must match and the APK you " +
                "are using must be signed with release keys."
        );
        break;
      default:
        Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
    }
  }

  /**
   * Refresh purchases in an asynchronous way.
   * @param runnable a callback to run on the main thread once the refresh has finished
   */
  public void refreshPurchasesAsync(Runnable runnable) {
    application.appContainer.executorService.execute(() -> {
      Log.d(TAG, "Refreshing purchases. [Async]");
      Purchase.PurchasesResult inappResult = queryPurchases(BillingClient.SkuType.INAPP);
      Purchase.PurchasesResult subsResult = queryPurchases(BillingClient.SkuType.SUBS);
      // The billing queries run on the executor, but the results are processed on the main thread,
      // because processPurchaseList() and its callbacks use LiveData.setValue(), which must be
      // called on the main thread.
      application.appContainer.mainThreadHandler.post(() -> {
        // A failed query gives null, and then neither the states nor the reset to unpurchased are
        // applied. SKUs keep their last known state.
        if (inappResult != null) processPurchaseList(inappResult.getPurchasesList(), knownInappSKUs);
        if (subsResult != null) processPurchaseList(subsResult.getPurchasesList(), knownSubscriptionSKUs);
        Log.d(TAG, "Refreshing purchases finished [Async].");
        if (runnable != null) runnable.run();
      });
    });
  }

  /**
   * Check Purchases by type to get a list of purchases
   * @param skuType an sku type such as in app or subscription
   * @return a Purchase Results object, or null if the query failed
   */
  private Purchase.PurchasesResult queryPurchases(String skuType) {
    Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
    BillingResult billingResult = result.getBillingResult();
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
      return null;
    } else {
      return result;
    }
  }

  /**
   * Queries the BillingClient for the latest in-app and subscription purchases and
   * processes them with {@link #processPurchaseList}.
   */
  public void refreshPurchases() {
    // This is the blocking form of refreshPurchasesAsync(). It queries on the calling thread and
    // sets LiveData values directly, so it must be called on the main thread.
    Log.d(TAG, "Refreshing purchases.");
    Purchase.PurchasesResult subsResult = queryPurchases(BillingClient.SkuType.INAPP);
    if (subsResult != null) processPurchaseList(subsResult.getPurchasesList(), knownInappSKUs);
    Purchase.PurchasesResult result = queryPurchases(BillingClient.SkuType.SUBS);
    if (result != null) processPurchaseList(result.getPurchasesList(), knownSubscriptionSKUs);
    Log.d(TAG, "Refreshing purchases finished.");
  }

  /**
   * Gets the list of Purchases of the given type.
   * @param skuType the Sku Type of the Purchases to get
   * @return A list of Purchases of that type, or null if the query failed
   */
  public List<Purchase> getPurchases(String skuType) {
    Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
    BillingResult billingResult = result.getBillingResult();
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
      return null;
    } else {
      return result.getPurchasesList();
    }
  }

   /**
    * This returns an empty list, never null, when the query fails or nothing matches. Only
    * subscriptions whose SKU is in skus are kept.
    */
   private List<Purchase> getPurchases(String[] skus, String skuType) {
      Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
    BillingResult billingResult = result.getBillingResult();
    List<Purchase> purchases = new LinkedList<>();
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
    } else {
      List<Purchase> result_list = result.getPurchasesList();
      if (result_list != null) {
        for (Purchase purchase : result_list) {
          for (String sku : skus) {
            if (purchase.getSku().equals(sku)) {
              purchases.add(purchase);
            }
          }
        }
      }
    }
    return purchases;
  }

  public void consumeInappPurchase(String sku) {
    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    BillingResult billingResult = result.getBillingResult();
    List<Purchase> result_list = result.getPurchasesList();
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
    } else {
      // Only the first purchase with a matching SKU is consumed. The final log line runs both when
      // no purchase matched and when the query itself failed.
      for (Purchase purchase : result_list) {
        if (purchase.getSku().equals(sku)) {
          consumePurchase(purchase);
          return;
        }
      }
    }
    Log.e(TAG, "Unable to consume SKU: " + sku + " Sku not found.");
  }

  private void setSkuStateFromPurchase(Purchase purchase) {
    String purchaseSku = purchase.getSku();
    MutableLiveData<SkuState> liveData = skuStateMap.get(purchaseSku);

    // A purchase for an unknown SKU is logged and has no effect on any state.
    if (null == liveData) {
      Log.e(TAG, "Unknown SKU " + purchase.getSku() + ". Check to make sure SKU matches SKUS in the Play developer console.");
    } else {
      switch (purchase.getPurchaseState()) {
        case Purchase.PurchaseState.PENDING:
          liveData.setValue(SkuState.SKU_STATE_PENDING);
          break;
        // An unspecified purchase state counts as unpurchased. An unrecognized state leaves the
        // current value unchanged.
        case Purchase.PurchaseState.UNSPECIFIED_STATE:
          liveData.setValue(SkuState.SKU_STATE_UNPURCHASED);
          break;
        case Purchase.PurchaseState.PURCHASED:
          if (purchase.isAcknowledged()) {
            liveData.setValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
          } else {
            liveData.setValue(SkuState.SKU_STATE_PURCHASED);
          }
          break;
        default:
          Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
      }
    }
  }

  private void setSkuState(String sku, SkuState state) {
    MutableLiveData<SkuState> liveData = skuStateMap.get(sku);
    if (null == liveData) {
      Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
    } else {
      liveData.setValue(state);
    }
  }

  /**
   * Go over purchased items.
   * The local SKU state is set from each validly signed purchase. Auto-consumable SKUs are
   * sent off for consumption, unacknowledged subscriptions are redeemed with the server and
   * unacknowledged non-consumables are acknowledged.
   * Every SKU in skusToUpdate that has no purchase is set to unpurchased.
   *
   * @param purchases A list of purchases from the Developer Console.
   * @param skusToUpdate SKUs to reset when no purchase for them is present, or null
   */
  private void processPurchaseList(List<Purchase> purchases, List<String> skusToUpdate) {
    HashSet<String> updatedSkus = new HashSet<>();
    if (null == purchases) {
      Log.d(TAG, "Empty purchase list.");
    } else {
      for (Purchase purchase : purchases) {
        // For each item being processed, add the SKU to the shared current SKUs list.
        String sku = purchase.getSku();
        MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
        if (null == skuStateLiveData) {
          Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
          continue;
        }
        // The SKU is marked as seen before the signature check. A purchased SKU with a bad
        // signature keeps its previous state rather than being reset to unpurchased further down.
        updatedSkus.add(sku);
        // Global check to make sure all purchases are signed correctly.
        // This check is best performed on your server.
        int purchaseState = purchase.getPurchaseState();
        // Only PURCHASED purchases need a valid signature. Pending and unspecified ones set their
        // state without any check.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
          if (!isSignatureValid(purchase)) {
            Log.e(TAG, "Invalid signature on SKU " + sku + ". Check to make sure your public key is correct.");
            continue;
          }
          // Only set the purchased state after we've validated the signature.
          setSkuStateFromPurchase(purchase);
          boolean isConsumable = knownAutoConsumeSKUs.contains(sku);
          if (isConsumable) {
            // Consumable SKUs go through the server and consumption whether or not they are
            // acknowledged. Their state is left as set above until the consume callback resets it.
            consumePurchase(purchase);
            // Since we've consumed the purchase
            // Do not reset the skuState to unknown
            // Let the callback process it
          } else if (knownSubscriptionSKUs.contains(sku) && !purchase.isAcknowledged()) {
            // Unacknowledged subscriptions are redeemed with the server first. Acknowledgement
            // happens only inside that callback.
            redeemSubscription(purchase);
          } else if (knownNonConsumableSKUs.contains(sku) && !purchase.isAcknowledged()) {
            // Non-consumables are acknowledged directly with the billing client, with no server
            // round trip.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
              .setPurchaseToken(purchase.getPurchaseToken())
              .build(),
              (billingResult) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                  setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                  newPurchase.setValue(sku);
                }
              }
            );
          }
        } else {
          setSkuStateFromPurchase(purchase);
        }
      }
    }
    // Only known SKUs of the queried type are reset, so an in-app refresh never clears
    // subscription states, and the reverse.
    if (skusToUpdate != null) {
      for (String sku : skusToUpdate) {
        if (!updatedSkus.contains(sku)) {
          setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
        }
      }
    }
  }

  /**
   * Update the server about a subscription (renewal or redemption).
   */
  private void redeemSubscription(Purchase purchase) {
    String sku = purchase.getSku();
    // One in-flight set serves both server redemption and consumption, keyed by SKU. A second
    // refresh, such as one on resume, cannot send the same SKU to the server twice while a request
    // is still running. Every path below removes the SKU again.
    if (purchaseConsumptionInProcess.contains(sku)) {
      return;
    }
    purchaseConsumptionInProcess.add(sku);
    PremiumService.redeemSubscription("purchase", purchase, application, new NetworkCurator.Callback() {
      @Override
      public void onDone(boolean success, int status, JSONObject response) {
        super.onDone(success, status, response);
        if (success && response.has("finish_tokens")) {
          try {
            JSONArray tokens = response.getJSONArray("finish_tokens");
            for (int i = 0; i < tokens.length(); i++) {
              String tok = tokens.getString(i);
              // The purchase is acknowledged only when the server lists its token in
              // finish_tokens. Otherwise it stays unacknowledged and is offered for redemption
              // again on the next refresh.
              if (purchase.getPurchaseToken().equals(tok)) {
                billingClient.acknowledgePurchase(
                  AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(),
                  (ackResult) -> {
                    if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                      setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                      newPurchase.setValue(sku);
                    }
                    // This runs whether or not the acknowledgement succeeded. The return below
                    // skips the removal at the end of onDone, so this is the only place the SKU is
                    // released on this path.
                    purchaseConsumptionInProcess.remove(sku);
                  });
                return;
              }
            }
          } catch (JSONException e) {
            ChopshopUtils.reportException(e);
          }
        }
        // If we get here, we didn't acknowledge. Or we failed to acknowledge.
        purchaseConsumptionInProcess.remove(sku);
      }
    });
  }

  /**
   * Redeems a purchase with the server and, once the server confirms it, consumes it
   * through the billing client.
   */
  private void consumePurchase(Purchase purchase) {
    String sku = purchase.getSku();
    if (purchaseConsumptionInProcess.contains(sku)) {
      return;
    }
    purchaseConsumptionInProcess.add(sku);
    PremiumService.redeemPurchases(Collections.singleton(purchase), application, new NetworkCurator.Callback() {
      @Override
      public void onDone(boolean success, int status, JSONObject response) {
        super.onDone(success, status, response);
        if (success && response.has("finish_tokens")) {
          try {
            JSONArray tokens = response.getJSONArray("finish_tokens");
            for (int i = 0; i < tokens.length(); i++) {
              String tok = tokens.getString(i);
              // The purchase is consumed with the billing client only after the server has
              // confirmed its token. Any other outcome, including a JSONException, falls through
              // and releases the SKU without consuming.
              if (purchase.getPurchaseToken().equals(tok)) {
                ConsumeResponseListener listener = (billingResult, outToken) -> {
                  if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Consumption successful. Delivering entitlement.");
                    // Order of signals: purchaseConsumed first, then the SKU returns to
                    // unpurchased so that canPurchase() can report true again, then newPurchase
                    // delivers the entitlement.
                    purchaseConsumed.setValue(sku);
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                    // Since we've consumed the purchase, use the same
                    // path as new purchases to provide the entitlement.
                    newPurchase.setValue(sku);
                  } else {
                    Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
                  }
                  Log.d(TAG, "End consumption flow.");
                  // The SKU is released after both success and failure, so a failed consumption
                  // can be retried on the next refresh.
                  purchaseConsumptionInProcess.remove(sku);
                };
                // Consume the purchase async
                billingClient.consumeAsync(ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(), listener);
                return;
              }
            }
          } catch (JSONException e) {
            ChopshopUtils.reportException(e);
          }
        }
        // If we get here, we didn't deliver. Or we failed to deliver.
        purchaseConsumptionInProcess.remove(sku);
      }
    });
  }

  public boolean launchBillingFlow(
          Activity activity, UUID self_id, String sku, String... upgradeSkus) {
    // sku must be a known SKU with details already loaded. When details are still missing, no flow
    // is launched and false is returned.
    SkuDetails skuDetails = skuDetailsLiveDataMap.get(sku).getValue();
    if (skuDetails != null) {
      BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
      flowParamsBuilder.setSkuDetails(skuDetails);
      flowParamsBuilder.setObfuscatedAccountId(self_id.toString());
      if (upgradeSkus != null) {
        List<Purchase> purchases = getPurchases(upgradeSkus, BillingClient.SkuType.SUBS);
        // An upgrade replaces the old subscription only when exactly one of upgradeSkus is
        // currently subscribed. With none, or with more than one, the flow still launches as a
        // plain new purchase.
        switch (purchases.size()) {
          case 0:
            break;
          case 1:
            Purchase oldPurchase = purchases.get(0);
            flowParamsBuilder.setOldSku(oldPurchase.getSku(), oldPurchase.getPurchaseToken());
            break;
          default:
            Log.e(
                TAG, purchases.size() + " subscriptions subscribed to. Upgrade not possible.");
        }
      }
      BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParamsBuilder.build());
      int response = billingResult.getResponseCode();
      // True means only that the purchase screen was launched. The outcome arrives later through
      // onPurchasesUpdated().
      if (response == BillingClient.BillingResponseCode.OK) {
        return true;
      }
      Log.e(TAG, "Billing failed: + " + billingResult.getDebugMessage());
    } else {
      Log.e(TAG, "SkuDetails not found for: " + sku);
    }
    return false;
  }

  /**
   * Verifies that the purchase was signed correctly for this developer's public key.
   *
   * @return Whether the signature of the purchase is valid
   */
  private boolean isSignatureValid(Purchase purchase) {
    return Security.verifyPurchase(
        purchase.getOriginalJson(),
        purchase.getSignature()
    );
  }

  /**
   * Called when the activity comes back to the foreground.
   * Refreshes the purchases.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void resume() {
    Log.d(TAG, "ON_RESUME");
    // Refreshing on each resume picks up purchases and pending transactions that completed while
    // the activity was in the background.
    refreshPurchasesAsync(null);
  }
}
