package uk.co.peldevik.chopshop.managers.iab.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase signatures against the app's Play public key.
 */
public class Security {
  private static final String TAG = "CS:IABUtil/Security";

  private static final String KEY_FACTORY_ALGORITHM = "RSA";
  private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

  /**
   * Base64 encoded RSA public key of the app from the Play Console. It is not part of this source,
   * and while it is empty no purchase verifies.
   */
  private static final String BASE_64_ENCODED_PUBLIC_KEY = "";

  /**
   * @return true only if signature is a valid signature of signedData for the public key
   */
  public static boolean verifyPurchase(String signedData, String signature) {
    if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY)) {
      Log.w(TAG, "Purchase verification failed: missing data, signature or key.");
      return false;
    }
    try {
      PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
          .generatePublic(new X509EncodedKeySpec(Base64.decode(BASE_64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)));
      Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
      verifier.initVerify(key);
      verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
      return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      Log.w(TAG, "Purchase verification failed.", e);
      return false;
    }
  }
}
