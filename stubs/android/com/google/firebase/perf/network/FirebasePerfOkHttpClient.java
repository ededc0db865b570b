// Stand-in for Firebase Performance (a performance service that can't be had here; firebase-perf does not resolve):
// the call is executed without tracing.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
