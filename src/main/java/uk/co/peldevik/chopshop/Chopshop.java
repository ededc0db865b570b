/*
 * Sets up process-wide services when the application starts: crash reporting, an icon font, the
 * location provider, and a container that holds billing objects, a thread pool and a main-thread
 * handler. The static constants are request codes for activity results and permission prompts, and
 * key names for stored settings. appContainer stays null until onCreate has run, so nothing may
 * read it before then.
 */
package uk.co.peldevik.chopshop;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.peldevik.chopshop.managers.iab.BillingDataSource;
import uk.co.peldevik.chopshop.managers.iab.BillingRepository;
import uk.co.peldevik.chopshop.managers.location.LocationCurator;

public class Chopshop extends MultiDexApplication {

  public static final int CS_SIGN_IN = 1;
  public static final int INSPECT_CAPTURE_REQUEST = 2;
  public static final int INSPECT_PICK_REQUEST = 3;
  public static final int BATCH_PERMISSION_REQUEST = 4;
  public static final int INTERACTIVE_PERMISSION_REQUEST = 5;
  public static final int EXTERNAL_PERMISSION_REQUEST = 6;
  public static final int LEADERBOARD_FILTER_REQUEST = 7;
  public static final int ENABLE_LOCATION_SERVICE_REQUEST = 8;
  public static final int PURCHASE_FLOW_REQUEST = 3;

  public static final String SETTING_HAS_CAPTURED_VEHICLE = "hasCapturedVehicle";
  public static final String SETTING_PERMISSIONS_REQUESTED = "permissionsRequested";
  public static final String SETTING_PERMISSIONS_REVIEWED = "permissionsReviewed";
  public static final String SETTING_PERMISSION_REVIEWED = "permissionReviewed";
  public static final String SETTING_SAVE_ORIGINAL = "saveOriginalImages";
  public static final int CAPTURE_PICK_GALLERY = 9;
  public static final String SETTING_STATS_CACHE = "statsCacheString";
  public static final String SETTING_PADDOCK_TIER = "selectedPaddockTier";
  public static final String SETTING_HAS_SEEN_PURSUITS = "hasSeenPursuits";
  public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  public static final int RC_SIGN_IN = 9001;
  public static final int RC_RESOLVE_SIGN_IN = 9002;

  /**
   * Built once per process in onCreate. Other code reaches billing, background threads and the
   * main-thread handler through this one instance.
   */
  public AppContainer appContainer;

  @Override
  public void onCreate() {
    super.onCreate();
    final FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
    instance.setCrashlyticsCollectionEnabled(true);

    Iconify.with(new FontAwesomeModule());

    LocationCurator.initialiseLocationProvider(this);
    appContainer = new AppContainer();
  }

  /**
   * Inner rather than static, so each field initialiser can pass Chopshop.this as the Context.
   * Fields initialise in declaration order, which is why billingDataSource already exists when
   * billingRepository wraps it.
   */
  public class AppContainer {

    public final BillingDataSource billingDataSource =
        BillingDataSource.getInstance(
            Chopshop.this,
            BillingRepository.INAPP_SKUS,
            BillingRepository.SUBSCRIPTION_SKUS,
            BillingRepository.AUTO_CONSUME_SKUS,
            BillingRepository.NON_CONSUMABLE_SKUS);
    public final BillingRepository billingRepository = new BillingRepository(billingDataSource);

    /**
     * A cached pool creates threads on demand and reuses idle ones, so the thread count has no
     * fixed cap.
     */
    public final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * An async handler on the main looper, so its messages are not held back by synchronization
     * barriers the way a plain Handler's are.
     */
    public final Handler mainThreadHandler = HandlerCompat.createAsync(Looper.getMainLooper());
  }
}
