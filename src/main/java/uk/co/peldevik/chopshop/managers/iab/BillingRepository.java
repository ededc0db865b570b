package uk.co.peldevik.chopshop.managers.iab;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

import java.util.UUID;

/**
 * The store's SKUs, and the view of BillingDataSource the screens use.
 */
public class BillingRepository {

  /**
   * Every in-app SKU is redeemed with the server and then consumed, so it can be bought again.
   */
  public static final String[] INAPP_SKUS = new String[]{
      "brand_garage",
      "extra_garage",
      "currency_gold_t1",
      "currency_gold_t2",
      "currency_gold_t3",
      "currency_gold_t4",
      "currency_gold_t5",
      "currency_gold_t6"
  };
  public static final String[] SUBSCRIPTION_SKUS = new String[]{"subscription"};
  public static final String[] AUTO_CONSUME_SKUS = INAPP_SKUS;
  public static final String[] NON_CONSUMABLE_SKUS = new String[]{};

  private final BillingDataSource billingDataSource;

  public BillingRepository(BillingDataSource billingDataSource) {
    this.billingDataSource = billingDataSource;
  }

  /**
   * @param tier 1 to 6
   */
  public static String getGoldSkuForPurchaseTier(int tier) {
    return "currency_gold_t" + tier;
  }

  public LiveData<SkuDetails> getSkuDetails(String sku) {
    return billingDataSource.getSkuDetails(sku);
  }

  public LiveData<Boolean> canPurchase(String sku) {
    return billingDataSource.canPurchase(sku);
  }

  public LiveData<Boolean> isPurchased(String sku) {
    return billingDataSource.isPurchased(sku);
  }

  /**
   * @return true only if the purchase screen was launched
   */
  public boolean buySku(Activity activity, UUID selfId, String sku) {
    return billingDataSource.launchBillingFlow(activity, selfId, sku);
  }
}
