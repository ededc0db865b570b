/*
 * Forwards the current Firebase instance ID token, with the application context, to
 * PushService.sendToken each time Firebase reports that the token was refreshed.
 */
package uk.co.peldevik.chopshop.managers.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import uk.co.peldevik.chopshop.network.PushService;

public class InstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "CS:InstanceIDService";

    @Override
    public void onTokenRefresh() {
        PushService.sendToken(FirebaseInstanceId.getInstance().getToken(), getApplicationContext());
    }
}
