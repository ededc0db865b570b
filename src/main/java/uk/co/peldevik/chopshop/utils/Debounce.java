package uk.co.peldevik.chopshop.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the latest attempted runnable on the main thread once delayMs pass without a newer attempt.
 */
public class Debounce {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMs;
    private Runnable pending;

    public Debounce(long delayMs) {
        this.delayMs = delayMs;
    }

    public void attempt(Runnable runnable) {
        clear();
        pending = runnable;
        handler.postDelayed(runnable, delayMs);
    }

    public void clear() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
