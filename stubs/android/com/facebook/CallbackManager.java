// Stand-in for the Facebook SDK's CallbackManager: the SDK cannot start without an app registered with Facebook, and
// its sign-in and ads services are not rebuilt here. No Facebook screen is ever opened, so no result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
