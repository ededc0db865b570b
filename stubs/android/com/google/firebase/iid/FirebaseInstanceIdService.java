// Stand-in for Firebase Instance ID (a push service that can't be had here): the service the app subclasses.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
