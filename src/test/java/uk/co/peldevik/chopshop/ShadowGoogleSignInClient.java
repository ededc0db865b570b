package uk.co.peldevik.chopshop;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for Google Play services' sign-in, which cannot run here: silent sign-in answers the account a test's own
 * call ({@link AppDriver#signInGoogle}) signed in, and otherwise fails as not signed in. Only tests that name it in
 * their config use it.
 */
@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {

    private static GoogleSignInAccount signedIn;

    static void signIn(GoogleSignInAccount account) {
        signedIn = account;
    }

    @Implementation
    protected Task<GoogleSignInAccount> silentSignIn() {
        return signedIn != null ? Tasks.forResult(signedIn)
                : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    @Resetter
    public static void reset() {
        signedIn = null;
    }
}
