// Stand-in for the Facebook SDK's AppEventsLogger: app events go to an ads and analytics service that is not rebuilt
// here (the SDK cannot start without an app registered with Facebook), so events are only written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static String userId;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + " " + parameters + " user " + userId);
    }
}
